/*
 * Lists the member's alerts from the local MemberMessagesDB in a ListView backed by a cursor
 * adapter, and opens each alert in an AlertDetail fragment. It also has a delete mode for picking
 * alerts to delete. onViewCreated reads the arguments, then wires the buttons and calls Bind.
 * onResume, push messages and activity results go through callWsWhenNetAvail, which either sends
 * queued deletions first or goes straight to ExecuteEvent. ExecuteEvent asks HomeScreen to fetch
 * alerts once and then rebinds. The flags inDeleteMode, alertExist and LastID and the selection
 * list IDs are shared by Bind, the click handlers and the adapter, so each of them reads the state
 * the others set.
 */
package com.lanleza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MemberMessagesDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class AlertActivity extends MainFragment implements View.OnClickListener {

    /**
     * Comma-separated alert ids whose deletion could not be sent while offline, mirrored in the
     * "IdsToDelete" preference; being static, it is shared by every instance of this fragment.
     */
    public static String idsToDelete = "";
    /**
     * Type of the alert last opened; saved and restored with LastID under the same keys that
     * newInstance writes.
     */
    String ALERT_TYPE;
    private TextView imgEdit, imgCancel, imgDelete, imgDeleteAll;
    /**
     * inDeleteMode changes both the query in Bind and how bindView draws rows. fromCallWs marks a
     * post made while flushing queued ids, so that the response callback refreshes the list.
     */
    private boolean inDeleteMode = false, fromCallWs = false;
    private LayoutInflater inflater;
    private ListAdaper adapter;
    /**
     * ALERT_NUM values picked in delete mode, toggled by DoItemSelection and cleared on entering
     * or leaving delete mode.
     */
    private List<String> IDs = new ArrayList<String>();
    private ListView list;
    private LinearLayout llMain;
    /**
     * Once true, ExecuteEvent only rebinds from the database instead of fetching again; a push
     * notification resets it.
     */
    private boolean WSCalled = false;
    /**
     * Set by Bind when any row has type ALERT or ANNOUNCE, which is what lets the Edit button
     * show. Bind never clears it, only the delete handlers do.
     */
    private boolean alertExist = false;
    /**
     * Passed to HomeScreen.getUserAlerts. WSCalled is set only when a user id exists, so without
     * one every ExecuteEvent fetches again.
     */
    private RunnableResponce startDrawingAlert = new RunnableResponce() {
        @Override
        public void run() {
            Bind();
            if (CommonFunctions.HasValue(GetUserID()))
                WSCalled = true;
        }
    };


    public AlertActivity() {
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        is5050View = true;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restores the opened alert after recreation; this runs after onViewCreated, so saved
        // values replace those read from the arguments.
        if (savedInstanceState != null) {
            LastID = savedInstanceState.getString("AlertID");
            ALERT_TYPE = savedInstanceState.getString("ALERT_TYPE");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("AlertID", LastID);
        outState.putString("ALERT_TYPE", ALERT_TYPE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPushNotificationReceive(String Type) {
        // Forces the next ExecuteEvent to fetch from the server, so the alert that just arrived
        // appears.
        WSCalled = false;
        callWsWhenNetAvail();
        super.onPushNotificationReceive(Type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Alerts");
        this.inflater = inflater;
        // Inflated with no parent, so full-size layout params are set by hand.
        View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
        v.setLayoutParams(new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewGroup.LayoutParams.MATCH_PARENT));
        v.findViewById(R.id.LLDelete).setBackgroundColor(brandcolor);
        return v;
    }

    /**
     * Stores the arguments on this same instance and returns it, so callers write new
     * AlertActivity().newInstance(id, type).
     */
    AlertActivity newInstance(String AlertID, String ALERT_TYPE) {
        Bundle bundle = new Bundle();
        bundle.putString("AlertID", AlertID);
        bundle.putString("ALERT_TYPE", ALERT_TYPE);
        this.setArguments(bundle);
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        changeFontSize(getContext());
        ChangeFontSize = false;
        if (getArguments() != null) {
            LastID = getArguments().getString("AlertID");
            ALERT_TYPE = getArguments().getString("ALERT_TYPE");
        }
        // Needs getView(), which onCreateView has already returned; it also performs the first
        // Bind.
        initializeViewsAndSetListeners();
        ((LinearLayout) view.findViewById(R.id.llHeader)).removeAllViews();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializeViewsAndSetListeners() {
        // On tablets the title bar is built here and holds all four buttons. On phones Edit and
        // Cancel come from the activity toolbar, and Delete and Delete All from this view's
        // LLDelete bar.
        if (isTablet) {
            llMain = (LinearLayout) getView().findViewById(R.id.llTitle);
            llMain.addView(addTitle(getMessage(getContext(), "APP_Alerts_Title")));
            llMain.addView(addVerticleLine());
            setHeader = false;
        }
        if (isTablet) {
            imgEdit = (TextView) llMain.findViewById(R.id.imgEdit);
            imgCancel = (TextView) llMain.findViewById(R.id.imgCancel);
            imgDelete = (TextView) llMain.findViewById(R.id.imgDelete);
            imgDeleteAll = (TextView) llMain.findViewById(R.id.imgDeleteAll);
        } else {
            imgEdit = (TextView) getActivity().findViewById(R.id.imgEdit);
            // On phones the toolbar's imgSave view acts as Cancel, which is why onClick also
            // handles R.id.imgSave.
            imgCancel = (TextView) getActivity().findViewById(R.id.imgSave);
            imgDelete = (TextView) getView().findViewById(R.id.txtDelete);
            imgDeleteAll = (TextView) getView().findViewById(R.id.txtDeleteAll);
        }
        imgCancel.setOnClickListener(this);
        imgEdit.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        imgDeleteAll.setOnClickListener(this);

        imgDelete.setText(getMessage(getContext(), "APP_Delete"));
        imgDeleteAll.setText(getMessage(getContext(), "APP_DeleteAll"));
        imgEdit.setText(getMessage(getContext(), "APP_Edit"));
        imgCancel.setText(getMessage(getContext(), "APP_Cancel"));
        inDeleteMode = false;
        Bind();
    }

    @Override
    public void onResume() {
        // While a detail fragment is shown the list is not refreshed.
        if (!inDetail()) {
            callWsWhenNetAvail();
        }
        super.onResume();
    }

    void ExecuteEvent() {

        // The context check skips the fetch once the fragment is detached; the host is assumed to
        // be HomeScreen.
        if (!WSCalled && getContext() != null) {
            ((HomeScreen) getContext()).getUserAlerts(startDrawingAlert);
        } else {
            Bind();
        }
    }

    public void Bind() {

        try {
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);
            MemberMessagesDB m = new MemberMessagesDB(getContext());
            // The query depends on inDeleteMode, so toggling the mode needs a fresh Bind.
            Cursor c = m.MemberMessagesSearch(inDeleteMode);


            // Walks rows until the first ALERT or ANNOUNCE; other types alone leave Edit hidden.
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                if (MainDB.getString(c, "ALERT_TYPE").equals("ALERT") || MainDB.getString(c, "ALERT_TYPE").equals("ANNOUNCE")) {
                    alertExist = true;
                    break;
                }
                c.moveToNext();
            }
            if (alertExist && !inDeleteMode) {
                imgEdit.setVisibility(View.VISIBLE);
            }
            LinearLayout LLlist = (LinearLayout) getView().findViewById(R.id.LLlist);

            if (isTablet)
                LLlist.setLayoutParams(Titleparam);

            // No rows: a single message_item row shows the "NoAlerts" text with its arrow hidden.
            // list is nulled so the next non-empty Bind builds a new ListView in place of this
            // placeholder.
            if (c == null || c.getCount() == 0) {

                imgEdit.setVisibility(View.GONE);
                LLlist.removeAllViews();
                View view = inflater.inflate(R.layout.message_item, null, false);
                TextView txtMessageTitle = (TextView) view.findViewById(R.id.txtMessageTitle);
                TextView txtAccept = (TextView) view.findViewById(R.id.txtAccept);
                TextView txtIgnore = (TextView) view.findViewById(R.id.txtIgnore);
                txtAccept.setText(getMessage(getContext(), "APP_Accept"));
                txtIgnore.setText(getMessage(getContext(), "APP_Ignore"));
                txtMessageTitle.setText(getMessage(getContext(), "NoAlerts"));
                ImageView imageArraw = (ImageView) view.findViewById(R.id.imageArrow);
                imageArraw.setVisibility(View.GONE);
                LLlist.addView(view);
                list = null;

            } else {


                // The ListView and adapter are built only once; later binds just swap the cursor.
                if (list == null) {
                    LLlist.removeAllViews();
                    list = new ListView(getContext());
                    list.setFastScrollEnabled(true);
                    adapter = new ListAdaper(getContext(), c);
                    list.setAdapter(adapter);
                    list.setLayoutParams(new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewGroup.LayoutParams.MATCH_PARENT));
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                            // The adapter's cursor is shared with bindView, so its position is
                            // saved and put back after reading the tapped row.
                            Cursor c = adapter.getCursor();

                            int x = c.getPosition();
                            c.moveToPosition(pos);
                            String ID, TYPE;
                            ID = MainDB.getString(c, "ALERT_NUM");
                            TYPE = MainDB.getString(c, "ALERT_TYPE");
                            c.moveToPosition(x);
                            // In delete mode a tap toggles selection and redraws the rows so the
                            // check marks follow; otherwise it opens the alert.
                            if (inDeleteMode) {
                                DoItemSelection(ID);
                                adapter.notifyDataSetChanged();
                            } else
                                PerformDetail(ID, TYPE);
                        }
                    });
                    LLlist.addView(list);
                }
                // changeCursor closes the previous cursor when a different one is passed, so old
                // query results are not leaked.
                adapter.changeCursor(c);

            }
            // Tablets reopen the detail pane with empty values on every bind.
            if (isTablet) {
                PerformDetail("", "");
            }
            m.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggle: tapping alert "12" once adds it, tapping it again removes it.
     */
    void DoItemSelection(String ID) {
        if (IDs.contains(ID))
            IDs.remove(ID);
        else
            IDs.add(ID);
    }


    /**
     * Records the opened alert and replaces the detail fragment. It then marks the alert read with
     * UpdateFlag, requeries so its unread dot disappears, and updates the HomeScreen alert count.
     */
    public void PerformDetail(String ALERT_NUM, String ALERT_TYPE) {
        ShowBackButtonInMobile();
        LastID = ALERT_NUM;
        this.ALERT_TYPE = ALERT_TYPE;
        popBackStackInclusive();

        MainFragment mf = new AlertDetail().newInstance(ALERT_NUM, ALERT_TYPE);
        if (!isTablet)
            mf.Header = getMessage(getContext(), "APP_Details");
        LoadDetailFragment(mf, false);

        // Same as !isTablet || !alertExist: phones always hide Edit here, tablets only when no
        // deletable alerts exist.
        if (!isTablet || (isTablet && !alertExist)) {
            imgEdit.setVisibility(View.GONE);
        }
        MemberMessagesDB mem = new MemberMessagesDB(getContext());
        mem.UpdateFlag(ALERT_NUM);
        Cursor c = mem.MemberMessagesSearch(inDeleteMode);

        adapter.changeCursor(c);
        mem.close();
        ((HomeScreen) getContext()).showAlertCount();
    }


    @Override
    public boolean performBack() {

        boolean b;
        // Back in delete mode only leaves delete mode, through the Cancel click path.
        if (inDeleteMode) {
            imgCancel.performClick();
            b = true;
        } else {
            // On phones, leaving a detail clears the remembered selection so no row stays
            // highlighted.
            if (!isTablet) {
                if (inDetail()) {
                    LastID = "";
                    lastid = -1;
                }
            }
            b = super.performBack();
        }
        return b;
    }

    @Override
    public void ShowButtons() {


        // Brings Edit back when deletable alerts exist and delete mode is off.
        if (alertExist && !inDeleteMode)
            imgEdit.setVisibility(View.VISIBLE);

        super.ShowButtons();
    }

    @Override
    public void performOncreate() {
    }

    /**
     * Online, posts the ids with action "D" to InsertUpdateRecord, and `run` handles the reply.
     * Offline, appends to the stored list, e.g. stored "5" plus id "7,8" gives "5,7,8".
     */
    private void updateAlertDelete(String id) {
        if (CommonFunctions.checkNetworkRechability(getActivity())) {
            WSResponce WS = new WSResponce(getContext());
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", run, WSResponce.METHOD_POST);
            String param = CommonFunctions.getMemberAlertParam(Build.DEVICE, "D", id, GetUserID());
            String r = CommonFunctions.getRequestBody(getResourceString(R.string.UpdateMemberAlerts, this), "", "", param);
            wrSession.AddParameters("request body", r);
            wrSession.SetUploadJsonResponce(true);
            WS.AddRequest(wrSession);
            WS.StartInBackGround();
        } else {
            // Offline: remember the ids so they can be sent once the network is back.
            if (CommonFunctions.HasValue(AppSharedPref.getString("IdsToDelete", "")))
                idsToDelete = AppSharedPref.getString("IdsToDelete", "") + ",";
            idsToDelete += id;
            AppSharedPref.putString("IdsToDelete", idsToDelete);
        }
    }

    /**
     * With queued ids and a network, sends them once, then clears both the preference and the
     * static copy. The reply then triggers ExecuteEvent through `run`, because fromCallWs is true.
     * Otherwise it fetches or rebinds at once.
     */
    public void callWsWhenNetAvail() {
        if (CommonFunctions.HasValue(AppSharedPref.getString("IdsToDelete", "")) && CommonFunctions.checkNetworkRechability(getActivity())) {
            fromCallWs = true;
            updateAlertDelete(AppSharedPref.getString("IdsToDelete", ""));
            AppSharedPref.putString("IdsToDelete", "");
            idsToDelete = "";
        } else {
            ExecuteEvent();
        }
    }

    RunnableResponce run = new RunnableResponce() {
        @Override
        public void run() {
            // Only a non-empty reply to a flush refreshes the list; deletions from the buttons set
            // fromCallWs false and already rebind locally.
            if (CommonFunctions.HasValue(Response) && fromCallWs) {
                ExecuteEvent();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Because of the non-short-circuit &, isMemberAlert(LastID) is queried on tablets too.
        MemberMessagesDB m = new MemberMessagesDB(getContext());

        // Only on mobile, when the last opened item is no longer a member alert.
        if (!isTablet & !m.isMemberAlert(LastID)) {
            ShowMenuButton();
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            setHeader(getMessage(getContext(), "APP_Alerts_Title"));
        }

        // Every result except request code 2025 refreshes alerts.
        if (requestCode != 2025)
            callWsWhenNetAvail();
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEdit:
                // Entering delete mode: Edit hides, Cancel and the delete buttons show, and the
                // selection starts empty.
                inDeleteMode = true;
                imgEdit.setVisibility(View.GONE);
                imgCancel.setVisibility(View.VISIBLE);
                if (isTablet) {
                    imgDelete.setVisibility(View.VISIBLE);
                    imgDeleteAll.setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.LLDelete).setVisibility(View.VISIBLE);
                }
                IDs.clear();
                Bind();
                break;
            case R.id.imgCancel:
            case R.id.imgSave:
                // Leaving delete mode hides the delete controls, drops the selection and rebinds
                // with the normal query.
                inDeleteMode = false;
                imgCancel.setVisibility(View.GONE);
                if (isTablet) {
                    imgDelete.setVisibility(View.GONE);
                    imgDeleteAll.setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.LLDelete).setVisibility(View.GONE);
                }

                IDs.clear();
                Bind();
                break;
            case R.id.txtDelete:
            case R.id.imgDelete:
                // Joins the selection with commas, e.g. IDs [3, 9] gives "3,9".
                String ID = "";
                if (IDs.size() > 0) {
                    for (String s : IDs) {
                        if (CommonFunctions.HasValue(ID))
                            ID += ",";
                        ID += s;
                    }
                    MemberMessagesDB mdb = new MemberMessagesDB(getContext());
                    // Only ids that GetOnlyAlertIds returns are reported to the server, yet every
                    // selected row is deleted locally.
                    String ids = mdb.GetOnlyAlertIds(ID);
                    if (CommonFunctions.HasValue(ids)) {
                        fromCallWs = false;
                        updateAlertDelete(ids);
                    }
                    mdb.MemberMessagesDelete(ID);
                    mdb.close();
                    alertExist = false;
                    ((HomeScreen) getContext()).showAlertCount();
                    LastID = "";
                    // Clicking Cancel leaves delete mode and rebinds the list without the deleted
                    // rows.
                    imgCancel.performClick();
                } else {
                    ShowAlert(getMessage(getContext(), "alertDeleteZero"));
                }
                break;
            case R.id.txtDeleteAll:
            case R.id.imgDeleteAll:
                // Delete All asks first; "No" just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle(getMessage(getContext(), "alertTitle"));
                dialog.setMessage(getMessage(getContext(), "deleteAllAlerts"));
                dialog.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MemberMessagesDB mdb = new MemberMessagesDB(getContext());
                        // All alert ids go to the server, then the current user's local rows are
                        // removed.
                        String id = mdb.getAllAlertIds();
                        if (CommonFunctions.HasValue(id)) {
                            fromCallWs = false;
                            updateAlertDelete(id);
                        }
                        mdb.MemberMessagesDeleteFromId(GetUserID());
                        mdb.close();
                        ((HomeScreen) getContext()).showAlertCount();
                        LastID = "";
                        alertExist = false;
                        imgCancel.performClick();
                    }
                });
                dialog.setNegativeButton(getMessage(getContext(), "APP_No"), null);
                dialog.show();
                break;
        }
    }

    /**
     * Row adapter: newView inflates message_item, and bindView fills it from the current cursor
     * row using the fragment's mode and selection.
     */
    class ListAdaper extends CursorAdapter {

        public ListAdaper(Context context, Cursor c) {
            super(context, c, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor v) {
            // The row view id is its position plus 500.
            int position = v.getPosition();
            String ALERT_DESC = "", ALERT_NUM;
            TextView txtMessageTitle = (TextView) view.findViewById(R.id.txtMessageTitle);
            TextView txtAccept = (TextView) view.findViewById(R.id.txtAccept);
            TextView txtIgnore = (TextView) view.findViewById(R.id.txtIgnore);
            txtAccept.setText(getMessage(context, "APP_Accept"));
            txtIgnore.setText(getMessage(context, "APP_Ignore"));
            txtMessageTitle.setTextColor(labelColor);
            txtMessageTitle.setText(MainDB.getString(v, "ALERT_TITLE"));
            txtMessageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 3);
            ImageView imageCheck = (ImageView) view.findViewById(R.id.imageCheck);

            // This is for remove style from html string.
            ALERT_DESC = MainDB.getString(v, "ALERT_DESC");
            // Cuts everything before the closing style tag; the kept text begins with "</style>".
            if (CommonFunctions.HasValue(ALERT_DESC) && ALERT_DESC.contains("<style>")) {
                ALERT_DESC = ALERT_DESC.substring(ALERT_DESC.indexOf("</style>"));
            }
            ALERT_DESC.replace("<br />", "").trim();

            ALERT_NUM = MainDB.getString(v, "ALERT_NUM");
            view.setTag(ALERT_NUM);
            view.setId(position + 500);

            view.setBackgroundColor(Color.TRANSPARENT);
            View imageArrow = view.findViewById(R.id.imageArrow);
            // Unread rows show the status dot; INVISIBLE keeps the row layout the same width.
            if (!MainDB.getBoolean(v, "ISREAD")) {
                view.findViewById(R.id.imageStatus).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imageStatus).setVisibility(View.INVISIBLE);
            }

            // Delete mode shows the check box and greys the selected rows. Normal mode shows the
            // arrow, and on tablets it highlights the row matching LastID in blue.
            if (inDeleteMode) {
                if (IDs.contains(ALERT_NUM)) {
                    imageCheck.setSelected(true);
                    view.setBackgroundColor(Color.parseColor("#D9D9D9"));
                } else {
                    imageCheck.setSelected(false);
                }
                imageCheck.setVisibility(View.VISIBLE);
                imageArrow.setVisibility(View.GONE);
            } else {
                imageCheck.setVisibility(View.GONE);
                imageArrow.setVisibility(View.VISIBLE);
                if (CommonFunctions.HasValue(LastID) && ALERT_NUM.equalsIgnoreCase(LastID)) {
                    if (isTablet) {
                        setBackgroundColor(view, R.color.Blue);
                    }
                }
            }
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // Inflated against the parent without attaching, so the list row gets the layout's own
            // params.
            View view = inflater.inflate(R.layout.message_item, parent, false);
            return view;
        }
    }
}
