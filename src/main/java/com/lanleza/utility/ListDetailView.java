/*
 * Shows a list of items read from a database cursor, one row per item, and handles taps on the
 * rows. Subclasses supply the rows' beans and the action on a tap. Bind attaches a CursorAdapter
 * whose bindView calls getListItem for each row; that method casts the row's bean by fromModule,
 * fills the views and sets a click listener. The listener checks login and security level, records
 * the selection, refreshes the adapter and then calls OnListItemClick. Each row's view id is its
 * position plus 500; that value is saved across state changes so the next Bind can scroll back to
 * the last clicked row.
 */
package com.lanleza.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.HomeScreen;
import com.lanleza.R;
import com.lanleza.bean.EventMoreDetail;
import com.lanleza.bean.FetchNews;
import com.lanleza.bean.GetHelp;
import com.lanleza.bean.LocalFetchNews;
import com.lanleza.bean.SocialDetail;

public abstract class ListDetailView extends MainFragment {
    /**
     * Created in Bind only when the cursor has rows, so it exists whenever a row can be clicked
     * and notifyDataSetChanged is called on it.
     */
    private listAdapterCur adapter;

    public ListView twListView;
    /**
     * Stays -1 until a subclass sets it or state is restored; it picks the bean cast in
     * getListItem and the row layout in newView, and with -1 no bean branch matches and the title
     * is blank.
     */
    public int fromModule = -1;
    public int firstPos, lastPos;

    public TextView txtMessage;
    public int mCurrentX, mCurrentY;
    public int position = 0;

    /**
     * margin is in pixels and is set in onViewCreated. Pos is the row position the next Bind
     * scrolls to; Bind resets it to 0 afterwards.
     */
    private int margin = 0, Pos = 0;
    /**
     * Kept in a field so the dialog's OK listener can read it later, when the button is pressed.
     */
    private String JoinUrl;

    /**
     * One shared instance, applied to every row in getListItem.
     */
    private AbsListView.LayoutParams lp = null;

    @Override
    public void performOncreate() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ChangeFontSize = false;
        super.onCreate(savedInstanceState);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflating with a null parent drops the root's XML layout params, so the next line sets
        // match-parent on both axes.
        View v = inflater.inflate(R.layout.event_tabs, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 10dp on tablets and 5dp otherwise, applied as padding on all four sides of each row's
        // LLitem.
        margin = CommonFunctions.convertDpToPixel(isTablet ? 10 : 5, getContext());
        lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fromModule = savedInstanceState.getInt("fromModule");
            Pos = savedInstanceState.getInt("Pos");
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("fromModule", fromModule);
        // lastid is the view id of the last clicked row, so subtracting 500 gives its position;
        // for example row 3 has id 503 and saves Pos 3. With no click since Bind, lastid is -1 and
        // Pos is -501, which Bind's Pos >= 0 check skips.
        outState.putInt("Pos", lastid - 500);
        super.onSaveInstanceState(outState);
    }

    /*
    * @Description: return the object at the cursor's current row
    * */
    public abstract Object GetObectClicked(Cursor cur);

    /*
    * @Description: return the object from ID
    * */
    public abstract Object GetObjFromID(String ID);

    /*
    * @Description: Fetch the detail
    * */
    public abstract void OnListItemClick(Object Obj);

