/*
 * Builds the settings screen as a fragment: it inflates a layout, fills each row's label from
 * localized messages, and wires each row to a dialog or action that writes the user's choice into
 * AppSharedPref. Date and hour format choices are pairs of a pattern and a display label, split
 * from '$'-separated messages, and each choice re-renders the last-refresh line at once. A
 * language change first queues session and exhibitor sync requests for every stored event code on
 * one WSResponce. Then langChanges wipes the database, preferences and photo cache, restores a few
 * saved values, and calls refreshSettings, which reloads organisation info and re-opens the home
 * screen's active menu item. Sharing offers three channels, and the acknowledgement row opens a
 * URL taken from the default organisation record.
 */
package com.lanleza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanleza.Databases.EventsDB;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.Databases.MyExhibitorDB;
import com.lanleza.Databases.MySessionDB;
import com.lanleza.Databases.OrganizationSettingsDB;
import com.lanleza.Databases.OrganzationController;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.bean.OrganizationInfo;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.Item;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.OnCustomClickListener;
import com.lanleza.utility.Twitter_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class OrganizationSettingActivity extends MainFragment {
    /**
     * Kept as fields, unlike the other views, because the format dialogs rewrite them from their
     * click callbacks after setup has returned.
     */
    private TextView displayDateFormat;
    private TextView displayHourFormat;
    private TextView orgPrefix;
    /**
     * Preference key for an int app version; langChanges reads it before clearing preferences and
     * writes it back afterwards so it survives the wipe.
     */
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Set only when the user confirms in showLangChangeAlert; langChanges later stores it as the
     * new AppLanguage, so it has to be set before the queued syncs finish.
     */
    private String language = ""; // like en, fr
    /**
     * Picker labels; their order must match langCode in changeLangDialog, so index 0 maps to "en"
     * and index 1 to "fr".
     */
    String[] ItemList = { "English", "French" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Settings");
        View v = inflater.inflate(R.layout.organization_settings, null);
        // The layout is inflated with a null parent, so its layout params are set by hand to fill
        // the container.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        // Turns the showAdds flag off each time this screen's view is created.
        AppSharedPref.putBoolean(AppSharedPref.showAdds,false);
        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every lookup in setup goes through getView(), which only returns the view once
        // onCreateView has returned, so setup runs here.
        initializeViewsAndsetListeners();
        // Font sizes are adjusted after setup, once the labels already hold their text.
        changeFontSize(getContext());
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Finds each row, sets its text from getMessage, and attaches a listener that opens the
     * matching dialog or action.
     */
    private void initializeViewsAndsetListeners() {

        orgPrefix = (TextView) getView().findViewById(R.id.txtOrgPrefix);
        TextView imgRefresh = (TextView) getView().findViewById(R.id.imgRefresh);
        TextView orgInfo = (TextView) getView().findViewById(R.id.txtOrganizationInfo);
        TextView changeLang = (TextView) getView().findViewById(R.id.txtChangeLanguage);
        TextView displayLang = (TextView) getView().findViewById(R.id.txtDisplayLanguage);
        TextView changeDateFormat = (TextView) getView().findViewById(R.id.txtChangeDateFormat);
        displayDateFormat = (TextView) getView().findViewById(R.id.txtDisplayDateFormat);
        TextView changeHourFormat = (TextView) getView().findViewById(R.id.txtChangeHourFormat);
        displayHourFormat = (TextView) getView().findViewById(R.id.txtDisplayHourFormat);
        TextView txtAllowNoti = (TextView) getView().findViewById(R.id.txtAllowNoti);
        ToggleButton toggleNoti = (ToggleButton) getView().findViewById(R.id.toggleButton1);
        TextView delPastEvents = (TextView) getView().findViewById(R.id.textView1);
        TextView versionNo = (TextView) getView().findViewById(R.id.versionNo);
        LinearLayout llChangeLang = (LinearLayout) getView().findViewById(R.id.llChangeLanguage);
        LinearLayout llChangeDateFormat = (LinearLayout) getView().findViewById(R.id.llChangeDateFormat);
        LinearLayout llChangeHourFormat = (LinearLayout) getView().findViewById(R.id.llChangeHourFormat);
        // The localized prefix is combined with the version string resource.
        versionNo.setText(getMessage(getContext(), "APP_Version") + " " + getResourceString(R.string.version));
        delPastEvents.setText(getMessage(getContext(), "APP_Del_Past_Events"));
        TextView txtShare = (TextView) getView().findViewById(R.id.txtShare);
        txtShare.setText(getMessage(getContext(),"APP_Share_App"));
        TextView txtAck = (TextView) getView().findViewById(R.id.txtAck);
        txtAck.setText(getMessage(getContext(),"APP_Acknowledgement"));
        if (CommonFunctions.HasValue(getMessage(getContext(), "APP_CHANG_LANG"))) { // Without a change-language message the option is hidden.
            llChangeLang.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.llChngLangLine).setVisibility(View.VISIBLE);
            changeLang.setText(getMessage(getContext(), "APP_CHANG_LANG"));
            displayLang.setText(getLanguageFullName());
            llChangeLang.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeLangDialog();
                }
            });
        } else {
            llChangeLang.setVisibility(View.GONE);
            getView().findViewById(R.id.llChngLangLine).setVisibility(View.GONE);
        }
        changeDateFormat.setText(getMessage(getContext(), "APP_Date_Formate"));
        displayDateFormat.setText(getCurrentDisplayDateFormat());
        llChangeDateFormat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDateFormatDialog();
            }
        });
        changeHourFormat.setText(getMessage(getContext(), "App_Change_Time"));
        displayHourFormat.setText(getCurrentDisplayHourFormat());
        llChangeHourFormat.setOnClickListener(new OnCustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                changeHourFormatDialog();
            }
        });
        txtAllowNoti.setText(getMessage(getContext(), "APP_Allow_Noti"));
        // The toggle starts from the stored notification preference and is tinted with brandcolor
        // only when it is on, matching what the listener below does on each change.
        toggleNoti.setChecked(AppSharedPref.getAppNotification());
        if(toggleNoti.isChecked() && toggleNoti.getBackground() != null) {
            toggleNoti.getBackground().setColorFilter(brandcolor, PorterDuff.Mode.SRC_ATOP);
        }
        toggleNoti.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { // Enable and disable notifications.
                // The preference is written before the tint is changed, so the choice is saved
                // even when the toggle has no background drawable.
                AppSharedPref.putBoolean(AppSharedPref.AppNotification, isChecked);
                if(buttonView.getBackground() != null) {
                    if(isChecked) buttonView.getBackground().setColorFilter(brandcolor, PorterDuff.Mode.SRC_ATOP);
                    else buttonView.getBackground().setColorFilter(null);
                }
            }
        });
        String s = isTablet ? "" : "\n";
        orgInfo.setText(getMessage(getContext(), "APP_Copyright_mob").replace("{SPACE}", s));
        orgInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openURLInWebView(getMessage(getContext(), "App_Website_url")); // Open Organisation URL
            }
        });
        // The pattern is the date format, then ", ", then the hour format; for example
        // "dd/MM/yyyy" and "HH:mm" give "dd/MM/yyyy, HH:mm". If lastUpdatecall was never stored,
        // the current time is shown. The same expression is rebuilt in refreshSettings and in both
        // format dialogs.
        orgPrefix.setText(getMessage(getContext(),"APP_LastRefr_colon") + " "
        + CommonFunctions.convertDateToString(getCurrentDateFormat() + ", " + getCurrentHourFormat(),
            new Date(AppSharedPref.getLong("lastUpdatecall",new Date().getTime()))));
        imgRefresh.setText(getMessage(getContext(), "APP_Refresh_Settings"));
        imgRefresh.setTag(orgPrefix.getId());
        imgRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { // Refresh organisation info
                // Clears langChange so this counts as a plain refresh; langChanges sets it to true
                // before making its own refreshSettings call.
                Constants.langChange = false;
                refreshSettings();
            }
        });
        getView().findViewById(R.id.txtShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                share();
            }
        });
        getView().findViewById(R.id.txtAck).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Nothing happens when there is no default organisation or its acknowledgement URL
                // is empty.
                OrganizationInfo orgInfo = getCurrentOrganisazion();
                if(orgInfo != null && CommonFunctions.HasValue(orgInfo.ANDROID_ACKNOLEDGEMENT))
                    openURLInWebView(orgInfo.ANDROID_ACKNOLEDGEMENT, getMessage(getContext(), "APP_Acknowledgement"));
            }
        });
        getView().findViewById(R.id.textView1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { // Remove past events
                // Past events are counted first, and the delete confirmation is offered only when
                // at least one exists; otherwise an information dialog is shown.
                EventsDB edb = new EventsDB(getContext());
                int count = edb.GetCount(false);
                edb.close();
                if(count > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getMessage(getContext(), "alertTitle"));
                    builder.setMessage(getMessage(getContext(), "deleteAllPastEvents"));
                    builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh EventsDB is opened inside the confirm callback because the
                            // one used for counting is already closed.
                            EventsDB edb = new EventsDB(getContext());
                            edb.removePastEvents();
                            edb.close();
                            Toast.makeText(getContext(), getMessage(getContext(), "deletePastEventsSucc"),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getMessage(getContext(), "alertTitle"));
                    builder.setMessage(getMessage(getContext(),"NoOldData"));
                    builder.setNeutralButton(getMessage(getContext(), "APP_OK"), null);
                    builder.show();
                }
            }
        });
        // The delete-past-events row and its divider line are hidden when the main menu reports
        // the EVENTS module as not visible.
        MainMenuDB mdb = new MainMenuDB(getContext());
        boolean isVisible = mdb.isModuleVisible("EVENTS");
        mdb.close();
        if(!isVisible) {
            getView().findViewById(R.id.textView1).setVisibility(View.GONE);
            getView().findViewById(R.id.LLLine).setVisibility(View.GONE);
        }
    }
    /**
     * Builds a progress message from the organisation name plus the configuration text and asks
     * the hosting activity to fetch organisation info. The callback then updates this screen, so
     * the host must be a CommonActivity and, inside the callback, a HomeScreen.
     */
    private void refreshSettings() {
        ProcessMessage = getOrg("ORG_NAME_MASTER") + getMessage(getContext(), "APP_Configuration");
        ((CommonActivity) getContext()).GetOrganisationInfo(ProcessMessage,false, new RunnableResponce() {
            @Override
            public void run() {
                // The label is looked up again when the callback runs instead of using the
                // orgPrefix field.
                TextView orgPrefix = (TextView) getView().findViewById(R.id.txtOrgPrefix);
                orgPrefix.setText(getMessage(getContext(), "APP_LastRefr_colon") + " "
                + CommonFunctions.convertDateToString(getCurrentDateFormat() + ", " + getCurrentHourFormat(),
                    new Date(AppSharedPref.getLong("lastUpdatecall",new Date().getTime()))));
                ((HomeScreen)getContext()).ResetTheme();
                // Scans the whole menu and marks the position of each item whose mModule is 10 as
                // active in both the home instance and its adapter. When several items match, the
                // last one wins; when none match, the previous position stays.
                int i=0;
                for (Item it : ((HomeScreen)getContext()).Menu) {
                    if(it.mModule == 10) {
                        getHomeInstance().mActivePosition=i;
                        ((HomeScreen)getContext()).mAdapter.setActivePosition(i);
                    }
                    i++;
                }
                // Re-opens the item at the active position so its fragment is rebuilt after the
                // refresh; a null item is skipped.
                Item item = getHomeInstance().mAdapter.getItem(getHomeInstance().mActivePosition);
                if(item != null)((HomeScreen)getContext()).SetFragment(item);
                super.run();
            }
        });
    }
    /**
     * The picker opens only when the network is reachable; otherwise RetryDialog is shown, and its
     * Retry button reopens this picker.
     */
    private void changeLangDialog() { // Change language dialog
        if (CommonFunctions.checkNetworkRechability(getContext())) {
            final String[] langCode = {"en","fr"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getMessage(getActivity(), "APP_Select_LANG"));
            builder.setItems(ItemList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // A pick counts as a change only when it differs from the stored language. For
                    // example, stored "en" with item 0 does nothing. If the stored language is
                    // neither "en" nor "fr", no pick counts as a change.
                    boolean langChanged = false;
                    if(AppSharedPref.getAppLanguage().equalsIgnoreCase("en") && item == 1) {
                        langChanged = true;
                    } else if(AppSharedPref.getAppLanguage().equalsIgnoreCase("fr") && item == 0) {
                        langChanged = true;
                    }
                    if(langChanged) {
                        showLangChangeAlert(langCode[item]);
                    }
                }
            });
            builder.setNeutralButton(getMessage(getContext(), "APP_Cancel"), null);
            builder.show();
        } else {
            RetryDialog(getMessage(getContext(), "internetUnavailable"));
        }
    }
    /**
     * Asks for confirmation; Continue records the new language and queues the sync requests, while
     * Cancel leaves everything unchanged.
     */
    private void showLangChangeAlert(final String changedLang) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getMessage(getContext(), "alertTitle"));
        builder.setMessage(getMessage(getContext(), "APP_CHANG_LANG_ALERT"));
        builder.setPositiveButton(getMessage(getContext(), "APP_Continue"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                language = changedLang;
                OrganizationSettingsDB db = new OrganizationSettingsDB(getContext());
                // Event codes with session data (true) and with exhibitor data (false) are read
                // separately, and each list gets its own kind of request.
                List<String> sessionEventCodes = db.getEventCode(true);
                List<String> exhibitorEventCodes = db.getEventCode(false);
                WSResponce ws = new WSResponce(getContext());
                ws.SetRunnableResponce(runRefresh);
                if(sessionEventCodes.size() > 0) {
                    for (String eventCode : sessionEventCodes) { // Which event added to my session or rated in previous language then update in another language
                        // One request is queued per event code, each built right after that code
                        // is stored under EventCode.
                        AppSharedPref.putString("EventCode", eventCode);
                        ws.AddRequest(AddMySessions()); // Sync my sessions.
                    }
                }
                if(exhibitorEventCodes.size() > 0) {
                    for (String eventCode : exhibitorEventCodes) {
                        AppSharedPref.putString("EventCode",eventCode);
                        ws.AddRequest(DownloadMySelectVisited());   // Sync In my select section all previous language values updated in others languages.
                    }
                }
                // runRefresh, set as the queue's runnable above, calls langChanges; when no
                // request was queued, langChanges is called directly, so both paths reach it.
                if(ws.GetReqCount() > 0) ws.Start();
                else langChanges();
                db.close();
            }
        });
        builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
        builder.show();
    }
    /**
     * Builds a POST request to WSUrl + "/GetData" whose response goes to mySession. The since-date
     * comes from the "MS_<event>_<user>" preference and falls back to "1900-01-01" when missing;
     * the session list comes from GetSyncSessions.
     */
    public WSRequest AddMySessions() {
        String Date  = AppSharedPref.getString("MS_" + GetEventCode() + "_" + GetUserID(),"");
        if(!CommonFunctions.HasValue(Date))
            Date = "1900-01-01";
        MySessionDB sp = new MySessionDB(getContext());
        String sessionlist =sp.GetSyncSessions();
        sp.close();
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", mySession, WSResponce.METHOD_POST);
        String param =CommonFunctions.getMySessionReqParam(Date,GetEventCode(),sessionlist);
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMySessions),"",param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        wsreq.SetNeedStringResponce(true);
        return wsreq;
    }

    /**
     * On success, the RESPONSE field is read as points for the home animation, local sessions are
     * replaced with the server's rows, and the MS_ timestamp is advanced. Failures are ignored.
     */
    RunnableResponce mySession= new RunnableResponce()
    {
        @Override
        public void run() {
            if(isSuccess)
            {
                // Points are queued for animation only when the field has a value.
                String Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                if(CommonFunctions.HasValue(Points))
                    getHomeInstance().AddPointForAnimation(Points);
                MySessionDB sd = new MySessionDB(getContext());
                sd.SetResponse(Response);
                try {
                    sd.MySessionDeleteFromServer();
                    sd.InsertRecodsFromResponce();
                    int count=sd.GetCount();
                    String Tag ="MS_" + GetEventCode() + "_" + GetUserID();
                    // With rows present, the MyWS_ flag is set and the timestamp only moves
                    // forward. GetMAXDate's space is replaced by 'T' so it parses with the same
                    // pattern as the stored value, whose default is the code's 1900 constant. With
                    // no rows, the current GMT time is stored instead.
                    if(count > 0 )
                    {
                        AppSharedPref.putBoolean("MyWS_" + GetEventCode() + "_" + GetUserID(),true);
                        String Old = AppSharedPref.getString(Tag,"1900-01-01T00:00:00");
                        String New = sd.GetMAXDate().replace(" ","T");
                        if(CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",New).after(CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",Old)))
                        {
                            AppSharedPref.putString(Tag, New);
                        }
                    }
                    else
                    {
                        AppSharedPref.putString(Tag, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
                    }
                } catch (Exception e) {
                    // Any exception from the delete, insert or date steps is printed, and the
                    // database is still closed below.
                    e.printStackTrace();
                }
                sd.close();
            }
        }
    };
    /**
     * Builds the exhibitor request the same way: the since-date comes from "ME_<event>_<user>"
     * with the same fallback, the body is built from MyExhibitorDB's XML, and the response goes to
     * downloadSel.
     */
    public WSRequest DownloadMySelectVisited() {
        String Date  = AppSharedPref.getString("ME_" + GetEventCode() + "_" + GetUserID(),"");
        if(!CommonFunctions.HasValue(Date))
            Date = "1900-01-01";
        MyExhibitorDB ep = new MyExhibitorDB(getContext());
        String xml= ep.GetXml();
        ep.close();
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", downloadSel, WSResponce.METHOD_POST);
        String param =CommonFunctions.getUserExbParam(xml,Date,GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.InsertUserEXBInfo,this),"",param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        return wrSession;
    }
    /**
     * On success, all local exhibitor rows are deleted, reinserted from the response and their
     * status updated. The ME_ timestamp then follows the same forward-only rule as mySession, with
     * current GMT time stored when there are no rows.
     */
    RunnableResponce downloadSel= new RunnableResponce()
    {
        @Override
        public void run() {
            if(isSuccess) {
                String Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                if(CommonFunctions.HasValue(Points))getHomeInstance().AddPointForAnimation(Points);
                MyExhibitorDB ep = new MyExhibitorDB(getContext());
                ep.SetResponse(Response);
                ep.DeleteAllExb();
                ep.InsertRecodsFromResponce();
                ep.UpdateAllExbStatus();
                int count = ep.GetCount();
                String Tag = "ME_" + GetEventCode() + "_" + GetUserID();
                if (count > 0) {
                    String Old = AppSharedPref.getString(Tag, "1900-01-01T00:00:00");
                    String New = ep.GetMAXDate().replace(" ", "T");
                    if (CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", New).after(CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", Old))) {
                        AppSharedPref.putString(Tag, New);
                    }
                } else {
                    AppSharedPref.putString(Tag, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
                }
                ep.close();
            }
        }
    };
    /**
     * Runs langChanges once the queued sync requests have been handled.
     */
    private RunnableResponce runRefresh = new RunnableResponce() {
        @Override
        public void run() {
            langChanges();
        }
    };
    /**
     * Every value to keep is read before AppSharedPref.Clear, since Clear removes them. The
     * network is checked again because this can run after the syncs.
     */
    private void langChanges() {        // Reset local data and refresh settings after the language change.
        if(CommonFunctions.checkNetworkRechability(getContext())) {
            String UserID = GetUserID();
            String dateFormat = getCurrentDateFormat();
            String dateDisplayFormat = getCurrentDisplayDateFormat();
            String hourFormat = getCurrentHourFormat();
            String hourDisplayFormat = getCurrentDisplayHourFormat();
            // Integer.MIN_VALUE is used when no version is stored, and that same value is written
            // back after the wipe.
            int appVersion = AppSharedPref.getInt(PROPERTY_APP_VERSION,Integer.MIN_VALUE);
            OrganizationSettingsDB db = new OrganizationSettingsDB(getContext());
            db.deleteAllTables(); // Clear Database.
            db.close();
            AppSharedPref.Clear(); // Clear Shared Preference.
            // Deletes the external cache directory named "Photos".
            CommonFunctions.deleteDir(CommonFunctions.GetExternalCatcheDir("Photos",getContext())); // Clear Catche Image Directory.
            // The user id is restored only when it had a value, and UpdateUserDevice is told
            // whether one existed.
            if(CommonFunctions.HasValue(UserID))
                AppSharedPref.putString(AppSharedPref.UserID,UserID);
            AppSharedPref.putString(AppSharedPref.AppDateFormat, dateFormat);
            AppSharedPref.putString(AppSharedPref.AppDateDisplayFormat, dateDisplayFormat);
            AppSharedPref.putString(AppSharedPref.AppHourFormat, hourFormat);
            AppSharedPref.putString(AppSharedPref.AppHourDisplayFormat, hourDisplayFormat);
            // VersionCode is rewritten from the versionNo string resource after the wipe.
            AppSharedPref.putString("VersionCode",getResourceString(R.string.versionNo));
            AppSharedPref.putString(AppSharedPref.AppLanguage, language);
            AppSharedPref.putInt(PROPERTY_APP_VERSION,appVersion);
            // Sets langChange to true so the following refresh is treated as a language change, in
            // contrast to the Refresh button, which clears it.
            Constants.langChange = true;
            refreshSettings();
            getHomeInstance().UpdateUserDevice(CommonFunctions.HasValue(UserID)); // Update device to new language.
        } else {
            RetryDialog(getMessage(getContext(),"internetUnavailable"));
        }
    }
    /**
     * Does nothing unless both messages have values. Both messages are '$'-separated, and the same
     * index pairs a pattern with its label. For example, picking index 1 from labels
     * "DD/MM/YYYY$MM/DD/YYYY" stores pattern entry 1, so the pattern message needs at least as
     * many entries as the label message.
     */
    private void changeDateFormatDialog() { // Select the pre defined date format
        if(CommonFunctions.HasValue(getMessage(getContext(), "APP_Date_Display")) && CommonFunctions.HasValue(getMessage(getContext(), "APP_Date_Formate_Key"))) {
            final String[] dateFormatList = getMessage(getContext(),"APP_Date_Formate_Key").split("\\$");
            final String[] dateDisplayFormatList = getMessage(getContext(),"APP_Date_Display").split("\\$");
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getMessage(getActivity(),"APP_Sel_Date_Format"));
            builder.setItems(dateDisplayFormatList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    AppSharedPref.putString(AppSharedPref.AppDateFormat, dateFormatList[item]);
                    AppSharedPref.putString(AppSharedPref.AppDateDisplayFormat, dateDisplayFormatList[item]);
                    // The last-refresh line is redrawn so the newly chosen pattern shows at once.
                    orgPrefix.setText(getMessage(getContext(), "APP_LastRefr_colon") + " "
                    + CommonFunctions.convertDateToString(getCurrentDateFormat() + ", " + getCurrentHourFormat(),
                        new Date(AppSharedPref.getLong("lastUpdatecall",new Date().getTime()))));
                    displayDateFormat.setText(getCurrentDisplayDateFormat());
                }
            });
            builder.setNeutralButton(getMessage(getContext(),"APP_Cancel"), null);
            builder.show();
        }
    }
    /**
     * Works like the date dialog, using the time messages: the same index pairs an hour pattern
     * with its label, and the line and label are redrawn after a pick.
     */
    private void changeHourFormatDialog() { // Select the pre defined hour format.
        if(CommonFunctions.HasValue(getMessage(getContext(), "APP_TimeF_Display")) && CommonFunctions.HasValue(getMessage(getContext(), "APP_Time_Formate"))) {
            final String[] hourFormatList = getMessage(getContext(),"APP_Time_Formate").split("\\$");
            final String[] hourDisplayFormatList = getMessage(getContext(),"APP_TimeF_Display").split("\\$");
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getMessage(getActivity(),"APP_Sel_Time_Format"));
            builder.setItems(hourDisplayFormatList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    AppSharedPref.putString(AppSharedPref.AppHourFormat, hourFormatList[item]);
                    AppSharedPref.putString(AppSharedPref.AppHourDisplayFormat, hourDisplayFormatList[item]);
                    orgPrefix.setText(getMessage(getContext(), "APP_LastRefr_colon") + " "
                            + CommonFunctions.convertDateToString(getCurrentDateFormat() + ", " + getCurrentHourFormat(),
                        new Date(AppSharedPref.getLong("lastUpdatecall",new Date().getTime()))));
                    displayHourFormat.setText(getCurrentDisplayHourFormat());
                }
            });
            builder.setNeutralButton(getMessage(getContext(),"APP_Cancel"), null);
            builder.show();
        }
    }
    @Override
    public boolean performBack() {
        return false;
    }

    @Override
    public void performOncreate() {

    }

    /**
     * Returns the stored display label when there is one. Otherwise it matches the first two
     * characters of the current pattern against each label, ignoring case; for example
     * "dd/MM/yyyy" gives "dd", which matches "DD/MM/YYYY". With no match, the first label is
     * returned.
     */
    public String getCurrentDisplayDateFormat() {
        try {
            if(!CommonFunctions.HasValue(AppSharedPref.getAppDateDisplayFormat()) && CommonFunctions.HasValue(getMessage(getContext(), "APP_Date_Display"))) {
                final String[] dateDisplayFormatList = getMessage(getContext(),"APP_Date_Display").split("\\$");
                for (int i = 0; i < dateDisplayFormatList.length; i++) {
                    String val1 = "";
                    // val1 stays empty when the pattern is shorter than two characters; every val2
                    // has two characters, so nothing matches and the first label is returned.
                    if(CommonFunctions.HasValue(getCurrentDateFormat()) && getCurrentDateFormat().length() >= 2) {
                        val1 = getCurrentDateFormat().substring(0, 2).toLowerCase(setLocale());
                    }
                    // A label shorter than two characters makes substring throw; the exception is
                    // caught and the stored value, empty in this branch, is returned.
                    String val2 = dateDisplayFormatList[i].substring(0,2).toLowerCase(setLocale());
                    if(val1.equalsIgnoreCase(val2))
                        return dateDisplayFormatList[i];
                }
                return dateDisplayFormatList[0]; // No match, fall back to the first format.
            }
        } catch (Exception ex) {

        }
        return AppSharedPref.getAppDateDisplayFormat();
    }
    private String getCurrentDisplayHourFormat() { // Picks the display format matching the current 12 or 24 hour format.
        if(!CommonFunctions.HasValue(AppSharedPref.getAppHourDisplayFormat()) && CommonFunctions.HasValue(getMessage(getContext(), "APP_TimeF_Display"))) {
            final String[] hourDisplayFormatList = getMessage(getContext(), "APP_TimeF_Display").split("\\$");
            for (int i = 0; i < hourDisplayFormatList.length; i++) {
                // A pattern containing "a" (the am/pm marker) picks the first label containing
                // "12", any other pattern picks the first containing "24"; for example "hh:mm a"
                // selects the 12-hour label. With no match, the first label is returned.
                if(((hourDisplayFormatList[i].contains("12")) && getCurrentHourFormat().contains("a"))
                || (hourDisplayFormatList[i].contains("24") && !getCurrentHourFormat().contains("a")))
                    return hourDisplayFormatList[i];
            }
            return hourDisplayFormatList[0];
        }
        return AppSharedPref.getAppHourDisplayFormat();
    }
    public void share() { // Share with Facebook, Twitter and Email.
        // The option order must match the index checks below: 0 Facebook, 1 Twitter, 2 Email.
        CharSequence options[] = new CharSequence[]{getMessage(getContext(), "APP_Facebook"), getMessage(getContext(), "APP_Twitter"), getMessage(getContext(), "APP_Email")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getMessage(getContext(), "APP_Share_On"));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    ShareFB();
                } else if (item == 1) {
                    ShareTwitter();
                } else if (item == 2) {
                    ShareEmail();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    void ShareTwitter() {
        try {
            // {ORG_NAME} and {URL} are filled from organisation values, and the text is
            // URL-encoded as UTF-8 before being appended to the tweet intent URL. Java always
            // supports UTF-8, so the catch is not reached for that reason.
            Twitter_Dialog td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}",getOrg("ORG_NAME_MASTER")).replace("{URL}",getOrg("APP_SHARE_URL")), "UTF-8"));
            td.show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    void ShareEmail() { // Share by email
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to mail-capable apps; the subject has
        // {APP_NAME} replaced with the app_name resource, and the body uses the same text as the
        // Twitter share.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getMessage(getContext(), "ShareAppsubject").replace("{APP_NAME}", getResourceString(R.string.app_name)));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")));
        startActivity(Intent.createChooser(emailIntent, getMessage(getContext(), "APP_Send_mail_dots")));
    }
    /**
     * Whichever method calls it, Retry always reopens the language picker, and Cancel only
     * dismisses the dialog.
     */
    private void RetryDialog(String sMsg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setTitle(getMessage(getContext(), "APP_Warning_dots"));
        alertbox.setMessage(sMsg);
        alertbox.setPositiveButton(getMessage(getContext(), "APP_Retry"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeLangDialog();
            }});
        alertbox.setNegativeButton(getMessage(getContext(), "APP_Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertbox.show();
    }
    public OrganizationInfo getCurrentOrganisazion()
    {
        // The default organisation is the tblOrganization row whose isSetDefault is '1'; the
        // acknowledgement handler treats a null result as no organisation.
        String sql1 = "select * from tblOrganization where isSetDefault = '1'";
        OrganzationController objOrgCtrl = new OrganzationController();
        return objOrgCtrl.GetOrg(sql1, getContext());
    }
}
