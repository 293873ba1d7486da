/*
 * Robolectric tests for the event game, QR scans for points, event photos and smart scan, each
 * starting from the home screen and usually a login. They check visible texts, dialogs and the
 * rows the host's server tables gain. Screens are driven by text: find locates a visible TextView,
 * tap clicks the nearest clickable ancestor or list item holding it and uses scrollTo for
 * off-screen list rows, and texts/collect gather visible text for assertions. until wraps
 * AppHost.idleUntil and prints the screen and the dialog message when a wait fails; alert,
 * awaitAlert and answer read and press the latest dialog.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanleza.Events.EventMoreActivity;
import com.lanleza.GameZone.GameList;
import com.lanleza.GameZone.GameZoneHome;
import com.lanleza.GameZone.LeaderBoard;
import com.lanleza.GameZone.MyBoard;
import com.lanleza.GameZone.PhotoGallery;
import com.lanleza.GameZone.PhotoView;
import com.lanleza.GameZone.QrCode;
import com.lanleza.GameZone.QuizHome;
import com.lanleza.GameZone.Rules;
import com.lanleza.Member.LoginActivity;
import com.lanleza.QRCodeReader.CaptureActivity;
import com.lanleza.SmartScan.LeadRetrievalDetailActivity;
import com.lanleza.SmartScan.LeadRetrievalListActivity;
import com.lanleza.SmartScan.QrCodeSS;
import com.lanleza.SmartScan.QrSessionList;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GameScanJobsTest {

	/**
	 * Both are replaced in setUp for each test, and the host is stopped in tearDown.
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

	/**
	 * Starts a login from the home menu, then completes it with finishLogin.
	 */
	private void login(String user, String password) {
		AppHost.openMenu(home, "Login");
		finishLogin(user, password);
	}

	/** Fills in and sends the login screen the app started for its result. */
	private void finishLogin(String user, String password) {
		// Takes the next for-result start and expects it to be the login screen, so any other
		// pending start makes this fail.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		AppHost.idleUntil(login::isFinishing);
		// Returns RESULT_OK to home as the login screen would; it does not idle afterwards, so
		// callers wait through until, tap or AppHost.shown.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
	}

	/** Enters the menu's event and opens a row of its More tab. */
	private void openEventMore(String row) {
		AppHost.openMenu(home, "Annual Meeting 2099");
		// Opens the meeting from the menu and waits until the footer shows a visible "More" label,
		// which means the event has loaded.
		AppHost.idleUntil(() -> find(home.findViewById(R.id.LLEventFooter), "More") != null);
		tap(home.findViewById(R.id.LLEventFooter), "More");
		EventMoreActivity more = AppHost.shown(home, EventMoreActivity.class);
		// Waits until a view with id imgMoreImage exists in the More screen before looking for the
		// row's text.
		AppHost.idleUntil(() -> more.getView().findViewById(R.id.imgMoreImage) != null);
		tap(more.getView(), row);
	}

	/**
	 * Depth-first search for an exact, whole-text match. A view that is not VISIBLE hides its
	 * whole subtree, and the first match in child order wins.
	 */
	private static TextView find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Taps the text as a user does: the nearest clickable view or list row holding it (scrolling a list to it). */
	private static void tap(View root, String text) {
		// If the text is not on screen, a list that can build a row holding it is scrolled so the
		// row exists as a child.
		View v = find(root, text);
		if (v == null)
			v = scrollTo(root, text);
		if (v == null)
			throw new AssertionError("no visible text " + text);
		// Walks up from the text view. A view directly in an AdapterView without its own listener
		// is clicked as an item at its position. Otherwise the first ancestor with a click
		// listener gets performClick.
		while (v != null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				if (!v.hasOnClickListeners()) {
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
					break;
				}
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		// Idles so that work posted by the click has run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Finds the first AdapterView whose adapter builds a row holding the text and selects that
	 * row. It then measures and lays the list out again at its current size, so the row becomes a
	 * child that find can reach.
	 */
	private static View scrollTo(View v, String text) {
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (find(list.getAdapter().getView(i, null, list), text) != null) {
					list.setSelection(i);
					list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
					list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
					return find(list, text);
				}
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = scrollTo(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Collects visible, non-empty texts in depth-first order.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	/**
	 * An invisible view hides its subtree; EditText contents are included because EditText is a
	 * TextView.
	 */
	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Logs in, then opens Game Zone from the event's More tab and waits for its home fragment.
	 */
	private void openGame(String user, String password) {
		login(user, password);
		openEventMore("Game Zone");
		AppHost.shown(home, GameZoneHome.class);
	}

	/**
	 * Depth-first search for the first AdapterView that already has an adapter.
	 */
	private static AdapterView<?> list(View v) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			return (AdapterView<?>) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> l = list(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The message of the dialog now showing ("" if none). */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into "null" rather than failing.
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : "";
	}

	/**
	 * On a failed wait, prints the screen's texts and the dialog message before rethrowing, so the
	 * test output shows what was on screen.
	 */
	private void until(BooleanSupplier c) {
		try {
			AppHost.idleUntil(c);
		} catch (AssertionError e) {
			System.out.println("SCREEN " + texts(home.getWindow().getDecorView()) + " ALERT " + alert());
			throw e;
		}
	}

	/**
	 * The message must match exactly.
	 */
	private static void awaitAlert(String message) {
		AppHost.idleUntil(() -> message.equals(alert()));
	}

	/**
	 * Presses a button of the latest dialog, then idles so its listener's posted work runs.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Rows of a server table whose column equals value; rows without that column never match.
	 */
	private List<Map<String, String>> rowsOf(String table, String column, String value) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : host.server.table(table))
			if (value.equals(r.get(column)))
				out.add(r);
		return out;
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Online sets a connected Wi-Fi network; offline sets no active network.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	// ---- the event game

	@Test
	public void gameShowsRulesAndTodaysAndOverallLeaderboard() {
		openGame("asmith", "secret2");
		// The game's sections are tabs in the home window's LLTabList.
		tap(home.findViewById(R.id.LLTabList), "Rules");
		Rules rules = AppHost.shown(home, Rules.class);
		until(() -> texts(rules.getView()).contains("Scan a QR code at a booth or session"));
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		tap(AppHost.shown(home, GameZoneHome.class).getView(), "Leaderboard");
		LeaderBoard board = AppHost.shown(home, LeaderBoard.class);
		// Joining the texts puts each row's rank, name and points in order: asmith is first with
		// 20 and Maria Lopez second with 10.
		until(() -> String.join(" ", texts(board.getView())).contains("1 Alex Smith 20 2 Maria Lopez 10"));
		tap(board.getView(), "Today");
		// No points are recorded for today, so the Today tab shows the empty message.
		until(() -> texts(board.getView()).contains("No points have been scored yet."));
	}

	@Test
	@Config(qualifiers = "h640dp") // My Board's two rows below the action bar
	public void quizAnswersEarnPointsOnMyBoardAndCannotBeTakenTwice() {
		openGame("asmith", "secret2");
		// The quiz has two questions: the first is answered "1925", the second "Washington", and
		// Submit needs the dialog's confirmation.
		tap(home.findViewById(R.id.LLTabList), "Quiz");
		QuizHome quiz = AppHost.shown(home, QuizHome.class);
		until(() -> find(quiz.getView(), "1925") != null);
		tap(quiz.getView(), "1925");
		tap(quiz.getView(), "Next");
		until(() -> find(quiz.getView(), "Washington") != null);
		tap(quiz.getView(), "Washington");
		tap(quiz.getView(), "Submit");
		answer(AlertDialog.BUTTON_POSITIVE);
		until(() -> find(quiz.getView(), "Review answers") != null);
		// User 1002 (asmith) has one stored answer per question.
		assertEquals(2, rowsOf("SurveyAnswers", "USER_ID", "1002").size());
		tap(quiz.getView(), "Review answers");
		tap(quiz.getView(), "Finish");
		tap(AppHost.shown(home, GameZoneHome.class).getView(), "Myboard");
		MyBoard my = AppHost.shown(home, MyBoard.class);
		// Points are loaded asynchronously, so the wait is on the total, which the answers bring
		// to 40.
		until(() -> "40".equals(((TextView) my.getView().findViewById(R.id.txtTotalPoint)).getText().toString()));
		assertTrue(texts(my.getView()).contains("Quiz answered"));

		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		tap(AppHost.shown(home, GameZoneHome.class).getView(), "Quiz");
		// Opening the quiz again shows the refusal instead of the questions.
		awaitAlert("You have already taken this quiz.");
	}

	@Test
	public void gameNeedsLoginThenRegistrationInTheEvent() {
		// Without a login the game shows a prompt; the game screen starts the login itself, which
		// finishLogin then completes.
		openEventMore("Game Zone");
		GameList game = AppHost.shown(home, GameList.class);
		until(() -> texts(game.getView()).contains("Please log in to use Connect."));
		finishLogin("schen", "secret4");
		// schen can log in but is not registered for this event, so the game stays closed.
		until(() -> texts(game.getView()).contains("You are not registered for this event."));
	}

	// ---- QR codes for points

	private QrCode openQrZone() {
		openGame("asmith", "secret2");
		tap(home.findViewById(R.id.LLTabList), "Qr zone");
		return AppHost.shown(home, QrCode.class);
	}

	/** A camera preview frame (NV21) showing this QR code. */
	private static byte[] frame(String text, int size) throws Exception {
		// NV21 holds size*size luma bytes followed by half as many chroma bytes. For size 240 that
		// is 57600 + 28800 = 86400 bytes. Chroma 128 gives no color, dark modules get luma 0 and
		// light ones 255.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] nv21 = new byte[size * size * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				nv21[y * size + x] = m.get(x, y) ? 0 : (byte) 255;
		return nv21;
	}

	@Test
	public void scannedQrCodeEarnsPoints() throws Exception {
		QrCode qr = openQrZone();
		// Scanning starts CaptureActivity for a result; the test builds it, decodes a rendered
		// frame, and hands its result back to home.
		tap(qr.getView(), "Scan QR code");
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		assertTrue(camera.decode(frame("NBA-KEYNOTE", 240), 240, 240));
		shadowOf(home).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The scan is sent asynchronously; the wait ends when the Scans table has the code.
		until(() -> !rowsOf("Scans", "QR_TEXT", "NBA-KEYNOTE").isEmpty());
		assertEquals("1002", rowsOf("Scans", "QR_TEXT", "NBA-KEYNOTE").get(0).get("USER_ID"));
		// This code is worth 20 points, which appear as an activity for the scanning user.
		assertTrue(rowsOf("Activities", "USER_ID", "1002").stream().anyMatch(a -> "Attended the keynote".equals(a.get("DESCRIPTION")) && "20".equals(a.get("POINTS"))));
		AppHost.shown(home, GameZoneHome.class);
	}

	@Test
	public void emptyCodeIsRefusedAndUnknownCodeShowsTheServersMessage() {
		QrCode qr = openQrZone();
		// The Activities count is kept so the test can show that an unknown code adds no points.
		int points = host.server.table("Activities").size();
		// An empty code is refused in the app, so nothing reaches the Scans table.
		tap(qr.getView(), "Submit");
		awaitAlert("Please enter or scan a QR code.");
		assertTrue(host.server.table("Scans").isEmpty());
		answer(AlertDialog.BUTTON_NEUTRAL);
		type(qr.getView(), R.id.etQrCode, "NOT-A-CODE");
		tap(qr.getView(), "Submit");
		awaitAlert("This QR code is not valid.");
		assertEquals(points, host.server.table("Activities").size());
	}

	@Test
	public void scanMadeOfflineIsSentOnTheNextSync() {
		QrCode qr = openQrZone();
		// The Sync label is hidden when no scan is waiting, and again after the saved scan is
		// sent.
		assertEquals(View.GONE, qr.getView().findViewById(R.id.txtSync).getVisibility());
		setOnline(false);
		type(qr.getView(), R.id.etQrCode, "NBA-BOOTH-101");
		tap(qr.getView(), "Submit");
		// Offline, the scan is kept locally and the server gets nothing until Sync is tapped.
		awaitAlert("No internet connection: your scan is saved and will be sent when you tap Sync.");
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(host.server.table("Scans").isEmpty());
		setOnline(true);
		tap(qr.getView(), "Sync");
		awaitAlert("QR code saved.");
		// Scans made in the game zone are stored with module GAME.
		assertEquals("GAME", rowsOf("Scans", "QR_TEXT", "NBA-BOOTH-101").get(0).get("MODULE"));
		assertEquals(View.GONE, qr.getView().findViewById(R.id.txtSync).getVisibility());
	}

	// ---- event photos

	@Test
	public void galleryShowsEventPhotosWithTheirCaptions() {
		login("asmith", "secret2");
		openEventMore("Photo Gallery");
		PhotoGallery gallery = AppHost.shown(home, PhotoGallery.class);
		// The wait ends when the gallery's grid exists and holds the event's single photo.
		until(() -> list(gallery.getView()) != null && list(gallery.getView()).getCount() == 1);
		AdapterView<?> grid = list(gallery.getView());
		// A null view is enough, because the click is handled by the grid's item listener.
		grid.performItemClick(null, 0, 0);
		PhotoView photo = AppHost.shown(home, PhotoView.class);
		until(() -> texts(photo.getView()).contains("Opening night"));
		// The viewer shows the photo's position as "1 of 1".
		assertTrue(texts(photo.getView()).contains("1 of 1"));
	}

	@Test
	public void photoTakenWithCaptionIsSharedForPoints() throws Exception {
		login("asmith", "secret2");
		openEventMore("Photo Gallery");
		AppHost.shown(home, PhotoGallery.class);
		home.findViewById(R.id.imgCapture).performClick();
		// The capture icon shows a choice list; item 0 leads to the camera intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 40x30 JPEG to the output URI the app passed, as a camera would.
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		// Returning RESULT_OK opens the photo screen with the captured file, ready for a caption.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
		PhotoView photo = AppHost.shown(home, PhotoView.class);
		type(photo.getView(), R.id.etCaption, "Gala dinner");
		tap(photo.getView(), "Submit");
		awaitAlert("Your photo was shared.");
		Map<String, String> shared = rowsOf("PhotoGallery", "CAPTION", "Gala dinner").get(0);
		assertEquals("1002", shared.get("USER_ID"));
		assertEquals("E2099", shared.get("PRODUCT_CODE"));
		// The stored path points to the server's upload folder and uses a GALLARY_ file name
		// prefix.
		assertTrue(shared.get("PHOTO_PATH").contains("/files/uploads/GALLARY_"));
		assertTrue(rowsOf("Activities", "USER_ID", "1002").stream().anyMatch(a -> "Photo shared".equals(a.get("DESCRIPTION"))));
	}

	// ---- smart scan

	@Test
	public void staffChecksAnAttendeeInToASession() {
		login("jdoe", "secret");
		openEventMore("Smart Scan");
		// jdoe is asked which smart scan mode to use; the positive answer chooses session
		// check-in.
		awaitAlert("Check attendees in to a session, or scan badges for leads?");
		answer(AlertDialog.BUTTON_POSITIVE);
		QrSessionList sessions = AppHost.shown(home, QrSessionList.class);
		until(() -> find(sessions.getView(), "Opening Keynote") != null);
		tap(sessions.getView(), "Opening Keynote");
		QrCodeSS scan = AppHost.shown(home, QrCodeSS.class);
		type(scan.getView(), R.id.etQrCode, "NBA-MEMBER-1003");
		tap(scan.getView(), "Submit");
		awaitAlert("QR code saved.");
		Map<String, String> in = rowsOf("Scans", "QR_TEXT", "NBA-MEMBER-1003").get(0);
		assertEquals("CHECK_IN", in.get("MODULE"));
		assertEquals("Opening Keynote", in.get("SUB_CODE"));
		assertEquals("1001", in.get("USER_ID"));
		// A check-in stores a Scans row for the session and the scanning user 1001, and no lead
		// for the scanned member.
		assertTrue(rowsOf("GetLeadScan", "ID", "1003").isEmpty());
	}

	@Test
	public void scannedBadgeBecomesALeadWhoseNotesAreSaved() {
		login("asmith", "secret2");
		// asmith gets no mode question and goes straight to badge scanning.
		openEventMore("Smart Scan");
		QrCodeSS scan = AppHost.shown(home, QrCodeSS.class);
		type(scan.getView(), R.id.etQrCode, "NBA-MEMBER-1003");
		tap(scan.getView(), "Submit");
		// Submitting the badge code opens the lead list, which loads the scanned member.
		LeadRetrievalListActivity leads = AppHost.shown(home, LeadRetrievalListActivity.class);
		until(() -> find(leads.getView(), "Maria Lopez") != null);
		tap(leads.getView(), "Maria Lopez");
		LeadRetrievalDetailActivity lead = AppHost.shown(home, LeadRetrievalDetailActivity.class);
		until(() -> texts(lead.getView()).contains("maria.lopez@nba.example"));
		type(lead.getView(), R.id.txtNote, "Call about the mentoring program.");
		// Leaving the lead detail with back is what saves the note; the wait ends when the server
		// row holds it.
		home.onBackPressed();
		until(() -> rowsOf("GetLeadScan", "ID", "1003").stream().anyMatch(l -> "Call about the mentoring program.".equals(l.get("NOTES"))));
		// The lead records the scanning user, asmith (1002).
		assertEquals("1002", rowsOf("GetLeadScan", "ID", "1003").get(0).get("SCANNER_ID"));
	}
}
