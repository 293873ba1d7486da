/*
 * Robolectric tests drive the agenda as a user would, each starting from a fresh AppHost that has
 * opened the event and stored its data. Helpers reach screens through footer tabs, screen tabs and
 * the overflow menu. When the app starts a screen for a result, the test builds that activity from
 * the recorded intent and hands its result back to the home screen itself. Checks cover both what
 * is drawn, found by visible text, and what the app sent, read from host.server tables. After most
 * clicks the main looper is idled so posted work and dialogs take effect before assertions.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanleza.Databases.NotesDB;
import com.lanleza.Events.AddAppointment;
import com.lanleza.Events.BookAppointment;
import com.lanleza.Events.EventInfoActivity;
import com.lanleza.Events.EventSessionActivity;
import com.lanleza.Events.EventSessionDetailActivity;
import com.lanleza.Events.EventSubSessionDetailActivity;
import com.lanleza.Events.EventTrackActivity;
import com.lanleza.Events.Feedback;
import com.lanleza.Events.FloorMap;
import com.lanleza.Member.LoginActivity;
import com.lanleza.utility.BaseTabFragment;
import com.lanleza.utility.CommonFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The agenda, My Sessions, a session's details, notes, handouts, feedback and appointments. */
@RunWith(RobolectricTestRunner.class)
public class AgendaJobsTest {

	/**
	 * Created anew in each setUp; its server tables are where the tests look for what the app
	 * uploaded.
	 */
	private AppHost host;
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		home = host.start();
		// Every test starts from the event's info screen, so each one begins after the same event
		// download.
		AppHost.openMenu(home, "Annual Meeting 2099");
		AppHost.shown(home, EventInfoActivity.class);
		// the first open downloads the event's data behind a progress dialog: the user waits for it
		AppHost.idleUntil(() -> !AppSharedPref.getString("E2099_EVENT", "").isEmpty());
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void agendaShowsSessionsByDayAndByTrack() {
		// sessions() returns only after the first day's list has drawn its first row.
		EventSessionActivity agenda = sessions();
		assertEquals("Wednesday, 06/10/2099", text(agenda, R.id.txtHeaderDate));
		String keynote = row(agenda, "Opening Keynote");
		assertTrue(keynote, keynote.contains("09:00 AM - 10:00 AM") && keynote.contains("Rooms Hall A"));
		assertNotNull(rowView(agenda, "Ethics in Practice"));
		// This session is absent on the first day and present after imgNxt, which shows the list
		// was rebuilt for the next day.
		assertNull(rowView(agenda, "Awards Gala"));

		// Idling lets the day change redraw the header and the list before they are read.
		agenda.getView().findViewById(R.id.imgNxt).performClick();
		idle();
		assertEquals("Thursday, 06/11/2099", text(agenda, R.id.txtHeaderDate));
		assertNotNull(rowView(agenda, "Awards Gala"));

		// A track row opens a session list filtered to that track, so a session of another track
		// must be missing.
		tab(HomeScreen.TAB_TRACK);
		EventTrackActivity tracks = AppHost.shown(home, EventTrackActivity.class);
		AppHost.idleUntil(() -> rowView(tracks, "Leadership") != null);
		rowView(tracks, "Leadership").performClick();
		EventSessionActivity track = AppHost.shown(home, EventSessionActivity.class);
		AppHost.idleUntil(() -> rowView(track, "Opening Keynote") != null);
		assertNull(rowView(track, "Ethics in Practice"));
	}

	@Test
	public void mySessionsComeFromTheServerOnLoginAndGoBackOnRefresh() {
		EventSessionActivity agenda = sessions();
		clickTab(agenda, "My sessions");
		// Opening My sessions while logged out starts the login screen, which login() answers.
		login();
		// After login, the user's sessions from the server fill the list, including a personal one
		// absent from the general agenda.
		AppHost.idleUntil(() -> rowView(agenda, "Chapter leaders meeting") != null);
		assertNotNull(rowView(agenda, "Opening Keynote"));
		assertNull(rowView(agenda, "Ethics in Practice"));

		clickTab(agenda, "All sessions");
		// Adding a session from All sessions changes only local state; the server list is checked
		// after the imgRefresh click, which sends it.
		rowView(agenda, "Ethics in Practice").findViewById(R.id.imgMySessions).performClick();
		idle();
		home.findViewById(R.id.imgRefresh).performClick();
		AppHost.idleUntil(() -> serverMySessions().contains("S2"));
		assertTrue(serverMySessions().contains("S1"));

		// A second click on the same icon removes the session; after the next refresh S2 leaves
		// the server list while S1 stays.
		rowView(agenda, "Ethics in Practice").findViewById(R.id.imgMySessions).performClick();
		idle();
		home.findViewById(R.id.imgRefresh).performClick();
		AppHost.idleUntil(() -> !serverMySessions().contains("S2"));
		assertTrue(serverMySessions().contains("S1"));
	}

