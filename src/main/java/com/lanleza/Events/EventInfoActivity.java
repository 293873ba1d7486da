/*
 * Shows one event's details as a fragment: title, date range, address, contact links, an HTML
 * description, an image, a register button and an optional evaluation (poll) link. onCreateView
 * inflates the layout and loads the event, and onViewCreated wires the listeners and calls
 * EventBind, which reads the event again and fills every view; goEventBind and goNxt call
 * EventBind to redraw the screen. Tapping the poll link posts a validation request whose reply
 * goes to runValidation. That callback either opens the Feedback survey under request code 2015 or
 * marks the poll completed. onActivityResult marks it completed when the survey returns OK, both
 * on screen and in the local database.
 */
package com.lanleza.Events;

import static com.lanleza.utility.CommonFunctions.GetFieldFromXML;
import static com.lanleza.utility.CommonFunctions.HasValue;
import static com.lanleza.utility.CommonFunctions.convertDateToString;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.utility.ApplicationWebViewClient;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.Twitter_Dialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * One onClick and one onLongClick handle every wired view by switching on the view id.
 */
public class EventInfoActivity extends BaseEventDetailFragment implements View.OnClickListener,View.OnLongClickListener
{
	/**
	 * Set in onCreateView and refreshed by each EventBind; the click handlers, the share and
	 * calendar dialogs, runValidation and updatePollStatus all read it.
	 */
	private NewEventInfo Event;
	/**
	 * Kept as a field because the map button reads its displayed address text.
	 */
	private TextView txtEventCity;
	
