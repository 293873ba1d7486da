/*
 * Drives the event screens of HomeScreen through Robolectric against the local AppHost server,
 * which a fresh host sets up for each test. Tests open the event, switch its footer tabs or More
 * rows, and tap views built by the list adapters. They then check the fragments and activities
 * that AppHost.shown finds, or the intents that home and the map start. Activities started for a
 * result, such as login, the floor map and popups, are built from their intents by hand. Their
 * results are also sent back by hand. Many steps wait with AppHost.idleUntil, because data loads
 * in the background.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.Databases.ExhibitorDB;
import com.lanleza.Databases.FloorMapDB;
import com.lanleza.Databases.SpeakersDB;
import com.lanleza.Events.AttendeeDetail;
import com.lanleza.Events.AttendeesActivity;
import com.lanleza.Events.EventMoreActivity;
import com.lanleza.Events.EventSessionDetailActivity;
import com.lanleza.Events.EventSpeakerDetail;
import com.lanleza.Events.ExhibitorDetail;
import com.lanleza.Events.ExhibitorsListActivity;
import com.lanleza.Events.FloorMap;
import com.lanleza.Events.FloorMapView;
import com.lanleza.Events.LoadFragmentPopup;
import com.lanleza.Events.SpeakersListActivity;
import com.lanleza.Events.SponsorListActivity;
import com.lanleza.Member.LoginActivity;
import com.lanleza.bean.EventMoreDetail;
import com.lanleza.utility.MapMarker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Speakers, sponsors, exhibitors, floor map, the event's More menu and attendees. */
@RunWith(RobolectricTestRunner.class)
public class EventContentJobsTest {

	private AppHost host;
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// start gives the HomeScreen that every helper searches and taps.
		home = host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	// ---- the jobs

	@Test
	public void speakersListOpensSpeakerWithSessions() {
		openEvent();
		moreRow("Speakers");
		SpeakersListActivity list = AppHost.shown(home, SpeakersListActivity.class);
		List<String> names = rowTexts(listView(list), R.id.txtSpeakerName);
		assertEquals(List.of("Grace Hall", "Victor Reyes"), names);

		row(listView(list), 0).performClick();
		EventSpeakerDetail detail = AppHost.shown(home, EventSpeakerDetail.class);
		List<String> shown = texts(detail.getView());
		assertTrue(shown.toString(), shown.contains("Grace Hall"));
		// The detail shows both the speaker and the speaker's sessions, and the session row is
		// what leads to the session screen.
		assertTrue(shown.toString(), shown.contains("Opening Keynote"));

		detail.getView().findViewById(R.id.llSessionDetail).performClick();
		EventSessionDetailActivity session = AppHost.shown(home, EventSessionDetailActivity.class);
		assertEquals("Opening Keynote", ((TextView) session.getView().findViewById(R.id.txtSessionName)).getText().toString());
	}

	@Test
	public void sponsorLogoOpensItsWebsite() {
		openEvent();
		moreRow("Sponsor");
		SponsorListActivity sponsors = AppHost.shown(home, SponsorListActivity.class);
		List<String> shown = texts(sponsors.getView());
		assertTrue(shown.toString(), shown.containsAll(List.of("Gold", "Silver")));

		AdapterView<?> grid = (AdapterView<?>) first(sponsors.getView(), AdapterView.class);
		// Logos are bound later, so the test waits until the grid has a child before looking for
		// the clickable view inside it.
		AppHost.idleUntil(() -> grid.getChildCount() > 0);
		View logo = firstWithClick(grid.getChildAt(0));
		logo.performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
		// Expected URL: the server address with "/Service.svc" taken off, plus
		// /files/justicebank.html.
		assertEquals(host.server.url().replace("/Service.svc", "") + "/files/justicebank.html", web.getStringExtra("Data"));
		assertEquals("Justice Bank", web.getStringExtra("HeaderText"));
	}

