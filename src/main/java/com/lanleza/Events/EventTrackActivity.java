/*
 * Lists event tracks from TrackParser in a cursor-backed list, filtered by the current search
 * text; tapping a row opens the sessions screen for that track. Each row is tagged
 * "TRACK_ID,TRACK_TITLE" and given the view id position+500. onSaveInstanceState subtracts that
 * offset from the base class's lastid to save a list position, and onViewStateRestored puts it
 * back into Pos. Rebind scrolls to Pos once and then resets it. On tablets the detail pane is
 * hidden and the sessions fragment replaces the tab stack; on phones it is shown through
 * ShowDetailView.
 */
package com.lanleza.Events;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.HomeScreen;
import com.lanleza.R;
import com.lanleza.bean.EventTracks;
import com.lanleza.parser.TrackParser;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

public class EventTrackActivity extends BaseEventDetailFragment 
{
	/**
	 * List position that Rebind scrolls to; it is filled from saved state and reset to 0 after
	 * each use.
	 */
	private int Pos = 0;
	
	@Override
	public void onViewStateRestored(Bundle state) 
	{
		// The bundle is null on first creation, so Pos stays 0 in that case.
		if (state != null) 
			Pos= state.getInt("Pos");

		super.onViewStateRestored(state);
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) 
	{
		// row ids are list positions offset by 500
		state.putInt("Pos", lastid-500);
		super.onSaveInstanceState(state);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater,container,savedInstanceState);

		trackView("Tracks - "+GetEventCode());
		SubModule = "Track";
		
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe,null);
		
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

		Header = getMessage(getContext(), "APP_Tracks");
		ChangeFontSize = false;
		// On tablets only the list pane stays visible, and the list is given its reset width.
		if(isTablet)
		{
			is5050View = false;
			HomeScreen.LLTabDetail.setVisibility(View.GONE);
			getHomeInstance().ResetListDetailWidth();
			HomeScreen.LLTabList.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	@Override
	public void performOncreate() 
	{
		getView().findViewById(R.id.imgMore).setVisibility(View.GONE);
		listview.setBackgroundColor(Color.WHITE);
		Rebind();
	}
	@Override
	public LinearLayout GetListParantView() 
	{
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}
	@Override
	public LinearLayout GetTabView()
	{
		return (LinearLayout) getView().findViewById(R.id.llHeader);
	}
	@Override
	public void PerformListSearch(String Search, boolean Clear) 
	{
		// LastID is cleared before the list is rebuilt with the new search text.
		LastID = "";
		Rebind();
		super.PerformListSearch(Search, Clear);
	}
	@Override
	public void ShowButtons() 
	{
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		super.ShowButtons();
	}
	@Override
	public void goNxt() 
	{
		super.goNxt();
		Rebind();
	}
	public void addDetailView(String IDs)
	{		
   		// The row tag is split into track id and title. For example, "12,Keynote" gives
   		// getID(0)="12" and getID(1)="Keynote", and a tag without a comma gives "" for both. The
   		// tablet branch builds its own instance rather than reusing detail.
   		detail = new EventSessionActivity().newInstance(true, getID(0,(CommonFunctions.HasValue(IDs)) ? IDs : ""), getID(1,(CommonFunctions.HasValue(IDs)) ? IDs : ""));
		if(isTablet)
		{
			getHomeInstance().mTabStacker.replaceFragment(new EventSessionActivity().newInstance(true, getID(0,(CommonFunctions.HasValue(IDs)) ? IDs : ""), getID(1,(!CommonFunctions.HasValue(IDs)) ? "" : IDs)), null);
		}
		else
			ShowDetailView(detail, getMessage(getContext(), "APP_Sessions"));
	}
	/**
	 * The string is split only when it contains a comma; otherwise "" is returned. With a title
	 * containing commas, position 1 holds only the text before the title's first comma.
	 */
	private String getID(int position) 
	{
		String[] trackList=null;
		if(CommonFunctions.HasValue(LastID))
		{
			if(LastID.contains(","))
				trackList = LastID.split(",");
		}
		
		return (trackList==null) ? "" : trackList[position];
	}
	private String getID(int position,String IDs) 
	{
		String[] trackList=null;
		if(CommonFunctions.HasValue(IDs))
		{
			if(IDs.contains(","))
				trackList = IDs.split(",");
		}
		
		return (trackList==null) ? "" : trackList[position];
	}
	void Rebind()
	{
		try
		{
			TrackParser trackParser  = new TrackParser(getContext());
			// Fetch filters the tracks by the current Search text.
			ListAdapter adapter = new ListAdapter(getContext(),trackParser.Fetch(Search));
		    listview.setAdapter(adapter);
		
	        listview.SetNoItemMessage("");
	        
	        listview.ShowHideSearchBar(true);
	        // When the cursor is empty, the message depends on whether a search is active, and the
	        // search bar stays visible only during a search.
	        if(adapter==null || adapter.getCursor()==null || adapter.getCursor().getCount() < 1)
	        {
	        	listview.SetNoItemMessage((CommonFunctions.HasValue(Search)) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noRecord"));
	        	listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
	        }
	        // Pos is applied once and then zeroed, so later rebinds from a search or goNxt start
	        // at the top.
	        if(Pos>=0)
	        	listview.setSelection(Pos);
	        Pos=0;
		}
		catch (Exception e) {}
	}
	
	public class ListAdapter extends CursorAdapter {

		public ListAdapter(Context context, Cursor c) {
			super(context, c,false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_speaker_item, parent, false);
			return retView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor) 
		{
			final int pos = cursor.getPosition();
			TextView txtSpeakerName = (TextView) rowView.findViewById(R.id.txtSpeakerName);	
			EventTracks track = TrackParser.cursorToTrack(cursor);
			
			txtSpeakerName.setText(track.TRACK_TITLE);
	        
			// Track titles are drawn two sp larger than the shared base font size.
			txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP,Constants.FontSize+2);
			
	        // addDetailView parses this tag when the row is tapped.
	        rowView.setTag(track.TRACK_ID+","+track.TRACK_TITLE);
	        // For example, row 3 gets id 503, which is the offset undone in onSaveInstanceState.
	        rowView.setId(pos+500);
	        // A zero color is fully transparent, so the white list background set in
	        // performOncreate shows through.
	        rowView.setBackgroundColor(0);
	        rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					addDetailView(v.getTag().toString());
				}
			});
		}
	}
}
