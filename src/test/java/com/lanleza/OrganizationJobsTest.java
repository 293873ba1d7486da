/*
 * Robolectric tests that drive the app through AppHost. setUp starts a host and keeps the
 * HomeScreen its start returns. Each test opens a main-menu entry by its title, takes the shown
 * screen with AppHost.shown, and checks its views, what its WebView loaded and which activities it
 * started. Data comes from host.server, which some tests edit before opening a screen. Lists that
 * fill later are waited on with AppHost.idleUntil, and the static helpers at the end read rows by
 * building them from the list's adapter.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.Help.HelpFragment;
import com.lanleza.Member.LoginActivity;
import com.lanleza.ResourceLibrary.ResourceLibActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Organisation information, settings, help and web pages. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationJobsTest {

	AppHost host;
	HomeScreen home;

	/**
	 * Each test gets a new AppHost and home screen, so a test's edits to host.server are made on
	 * its own host; tearDown stops it again.
	 */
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
	public void aboutUsShowsTheOrganisationsContactCard() {
		AppHost.openMenu(home, "About Us");
		View v = AppHost.shown(home, OrganizationInfoList.class).getView();
		assertEquals("National Bar Association", text(v, R.id.OrgName));
		assertEquals("1225 Example Street NW, Washington, DC 20005", text(v, R.id.OrgAddress));
		assertEquals("202-555-0100", text(v, R.id.OrgPhone));
		assertEquals("info@nba.example", text(v, R.id.OrgMail));
		// The description is loaded into the WebView as HTML data rather than from a URL, so it is
		// read from the last loadDataWithBaseURL call.
		String description = shadowOf((WebView) v.findViewById(R.id.OrgDescription)).getLastLoadDataWithBaseURL().data;
		assertTrue(description.contains("serves lawyers and judges"));

		// holding the e-mail address offers its options, and letting go does not tap it as well
		View mail = v.findViewById(R.id.OrgMail);
		// Both events share one downTime so the view treats them as a single gesture. The main
		// looper is moved 100 ms past the system long-press timeout so the long press fires before
		// ACTION_UP arrives.
		long down = SystemClock.uptimeMillis();
		mail.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		mail.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling runs whatever the release posted before the latest dialog is read, so the options
		// dialog must still be the newest one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Choose option", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void moreRowOpensItsPage() {
		AppHost.openMenu(home, "More");
		ListView list = list(AppHost.shown(home, OrganizationMoreActivity.class).getView());
		assertEquals(List.of("Our history", "Member benefits"), titles(list));
		// Row 0 is not locked: one click opens the page, and its HTML is loaded as data.
		row(list, 0).performClick();
		WebView page = page(AppHost.shown(home, ShowWebViewActivity.class));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Founded in 1925"));
	}

	@Test
	public void lockedMoreRowAsksToLogInThenOpensWithTheMembersId() {
		AppHost.openMenu(home, "More");
		ListView list = list(AppHost.shown(home, OrganizationMoreActivity.class).getView());
		row(list, 1).performClick();
		// The locked row starts the login for a result instead of opening its page.
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// logIn feeds the login result back to home. The same row is then clicked again, and this
		// time the page URL carries the signed-in member's id as the id query parameter.
		logIn(login);
		row(list, 1).performClick();
		WebView page = page(AppHost.shown(home, ShowWebViewActivity.class));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/benefits.html?id=E1001"));
	}

	@Test
	public void moreRowWhoseUrlNeedsTheMemberIdAsksToLogIn() {
		// Even with the Security field of record MO2 set to "0", row 1 is expected to start the
		// login, because its URL takes the member id.
		host.server.edit("GetMore", "ID", "MO2", "Security", "0");
		AppHost.openMenu(home, "More");
		ListView list = list(AppHost.shown(home, OrganizationMoreActivity.class).getView());
		row(list, 1).performClick();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void changedDateFormatShowsInTheListsDates() {
		AppHost.openMenu(home, "Settings");
		View v = AppHost.shown(home, OrganizationSettingActivity.class).getView();
		assertEquals("MM/DD/YYYY", text(v, R.id.txtDisplayDateFormat));
		v.findViewById(R.id.llChangeDateFormat).performClick();
		// Item 1 of the format dialog is the DD/MM/YYYY choice, and the settings text updates at
		// once.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("DD/MM/YYYY", text(v, R.id.txtDisplayDateFormat));
		AppHost.openMenu(home, "Resource Library");
		View lib = AppHost.shown(home, ResourceLibActivity.class).getView();
		// The Resource Library rows fill later and are built after the change, so their
		// last-update dates must already use the new day-first format.
		AppHost.idleUntil(() -> texts(lib, R.id.txtLastUpdateDate).size() > 0);
		assertTrue(texts(lib, R.id.txtLastUpdateDate).contains("01/03/2025 - "));
	}

	@Test
	public void refreshSettingsDownloadsTheOrganisationAgain() {
		host.server.edit("Organization", "Org_Group", "NBA", "Org_Name", "National Bar Association (renamed)");
		host.server.edit("GetMainMenu", "MENU_ID", "15", "TITLE", "About NBA");
		AppHost.openMenu(home, "Settings");
		View v = AppHost.shown(home, OrganizationSettingActivity.class).getView();
		v.findViewById(R.id.imgRefresh).performClick();
		// The refresh is done once the shown settings screen has a new view. Opening the renamed
		// menu title and then reading the new name shows that both the organisation and the main
		// menu were fetched again.
		AppHost.idleUntil(() -> AppHost.shown(home, OrganizationSettingActivity.class).getView() != v);
		AppHost.openMenu(home, "About NBA");
		View info = AppHost.shown(home, OrganizationInfoList.class).getView();
		assertEquals("National Bar Association (renamed)", text(info, R.id.OrgName));
	}

	@Test
	public void helpTopicsOpenTheirPageOrText() {
		AppHost.openMenu(home, "Help");
		ListView list = list(AppHost.shown(home, HelpFragment.class).getView());
		assertEquals(List.of("Using the app", "Contact support"), titles(list));
		row(list, 1).performClick();
		WebView page = page(AppHost.shown(home, ShowWebViewActivity.class));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/support.html"));
		row(list, 0).performClick();
		// Row 0 replaces the shown page, so each poll looks the screen up again until its WebView
		// has loaded HTML data rather than a URL.
		AppHost.idleUntil(() -> shadowOf(page(AppHost.shown(home, ShowWebViewActivity.class))).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page(AppHost.shown(home, ShowWebViewActivity.class))).getLastLoadDataWithBaseURL().data.contains("Open the menu"));
	}

	@Test
	public void websiteOpensInsideTheAppAndPageLinksDialAndMail() {
		AppHost.openMenu(home, "About Us");
		View v = AppHost.shown(home, OrganizationInfoList.class).getView();
		v.findViewById(R.id.OrgWebSite).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
		// Robolectric only records the started intent, so that intent is replayed into a real
		// LoadWebview to reach its page.
		LoadWebview popup = Robolectric.buildActivity(LoadWebview.class, web).setup().get();
		WebView page = page(AppHost.shown(popup, ShowWebViewActivity.class));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/home.html"));
		page.getWebViewClient().shouldOverrideUrlLoading(page, "tel:202-555-0100");
		assertEquals(Intent.ACTION_DIAL, shadowOf(popup).getNextStartedActivity().getAction());
		// The started intent carries the mail intent in EXTRA_INTENT, the layout
		// Intent.createChooser produces, and that mail intent's first EXTRA_EMAIL entry must be
		// the link's address.
		page.getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@nba.example");
		Intent mail = shadowOf(popup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@nba.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void webPageFromTheMenuOpensItsDownloadsInTheApp() {
		AppHost.openMenu(home, "Careers");
		WebView page = page(AppHost.shown(home, ShowWebViewActivity.class));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/careers.html"));
		String file = shadowOf(page).getLastLoadedUrl().replace("careers.html", "ethics-handbook.pdf");
		// The download listener is called directly with a PDF beside the page.
		// peekNextStartedActivity is used in the wait because it does not consume the intent that
		// is read next.
		shadowOf(page).getDownloadListener().onDownloadStart(file, "", "attachment; filename=ethics-handbook.pdf", "application/pdf", 300);
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertTrue(open.getData().getPath().endsWith("ethics-handbook.pdf"));
	}

	void logIn(Intent login) {
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.etUserId)).setText("jdoe");
		((EditText) la.findViewById(R.id.etPassword)).setText("secret");
		la.findViewById(R.id.btnLoginIn).performClick();
		AppHost.idleUntil(la::isFinishing);
		// receiveResult finds the request code by matching this intent, so login must be the very
		// intent home started. The looper is then idled so that home's handling of the result runs
		// before the caller clicks again.
		shadowOf(home).receiveResult(login, shadowOf(la).getResultCode(), shadowOf(la).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WebView page(ShowWebViewActivity f) {
		return (WebView) f.getView().findViewById(R.id.webView1);
	}

	/**
	 * Waits until the adapter is set, because the rows arrive after the screen is shown.
	 */
	static ListView list(View v) {
		ListView list = (ListView) v.findViewById(R.id.twListView);
		AppHost.idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Builds row i afresh from the adapter with no convertView, so it works without layout. A
	 * click on it reaches only listeners the adapter put on the row view, not the list's
	 * item-click listener.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(row(list, i), R.id.txtTitle));
		return out;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Uses the first ListView found under v. The result is empty when there is none or it has no
	 * adapter yet, and rows lacking the id are skipped rather than failing.
	 */
	static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<>();
		ListView list = (ListView) find(v, ListView.class);
		if (list != null && list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View r = list.getAdapter().getView(i, null, list);
				if (r.findViewById(id) != null)
					out.add(text(r, id));
			}
		return out;
	}

	/**
	 * Depth-first, parent before children: v itself wins if it matches, otherwise the first match
	 * in child order, or null.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}
}
