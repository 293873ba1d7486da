/*
 * Lists the member directory in a login-restricted tab fragment. performOncreate wires the refresh
 * icon and calls ExecuteEvent, which either rebinds from the local table or posts a GetDirectory
 * request with the parser attached as the request's database object. startDrawing runs when the
 * response arrives and ends in RebindData. RebindData wraps FetchAll(Search) in a sectioned
 * CursorAdapter and shows empty-list messages. On tablets it also opens the detail pane for the
 * highlighted row. Search, isRefreshCall and lastid are shared state: lastid holds a row's view id
 * (position + 500) and is used by bindView, the row click handler and refreshLastView.
 */
package com.lanleza.Directory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.GetMemDirectoryDetailParser;
import com.lanleza.utility.BaseTabFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.util.Calendar;


public class GetMemDirectoryActivity extends BaseTabFragment {
    public GetMemDirectoryActivity() {
        isLoginRestrictedModule = true;
    }

    private ListAdapter adapter;
    @Override
    public void onCreate(Bundle icicle) {
        is5050View=true;
        super.onCreate(icicle);
    }

    /**
     * True only from the moment the user confirms a refresh until startDrawing resets it. While it
     * is set, ExecuteEvent skips the local copy and, on the foreground path, asks for all records
     * ("0") instead of the top 250.
     */
    private boolean isRefreshCall = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Directory");

