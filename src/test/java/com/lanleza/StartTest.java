/*
 * Two start-up tests. The first starts the app with the server answering and checks what was
 * stored: one organisation, 21 menu rows, countries, states, messages and the menu titles. It then
 * stops the server and starts again from the stored data. The second stops the server before the
 * splash runs, then expects an error dialog and no started activity.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.lanleza.Databases.CountriesDB;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.Databases.OrganzationController;
import com.lanleza.Databases.StatesDB;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.Constants;
import com.lanleza.utility.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The start, first with an empty database, then from the stored organisation; and the splash's error path. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void firstStartDownloadsTheOrganisationAndLaterStartsRunFromTheStoredOne() {
		HomeScreen home = host.start();
		assertEquals(Constants.WsMainURL, Constants.WSUrl);
		assertEquals(1, new OrganzationController().GetOrgCount("select * from tblOrganization", home));
		assertEquals(21, new MainMenuDB(home).GetCount());
		assertTrue(new CountriesDB(home).GetCountryCount() > 0);
		assertTrue(new StatesDB(home).GetCount() > 0);
		// Messages are looked up by key from what the first start stored.
		assertEquals("Loading...", CommonActivity.getMessage(home, "APP_Loading_dots"));
		List<String> titles = new ArrayList<String>();
		for (Item it : home.Menu)
			titles.add(it.mTitle);
		assertTrue(titles.containsAll(List.of("Events", "Member Directory", "News", "Settings")));

		// the next start needs no server: the splash finds the stored organisation and menu
		host.server.stop();
		assertTrue(host.start() != null);
	}

	@Test
	public void withTheServerNotAnsweringTheSplashShowsTheServerErrorAndOpensNoHome() {
		host.server.stop();
		MemberSuiteActivity splash = Robolectric.buildActivity(MemberSuiteActivity.class).setup().get();
		// The splash reports the failure through an alert dialog that appears later, so the test
		// waits for one before reading its message.
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("server is returning an error"));
		// Null here means the splash started no activity at all, so no home screen was opened.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
