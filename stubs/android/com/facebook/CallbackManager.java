// Stand-in for the Facebook SDK: no Facebook activity ever answers, so no result is handled.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/**
	 * Always false; the SDK gives true when it handles the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
