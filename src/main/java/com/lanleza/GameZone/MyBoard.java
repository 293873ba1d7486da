/*
 * Shows the player's own point history for a game, with total points and rank. onViewCreated
 * builds the labels and an IndexableListView inside LLEvent, then immediately posts a GetMyboard
 * request whose response is written into MyBoardDB. The table is cleared before each insert. When
 * the request completes, the responce callback runs Bind, which fills the list from Fetch and
 * reveals the totals panel, or shows a single-button alert when the table is empty. The list and
 * the total and rank views must exist before the request starts, because Bind writes into them.
 */
package com.lanleza.GameZone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MyBoardDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.IndexableListView;
import com.lanleza.utility.MainFragment;

public class MyBoard extends MainFragment {
    
    
    private IndexableListView listView;
    private TextView txtTotalPoint;
    private TextView txtMyRank;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stores false under the showAdds preference before the base fragment's onCreate runs.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        trackView("Game Myboard - " + GetGameID());
        // A null parent drops the root's XML layout params, so match-parent params are set
        // explicitly below.
        View v = inflater.inflate(R.layout.myboard, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // Set before the base onCreateView, because onViewCreated passes it to setHeader.
        Header = getMessage(getContext(), "APP_Myboard");
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(
            View view, 
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeader(Header);
        ChangeFontSize = false;
        txtTotalPoint = (TextView)view.findViewById(R.id.txtTotalPoint);
        txtMyRank = (TextView)view.findViewById(R.id.txtRank);
        TextView txtTotalPointLabel = (TextView)view.findViewById(R.id.txtTotalPointLabel);
        TextView txtMyRankLabel = (TextView)view.findViewById(R.id.txtMyRankLabel);
        
        // Tablets get 5sp above their normal size; labels use this size and values use one more,
        // for example 20sp labels with 21sp values.
        int i = isTablet ? Constants.NormalTabletFontSize + 5: Constants.NormalFontSize;
        
        txtTotalPointLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        txtMyRankLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        txtTotalPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, i + 1);
        txtMyRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, i + 1);
        
        txtTotalPointLabel.setText(getMessage(getContext(), "APP_TotalPoint"));
        txtMyRankLabel.setText(getMessage(getContext(), "APP_MyRank"));
        
        
        LinearLayout LLEvent = (LinearLayout)view.findViewById(R.id.LLEvent);
        
        // The list is created in code and swapped into LLEvent, and this field is what Bind later
        // fills.
        listView = new IndexableListView(getContext(), "", getMessage(getContext(), "APP_Search"));
        listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        listView.setVerticalFadingEdgeEnabled(false);
        // A transparent cache colour hint lets the container background show through while the
        // list scrolls.
        listView.setCacheColorHint(0);
        listView.setFastScrollEnabled(true);
        
        // Clears whatever the layout placed in LLEvent, so only the new list remains.
        LLEvent.removeAllViews();
        LLEvent.addView(listView);
        
        MyBoardDB gdb = new MyBoardDB(getContext());
        // Each visit replaces the stored history with the server response instead of appending to
        // it.
        gdb.DeleteAllBeforeInsert = true;
        
        WSResponce WS = new WSResponce(getContext());

        WSRequest wrSession = new WSRequest(Constants.WSUrl+"/GetData","", responce,WSResponce.METHOD_POST);
        
        
        String param = CommonFunctions.getMyBoardParam(GetGameID());
        // The request body is built from the GetMyboard resource name and the game's parameter
        // string, then POSTed to GetData.
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMyboard, this),"",param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(gdb);
        WS.AddRequest(wrSession);
        
       
        WS.Start();
        
    }

    /**
     * Callback run after the web request; it rebinds from the local table.
     */
    RunnableResponce responce = new RunnableResponce() {

        @Override
        public void run() {
            Bind();

        }
    };

    
    private void Bind() {
        MyBoardDB gdb = new MyBoardDB(getContext());
        int rec = gdb.GetCount();
        if (rec > 0) {
            
            // The header reuses the game rules header layout, and its two cells are relabelled as
            // the description and points column headings.
            View retView = LayoutInflater.from(getContext())
                    .inflate(R.layout.game_rules_header, null, false);
            
            int i = isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize;
            
            retView.setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            listView.addHeaderView(retView);

            TextView txtDesc = (TextView)retView.findViewById(R.id.txtDesc);
            TextView txtRank = (TextView)retView.findViewById(R.id.txtRank);

            txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
            txtRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
            
            txtDesc.setText(getMessage(getContext(), "APP_Description"));
            txtDesc.setHint(getMessage(getContext(), "APP_Points"));
            txtRank.setHint(getMessage(getContext(), "APP_Points"));
            txtRank.setText(getMessage(getContext(), "APP_Points"));
            listView.setAdapter(new ListAdapter(getContext(),gdb.Fetch()));
            
            // The totals panel is made visible only when rows exist.
            getView().findViewById(R.id.LLMyPoints).setVisibility(View.VISIBLE);
            
            // Concatenating with "" passes a String, because setText with an int would be read as
            // a resource id.
            txtTotalPoint.setText("" + gdb.GetTotalPoints());
            txtMyRank.setText("" + gdb.GetRank());
        }
        else {
            // An empty table shows an alert with no listener instead of an empty list.
            ShowAlertSingleButton(getMessage(getContext(), "MyBoardZero"), null);
        }
        gdb.close();
    }

    @Override
    public void onNeutralButtonClick() {
        super.onNeutralButtonClick();
        // After the base class handles the neutral button, the screen is left through
        // onBackPressed.
        onBackPressed();
    }
    
    
    /**
     * This hook does no extra work, because all setup happens in onViewCreated.
     */
    @Override
    public void performOncreate() {
    }

        
   

    @Override
    public void ShowButtons() {
        ShowBackButtonInBoth();
        super.ShowButtons();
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
                    .inflate(R.layout.myboard_item, parent, false);


            return retView;

        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor)
        {
            TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
            TextView txtPoints = (TextView) view.findViewById(R.id.txtPoints);
            ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);
            // Resets the icon first, because CursorAdapter reuses row views and a reused row would
            // otherwise show the previous row's image until the new one loads.
            imgImage.setImageResource(R.drawable.no_img);
            
            view.setBackgroundColor(Color.TRANSPARENT);
            int fontSize = isTablet?Constants.NormalTabletFontSize:Constants.NormalFontSize;
            // The date is drawn 3sp smaller than the description and points.
            txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize - 3);
            txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            txtPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            
            
            if(cursor.getPosition()%2==0)
            {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                view.setBackgroundColor(Color.argb(30, 0, 0, 0));
            }
            
            // The date is filled only when the cursor has an ACTIVITY_DATE column, and left blank
            // otherwise. It is formatted with the current date pattern and hour pattern joined by
            // a space.
            if( cursor.getColumnIndex("ACTIVITY_DATE")!=-1){
                txtDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat()+" "+getCurrentHourFormat(),MainDB.getDate(cursor, "ACTIVITY_DATE")));
            }
            else{
                txtDate.setText("");
            }
            
            imageLoader.displayImage(MainDB.getString(cursor, "ICON_PATH"), imgImage, options, overrideColorImage);
            txtPoints.setHint(getMessage(context, "APP_Points"));
            txtDesc.setText(MainDB.getString(cursor, "DESCRIPTION"));
            txtPoints.setText(MainDB.getString(cursor, "POINTS"));
            
        }


    }

}
