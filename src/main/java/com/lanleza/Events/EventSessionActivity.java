/*
 * Shows an event's sessions from the local database in two tabs, All Sessions (tab 0) and My
 * Sessions (tab 1), sorted by day, by track or by whether a session has notes. A tab switch runs
 * responceToList, which loads the session days and picks the current one. A perform*filter method
 * then sets CurrentShort and calls BindEventSessionList, which hands off to RebindData. RebindData
 * queries a cursor, gives it to ListAdapter and scrolls toward the session running now, and on
 * tablets refreshLastView opens a detail pane beside the list. CurrentTab, CurrentShort, CurrDate
 * (an index into sessionDates), Search, LastID and lastid hold the state these methods share.
 */
package com.lanleza.Events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventSessionDB;
import com.lanleza.Databases.ExhibitorDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MyPersonalSessionDB;
import com.lanleza.Databases.MySessionDB;
import com.lanleza.Databases.NotesDB;
import com.lanleza.HomeScreen;
import com.lanleza.R;
import com.lanleza.TabStacker.FragmentInfo;
import com.lanleza.bean.EventSessions;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The fragment also listens for clicks on its previous-day, next-day and more buttons; onClick
 * dispatches on the view id.
 */
public class EventSessionActivity extends BaseEventDetailFragment implements OnClickListener {
    /**
     * The day arrows are switched to disabled icons when CurrDate is at either end of
     * sessionDates.
     */
    private ImageView imgNxt, imgPre, imgMore;
    public boolean firstTime = true;
    private ListAdapter adapter;
    /**
     * These three values are the only sort modes stored in CurrentShort.
     */
    private int ByDate = 1;
    private int ByTrack = 2;
    private int ByNote = 3;
    /**
     * CurrentShort chooses the query in RebindData, the row grouping in bindView and the
     * fast-scroll sections in ListAdapter.
     */
    private int CurrentShort = ByDate;
    /**
     * CurrDate indexes sessionDates, and -1 means no day is chosen. Each tab keeps its own day in
     * MyCurrDate or AllCurrDate, which OnTabClick copies back into CurrDate.
     */
    private int MyCurrDate = -1;
    private int AllCurrDate = -1;
    private int CurrDate = -1;
    private List<Date> sessionDates = new ArrayList<Date>();
    /**
     * Maps each track heading to the cursor position of its first row; it is rebuilt on every
     * jump-to-track.
     */
    private HashMap<String, Integer> tracks = new HashMap<String, Integer>();
    private String[] tacksCal;
    /**
     * Row position restored from saved state. RebindData uses it once, only when greater than 0
     * and when no time-based position was found, then resets it to 0.
     */
    private int Pos = 0;
    /**
     * Set to true by both newInstance methods; RebindData auto-scrolls to the current time only
     * when it is true.
     */
    private boolean onSessionClick = false;
    private boolean fromTrackModule = false;
    private String trackID = "";
    private String trackTitle = "";

