// Stand-in for the Facebook SDK: result of a login (never produced here).
package com.facebook.login;

public class LoginResult {
}
