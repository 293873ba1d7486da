/*
 * Shows a company's roster as an alphabetically sectioned list. Each page of members is downloaded
 * from a web service into a local table through CompanyRosterParser, then read back as a cursor.
 * On the first resume the search and page counter are reset and page one is fetched with the table
 * cleared. Later resumes, searches and refreshes only rebind from the local table. The current
 * page number is kept in shared preferences, and the "load more" footer raises it and fetches the
 * next page without clearing, after which startDrawing rebinds the list and scrolls to the first
 * new row.
 */
package com.lanleza.MemberLocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.lanleza.Member.NewMemberProfile;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.CompanyRosterParser;
import com.lanleza.parser.GetMemDirectoryDetailParser;
import com.lanleza.utility.BaseConnectDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CompanyRosterActivity extends BaseConnectDetailFragment{

	/**
	 * Read from the first cursor row in RebindData; the load-more footer is added only while the
	 * stored page number is below this value.
	 */
	private int TOTAL_PAGE = 0;	
	/**
	 * Shared-preference key for the last requested page; resetAll writes 1 and getPageNo falls
	 * back to 1 when it is absent.
	 */
	private static final String SP_PAGE_NO = "downloadedCRPageNo";
	private String companyID;
	private ListAdapter adapter;
	private int position = 0;
	/**
	 * Row count of the last bound cursor. Because RebindData reads it into position before
	 * overwriting it, after load more the list scrolls to the first new row: 20 rows before, 40
	 * after, so the scroll target is row 20.
	 */
	private int totalDownloadedCount = 0;
	/**
	 * Set by the load-more click and cleared at the end of every RebindData, so it affects only
	 * the one rebind that follows that download.
	 */
	private boolean fromLoadMore = false;
	private DisplayImageOptions optionsPro;
	private String module;
	/**
	 * Stays true until RebindData has run once, so only the first onResume resets and downloads.
	 */
	private boolean firstTime = true;
	
	/**
	 * called on Activity Initialized.
	 * @param icicle
	 */
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	
	/**
	 * Configures and returns this same instance rather than a new one; onCreateView reads both
	 * arguments back, so call this before the fragment is shown.
	 */
	public CompanyRosterActivity newInstance(String companyID,String module) {
		Bundle bundle = new Bundle();
		bundle.putString("companyID", companyID);
		bundle.putString("module", module);
		this.setArguments(bundle);
		return this;
	}
	
	/** 
	 * Creates View, For Normal Page And Tablet	
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Directory");
		companyID = getArguments().getString("companyID");
		module  = getArguments().getString("module");

		// Only the exact value "MEMBER_LOCATOR" turns the split 50/50 view off; any other module
		// turns it on, and a null module throws here.
		if(module.equals("MEMBER_LOCATOR")){
			is5050View = false;
		}else{
			is5050View = true;
		}

		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		//Hide Title Bar For This Page
		LinearLayout llTitle = (LinearLayout) v.findViewById(R.id.llTitle);
		llTitle.removeAllViews();
		llTitle.setVisibility(View.GONE);

		// On a tablet outside the member locator, the roster is drawn as a detail pane with its
		// own header instead of the main one.
		if (isTablet && !module.equals("MEMBER_LOCATOR")) {
			//Hide The Main Header Drawing As This is Detail Page
			setHeader = false;
			Set5050ViewDetailHeader(Header);
		}
		else{
			setHeader = true;
			setHeader(Header);
		}
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		optionsPro = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(GetDrawable(R.drawable.icon_profile,brandcolor))
		.showImageOnFail(GetDrawable(R.drawable.icon_profile,brandcolor))
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public void performOncreate() {
		ChangeFontSize = false;
	}
	
	/**
	 * Fetch the Local data And Bind it to UI
	 */
	@Override
	public void onResume() {

		// The first resume clears the search and resets the page to 1, then downloads with the
		// table emptied. Later resumes only rebind, which keeps already downloaded pages and the
		// scroll position.
		if(firstTime){
			resetAll();
			ExecuteEvent(true,"");
		}else{
			RebindData();
		}
		super.onResume();
	}

	public void OnTabClick(int Tab) {}

	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}

	public LinearLayout GetTabView() {
		return null;
	}

	/**
	 * Perform Search On Search Bar
	 */
	public void PerformListSearch(String Search,boolean Clear) {
		// Searching only filters rows already stored locally through FetchAll; it makes no web
		// call.
		this.Search = Search;
		RebindData();
	}

	/**
	 * Excutes Website service Of Get Company Roster
	 * @param deleteAllBeforeInsert 
	 * @param id 
	 */
	@SuppressWarnings("deprecation")
	public void ExecuteEvent(boolean deleteAllBeforeInsert, String id){

		CompanyRosterParser rosterParser = new CompanyRosterParser(getContext());
		// When set, the stored roster is deleted before the response is inserted, so a fresh load
		// does not mix with older pages.
		if(deleteAllBeforeInsert){
			rosterParser.DeleteAllBeforeInsert = true;
			rosterParser.DeleteAll();
		}
		WSResponce ws = new WSResponce(getContext());
		// With an id, one record is requested as page "1" and the reply goes to the inherited
		// connectWS handler. Without one, the current stored page is requested and startDrawing
		// rebinds the list when the reply arrives.
		WSRequest wreq = new WSRequest(Constants.WSUrl + "/GetData", "", CommonFunctions.HasValue(id) ? connectWS : startDrawing, WSResponce.METHOD_POST);
		String param ;
		if(CommonFunctions.HasValue(id)){
			param = CommonFunctions.getCompanyRosterParam(id,companyID,"1");
		}else{
			param = CommonFunctions.getCompanyRosterParam("",companyID,getPageNo() + "");
		}

		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetCompanyRoster, this),"", param);
		wreq.AddParameters("request body", requestBody);
		wreq.SetUploadJsonResponce(true);
		// The parser receives the response and writes it into the local table that RebindData
		// later reads.
		wreq.SetdatabaseObj(rosterParser);
		ws.AddRequest(wreq);
		ws.Start();
	}

	/**
	 * Bind local data to Adapter
	 */
	public void RebindData() {

		try{

			listview.SetNoItemMessage("");
			listview.ShowHideSearchBar(true);
			// The previous load-more footer is removed first, so rebinding never stacks a second
			// footer under the list.
			TextView tv = (TextView)getView().findViewById(R.id.txtLoadMore);
			if(tv != null){
				listview.removeFooterView(tv);
			}

			CompanyRosterParser rp = new CompanyRosterParser(getContext());
			Cursor c = rp.FetchAll(Search);

			// After load more the list jumps to the first newly downloaded row; otherwise it stays
			// at the row the user was viewing.
			if(fromLoadMore){
				position = totalDownloadedCount;
			}else{
				position = (listview.getFirstVisiblePosition() >= 0) ? listview.getFirstVisiblePosition() : 0;
			}

			//Adding Load More Button(Text View)
			if (c != null && c.moveToFirst()) {
				totalDownloadedCount = c.getCount();
				TOTAL_PAGE = MainDB.getInt(c, "TOTAL_PAGE");
				// The footer appears only when more pages remain and no search is active. For
				// example, page 2 of 5 shows it, while page 5 of 5, or any search, hides it.
				if(getPageNo() < TOTAL_PAGE && !CommonFunctions.HasValue(Search)){
					listview.addFooterView(getTextView());
				}
			}

			adapter = new ListAdapter(getContext(), c);
			listview.setAdapter(adapter);
			// With no rows, the count is zeroed and the no-result message shown. The search bar
			// stays visible only if a search produced the empty result, so the user can change it.
			if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1) {

				totalDownloadedCount = 0;
				listview.SetNoItemMessage(getMessage(getContext(), "APP_No_Result"));
				listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));

				if (isTablet) addview(null);
			} else {
				listview.setSelection(position);
			}

		}catch(Exception e){}
		// Both flags are cleared even when binding threw, because the catch above swallows the
		// error.
		fromLoadMore = false;
		firstTime = false;
	}

	@Override
	public void refreshPage() {
		super.refreshPage();
		RebindData();
	}

	/**
	 * Runs when the roster download finishes: clears the inherited Response text and redraws the
	 * list from the local table.
	 */
	private RunnableResponce startDrawing = new RunnableResponce() {
		public void run() {
			Response = "";
			RebindData();
		}
	};

	/**
	 * Load More Button click Event-
	 * Executes The Company Roster service ,from Next Page
	 * @return
	 */
	private TextView getTextView() {
		TextView textView = new TextView(getContext());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setPadding(CommonFunctions.convertDpToPixel(15, getContext()), CommonFunctions.convertDpToPixel(15, getContext()), CommonFunctions.convertDpToPixel(15, getContext()), CommonFunctions.convertDpToPixel(15, getContext()));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setText(getMessage(getContext(), "APP_LoadMore"));
		textView.setTextColor(brandcolor);
		textView.setId(R.id.txtLoadMore);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the next rebind as a load more, stores the next page number, and downloads
				// without deleting, so the new page is appended to the stored rows.
				fromLoadMore = true;
				AppSharedPref.putInt(SP_PAGE_NO, getPageNo()+1);
				ExecuteEvent(false,"");
			}
		});
		return textView;
	}

	/**
	 * Shows the profile of the selected record in the detail view
	 * @param userInfo
	 */
	void addview(UserInfo userInfo) {

		if (userInfo == null) return;
		// Opens the tapped member's profile in the detail area; a null record, as passed when the
		// list is empty, does nothing.
		ShowDetailView(new NewMemberProfile().newInstance(userInfo.ID,userInfo.IS_COMPANY_RECORD,"COMPANY_ROSTER"),getMessage(getContext(), "APP_Profile"), true);
	}

	/**
	 * Normal Custom Adapter For Show ListView
	 */
	class ListAdapter extends CursorAdapter implements SectionIndexer {

		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c) {
			super(context, c, false);

			if (c != null && c.getCount() > 0) {
				// Sections are built from the sortcolumn values with "?" as the first section. The
				// indexer exists only when the cursor has rows; otherwise the section methods
				// below return 0 or null.
				mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("sortcolumn") : -1, "?ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);

			return retView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The row position is taken before the header check below moves the cursor.
			int pos = cursor.getPosition();
			UserInfo DirItem = GetMemDirectoryDetailParser.UserCursorToObj(cursor);

			TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
			ImageView imgUser = (ImageView) view.findViewById(R.id.imgUser);
			ImageView imgConnect = ((ImageView) view.findViewById(R.id.imgConnect));
			TextView txtDesc = (TextView)view.findViewById(R.id.txtDesc);
			TextView txtLine3 = (TextView)view.findViewById(R.id.txtLine3);

			txtUserName.setText(DirItem.FULL_NAME);
			txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize+2);

			imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile,MainFragment.brandcolor));

			if(CommonFunctions.HasValue(DirItem.cPICTURE))
			{

				// Image URLs ending in the generic placeholder name are loaded with
				// overrideColorImage; every other URL is loaded with the plain profile options.
				if (DirItem.cPICTURE.endsWith("/no-image-person.png")) {
					imageLoader.displayImage(DirItem.cPICTURE, imgUser,
							optionsPro,overrideColorImage);
				}else{
					imageLoader.displayImage(DirItem.cPICTURE, imgUser, optionsPro);
				}
			}
			

			setTextOrHide(txtDesc, DirItem.LIST_LINE_2, false);

			if (CommonFunctions.HasValue(DirItem.LIST_LINE_3))
			{
				txtLine3.setText(DirItem.LIST_LINE_3);
				view.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.llLine3).setVisibility(View.GONE);
			}

			if (!isOptOut()) {
				setConnectIcon(imgConnect, DirItem);
			}else{
				imgConnect.setVisibility(View.GONE);
			}

			view.setTag(DirItem);

			// A letter header is shown above a row when the upper-cased first letter of its
			// sortcolumn differs from the previous row's, or when it is the first row. For
			// example, "adams" then "Baker" puts "B" above Baker. A blank sortcolumn gets no
			// header.
			boolean add = false;
			String GroupCurr = "";
			String sortColumn = MainDB.getString(cursor, "sortcolumn");

			if (CommonFunctions.HasValue(sortColumn)) {
				GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn.trim().substring(0, 1));
				if (cursor.moveToPrevious()){
					String lastSort = MainDB.getString(cursor, "sortcolumn");
					String GroupLast = CommonFunctions.HasValue(lastSort) ? CommonFunctions.convertStringToUpperCase(lastSort.substring(0, 1)) : "";
					// The cursor is moved back to the current row, because the adapter keeps using
					// it after bindView returns.
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast)) add = true;
				}else{
					add=true;
				}
			}

			TextView txtHeader = (TextView) view.findViewById(R.id.txtListHeader);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
			view.findViewById(R.id.imageView1).setVisibility(isTablet ? View.GONE : View.VISIBLE);
			if(add)
			{
				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			}else
				txtHeader.setVisibility(View.GONE);

			// The view id is the cursor position offset by 500, so rows get distinct ids.
			view.setId(pos + 500);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfo ID = (UserInfo) v.getTag();
					addview(ID);
				}
			});
			ChangeImageColor((ImageView) view.findViewById(R.id.imageView1));
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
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
	}
	
	/**
	 * Clears the search text and downloaded count and sets the stored page back to 1; it neither
	 * rebinds nor downloads by itself.
	 */
	private void resetAll() {
		Search = "";
		listview.SetSearchText("");
		totalDownloadedCount = 0 ;
		AppSharedPref.putInt(SP_PAGE_NO, 1);
	}
	
	public int getPageNo() {
		return AppSharedPref.getInt(SP_PAGE_NO, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request code 2013 or 2014 resets the search and page counter. The list
		// itself is redrawn only by the rebind on the next resume.
		if((requestCode == 2013 
				|| requestCode == 2014 )
				&& resultCode == Activity.RESULT_OK){
			resetAll();
		}
	}

}
