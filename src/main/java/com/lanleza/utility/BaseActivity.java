/*
 * Shared base for the app's activities: it fills the header text, resizes text for phone or
 * tablet, logs page views to analytics, shows alerts, hides the keyboard and opens links in the
 * in-app web view. onCreate marks isCreated. onResume reapplies the header colour while refresh is
 * true and stops the shared advertisement when ShowAds is false, so subclasses set those flags
 * before resuming. CurrentModule and CurrentModuleName are static, so every activity in the
 * process shares them.
 */
package com.lanleza.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.lanleza.AppAdvertisement;
import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.LoadWebview;
import com.lanleza.Member.LoginActivity;
import com.lanleza.R;

public class BaseActivity extends CommonActivity {

	/**
	 * Static, so the value is shared by every activity in the process rather than held per screen.
	 */
	public static int CurrentModule = 0;
	public static String CurrentModuleName = "";
	public boolean isCreated = false;
	/**
	 * Read in each onResume; a subclass sets refresh or ShowAds before resuming to change what
	 * happens there.
	 */
	public boolean refresh = true;
	public boolean ShowAds = true;

	public interface OnCompletelistner {
		void onFail();

		void onComplete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A subclass that clears refresh skips the header recolouring on every resume.
		if (refresh)
			ChangeHeaderColor();
		// GetInstance may return null, so stopAdd is only reached when an advertisement instance
		// exists.
		if (!ShowAds && AppAdvertisement.GetInstance() != null)
			AppAdvertisement.GetInstance().stopAdd();
	}

	public void changeFontSize(Context c) {
		// android.R.id.content is the frame that holds the layout given to setContentView. The
		// Context argument is not used.
		View v = findViewById(android.R.id.content);
		if (v != null)
			changeFontSize((ViewGroup) v);
	}

	public void changeFontSize(ViewGroup v) {
		logContentView(v, isTablet ? Constants.TabletFontSize
				: Constants.FontSize);
	}

	/**
	 * Walks the tree depth-first. Each TextView, including subclasses such as Button and EditText,
	 * gets the size in sp, and every other ViewGroup is searched recursively. Other plain views
	 * are left alone.
	 */
	public void logContentView(ViewGroup view, int size) {
		if (view == null)
			return;
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof TextView)
				((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			else if (child instanceof ViewGroup)
				logContentView((ViewGroup) child, size);
		}
	}

	public void setHeader(String Header) {
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		if (txtHeader != null) {
			// Falls back from Header to Constants.Org_Prefix and then to Constants.Org_Group. A
			// whitespace-only string counts as empty under HasValue.
			if (CommonFunctions.HasValue(Header))
				txtHeader.setText(Header);
			else if (CommonFunctions.HasValue(Constants.Org_Prefix))
				txtHeader.setText(Constants.Org_Prefix);
			else
				txtHeader.setText(Constants.Org_Group);
		}
	}

	public void trackView(String trackName) {
		// BlackBerry devices log through Flurry. All others log through the Google Analytics
		// EasyTracker, whose context is set before the tracker is fetched.
		if (CommonFunctions.isBlackBerry()) {
			FlurryAgent.logEvent(trackName);
			FlurryAgent.onPageView();
		} else {
			EasyTracker.getInstance().setContext(this);
			Tracker t = EasyTracker.getTracker();
			t.trackView(trackName);
		}
	}

	public String GetUserID() {
		String s = "";
		// Any exception while reading the stored ID yields "", so callers can test the result with
		// HasValue.
		try {
			s = AppSharedPref.getUserID();
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	public void ShowAlert(final String Message) {
		// Posted to the UI thread so it can be called from background work.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.this);
				String title = getMessage(BaseActivity.this, "alertTitle");
				if (CommonFunctions.HasValue(title))
					builder.setTitle(title);
				builder.setMessage(Message);
				// A null listener means the button only dismisses the dialog.
				builder.setNeutralButton(
						getMessage(BaseActivity.this, "APP_OK"), null);
				builder.show();
			}
		});
	}

	public void hideKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// When no view has focus, the content root is used, since any view in this window
			// supplies the window token.
			View v = getCurrentFocus() != null ? getCurrentFocus()
					: findViewById(android.R.id.content);
			if (inputMethodManager != null && v != null)
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	public boolean is24HourFormat() {
		// In SimpleDateFormat patterns "a" is the AM/PM marker, so "HH:mm" gives true and "h:mm a"
		// gives false.
		return !getCurrentHourFormat().contains("a");
	}

	public boolean isConnectLicenced() {
		// The database is opened only for this lookup and closed before the result is returned.
		MainMenuDB mdb = new MainMenuDB(this);
		boolean isLicenced = mdb.isModuleLicenced("CONNECT");
		mdb.close();
		return isLicenced;
	}

	public boolean checkNetworkRechability() {
		return CommonFunctions.checkNetworkRechability(this);
	}

	public View addVerticleLine(Context c) {
		// A full-width bar 1 dp tall, painted gray.
		LinearLayout llLine = new LinearLayout(c);
		llLine.setOrientation(LinearLayout.VERTICAL);
		llLine.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommonFunctions
						.convertDpToPixel(1, c)));
		llLine.setBackgroundColor(Color.GRAY);
		return llLine;
	}

	public void openURLInWebView(String URL, String header) {
		if (URL != null) {
			// A link containing I_M_I_S_I_D needs a stored user ID. Without one, the login screen
			// opens with request code 2013 and this call does not open the link.
			if (URL.contains("I_M_I_S_I_D") && !CommonFunctions.HasValue(GetUserID()))
				startActivityForResult(new Intent(this, LoginActivity.class), 2013);
			else {
				Intent intent = new Intent(this, LoadWebview.class);
				// LoadWebview receives the link under "Data"; "HeaderText" is added only when the
				// header is not blank.
				intent.putExtra("Data", URL);
				if (CommonFunctions.HasValue(header))
					intent.putExtra("HeaderText", header);
				startActivity(intent);
			}
		}
	}
}
