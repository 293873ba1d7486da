// Stand-in for the Facebook SDK: a plain button; clicking it signs nobody in.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
	public LoginButton(Context context) {
		super(context);
	}

	public void setPublishPermissions(String... permissions) {
	}

	public void setLoginBehavior(LoginBehavior behavior) {
	}

	/**
	 * Ignored here; the SDK keeps the callback for login results.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
	}
}
