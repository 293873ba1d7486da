/*
 * Shows one date at a time as a grid of rooms against hours of the day, and lets the user pick a
 * free slot. Once the first hour row is laid out, its height is measured and a web request fills
 * RoomsDB. The request's callback loads the list of dates. Each date change reads that date's
 * rooms, rebuilds the hour rows and column headers, and starts a background task that turns each
 * room's availability and appointments into positioned rectangles. Tapping a free rectangle passes
 * the room, the gap and the tapped half-hour to the hosting activity.
 */
package com.lanleza.Events;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanleza.Databases.RoomsDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.Rooms;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.ScrollRooms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every vertical position is computed by getMatginTop, so Row_height and AvailStarttime must be
 * set before any rectangle is built.
 */
public class RoomAppointments extends BaseEventDetailFragment implements View.OnClickListener {
    //Variable decleration
    private GradientDrawable booked;
    /**
     * Row_height is the pixel height of one half-hour, which is half of an inflated hour row.
     * Row_Width is the width of HsItems. lasttouchy is the raw screen Y of the last touch on a
     * free slot.
     */
    private double Row_height = 0, Row_Width = 0, lasttouchy = 0;
    /**
     * AvailStarttime and AvailEndtime are the first and end hours drawn in the grid (0 to 24).
     * CurrentDate indexes Dates. Max_Columns is how many room columns share Row_Width.
     */
    private int AvailStarttime = 0, AvailEndtime = 24, CurrentDate = 0, Max_Columns = 6;
    private List<Rooms> roomsList = new ArrayList<>();
    private List<String> Dates = new ArrayList<>();

    //UI Varible decleration
    private LinearLayout LLListHeader, LLListItems;
    private TextView txtHeaderDate;
    private ScrollRooms HsItems;
    private RelativeLayout relativeLayoutSunday;
    public ArrayList<WeekSets> weekDatas;
    private LoadViewsInToWeekView weekTask;

