// Stand-in for the Facebook SDK: the share dialog; shows nothing.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public enum Mode {
		FEED
	}

	public ShareDialog(Fragment fragment) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
	}

	/**
	 * In this stub, show ignores both arguments and displays nothing, whereas the SDK opens a
	 * share dialog; registerCallback also keeps nothing, so no share callback fires.
	 */
	public void show(ShareLinkContent content, Mode mode) {
	}
}
