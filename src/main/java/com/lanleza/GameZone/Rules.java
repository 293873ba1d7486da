/*
 * Shows a game's scoring rules in an indexable list that replaces the contents of the LLEvent
 * container. On the first view the fragment posts a GetGameRules request for the current game. The
 * response is written into GameRulesDB, and the `responce` callback then calls Bind, which reads
 * the stored rows into a CursorAdapter. Tapping ViewLeader sets `local` before opening
 * LeaderBoard, so a later rebuild of this view binds the stored rows without asking the server
 * again.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.GameRulesDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.IndexableListView;
import com.lanleza.utility.MainFragment;

public class Rules extends MainFragment{
	
	/**
	 * Set to true only by the ViewLeader click; while it is true, onViewCreated skips the web
	 * request and binds the stored rules.
	 */
	private boolean local;
    private IndexableListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Turns the shared ads preference off for this screen before the base class's onCreate
		// runs.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		// Reuses the leaderboard layout; only its LLEvent container and ViewLeader button are used
		// here.
		View v = inflater.inflate(R.layout.leaderboard, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		

		// Header is assigned before the base onCreateView runs and is passed to setHeader later in
		// onViewCreated.
		Header = getMessage(getContext(), "APP_Rules");
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}
	

	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){


		super.onViewCreated(view,savedInstanceState);
		setHeader(Header);
		ChangeFontSize = false;

		
		LinearLayout LLEvent = (LinearLayout) view.findViewById(R.id.LLEvent);
		// The list is built in code with an empty first argument and a localized search hint, then
		// swapped into LLEvent below.
		listView = new IndexableListView(getContext(),"", getMessage(getContext(), "APP_Search"));
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setCacheColorHint(0);
		listView.setFastScrollEnabled(true);
		
		// Clears whatever the layout placed in LLEvent so that the list is its only child.
		LLEvent.removeAllViews();
		LLEvent.addView(listView);

		

		GameRulesDB gdb = new GameRulesDB(getContext());
		// Asks the database object to clear the old rules before the response rows are inserted,
		// so each load replaces the data instead of appending to it.
		gdb.DeleteAllBeforeInsert=true;

		
		// Returning from the leaderboard reuses the rules already stored locally
		if (local){
			Bind();
		}else{
			
			WSResponce WS = new WSResponce(getContext());
			// Posts to the GetData endpoint and registers `responce` as the callback, so Bind runs
			// once the response has been handled.
			WSRequest wrSession = new WSRequest(Constants.WSUrl+"/GetData","",responce,WSResponce.METHOD_POST);

			String param = CommonFunctions.getGameRuleParam(GetGameID());

			// The body combines the GetGameRules operation name with the game-specific parameter
			// built from GetGameID().
			String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetGameRules, this),"",param);
			wrSession.AddParameters("request body",requestBody);
					
			
			// The JSON response is stored through gdb, so Bind reads from the database and never
			// from the raw response.
			wrSession.SetUploadJsonResponce(true);
			wrSession.SetdatabaseObj(gdb);
			WS.AddRequest(wrSession);
			WS.Start();
		}
		
		view.findViewById(R.id.ViewLeader).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Set before navigating, so that returning to this fragment reuses the rows
				// already stored.
				local = true;
				LoadDetailFragment(new LeaderBoard());
			}
		});
		
		
	}
	

	
	
	RunnableResponce responce = new RunnableResponce(){
		@Override
		public void run() {
			Bind();
		}
	};
	
	
	
	/**
	 * Counts the stored rules. If there is at least one, it prepares a header view with localized
	 * column labels and attaches a cursor adapter over all rows. With zero rows it shows the
	 * localized "noRecord" message instead.
	 */
	private void Bind(){
		GameRulesDB gdb = new GameRulesDB(getContext());
		int rec = gdb.GetCount();
		if (rec>0)
		{
			View retView = LayoutInflater.from(getContext()).inflate(R.layout.game_rules_header,null, false);
			retView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			int fontSize;
			
			if(isTablet)
				fontSize = Constants.NormalTabletFontSize;
			else
				fontSize = Constants.NormalFontSize;
			
			TextView txtDesc = (TextView) retView.findViewById(R.id.txtDesc);
			TextView txtRank = (TextView) retView.findViewById(R.id.txtRank);
			
			txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			txtRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			
			txtDesc.setText(getMessage(getContext(), "APP_Description"));
			txtDesc.setHint(getMessage(getContext(), "APP_Points"));
			
			txtRank.setHint(getMessage(getContext(), "APP_Points"));
			txtRank.setText(getMessage(getContext(), "APP_Points"));
			
			// The cursor from Fetch becomes the adapter's data source; each row is drawn by
			// ListAdapter.bindView.
			listView.setAdapter(new ListAdapter(getContext(), gdb.Fetch()));
		}else{
			listView.SetNoItemMessage(getMessage(getContext(), "noRecord"));
		}
		gdb.close();
	}
	
	
	private class ListAdapter extends CursorAdapter
	{

		private ListAdapter(Context context, Cursor c) {
			// The false argument turns off automatic requery, so the list changes only when a new
			// adapter is set.
			super(context, c,false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflating against parent without attaching gives the row the parent's layout params;
			// CursorAdapter adds the row itself.
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_rules_item,parent, false);
			
			return retView;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids do not tell rows apart.
			return 0;
		}
		

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			ImageView imgImage =  (ImageView) view.findViewById(R.id.imgImage);
			// Resets to the placeholder first so a recycled row does not keep showing the previous
			// icon while the new one loads.
			imgImage.setImageResource(R.drawable.no_img);
			
			TextView txtDesc =  (TextView) view.findViewById(R.id.txtDesc);
			TextView txtPoints =  (TextView) view.findViewById(R.id.txtPoints);
			int fontSize;
			
			if(isTablet)
				fontSize = Constants.NormalTabletFontSize;
			else
				fontSize = Constants.NormalFontSize;
			
			txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			txtPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			
		    // Alternate row shading
			if (cursor.getPosition() % 2 == 0)
				view.setBackgroundColor(Color.TRANSPARENT);
			else
				view.setBackgroundColor(Color.argb(30, 0, 0, 0));
			
			txtDesc.setText(MainDB.getString(cursor, "DESCRIPTION"));
			
			// The points view is hidden, although its hint and text are still filled from the row.
			txtPoints.setVisibility(View.GONE);
			txtPoints.setHint(getMessage(context, "APP_Points"));
			txtPoints.setText(MainDB.getString(cursor, "POINTS"));
			
			
			// Loads ICON_PATH asynchronously into the row's image using the shared loader options
			// and colour override.
			imageLoader.displayImage(MainDB.getString(cursor, "ICON_PATH"),
                    imgImage,
                    options,
                    overrideColorImage
            );
			
		}
		
		
		
	}
	
	
	
	@Override
	public void performOncreate() {
		
	}
	
	@Override
	public void ShowButtons(){
		// Shows the back button in both panes before the base class sets up its own buttons.
		ShowBackButtonInBoth();
		super.ShowButtons();
		
	}

}
