/*
 * Lists the scanned leads of the current event, grouped under first-letter headers, and opens a
 * LeadRetrievalDetailActivity for the chosen lead. On the first performOncreate with network, the
 * list is downloaded from "/GetData" into LeadRetrievalDB, replacing old rows, and the callback
 * rebinds. Otherwise it rebinds straight from the local database. rebind rebuilds the cursor
 * adapter for the current Search and checks that LastID still exists. On tablets it then opens a
 * detail pane automatically. A static field, set in onViewCreated and cleared in onDestroy, lets
 * the detail fragment trigger a rebind after saving notes.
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
import android.view.WindowManager;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.LeadRetrievalDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.TabStacker.FragmentInfo;
import com.lanleza.bean.LeadRetrieval;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.util.ArrayList;

public class LeadRetrievalListActivity extends BaseEventDetailFragment {

	/**
	 * The live list instance, or null when none exists; read by the detail fragment after a
	 * successful note save.
	 */
	public static LeadRetrievalListActivity leadRetrievalList;
	/**
	 * List position to restore, read from saved state; rebind applies it once and then resets it
	 * to 0.
	 */
	private int Pos = 0;
	/**
	 * Cleared by runLeadScan, so the server download happens at most once per fragment instance
	 * after it succeeds.
	 */
	private boolean firstTime = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		is5050View = true;
		super.onCreate(savedInstanceState);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
	}	

	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Pos = savedInstanceState.getInt("Pos");
		}
		super.onViewStateRestored(savedInstanceState);
	}
	
	public void onSaveInstanceState(Bundle outState) {
		// Row views get id position + 500 in bindView, so subtracting 500 recovers the highlighted
		// position. Example: id 503 gives Pos 3. When nothing is highlighted (lastid -1), Pos
		// becomes -501 and rebind skips setSelection.
		outState.putInt("Pos", lastid - 500);
		super.onSaveInstanceState(outState);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		trackView("LeadRetrieval - "+GetEventCode());

		View v = inflater.inflate(
				R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// If application is running on tablet defined header and keep it
		// visible at all time
		if (isTablet) {
			LinearLayout LLLeadRetrieval = ((LinearLayout) v.findViewById(R.id.llTitle));
			LLLeadRetrieval.addView(addTitle(getMessage(getContext(), "APP_LeadRetrieval")));

			// Avoids stacking a second detail fragment for the same lead when the tablet view is
			// rebuilt.
			boolean isTabStackFound = isStackContainsLead(LastID);

			// add the detail fragment unless the stack already holds one for this lead.
			if(!isTabStackFound)
				addDetailView(LastID);
		}

		Header = getMessage(getContext(), "APP_LeadRetrieval");
		ChangeFontSize = false;
		return v;
	}	

	@Override
	public void onResume() {
		super.onResume();
		if(getContext() != null)
			getContext().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}  

	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setLeadListFragment();
	}

	private void setLeadListFragment() {
		leadRetrievalList = this;
	}    

	public static LeadRetrievalListActivity getLeadListFragment() {
		return leadRetrievalList;
	}
	
	public void performOncreate() {
		getView().findViewById(R.id.imgMore).setVisibility(View.GONE);
		if(!isTablet)
			listview.setBackgroundColor(Color.WHITE);
		// Needs both network and firstTime; after a download, or when offline, only the local data
		// is rebound.
		if(CommonFunctions.checkNetworkRechability(getContext()) && firstTime)
			getLeadScanList();
		else
			rebind();
	}

	RunnableResponce runLeadScan = new RunnableResponce() {
		@Override
		public void run() {
			firstTime = false;
			rebind();
		}
	};

	private void getLeadScanList() {
		LeadRetrievalDB lrDB = new LeadRetrievalDB(getContext());
		// Makes the database drop its existing leads before storing the response, so the table
		// mirrors the server list.
		lrDB.DeleteAllBeforeInsert = true;
		WSResponce WS = new WSResponce(getContext());		   
		WSRequest wrSession = new WSRequest(Constants.WSUrl
				+ "/GetData", "", runLeadScan, WSResponce.METHOD_POST);	
		String param = CommonFunctions.getLeadScanParam(GetEventCode());

		String requestBody = CommonFunctions.getRequestBody(
				getResourceString(R.string.GetLeadScan, this), "",  param); 
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);		
		wrSession.SetdatabaseObj(lrDB);
		WS.AddRequest(wrSession);
		WS.Start();
	}
	
	@Override
	public LinearLayout GetListParantView() {
		return ((LinearLayout)getView().findViewById(R.id.LLlist));
	}

	@Override
	public LinearLayout GetTabView() {
		return ((LinearLayout) getView().findViewById(R.id.llHeader));
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear) {
		// LastID is cleared before rebinding so a new search does not reopen the previous lead; on
		// tablets the first match opens instead.
		LastID = "";
		rebind();
		super.PerformListSearch(Search, Clear);
	}  
	
	public void ShowButtons() {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		ShowBackButtonInBoth();
		super.ShowButtons();
	}

	/**
	 * Clears the detail tab stack first, so at most one lead detail is stacked at a time. A null
	 * or empty id becomes "", which shows the detail's blank state. LastID is changed only on
	 * tablets.
	 */
	public void addDetailView(String ID) {
		if (isTablet)
			LastID = ID;
		if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 0) {
			getHomeInstance().mTabStacker_Detail
			.clearTabStack();
		}            

		ShowDetailView(new LeadRetrievalDetailActivity().newInstance(
				!CommonFunctions.HasValue(ID) ? "" : ID), 
				getMessage(getContext(), "APP_Details"));
	}  

	@Override
	public void onDestroy() {
		// Drops the static reference so callbacks no longer reach a destroyed fragment.
		leadRetrievalList = null;
		super.onDestroy();
	}

	void rebind() {
		try {
			LeadRetrievalDB leadDB = new LeadRetrievalDB(getContext());
			ListAdapter adapter = new ListAdapter(getContext(), leadDB.Fetch(Search));

			listview.setAdapter(adapter);

			// check whether last selected lead id is still in database or not
			if(CommonFunctions.HasValue(LastID)) {
				// Forgets the selection when that lead is no longer in the database, for example
				// after a download replaced all rows.
				if(leadDB.FetchLeadRetrieval(LastID) == null)
					LastID = "";
			}

			if(CommonFunctions.HasValue(LastID)) {
				addDetailView(LastID);
			} else {
				// on tablets open the first lead by default.
				if(isTablet && adapter != null) {
					Cursor c = adapter.getCursor();
					if(c != null && c.moveToFirst()) {
						addDetailView(LeadRetrievalDB.cursorToLeadRetrieval(c).QR_ID);
					}
				}
			}

			listview.SetNoItemMessage("");
			listview.ShowHideSearchBar(true);
			// With no rows, the message tells "no results" from "no leads" by whether a search is
			// active. The search bar stays visible only while searching.
			if(adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount()< 1) {
				listview.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noLeadRetrieval"));
				listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
				// add blank detail.
				if(isTablet)
					addDetailView(null);
			}

			if (Pos >= 0) {
				listview.setSelection(Pos);
			}            
			Pos = 0;		
		}
		catch (Exception ex) {
		}
	}     

	public class ListAdapter extends CursorAdapter implements SectionIndexer {

		/**
		 * Section labels for AlphabetIndexer; bindView also uses it to decide whether a row's
		 * first letter gets its own header or falls under "#".
		 */
		private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c) {

			super(context, c, false);
			// The indexer is built only for a non-empty cursor. The section methods below fall
			// back to 0 or null when it is missing.
			if (c != null && c.getCount() > 0) {
				mAlphabetIndexer = new AlphabetIndexer(c,
						(c != null) ? c.getColumnIndex("sortcolumn") : -1, sections);
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View retView = inflater.inflate(R.layout.lead_retrieval_item, parent, false);
			return retView;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return (mAlphabetIndexer == null) ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			return (mAlphabetIndexer == null) ? 0	: mAlphabetIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return (mAlphabetIndexer == null) ? null : mAlphabetIndexer.getSections();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified instead by their tag (QR_ID) and their
			// view id.
			return 0;
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor) {
			// Taken before the cursor is moved to the previous row below.
			int pos = cursor.getPosition();
			TextView txtLeadName = ((TextView) rowView.findViewById(R.id.txtListTitle));
			TextView txtDesc = ((TextView) rowView.findViewById(R.id.txtDisc));
			rowView.findViewById(R.id.imageView1).setVisibility(isTablet ? View.GONE : View.VISIBLE);

			LeadRetrieval leadRetrieval = LeadRetrievalDB.cursorToLeadRetrieval(cursor);
			txtLeadName.setText(leadRetrieval.FULL_NAME.trim());
			
			int padd = CommonFunctions.convertDpToPixel(8, LeadRetrievalListActivity.this.getContext());
			if(!CommonFunctions.HasValue(leadRetrieval.COMPANY)) {
				txtLeadName.setPadding(0, padd, 0, padd);
			} else {
				txtLeadName.setPadding(0, 0, 0, 0);
			}
			
			setText(leadRetrieval.COMPANY, txtDesc);
			txtLeadName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
			txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
			rowView.setTag(leadRetrieval.QR_ID);
			// The +500 offset is undone in onSaveInstanceState to recover the position.
			rowView.setId(pos + 500);
			rowView.setBackgroundColor(Color.TRANSPARENT);
			// Set selected if tablet
			if (isTablet && ((CommonFunctions.HasValue(LastID) && leadRetrieval.QR_ID.equalsIgnoreCase(LastID)) || 
					(!CommonFunctions.HasValue(LastID) && lastid == -1))) {
				setBackgroundColor(rowView, R.color.Blue);
				lastid = rowView.getId();
			}      

			TextView txtHeader = ((TextView) rowView.findViewById(R.id.txtListHeader));
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);			

			boolean add = false;
			// If current group header differs from last group header, add a
			// group divider.
			String GroupCurr = "";
			// The header letter is the upper-cased first character of sortcolumn after trimming.
			// Example: " smith" gives "S", while "123" gives "1", which is not in sections and so
			// becomes "#".
			String sortColumn = MainDB.getString(cursor, "sortcolumn");
			if (CommonFunctions.HasValue(sortColumn))
				GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn
						.trim().substring(0, 1));
			if (!sections.contains(GroupCurr))
				GroupCurr = "#";

			// Compares with the previous row's letter, and moveToNext puts the cursor back on this
			// row. The first row has no previous row, so it always shows a header.
			if (cursor.moveToPrevious()) {
				String GroupLast = MainDB.getString(cursor, "sortcolumn");
				if (CommonFunctions.HasValue(GroupLast))
					GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast
							.trim().substring(0, 1));
				else
					GroupLast = "";
				if (!sections.contains(GroupLast))
					GroupLast = "#";
				cursor.moveToNext();
				if (!GroupCurr.equals(GroupLast))
					add = true;
			} else
				add = true;
			if (add) {
				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(MainFragment.brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			} else
				txtHeader.setVisibility(View.GONE);

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On tablets, moves the highlight: the previously highlighted row, if still on
					// screen, is cleared before this one is marked.
					if (isTablet
							&& (lastid == -1 || lastid != v.getId())) {
						if (lastid != -1
								&& LeadRetrievalListActivity.this.getView().findViewById(lastid) != null)
							LeadRetrievalListActivity.this.getView().findViewById(lastid).setBackgroundColor(
									Color.TRANSPARENT);
						lastid = v.getId();
						setBackgroundColor(v, R.color.Blue);
					}
					// The tag holds the lead's QR_ID, set in bindView.
					addDetailView(v.getTag().toString());
				}
			});
		}
	}

	/*
	 * Check is tab stack already contains lead detail fragment for given lead id or not.
	 */
	private boolean isStackContainsLead(String sessionID) {		
		// Looks only at the fragments of the detail stacker's current tab. It matches their
		// "leadID" argument against the given id, ignoring case.
		ArrayList<FragmentInfo> list = getHomeInstance().mTabStacker_Detail.mStacks.get(getHomeInstance().mTabStacker_Detail.getCurrentTabName());
		boolean isTabStackFound = false;

		if(list != null && list.size() > 0) {	    	
			for(FragmentInfo info : list) {
				if(info.mFragment.getArguments() != null && info.mFragment.getArguments().containsKey("leadID")) {
					String session = info.mFragment.getArguments().getString("leadID");

					if(session.equalsIgnoreCase(sessionID)) {
						isTabStackFound = true;
						break;
					}
				}
			}
		}
		return isTabStackFound;
	}
}