        View v =inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
        v.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout llTitle=(LinearLayout)v.findViewById(R.id.llTitle);
        llTitle.removeAllViews();
        // On tablets the title is drawn inside the list area, and setHeader is turned off.
        if (isTablet) {

            llTitle.addView(addTitle(getMessage(getContext(),"APP_Dir_Title")));
            llTitle.addView(addVerticleLine());
            setHeader = false;
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ShowMenuButton();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void OnTabClick(int Tab) {

    }

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout)getView().findViewById(R.id.LLlist);
    }

    @Override
    public LinearLayout GetTabView() {
        return null;
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {
        // Clear lets an empty or short term through so that clearing the search still reloads. For
        // example, "ab" with Clear false shows the alert, while "" with Clear true sets Search to
        // "" and reloads.
        if(Search.length()<3 && !Clear)
        {
            ShowAlert(getMessage(getContext(),"minCharSearch"));
        }
        else {
            this.Search = Search;
            ExecuteEvent();
        }
    }

    private ImageView imgRefresh;
    @Override
    public void performOncreate() {
        ChangeFontSize=false;

        imgRefresh=(ImageView)getActivity().findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                // Set the Alert title and message
                builder.setTitle(getMessage(getContext(),"alertTitle"));
                builder.setMessage(getMessage(getContext(),"downloadDirData"));

                builder.setPositiveButton(getMessage(getContext(),"APP_Yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isRefreshCall = true;
                        listview.SetSearchText("");
                        Search = "";
                        ExecuteEvent();

                    }
                });
                builder.setNegativeButton(getMessage(getContext(),"APP_No"), null);
                // Create the Alert dialog
                AlertDialog alertDialog = builder.create();
                // Show the Alert Dialog box
                alertDialog.show();
                // This runs as soon as the dialog appears, before the user answers; choosing Yes
                // then reloads separately through ExecuteEvent.
                RebindData();
            }
        });
        // Starts hidden; RebindData and ShowButtons show it again when rows exist and showRefresh
        // is true.
        imgRefresh.setVisibility(View.GONE);
        ExecuteEvent();
    }


    /**
     * Uses the local table when this is not a user refresh and either the "refreshDir" flag is set
     * or the table already has rows with no search term. For example, on first launch the table is
     * empty, so the data is fetched. With rows present and Search "smi", the server is asked with
     * SearchName "smi".
     */
    private void ExecuteEvent() {
        boolean loadLocal = false;

        // This parser is handed to the request below as its database object, so the response is
        // stored through it.
        GetMemDirectoryDetailParser directorySeq = new GetMemDirectoryDetailParser(getContext());

                if (!isRefreshCall && (AppSharedPref.getBoolean("refreshDir", false) ||
                        (directorySeq.GetCount() > 0 && !CommonFunctions.HasValue(Search) && !AppSharedPref.getBoolean("refreshDir", false))))
                {
                    loadLocal = true;
                }

           if (loadLocal)
                RebindData();
           else
           {
               directorySeq.DeleteAllBeforeInsert = true;
               int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

               // Seeds the stored day only when none has been saved yet.
               if (AppSharedPref.getInt("refreshDirDate", 0) == 0)
               {
                   AppSharedPref.putInt("refreshDirDate", currentDate);
               }

               int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
               // Defaults to the current month, so on a first run lastMonth equals currentMonth
               // and no month change is seen.
               int lastMonth = AppSharedPref.getInt("refreshDirMonth", currentMonth);

               if (AppSharedPref.getInt("refreshDirMonth", 0) == 0)
               {
                   AppSharedPref.putInt("refreshDirMonth", currentMonth);
               }

               WSResponce ws = new WSResponce(getContext());
               WSRequest wreq = new WSRequest(Constants.WSUrl + getResourceString(R.string.GetDirectory), "", startDrawing, WSResponce.METHOD_POST);

               // The second alternative already covers the first, so this branch runs whenever a
               // user id exists and lastMonth differs from currentMonth. It then fetches every
               // record ("0") in the background with a loading message; otherwise a foreground
               // request is sent.
               if (CommonFunctions.HasValue(GetUserID()) && ((currentDate == 1 && (lastMonth != currentMonth)) || (lastMonth != currentMonth))) {
                   ProcessMessage = getMessage(getContext(),"APP_Loading_dots");
                   wreq.SetParameters(new String[]{"SearchName", "Security", "TopRecords"}, new String[]{Search, "7", "0"});
                   wreq.SetdatabaseObj(directorySeq);
                   ws.AddRequest(wreq);
                   ws.StartInBackGround();
               } else {
                   wreq.SetParameters(new String[]{"SearchName", "Security", "TopRecords"}, new String[]{Search, "7", (!isRefreshCall ? "250" : "0")});
                   wreq.SetdatabaseObj(directorySeq);
                   ws.AddRequest(wreq);
                   ws.Start();
               }
           }
    }
    private RunnableResponce startDrawing = new RunnableResponce() {

        @Override
        public void run() {

            // After a successful user refresh that left rows in the table, and when showRefresh is
            // true, "refreshDir" is set, so later ExecuteEvent calls load locally.
            if (isSuccess) {
                GetMemDirectoryDetailParser directoryDetailParser = new GetMemDirectoryDetailParser(GetMemDirectoryActivity.this.getContext());
                int count = directoryDetailParser.GetCount();
                directoryDetailParser.close();

                if (GetMemDirectoryActivity.this.getContext() != null && GetMemDirectoryActivity.this.getContext().getResources().getBoolean(R.bool.showRefresh) && count > 0) {
                    if (isRefreshCall) {

                        AppSharedPref.putBoolean("refreshDir", true);

                        AppSharedPref.putInt("refreshDirMonth", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

                    }
                }
            }

            // Both are reset whether or not the request succeeded, so a failed refresh does not
            // leave the next call in refresh mode.
            Response = "";
            isRefreshCall = false;

            RebindData();
        }
    };
    public void RebindData()
    {
        // Resetting to -1 makes bindView highlight row 0 on tablets after the rebind.
        lastid=-1;
        GetMemDirectoryDetailParser obj1 = new GetMemDirectoryDetailParser(getContext());
        adapter = new ListAdapter(this.getContext(), obj1.FetchAll(Search));


        listview.setAdapter(adapter);

        listview.SetNoItemMessage("");
        listview.ShowHideSearchBar(true);
        // For an empty list, the message depends on whether a search is active. The search bar
        // stays only while a term exists, so the user can still clear it. Tablets show an empty
        // detail pane.
        if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1)
        {
            getActivity().findViewById(R.id.imgRefresh).setVisibility(View.GONE);
            listview.SetNoItemMessage(CommonFunctions.HasValue(Search)?getMessage(getContext(),"APP_No_Result"):getMessage(getContext(),"noDirectory"));
            listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
            if(isTablet)
                addview(null);
        }else if (isAdded() && getActivity().getResources().getBoolean(R.bool.showRefresh))
            getActivity().findViewById(R.id.imgRefresh).setVisibility(View.VISIBLE);

        // On tablets, reopens the detail for the highlighted row so the two panes stay in step.
        if(adapter!=null && isTablet) {
            listview.setLayoutParams(Titleparam);
            refreshLastView();
        }

    }

    @Override
    public void ShowButtons() {
        if (isAdded() && getActivity().getResources().getBoolean(R.bool.showRefresh))
            getActivity().findViewById(R.id.imgRefresh).setVisibility(View.VISIBLE);

            super.ShowButtons();
    }

    /**
     * Finds the highlighted row again from lastid. Because row view ids are position + 500, a
     * lastid of 503 moves the cursor to row 3, and a lastid of -1 keeps the first row.
     */
    void refreshLastView()
    {
        if (adapter != null && (isTablet || inDetail())) {
            Cursor cusror = adapter.getCursor();
            if (cusror != null && cusror.moveToFirst()) {
                if(lastid!=-1)
                {
                    cusror.moveToPosition(lastid-500);
                }
                addview(GetMemDirectoryDetailParser.UserCursorToObj(cusror).ID);
            }
        }
    }

    /**
     * Builds a new detail fragment each time, carrying the member id and the current search. On
     * phones, the refresh icon is hidden while the detail is shown.
     */
    void addview(String Item)
    {
        if(!isTablet)
        {
            getActivity().findViewById(R.id.imgRefresh).setVisibility(View.GONE);
        }
        ShowDetailView(new DirectoryDetailActivity().newInstance(Item,Search),getMessage(getContext(),"APP_Details"));
    }

    /**
     * Binds directory rows and supplies fast-scroll sections from the "sortcolumn" column. The
     * indexer is built only for a non-empty cursor, so the section methods fall back to 0 or null
     * when it is missing.
     */
    class ListAdapter extends CursorAdapter implements SectionIndexer {

        AlphabetIndexer mAlphabetIndexer;

        public ListAdapter(Context context, Cursor c) {
            super(context, c, false);

            if (c != null && c.getCount() > 0) {
                // AlphabetIndexer expects the cursor sorted by this column; the first section is
                // "?", followed by A to Z.
                mAlphabetIndexer = new AlphabetIndexer(c, (c != null) ? c.getColumnIndex("sortcolumn") : -1, "?ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                mAlphabetIndexer.setCursor(c);
            }

        }

        @Override
        public View newView(final Context context, final Cursor cursor, ViewGroup parent) {

            int resId = R.layout.session_speaker_item;

            View retView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);

            return retView;

        }

        @Override
        public void bindView(View view, final Context context, final Cursor cursor) {

            // The position is saved before moveToPrevious below moves the cursor.
            int pos = cursor.getPosition();
            final UserInfo DirItem = GetMemDirectoryDetailParser.UserCursorToObj(cursor);
            TextView txtPerson = (TextView)view.findViewById(R.id.txtSpeakerName);
            // The row text comes from GetTextToShow, which returns the member's FULL_NAME.
            txtPerson.setText(GetTextToShow(DirItem));
            txtPerson.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize+2);
            view.setTag(DirItem.ID);


            boolean add=false;

            // Show a letter header when the first letter differs from the previous row
            String GroupCurr = "";
            // A letter header is shown when the first character differs from the previous row's.
            // For example, "Adams", "Allen", "Baker" get headers at Adams and Baker. A row with an
            // empty sortcolumn gets no header.
            if (CommonFunctions.HasValue(MainDB.getString(cursor,"sortcolumn"))) {
                GroupCurr = MainDB.getString(cursor,"sortcolumn").substring(0, 1);

                if (cursor.moveToPrevious()) {
                    String GroupLast = MainDB.getString(cursor,"sortcolumn");
                    GroupLast = CommonFunctions.HasValue(GroupLast) ? GroupLast.substring(0, 1) : "";
                    // Moves the cursor back to this row so the adapter's later reads are not off
                    // by one.
                    cursor.moveToNext();
                    if (GroupCurr.equals(GroupLast))
                        add = false;
                    else
                        add = true;
                } else {
                    add = true;
                }
            }
            final TextView txtHeader = (TextView) view.findViewById(R.id.txtListHeader);

            txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);


            view.findViewById(R.id.imageView1).setVisibility(isTablet?View.GONE:View.VISIBLE);

            if (add) {
                txtHeader.setText(GroupCurr);
                txtHeader.setTextColor(MainFragment.brandcolor);

                txtHeader.setVisibility(View.VISIBLE);
            } else {
                txtHeader.setVisibility(View.GONE);
            }
            // The offset id is what lastid stores and what the click handler looks up with
            // findViewById.
            view.setId(pos+500);
            view.setBackgroundColor(Color.TRANSPARENT);

            if(isTablet)
            {
                view.setBackgroundColor(Color.TRANSPARENT);
                // On tablets, the highlight goes to the row matching lastid, or to row 0 when
                // nothing is selected yet, in which case lastid becomes 500.
                if(lastid==pos+500)
                {
                    lastid=view.getId();
                    setBackgroundColor(view,R.color.Blue);
                }else if(lastid==-1 && pos==0)
                {
                    lastid=view.getId();
                    setBackgroundColor(view,R.color.Blue);
                }

            }



            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if(isTablet)
                    {
                        // The old highlight is cleared only if that view is still on screen, since
                        // rows are recycled and re-bound.
                        if(lastid!=-1 && GetMemDirectoryActivity.this.getView().findViewById(lastid)!=null)
                            GetMemDirectoryActivity.this.getView().findViewById(lastid).setBackgroundColor(Color.TRANSPARENT);
                        lastid=v.getId();
                        setBackgroundColor(v,R.color.Blue);
                    }

                    // The tag holds the member ID set in bindView.
                    String ID = v.getTag().toString();
                    addview(ID);

                }

            });
            ChangeImageColor((ImageView)view.findViewById(R.id.imageView1));
        }

        String GetTextToShow(UserInfo DirItem )
        {

            String LAST_NAME = DirItem.LAST_NAME;
            String FIRST_NAME = DirItem.FIRST_NAME;
            String FULL_NAME = DirItem.FULL_NAME;
            String DESIGNATION = DirItem.DESIGNATION;

            String Text = FIRST_NAME;

            if (CommonFunctions.HasValue(LAST_NAME)) {
                if (CommonFunctions.HasValue(Text)) {
                    Text += " ";
                }

                Text += LAST_NAME.trim();


            }



            if (CommonFunctions.HasValue(DESIGNATION)) {
                if (CommonFunctions.HasValue(Text)) {
                    Text += " ";
                }

                Text += DESIGNATION.trim();

            }
            return FULL_NAME;
        }




        /**
         * Maps a section letter to its first list position; without an indexer, every section maps
         * to position 0.
         */
        public int getPositionForSection(int sectionIndex) {
            return (mAlphabetIndexer == null) ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
        }

        public int getSectionForPosition(int position) {
            return (mAlphabetIndexer == null) ? 0 : mAlphabetIndexer.getSectionForPosition(position);
        }

        public Object[] getSections() {
            return (mAlphabetIndexer == null) ? null : mAlphabetIndexer.getSections();
        }



        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks identify the member through the view tag instead.
            return 0;
        }


    }



}
