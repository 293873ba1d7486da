/*
 * Shows an event's "More" menu as a list and opens the screen that matches the tapped entry.
 * performOncreate either requests the item list from the web service or redraws from the cached
 * eventMoreList. startDrawing parses the response, sorts it, prepends fixed entries and binds
 * EventMoreAdapter, which reads the same list. Each row's click handler picks a target from the
 * item's Type and Security, and the inEventMoreDetail flag then decides whether event buttons and
 * ads are hidden. The map field stops the map detail from being presented twice until performBack
 * clears it.
 */
package com.lanleza.Events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventSponsorDB;
import com.lanleza.GameZone.GameList;
import com.lanleza.GameZone.PhotoGallery;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.ShowWebViewActivity;
import com.lanleza.SmartScan.QrCodeSS;
import com.lanleza.SmartScan.QrSessionList;
import com.lanleza.TabStacker.TabStacker;
import com.lanleza.bean.EventMoreDetail;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.EventMoreParser;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.MapMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventMoreActivity extends BaseEventDetailFragment {
	/**
	 * Filled by startDrawing and read directly by EventMoreAdapter; while it is empty,
	 * performOncreate fetches from the server instead of redrawing.
	 */
	private List<EventMoreDetail> eventMoreList = new ArrayList<EventMoreDetail>();
	private LayoutInflater inflater;
	private LinearLayout llContentMain;
	private String strHeader;
	private String JoinUrl;
	/**
	 * Set by click branches that open a detail screen; after dispatch it triggers hiding of event
	 * buttons and ads and recording LastID.
	 */
	private boolean inEventMoreDetail=false;
	/**
	 * Non-null once the map callback has presented a map; performBack sets it back to null so the
	 * next map response can be shown.
	 */
	private MapMarker map;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The tint is stored before any row is drawn because getView uses ImageColor to colour
		// bundled icons.
		ImageColor=Constants.EventImagecolor;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		trackView("Event More - "+GetEventCode());
		SubModule="More";
		// Cleared on every view creation; the row click handler later stores the tapped item's ID
		// here.
		LastID="";
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ChangeFontSize=false;
		Header = getMessage(getContext(), "APP_More");
		setHeader(Header);
		// On tablets the detail pane is hidden and the list pane shown, so the More list takes the
		// full width.
		if (isTablet) {
			is5050View = false;
			HomeScreen.LLTabDetail.setVisibility(View.GONE);
			getHomeInstance().ResetListDetailWidth();
			HomeScreen.LLTabList.setVisibility(View.VISIBLE);
		}
		return v;
	}


	@Override
	public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
		super.onTabFragmentPresented(presentReason);
		// Only a back navigation resets selection and pane layout; other present reasons keep the
		// current state.
		if (presentReason == TabStacker.PresentReason.BACK) {
			LastID="";
			toggleEventButtons();
			if (isTablet) {
				is5050View = false;
				HomeScreen.LLTabDetail.setVisibility(View.GONE);
				getHomeInstance().ResetListDetailWidth();
				HomeScreen.LLTabList.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The container must be looked up before performOncreate, because startDrawing adds its
		// views to llContentMain.
		llContentMain = (LinearLayout) getView().findViewById(R.id.LLItemLists);
		performOncreate();
		super.onViewCreated(view, savedInstanceState);
	}
	
	private RunnableResponce startDrawing = new RunnableResponce() {
		@Override
		public void run() {
			// Clearing first stops repeated draws from stacking a second list under the first.
			llContentMain.removeAllViews();
			if (eventMoreList != null) {
				eventMoreList.clear();
			}
			if (CommonFunctions.HasValue(Response)) {
				EventMoreParser eventEventMoreParser = new EventMoreParser(Response,getContext());
				// The parser's list replaces the field, so the adapter created below reads the new
				// list.
				eventMoreList = eventEventMoreParser.GetList();
				Comparator<Object> comperator = new Comparator<Object>() {
					@Override
					public int compare(Object object1, Object object2) {
						// Sorts ascending by SortOrder: items with 3 and 7 give -4, so the item
						// with 3 comes first.
						return ((EventMoreDetail) object1).SortOrder - ((((EventMoreDetail) object2).SortOrder));
					}
				};

				Collections.sort(eventMoreList, comperator);
			}
			// Fixed entries shown ahead of the server-provided items
			eventMoreList.add(0, new EventMoreDetail(getMessage(getContext(), "APP_Information"), "INFORMATION", R.drawable.event_info));
			// Insert positions depend on each other: with speakers enabled and sponsors stored,
			// the list begins Information, Speakers, Sponsors; without speakers, Sponsors goes to
			// index 1.
			if (getHomeInstance().isSpeakerinMore())
				eventMoreList.add(1, new EventMoreDetail(getMessage(getContext(), "APP_Speakers"), "SPEAKERS", R.drawable.speak_icon));
			if (new EventSponsorDB(getContext()).GetCount() > 0)
				eventMoreList.add(getHomeInstance().isSpeakerinMore() ? 2 : 1, new EventMoreDetail(getMessage(getContext(), "APP_Sponsor"), "EVENT_SPONSORS", R.drawable.event_sponsors));
			LinearLayout.LayoutParams Titleparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			if (eventMoreList.size() > 0) {
				LinearLayout llListMain = new LinearLayout(getContext());
				ListView llList = new ListView(getContext());
				llList.setCacheColorHint(Color.WHITE);
				Header = getMessage(getContext(), "APP_More");
				llListMain.setBackgroundResource(R.drawable.round_corner_with_border);
				llListMain.setLayoutParams(Titleparam);

				// Converts 6dp and 1dp to pixels for vertical and horizontal margins around the
				// list.
				int Mar = CommonFunctions.convertDpToPixel(6.0F, getContext());
				int Mar1 = CommonFunctions.convertDpToPixel(1.0F, getContext());
				Titleparam.setMargins(Mar1, Mar, Mar1, Mar);
				llList.setLayoutParams(Titleparam);
				llListMain.addView(llList);

				llContentMain.addView(llListMain);

				llList.setAdapter(new EventMoreAdapter());

			} else {
				TextView txtMessage = new TextView(getContext());
				int i;
				if (isTablet) {
					i = Constants.TabletFontSize;
				}
				else {
					i = Constants.FontSize;
				}
				// The empty-state message is drawn 5sp larger than the base font for the device
				// type.
				i += 5;
				txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
				txtMessage.setLayoutParams(Titleparam);
				txtMessage.setGravity(Gravity.CENTER);
				txtMessage.setTypeface(Typeface.DEFAULT_BOLD);
				txtMessage.setText(getMessage(getContext(), "noRecord"));
				llContentMain.addView(txtMessage);
			}
			// Ads restart after each redraw.
			StartAds();
		}
	};

	/**
	 * Binds rows straight to eventMoreList, so any replacement of that field must be followed by a
	 * new adapter.
	 */
	class EventMoreAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return eventMoreList.size();
		}


		@Override
		public Object getItem(int arg0) {
			return eventMoreList.get(arg0);
		}


		@Override
		public long getItemId(int arg0) {
			// All rows report id 0; rows are identified by position and by the tag set in getView.
			return 0;
		}


		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			// A fresh row is inflated on every call and the recycled arg1 is not reused.
			View view = inflater.inflate(R.layout.event_more_item, null);
			try {
				EventMoreDetail eventMore = (EventMoreDetail) getItem(arg0);

				ImageView imgMoreImage = (ImageView) view.findViewById(R.id.imgMoreImage);
				TextView txtMoreTitle = (TextView) view.findViewById(R.id.txtMoreTitle);
				txtMoreTitle.setText(eventMore.Title);
				txtMoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.TabletFontSize);
				// ImageResource of -1 marks a server item whose image is loaded from its Image
				// URL; the fixed entries carry drawable ids instead.
				if (eventMore.ImageResource == -1)
					imageLoader.displayImage(eventMore.Image, imgMoreImage, options,overrideColorImage);
				else{
					imgMoreImage.setImageDrawable(GetDrawable(eventMore.ImageResource,ImageColor));
				}
				ImageView imgLock = (ImageView) view.findViewById(R.id.imgLock);
				// Items with Security above 1 show a lock icon.
				if (eventMore.Security > 1)
					imgLock.setVisibility(View.VISIBLE);
				else
					imgLock.setVisibility(View.INVISIBLE);
				// The click listener reads the item back from this tag, not from the position.
				view.setTag(eventMore);
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventMoreDetail event = (EventMoreDetail) v.getTag();
						// SubCode is set before any branch so whichever screen opens sees the
						// current item's code.
						SubCode=getSubCodeValue(event,event.ID);
						// Branch order matters: known Types are matched first, and only unmatched
						// items reach the Security checks and the generic ShowDetail fallback.
						if (event.Type.equalsIgnoreCase("INFORMATION")) {
							EventInfoActivity eventInfo = new EventInfoActivity();
							eventInfo.Header = event.Title;
							inEventMoreDetail=true;
							ShowDetailView(eventInfo, event.Title);
						}
						
						else if (event.Type.equalsIgnoreCase("ATTENDEES")) {
							// Users without an ID are sent to login; signed-in users must also be
							// registered for the event to see attendees.
							if (!CommonFunctions.HasValue(GetUserID()))
								startLoginActivityForResult();
							else if (isREGInEvent()) {
								inEventMoreDetail=true;
								AttendeesActivity att= new  AttendeesActivity();
								att.Header=event.Title;
								inEventMoreDetail=true;
								ShowDetailView(att, event.Title);
							} else {
								ShowAlert(getMessage(getContext(), "NotRegInSession"));
							}
						}
						else if (event.Type.equalsIgnoreCase("MAPS")) {
							// The map is not opened here; the address request runs asynchronously
							// and the run callback presents the map when the response arrives.
							inEventMoreDetail=true;
							strHeader=event.Title;
							WSResponce WS = new WSResponce(getContext());
							WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", run, WSResponce.METHOD_POST);
							String param = CommonFunctions.getMeetingParam(GetEventCode());
							String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMoreAddress), "", param);
							wrSession.AddParameters("request body", requestBody);
							wrSession.SetUploadJsonResponce(true);
							WS.AddRequest(wrSession);
							WS.Start();
						} else if (event.Type.equalsIgnoreCase("SMART_SCAN")) {
							// Signed-out users go to login, staff choose between check-in and
							// general scanning, and all others go straight to the QR scanner.
							if (!CommonFunctions.HasValue(GetUserID()))
								startLoginActivityForResult();
							else if (isStaff()) {
								showStaffAlert(event.Title);								
							} else {
								inEventMoreDetail=true;
								ShowDetailView(new QrCodeSS(), event.Title);
							}
						} else if (event.Type.equalsIgnoreCase("GAME_ZONE")) {
							inEventMoreDetail=true;
							ShowDetailView(new GameList(), event.Title);
						} else if (event.Type.equalsIgnoreCase("GALLERY")) {
							inEventMoreDetail=true;
							ShowDetailView(new PhotoGallery(), event.Title);
						} else if (event.Type.equalsIgnoreCase("SPEAKERS")) {
							ShowDetailView(new SpeakersListActivity(), event.Title);
						} else if (event.Type.equalsIgnoreCase("EVENT_SPONSORS")) {
							inEventMoreDetail=true;
							ShowDetailView(new SponsorListActivity(), event.Title);
						} else if (event.Type.equalsIgnoreCase("TRAVEL_INFO") && !CommonFunctions.HasValue(event.URL) &&  !CommonFunctions.HasValue(event.Contents)) {
							inEventMoreDetail=true;
							ShowDetail("1", event);
						}
						else if (event.Security > 1 && GetUserSecurity() == 0) {
							startLoginActivityForResult();
							
						} else if (event.Security > 1 && event.Security > GetUserSecurity()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setTitle(getMessage(getContext(),"MemberAlert"));
							
							JoinUrl = ((HomeScreen) getContext()).getOrg("USER_JOIN_URL");
							// A JoinUrl containing "http" gives OK and Cancel buttons, with OK
							// opening the browser; a non-empty value without it is shown as the
							// message; an empty value shows a generic members-only message.
							if (CommonFunctions.HasValue(JoinUrl) && JoinUrl.contains("http")) {
								builder.setPositiveButton(getMessage(getContext(), "APP_OK"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										hideEventButtons();
										SendAnalytic("Join", "More", "");
										String Url =JoinUrl;
										// Both placeholder forms are replaced with the user's ENID
										// before the URL is opened.
										Url=Url.replace("[ENID]", "" + GetUserENID());
										Url=Url.replace("U_S_E_R_I_D", "" + GetUserENID());
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
										startActivity(intent);
									}
								});
								builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
								builder.setMessage(getMessage(getContext(), "joinMemberMsg"));
							} else {
								if (CommonFunctions.HasValue(JoinUrl)) {
									builder.setMessage(JoinUrl);
								} else {
									builder.setMessage(getMessage(getContext(), "memberOnlyResource"));
									builder.setNeutralButton(getMessage(getContext(), "APP_OK"), null);
								}
							}
							builder.show();
						} else {
							inEventMoreDetail=true;
							ShowDetail("2", event);
						}
						// Runs after every branch, but acts only when a branch set
						// inEventMoreDetail.
						if (inEventMoreDetail) {
							hideEventButtons();
							hideAds();
							LastID = event.ID;
							hideAds();
						}
					}

					
				});
				// On phones the separator under the last row is hidden.
				if (!isTablet && arg0 == eventMoreList.size() - 1) {
					LinearLayout llSeperatorLine = (LinearLayout) view.findViewById(R.id.llSeperatorLine);
					llSeperatorLine.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("test", e.toString());
			}
			return view;
		}

	}



	/**
	 * Posts the GetEventMore request for the current event; startDrawing runs with the response.
	 */
	private void ExecuteEvent() {
		WSResponce WS = new WSResponce(getContext());
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode() + "EventMoreList",
				startDrawing, WSResponce.METHOD_POST);
		String param = CommonFunctions.getEventMoreReqParam(GetEventCode());
		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetEventMore), "", param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.Start();
	}

	@Override
	public void goNxt() {
		super.goNxt();
		performOncreate();

	}

	/**
	 * Returns false when no user ID is stored or the user lookup throws; otherwise it returns the
	 * stored IS_STAFF value.
	 */
	public boolean isStaff() {
		boolean staff=false;
		try{
			if (CommonFunctions.HasValue(GetUserID())) {
				UserInfoParser parser = new UserInfoParser(getContext());
				UserInfo info = parser.getUserFromID(GetUserID());
				staff=info.IS_STAFF;
				parser.close();
			}
		}
		catch (Exception e){
		}
		return staff;
	}

	/**
	 * Staff pick a mode: the positive button opens the session check-in list, the negative opens
	 * the general QR scanner, and both open under the tapped item's title.
	 */
	private void showStaffAlert(final String header) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		String title = getMessage(getContext(), "alertTitle");
		if(CommonFunctions.HasValue(title)){
			builder.setTitle(title);
		}

		builder.setPositiveButton(getMessage(getContext(), "APP_CheckIn"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inEventMoreDetail=true;
				ShowDetailView(new QrSessionList(), header);
			}
		});

		builder.setNegativeButton(getMessage(getContext(), "APP_General"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				inEventMoreDetail=true;
				ShowDetailView(new QrCodeSS(), header);
			}
		});
		builder.setMessage(getMessage(getContext(), "APP_StaffAlert"));
		builder.show();
	}

	/**
	 * "2" shows the item's URL, with placeholders filled, when it contains "http", and otherwise
	 * its Contents; "1" builds an HTML address link for the event. Any other value passes an empty
	 * string to the web view.
	 */
	void ShowDetail(String SelectedItem, final EventMoreDetail eventMore) {
		String Data="";
		if (SelectedItem.equals("2")) { //More
			if (CommonFunctions.HasValue(eventMore.URL) && eventMore.URL.contains("http")) {
				// The replacements are written back into the item, so the list entry keeps the
				// filled-in URL afterwards.
				eventMore.URL=eventMore.URL.replace("[ENID]", GetUserENID());
				eventMore.URL=eventMore.URL.replace("U_S_E_R_I_D", GetUserENID());
				eventMore.URL=eventMore.URL.replace("E_V_E_N_T_I_D", ""+ GetEventCode());
				Data=eventMore.URL;
			} else {
				Data=eventMore.Contents;
			}
		} else if (SelectedItem.equals("1")) {
			NewEventInfo event = getEventInfo();
			Data="<a href=\"disMap://"+getAddressForMap(event)+"\">"
					+ " <span style=\"font-family: Arial, Verdana, Helvetica, " +
					"sans-serif, Calibri; font-size: 16px; line-height: 22px; text-align: left; \">"+
					"<b style=\"margin: 0px; padding: 0px; \">"
					+ (CommonFunctions.HasValue(event.ADDRESS_1)?event.ADDRESS_1:"")
					+ "</b></span><span style=\"font-family: Arial, Verdana, Helvetica," +
					" sans-serif, Calibri; font-size: 16px; line-height: 22px; text-align: left; \"><br/> "
					+ (CommonFunctions.HasValue(event.CITY)?event.CITY:"")+(CommonFunctions.HasValue(event.STATE_PROVINCE)?", "+event.STATE_PROVINCE+"<br/> ":"")
					+ (CommonFunctions.HasValue(event.COUNTRY)?event.COUNTRY:"")+ "<br/> "
					+ (CommonFunctions.HasValue(event.ZIP)?event.ZIP:"") + "</a>";
		}
		ShowWebViewActivity sd = new ShowWebViewActivity().newInstance(Data, eventMore.Title);
		// Ad display is switched off in shared preferences before the detail opens.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		trackView("Event More Details - "+GetEventCode());
		ShowDetailView(sd, eventMore.Title);
	}

	/**
	 * Joins the non-empty parts with ", ", e.g. ADDRESS_1 "1 Main", no CITY, STATE_PROVINCE "CA",
	 * ZIP "90001" gives "1 Main, CA, 90001".
	 */
	private String getAddressForMap(NewEventInfo event){
		String address ="";
		if(CommonFunctions.HasValue(event.ADDRESS_1)){
			address=event.ADDRESS_1;
		}
		if(CommonFunctions.HasValue(event.CITY)){
			address=(CommonFunctions.HasValue(address)?address+", ":"")+event.CITY;
		}
		if(CommonFunctions.HasValue(event.STATE_PROVINCE)){
			address=(CommonFunctions.HasValue(address)?address+", ":"")+event.STATE_PROVINCE;
		}
		if(CommonFunctions.HasValue(event.COUNTRY)){
			address=(CommonFunctions.HasValue(address)?address+", ":"")+event.COUNTRY;
		}
		if(CommonFunctions.HasValue(event.ZIP)){
			address=(CommonFunctions.HasValue(address)?address+", ":"")+event.ZIP;
		}
		return address;
	}

	public void RebindList(){
		ShowList(true);
		RemoveMap();
	}
	
	/**
	 * Presents the map only while map is null, so a repeated response does nothing until
	 * performBack resets the field.
	 */
	RunnableResponce run = new RunnableResponce() {

		@Override
		public void run() {
			if (map == null) {
				RemoveMap();
				map = new MapMarker().newInstance(Response);
				map.Header = strHeader;
				trackView("Event Map - "+GetEventCode());
				ShowDetailView(map, strHeader);
			}
		}

	};
	
	@Override
	public boolean performBack() {
		// Clearing map here lets the next map request present a fresh map.
		map=null;
		boolean Success = false;
		// Header, ads and buttons are restored only when the back press leaves no detail open; the
		// method always returns false.
		if (!inDetail()) {
			Header = getMessage(getContext(), "APP_More");
			setHeader(Header);
			StartAds();
			getHomeInstance().ResetButtonExceptMenu();
			// The menu button returns on tablets in module 3 and on any device in module 30.
			if ((isTablet && HomeScreen.CurrentModule == 3) || (HomeScreen.CurrentModule == 30)) {
				ShowMenuButton();
			}
			toggleEventButtons();
		}
		return Success;
	}
	
	@Override
	public void performOncreate() {
		// An empty list means no data has been loaded yet, so the server is queried; otherwise the
		// cached items are redrawn without a request.
		if (eventMoreList.size() < 1) {
			ExecuteEvent();
		} else {
			startDrawing.run();
		}
	}
	
	@Override
	public void LoadDetailFragment(MainFragment f) {
		super.LoadDetailFragment(f);
		// On tablets a loaded detail also shows the back button and the detail pane.
		if (isTablet) {
			ShowBackButtonInTablet();
			ShowDetail();
		}
	}
}
