/*
 * Shows a game's leaderboard in two tabs, today and overall, using rows cached in LeaderboardDB.
 * Clicking a tab wipes the cached rows and posts a GetData request whose body names the
 * leaderboard for the selected tab. The request is given the database object, and when it
 * completes the responce callback runs Bind. Bind reads rows matching the inherited Search filter
 * and shows them through the inner CursorAdapter, or shows a message when nothing matches. A list
 * search only rebinds from the local table and makes no network call.
 */
package com.lanleza.GameZone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.LeaderboardDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.utility.BaseTabFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

public class LeaderBoard extends BaseTabFragment {
    
    private int page = 0;
    

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stores false under the showAdds preference before the base fragment's onCreate runs, so
        // the value is already set when the base class starts up.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        trackView("Game Leaderboard - " + GetGameID());
        // Inflating with a null parent drops the root's XML layout params, so match-parent params
        // are set explicitly on the next line.
        View v = inflater.inflate(R.layout.leaderboard, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // Header must be set here, because onViewCreated passes it to setHeader.
        Header = getMessage(getContext(), "APP_Leaderboard");
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(
            View view, 
            Bundle savedInstanceState) {

        setHeader(Header);
        super.onViewCreated(view, savedInstanceState);
    }

    private void Bind() {
        LeaderboardDB gdb = new LeaderboardDB(getContext());
        // GetCount covers the whole table, not the Search result, so the two empty cases below
        // differ: no rows at all versus no rows matching the filter.
        int rec = gdb.GetCount();
        // Clears any message left by an earlier Bind before deciding which message, if any, to
        // show.
        listview.SetNoItemMessage("");
        if (rec > 0) {
            
            View retView = LayoutInflater.from(getContext())
                    .inflate(R.layout.leaderboard_header, null, false);
            retView.findViewById(R.id.txtScore).setVisibility(View.VISIBLE);
            TextView txtScore = (TextView)retView.findViewById(R.id.txtScore);
            txtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize);
            txtScore.setText(getMessage(getContext(), "App_Score"));
            retView.setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The header is added only while exactly one header is already present, so repeated
            // Bind calls do not stack another score header on each pass.
            if (listview.getHeaderViewsCount()==1){
                listview.addHeaderView(retView);
            }
            // A new adapter over a fresh Search cursor is built on every Bind, so each rebind
            // reflects the current filter and table contents.
            ListAdapter adapter = new ListAdapter(getContext(),gdb.Search(Search));
            listview.setAdapter(adapter);
            // The table has rows but the filter matched none, for example a name search with no
            // hits.
            if(adapter.getCursor() == null || adapter.getCursor().getCount()<1){
                
                listview.SetNoItemMessage(getMessage(getContext(), "APP_No_Result"));
                
            }

        }
        else {
            // With an empty table, a non-empty Search gets the generic no-result text, while an
            // empty Search gets the zero-leaderboard text.
            listview.SetNoItemMessage(CommonFunctions.HasValue(Search)?getMessage(getContext(), "APP_No_Result"):getMessage(getContext(), "ZeroLeaderboard"));
        }
        gdb.close();
    }
    
    
    @Override
    public void performOncreate() {
        // Tab order fixes CurrentTab: index 0 is Today and index 1 is Overall, which is the
        // mapping GetFromserver relies on.
        AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Today"), false);
        AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Overall"), true);
        ChangeFontSize = false;
    }
    
    /**
     * Builds a full-width load-more row with 10dp top padding, a white centred label on the game
     * header colour and 10dp inner padding; a click requests more data without clearing cached
     * rows.
     */
    View getFooter() {

        int p = CommonFunctions.convertDpToPixel(10, getContext());
        
        LinearLayout lay = new LinearLayout(getContext());
        lay.setId(R.id.txtSend);
        lay.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lay.setPadding(0, p, 0, 0);
        TextView tv = new TextView(getContext());
        
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getMessage(getContext(), "APP_LoadMore"));
        tv.setTextColor(Color.WHITE);

