/*
 * Shows an event's attendees as an alphabetically sectioned list inside the event-detail fragment
 * base. When lastid is -1, ExecuteAttendees posts the event code to the attendees web service,
 * with an AttendeesDB set as the response's database receiver and DeleteAllBeforeInsert enabled,
 * and hands over startAttendees, which loads the list with an empty filter. For any other lastid,
 * SearchAtt reloads straight from the local table using the saved Search text. ListAdapter binds
 * each cursor row, draws a letter header wherever the initial changes, and on a tap stores the
 * scroll position in lastid before opening AttendeeDetail.
 */
package com.lanleza.Events;

import android.content.Context;
import android.database.Cursor;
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
import com.lanleza.Databases.AttendeesDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.Attendees;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

public class AttendeesActivity extends BaseEventDetailFragment implements View.OnLongClickListener{
	
	/**
	 * Replaced on every SearchAtt call by a new adapter around a fresh cursor from
	 * AttendeesDB.Search.
	 */
	private ListAdapter adapter;
	private Attendees att;		
	
    /**
     * Passed to WSResponce in ExecuteAttendees; when run it fills the list from the local table
     * with an empty filter, so all stored attendees are shown.
     */
    private RunnableResponce startAttendees=new RunnableResponce() {
        @Override
        public void run() {   	       	
        	SearchAtt("");                       
        }        
    };
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Attendees - "+GetEventCode());
		SubModule="Attendee";
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		// The layout is inflated without a parent, so it carries no layout params of its own;
		// full-size params are set on it explicitly below.
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe,null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
         	
