/*
 * End-to-end Robolectric tests of the event features: listing and searching events, opening one
 * and keeping its data in sync, its information page, resetting it, and the CLE event locator.
 * Each test starts a fresh AppHost, whose fake server can be edited per table (host.server.edit)
 * before or between user actions. The tests then drive HomeScreen through menus, taps and dialogs
 * and wait with AppHost.idleUntil for background downloads. Results are checked in three places:
 * on screen through the list and view-tree helpers, in shared preferences, and directly in the
 * MEMBER_CONNECT database through column. Activities started for a result are built by hand, and
 * their result is handed back to home explicitly.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.Events.EventInfoActivity;
import com.lanleza.Events.EventSplashLoad;
import com.lanleza.Events.Feedback;
import com.lanleza.Events.NewEventsActivity;
import com.lanleza.Events.NewLocatorDetail;
import com.lanleza.LocatorModule.FilterActivity;
import com.lanleza.LocatorModule.LocatorActivity;
import com.lanleza.LocatorModule.LocatorDetail;
import com.lanleza.Member.LoginActivity;
import com.lanleza.utility.MapMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	/**
	 * Created anew for each test and stopped after it, so server edits never carry over between
	 * tests.
	 */
	AppHost host;
	/**
	 * The activity returned by host.start, on which menus are opened and from which started
	 * intents are read.
	 */
	HomeScreen home;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		home = host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	// ---- find an event

	@Test
	public void eventsMenuListsUpcomingAndPastEvents() {
		NewEventsActivity events = openEvents();
		// The upcoming list shows each event's month and year as its row header.
		assertEquals(Arrays.asList("Ethics CLE Webinar", "Annual Meeting 2099"), rows(events.listview, R.id.txtTitle));
		assertEquals(Arrays.asList("March, 2098", "June, 2099"), rows(events.listview, R.id.txtListHeader));
		// Tab tag 0 is the past-events tab.
		tab(events, R.id.LLEventTab, 0);
		assertEquals(Arrays.asList("Annual Meeting 2020"), rows(events.listview, R.id.txtTitle));
	}

	@Test
	public void emptyUpcomingFallsToPast() {
		// Both upcoming events are marked deleted on the server before the menu opens, leaving
		// nothing upcoming.
		host.server.edit("GetEvents", "MEETING_CODE", "E2099", "TO_DELETE", "1");
		host.server.edit("GetEvents", "MEETING_CODE", "CLE2098", "TO_DELETE", "1");
		NewEventsActivity events = openEvents();
		// With no upcoming events, the list starts on the past tab (0).
		assertEquals(0, events.CurrentTab);
		assertEquals(Arrays.asList("Annual Meeting 2020"), rows(events.listview, R.id.txtTitle));
	}

	@Test
	public void searchNarrowsTheEventList() {
		NewEventsActivity events = openEvents();
		// "baltimore" is in neither event title, yet the webinar stays, so the search matches more
		// than the title.
		search(events.listview, "baltimore");
		assertEquals(Arrays.asList("Ethics CLE Webinar"), rows(events.listview, R.id.txtTitle));
		search(events.listview, "Atlantis");
		assertEquals(0, rows(events.listview, R.id.txtTitle).size());
		assertEquals("No result", noItemText(events.listview));
	}

	@Test
	public void mapTabPinsUpcomingEventsAndOpensOne() {
		NewEventsActivity events = openEvents();
		// Tab tag 2 shows the map, which pins only upcoming events.
		tab(events, R.id.LLEventTab, 2);
		MapMarker map = AppHost.shown(home, MapMarker.class);
		GoogleMap g = map(map);
		List<String> pins = new ArrayList<>();
		for (Marker m : g.markers)
			pins.add(m.getTitle());
		assertEquals(Arrays.asList("Ethics CLE Webinar", "Annual Meeting 2099"), pins);
		// Marker 1 is the 2099 meeting. Clicking its info window opens the event, which becomes
		// visible once EventCode turns to E2099.
		g.infoWindowClickListener.onInfoWindowClick(g.markers.get(1));
		AppHost.idleUntil(() -> "E2099".equals(AppSharedPref.getString("EventCode", "")));
		assertEquals("Annual Meeting 2099", text(AppHost.shown(home, EventInfoActivity.class).getView(), R.id.txtEventName1));
	}

	// ---- open an event and keep its data in sync

	@Test
	public void openingAnEventShowsItsSplashFooterAndDownloadsItsData() {
		openMeeting();
		assertEquals(EventSplashLoad.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("E2099", AppSharedPref.getString("EventCode", ""));
		assertEquals(Arrays.asList("Information", "Sessions", "Tracks", "Exhibitors", "Connect", "More"), footer());
		// The downloaded Session_E2099 rows must equal the server's sessions for E2099 that are
		// not marked deleted, both sorted.
		assertEquals(serverTitles("E2099"), column("Session_E2099", "TITLE"));
	}

	@Test
	public void reopeningDownloadsOnlyWhatChangedAndDropsDeletedRecords() {
		openMeeting();
		// The E2099_SESSION value from the first download. Its change is the signal, at the wait
		// below, that the second download has finished.
		String first = AppSharedPref.getString("E2099_SESSION", "");
		host.server.edit("GetSessions", "SESSION", "S1", "TITLE", "Opening Keynote (Hall B)");
		host.server.edit("GetSessions", "SESSION", "S2", "TO_DELETE", "1");
		// S3's new title carries a fixed LAST_UPDATED stamp. This test expects the reopen to leave
		// "Awards Gala" in place, while the reset test below, after the same edit, expects "Gala".
		host.server.edit("GetSessions", "SESSION", "S3", "TITLE", "Gala", "LAST_UPDATED", "2025-01-01T00:00:00");

		AppHost.openMenu(home, "Annual Meeting 2099");
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Reopening an already downloaded event asks first, and the positive button starts the
		// download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> !AppSharedPref.getString("E2099_SESSION", "").equals(first));

		List<String> titles = column("Session_E2099", "TITLE");
		assertTrue(titles.contains("Opening Keynote (Hall B)"));
		assertFalse(titles.contains("Ethics in Practice"));
		assertTrue(titles.contains("Awards Gala"));
	}

	@Test
	public void refreshButtonDownloadsTheEventsChanges() {
		openMeeting();
		host.server.edit("GetSpeakers", "ID", "SP2", "COMPANY", "Reyes Ethics Institute");
		// The refresh button downloads the current event's changes. The wait ends when the edited
		// company appears in Speaker_E2099.
		home.findViewById(R.id.imgRefresh).performClick();
		AppHost.idleUntil(() -> column("Speaker_E2099", "COMPANY").contains("Reyes Ethics Institute"));
	}

	// ---- an event's information

	@Test
	public void eventInformationShowsTheEventAndAddsItToTheCalendar() {
		EventInfoActivity info = openMeeting();
		assertEquals("Annual Meeting 2099", text(info.getView(), R.id.txtEventName1));
		// The address is expected as venue, street, city with state and zip, then country, each on
		// its own line.
		assertEquals("Convention Center,\n801 Mount Vernon Pl NW,\nWashington, DC - 20001\nUnited States", text(info.getView(), R.id.txtEventCity));
		assertEquals("meeting@nba.example", text(info.getView(), R.id.txtEventEmail));
		assertEquals("Register", text(info.getView(), R.id.imgRegisterEvent));

		// The edit button asks for confirmation. Confirming starts an ACTION_EDIT intent carrying
		// the event title, which is what the calendar check reads.
		info.getView().findViewById(R.id.imgEditEvent).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent calendar = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Annual Meeting 2099", calendar.getStringExtra("title"));
	}

	@Test
	public void registeringWithoutLoginAsksToLogInThenShowsTheRegistration() throws Exception {
		EventInfoActivity info = openMeeting();
		info.getView().findViewById(R.id.imgRegisterEvent).performClick();
		// Registering without a login starts LoginActivity for a result first.
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

		login(asked);
		AppHost.idleUntil(() -> text(info.getView(), R.id.imgRegisterEvent).startsWith("Registered:"));
		// The expected label formats 2025-02-01 with the activity's own date pattern in Locale.US.
		assertEquals("Registered:" + new SimpleDateFormat(info.getCurrentDateFormat(), Locale.US).format(new SimpleDateFormat("yyyy-MM-dd").parse("2025-02-01")),
				text(info.getView(), R.id.imgRegisterEvent));
	}

	@Test
	public void evaluatingTheEventMarksItCompleted() {
		EventInfoActivity info = openMeeting();
		AppHost.openMenu(home, "Login");
		login(shadowOf(home).getNextStartedActivityForResult());
		assertEquals("Event eval", text(info.getView(), R.id.txtEventPoll));
		// Drains every pending started-for-result intent, so that the next one read belongs to the
		// survey.
		while (shadowOf(home).getNextStartedActivityForResult() != null)
			;
		info.getView().findViewById(R.id.txtEventPoll).performClick();
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult survey = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Feedback.class.getName(), survey.intent.getComponent().getClassName());
		// The event's survey is opened with SurveyID 101.
		assertEquals("101", survey.intent.getStringExtra("SurveyID"));
		// Handing RESULT_OK back to home is what turns the label into "Eval comp".
		shadowOf(home).receiveResult(survey.intent, Activity.RESULT_OK, null);
		assertEquals("Eval comp", text(info.getView(), R.id.txtEventPoll));
	}

	@Test
	public void resettingAnEventDownloadsAllItsDataAgain() {
		openMeeting();
		host.server.edit("GetSessions", "SESSION", "S3", "TITLE", "Gala", "LAST_UPDATED", "2025-01-01T00:00:00");
		// another event whose code ends in this one's keeps its downloaded sessions
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("MEMBER_CONNECT").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("create table Session_CLE2099 (TITLE text)");
		db.execSQL("insert into Session_CLE2099 values ('Kept')");
		db.close();
		NewEventsActivity events = openEvents();
		// Uses the list's own laid-out child rather than a row built by the adapter, because a
		// long click must land on a view that belongs to the list.
		shownRow(events.listview, 1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Reset event data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> column("Session_E2099", "TITLE").contains("Gala"));
		assertEquals(serverTitles("E2099"), column("Session_E2099", "TITLE"));
		// The reset leaves Session_CLE2099 untouched, even though its code ends in E2099.
		assertEquals(Arrays.asList("Kept"), column("Session_CLE2099", "TITLE"));
	}

	@Test
	public void nonMeetingEventOpensItsLocatorDetail() {
		NewEventsActivity events = openEvents();
		// Row 0 is the webinar. Opening it shows a locator detail and leaves EventCode empty.
		row(events.listview, 0).performClick();
		NewLocatorDetail detail = AppHost.shown(home, NewLocatorDetail.class);
		assertEquals("Ethics CLE Webinar", text(detail.getView(), R.id.txtEventName1));
		assertEquals("", AppSharedPref.getString("EventCode", ""));
		detail.getView().findViewById(R.id.txtMoreInfo).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
		// The more-info link is the server URL without "/Service.svc", followed by the file path.
		assertEquals(host.server.url().replace("/Service.svc", "") + "/files/ethics-cle-info.html", web.getStringExtra("Data"));
	}

	// ---- event locator

	@Test
	public void eventLocatorListsEventsAndOpensOne() {
		LocatorActivity locator = openLocator();
		// The locator search below is applied to this list in place: "zzz" empties it and shows
		// "No result", and "appellate" leaves one event, which the row click then opens.
		assertEquals(Arrays.asList("CLE: Trial Advocacy", "CLE: Appellate Writing"), rows(locator.listview, R.id.txtEventName));
		search(locator.listview, "zzz");
		assertEquals(0, rows(locator.listview, R.id.txtEventName).size());
		assertEquals("No result", noItemText(locator.listview));
		search(locator.listview, "appellate");
		assertEquals(Arrays.asList("CLE: Appellate Writing"), rows(locator.listview, R.id.txtEventName));
		row(locator.listview, 0).performClick();
		LocatorDetail detail = AppHost.shown(home, LocatorDetail.class);
		assertEquals("CLE: Appellate Writing", text(detail.getView(), R.id.txtTitle));
	}

	@Test
	@Config(shadows = ConnectDirectoryJobsTest.Places.class)
	public void locatorFilterAsksTheServerByTitleAndPlace() {
		LocatorActivity locator = openLocator();
		filter("appellate", "");
		AppHost.idleUntil(() -> rows(locator.listview, R.id.txtEventName).size() == 1);
		assertEquals(Arrays.asList("CLE: Appellate Writing"), rows(locator.listview, R.id.txtEventName));
		// Filtering by zip 10007 leaves one event, which shows as a single map marker and, on the
		// list tab (tag 0), as a single row.
		filter("", "10007");
		GoogleMap g = map(AppHost.shown(home, MapMarker.class));
		assertEquals(1, g.markers.size());
		tab(locator, R.id.llTabEvents, 0);
		assertEquals(Arrays.asList("CLE: Trial Advocacy"), rows(locator.listview, R.id.txtEventName));
		g.infoWindowClickListener.onInfoWindowClick(g.markers.get(0));
		assertEquals("CLE: Trial Advocacy", text(AppHost.shown(home, LocatorDetail.class).getView(), R.id.txtTitle));
	}

	// ---- helpers

	NewEventsActivity openEvents() {
		// Opens the Events menu and waits until the unwrapped adapter holds at least one row, so
		// the callers' reads see downloaded data.
		AppHost.openMenu(home, "Events");
		NewEventsActivity events = AppHost.shown(home, NewEventsActivity.class);
		AppHost.idleUntil(() -> adapter(events.listview) != null && adapter(events.listview).getCount() > 0);
		return events;
	}

	LocatorActivity openLocator() {
		AppHost.openMenu(home, "CLE Events");
		LocatorActivity locator = AppHost.shown(home, LocatorActivity.class);
		// Waits until the locator list shows at least one event name.
		AppHost.idleUntil(() -> rows(locator.listview, R.id.txtEventName).size() > 0);
		return locator;
	}

	/**
	 * Builds the FilterActivity from the intent home started for a result and fills in title and
	 * zip by field position (0 and 3 among its EditTexts). It checks the labels, taps "Search",
	 * and hands the filter's result code and intent back to home.
	 */
	void filter(String title, String zip) {
		home.findViewById(R.id.imgFilter).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
		List<EditText> fields = all(filter.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(title);
		fields.get(3).setText(zip);
		assertTrue(all(filter.getWindow().getDecorView(), TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList()).containsAll(Arrays.asList("Title", "Zip", "Clear")));
		all(filter.getWindow().getDecorView(), TextView.class).stream().filter(t -> "Search".equals(t.getText().toString())).findFirst().get().performClick();
		shadowOf(home).receiveResult(intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	EventInfoActivity openMeeting() {
		NewEventsActivity events = openEvents();
		// Row 1 of the upcoming list is Annual Meeting 2099. The wait ends once E2099_EVENT holds
		// a value.
		row(events.listview, 1).performClick();
		AppHost.idleUntil(() -> AppSharedPref.getString("E2099_EVENT", "").length() > 0);
		return AppHost.shown(home, EventInfoActivity.class);
	}

	void login(ShadowActivity.IntentForResult asked) {
		// The login screen is built from the intent home asked for. The wait runs until it
		// finishes, and its RESULT_OK is then delivered to home by hand, since the built activity
		// is not linked to home.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText("jdoe");
		((EditText) login.findViewById(R.id.etPassword)).setText("secret");
		login.findViewById(R.id.btnLoginIn).performClick();
		AppHost.idleUntil(login::isFinishing);
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GoogleMap map(MapMarker marker) {
		// One-element array, so the getMapAsync lambda can store the map. The wait covers both the
		// callback and the placing of at least one marker.
		GoogleMap[] m = new GoogleMap[1];
		((SupportMapFragment) marker.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
		AppHost.idleUntil(() -> m[0] != null && !m[0].markers.isEmpty());
		return m[0];
	}

	void tab(Object fragment, int parent, int tab) {
		// Tabs are found by their Integer tag inside the given parent view of the fragment.
		View tabs = ((android.support.v4.app.Fragment) fragment).getView().findViewById(parent);
		tabs.findViewWithTag(tab).performClick();
		// Runs the main looper, so the tab's effects are in place when the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> footer() {
		List<String> out = new ArrayList<>();
		LinearLayout ll = (LinearLayout) home.findViewById(R.id.LLEventFooter);
		for (int i = 0; i < ll.getChildCount(); i++)
			out.add(((TextView) ll.getChildAt(i)).getText().toString());
		return out;
	}

	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps a header-wrapping adapter, so counts and positions exclude header views.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int i) {
		// Builds a fresh view for position i, which the list does not hold.
		return adapter(list).getView(i, null, list);
	}

	static View shownRow(ListView list, int i) {
		// Waits for layout, then turns the data position into a child index. For example, with one
		// header, first visible position 0 and i = 1, it returns child 2.
		AppHost.idleUntil(() -> list.getChildCount() > list.getHeaderViewsCount() + i);
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	List<String> serverTitles(String event) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> r : host.server.table("GetSessions"))
			if (event.equals(r.get("MEETING_CODE")) && !"1".equals(r.get("TO_DELETE")))
				out.add(r.get("TITLE"));
		// Natural string order, to line up with the order by in column.
		out.sort(null);
		return out;
	}

	static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = adapter(list);
		// Tolerates a list with no adapter yet, returning an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(text(row(list, i), id));
		return out;
	}

	static void search(ListView list, String text) {
		// The first EditText found in the list, its header views included, is the search box.
		EditText et = all(list, EditText.class).get(0);
		et.setText(text);
		// The search runs on the IME search action, not on text change, so the action is fired
		// explicitly.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String noItemText(ListView list) {
		// Returns the first visible, non-empty TextView that is not an EditText, searching the
		// list and its headers. An empty string means none was found.
		for (TextView t : all(list, TextView.class))
			if (!(t instanceof EditText) && t.getVisibility() == View.VISIBLE && t.getText().length() > 0)
				return t.getText().toString();
		return "";
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first collection of views of the given type, the root included.
	 */
	static <T extends View> List<T> all(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(v))
			out.add(type.cast(v));
		// A ListView with headers is searched through its header views instead of its children.
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter h = (HeaderViewListAdapter) ((ListView) v).getAdapter();
			for (int i = 0; i < h.getHeadersCount(); i++)
				out.addAll(all(h.getView(i, null, (ListView) v), type));
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(all(((ViewGroup) v).getChildAt(i), type));
		return out;
	}

	static List<String> column(String table, String column) {
		List<String> out = new ArrayList<>();
		// Opens the app database read-only beside the app's own connection. Table and column names
		// are concatenated straight into the query.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("MEMBER_CONNECT").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select " + column + " from " + table + " order by " + column, null)) {
			while (c.moveToNext())
				out.add(c.getString(0));
		} catch (SQLiteException e) {
			// not downloaded (yet)
		}
		// Closed after the catch, so a missing table still releases the connection and yields an
		// empty list.
		db.close();
		return out;
	}
}
