/*
 * Shows one connection's profile inside a detail fragment and drives the connect-request workflow
 * for it. initializeConnect loads the person from ConnectAttendeesDB by the "ID" argument and
 * fills in the picture and name. ChangeDetail then reads the stored request status into Status and
 * isSend, and uses them to show message, email and call actions. ChangeButtons maps the same two
 * fields to the request, add-to-contacts, disconnect/block and unblock controls. Clicks send
 * web-service requests whose callbacks write the new status to RequestsDB and rerun
 * initializeConnect, so every state change redraws from the local database.
 */
package com.lanleza.Member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Connect.MessageDetail;
import com.lanleza.Databases.ConnectAttendeesDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MemberProfileActivity extends BaseEventDetailFragment implements View.OnClickListener {

	private DisplayImageOptions optionsPro;
	private LinearLayout lReq, lAdd, lDisconnect;
	private TextView txtReq, txtAdd, txtDisconnect,txtUnBlock,txtBlocked;
	public static final int EVENT = 1;
	public static final int CONTACTS = 3;
	private String MemberID;
	private UserInfo UserConn = null;
	/**
	 * First letter, upper-cased, of the stored REQUEST_STATUS. A space means no usable status was
	 * read; ChangeButtons handles 'D', 'R', 'S', 'P', 'A' and the space.
	 */
	private char Status = ' ';
	/**
	 * True when the stored request's SENDERID equals the current user's ID. It decides between the
	 * unblock link and the "you are blocked" notice, and whether a pending request shows as sent.
	 */
	private boolean isSend=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place when the base class's onCreate
		// runs.
		is5050View = true;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores the arguments on this same instance and returns it rather than creating a new
	 * fragment. onCreateView reads "ID" back; "isCompany" is only stored here.
	 */
	public MemberProfileActivity newInstance(String ID, boolean isCompany) {
		
		Bundle bundle = new Bundle();
		bundle.putString("ID", ID);
		bundle.putBoolean("isCompany", isCompany);
		this.setArguments(bundle);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		ImageColor = Constants.Eventbrandcolor;
		// Arguments come from newInstance, so that call must happen before the fragment is shown.
		MemberID = getArguments().getString("ID");
		View view = inflater.inflate(R.layout.member_detail, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Header = getMessage(getContext(), "APP_Profile");
		// Tablets put the header in the 50/50 detail pane; phones use the normal header.
		if (isTablet) {
			setHeader = false;
			Set5050ViewDetailHeader(Header);
		} else
			setHeader(Header);
		return view;
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ChangeFontSize = false;
		// An empty picture URL or a failed load falls back to the profile icon tinted with the
		// brand color. RGB_565 uses two bytes per pixel instead of four.
		optionsPro = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(GetDrawable(R.drawable.icon_profile, brandcolor))
				.showImageOnFail(GetDrawable(R.drawable.icon_profile, brandcolor))
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Must run before the listeners below are attached, because it is what assigns lAdd, lReq
		// and lDisconnect.
		initializeConnect();
		lAdd.setOnClickListener(this);
		lReq.setOnClickListener(this);
		lDisconnect.setOnClickListener(this);
		getView().findViewById(R.id.txtUnBlock).setOnClickListener(this);
		
		// Applies the current orientation once at start, so the tablet button row matches without
		// waiting for a rotation.
		if(getContext()!=null)
			onConfigurationChanged(getContext().getResources().getConfiguration());

		// Request-based connections get "Disconnect" and others get "Block"; onClick uses the same
		// flag to choose the confirmation text.
		if(UserConn != null && UserConn.cCONNECT_THRO_REQUEST)			
			txtDisconnect.setText(getMessage(getContext(), "APP_Disconnect"));
		else
			txtDisconnect.setText(getMessage(getContext(), "APP_Block"));
			
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void PerformLogout() {
		ConnectDetailLogout();
		super.PerformLogout();
	}
	
	/**
	 * Rebuilds the whole screen from local data. It is rerun after request callbacks, push
	 * notifications and performOncreate. Any exception is swallowed, so the screen stays as far as
	 * it got.
	 */
	private void initializeConnect() {

		try {
			lReq = (LinearLayout) getView().findViewById(R.id.lReq);
			lAdd = (LinearLayout) getView().findViewById(R.id.lAdd);
			lDisconnect = (LinearLayout) getView().findViewById(R.id.lDisconnect);
			txtReq = (TextView) getView().findViewById(R.id.txtReq);
			txtAdd = (TextView) getView().findViewById(R.id.txtAdd);
			txtDisconnect = (TextView) getView().findViewById(R.id.txtDisconnect);
			txtUnBlock = (TextView) getView().findViewById(R.id.txtUnBlock);
			txtUnBlock.setText(getMessage(getContext(), "APP_Unblock"));
			txtBlocked = (TextView) getView().findViewById(R.id.txtBlocked);
			
			txtBlocked.setText(getMessage(getContext(), "APP_YouAreBlock"));
			txtAdd.setText(getMessage(getContext(), "APP_Add_to_Contacts"));
			txtReq.setText(getMessage(getContext(), "APP_Send_Request"));
			
			
			// The database is closed right after the single lookup; UserConn is null when MemberID
			// is not stored.
			ConnectAttendeesDB cdb = new ConnectAttendeesDB(getContext());
			UserConn = cdb.getFromID(MemberID);
			cdb.close();

			changeFontSize(getContext());

			if (UserConn != null) {
				imageLoader.displayImage(UserConn.cPICTURE,	(ImageView) getView().findViewById(R.id.imgUser), optionsPro, overrideColorImage);

				TextView txtName  =(TextView) getView().findViewById(R.id.txtUserName);
				txtName.setText(UserConn.cCONNECT_NAME);
				ChangeDetail();
			} else {
				// With no stored person, the entire profile scroll view is hidden.
				getView().findViewById(R.id.svMyProfile).setVisibility(View.GONE);
			}
			
			ChangeButtons();			

			isTablet = false;
			isTablet = CommonFunctions.isTablet(getContext());
		} catch (Exception ex) {
		}
	}

	/**
	 * Status is only overwritten when the cursor has rows and a non-empty value. The contact
	 * actions appear only for own contacts or accepted ('A') connections.
	 */
	void ChangeDetail() {
		RequestsDB rdb = new RequestsDB(getContext());
		Cursor c = rdb.GetStatus(UserConn.ID);
		if (c != null && c.getCount() > 0) {
			String s = MainDB.getString(c, "REQUEST_STATUS");
			isSend = MainDB.getString(c, "SENDERID").equals(GetUserID());
			// For example, a stored "accepted" becomes 'A'.
			if (CommonFunctions.HasValue(s))
				Status = CommonFunctions.convertStringToUpperCase(s).charAt(0);
		}
		rdb.cursorDeactivate(c);
		rdb.close();

		if (CommonFunctions.HasValue(UserConn.cPROFILE_DESCRIPTION)) {
			
			getView().findViewById(R.id.LLSepraterLine1).setVisibility(View.VISIBLE);
			
			TextView txtDesc = (TextView) getView().findViewById(R.id.txtDescription);
			txtDesc.setVisibility(View.VISIBLE);
			txtDesc.setText(UserConn.cPROFILE_DESCRIPTION);
		}
		LinearLayout lEmail = (LinearLayout) getView().findViewById(R.id.lEmail);
		LinearLayout lSendMsg = (LinearLayout) getView().findViewById(R.id.lSendMsg);
		LinearLayout lCall = (LinearLayout) getView().findViewById(R.id.lCall);

		TextView txtSentMsg = (TextView) getView().findViewById(R.id.txtSendMsg);
		TextView txtEmail = (TextView) getView().findViewById(R.id.txtEmail);
		TextView txtCall = (TextView) getView().findViewById(R.id.txtCall);

		// All three rows are hidden first and shown below only when their conditions hold.
		lSendMsg.setVisibility(View.GONE);
		lEmail.setVisibility(View.GONE);
		lCall.setVisibility(View.GONE);
		
		txtEmail.setText(getMessage(getContext(), "APP_Email"));
		txtSentMsg.setText(getMessage(getContext(), "APP_Message"));
		txtCall.setText(getMessage(getContext(), "APP_Call"));
		
		
		getView().findViewById(R.id.LLSepraterLine2).setVisibility(View.GONE);
		
		if (UserConn.IS_MYCONTACT || Status == 'A') {

			lSendMsg.setVisibility(View.VISIBLE);
			circleBackground(getView().findViewById(R.id.imgSendMsg));
			txtSentMsg.setTextColor(brandcolor);
			txtSentMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,Constants.FontSize+2);
			lSendMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ShowDetailView(new MessageDetail().newInstance(MemberID),UserConn.cCONNECT_NAME, true);
				}
			});

			// The email row needs a non-empty EMAIL: a tap opens email, and a long press opens the
			// email dialog.
			if (CommonFunctions.HasValue(UserConn.EMAIL)) {
				lEmail.setVisibility(View.VISIBLE);
				circleBackground(getView().findViewById(R.id.imgEmail));
				txtEmail.setTextColor(brandcolor);
				txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP,Constants.FontSize+2);
				lEmail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Email(UserConn.EMAIL);
					}
				});

				lEmail.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showEmailDialog(UserConn.cCONNECT_NAME, "", "", "",
								UserConn.EMAIL);
						return true;
					}
				});

			}
			
			// The call row needs a non-empty HOME_PHONE. The tap calls that number; the long-press
			// dialog blanks it when cSUPPRESS_PHONE is set.
			if (CommonFunctions.HasValue(UserConn.HOME_PHONE)) {
				lCall.setVisibility(View.VISIBLE);
				txtCall.setTextColor(brandcolor);
				txtCall.setTextSize(TypedValue.COMPLEX_UNIT_SP,Constants.FontSize+2);
				circleBackground(getView().findViewById(R.id.imgCall));

				lCall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						call(UserConn.HOME_PHONE);
					}
				});

				lCall.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showCallDialog(
								UserConn.cCONNECT_NAME,
								"",
								UserConn.cSUPPRESS_PHONE ? "": UserConn.HOME_PHONE, "", "");
						return true;
					}
				});

			}
			
			// The second separator only appears when at least one of the email or call rows is
			// visible.
			if(CommonFunctions.HasValue(UserConn.EMAIL) || CommonFunctions.HasValue(UserConn.HOME_PHONE))
				getView().findViewById(R.id.LLSepraterLine2).setVisibility(View.VISIBLE);
		}
		ChangeButtons();

	}

	/**
	 * Resets every control to hidden, enabled and brand-colored, then shows some by status.
	 * Example: a request-based non-contact with Status 'S' and isSend true shows a grey, disabled
	 * "Sent request" button. With isSend false it shows nothing. 'D' shows unblock to the sender
	 * and the blocked notice otherwise.
	 */
	void ChangeButtons() {
		lAdd.setVisibility(View.GONE);
		lReq.setVisibility(View.GONE);
		lDisconnect.setVisibility(View.GONE);
		getView().findViewById(R.id.txtUnBlock).setVisibility(View.GONE);
		getView().findViewById(R.id.txtBlocked).setVisibility(View.GONE);
		
		txtReq.setText(getMessage(getContext(), "APP_Send_Request"));
		
		SetBackground(true,lReq);
		SetBackground(true,lAdd);
		SetBackground(true,lDisconnect);
		SetBackground(true,getView().findViewById(R.id.txtUnBlock));
		
		// Only connections made through requests that are not yet contacts go through the request
		// states.
		if (UserConn.cCONNECT_THRO_REQUEST && !UserConn.IS_MYCONTACT ) {

			switch (Status) {
			case 'D':
				getView().findViewById(isSend ? R.id.txtUnBlock:R.id.txtBlocked).setVisibility(View.VISIBLE);
				break;
			case 'R':
			case ' ':
				lReq.setVisibility(View.VISIBLE);
				break;
			case 'S':
			case 'P':
				if(isSend){
					lReq.setVisibility(View.VISIBLE);
					txtReq.setText(getMessage(getContext(), "APP_Sent_Request"));
					SetBackground(false,getView().findViewById(R.id.lReq));
				}
				break;
			case 'A':
				lAdd.setVisibility(View.VISIBLE);
				lDisconnect.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		else{
			// Here every status except 'D' offers add-to-contacts and disconnect/block.
			if(Status =='D'){
				getView().findViewById(isSend ? R.id.txtUnBlock:R.id.txtBlocked).setVisibility(View.VISIBLE);
			}
			else{
				lAdd.setVisibility(View.VISIBLE);	
				lDisconnect.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onResume() {
		// On phones the host activity's LLMessages view is hidden while this profile is visible.
		if (!isTablet) {
			getActivity().findViewById(R.id.LLMessages).setVisibility(View.GONE);
		}
		
		// An opted-out user is taken out of the connect detail.
		if(isOptOut()) ConnectDetailLogout();
		
		super.onResume();	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lAdd:
			// Opens the system contact-insert screen prefilled with name and email, and with the
			// phone unless cSUPPRESS_PHONE is set.
			Intent newIntent = new Intent(Intent.ACTION_INSERT,ContactsContract.Contacts.CONTENT_URI);
			newIntent.putExtra(ContactsContract.Intents.Insert.NAME,UserConn.cCONNECT_NAME);
			newIntent.putExtra(ContactsContract.Intents.Insert.EMAIL,UserConn.EMAIL);
			if (!UserConn.cSUPPRESS_PHONE) {
				newIntent.putExtra(ContactsContract.Intents.Insert.PHONE,UserConn.HOME_PHONE);
			}
			startActivity(newIntent);
			break;
		case R.id.lDisconnect:		
			// Disconnect and block share one confirmation dialog; only its message differs, and
			// Yes sends status "D".
			String s = "";
			if(UserConn.cCONNECT_THRO_REQUEST)
				s = getMessage(getContext(), "disconnectPerson");
			else
				s = getMessage(getContext(), "blockPerson");
			showAlert(s);
			
			break;
		case R.id.lReq:
			// Posts a connect request to the GetData endpoint; runReq handles the reply.
			WSResponce WS = new WSResponce(c);
			WSRequest wsreq = new WSRequest(Constants.WSUrl + "/" + "GetData","", runReq, WSResponce.METHOD_POST);
			String param = CommonFunctions.getSendContactReqParam(UserConn.ID,GetMeetingCode());
			String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.ConnectReqSend,this), "",param);
			wsreq.AddParameters("request body", requestBody);
			wsreq.SetUploadJsonResponce(true);
			WS.AddRequest(wsreq);
			WS.SetShowNetNotavalableMessage(true);
			WS.Start();
			break;
		case R.id.txtAccept:
			UpdateStatus("A");
			break;
		case R.id.txtIgnore:
			UpdateStatus("R");
			break;				
		// Unblocking sends "R", the same code as ignoring a request.
		case R.id.txtUnBlock:
			UpdateStatus("R");
			break;				
		default:
			break;
		}
	}
	
	private void showAlert(String msg){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		String title = getMessage(getContext(), "alertTitle");
		if(CommonFunctions.HasValue(title))
			builder.setTitle(title);
		
		builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int which) {
				UpdateStatus("D");
			}
		});
		builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"),null);
		builder.setMessage(msg);
		builder.show();
	}
	
	
	/**
	 * On an OUTPUT_MESSAGE of "success", it records 'S' locally and redraws, so ChangeButtons
	 * shows the disabled "Sent" button. Any other value is looked up as a message key and shown as
	 * an alert.
	 */
	RunnableResponce runReq = new RunnableResponce() {

		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(Response,"OUTPUT_MESSAGE");
				if (OUTPUT_MESSAGE.equalsIgnoreCase("success")) {
					RequestsDB rdb = new RequestsDB(getContext());
					rdb.SendRequest(UserConn.ID,"S");
					rdb.close();
					initializeConnect();
				} else
					ShowAlert(getMessage(getContext(),OUTPUT_MESSAGE));
			}
		}
	};

	/**
	 * The status code is stored on runReqUpdate.object before sending, so the callback knows which
	 * status this reply belongs to. The parameter hides the Status field.
	 */
	void UpdateStatus(String Status) {
		runReqUpdate.object = Status;		
		WSResponce WS = new WSResponce(c);
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/" + "GetData","", runReqUpdate, WSResponce.METHOD_POST);
		String param = CommonFunctions.getUpdateConnectReqParam(GetUserID(),UserConn.ID, GetMeetingCode(),runReqUpdate.object.toString(),"1");
		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.ConnectReqUpdate,this), "",param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	RunnableResponce runReqUpdate = new RunnableResponce() {
		@Override
		public void run() {
			// A reply counts as applied when it contains "true", "1" or "ERROR_MESSAGE". Accepting
			// records the request as both sent and received with 'A'; other codes just update the
			// stored status.
			if (CommonFunctions.HasValue(Response)	&& (Response.contains("true") || Response.contains("1") ||  Response.contains("ERROR_MESSAGE") )) {
				RequestsDB rdb = new RequestsDB(getContext());
				if (object.toString().equals("A")) {
					rdb.SendRequest(UserConn.ID, "A");
					rdb.ReceiveRequest(UserConn.ID, object.toString(),GetMeetingCode());
				} else
					rdb.UpdateStatus(UserConn.ID, object.toString());
				rdb.close();
				initializeConnect();
			}
		}
	};
		
	@Override
	public void onPushNotificationReceive(String Type) {
		initializeConnect();
		super.onPushNotificationReceive(Type);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Tablets only: buttons sit side by side in landscape and stack in portrait.
		if (isTablet){
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((LinearLayout) getView().findViewById(R.id.LLButtonsButtom)).setOrientation(LinearLayout.HORIZONTAL);
			}
			else {
				((LinearLayout) getView().findViewById(R.id.LLButtonsButtom)).setOrientation(LinearLayout.VERTICAL);
			}
		}
	}

	@Override
	public void performOncreate() {
		// Reloads this profile, then forwards to the open detail fragment if there is one.
		initializeConnect();
		if (detail != null) {
			detail.performOncreate();
		}
	}

	/**
	 * Enabled controls get the brand color and disabled ones grey, both with 5dp corners;
	 * setEnabled follows the same flag. API 16 and above use setBackground, older versions the
	 * older call.
	 */
	private void SetBackground(boolean isEnabled, View v){
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(isEnabled ? brandcolor :  Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, getContext()));
		if (Build.VERSION.SDK_INT >= 16) 
			v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		v.setEnabled(isEnabled);
	}
	
	/**
	 * A 30dp corner radius turns a 60dp-square icon into a circle in the brand color.
	 */
	private void circleBackground(View v){
		GradientDrawable gdCircle = new GradientDrawable();
		gdCircle.setColor(brandcolor);
		gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(30,getContext()));
		if (Build.VERSION.SDK_INT >= 16) 
			v.setBackground(gdCircle);
		else
			v.setBackgroundDrawable(gdCircle);
		v.setEnabled(true);
	}
}
