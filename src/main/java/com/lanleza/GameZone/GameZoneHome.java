/*
 * Builds a game's home screen in code: a scroll view holding a vertical list with the game's
 * title, its HTML description and one brand-coloured button per section. performOncreate reads the
 * game row for GetGameID(), closes the database, then fills the list from scratch, so it can be
 * called again to refresh. Each button keeps its section id and title, and on click creates a new
 * fragment for that section and opens it through ShowDetailView. The quiz button appears only when
 * the game row has a quiz id other than "0".
 */
package com.lanleza.GameZone;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.GameDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

/**
 * Home of the selected game: its description and the ways to play it.
 */
public class GameZoneHome extends MainFragment {

	/**
	 * Section ids passed to addItem and decoded by getFragment.
	 */
	private static final int RULES = 0, LEADERBOARD = 1, MYBOARD = 2, QUIZ = 3, QRCODE = 4;
	private LinearLayout llMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is written before super.onCreate runs, so the preference already holds false when
		// the base fragment starts.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ScrollView sv = new ScrollView(getContext());
		sv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		sv.setBackgroundColor(Color.WHITE);
		llMain = new LinearLayout(getContext());
		llMain.setOrientation(LinearLayout.VERTICAL);
		sv.addView(llMain);
		return sv;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cleared before performOncreate builds the views.
		ChangeFontSize = false;
		performOncreate();
	}

	@Override
	public void performOncreate() {
		// Views are removed first so a repeat call replaces the list instead of adding to it.
		llMain.removeAllViews();
		String Title = "", Description = "", QuizID = "";
		GameDB gdb = new GameDB(getContext());
		Cursor c = gdb.GetGame(GetGameID());
		// With no matching row, all three fields stay empty. The title and description are then
		// skipped, but the fixed buttons are still added.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			Title = MainDB.getString(c, "TITLE");
			Description = MainDB.getString(c, "DESCRIPTION");
			QuizID = MainDB.getString(c, "quiz_id");
		}
		gdb.cursorDeactivate(c);
		gdb.close();

		// The title is drawn 4 sp larger than the description and the buttons.
		int fontSize = isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize;
		int padd = CommonFunctions.convertDpToPixel(10, getContext());
		if (CommonFunctions.HasValue(Title)) {
			TextView txtTitle = new TextView(getContext());
			txtTitle.setText(Title);
			txtTitle.setTextColor(brandcolor);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 4);
			txtTitle.setPadding(padd, padd, padd, 0);
			llMain.addView(txtTitle);
		}
		if (CommonFunctions.HasValue(Description)) {
			TextView txtDesc = new TextView(getContext());
			txtDesc.setText(Html.fromHtml(Description));
			txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			txtDesc.setPadding(padd, padd, padd, padd);
			llMain.addView(txtDesc);
		}
		addItem(getMessage(getContext(), "APP_Rules"), RULES);
		addItem(getMessage(getContext(), "APP_Leaderboard"), LEADERBOARD);
		addItem(getMessage(getContext(), "APP_Myboard"), MYBOARD);
		// A quiz id of "0" counts as no quiz.
		if (CommonFunctions.HasValue(QuizID) && !QuizID.equals("0"))
			addItem(getMessage(getContext(), "APP_Quiz"), QUIZ);
		addItem(getMessage(getContext(), "APP_QrZone"), QRCODE);
	}

	private MainFragment getFragment(int Item) {
		switch (Item) {
		case RULES:
			return new Rules();
		case LEADERBOARD:
			return new LeaderBoard();
		case MYBOARD:
			return new MyBoard();
		case QUIZ:
			return new QuizHome();
		// Every id not listed above, QRCODE included, opens the QR section.
		default:
			return new QrCode();
		}
	}

	private void addItem(final String Title, final int Item) {
		int padd = CommonFunctions.convertDpToPixel(12, getContext());
		TextView tvItem = new TextView(getContext());
		tvItem.setText(Title);
		tvItem.setGravity(Gravity.CENTER);
		tvItem.setTextColor(Color.WHITE);
		tvItem.setBackgroundColor(brandcolor);
		tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize);
		tvItem.setPadding(padd, padd, padd, padd);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each button gets full side margins and half margins above and below. With 12 dp padding,
		// neighbouring buttons end up 6 + 6 = 12 dp apart.
		lp.setMargins(padd, padd / 2, padd, padd / 2);
		tvItem.setLayoutParams(lp);
		tvItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new fragment is built on every click, so each opening starts fresh.
				MainFragment mf = getFragment(Item);
				mf.Header = Title;
				ShowDetailView(mf, Title);
			}
		});
		llMain.addView(tvItem);
	}
}
