// Stand-in for Google Analytics v2: keeps the tracked screen names in memory, sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	public final List<String> views = new ArrayList<String>();

	public void trackView(String appScreen) {
		views.add(appScreen);
	}
}
