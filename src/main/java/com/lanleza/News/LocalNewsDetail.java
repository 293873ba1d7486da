/*
 * Shows one locally stored news item in a detail fragment: its title, formatted start date, HTML
 * article in a WebView, an optional play button for a video link, and read-later and share
 * buttons. newInstance puts the arguments into a Bundle, and onViewCreated reads them and then
 * runs performOncreate, which fills the views and attaches listeners. The Selected flag holds the
 * read-later state. It is first derived from LocalNewsSelectedDB, then flipped by SaveNews, which
 * inserts or deletes the database row to match. Sharing goes through a Facebook, Twitter or email
 * dialog, and getShareContent builds the Facebook content.
 */
package com.lanleza.News;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.lanleza.Databases.LocalNewsSelectedDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.R;
import com.lanleza.bean.LocalFetchNews;
import com.lanleza.utility.ApplicationWebViewClient;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.Twitter_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;


public class LocalNewsDetail extends BaseNewsActivity {

	/**
	 * Read from the "news" argument in onViewCreated; the view setup, sharing and saving code all
	 * use it, so it must be set before performOncreate runs.
	 */
	private LocalFetchNews Selectednews;
	/**
	 * Copy of the "saved" argument; it can be null after being read from the Bundle, and when it
	 * equals "1", unsaving the item also leaves the screen.
	 */
	private String Saved = "0";
	/**
	 * True while the item is stored for reading later; it picks the read-later icon and decides
	 * which branch SaveNews takes.
	 */
	private boolean Selected = false;
	private WebView WebArticle;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		trackView("Local News Details");



		// Inflated without a parent, so full-size layout params are set by hand.
		View v = inflater.inflate(R.layout.newsdetail, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		ShowBackButtonInMobile();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView txtBack = (TextView) getActivity().findViewById(R.id.back);
		txtBack.setText(getMessage(getContext(), "APP_Back"));

		// The "news" argument must be present and be a LocalFetchNews, because its NewsID is read
		// right away on the next line.
		Selectednews = (LocalFetchNews) this.getArguments().getSerializable("news");
		SubCode = getSubCodeValue(Selectednews,Selectednews.NewsID);
		Saved = this.getArguments().getString("saved");
		ShowSaved = getArguments().getBoolean("ShowSaved");

		// On phones ShowSaved is always false, whatever the argument says.
		if (!isTablet)
			ShowSaved = false;


		// Views and listeners are filled in before the base class runs its own onViewCreated
		// handling.
		performOncreate();
		super.onViewCreated(view, savedInstanceState);
	}


