/*
 * Runs the app once under Robolectric and prints what appears instead of asserting anything: the
 * web service URL, each main-menu title, and the visible content of the dashboard view.
 */
package com.lanleza;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanleza.utility.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the web-service replacement, then the app under Robolectric, its host here,
 * and prints what the home screen shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("Web service: " + host.server.url());
		HomeScreen home = host.start();
		System.out.println("Menu:");
		for (Item item : home.Menu)
			System.out.println("  " + item.mTitle);
		System.out.println("Dashboard:");
		print(home.findViewById(R.id.LLTabList));
		host.stop();
	}

	/**
	 * Skips an invisible view together with its children. An adapter view is summed up by its item
	 * count, or as images for a Gallery, so its rows are not printed. A non-empty text view prints
	 * its text, and any other group is walked child by child.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			System.out.println("  " + v.getClass().getSimpleName() + " of " + (v instanceof android.widget.Gallery ? "images" : ((AdapterView<?>) v).getAdapter().getCount() + " items"));
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
