/*
 * Shows an event's exhibitors as a list with All, Selected and Visited tabs and a sort popup for
 * name, booth or category. ChangeCursor queries ExhibitorDB for the current tab, search text and
 * sort mode, then either builds a ListAdapter or swaps its cursor. RebindData and
 * BindEventExhibitorsList wrap ChangeCursor and restore scroll position or the tablet detail pane.
 * ListAdapter draws each row with group headers and a status icon that cycles an exhibitor through
 * selected and visited. On tablets it also highlights the chosen row and opens ExhibitorDetail
 * next to the list, sharing CurrentShort, CurrentTab, LastID and lastid with the fragment.
 */
package com.lanleza.Events;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.ExhibitorDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MyExhibitorDB;
import com.lanleza.R;
import com.lanleza.bean.ExhibitorsList;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.util.LinkedHashMap;

public class ExhibitorsListActivity extends BaseEventDetailFragment {

	private ListAdapter adapter;
	/**
	 * ByName, ByCategory and ByBooth are the sort modes and CurrentShort holds the active one,
	 * starting at ByName; Pos is a list position restored from saved state that RebindData uses
	 * once and then resets to 0.
	 */
	private int ByName = 1, ByCategory = 2, ByBooth = 3, CurrentShort = ByName,Pos=0;

	private String SORT_EXBS;

	@Override
	public void onCreate(android.os.Bundle icicle) {

		// Assigned before super.onCreate, so it already holds true while the base onCreate runs.
		is5050View = true;
		super.onCreate(icicle);
		setHasOptionsMenu(true);
	};

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if(savedInstanceState!=null)
		{
			// Keys match those written in onSaveInstanceState.
			CurrentShort =savedInstanceState.getInt("CurrentShort");
			Pos =savedInstanceState.getInt("Pos");
		}
		super.onViewStateRestored(savedInstanceState);
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putInt("CurrentShort", CurrentShort);
		// bindView gives each row the id position + 1500, so subtracting 1500 from the highlighted
		// id gives its list position, e.g. id 1507 saves Pos 7; with no highlight lastid is -1 and
		// the stored value is negative, which RebindData ignores.
		outState.putInt("Pos", lastid-1500);
		super.onSaveInstanceState(outState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		trackView("Exhibitors - " + GetEventCode());
		SubModule = "Exhibitor";
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		if (isTablet) {
			((LinearLayout) v.findViewById(R.id.llTitle)).addView(addTitle(getMessage(getContext(), "APP_Exhibitors")));
			((LinearLayout) v.findViewById(R.id.llTitle)).addView(addVerticleLine());
		}
		Header = getMessage(getContext(), "APP_Exhibitors");

		// Comma-separated column list that ChangeCursor turns into the ORDER BY text for name and
		// booth sorting.
		SORT_EXBS = getEventInfo() == null ? "" : getEventInfo().SORT_EXBS;
		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	};

