/*
 * Shows one alert from the local member-messages database in a fragment. The arguments set by
 * newInstance give the alert number and type; onViewCreated reads them, binds the views and calls
 * LoadAlertDetail, which fills the title, date and a WebView body. For appointment alerts, the
 * pipe-separated description becomes an HTML summary with Accept and Ignore buttons. Each button
 * posts a response to the InsertUpdateRecord service, and resRequest then updates the local row,
 * refreshes the alert count and rebinds the list. When the network is reachable, the alert's read
 * status is also posted in the background after loading.
 */
package com.lanleza;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.Databases.MemberMessagesDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.utility.ApplicationWebViewClient;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

public class AlertDetail  extends MainFragment {

	private TextView txtMessageDate;
	private WebView txtMessageDescription;
	private TextView txtMessageTitle;
	public static final int USER_MOBILE = 0;
	public static final int USER_DESKTOP = 1;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	public AlertDetail(){

	}
	/**
	 * Holds the ALERT_DESC of an appointment alert, set in LoadAlertDetail. resRequest passes it
	 * to UpdateStatus, so the callback depends on LoadAlertDetail having run for the current
	 * alert.
	 */
	private String Desc = "";
	/**
	 * Shared callback for both Accept and Ignore requests. Success is recognised when either the
	 * RESPONCE or the ERROR_MESSAGE field equals SUCCESS, ignoring case.
	 */
	RunnableResponce resRequest = new RunnableResponce() {
		@Override
		public void run() {
			// If the response is empty or has neither field, no message is shown and only
			// super.run() executes.
			if(CommonFunctions.HasValue(this.Response) && (CommonFunctions.HasValue(CommonFunctions.GetFieldFromXML(this.Response, "RESPONCE"))
					|| CommonFunctions.HasValue(CommonFunctions.GetFieldFromXML(this.Response, "ERROR_MESSAGE"))))
			{
				if(CommonFunctions.GetFieldFromXML(this.Response, "RESPONCE").equalsIgnoreCase("SUCCESS")
						|| CommonFunctions.GetFieldFromXML(this.Response, "ERROR_MESSAGE").equalsIgnoreCase("SUCCESS"))
				{
					MemberMessagesDB mem = new MemberMessagesDB(getActivity());
					// The click listeners set id; 0 (Accept) stores status "A", and any other id
					// stores "R".
					mem.UpdateStatus(GetUserID(),Desc,id==0?"A":"R");
					mem.close();
					((HomeScreen)getContext()).showAlertCount();
					AlertActivity ac = ((AlertActivity)getListFragment());
					ac.LastID = "";
					// On phones the detail is popped before the list is rebound; on tablets no
					// back navigation happens.
					if(!isTablet)
						onBackPressed();
					ac.Bind();
				}
				else
				{
					ShowAlert(CommonFunctions.GetFieldFromXML(this.Response, "RESPONCE"));
				}
			}
			super.run();
		}

	};

