// Stand-in for the Facebook SDK: how the login is shown.
package com.facebook.login;

/**
 * Only WEB_ONLY, unlike the SDK's several modes.
 */
public enum LoginBehavior {
	WEB_ONLY
}
