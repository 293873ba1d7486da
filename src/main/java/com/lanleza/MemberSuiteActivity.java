/*
 * Splash screen that prepares stored settings and then decides whether organisation data must be
 * loaded before the home screen opens. onCreate shows the splash image, copies USER_ID from the
 * "MemberOne" preferences on first run, clears caches when the version string changed, and stores
 * the device language, date and hour formats if they are missing. After SPLASH_TIMER ms it posts
 * `run`. If the organisation or main-menu tables are empty, or the version changed, `run` shows a
 * loading animation and calls GetOrganisationInfo with `Responce`. Otherwise it calls GoDashboard
 * directly. `exit` blocks the back key while loading is in progress.
 */
package com.lanleza;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanleza.Databases.MainMenuDB;
import com.lanleza.Databases.OrganzationController;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MemberSuiteActivity extends CommonActivity {

	/**
	 * Callback handed to GetOrganisationInfo; when it runs it re-checks the tables through
	 * GoDashboard.
	 */
	RunnableResponce Responce;

	Runnable run;

	private final int SPLASH_TIMER = 3000;

	private Handler mHandler;

	/**
	 * Set to false while organisation info is loading so onBackPressed ignores the back key;
	 * GoDashboard sets it back to true.
	 */
	private boolean exit = true;

	/**
	 * `run` refers to `Responce`, which is assigned after it here. This works because `run` only
	 * executes later from the handler, by which time both fields are set.
	 */
	public MemberSuiteActivity() {
		run = new Runnable() {
			@Override
			public void run() {
					String sql1 = "select * from tblOrganization";
					OrganzationController objOrgCtrl = new OrganzationController();
					int Count = objOrgCtrl.GetOrgCount(sql1, MemberSuiteActivity.this);

					MainMenuDB mdb = new MainMenuDB(MemberSuiteActivity.this);
					// An empty main-menu table forces a reload even when organisation rows exist.
					if (mdb.GetCount()<1)
					{
						Count = 0;
					}
					mdb.close();

					try {
						String currentVersion = AppSharedPref.getString("VersionCode","");

						// A version mismatch forces a reload. The new version is saved here;
						// onCreate only cleared caches for the same mismatch. The comparison
						// ignores case.
						if(!getString(R.string.versionNo).equalsIgnoreCase(currentVersion)) {
							Count = 0;
							AppSharedPref.putString("VersionCode", getString(R.string.versionNo));
						}

						if (Count == 0) {

							exit = false;
							findViewById(R.id.Loading).setVisibility(View.VISIBLE);
							ImageView img = (ImageView) findViewById(R.id.imgLoading);
							AnimationDrawable d;
							// getDrawable(int, Theme) exists only from API 21, so older devices
							// use the single-argument overload.
							if(android.os.Build.VERSION.SDK_INT>=21) {
								d = (AnimationDrawable) MemberSuiteActivity.this.getResources().getDrawable(R.drawable.loading, null);
							}
							else {
								d = (AnimationDrawable) MemberSuiteActivity.this.getResources().getDrawable(R.drawable.loading);
							}
							img.setImageDrawable(d);
							d.start();

							Constants.langChange = false;
							GetOrganisationInfo("", false, Responce);
						} else {
							GoDashboard(true);
						}
					}catch (Exception e)
					{}
				
			}
		};
		Responce = new RunnableResponce() {

			@Override
			public void run() {
				GoDashboard(true);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or Android throws when the
		// window already has content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		setContentView(R.layout.splash);

		super.onCreate(savedInstanceState);
		
		// Set Image
		if(CommonFunctions.isBlackBerry()&&(Math.abs(getScreenHeight()-getScreenWidth())<50))
		{
			((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.splash_bb);
		}else
			((ImageView)findViewById(R.id.imageView1)).setImageResource(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE?R.drawable.splash_landscape:R.drawable.splash);
		
		// An empty stored version marks the first run, so USER_ID is copied over from the separate
		// "MemberOne" preferences file.
		String currentVersion = AppSharedPref.getString("VersionCode","");
		//Is First Run of App
		if(!CommonFunctions.HasValue(currentVersion))
		{
			SharedPreferences pref =
					getSharedPreferences("MemberOne",0);
			AppSharedPref.putString("USER_ID",pref.getString("USER_ID",""));
		}
		// Clear cached files when the app version changed
		if(!getString(R.string.versionNo).equals(currentVersion))
		{
			ClearData();
		}
		
				// Each setting is filled from the device only when nothing is stored yet, so
				// values already saved are kept.
				if(!CommonFunctions.HasValue(AppSharedPref.getAppLanguage()))
				{
					storeDeviceLang();
				}
				
				if(!CommonFunctions.HasValue(getCurrentDateFormat()))
				{
					storeDeviceDateFormat();
				}
				
				if(!CommonFunctions.HasValue(getCurrentHourFormat()))
				{
					storeDeviceHourFormat();
				}
		mHandler = new Handler();
		// The handler is created on the UI thread, so `run` can touch views when it fires 3000 ms
		// later.
		mHandler.postDelayed(run, SPLASH_TIMER);
	}
	/**
	 * Any language other than French is stored as "en". For example "de" becomes "en", while "fr"
	 * is kept as returned.
	 */
	public void storeDeviceLang() {
		String Lang = Locale.getDefault().getLanguage();
		
		if(!Lang.equalsIgnoreCase("fr"))
		{
			Lang = "en";
		}
		AppSharedPref.putString(AppSharedPref.AppLanguage,Lang);
	}
	
	/**
	 * Reads the device's short date pattern and normalises it through getPattern. It uses the
	 * first separator found, checking "/", then "-", then ".". For example "d/M/yy" becomes
	 * "dd/MM/yyyy". A pattern with none of these separators is stored unchanged, and an empty
	 * result falls back to "MM/dd/yyyy".
	 */
	public void storeDeviceDateFormat() {
		java.text.Format dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		String pattern = ((SimpleDateFormat)dateFormat).toLocalizedPattern();
		if(pattern.contains("/"))
		{
			pattern = getPattern(pattern, "/");
		}else if(pattern.contains("-"))
		{
			pattern = getPattern(pattern, "-");
		}else if(pattern.contains("."))
		{
			// split takes a regular expression, so the dot is escaped; getPattern strips the
			// backslash again when rejoining.
			pattern = getPattern(pattern, "\\.");
		}
		
		if(!CommonFunctions.HasValue(pattern))
		{
			pattern = "MM/dd/yyyy";
		}
		AppSharedPref.putString(AppSharedPref.AppDateFormat,pattern);
	}
	
	/**
	 * Stores "HH:mm" when the device uses 24-hour time, otherwise "hh:mm a".
	 */
	public void storeDeviceHourFormat() {
		String format;
		
		if(android.text.format.DateFormat.is24HourFormat(this)) {
			format = "HH:mm";
		}
		else{
			format = "hh:mm a";
		}
		AppSharedPref.putString(AppSharedPref.AppHourFormat,format);
	}
	
	/**
	 * Rebuilds a date pattern piece by piece. Each separator-split part, lowercased, becomes "MM"
	 * if it contains m, otherwise "yyyy" if it contains y, otherwise "dd" if it contains d;
	 * anything else is kept as is. Example: "d.M.yy" with "\\." gives "dd.MM.yyyy". An empty
	 * separator returns "".
	 */
	private String getPattern(String pattern, String seperator)
	{
		StringBuilder builder = new StringBuilder(50);
		
		if(CommonFunctions.HasValue(seperator)) {
			String[] pat = pattern.split(seperator);
			for (int i = 0; i < pat.length; i++) {
				String currPattern = CommonFunctions.convertStringToLowerCase(pat[i]);
				if(currPattern.contains("m"))
				{
					builder.append("MM");
				}else if(currPattern.contains("y"))
				{
					builder.append("yyyy");
				}else if(currPattern.contains("d"))
				{
					builder.append("dd");
				}else
				{
					builder.append(pat[i]);
				}
				if ((i + 1) < pat.length) {
					// Turns the regex form "\\." back into a literal "." between parts, with no
					// separator after the last part.
					builder.append(seperator.replace("\\", ""));
				}
			}
		}
		
		return builder.toString();
	}
	

	void ClearData()
	{
		CommonFunctions.deleteDir(CommonFunctions.GetCatcheDir("",MemberSuiteActivity.this));
		CommonFunctions.deleteDir(CommonFunctions.GetExternalCatcheDir("Photos",MemberSuiteActivity.this));				
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Near-square BlackBerry screens, where height and width differ by less than 50, keep
		// splash_bb. Other devices pick the portrait or landscape image from the new orientation.
		if(CommonFunctions.isBlackBerry()&&(Math.abs(getScreenHeight()-getScreenWidth())<50))
		{
			((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.splash_bb);
		}else
			((ImageView)findViewById(R.id.imageView1)).setImageResource(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE?R.drawable.splash_landscape:R.drawable.splash);
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The counts are queried again here because data may have arrived through GetOrganisationInfo
	 * since `run` checked them. With data present it opens HomeScreen, forwarding any Module,
	 * AlertType and USERID extras, and finishes the splash. Otherwise it shows a server error
	 * alert and stays on this screen.
	 */
	public void GoDashboard(boolean Check) {

				exit = true;
				findViewById(R.id.Loading).setVisibility(View.GONE);
				String sql1 = "select * from tblOrganization";
				OrganzationController objOrgCtrl = new OrganzationController();
				int Count = objOrgCtrl.GetOrgCount(sql1, this);

				MainMenuDB mdb = new MainMenuDB(this);
				if (mdb.GetCount() < 1) {
					Count = 0;
				}
				mdb.close();


				if (Count > 0) {
					Intent intent = new Intent(MemberSuiteActivity.this,
							HomeScreen.class);
					if (getIntent() != null
							&& getIntent().getStringExtra("Module") != null) {
						intent.putExtra("Module", getIntent()
								.getStringExtra("Module"));
					}
					if (getIntent() != null
							&& getIntent().getStringExtra("AlertType") != null)
						intent.putExtra("AlertType", getIntent()
								.getStringExtra("AlertType"));
					if (getIntent() != null
							&& getIntent().getStringExtra("USERID") != null)
						intent.putExtra("USERID", getIntent()
								.getStringExtra("USERID"));
					startActivity(intent);
					// finish removes the splash from the back stack, so back from HomeScreen does
					// not return here.
					finish();
					AppSharedPref.putString("VersionCode", getString(R.string.versionNo));

					// If the "APP_CHANG_LANG" message has no value, the stored language is reset
					// to "en".
					if(!CommonFunctions.HasValue(MemberSuiteActivity.this.getMessage(this,
							"APP_CHANG_LANG")))
					{
						AppSharedPref.putString(AppSharedPref.AppLanguage, "en");
					}

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MemberSuiteActivity.this);
					String title = "Alert";
					if (CommonFunctions.HasValue(title))
						builder.setTitle(title);
					// Uses the "serverError" message when it has a value, otherwise the built-in
					// English text.
					builder.setMessage(CommonFunctions.HasValue(getMessage(MemberSuiteActivity.this, "serverError")) ? getMessage(MemberSuiteActivity.this, "serverError"): "The server is returning an error. Please check your connectivity and try again later.");//$NON-NLS-1$ //$NON-NLS-2$
					builder.setNeutralButton(getMessage(MemberSuiteActivity.this, "APP_OK"), null);
					builder.show();
				}



	}

	@Override
	public void onBackPressed() {
		// While loading, the back key does nothing. Otherwise the pending `run` is removed so the
		// delayed check does not fire after leaving.
		if(exit) {
			if(mHandler!=null)
				mHandler.removeCallbacks(run);
			super.onBackPressed();
		}
	}
}
