/*
 * Shows events in past and upcoming list tabs plus a map tab, inside a fragment that becomes a
 * dialog on tablets. On the first visit to a list tab, ExecuteEvent posts a GetData request whose
 * parser stores the events, and the startDrawing callback then redraws the current tab from the
 * local database through Bind. Bind builds a cursor adapter that groups upcoming rows under month
 * headers and serves a month section index from positionList, which setPositionForSection fills. A
 * row tap, long tap or map marker tap sets the shared event field, and OnListItemClick decides
 * whether goNxt hands that event to the home screen.
 */
package com.lanleza.Events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventsDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.BaseTabFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.MapMarker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewEventsActivity extends BaseTabFragment {
    private LinearLayout LLEventTab, LLEvent, LLMap;
    /**
     * Tab indices compared with CurrentTab and passed to ShowCount and PerformTabClick; they
     * follow the order in which performOncreate adds the three tabs.
     */
    private final int PastEvents = 0, UpcomingEvents = 1, MapTab = 2;
    private ListAdapter adapter;
    /**
     * Event last picked from a row, a long click or a map marker; OnListItemClick, goNxt,
     * deleteAllEventData and onCancel all read it.
     */
    private NewEventInfo event;
    /**
     * Stays true until the first Bind completes, so the first list tab visit downloads from the
     * service and an empty upcoming list can fall back to past events once; goNxt sets it back to
     * true.
     */
    private boolean firsttime = true;

    /**
     * Maps a Calendar month (0 to 11) to the first cursor row of a non-featured event in that
     * month, for the section indexer.
     */
    private HashMap<Integer, Integer> positionList = new HashMap<>();

    @Override
    public void onCreate(Bundle icicle) {
        // Both flags are set before the base onCreate runs.
        ShowAsDialog = true;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(icicle);
    }

    @Override
    public void onPushNotificationReceive(String Type) {
        // A push notification rebinds the list so the unread message badges are recounted.
        Bind();
        super.onPushNotificationReceive(Type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {

        // On tablets the fragment is a dialog, and touches outside it are kept from closing it.
        if (CommonFunctions.isTablet(getContext())) {
            getDialog().setCanceledOnTouchOutside(false);
        }

        super.onCreateView(inflater, container, bundle);
        setHeader = !isTablet ? true : false;
        View v = inflater.inflate(R.layout.new_event_tabs, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        LLEventTab = (LinearLayout) v.findViewById(R.id.LLEventTab);
        LLEvent = (LinearLayout) v.findViewById(R.id.LLEvent);
        LLMap = (LinearLayout) v.findViewById(R.id.LLMap);
        return v;
    }

    @Override
    public void onResume() {
        ChangeFontSize = false;
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // On tablets the dialog is a square whose side is the shorter screen side; a 1200 by 800
        // screen gives 800 by 800.
        if (CommonFunctions.isTablet(getContext()) && getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setLayout(Math.min(getScreenHeight(), getScreenWidth()),
                    Math.min(getScreenHeight(), getScreenWidth()));
        }
    }

    /**
     * Reapplies the current configuration, then requests only rows with TO_DELETE=0.
     * DeleteAllBeforeInsert makes the parser replace the stored events with the response, and
     * startDrawing is given to the request as its response runnable.
     */
    private void ExecuteEvent() {
        onConfigurationChanged(getContext().getResources().getConfiguration());
        NewEventInfoParser eventInfoParser = new NewEventInfoParser(getContext());
        eventInfoParser.DeleteAllBeforeInsert = true;

        String strSearch = "TO_DELETE=0";
        WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "",
                startDrawing, WSResponce.METHOD_POST);
        WSResponce wsResponce = new WSResponce(getContext());
        String requestBody = CommonFunctions.getRequestBody(
                getResourceString(R.string.GetEvents, this), strSearch, "");
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        req.SetdatabaseObj(eventInfoParser);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    /**
     * Redraws the current tab: list tabs rebind and the map tab reloads its markers.
     * PerformListSearch also calls it directly, and any exception leaves the view as it was.
     */
    private final RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {
            try {
                if (CurrentTab != MapTab)
                    Bind();
                else
                    OnTabClick(MapTab);

                this.Response = "";
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Fetches past or upcoming events matching Search and binds them. Only upcoming rows get
     * section positions, because getSections returns null on the past tab.
     */
    public void Bind() {
        ChangeFontSize = false;
        listview.SetNoItemMessage("");
        listview.ShowHideSearchBar(true);

        NewEventInfoParser ep = new NewEventInfoParser(getContext());
        Cursor c = ep.Fetch(CurrentTab == PastEvents, Search);

        if (CurrentTab != PastEvents)
            setPositionForSection(c);

        adapter = new ListAdapter(getContext(), c);

        listview.setAdapter(adapter);

        if (adapter == null || adapter.getCursor() == null
                || adapter.getCursor().getCount() < 1)

        {
            // On the first bind an empty upcoming list switches to the past tab instead of showing
            // a message.
            if (CurrentTab == UpcomingEvents && firsttime) {
                PerformTabClick(R.id.LLEventTab, PastEvents);
            } else {
                String msgKey = "noRecord";
                String Message = getMessage(getContext(), msgKey);

                // Search text takes priority: an empty search result shows the no-result message;
                // otherwise the message names the empty tab.
                if (CommonFunctions.HasValue(Search)) {
                    Message = getMessage(getContext(), "APP_No_Result");
                } else {
                    Message = getMessage(getContext(),
                            CurrentTab == PastEvents ? "noPastEvents"
                                    : "noUpcomingEvents");
                }
                // The search bar stays visible only while search text exists, so the user can
                // still clear a search that found nothing.
                listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
                listview.SetNoItemMessage(Message);
            }

        }
        updateCount();
        // Cleared after the first bind, so later tab clicks rebind from the database instead of
        // downloading again.
        firsttime = false;

    }

    // Remembers the first list position of each month for the section indexer
    private void setPositionForSection(Cursor c) {
        if (c == null || c.getCount() <= 0)
            return;

        c.moveToFirst();
        positionList.clear();

        int i = 0;
        // i counts every row, featured ones included, so the stored values are real cursor
        // positions. Featured rows are never section targets. The key is the month alone, so
        // events in the same month of two different years share one key, and the earlier row wins.
        do {
            // FEATURED_EVENT is read as text and compared with "false".
            if (c.getString(c.getColumnIndex("FEATURED_EVENT")).equalsIgnoreCase("false")) {
                Date dt = CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", c.getString(c.getColumnIndex("sortdate")));
                Calendar cal = Calendar.getInstance();
                cal.setTime(dt);
                int month = cal.get(Calendar.MONTH);
                if (!positionList.containsKey(month)) {
                    positionList.put(month, i);
                }
            }
            i++;
        } while (c.moveToNext());
    }

    /**
     * Clears the home tab stack and registers this fragment as the home instance's events before
     * handing over the selected event and the locator flag.
     */
    public void goNxt(boolean isLocator) {
        if (CommonFunctions.isTablet(getContext())) {
            BaseActivity.CurrentModule = 3;
        }

        if (null != getHomeInstance().mTabStacker) {
            getHomeInstance().mTabStacker.clearAllTabStack();
        }

        getHomeInstance().events = this;
        getHomeInstance().goNxt(event, isLocator);

        // The tablet dismissal is posted, so it runs after the hand-off call has returned.
        new Handler().post(new Runnable() {
            public void run() {
                if (CommonFunctions.isTablet(getContext())) {
                    NewEventsActivity.this.dismiss();
                }
            }
        });
        // Forces a fresh download on the next list tab visit.
        firsttime = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // On tablets, cancelling without a chosen event refreshes the home menu before the dialog
        // closes.
        if (CommonFunctions.isTablet(getContext())) {
            if (event == null) {
                getHomeInstance().RefreshMenu();
            }
            dismiss();
        }
        super.onCancel(dialog);
    }

    @Override
    public boolean performBack() {
        return false;
    }

    /**
     * Called back for a map marker info click: the listener stores the marker's object, and this
     * opens it like a row click.
     */
    RunnableResponce run = new RunnableResponce() {
        @Override
        public void run() {
            event = (NewEventInfo) this.object;
            OnListItemClick(false);
        }
    };


    /**
     * True when any of the SESSION, EXHIBITORS or SPEAKERS preference entries for the meeting code
     * holds a value.
     */
    private boolean isDataDownloaded(String meetingCode) {
        return (
                CommonFunctions.HasValue(getFromPref(meetingCode, "SESSION")) ||
                        CommonFunctions.HasValue(getFromPref(meetingCode, "EXHIBITORS")) ||
                        CommonFunctions.HasValue(getFromPref(meetingCode, "SPEAKERS")));
    }

    /**
     * Does nothing without an event. NONE-type events open straight in locator mode. A past event
     * with no downloaded data first asks before downloading, unless the call follows a data reset.
     * Answering No leaves the screen unchanged.
     */
    public void OnListItemClick(boolean afterDeletingEventData) {
        if (event != null)
        {
            Constants.IsWSCalled = false;
            if (event.MEET_TYPE.equalsIgnoreCase("NONE")) {
                goNxt(true);

            } else if (CurrentTab == PastEvents && (!isDataDownloaded(event.MEETING_CODE)) && !afterDeletingEventData)
            {

                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getMessage(getContext(), "alertTitle"));
                builder.setMessage(getMessage(getContext(), "downloadEventData"))
                        .setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goNxt(false);
                            }
                        })
                        .setNegativeButton(getMessage(getContext(), "APP_No"), null).show();


            } else {
                goNxt(false);
            }
        }
    }

    @Override
    public void performOncreate() {
        if (!isTablet) {
            ShowMenuButton();
        }

        // Tabs are rebuilt each time; Upcoming is selected when CurrentTab is still -1, before any
        // tab has been chosen.
        LLEventTab.removeAllViews();
        AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Past"), CurrentTab == PastEvents);
        AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Upcoming"), CurrentTab == UpcomingEvents || CurrentTab == -1);
        AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Map"), CurrentTab == MapTab);
        updateCount();

    }

    /**
     * Runs only when isConnectLicenced is true. Badges are set only once tab views exist, and the
     * database is closed before the views are touched.
     */
    private void updateCount() {
        if (isConnectLicenced()) {

            MessagesDB mdb = new MessagesDB(getContext());
            int pastEventsMsgCount = mdb.getTabCount(true);
            int upcomingEventsMsgCount = mdb.getTabCount(false);
            mdb.close();

            if (LLEventTab != null && LLEventTab.getChildCount() > 0) {
                ShowCount(LLEventTab, PastEvents, pastEventsMsgCount);
                ShowCount(LLEventTab, UpcomingEvents, upcomingEventsMsgCount);
            }
            getHomeInstance().showAlertCount();
        }


    }

    @Override
    public void PerformLoginLogout() {
        super.PerformLoginLogout();
        // A login or logout refetches the events from the service.
        ExecuteEvent();
    }

    @Override
    public void onYesButtonClick() {
        // Yes in the reset prompt from a long click deletes that event's data before the base
        // class handles the answer.
        deleteAllEventData();
        super.onYesButtonClick();
    }

    /**
     * Removes the event's stored data and clears the saved EventCode, then reopens the event with
     * afterDeletingEventData true so the download prompt is skipped.
     */
    public void deleteAllEventData() {
        EventsDB eventsDb = new EventsDB(getContext());
        eventsDb.removeEventData(event.MEETING_CODE);
        AppSharedPref.putString("EventCode", "");

        if (event != null) {
            OnListItemClick(true);
        }
    }

    @Override
    public void OnTabClick(int Tab) {
        // List tabs clear the search text, then download on first use or rebind from the database.
        // The map tab loads events matching Search, replaces any previous map, and installs a
        // marker click listener.
        switch (Tab) {
            case PastEvents:
            case UpcomingEvents:

                LLEvent.setVisibility(View.VISIBLE);
                LLMap.setVisibility(View.GONE);
                Search = "";
                listview.SetSearchText(Search);
                if (firsttime)

                    ExecuteEvent();
                else
                    Bind();
                break;
            case MapTab:

                LLEvent.setVisibility(View.GONE);
                LLMap.setVisibility(View.VISIBLE);

                NewEventInfoParser parser = new NewEventInfoParser(getContext());
                List<NewEventInfo> mapList = parser.GetMapList(Search);
                RemoveMap();
                MapMarker m = new MapMarker();
                m.SetInfoClickListener(new MapMarker.InfoClickListner() {

                    @Override
                    public void onClick(Object object) {
                        run.object = object;
                        // Posting lets the event open after the marker click handler has returned.
                        new Handler().post(run);
                    }
                });

                m.setEventlist(mapList);
                m.Header = Header;
                LoadFragment(R.id.LLMap, m, false);
                break;
        }
    }

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout) getView().findViewById(R.id.LLEvent);
    }

    @Override
    public LinearLayout GetTabView() {
        // This screen has no separate tab view.
        return null;
    }

    @Override
    public void PerformListSearch(final String Search, boolean Clear) {
        // Stores the search text and redraws the current tab through startDrawing.
        this.Search = Search;
        startDrawing.run();
    }

    /**
     * Cursor adapter for event rows, with month headers and a month section index that only the
     * upcoming tab uses.
     */
    public class ListAdapter extends CursorAdapter implements
            SectionIndexer {

        public ListAdapter(Context context, Cursor c) {
            // Passing false turns off automatic requery; Bind supplies a new cursor instead.
            super(context, c, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View retView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.event_list_item, parent, false);
            return retView;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks go through listeners on the row views instead.
            return 0;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            String Title, EventDate, Desc, Logo = "";
            NewEventInfo obj = NewEventInfoParser.cursorToObj(cursor);

            Title = obj.TITLE;
            if (CommonFunctions.HasValue(obj.MEET_IMAGE))
                Logo = obj.MEET_IMAGE;


            // Builds "City, State, Country", skips empty parts and leaves out the country when it
            // is the United States; city Lyon with country France gives "Lyon, France".
            Desc = "";
            if (CommonFunctions.HasValue(obj.CITY))
                Desc += obj.CITY;

            if (CommonFunctions.HasValue(obj.STATE_PROVINCE)) {
                if (CommonFunctions.HasValue(Desc)) {
                    Desc += ", ";
                }
                Desc += obj.STATE_PROVINCE;
            }

            if (CommonFunctions.HasValue(obj.COUNTRY) && !CommonFunctions.isUnitedStates(obj.COUNTRY)) {
                if (CommonFunctions.HasValue(Desc)) {
                    Desc += ", ";
                }
                Desc += obj.COUNTRY;
            }

            // Shows the date range as "begin - end" in the current date format.
            EventDate = CommonFunctions.convertDateToString(getCurrentDateFormat(), obj.BEGIN_DATE) + " - " + CommonFunctions.convertDateToString(getCurrentDateFormat(), obj.END_DATE);

            TextView txtTitle, WebArticle, txtEventDate, txtConnectCount, txtHeader;
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            WebArticle = (TextView) view.findViewById(R.id.WebArticle);
            txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
            txtConnectCount = (TextView) view.findViewById(R.id.txtConnectCount);
            txtHeader = (TextView) view.findViewById(R.id.txtListHeader);

            boolean add = false;

            String dateFormat = "MMMM, yyyy";
            String GroupCurr = new SimpleDateFormat(dateFormat, setLocale()).format(obj.BEGIN_DATE);

            // A month header appears when there is no previous row, when the previous row is
            // featured, or when the previous row's month and year differ; in the last case
            // moveToNext returns the cursor to this row.
            if (cursor.moveToPrevious() && !MainDB.getBoolean(cursor, "FEATURED_EVENT")) {
                String GroupLast = new SimpleDateFormat(dateFormat, setLocale()).format(MainDB.getDate(cursor, "BEGIN_DATE"));
                cursor.moveToNext();
                if (!GroupCurr.equals(GroupLast))
                    add = true;
            } else
                add = true;


            // Featured and past events never show a month header.
            if (add && !obj.FEATURED_EVENT && !obj.IS_PAST) {
                txtHeader.setText(GroupCurr);
                txtHeader.setTextColor(MainFragment.brandcolor);
                txtHeader.setVisibility(View.VISIBLE);
            } else
                txtHeader.setVisibility(View.GONE);

            // Unread message badge per event; it is hidden when the count is zero.
            MessagesDB mdb = new MessagesDB(context);
            int messages = mdb.GetNewMessageCount(obj.MEETING_CODE);
            mdb.close();

            if (messages > 0) {
                txtConnectCount.setText(messages + "");
                txtConnectCount.setVisibility(View.VISIBLE);
            } else
                txtConnectCount.setVisibility(View.GONE);


            ImageView imgImage;

            imgImage = (ImageView) view.findViewById(R.id.imgImage);

            txtTitle.setText(Title);
            // On phones the title is 3sp larger than the body text.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 3);
            if (WebArticle != null) {
                WebArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
                WebArticle.setText(Html.fromHtml(Desc));

            }
            if (txtEventDate != null) {
                txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
                txtEventDate.setText(EventDate);
            }

            WebArticle.setVisibility(View.VISIBLE);
            txtEventDate.setVisibility(View.VISIBLE);

            imageLoader.displayImage(Logo, imgImage, options, null);

            // The row's own object rides in the tag, so the listeners act on the tapped row,
            // whatever the cursor position is at click time.
            view.setTag(obj);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    event = (NewEventInfo) v.getTag();
                    OnListItemClick(false);
                }
            });
            // For events whose type is not NONE, a long click offers to reset data that is already
            // downloaded and otherwise acts as a plain click. Every long click is consumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    event = (NewEventInfo) v.getTag();
                    if (event != null && !event.MEET_TYPE.equalsIgnoreCase("NONE")) {
                        if (isDataDownloaded(event.MEETING_CODE)) {
                            ShowAlertWithYesNoButton(getMessage(getContext(), "resetEventData"));
                        } else
                            v.performClick();
                        return true;
                    }
                    return true;
                }
            });
            // The brand colour is copied from Constants on each bind and used to tint imageView1.
            MainFragment.brandcolor = Constants.brandcolor;
            ImageColor = MainFragment.brandcolor;
            ChangeImageColor((ImageView) view.findViewById(R.id.imageView1));

        }

        /**
         * Labels indexed 0 to 11, matching the Calendar.MONTH keys in positionList.
         */
        String sections[] = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        /**
         * Returns 0 on a past tab with no positions. A month with no events keeps the first
         * visible row, so fast scrolling to it does not jump.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            if (positionList.size() < 1 && CurrentTab == PastEvents)
                return 0;

            if (positionList.containsKey(sectionIndex)) {
                return positionList.get(sectionIndex);
            }
            return listview.getFirstVisiblePosition();

        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position maps to section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            // Only the upcoming tab exposes month sections to the fast scroller.
            return CurrentTab != PastEvents ? sections : null;
        }
    }
}
