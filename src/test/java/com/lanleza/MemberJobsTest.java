/*
 * Walks a member's account through the app against the host's local web service: signing in and
 * out, the profile and its membership link, the card and QR badge screens, and the profile editor.
 * Screens started for a result are caught with getNextStartedActivityForResult and built by hand
 * with Robolectric. feedBack then passes their result to the activity that started them, which is
 * how the home menu or profile hears of a login, logout or edit. Server state is read from
 * host.server tables and changed with a plain HTTP post. A static organisation prefix changed by
 * one test is put back in tearDown.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lanleza.Events.ShowQRCode;
import com.lanleza.Member.EditUserProfileActivity_NBA;
import com.lanleza.Member.LoginActivity;
import com.lanleza.Member.ShowCard;
import com.lanleza.Member.ShowCard2;
import com.lanleza.Member.ShowCard_NBA;
import com.lanleza.Member.UserProfile;
import com.lanleza.Member.UserProfile_NBA;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.Constants;
import com.lanleza.utility.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Sign in and out, my profile and membership, my cards, editing my profile. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	private AppHost host;
	private HomeScreen home;
	/**
	 * Set by openEdit to the request that opened the editor, so a later feedBack can return the
	 * editor's result to the profile; it stays null in tests that never call openEdit.
	 */
	private IntentForResult editRequest;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		home = host.start();
	}

	@After
	public void tearDown() {
		// Org_Prefix is static and outlives a test, so a changed value would route every later
		// test to the plain profile screens; restoring it here also covers tests that fail midway.
		Constants.Org_Prefix = BuildConfig.Org_Prefix;
		host.stop();
	}

	@Test
	public void signInStoresTheUserAndTheMenuShowsTheProfile() {
		// Before sign-in the menu lists "Login"; afterwards that entry is gone and the profile row
		// carries the user's full name.
		assertTrue(titles().contains("Login"));
		login("jdoe", "secret");
		assertEquals("1001", AppSharedPref.getUserID());
		assertFalse(titles().contains("Login"));
		assertEquals("Jordan Doe", menuRowText("My Profile"));
	}

	// a screen for logged-in users asks for the login first, then opens
	@Test
	public void loginGateOpensTheScreenAfterSigningIn() {
		// A gated title starts LoginActivity for a result instead of its own screen; the directory
		// fragment is expected only after the login's result has been fed back to home.
		IntentForResult req = openMenuForResult("Member Directory");
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		fillAndTap(login, "jdoe", "secret");
		// Waiting for isFinishing makes sure the login has set its result code and intent before
		// feedBack reads them.
		AppHost.idleUntil(login::isFinishing);
		feedBack(home, req, login);
		AppHost.shown(home, com.lanleza.Directory.NewMemDirectory.class);
	}

	@Test
	public void signOutFromTheProfileClearsTheUser() {
		login("jdoe", "secret");
		IntentForResult req = openMenuForResult("My Profile");
		UserProfile_NBA profile = profile(UserProfile_NBA.class, req);
		// Logout goes through a confirmation alert; only its positive button logs out, and the
		// looper is then idled so the click handler and the toast run.
		profile.findViewById(R.id.imgLogOut).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to log out?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(profile.isFinishing());
		assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
		// The menu and stored user ID are checked only after the profile's result has been fed
		// back to home.
		feedBack(home, req, profile);
		assertEquals("", AppSharedPref.getUserID());
		assertTrue(titles().contains("Login"));
		assertFalse(titles().contains("My Profile"));
	}

	@Test
	public void profileShowsContactAndMembershipAndRefreshReadsItAgain() throws Exception {
		login("jdoe", "secret");
		UserProfile_NBA profile = profile(UserProfile_NBA.class, openMenuForResult("My Profile"));
		assertEquals("My Profile", text(profile, R.id.txtHeader));
		assertEquals("Jordan Doe", text(profile, R.id.txtUserName));
		// texts joins visible texts with "|", so the expected string fixes both the membership
		// labels and their order in that block.
		String member = texts(profile.findViewById(R.id.LLMember));
		assertTrue(member, member.contains("Member id|1001|Member type|REG|Status|Active|Category|ATTY"));
		assertTrue(texts(profile.findViewById(R.id.LLContactInfo)).contains("jordan.doe@nba.example"));
		assertTrue(texts(profile.findViewById(R.id.LLDemographic)).contains("Capital Chapter"));

		// Renames the user on the server as another client would, so the new name can appear only
		// if the refresh reads the server again.
		postToServer("/EditUserProfile", "{\"Action\":\"EditProfile\",\"Search\":\"\",\"Params\":\"\","
				+ "\"Data\":{\"ID\":\"1001\",\"FIRST_NAME\":\"Jo\",\"LAST_NAME\":\"Doe\"}}");
		profile.findViewById(R.id.imgRefresh).performClick();
		// The refresh is awaited by polling the shown name rather than by a fixed wait.
		AppHost.idleUntil(() -> text(profile, R.id.txtUserName).equals("Jo Doe"));
	}

	// renew for a paid member, join for a lapsed one, with [ENID] filled in
	@Test
	public void membershipLinkOpensRenewOrJoinPageForTheUser() {
		login("jdoe", "secret");
		IntentForResult req = openMenuForResult("My Profile");
		UserProfile_NBA profile = profile(UserProfile_NBA.class, req);
		// The first account gets the renew label; its link is the service URL with "/Service.svc"
		// removed, followed by the renew page and the user's id parameter.
		assertEquals("Renew membership", text(profile, R.id.txtMemberShip));
		profile.findViewById(R.id.txtMemberShip).performClick();
		Intent browser = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(host.server.url().replace("/Service.svc", "") + "/files/renew.html?id=E1001",
				browser.getData().toString());
		// Logging out and feeding the result back lets a second account sign in within the same
		// test.
		profile.findViewById(R.id.imgLogOut).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		feedBack(home, req, profile);

		login("asmith", "secret2");
		profile = profile(UserProfile_NBA.class, openMenuForResult("My Profile"));
		// The second account gets the join label and join link instead, and its card row is
		// hidden.
		assertEquals("Join membership", text(profile, R.id.txtMemberShip));
		profile.findViewById(R.id.txtMemberShip).performClick();
		assertTrue(shadowOf(profile).getNextStartedActivity().getData().toString().endsWith("/files/join.html?id=E1002"));
		assertEquals(View.GONE, profile.findViewById(R.id.txtShowMem).getVisibility());
	}

	// two cards -> picker -> the NBA card
	@Test
	public void membershipCardShowsNameIdTypeAndPaidThrough() {
		login("jdoe", "secret");
		UserProfile_NBA profile = profile(UserProfile_NBA.class, openMenuForResult("My Profile"));
		// The card row opens a picker of two cards: item 0 leads to ShowCard_NBA and item 1 to
		// ShowCard2, each built from the intent the profile started.
		profile.findViewById(R.id.txtShowMem).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Membership card", picker.getListView().getAdapter().getItem(0).toString());
		assertEquals("Bar card", picker.getListView().getAdapter().getItem(1).toString());
		shadowOf(picker).clickOnItem(0);
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(ShowCard_NBA.class.getName(), intent.getComponent().getClassName());
		ShowCard_NBA card = Robolectric.buildActivity(ShowCard_NBA.class, intent).setup().get();
		assertEquals("Jordan Doe", text(card, R.id.textFullName));
		String details = texts(card.findViewById(R.id.LLDetails));
		assertTrue(details, details.contains("Name|Jordan Doe|Member number|1001|Member type|REG|Paid through|"));
		// Only the year of the paid-through date is asserted, which keeps the check free of the
		// date's format.
		assertTrue(details, details.contains("2099"));

		// The same picker is clicked again; the first card's intent was already taken off the
		// queue, so getNextStartedActivity returns the new one.
		shadowOf(picker).clickOnItem(1);
		intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(ShowCard2.class.getName(), intent.getComponent().getClassName());
		ShowCard2 card2 = Robolectric.buildActivity(ShowCard2.class, intent).setup().get();
		details = texts(card2.findViewById(R.id.LLDetails));
		assertTrue(details, details.startsWith("Member id:|1001|Category:|REG|Expiration:|"));
	}

	@Test
	public void qrBadgeEncodesTheUsersQrText() throws Exception {
		login("jdoe", "secret");
		UserProfile_NBA profile = profile(UserProfile_NBA.class, openMenuForResult("My Profile"));
		profile.findViewById(R.id.txtShowQRCode).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		ShowQRCode badge = Robolectric.buildActivity(ShowQRCode.class, intent).setup().get();
		assertEquals("Jordan Doe", text(badge, R.id.txtName));
		assertEquals("Washington, DC", text(badge, R.id.txtAddress));
		assertEquals("Qrcode id 1001", text(badge, R.id.txtID));
		// The badge image is pulled out as a bitmap and decoded, so the test checks the encoded
		// text rather than any pixels.
		Bitmap qr = ((BitmapDrawable) ((ImageView) badge.findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
		assertEquals("NBA-MEMBER-1001", decode(qr));
	}

	// another organisation prefix opens the plain profile and card
	@Test
	public void otherOrganisationsUseThePlainProfileAndCard() {
		// With another prefix, My Profile opens UserProfile and the first card item opens
		// ShowCard; that card is checked by searching its whole window's text for the member ID.
		Constants.Org_Prefix = "ABC";
		login("jdoe", "secret");
		UserProfile profile = profile(UserProfile.class, openMenuForResult("My Profile"));
		assertEquals("Jordan Doe", text(profile, R.id.txtUserName));
		profile.findViewById(R.id.txtShowMem).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(ShowCard.class.getName(), intent.getComponent().getClassName());
		Activity card = Robolectric.buildActivity(ShowCard.class, intent).setup().get();
		assertTrue(texts(card.getWindow().getDecorView()).contains("1001"));
	}

	@Test
	public void editedProfileIsSavedAndShownInTheProfile() {
		login("jdoe", "secret");
		UserProfile_NBA profile = profile(UserProfile_NBA.class, openMenuForResult("My Profile"));
		EditUserProfileActivity_NBA edit = openEdit(profile);
		// The editor opens filled from the stored user, with the state shown in its long form.
		assertEquals("Jordan", field(edit, R.id.edtFirst_Name).getText().toString());
		assertEquals("District of Columbia", field(edit, R.id.edtState).getText().toString());
		field(edit, R.id.edtFirst_Name).setText("Jordana");
		field(edit, R.id.edtCity).setText("Georgetown");
		edit.findViewById(R.id.imgSave).performClick();
		AppHost.idleUntil(edit::isFinishing);
		assertEquals("Your profile was updated.", ShadowToast.getTextOfLatestToast());

		// The server row holds the new first name, a full name rebuilt from it, and the state in
		// its short form even though the editor showed the long one.
		Map<String, String> row = serverUser("1001");
		assertEquals("Jordana", row.get("FIRST_NAME"));
		assertEquals("Jordana Doe", row.get("FULL_NAME"));
		assertEquals("DC", row.get("STATE_PROVINCE"));
		// editRequest, kept by openEdit, carries the editor's result back to the profile, which
		// then shows the new name and city.
		feedBack(profile, editRequest, edit);
		assertEquals("Jordana Doe", text(profile, R.id.txtUserName));
		assertTrue(texts(profile.findViewById(R.id.LLContactInfo)).contains("Georgetown"));
	}

	// a new photo from the camera is uploaded first, its server name saved with the profile
	@Test
	public void newPhotoIsUploadedThenSavedWithTheProfile() throws Exception {
		login("jdoe", "secret");
		UserProfile_NBA profile = profile(UserProfile_NBA.class, openMenuForResult("My Profile"));
		EditUserProfileActivity_NBA edit = openEdit(profile);
		edit.findViewById(R.id.txtChangePhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The camera is faked: the test writes a JPEG to the EXTRA_OUTPUT path the editor
		// supplied, then returns RESULT_OK with no data intent.
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		edit.findViewById(R.id.imgSave).performClick();
		AppHost.idleUntil(edit::isFinishing);
		// The saved picture field holds an uploads path, showing that the photo reached the server
		// as part of saving.
		assertTrue(serverUser("1001").get("cPICTURE").contains("/files/uploads/PROFILE_"));
	}

	// the form's rules; nothing is sent while one fails
	@Test
	public void editFormRefusesBadEmailEmptyNamesAndShortZip() {
		login("jdoe", "secret");
		UserProfile_NBA profile = profile(UserProfile_NBA.class, openMenuForResult("My Profile"));
		EditUserProfileActivity_NBA edit = openEdit(profile);
		// Each rule is broken on its own while the other fields are valid; save returns the
		// message of the latest alert.
		field(edit, R.id.edtE_mail).setText("jordan-at-example");
		assertEquals("Email not valid", save(edit));
		field(edit, R.id.edtE_mail).setText("jordan@example.org");
		field(edit, R.id.edtFirst_Name).setText("");
		assertEquals("Enter fname", save(edit));
		field(edit, R.id.edtFirst_Name).setText("Jordan");
		field(edit, R.id.edtLast_Name).setText("");
		assertEquals("Enter lname", save(edit));
		field(edit, R.id.edtLast_Name).setText("Doe");
		field(edit, R.id.edtZip_Code).setText("200");
		assertEquals("Min zip code", save(edit));
		// The editor stays open and the server still has the old email, so none of the refused
		// saves got through.
		assertFalse(edit.isFinishing());
		assertEquals("jordan.doe@nba.example", serverUser("1001").get("EMAIL"));
	}

	@Test
	public void wrongPasswordShowsTheMessageAndStoresNoUser() {
		LoginActivity login = openLogin();
		// A wrong password shows a toast and leaves the login open with no user ID in preferences.
		// The local user table is also checked to have no row for the account.
		fillAndTap(login, "jdoe", "wrong");
		AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Invalid user ID or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", AppSharedPref.getUserID());
		// UserInfoParser is opened on the login activity and closed after the lookup.
		UserInfoParser users = new UserInfoParser(login);
		assertNull(users.getUserFromID("1001"));
		users.close();
	}

	@Test
	public void emptyUserIdOrPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = openLogin();
		// Empty fields are refused at once with an alert. The second attempt must create a new
		// dialog, so its message check cannot simply reread the first alert.
		fillAndTap(login, "", "secret");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fill all require fields", lastAlert());
		fillAndTap(login, "jdoe", "");
		assertTrue(first != ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Fill all require fields", lastAlert());
		// Two seconds of main-looper time give any reply a chance to show a toast; none must
		// appear and the screen must stay open.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertNull(ShadowToast.getLatestToast());
		assertFalse(login.isFinishing());
	}

	// ---- the user's steps ----

	private LoginActivity openLogin() {
		IntentForResult req = openMenuForResult("Login");
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
	}

	/**
	 * Signs in from the home menu's Login item and feeds the result back to home; the "Login"
	 * title must be in the menu, or openMenuForResult fails.
	 */
	private void login(String user, String password) {
		IntentForResult req = openMenuForResult("Login");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		fillAndTap(login, user, password);
		AppHost.idleUntil(login::isFinishing);
		feedBack(home, req, login);
	}

	/**
	 * Only clicks and drains work already queued on the main looper; it does not wait for a server
	 * reply, so callers that need one wait on their own.
	 */
	private static void fillAndTap(LoginActivity login, String user, String password) {
		field(login, R.id.etUserId).setText(user);
		field(login, R.id.etPassword).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Fails when opening the title started no activity for a result, for example when it showed a
	 * fragment instead.
	 */
	private IntentForResult openMenuForResult(String title) {
		AppHost.openMenu(home, title);
		IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		assertNotNull(req);
		return req;
	}

	/**
	 * Checks the request's target first, then waits until the user name view has text, so later
	 * assertions see loaded data.
	 */
	private static <T extends Activity> T profile(Class<T> type, IntentForResult req) {
		assertEquals(type.getName(), req.intent.getComponent().getClassName());
		T profile = Robolectric.buildActivity(type, req.intent).setup().get();
		AppHost.idleUntil(() -> text(profile, R.id.txtUserName).length() > 0);
		return profile;
	}

	private EditUserProfileActivity_NBA openEdit(Activity profile) {
		profile.findViewById(R.id.imgEditProfile).performClick();
		IntentForResult req = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(EditUserProfileActivity_NBA.class.getName(), req.intent.getComponent().getClassName());
		EditUserProfileActivity_NBA edit = Robolectric.buildActivity(EditUserProfileActivity_NBA.class, req.intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		editRequest = req;
		return edit;
	}

	/**
	 * Returns the latest alert's message, or null if no alert was ever shown; if this tap showed
	 * none, an earlier alert's message comes back.
	 */
	private static String save(Activity edit) {
		edit.findViewById(R.id.imgSave).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return lastAlert();
	}

	/** Hands the finished activity's result back to the one that started it. */
	private static void feedBack(Activity starter, IntentForResult req, Activity finished) {
		// Passes on the finished activity's recorded result code and intent, then idles so the
		// starter's result handling runs before the next assertion.
		shadowOf(starter).receiveResult(req.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	// ---- what the user sees ----

	private java.util.List<String> titles() {
		java.util.List<String> list = new java.util.ArrayList<>();
		// Titles are read from home's Menu items, not from the rendered list.
		for (Item it : home.Menu)
			list.add(it.mTitle);
		return list;
	}

	private String menuRowText(String title) {
		// Renders the row of the first matching menu item with getView and returns its txtMenu
		// text; adapter items that are not Item are skipped.
		ListView list = (ListView) home.findViewById(R.id.listMenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Item && title.equals(((Item) item).mTitle))
				return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtMenu)).getText().toString();
		}
		throw new AssertionError("no menu row " + title);
	}

	private static String lastAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the view's visible text views, joined with "|". */
	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// A view that is not VISIBLE is skipped together with all its children. A TextView with
		// text is appended and not descended into; an empty TextView or any other non-group view
		// adds nothing. For example, visible texts "Member id" and "1001" give "Member id|1001".
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(b.length() > 0 ? "|" : "").append(((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}

	/** Another client of the web service (the organisation's site) changing a record. */
	private void postToServer(String path, String body) throws Exception {
		// Posts the JSON body to the host's server URL plus the given path over a plain
		// connection, outside the app.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(host.server.url() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		// Reading the whole response finishes the exchange before the test goes on.
		c.getInputStream().readAllBytes();
	}

	private Map<String, String> serverUser(String id) {
		// Finds the user by ID in the server's Users table and fails if there is none, so the test
		// reads what the app actually saved.
		for (Map<String, String> u : host.server.table("Users"))
			if (id.equals(u.get("ID")))
				return u;
		throw new AssertionError("no user " + id);
	}

	private static String decode(Bitmap qr) throws Exception {
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		// Fully transparent pixels (value 0) become white, so the binarizer sees a light
		// background instead of black around the dark modules.
		for (int i = 0; i < px.length; i++)
			px[i] = px[i] == 0 ? Color.WHITE : px[i];
		// ZXing converts the ARGB pixels to luminance, binarizes them and decodes any supported
		// barcode format, returning the text it holds.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}
}
