package com.lanleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.lanleza.server.WebService;
import com.lanleza.utility.Constants;
import com.lanleza.utility.Item;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: the web-service replacement on 127.0.0.1 and the app's own start. */
public class AppHost {

	/**
	 * The web-service replacement on 127.0.0.1. Tests read its tables to check what the app sent.
	 */
	public final WebService server;

	public AppHost() throws Exception {
		server = WebService.start(0);
		Constants.WsMainURL = server.url();
	}

	/** Runs the main looper, with the app's background requests, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) {
		// Real-time limit of 60 s. The looper's clock advances by 100 ms per round while
		// background threads get 20 ms of real time.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Launches the splash, lets it download the organisation, and opens the home screen it starts. */
	public HomeScreen start() {
		MemberSuiteActivity splash = Robolectric.buildActivity(MemberSuiteActivity.class).setup().get();
		try {
			idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		} catch (AssertionError e) {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			throw new AssertionError("the splash opened no home screen; its alert: "
					+ (alert == null ? "none" : shadowOf(alert).getMessage()), e);
		}
		Intent intent = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
	}

	/** Taps the side menu's row with this title, as a user does, and lets the app answer. */
	public static void openMenu(HomeScreen home, String title) {
		// Settling first makes sure pending responses do not replace the screen the tap is about
		// to open.
		settle();
		ListView list = (ListView) home.findViewById(R.id.listMenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// The menu also holds rows that are not Item, such as headers, and these are skipped.
			if (item instanceof Item && title.equals(((Item) item).mTitle)) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The fragment of this type that the activity shows, once the app has shown it. */
	public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
		idleUntil(() -> find(activity, type) != null);
		return find(activity, type);
	}

	private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
		// Only visible fragments count, so one that was replaced but not yet removed is not
		// returned.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.isVisible())
				return type.cast(f);
		return null;
	}

	/** Lets the app's own request threads finish and their answers reach the screens. */
	public static void settle() {
		// Idling the main looper can start new request threads, so the check repeats until none
		// are running after an idle.
		do {
			idleUntil(() -> !requestsRunning());
			shadowOf(Looper.getMainLooper()).idle();
		} while (requestsRunning());
	}

	private static boolean requestsRunning() {
		// Only threads whose own class is in the app's package are seen. Work run on a plain
		// Thread is not waited for.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.isAlive() && t.getClass().getName().startsWith("com.lanleza."));
	}

	/** Settles, so that no request reaches into the next test, then stops. */
	public void stop() {
		// The database is deleted after the server stops, so the next test starts with an empty
		// local store.
		settle();
		server.stop();
		RuntimeEnvironment.getApplication().deleteDatabase("MEMBER_CONNECT");
	}
}
