// Stand-in for the Facebook SDK: a login or share failure.
package com.facebook;

public class FacebookException extends RuntimeException {
}
