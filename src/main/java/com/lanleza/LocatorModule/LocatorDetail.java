/*
 * Shows the details of one event (a LocEventInfo) and offers actions on it: export to the device
 * calendar, share, open a map, follow its links and open its companion app. newInstance stores the
 * event in this fragment's arguments. onCreateView reads it back into Selevent and inflates the
 * layout. onViewCreated then fills the views, hiding any row whose field is empty. Every handler
 * reads Selevent, so it must be set in onCreateView before onResume, onViewCreated or any click
 * runs.
 */
package com.lanleza.LocatorModule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.lanleza.R;
import com.lanleza.bean.LocEventInfo;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.Twitter_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class LocatorDetail extends MainFragment implements OnClickListener {

	/**
	 * Set only in onCreateView from the "Selevent" argument; every later callback dereferences it
	 * without a null check, except the edit button.
	 */
	private LocEventInfo Selevent;

	/**
	 * Configures this existing instance rather than creating one, so the caller constructs the
	 * fragment first and must call this before it is attached.
	 */
	public LocatorDetail newInstance(LocEventInfo Selevent) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("Selevent", Selevent);
		setArguments(bundle);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		trackView("CME Details");
		// The event is read from the arguments bundle each time the view is built, not carried
		// over from the field.
		Selevent = (LocEventInfo) getArguments().getSerializable("Selevent");

		// Inflating with a null parent drops the root's layout params, so MATCH_PARENT params are
		// set by hand afterwards.
		View v = inflater.inflate(R.layout.locator_new_detail, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	public void onResume() {
		// The open-app icon belongs to the activity's layout, not this fragment's. It is only ever
		// made visible here, never hidden.
		if (CommonFunctions.HasValue(Selevent.EVENT_APP_URL_ANDROID)) {
			getActivity().findViewById(R.id.imgOpenApp).setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ShowBackButtonInBoth();
		// Runs after onCreateView has returned, so getView() used inside is non-null.
		initializeViewsAndSetListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeViewsAndSetListeners() {
		ChangeImageColor(((ImageView) getActivity().findViewById(R.id.imgOpenApp)), getResources().getColor(android.R.color.white));
		getView().findViewById(R.id.imgEditEvent).setOnClickListener(this);
		getView().findViewById(R.id.llShare).setOnClickListener(this);

		WebView txtDescription = (WebView) getView().findViewById(R.id.txtDescription);
		// The description is arbitrary HTML from the event, rendered with JavaScript on and a
		// WebChromeClient that overrides nothing.
		txtDescription.getSettings().setJavaScriptEnabled(true);
		txtDescription.setWebChromeClient(new WebChromeClient() {

		});

		Header = getMessage(getContext(), "APP_Details");
		setHeader(Header);
		TextView txtEventName = (TextView) getView().findViewById(R.id.txtTitle);
		txtEventName.setTextColor(labelColor);

		TextView txtEventLocation = (TextView) getView().findViewById(R.id.txtEventLocation);
		TextView txtEventDate = (TextView) getView().findViewById(R.id.txtEventDate);
		final TextView txtToRegister = (TextView) getView().findViewById(R.id.txtToRegister);
		final TextView txtAddress = (TextView) getView().findViewById(R.id.txtAddress);
		final TextView txtMoreInfo = (TextView) getView().findViewById(R.id.txtMoreInfo);
		TextView txtContact = (TextView) getView().findViewById(R.id.txtContact);
		TextView txtProvider = (TextView) getView().findViewById(R.id.txtProvider);
		TextView providerTxt = (TextView) getView().findViewById(R.id.providerTxt);
		TextView contactTxt = (TextView) getView().findViewById(R.id.contactTxt);
		txtMoreInfo.setText(getMessage(getContext(), "APP_More_Info"));
		txtToRegister.setText(getMessage(getContext(), "APP_TO_Register"));
		providerTxt.setText(getMessage(getContext(), "APP_Provider"));
		contactTxt.setText(getMessage(getContext(), "APP_Contact_colon"));


		txtEventName.setText(Selevent.TITLE);
		// These rows are forced visible first, so the checks below decide each one's final state
		// on every rebuild.
		txtEventLocation.setVisibility(View.VISIBLE);
		txtDescription.setVisibility(View.VISIBLE);
		txtAddress.setVisibility(View.VISIBLE);

		if (CommonFunctions.HasValue(Selevent.CITY))
			txtEventLocation.setText(Selevent.CITY);
		else
			txtEventLocation.setVisibility(View.GONE);

		if (CommonFunctions.HasValue(Selevent.DESCRIPTION))
			txtDescription.loadDataWithBaseURL(null, Selevent.DESCRIPTION, "text/html", "utf-8", "about:blank");
		else
			txtDescription.setVisibility(View.GONE);

		txtDescription.requestLayout();


		final ImageView imgEventImage = (ImageView) getView().findViewById(R.id.imgEventImage);

		// With no image URL the image view keeps whatever visibility the layout gives it.
		if (CommonFunctions.HasValue(Selevent.MEET_IMAGE)) {
			imageLoader.displayImage(Selevent.MEET_IMAGE, imgEventImage, options);
			imgEventImage.setVisibility(View.VISIBLE);
		}

		// The address is assembled from up to six parts; if the result is empty the whole row is
		// hidden.
		String Address = CommonFunctions.FormatAddress(Selevent.ADDRESS_1, Selevent.ADDRESS_2, Selevent.CITY, Selevent.STATE_PROVINCE, Selevent.ZIP, Selevent.COUNTRY);
		if (CommonFunctions.HasValue(Address)){
			txtAddress.setText(Address);
		}else {
			txtAddress.setVisibility(View.GONE);
		}

		txtAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

				builder.setTitle(getMessage(getContext(), "APP_Map"));
				builder.setMessage(getMessage(getContext(), "addressOnMap"));
				builder.setPositiveButton(getMessage(getContext(), "APP_Yes"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The address is read back from the TextView at click time rather
								// than captured from the local Address string, so the map gets
								// exactly what is displayed.
								ShowMap(((TextView) getView().findViewById(R.id.txtAddress)).getText().toString());
							}

						});
				builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
				builder.show();
			}
		});
		txtAddress.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				// A long press passes only the address, in the fourth argument, leaving the other
				// four fields empty.
				showAddressDialog("","","",((TextView) view).getText().toString(),"");

				return true;
			}
		});
		// The row is hidden when the URL is empty, and the click handler checks again before
		// opening it.
		if (!CommonFunctions.HasValue(Selevent.UD_FIELD5)) {
			txtMoreInfo.setVisibility(View.GONE);
		}


		txtMoreInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (CommonFunctions.HasValue(Selevent.UD_FIELD5))
					openURLInWebView(Selevent.UD_FIELD5);
			}
		});
		if (!CommonFunctions.HasValue(Selevent.MEETING_URL)) {
			txtToRegister.setVisibility(View.GONE);
		}
		txtToRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (CommonFunctions.HasValue(Selevent.MEETING_URL))
					openURLInWebView(Selevent.MEETING_URL);
			}
		});


		if (CommonFunctions.HasValue(Selevent.UD_FIELD4)) {
			// Html.fromHtml plus LinkMovementMethod makes links inside the contact HTML tappable;
			// with no value the whole contact block is hidden.
			txtContact.setText(Html.fromHtml(Selevent.UD_FIELD4));
			txtContact.setMovementMethod(LinkMovementMethod.getInstance());
		} else
			getView().findViewById(R.id.LLContact).setVisibility(View.GONE);

		if (CommonFunctions.HasValue(Selevent.UD_FIELD2)) {
			txtProvider.setText(Html.fromHtml(Selevent.UD_FIELD2));
			txtProvider.setMovementMethod(LinkMovementMethod.getInstance());
		} else
			getView().findViewById(R.id.LLProvider).setVisibility(View.GONE);

		// The credits block is always hidden for this screen.
		getView().findViewById(R.id.LLCredits).setVisibility(View.GONE);
		getView().findViewById(R.id.imgEditEvent).setTag(Selevent);
		// Shown as "begin - end", both dates formatted with the current date format.
		txtEventDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(), Selevent.BEGIN_DATE) + " - " + CommonFunctions.convertDateToString(getCurrentDateFormat(), Selevent.END_DATE));
	}

	protected void openApp(Context context, String packageName) {
		// Play Store links are parsed for a package id; any other link is opened in the in-app web
		// view if valid.
		if (packageName.contains("https://play.google.com/store/apps/details?")) {
			try {
				// Pull the package id out of the Play Store link, then launch it or open its store page
				packageName = packageName.replace("https://play.google.com/store/apps/details?", "");
				// Worked example: "...details?id=com.example.app&hl=en" becomes
				// "id=com.example.app&hl=en"; start is 0+3=3 and, because "id=" leads and "hl=" is
				// present, end is the "&" at 18, giving "com.example.app". With "hl=en&id=com.x",
				// "id=" is not first, so end is the full length and the id runs to the end.
				int start = packageName.indexOf("id=") + 3;
				int end;
				if (packageName.indexOf("id=") == 0 && packageName.contains("hl="))
					end = packageName.indexOf("&");
				else
					end = packageName.length();
				packageName = packageName.substring(start, end);
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				// getLaunchIntentForPackage returns null when the app is not installed, so its
				// store page is opened via a market URI instead.
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + packageName));
				}
				// NEW_TASK lets the intent start from any Context, not only an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
			}
		} else {
			if (isValidURL(packageName))
				openURLInWebView(packageName, Header);
			else
				ShowAlert(getMessage(context, "APP_Not_valid"));
		}
	}

	/**
	 * Asks for permission first; only OK builds an ACTION_EDIT intent for a calendar event,
	 * prefilled with the event's times, title, description, the displayed address and the device's
	 * default time zone. Any exception, such as no app handling the intent, is swallowed silently.
	 */
	public void saveNativeCalendar() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

		alert.setTitle("\"" + getResourceString(R.string.app_name) + "\"" + getMessage(getContext(), "APP_Access_cal"));

		alert.setPositiveButton(getMessage(getContext(), "APP_OK"), new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint("InlinedApi")
			public void onClick(DialogInterface dialog, int id) {
				try {
					TextView txtAddress = (TextView) getView().findViewById(R.id.txtAddress);

					Calendar cal = Calendar.getInstance();
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					// Start and end are each given under several keys (dtstart/beginTime,
					// dtend/endTime/lastDate) so that more calendar apps pick them up.
					intent.putExtra("dtstart", Selevent.BEGIN_DATE.getTime());
					intent.putExtra("dtend", Selevent.END_DATE.getTime());
					intent.putExtra("beginTime", Selevent.BEGIN_DATE.getTime());
					intent.putExtra("endTime", Selevent.END_DATE.getTime());
					intent.putExtra("lastDate", Selevent.END_DATE.getTime());
					intent.putExtra("title", Selevent.TITLE);
					intent.putExtra("description", Selevent.DESCRIPTION);
					intent.putExtra("eventLocation", txtAddress.getText().toString());
					intent.putExtra("eventTimezone", cal.getTimeZone().getID());
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});


		alert.setNegativeButton(getMessage(getContext(), "APP_Dont_allow"), null);

		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgEditEvent:
				// Only the calendar action guards against a null event.
				if (Selevent != null) {
					saveNativeCalendar();
				}
				break;
			case R.id.llShare:
				share();
				break;
		}
	}

	public void share() {
		final CharSequence[] items = {getMessage(getContext(), "APP_Facebook"), getMessage(getContext(), "APP_Twitter"),
				getMessage(getContext(), "APP_Email")};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Share_On"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Item indexes follow the order of the items array: 0 Facebook, 1 Twitter, 2
				// email.
				if (item == 0)
					ShareFB();
				else if (item == 1) {
					try {
						// The title is URL-encoded into the tweet intent's text parameter; UTF-8
						// is a charset Java always supports, so the catch is not expected to run.
						Twitter_Dialog td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(Selevent.TITLE, "UTF-8"));
						td.show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (item == 2) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);

					emailIntent.setType("message/rfc822");
					// EXTRA_EMAIL gets an empty string, so no recipient is prefilled; the body is
					// the title followed by the organisation's share URL.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, Selevent.TITLE);
					emailIntent.putExtra(Intent.EXTRA_TEXT, Selevent.TITLE + ".\n\n Shared from the " + Constants.Org_Prefix + " Mobile App: " + getOrg("APP_SHARE_URL"));
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public ShareLinkContent getShareContent() {

		// The link is the meeting URL when it is present and valid, otherwise the organisation's
		// share URL; the description always names the share URL.
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(CommonFunctions.HasValue(Selevent.MEETING_URL) && isValidURL(Selevent.MEETING_URL) ? Selevent.MEETING_URL : getOrg("APP_SHARE_URL")))
				.setContentDescription("Shared from the " + Constants.Org_Prefix + " Mobile App: " + getOrg("APP_SHARE_URL"))
				.setContentTitle(Selevent.TITLE)
				.build();
		return content;
	}

	@Override
	public void performOncreate() {
	}

	@Override
	public void ShowButtons() {
		// The listener goes on the activity's open-app icon, and the click re-checks the URL,
		// since the icon may exist even when this event has no app URL.
		getActivity().findViewById(R.id.imgOpenApp).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (CommonFunctions.HasValue(Selevent.EVENT_APP_URL_ANDROID) && isValidURL(Selevent.EVENT_APP_URL_ANDROID))
					openApp(getContext(), Selevent.EVENT_APP_URL_ANDROID);
			}
		});
		super.ShowButtons();
	}


}
