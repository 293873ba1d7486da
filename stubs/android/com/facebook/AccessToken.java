// Stand-in for the Facebook SDK: nobody ever signs in, so there is no current token.
package com.facebook;

import java.util.Date;
import java.util.Set;

public final class AccessToken {
	private final Set<String> permissions;
	private final Date expires;

	private AccessToken(Set<String> permissions, Date expires) {
		this.permissions = permissions;
		this.expires = expires;
	}

	/**
	 * Always null; the SDK gives the signed-in token.
	 */
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