	/**
	 * Returns this same instance with the arguments attached, not a new fragment. It must be
	 * called before the view is created, because onViewCreated reads these arguments.
	 */
	public AlertDetail newInstance(String ALERT_NUM, String ALERT_TYPE) {
		Bundle bundle = new Bundle();
		bundle.putString("ALERT_TYPE", ALERT_TYPE );
		bundle.putString("ALERT_NUM", ALERT_NUM );
		AlertDetail fragment = this;
		fragment.setArguments(bundle);
		return fragment;
	}
	private String MESSAGE_ID;
	private String ALERT_TYPE;
	/**
	 * Reads only the first row the query returns. It needs getView() to be non-null, which is why
	 * it runs from onViewCreated.
	 */
	void LoadAlertDetail() {
		MemberMessagesDB mem = new MemberMessagesDB(getActivity());
		Cursor c =  mem.MemberMessagesFetch(MESSAGE_ID,ALERT_TYPE);
		TextView txtAccept=(TextView)getView().findViewById(R.id.txtAccept);
		TextView txtIgnore=(TextView)getView().findViewById(R.id.txtIgnore);
		// The Accept/Ignore row starts hidden; only an appointment alert with a non-empty
		// description shows it.
		getView().findViewById(R.id.LLReqButtons).setVisibility(View.GONE);
		txtAccept.setText(getMessage(getContext(),"APP_Accept"));
		txtIgnore.setText(getMessage(getContext(),"APP_Ignore"));
		if(c != null && c.getCount() > 0)
		{
			c.moveToFirst();

			txtMessageTitle.setText( c.getString(c.getColumnIndex("ALERT_TITLE")));
			txtMessageTitle.setTextColor(labelColor);
			txtMessageDate.setVisibility(View.VISIBLE);
			// SENT_DATE is parsed with the yyyy-MM-dd'T'HH:mm:ss pattern, then shown in the user's
			// date format and hour format joined by a space.
			txtMessageDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat()+" "+getCurrentHourFormat(), CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", c.getString(c.getColumnIndex("SENT_DATE")))));
			getView().setTag(c.getString(c.getColumnIndex("ALERT_NUM")));

			if(c.getString(c.getColumnIndex("ALERT_TYPE")).equalsIgnoreCase("APPOINTMENTS"))
			{
				Desc= c.getString(c.getColumnIndex("ALERT_DESC"));
				if(CommonFunctions.HasValue(Desc))
				{
					String Detail="";
					// The pipe is escaped because split takes a regex. Field 0 is the record id
					// used by the buttons, and fields 1 to 5 are event, start, end, location and
					// invited. For example, "17|Review|A|B||Carol" gives Event, Start and End
					// lines, skips the empty location, then adds Invited. Since split drops
					// trailing empty strings, each index is checked against the length, and every
					// value is HTML-escaped.
					String[] Det = Desc.split("\\|");
					if(Det.length>1 && CommonFunctions.HasValue(Det[1]))
					{
						Detail += "<b>"  +getMessage(getContext(), "App_Event_Colon")+"</b> "+ TextUtils.htmlEncode(Det[1]);
					}
					if(Det.length>2 && CommonFunctions.HasValue(Det[2]))
					{
						Detail += "</br><b>"  +getMessage(getContext(), "APP_StartDate_Colon")+"</b> "+ TextUtils.htmlEncode(Det[2]);
					}
					if(Det.length>3 && CommonFunctions.HasValue(Det[3]))
					{
						Detail += "</br><b>"  +getMessage(getContext(), "APP_EndDate_Colon")+"</b> "+TextUtils.htmlEncode(Det[3]);
					}
					if(Det.length>4 && CommonFunctions.HasValue(Det[4]))
					{
						Detail += "</br><b>"  +getMessage(getContext(), "APP_Location_Colon")+"</b> "+TextUtils.htmlEncode(Det[4]);
					}
					if(Det.length>5 && CommonFunctions.HasValue(Det[5]))
					{
						Detail += "</br><b>"  +getMessage(getContext(), "APP_Invited_Colon")+"</b> "+TextUtils.htmlEncode(Det[5]);
					}

					// A null base URL is used, with about:blank as the history URL.
					txtMessageDescription.loadDataWithBaseURL(null,Detail, "text/html", "utf-8", "about:blank");
					getView().findViewById(R.id.LLReqButtons).setVisibility(View.VISIBLE);
					txtAccept.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
					txtIgnore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
					// Det[0] always exists because Desc is non-empty here; both buttons carry it
					// as a tag, and their listeners read it back.
					txtAccept.setTag(Det[0]);

					txtAccept.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both listeners write object and id on the one shared resRequest
							// before sending, so the callback knows which answer was sent.
							resRequest.object = v.getTag().toString();
							resRequest.id = 0;
							WSResponce WS = new WSResponce(getContext());
							WSRequest wrSession =  new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", resRequest,WSResponce.METHOD_POST);
							String Xml = CommonFunctions.getMeetAppntReqParam(v.getTag().toString(), GetUserID(), "A");
							String requestBody = CommonFunctions.getRequestBody(getString(R.string.RespondAppointment), "", "",Xml );
							wrSession.AddParameters("request body", requestBody);
							wrSession.SetUploadJsonResponce(true);
							WS.AddRequest(wrSession);
							WS.Start();

						}
					});
					txtIgnore.setTag(Det[0]);
					txtIgnore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							resRequest.object = v.getTag().toString();
							resRequest.id = 1;
							WSResponce WS = new WSResponce(getContext());
							WSRequest wrSession =  new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", resRequest,WSResponce.METHOD_POST);
							String Xml = CommonFunctions.getMeetAppntReqParam(v.getTag().toString(), GetUserID(), "R");
							String requestBody = CommonFunctions.getRequestBody(getString(R.string.RespondAppointment), "", "",Xml );
							wrSession.AddParameters("request body", requestBody);
							wrSession.SetUploadJsonResponce(true);
							WS.AddRequest(wrSession);
							WS.Start();

						}
					});



				}
			}
			else
			{
				// For non-appointment alerts, both the [ENID] and U_S_E_R_I_D placeholders are
				// replaced with the user's ENID; a missing description becomes an empty page.
				String Text = c.getString(c.getColumnIndex("ALERT_DESC"));
				if(CommonFunctions.HasValue(Text)){
					 Text =Text.replace("[ENID]", GetUserENID() + "");
					 Text =Text.replace("U_S_E_R_I_D", GetUserENID() + "");
				} 
				else
					Text = "";
				
				txtMessageDescription.loadDataWithBaseURL(null,Text, "text/html", "utf-8", "about:blank");
			}
			// The status update is posted only when the network is reachable; otherwise it is
			// skipped, with no retry here.
			if(CommonFunctions.checkNetworkRechability(getActivity())) 
				UpdateMemberAlertStatus(c.getString(c.getColumnIndex("ALERT_NUM")));
		}
		else
		{
			// When no row matches, the title, body and date are cleared rather than left from a
			// previous alert.
			txtMessageTitle.setText("");
			txtMessageDescription.loadDataWithBaseURL(null,"", "text/html", "utf-8", null);
			txtMessageDate.setText("");
		}
		
		// The cursor is deactivated and the database closed on both the found and not-found paths.
		mem.cursorDeactivate(c);
		mem.close();
	}
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		trackView("Alert Details");
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The layout is inflated without a parent, so match-parent layout params are set on it
		// explicitly.
		View view = inflater.inflate(R.layout.alert_detail, null);
		view.setLayoutParams(lp);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		ChangeFontSize = false;
		setHeader = false;
		Bundle bundle = getArguments();
		// getArguments() must be non-null, so newInstance has to be called before this fragment is
		// shown.
		MESSAGE_ID = bundle.getString("ALERT_NUM");
		ALERT_TYPE = bundle.getString("ALERT_TYPE");
		SubCode = getValueIfNotNull(MESSAGE_ID);
		txtMessageTitle = (TextView) (view).findViewById(R.id.txtMessageTitle);		
		txtMessageDescription = (WebView) (view).findViewById(R.id.txtMessageDescription);
		txtMessageDate = (TextView) (view).findViewById(R.id.txtMessageDate);
		
		txtMessageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 3);
		txtMessageDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize );
		
		txtMessageDescription.getSettings().setMinimumFontSize((int) (Constants.FontSize));
		// JavaScript is enabled for the alert HTML, and page navigation goes through
		// ApplicationWebViewClient with the user id.
		txtMessageDescription.getSettings().setJavaScriptEnabled(true);
	    txtMessageDescription.setWebViewClient(new ApplicationWebViewClient(GetUserID(),false));
		
		LoadAlertDetail();
		
	}
	
	/**
	 * Appointment alerts send appointment parameters with "1" to the UpdateApptAlertStatus
	 * request; other types send the device name, "R", the id and the user id to
	 * UpdateMemberAlerts. The null callback means the background result is not handled here.
	 */
	private void UpdateMemberAlertStatus(String ID) {
		WSResponce WS = new WSResponce(getContext());
		WSRequest wrSession = new  WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", null,WSResponce.METHOD_POST);
		String param = ALERT_TYPE.equalsIgnoreCase("APPOINTMENTS")?CommonFunctions.getMeetApptAlertParam(ID, GetUserID(), "1"):
		CommonFunctions.getMemberAlertParam(Build.DEVICE, "R", ID, GetUserID());
		String requestBody = CommonFunctions.getRequestBody(ALERT_TYPE.equalsIgnoreCase("APPOINTMENTS")?getResourceString(R.string.UpdateApptAlertStatus, this):
		getResourceString(R.string.UpdateMemberAlerts, this),"", "", param);
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);
		WS.AddRequest(wrSession);
		WS.StartInBackGround();
	}
	@Override
	protected void StartAds() {
		super.StartAds();
	}
	@Override
	public void performOncreate() {
	}

}