    /*
    * @Description: map the db field to list view and apply click event
    * */
    public void getListItem(View view, final Cursor c) {
        TextView txtTitle;
        ImageView imgImage, imgLock;
        String title = "", ID = "", Logo = "";
        int Security = 0;

        view.findViewById(R.id.LLitem).setPadding(margin, margin, margin, margin);
        // The bean for the cursor's current row comes from the subclass and is cast according to
        // fromModule.
        final Object o = GetObectClicked(c);

        // Captured by the click listener so a tap knows which row position it came from; this
        // local hides the Pos field.
        final int Pos = c.getPosition(); // current position

        // Only codes 7 and 5 carry a Security value, so rows of the other codes keep 0 and hide
        // the lock. Code 33 sets no Logo.
        if (fromModule == 7) {
            FetchNews obj = (FetchNews) o;
            ID = obj.NewsID;
            Security = obj.Security;
            title = obj.Title;
            Logo = obj.ImagePath;
        } else if (fromModule == 6) {
            SocialDetail obj = (SocialDetail) o;
            ID = obj.MEDIA_ID;
            Logo = obj.MEDIA_LOGO;
            title = obj.MEDIA_NAME;
        } else if (fromModule == 5) {
            EventMoreDetail obj = (EventMoreDetail) o;
            ID = obj.ID;
            Security = obj.Security;
            title = obj.Title;
            Logo = obj.Image;
        } else if (fromModule == 12) {
            GetHelp obj = (GetHelp) o;
            ID = obj.HELP_ID;
            title = obj.HELP_NAME;
            Logo = obj.HELP_LOGO;
        } else if (fromModule == 33) {
            LocalFetchNews obj = (LocalFetchNews) o;
            ID = obj.NewsID;
            title = obj.Title;
        }

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        imgImage = (ImageView) view.findViewById(R.id.imgImage);
        imgLock = (ImageView) view.findViewById(R.id.imgLock);

        // The lock shows for Security 2 and above; INVISIBLE rather than GONE keeps the row layout
        // unchanged.
        if (Security > 1) {
            imgLock.setVisibility(View.VISIBLE);
        } else {
            imgLock.setVisibility(View.INVISIBLE);
        }

        txtTitle.setText(title.trim());
        // Tablets use a fixed 18sp; other devices use Constants.FontSize plus 3.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 18 : Constants.FontSize + 3);

        // Code 6 images are loaded without overrideColorImage; all other codes pass it.
        if (fromModule == 6)
            imageLoader.displayImage(Logo, imgImage, options);
        else
            imageLoader.displayImage(Logo, imgImage, options, overrideColorImage);

        if (fromModule == 7 || fromModule == 33) {
            txtTitle.setTextColor(labelColor);
        }

        view.setLayoutParams(lp);
        // The click handler reads the tag back to find the object with GetObjFromID and to compare
        // it with LastID.
        view.setTag(ID);

        // view ids are offset by 500 from the row position
        view.setId(Pos + 500);

        // Rows are recycled, so a row that does not match LastID must be reset to transparent;
        // otherwise a previous blue highlight would stay.
        if (isTablet) {
            if (LastID.equals(ID))
                view.setBackgroundColor(getResources().getColor(R.color.Blue));
            else
                view.setBackgroundColor(Color.TRANSPARENT);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int Security = 0;
                // Runs on every tap, even one that returns early below.
                if (Constants.FragmentInstance != null && !Constants.FragmentInstance.isFinished)
                    Constants.FragmentInstance.finish();

                position = Pos;
                // On a tablet, a tap on the row whose detail is already shown does nothing.
                if (LastID.equalsIgnoreCase(v.getTag().toString()) && isTablet && detail != null)
                    return;

                // Set before the login and security checks, so it holds the tapped ID even when a
                // login or membership dialog follows.
                SubCode = v.getTag().toString();

                final Object Obj = GetObjFromID(v.getTag().toString());

                String URL = "";

                // Security is read again from the object looked up by ID. Only FetchNews and
                // EventMoreDetail carry it, and only EventMoreDetail supplies a URL.
                if (Obj instanceof FetchNews) {
                    FetchNews obj = (FetchNews) Obj;
                    Security = obj.Security;
                } else if (Obj instanceof EventMoreDetail) {
                    EventMoreDetail obj = (EventMoreDetail) Obj;
                    Security = obj.Security;
                    URL = CommonFunctions.HasValue(obj.URL) ? obj.URL : "";
                }

                // Login is needed when Security is above 1 or the URL contains either token, and
                // GetUserID has no value. For example, Security 0 with a URL containing "[ENID]"
                // and no user still opens login.
                if ((Security > 1 || URL.contains("[ENID]") || URL.contains("I_M_I_S_I_D")) && !CommonFunctions.HasValue(GetUserID())) {
                    startLoginActivityForResult();
                } else {
                    // Access is granted when Security is at most 1 or at most the user's level.
                    // For example, an item with level 3 and a user with level 2 goes to the
                    // membership dialog.
                    if (Security <= 1 || Security <= GetUserSecurity()) {
                        LastID = v.getTag().toString();
                        lastid = v.getId();

                        // The Pos field tracks the clicked position; notifyDataSetChanged rebinds
                        // the visible rows so the tablet highlight moves to the new LastID.
                        ListDetailView.this.Pos = lastid - 500;
                        adapter.notifyDataSetChanged();

                        HomeScreen.LLTabList.setTag(v.getId());

                        if (fromModule != 7 && fromModule != 33) {
                            getHomeInstance().ResetButton();
                        }

                        // Called last, after the selection state is updated, so the subclass sees
                        // the new LastID and SubCode.
                        OnListItemClick(Obj);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getMessage(getContext(), "MemberAlert"));

                        // Three outcomes. A value without "http" is shown as the message, with no
                        // button. An empty value shows memberOnlyResource with OK. A URL
                        // containing "http" shows joinMemberMsg, with OK opening the URL and a
                        // Cancel button.
                        JoinUrl = ((HomeScreen) getContext()).getOrg("USER_JOIN_URL");
                        if (!CommonFunctions.HasValue(JoinUrl) || !JoinUrl.contains("http")) {
                            if (CommonFunctions.HasValue(JoinUrl))
                                builder.setMessage(JoinUrl);
                            else {
                                builder.setMessage(getMessage(getContext(), "memberOnlyResource"));
                                builder.setNeutralButton(getMessage(getContext(), "APP_OK"), null);

                            }
                        } else {
                            builder.setPositiveButton(getMessage(getContext(), "APP_OK"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String Url = JoinUrl;
                                    // Both tokens are replaced with the value of GetUserENID
                                    // before the URL is opened in a browser intent.
                                    Url = Url.replace("[ENID]", "" + GetUserENID());
                                    Url = Url.replace("U_S_E_R_I_D", "" + GetUserENID());

                                    SendAnalytic("Join", "", "");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                                    startActivity(intent);
                                }
                            });

                            builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
                            builder.setMessage(getMessage(getContext(), "joinMemberMsg"));
                        }

                        builder.show();
                    }
                }
            }
        });
    }

    /*
    * @Description: get the result and bind the result with listview
    * */
    public void Bind(Cursor cur) {
        // With lastid at -1, saving state before any click stores a negative Pos, so no scroll is
        // restored.
        lastid = -1; // for binding list
        ChangeFontSize = false;

        // getView must be non-null here, so Bind can only run after onCreateView has returned a
        // view.
        twListView = (ListView) getView().findViewById(R.id.twListView);

        txtMessage = (TextView) getView().findViewById(R.id.txtMessage);
        txtMessage.setVisibility(View.GONE);

        if (cur != null && cur.getCount() > 0) {
            adapter = new listAdapterCur(getContext(), cur);

            // get the first and last visible position of ListView
            firstPos = twListView.getFirstVisiblePosition();
            // Both are read before the new adapter is set, so they describe the list as it was
            // before this Bind.
            lastPos = twListView.getLastVisiblePosition();

            twListView.setAdapter(adapter);

            // set the position
            if (Pos >= 0)
                twListView.setSelection(Pos);

            // Reset so a later Bind starts at the top unless state is restored again.
            Pos = 0;
        } else {
            // A null or empty cursor clears the list and shows the noRecord message instead.
            twListView.setAdapter(null);
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize + 5 : Constants.FontSize + 5);
            txtMessage.setText(getMessage(getContext(), "noRecord"));
        }
    }

    class listAdapterCur extends CursorAdapter {
        public listAdapterCur(Context context, Cursor c) {
            // autoRequery is false; the cursor is only read through bindView and newView.
            super(context, c, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            getListItem(view, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Codes 7 and 33 use news_item and all other codes use dashboard_more_item. The
            // inflate uses a null parent, so getListItem sets the AbsListView params.
            return (fromModule == 7 || fromModule == 33) ? inflater.inflate(R.layout.news_item, null)
                    : inflater.inflate(R.layout.dashboard_more_item, null);
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }
}
