/*
 * Shows a searchable list of QR sessions for the current event. On the first load it posts a
 * GetQRSessionList request and hands QRSessionListDB to the request as its database object. When
 * that request completes, and on every later load, it reads the stored rows, filtered by the
 * current search text, into a cursor-backed adapter. The firsttime flag and the saved scroll index
 * are instance state shared by performOncreate, the request callback, RebindData and onPause.
 * Tapping a row opens a QrCodeSS detail for that session.
 */
package com.lanleza.SmartScan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.QRSessionListDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.QRSessionList;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

public class QrSessionList extends BaseEventDetailFragment {

    private ListAdapter adapter;
    /**
     * Cleared only by startSessionList, so performOncreate re-sends the request until one response
     * has come back.
     */
    private boolean firsttime = true;
    private String header = "";
    /**
     * First visible row saved in onPause and restored by RebindData, so the list keeps its scroll
     * position when it is rebuilt.
     */
    int index = 0;

    /**
     * Stores the header in this instance's own arguments and returns it, so it must be called
     * before the fragment is attached; onCreateView reads the header back.
     */
    public QrSessionList newinstance(String header) {
        Bundle b = new Bundle();
        b.putString("header", header);
        this.setArguments(b);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("QRSessionList - " + this.GetEventCode());
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        // The header is only replaced when the argument exists, so a fragment built without
        // newinstance keeps an empty header.
        if (this.getArguments() != null && this.getArguments().containsKey("header"))
            header = this.getArguments().getString("header");
        // Inflating with a null parent drops the root's XML layout params, which is why
        // MATCH_PARENT params are set by hand right after.
        View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        ChangeFontSize = false;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeader(this.header);
    }

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout) this.getView().findViewById(R.id.LLlist);
    }

    @Override
    public LinearLayout GetTabView() {
        return (LinearLayout) this.getView().findViewById(R.id.llHeader);
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {
        // Search is stored before rebinding because RebindData reads this.Search as the filter for
        // the database query.
        this.Search = Search;
        RebindData();
        super.PerformListSearch(Search, Clear);
    }

    @Override
    public void performOncreate() {
        this.ChangeFontSize = false;
        this.GetTabView().setVisibility(View.GONE);
        // The first creation downloads from the server; later ones only re-read the rows already
        // saved locally.
        if (firsttime)
            ExecuteSessionList();
        else
            RebindData();
    }

    private void ExecuteSessionList() {
        QRSessionListDB sessionDB = new QRSessionListDB(getContext());
        sessionDB.DeleteAllBeforeInsert = true;
        WSResponce WS = new WSResponce(getContext());
        // startSessionList is the callback run when this request finishes.
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", startSessionList, WSResponce.METHOD_POST);
        String param = CommonFunctions.getMeetingParam(this.GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetQRSessionList, this), "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(sessionDB);
        WS.AddRequest(wrSession);
        WS.Start();
    }

    private RunnableResponce startSessionList = new RunnableResponce() {
        @Override
        public void run() {
            // The flag is cleared without checking whether the request succeeded, so later
            // creations never re-request even after a failed download.
            firsttime = false;
            RebindData();
        }
    };

    private void RebindData() {
        QRSessionListDB sdb = new QRSessionListDB(getContext());
        // A new cursor and adapter are built on every call, so each search or reload queries the
        // database again.
        adapter = new ListAdapter(getContext(), sdb.getSessionList(Search));
        listview.setAdapter(adapter);
        // The empty-list message is cleared first and set again below only if the cursor has no
        // rows.
        listview.SetNoItemMessage("");
        listview.ShowHideSearchBar(true);
        listview.setFastScrollEnabled(false);
        // The saved index is used only when the list has more rows than it; for example, index 12
        // with 5 rows falls back to the top.
        if (listview.getCount() > index)
            listview.setSelectionFromTop(index, 0);
        else listview.setSelectionFromTop(0, 0);
        // With no rows, the search bar stays visible only while a search text is set, so the user
        // can still clear a filter that matched nothing.
        if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1) {
            listview.SetNoItemMessage(getMessage(getContext(), "noRecord"));
            listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        index = listview.getFirstVisiblePosition();
    }

    public class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context, Cursor c) {
            // Passing false turns off auto-requery; fresh data comes from RebindData building a
            // new adapter.
            super(context, c, false);
        }

        @Override
        public void bindView(final View rowView, Context context, Cursor cursor) {
            int pos = cursor.getPosition();

            QRSessionList sessionList = QRSessionListDB.cursorToObj(cursor);
            TextView txtSessionName = (TextView) rowView.findViewById(R.id.txtListTitle);
            TextView txtBeginEndDateTime = (TextView) rowView.findViewById(R.id.txtDisc);

            // The session name is two sp larger than the base font size, and the date line below
            // is one sp smaller.
            int nameFontSize = (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 2;
            txtSessionName.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameFontSize);

            int dateFontSize = (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1;
            txtBeginEndDateTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateFontSize);
            txtBeginEndDateTime.setTextColor(Color.parseColor("#787878"));

            txtSessionName.setText(sessionList.NAME);
            // Produces the begin date and time, then only the end time, e.g. "<date> 09:00 AM -
            // 10:30 AM".
            txtBeginEndDateTime.setText(CommonFunctions.convertDateToString(getCurrentDateFormat() + " hh:mm a", sessionList.BEGIN_DATE_TIME) + " - " +
                    CommonFunctions.convertDateToString("hh:mm aa", sessionList.END_DATE_TIME));
            // The row keeps its session object as its tag because the cursor moves on to other
            // rows; the click handler reads the tag instead.
            rowView.setTag(sessionList);
            rowView.setId(pos + 500);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QRSessionList session = (QRSessionList) v.getTag();
                    ShowDetailView(new QrCodeSS().newInstance(session), session.NAME);
                }
            });

            ImageView imageView1 = (ImageView) rowView.findViewById(R.id.imageView1);
            ChangeImageColor(imageView1);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates against the parent without attaching, so the row keeps its XML layout
            // params.
            View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_session_item, parent, false);

            return retView;
        }
    }
}
