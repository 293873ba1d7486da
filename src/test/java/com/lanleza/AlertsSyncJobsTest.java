/*
 * Drives the whole app under Robolectric for alerts, sponsor banners, push messages, polling for
 * pending notifications and the crash handler. Each test checks the outcome where it lands: the
 * tables of the web service that AppHost starts, the app's local databases, shared preferences,
 * posted notifications, scheduled alarms or started activities. setUp builds a fresh AppHost,
 * whose start() runs the splash and returns the home screen. tearDown waits for pending requests,
 * stops the server and deletes the app database. The private helpers at the end log in, open
 * screens, read list rows, look up server rows, and simulate pushes, connectivity and an app in
 * the background.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.messaging.RemoteMessage;
import com.lanleza.Connect.NewConnectHome;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MemberMessagesDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.Member.LoginActivity;
import com.lanleza.service.MyFcmListenerService;
import com.lanleza.utility.AlarmReceiver;
import com.lanleza.utility.CustomViewFlipper;
import com.lanleza.utility.SendNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Alerts, sponsor banners and analytics, push notifications, pending-notification polling, queues and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class AlertsSyncJobsTest {

	/**
	 * Owns the web service the app talks to; tests read its tables through find() and host.server.
	 */
	private AppHost host;
	/**
	 * The home screen from AppHost.start(); menu navigation and most view lookups go through it.
	 */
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

	// ---- alerts

	@Test
	public void alertsListShowsTheMembersAlertsAndDetailMarksOneRead() {
		login("jdoe", "secret");
		AlertActivity alerts = openAlerts();
		// Alerts arrive from a background request, so the rendered rows are polled instead of
		// asserted right after opening.
		AppHost.idleUntil(() -> rows(alerts).contains("Dues reminder"));
		assertTrue(rows(alerts).contains("Registration is open"));

		tapRow(alerts, "Dues reminder");
		AlertDetail detail = AppHost.shown(home, AlertDetail.class);
		assertEquals("Dues reminder", text(detail.getView(), R.id.txtMessageTitle));
		// Opening the detail is expected to mark alert 2 read for user 1001 on the server. That
		// status row appears only after the background request completes, hence the wait.
		AppHost.idleUntil(() -> "1".equals(status("1001", "2", "ISREAD")));
	}

	@Test
	public void deletedAlertIsDeletedOnTheServerAndLeavesTheList() {
		login("jdoe", "secret");
		AlertActivity alerts = openAlerts();
		AppHost.idleUntil(() -> rows(alerts).contains("Dues reminder"));

		// deleteRow enters edit mode from the home toolbar first, then selects the row and taps
		// delete.
		deleteRow(alerts, "Dues reminder");

		AppHost.idleUntil(() -> "1".equals(status("1001", "2", "TO_DELETE")));
		assertFalse(rows(alerts).contains("Dues reminder"));
	}

	@Test
	public void alertDeletedOfflineIsDeletedOnTheServerAtTheNextSync() {
		login("jdoe", "secret");
		AlertActivity alerts = openAlerts();
		AppHost.idleUntil(() -> rows(alerts).contains("Dues reminder"));

		// With no active network the delete cannot reach the server.
		setOnline(false);
		deleteRow(alerts, "Dues reminder");
		idle();
		// No server status row exists yet; instead the alert id is queued in shared preferences
		// under IdsToDelete.
		assertNull(status("1001", "2", "TO_DELETE"));
		assertEquals("2", AppSharedPref.getString("IdsToDelete", ""));

		setOnline(true);
		// Reopening the alerts screen while online sends the queued id. Afterwards the server row
		// is flagged and the queue string is empty.
		AlertActivity again = openAlerts();
		AppHost.idleUntil(() -> "1".equals(status("1001", "2", "TO_DELETE")));
		assertEquals("", AppSharedPref.getString("IdsToDelete", ""));
		assertFalse(rows(again).contains("Dues reminder"));
	}

	@Test
	public void deleteAllRemovesEveryAlertAfterConfirming() {
		login("jdoe", "secret");
		AlertActivity alerts = openAlerts();
		AppHost.idleUntil(() -> rows(alerts).contains("Dues reminder"));

		// Edit mode is entered from the home screen before delete all, which asks for confirmation
		// in an AlertDialog whose positive button is tapped next.
		home.findViewById(R.id.imgEdit).performClick();
		alerts.getView().findViewById(R.id.txtDeleteAll).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		AppHost.idleUntil(() -> "1".equals(status("1001", "2", "TO_DELETE")));
		// With every alert gone, LLlist holds one view that is not a ListView, which rows() reads
		// as the single entry "No alerts".
		assertEquals(List.of("No alerts"), rows(alerts));
	}

	@Test
	public void acceptingAnInvitationAnswersTheAppointment() {
		login("asmith", "secret2");
		AlertActivity alerts = openAlerts();
		AppHost.idleUntil(() -> rows(alerts).contains("Chapter leaders meeting"));

		tapRow(alerts, "Chapter leaders meeting");
		AlertDetail detail = AppHost.shown(home, AlertDetail.class);
		// The detail of an invitation shows the request buttons; the test taps accept among them.
		assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.LLReqButtons).getVisibility());
		detail.getView().findViewById(R.id.txtAccept).performClick();

		// Accepting writes a status onto the server's Invitations row keyed by session P100 and
		// member 1002. The alert then drops out of the list.
		AppHost.idleUntil(() -> "A".equals(find("Invitations", "SESSION", "P100", "ID", "1002").get("STATUS")));
		AppHost.idleUntil(() -> !rows(alerts).contains("Chapter leaders meeting"));
	}

	// ---- sponsor banners and analytics

	@Test
	public void tappingASponsorBannerRecordsItAndOpensTheSponsorsPage() {
		CustomViewFlipper flip = (CustomViewFlipper) home.findViewById(R.id.flipAdd);
		// The flipper is filled from the sponsorship download; the seed data yields two banners.
		AppHost.idleUntil(() -> flip.getChildCount() == 2);

		banner(flip, "AD1").performClick();
		idle();

		// The page URL in the Data extra is the service URL with its /Service.svc suffix removed,
		// plus the banner's file path.
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), page.getComponent().getClassName());
		assertEquals(host.server.url().replace("/Service.svc", "") + "/files/justicebank.html", page.getStringExtra("Data"));
		// The tap also stores an analytics row on the server, whose ITEM_CODE is the banner's
		// image id and whose type is Sponsor. That row appears asynchronously.
		AppHost.idleUntil(() -> find("InsertAnalytic", "ITEM_CODE", "AD1") != null);
		assertEquals("Sponsor", find("InsertAnalytic", "ITEM_CODE", "AD1").get("ANALYTIC_TYPE"));
	}

	@Test
	public void bannerWithAnEventCodeOpensThatEvent() {
		CustomViewFlipper flip = (CustomViewFlipper) home.findViewById(R.id.flipAdd);
		AppHost.idleUntil(() -> flip.getChildCount() == 2);

		banner(flip, "AD2").performClick();

		// A banner with an event code stores that code in shared preferences under EventCode.
		AppHost.idleUntil(() -> "E2099".equals(AppSharedPref.getString("EventCode", "")));
	}

	// ---- push notifications

	@Test
	public void pushedAlertIsStoredAndItsNotificationOpensAlerts() {
		// Marks the process as cached before the push, so the push is handled as for an app in the
		// background and raises a notification.
		inBackground();
		push("ANNOUNCE", "501", "Keynote moved", "The keynote starts at 10.");

		// The push is stored in the member-messages table, keyed by item code and type, before any
		// screen opens.
		assertEquals("Keynote moved", alertTitle("501", "ANNOUNCE"));
		Notification n = onlyNotification();
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomeScreen.class.getName(), open.getComponent().getClassName());
		// The notification's intent targets HomeScreen with Module 2; launching HomeScreen with
		// that same intent is expected to show AlertActivity listing the pushed alert.
		assertEquals(2, open.getIntExtra("Module", 0));

		HomeScreen opened = Robolectric.buildActivity(HomeScreen.class, open).setup().get();
		AlertActivity alerts = AppHost.shown(opened, AlertActivity.class);
		AppHost.idleUntil(() -> rows(alerts).contains("Keynote moved"));
	}

	@Test
	public void eachNotificationTypeLandsInItsOwnTableAndModule() {
		login("jdoe", "secret");
		inBackground();

		// Appointment pushes are stored as alerts under the part of the item code before the pipe,
		// and use the alert notification id.
		push("APPOINTMENTS", "P200|E2099", "Lunch meeting", "Alex invited you");
		assertEquals("Lunch meeting", alertTitle("P200", "APPOINTMENTS"));
		assertEquals(2, notificationIntent(SendNotification.ALERT_MODULE).getIntExtra("Module", 0));

		// For a chat push the message field holds the sender id and push_text holds "name: text";
		// only the text after the colon and space is saved in MessagesDB under id 77.
		push("CONNECT_MSG", "77|E2099", "1002", "Alex Smith: See you at the booth");
		MessagesDB mdb = new MessagesDB(home);
		Cursor c = mdb.FetchFromID("77");
		assertEquals(1, c.getCount());
		assertEquals("See you at the booth", MainDB.getString(c, "MESSAGE"));
		mdb.cursorDeactivate(c);
		mdb.close();
		// The part after the pipe in "77|E2099" makes this an event-module notification, with
		// Module 3 and that code in the MEETING extra.
		Intent open = notificationIntent(SendNotification.EVENT_MODULE);
		assertEquals(3, open.getIntExtra("Module", 0));
		assertEquals("E2099", open.getStringExtra("MEETING"));
		push("CONNECT_MSG", "80", "1002", "Alex Smith: Lunch?"); // one that names no meeting goes to Connect
		// A code with no pipe goes to the Connect notification instead.
		assertEquals("CONNECT_MSG", notificationIntent(SendNotification.CONNECT_MODULE).getStringExtra("AlertType"));

		// A CONNECT push updates the local request row of the member named in the message field;
		// the test expects status "S" afterwards.
		push("CONNECT", "79|E2099", "1002", "Alex Smith accepted your request.");
		RequestsDB rdb = new RequestsDB(home);
		Cursor r = rdb.GetStatus("1002");
		assertEquals("S", MainDB.getString(r, "REQUEST_STATUS"));
		rdb.cursorDeactivate(r);
		rdb.close();

		push("CONNECT_REQ", "78|", "1003", "Maria Lopez wants to connect");
		// CONNECT_MODULE is reused as the notification id, so this lookup sees the request push,
		// which replaced the chat one posted under the same id.
		open = notificationIntent(SendNotification.CONNECT_MODULE);
		assertEquals(14, open.getIntExtra("Module", 0));
		assertEquals("CONNECT_REQ", open.getStringExtra("AlertType"));
		HomeScreen opened = Robolectric.buildActivity(HomeScreen.class, open).setup().get();
		// That intent, with Module 14, is expected to open NewConnectHome.
		AppHost.shown(opened, NewConnectHome.class);
	}

	@Test
	public void memberNotificationsNeedALoggedInMemberAndNothingIsRaisedWhileNotificationsAreOff() {
		inBackground();
		// No member is logged in here, so a members-only ALERT push is neither stored nor
		// notified.
		push("ALERT", "502", "Members only", "For members.");
		assertNull(alertTitle("502", "ALERT"));
		assertTrue(notifications().isEmpty());

		AppHost.openMenu(home, "Settings");
		OrganizationSettingActivity settings = AppHost.shown(home, OrganizationSettingActivity.class);
		((ToggleButton) settings.getView().findViewById(R.id.toggleButton1)).setChecked(false);
		// With the settings toggle switched off, even an ANNOUNCE push, which the first push test
		// stores, is dropped.
		push("ANNOUNCE", "503", "Quiet", "Nothing to see.");
		assertNull(alertTitle("503", "ANNOUNCE"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushWhileTheAppIsInFrontRefreshesTheOpenAlertsWithoutANotification() {
		// inBackground() is not called, so the app counts as in front: the push refreshes the open
		// list and posts no notification.
		AlertActivity alerts = openAlerts();
		AppHost.idleUntil(() -> rows(alerts).contains("Registration is open"));

		push("ANNOUNCE", "504", "Room change", "Now in hall B.");

		AppHost.idleUntil(() -> rows(alerts).contains("Room change"));
		assertTrue(notifications().isEmpty());
	}

	// ---- polling for pending notifications

	@Test
	public void onBlackBerryAConnectivityChangeSchedulesThePollWhichRaisesThePendingNotifications() {
		login("jdoe", "secret");
		inBackground();
		// The scheduling depends on this manufacturer string; the next test keeps the default and
		// expects no alarm.
		ShadowBuild.setManufacturer("BlackBerry");
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The repeat interval is 5 × 60 × 1000 = 300000 ms, five minutes.
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		Intent fire = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fire.getComponent().getClassName());

		// Runs the alarm by calling the receiver directly with the saved intent, which starts the
		// poll for pending notifications.
		new AlarmReceiver().onReceive(app, fire);
		AppHost.idleUntil(() -> alertTitle("700", "ANNOUNCE") != null);
		assertEquals("Welcome", alertTitle("700", "ANNOUNCE"));
		assertEquals(2, notificationIntent(SendNotification.ALERT_MODULE).getIntExtra("Module", 0));
		Intent connect = notificationIntent(SendNotification.CONNECT_MODULE);
		assertEquals(14, connect.getIntExtra("Module", 0));
		assertEquals("1003", connect.getStringExtra("USERID"));
		// Each pending item that is raised is flagged for deletion on the server, as item 701
		// shows.
		assertEquals("1", find("APP_GET_PENDING_PN", "item_code", "701").get("TO_DELETE"));
	}

	@Test
	public void elsewhereAConnectivityChangeSchedulesNothing() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	// ---- crash report

	@Test
	public void uncaughtExceptionFinishesAndOffersAnErrorMailWithTheStackTrace() {
		// The app installs a default handler at startup; the test calls it directly instead of
		// letting a thread die.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertNotNull(handler);
		SecurityManager old = System.getSecurityManager();
		// The handler ends the process, so this manager turns System.exit into a
		// SecurityException, which is caught below. The empty checkPermission allows everything
		// else, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} catch (SecurityException expected) {
		} finally {
			// Restoring the manager in finally keeps exit blocking from reaching other tests.
			System.setSecurityManager(old);
		}
		// The handler is expected to start a chooser that wraps a mail intent whose text contains
		// the exception message.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
	}

	// ---- helpers

	private void login(String user, String password) {
		// The Login menu starts LoginActivity for result. The test builds that activity from the
		// captured intent, submits the credentials and waits for it to finish, then hands
		// RESULT_OK back to home as the system would.
		AppHost.openMenu(home, "Login");
		ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		AppHost.idleUntil(login::isFinishing);
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, null);
		idle();
	}

	private AlertActivity openAlerts() {
		AppHost.openMenu(home, "Alerts");
		return AppHost.shown(home, AlertActivity.class);
	}

	/**
	 * Reads titles from the first child of LLlist. A ListView is read row by row through its
	 * adapter; any other view is the placeholder, whose title is the only entry. An empty
	 * container gives an empty list.
	 */
	private static List<String> rows(AlertActivity alerts) {
		List<String> out = new ArrayList<>();
		LinearLayout ll = (LinearLayout) alerts.getView().findViewById(R.id.LLlist);
		if (ll.getChildCount() == 0)
			return out;
		View v = ll.getChildAt(0);
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			// Each row is rendered through getView with no recycled view, so rows off screen are
			// read too.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.add(text(list.getAdapter().getView(i, null, list), R.id.txtMessageTitle));
		} else
			out.add(text(v, R.id.txtMessageTitle));
		return out;
	}

	private static void tapRow(AlertActivity alerts, String title) {
		ListView list = (ListView) ((LinearLayout) alerts.getView().findViewById(R.id.LLlist)).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(text(list.getAdapter().getView(i, null, list), R.id.txtMessageTitle))) {
				// Clicks the first row whose title matches and runs the looper; if no row matches,
				// the test fails.
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no alert " + title);
	}

	private void deleteRow(AlertActivity alerts, String title) {
		home.findViewById(R.id.imgEdit).performClick();
		tapRow(alerts, title);
		alerts.getView().findViewById(R.id.txtDelete).performClick();
		idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Arguments are column/value pairs. A row matches when every pair is equal, and the first
	 * matching row is returned, or null. With no pairs the first row matches. An odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Map<String, String> find(String table, String... keyValues) {
		for (Map<String, String> row : host.server.table(table)) {
			boolean match = true;
			for (int i = 0; i < keyValues.length; i += 2)
				match &= keyValues[i + 1].equals(row.get(keyValues[i]));
			if (match)
				return row;
		}
		return null;
	}

	/**
	 * Gives null both when no status row exists and when the row lacks the column.
	 */
	private String status(String user, String alert, String column) {
		Map<String, String> st = find("AlertStatus", "USER_ID", user, "ALERT_NUM", alert);
		return st == null ? null : st.get(column);
	}

	/**
	 * Reads the app's local member-messages table directly. It gives null when the cursor is null
	 * or empty.
	 */
	private String alertTitle(String alertNum, String type) {
		MemberMessagesDB m = new MemberMessagesDB(RuntimeEnvironment.getApplication());
		Cursor c = m.MemberMessagesFetch(alertNum, type);
		String title = null;
		if (c != null && c.moveToFirst())
			title = MainDB.getString(c, "ALERT_TITLE");
		m.cursorDeactivate(c);
		m.close();
		return title;
	}

	/**
	 * Matches on the IMAGE_ID of the GetSponsorshipData tag set on each flipper child.
	 */
	private static View banner(CustomViewFlipper flip, String imageId) {
		for (int i = 0; i < flip.getChildCount(); i++)
			if (imageId.equals(((com.lanleza.bean.GetSponsorshipData) flip.getChildAt(i).getTag()).IMAGE_ID))
				return flip.getChildAt(i);
		throw new AssertionError("no banner " + imageId);
	}

	/**
	 * Builds the data payload with the keys the listener reads and a fixed time. It calls
	 * onMessageReceived on a service built by Robolectric, then runs the main looper so the posted
	 * work finishes.
	 */
	private void push(String type, String itemCode, String message, String text) {
		Bundle data = new Bundle();
		data.putString("item_code", itemCode);
		data.putString("message", message);
		data.putString("push_text", text);
		data.putString("push_module", type);
		data.putString("time", "2025-04-01T09:00:00");
		Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
		idle();
	}

	/**
	 * Replaces the running-process list with one entry for this package at IMPORTANCE_CACHED,
	 * which any importance check sees as not in front.
	 */
	private static void inBackground() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
		app.processName = RuntimeEnvironment.getApplication().getPackageName();
		app.pkgList = new String[] { app.processName };
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(List.of(app));
	}

	/**
	 * Online means a connected Wi-Fi NetworkInfo; offline means no active network at all.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (online)
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		else
			shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Every notification posted so far in this test.
	 */
	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/**
	 * Fails unless exactly one notification was posted.
	 */
	private static Notification onlyNotification() {
		List<Notification> all = notifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	/**
	 * Looks a notification up by its id, fails if none was posted under it, and returns the intent
	 * saved in its PendingIntent.
	 */
	private static Intent notificationIntent(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		assertNotNull(n);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Runs the tasks already due on the main looper without moving its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