	@Test
	public void sessionDetailShowsSpeakersTrackRoomAndSubSessions() {
		EventSessionActivity agenda = sessions();
		rowView(agenda, "Opening Keynote").performClick();
		EventSessionDetailActivity detail = AppHost.shown(home, EventSessionDetailActivity.class);
		assertEquals("Opening Keynote", text(detail, R.id.txtSessionName));
		assertEquals("Hall A", text(detail, R.id.txtSessionRoom));
		assertNotNull(find(detail.getView(), "Grace Hall"));
		assertNotNull(find(detail.getView(), "Keynote"));
		assertNotNull(find(detail.getView(), "Leadership"));

		View sub = find(detail.getView(), "Panel: The Next 100 Years");
		// The sub-session title is a TextView inside a clickable row, so clickable climbs to the
		// ancestor that has the listener.
		clickable(sub).performClick();
		EventSubSessionDetailActivity subDetail = AppHost.shown(home, EventSubSessionDetailActivity.class);
		// The sub-session screen fills its speakers later, so the test waits for a speaker name
		// before checking the title.
		AppHost.idleUntil(() -> texts(subDetail.getView()).contains("Victor Reyes"));
		assertTrue(texts(subDetail.getView()).contains("Panel: The Next 100 Years"));
	}

	// a personal session lists the attendees its creator invited
	@Test
	public void personalSessionShowsInvitedAttendees() {
		EventSessionActivity agenda = sessions();
		clickTab(agenda, "My sessions");
		login();
		AppHost.idleUntil(() -> rowView(agenda, "Chapter leaders meeting") != null);
		rowView(agenda, "Chapter leaders meeting").performClick();
		EventSessionDetailActivity detail = AppHost.shown(home, EventSessionDetailActivity.class);
		// Invited attendees load after the detail screen opens, so the wait looks inside
		// LLAttendees only.
		AppHost.idleUntil(() -> texts(detail.getView().findViewById(R.id.LLAttendees)).contains("Alex Smith"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgNewTweet).getVisibility());
	}

	// the rule: a stored note reads back as written
	@Test
	public void sessionNoteIsKeptAndEmailedWithExhibitorNotes() {
		EventSessionActivity agenda = sessions();
		clickTab(agenda, "My sessions");
		login();
		AppHost.idleUntil(() -> rowView(agenda, "Opening Keynote") != null);
		rowView(agenda, "Opening Keynote").performClick();
		EventSessionDetailActivity detail = AppHost.shown(home, EventSessionDetailActivity.class);
		EditText note = (EditText) detail.getView().findViewById(R.id.txtNote);
		// The note shown before editing is the one the server already holds for this session.
		assertEquals("Arrive early.", note.getText().toString());
		note.setText("Ask about the 2100 venue, bring cards!");
		detail.getView().findViewById(R.id.btnSaveNotes).performClick();
		assertEquals("Notes saved", ShadowToast.getTextOfLatestToast());
		// stored flagged as encoded, so stored encoded
		assertEquals(CommonFunctions.convertStringToBase64("Ask about the 2100 venue, bring cards!"),
				new NotesDB(home).GetNotes("S1", "S", "1001"));

		// Leaving and reopening the session proves the note is read back from NotesDB and decoded
		// to the text that was typed.
		home.onBackPressed();
		idle();
		AppHost.idleUntil(() -> rowView(agenda, "Opening Keynote") != null);
		rowView(agenda, "Opening Keynote").performClick();
		EventSessionDetailActivity again = AppHost.shown(home, EventSessionDetailActivity.class);
		assertEquals("Ask about the 2100 venue, bring cards!", ((EditText) again.getView().findViewById(R.id.txtNote)).getText().toString());

		home.onBackPressed();
		idle();
		// The email item starts a chooser wrapping the mail intent; its HTML body must hold the
		// event name, the session note and an exhibitor note.
		menu(agenda, R.id.sendEmail);
		Intent chooser = started(Intent.ACTION_CHOOSER).intent;
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String html = mail.getStringExtra(Intent.EXTRA_HTML_TEXT);
		assertTrue(html, html.contains("Annual Meeting 2099") && html.contains("Ask about the 2100 venue, bring cards!")
				&& html.contains("Ask about the new treatise."));
	}

