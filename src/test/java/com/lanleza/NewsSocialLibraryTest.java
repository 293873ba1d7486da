/*
 * Covers the news list and articles, the social channels and the resource library, each reached
 * from the home menu of a fresh host. List contents are read by asking each ListView's adapter for
 * row views and reading their title text, after waiting for the adapter to be set. Screens that
 * need a member start LoginActivity for a result; logIn fills it in, submits it and feeds the
 * result back to home. The library's sort and category screens are also built by hand, and finish
 * hands their results back. Side effects on the server are checked in the host's
 * manageUserResources table.
 */
package com.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.Member.LoginActivity;
import com.lanleza.News.GetLocalNewsDetails;
import com.lanleza.News.GetNewsDetails;
import com.lanleza.News.LocalNewsDetail;
import com.lanleza.News.NewsDetail;
import com.lanleza.ResourceLibrary.ResourceLibActivity;
import com.lanleza.ResourceLibrary.ResourceLibCatFilter;
import com.lanleza.ResourceLibrary.ResourceLibSortFilter;
import com.lanleza.Social.DashboardSocialActivity;
import com.lanleza.Social.SocialItemDetailActivity;
import com.lanleza.utility.TwitterFeeds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** News, social channels, resource library. */
@RunWith(RobolectricTestRunner.class)
public class NewsSocialLibraryTest {

	AppHost host;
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

	@Test
	public void newsArticleOpensFromTheList() {
		AppHost.openMenu(home, "News");
		ListView list = list(AppHost.shown(home, GetNewsDetails.class).getView());
		assertEquals(List.of("Annual Meeting 2099 announced", "Members-only: new CLE rules"), titles(list));
		row(list, 0).performClick();
		View v = AppHost.shown(home, NewsDetail.class).getView();
		assertEquals("Annual Meeting 2099 announced", text(v, R.id.txtTitle));
		assertEquals("03/01/2025", text(v, R.id.txtStartDate));
		// The article body is loaded with loadDataWithBaseURL, so the shadow's last call holds the
		// HTML being checked.
		assertTrue(shadowOf((WebView) v.findViewById(R.id.WebArticle)).getLastLoadDataWithBaseURL().data.contains("held in Washington"));
	}

	@Test
	public void savedArticleShowsUnderSavedAndGoesWhenUnsaved() {
		AppHost.openMenu(home, "News");
		GetNewsDetails news = AppHost.shown(home, GetNewsDetails.class);
		ListView list = list(news.getView());
		row(list, 0).performClick();
		// Read later saves the article; after going back, the saved counter shows 1 and the saved
		// view lists only that article.
		AppHost.shown(home, NewsDetail.class).getView().findViewById(R.id.llReadLater).performClick();
		home.findViewById(R.id.back).performClick();
		assertEquals("1", ((TextView) home.findViewById(R.id.txtSaved)).getText().toString());
		home.findViewById(R.id.LLSaved).performClick();
		assertEquals(List.of("Annual Meeting 2099 announced"), titles(list(news.getView())));
		row(list(news.getView()), 0).performClick();
		// Unsaving from the saved view and going back gives both articles again and sets the
		// counter to 0.
		AppHost.shown(home, NewsDetail.class).getView().findViewById(R.id.llReadLater).performClick();
		home.findViewById(R.id.back).performClick();
		assertEquals(2, list(news.getView()).getAdapter().getCount());
		assertEquals("0", ((TextView) home.findViewById(R.id.txtSaved)).getText().toString());
	}