	@Test
	public void exhibitorSelectionsAreSyncedWithTheServerOnLogin() {
		openEvent();
		ExhibitorsListActivity list = exhibitors();
		// One tap sets the Selected status, as the cycle test below shows. It happens before
		// login, so it is stored only on the device at first.
		statusIcon(list, "CaseCloud").performClick();

		login("jdoe", "secret");
		// stored looks only at user 1001's rows, so this waits for the server table to get the X2
		// row for the account that just logged in.
		AppHost.idleUntil(() -> stored("X2") != null);
		assertEquals("1", stored("X2").get("SELECTED"));
		// A new ExhibitorDB is read each time, so the wait sees what the sync wrote.
		AppHost.idleUntil(() -> new ExhibitorDB(home).FromDatabase(ExhibitorDB.Selected).size() == 2);
		tab(list, 1);
		assertEquals(List.of("CaseCloud", "LexBooks"), rowTexts(listView(list), R.id.txtCompanyName));
	}

	@Test
	public void floorMapAreaOpensItsSession() {
		openEvent();
		exhibitors();
		home.findViewById(R.id.imgFloorMap).performClick();
		FloorMap floor = showMap(shadowOf(home).getNextStartedActivity());
		FloorMapView map = (FloorMapView) first(floor.findViewById(R.id.frmentView), FloorMapView.class);
		// Hall A spans 200-350 x 150-250 on the map image
		tap(map, 275 * map.mScaleFactor, 200 * map.mScaleFactor);
		Intent popup = shadowOf(floor).getNextStartedActivity();
		LoadFragmentPopup shown = Robolectric.buildActivity(LoadFragmentPopup.class, popup).setup().get();
		EventSessionDetailActivity session = AppHost.shown(shown, EventSessionDetailActivity.class);
		assertEquals("Opening Keynote", ((TextView) session.getView().findViewById(R.id.txtSessionName)).getText().toString());
	}

	@Test
	public void moreMenuListsItsRowsAndOpensTravelInfo() {
		openEvent();
		EventMoreActivity more = more();
		List<String> titles = new ArrayList<>();
		ListAdapter a = listView(more).getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			titles.add(((EventMoreDetail) a.getItem(i)).Title);
		// The rows and their order come from the event data on the server, so the whole list is
		// compared.
		assertEquals(List.of("Information", "Speakers", "Sponsor", "Attendees", "Maps", "Smart Scan", "Game Zone", "Photo Gallery",
				"Travel", "Hotel", "Members' Lounge"), titles);

		moreRow("Maps");
		MapMarker map = AppHost.shown(home, MapMarker.class);
		assertTrue(map.getArguments().getString("Responce").contains("Conference Hotel"));
		// Going back brings the More menu back, so the next moreRow can find Travel.
		home.onBackPressed();

		moreRow("Travel");
		ShowWebViewActivity travel = AppHost.shown(home, ShowWebViewActivity.class);
		assertTrue(travel.getArguments().toString(), travel.getArguments().toString().contains("disMap://Convention Center, Washington, DC"));
	}

	@Test
	public void attendeesOfTheEventOpenTheirDetail() {
		login("jdoe", "secret");
		openEvent();
		moreRow("Attendees");
		AttendeesActivity list = AppHost.shown(home, AttendeesActivity.class);
		// The wait needs more than one row, so it waits past a lone placeholder or partial list.
		AppHost.idleUntil(() -> listView(list).getAdapter() != null && listView(list).getAdapter().getCount() > 1);
		List<String> names = rowTexts(listView(list), R.id.txtSpeakerName);
		assertTrue(names.toString(), names.containsAll(List.of("Jordan Doe", "Maria Lopez")));

		// The index comes from the bound names, because the server's order is not assumed.
		row(listView(list), names.indexOf("Maria Lopez")).performClick();
		AttendeeDetail detail = AppHost.shown(home, AttendeeDetail.class);
		assertTrue(texts(detail.getView()).toString(), texts(detail.getView()).containsAll(List.of("Maria Lopez", "Associate")));
	}

	// ---- the rules they rest on

