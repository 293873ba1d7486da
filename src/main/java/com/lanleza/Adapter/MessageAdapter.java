package com.lanleza.Adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.Databases.ResourceMessagesDB;
import com.lanleza.R;
import com.lanleza.bean.ResourceMessages;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.ImgLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

/**
 * One row per conversation partner. Passing false to super turns off automatic requery.
 */
public class MessageAdapter extends CursorAdapter {

    private ImgLoader imageLoader = ImgLoader.getInstance();
    private DisplayImageOptions optionsPro;
    /**
     * lastid is the view id of the highlighted row (position + 500), or -1 for none. lastSelid is
     * the USERID of the selected conversation.
     */
    private int lastid = -1;
    private String lastSelid = "";
    private Activity c;

    public MessageAdapter(Context context, Cursor c) {
        super(context, c, false);
        this.c = (Activity) context;

        // Profile pictures use only the disc cache, not memory.
        optionsPro = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.connect_profile)
                .showImageOnFail(R.drawable.connect_profile)
                .considerExifParams(true)
                .bitmapConfig(Config.RGB_565)
                .build();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only records the selection; the highlight is applied on the next bindView.
     */
    public void SetSelection(String SelID)
    {
        lastSelid = SelID;
    }

    /**
     * Tablets only. Passing the already highlighted ID does nothing. Otherwise the old row is
     * cleared if still found and the new one painted. A view with ID must be attached to the
     * activity.
     */
    public void SetSelection(int ID, String SelID) {
        if (CommonFunctions.isTablet(c)) {
            if (lastid == -1 || lastid != ID) {
                if (c.findViewById(lastid) != null)
                    c.findViewById(lastid).setBackgroundColor(Color.TRANSPARENT);
                lastid = ID;
                lastSelid = SelID;
                c.findViewById(lastid).setBackgroundColor(c.getResources().getColor(R.color.Blue));
            }
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cur) {

        ImageView imgUser = (ImageView) view.findViewById(R.id.imgUser);
        final TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName), txtDate = (TextView) view.findViewById(R.id.txtDate), txtCount = (TextView) view.findViewById(R.id.txtCount), txtDesc = (TextView) view.findViewById(R.id.txtDesc), txtAccept = (TextView) view.findViewById(R.id.txtAccept), txtIgnore = (TextView) view.findViewById(R.id.txtIgnore);

        // Offsetting by 500 gives each bound row a findable id, e.g. position 3 becomes 503. The
        // id follows the recycled view to whatever position it is bound to.
        view.setId(cur.getPosition() + 500);
        // Sizes are relative to Constants.FontSize: the name is 2sp larger, and the date and count
        // are 2sp smaller.
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);

        txtDate.setVisibility(View.VISIBLE);

        String FULL_NAME = MainDB.getString(cur, "FULL_NAME");
        String SENT_DATE = MainDB.getString(cur, "SENT_DATE");
        String MESSAGE = MainDB.getString(cur, "MESSAGE");
        String USERID = MainDB.getString(cur, "USERID");

        imageLoader.displayImage(MainDB.getString(cur, "PICTURE"), imgUser, optionsPro);

        // Each bind runs two resource-text database lookups.
        txtAccept.setText(getMessage(context, "APP_Accept"));
        txtIgnore.setText(getMessage(context, "APP_Ignore"));

        txtUserName.setText(FULL_NAME);
        txtDesc.setText(MESSAGE);

        if (CommonFunctions.HasValue(SENT_DATE)) {
            String Date1 = CommonFunctions.convertDateToString(AppSharedPref.getAppDateFormat(), CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", SENT_DATE));
            String Time = CommonFunctions.convertDateToString(AppSharedPref.getAppHourFormat(), CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", SENT_DATE));

            // A message sent today shows only its time; older ones show the date. The comparison
            // uses the app date format, so both sides must be formatted the same way.
            if (Date1.equalsIgnoreCase(CommonFunctions.convertDateToString(AppSharedPref.getAppDateFormat(), new Date())))
                txtDate.setText(Time);
            else
                txtDate.setText(Date1);
        }

        MessagesDB mdb = new MessagesDB(mContext);
        int count = mdb.GetUserMessageCount(USERID);
        mdb.close();

        // Conversations with unread messages use black text and a badge; others use grey and hide
        // the badge.
        if (count > 0) {
            txtCount.setText(count + "");
            txtCount.setVisibility(View.VISIBLE);
            txtDesc.setTextColor(Color.BLACK);
            txtDate.setTextColor(Color.BLACK);
        } else {
            txtDesc.setTextColor(Color.GRAY);
            txtDate.setTextColor(Color.GRAY);
            txtCount.setVisibility(View.INVISIBLE);
        }

        if(CommonFunctions.isTablet(c)) {
            // Reset first because recycled views may carry the previous row's highlight. When no
            // selection exists yet, position 0 becomes selected and is recorded for SetSelection
            // to clear.
            view.setBackgroundColor(Color.TRANSPARENT);
            if(((!CommonFunctions.HasValue(lastSelid) && cur.getPosition() == 0) || lastSelid.equalsIgnoreCase(USERID))) {
                lastid = view.getId();
                lastSelid = USERID;
                view.setBackgroundColor(c.getResources().getColor(R.color.Blue));
            }
        }
    }

    @Override
    public View newView(Context c, Cursor cursor, ViewGroup parent) {
        return ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_item, null);
    }

    public String getMessage(Context c, String Code) {
        ResourceMessages rMess = getResourceMessage(c, Code);
        return rMess.RESOURCE_TEXT;
    }

    /**
     * An empty cursor leaves rMess fields at their defaults. The cursor is deactivated and the
     * database closed after the read.
     */
    public ResourceMessages getResourceMessage(Context c, String Code) {
        ResourceMessagesDB rDB = new ResourceMessagesDB(c);

        Cursor cur = rDB.FetchResourceMessages(Code);

        ResourceMessages rMess = new ResourceMessages();

        if (cur != null) {
            try {
                if (cur != null && cur.getCount() > 0) {
                    rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
                    rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
                }
            } catch (Exception e) {

            }
        }

        rDB.cursorDeactivate(cur);
        rDB.close();

        return rMess;
    }
}
