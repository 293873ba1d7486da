/*
 * Loads nearby events from a web service and shows them in three tabs: a list, a month calendar
 * and a map. performOncreate builds the tabs and calls getEventList, which turns the stored zip or
 * city/state into coordinates and posts the request. performResponce parses the reply into
 * mainList, rebuilds the sorted day set dat through prepareResource, and lets tabClick open the
 * list or map tab. Bind filters mainList by search text, by the chosen calendar day or by the
 * shown month, and feeds ListAdapter, whose rows open the detail fragment. A result from the
 * filter screen clears the data and fetches again.
 */
package com.lanleza.LocatorModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lanleza.Adapter.CalendarAdapter;
import com.lanleza.AppSharedPref;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.LocEventInfo;
import com.lanleza.parser.LocEventInfoParser;
import com.lanleza.utility.BaseTabFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.ImgLoader;
import com.lanleza.utility.MapMarker;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocatorActivity extends BaseTabFragment implements OnClickListener {
    /**
     * LLTabList is the container whose orientation setTabletView switches, placing the calendar
     * and the event list side by side or stacked.
     */
    private LinearLayout LLCalendar, LLListEvents, LLMap, LLTabList;
    /**
     * Event last picked from a list row or a map marker; showDeatil passes it to the detail
     * fragment.
     */
    private LocEventInfo Selevent;
    private CalendarAdapter adapter;
    /**
     * Month shown by the calendar. It stays null until initializeCalendar first runs, and until
     * then Bind compares against the current month instead.
     */
    private Calendar month;
    /**
     * Distinct event begin days as "MM/dd/yyyy" strings in ascending order, rebuilt by
     * prepareResource. The calendar adapter receives it, and a grid tap only acts on a day that is
     * in it.
     */
    private ArrayList<String> dat = new ArrayList<String>();
    /**
     * Tab indexes in the order performOncreate adds the tabs. OnTabClick switches on the literals
     * 0, 1 and 2, so these must keep the same values.
     */
    private int ListTab = 0, CalendarTab = 1, MapTab = 2;
    /**
     * Day picked in the calendar, as "MM/dd/yyyy". While it is empty Bind applies no day filter;
     * tab switches and month changes clear it.
     */
    private String CurrentDate = "";
    /**
     * Replaced as a whole by the parser's list on each non-empty response.
     */
    public List<LocEventInfo> mainList = new ArrayList<LocEventInfo>();
    /**
     * Chooses the tab tabClick opens after a fetch: true opens the list, false opens the map. A
     * RESULT_OK from the filter screen sets it to false.
     */
    private boolean goToList = true;
    protected ImgLoader imageLoader = ImgLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("CME Locator");
        View v = inflater.inflate(R.layout.locator_new, null);
        // The layout is inflated without a parent, so layout attributes from the XML root are not
        // applied; these params make the view fill its container both ways.
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public LinearLayout GetListParantView() {

        return (LinearLayout) getView().findViewById(R.id.LLListEvents);

    }

    @Override
    public LinearLayout GetTabView() {
        return (LinearLayout) getView().findViewById(R.id.llTabEvents);
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {
        Bind();
    }

    @Override
    public void performOncreate() {
        // Clears the stored "Title" so the first fetch sends no title search. The views must be
        // looked up before AddTab or getEventList run, because later callbacks use them.
        goToList = true;
        AppSharedPref.putString("Title", "");
        LLCalendar = (LinearLayout) getView().findViewById(R.id.LLCalendar);
		LLCalendar.findViewById(R.id.header).setBackgroundColor(brandcolor);
        LLListEvents = (LinearLayout) getView().findViewById(R.id.LLListEvents);
        LLTabList = (LinearLayout) getView().findViewById(R.id.LLTabList);
        LLMap = (LinearLayout) getView().findViewById(R.id.LLMap);
        // Only the first (list) tab is added as selected, matching CurrentTab == ListTab before
        // any tab is clicked.
        AddTab(R.id.llTabEvents, getMessage(getContext(), "APP_Tab_List"), true);
        AddTab(R.id.llTabEvents, getMessage(getContext(), "APP_Tab_Cal"), false);
        AddTab(R.id.llTabEvents, getMessage(getContext(), "APP_Tab_Map"), false);
        getEventList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On tablets the layout is redone for the new orientation. Clicking next and then previous
        // leaves month where it was but rebuilds the grid through getDaysToselect. These clicks
        // only do something once initializeCalendar has attached the listeners.
        if (isTablet) {
            setTabletView();
            getView().findViewById(R.id.next).performClick();
            getView().findViewById(R.id.previous).performClick();
        }
    }

    public void setTabletView() {
        // Side by side only on the calendar tab in landscape, where both panes take Titleparam.
        // Otherwise the panes stack, and on tablets the calendar wraps its content so the list
        // gets the remaining height.
        if (CurrentTab == CalendarTab && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            LLTabList.setOrientation(LinearLayout.HORIZONTAL);
            LLCalendar.setLayoutParams(Titleparam);
            LLListEvents.setLayoutParams(Titleparam);
        } else {
            LLTabList.setOrientation(LinearLayout.VERTICAL);
            if (isTablet) {
                LLCalendar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                LLListEvents.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                LLCalendar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                LLListEvents.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * The no-result alert only shows when heading to the map, because the list shows its own empty
     * message through Bind. When the target tab is already current, OnTabClick is called directly
     * so that tab is rebuilt with the new data.
     */
    void tabClick() {
        if (mainList.size() == 0 && !goToList)
            ShowAlert(getMessage(getContext(), "APP_No_Result"));

        if (goToList)
            if (CurrentTab != ListTab)
                PerformTabClick(R.id.llTabEvents, 0);
            else
                OnTabClick(ListTab);
        else
            if (CurrentTab != MapTab)
                PerformTabClick(R.id.llTabEvents, 2);
            else
                OnTabClick(MapTab);
    }

    void getEventList() {
        String Serarch = AppSharedPref.getString("Title", "");
        String City = AppSharedPref.getString("City", "");
        String State = AppSharedPref.getString("State", "");
        String Zip = AppSharedPref.getString("Zip", "");
        String Longitude = AppSharedPref.getString("lng", "0");
        String Latitude = AppSharedPref.getString("lat", "0");
        // Zip wins. City and state are used only when zip is blank and both are present, e.g. City
        // "Austin" and State "TX" give "Austin,TX". If nothing geocodes, the stored lat/lng
        // (default "0") are sent.
        String Address = Zip;
        if (!CommonFunctions.HasValue(Address) && CommonFunctions.HasValue(City) && CommonFunctions.HasValue(State))
            Address = City + "," + State;
        if (CommonFunctions.HasValue(Address)) {
            Address objAddress = CommonFunctions.getLocationInfo(Address, getContext());
            if (objAddress != null) {

                Latitude = String.valueOf(objAddress.getLatitude());
                Longitude = String.valueOf(objAddress.getLongitude());
            }
        }
        // Location reaches the service only as coordinates. Zip, City, State and the org fields
        // are posted blank, and the title search comes from the stored "Title".
        new WSResponce(Constants.WSUrl + getResourceString(R.string.GetLocEvents), "APP_GET_LOC_EVENTS_SP", new String[]{"OrgID", "OrgKeyword", "Latitude", "Longitude", "Zip", "City", "State", "TitleSearch"}, new String[]{"", "", Latitude, Longitude, "", "", "", Serarch}, performResponce, WSResponce.METHOD_POST, getContext()).Start();
    }

    RunnableResponce performResponce = new RunnableResponce() {
        @Override
        public void run() {
            try {

                // An empty response keeps the previous mainList, though prepareResource and
                // tabClick still run.
                if (CommonFunctions.HasValue(Response)) {
                    LocEventInfoParser eventInfoParser = new LocEventInfoParser(Response);
                    mainList = eventInfoParser.GetList();
                }
                prepareResource();
            } catch (Exception e) {
            }
            tabClick();
        }
    };

    /**
     * Builds the visible list from mainList. The title must contain the search text,
     * case-insensitively ("cardio" matches "Advanced Cardiology"). If a day is picked, only events
     * whose begin date formats to CurrentDate pass. Otherwise the calendar tab keeps only events
     * in the shown month and year, and the other tabs keep all matches.
     */
    private void Bind() {
        List<LocEventInfo> eventList = new ArrayList<LocEventInfo>();
        listview.SetNoItemMessage("");
        // The search bar is hidden on the calendar tab, where filtering is by day instead.
        listview.ShowHideSearchBar(CurrentTab != CalendarTab);

        // cMonth is the current month until the calendar has set month.
        Calendar cEvent, cMonth = (Calendar) Calendar.getInstance();
        if (month != null)
            cMonth.setTime(month.getTime());

        for (LocEventInfo event : mainList) {
            if (!CommonFunctions.HasValue(Search) || (CommonFunctions.HasValue(Search) && CommonFunctions.convertStringToLowerCase(event.TITLE).contains(CommonFunctions.convertStringToLowerCase(Search)))) {
                cEvent = Calendar.getInstance();
                cEvent.setTime(event.BEGIN_DATE);
                if (!CommonFunctions.HasValue(CurrentDate)) {
                    if (CurrentTab == CalendarTab) {

                        if (cEvent.get(Calendar.MONTH) == cMonth.get(Calendar.MONTH) && cEvent.get(Calendar.YEAR) == cMonth.get(Calendar.YEAR))
                            eventList.add(event);
                    } else
                        eventList.add(event);

                } else if (CommonFunctions.HasValue(CurrentDate))
                    if (CurrentDate.equals(CommonFunctions.convertDateToString("MM/dd/yyyy", event.BEGIN_DATE)))
                        eventList.add(event);
            }
        }
        // With no match, a search gets the no-result message and keeps its search bar visible so
        // the text can be changed; without a search the no-record message is shown.
        if (eventList.size() < 1) {
            String s = CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noRecord");
            listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
            listview.SetNoItemMessage(s);
        } else {
            listview.setAdapter(new ListAdapter(eventList));
        }
    }

    /**
     * Wraps one filtered list. Each row is built fresh by GetView, without reusing convertView,
     * and every item id is 0.
     */
    private class ListAdapter extends BaseAdapter {
        List<LocEventInfo> eventList = new ArrayList<LocEventInfo>();

        public ListAdapter(List<LocEventInfo> eventList) {
            this.eventList = eventList;
        }

        @Override
        public int getCount() {
            return eventList.size();
        }

        @Override
        public LocEventInfo getItem(int position) {
            return eventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return GetView(getItem(position), position);
        }
    }

    private View GetView(final LocEventInfo event, int inserted) {
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.locator_event_list_item, null);
            TextView txtEventName = (TextView) view.findViewById(R.id.txtEventName);
            TextView txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
            ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);
            TextView txtEventLocation = (TextView) view.findViewById(R.id.txtEventLocation);

            txtEventName.setText(event.TITLE);
            txtEventName.setTextColor(labelColor);
            // Joins city and state with ", " only when both are present: "Austin" and "TX" give
            // "Austin, TX", state alone gives "TX", and neither gives "". The result is appended
            // to the date line because the location view is hidden.
            String address = "";
            if (CommonFunctions.HasValue(event.CITY))
                address += event.CITY;
            if (CommonFunctions.HasValue(event.STATE_PROVINCE)) {
                if (CommonFunctions.HasValue(address))
                    address += ", ";
                address += event.STATE_PROVINCE;
            }
            txtEventLocation.setVisibility(View.GONE);
            // On phones the title is 3 sp larger than the date; on tablets both use the tablet
            // size.
            txtEventName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 3);
            txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
            txtEventDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(), event.BEGIN_DATE) + " " + address);
            view.setTag(event);
            // Row ids are offset by 500, so the row at position 2 gets id 502.
            view.setId(inserted + 500);
            if (CommonFunctions.HasValue(event.MEET_IMAGE)) {
                imageLoader.displayImage(event.MEET_IMAGE, imgImage, options);
            }
            // The event is read back from the row's tag, set above, so the tap opens the event
            // this row was built for.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Selevent = (LocEventInfo) v.getTag();
                    showDeatil();
                }
            });
            ImageView search = (ImageView) view.findViewById(R.id.imageView1);

            ChangeImageColor(search);


            inserted++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void prepareResource() {
        dat.clear();
        // Sorting a copy leaves mainList in the order the parser returned it.
        List<LocEventInfo> events = new ArrayList<LocEventInfo>(mainList);
        Comparator<LocEventInfo> comperator = new Comparator<LocEventInfo>() {

            @Override
            public int compare(LocEventInfo object1, LocEventInfo object2) {

                return object1.BEGIN_DATE.compareTo(object2.BEGIN_DATE);
            }
        };
        Collections.sort(events, comperator);
        // After sorting by BEGIN_DATE, events on the same day format to the same string, so dat
        // gets one ascending entry per day. Two events on one day add a single entry.
        for (int i = 0; i < events.size(); i++) {
            String s = CommonFunctions.convertDateToString("MM/dd/yyyy", events.get(i).BEGIN_DATE);
            if (!dat.contains(s)) {
                dat.add(s);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void initializeCalendar() {
        month = Calendar.getInstance();
        if (dat.size() > 0)
            month.setTime(new Date());
        TextView txtSun = (TextView) getView().findViewById(R.id.txtSun);
        TextView txtMon = (TextView) getView().findViewById(R.id.txtMon);
        TextView txtTue = (TextView) getView().findViewById(R.id.txtTue);
        TextView txtWed = (TextView) getView().findViewById(R.id.txtWed);
        TextView txtThu = (TextView) getView().findViewById(R.id.txtThu);
        TextView txtFri = (TextView) getView().findViewById(R.id.txtFri);
        TextView txtSat = (TextView) getView().findViewById(R.id.txtSat);
        DateFormatSymbols symbols = new DateFormatSymbols(setLocale());
        //DateFormatSymbols class gives the abbreviated weekday names for a Locale.

        //Get abbreviated weekday names for the app locale and store them into an array
        String[] weekDays = symbols.getShortWeekdays();

        txtSun.setText(weekDays[1]);
        txtMon.setText(weekDays[2]);
        txtTue.setText(weekDays[3]);
        txtWed.setText(weekDays[4]);
        txtThu.setText(weekDays[5]);
        txtFri.setText(weekDays[6]);
        txtSat.setText(weekDays[7]);

        TextView title = (TextView) getView().findViewById(R.id.title);
        title.setText(new SimpleDateFormat("MMMM yyyy", setLocale()).format(month.getTime()));
        getDaysToselect();
        ImageButton previous = (ImageButton) getView().findViewById(R.id.previous);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From January the month moves to December of the year before, on day 1; otherwise
                // it steps back one month.
                if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
                    month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    month.add(Calendar.MONTH, -1);
                }

                getDaysToselect();
            }
        });
        ImageButton next = (ImageButton) getView().findViewById(R.id.next);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From December the month moves to January of the next year, on day 1; otherwise
                // it steps forward one month.
                if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
                    month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    month.add(Calendar.MONTH, 1);
                }

                getDaysToselect();
            }
        });
        GridView gridview = (GridView) getView().findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.setSelected(true);
                TextView date = (TextView) v.findViewById(R.id.date);
                // Blank grid cells have empty text and are ignored. A one-digit day is zero-padded
                // ("7" becomes "07"), and the parsed value sets the day within the shown month.
                if (date instanceof TextView && !date.getText().equals("")) {
                    String day = date.getText().toString();
                    if (day.length() == 1) {
                        day = "0" + day;
                    }
                    Calendar dateSel = Calendar.getInstance();
                    dateSel.setTime(month.getTime());
                    dateSel.set(Calendar.DATE, Integer.parseInt(day));
                    // Only days that have events react. The day becomes the list filter through
                    // CurrentDate, and on phones the calendar and tabs are hidden in favour of a
                    // day list with a back button, which performBack's second branch undoes.
                    if (dat.contains(CommonFunctions.convertDateToString("MM/dd/yyyy", dateSel.getTime()))) {
                        CurrentDate = CommonFunctions.convertDateToString("MM/dd/yyyy", dateSel.getTime());
                        Bind();
                        if (!isTablet) {
                            Header = getMessage(getContext(), "APP_Events");
                            LLCalendar.setVisibility(View.GONE);
                            getActivity().findViewById(R.id.back).setVisibility(View.VISIBLE);
                            getActivity().findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);
                            getView().findViewById(R.id.llTabEvents).setVisibility(View.GONE);
                            getActivity().findViewById(R.id.imgFilter).setVisibility(View.GONE);

                            setHeader(Header);
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds a new adapter for the current month and dat on every call. It then clears the day
     * filter and search text and rebinds, so the list shows the whole displayed month.
     */
    public void getDaysToselect() {
        adapter = new CalendarAdapter(getContext(), month, dat);
        GridView gridview = (GridView) getView().findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        refreshCalendar();
        CurrentDate = "";
        Search = "";
        listview.SetSearchText("");
        Bind();
        changeFontSize(getContext(), gridview);
    }

    @Override
    public void onClick(View v) {
        HideKeyBoard();
        switch (v.getId()) {
            // Opens the filter screen with request code 500, the same code onActivityResult
            // checks.
            case R.id.imgFilter:

                startActivityForResult(new Intent(getContext(), FilterActivity.class), 500);
                break;

            default:
                break;
        }
    }

    public void showDeatil() {
        LoadDetailFragment(new LocatorDetail().newInstance(Selevent));

    }

    public void refreshCalendar() {
        TextView title = (TextView) getView().findViewById(R.id.title);

        // The adapter must already exist, so getDaysToselect creates it before calling here.
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        title.setText(new SimpleDateFormat("MMMM yyyy", setLocale()).format(month.getTime()));
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            // RESULT_OK sends the next fetch to the map tab and RESULT_CANCELED to the list; any
            // other result code is ignored.
            if (resultCode == Activity.RESULT_OK)
                goToList = false;
            else if (resultCode == Activity.RESULT_CANCELED)
                goToList = true;
            // Clearing mainList and rebuilding dat empties the old data before getEventList reads
            // the stored search values again and posts a new request.
            mainList.clear();
            prepareResource();
            getEventList();
        }
    }

    @Override
    public boolean performBack() {
        // In detail on the map tab, the back stack is popped, HomeScreen's tab views are restored
        // and the map is rebuilt; any other tab returns to its list through ShowList.
        if (inDetail()) {
            if (CurrentTab == MapTab) {
                popBackStackInclusive();
                HomeScreen.LLTabDetail.setVisibility(View.GONE);
                HomeScreen.LLTabList.setVisibility(View.VISIBLE);
                OnTabClick(MapTab);
            } else {

                ShowList(true);
            }
            // The menu and filter buttons return on tablets, when the calendar or map is showing,
            // or on the list tab.
            if (isTablet || (LLCalendar.getVisibility() == View.VISIBLE) || (LLMap.getVisibility() == View.VISIBLE) || CurrentTab == ListTab) {
                ShowMenuButton();
                ShowButtons();
            }
            if (getActivity().findViewById(R.id.imgOpenApp).getVisibility() == View.VISIBLE) {
                getActivity().findViewById(R.id.imgOpenApp).setVisibility(View.GONE);
            }
            setHeader(Header);

            return true;
        } else if (!isTablet && CurrentTab == CalendarTab && (LLCalendar.getVisibility() == View.GONE)) {
            if (!CommonFunctions.HasValue(Header))
                Header = getHeader("EVENT_LOCATOR");
            ShowButtons();
            LLCalendar.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.llTabEvents).setVisibility(View.VISIBLE);
            ShowMenuButton();
            setHeader(Header);
            return true;
        }
        return false;
    }

    @Override
    protected void StartAds() {
    }

    @Override
    public void OnTabClick(int Tab) {
        ShowMenuButton();
        switch (Tab) {
            // The list tab clears the search and the day filter, so all fetched events are shown.
            case 0: {
                LLCalendar.setVisibility(View.GONE);
                LLMap.setVisibility(View.GONE);
                Search = "";
                listview.SetSearchText(Search);
                CurrentDate = "";
                Bind();
                setTabletView();
            }
            break;
            case 1: {
                LLMap.setVisibility(View.GONE);
                LLCalendar.setVisibility(View.VISIBLE);
                Search = "";
                // initializeCalendar rebinds the list through getDaysToselect, so this case needs
                // no Bind call.
                initializeCalendar();
                setTabletView();
            }
            break;
            case 2: {
                LLCalendar.setVisibility(View.GONE);
                LLMap.setVisibility(View.VISIBLE);
                Search = "";
                // The old map fragment is removed before a new MapMarker is loaded with the full
                // mainList, which is not filtered by search. Tapping a marker's info opens the
                // detail screen just as a list row does.
                popBackStackInclusive();
                RemoveMap();
                MapMarker m = new MapMarker();
                m.setLocEventlist(mainList);
                m.SetInfoClickListener(new MapMarker.InfoClickListner() {
                    @Override
                    public void onClick(Object o) {
                        Selevent = (LocEventInfo) o;
                        showDeatil();
                    }
                });
                m.Header = Header;
                LoadFragment(R.id.LLMap, m, false);
                setTabletView();
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void ShowButtons() {
        getActivity().findViewById(R.id.imgFilter).setVisibility(View.VISIBLE);
        // This fragment becomes the filter icon's listener each time the buttons are shown, so a
        // tap reaches onClick above.
        getActivity().findViewById(R.id.imgFilter).setOnClickListener(this);
        super.ShowButtons();
    }
}