    @Override
    public void onCreate(Bundle icicle) {
        // Set before super.onCreate so the flag is already in place while the base class runs its
        // onCreate.
        is5050View = true;
        super.onCreate(icicle);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The bundle is null on a fresh start, so the field defaults stand; the keys match those
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            CurrentShort = savedInstanceState.getInt("CurrentShort");
            CurrDate = savedInstanceState.getInt("CurrDate");
            Pos = savedInstanceState.getInt("Pos");
            firstTime = savedInstanceState.getBoolean("firstTime");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("CurrentShort", CurrentShort);
        outState.putInt("CurrDate", CurrDate);
        // bindView gives each row the id position + 500, so subtracting 500 recovers the row
        // position. For example, the selected row at position 7 has id 507 and saves Pos 7. When
        // lastid is -1 this saves -501, which RebindData ignores because it only uses Pos > 0.
        outState.putInt("Pos", lastid - 500);
        outState.putBoolean("firstTime", firstTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the arguments on this instance and returns it, with no track, so the whole session list
     * is shown.
     */
    public EventSessionActivity newInstance(boolean fromTrackModule) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromTrackModule", fromTrackModule);
        bundle.putBoolean("onSessionClick", true);
        bundle.putString("trackID", "");
        bundle.putString("trackTitle", "");
        this.setArguments(bundle);
        return this;
    }

    /**
     * Same as the other newInstance, but limits the list to one track and uses trackTitle as the
     * header.
     */
    public EventSessionActivity newInstance(boolean fromTrackModule, String trackID, String trackTitle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromTrackModule", fromTrackModule);
        bundle.putBoolean("onSessionClick", true);
        bundle.putString("trackID", trackID);
        bundle.putString("trackTitle", trackTitle);
        this.setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Sessions - " + GetEventCode());
        // Without arguments the flags keep their field defaults, so the fragment shows all
        // sessions and does not auto-scroll.
        if (getArguments() != null) {
            onSessionClick = getArguments().getBoolean("onSessionClick");
            fromTrackModule = getArguments().getBoolean("fromTrackModule");
            trackID = getArguments().getString("trackID");
            trackTitle = getArguments().getString("trackTitle");
        }
        // In track mode the track id becomes SubCode next to the "Track" module; otherwise only
        // "Session" is set.
        if (fromTrackModule) {
            SubModule = "Track";
            SubCode = trackID;
        } else
            SubModule = "Session";
        // Inflated without a parent, so layout params are set explicitly to fill the container.
        View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        if (isTablet) {
            LinearLayout llTitle = ((LinearLayout) v.findViewById(R.id.llTitle));
            llTitle.addView(addTitle(getMessage(getContext(), "APP_Sessions")));
            llTitle.addView(addVerticleLine());
        }
        Header = fromTrackModule ? trackTitle : getMessage(getContext(), "APP_Sessions");
        ChangeFontSize = false;
        showHideBack();

        // Track mode has no sort menu, so it always lists by day.
        if (fromTrackModule)
            CurrentShort = ByDate;
        return v;
    }

    /*
    * Hide or Show Back Button and menu button
    * */
    private void showHideBack() {
        // Acts only on tablets while HomeScreen.CurrentModule is 30 or 3. Track mode shows Back
        // and hides the menu icon with INVISIBLE, which keeps its space in the layout.
        if (isTablet && getContext() != null && (HomeScreen.CurrentModule == 30 || HomeScreen.CurrentModule == 3)) {
            getContext().findViewById(R.id.back).setVisibility(fromTrackModule ? View.VISIBLE : View.GONE);
            getContext().findViewById(R.id.imgMenu).setVisibility(fromTrackModule ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void performOncreate() {
        // The arrow views are looked up on every call, so their listeners always point at the
        // current view.
        imgPre = (ImageView) getView().findViewById(R.id.imgPre);
        imgNxt = (ImageView) getView().findViewById(R.id.imgNxt);
        imgPre.setOnClickListener(this);
        imgNxt.setOnClickListener(this);

        // Picks the starting tab. The My Sessions tab (1) is chosen only when no tab is already
        // set on a live view, a user id exists, at least one my-session is stored and track mode
        // is off; otherwise tab 0 is used unless a tab is already set. For example, a logged-in
        // user with 3 my-sessions opening the screen fresh gets tab 1.
        boolean isTabAlreadySet = isViewCreated && CurrentTab != -1;
        boolean isLogin = CommonFunctions.HasValue(GetUserID());

        MySessionDB s = new MySessionDB(getContext());
        int count = s.GetMySessionCount();
        boolean isMySessionAvailable = count > 0;

        if (isTabAlreadySet || (!isLogin) || (!isMySessionAvailable) || fromTrackModule) {
            if (CurrentTab == -1 || fromTrackModule)
                CurrentTab = 0;
        } else
            CurrentTab = 1;
        // The database helper is closed once the count has been read.
        s.close();

        // Cleared here; responceToList fills it when a tab is loaded.
        sessionDates = new ArrayList<Date>();
        imgMore = (ImageView) getView().findViewById(R.id.imgMore);

        if (CurrentTab == 0)
            imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort, brandcolor));
        else
            imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort, brandcolor));
        imgMore.setOnClickListener(this);

        // Outside track mode the two tabs and their underline are built. On phones in track mode
        // there are no tabs, so tab 0 is loaded directly.
        if (!fromTrackModule) {
            AddTab(R.id.llHeader, getMessage(getContext(), "APP_All_Sessions"), CurrentTab == 0);
            AddTab(R.id.llHeader, getMessage(getContext(), "APP_My_Sessions"), CurrentTab == 1);
            AddLine(R.id.llHeader);
            getView().findViewById(R.id.llHeader).setVisibility(View.VISIBLE);

        } else if (!isTablet)
            OnTabClick(0);
    }

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout) getView().findViewById(R.id.LLlist);
    }

    @Override
    public LinearLayout GetTabView() {
        return (LinearLayout) getView().findViewById(R.id.llHeader);
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {
        // Clearing LastID lets refreshLastView open the first matching session instead of the old
        // one once the filtered list is bound.
        LastID = "";
        BindEventSessionList();
        super.PerformListSearch(Search, Clear);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void ShowButtons() {
        // Only phones set the showAdds preference before the base shows its buttons.
        if (!isTablet)
            AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
        super.ShowButtons();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The sort popup is anchored to a view that may move on rotation, so it is closed.
        if (pwMore != null) {
            if (pwMore.isShowing())
                pwMore.dismiss();
        }
    }

    public void performDateFilter() {
        // Besides setting the sort, each perform*filter method rebuilds the list and closes the
        // sort popup if it is open.
        CurrentShort = ByDate;
        BindEventSessionList();
        if (pwMore != null)
            pwMore.dismiss();
    }

    public void performTrackfilter() {
        // The day bar is hidden because track sort lists every day at once; performDateFilter
        // shows it again through BindEventSessionList.
        getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
        CurrentShort = ByTrack;
        BindEventSessionList();
        if (pwMore != null)
            pwMore.dismiss();
    }

    public void performNotefilter() {
        getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
        CurrentShort = ByNote;
        BindEventSessionList();
        if (pwMore != null)
            pwMore.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first so a search field does not stay open over the popup or the
        // dialog.
        HideKeyBoard();
        switch (v.getId()) {
            case R.id.imgMore:
                // A LinkedHashMap keeps insertion order, which is the order the popup shows its
                // entries.
                LinkedHashMap<Integer, String> menuList = new LinkedHashMap<Integer, String>();
                if (CurrentTab == 0) {
                    menuList.put(R.id.sortbydate, "sortDate");
                    menuList.put(R.id.sortbytrack, "sortTrack");

                    // The jump-to entry is labelled for tracks or days to match the sort; tab 0
                    // adds no jump-to entry in note sort.
                    if (CurrentShort == ByTrack)
                        menuList.put(R.id.jumpto, "jumpToTrack");
                    else if (CurrentShort == ByDate)
                        menuList.put(R.id.jumpto, "jumptoDay");
                } else {
                    menuList.put(R.id.addtocalendar, "AddToDeviceCalender");

                    // Room reservation is offered only to someone registered in the event while
                    // the event is not marked past.
                    if (isREGInEvent() && (getEventInfo() != null && !getEventInfo().IS_PAST))
                        menuList.put(R.id.reserveroom, "roomReservation");

                    menuList.put(R.id.addtopersonal, "AddPersonalSession");
                    menuList.put(R.id.sendEmail, "emailNotes");

                    // Jump-to-day is left out in note sort because that list is not split by day.
                    if (CurrentShort != ByNote)
                        menuList.put(R.id.jumpto, "jumptoDay");
                    menuList.put(R.id.sortbydate, "sortDate");
                    menuList.put(R.id.sortbynote, "sortNotes");

                }
                showPopUpWindow(v, menuList);
                break;
            case R.id.imgNxt:
                // Paging days clears LastID so the tablet detail pane follows the first row of the
                // new day; the list is then scrolled to the top.
                LastID = "";
                getNxtSession();
                listview.setSelectionAfterHeaderView();
                break;
            case R.id.imgPre:
                LastID = "";
                getPreSession();
                listview.setSelectionAfterHeaderView();
                break;

            default:
                break;
        }
    }

    @Override
    public void onMenuClick(int id) {
        super.onMenuClick(id);
        switch (id) {
            // Users without an id are sent to log in first. Request code 2017 lets
            // onActivityResult show the reservation toast and reload the list.
            case R.id.reserveroom:
                if (!CommonFunctions.HasValue(GetUserID()))
                    startLoginActivityForResult();
                else {
                    if (CommonFunctions.checkNetworkRechability(getContext()))
                        startActivityForResult(new Intent(getContext(), BookAppointment.class), 2017);
                    else
                        ShowAlert(getMessage(getContext(), "internetUnavailable"));
                }
                break;
            // Same flow as room reservation, but with request code 2016 and the appointment
            // success toast.
            case R.id.addtopersonal:
                if (!CommonFunctions.HasValue(GetUserID()))
                    startLoginActivityForResult();
                else {
                    if (CommonFunctions.checkNetworkRechability(getContext()))
                        startActivityForResult(new Intent(getContext(), AddAppointment.class), 2016);
                    else
                        ShowAlert(getMessage(getContext(), "internetUnavailable"));
                }
                break;
            case R.id.addtocalendar:
                // Each of the user's sessions is written with saveNativeCalendar, which skips
                // events already in the calendar. The success toast is shown whenever the list is
                // not empty, however many rows were actually inserted.
                List<EventSessions> eventMySessionList = new ArrayList<EventSessions>();
                EventSessionDB sp = new EventSessionDB(getContext());
                eventMySessionList = sp.GetMysessions("");
                sp.close();

                if (eventMySessionList.size() > 0) {
                    int insert = 0;
                    for (EventSessions eventSession : eventMySessionList) {
                        if (saveNativeCalendar(eventSession))
                            insert++;
                    }
                    Toast.makeText(getContext(), getMessage(getContext(), "eventAddSuccess"), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getContext(), getMessage(getContext(), "notRegisterInSession"), Toast.LENGTH_LONG).show();
                break;
            case R.id.jumpto:
                // Each day is formatted as the weekday name, a comma and the app date format.
                // Choosing one stores its index in CurrDate and in the current tab's slot, clears
                // the search and rebuilds the list.
                if (CurrentShort == ByDate) {
                    String[] Dates = new String[sessionDates.size()];
                    int i = 0;
                    for (Date d : sessionDates) {
                        Dates[i] = new SimpleDateFormat("EEEE, " + getCurrentDateFormat(), setLocale()).format(d);
                        i++;
                    }
                    if (Dates.length > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getMessage(getContext(), "APP_Jump_To"));
                        builder.setItems(Dates, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                CurrDate = which;

                                if (CurrentTab == 0)
                                    AllCurrDate = CurrDate;
                                else
                                    MyCurrDate = CurrDate;
                                Search = "";
                                LastID = "";
                                listview.SetSearchText("");
                                performDateFilter();
                            }
                        });
                        builder.show();
                        // Returning here has the same effect as the break, since nothing follows
                        // the switch.
                        return;
                    } else
                        ShowAlert(getMessage(getContext(), "noSession"));
                } else {
                    // Walks the bound cursor and records the first position of each Track_Head,
                    // with "zzz" shown as "#". For example, headings A, A, B give {A: 0, B: 2}. An
                    // exception while scanning, such as on an empty or null cursor, is swallowed,
                    // and the headings found so far are kept.
                    try {
                        tracks.clear();
                        adapter.getCursor().moveToFirst();
                        do {
                            String GroupCurr = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("Track_Head"));
                            if (GroupCurr.equalsIgnoreCase("zzz"))
                                GroupCurr = "#";
                            if (!tracks.keySet().contains(GroupCurr))
                                tracks.put(GroupCurr, adapter.getCursor().getPosition());

                        }
                        while (adapter.getCursor().moveToNext());
                        // The cursor is rewound so the adapter is not left at the last row.
                        adapter.getCursor().moveToFirst();
                        tacksCal = new String[tracks.keySet().size()];
                        int i = 0;
                        for (String key : tracks.keySet()) {
                            tacksCal[i] = key;
                            i++;
                        }
                    } catch (Exception ex) {
                    }
                    // The array is built again outside the try so it exists even when the scan
                    // threw before reaching the copy inside.
                    tacksCal = new String[tracks.keySet().size()];
                    int i = 0;
                    for (String key : tracks.keySet()) {
                        tacksCal[i] = key;
                        i++;
                    }
                    // HashMap order is arbitrary, so the names are sorted; "#" sorts before
                    // capital letters because its character code is lower.
                    Arrays.sort(tacksCal);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getMessage(getContext(), "APP_Jump_To"));
                    builder.setItems(tacksCal, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored value is the cursor position of the track's first row,
                            // used directly as the list selection.
                            listview.setSelection(tracks.get(tacksCal[which]));
                        }
                    });
                    builder.show();
                }
                break;
            case R.id.sendEmail:
                // Session notes come first, followed by four line breaks only when there are any,
                // then exhibitor notes. When both parts are empty, an alert is shown instead of
                // the mail chooser.
                EventSessionDB sp1 = new EventSessionDB(getContext());
                String EmailBody = sp1.EmailFromDatabase();
                sp1.close();
                if (CommonFunctions.HasValue(EmailBody))
                    EmailBody = EmailBody + "<br/><br/><br/><br/>";
                ExhibitorDB ep = new ExhibitorDB(getContext());
                EmailBody = EmailBody + ep.EmailFromDatabase();
                ep.close();

                if (CommonFunctions.HasValue(EmailBody)) {
                    NewEventInfo event = getEventInfo();
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                    // The subject and the HTML body carry the event title, and the body also has
                    // the event's begin and end dates in the app date format.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getMessage(getContext(), "APP_Notes_for") + " " + event.TITLE);
                    String message = "<html><body><b>" + event.TITLE + "</b><br/>";
                    message += CommonFunctions.convertDateToString(getCurrentDateFormat(), event.BEGIN_DATE) + " - " + CommonFunctions.convertDateToString(getCurrentDateFormat(), event.END_DATE) + "<br/>";
                    message += "<br/>" + EmailBody + "</body></html>";

                    // Both a plain-text version made with Html.fromHtml and the raw HTML are
                    // attached, so mail apps can pick either.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
                    emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, message);

                    startActivityForResult(Intent.createChooser(emailIntent, getMessage(getContext(), "APP_Send_mail_dots")), 20005);
                } else
                    ShowAlert(getMessage(getContext(), "NotesNotAvailable"));
                break;

            case R.id.sortbydate:
                // Each sort choice clears LastID and the search text before switching, so the new
                // list starts unfiltered at its first row.
                LastID = "";
                Search = "";
                listview.SetSearchText("");
                performDateFilter();
                break;
            case R.id.sortbytrack:
                LastID = "";
                Search = "";
                listview.SetSearchText("");
                performTrackfilter();
                break;
            case R.id.sortbynote:
                LastID = "";
                Search = "";
                listview.SetSearchText("");
                performNotefilter();
                break;

            default:
                break;
        }
    }

    @SuppressLint("InlinedApi")
    public boolean saveNativeCalendar(EventSessions eventSession) {
        try {
            Calendar cal = Calendar.getInstance();
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            // Start, end and last date are epoch milliseconds taken from the session's Date
            // fields.
            values.put(CalendarContract.Events.CALENDAR_ID, "1");
            values.put(CalendarContract.Events.DTSTART, eventSession.BEGIN_DATE_TIME.getTime());
            values.put(CalendarContract.Events.DTEND, eventSession.END_DATE_TIME.getTime());
            values.put(CalendarContract.Events.LAST_DATE, eventSession.END_DATE_TIME.getTime());
            values.put(CalendarContract.Events.TITLE, eventSession.TITLE);
            // The description is stored as plain text: HTML is stripped through Html.fromHtml, and
            // an empty value becomes "".
            values.put(CalendarContract.Events.DESCRIPTION, CommonFunctions.HasValue(eventSession.DESCRIPTION) ? Html.fromHtml(eventSession.DESCRIPTION).toString() : "");
            values.put(CalendarContract.Events.EVENT_LOCATION, "");
            // The event uses the device's default time zone id from Calendar.getInstance().
            values.put(CalendarContract.Events.EVENT_TIMEZONE, cal.getTimeZone().getID());

            Uri attendeesUri = null;
            // The events URI is picked by SDK level, with level 8 as the boundary between the two
            // forms.
            if (Build.VERSION.SDK_INT >= 8) {
                attendeesUri = Uri.parse("content://com.android.calendar/events");
            } else if (Build.VERSION.SDK_INT < 8) {
                attendeesUri = Uri.parse("content://calendar/events");
            }

            String[] proj = {"_id"};
            // This lookup on title, dtstart and dtend is the duplicate check; a null or empty
            // result means the insert goes ahead.
            Cursor cursor = getContext().getContentResolver().query(attendeesUri, proj,
                    "title = ? AND dtstart = ? AND dtend = ? AND (deleted != 1 )",
                    new String[]{eventSession.TITLE, eventSession.BEGIN_DATE_TIME.getTime() + "", eventSession.END_DATE_TIME.getTime() + ""}, null);
            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                cr.insert(attendeesUri, values);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    void responceToList() {
        // Loads the days that have sessions for the current tab, or for trackID in track mode.
        EventSessionDB eventSessionParser = new EventSessionDB(getContext());
        sessionDates = (eventSessionParser.FetchAllDates(CurrentTab == 1, fromTrackModule, trackID));
        eventSessionParser.close();
        // The previous arrow starts disabled; BindEventSessionList sets both arrows again after
        // binding.
        imgPre.setImageResource(R.drawable.prev_icon_disable);
        // With no day chosen yet, picks the first date for which CommonFunctions.daysBetween(now,
        // date) is not negative, or index 0 if none qualifies. For example, with dates Mon, Tue,
        // Wed and daysBetween first non-negative at Tue, CurrDate becomes 1.
        if (sessionDates.size() > 0 && CurrDate == -1) {
            int i = 0;
            CurrDate = i;
            for (Date date : sessionDates) {
                if (CommonFunctions.daysBetween(new Date(), date) >= 0) {
                    CurrDate = i;
                    break;
                }
                i++;
            }
        }
        // Keeps CurrDate inside the list after the dates change. With an empty list this gives -1,
        // which later code treats as no day chosen.
        CurrDate = Math.min(CurrDate, sessionDates.size() - 1);
        if (sessionDates.size() < 2)
            imgNxt.setImageResource(R.drawable.next_icon_disable);
    }

    @Override
    public void goSessionBind() {
        // My Sessions can change between visits, so its dates are always reloaded. Tab 0 builds a
        // new adapter only the first time and otherwise rebinds with the current state.
        if (CurrentTab == 1) {
            responceToList();
            BindEventSessionList();
        } else if (adapter == null)
            BindEventSessionList();
        else
            RebindData();
    }

    @Override
    public void goNxt() {
        super.goNxt();
        // Reloads the current tab after the base class has moved on.
        OnTabClick(CurrentTab);
    }

    void getNxtSession() {
        // At the last day an alert is shown instead of moving. With no dates, CurrDate is -1,
        // which equals size - 1, so the alert also shows.
        if (CurrDate != sessionDates.size() - 1) {
            CurrDate++;
            BindEventSessionList();
        } else {
            ShowAlert(getMessage(getContext(), "sessionEndNext"));
        }

        // The new day is stored in the tab's own slot so switching tabs and back returns to it.
        if (CurrentTab == 0)
            AllCurrDate = CurrDate;
        else
            MyCurrDate = CurrDate;
    }

    void getPreSession() {
        // At day 0 an alert is shown instead of moving back.
        if (CurrDate != 0) {
            CurrDate--;
            BindEventSessionList();
        } else {
            ShowAlert(getMessage(getContext(), "sessionEndPrev"));
        }
        if (CurrentTab == 0)
            AllCurrDate = CurrDate;
        else
            MyCurrDate = CurrDate;
    }

    public void BindEventSessionList() {
        if (CurrentShort == ByDate) {
            // The day bar is shown in day sort only when there is no search, some dates exist and
            // a day is chosen; a search spans all days.
            if (!CommonFunctions.HasValue(Search) && sessionDates.size() != 0 && CurrDate != -1)
                getView().findViewById(R.id.LLDate).setVisibility(View.VISIBLE);
            else
                getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
        }

        // Resetting lastid lets bindView highlight a row again, and dropping the adapter makes
        // RebindData build a fresh ListAdapter, whose section indexer depends on the sort chosen
        // at construction.
        lastid = -1;
        listview.setSelectionAfterHeaderView();
        adapter = null;
        RebindData();

        // The header shows the chosen day as the weekday name plus the app date format, in the
        // brand colour.
        if (CurrentShort == ByDate && sessionDates.size() > CurrDate && CurrDate != -1) {
            TextView txtDate = (TextView) getView().findViewById(R.id.txtHeaderDate);
            txtDate.setText(new SimpleDateFormat("EEEE, " + getCurrentDateFormat(), setLocale()).format(sessionDates.get(CurrDate)));
            txtDate.setTextColor(brandcolor);
        }
        refreshLastView();
        // Both arrows are first drawn enabled, then disabled at either end. With a single day,
        // both end up disabled.
        imgPre.setImageDrawable(GetDrawable(R.drawable.prev_icon, brandcolor));
        imgNxt.setImageDrawable(GetDrawable(R.drawable.next_icon, brandcolor));
        if (CurrDate == sessionDates.size() - 1)
            imgNxt.setImageResource(R.drawable.next_icon_disable);
        if (CurrDate == 0)
            imgPre.setImageResource(R.drawable.prev_icon_disable);
    }

    /*
    Empty Decrypted Notes
    */
    private void emptyDecryptedNotes() {
        // Called from onPause and from every RebindData.
        NotesDB notesDB = new NotesDB(getContext());
        notesDB.emptyDecryptedNotes();
    }

    @Override
    public void onPause() {
        super.onPause();
        emptyDecryptedNotes();
    }


    @Override
    public void onStop() {
        super.onStop();
        // With this reset, the next performOncreate does not count the tab as already set, so a
        // logged-in user with my-sessions is moved to tab 1 again.
        isViewCreated = false;
    }

    public void RebindData() {
        // Rebuilds the list from the database using CurrentTab, CurrentShort, CurrDate, Search and
        // trackID. It then scrolls to a position and shows an empty-state message when nothing
        // matches.
        hideSessionDetailButtons();
        emptyDecryptedNotes();
        getView().findViewById(R.id.imgMore).setVisibility(fromTrackModule ? View.GONE : View.VISIBLE);
        GetListParantView().setVisibility(View.VISIBLE);
        listview.SetNoItemMessage("");
        listview.ShowHideSearchBar(true);

        Cursor c = null;
        EventSessionDB ep = new EventSessionDB(getActivity());

        // In track mode, a remembered session that is no longer in the database is forgotten so
        // the detail pane does not try to open it.
        if (CommonFunctions.HasValue(LastID) && ep.FetchSession(LastID) == null && fromTrackModule)
            LastID = "";

        // Track sort queries by track only on tab 0. On tab 1 any sort other than day sort falls
        // through to the note query.
        if (CurrentTab == 0 && CurrentShort == ByTrack)
            c = ep.FetchTrackSort(Search, CurrentTab == 1);
        else if (CurrentShort == ByDate) {
            // Day sort queries only when a valid day is chosen, so c stays null when there are no
            // dates. During a search an empty date string is passed so every day is searched.
            if (sessionDates.size() > CurrDate && CurrDate != -1)

                c = ep.FetchForDate(CommonFunctions.HasValue(Search) ? "" : CommonFunctions.convertDateToString("yyyy-MM-dd", sessionDates.get(CurrDate)), Search, false, CurrentTab == 1, fromTrackModule, trackID);
        } else
            c = ep.FetchNoteSortForMySession(Search, CurrentTab == 1);
        boolean ShowError = false;
        // A null adapter, as set by BindEventSessionList, means a new adapter is built; otherwise
        // only its cursor is swapped.
        if (adapter == null) {
            adapter = new ListAdapter(getContext(), c);
            listview.setAdapter(adapter);
        } else
            adapter.changeCursor(c);

        int position = 0;
        int storePos = -1;

        // Auto-scroll toward the current time runs only in day sort, when the chosen day is
        // today's device date, when onSessionClick is set and when the cursor has rows.
        if (isDateSame() && CurrentShort == ByDate && onSessionClick && c != null && c.moveToFirst()) {
            c.moveToFirst();

            // Pattern "k" gives the hour as 1 to 24 and "m" gives the minute, both parsed as
            // integers below.
            String hrFormat = "k";
            String minFormat = "m";
            int i = 0;
            int sessionHour = 0;
            int sessionMin;
            int nextMin = -1;
            int nextHr = -1;
            Calendar cal = Calendar.getInstance();
            int currHour = cal.get(Calendar.HOUR_OF_DAY);
            int currMinute = cal.get(Calendar.MINUTE);
            // This local firstTime is separate from the field; it marks the first row of a run of
            // sessions that start at the same minute, whose index is kept in storePos.
            boolean firstTime = true;
            EventSessions session;
            SimpleDateFormat hourFormat = new SimpleDateFormat(hrFormat, setLocale());
            SimpleDateFormat minuteFormat = new SimpleDateFormat(minFormat, setLocale());
            do {
                session = EventSessionDB.cursorToSession(c, EventSessionDB.ReadForList);
                try {
                    sessionHour = Integer.parseInt(hourFormat.format(session.BEGIN_DATE_TIME));
                } catch (Exception ex) {
                }
                // i counts rows from 1, so the chosen position is one more than the row's cursor
                // index, and position 0 means nothing was chosen.
                i++;
                // A row in the current hour is chosen when its minute equals now, when now falls
                // between its start and the next row's start, when the next row starts in a later
                // hour, or when it is the last row. The first row of its same-minute run wins if
                // there is one. A row in a later hour is chosen outright.
                if (sessionHour == currHour) {
                    sessionMin = Integer.parseInt(minuteFormat.format(session.BEGIN_DATE_TIME));
                    nextMin = -1;
                    nextHr = -1;

                    // To Get The Next Record
                    if (c.moveToNext()) {
                        // The next row is read and the cursor stepped back, so the loop's own
                        // moveToNext still visits every row. Example: at 10:20 with rows 09:00,
                        // 10:15, 10:15, 10:30, row 2 sets storePos 2, row 3 sees 20 between 15 and
                        // 30, and position becomes 2.
                        nextMin = Integer.parseInt(minuteFormat.format(MainDB.getDate(c, "BEGIN_DATE_TIME")));
                        nextHr = Integer.parseInt(hourFormat.format(MainDB.getDate(c, "BEGIN_DATE_TIME")));
                        c.moveToPrevious();
                    }

                    //Checks Sessions Are At Same Time Or Not
                    if (sessionMin == nextMin && firstTime) {
                        storePos = i;
                        firstTime = false;
                    } else if (sessionMin != nextMin) {
                        firstTime = true;
                    }

                    if (sessionMin == currMinute) {
                        position = i;
                        break;
                    } else if ((nextMin != -1) && (currMinute > sessionMin && currMinute < nextMin)) {

                        if (storePos != -1) {
                            position = storePos;
                            break;
                        } else {
                            position = i;
                            break;
                        }
                    } else if ((nextHr != -1) && (nextHr > currHour)) {
                        if (storePos != -1) {
                            position = storePos;
                            break;
                        } else {
                            position = i;
                            break;
                        }
                    } else if (nextHr == -1 && nextMin == -1) {

                        if (storePos != -1) {
                            position = storePos;
                            break;
                        } else {
                            position = i;
                            break;
                        }
                    }
                } else if (sessionHour > currHour) {
                    position = i;
                    break;
                }
            }
            while (c.moveToNext());
        }
        // A time-based position wins over a restored Pos, and Pos is cleared after this first use.
        listview.changeCursor();
        if (position != 0)
            listview.setSelection(position);
        else if (Pos > 0)
            listview.setSelection(Pos);
        Pos = 0;

        // An empty state is a null adapter, a null cursor or a cursor with no rows.
        if (adapter == null || (adapter != null && adapter.getCursor() == null) || (adapter.getCursor().getCount() < 1))
            ShowError = true;

        if (ShowError) {
            String Message = "";
            // A search gets the no-result message. Without a search, tab 0 says there are no
            // sessions and tab 1 says the user is not registered in any session, and on tab 1 the
            // day bar is also hidden.
            if (CommonFunctions.HasValue(Search))
                Message = getMessage(getContext(), "APP_No_Result");
            else {
                if (CurrentTab == 0) {
                    Message = getMessage(getContext(), "noSession");
                } else {
                    Message = getMessage(getContext(), "notRegisterInSession");
                }
                if (CurrentTab == 1)
                    getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
            }
            // The search bar stays visible only while there is search text, so the user can clear
            // it; tablets also clear the detail pane.
            listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
            listview.SetNoItemMessage(Message);
            if (isTablet)
                addview("");
        }
    }

    void refreshLastView() {
        // On tablets this keeps the detail pane in step with the list. A remembered LastID is
        // opened unless a fragment for it is already in the detail stack; with no LastID, the
        // first row's session is opened. An empty cursor opens nothing.
        if (adapter != null) {
            if (isTablet) {
                if (CommonFunctions.HasValue(LastID)) {
                    ArrayList<FragmentInfo> list = getHomeInstance().mTabStacker_Detail.mStacks.get(getHomeInstance().mTabStacker_Detail.getCurrentTabName());
                    boolean isTabStackFound = isStackContainsSession(LastID);
                    if (!isTabStackFound)
                        addview(LastID);
                } else {
                    Cursor c = adapter.getCursor();
                    if (c != null) {
                        if (c.moveToFirst())
                            addview(MainDB.getString(c, "SESSION"));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isStackContainsSession(String sessionID) {

        ArrayList<FragmentInfo> list = getHomeInstance().mTabStacker_Detail.mStacks.get(getHomeInstance().mTabStacker_Detail.getCurrentTabName());
        boolean isTabStackFound = false;
        if (list != null && list.size() > 0) {
            for (FragmentInfo info : list) {
                if (info.mFragment.getArguments() != null) {
                    if (info.mFragment.getArguments().containsKey("eventSession")) {
                        String session = info.mFragment.getArguments().getString("eventSession");
                        if (session.equalsIgnoreCase(sessionID)) {
                            isTabStackFound = true;
                            break;
                        }
                    }
                }
            }
        }
        return isTabStackFound;
    }


    /* To Validate Session Date Is Same As Device default date */
    private boolean isDateSame() {
        boolean isSame = false;
        if (CurrDate != -1) {
            String dateFormat = "dd/MM/yyyy";
            String date1 = CommonFunctions.getDeviceDate(dateFormat);
            String date2 = CommonFunctions.convertDateToString(dateFormat, sessionDates.get(CurrDate));
            if (date1.equals(date2)) {
                isSame = true;
            }
        }
        return isSame;
    }

    public void addview(String EventSession) {
        // Outside track mode the back stack is popped, and any detail stack is cleared, so only
        // one detail fragment is shown at a time.
        if (isAdded() && getBackStackEntryCount() > 0 && !fromTrackModule)
            popBackStackInclusive();

        if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 0)
            getHomeInstance().mTabStacker_Detail.clearTabStack();

        // Only tablets remember the opened session in LastID; this is what refreshLastView and the
        // row highlight read.
        if (isTablet)
            LastID = EventSession;
        // A blank id is passed as "" to the detail fragment, together with whether the My Sessions
        // tab is showing.
        detail = new EventSessionDetailActivity().newInstance(!CommonFunctions.HasValue(EventSession) ? "" : EventSession, CurrentTab != 0);
        // The last argument is true only in track mode on a tablet.
        ShowDetailView(detail, getMessage(getContext(), "APP_Details"), fromTrackModule, !fromTrackModule || !isTablet ? false : true);
    }

    @Override
    public void PerformLogin() {
        // The open detail fragment is told about the login before the base class handles it.
        if (detail != null)
            detail.PerformLogin();
        super.PerformLogin();
    }

    @Override
    public void PerformLogout() {
        // On phones showing a detail, a logout on tab 1 returns to the list and hides the handout
        // and tweet icons, since the user's sessions no longer apply; on tab 0 the detail handles
        // the logout itself.
        if (!isTablet) {
            if (inDetail()) {
                if (CurrentTab == 1) {
                    ShowList(true);
                    if (!isTablet && getContext() != null) {
                        getContext().findViewById(R.id.imgHandOut).setVisibility(View.GONE);
                        getContext().findViewById(R.id.imgNewTweet).setVisibility(View.GONE);
                    }
                    LastID = "";
                    detail = null;
                } else {
                    if (detail != null)
                        detail.PerformLogout();
                }
            }
        }
        super.PerformLogout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2016 is an appointment and 2017 a room reservation, each with its own toast; 2018
        // only reloads. Any of the three with RESULT_OK reloads the dates and the list.
        if (resultCode == Activity.RESULT_OK && (requestCode == 2016 || requestCode == 2017 || requestCode == 2018)) {
            if (requestCode != 2018) {
                Toast.makeText(getContext(), (getMessage(getContext(), requestCode == 2017 ? "roomReservationSucc" : "appointmentSaveSucc")), Toast.LENGTH_LONG).show();
            }
            responceToList();
            BindEventSessionList();
        }
        // Every result, including ones handled above, is passed on to the open detail fragment and
        // then to the base class.
        if (detail != null)
            detail.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared so this screen shows only what the base class adds.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void PerformTabClick(int ParentID, int Tab) {
        super.PerformTabClick(ParentID, Tab);
    }

    @Override
    public void OnTabClick(int currentTab) {
        // Loads a tab using the day that tab last had. On tab 0 a tab click forces day sort; a
        // reload without a click keeps the current sort. Tab 1 always uses day sort.
        switch (currentTab) {
            case 0:
                if (Tabclicked) {
                    Search = "";
                    listview.SetSearchText("");
                }
                // AllCurrDate is -1 until a day is chosen, which makes responceToList pick the
                // starting day.
                CurrDate = AllCurrDate;
                imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort, brandcolor));
                responceToList();
                if (Tabclicked || CurrentShort == ByDate)
                    performDateFilter();
                else if (CurrentShort == ByTrack)
                    performTrackfilter();
                else
                    performNotefilter();
                break;
            case 1:
                try {
                    imgMore.setImageDrawable(GetDrawable(R.drawable.event_more_sel, brandcolor));
                    // Both flags read the same preference, so the test reduces to: the preference
                    // is set and no user id exists. In that case the login screen opens only on
                    // the first try per fragment instance.
                    boolean isLogin = AppSharedPref.getBoolean("MY_SESSION_LOGIN", false);
                    boolean isLoginReq = AppSharedPref.getBoolean("MY_SESSION_LOGIN", false);
                    boolean islogedIn = CommonFunctions.HasValue(GetUserID());
                    if (isLogin && (!(isLoginReq && islogedIn))) {
                        if (firstTime) {
                            startLoginActivityForResult();
                            firstTime = false;
                        }
                    } else {

                        // The preference key includes the event code and user id, so the server
                        // fetch of my sessions runs at most once per event and user, and only when
                        // no personal sessions are stored locally.
                        String keyWS = "MyWS_" + GetEventCode() + "_" + GetUserID();
                        boolean WSCalled = AppSharedPref.getBoolean(keyWS, false);
                        MyPersonalSessionDB md = new MyPersonalSessionDB(getContext());
                        int count = md.GetCount();
                        md.close();
                        if (count == 0) {
                            if (!WSCalled && CommonFunctions.HasValue(GetUserID()))
                                GetMySessions();
                        }
                        if (Tabclicked) {
                            Search = "";
                            listview.SetSearchText("");
                        }
                    }
                    CurrDate = MyCurrDate;
                    responceToList();
                    performDateFilter();
                } catch (Exception ex) {
                }
                break;
        }
    }

    private Date convertedDateFormat(Date date) {
        // Formats the date with the app date and hour patterns and parses it back, so any detail
        // those patterns do not print is lost before comparing.
        return CommonFunctions.convertStringToDate(AppSharedPref.getAppDateFormat() + " " + AppSharedPref.getAppHourFormat(), CommonFunctions.convertDateToString(AppSharedPref.getAppDateFormat() + " " + AppSharedPref.getAppHourFormat(), date));
    }

    /**
     * Cursor-backed row adapter that also supplies fast-scroll sections: hour labels in day sort
     * without a search, and letters in track sort on tab 0.
     */
    public class ListAdapter extends CursorAdapter implements SectionIndexer {
        AlphabetIndexer mAlphabetIndexer;

        public ListAdapter(Context context, Cursor c) {
            super(context, c, false);
            if (CurrentTab == 0 && CurrentShort == ByTrack) {
                // The indexer exists only when the adapter was built for track sort on tab 0; its
                // column index is -1 when there is no cursor.
                mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("Track_Head") : -1, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                mAlphabetIndexer.setCursor(c);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_item, parent, false);

            TextView txtEventName = (TextView) retView.findViewById(R.id.txtEventSessionName);
            TextView txtStartTime = (TextView) retView.findViewById(R.id.txtStartTime);
            TextView txtTrack = (TextView) retView.findViewById(R.id.txtTrack);
            TextView txtHeader = (TextView) retView.findViewById(R.id.txtListHeader);
            txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
            txtTrack.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
            txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
            txtEventName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

            retView.findViewById(R.id.imgMySessions).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View buttonView) {
                    EventSessionDB sDb = new EventSessionDB(getContext());
                    EventSessions session = sDb.FetchSessionForCheckbox(buttonView.getTag().toString());
                    sDb.close();
                    if (session.CONFIGURABLE) {
                        if (session.COMPLIMENTARY) {
                            // Because both reads use the same preference, the toggle is refused
                            // only when the preference is set and no user id exists.
                            if (!(AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) && (!(AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) && CommonFunctions.HasValue(GetUserID()))))) {
                                MySessionDB sd = new MySessionDB(getContext());
                                if (!session.isInMySession) {
                                    ((ImageView) buttonView).setImageResource(R.drawable.checkmark_icon);
                                    sd.MySessionInsert(session.SESSION, false);
                                } else {
                                    ((ImageView) buttonView).setImageResource(R.drawable.uncheck);
                                    sd.MySessionDelete(session.SESSION);
                                }
                                sd.close();
                                RebindData();
                                if (LastID.equalsIgnoreCase(session.SESSION))
                                    if (isTablet)
                                        refreshLastView();
                            } else
                                ShowAlert(getMessage(getContext(), "sessionWithoutLogin"));
                        } else
                            ShowAlert(getMessage(getContext(), "paidSession"));
                    } else
                        ShowAlert(getMessage(getContext(), "notConfigurable"));
                }
            });
            retView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On tablets a second tap on the row that is already highlighted does nothing;
                    // phones always open the detail. Tablets then rebuild the list to move the
                    // highlight.
                    String SESSION = v.getTag().toString();
                    if (!isTablet || lastid != v.getId()) {
                        lastid = v.getId();
                        addview(SESSION);
                        if (isTablet)
                            RebindData();
                    }
                }
            });

            return retView;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public void bindView(View viewItem, Context context, Cursor cursor) {
            EventSessions session;
            int pos = cursor.getPosition();
            // Note sort needs the full read so the Notes field is filled.
            int Type = EventSessionDB.ReadForList;
            if (CurrentShort == ByNote)
                Type = EventSessionDB.ReadFull;
            session = EventSessionDB.cursorToSession(cursor, Type);

            TextView txtEventName = (TextView) viewItem.findViewById(R.id.txtEventSessionName);
            TextView txtStartTime = (TextView) viewItem.findViewById(R.id.txtStartTime);
            TextView txtTrack = (TextView) viewItem.findViewById(R.id.txtTrack);
            txtEventName.setText(session.TITLE.trim());
            ImageView imgMySessions = (ImageView) viewItem.findViewById(R.id.imgMySessions);
            TextView txtHeader = (TextView) viewItem.findViewById(R.id.txtListHeader);

            boolean add = false;
            String GroupCurr = "";
            // Both times are cut to the app format first; the title is bold while the session's
            // end is not before now.
            Date eventDate = convertedDateFormat(session.END_DATE_TIME);
            Date currentDate = convertedDateFormat(new Date());
            txtEventName.setTypeface(null, 0);

            if ((eventDate.compareTo(currentDate) == 0) || (eventDate.compareTo(currentDate) > 0)) {
                txtEventName.setTypeface(null, 1);
            }

            if (CurrentTab == 0 && CurrentShort == ByTrack) {
                GroupCurr = MainDB.getString(cursor, "Track_Head");
                if (cursor.moveToPrevious()) {
                    String GroupLast = MainDB.getString(cursor, "Track_Head");
                    cursor.moveToNext();
                    if (!GroupCurr.equals(GroupLast))
                        add = true;
                } else
                    add = true;
            } else if (CurrentShort == ByDate) {
                // In day sort the group is the start hour, such as "9AM" or "9". During a search
                // rows span several days, so the group becomes the weekday and date.
                String hourFormat;
                if (is24HourFormat())
                    hourFormat = "H";
                else
                    hourFormat = "ha";
                String DateFormat = !CommonFunctions.HasValue(Search) ? hourFormat : "EEEE, " + AppSharedPref.getAppDateFormat();
                GroupCurr = new SimpleDateFormat(DateFormat, setLocale()).format(session.BEGIN_DATE_TIME);
                if (cursor.moveToPrevious()) {
                    String GroupLast = new SimpleDateFormat(DateFormat, setLocale()).format(MainDB.getDate(cursor, "BEGIN_DATE_TIME"));
                    cursor.moveToNext();
                    if (!GroupCurr.equals(GroupLast))
                        add = true;
                } else
                    add = true;
            } // By Note
            else {
                // Without a search, rows split into two groups, with notes and without notes, and
                // a header appears where that changes. With a search, a single result header is
                // shown on row 0.
                if (!CommonFunctions.HasValue(Search)) {
                    if (CommonFunctions.HasValue(session.Notes))
                        GroupCurr = getMessage(getContext(), "APP_withNote");
                    else
                        GroupCurr = getMessage(getContext(), "APP_withoutNotes");

                    boolean isCurrRecHasNotes = CommonFunctions.HasValue(session.Notes);
                    if (cursor.moveToPrevious()) {
                        boolean isPrevRecHasNotes = CommonFunctions.HasValue(MainDB.getString(cursor, "Notes"));
                        cursor.moveToNext();
                        if ((isCurrRecHasNotes && !isPrevRecHasNotes) || (!isCurrRecHasNotes && isPrevRecHasNotes))
                            add = true;
                    } else
                        add = true;
                } else {
                    if (pos == 0) {
                        add = true;
                        GroupCurr = getMessage(getContext(), "APP_Search_Result");
                    }
                }
            }

            if (add) {
                // The "zzz" track heading is displayed as "#", matching the jump-to list.
                if (GroupCurr.equals("zzz"))
                    txtHeader.setText("#");
                else
                    txtHeader.setText(GroupCurr);
                txtHeader.setTextColor(MainFragment.brandcolor);
                txtHeader.setVisibility(View.VISIBLE);
            } else
                txtHeader.setVisibility(View.GONE);

            // Portrait tablets allow 4 icons and everything else 5. The price, PDF, badge 1 and
            // badge 2 icons always show when set; badges 3 to 10 show only while the count is
            // below the limit. Example: with price, PDF, badge 1 and badge 2 set, badge 3 is
            // hidden on a portrait tablet but shown elsewhere.
            int count = 0;
            int MaxBadge;
            if (isTablet && getContext() != null && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                MaxBadge = 4;
            else
                MaxBadge = 5;

            // Icons are set only in day sort; in other sorts their visibility is left as the view
            // already had it.
            if (CurrentShort == ByDate) {
                if (session.COMPLIMENTARY || session.isLocalyCreated) {
                    viewItem.findViewById(R.id.imgPrice).setVisibility(View.GONE);
                } else {
                    viewItem.findViewById(R.id.imgPrice).setVisibility(View.VISIBLE);
                    count++;
                }
                if (session.HANDOUT_ICON) {
                    viewItem.findViewById(R.id.imgPDF).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgPDF).setVisibility(View.GONE);
                if (session.BADGE1) {
                    viewItem.findViewById(R.id.imgBadge1).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge1).setVisibility(View.GONE);
                if (session.BADGE2) {
                    viewItem.findViewById(R.id.imgBadge2).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge2).setVisibility(View.GONE);
                if (count < MaxBadge && session.BADGE3) {
                    viewItem.findViewById(R.id.imgBadge3).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge3).setVisibility(View.GONE);
                if (count < MaxBadge && session.BADGE4) {
                    viewItem.findViewById(R.id.imgBadge4).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge4).setVisibility(View.GONE);
                if (count < MaxBadge && session.BADGE5) {
                    viewItem.findViewById(R.id.imgBadge5).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge5).setVisibility(View.GONE);
                if (count < MaxBadge && session.BADGE6) {
                    viewItem.findViewById(R.id.imgBadge6).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge6).setVisibility(View.GONE);
                if (count < MaxBadge && session.BADGE7) {
                    viewItem.findViewById(R.id.imgBadge7).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge7).setVisibility(View.GONE);
                if (count < MaxBadge && session.BADGE8) {
                    viewItem.findViewById(R.id.imgBadge8).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge8).setVisibility(View.GONE);
                if (count < MaxBadge && session.BADGE9) {
                    viewItem.findViewById(R.id.imgBadge9).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge9).setVisibility(View.GONE);
                if (count < MaxBadge && session.BADGE10) {
                    viewItem.findViewById(R.id.imgBadge10).setVisibility(View.VISIBLE);
                    count++;
                } else
                    viewItem.findViewById(R.id.imgBadge10).setVisibility(View.GONE);
            }

            // The room line is shown only for a non-empty location that does not start with
            // "http".
            if (CommonFunctions.HasValue(session.LOCATION) && !session.LOCATION.startsWith("http")) {
                if (CurrentShort == ByDate || CurrentShort != ByDate) {
                    txtTrack.setText(getMessage(getContext(), "APP_Rooms") + " " + session.LOCATION);
                    txtTrack.setVisibility(View.VISIBLE);
                } else
                    txtTrack.setVisibility(View.GONE);
            } else
                txtTrack.setVisibility(View.GONE);

            if (session.isInMySession)
                imgMySessions.setImageDrawable(GetDrawable(R.drawable.checkmark_icon, brandcolor));
            else
                imgMySessions.setImageResource(R.drawable.uncheck);

            // On tab 1 every row is one of the user's sessions, so the checkbox is hidden.
            if (CurrentTab == 1) {
                imgMySessions.setVisibility(View.GONE);
                session.isInMySession = true;
            } else
                imgMySessions.setVisibility(View.VISIBLE);
            imgMySessions.setFocusable(false);
            imgMySessions.setTag(session.SESSION);

            // Day sort shows start and end hours only, since the header already names the day;
            // other sorts add the date to the start.
            String DateFormat = CurrentShort == ByDate ? getCurrentHourFormat() : getCurrentDateFormat() + " " + getCurrentHourFormat();
            txtStartTime.setText(CommonFunctions.convertDateToString(DateFormat, session.BEGIN_DATE_TIME) + " - " + CommonFunctions.convertDateToString(getCurrentHourFormat(), session.END_DATE_TIME));

            viewItem.setTag(session.SESSION);
            // The id position + 500 is what lastid stores and what onSaveInstanceState turns back
            // into a position.
            viewItem.setId(pos + 500);
            if (isTablet) {
                viewItem.setBackgroundColor(Color.TRANSPARENT);
                // On tablets the highlighted row is the one matching LastID; with no LastID it is
                // the first row bound while lastid is -1, and lastid then holds its id.
                if ((!CommonFunctions.HasValue(LastID) && lastid == -1) || (CommonFunctions.HasValue(LastID) && session.SESSION.equalsIgnoreCase(LastID))) {
                    setBackgroundColor(viewItem, R.color.Blue);
                    lastid = viewItem.getId();
                }
            }
        }

        @Override
        public int getSectionForPosition(int position) {
            // Without the indexer, every position maps to section 0.
            if (CurrentTab == 0 && CurrentShort == ByTrack)
                return mAlphabetIndexer.getSectionForPosition(position);
            else
                return 0;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            if (mAlphabetIndexer != null)
                mAlphabetIndexer.setCursor(cursor);
            super.changeCursor(cursor);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            int position = 0;
            // In day sort without a search, a section index is an hour and maps to the first row
            // whose sortdate hour is at or after it. For example, rows at 8, 9 and 13 with section
            // 10 give row 2. When no row qualifies, the last row index is returned.
            if (!CommonFunctions.HasValue(Search) && CurrentShort == ByDate) {
                if (getCursor() != null) {
                    for (int i = 0; i < getCursor().getCount(); i++) {
                        getCursor().moveToPosition(i);
                        Date dt = CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", getCursor().getString(getCursor().getColumnIndex("sortdate")));
                        Calendar c = Calendar.getInstance();
                        c.setTime(dt);
                        int item = c.get(Calendar.HOUR_OF_DAY);
                        if (item >= sectionIndex) {
                            return i;
                        }
                        position = i;
                    }
                }
            } else if (CurrentTab == 0 && CurrentShort == ByTrack)
                return mAlphabetIndexer.getPositionForSection(sectionIndex);
            return position;

        }

        /**
         * Hour labels for 12-hour and 24-hour clocks; each array index equals the hour of day that
         * getPositionForSection compares against.
         */
        String[] section12 = {"12a", "1a", "2a", "3a", "4a", "5a", "6a", "7a", "8a", "9a", "10a", "11a", "12p", "1p", "2p", "3p", "4p", "5p", "6p", "7p", "8p", "9p", "10p", "11p"};
        String[] section24 = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};

        @Override
        public Object[] getSections() {
            // No sections are returned for an empty cursor, for note sort, during a search, or for
            // track sort on tab 1.
            if (getCursor() != null && getCursor().getCount() > 0) {
                if (CurrentShort == ByDate && !CommonFunctions.HasValue(Search)) {
                    return is24HourFormat() ? section24 : section12;
                } else if (CurrentTab == 0 && CurrentShort == ByTrack) {
                    return mAlphabetIndexer.getSections();
                } else
                    return null;
            } else
                return null;
        }
    }
}
