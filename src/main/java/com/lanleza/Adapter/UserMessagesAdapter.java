package com.lanleza.Adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

import java.util.Date;

/**
 * Chat rows: SENDERID is compared case-insensitively with CurrentUser to pick side and bubble.
 */
public class UserMessagesAdapter extends CursorAdapter {

    Activity c;
    String CurrentUser;
    public static int Headetinterval = 600000;
    public UserMessagesAdapter(Context context, Cursor c, String CurrentUser) {
        super(context, c, false);
        this.CurrentUser = CurrentUser;
        this.c = (Activity) context;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LinearLayout main = (LinearLayout) view.findViewById(R.id.LLChatMessage);
        View LLHeader = (View) view.findViewById(R.id.LLDateHeader);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) main.getLayoutParams();

        if (!MainDB.getString(cursor, "SENDERID").equalsIgnoreCase(CurrentUser)) {
            lp.gravity = Gravity.RIGHT;
            view.findViewById(R.id.LLChatMessage).setBackgroundResource(R.drawable.our_bubble);
        } else {
            lp.gravity = Gravity.LEFT;
            view.findViewById(R.id.LLChatMessage).setBackgroundResource(R.drawable.their_bubble);
        }

        main.setLayoutParams(lp);

        TextView txtChatMessage = (TextView) view.findViewById(R.id.txtChatMessage);

        // Visibility is reset on every bind because recycled rows may hold a CONNECTED row's
        // state.
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtMessage.setVisibility(View.GONE);
        main.setVisibility(View.VISIBLE);

        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

        // CONNECTED rows show only the plain message text and hide the bubble.
        if (CommonFunctions.HasValue(MainDB.getString(cursor, "MESSAGE_TYPE")) && MainDB.getString(cursor, "MESSAGE_TYPE").equalsIgnoreCase("CONNECTED")) {
            txtMessage.setText(MainDB.getString(cursor, "MESSAGE"));
            txtMessage.setVisibility(View.VISIBLE);
            main.setVisibility(View.GONE);
        } else {
            String message = MainDB.getString(cursor, "MESSAGE");
            // Encrypted messages are Base64-decoded before unescaping. Plain ones are only
            // unescaped.
            if (MainDB.getBoolean(cursor, "IS_ENCRYPTED"))
                message = CommonFunctions.convertBase64ToString(message);

            txtChatMessage.setText(CommonFunctions.unescapeString(message));
        }

        String Header = MainDB.getString(cursor, "HEADER");

        Date dateItem = CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", Header);

        // Show the date header only when it differs from the previous row's header
        boolean ShowHeader = true;
        // The cursor is stepped back and then forward so it returns to this row before the
        // remaining reads; CursorAdapter expects that position. Row 0 always shows its header. Two
        // consecutive rows with equal HEADER hide the second header.
        if (cursor.getPosition() > 0) {
            cursor.moveToPrevious();
            String LastHeader = MainDB.getString(cursor, "HEADER");
            cursor.moveToNext();

            if (!LastHeader.equalsIgnoreCase(Header)) {
                ShowHeader = true;
            } else
                ShowHeader = false;
        }

        if (ShowHeader)
            LLHeader.setVisibility(View.VISIBLE);
        else
            LLHeader.setVisibility(View.GONE);

        // The displayed time comes from HEADER, not from a per-message date field.
        String Date = CommonFunctions.getLocalDate(AppSharedPref.getAppDateFormat() + " " + AppSharedPref.getAppHourFormat(), dateItem);
        txtDate.setText(Date);

        txtChatMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_item, null);
    }
}
