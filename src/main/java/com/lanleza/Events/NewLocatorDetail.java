/*
 * Shows the details of one event in a fragment. The event is stored in the arguments by
 * newInstance, read back in onCreateView, then reloaded from the local store by meeting code in
 * refreshData. Once the view exists, onViewCreated sizes and fills the labels, the description web
 * view and the image, and wires the click handlers. onClick sends taps to the calendar insert, the
 * map, registration (a login comes first when there is no user id), sharing and URL opening. The
 * toolbar open-app button is set in ShowButtons, and onResume only makes it visible. onResume and
 * most handlers expect Event to be non-null.
 */
package com.lanleza.Events;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.lanleza.AppSharedPref;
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

public class NewLocatorDetail extends BaseEventDetailFragment
    implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Current event: set from the arguments in onCreateView and replaced by the stored copy in
     * refreshData, so handlers that run later read the stored values.
     */
    private NewEventInfo Event;
    /**
     * Kept as a field because refreshData changes its text, color and visibility after
     * initialization and again from goEventBind.
     */
    private TextView imgRegisterEvent;
    /**
     * Kept as a field because the map button passes this label's text, which is the formatted
     * address from getAddress, to ShowMap.
     */
    private TextView txtEventCity;
    
    /**
     * Puts the event under "Selevent" in this instance's own arguments and returns the same
     * instance instead of creating a new one. It must be called before the fragment is attached,
     * because onCreateView reads that key and getArguments() would otherwise be null.
     */
    public NewLocatorDetail newInstance(NewEventInfo Event)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Selevent", Event);
        setArguments(bundle);
        return this;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The view returned by the superclass is discarded; only the layout inflated below is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("CME Details");
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        
        // Throws if newInstance was never called, since there are then no arguments to read.
        Event = (NewEventInfo) getArguments().getSerializable("Selevent");
        
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.new_event_detail, null);
        // Match-parent params are set by hand because inflating with a null root drops the layout
        // params of the XML root.
        v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return v;
    }
    
    @Override
    public void onResume()
    {
        // The open-app button belongs to the activity, not this view; it is shown only when the
        // event carries an Android app URL, and its click handler is set in ShowButtons.
        if (CommonFunctions.HasValue(Event.EVENT_APP_URL_ANDROID))
            getActivity().findViewById(R.id.imgOpenApp).setVisibility(View.VISIBLE);
            
        super.onResume();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Views are found through getView(), which is only non-null after onCreateView has
        // returned, so setup runs here and not in onCreateView.
        initializeViewsAndSetListeners();
        super.onViewCreated(view, savedInstanceState);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeViewsAndSetListeners()
    {
        ChangeFontSize = false;
        
        ChangeImageColor((ImageView) getActivity().findViewById(R.id.imgOpenApp), getResources()
                .getColor(android.R.color.white));
        
        Header = getMessage(getContext(), "APP_Details");
        setHeader(Header);
        
        imgRegisterEvent = (TextView) getView().findViewById(R.id.imgRegisterEvent);
        
        ImageView imgImage = (ImageView) getView().findViewById(R.id.imgEventImage);
        
        WebView txtDescription = (WebView) getView().findViewById(R.id.txtDescription);
        TextView txtEventName1 = (TextView) getView().findViewById(R.id.txtEventName1);
        TextView txtEventDate = (TextView) getView().findViewById(R.id.txtEventDate);
        txtEventCity = (TextView) getView().findViewById(R.id.txtEventCity);
        TextView txtEventEmail = (TextView) getView().findViewById(R.id.txtEventEmail);
        TextView txtEventPhoneNo = (TextView) getView().findViewById(R.id.txtEventPhoneNo);
        TextView txtEventURL = (TextView) getView().findViewById(R.id.txtEventURL);
        TextView txtMoreInfo = (TextView) getView().findViewById(R.id.txtMoreInfo);
        
        TextView txtProvider = (TextView) getView().findViewById(R.id.txtProvider);
        TextView providerTxt = (TextView) getView().findViewById(R.id.providerTxt);
        
        // One base size chosen by the tablet flag: the title gets base plus 5 sp, the date the
        // base, and the other labels base plus 1. For a base of 14 that gives 19, 14 and 15 sp.
        int FontSize = isTablet ? Constants.TabletFontSize : Constants.FontSize;
        
        txtEventName1.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize + 5);
        
        txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                (isTablet) ? Constants.TabletFontSize : Constants.FontSize);
        txtEventCity.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ((isTablet) ? Constants.TabletFontSize : Constants.FontSize) + 1);
        txtEventEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ((isTablet) ? Constants.TabletFontSize : Constants.FontSize) + 1);
        txtEventPhoneNo.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ((isTablet) ? Constants.TabletFontSize : Constants.FontSize) + 1);
        txtEventURL.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ((isTablet) ? Constants.TabletFontSize : Constants.FontSize) + 1);
        
        txtMoreInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ((isTablet) ? Constants.TabletFontSize : Constants.FontSize) + 1);
        
        txtProvider.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ((isTablet) ? Constants.TabletFontSize : Constants.FontSize) + 1);
        providerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ((isTablet) ? Constants.TabletFontSize : Constants.FontSize) + 1);
        
        getView().findViewById(R.id.imgEditEvent).setOnClickListener(this);
        getView().findViewById(R.id.llShare).setOnClickListener(this);
        getView().findViewById(R.id.imgMap).setOnClickListener(this);
        // A tap on the address goes to the inherited ShowAddress handler, and a long press goes to
        // onLongClick, which opens the address dialog.
        txtEventCity.setOnClickListener(ShowAddress);
        txtEventCity.setOnLongClickListener(this);
        imgRegisterEvent.setOnClickListener(this);
        // Email and phone use the inherited MakeEmail and MakeCall handlers; every other clickable
        // view here goes through this class's onClick switch.
        txtEventEmail.setOnClickListener(MakeEmail);
        txtEventPhoneNo.setOnClickListener(MakeCall);
        txtEventURL.setOnClickListener(this);
        txtMoreInfo.setOnClickListener(this);
        
        GetDrawable(R.drawable.event_share, brandcolor);
        GetDrawable(R.drawable.calender_add, brandcolor);
        GetDrawable(R.drawable.map_ico, brandcolor);
        
        // With no event, none of the labels, the description or the image below are filled.
        if (Event != null)
        {
            // Runs before the fields are filled, so the title, dates and address below come from
            // the freshly loaded event and not from the argument copy.
            refreshData();
            txtEventName1.setText(Event.TITLE);
            
            // Shows the range as "begin - end", with both dates formatted in the user's current
            // date format.
            txtEventDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(), Event.BEGIN_DATE)
                    + " - "
                    + CommonFunctions.convertDateToString(getCurrentDateFormat(),
                            Event.END_DATE));
            
            txtMoreInfo.setText(getMessage(getContext(), "APP_More_Info"));
            providerTxt.setText(getMessage(getContext(), "APP_Provider"));
            
            setText(getAddress(Event), txtEventCity, getView().findViewById(R.id.llEventCity));
            // An empty string is passed when a field has no value, so setText never receives null
            // for these labels.
            setText((CommonFunctions.HasValue(Event.EMAIL) ? Event.EMAIL : ""), txtEventEmail);
            setText((CommonFunctions.HasValue(Event.PHONE) ? Event.PHONE : ""), txtEventPhoneNo);
            setText((CommonFunctions.HasValue(Event.WEBSITE) ? Event.WEBSITE : ""), txtEventURL);
            
            // If "More information" URL exists
            if (CommonFunctions.HasValue(Event.UD_FIELD5))
                txtMoreInfo.setVisibility(View.VISIBLE);
            
            // UD_FIELD2 is rendered as HTML, and LinkMovementMethod makes its links tappable. The
            // provider row is made visible only in this case.
            if (CommonFunctions.HasValue(Event.UD_FIELD2))
            {
                txtProvider.setText(Html.fromHtml(Event.UD_FIELD2));
                txtProvider.setMovementMethod(LinkMovementMethod.getInstance());
                getView().findViewById(R.id.LLProvider).setVisibility(View.VISIBLE);
            }
            
            // The web view client is set before any content loads so that it also handles the
            // first page. The content is an inline HTML string with a null base URL and
            // about:blank as its history URL.
            txtDescription.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false));
            if (CommonFunctions.HasValue(Event.DESCRIPTION))
            {
                txtDescription.loadDataWithBaseURL(null, Event.DESCRIPTION, "text/html", "utf-8",
                        "about:blank");
            }
            else
            {
                // When there is no description, the localized "not available" message is loaded as
                // HTML instead, so the web view is never left empty.
                txtDescription.loadDataWithBaseURL(null,
                        getMessage(getContext(), "APP_Desc_Not_avail"), "text/html", "utf-8",
                        "about:blank");
            }
            
            // Image Loading
            imageLoader.displayImage(Event.MEET_IMAGE, imgImage, options,
                    new ImageLoadingListener() {
                        
                        public void onLoadingStarted(String imageUri, View view)
                        {
                        }
                        
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                        }
                        
                        // The white background is set only after a bitmap arrives; start, failure
                        // and cancel leave the view unchanged.
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                        {
                            view.setBackgroundColor(Color.WHITE);
                        }
                        
                        public void onLoadingCancelled(String imageUri, View view)
                        {
                        }
                    });
        }
    }
    
    @Override
    public void PerformLogin()
    {
        // The isAdded check matters because getContext() returns null once the fragment is
        // detached. The request built by AddEventInfo is then sent through WSResponce.
        if (isAdded())
        {
            WSResponce ws = new WSResponce(getContext());
            ws.AddRequest(AddEventInfo());
            ws.Start();
        }
    }
    
    @Override
    public void goEventBind()
    {
        // Base-class hook that re-reads the stored event, so the register label shows the latest
        // registration state.
        refreshData();
    }
    
    /**
     * Reloads the event, then resets the register label to the brand color and the "Register" text
     * before choosing a state. If the event is registered and a user id exists, the label shows
     * the registration date and keeps its visibility. If the event is past, the label is hidden;
     * otherwise it is shown.
     */
    void refreshData()
    {
        if (Event != null)
        {
            // The field itself is replaced, so onClick and the share code read the stored IS_REG,
            // URLs and dates, not the values from the arguments.
            Event = getLocEventInfo(Event.MEETING_CODE);
            imgRegisterEvent.setTextColor(brandcolor);
            imgRegisterEvent.setText(getMessage(getContext(), "APP_Register"));
            
            if (Event.IS_REG && CommonFunctions.HasValue(GetUserID()))
            {
                imgRegisterEvent.setText(getMessage(getContext(), "APP_Registered_colon")
                        + CommonFunctions.convertDateToString(getCurrentDateFormat(), Event.REG_DATE));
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
    
    /**
     * Handles three cases: a Play Store link is opened as an installed app or its store page,
     * another valid URL opens in the in-app web view, and anything else shows a "not valid" alert.
     */
    protected void openApp(Context context, String packageName)
    {
        // If URL is of play store, open app by the package
        if (packageName.contains("https://play.google.com/store/apps/details?"))
        {
            try
            {
                // The prefix is removed and the id is then cut out. For "...details?id=a.b&hl=en"
                // the rest is "id=a.b&hl=en": "id=" is at 0 and "hl=" is present, so the cut ends
                // at "&" and gives "a.b". For "hl=en&id=a.b", "id=" is at 3, so the cut runs to
                // the end and also gives "a.b".
                packageName = packageName.replace(
                        "https://play.google.com/store/apps/details?", "");
                
                // Extract ID from URL
                packageName = packageName
                        .substring(
                                packageName.indexOf("id=") + 3,
                                ((packageName.indexOf("id=") == 0) && packageName.contains("hl=")) ? packageName
                                        .indexOf("&") : packageName.length());
                
                // Open app, or its store page if it is not installed
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                        packageName);
                // getLaunchIntentForPackage returns null when the package is not installed, so the
                // market details URI is used to open its store page.
                if (null == intent)
                {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                }
                // NEW_TASK lets startActivity work from any Context passed in, not only from an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex)
            {
            }
            
        }
        // else open URL in webView
        else if (isValidURL(packageName))
        {
            // Uses the screen header set during initialization as the web view title.
            openURLInWebView(packageName, Header);
        }
        else
        {
            ShowAlert(getMessage(context, "APP_Not_valid"));
        }
    }
    
    /**
     * Asks first in a dialog; "Don't allow" has a null listener, so it only dismisses. OK opens
     * the system calendar's insert screen, filled from the current Event, which is read at click
     * time.
     */
    public void saveNativeCalendar()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("\"" + getResourceString(R.string.app_name) + "\""
                + getMessage(getContext(), "APP_Access_cal"));
        
        alert.setPositiveButton(getMessage(getContext(), "APP_OK"), new DialogInterface.OnClickListener() {
            
            @SuppressLint("InlinedApi")
            public void onClick(DialogInterface arg0, int arg1)
            {
                try
                {
                    final Calendar cal = Calendar.getInstance();
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    // Start and end are each put under two key names with the same epoch
                    // millisecond values, and lastDate repeats the end time.
                    intent.putExtra("dtstart", Event.BEGIN_DATE.getTime());
                    intent.putExtra("dtend", Event.END_DATE.getTime());
                    intent.putExtra("beginTime", Event.BEGIN_DATE.getTime());
                    intent.putExtra("endTime", Event.END_DATE.getTime());
                    intent.putExtra("lastDate", Event.END_DATE.getTime());
                    intent.putExtra("title", Event.TITLE);
                    // Html.fromHtml turns the HTML description into styled text, so the calendar
                    // receives text and not raw markup.
                    intent.putExtra("description",
                            Html.fromHtml(Event.DESCRIPTION));
                    intent.putExtra("eventLocation", getAddress(Event));
                    // The time zone is the device default from Calendar.getInstance(), not one
                    // stored on the event.
                    intent.putExtra("eventTimezone", cal.getTimeZone().getID());
                    startActivity(intent);
                } catch (Exception ex)
                {
                }
            }
        });
        
        alert.setNegativeButton(getMessage(getContext(), "APP_Dont_allow"), null);
        
        alert.show();
    }
    
    /**
     * Routes taps for every view whose listener is this fragment; the ids not matched here fall to
     * the default case and do nothing.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgEditEvent:
                if (Event != null)
                    saveNativeCalendar();
                break;
            case R.id.imgMap:
                ShowMap(txtEventCity.getText().toString());
                break;
            case R.id.imgRegisterEvent:
                // With no user id, the login screen comes first. A logged-in user who is already
                // registered gets no action, because neither branch matches.
                if (!CommonFunctions.HasValue(GetUserID()))
                {
                    startLoginActivityForResult();
                }
                else if (!Event.IS_REG)
                {
                    String Url = Event.MEETING_URL;
                    if (CommonFunctions.HasValue(Url))
                    {
                        // The analytics event is sent before the registration page opens; with no
                        // URL, only the "no register link" alert is shown.
                        SendAnalytic("Register", Event.MEETING_CODE);
                        openURLInWebView(Url);
                    }
                    else
                    {
                        ShowAlert(getMessage(getContext(), "noRegisterlink"));
                    }
                }
                break;
            case R.id.llShare:
            	share();
                break;
            
            case R.id.txtEventURL:
                // Opens exactly the displayed text, which is the WEBSITE value set during
                // initialization.
                openURLInWebView(((TextView) v).getText().toString());
                break;
            case R.id.txtMoreInfo:
                // The More Info label is made visible only when UD_FIELD5 has a value, so this tap
                // normally has a URL to open.
                openURLInWebView(Event.UD_FIELD5);
                break;
            default:
                break;
        }
    }
    
    /**
     * Lists Facebook, Twitter and Email in that order. The click handler checks indexes 0, 1 and
     * 2, so the order of the array and of the checks must stay in step.
     */
    public void share()
    {
        final CharSequence[] items = { getMessage(getContext(), "APP_Facebook"),
        		getMessage(getContext(), "APP_Twitter"), getMessage(getContext(), "APP_Email") };
 
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getMessage(getContext(), "APP_Share_On"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item==0){
                	ShareFB();
                } else if(item==1){
                	Twitter_Dialog td;
					try {
						// The title is URL-encoded into the tweet intent's text parameter. UTF-8
						// is a charset every Java platform must support, so the catch is not
						// expected to run.
						td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text="+URLEncoder.encode(Event.TITLE, "UTF-8"));
						td.show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                	
                } else if(item==2){
                	// message/rfc822 asks the chooser for email-capable apps; the subject is the
                	// event title.
                	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                	emailIntent.setType("message/rfc822");
                	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL  , "");
                	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Event.TITLE);
                	// The body is the title followed by the app's share line, where getOrg
                	// supplies the share URL.
                	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Event.TITLE+".\n\n Shared from the "+ Constants.Org_Prefix+" Mobile App: "+ getOrg("APP_SHARE_URL"));
                	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
    public ShareLinkContent getShareContent()
    {
        // The link is the event's MEETING_URL when it is present and valid, and the org share URL
        // otherwise. The description always names the org share URL, and the title is the event
        // title.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(
                Uri.parse((CommonFunctions.HasValue(Event.MEETING_URL)
                        && isValidURL(Event.MEETING_URL)) ? Event.MEETING_URL
                        : getOrg("APP_SHARE_URL")))
                .setContentDescription("Shared from the "+ Constants.Org_Prefix+" Mobile App: "+ getOrg("APP_SHARE_URL")).setContentTitle(Event.TITLE)
                .build();
        return content;
    }
    
    @Override
    public void performOncreate()
    {
        
    }
    
    @Override
    public void ShowButtons()
    {
        // The listener goes on the activity's toolbar button each time ShowButtons runs. The URL
        // is checked again at click time before openApp receives it.
        getActivity().findViewById(R.id.imgOpenApp).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0)
                    {
                        // if android app URL exists
                        if (CommonFunctions.HasValue(Event.EVENT_APP_URL_ANDROID)
                                && isValidURL(Event.EVENT_APP_URL_ANDROID))
                        {
                            // open app
                        	openApp(getContext(), Event.EVENT_APP_URL_ANDROID);
                        }
                    }
                });
        super.ShowButtons();
    }
    
    /**
     * Returns true for every view, which consumes the long press, so the city label's ordinary
     * click handler does not also fire.
     */
    public boolean onLongClick(View arg0)
    {
        switch (arg0.getId())
        {
        
            case R.id.txtEventCity:
                // The dialog gets the event title and the same address string that the city label
                // shows.
                showAddressDialog(Event.TITLE, "", "", getAddress(Event), "");
                break;
            
            default:
                break;
        }
        return true;
    }
    
    /**
     * Joins the non-empty parts: street lines separated by ",\n", then "city, state - zip" on its
     * own line, then the country after "\n". For ADDRESS_1 "1 Main St", CITY "Springfield", ZIP
     * "12345" and COUNTRY "US", the result is "1 Main St,\nSpringfield - 12345\nUS". A null event
     * gives "".
     */
    public String getAddress(NewEventInfo event)
    {
        String address = "";
        if (event != null)
        {
            if (CommonFunctions.HasValue(event.ADDRESS_1))
            {
                address += event.ADDRESS_1;
            }
            if (CommonFunctions.HasValue(event.ADDRESS_2))
            {
                // Separators are added only when something is already in the string, so the result
                // never starts with a comma or a newline.
                if (CommonFunctions.HasValue(address))
                    address += ",\n";
                address += event.ADDRESS_2;
            }
            if ((CommonFunctions.HasValue(event.CITY))
                    || (CommonFunctions.HasValue(event.STATE_PROVINCE))
                    || (CommonFunctions.HasValue(event.ZIP)))
            {
                if (CommonFunctions.HasValue(address))
                    address += ",\n";
                
                if (CommonFunctions.HasValue(event.CITY))
                {
                    address += event.CITY;
                }
                
                if (CommonFunctions.HasValue(event.STATE_PROVINCE))
                {
                    if (CommonFunctions.HasValue(event.CITY))
                    {
                        address += ", ";
                    }
                    address += event.STATE_PROVINCE;
                }
                if (CommonFunctions.HasValue(event.ZIP))
                {
                    // " - " goes before the zip only when a city or state came before it; a lone
                    // zip appears without the dash.
                    if (CommonFunctions.HasValue(event.CITY)
                            || CommonFunctions.HasValue(event.STATE_PROVINCE))
                    {
                        address += " - ";
                    }
                    address += event.ZIP;
                }
            }
            if (CommonFunctions.HasValue(event.COUNTRY))
            {
                if (CommonFunctions.HasValue(address))
                    address += "\n";
                address += event.COUNTRY;
            }
        }
        return address;
    }
    
    /**
     * Opens a parser on the context, looks up the event with the meeting code, closes the parser
     * and returns what the lookup gave. The new object made first is replaced by that result.
     */
    public NewEventInfo getLocEventInfo(String meetingCode)
    {
        NewEventInfo event = new NewEventInfo();
        NewEventInfoParser eventInfoParser = new NewEventInfoParser(getContext());
        event = eventInfoParser.getEventFromMeetingCode(meetingCode);
        eventInfoParser.close();
        return event;
    }
}