	@Test
	public void handoutIsDownloadedAndOpened() {
		EventSessionActivity agenda = sessions();
		rowView(agenda, "Opening Keynote").performClick();
		AppHost.shown(home, EventSessionDetailActivity.class);
		View handout = home.findViewById(R.id.imgHandOut);
		assertEquals(View.VISIBLE, handout.getVisibility());
		handout.performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		AppHost.idleUntil(() -> {
			Intent i = shadowOf(home).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		Intent view = shadowOf(home).getNextStartedActivity();
		// The file handed to the viewer must carry the handout's name and be non-empty, so it was
		// downloaded before being opened.
		File f = new File(view.getData().getPath());
		assertEquals("keynote.pdf", f.getName());
		assertTrue(f.length() > 0);
	}

	// a handout for members asks for a login, then the server's check refuses a guest
	@Test
	public void protectedHandoutAsksForLoginAndIsRefusedToAGuest() {
		EventSessionActivity agenda = sessions();
		rowView(agenda, "Ethics in Practice").performClick();
		AppHost.shown(home, EventSessionDetailActivity.class);
		// The first click asks for a login, which login() answers with a guest account; the second
		// click then reaches the server's member check.
		home.findViewById(R.id.imgHandOut).performClick();
		idle();
		login("asmith", "secret2");
		home.findViewById(R.id.imgHandOut).performClick();
		AppHost.idleUntil(() -> "This handout is available to members only.".equals(latestAlert()));
	}

	// the rule: a form with a mandatory answer missing is refused
	@Test
	public void sessionPollIsAnsweredAndMarkedCompleted() {
		EventSessionActivity agenda = sessions();
		clickTab(agenda, "My sessions");
		login();
		AppHost.idleUntil(() -> rowView(agenda, "Opening Keynote") != null);
		rowView(agenda, "Opening Keynote").performClick();
		EventSessionDetailActivity detail = AppHost.shown(home, EventSessionDetailActivity.class);
		TextView poll = (TextView) detail.getView().findViewById(R.id.txtSessionPoll);
		assertEquals("Session poll", poll.getText().toString());
		// Changes the fake server's survey data before the poll opens, so the form also shows a
		// date question whose picker is checked below.
		host.server.edit("GetSurvey", "QUESTION", "When did you arrive?", "SURVEY_ID", "103", "SURVEY_TYPE", "POLL",
				"QUESTION_ID", "2", "QUESTION_TYPE", "date", "MANDATORY", "0", "CHOICE_EXISTS", "0");
		poll.performClick();
		ShadowActivity.IntentForResult request = started(Feedback.class.getName());
		// Only the low 16 bits are compared, since a request started from a support Fragment
		// carries the fragment's index in the upper bits.
		assertEquals(2015 & 0xffff, request.requestCode & 0xffff);
		// Robolectric records the started activity without running it, so the form is built here
		// from the recorded intent.
		Feedback form = Robolectric.buildActivity(Feedback.class, request.intent).setup().get();
		AppHost.idleUntil(() -> find(form.findViewById(R.id.LLList), "Yes") != null);
		// checkedPerformClick also fails the test if the date field is hidden or disabled.
		shadowOf(find(form.findViewById(R.id.LLList), "Select date")).checkedPerformClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// Saving before the mandatory question is answered must raise the alert and leave
		// SurveyAnswers empty.
		form.findViewById(R.id.imgSave).performClick();
		idle();
		assertEquals("Feedback mandatory", latestAlert());
		assertTrue(host.server.table("SurveyAnswers").isEmpty());

		((RadioButton) find(form.findViewById(R.id.LLList), "Yes")).performClick();
		form.findViewById(R.id.imgSave).performClick();
		AppHost.idleUntil(() -> "Feedback success".equals(latestAlert()));
		// The success alert's neutral button is what finishes the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(form.isFinishing());
		Map<String, String> answer = host.server.table("SurveyAnswers").get(0);
		assertEquals("103", answer.get("SURVEY_ID"));
		assertEquals("E2099/S1", answer.get("ITEM_CODE"));

		// The form's result is handed back by hand; only then does the poll label change to its
		// completed text.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		idle();
		assertEquals("Poll comp", poll.getText().toString());
	}

	// the rule: an appointment whose end is not after its start is not saved
	@Test
	public void personalAppointmentIsSavedOnlyWhenItEndsAfterItStarts() {
		EventSessionActivity agenda = sessions();
		clickTab(agenda, "My sessions");
		login();
		AppHost.idleUntil(() -> rowView(agenda, "Opening Keynote") != null);
		// The new appointment's row is expected at this index, right after the existing rows.
		int before = host.server.table("PersonalSessions").size();
		menu(agenda, R.id.addtopersonal);
		ShadowActivity.IntentForResult request = started(AddAppointment.class.getName());
		AddAppointment add = Robolectric.buildActivity(AddAppointment.class, request.intent).setup().get();
		((EditText) add.findViewById(R.id.etTitle)).setText("Coffee with mentors");
		((EditText) add.findViewById(R.id.etLocation)).setText("Lobby");
		// The time pickers are skipped by writing the value into both the field's tag and its
		// text.
		setTime(add, R.id.txtTime, "2099-06-10T16:00:00");
		// An end of 15:30 before a start of 16:00 must be refused with no row added.
		setTime(add, R.id.txtEndTime, "2099-06-10T15:30:00");
		add.findViewById(R.id.txtSave).performClick();
		idle();
		assertEquals("End time earlier", latestAlert());
		assertEquals(before, host.server.table("PersonalSessions").size());

		// With the end moved to 16:30, the save goes through and the form finishes itself.
		setTime(add, R.id.txtEndTime, "2099-06-10T16:30:00");
		add.findViewById(R.id.txtSave).performClick();
		AppHost.idleUntil(add::isFinishing);
		Map<String, String> saved = host.server.table("PersonalSessions").get(before);
		assertEquals("Coffee with mentors", saved.get("TITLE"));
		assertEquals("2099-06-10T16:00:00", saved.get("BEGIN_DATE_TIME"));

		// Handing RESULT_OK back to the home screen brings the toast and the new row in My
		// sessions.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("Appointment saved.", ShadowToast.getTextOfLatestToast());
		AppHost.idleUntil(() -> rowView(agenda, "Coffee with mentors") != null);
	}

	// a meeting room is reserved for a free slot with an invited attendee
	@Test
	public void roomIsReservedWithAnInvitee() {
		EventSessionActivity agenda = sessions();
		clickTab(agenda, "My sessions");
		login();
		AppHost.idleUntil(() -> rowView(agenda, "Opening Keynote") != null);
		int before = host.server.table("PersonalSessions").size();
		menu(agenda, R.id.reserveroom);
		ShadowActivity.IntentForResult request = started(BookAppointment.class.getName());
		BookAppointment book = Robolectric.buildActivity(BookAppointment.class, request.intent).setup().get();
		ViewGroup grid = (ViewGroup) book.findViewById(R.id.relativeLayoutSunday);
		// Slots are drawn later; a child with a click listener marks one that can be chosen.
		AppHost.idleUntil(() -> freeSlot(grid) != null);
		assertTrue(texts(book.findViewById(R.id.LLListHeader)).contains("Meeting Room 1"));
		// Tapping a room header opens the floor map with that room's code instead of choosing a
		// slot.
		find(book.findViewById(R.id.LLListHeader), "Meeting Room 1").performClick();
		Intent map = shadowOf(book).getNextStartedActivity();
		assertEquals(FloorMap.class.getName(), map.getComponent().getClassName());
		assertEquals("MR1", map.getStringExtra("Map_Code"));
		// Choosing a slot fills the location field with the room's name.
		freeSlot(grid).performClick();
		idle();
		assertEquals("Meeting Room 1", ((TextView) book.findViewById(R.id.etLocation)).getText().toString());
		((EditText) book.findViewById(R.id.etTitle)).setText("Moot court practice");

		// The add button opens an invitee dialog; the wait ends once that dialog's list exists.
		book.findViewById(R.id.txtAdd).performClick();
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list) != null);
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks the invitee's check box, then the neutral button confirms the choice into
		// ListAttendees.
		rowIn((ListView) invite.findViewById(R.id.list), "Alex Smith").findViewById(R.id.checkBox1).performClick();
		invite.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(texts(book.findViewById(R.id.ListAttendees)).contains("Alex Smith"));

		book.findViewById(R.id.txtSave).performClick();
		AppHost.idleUntil(book::isFinishing);
		Map<String, String> saved = host.server.table("PersonalSessions").get(before);
		assertEquals("Moot court practice", saved.get("TITLE"));
		assertEquals("MR1", saved.get("ROOM_NUMBER"));
		// The invitation must point at the saved session and carry the invitee's id.
		boolean invited = false;
		for (Map<String, String> i : host.server.table("Invitations"))
			invited |= saved.get("SESSION").equals(i.get("SESSION")) && "1002".equals(i.get("ID"));
		assertTrue(invited);
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("Room reserved.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the first child with a click listener, or null while no child has one.
	 */
	private static View freeSlot(ViewGroup grid) {
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i).hasOnClickListeners())
				return grid.getChildAt(i);
		return null;
	}

