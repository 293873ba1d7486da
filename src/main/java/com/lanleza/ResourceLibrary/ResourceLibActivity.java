/*
 * Shows the resource library as a dialog-style tabbed list with All, Favorites and Downloaded
 * tabs, plus a filter tab, sort options and a delete mode for downloaded files. On first use of
 * the All tab, getResourceLibraryData queues five server requests whose results go into local
 * tables. The startDrawing callback then stores the newest upload date and binds the list. After
 * that, Bind and RebindData requery GetResLibDB using the current tab, search, category and sort
 * fields. Tapping a row goes through performOnClickImage, performDownloadFIle, openDocument and
 * DownloadFile to download, which ends in onCompleted. Favourite and download changes are written
 * to ManageUserResDB and pushed to the server by callManageUserWS.
 */
package com.lanleza.ResourceLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.GetResLibDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.ManageUserResDB;
import com.lanleza.Databases.ResLibCategoriesDB;
import com.lanleza.Databases.ResLibSubCategoriesDB;
import com.lanleza.Databases.SharingLibCategoriesDB;
import com.lanleza.Databases.SharingLibSubCategoriesDB;
import com.lanleza.InternetCall.DownloadTask;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.Member.LoginActivity;
import com.lanleza.R;
import com.lanleza.bean.GetResLib;
import com.lanleza.utility.BaseTabFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceLibActivity extends BaseTabFragment implements View.OnClickListener, DownloadTask.DownloadTaskListner {

	/**
	 * BindFromLocal becomes true once a server fetch has finished, so later All-tab clicks bind
	 * from the database without refetching. downloadFile is a one-shot flag that openDocument
	 * reads and clears.
	 */
	private boolean BindFromLocal = false, downloadFile = false;
	/**
	 * These values are stored in CurrentTab and passed to GetResources. They match the header tab
	 * indexes 1 to 3 handled in OnTabClick.
	 */
	private final int allTab = 1, favouriteTab = 2, downloadedTab = 3;
	private LinearLayout LLHeader;
	private String currentCategoryDesc = "", currentSubCategoryDesc = "";
	private int currentCategory = -1, currentSubCategory = -1;
	/**
	 * onCreateView assigns both descriptions again once a context exists. They are only passed to
	 * the sort screen as its current selection.
	 */
	private String currentSortByDesc = getMessage(getContext(), "APP_RL_DES"), currentSortByTypeDesc = getMessage(getContext(), "APP_RL_LAST_UPDATED");
	/**
	 * The sort type is one of byTitle, byResourceType or byDate, and currentSortBy equal to byDESC
	 * means descending. The default is date order with currentSortBy set to 1.
	 */
	private int currentSortBy = 1, currentSortByType = 2, byTitle = 0, byResourceType = 1, byDate = 2, byDESC = 1;
	private TextView imgCancel, imgEdit, imgDelete, imgDeleteAll;
	/**
	 * Holds one list position per fast-scroll section when sorting by title descending. Index 0 is
	 * "#" and indexes 1 to 26 are Z to A.
	 */
	private List<Integer> titleDescPosList = new ArrayList<Integer>();
	/**
	 * Letter order used by setPositionForSection and addPosition. Inside ListAdapter, the
	 * adapter's own String field named sections hides this array.
	 */
	String[] sections = { "Z", "Y", "X", "W", "V", "U", "T", "S", "R", "Q", "P", "O", "N", "M", "L", "K", "J", "I", "H", "G", "F", "E", "D", "C", "B", "A" };
	private ListAdapter adapter;
	private String FAVOURITE = "FAVOURITE", DOWNLOADED = "DOWNLOADED";
	private boolean inDeleteMode = false;
	/**
	 * Resource IDs ticked in delete mode. Each row tap toggles its ID through DoItemSelection, and
	 * entering or leaving delete mode clears the list.
	 */
	private List<String> IDs = new ArrayList<String>();
	/**
	 * Runs after all five library requests in getResourceLibraryData complete.
	 */
	private RunnableResponce startDrawing = new RunnableResponce() {
		@Override
		public void run() {
			try {
				GetResLibDB gdb = new GetResLibDB(getContext());
				// The newest upload date in the local table becomes the lower bound for the next
				// incremental fetch, read back in OnTabClick.
				String NowDate = gdb.GetLastUplodedDate();
				AppSharedPref.putString("RES_LIB_LAST_DATE", NowDate);
				Bind();
				BindFromLocal = true;
				Response = "";
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Callback for the favourite and download sync posted by callManageUserWS.
	 */
	private RunnableResponce startManageUserRes = new RunnableResponce() {
		@Override
		public void run() {
			try {
				// Only a successful upload marks local rows as sent and moves the sync date
				// forward. The list is rebound either way.
				if (isSuccess) {
					ManageUserResDB manageUserResParser = new ManageUserResDB(getContext());
					manageUserResParser.updateUploadedOnServerField();
					String NowDate = manageUserResParser.GetLastUpdatedDate();
					AppSharedPref.putString("FEV_DOWN_LAST_UPDATED_DATE", NowDate);
				}
				RebindData();
				Response = "";
			} catch (Exception e) {

			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		// Set before the base onCreate runs.
		ShowAsDialog = true;
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Colours the delete bar that appears in delete mode.
		v.findViewById(R.id.LLDelete).setBackgroundColor(brandcolor);
		LLHeader = (LinearLayout) v.findViewById(R.id.llHeader);
		ChangeFontSize = false;
		currentSortByDesc = getMessage(getContext(), "APP_RL_DES");
		currentSortByTypeDesc = getMessage(getContext(), "APP_RL_LAST_UPDATED");
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Defaults to the All tab on the first view creation, or when no tab has been chosen yet.
		if (!isViewCreated || CurrentTab == -1)
			CurrentTab = allTab;
	}

	@Override
	public void performOncreate() {
		// The Edit and Cancel buttons come from the host activity's layout, not from this
		// fragment's view. The delete buttons come from the fragment's view.
		imgEdit = (TextView) getActivity().findViewById(R.id.imgEdit);
		imgCancel = (TextView) getActivity().findViewById(R.id.imgSave);
		imgCancel.setText(getMessage(getContext(), "APP_Cancel"));
		imgDelete = (TextView) getView().findViewById(R.id.txtDelete);
		imgDeleteAll = (TextView) getView().findViewById(R.id.txtDeleteAll);
		// When the header already holds exactly two children, the first is removed before the tabs
		// are added again.
		if (LLHeader != null && LLHeader.getChildCount() == 2) {
			LLHeader.removeViewAt(0);
		}
		// Header tab 0 is the filter icon, and tabs 1 to 3 match allTab, favouriteTab and
		// downloadedTab as handled in OnTabClick.
		AddTab(R.id.llHeader, com.lanleza.R.drawable.event_more_sel);
		AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_All"), true);
		AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_Favorites"), false);
		AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_Downloaded"), false);
		AddLine(R.id.llHeader);
		imgCancel.setOnClickListener(this);
		imgEdit.setOnClickListener(this);
		imgDelete.setOnClickListener(this);
		imgDeleteAll.setOnClickListener(this);
		imgDelete.setText(getMessage(getContext(), "APP_Delete"));
		imgDeleteAll.setText(getMessage(getContext(), "APP_DeleteAll"));
		imgEdit.setText(getMessage(getContext(), "APP_Edit"));
		inDeleteMode = false;
		ImageView imgMore = (ImageView) getView().findViewById(R.id.imgMore);
		imgMore.setImageDrawable(GetDrawable(R.drawable.event_more_sel, brandcolor));
		imgMore.setOnClickListener(this);
		getView().findViewById(R.id.llHeader).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		// The Edit button belongs to the host activity, so it is hidden here or it would stay on
		// screen after this fragment is gone.
		if (imgEdit.getVisibility() == View.VISIBLE) {
			imgEdit.setVisibility(View.GONE);
		}
		super.onDestroy();
	}

	/**
	 * Reapplies the current configuration before starting the server fetch.
	 */
	private void ExecuteEvent(String lastDate) {
		if (getContext() != null) {
			onConfigurationChanged(getContext().getResources().getConfiguration());
		}
		getResourceLibraryData(lastDate);
	}

	@Override
	public void onClick(View v) {
		HideKeyBoard();
		switch (v.getId()) {
		// Enters delete mode. Bind rebuilds the adapter so every row shows its checkbox.
		case R.id.imgEdit:
			inDeleteMode = true;
			imgEdit.setVisibility(View.GONE);
			imgCancel.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.LLDelete).setVisibility(View.VISIBLE);
			IDs.clear();
			Bind();
			break;
		case R.id.imgMore:
			// Sorting is offered only when the resource table has at least one row.
			GetResLibDB rldb = new GetResLibDB(getContext());
			int count = rldb.GetCount();
			rldb.close();
			if (count > 0)
				startSortFilterActivity();
			else
				ShowAlert(getMessage(getContext(), "noRecordForSort"));
			break;
		// R.id.imgSave is the button held in imgCancel, so this case leaves delete mode. Other
		// cases call imgCancel.performClick to reach it.
		case R.id.imgSave:
			inDeleteMode = false;
			imgCancel.setVisibility(View.GONE);
			getView().findViewById(R.id.LLDelete).setVisibility(View.GONE);
			IDs.clear();
			Bind();
			break;
		case R.id.txtDelete:
			// Joins the selected IDs with commas, for example ["12", "15"] gives "12,15". The
			// HasValue check keeps a comma from being placed before the first ID.
			String ID = "";
			if (IDs.size() > 0) {
				for (String s : IDs) {
					if (CommonFunctions.HasValue(ID)) {
						ID = ID + ",";
					}
					ID = ID + s;
				}
				GetResLibDB rp = new GetResLibDB(getContext());
				rp.deleteDownloadedFiles(null, ID);
				rp.close();
				// After the local delete, the change is synced and delete mode ends with a rebind.
				callManageUserWS();
				imgCancel.performClick();
			} else
				ShowAlert(getMessage(getContext(), "resourceDeleteZero"));
			break;
		case R.id.txtDeleteAll:
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(getMessage(getContext(), "alertTitle"));
			dialog.setMessage(getMessage(getContext(), "deleteAllResources"));
			dialog.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GetResLibDB rp = new GetResLibDB(getContext());
					// Delete All deletes downloads for every row in the current query, using the
					// same tab, search, category and sort as the visible list.
					Cursor c = rp.GetResources(Search, CurrentTab, currentCategory, currentSubCategory, currentSortByType, currentSortBy);
					rp.deleteDownloadedFiles(c, "");
					rp.close();
					callManageUserWS();
					imgCancel.performClick();

				}
			});
			dialog.setNegativeButton(getMessage(getContext(), "APP_No"), null);
			dialog.show();
			break;
		}
	}

	@Override
	public void onMenuClick(int id) {
		super.onMenuClick(id);
	}

	/**
	 * All five requests share one WSResponce, and startDrawing runs once they finish. The user
	 * sync runs as a separate background request.
	 */
	private void getResourceLibraryData(String lastDate) {
		WSResponce ws = new WSResponce(getContext());
		ws.AddRequest(getResLib(lastDate));
		ws.AddRequest(getResLibCategories(lastDate));
		ws.AddRequest(getResLibSubCategories(lastDate));
		ws.AddRequest(getMainCategories());
		ws.AddRequest(getSubCategories());
		ws.SetRunnableResponce(startDrawing);
		ws.Start();
		callManageUserWS();

	}

	/**
	 * The date "1900-01-01" means a full reload. An existing table is marked to be emptied before
	 * insert, and only rows with TO_DELETE=0 are asked for.
	 */
	private WSRequest getResLib(String lastDate) {
		GetResLibDB rldb = new GetResLibDB(getContext());
		if (lastDate.equalsIgnoreCase("1900-01-01") && rldb.GetCount() > 0)
			rldb.DeleteAllBeforeInsert = true;
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
		String strSearch;
		if (lastDate.equalsIgnoreCase("1900-01-01"))
			strSearch = "TO_DELETE=0";
		else
			strSearch = "LAST_UPDATED>" + lastDate;
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetResLib), strSearch, "");
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		wsreq.SetdatabaseObj(rldb);
		return wsreq;
	}

	private WSRequest getResLibCategories(String lastDate) {
		ResLibCategoriesDB rlcdb = new ResLibCategoriesDB(getContext());
		if (lastDate.equalsIgnoreCase("1900-01-01") && rlcdb.GetCount() > 0)
			rlcdb.DeleteAllBeforeInsert = true;
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
		// Categories use the same rule as resources: the table is emptied only on a full reload of
		// a non-empty table.
		String param = CommonFunctions.getResLibCatParam(lastDate);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.getResLibCategories), "", param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		wsreq.SetdatabaseObj(rlcdb);
		return wsreq;
	}

	private WSRequest getResLibSubCategories(String lastDate) {
		ResLibSubCategoriesDB rlscdb = new ResLibSubCategoriesDB(getContext());
		if (lastDate.equalsIgnoreCase("1900-01-01") && rlscdb.GetCount() > 0)
			rlscdb.DeleteAllBeforeInsert = true;
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
		String param = CommonFunctions.getResLibCatParam(lastDate);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.getResLibSubCategories), "", param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		wsreq.SetdatabaseObj(rlscdb);
		return wsreq;
	}

	/**
	 * Main and sub categories always replace their whole table, since no date filter is sent.
	 */
	private WSRequest getMainCategories() {
		SharingLibCategoriesDB slcdb = new SharingLibCategoriesDB(getContext());
		slcdb.DeleteAllBeforeInsert = true;
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.getResCategories), "", "");
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		wsreq.SetdatabaseObj(slcdb);
		return wsreq;
	}

	private WSRequest getSubCategories() {
		SharingLibSubCategoriesDB slscdb = new SharingLibSubCategoriesDB(getContext());
		slscdb.DeleteAllBeforeInsert = true;
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.getResSubCategories), "", "");
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		wsreq.SetdatabaseObj(slscdb);
		return wsreq;
	}

	/**
	 * Setting adapter to null makes RebindData build a new ListAdapter, so its section letters and
	 * AlphabetIndexer match the current sort.
	 */
	public void Bind() {
		ChangeFontSize = false;
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		listview.setSelectionAfterHeaderView();
		adapter = null;
		RebindData();
	}

	/**
	 * Reuses the existing adapter by swapping its cursor. Only Bind forces a new adapter.
	 */
	public void RebindData() {
		GetResLibDB rp = new GetResLibDB(getContext());
		Cursor c = rp.GetResources(Search, CurrentTab, currentCategory, currentSubCategory, currentSortByType, currentSortBy);
		// Runs before the adapter is built, so titleDescPosList is ready when fast scroll asks for
		// positions.
		setPositionForSection(c);
		if (adapter == null) {
			adapter = new ListAdapter(getContext(), c);
			listview.setAdapter(adapter);
		} else
			adapter.changeCursor(c);

		// Edit is offered only on the Downloaded tab, when there are rows and delete mode is not
		// already on.
		if (adapter != null && adapter.getCursor() != null && adapter.getCursor().getCount() > 0 && !inDeleteMode && CurrentTab == downloadedTab)
			imgEdit.setVisibility(View.VISIBLE);
		else
			imgEdit.setVisibility(View.GONE);

		listview.changeCursor();
		// On an empty result, the message depends on the case. A search gives "no result", and
		// otherwise it depends on the tab. The search bar stays visible only while a search is
		// active.
		if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1) {

			String Message;
			if (CommonFunctions.HasValue(Search))
				Message = getMessage(getContext(), "APP_No_Result");
			else
				Message = getMessage(getContext(), CurrentTab == allTab ? "noRecord" : CurrentTab == favouriteTab ? "noFavoriteRecord" : "noDownloadedRecord");

			listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
			listview.SetNoItemMessage(Message);
		}
	}

	// For the descending title sort, records the first list position of each letter Z..A for the fast-scroll index
	private void setPositionForSection(Cursor c) {
		// Only the descending title sort uses this table. Other sorts rely on AlphabetIndexer in
		// ListAdapter.
		if (c != null) {
			if (c.moveToFirst()) {
				if (isSortByTitleDesc()) {
					titleDescPosList.clear();
					// Section 0 is "#", which always maps to the first row.
					titleDescPosList.add(0);
					String GroupCurr, GroupLast;
					int alphabet = 0;
					do {
						GroupCurr = MainDB.getString(c, "TITLE");
						if (CommonFunctions.HasValue(GroupCurr))
							GroupCurr = GroupCurr.trim().substring(0, 1).toUpperCase();
						else
							GroupCurr = "";
						// Looks at the previous row to detect where a new first letter starts,
						// then moves back to the current row.
						if (c.moveToPrevious()) {
							GroupLast = MainDB.getString(c, "TITLE");
							if (CommonFunctions.HasValue(GroupLast))
								GroupLast = GroupLast.trim().substring(0, 1).toUpperCase();
							else
								GroupLast = "";
							c.moveToNext();
							// A letter already seen is skipped. A leading character that is not A
							// to Z adds nothing.
							if (Arrays.asList(sections).contains(GroupCurr) && !GroupCurr.equals(GroupLast))
								alphabet = addPosition(c, GroupCurr, alphabet);
							// On the last row, every letter not yet reached points at the position
							// after the last row. The next moveToPrevious returns the cursor to
							// the last row, so the while test ends the loop.
							if (!c.moveToNext())
								for (int j = alphabet; j < 26; j++)
									titleDescPosList.add(c.getPosition());

							c.moveToPrevious();
						} else {
							// First row: moveToPrevious left the cursor before the start, so it
							// moves back onto row 0 before recording its letter.
							c.moveToNext();
							if (Arrays.asList(sections).contains(GroupCurr))
								alphabet = addPosition(c, GroupCurr, alphabet);
						}
					} while (c.moveToNext());
					// Leaves the cursor at the start for the adapter.
					c.moveToFirst();
				}
			}
		}
	}

	// Fills skipped letters up to GroupCurr with the current position and returns the next letter index
	private int addPosition(Cursor c, String GroupCurr, int alphabet) {
		// Letters passed over before GroupCurr get the same position as GroupCurr. For example,
		// with alphabet 0 and "X" at row 0, it adds 0 for Z, Y and X and returns 3. Then "M" at
		// row 4 adds 4 for W through M and returns 14.
		for (; alphabet < 26; alphabet++) {
			if (sections[alphabet].equalsIgnoreCase(GroupCurr)) {
				titleDescPosList.add(c.getPosition());
				alphabet++;
				break;
			} else
				titleDescPosList.add(c.getPosition());
		}
		return alphabet;
	}

	/**
	 * True only for title order with the descending flag.
	 */
	boolean isSortByTitleDesc() {
		return currentSortByType == byTitle && currentSortBy == byDESC;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (CommonFunctions.isTablet(getContext()))
			dismiss();
		super.onCancel(dialog);
	}

	@Override
	public boolean performBack() {
		boolean z;
		// In delete mode, Back leaves delete mode instead of closing the screen.
		if (inDeleteMode) {
			imgCancel.performClick();
			z = true;
		} else {
			z = super.performBack();
		}
		return z;
	}

	public class ListAdapter extends CursorAdapter implements SectionIndexer {
		/**
		 * Section letters for the fast-scroll index and the row headers. "#" comes first so that
		 * titles not starting with a letter group under it.
		 */
		public String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c) {
			super(context, c, false);
			// An indexer is built only for a non-empty cursor sorted by title. Otherwise the
			// section methods below return 0 or null.
			if (c != null && c.getCount() > 0 && currentSortByType == byTitle) {
				if (isSortByTitleDesc())
					sections = "#ZYXWVUTSRQPONMLKJIHGFEDCBA";
				else
					sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("TITLE") : -1, sections);
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.res_lib_list_item, parent, false);
			return retView;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			int i = 0;
			// For descending title order, positions come from titleDescPosList. An index outside
			// that list falls back to 0.
			if (mAlphabetIndexer != null && isSortByTitleDesc()) {
				try {
					i = titleDescPosList.get(sectionIndex);
				} catch (Exception e) {

				}
			} else
				i = mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);

			return i;
		}

		@Override
		public int getSectionForPosition(int position) {
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return mAlphabetIndexer == null ? null : mAlphabetIndexer.getSections();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void bindView(View view, Context context, final Cursor cursor) {
			// Captured before the header logic moves the cursor, then used for the view id below.
			int pos = cursor.getPosition();
			String Logo = "";

			GetResLibDB rp = new GetResLibDB(getContext());
			final GetResLib resLibObj = rp.cursorToObj(cursor);
			rp.close();

			String title = resLibObj.TITLE;
			if (CommonFunctions.HasValue(resLibObj.THUMBNAIL))
				Logo = resLibObj.THUMBNAIL;

			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			TextView txtLastUpdateDate = (TextView) view.findViewById(R.id.txtLastUpdateDate);
			ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);
			ImageView imgLock = (ImageView) view.findViewById(R.id.imgLock);
			ImageView llFav = (ImageView) view.findViewById(R.id.llFav);
			ImageView imgNew = (ImageView) view.findViewById(R.id.imgImageNew);
			ImageView imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
			ImageView imageCheck = (ImageView) view.findViewById(R.id.imageCheck);
			TextView txtHeader = (TextView) view.findViewById(R.id.txtListHeader);
			TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);

			if (CommonFunctions.HasValue(resLibObj.DESCRIPTION)) {
				txtDesc.setText(resLibObj.DESCRIPTION);
				txtDesc.setVisibility(View.VISIBLE);
			} else
				txtDesc.setVisibility(View.GONE);

			if (MainDB.getBoolean(cursor, FAVOURITE))
				llFav.setImageResource(R.drawable.news_saved);
			else
				llFav.setImageResource(R.drawable.news_save);

			ChangeImageColor(llFav);
			llFav.setVisibility(CurrentTab == downloadedTab ? View.GONE : View.VISIBLE);

			// A header shows above a row when its group differs from the previous row's group. The
			// cursor steps back to read that row and then forward to restore its position. For
			// example, "apple", "Avocado", "banana" give header "A", no header, then header "B".
			String GroupCurr = "", GroupLast;
			boolean add = false;
			if (currentSortByType == byTitle) {
				String sortBy = MainDB.getString(cursor, "TITLE");
				if (CommonFunctions.HasValue(sortBy))
					GroupCurr = CommonFunctions.convertStringToUpperCase(sortBy.trim().substring(0, 1));
				// A first character not in the adapter's section string is grouped under "#".
				if (!sections.contains(GroupCurr))
					GroupCurr = "#";

				if (cursor.moveToPrevious()) {
					GroupLast = MainDB.getString(cursor, "TITLE");
					if (CommonFunctions.HasValue(GroupLast))
						GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast.trim().substring(0, 1));
					else
						GroupLast = "";
					if (!sections.contains(GroupLast))
						GroupLast = "#";

					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;

				} else
					add = true;
			} else if (currentSortByType == byDate) {
				// Date order groups rows by year and month name of LAST_UPDATED.
				String DateFormat = "yyyy, MMMM";
				GroupCurr = CommonFunctions.convertDateToString(DateFormat, resLibObj.LAST_UPDATED);
				if (cursor.moveToPrevious()) {
					GroupLast = CommonFunctions.convertDateToString(DateFormat, MainDB.getDate(cursor, "LAST_UPDATED"));
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else
					add = true;
			} else if (currentSortByType == byResourceType) {
				// Resource-type order groups rows by the raw RESOURCE_TYPE value.
				GroupCurr = MainDB.getString(cursor, "RESOURCE_TYPE");
				if (cursor.moveToPrevious()) {
					GroupLast = MainDB.getString(cursor, "RESOURCE_TYPE");
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else
					add = true;
			}

			if (add) {
				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(MainFragment.brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			} else
				txtHeader.setVisibility(View.GONE);

			txtTitle.setText(title);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 3);
			// When the resource is new, " - " is appended so the text runs into the "new" image
			// shown next to it.
			txtLastUpdateDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(), resLibObj.LAST_UPDATED) + (resLibObj.ISNEW ? " - " : ""));
			imageLoader.displayImage(Logo, imgImage, options, null);
			imgNew.setVisibility(resLibObj.ISNEW ? View.VISIBLE : View.GONE);

			// The download mark shows only when the file is on disk and flagged as downloaded. It
			// is hidden on the Downloaded tab, where every row already qualifies.
			if (resLibObj.RESOURCE_PATH.exists() && resLibObj.DOWNLOADED && CurrentTab != downloadedTab)
				imgDownload.setVisibility(View.VISIBLE);
			else
				imgDownload.setVisibility(View.GONE);

			imgLock.setVisibility(resLibObj.IS_LOCKED ? View.VISIBLE : View.GONE);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setTag(resLibObj);
			view.setId(pos + 500);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In delete mode a tap toggles selection and redraws the rows. Otherwise it
					// opens or downloads the resource.
					if (inDeleteMode) {
						DoItemSelection(resLibObj.RESOURCE_ID);
						adapter.notifyDataSetChanged();
					} else {
						performOnClickImage((GetResLib) v.getTag());
					}
				}
			});

			view.setTag(resLibObj);
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long press on a downloaded resource asks whether to download it again. Yes
					// sets downloadFile so openDocument skips the local copy.
					ResourceLibActivity.this.resLibObj = (GetResLib) v.getTag();
					if (ResourceLibActivity.this.resLibObj.DOWNLOADED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle(getMessage(getContext(), "alertTitle"));
						builder.setMessage(getMessage(getContext(), "reDownloadUpFile"));
						builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadFile = true;
								performDownloadFIle();
							}
						});
						builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
						builder.show();
					} else
						performOnClickImage((GetResLib) v.getTag());
					return true;
				}
			});

			llFav.setTag(resLibObj);
			llFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The favourite icon flips the FAVOURITE flag for its own row's resource.
					ResourceLibActivity.this.resLibObj = (GetResLib) v.getTag();
					UpdateResourceStatus(FAVOURITE);
				}
			});

			if (inDeleteMode) {
				// Selected rows get a grey background and a checked box. Other rows keep the
				// transparent background set above.
				if (IDs.contains(resLibObj.RESOURCE_ID)) {
					imageCheck.setSelected(true);
					view.setBackgroundColor(Color.parseColor("#D9D9D9"));
				} else
					imageCheck.setSelected(false);
				imageCheck.setVisibility(View.VISIBLE);
			} else
				imageCheck.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles an ID, so a second tap on the same row removes it from the selection.
	 */
	void DoItemSelection(String ID) {
		if (IDs.contains(ID))
			IDs.remove(ID);
		else
			IDs.add(ID);
	}

	/**
	 * The resource currently being acted on. Click, long click and favourite handlers set it.
	 * performDownloadFIle, openDocument, download, onCompleted and UpdateResourceStatus read it.
	 */
	GetResLib resLibObj;

	void performOnClickImage(GetResLib resource) {
		// An entry in DownloadingFiles for this resource ID means a download is already running,
		// so no second one is started.
		if (Constants.DownloadingFiles.get(Integer.parseInt(resource.RESOURCE_ID)) != null) {
			ShowAlert(getMessage(getContext(), "APP_File_AlreadyDwld"));
		} else {
			resLibObj = resource;
			SubCode = getSubCodeValue(resLibObj, resLibObj.RESOURCE_ID);
			final File f = resLibObj.RESOURCE_PATH;
			// For a new version of a file already on disk, Yes downloads it again and No opens the
			// existing copy.
			if (resLibObj.ISNEW && f.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(getMessage(getContext(), "alertTitle"));
				builder.setMessage(getMessage(getContext(), "alertNewLibFile"));
				builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadFile = true;
						performDownloadFIle();
					}
				});
				builder.setNegativeButton(getMessage(getContext(), "APP_No"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openFileInApp(resLibObj.RESOURCE_PATH);
					}
				});
				builder.show();
			} else {
				performDownloadFIle();
			}
		}
	}

	void performDownloadFIle() {
		// Unlocked resources open or download directly. A locked resource sends a guest to login
		// with request code 2013, and shows an alert to a logged-in user.
		if (!resLibObj.IS_LOCKED) {
			openDocument(true);
		} else if (!CommonFunctions.HasValue(GetUserID())) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			getActivity().startActivityForResult(intent, 2013);
		} else {
			ShowAlert(getMessage(getContext(), "APP_RL_DOC_ALERT"));
		}
	}

	/**
	 * Sets up the builder two ways. A URL containing "http" gets OK to open it and Cancel. Any
	 * other URL, or the member-only message when there is none, gets a single OK.
	 */
	void alertDialog(android.app.AlertDialog.Builder builder, final String URL, final String Module, String message) {
		if (CommonFunctions.HasValue(URL) && URL.contains("http")) {
			builder.setPositiveButton(getMessage(getContext(), "APP_OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openURL(URL, Module);
				}
			});
			builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
			builder.setMessage(message);
		} else {
			if (CommonFunctions.HasValue(URL))
				builder.setMessage(URL);
			else
				builder.setMessage(getMessage(getContext(), "memberOnlyResource"));
			builder.setNeutralButton(getMessage(getContext(), "APP_OK"), null);
		}

	}

	void openURL(String URL, String Module) {
		// Both placeholders are replaced with the user's ENID before the analytic is sent and the
		// link is opened.
		URL = URL.replace("[ENID]", "" + GetUserENID()).replace("U_S_E_R_I_D", "" + GetUserENID());
		SendAnalytic(Module, "", "");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivity(intent);
	}

	void openDocument(boolean download) {
		final File f = resLibObj.RESOURCE_PATH;
		// The flag is cleared here, so a forced re-download applies to this one call only.
		boolean reDownload = downloadFile;
		downloadFile = false;
		if (f.exists() && resLibObj.DOWNLOADED && !reDownload) {
			openFileInApp(f);
		} else if (download) {
			final String fileType = resLibObj.RESOURCE_TYPE;
			// Audio and video offer a streamed preview from RESOURCE_URL, with spaces encoded as
			// %20, besides the download option.
			if (fileType.equalsIgnoreCase("AUDIO") || fileType.equalsIgnoreCase("VIDEO")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(getMessage(getContext(), "alertTitle"));
				builder.setMessage(getMessage(getContext(), "alertMediaFile"));
				builder.setPositiveButton(getMessage(getContext(), "APP_Preview"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intentUrl = new Intent(Intent.ACTION_VIEW);
							if (fileType.equalsIgnoreCase("AUDIO"))
								intentUrl.setDataAndType(Uri.parse(resLibObj.RESOURCE_URL.replace(" ", "%20")), "audio/*");
							else
								intentUrl.setDataAndType(Uri.parse(resLibObj.RESOURCE_URL.replace(" ", "%20")), "video/*");
							startActivity(intentUrl);
						} catch (ActivityNotFoundException e) {
							ShowAlert(getMessage(getContext(), "APP_No_app_found"));
						}
					}
				});

				builder.setNeutralButton(getMessage(getContext(), "APP_Download"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadFile();
					}
				});
				builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
				builder.show();
			} else
				DownloadFile();
		} else if (!CommonFunctions.checkNetworkRechability(getContext())) {
			ShowAlert(getMessage(getContext(), "internetUnavailable"));
		}
	}

	void DownloadFile() {
		if (!CommonFunctions.checkNetworkRechability(getContext())) {
			ShowAlert(getMessage(getContext(), "internetUnavailable"));
		} else if (!CommonFunctions.checkWifiNetwork(getContext()) && Float.parseFloat(resLibObj.FILE_SIZE) > 10) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(getMessage(getContext(), "alertTitle"));
			builder.setMessage(getMessage(getContext(), "largeFileWithoutWifi"));
			builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					download();
				}
			});
			builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
			builder.show();
		} else
			download();
	}

	void download() {
		File f = resLibObj.RESOURCE_PATH;
		// The task saves into RESOURCE_PATH and is keyed by the resource ID. This fragment
		// receives its onCompleted or onError.
		DownloadTask downloadTask = new DownloadTask(getContext(), f, 0, Integer.parseInt(resLibObj.RESOURCE_ID));
		downloadTask.SetListner(this);
		downloadTask.execute(resLibObj.RESOURCE_URL);
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void oncancel() {
	}

	@Override
	public void onCompleted(File f) {
		// Marks the resource as downloaded, rebinds and syncs through UpdateResourceStatus, then
		// opens the file.
		UpdateResourceStatus(DOWNLOADED);
		openFileInApp(f);
	}

	void openFileInApp(File f) {
		if (f.exists()) {
			// HTML resources open in the in-app web view. Other types go to an outside app chosen
			// by the MIME type of the file extension.
			if (resLibObj.RESOURCE_TYPE.equalsIgnoreCase("HTML")) {
				openURLInWebView(Uri.fromFile(f).toString(), resLibObj.TITLE);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
					String type = "";
					if (extension != null)
						type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					intent.setDataAndType(Uri.fromFile(f), type);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ShowAlert(getMessage(getContext(), "APP_No_app_found"));
				}
			}
		} else
			ShowAlert(getMessage(getContext(), "fileNotFound"));
	}

	@Override
	public void onError() {
		Toast.makeText(getContext(), getMessage(getContext(), "App_Error_dowloading"), Toast.LENGTH_LONG).show();
	}

	@Override
	public void PerformLogin() {
		// Login and logout clear the local flag and reload the whole library and categories from
		// the server.
		BindFromLocal = false;
		ExecuteEvent("1900-01-01");
		super.PerformLogin();
	}

	@Override
	public void PerformLogout() {
		BindFromLocal = false;
		ExecuteEvent("1900-01-01");
		super.PerformLogout();
	}

	@Override
	public void OnTabClick(int Tab) {
		switch (Tab) {
		case 0:
			// Tab 0 opens the category filter, but only when categories are stored.
			ResLibCategoriesDB rlcdb = new ResLibCategoriesDB(getContext());
			int count = rlcdb.GetCount();
			rlcdb.close();
			if (count > 0)
				startCategoryFilterActivity();
			else
				ShowAlert(getMessage(getContext(), "noRecord"));
			break;
		case 1:
			// Switching to All or Favorites ends delete mode first. The Downloaded case leaves it
			// on, since Edit is offered only there.
			if (imgCancel.getVisibility() == View.VISIBLE)
				imgCancel.performClick();
			// The All tab fetches from the server until one fetch has finished, starting from the
			// stored date or a full load.
			if (BindFromLocal)
				Bind();
			else
				ExecuteEvent(AppSharedPref.getString("RES_LIB_LAST_DATE", "1900-01-01"));
			break;
		case 2:
			if (imgCancel.getVisibility() == View.VISIBLE)
				imgCancel.performClick();
			CurrentTab = favouriteTab;
			Bind();
			break;
		case 3:
			CurrentTab = downloadedTab;
			Bind();
			break;
		}
	}

	/**
	 * Passes the current selection so the filter screen can show it. The result comes back in
	 * onActivityResult with request code 500.
	 */
	private void startCategoryFilterActivity() {
		Intent intent = new Intent(getContext(), ResourceLibCatFilter.class);
		intent.putExtra("Category ID", currentCategory);
		intent.putExtra("Category Desc", currentCategoryDesc);
		intent.putExtra("SubCategory ID", currentSubCategory);
		intent.putExtra("SubCategory Desc", currentSubCategoryDesc);
		startActivityForResult(intent, 500);
	}

	/**
	 * Passes the current sort so the sort screen can show it. The result comes back with request
	 * code 501.
	 */
	private void startSortFilterActivity() {
		Intent intent = new Intent(getContext(), ResourceLibSortFilter.class);
		intent.putExtra("Sortby ID", currentSortBy);
		intent.putExtra("Sortby Desc", currentSortByDesc);
		intent.putExtra("SortbyType ID", currentSortByType);
		intent.putExtra("SortbyType Desc", currentSortByTypeDesc);
		startActivityForResult(intent, 501);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Missing extras fall back to the same values the fields start with.
				currentCategory = data.getIntExtra("Category ID", -1);
				currentCategoryDesc = data.getStringExtra("Category Desc");
				currentSubCategory = data.getIntExtra("SubCategory ID", -1);
				currentSubCategoryDesc = data.getStringExtra("SubCategory Desc");
			}
			// Bind, not RebindData, so a new adapter picks up the new filter or sort letters.
			Bind();
		} else if (requestCode == 501 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				currentSortBy = data.getIntExtra("Sortby ID", 1);
				currentSortByDesc = data.getStringExtra("Sortby Desc");
				currentSortByType = data.getIntExtra("SortbyType ID", 2);
				currentSortByTypeDesc = data.getStringExtra("SortbyType Desc");
			}
			Bind();
		}
	}

	public void UpdateResourceStatus(String Column) {
		ManageUserResDB db = new ManageUserResDB(getContext());
		// An existing row is updated and a missing one is inserted with only the chosen flag set.
		Cursor c = db.FetchResExists(resLibObj.RESOURCE_ID);
		if (c.getCount() > 0) {
			c.moveToFirst();
			if (Column.equalsIgnoreCase(FAVOURITE)) {
				db.updateStatus(resLibObj.RESOURCE_ID, !MainDB.getBoolean(c, FAVOURITE), Column);
				// isFavouritedChange flips on each tap, so two taps before an upload leave it
				// false.
				db.updateStatus(resLibObj.RESOURCE_ID, MainDB.getBoolean(c, "isFavouritedChange") ? false : true, "isFavouritedChange");
			} else {
				// Downloads are only ever set on here. Both the flag and its change marker become
				// true.
				db.updateStatus(resLibObj.RESOURCE_ID, true, Column);
				db.updateStatus(resLibObj.RESOURCE_ID, true, "isDownloadedChange");
			}
		} else {
			db.favDownloadedInsert(resLibObj.RESOURCE_ID, Column.equalsIgnoreCase(FAVOURITE), Column.equalsIgnoreCase(DOWNLOADED));
		}
		db.cursorDeactivate(c);
		db.close();
		// The list is refreshed from the database first, then the change is sent to the server.
		RebindData();
		callManageUserWS();
	}

	void callManageUserWS() {
		ManageUserResDB manageUserResParser = new ManageUserResDB(getContext());
		// Syncs only with a network connection and a logged-in user. Otherwise the database object
		// is closed unused.
		if (CommonFunctions.checkNetworkRechability(getContext()) && CommonFunctions.HasValue(GetUserID())) {
			// When the stored rows belong to another user, they are wiped and the sync date is
			// dropped.
			if (!manageUserResParser.getUserIdFromDB().equalsIgnoreCase(GetUserID())) {
				manageUserResParser.DeleteUserRecords();
				AppSharedPref.remove("FEV_DOWN_LAST_UPDATED_DATE");
			}
			AppSharedPref.getString("FEV_DOWN_LAST_UPDATED_DATE", "1900-01-01");
			// Only records not yet uploaded are sent. startManageUserRes handles the reply.
			String Xml = manageUserResParser.FetchNotUploadedFavResForUser();
			WSResponce WS = new WSResponce(getContext());
			WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", startManageUserRes, WSResponce.METHOD_POST);
			String requestBody = CommonFunctions.getRequestBody(getString(R.string.manageUserResources), "", "", Xml);
			wrSession.AddParameters("request body", requestBody);
			wrSession.SetUploadJsonResponce(true);
			wrSession.SetdatabaseObj(manageUserResParser);
			WS.AddRequest(wrSession);
			WS.StartInBackGround();
		} else
			manageUserResParser.close();
	}

	@Override
	public LinearLayout GetListParantView() {
		// The list container is LLlist inside this fragment's own layout.
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}

	@Override
	public LinearLayout GetTabView() {
		return null;
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear) {
		// Resets the base class's LastID and rebinds the list from the local database with the
		// inherited Search field.
		LastID = "";
		Bind();
	}

}
