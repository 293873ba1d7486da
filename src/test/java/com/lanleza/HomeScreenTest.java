/*
 * Drives the home screen through a fresh AppHost for each test and checks where each menu title
 * leads. setUp starts the host and keeps the returned home screen, and tearDown stops the host.
 * AppHost helpers open a menu title and return the shown fragment of a given class, whose Header
 * is compared with the title. Titles that need a signed-in member are checked differently: the
 * next activity that home started must be the login screen.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanleza.utility.MainFragment;
import android.widget.TextView;

import com.lanleza.Connect.NewConnectHome;
import com.lanleza.Events.NewEventsActivity;
import com.lanleza.GameZone.GameList;
import com.lanleza.Help.HelpFragment;
import com.lanleza.Home.DashboardT2;
import com.lanleza.LocatorModule.LocatorActivity;
import com.lanleza.Member.LoginActivity;
import com.lanleza.News.GetLocalNewsDetails;
import com.lanleza.News.GetNewsDetails;
import com.lanleza.ResourceLibrary.ResourceLibActivity;
import com.lanleza.Social.DashboardSocialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The home dashboard, and every menu item opening its module's screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private AppHost host;
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		home = host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void theDashboardShowsTheOrganisationsItems() {
		// The dashboard's button must read "Events", and clicking it must bring up the events
		// fragment, whose Header is then checked.
		DashboardT2 dashboard = AppHost.shown(home, DashboardT2.class);
		TextView button = (TextView) dashboard.getView().findViewById(R.id.txtButton);
		assertEquals("Events", button.getText().toString());
		button.performClick();
		assertEquals("Events", AppHost.shown(home, NewEventsActivity.class).Header);
	}

	@Test
	public void eachMenuItemOpensItsModulesScreen() {
		// A LinkedHashMap keeps insertion order, so the menu is walked in the order written here
		// and the first misrouted title is the one that fails.
		Map<String, Class<? extends MainFragment>> screens = new LinkedHashMap<String, Class<? extends MainFragment>>();
		screens.put("Events", NewEventsActivity.class);
		screens.put("Alerts", AlertActivity.class);
		screens.put("Connect", NewConnectHome.class);
		screens.put("CLE Events", LocatorActivity.class);
		screens.put("News", GetNewsDetails.class);
		screens.put("Social", DashboardSocialActivity.class);
		screens.put("Resource Library", ResourceLibActivity.class);
		screens.put("Game Zone", GameList.class);
		screens.put("About Us", OrganizationInfoList.class);
		screens.put("More", OrganizationMoreActivity.class);
		screens.put("Careers", ShowWebViewActivity.class);
		screens.put("Help", HelpFragment.class);
		screens.put("Settings", OrganizationSettingActivity.class);
		// Each title is opened from whatever screen the previous title left, never going back home
		// in between, so every step also checks switching from one module to another.
		for (Map.Entry<String, Class<? extends MainFragment>> screen : screens.entrySet()) {
			AppHost.openMenu(home, screen.getKey());
			assertEquals(screen.getKey(), AppHost.shown(home, screen.getValue()).Header);
		}
		AppHost.openMenu(home, "Home");
		// Only the home route is checked here; the returned dashboard fragment is not used.
		AppHost.shown(home, DashboardT2.class);
		// activities, and modules that need a signed-in member, open the login first
		AppHost.openMenu(home, "Login");
		// getNextStartedActivity takes the intent off the queue, so the next check sees only the
		// activity started by "Chapter News".
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		AppHost.openMenu(home, "Chapter News");
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
