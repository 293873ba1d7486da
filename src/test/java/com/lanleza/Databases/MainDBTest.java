/*
 * Robolectric tests that feed XML answers into the database classes and check which rows end up in
 * their tables. Each answer goes through the store helper, which wraps the items in the response
 * envelope and inserts them. The tests cover upsert by key, deletion on TO_DELETE, a full download
 * that empties the table first, per-event table names, matching an id only as a whole, and listing
 * exhibitors without a category order. Tests that open an event-scoped table first set the
 * EventCode preference, because the table name carries it (Speaker_E1).
 */
package com.lanleza.Databases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;

import com.lanleza.AppHost;
import com.lanleza.AppSharedPref;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.utility.CommonFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainDBTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, ahead of every AppSharedPref read or write in the tests.
	 */
	@Before
	public void prefs() {
		AppSharedPref.Inisialize(context);
	}

	/**
	 * Wraps the items in the envelope with an empty ERROR_MESSAGE, then inserts. SetResponse must
	 * come first, because InsertRecodsFromResponce reads the response it set.
	 */
	private static void store(MainDB db, String items) {
		db.SetResponse("<ArrayOfDIS_X_Response><ROOT><ERROR_MESSAGE></ERROR_MESSAGE>" + items + "</ROOT></ArrayOfDIS_X_Response>");
		db.InsertRecodsFromResponce();
	}

	@Test
	public void answersAreUpsertedByKeyAndDeletedOnRequest() {
		CountriesDB db = new CountriesDB(context);
		store(db, "<ITEM><COUNTRY>France</COUNTRY></ITEM><ITEM><COUNTRY>Spain</COUNTRY></ITEM>");
		// The second answer for France brings only a CAPITAL. The count staying at 2 shows the row
		// was updated by its COUNTRY key, not added again.
		store(db, "<ITEM><COUNTRY>France</COUNTRY><CAPITAL>Paris</CAPITAL></ITEM>");
		assertEquals(2, db.GetCountryCount());
		Cursor c = db.FetchFromID("France");
		assertEquals("Paris", MainDB.getString(c, "CAPITAL"));
		// The cursor is handed back through cursorDeactivate rather than closed here.
		db.cursorDeactivate(c);

		// An item with TO_DELETE set to 1 removes the Spain row instead of storing it.
		store(db, "<ITEM><COUNTRY>Spain</COUNTRY><TO_DELETE>1</TO_DELETE></ITEM>");
		assertArrayEquals(new String[] { "France" }, db.GetCountries());

		// the ROOT, ERROR_MESSAGE, ArrayOf... and ...Response wrappers are no columns
		assertFalse(db.field_exists("ERROR_MESSAGE") || db.field_exists("ArrayOfDIS_X_Response") || db.field_exists("ROOT"));
		db.close();
	}

	@Test
	public void aFullDownloadEmptiesTheTableFirst() throws Exception {
		AppHost host = new AppHost();
		CountriesDB db = new CountriesDB(context);
		store(db, "<ITEM><COUNTRY>Atlantis</COUNTRY></ITEM>");
		// Set only after Atlantis is stored, so the download from the host's GetData endpoint must
		// clear a row that the server never sends.
		db.DeleteAllBeforeInsert = true;
		WSRequest req = new WSRequest(host.server.url() + "/GetData", "", null, WSResponce.METHOD_POST);
		req.AddParameters("request body", CommonFunctions.getRequestBody("FetchCountries", "", ""));
		req.SetUploadJsonResponce(true);
		new WSResponce(context).AddRequest(req).SetdatabaseObj(db).StartInBackGround();
		AppHost.idleUntil(() -> {
			String[] countries = db.GetCountries(); // null while the download empties the table
			return countries != null && !Arrays.asList(countries).contains("Atlantis");
		});
		// The host is stopped only after the wait, once the download's result is in the table.
		host.stop();
	}

	@Test
	public void anEventsSpeakersAreStoredInItsOwnTableAndListedInItsSortOrder() {
		NewEventInfoParser events = new NewEventInfoParser(context);
		// The event asks for speakers sorted by LAST_NAME,FIRST_NAME. The first listing below
		// expects Brown before Young, although Young was stored first.
		store(events, "<ITEM><MEETING_CODE>E1</MEETING_CODE><TITLE>Meeting</TITLE><SORT_SES_SPK>LAST_NAME,FIRST_NAME</SORT_SES_SPK></ITEM>");
		events.close();
		// Set after the event is stored and before SpeakersDB is built, whose table name is
		// asserted to be Speaker_E1.
		AppSharedPref.putString("EventCode", "E1");

		SpeakersDB speakers = new SpeakersDB(context);
		assertEquals("Speaker_E1", speakers.tblTable);
		store(speakers, "<ITEM><ID>1</ID><FIRST_NAME>Zoe</FIRST_NAME><LAST_NAME>Young</LAST_NAME><COMPANY>Acme</COMPANY></ITEM>"
				+ "<ITEM><ID>2</ID><FIRST_NAME>Al</FIRST_NAME><LAST_NAME>Brown</LAST_NAME><COMPANY>Lex</COMPANY></ITEM>");
		assertEquals(List.of("Brown", "Young"), lastNames(speakers.Fetch("")));
		// A lower-case "acme" finds the speaker whose COMPANY is Acme.
		assertEquals(List.of("Young"), lastNames(speakers.Fetch("acme")));
		assertEquals("Al", speakers.FetchSpeaker("2").FIRST_NAME);
		speakers.close();
	}

	// the rule: a member's personal sessions, kept beside the event's own as <code>_<member>, go alone
	@Test
	public void anIdIsMatchedWhollyNotInsideAnotherId() {
		AppSharedPref.putString("EventCode", "E1");
		AppSharedPref.putString(AppSharedPref.UserID, "1002");
		EventSessionDB sessions = new EventSessionDB(context);
		// With member 1002, only P6_1002 is a personal session of that member. P5_11002 ends in
		// 1002 but its member part is 11002, and S1002 has no underscore.
		store(sessions, "<ITEM><SESSION>S1002</SESSION></ITEM><ITEM><SESSION>P5_11002</SESSION></ITEM><ITEM><SESSION>P6_1002</SESSION></ITEM>");
		new MyPersonalSessionDB(context).DeleteAll();
		List<String> left = new ArrayList<String>();
		// The do-while reads before its first moveToNext, so it relies on ExecuteRawQuery
		// returning a cursor already on its first row.
		Cursor c = sessions.ExecuteRawQuery("select SESSION from " + sessions.tblTable + " order by SESSION");
		do
			left.add(c.getString(0));
		while (c.moveToNext());
		c.close();
		assertEquals(List.of("P5_11002", "S1002"), left);
		sessions.close();

		// and a game is found by its own id, not by one that holds it
		GameDB games = new GameDB(context);
		// G11 is stored first and contains G1, so a partial match on the id would give two rows.
		store(games, "<ITEM><GAME_ID>G11</GAME_ID></ITEM><ITEM><GAME_ID>G1</GAME_ID></ITEM>");
		c = games.GetGame("G1");
		assertEquals(1, c.getCount());
		games.cursorDeactivate(c);
		games.close();
	}

	// the rule: an event that gives no category order still lists its exhibitors under their categories
	@Test
	public void exhibitorsListByCategoryWithoutACategoryOrder() {
		NewEventInfoParser events = new NewEventInfoParser(context);
		store(events, "<ITEM><MEETING_CODE>E1</MEETING_CODE><TITLE>Meeting</TITLE></ITEM>");
		events.close();
		AppSharedPref.putString("EventCode", "E1");
		ExhibitorDB exhibitors = new ExhibitorDB(context);
		store(exhibitors, "<ITEM><EXB_ID>X1</EXB_ID><COMPANY>Acme</COMPANY><CATEGORY>Tools</CATEGORY></ITEM>"
				+ "<ITEM><EXB_ID>X2</EXB_ID><COMPANY>Lex</COMPANY><CATEGORY></CATEGORY></ITEM>");
		// X2 has an empty CATEGORY, and still both exhibitors are expected with NonSelected and an
		// empty search.
		Cursor c = exhibitors.ExhibitorFetchCategorySort(ExhibitorDB.NonSelected, "");
		assertEquals(2, c.getCount());
		c.close();
		exhibitors.close();
	}

	/**
	 * Collects LAST_NAME from a cursor assumed to be on its first row. A null or empty cursor
	 * gives an empty list, and the cursor is closed in either case.
	 */
	private static List<String> lastNames(Cursor c) {
		List<String> names = new ArrayList<String>();
		if (c != null && c.getCount() > 0)
			do
				names.add(MainDB.getString(c, "LAST_NAME"));
			while (c.moveToNext());
		if (c != null)
			c.close();
		return names;
	}
}