	@Test
	public void exhibitorStatusCyclesAndTabsFollow() {
		openEvent();
		ExhibitorsListActivity list = exhibitors();
		assertEquals(List.of("CaseCloud", "LexBooks"), rowTexts(listView(list), R.id.txtCompanyName));

		statusIcon(list, "LexBooks").performClick();
		tab(list, 1);
		assertEquals(List.of("LexBooks"), rowTexts(listView(list), R.id.txtCompanyName));
		tab(list, 2);
		assertEquals(List.of(), rowTexts(listView(list), R.id.txtCompanyName));

		// Back on tab 0 each time, so the row is listed whatever its status, which statusIcon
		// needs.
		tab(list, 0);
		statusIcon(list, "LexBooks").performClick();
		tab(list, 1);
		assertEquals(List.of(), rowTexts(listView(list), R.id.txtCompanyName));
		tab(list, 2);
		assertEquals(List.of("LexBooks"), rowTexts(listView(list), R.id.txtCompanyName));

		tab(list, 0);
		statusIcon(list, "LexBooks").performClick();
		tab(list, 2);
		assertEquals(List.of(), rowTexts(listView(list), R.id.txtCompanyName));
	}

	@Test
	public void exhibitorsSortByBoothOrCategoryAndSearch() {
		openEvent();
		ExhibitorsListActivity list = exhibitors();
		list.onMenuClick(R.id.btnBooth);
		assertEquals(List.of("LexBooks", "CaseCloud"), rowTexts(listView(list), R.id.txtCompanyName));

		list.onMenuClick(R.id.btnCategory);
		assertEquals(List.of("LexBooks", "CaseCloud"), rowTexts(listView(list), R.id.txtCompanyName));
		// Headers follow category order, with Publishing before Technology.
		assertEquals(List.of("Publishing", "Technology"), rowTexts(listView(list), R.id.txtListHeader));

		// The search box is part of adapter row 0, so it is built from there and not from the
		// activity's views.
		EditText search = (EditText) first(listView(list).getAdapter().getView(0, null, listView(list)), EditText.class);
		search.setText("cloud");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(List.of("CaseCloud"), rowTexts(listView(list), R.id.txtCompanyName));
	}

	@Test
	public void boothOpensTheMapOnItsArea() {
		openEvent();
		ExhibitorsListActivity list = exhibitors();
		// Row 1 is LexBooks in the default order, and its tagged view X1 opens the detail.
		row(listView(list), 1).findViewWithTag("X1").performClick();
		ExhibitorDetail detail = AppHost.shown(home, ExhibitorDetail.class);
		View booth = null;
		for (TextView t : textViews(detail.getView()))
			if ("101".equals(t.getText().toString()))
				booth = t;
		// booth is the last visible TextView reading "101". The test fails here if none is found.
		booth.performClick();
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals("101", map.getStringExtra("Map_Code"));
		FloorMap floor = showMap(map);
		// The map centres on the area named by Map_Code, so a tap at that spot hits it without
		// needing coordinates.
		tapFocus(floor);
		Intent popup = shadowOf(floor).getNextStartedActivity();
		assertEquals("101", popup.getStringExtra("Obj"));
		LoadFragmentPopup shown = Robolectric.buildActivity(LoadFragmentPopup.class, popup).setup().get();
		ExhibitorDetail exhibitor = AppHost.shown(shown, ExhibitorDetail.class);
		assertEquals("LexBooks", ((TextView) exhibitor.getView().findViewById(R.id.txtCompany)).getText().toString());
	}

	@Test
	public void attendeesNeedLoginThenRegistration() {
		openEvent();
		moreRow("Attendees");
		// Without login, the Attendees row starts LoginActivity for a result, so no attendee list
		// is shown.
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// schen can log in but is not registered for the event, which produces the alert below.
		completeLogin(login, "schen", "secret4");
		moreRow("Attendees");
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("You are not registered for this event.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(AppHost.shown(home, EventMoreActivity.class).isVisible());
	}

	// ---- helpers

	private void openEvent() {
		AppHost.openMenu(home, "Annual Meeting 2099");
		// The event counts as open only once its floor map and speakers have been downloaded.
		AppHost.idleUntil(() -> new FloorMapDB(home).GetCount() > 0 && new SpeakersDB(home).GetCount() > 0);
	}

	private void login(String user, String password) {
		AppHost.openMenu(home, "Login");
		completeLogin(shadowOf(home).getNextStartedActivityForResult(), user, password);
	}

	private void completeLogin(ShadowActivity.IntentForResult req, String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		// Waiting for finishing means the server accepted the login.
		AppHost.idleUntil(login::isFinishing);
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, null);
	}