	/**
	 * Runs when the poll validation request finishes, with the server reply in Response; an empty
	 * reply does nothing.
	 */
	RunnableResponce runValidation = new RunnableResponce()
	{
		@Override
		public void run()
		{
			if (HasValue(Response))
			{
				String ERROR_CODE = GetFieldFromXML(Response, "ERROR_CODE");
				String ERROR_MSG = GetFieldFromXML(Response, "ERROR_MSG");
				// ERROR_CODE "0" means the user may take the survey, so Feedback is opened for the
				// event's survey ID.
				if (ERROR_CODE.equals("0"))
				{
					Intent intent = new Intent(getContext(),Feedback.class);
					intent.putExtra("SurveyID", (Event != null ? String.valueOf(Event.POLL_SURVEY_ID) : ""));
					intent.putExtra("SessionCode", "");
					// Request code 2015 is the one that onActivityResult checks to learn that the
					// survey was finished.
					startActivityForResult(intent, 2015);
				}
				else
				{
					// ERROR_MSG is used as a message key and passed to getMessage to get the text
					// shown to the user.
					ShowAlert(getMessage(getContext(), ERROR_MSG));
					// This error key means the poll was already answered, so the link is greyed
					// out and the local row is updated to match.
					if (ERROR_MSG.equalsIgnoreCase("SPAPP_POLL_VALID_ERR"))
					{
						updatePollTxt(true);
						updatePollStatus();
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Event Information - "+ GetEventCode());

		isEventInfoModule=true;
		SubModule = "Information";
		Event = getEventInfo();
		// Inflated with a null parent, so the layout's own root parameters are dropped; the next
		// line sets match-parent sizes by hand.
		View v = inflater.inflate(R.layout.new_event_detail, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		Header = getMessage(getContext(),"APP_Information");
	
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		initializeViewsAndSetListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	public void initializeViewsAndSetListeners()
	{
		
		ChangeFontSize=false;
		getView().findViewById(R.id.imgRegisterEvent).setOnClickListener(this);
		getView().findViewById(R.id.llShare).setOnClickListener(this);
		getView().findViewById(R.id.imgEditEvent).setOnClickListener(this);
		getView().findViewById(R.id.imgMap).setOnClickListener(this);
		getView().findViewById(R.id.txtEventEmail).setOnClickListener(MakeEmail); 
		getView().findViewById(R.id.txtEventPhoneNo).setOnClickListener(MakeCall);
		getView().findViewById(R.id.txtEventURL).setOnClickListener(this);
		
		EventBind();
	}
	@Override
	public void goEventBind()
	{
		EventBind();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		toggleEventButtons();
	}

	/**
	 * Safe to call again; it reads the event anew and resets every view, which is how goEventBind
	 * and goNxt redraw the screen.
	 */
	public void EventBind()
	{
		
		Event = getEventInfo();
		TextView txtEventName1 = (TextView) getView().findViewById(R.id.txtEventName1);
		TextView txtEventDate = (TextView) getView().findViewById(R.id.txtEventDate);
		ImageView imgImage = (ImageView) getView().findViewById(R.id.imgEventImage);
		txtEventCity = (TextView) getView().findViewById(R.id.txtEventCity);
		WebView txtDescription = (WebView) getView().findViewById(R.id.txtDescription);
		TextView txtEventPoll = (TextView) getView().findViewById(R.id.txtEventPoll);
		TextView txtEventEmail = (TextView) getView().findViewById(R.id.txtEventEmail);
		TextView txtEventPhoneNo = (TextView) getView().findViewById(R.id.txtEventPhoneNo);
		TextView txtEventURL = (TextView) getView().findViewById(R.id.txtEventURL);
		TextView imgRegisterEvent = (TextView) getView().findViewById(R.id.imgRegisterEvent);
		
		// Base size is the tablet or phone constant; the title gets base + 5 sp, the register
		// label + 2, city, email, phone and URL + 1, and the date the base size.
		txtEventName1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize)+5);
		
		txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		
		imgRegisterEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize)+2);
		
		txtEventCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize)+1);
		
		txtEventEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize)+1);
		
		txtEventPhoneNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize)+1);
		
		txtEventURL.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize)+1);
		
		// A short tap goes to the ShowAddress listener; a long tap goes to onLongClick, which
		// opens an address dialog.
		txtEventCity.setOnClickListener(ShowAddress);
		txtEventCity.setOnLongClickListener(this);

		if (Event != null)
		{

			// Only a non-zero survey ID makes the evaluation link visible and clickable; otherwise
			// it keeps its layout state.
			if (HasValue(""+ Event.POLL_SURVEY_ID) && Event.POLL_SURVEY_ID !=0)
			{
				txtEventPoll.setVisibility(View.VISIBLE);
				
				txtEventPoll.setOnClickListener(this);
				if(!Event.POLL_COMPLETED)
				{
					updatePollTxt(false);
				}
				
				else
				{
					updatePollTxt(true);
				}
			}

			// The registration flag and meeting code are saved in shared preferences so they can
			// be read after this screen.
			AppSharedPref.putBoolean("isREGInEvent", Event.IS_REG);
			AppSharedPref.putString("EventCode", Event.MEETING_CODE);

			txtEventName1.setText(Event.TITLE);
			
			// Shown as "begin - end", both in the user's current date format.
			txtEventDate.setText(convertDateToString(getCurrentDateFormat(), Event.BEGIN_DATE) + " - " + convertDateToString(getCurrentDateFormat(), Event.END_DATE));
			setText(getAddress(Event), txtEventCity, getView().findViewById(R.id.llEventCity));

			setText(Event.EMAIL, txtEventEmail);
			setText(Event.PHONE, txtEventPhoneNo);

			setText(Event.WEBSITE, txtEventURL);
			
			GetDrawable(R.drawable.event_share, brandcolor);
			GetDrawable(R.drawable.calender_add, brandcolor);		
			GetDrawable(R.drawable.map_ico, brandcolor);
			
			txtDescription.setWebViewClient(new ApplicationWebViewClient(GetUserENID(),false));

			// With no description, a localized "not available" text is loaded into the WebView
			// instead.
			if (HasValue(Event.DESCRIPTION))
			{
				txtDescription.loadDataWithBaseURL(null, Event.DESCRIPTION, "text/html", "utf-8", "about:blank");
			}
			else
			{
				txtDescription.loadDataWithBaseURL(null, getMessage(getContext(), "APP_Desc_Not_avail"), "text/html", "utf-8", "about:blank");
			}

			// The white background is set only once the image has loaded; start, failure and
			// cancel leave the view as it is.
			imageLoader.displayImage(Event.MEET_IMAGE, imgImage, options, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
				
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					view.setBackgroundColor(Color.WHITE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
				}
			});
			imgRegisterEvent.setTextColor(brandcolor);
			imgRegisterEvent.setText(getMessage(getContext(),"APP_Register"));
			// A logged-in registered user sees "Registered:" plus the registration date. Otherwise
			// a past event hides the button, and any other event shows "Register". A registered
			// user who is not logged in falls through to the past-event check.
			if (Event.IS_REG && HasValue(GetUserID()))
			{
				imgRegisterEvent.setText(getMessage(getContext(),"APP_Registered_colon")+convertDateToString(getCurrentDateFormat(), Event.REG_DATE));
			} 
			else if (Event.IS_PAST)
			{
				imgRegisterEvent.setVisibility(View.GONE);
			}
			else
			{
				imgRegisterEvent.setVisibility(View.VISIBLE);
			}
		}
	}

	public String getAddress(NewEventInfo Info)
	{
		String Address = "";
		if (Info != null)
		{
			if (HasValue(Info.ADDRESS_1))
			{
				Address += Info.ADDRESS_1;
			}
			if (HasValue(Info.ADDRESS_2))
			{
				if (HasValue(Address))
				{
					Address += ",\n";
				}
				Address += Info.ADDRESS_2;
			}
			if (HasValue(Info.CITY) || HasValue(Info.STATE_PROVINCE) || HasValue(Info.ZIP))
			{
				if (HasValue(Address))
				{
					Address += ",\n";
				}

				if (HasValue(Info.CITY))
				{
					Address += Info.CITY;
				}
				if (HasValue(Info.STATE_PROVINCE))
				{
					if (HasValue(Info.CITY))
					{
						Address += ", ";
					}
					Address += Info.STATE_PROVINCE;
				}
				if (HasValue(Info.ZIP))
				{
					if (HasValue(Info.CITY) || HasValue(Info.STATE_PROVINCE))
					{
						Address += " - ";
					}
					Address += Info.ZIP;
				}
			}
			// The country goes on its own line after a bare newline, with no comma.
			if (HasValue(Info.COUNTRY))
			{
				if (HasValue(Address))
				{
					Address += "\n";
				}
				Address += Info.COUNTRY;
			}
		}
		return Address;
	}
	
	/**
	 * Lets the base class move on first, then redraws from the current event info.
	 */
	@Override
	public void goNxt()
	{
		super.goNxt();
		goEventBind();
	}
	@Override
	public void  performOncreate()
	{

	}
	/**
	 * Returns true for any view, which consumes the long press so no click follows it.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		switch (v.getId())
		{
			case R.id.txtEventCity:
				showAddressDialog(Event.TITLE, "", "", getAddress(Event), "");
				break;
		}
		return true;
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.txtEventPoll:
			{
				// Without a logged-in user the login flow starts; otherwise a POST is sent to the
				// GetData endpoint.
				if (!HasValue(GetUserID()))
				{
					startLoginActivityForResult();
				}
				else
				{
					WSResponce WS = new WSResponce(getContext());
					WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runValidation, WSResponce.METHOD_POST);
					String param = CommonFunctions.getEvalValidParam(GetEventCode(), "", String.valueOf(Event.POLL_SURVEY_ID));
					// The body is built from the EvalValidation template with the event code and
					// survey ID; the reply goes to runValidation.
					String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.EvalValidation, this), "", param);
					wrSession.AddParameters("request body", requestBody);
					wrSession.SetUploadJsonResponce(true);
					WS.AddRequest(wrSession);
					WS.Start();
				}
			}
				break;
			case R.id.txtEventURL:
				// Opens whatever URL text the view is showing, so it follows whatever EventBind
				// last set.
				openURLInWebView(((TextView) v).getText().toString());
				break;
			case R.id.imgRegisterEvent:
			{
				// Login comes first. An already registered user gets no action, and an event with
				// no MEETING_URL shows an alert instead of opening a page.
				if (!HasValue(GetUserID()))
				{
					startLoginActivityForResult();
				}
				else if (!Event.IS_REG)
				{
					String Url = Event.MEETING_URL;
					if (!HasValue(Url))
					{
						ShowAlert(getMessage(getContext(), "noRegisterlink"));
					}
					else
					{
						SendAnalytic("Register", "", "");
						openURLInWebView(Url);
					}
	
				}
			}
			break;
			case R.id.llShare:
				share();
				break;
			case R.id.imgMap:
				// Uses the displayed address text rather than rebuilding it from Event.
				ShowMap(txtEventCity.getText().toString());
				break;
			case R.id.imgEditEvent:
				if (Event != null)
					saveNativeCalendar();
				break;

		}
	}

	/**
	 * Offers Facebook, Twitter and email, matched by list index 0, 1 and 2 in the click handler.
	 */
	public void share()
	{
		final CharSequence[] items =
		{ getMessage(getContext(),"APP_Facebook"), getMessage(getContext(),"APP_Twitter"), getMessage(getContext(),"APP_Email") };

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(),"APP_Share_On"));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0)
				{
					ShareFB();
				}
				else if (item == 1)
				{
					try
					{
						// The title is URL-encoded into the tweet intent link; if the encoding
						// fails, the error is only logged and no dialog opens.
						Twitter_Dialog td = new Twitter_Dialog(getContext(),"https://twitter.com/intent/tweet?text="+URLEncoder.encode(Event.TITLE, "UTF-8"));
						td.show();
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
				else if (item == 2)
				{
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Event.TITLE);
					// The email body holds the title plus the organization's share URL, which
					// getOrg looks up under APP_SHARE_URL.
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Event.TITLE + ".\n\n Shared from the " + Constants.Org_Prefix + " Mobile App: " + getOrg("APP_SHARE_URL"));
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Asks for permission first; only the positive button launches the calendar editor, and "Don't
	 * allow" just closes the dialog.
	 */
	public void saveNativeCalendar()
	{
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getContext());
		alert.setTitle("\"" + getResourceString(R.string.app_name, this) + "\"" + getMessage(getContext(),"APP_Access_cal"));

		alert.setPositiveButton(getMessage(getContext(),"APP_OK"), new DialogInterface.OnClickListener()
		{
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					Calendar cal = Calendar.getInstance();
					
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					// Times are epoch milliseconds from the event dates, each given under both
					// sets of extra names.
					intent.putExtra("dtstart", Event.BEGIN_DATE.getTime());
					intent.putExtra("dtend", Event.END_DATE.getTime());
					intent.putExtra("beginTime", Event.BEGIN_DATE.getTime());
					intent.putExtra("endTime", Event.END_DATE.getTime());
					intent.putExtra("lastDate", Event.END_DATE.getTime());
					intent.putExtra("title", Event.TITLE);
					// The HTML description is converted to styled text, so the calendar entry does
					// not show raw tags.
					intent.putExtra("description", Html.fromHtml(Event.DESCRIPTION));
					intent.putExtra("eventLocation", getAddress(Event));
					// Uses the device's default time zone ID, not one stored with the event.
					intent.putExtra("eventTimezone",cal.getTimeZone().getID());	
					startActivity(intent);
				}
				catch (Exception e)
				{
				}
			}
		});

		alert.setNegativeButton(getMessage(getContext(),"APP_Dont_allow"), null);
		alert.show();

	}
	
	/**
	 * Completed makes the link non-clickable and grey with the "completed" label; pending makes it
	 * clickable with the evaluation label.
	 */
	@SuppressWarnings("deprecation")
	private void updatePollTxt(boolean isCompleted)
	{
		TextView txtEventPoll = (TextView)getView().findViewById(R.id.txtEventPoll);
		if(isCompleted)
		{
			txtEventPoll.setText(getMessage(getContext(),"APP_Eval_Comp"));
			txtEventPoll.setClickable(false);
			txtEventPoll.setTextColor(getResources().getColor(R.color.ignoredisabled));
		}
		else
		{
			txtEventPoll.setText(getMessage(getContext(),"APP_Event_Eval"));
			txtEventPoll.setClickable(true);
			txtEventPoll.setTextColor(getResources().getColor(R.color.textLabel));
		}
	}
	
	/**
	 * Adds the POLL_COMPLETED column to the local table if it is missing, then sets it to 1 for
	 * this meeting code and closes the parser.
	 */
	private void updatePollStatus()
	{
		NewEventInfoParser sd = new NewEventInfoParser(getContext());
		boolean isColumnExist = sd.field_exists(sd.tblTable, "POLL_COMPLETED");
		if(!isColumnExist)
			sd.addColumn("POLL_COMPLETED");
		sd.updatePollStatus(1,Event.MEETING_CODE);
		
		sd.close();
	}

	/**
	 * Only RESULT_OK for request code 2015 marks the poll completed; other results leave the state
	 * unchanged.
	 */
	@Override
	public void  onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		if(resultCode == Activity.RESULT_OK)
		{
			// 2015 is the request code used when opening the evaluation survey
			if(requestCode == 2015)
			{
				updatePollTxt(true);
				updatePollStatus();
			}
		}
	}
}
