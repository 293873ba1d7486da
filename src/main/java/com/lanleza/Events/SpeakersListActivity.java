/*
 * Lists an event's speakers alphabetically with letter headers and, on tablets, keeps a side
 * detail pane showing one speaker. rebind is the central step: it queries SpeakersDB with the
 * current search, installs a cursor-backed ListAdapter, repairs or picks the selected speaker, and
 * sets the empty-list message. performOncreate, searches and goNxt all call rebind. The adapter
 * and the fragment share LastID (the selected speaker ID) and lastid (the view id of the
 * highlighted row). Row view ids are list position plus 500, which is how the scroll position is
 * saved and restored across recreation.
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
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.SpeakersDB;
import com.lanleza.R;
import com.lanleza.TabStacker.FragmentInfo;
import com.lanleza.bean.EventSpeakers;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.util.ArrayList;

public class SpeakersListActivity extends BaseEventDetailFragment {
	/**
	 * List position to scroll to on the next rebind; restored from the saved state and reset to 0
	 * after each use.
	 */
	private int Pos = 0;
	boolean Sessiondetail;

	/**
	 * Any exception thrown while rebuilding is swallowed, leaving the list as it was before the
	 * failure.
	 */
	void rebind() {

		try {
			SpeakersDB sp = new SpeakersDB(getContext());

			Cursor c = sp.Fetch(Search);
			ListAdapter adapter = new ListAdapter(getContext(), c);
			listview.setAdapter(adapter);
			// A remembered speaker that no longer exists in the database is forgotten, so the
			// tablet falls back to the first row below.
			if (CommonFunctions.HasValue(LastID)
					&& sp.FetchSpeaker(LastID) == null)
				LastID = "";
			// On tablets the detail pane follows LastID, unless that speaker is already on the
			// detail stack, in which case it is left alone. With no LastID, the first speaker in
			// the cursor is shown.
			if (isTablet) {
				if (CommonFunctions.HasValue(LastID)) {
					boolean isTabStackFound = isStackContainsSpeaker(LastID);
					if (!isTabStackFound)
						addDetailView(LastID);
				} else if (adapter != null && adapter.getCursor() != null) {
					c = adapter.getCursor();
					if (c != null && c.moveToFirst())
						addDetailView(SpeakersDB.cursorToSpeaker(c).ID);
				}

			}

			listview.SetNoItemMessage("");
			listview.ShowHideSearchBar(true);
			// The no-items text depends on the search: "APP_No_Result" while a search is active,
			// otherwise "noSpeakers". The search bar stays visible only while searching, and
			// tablets get an empty detail pane.
			if (adapter == null || adapter.getCursor() == null
					|| adapter.getCursor().getCount() < 1) {
				listview.SetNoItemMessage(CommonFunctions
						.HasValue(Search) ? getMessage(getContext(),
						"APP_No_Result") : getMessage(getContext(),
						"noSpeakers"));
				listview.ShowHideSearchBar(CommonFunctions
						.HasValue(Search));
				if (isTablet)
				  addDetailView(null);
			}
			// A negative Pos, such as one saved while no row was highlighted, skips scrolling.
			if (Pos >= 0)
				listview.setSelection(Pos);
			Pos = 0;
		} catch (Exception ex) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base fragment sees it during its own creation.
		is5050View = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Pos = savedInstanceState.getInt("Pos");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Row ids are position + 500, so the highlighted row at position 3 (id 503) saves 3; with
		// nothing highlighted (lastid -1) it saves -501, which rebind ignores.
		outState.putInt("Pos", lastid - 500);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        trackView("Speakers - "+GetEventCode());
		SubModule = "Speaker";
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		v.setLayoutParams(params);
		if (isTablet) {
			LinearLayout LLSpeak = (LinearLayout) v.findViewById(R.id.llTitle);
			LLSpeak.addView(addTitle(getMessage(getContext(),
					"APP_Speakers")));

			// The tablet detail pane is filled from the remembered speaker before the list exists;
			// rebind later corrects it if that speaker is missing.
			boolean isTabStackFound = isStackContainsSpeaker(LastID);
			if (!isTabStackFound)
				addDetailView(LastID);

		}
		Header = getMessage(getContext(), "APP_Speakers");
		ChangeFontSize = false;
		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public void performOncreate() {
		getView().findViewById(R.id.imgMore).setVisibility(View.GONE);
		if (!isTablet) {
			listview.setBackgroundColor(Color.WHITE);
			  
		}
		// rebind runs here, once the view exists, because it needs listview and getView().
		rebind();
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
	public void PerformListSearch(String Search, boolean Clear) {
		// Clearing LastID makes a tablet show the first matching speaker after the search instead
		// of the previous selection.
		LastID = "";
		rebind();
		super.PerformListSearch(Search, Clear);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	public void ShowButtons() {
		// The showAdds preference is written before the base class shows the buttons.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		super.ShowButtons();
	}
	@Override
	public void goNxt() {
		super.goNxt();
		rebind();
	}

	public class ListAdapter extends CursorAdapter implements SectionIndexer {
		/**
		 * The leading "?" is an extra section for names that start with that character; the other
		 * 26 are the letters.
		 */
		private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c) {
			super(context, c, false);
			// The indexer is built only for a non-empty cursor; the section methods below answer 0
			// or null when it is absent.
			if (c != null && c.getCount() > 0) {
				mAlphabetIndexer = new AlphabetIndexer(c,
						c != null ? c.getColumnIndex("sortcolumn") : -1, sections);
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View retView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.session_speaker_item, parent, false);
			return retView;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
					.getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
					.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return mAlphabetIndexer == null ? null : mAlphabetIndexer
					.getSections();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by their view tag and view id instead.
			return 0;
		}

		@Override
		public void bindView(final View rowView, Context context, Cursor cursor) {
			int pos = cursor.getPosition();
			TextView txtSpeakerName = (TextView) rowView
					.findViewById(R.id.txtSpeakerName);
			rowView.findViewById(R.id.imageView1).setVisibility(
					isTablet ? View.GONE : View.VISIBLE);

			EventSpeakers spker = SpeakersDB.cursorToSpeaker(cursor);
			txtSpeakerName.setText(spker.FULL_NAME.trim());
			txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize + 2);
			rowView.setTag(spker.ID);
			// The view id encodes the cursor position (position 0 becomes 500), which
			// onSaveInstanceState and the click handler depend on.
			rowView.setId(pos + 500);
			rowView.setBackgroundColor(0);
			// On tablets a row is highlighted when it is the remembered speaker, or, when none is
			// remembered and nothing is highlighted yet, the first row bound, which then records
			// itself in lastid.
			if (isTablet && ((CommonFunctions.HasValue(LastID) &&

			spker.ID.equalsIgnoreCase(LastID)) ||
			(!CommonFunctions.HasValue(LastID) && lastid == -1)))
            {
				setBackgroundColor(rowView, R.color.Blue);
				lastid = rowView.getId();
			}

			TextView txtHeader = (TextView) rowView
					.findViewById(R.id.txtListHeader);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize);
			boolean add = false;
			String GroupCurr = "", GroupLast = "";
			// The header letter is the upper-cased first character of the trimmed sortcolumn, and
			// anything outside sections becomes "#". An empty sortcolumn leaves the key empty,
			// because contains("") is true.
			String sortColumn = MainDB.getString(cursor, "sortcolumn");
			if (CommonFunctions.HasValue(sortColumn)) {
				GroupCurr = CommonFunctions.convertStringToUpperCase(
						sortColumn.trim()
								.substring(0, 1));
			}
			if (!sections.contains(GroupCurr))
				GroupCurr = "#";
			// A header shows only when the letter differs from the previous row's, so "Adams",
			// "Allen", "Baker" give headers on Adams (the first row) and Baker only.
			if (cursor.moveToPrevious()) {
				GroupLast = MainDB.getString(cursor, "sortcolumn");
				if (CommonFunctions.HasValue(GroupLast))
					GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast
							.trim().substring(0, 1));
				else
					GroupLast = "";
				if (!sections.contains(GroupLast))
					GroupLast = "#";
				// The cursor is moved back to the row being bound, since the rest of the binding
				// and later binds expect it there.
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

					// On tablets the old highlight is cleared by looking up the view whose id is
					// lastid; if that row has scrolled away and been recycled, the lookup can
					// return null and is skipped.
					if (isTablet && (lastid == -1 || lastid!=v.getId())){
						if(lastid!=-1 && SpeakersListActivity.this.getView().findViewById(lastid)!=null)
						SpeakersListActivity.this.getView().findViewById(lastid).setBackgroundColor(0);

						lastid = v.getId();

						setBackgroundColor(v, R.color.Blue);

					}
					// The tag holds the speaker ID set in bindView, so a tap always opens that
					// speaker's detail, on phones and tablets alike.
					addDetailView(v.getTag().toString());

				}
			});

		}

	}

	public void addDetailView(String spker) {
		// Only tablets remember the shown speaker, since only they keep a detail pane beside the
		// list.
		if (isTablet)
			LastID = spker;
		// The detail stack is emptied first, so the pane holds only the newly shown speaker.
		if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 0)
		getHomeInstance().mTabStacker_Detail.clearTabStack();
		// A missing or empty ID is passed as "", as happens when the list is empty.
		ShowDetailView(new EventSpeakerDetail().newInstance(!CommonFunctions
				.HasValue(spker) ? "" : spker), getMessage(getContext(),
				"APP_Details"));
	}

	private boolean isStackContainsSpeaker(String sessionID) {
		// Only the current tab of the detail stacker is searched, for a fragment whose "speakerID"
		// argument matches sessionID, ignoring case.
		ArrayList<FragmentInfo> list = getHomeInstance().mTabStacker_Detail.mStacks
				.get(getHomeInstance().mTabStacker_Detail.getCurrentTabName());
		boolean isTabStackFound = false;
		if (list != null && list.size() > 0) {
			// Get Currently Active fragment & check for tab exists or not
			for (FragmentInfo info : list) {
				if (info.mFragment.getArguments() != null
						&& info.mFragment.getArguments().containsKey(
								"speakerID")) {
					String session = info.mFragment.getArguments().getString(
							"speakerID");
					if (session.equalsIgnoreCase(sessionID)) {
						isTabStackFound = true;
						break;
					}
				}
			}
		}
		return isTabStackFound;

	}

}