	// rules: a non-configurable or paid session cannot be added; a session needing login asks for it
	@Test
	public void onlyFreeConfigurableSessionsCanBeAddedAndOnlyAfterLogin() {
		EventSessionActivity agenda = sessions();
		// Without a login, adding a session raises an alert rather than opening the login screen.
		rowView(agenda, "Ethics in Practice").findViewById(R.id.imgMySessions).performClick();
		idle();
		assertEquals("Please log in to add sessions.", latestAlert());

		// The second day holds a session that is not configurable, and the third day holds a paid
		// one, each refused with its own alert.
		agenda.getView().findViewById(R.id.imgNxt).performClick();
		idle();
		rowView(agenda, "Awards Gala").findViewById(R.id.imgMySessions).performClick();
		idle();
		assertEquals("Not configurable", latestAlert());

		agenda.getView().findViewById(R.id.imgNxt).performClick();
		idle();
		rowView(agenda, "Leadership Luncheon").findViewById(R.id.imgMySessions).performClick();
		idle();
		assertEquals("Paid session", latestAlert());
	}

	// ---- as the user reaches things

	private EventSessionActivity sessions() {
		// Returns only once the first row is drawn, so callers can look up rows at once.
		tab(HomeScreen.TAB_SESSION);
		EventSessionActivity agenda = AppHost.shown(home, EventSessionActivity.class);
		AppHost.idleUntil(() -> rowView(agenda, "Opening Keynote") != null);
		return agenda;
	}

