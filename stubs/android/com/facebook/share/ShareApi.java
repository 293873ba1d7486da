// Stand-in for the Facebook SDK: posting needs a signed-in user, which never happens here; does nothing.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {
	public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
	}
}
