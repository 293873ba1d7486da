/*
 * Supplies the day cells of one month to a grid view, built from a Calendar and a list of dates
 * already formatted as "MM/dd/yyyy". refreshDays fills the days array with blank strings for the
 * leading weekdays and then the day numbers, and getCount, getItem and getView all read that
 * array. getView compares each cell's formatted date with the list and with today's date, which
 * the constructor fixes once. After changing the month Calendar, call refreshDays and then notify
 * the grid.
 */
package com.lanleza.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

import java.util.ArrayList;
import java.util.Calendar;

/** Cells of a month grid (Sunday first); days found in the list of "MM/dd/yyyy" dates are highlighted. */
public class CalendarAdapter extends BaseAdapter {

    private Context mContext;
    private Calendar month;
    private ArrayList<String> items;
    /**
     * Starts empty so getCount returns 0 until refreshDays has filled it.
     */
    private String[] days = new String[0];
    /**
     * Formatted once in the constructor, so an adapter kept alive past midnight still bolds the
     * earlier day.
     */
    private String today;

    public CalendarAdapter(Context c, Calendar monthCalendar, ArrayList<String> items) {
        mContext = c;
        month = monthCalendar;
        this.items = items;
        today = CommonFunctions.convertDateToString("MM/dd/yyyy", Calendar.getInstance().getTime());
        refreshDays();
    }

    public void refreshDays() {
        // Works on a clone so that setting DAY_OF_MONTH to 1 does not move the caller's Calendar.
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int lastDay = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so firstDay - 1 is the number of
        // blank cells before day 1.
        int firstDay = first.get(Calendar.DAY_OF_WEEK);

        // Example: a 31-day month whose first day is a Wednesday (4) gets 3 blanks plus 31 days,
        // so 31 + 4 - 1 = 34 cells.
        days = new String[lastDay + firstDay - 1];
        for (int i = 0; i < firstDay - 1; i++)
            days[i] = "";
        // Day d goes to index firstDay - 2 + d; with firstDay 4, day 1 lands at index 3, just
        // after the three blanks.
        for (int d = 1; d <= lastDay; d++)
            days[firstDay - 2 + d] = String.valueOf(d);
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView date;
        if (convertView == null) {
            date = new TextView(mContext);
            date.setId(R.id.date);
            date.setGravity(Gravity.CENTER);
            date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            date.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    CommonFunctions.convertDpToPixel(40, mContext)));
        } else
            date = (TextView) convertView;

        // A recycled view may still carry another cell's circle, colour or bold face, so all three
        // are reset before this cell's state is applied.
        date.setText(days[position]);
        date.setBackground(null);
        date.setTextColor(Color.DKGRAY);
        date.setTypeface(Typeface.DEFAULT);

        // Blank leading cells have no date, and skipping them also keeps Integer.parseInt away
        // from "".
        if (!days[position].equals("")) {
            Calendar day = (Calendar) month.clone();
            // The day is set on a clone of the month, so the key uses the displayed year and month
            // and the same format as today and the list entries.
            day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(days[position]));
            String key = CommonFunctions.convertDateToString("MM/dd/yyyy", day.getTime());
            if (key.equals(today))
                date.setTypeface(Typeface.DEFAULT_BOLD);
            // With a null list no day is highlighted, but today is still shown in bold.
            if (items != null && items.contains(key)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Constants.brandcolor);
                date.setBackground(circle);
                date.setTextColor(Color.WHITE);
            }
        }
        return date;
    }
}