	private void tab(String tag) {
		// Footer buttons are found by the tag the caller passes.
		home.findViewById(R.id.LLEventFooter).findViewWithTag(tag).performClick();
		idle();
	}

	private void clickTab(BaseTabFragment f, String title) {
		clickable(find(f.GetTabView(), title)).performClick();
		idle();
	}

	/**
	 * The overflow popup must be shown, hence the idle, before an item inside its content view can
	 * be clicked.
	 */
	private void menu(BaseTabFragment f, int item) {
		f.getView().findViewById(R.id.imgMore).performClick();
		idle();
		f.pwMore.getContentView().findViewById(item).performClick();
		idle();
	}

	private void login() {
		login("jdoe", "secret");
	}

	/** Answers the login screen the app has just asked for. */
	private void login(String user, String password) {
		ShadowActivity.IntentForResult request = started(LoginActivity.class.getName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		AppHost.idleUntil(login::isFinishing);
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		AppHost.settle(); // the event's data that the login brings (My Sessions, registration)
	}

	/** The next screen the app started for a result with this class or action, once it has started it. */
	private ShadowActivity.IntentForResult started(String what) {
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		AppHost.idleUntil(() -> {
			ShadowActivity.IntentForResult r;
			while (found[0] == null && (r = shadowOf(home).getNextStartedActivityForResult()) != null)
				if (what.equals(r.intent.getAction()) || r.intent.getComponent() != null
						&& what.equals(r.intent.getComponent().getClassName()))
					found[0] = r;
			return found[0] != null;
		});
		return found[0];
	}

	private static void setTime(AddAppointment add, int id, String value) {
		View field = add.findViewById(id);
		field.setTag(value);
		((TextView) field).setText(value);
	}

	/**
	 * Session ids of the server's MySessions rows whose USER_ID is 1001.
	 */
	private List<String> serverMySessions() {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> r : host.server.table("MySessions"))
			if ("1001".equals(r.get("USER_ID")))
				ids.add(r.get("SESSION"));
		return ids;
	}

