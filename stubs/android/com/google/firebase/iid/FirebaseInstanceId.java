// Stand-in for Firebase instance id: one random token per process, no Google servers.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null)
			instance = new FirebaseInstanceId();
		return instance;
	}

	/**
	 * Never null here; the real getToken returns null until a token has been fetched.
	 */
	public String getToken() {
		return token;
	}
}