	private EventMoreActivity more() {
		((View) home.findViewById(R.id.LLEventFooter).findViewWithTag(HomeScreen.TAB_MORE)).performClick();
		EventMoreActivity more = AppHost.shown(home, EventMoreActivity.class);
		AppHost.idleUntil(() -> listView(more) != null);
		return more;
	}

	private void moreRow(String title) {
		EventMoreActivity more = more();
		ListView list = listView(more);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((EventMoreDetail) list.getAdapter().getItem(i)).Title)) {
				// The row view is built from the adapter, and clicking it runs the handler that
				// the adapter set up.
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		// Fails with the title shown when no row has it.
		throw new AssertionError("no More row " + title);
	}

	private ExhibitorsListActivity exhibitors() {
		((View) home.findViewById(R.id.LLEventFooter).findViewWithTag(HomeScreen.TAB_EXHIBITOR)).performClick();
		return AppHost.shown(home, ExhibitorsListActivity.class);
	}

	private static void tab(Fragment f, int i) {
		// Tabs are tagged with their Integer index. Idling the main looper runs the list refresh
		// that the click posted.
		f.getView().findViewById(R.id.llMainTab).findViewWithTag(i).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	private static View statusIcon(ExhibitorsListActivity list, String company) {
		ListView rows = listView(list);
		List<String> names = rowTexts(rows, R.id.txtCompanyName);
		// If company is not listed, indexOf gives -1, so row gets position -1 plus the header
		// count.
		return row(rows, names.indexOf(company)).findViewById(R.id.imgExhibStatus);
	}

	private Map<String, String> stored(String exhibitor) {
		// Only rows for USER_ID 1001 count, the account expected for jdoe.
		for (Map<String, String> r : host.server.table("MyExhibitors"))
			if ("1001".equals(r.get("USER_ID")) && exhibitor.equals(r.get("EXB_ID")))
				return r;
		return null;
	}

	private FloorMap showMap(Intent intent) {
		assertEquals(FloorMap.class.getName(), intent.getComponent().getClassName());
		FloorMap floor = Robolectric.buildActivity(FloorMap.class, intent).setup().get();
		// minScaleFactor becomes positive once the map view has set its scale. Taps made before
		// that would not land on the intended areas.
		AppHost.idleUntil(() -> first(floor.findViewById(R.id.frmentView), FloorMapView.class) != null
				&& ((FloorMapView) first(floor.findViewById(R.id.frmentView), FloorMapView.class)).minScaleFactor > 0);
		return floor;
	}

	/** Taps where the map centres its selected area (the middle of the width, a third of the height). */
	private static void tapFocus(FloorMap floor) {
		// The point is half the width and a third of the height of the screen.
		tap((FloorMapView) first(floor.findViewById(R.id.frmentView), FloorMapView.class), floor.getScreenWidth() / 2f,
				floor.getScreenHeight() / 3f);
	}

	private static void tap(FloorMapView map, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap rather than a drag. Idling
		// afterwards lets the started activity be recorded.
		map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	private static ListView listView(Fragment f) {
		return (ListView) first(f.getView(), ListView.class);
	}

	/** The list's rows as the adapter binds them. */
	private static View row(ListView list, int position) {
		// Adapter positions count header views, so the position is shifted past them. Each call
		// builds a new view, because convertView is null.
		int at = position + list.getHeaderViewsCount();
		return list.getAdapter().getView(at, null, list);
	}

	private static List<String> rowTexts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		if (a == null)
			return out;
		// Header and footer positions are skipped. Hidden or missing views are left out, so rows
		// filtered by visibility do not count.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			View v = a.getView(i, null, list).findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE)
				out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		for (TextView t : textViews(v))
			if (t.getVisibility() == View.VISIBLE && t.getText().length() > 0)
				out.add(t.getText().toString());
		return out;
	}

	private static List<TextView> textViews(View v) {
		List<TextView> out = new ArrayList<>();
		// Lists are not entered, so only text outside any AdapterView is collected.
		if (v instanceof TextView)
			out.add((TextView) v);
		else if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(textViews(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/**
	 * Searches depth-first in pre-order and returns the view itself if it matches. Returns null if
	 * nothing does.
	 */
	private static View first(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Returns the first view, in the same order, that has a click listener, or null if none has
	 * one.
	 */
	private static View firstWithClick(View v) {
		if (v.hasOnClickListeners())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = firstWithClick(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