	@Test
	public void membersOnlyArticleAsksToLogIn() {
		AppHost.openMenu(home, "News");
		ListView list = list(AppHost.shown(home, GetNewsDetails.class).getView());
		// The second article is members-only, so tapping it while signed out starts the login for
		// a result.
		row(list, 1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void chapterNewsAsksToLogInThenShowsTheMembersChapter() {
		AppHost.openMenu(home, "Chapter News");
		// Chapter news is gated; after signing in, its list shows only the signed-in member's
		// chapter item.
		logIn(shadowOf(home).getNextStartedActivityForResult().intent);
		ListView list = list(AppHost.shown(home, GetLocalNewsDetails.class).getView());
		assertEquals(List.of("Capital Chapter mixer"), titles(list));
		row(list, 0).performClick();
		View v = AppHost.shown(home, LocalNewsDetail.class).getView();
		assertEquals("Capital Chapter mixer", text(v, R.id.txtTitle));
	}

	@Test
	public void socialFeedListsTheChannelsItems() {
		AppHost.openMenu(home, "Social");
		ListView list = list(AppHost.shown(home, DashboardSocialActivity.class).getView());
		assertEquals(List.of("NBA News Feed", "Twitter", "Blog"), titles(list));
		row(list, 0).performClick();
		View v = AppHost.shown(home, SocialItemDetailActivity.class).getView();
		ListView feed = (ListView) v.findViewById(R.id.LLlist);
		// The feed's adapter is awaited before its rows are read; tapping a row fills the detail
		// title in the same fragment.
		AppHost.idleUntil(() -> feed.getAdapter() != null);
		assertEquals(List.of("Annual Meeting 2099 announced", "Members-only: new CLE rules"), titles(feed));
		row(feed, 0).performClick();
		assertEquals("Annual Meeting 2099 announced", text(v, R.id.txtTitleDetail));
	}

	@Test
	public void twitterChannelShowsTweetsAndOpensAReply() {
		AppHost.openMenu(home, "Social");
		ListView list = list(AppHost.shown(home, DashboardSocialActivity.class).getView());
		row(list, 1).performClick();
		// The Twitter fragment's root view is itself the list of tweets.
		ListView tweets = (ListView) AppHost.shown(home, TwitterFeeds.class).getView();
		AppHost.idleUntil(() -> tweets.getAdapter() != null);
		View first = row(tweets, 0);
		assertTrue(text(first, R.id.txtDisc).startsWith("Registration for #NBA2099 is open!"));
		first.findViewById(R.id.ivDashReply).performClick();
		// Reply only has to bring up a dialog that is showing; its contents are not checked.
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void resourceLibraryListsTheResources() {
		AppHost.openMenu(home, "Resource Library");
		ResourceLibActivity lib = AppHost.shown(home, ResourceLibActivity.class);
		assertEquals(List.of("Ethics handbook", "Keynote video", "Practice tips"), resources(lib));
	}

	@Test
	public void lockedResourceAsksToLogIn() {
		AppHost.openMenu(home, "Resource Library");
		ResourceLibActivity lib = AppHost.shown(home, ResourceLibActivity.class);
		resources(lib);
		resourceRow(lib, "Keynote video").performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void favouriteIsStoredOnTheServerAndShownUnderFavorites() {
		AppHost.openMenu(home, "Login");
		logIn(shadowOf(home).getNextStartedActivityForResult().intent);
		AppHost.openMenu(home, "Resource Library");
		ResourceLibActivity lib = AppHost.shown(home, ResourceLibActivity.class);
		resources(lib);
		// The favourite toggle sits inside the row. The server record for resource 103 must gain
		// FAVOURITE "1" and the member's ID.
		resourceRow(lib, "Practice tips").findViewById(R.id.llFav).performClick();
		AppHost.idleUntil(() -> stored("103") != null && "1".equals(stored("103").get("FAVOURITE")));
		assertEquals("1001", stored("103").get("MEMBER_ID"));
		// Tabs are found by their integer tag; tab 2 must list only the favourite.
		tab(lib, 2).performClick();
		assertEquals(List.of("Practice tips"), resources(lib));
	}

	@Test
	public void downloadedResourceOpensAndIsStoredOnTheServer() {
		AppHost.openMenu(home, "Login");
		logIn(shadowOf(home).getNextStartedActivityForResult().intent);
		AppHost.openMenu(home, "Resource Library");
		ResourceLibActivity lib = AppHost.shown(home, ResourceLibActivity.class);
		resources(lib);
		resourceRow(lib, "Practice tips").performClick();
		AppHost.idleUntil(() -> stored("103") != null && "1".equals(stored("103").get("DOWNLOADED")));
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
		// The downloaded copy opens in LoadWebview through a file: URL ending in the resource's
		// file name, and tab 3 then lists only that resource.
		assertTrue(web.getStringExtra("Data").startsWith("file:") && web.getStringExtra("Data").endsWith("practice-tips.html"));
		tab(lib, 3).performClick();
		assertEquals(List.of("Practice tips"), resources(lib));
	}

	@Test
	public void sortAndCategoryFilterChangeTheList() {
		AppHost.openMenu(home, "Resource Library");
		ResourceLibActivity lib = AppHost.shown(home, ResourceLibActivity.class);
		resources(lib);

		// Touching the first row of the sort screen opens a choice dialog; picking "Sort by title"
		// and saving puts the titles in descending order.
		lib.getView().findViewById(R.id.imgMore).performClick();
		Intent sort = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ResourceLibSortFilter.class.getName(), sort.getComponent().getClassName());
		ResourceLibSortFilter by = Robolectric.buildActivity(ResourceLibSortFilter.class, sort).setup().get();
		ListView sortRows = (ListView) by.findViewById(R.id.LlListView);
		touch(sortRows.getAdapter().getView(0, null, sortRows));
		pick("Sort by title");
		finish(by, sort, sortRows);
		assertEquals(List.of("Practice tips", "Keynote video", "Ethics handbook"), resources(lib));

		// Tab 0 opens the category filter; choosing "Practice" cuts the list to two items, still
		// in the title order chosen before.
		tab(lib, 0).performClick();
		Intent filter = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ResourceLibCatFilter.class.getName(), filter.getComponent().getClassName());
		ResourceLibCatFilter cat = Robolectric.buildActivity(ResourceLibCatFilter.class, filter).setup().get();
		ListView rows = (ListView) cat.findViewById(R.id.LlListView);
		touch(rows.getAdapter().getView(0, null, rows));
		pick("Practice");
		finish(cat, filter, rows);
		assertEquals(List.of("Practice tips", "Ethics handbook"), resources(lib));
	}

	/**
	 * Returns the first manageUserResources row for the resource ID, or null, so idleUntil can
	 * poll until the app's request has written it.
	 */
	Map<String, String> stored(String resource) {
		for (Map<String, String> r : host.server.table("manageUserResources"))
			if (resource.equals(r.get("RESOURCE_ID")))
				return r;
		return null;
	}

	void finish(Activity filter, Intent request, ListView rows) {
		// The save button is on the last row of the filter list; clicking it sets the filter
		// screen's result, which is then delivered to home for the original request intent.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.txtSave).performClick();
		shadowOf(home).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the latest alert's first item whose text equals the label, and fails when no item
	 * matches.
	 */
	static void pick(String label) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (label.equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		throw new AssertionError("no choice " + label);
	}

	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Sends a single ACTION_DOWN at (0,0) of the view and drains the looper, for rows that are
		// driven by a touch event rather than performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View tab(ResourceLibActivity lib, int tab) {
		// findViewWithTag compares with equals, so the autoboxed int matches only a tab whose tag
		// is an Integer of that value.
		return lib.getView().findViewById(R.id.llMainTab).findViewWithTag(tab);
	}

	static ListView resourceList(ResourceLibActivity lib) {
		// AppHost.settle runs before the first child of LLlist is taken as the list; the adapter
		// is then awaited until it has at least one row.
		AppHost.settle();
		ListView list = (ListView) ((ViewGroup) lib.getView().findViewById(R.id.LLlist)).getChildAt(0);
		AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	static List<String> resources(ResourceLibActivity lib) {
		List<String> out = new ArrayList<>();
		ListView list = resourceList(lib);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			// Rows without a txtTitle view are skipped, so only resource titles are returned.
			if (r.findViewById(R.id.txtTitle) != null)
				out.add(text(r, R.id.txtTitle));
		}
		return out;
	}

	static View resourceRow(ResourceLibActivity lib, String title) {
		ListView list = resourceList(lib);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			if (r.findViewById(R.id.txtTitle) != null && title.equals(text(r, R.id.txtTitle)))
				return r;
		}
		throw new AssertionError("no resource " + title);
	}

	void logIn(Intent login) {
		// Signs in with the fixed test account and returns the result against the same login
		// intent home started.
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.etUserId)).setText("jdoe");
		((EditText) la.findViewById(R.id.etPassword)).setText("secret");
		la.findViewById(R.id.btnLoginIn).performClick();
		AppHost.idleUntil(la::isFinishing);
		shadowOf(home).receiveResult(login, shadowOf(la).getResultCode(), shadowOf(la).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(View v) {
		ListView list = (ListView) v.findViewById(R.id.twListView);
		// Several screens share the twListView id; waiting for an adapter covers lists that are
		// filled after a load.
		AppHost.idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	static View row(ListView list, int i) {
		// Passing null as convertView asks the adapter for a freshly built row instead of a
		// recycled one.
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
}
