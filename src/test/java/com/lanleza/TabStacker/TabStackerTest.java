/*
 * Checks TabStacker, which keeps one fragment stack per tab name inside a single container.
 * Fragments of tab A are hidden while B shows, and switching back restores A's stack. Back pops
 * only the current tab's top, and clearing removes every tab's fragments.
 */
package com.lanleza.TabStacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabStackerTest {

	@Test
	public void eachTabKeepsAndPopsItsOwnStack() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout holder = new FrameLayout(activity);
		holder.setId(1234);
		activity.setContentView(holder);
		// 1234 must be the id of a view in the activity's content, or the stacker's transactions
		// would find no container.
		TabStacker stacker = new TabStacker(activity.getSupportFragmentManager(), 1234);

		Fragment a1 = new Fragment(), a2 = new Fragment(), b1 = new Fragment();
		stacker.switchToTab("A");
		stacker.addFragment(a1, null);
		stacker.addFragment(a2, null);
		// switchToTab gives false here, where B has no stack yet, and true later for A, which
		// already holds fragments.
		assertTrue(!stacker.switchToTab("B"));
		stacker.addFragment(b1, null);
		// The transactions run later on the main looper, so it is idled before fragment state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b1.isAdded() && !b1.isHidden() && a2.isHidden());

		assertTrue(stacker.switchToTab("A"));
		assertEquals(2, stacker.getCurrentTabSize());
		assertTrue(stacker.onBackPressed());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!a1.isHidden() && !a2.isAdded());
		// With only a1 left, back gives false and the tab's first fragment stays.
		assertFalse(stacker.onBackPressed());

		stacker.switchToTab("B");
		assertEquals(1, stacker.getCurrentTabSize());
		stacker.clearAllTabStack();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(b1.isAdded() || a1.isAdded());
	}
}
