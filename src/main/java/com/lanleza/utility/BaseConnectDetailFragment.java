/*
 * Keeps the Connect data (attendees or contacts, connection requests and messages) in sync with
 * the server, then redraws whichever screen is registered in the shared static references. Each
 * screen registers itself in setConnectListFragment after its view is created. callConnectWS
 * builds one batch of requests, and each request's database object receives the downloaded rows.
 * The per-request callbacks store sync cursors in AppSharedPref, and bindRecord rebinds the
 * registered screen. The same class draws the per-member connect icon, sends connect requests from
 * it and refreshes the screen after the reply.
 */
package com.lanleza.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Connect.NewConnectHome;
import com.lanleza.Connect.Requests;
import com.lanleza.Databases.ConnectAttendeesDB;
import com.lanleza.Databases.ConnectContactsDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.Directory.NewMemDirectory;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.Member.NewMemberProfile;
import com.lanleza.MemberLocator.CompanyRosterActivity;
import com.lanleza.MemberLocator.MemberLocator;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;

public class BaseConnectDetailFragment extends BaseEventDetailFragment {

	/**
	 * Shared across instances: connectDetail is the list screen that bindRecord and refreshData
	 * redraw, and memberDetail is the member profile, if one is open, that is re-run after each
	 * sync.
	 */
	public static BaseConnectDetailFragment connectDetail, memberDetail;

	@Override
	public void onPushNotificationReceive(String Type) {
		// These three push types trigger a background refresh without a loading indicator, before
		// the base class handles the notification.
		if (Type.equals("CONNECT_MSG") || Type.equals("CONNECT")
				|| Type.equals("CONNECT_REQ"))
			callConnectWS(false, false);

		super.onPushNotificationReceive(Type);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setConnectListFragment();
		// Only the directory and member locator screens fetch as soon as they open; other
		// subclasses rely on push, login or an explicit call.
		if (this instanceof NewMemDirectory || this instanceof MemberLocator) {
			callConnectWS(false, false);
		}
	}

	public void setConnectListFragment() {
		// A profile registers only as memberDetail, so the list screen behind it stays the rebind
		// target; any other screen replaces connectDetail and clears the profile reference.
		if (this instanceof NewMemberProfile) {
			memberDetail = this;
		} else {
			connectDetail = this;
			memberDetail = null;
		}

	}

	public void callConnectWS(boolean showLoading, boolean FromLogin) {
		boolean FirstTime;
		WSResponce ws = new WSResponce(getContext());

		// With an event code, the event's attendees are synced incrementally; without one, the
		// user's whole contact list is downloaded again.
		if (CommonFunctions.HasValue(GetEventCode())) {
			ConnectAttendeesDB cdb = new ConnectAttendeesDB(getContext());

			WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "",
					null, WSResponce.METHOD_POST);

			String LAST_UPDATED = cdb.GetLastModifiedDate();
			String strSearch = "";
			// "1900-01-01" marks an attendee table that has never been synced, so no filter is
			// sent and everything is fetched; otherwise only rows changed after that date are
			// fetched.
			if (!LAST_UPDATED.equalsIgnoreCase("1900-01-01"))
				strSearch = "LAST_UPDATED>"+ LAST_UPDATED;

            String param=CommonFunctions.getAttendeesParam(GetEventCode());
            String requestBody=CommonFunctions.getRequestBody(getString(R.string.ConnectAttendees), strSearch, param);

			wReq.AddParameters("request body", requestBody);
			wReq.SetUploadJsonResponce(true);

			// An empty local table means the user would otherwise see nothing, so this sync runs
			// in the foreground below instead of in the background.
			if (cdb.GetCount() < 1)
				FirstTime = true;
			else
				FirstTime = false;

			wReq.SetdatabaseObj(cdb);
			ws.AddRequest(wReq);
		} else {

			ConnectContactsDB ccd = new ConnectContactsDB(getContext());
			// Contacts are fetched with no filter, so the table is emptied before the insert to
			// drop contacts the server no longer returns.
			ccd.DeleteAllBeforeInsert=true;
			WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "",
					null, WSResponce.METHOD_POST);

            String param="";
            String requestBody=CommonFunctions.getRequestBody(getString(R.string.ConnectMyContacts), "", param);

