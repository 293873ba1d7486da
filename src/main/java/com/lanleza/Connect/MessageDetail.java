/*
 * Shows the message thread with one member, whose id comes from the fragment arguments, and sends
 * new messages to the GetData web service. Rebind marks the thread read in MessagesDB and loads it
 * into a UserMessagesAdapter scrolled to the last row. It then refreshes the parent list fragment
 * and the home alert count. A send posts the encoded text along with the last message ID stored in
 * shared preferences. resReq stores the returned items and the new last ID, then rebinds. Rebind
 * runs when the view is created, on resume through performOncreate, and on every push
 * notification.
 */
package com.lanleza.Connect;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.Adapter.UserMessagesAdapter;
import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.Directory.NewMemDirectory;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.MemberLocator.MemberLocator;
import com.lanleza.R;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.IndexableListView;

public class MessageDetail extends BaseEventDetailFragment {

    /**
     * Read from the arguments in onCreateView; Rebind marks messages read only when it has a
     * value, but queries the message list either way.
     */
    private String MemberID;

    private IndexableListView list;
    private UserMessagesAdapter adapter;
    private EditText edMessage;

    /**
     * Handles the send reply in three cases. A non-empty response whose OUTPUT_MESSAGE equals
     * "success" (ignoring case) is stored; any other OUTPUT_MESSAGE is shown as an alert looked up
     * by that text; an empty response shows msgNotDeliver.
     */
    RunnableResponce resReq = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(Response, "OUTPUT_MESSAGE");
                if (OUTPUT_MESSAGE.equalsIgnoreCase("success")) {
                    MessagesDB rdb = new MessagesDB(getContext());
                    // The response is parsed into records delimited by ITEM elements before
                    // insertion.
                    rdb.ChangeEndTag("ITEM");
                    rdb.SetResponse(Response);
                    int inserted = rdb.InsertRecodsFromResponce();
                    // The last stored ID is saved under "ConnectMessage_" plus the user id; the
                    // send handler reads it back and passes it with the next request.
                    int ID = rdb.GetLastID();
                    rdb.close();
                    AppSharedPref.putInt("ConnectMessage_" + GetUserID(), ID);
                    if (getListFragment() instanceof NewConnectHome)
                        ((NewConnectHome) getListFragment()).Rebind();
                    // A success reply that yields no inserted rows is reported as
                    // sendMsgNotAllowed instead of refreshing the thread.
                    if (inserted > 0) {
                        Rebind();
                    } else {
                        ShowAlert(getMessage(getContext(), "sendMsgNotAllowed"));
                    }
                } else {
                    ShowAlert(getMessage(getContext(), CommonFunctions.GetFieldFromXML(Response, "OUTPUT_MESSAGE")));
                }
            } else {
                ShowAlert(getMessage(getContext(), "msgNotDeliver"));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adjust-resize lets the layout shrink when the keyboard opens, keeping the message field
        // and Send visible. onConfigurationChanged sets it again for the same reason.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // For opted-out users the detail is logged out instead of loading the thread.
        if (isOptOut())
            ConnectDetailLogout();
        else
            performOncreate();
        super.onResume();
    }

    @Override
    public void PerformLogout() {
        ConnectDetailLogout();
        super.PerformLogout();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the arguments on this same instance and returns it, so it must be called before the
     * fragment is attached; onCreateView reads the "MemberID" key.
     */
    public MessageDetail newInstance(String MemberID) {
        Bundle bundle = new Bundle();
        bundle.putString("MemberID", MemberID);
        this.setArguments(bundle);
        return this;
    }

    @Override
    public void onPushNotificationReceive(String Type) {
        Rebind();
        super.onPushNotificationReceive(Type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ChangeFontSize = false;
        MemberID = getArguments().getString("MemberID");
        SubCode = getValueIfNotNull(MemberID);
        View view = inflater.inflate(R.layout.connect_sub, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // On tablets the header is dropped unless the list fragment is a MemberLocator.
        if (isTablet && !(getListFragment() instanceof MemberLocator))
            setHeader = false;
        edMessage = (EditText) view.findViewById(R.id.edMessage);
        LinearLayout listView = (LinearLayout) view.findViewById(R.id.listview1);
        // The container is cleared before the list is built in code, so recreating the view does
        // not stack a second list.
        listView.removeAllViews();
        list = new IndexableListView(getContext(), "", getMessage(getContext(), "APP_Search"));
        list.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 0x00000000 is a fully transparent ARGB colour, removing the divider lines and the scroll
        // cache tint.
        list.setDivider(new ColorDrawable(0x00000000));
        list.setCacheColorHint(0x00000000);
        list.setFastScrollEnabled(true);
        listView.addView(list);
        return view;
    }

    void Rebind() {
        MessagesDB mdb = new MessagesDB(getContext());
        if (CommonFunctions.HasValue(MemberID)) {
            mdb.MarkAsRead(MemberID);
        }
        Cursor c = mdb.getMessageList(MemberID);
        mdb.close();
        // An empty or null cursor leaves the previous adapter in place. For example, a count of 5
        // selects position 4, the last row. The cursor stays in use by the adapter after the
        // database is closed.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            adapter = new UserMessagesAdapter(getContext(), c, MemberID);
            list.setAdapter(adapter);
            list.setSelection(c.getCount() - 1);
        }

        // After the thread is marked read, the parent list is refreshed so its unread state
        // matches.
        if (getListFragment() instanceof NewConnectHome) {
            ((NewConnectHome) getListFragment()).Rebind();
        } else if (getListFragment() instanceof NewMemDirectory) {
            ((NewMemDirectory) getListFragment()).RebindData();
        }
        getHomeInstance().showAlertCount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txtSend = (TextView) view.findViewById(R.id.txtSend);

        Rebind();
        view.findViewById(R.id.LlNewMessage).setVisibility(View.VISIBLE);
        if (isTablet)
            view.findViewById(R.id.LlNewMessage).setBackgroundResource(R.drawable.send_message_bg);
        txtSend.setText(getMessage(getContext(), "APP_Send"));
        txtSend.setTextColor(brandcolor);
        txtSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message is capitalized, escaped and sent Base64-encoded
                String Message = CommonFunctions.escapeJavaString(CommonFunctions.capitalizeFirstLetterOfAString(edMessage.getText().toString().trim()));
                Message = CommonFunctions.convertStringToBase64(Message);

                if (CommonFunctions.HasValue(Message)) {
                    if (CommonFunctions.checkNetworkRechability(getContext())) {
                        // The field is cleared before the request starts, so a second tap on Send
                        // cannot resend the same text.
                        edMessage.setText("");
                        // Defaults to 0 when no message ID has been stored yet for this user.
                        int ID = AppSharedPref.getInt("ConnectMessage_" + GetUserID(), 0);
                        WSResponce WS = new WSResponce(getContext());
                        // All sends go to /GetData. The operation is chosen by the
                        // ConnectMessageSend string inside the request body, and the reply is
                        // handled by resReq.
                        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", resReq, WSResponce.METHOD_POST);
                        String param = CommonFunctions.getSendMsgParam(MemberID, Message, GetMeetingCode(), ID + "", "1");
                        String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectMessageSend), "", param);
                        wsreq.AddParameters("request body", requestBody);
                        wsreq.SetUploadJsonResponce(true);
                        WS.AddRequest(wsreq);
                        WS.SetShowNetNotavalableMessage(true);
                        // Offline sends are caught earlier by the reachability check, which shows
                        // internetUnavailable without building a request.
                        WS.StartInBackGround();
                    } else
                        ShowAlert(getMessage(getContext(), "internetUnavailable"));
                }
            }

        });
    }

    @Override
    public void performOncreate() {
        // Called from onResume when the user has not opted out, so the thread is reloaded each
        // time the fragment returns.
        Rebind();
    }
}