		return v;			
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		setHeader(Header);
		
	}

	@Override
	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}
	
	@Override
	public LinearLayout GetTabView() {
		return (LinearLayout) getView().findViewById(R.id.llHeader);
	}
	
	@Override
	public void onResume() {
		super.onResume();				
	}
	
	/**
	 * The request uses Constants.WSUrl plus the GetAttendees string resource, a key of the event
	 * code followed by "Attendees", and one POST parameter, MeetingCode, set to the event code.
	 * The AttendeesDB receiver is given the end tag that closes the result.
	 */
	public void ExecuteAttendees(){
		AttendeesDB adb=new AttendeesDB(getContext());
		adb.DeleteAllBeforeInsert=true;
		adb.ChangeEndTag("DIS_APP_GET_EVENT_MORE_ATTENDEES_SPResult");
		new WSResponce(Constants.WSUrl+getResourceString(R.string.GetAttendees, this),GetEventCode()+"Attendees", new String[] {"MeetingCode"},
				new String[] {GetEventCode()}, startAttendees, WSResponce.METHOD_POST,getContext()).SetdatabaseObj(adb).Start();
	}
	
	@Override
	public void performOncreate() {
		ChangeFontSize=false;
		// The tab strip returned by GetTabView is hidden for this list.
		GetTabView().setVisibility(View.GONE);		
	
		// A lastid of -1 means there is no saved position, so data is fetched from the server. Any
		// other value was set by a row tap or a previous load, so the stored rows are reused with
		// the last Search text.
		if(lastid==-1){
			ExecuteAttendees();
		}else{
			SearchAtt(Search);
		}
	}
	
	
	/**
	 * Queries AttendeesDB with the filter and swaps in a new adapter, then picks the empty-state
	 * text. With a filter it shows APP_No_Result, without one it shows noRecord. On an empty
	 * result the search bar stays visible only while a filter is set.
	 */
	void SearchAtt(String Search){
		AttendeesDB db=new AttendeesDB(getContext());		
		adapter=new ListAdapter(getContext(), db.Search(Search));
		listview.setAdapter(adapter);
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		
		// With rows present, a missing position becomes 0 so the list starts at the top; otherwise
		// the saved first-visible index is restored.
		if(adapter!=null && adapter.getCursor()!=null && adapter.getCursor().getCount()>=1){
			if(lastid==-1)lastid=0;
			listview.setSelection(lastid);	
		}else{
			listview.SetNoItemMessage(CommonFunctions.HasValue(Search)?getMessage(getContext(),"APP_No_Result"):getMessage(getContext(),"noRecord"));
		    listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
		}	
	}
	
	@Override
	public void PerformListSearch(String Search, boolean Clear) {		
		// Resetting lastid makes each new search start at the top instead of at the position saved
		// before a detail tap.
		lastid=-1;
		SearchAtt(Search);	
		super.PerformListSearch(Search, Clear);
	}
	
	/**
	 * Cursor adapter that also drives fast-scroll sections from the sortcolumn column; the
	 * sections are '?' followed by A to Z.
	 */
	public class ListAdapter extends CursorAdapter implements SectionIndexer{
		
		private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		AlphabetIndexer mAlphabetIndexer;
		
		public ListAdapter(Context context, Cursor c) {
			super(context, c,false);
			// The indexer is built only for a non-empty cursor; while it is absent, the section
			// methods below return 0 or null.
			if(c!=null && c.getCount()>0){
				mAlphabetIndexer = new AlphabetIndexer(c, c!=null?c.getColumnIndex("sortcolumn"):-1, sections);
				mAlphabetIndexer.setCursor(c);
			}
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_speaker_item, parent, false);					
			return retView;
		}
		 
		@Override
		public int getPositionForSection(int sectionIndex) {
			return mAlphabetIndexer==null?0:mAlphabetIndexer.getPositionForSection(sectionIndex);
		}
		 
		@Override
		public int getSectionForPosition(int position) {
			return mAlphabetIndexer==null?0:mAlphabetIndexer.getSectionForPosition(position);
		}
		 
		@Override
		public Object[] getSections() {
			return mAlphabetIndexer==null?null:mAlphabetIndexer.getSections();
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; the attendee ID travels in the row's tag instead.
			return 0;
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor) {
			// The position is read before the cursor is stepped back for the header check, and it
			// is reused as an offset view id.
			int pos=cursor.getPosition();
			TextView txtSpeakerName=(TextView)rowView.findViewById(R.id.txtSpeakerName);
			Attendees attendees=AttendeesDB.cursorToObj(cursor);
			rowView.findViewById(R.id.imgConnect).setVisibility(View.GONE);
			txtSpeakerName.setText(attendees.FULL_NAME);					
			txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize+2);
			rowView.setTag(attendees.ID);
			rowView.setId(pos+500);
			
			// show a letter header when the group differs from the previous row's
			TextView txtHeader=(TextView)rowView.findViewById(R.id.txtListHeader);
			// The group key is the upper-cased first character of sortcolumn; a character outside
			// '?' and A–Z, such as '7' from "7 Seas", becomes "#". A blank sortcolumn leaves the
			// key as the empty string, which contains() accepts, so it is kept.
			boolean add=false;
			String GroupCurr="";
			String sortBy=MainDB.getString(cursor, "sortcolumn");				       
	        if(CommonFunctions.HasValue(sortBy)){
	        	GroupCurr = CommonFunctions.convertStringToUpperCase(sortBy.trim().substring(0, 1));
	        };
	       
	        if(!sections.contains(GroupCurr)){GroupCurr="#";}
	        
	        // Reads the previous row's key the same way, then moves forward so the cursor is back
	        // on the bound row. For example, "Baker" followed by "Brown" gives B twice, so no
	        // header is shown, while "Adams" followed by "Brown" shows header B. The first row has
	        // no previous row and always gets a header.
	        if(cursor.moveToPrevious()){
	        	  String GroupLast="";	        	        	  
	        	  sortBy=MainDB.getString(cursor, "sortcolumn");
	        	  if(CommonFunctions.HasValue(sortBy)){
	        		  GroupLast=CommonFunctions.convertStringToUpperCase(sortBy.trim().substring(0, 1));
	              }
	              
	        	  if(!sections.contains(GroupLast)){GroupLast="#";}
	        	  cursor.moveToNext();
	        	 
	        	  if(!GroupCurr.equals(GroupLast)){
	        		  add=true;
	        	  }
	        }else{
	        	add=true;
	        }
	        
	        if(add){
    			txtHeader.setText(GroupCurr);
    			txtHeader.setTextColor(MainFragment.brandcolor);			
    			txtHeader.setVisibility(View.VISIBLE);
    		}else{
    			txtHeader.setVisibility(View.GONE);
    		}	        
	        			
			// A tap saves the first visible position into lastid, so returning to this list
			// restores the scroll instead of refetching, then opens the detail screen for the
			// tagged ID.
			rowView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(v.getTag()!=null){	
						String ID=v.getTag().toString();
						lastid=listview.getFirstVisiblePosition();
						LoadDetailFragment(new AttendeeDetail().newInstance(ID));					
					}
				}
			});						
			ChangeImageColor((ImageView)rowView.findViewById(R.id.imageView1));			
		}
		
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Only the phone and email views open a dialog, filled from att's fields; returning false
		// leaves the long press unconsumed.
		switch(v.getId()){
		    case R.id.OrgPhone :
		    	showCallDialog(att.FULL_NAME, att.COMPANY, att.PHONE, "", att.EMAIL);
		    	break;
		    case R.id.txtEmail :
		    	showEmailDialog(att.FULL_NAME, att.COMPANY, att.PHONE, "", att.EMAIL);
		    	break;
		}
		return false;
	}
	
	
}