	@Override
	public void performOncreate() {
		initializeViewsAndSetListeners();
		super.performOncreate();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Stores the three arguments on this same instance and returns it, so it must be called before
	 * the fragment's view is created for onViewCreated to find them.
	 */
	public LocalNewsDetail newInstance(LocalFetchNews news, String saved,
									   boolean ShowSaved) {
		Bundle bundle = new Bundle();
		bundle.putString("saved", saved);
		bundle.putBoolean("ShowSaved", ShowSaved);
		bundle.putSerializable("news", news);
		this.setArguments(bundle);
		return this;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initializeViewsAndSetListeners() {
		ShowBackButtonInMobile();

		if (Selectednews != null) {
			// May set Selected and the saved icon from the row's Selected column before the count
			// check below runs.
			CheckFromDB(Selectednews.NewsID);
			ChangeFontSize = false;
			Header = getMessage(getContext(), "APP_Details");
			setHeader(Header);

			ImageView imgDetailLogo = (ImageView) getView().findViewById(
					R.id.imgDetailLogo);
			TextView txtStartDate = (TextView) getView().findViewById(
					R.id.txtStartDate);

			WebView WebArticle = (WebView) getView().findViewById(R.id.WebArticle);
			ImageView imgPlayLogo = (ImageView) getView().findViewById(
					R.id.imgPlayLogo);


			WebArticle.setBackgroundColor(getContext().getResources().getColor(R.color.background));


			if (!CommonFunctions.HasValue("")) {
				imgDetailLogo.setVisibility(View.GONE);
				((View) imgDetailLogo.getParent()).setVisibility(View.GONE);
			}

			// when the video path is given then only the video will be displaeed.
			// otherwise the play image button will not be shown.
			if (!CommonFunctions.HasValue(Selectednews.VideoPath)) {
				imgPlayLogo.setVisibility(View.GONE);
			}

			TextView txtTitle = (TextView) getView().findViewById(R.id.txtTitle);
			txtTitle.setTextColor(labelColor);
			txtTitle.setText(Selectednews.Title);
			// The title is five sp larger than the body size for the device type; for example, a
			// base of 14 gives 19.
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 5);

			txtStartDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);

			txtStartDate.setText(CommonFunctions.convertDateToString(
					getCurrentDateFormat(), Selectednews.StartDate));

			WebArticle.getSettings().setMinimumFontSize(isTablet?Constants.TabletFontSize:Constants.FontSize);
			WebArticle.getSettings().setBuiltInZoomControls(true);
			WebArticle.getSettings().setJavaScriptEnabled(true);
			WebArticle.setWebViewClient(new ApplicationWebViewClient(GetUserENID(),false));
			// The HTML comes straight from the string with a null base URL, so relative links in
			// the article have nothing to resolve against; about:blank is used as the history
			// entry.
			WebArticle.loadDataWithBaseURL(
					null, Selectednews.Article,
					"text/html", "utf-8", "about:blank");

			WebArticle.setVisibility(View.VISIBLE);

			imgPlayLogo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks VideoPath again, so a click on the button never launches an empty
					// address.
					if (CommonFunctions.HasValue(Selectednews.VideoPath))
						ShowVideo(Selectednews.VideoPath);
				}
			});

			// A second save-state check: any row for this NewsID marks the item saved, even if
			// that row's Selected column is false.
			LocalNewsSelectedDB db = new LocalNewsSelectedDB(getContext());
			Cursor cur = db.NewsFetch(Selectednews.NewsID);
			if (cur.getCount() > 0)
				Selected = true;

			// The cursor is released through the helper before the database is closed.
			db.cursorDeactivate(cur);
			db.close();

			ImageView llReadLater = (ImageView) getView().findViewById(
					R.id.llReadLater);
			llReadLater.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					SaveNews();

					BindSavedNewsCount(getContext());

					// On tablets with MainFragment.insaved set, toggling also reports RESULT_OK
					// and finishes the host obtained from getContext().
					if (isTablet && MainFragment.insaved) {
						getContext().setResult(Activity.RESULT_OK);
						getContext().finish();
					}

				}
			});

			ImageView llShare = (ImageView) getView().findViewById(R.id.llShare);
			llShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});

			// Only the saved icon is set here; an unsaved item keeps the icon from the layout.
			if (Selected)
				llReadLater.setImageResource(R.drawable.news_saved);

		}

	}

	/**
	 * Offers three share targets in a list dialog; the selected index picks the branch in the
	 * click handler.
	 */
	public void share() {
		final CharSequence[] items = {
				getMessage(getContext(), "APP_Facebook"),
				getMessage(getContext(), "APP_Twitter"),
				getMessage(getContext(), "APP_Email")
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Share_On"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The indexes follow the order of the items array, so reordering one means
				// reordering the other.
				if (item == 0) {
					ShareFB();
				} else if (item == 1) {
					try {
						// The title is URL-encoded into the tweet query; for example, "A & B"
						// becomes "A+%26+B".
						Twitter_Dialog td = new Twitter_Dialog(getContext(),
								"https://twitter.com/intent/tweet?text="
										+ URLEncoder.encode(
										Selectednews.Title,
										"UTF-8"));
						td.show();
					} catch (UnsupportedEncodingException e) {
						// Java always supports UTF-8; this catch exists only because the exception
						// is checked.
						e.printStackTrace();
					}
				} else if (item == 2) {
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);

					// The message/rfc822 type limits the chooser to apps that handle mail.
					emailIntent.setType("message/rfc822");

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							Selectednews.Title);
					// The body is the title, a period, two line breaks, then the app credit and
					// the APP_SHARE_URL value.
					emailIntent.putExtra(Intent.EXTRA_TEXT,
							Selectednews.Title
									+ ".\n\n Shared from the " + Constants.Org_Prefix + " Mobile App: "
									+ getOrg("APP_SHARE_URL")
					);

					startActivity(Intent.createChooser(
							emailIntent,
							getMessage(getContext(), "APP_Send_mail_dots")));
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public ShareLinkContent getShareContent() {

		// Only a title and description are set here; no content URL is given.
		ShareLinkContent.Builder sb = new ShareLinkContent.Builder();

		sb.setContentDescription(Selectednews.Title
				+ ". Shared from the " + Constants.Org_Prefix + " Mobile App: "
				+ getOrg("APP_SHARE_URL"))
				.setContentTitle(Selectednews.Title);

		return sb.build();
	}

	public void SaveNews() {
		ImageView llReadLater = (ImageView) getView().findViewById(
				R.id.llReadLater);
		// Toggles the state: it swaps the icon, flips Selected and inserts or deletes the row so
		// the database matches the flag.
		if (Selected == false) {
			llReadLater.setImageResource(R.drawable.news_saved);
			ChangeImageColor(llReadLater);
			Selected = true;

			LocalNewsSelectedDB db = new LocalNewsSelectedDB(getContext());
			db.NewsInsert(Selectednews, "true");
			db.close();
		} else {
			llReadLater.setImageResource(R.drawable.news_save);
			ChangeImageColor(llReadLater);
			Selected = false;

			LocalNewsSelectedDB db = new LocalNewsSelectedDB(getContext());
			db.NewsDelete(Selectednews.NewsID);
			db.close();

			// Applies only when the screen was opened with saved equal to "1".
			if (Saved != null && Saved.equals("1")) {
				getContext().onBackPressed();
			}
		}
	}

	/**
	 * Reads the Selected column of the first row for NewsID. Any exception is ignored, which
	 * leaves Selected and the icon unchanged.
	 */
	public void CheckFromDB(String NewsID) {
		// Check for News Save Status
		LocalNewsSelectedDB db = new LocalNewsSelectedDB(getContext());

		Cursor c = null;

		try {
			c = db.NewsFetch(NewsID);
			if (c != null) {
				c.moveToFirst();
				if (MainDB.getBoolean(c, "Selected")) {
					ImageView llReadLater = (ImageView) getView()
							.findViewById(R.id.llReadLater);
					llReadLater.setImageResource(R.drawable.news_saved);
					Selected = true;
				}
			}
		} catch (Exception e) {

		} finally {
			// The database is closed only when a cursor was obtained.
			if (c != null) {
				c.close();
				db.close();
			}
		}
	}


	/**
	 * Opens the address with ACTION_VIEW. If that throws, it retries once with an intent built
	 * through setData, and an exception from the retry propagates.
	 */
	public void ShowVideo(String Address) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Address));
			startActivity(intent);
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW).setData(
					Uri.parse(Address)));
		}
	}

	@Override
	public boolean performBack() {

			// Stops any article load before the base class handles the back action.
			if (WebArticle != null)
				WebArticle.stopLoading();

		return super.performBack();
	}

}