	// ---- what the user sees

	private static void idle() {
		// Runs every task now queued on the main looper, such as handlers posted by clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestAlert() {
		// Null before any alert has been shown; otherwise the latest alert's message as a string.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The list row showing this title, as the list's adapter draws it. */
	private static View rowView(Fragment f, String title) {
		// Returns null instead of throwing before the fragment has a view, so it can serve as a
		// wait condition.
		return f.getView() == null ? null : rowIn(findList(f.getView()), title);
	}

	/**
	 * Each position is drawn fresh from the adapter with no recycled view, so rows off the screen
	 * are found too.
	 */
	private static View rowIn(ListView list, String title) {
		ListAdapter adapter = list == null ? null : list.getAdapter();
		if (adapter == null)
			return null;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && find(row, title) != null)
				return row;
		}
		return null;
	}

	private static String row(Fragment f, String title) {
		return texts(rowView(f, title));
	}

	/**
	 * Depth-first; the first visible ListView wins, so a hidden list on a tabbed screen is
	 * skipped.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/**
	 * Depth-first search for a visible TextView whose trimmed text equals the given text exactly;
	 * a hidden view hides its whole subtree.
	 */
	private static View find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View clickable(View v) {
		// The view itself is returned when it already has a listener; otherwise the nearest
		// ancestor that has one.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	/**
	 * Joins visible non-empty texts in tree order, each followed by " | ", as in "A | B | "; null
	 * or hidden gives an empty string.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	// the session evaluation asks "Rate the speaker" once for each of the session's speakers
	@Test
	public void sessionEvaluationRatesEachSpeaker() {
		EventSessionActivity agenda = sessions();
		clickTab(agenda, "My sessions");
		login();
		AppHost.idleUntil(() -> rowView(agenda, "Opening Keynote") != null);
		rowView(agenda, "Opening Keynote").performClick();
		EventSessionDetailActivity detail = AppHost.shown(home, EventSessionDetailActivity.class);
		detail.getView().findViewById(R.id.txtSessionEveluation).performClick();
		Feedback form = Robolectric.buildActivity(Feedback.class, started(Feedback.class.getName()).intent).setup().get();
		View list = form.findViewById(R.id.LLList);
		AppHost.idleUntil(() -> find(list, "Victor Reyes") != null);
		String shown = texts(list);
		// Equal first and last positions mean the prompt occurs at most once in the shown text.
		assertEquals(shown, shown.indexOf("Rate the speaker."), shown.lastIndexOf("Rate the speaker."));

		// Each row gives a speaker's name, the sub code expected on the server and the rating to
		// set.
		String[][] ratings = { { "Grace Hall", "SP1", "4" }, { "Victor Reyes", "SP2", "2" } };
		for (String[] r : ratings) {
			// A speaker's rating bar shares a parent with the speaker's name, so the parent's
			// children are searched.
			ViewGroup que = (ViewGroup) find(list, r[0]).getParent();
			for (int i = 0; i < que.getChildCount(); i++)
				if (que.getChildAt(i) instanceof android.widget.RatingBar)
					((android.widget.RatingBar) que.getChildAt(i)).setRating(Float.parseFloat(r[2]));
		}
		form.findViewById(R.id.imgSave).performClick();
		AppHost.idleUntil(() -> "Feedback success".equals(latestAlert()));
		List<Map<String, String>> answers = host.server.table("SurveyAnswers");
		// One answer per speaker, in rating order, each paired as SUB_CODE=ANSWER, for example
		// SP1=4.
		assertEquals(2, answers.size());
		for (int i = 0; i < 2; i++) {
			assertEquals("E2099/S1", answers.get(i).get("ITEM_CODE"));
			assertEquals(ratings[i][1] + "=" + ratings[i][2], answers.get(i).get("SUB_CODE") + "=" + answers.get(i).get("ANSWER"));
		}
	}
}
