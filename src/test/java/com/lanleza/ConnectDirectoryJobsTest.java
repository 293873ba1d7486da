/*
 * Drives Connect, messages, member profiles, the directory and both locators end to end under
 * Robolectric. The app talks to the web service that AppHost starts, and zip-code lookups go
 * through the Geocoder shadow installed by @Config. Tests reach each screen as a user would: a
 * menu tap, a login when the screen asks for it, and filter activities that return a result. The
 * test builds those activities from captured intents and answers them with receiveResult. Results
 * are read back from rendered views (list rows, visible texts, dialogs, map markers) and from the
 * server's tables. post() writes to the server as a second member's device.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanleza.Connect.MessageDetail;
import com.lanleza.Connect.NewConnectHome;
import com.lanleza.Directory.DirectoryFilter;
import com.lanleza.Directory.NewMemDirectory;
import com.lanleza.Member.LoginActivity;
import com.lanleza.Member.NewMemberProfile;
import com.lanleza.MemberLocator.AddressFilter;
import com.lanleza.MemberLocator.CompanyRosterActivity;
import com.lanleza.MemberLocator.MemberFilter;
import com.lanleza.MemberLocator.MemberLocator;
import com.lanleza.utility.MapMarker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Connect, messages, member profiles, directory and locators. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectDirectoryJobsTest.Places.class)
public class ConnectDirectoryJobsTest {

	// Stand-in for the device's geocoding service: the few places the seed's members live in.
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Keys are the zip codes the seed members use. A lookup trims the name, but otherwise the
		 * name must equal a key exactly.
		 */
		static final Map<String, double[]> AT = Map.of("20001", new double[] { 38.9124, -77.0190 },
				"20006", new double[] { 38.9100, -77.0400 }, "60601", new double[] { 41.8857, -87.6181 },
				"10007", new double[] { 40.7136, -74.0078 });

		/**
		 * Ignores max and returns at most one address; an unknown name gives an empty list.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> out = new ArrayList<>();
			double[] at = AT.get(name.trim());
			if (at != null) {
				Address a = new Address(Locale.US);
				a.setLatitude(at[0]);
				a.setLongitude(at[1]);
				a.setAddressLine(0, name.trim() + ", United States");
				out.add(a);
			}
			return out;
		}
	}

	/**
	 * A fresh host per test from setUp; tearDown settles requests and stops it.
	 */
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

	// ---- connect

	@Test
	public void connectShowsContactsAndAcceptsAReceivedRequest() {
		login("jdoe", "secret");
		AppHost.openMenu(home, "Connect");
		ListView list = list(AppHost.shown(home, NewConnectHome.class));
		// The contact list is filled by a background request, so the rows are polled.
		AppHost.idleUntil(() -> rows(list).contains("Alex Smith"));

		// The messages control on home switches the list to the view where a received request
		// shows its request buttons.
		home.findViewById(R.id.LLMessages).performClick();
		AppHost.idleUntil(() -> rows(list).contains("Maria Lopez"));
		View row = row(list, "Maria Lopez");
		assertEquals(View.VISIBLE, row.findViewById(R.id.LLReqButtons).getVisibility());
		row.findViewById(R.id.txtAccept).performClick();

		// request() matches the pair in either direction, so the order of the two ids does not
		// matter.
		AppHost.idleUntil(() -> "A".equals(request("1003", "1001").get("REQUEST_STATUS")));
		AppHost.idleUntil(() -> !rows(list).contains("Maria Lopez"));

		AppHost.openMenu(home, "Connect");
		ListView contacts = list(AppHost.shown(home, NewConnectHome.class));
		// After accepting, the contact list is expected to hold exactly these two members, in this
		// order.
		AppHost.idleUntil(() -> rows(contacts).equals(List.of("Alex Smith", "Maria Lopez")));
	}

	@Test
	public void connectAsksForLoginFirst() {
		AppHost.openMenu(home, "Connect");
		NewConnectHome connect = AppHost.shown(home, NewConnectHome.class);
		assertTrue(noItemText(list(connect)).contains("Please log in to use Connect."));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aRequestSentShowsAsSentAndOnceAcceptedAsAContact() throws Exception {
		openDirectory("asmith", "secret2", "Lopez");
		NewMemberProfile profile = openProfile("Maria Lopez");
		// On another member's profile the connect icon sends a request; the server row then
		// carries status "P".
		profile.getView().findViewById(R.id.imgConnectFields).performClick();
		AppHost.idleUntil(() -> latestAlert().contains("Your request was sent."));
		assertEquals("P", request("1002", "1003").get("REQUEST_STATUS"));

		AppHost.openMenu(home, "Connect");
		ListView list = list(AppHost.shown(home, NewConnectHome.class));
		home.findViewById(R.id.LLMessages).performClick();
		// Index 1 counts only the clickable children of llMainTab; see tab().
		tab(AppHost.shown(home, NewConnectHome.class), 1);
		AppHost.idleUntil(() -> rows(list).contains("Maria Lopez"));

		// Maria accepts on her own device
		post("1003", "{\"Action\":\"ConnectReqUpdate\",\"Search\":\"\",\"Params\":{\"USER_ID\":\"1003\",\"CONNECT_ID\":\"1002\",\"MEETING_CODE\":\"\",\"REQUEST_STATUS\":\"A\",\"IS_MOBILE\":\"1\"}}");
		// The acceptance went straight to the server through post(), so the app learns of it only
		// when Connect is reopened and reloads.
		AppHost.openMenu(home, "Connect");
		ListView contacts = list(AppHost.shown(home, NewConnectHome.class));
		AppHost.idleUntil(() -> rows(contacts).contains("Maria Lopez"));
	}

	@Test
	public void aRequestToSomeoneWhoDoesNotAcceptRequestsIsRefused() {
		openDirectory("jdoe", "secret", "Chen");
		NewMemberProfile profile = openProfile("Sam Chen");
		profile.getView().findViewById(R.id.imgConnectFields).performClick();
		AppHost.idleUntil(() -> latestAlert().contains("This person does not accept requests."));
		// A refused request leaves no ConnectRequests row in either direction.
		assertEquals(null, request("1001", "1004"));
	}

	// ---- messages

	@Test
	public void messagesShowTheConversationAndSendAReply() {
		MessageDetail chat = openConversation();
		assertTrue(chatTexts(chat).contains("Hello Jordan, see you at the keynote!"));

		((EditText) chat.getView().findViewById(R.id.edMessage)).setText("lunch at noon?");
		// The text was typed in lower case; the test expects it to be shown and sent with an
		// upper-case first letter.
		chat.getView().findViewById(R.id.txtSend).performClick();
		AppHost.idleUntil(() -> chatTexts(chat).contains("Lunch at noon?"));
		// Row 0 is the seeded message, so the reply is row 1. MESSAGE holds Base64 of the UTF-8
		// text and is decoded before comparing.
		Map<String, String> sent = host.server.table("ConnectMessages").get(1);
		assertEquals("1001", sent.get("SENDERID"));
		assertEquals("1002", sent.get("RECEIVERID"));
		assertEquals("Lunch at noon?", new String(java.util.Base64.getDecoder().decode(sent.get("MESSAGE")), StandardCharsets.UTF_8));
	}

	@Test
	public void aMessageTheServerDoesNotTakeShowsTheAppsMessage() throws Exception {
		MessageDetail chat = openConversation();
		// The real URL is kept so it can be restored before the second send.
		String service = com.lanleza.utility.Constants.WSUrl;
		com.lanleza.utility.Constants.WSUrl = "http://127.0.0.1:1/Service.svc"; // the web service cannot be reached
		send(chat, "Hello?");
		AppHost.idleUntil(() -> latestAlert().contains("The message was not delivered."));

		com.lanleza.utility.Constants.WSUrl = service;
		// Alex blocks Jordan on his own device
		post("1002", "{\"Action\":\"ConnectReqUpdate\",\"Search\":\"\",\"Params\":{\"USER_ID\":\"1002\",\"CONNECT_ID\":\"1001\",\"MEETING_CODE\":\"\",\"REQUEST_STATUS\":\"B\",\"IS_MOBILE\":\"1\"}}");
		// The URL is back, so this refusal comes from the server, after the block posted just
		// above.
		send(chat, "Are you there?");
		AppHost.idleUntil(() -> latestAlert().contains("You cannot send a message to this person."));
		// Neither failed send adds a row; only the seeded message remains.
		assertEquals(1, host.server.table("ConnectMessages").size());
	}

	// ---- profiles and company roster

	@Test
	public void profileShowsTheMemberAndTheCompanyRosterLeadsToItsMembers() {
		openDirectory("jdoe", "secret", "Partners");
		NewMemberProfile company = openProfile("Doe & Partners");
		assertTrue(texts(company.getView()).contains("office@doepartners.example"));
		// On a company profile the same icon opens CompanyRosterActivity, which lists the
		// company's members.
		company.getView().findViewById(R.id.imgConnectFields).performClick();
		CompanyRosterActivity roster = AppHost.shown(home, CompanyRosterActivity.class);
		ListView list = (ListView) firstOf(roster.getView(), ListView.class);
		AppHost.idleUntil(() -> rows(list).contains("Maria Lopez") && rows(list).contains("Jordan Doe"));

		row(list, "Maria Lopez").performClick();
		// Tapping a roster row opens that member's profile; profileShowing also searches child
		// fragments to find it.
		AppHost.idleUntil(() -> profileShowing("Maria Lopez") != null);
		List<String> shown = texts(profileShowing("Maria Lopez").getView());
		assertTrue(shown.toString(), shown.contains("Associate, Doe & Partners"));
		assertTrue(shown.toString(), shown.contains("Associate attorney."));
		assertTrue(shown.toString(), shown.contains("10 Main Street"));
	}

	// ---- directory

	@Test
	public void directorySearchListsTheMembersFound() {
		openDirectory("jdoe", "secret", "Smith");
		ListView list = list(AppHost.shown(home, NewMemDirectory.class));
		assertEquals(List.of("Alex Smith"), rows(list));
	}

	// the rule: a member listed without a name sorts first and the letter headers still bind
	@Test
	public void directoryListsAMemberWithoutANameBeforeTheOthers() {
		// Gives user 1098 a company that the search "Smith" matches, so that member joins the
		// results.
		host.server.edit("Users", "ID", "1098", "COMPANY", "Smith Legal");
		openDirectory("jdoe", "secret", "Smith");
		ListView list = list(AppHost.shown(home, NewMemDirectory.class));
		// Index 0 holds the member without a name, which pushes the named result to index 1.
		assertEquals("Alex Smith", rows(list).get(1));
	}

	@Test
	public void directorySearchShorterThanTheMinimumIsRefused() {
		// Opening the directory while logged out starts the login first; login() reuses that
		// pending request.
		AppHost.openMenu(home, "Member Directory");
		login("jdoe", "secret");
		AppHost.shown(home, NewMemDirectory.class);
		ShadowActivity.IntentForResult asked = nextForResult(DirectoryFilter.class);
		DirectoryFilter filter = Robolectric.buildActivity(DirectoryFilter.class, asked.intent).setup().get();
		((EditText) filter.findViewById(R.id.et_search)).setText("Sm");
		// "Sm" has two characters, one short of the minimum named in the alert.
		filter.findViewById(R.id.txtSave).performClick();
		AppHost.idleUntil(() -> latestAlert().contains("Please type at least 3 characters."));
		// The filter stays open after the refusal, so the search can be corrected.
		assertTrue(!filter.isFinishing());
	}

	// ---- member locator

	@Test
	public void memberLocatorSortsByDistanceFromTheChosenPlace() {
		// openMemberLocator picks zip 20006 through the filter screens, with radius progress 100.
		MemberLocator locator = openMemberLocator("20006");
		ListView list = list(locator);
		AppHost.idleUntil(() -> rows(list).size() > 0);
		// Both the first order and the order after sort by distance come from the seed. The wait
		// below uses the new first row to tell that the re-sort has arrived.
		assertEquals(List.of("Jordan Doe", "Doe & Partners", "Maria Lopez"), rows(list));

		locator.getView().findViewById(R.id.imgMore).performClick();
		// The sort options live in the content view of the pwMore popup, which the more icon
		// shows.
		locator.pwMore.getContentView().findViewById(R.id.sortbydist).performClick();
		AppHost.idleUntil(() -> rows(list).size() > 0 && rows(list).get(0).equals("Maria Lopez"));
		assertEquals(List.of("Maria Lopez", "Jordan Doe", "Doe & Partners"), rows(list));
	}

	@Test
	public void memberLocatorAsksASignedInGuestToJoin() {
		AppHost.openMenu(home, "Member Locator");
		login("asmith", "secret2");
		AppHost.idleUntil(() -> latestAlert().contains("Join member msg"));
		// While the join prompt is up, the locator fragment is not placed in LLTabList.
		assertTrue(!(home.getSupportFragmentManager().findFragmentById(R.id.LLTabList) instanceof MemberLocator));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts an activity whose data is the join page under the service
		// root.
		assertEquals(host.server.url().replace("/Service.svc", "/files/join.html?id=E1002"), shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void memberLocatorMapPinsTheMembersFound() {
		MemberLocator locator = openMemberLocator("20001");
		AppHost.idleUntil(() -> rows(list(locator)).size() > 0);
		// Tab 1 of the locator shows the MapMarker fragment.
		tab(locator, 1);
		MapMarker map = AppHost.shown(home, MapMarker.class);
		AppHost.idleUntil(() -> markerTitles(map).contains("Maria Lopez"));
		// A member outside the chosen radius gets no marker.
		assertTrue(!markerTitles(map).contains("Sam Chen"));
	}

	// ---- locator

	@Test
	public void locatorPinsTheMembersWithinTheRadiusOfTheCurrentLocation() {
		AppHost.openMenu(home, "Find Members Nearby");
		login("jdoe", "secret");
		Locator locator = AppHost.shown(home, Locator.class);
		((SeekBar) locator.getView().findViewById(R.id.seekbarradius)).setProgress(20);
		// Permission and the GPS provider are set up before the current-location tap, and the
		// location fix is simulated after it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locator.getView().findViewById(R.id.LLCurrentLocation).performClick();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(38.90);
		here.setLongitude(-77.03);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		MapMarker map = AppHost.shown(home, MapMarker.class);
		AppHost.idleUntil(() -> markerTitles(map).contains("Maria Lopez"));
		assertTrue(markerTitles(map).contains("Jordan Doe"));
		// A member far from the simulated fix is not pinned.
		assertTrue(!markerTitles(map).contains("Alex Smith"));
	}

	@Test
	public void locatorByZipSearchesAroundThatPlace() {
		AppHost.openMenu(home, "Find Members Nearby");
		login("jdoe", "secret");
		Locator locator = AppHost.shown(home, Locator.class);
		locator.getView().findViewById(R.id.llFind).performClick();
		// Searching with no place entered only shows this toast.
		assertEquals("Enter a city and state, or a zip code.", ShadowToast.getTextOfLatestToast());
		((EditText) locator.getView().findViewById(R.id.etZipcode)).setText("60601");
		((SeekBar) locator.getView().findViewById(R.id.seekbarradius)).setProgress(20);
		locator.getView().findViewById(R.id.llFind).performClick();
		MapMarker map = AppHost.shown(home, MapMarker.class);
		AppHost.idleUntil(() -> markerTitles(map).contains("Alex Smith"));
		// Around 60601 exactly one member falls within the radius.
		assertEquals(1, markerTitles(map).size());
	}

	// ---- the app's way there

	private void login(String user, String password) {
		// Reuses the pending start-for-result if the screen already asked for a login; otherwise
		// it opens Login from the menu. Home then receives RESULT_OK with no data.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		if (started == null) {
			AppHost.openMenu(home, "Login");
			started = shadowOf(home).getNextStartedActivityForResult();
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		AppHost.idleUntil(login::isFinishing);
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
		AppHost.idleUntil(() -> true);
	}

	/**
	 * Opens the directory, logs in, fills the search filter the directory requests, and waits
	 * until result rows render.
	 */
	private void openDirectory(String user, String password, String search) {
		AppHost.openMenu(home, "Member Directory");
		login(user, password);
		NewMemDirectory directory = AppHost.shown(home, NewMemDirectory.class);
		// The directory asks for its filter only after it is shown, so nextForResult waits for
		// that launch.
		ShadowActivity.IntentForResult asked = nextForResult(DirectoryFilter.class);
		DirectoryFilter filter = Robolectric.buildActivity(DirectoryFilter.class, asked.intent).setup().get();
		((EditText) filter.findViewById(R.id.et_search)).setText(search);
		filter.findViewById(R.id.txtSave).performClick();
		assertTrue(filter.isFinishing());
		// The filter's own result is not forwarded; home receives a bare RESULT_OK.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
		AppHost.idleUntil(() -> rows(list(directory)).size() > 0);
	}

	private NewMemberProfile openProfile(String name) {
		// Taps the named directory row and returns the profile fragment once it shows that name.
		NewMemDirectory directory = AppHost.shown(home, NewMemDirectory.class);
		row(list(directory), name).performClick();
		AppHost.idleUntil(() -> profileShowing(name) != null);
		return profileShowing(name);
	}

	private NewMemberProfile profileShowing(String name) {
		// Searches fragments at every depth for a visible NewMemberProfile whose visible texts
		// include the name; gives null if none.
		for (Fragment f : allFragments(home.getSupportFragmentManager().getFragments()))
			if (f instanceof NewMemberProfile && f.isVisible() && f.getView() != null && texts(f.getView()).contains(name))
				return (NewMemberProfile) f;
		return null;
	}

	private MessageDetail openConversation() {
		// Logs in, opens the message list on Connect tab 1, checks the contact's last-message
		// preview, and opens the chat.
		login("jdoe", "secret");
		AppHost.openMenu(home, "Connect");
		NewConnectHome connect = AppHost.shown(home, NewConnectHome.class);
		tab(connect, 1);
		ListView list = list(AppHost.shown(home, NewConnectHome.class));
		AppHost.idleUntil(() -> rows(list).contains("Alex Smith"));
		View row = row(list, "Alex Smith");
		assertTrue(texts(row).contains("Hello Jordan, see you at the keynote!"));
		// Positions passed to performItemClick include header rows, so the index from rows() is
		// shifted by getHeaderViewsCount.
		list.performItemClick(row, list.getHeaderViewsCount() + rows(list).indexOf("Alex Smith"), 0);
		return AppHost.shown(home, MessageDetail.class);
	}

	private void send(MessageDetail chat, String text) {
		((EditText) chat.getView().findViewById(R.id.edMessage)).setText(text);
		// Does not wait; each caller waits on the outcome it expects.
		chat.getView().findViewById(R.id.txtSend).performClick();
	}

	private MemberLocator openMemberLocator(String zip) {
		AppHost.openMenu(home, "Member Locator");
		login("jdoe", "secret");
		MemberLocator locator = AppHost.shown(home, MemberLocator.class);
		ShadowActivity.IntentForResult asked = nextForResult(MemberFilter.class);
		MemberFilter filter = Robolectric.buildActivity(MemberFilter.class, asked.intent).setup().get();
		ListView rowsView = (ListView) filter.findViewById(R.id.LlListView);
		// Row 2 of the filter list is rendered fresh and clicked. This makes the filter start
		// AddressFilter for result.
		View location = rowsView.getAdapter().getView(2, null, rowsView);
		location.performClick();
		ShadowActivity.IntentForResult where = shadowOf(filter).getNextStartedActivityForResult();
		AddressFilter address = Robolectric.buildActivity(AddressFilter.class, where.intent).setup().get();
		((EditText) address.findViewById(R.id.etZipcode)).setText(zip);
		((SeekBar) address.findViewById(R.id.seekbarradius)).setProgress(100);
		address.findViewById(R.id.txtSave).performClick();
		assertTrue(address.isFinishing());
		// The address screen's real result code and intent are handed to the filter, unlike the
		// outer step, where home gets a bare RESULT_OK.
		shadowOf(filter).receiveResult(where.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		filter.findViewById(R.id.txtSave).performClick();
		assertTrue(filter.isFinishing());
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
		return locator;
	}

	private ShadowActivity.IntentForResult nextForResult(Class<?> type) {
		// Peeks without consuming, so it waits until the next pending start-for-result is of this
		// class. A pending start of another class is never skipped, so the wait times out.
		AppHost.idleUntil(() -> {
			ShadowActivity.IntentForResult i = shadowOf(home).peekNextStartedActivityForResult();
			return i != null && i.intent.getComponent().getClassName().equals(type.getName());
		});
		return shadowOf(home).getNextStartedActivityForResult();
	}

	/** Posts to the web service as another member's device. */
	private void post(String user, String body) throws Exception {
		// Posts the JSON body to GetData with the member id in the UserID header. It asserts HTTP
		// 200 and reads the whole reply so the exchange completes before the test goes on.
		HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + "/GetData").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("UserID", user);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.getInputStream().readAllBytes();
	}

	private Map<String, String> request(String a, String b) {
		// && binds tighter than ||, so this is (a sends to b) or (b sends to a); the first such
		// row wins.
		for (Map<String, String> q : host.server.table("ConnectRequests"))
			if (q.get("SENDERID").equals(a) && q.get("RECEIVERID").equals(b) || q.get("SENDERID").equals(b) && q.get("RECEIVERID").equals(a))
				return q;
		return null;
	}

	// ---- what the user sees

	private static ListView list(Fragment f) {
		// Prefers the view with id indexList, else the first IndexableListView found depth-first
		// in the fragment's views.
		return (ListView) f.getView().findViewById(R.id.indexList) != null ? (ListView) f.getView().findViewById(R.id.indexList)
				: (ListView) firstOf(f.getView(), com.lanleza.utility.IndexableListView.class);
	}

	private static void tab(Fragment f, int index) {
		// Only children of llMainTab with click listeners count, so index 1 is the second
		// clickable tab, whatever views sit between them.
		ViewGroup tabs = (ViewGroup) firstOf(f.getView(), null, R.id.llMainTab);
		List<View> clickable = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (tabs.getChildAt(i).hasOnClickListeners())
				clickable.add(tabs.getChildAt(i));
		clickable.get(index).performClick();
		AppHost.idleUntil(() -> true);
	}

	/**
	 * Names of the adapter rows between the header and footer views; no adapter gives an empty
	 * list.
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		if (a == null)
			return out;
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
			out.add(name(a.getView(i, null, list)));
		return out;
	}

	private static View row(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			View v = a.getView(i, null, list);
			if (name.equals(name(v)))
				return v;
		}
		throw new AssertionError("no row " + name + " in " + rows(list));
	}

	/**
	 * Uses txtUserName, falls back to txtTitle, and gives "" for a row with neither.
	 */
	private static String name(View row) {
		TextView t = row.findViewById(R.id.txtUserName);
		if (t == null)
			t = row.findViewById(R.id.txtTitle);
		return t == null ? "" : t.getText().toString();
	}

	/**
	 * The visible texts of adapter position 0, joined in List.toString form, for substring checks
	 * on the empty-list message.
	 */
	private static String noItemText(ListView list) {
		return texts(list.getAdapter().getView(0, null, list)).toString();
	}

	/**
	 * Flattens the visible texts of every chat row, so a sent message shows up as one entry.
	 */
	private static List<String> chatTexts(MessageDetail chat) {
		ListView list = (ListView) firstOf(chat.getView(), ListView.class);
		List<String> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/**
	 * Collects the non-empty texts of visible views depth-first. A view that is not visible hides
	 * its whole subtree, and ListViews are not entered, since their rows come from adapters.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup && !(v instanceof ListView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/**
	 * Depth-first pre-order search for the first view that is of the given type or has one of the
	 * given ids. A null type matches by id only, and no match gives null.
	 */
	private static View firstOf(View v, Class<?> type, int... ids) {
		if (type != null && type.isInstance(v))
			return v;
		for (int id : ids)
			if (v.getId() == id)
				return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = firstOf(((ViewGroup) v).getChildAt(i), type, ids);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * Joins the messages of every showing AlertDialog. ProgressDialog is excluded by name because
	 * it extends AlertDialog.
	 */
	private static String latestAlert() {
		List<String> out = new ArrayList<>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing())
				out.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		return out.toString();
	}

	private static List<String> markerTitles(MapMarker map) {
		List<String> out = new ArrayList<>();
		// The map is a child fragment with id map; without a SupportMapFragment the result is
		// empty.
		Fragment f = map.getChildFragmentManager().findFragmentById(R.id.map);
		if (!(f instanceof SupportMapFragment))
			return out;
		GoogleMap[] m = new GoogleMap[1];
		((SupportMapFragment) f).getMapAsync(g -> m[0] = g);
		// getMapAsync answers through the looper, so the loop runs until the callback has stored
		// the map.
		AppHost.idleUntil(() -> m[0] != null);
		// Iterates over a copy of the marker list.
		for (Marker k : new ArrayList<>(m[0].markers))
			out.add(k.getTitle());
		return out;
	}

	/**
	 * Flattens a fragment list with the children of every added fragment, recursively. A null list
	 * and null entries are skipped.
	 */
	private static List<Fragment> allFragments(List<Fragment> fragments) {
		List<Fragment> out = new ArrayList<>();
		for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments)
			if (f != null) {
				out.add(f);
				if (f.isAdded())
					out.addAll(allFragments(f.getChildFragmentManager().getFragments()));
			}
		return out;
	}
}