            wReq.AddParameters("request body", requestBody);
			wReq.SetUploadJsonResponce(true);

			if (ccd.GetCount() < 1)
				FirstTime = true;
			else
				FirstTime = false;

			wReq.SetdatabaseObj(ccd);
			ws.AddRequest(wReq);
		}

		// After login only the contact data is fetched. Otherwise requests and messages ride in
		// the same batch, and setting object to false stops resReq from rebinding the Requests
		// list, because bindRecord already does that.
		if (!FromLogin){
			resReq.object = false;
			ws.AddRequest(getRequest());

			resMess.object = false;
			ws.AddRequest(getMessage());
		}

		ws.SetRunnableResponce(bindRecord);
		if (FirstTime || showLoading)
			ws.Start();
		else
			ws.StartInBackGround();
	}

	/**
	 * Callback for the connection-requests download. It saves the newest modified date as the
	 * cursor that getRequest sends next time, then refreshes the requests list or the detail view
	 * depending on what is shown.
	 */
	protected RunnableResponce resReq = new RunnableResponce() {
		@Override
		public void run() {
			if (isSuccess) {
				RequestsDB rdb = new RequestsDB(getContext());
				rdb.DeleteNullRecords();

				String Date = rdb.GetLastModifiedDate();
				rdb.close();
				if (CommonFunctions.HasValue(Date)) {
					AppSharedPref.putString(
							"ConnectRequest_"
									+ GetUserID(), Date);
				}
				if (getListFragment() instanceof Requests) {

					// object is true only when GetReqFromServer was given a callback; a plain sync
					// leaves the list to bindRecord.
					if ((Boolean) object) {
						if (detail != null)
							detail.onPushNotificationReceive("");
						((Requests) getListFragment()).Rebind();
					}
				} else {
					if (detail != null)
						detail.performOncreate();
				}
			}
		}

	};
	/**
	 * Stores the highest message ID under a per-user key, so getMessage asks only for messages
	 * after it. It starts at 0 when nothing is stored.
	 */
	protected RunnableResponce resMess = new RunnableResponce() {
		@Override
		public void run() {
			if (isSuccess) {
				MessagesDB rdb = new MessagesDB(getContext());
				rdb.DeleteLocalSendItems();
				int ID = rdb.GetLastID();
				rdb.close();
				AppSharedPref.putInt("ConnectMessage_"
						+ GetUserID(), ID);
			}
		}

	};

	/**
	 * Runs after the whole batch. It marks that NewConnectHome has fetched data and calls the
	 * rebind method matching the registered screen's type, then re-runs the open profile. Errors
	 * are printed and swallowed, so a failed redraw does not crash the callback.
	 */
	RunnableResponce bindRecord = new RunnableResponce() {

		@Override
		public void run() {
			try {

				NewConnectHome.WSCalled = true;
				if (getConnectListFragment() instanceof CompanyRosterActivity)
					((CompanyRosterActivity) getConnectListFragment())
							.RebindData();
				else if (getConnectListFragment() instanceof NewConnectHome)
					((NewConnectHome) getConnectListFragment()).Rebind();
				else if (getConnectListFragment() instanceof MemberLocator)
					((MemberLocator) getConnectListFragment()).Bind();
				else if (getConnectListFragment() instanceof NewMemDirectory)
					((NewMemDirectory) getConnectListFragment()).RebindData();
				else if (getConnectListFragment() instanceof Requests)
					((Requests) getConnectListFragment()).Rebind();
				
				
				if (memberDetail != null)
					((NewMemberProfile) memberDetail).performOncreate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Ready-made callback that starts a foreground sync, for passing to code that expects a
	 * RunnableResponce.
	 */
	public RunnableResponce connectWS = new RunnableResponce() {

		@Override
		public void run() {
			callConnectWS(true, false);
		}
	};

	protected WSRequest getRequest() {
		WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "",
				resReq, WSResponce.METHOD_POST);

		// Falls back to the same never-synced date used for attendees, so the first call fetches
		// every request.
		String Date = AppSharedPref.getString(
				"ConnectRequest_" + GetUserID(),
				"1900-01-01");

		String param=CommonFunctions.getConnectReqParam(Date);
		String requestBody= CommonFunctions.getRequestBody(getString(R.string.ConnectReqs), "",param);

		wReq.AddParameters("request body", requestBody);
		wReq.SetUploadJsonResponce(true);
		wReq.SetdatabaseObj(new RequestsDB(getContext()));
		return wReq;
	}

	protected WSRequest getMessage() {
		WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "",
				resMess, WSResponce.METHOD_POST);

		int ID = AppSharedPref.getInt(
				"ConnectMessage_" + GetUserID(), 0);

		String param=CommonFunctions.getMessagesParam(""+ID);
		String requestBody= CommonFunctions.getRequestBody(getString(R.string.ConnectMessages), "",param);

		wReq.AddParameters("request body", requestBody);
		wReq.SetUploadJsonResponce(true);
		wReq.SetdatabaseObj(new MessagesDB(getContext()));
		return wReq;
	}

	public BaseConnectDetailFragment getConnectListFragment() {
		// With no list screen registered, the calling fragment itself is the rebind target.
		return connectDetail != null ? connectDetail : this;
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear) {

	}

	@Override
	public void PerformLogin() {
		// Runs in the foreground and skips requests and messages (FromLogin true), then lets the
		// base class finish the login.
		callConnectWS(true, true);
		super.PerformLogin();
	}

	@Override
	public void performOncreate() {

	}

	protected void GetReqFromServer(RunnableResponce run) {

		WSResponce ws = new WSResponce(getContext());
		// Only a caller-supplied callback makes resReq rebind the Requests list; with null the
		// download just updates the database and cursor.
		resReq.object = (run == null) ? false : true;
		ws.AddRequest(getRequest());
		ws.SetRunnableResponce(run);
		ws.StartInBackGround();
	}

	@Override
	public LinearLayout GetListParantView() {
		return null;
	}

	@Override
	public void OnTabClick(int Tab) {

	}

	@Override
	public LinearLayout GetTabView() {
		return null;
	}
	
	public void setTextOrHide(TextView textView, String text, boolean showAlways)
	{
		// INVISIBLE rather than GONE keeps the view's space in the layout. showAlways forces the
		// view visible even for empty or missing text.
		if (!CommonFunctions.HasValue(text) && !showAlways)
			textView.setVisibility(View.INVISIBLE);
		else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setConnectIcon(ImageView imageView, final UserInfo userInfo) {
		int visibility = View.INVISIBLE;
		// Clears any listener from an earlier call, because only colour 3 sets a new one.
		imageView.setOnClickListener(null);
		// A CONNECT_ID of 0, or a contact whose colour is not 1 to 3, leaves the icon INVISIBLE. A
		// member who is neither a contact nor connected through a request gets the branded
		// messages icon in a circle.
		if (userInfo.CONNECT_ID != 0) {
			if (userInfo.IS_MYCONTACT || userInfo.cCONNECT_THRO_REQUEST) {
				if (userInfo.CONNECT_ICON_COLOR == 1) {
					visibility = getConnectIconVisibility(imageView,
							R.drawable.icon_connect_red, true, false);
				} else if (userInfo.CONNECT_ICON_COLOR == 2) {
					visibility = getConnectIconVisibility(imageView,
							R.drawable.icon_connect_gray, false, false);
				} else if (userInfo.CONNECT_ICON_COLOR == 3) {
					visibility = getConnectIconVisibility(imageView,
							R.drawable.icon_connect_req, true, true);
					// Only the request-style icon is clickable; tapping it sends a connect request
					// to this member's ID.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							sendConnectRequest(userInfo.ID);
						}
					});
				}
			} else {
				visibility = getConnectIconVisibility(imageView,
						R.drawable.messages, true, true);
			}
		}
		imageView.setVisibility(visibility);
	}

	private int getConnectIconVisibility(ImageView imageView, int imageIcon,
			boolean makeBrandColor, boolean makeCircleBg) {
		// Returns GONE without touching the view when it is null. Otherwise it applies the icon,
		// tint and background and reports VISIBLE, so setConnectIcon can take the final visibility
		// from this result.
		if (imageView != null) {
			imageView.setImageResource(imageIcon);
			if (makeBrandColor) {
				GetDrawable(imageIcon, brandcolor);
			}
			if (makeCircleBg) {
				setCircleImageBackground(imageView, imageIcon);
			} else {
				// Without the circle, the background is removed and a smaller 5 dp padding is
				// used, against 9 dp inside the circle.
				imageView.setBackground(null);
				setImagePadding(imageView, 5);
			}
			imageView.setVisibility(View.VISIBLE);
			return View.VISIBLE;
		}
		return View.GONE;
	}

	private void setCircleImageBackground(ImageView imageView, int imageIcon) {
		GradientDrawable gdCircle = new GradientDrawable();
		// A 17 dp corner radius rounds the background into a circle for an icon about 34 dp
		// across; it has a 2 dp brand-coloured border on white.
		gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(17.0F,
				getContext()));
		gdCircle.setStroke(CommonFunctions.convertDpToPixel(2.0F, getContext()),
				brandcolor);
		gdCircle.setColor(Color.WHITE);
		// setBackground exists only from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageView.setBackground(gdCircle);
		} else {
			imageView.setBackgroundDrawable(gdCircle);
		}
		imageView.setImageResource(imageIcon);
		setImagePadding(imageView, 9);
		GetDrawable(imageIcon, brandcolor);
		imageView.setEnabled(true);
	}

	private void setImagePadding(ImageView imageView, int padding) {
		int padd = CommonFunctions.convertDpToPixel(padding, getContext());
		imageView.setPadding(padd, padd, padd, padd);
	}

	public void sendConnectRequest(String receiverID) {
		// The receiver ID rides on the callback's object field, so runSendReq knows whom to record
		// and refresh once the reply arrives.
		runSendReq.object = receiverID;
		WSResponce WS = new WSResponce(getContext());
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "",
				runSendReq, WSResponce.METHOD_POST);
        String param=CommonFunctions.getSendContactReqParam(receiverID,GetMeetingCode());
        String requestBody=CommonFunctions.getRequestBody(getString(R.string.ConnectReqSend),"",param);


        wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	RunnableResponce runSendReq = new RunnableResponce() {

		@Override
		public void run() {
			// An empty response does nothing. A server OUTPUT_MESSAGE of "success" (any case)
			// records the request locally with status "S"; any other value is used as a message
			// key for the error text.
			if (CommonFunctions.HasValue(Response)) {
				String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(
						Response, "OUTPUT_MESSAGE");
				if (OUTPUT_MESSAGE.equalsIgnoreCase("success")) {
					RequestsDB rdb = new RequestsDB(getContext());
					rdb.SendRequest(object.toString(), "S");
					rdb.close();

					refreshPage();
					refreshData(object.toString());
					ShowAlert(getMessage(getContext(), "APP_REQ_SEND_SUCC"));
				} else {
					showErrorAlert(
							getMessage(getContext(), OUTPUT_MESSAGE),
							object.toString());
				}
			}
		}
	};

	public void refreshPage() {

	}

	/**
	 * The dialog is built inside runOnUiThread, and the title is set only when a title text
	 * exists. Pressing OK refreshes the same member's data, so the screen reflects the server
	 * state after a failure too.
	 */
	public void showErrorAlert(final String Message, final String memberID) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				String title = getMessage(getContext(), "alertTitle");
				if (CommonFunctions.HasValue(title)) {
					builder.setTitle(title);
				}
				builder.setMessage(Message);
				builder.setNeutralButton(getMessage(getContext(), "APP_OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								refreshData(memberID);
							}
						});
				builder.show();
			}
		});
	}

	public void refreshData(String memberID) {
		// The home screen has no per-member refresh, so it gets a full foreground sync instead.
		// Other screen types have no branch and nothing is refreshed.
		if (getConnectListFragment() instanceof MemberLocator)
			((MemberLocator) getConnectListFragment()).getList(false, memberID);
		else if (getConnectListFragment() instanceof NewConnectHome)
			callConnectWS(true, false);
		else if (getConnectListFragment() instanceof CompanyRosterActivity)
			((CompanyRosterActivity) getConnectListFragment())
					.ExecuteEvent(false, memberID);
		else if (getConnectListFragment() instanceof NewMemDirectory)
			((NewMemDirectory) getConnectListFragment()).ExecuteEvent(memberID);
	}

}