        p = CommonFunctions.convertDpToPixel(10, getContext());
        tv.setPadding(p, p, p, p);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(tv, R.color.gameHeader);
        tv.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // false keeps the rows already stored, so the response is added to them instead of
                // replacing them.
                GetFromserver(false);
                
            }
        });
        
        
        lay.addView(tv);
        return lay;
    }

    private void GetFromserver(boolean DeleteAll) {
         LeaderboardDB gdb = new LeaderboardDB(getContext());
         
         // When true, the table is emptied at once, and DeleteAllBeforeInsert also tells the
         // database object to clear rows before inserting the response.
         if(DeleteAll){
         gdb.DeleteAll();
         }
         gdb.DeleteAllBeforeInsert = DeleteAll;
         
         
         WSResponce WS = new WSResponce(getContext());

         // POSTs to the GetData endpoint, and responce is run after the call so the list is
         // rebound from the table.
         WSRequest wrSession = new WSRequest(Constants.WSUrl+"/GetData","", responce,WSResponce.METHOD_POST);
         
         
         String param = CommonFunctions.getLeaderboardParam(GetGameID());
         String requestBody;
         // The first tab asks for today's leaderboard, the other for the overall one
         if(CurrentTab == 0){
             requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetLeaderboard, this) + "_TODAY","",param);
         }
         else{
             requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetLeaderboard, this),"",param);
         }
         wrSession.AddParameters("request body", requestBody);
         wrSession.SetUploadJsonResponce(true);
         // The request carries gdb, together with the DeleteAllBeforeInsert flag set above, so the
         // JSON response is handed to this database object.
         wrSession.SetdatabaseObj(gdb);
         WS.AddRequest(wrSession);
         
        
         WS.Start();
    }

    /**
     * Callback given to each web request; it rebinds the list from the local table.
     */
    RunnableResponce responce = new RunnableResponce() {

        @Override
        public void run() {
            Bind();

        }
    };
    
    @Override
    public void OnTabClick(int Tab) {
        // Switching tabs resets paging, refetches with a full wipe, then clears the filter so
        // later binds show every row for the new tab.
        page = 0;
        GetFromserver(true);
        Search = "";
    }
    
    

    @Override
    public void ShowButtons() {
        ShowBackButtonInBoth();
        super.ShowButtons();
    }

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout)getView().findViewById(R.id.LLEvent);
    }

    @Override
    public LinearLayout GetTabView() {
        return null;
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {
        Bind();
    }
    
    
    private class ListAdapter extends CursorAdapter
    {
        private ListAdapter(Context context, Cursor c)
        {
            super(context, c, false);
        }

        @Override
        public View newView(final Context context, Cursor cursor, final ViewGroup parent)
        {

            View retView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.leaderboard_item, parent, false);


            return retView;

        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0, so row ids cannot tell rows apart.
            return 0;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor)
        {
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            TextView txtScore = (TextView) view.findViewById(R.id.txtScore);
            TextView txtRank = (TextView) view.findViewById(R.id.txtRank);
            
            view.setBackgroundColor(Color.TRANSPARENT);
            int fontSize = isTablet?Constants.NormalTabletFontSize:Constants.NormalFontSize;
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            txtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            txtRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            
            
            txtScore.setHint(getMessage(context, "APP_Points"));
            
            // Full name is the first and last name joined by a single space.
            txtName.setText(MainDB.getString(cursor, "FIRST_NAME") + " " +MainDB.getString(cursor, "LAST_NAME"));
            txtScore.setText(MainDB.getString(cursor, "POINTS"));
            // Top three ranks are shown highlighted
            txtRank.setSelected(MainDB.getInt(cursor, "RANK")<4);
            txtRank.setText(MainDB.getString(cursor, "RANK"));
            
            // Rows alternate: even cursor positions stay transparent, and odd ones get black at
            // alpha 30 of 255 for a light stripe.
            if(cursor.getPosition()%2==0)
            {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                view.setBackgroundColor(Color.argb(30, 0, 0, 0));
            }
            
            
        }


    }

    
}