	@Override
	public void performOncreate() {

		ChangeFontSize = false;
		showHelp = false;

		getView().findViewById(R.id.llHeader).setVisibility(View.VISIBLE);
		ImageView imgMore = (ImageView) getView().findViewById(R.id.imgMore);

		imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort, brandcolor));
		imgMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				HideKeyBoard();
				LinkedHashMap<Integer, String> menuList = new LinkedHashMap<Integer, String>();
				menuList.put(R.id.btnName, "sortByName");
				menuList.put(R.id.btnBooth, "sortByBooth");
				menuList.put(R.id.btnCategory, "sortByCat");
				showPopUpWindow(v, menuList);
			};
		});

		// Falls back to the All tab on first creation or when no tab has been chosen.
		if (!isViewCreated || CurrentTab == -1) {
			CurrentTab = ExhibitorDB.NonSelected;
		}

		// Tabs are added as All, Selected, Visited, matching the indexes 0, 1 and 2 that
		// OnTabClick maps back to ExhibitorDB states.
		AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_All"), CurrentTab == ExhibitorDB.NonSelected ? true : false);
		AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_Selected"), CurrentTab == ExhibitorDB.Selected ? true : false);
		AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_Visited"), CurrentTab == ExhibitorDB.Visited ? true : false);

		AddLine(R.id.llHeader);
	}

	@Override
	public LinearLayout GetListParantView() {

		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}

	@Override
	public LinearLayout GetTabView() {

		return (LinearLayout) getView().findViewById(R.id.llHeader);
	}

	public void PerformListSearch(String Search, boolean Clear) {

		// Clearing LastID lets refreshLastView show the first row of the new results on tablets.
		LastID = "";
		BindEventExhibitorsList();
		super.PerformListSearch(Search, Clear);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (pwMore != null && pwMore.isShowing())
			pwMore.dismiss();

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void ShowButtons() {

		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		super.ShowButtons();
	}

	public void RebindData() {

		adapter = null;
		// Dropping the adapter makes ChangeCursor create a fresh one and attach it to the listview
		// instead of swapping the cursor.
		ChangeCursor();
		// Only positive positions scroll; 0 is already the top.
		if(Pos>0)
			listview.setSelection(Pos);
		Pos=0;
	}

	public void ChangeCursor() {

		try {
			ExhibitorDB ep = new ExhibitorDB(getContext());
			Cursor c = null;
			if (CurrentShort == ByCategory)
				c = ep.ExhibitorFetchCategorySort(CurrentTab, Search);
			else {
				// Wraps each column in LOWER for a case-insensitive sort, e.g. "COMPANY,CATEGORY"
				// becomes "LOWER(COMPANY),LOWER(CATEGORY)".
				String sortColumn = "LOWER(" + SORT_EXBS.replaceAll(",", "),LOWER(") + ")";
				// Booth sort orders by BOOTH_SORT first and uses the name columns only to break
				// ties.
				sortColumn = CurrentShort == ByBooth ? "BOOTH_SORT," + sortColumn : sortColumn;
				c = ep.ExhibitorFetch(CurrentTab, Search, sortColumn);
			}

			if (adapter == null) {
				adapter = new ListAdapter(getContext(), c);
				listview.setAdapter(adapter);
			} else {
				adapter.changeCursor(c);
			}
		} catch (Exception ex) {

		}
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		try {
			// Picks the empty-list message: an active search wins over the tab-specific messages.
			if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1) {

				String Message = "";
				if (CommonFunctions.HasValue(Search)) {
					Message = getMessage(getContext(), "APP_No_Result");
				} else if (CurrentTab == ExhibitorDB.NonSelected) {
					Message = getMessage(getContext(), "noExhibitors");
				} else if (CurrentTab == ExhibitorDB.Selected) {
					Message = getMessage(getContext(), "noExbSelected");
				} else if (CurrentTab == ExhibitorDB.Visited) {
					Message = getMessage(getContext(), "noExbVisited");
				}
				listview.SetNoItemMessage(Message);
				// When the list is empty, the search bar stays visible only if a search is active,
				// so the user can still clear it.
				listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
			}
		} catch (Exception ex) {

		}
	}

	public void addDetailView(String LastID) {

		// Clears the detail stack so only one exhibitor detail is stacked at a time.
		if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 0)
			getHomeInstance().mTabStacker_Detail.clearTabStack();

		detail = new ExhibitorDetail().newInstance(CommonFunctions.HasValue(LastID) ? LastID : "", false);
		ShowDetailView(detail, isTablet ? getMessage(getContext(), "APP_Details") : getMessage(getContext(), "APP_Details"));
	}

	public void BindEventExhibitorsList() {

		// -1 means no row is highlighted yet, which lets bindView highlight the first row it binds
		// on tablets.
		lastid = -1;
		listview.scrollBy(0, 0);
		RebindData();
		refreshLastView();
	}

	void refreshLastView() {
		// On tablets the detail pane shows LastID, or if it is empty the first exhibitor in the
		// cursor, whose id then becomes LastID.
		if (adapter != null && isTablet) {
			if (CommonFunctions.HasValue(LastID)) {
				addDetailView(LastID);
			} else {
				Cursor c = adapter.getCursor();
				if (c != null && c.moveToFirst()) {
					LastID = ExhibitorDB.cursorToObj(c).EXB_ID;
					addDetailView(LastID);
				}
			}
		}
	}

	public void onMenuClick(int id) {

		super.onMenuClick(id);
		// Each sort option clears the chosen exhibitor and rebinds, so the tablet detail jumps to
		// the first row of the new order.
		switch (id) {
		case R.id.btnName:
			LastID = "";
			CurrentShort = ByName;
			BindEventExhibitorsList();
			break;
		case R.id.btnBooth:
			LastID = "";
			CurrentShort = ByBooth;
			BindEventExhibitorsList();
			break;
		case R.id.btnCategory:
			LastID = "";
			CurrentShort = ByCategory;
			BindEventExhibitorsList();
			break;
		default:
			break;

		}
	};

	public class ListAdapter extends CursorAdapter implements SectionIndexer {

		public ListAdapter(Context context, Cursor c) {

			super(context, c, false);
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_item, parent, false);
			return retView;
		}

		/**
		 * Fast-scroll letters: index 0 is "?" followed by A to Z, 27 entries; bindView also uses
		 * it to decide whether a group letter is known.
		 */
		private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public int getPositionForSection(int sectionIndex) {

			try {
				// The index only works for name or category sort on the All tab; every other case
				// returns 0.
				if (CurrentShort != ByBooth && CurrentTab == ExhibitorDB.NonSelected) {
					
					int position = getCursor().getPosition();
					if (getCursor() != null) {
						if (sectionIndex == 0) {
							return 0;
						}

						// Linear scan for the first row whose capitalized COMPANY or CATEGORY_Head
						// starts with the section letter, e.g. sectionIndex 3 looks for 'C'; with
						// no match the position read before the scan is returned.
						for (int i = 0; i < getCursor().getCount(); i++) {
							getCursor().moveToPosition(i);
							String item = getCursor().getString(getCursor().getColumnIndex(CurrentShort == ByName ? "COMPANY" : "CATEGORY_Head"));
							item = CommonFunctions.capitalizeFirstLetterOfEachWord(item);
							if (item.charAt(0) == sections.charAt(sectionIndex)) {
								return i;
							}
						}
					}

					return position;

				}				
			} catch (Exception ex) {}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {	
			
			// Always 0, so no section is reported as current while scrolling.
			return 0;
		}

		@Override
		public Object[] getSections() {

			String[] sectionsArr = null;
			// Returns null, meaning no index, for booth sort, other tabs or an empty list.
			if (CurrentShort != ByBooth && CurrentTab == ExhibitorDB.NonSelected && getCount() > 0) {
				sectionsArr = new String[sections.length()];
				for (int i = 0; i < sections.length(); i++)
					sectionsArr[i] = "" + sections.charAt(i);
			}
			return sectionsArr;
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0.
			return 0;
		}

		public void bindView(View rowView, final Context context, final Cursor cursor) {
			
			// Captured before the grouping code moves the cursor back and forth.
			final int pos = cursor.getPosition();

			TextView txtCompanyName = (TextView) rowView.findViewById(R.id.txtCompanyName);
			TextView txtBooth = (TextView) rowView.findViewById(R.id.txtBooth);
			TextView txtCategory = (TextView) rowView.findViewById(R.id.txtCategory);
			TextView txtHeader = (TextView) rowView.findViewById(R.id.txtListHeader);
			ImageView imgExhibStatus = (ImageView) rowView.findViewById(R.id.imgExhibStatus);
			// The status icon's grandparent is the row container that gets the tag, id, highlight
			// and click handler.
			LinearLayout LLMainEx = (LinearLayout) imgExhibStatus.getParent().getParent();

			final ExhibitorsList exhibitor = ExhibitorDB.cursorToObj(cursor);

			boolean add = false;
			String GroupCurr = "";

			// By name, the group is the uppercased first character of sortcolumn, with empty or
			// unlisted characters shown as "#"; a header appears on the first row or when the
			// letter differs from the previous row, so "Acme" after "apple" gets none.
			if (CurrentShort == ByName) {
				String sortBy = MainDB.getString(cursor, "sortcolumn");
				if (CommonFunctions.HasValue(sortBy)) {
					GroupCurr = CommonFunctions.convertStringToUpperCase(sortBy.trim().substring(0, 1));
				}
				if (!sections.contains(GroupCurr) || !CommonFunctions.HasValue(GroupCurr))
					GroupCurr = "#";

				if (cursor.moveToPrevious()) {
					String GroupLast = MainDB.getString(cursor, "sortcolumn");
					if (CommonFunctions.HasValue(GroupLast)) {
						GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast.trim().substring(0, 1));
					} else {

						GroupLast = "";
					}
					
					if (!sections.contains(GroupLast) || !CommonFunctions.HasValue(GroupLast))
						GroupLast = "#";

					// Returns the cursor to the row being bound so the adapter's position stays
					// correct.
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast)) {
						add = true;
					}
				} else {
					add = true;
				}
			} else if (CurrentShort == ByCategory) {
				GroupCurr = MainDB.getString(cursor, "CATEGORY_Head");

				if (cursor.moveToPrevious()) {
					String GroupLast = MainDB.getString(cursor, "CATEGORY_Head");
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast)) {
						add = true;
					}
				} else {
					add = true;
				}
			}

			if (add) {
				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(MainFragment.brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			} else {

				txtHeader.setVisibility(View.GONE);
			}

			imgExhibStatus.setTag(exhibitor.EXB_ID);
			imgExhibStatus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					ExhibitorDB edb = new ExhibitorDB(getContext());
					ExhibitorsList ex = ExhibitorDB.cursorToObj(edb.FetchFromID(v.getTag().toString()));

					// Tapping the icon cycles NonSelected to Selected to Visited and back to
					// NonSelected.
					if (ex.Status == ExhibitorDB.Visited) {
						ex.Status = ExhibitorDB.NonSelected;
					} else if (ex.Status == ExhibitorDB.Selected) {
						ex.Status = ExhibitorDB.Visited;
					} else {
						ex.Status = ExhibitorDB.Selected;
					}

					edb.close();
					MyExhibitorDB Medb = new MyExhibitorDB(getContext());
					Medb.ExhibitorUpdate(ex.EXB_ID, ex.Status);
					Medb.close();
					// Re-queries so the row moves into or out of the Selected and Visited tabs at
					// once; on tablets the open detail is updated if it shows this exhibitor.
					ChangeCursor();
					if (isTablet && ex.EXB_ID.equalsIgnoreCase(LastID)) {
						((ExhibitorDetail) detail).RebindStatus(ex.Status);
					}
				}
			});

			txtCompanyName.setText(exhibitor.COMPANY.trim());

			txtCompanyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

			if (CommonFunctions.HasValue(exhibitor.BOOTH_NUMBER)) {
				
				txtBooth.setText(getMessage(context, "APP_Booth_colon") + exhibitor.BOOTH_NUMBER);
				txtBooth.setVisibility(View.VISIBLE);
			} else {
				txtBooth.setVisibility(View.GONE);
			}
			txtBooth.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
			
			
			String sCatHeader=getMessage(getContext(), "APP_Category_colon");
			String sCatDetails=CommonFunctions.HasValue(exhibitor.CATEGORY) ?exhibitor.CATEGORY : getMessage(getContext(), "APP_Not_available");
			txtCategory.setText(sCatHeader + sCatDetails);
			txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

			if (LLMainEx != null) {

				LLMainEx.setTag(exhibitor.EXB_ID);
				LLMainEx.setBackgroundColor(Color.WHITE);
				// Row id encodes the position, which onSaveInstanceState decodes by subtracting
				// 1500.
				LLMainEx.setId(pos + 1500);
			}
			RebindStatus(imgExhibStatus, exhibitor.Status);
			// On tablets a row is highlighted if nothing is chosen yet (the first bound row then
			// claims lastid), if its id equals lastid, or if its exhibitor matches LastID.
			if (isTablet && ((!CommonFunctions.HasValue(LastID) && lastid == -1)
							|| (lastid == LLMainEx.getId() || (CommonFunctions.HasValue(LastID) && exhibitor.EXB_ID.equalsIgnoreCase(LastID))))) {

				setBackgroundColor(LLMainEx, R.color.Blue);
				lastid = LLMainEx.getId();
			}

			LLMainEx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// On tablets a tap on the already highlighted row does nothing; phones always
					// open the detail. ChangeCursor runs so the highlight moves to the tapped row.
					if (!isTablet || lastid != v.getId()) {
                        if (isTablet)
                            LastID = v.getTag().toString();
                        lastid = v.getId();
						ChangeCursor();
						addDetailView(v.getTag().toString());
					}
				}

			});

		}
	}

	/**
	 * Resets the icon to the plain "all" background, then shows the selected background for
	 * Selected and adds the visited image on top for Visited.
	 */
	public void RebindStatus(ImageView imgExhibStatus, int status) {
		imgExhibStatus.setBackgroundResource(R.drawable.all);
		imgExhibStatus.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		GetDrawable(R.drawable.selected, brandcolor);
		if (status == ExhibitorDB.Visited) {
			imgExhibStatus.setBackgroundResource(R.drawable.selected);
			imgExhibStatus.setImageResource(R.drawable.visited);
		} else if (status == ExhibitorDB.Selected) {
			imgExhibStatus.setBackgroundResource(R.drawable.selected);
		}
	}

	public void PerformLogout() {

		RebindData();
		super.PerformLogout();
	}

	@Override
	public void goHandOutBind() {
		RebindData();
		// Reopens the detail when it is showing on a phone or always on tablets.
		if (inDetail() || isTablet) {
			addDetailView(LastID);
		}

	}

	@Override
	public void goNxt() {
		super.goNxt();
		BindEventExhibitorsList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Refreshes the list and tablet detail after returning from another activity, since
		// statuses may have changed there.
		RebindData();
		refreshLastView();
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void OnTabClick(int Tab) {

		// A tab switch made by the user clears the search text.
		if (Tabclicked) {
			Search = "";
			listview.SetSearchText("");
		}
		// Tab indexes 0 to 2 map to the three ExhibitorDB states; any other index leaves
		// CurrentTab and the list unchanged.
		switch (Tab) {
		case 0:
			CurrentTab = ExhibitorDB.NonSelected;
			BindEventExhibitorsList();
			break;
		case 1:
			CurrentTab = ExhibitorDB.Selected;
			BindEventExhibitorsList();
			break;
		case 2:
			CurrentTab = ExhibitorDB.Visited;
			BindEventExhibitorsList();
			break;

		default:
			break;
		}
		super.OnTabClick(Tab);
	}

}
