// Stand-in for Google Analytics v2: one in-memory Tracker, no network.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/**
	 * Ignores the context, which the real EasyTracker reads its settings from.
	 */
	public void setContext(Context context) {
	}
}