    //Main Page Creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(getContext() != null) getContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Inflated without a parent, so the layout params are set by hand to fill the container.
        View v= inflater.inflate(R.layout.room_appointments, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext() != null) {
            // The drawable for booked blocks is tinted with brandcolor once here, and that same
            // instance is reused for every booked button.
            booked = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.room_appointment, null);
        } else {
            if(getContext() != null) booked = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.room_appointment);
        }
        booked.setColor(brandcolor);

        txtHeaderDate = (TextView) getView().findViewById(R.id.txtHeaderDate);
        LLListHeader = (LinearLayout) view.findViewById(R.id.LLListHeader);
        LLListItems = (LinearLayout) view.findViewById(R.id.LLListItems);
        relativeLayoutSunday = (RelativeLayout) getView().findViewById(R.id.relativeLayoutSunday);

        //Button Click
        view.findViewById(R.id.imgNxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving to the last date greys out the next icon. Moving from index 0 to 1
                // restores the previous icon, which was greyed out at index 0.
                if (CurrentDate < Dates.size() - 1) {
                    CurrentDate++;
                    if (CurrentDate == Dates.size() - 1)
                        ((ImageView) v).setImageResource(R.drawable.next_icon_disable);
                    if (CurrentDate == 1)
                        ((ImageView) getView().findViewById(R.id.imgPre)).setImageDrawable(GetDrawable(R.drawable.prev_icon, brandcolor));
                    getDataFromServer();
                }
            }
        });

        view.findViewById(R.id.imgPre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the next button: reaching index 0 greys out the previous icon, and any
                // step back leaves at least one later date, so the next icon is restored.
                if (CurrentDate > 0) {
                    CurrentDate--;
                    if (CurrentDate == 0)
                        ((ImageView) v).setImageResource(R.drawable.prev_icon_disable);
                    if (Dates.size() > 0)
                        ((ImageView) getView().findViewById(R.id.imgNxt)).setImageDrawable(GetDrawable(R.drawable.next_icon, brandcolor));
                    getDataFromServer();
                }
            }
        });

        LinearLayout LLList = (LinearLayout) getView().findViewById(R.id.LLList);
        // Posted so that it runs after layout, when the first hour row from RebindView has a real
        // height. The web request starts only after Row_height is known, and the Row_height == 0
        // check keeps it to a single run.
        LLList.post(new Runnable() {
            @Override
            public void run() {
                if (Row_height == 0) {
                    try {
                        LinearLayout LLList = (LinearLayout) getView().findViewById(R.id.LLList);
                        Row_height = LLList.getChildAt(0).getHeight();
                        Row_height = Row_height / 2;
                        ExecuteWs();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        HsItems = (ScrollRooms) getView().findViewById(R.id.HsItems);
        HsItems.SetHS((HorizontalScrollView) getView().findViewById(R.id.HsListItems));
        ((HorizontalScrollView) getView().findViewById(R.id.HsListItems)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Builds the default 0–24 hour rows now, so the posted measurement above has a child to
        // read.
        RebindView();
        super.onViewCreated(view, savedInstanceState);
    }

    //Webservice Response
    RunnableResponce run = new RunnableResponce() {
        // Runs when the room request finishes. On success the date list is reloaded from RoomsDB;
        // on failure the previous list is kept. With two or more dates the next icon is enabled.
        // With none, the date bar is hidden and an alert is shown.
        public void run() {
            if (isSuccess) {
                RoomsDB rp = new RoomsDB(getContext());
                Dates.clear();
                Dates = rp.GetDates();
                rp.close();
            }
            if (Dates.size() > 1)
                ((ImageView) getView().findViewById(R.id.imgNxt)).setImageDrawable(GetDrawable(R.drawable.next_icon, brandcolor));

            if (Dates.size() > 0)
                getDataFromServer();
            else {
                getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
                ShowAlert(getMessage(getContext(), "roomnotAvailable"));
            }
            CurrentDate = 0;
        }
    };

    /**
     * The request is given the RoomsDB instance along with the run callback. The callback then
     * reads the stored dates back from that database rather than from the response itself.
     */
    void ExecuteWs() {
        //Request the room availability and store it in the local database
        RoomsDB adb = new RoomsDB(getContext());
        adb.DeleteAllBeforeInsert = true;
        WSResponce WS = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData","", run, WSResponce.METHOD_POST);
        String param = CommonFunctions.getRoomAvaiReqParam(GetEventCode(), "1900-01-01");
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetRooms, this),"",param);
        wrSession.AddParameters("request body",requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(adb);
        WS.AddRequest(wrSession);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    //Base RebindView
    void RebindView() {
        // Inflates one row per hour in [AvailStarttime, AvailEndtime) with a 12-hour label. For
        // example, 0 gives 12 AM, 12 gives 12 PM, and 13 gives 1 PM.
        LinearLayout LLList = (LinearLayout) getView().findViewById(R.id.LLList);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LLList.removeAllViews();
        for (int i = AvailStarttime; i < AvailEndtime; i++) {
            View v = inflater.inflate(R.layout.appointment_item, null);
            LinearLayout LLAppointment = (LinearLayout) v.findViewById(R.id.LLAppointment);
            LLAppointment.addView(addVerticleLine());
            TextView txtTime = (TextView) v.findViewById(R.id.textView12am);
            if (i >= 12)
                txtTime.setText(((i % 12 == 0) ? 12 : i % 12) + " PM");
            else
                txtTime.setText(((i % 12 == 0) ? 12 : i % 12) + " AM");

            LLList.addView(v);
        }
    }

    //To Maintain the UI Chnage after the device ration Changer
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Posted so that RefreshView reads HsItems' width after the new layout pass, since column
        // and button widths are derived from it.
        HsItems.post(new Runnable() {
            @Override
            public void run() {
                RefreshView();
            }
        });
        super.onConfigurationChanged(newConfig);
    }

    //Load the rooms of the current date from the local database
    void getDataFromServer() {
        // Resets the hour range, then narrows it to the loaded rooms. The first room always
        // replaces the defaults, and later rooms only widen the range. An end hour of 0 means
        // midnight, so it is read as 24. For example, rooms 9–17 and 8–12 give a range of 8–17.
        // With no rooms, an alert is shown and the range stays 0–24.
        if (Dates.size() > CurrentDate) {
            txtHeaderDate.setText(Dates.get(CurrentDate));
            AvailStarttime = 0;
            AvailEndtime = 24;
            int i = 0;
            roomsList.clear();
            RoomsDB rp = new RoomsDB(getContext());
            roomsList = rp.GetRooms(Dates.get(CurrentDate));
            rp.close();
            if (roomsList.size() < 1)
                ShowAlert(getMessage(getContext(), "roomnotAvailable"));
            for (Rooms room : roomsList) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                start.setTime(room.AVAIL_START);
                end.setTime(room.AVAIL_END);
                int Starttime = start.get(Calendar.HOUR_OF_DAY);
                int endtime = end.get(Calendar.HOUR_OF_DAY);

                if (Starttime < AvailStarttime || i == 0) AvailStarttime = Starttime;

                if (endtime == 0)
                    AvailEndtime = 24;
                else if (endtime > AvailEndtime || i == 0) AvailEndtime = endtime;
                i++;
            }
            // Rows must be rebuilt before RefreshView, because the grid height and every margin
            // depend on the new AvailStarttime and AvailEndtime.
            RebindView();
            RefreshView();
        }
    }

    //To Refresh the Views
    void RefreshView() {
        try {
            LLListHeader.removeAllViews();
            LLListItems.removeAllViews();
            // Sets the grid height to the offset of AvailEndtime. For example, 8–17 with
            // Row_height 40 gives (17-8)*2*40 = 720 px.
            HsItems.getLayoutParams().height = getMatginTop(AvailEndtime);
            Row_Width = HsItems.getWidth();
            for (int i = 0; i < roomsList.size(); i++) {
                LLListHeader.addView(getTextview(roomsList.get(i).ROOM_LOCATION));
                LinearLayout lay = new LinearLayout(getContext());
                // Each column is one-sixth of the width minus 1.5dp. The 1.5dp line added after it
                // brings each column back to exactly Row_Width/Max_Columns, so the lines align
                // with the buttons placed at index*ButtonWidth.
                lay.setLayoutParams(new LinearLayout.LayoutParams((int) ((Row_Width / Max_Columns)) - CommonFunctions.convertDpToPixel(1.5f, getContext()), LinearLayout.LayoutParams.MATCH_PARENT));
                LLListItems.addView(lay);
                LLListItems.addView(addLine());
            }
            // An older task is cancelled so that its onPostExecute does not run. Only the newest
            // date's rectangles reach the layout.
            if (weekTask != null) weekTask.cancel(false);
            weekTask = new LoadViewsInToWeekView();
            weekTask.execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //To get all Button for the RelativeLayout
    public class LoadViewsInToWeekView extends AsyncTask<String, Void, String> {
        /**
         * Snapshots of roomsList and the current date, taken on the UI thread in onPreExecute, so
         * the background work reads fixed inputs.
         */
        private List<Rooms> rooms;
        private String date;

        /**
         * For each room, this adds disabled blocks outside the room's availability. It then walks
         * its appointments, adding a free gap before each one (from the room's start for the
         * first, or from the previous appointment's end), the booked block itself, and a final
         * free gap up to the room's end. A room with no appointments gets one free block. The gaps
         * are only correct when rows come in start-time order.
         */
        protected String doInBackground(String... params) {
            weekDatas = new ArrayList<>();
            RoomsDB rp = new RoomsDB(getContext());
            for (int roomIndex = 0; roomIndex < rooms.size(); roomIndex++) {
                Cursor c = rp.FetchAppointments(rooms.get(roomIndex).ROOM_NUMBER, date);
                Rooms MainData = rooms.get(roomIndex);
                addDisableView(MainData.AVAIL_START, MainData.AVAIL_END, roomIndex);
                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    do {
                        Rooms item = rp.CursorToObj(c);
                        if (c.getPosition() == 0)
                            addWeekData(item.AVAIL_START, item.APPOINT_START, roomIndex, true);
                        else {
                            // Steps back to read the previous appointment's end, then forward
                            // again, so the do/while advance continues from the current row.
                            c.moveToPrevious();
                            Rooms LastItem = rp.CursorToObj(c);
                            c.moveToNext();
                            addWeekData(LastItem.APPOINT_END, item.APPOINT_START, roomIndex, true);
                        }
                        addWeekData(item.APPOINT_START, item.APPOINT_END, roomIndex, false);

                        if (c.isLast())
                            addWeekData(item.APPOINT_END, item.AVAIL_END, roomIndex, true);
                    } while (c.moveToNext());
                } else
                    addWeekData(MainData.AVAIL_START, MainData.AVAIL_END, roomIndex, true);
                rp.cursorDeactivate(c);
            }
            rp.close();
            return null;
        }

        protected void onPostExecute(String result) {
            // Runs on the UI thread and replaces every rectangle in the grid with buttons built
            // from weekDatas.
            relativeLayoutSunday.removeAllViews();
            for (int k = 0; k < weekDatas.size(); k++) {
                WeekSets weekToDay = weekDatas.get(k);
                relativeLayoutSunday.addView(getButtonToLayout(weekToDay));
            }
        }

        protected void onPreExecute() {
            rooms = new ArrayList<>(roomsList);
            date = CurrentDate < Dates.size() ? Dates.get(CurrentDate) : null;
        }
    }

    //To get Button for the Layout
    public Button getButtonToLayout(WeekSets item) {
        // Every rectangle is ButtonWidth wide and sits at column index*ButtonWidth and topMargin.
        // Free slots are transparent and tappable. Booked ones are 1.5dp smaller in both
        // directions, so grid lines show between them. Blocks outside availability are grey and
        // have no listener.
        int OtherMargin = CommonFunctions.convertDpToPixel(1.5f, getContext());
        item.buttonHight = item.buttonHight;
        int ButtonWidth = (int) ((Row_Width / Max_Columns));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ButtonWidth, item.buttonHight);
        params.setMargins(item.index * ButtonWidth, item.topMargin, 0, 0);
        Button button = new Button(getContext());
        if (item.isEnabled) {
            if (item.isFree) {
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTag(item);
                button.setOnClickListener(buttonOnclckForAllWeekButton);
                button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns false so the click listener still fires. It only records where
                        // the finger was, for the start-hour calculation.
                        lasttouchy = event.getRawY();
                        return false;
                    }
                });
            } else {
                params = new RelativeLayout.LayoutParams(ButtonWidth - OtherMargin, item.buttonHight - OtherMargin);
                params.setMargins(item.index * ButtonWidth, item.topMargin, 0, 0);

                if (Build.VERSION.SDK_INT >= 16)
                    button.setBackground(booked);
                else
                    button.setBackgroundDrawable(booked);
            }
        } else {
            button.setBackgroundColor(Color.parseColor("#70787878"));
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        button.setLayoutParams(params);
        return button;
    }

    //To get Button onclick for the Layout
    public View.OnClickListener buttonOnclckForAllWeekButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BookAppointment ap = (BookAppointment) getActivity();
            WeekSets W = (WeekSets) v.getTag();
            int scroll = getView().findViewById(R.id.scrollView1).getScrollX();
            // Converts the touch into a pixel offset from the top of the grid. It then snaps down
            // to a half-hour and converts that to hours. For example, with Row_height 40, a touch
            // of 130 snaps to 120, and 120/80 = 1.5. With AvailStarttime 8, that gives 9.5, which
            // is 9:30.
            double touch = lasttouchy - CommonFunctions.locateView(relativeLayoutSunday).top + scroll;
            double StartHr = ((touch - (touch % Row_height)) / (Row_height * 2));
            StartHr = StartHr + AvailStarttime;
            ap.SetData(W.Start, W.End, roomsList.get(W.index), StartHr);
        }
    };

    /**
     * Turns an hour value into pixels below the grid top, two half-hour rows per hour. For
     * example, AvailStarttime 8, time 10.5 and Row_height 40 give (2.5*2)*40 = 200.
     */
    public int getMatginTop(double startTime) {
        double subHigth = ((startTime - AvailStarttime) * 2);
        return (int) (Row_height * subHigth);
    }

    /**
     * Any non-zero minutes round to the next half hour, so 9:15 and 9:30 both become 9.5. A time
     * of 0:00 at the end means midnight, which is 24. Spans of zero or negative length are
     * dropped.
     */
    void addWeekData(Date StartDate, Date EndDate, int Index, boolean isFree) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(StartDate);
        end.setTime(EndDate);
        double Starttime = start.get(Calendar.HOUR_OF_DAY);
        if (start.get(Calendar.MINUTE) > 0)
            Starttime = Starttime + 0.5;
        double endtime = end.get(Calendar.HOUR_OF_DAY);
        if (end.get(Calendar.MINUTE) > 0)
            endtime = endtime + 0.5;
        else if (endtime == 0)
            endtime = 24;

        if (endtime - Starttime > 0.0) {
            WeekSets W = getWeekObj(Starttime, endtime);
            W.Start = StartDate;
            W.End = EndDate;
            W.index = Index;
            W.isFree = isFree;
            weekDatas.add(W);
        }
    }

    WeekSets getWeekObj(double StartTime, double EndTime) {
        int topMargin = getMatginTop(StartTime);
        // Height is the difference of the two offsets, so adjacent rectangles meet exactly,
        // without gaps or overlap.
        int buttonHight = getMatginTop(EndTime) - getMatginTop(StartTime);
        WeekSets W = new WeekSets();
        W.topMargin = topMargin;
        W.buttonHight = buttonHight;
        return W;
    }

    /**
     * Adds grey blocks for the parts of the grid hours where this room is not available. For
     * example, grid 8–18 and room 10:00–16:00 give blocks 8–10 and 16–18. The minutes are rounded
     * the same way as in addWeekData.
     */
    void addDisableView(Date StartDate, Date EndDate, int Index) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(StartDate);
        end.setTime(EndDate);
        double Starttime = start.get(Calendar.HOUR_OF_DAY);
        if (start.get(Calendar.MINUTE) > 0)
            Starttime = Starttime + 0.5;
        double endtime = end.get(Calendar.HOUR_OF_DAY);
        if (end.get(Calendar.MINUTE) > 0)
            endtime = endtime + 0.5;
        else if (endtime == 0)
            endtime = 24;

        if ((Starttime - AvailStarttime) > 0) {
            WeekSets W = getWeekObj(AvailStarttime, Starttime);
            W.index = Index;
            W.isEnabled = false;
            weekDatas.add(W);
        }

        if ((AvailEndtime - endtime) > 0.0) {
            WeekSets W = getWeekObj(endtime, AvailEndtime);
            W.index = Index;
            W.isEnabled = false;
            weekDatas.add(W);
        }
    }

    //common functions
    public View addLine() {
        // A 1.5dp grey separator. Its width matches the amount subtracted from each column in
        // RefreshView.
        LinearLayout llLine = new LinearLayout(getContext());
        llLine.setOrientation(LinearLayout.VERTICAL);
        llLine.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(1.5f, getContext()), LinearLayout.LayoutParams.MATCH_PARENT));
        llLine.setBackgroundColor(Color.GRAY);
        return llLine;
    }

    TextView getTextview(String Text) {
        int padd = CommonFunctions.convertDpToPixel(5f, getContext());
        TextView textview = new TextView(getContext());
        textview.setPadding(padd, 0, padd, 0);
        // Header cells use the same width as a column, so the names line up with their rectangles.
        // Long names are cut with an ellipsis on one line.
        textview.setLayoutParams(new LinearLayout.LayoutParams((int) (Row_Width / Max_Columns), LinearLayout.LayoutParams.WRAP_CONTENT));
        textview.setTextColor(Color.BLACK);
        textview.setGravity(Gravity.CENTER);
        textview.setSingleLine(true);
        textview.setEllipsize(TextUtils.TruncateAt.END);
        textview.setText(Text);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the room by the header text. If two rooms share a location, the first one
                // in roomsList is used.
                String RoomNumber = ((TextView) v).getText().toString();
                for (Rooms room : roomsList) {
                    if (RoomNumber.equals(room.ROOM_LOCATION)) {
                        ShowFloorMapID(room.ROOM_NUMBER, room.FLOORMAP_NUMBER,true);
                        break;
                    }
                }
            }
        });
        return textview;
    }

    @Override
    public boolean performBack() {
        return false;
    }

    @Override
    public void performOncreate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
