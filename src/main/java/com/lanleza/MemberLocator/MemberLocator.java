/*
 * Runs the member locator screen, a fragment with a list tab, a map tab and, when the Connect
 * licence is present, a messages tab. Member rows come from a web service, are stored in
 * MemberLocatorDB, and are then read back as a cursor that ListAdapter shows, grouped by first
 * letter, category or distance band. The page number and sort order live in AppSharedPref, so
 * getList, resetAll and the Load more footer all work through that shared state. When a page fetch
 * finishes, performResponce records the day and calls tabClick, which runs OnTabClick again and
 * ends in Bind. Bind reads and then clears the fromLoadMore and isTabChanged flags that the tab
 * and footer code set.
 */
package com.lanleza.MemberLocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lanleza.Connect.MessageDetail;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MemberLocatorDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.Member.NewMemberProfile;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.utility.BaseConnectDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.MapMarker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class MemberLocator extends BaseConnectDetailFragment implements
		View.OnClickListener {
	
	/**
	 * Tab indices follow the order performOncreate adds the tabs: list, map, then messages.
	 */
	private final int ListTab = 0;
	private final int MapTab = 1;
	private final int MessageTab = 2;
	private LinearLayout LLTab;
	/**
	 * Preference key for the day of the last member fetch; OnTabClick and performResponce use the
	 * same literal directly.
	 */
	public static final String SP_MEMLOC = "memLocDay";
	private LinearLayout LLMap,LLPageNo;

	
	private UserInfo user;
	
	/**
	 * Preference key holding the last server page requested; getPageNo falls back to 1 when it is
	 * unset.
	 */
	private static final String SP_PAGE_NO = "downloadedMLPageNo";
	
	/**
	 * Local search text from the list's search bar, used only to filter the cached cursor; getList
	 * sends the separate MemTitle preference to the server.
	 */
	private String Search ="";
	private ImageView imgMore;

	/**
	 * Sort codes stored under SP_CURRENT_SORT and sent to the server; the stored value is only
	 * ever one of these three, which is why passing 3 to resetAllBeforeWSCall forces a refetch.
	 */
	private final int ByTitle = 0;
	private final int ByCategory = 2;
	private final int ByDist = 1;
	
	private static final String SP_CURRENT_SORT = "currentSortBy";
	/**
	 * Sort chosen in memory; it reaches preferences only when resetAll writes it.
	 */
	private int CurrentShort = ByTitle;
	/**
	 * Lets the list tab open the filter screen automatically; onActivityResult clears it so that
	 * this happens only before the first result.
	 */
	private boolean firstTime = true;
	/**
	 * When true, tabClick sends any tab other than the list back to the list tab.
	 */
	private boolean goToList = true;
	/**
	 * Total number of server pages, read from the TOTAL_PAGE column of the first cursor row.
	 */
	private int TOTAL_PAGE = 0;
	/**
	 * Saved first visible row of the members list, restored by Bind.
	 */
	private int position = 0;
	
	/**
	 * Row count from the previous Bind; after Load more it becomes the scroll target, e.g. 500 old
	 * rows means position 500, the first appended row.
	 */
	private int totalDownloadedCount = 0;
	/**
	 * Page size used by performCalc and by the map tab's offset.
	 */
	private int limit = 500;
	private int offset = 0;
	private int currentPage = 1;
	
	/**
	 * Denominator of the page indicator: the server's total, or the local match count converted to
	 * pages while searching.
	 */
	private static int totalPages = 0;
	private TextView txtPageNo;
	/**
	 * Saved first visible row of the messages list.
	 */
	private int msgPosition = 0;
	/**
	 * Tab shown before the current one, read by savePosition.
	 */
	private int prevTab = 0;

	/**
	 * Set by the Load more footer; tells Bind and RetryDialog that the current fetch appends a
	 * page.
	 */
	private boolean fromLoadMore = false;
	private ListAdapter adapter;
	
	private DisplayImageOptions optionsPro;
	private boolean isPageNoNeeded = true;
	/**
	 * Set by savePosition so the next Bind keeps the saved position instead of reading the scroll
	 * offset of the list the previous tab left behind.
	 */
	private boolean isTabChanged = false;

	// Keeps the page indicator in sync with the first visible row
	AbsListView.OnScrollListener srollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// Turns the first visible row into a page, e.g. row 750 with a limit of 500 gives 750/500
		// = 1 plus a remainder, so page 2.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (listview != null && listview.getFirstVisiblePosition() >= 0
					&& !isAdapterNull())
				setPageText(performCalc(listview.getFirstVisiblePosition()));
		}
	};

	public MemberLocator() {
		// Inherited flag marking this screen as restricted to members.
		isMemberRestrictedModule = true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the ads preference before the base onCreate runs.
        AppSharedPref.putBoolean(AppSharedPref.showAdds,false);
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ChangeFontSize = false;
		trackView("Member Locator");
		// The view is inflated without a parent, so full-size layout params are set on it
		// explicitly.
		View v = inflater.inflate(R.layout.member_locator, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		LLTab = (LinearLayout) v.findViewById(R.id.llTabEvents);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Profile image options cache in memory and on disc, and fall back to the profile icon
		// tinted with the brand colour when the URI is empty or loading fails.
		optionsPro = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(
						GetDrawable(R.drawable.icon_profile,
								MainFragment.brandcolor))
				.showImageOnFail(
						GetDrawable(R.drawable.icon_profile,
								MainFragment.brandcolor)).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLListEvents);
	}

	@Override
	public void PerformListSearch(String Search,boolean Clear) {
		this.Search = Search;
		Bind();
	}

	@Override
	public LinearLayout GetTabView() {
		return (LinearLayout) getView().findViewById(R.id.llTabEvents);
	}
	
	@Override
	public void performOncreate() {
		this.listview.ShowHideSearchBar(true);
		this.listview.setOnScrollListener(srollListener);
		goToList = true;
		LLMap = (LinearLayout) getView().findViewById(R.id.LLMap);
		LLPageNo = (LinearLayout) getView().findViewById(R.id.LLPageNo);
		imgMore = (ImageView) getView().findViewById(R.id.imgMore);
		txtPageNo = (TextView) getView().findViewById(R.id.txtPageNo);
		imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort,
				brandcolor));
		imgMore.setOnClickListener(this);
		getView().findViewById(R.id.llTabEvents).setVisibility(View.VISIBLE);
		if (super.NoOfTabs == 0) {
			super.AddTab(R.id.llTabEvents,
					getMessage(getContext(), "APP_Tab_List"), true);
			super.AddTab(R.id.llTabEvents,getMessage(getContext(), "APP_Tab_Map"), false);
			if(isConnectLicenced())
			super.AddTab(R.id.llTabEvents,getMessage(getContext(), "APP_Tab_Messages"), false);
			
			super.AddLine(R.id.llTabEvents);
		}
		else
			tabClick();
		
		// Refreshes the unread badge once the tabs exist.
		updateCount();
	}

	@Override
	public void PerformLogout() {
		// Hides the page bar and search bar and detaches the scroll listener before the base
		// logout runs.
		LLPageNo.setVisibility(View.GONE);
		listview.ShowHideSearchBar(false);
		listview.setOnScrollListener(null);
		super.PerformLogout();
	}
	
	/**
	 * Reopens a tab by index: tab 0 is reopened directly, goToList routes the other tabs to the
	 * list, and otherwise map or messages is reopened, with the map as the final fallback.
	 */
	void tabClick()
	{
		if(CurrentTab==0)
		{
			Tabclicked=true;
			OnTabClick(0);
		}
		else if(goToList)
		{
			PerformTabClick(R.id.llTabEvents,0); 	
		}
		else if(CurrentTab ==1)
			OnTabClick(1);
		else if(CurrentTab ==2 )
			OnTabClick(2 );
		else
			PerformTabClick(R.id.llTabEvents,1); 
	}
	
	/**
	 * Puts the unread message count on the badge of tab 2, but only after the tabs are built
	 * (LLTab has children), then updates the home screen's alert count.
	 */
	private void updateCount(){
		if(isConnectLicenced()){
			MessagesDB mdb=new MessagesDB(getContext());
			int messages=0;
			messages = mdb.GetNewMessageCount(false);
			mdb.close();
			if(LLTab!=null && LLTab.getChildCount()>0)
			super.ShowCount(LLTab,2, messages);
			getHomeInstance().showAlertCount();
		}
	}

	public void Bind() {
		ChangeFontSize = false;
		try {
			// Resets the page bar, the empty message, the search bar and the scroll listener on
			// every bind, since an earlier empty result may have changed them.
			this.LLPageNo.setVisibility(View.GONE);
			listview.SetNoItemMessage("");
			this.listview.ShowHideSearchBar(true);
			this.listview.setOnScrollListener(srollListener);
			this.listview.setSelectionAfterHeaderView();
			Cursor c = null;
			// Removes any existing Load more footer so that at most one is added below.
			TextView tv=(TextView)getView().findViewById(R.id.txtLoadMore);
			if(tv!=null)
				this.listview.removeFooterView(tv);
			if(!inMessage()){
				MemberLocatorDB mdb = new MemberLocatorDB(getContext());
				c =mdb.GetList(Search);
				
				// After Load more, scrolls to the first appended row; otherwise keeps the current
				// scroll unless a tab change already saved a position.
				if(fromLoadMore){
					position = totalDownloadedCount;
				}else{
					if(!isTabChanged)
						position =  this.listview.getFirstVisiblePosition() >= 0 ?  this.listview.getFirstVisiblePosition() : 0;
						
				}	
				
				// moveToFirst ensures TOTAL_PAGE is read from the first row, and also skips the
				// paging setup when there are no rows.
				if (c != null&&c.moveToFirst()) {
					totalDownloadedCount = c.getCount();
					if(CurrentTab == 0 && isPageNoNeeded)
						this.LLPageNo.setVisibility(View.VISIBLE);
					TOTAL_PAGE = MainDB.getInt(c, "TOTAL_PAGE");
					// While searching, pages come from the local match count, e.g. 120 matches
					// gives performCalc(120) = 1, so the indicator reads Page 1 of 1.
					if(CommonFunctions.HasValue(Search)){
						totalPages = performCalc(totalDownloadedCount);
					}else{
						totalPages = TOTAL_PAGE;
					}
					if(listview!=null && (listview.getFirstVisiblePosition() >= 0))
					setPageText(performCalc(listview.getFirstVisiblePosition()));	
						// The footer appears only when there is no search and the last requested
						// page is below the server total, e.g. page 2 of 4.
						if (getPageNo() < TOTAL_PAGE
								&& !CommonFunctions.HasValue(Search))
							listview.addFooterView(getTextView());
					
				}
			}else if(inMessage()){
				MessagesDB cdb = new MessagesDB(getContext());
				c=cdb.getConnectMessageList(Search,false);
				
					if(!isTabChanged)
						msgPosition = this.listview.getFirstVisiblePosition() >= 0 ? this.listview.getFirstVisiblePosition() : 0;
			}
			adapter = new ListAdapter(getContext(), c);
			listview.setAdapter(adapter);
			

			// An empty list tab resets paging to page 1; the search bar stays visible only while
			// there is search text, so the user can still clear it.
			if (isAdapterNull()) {
				if(!inMessage()){
					offset = 0;
					totalDownloadedCount = 0;
					currentPage = 1;
					this.LLPageNo.setVisibility(View.GONE);
				}
				String Message;
				if (CommonFunctions.HasValue(Search)) {
					Message = getMessage(getContext(), "APP_No_Result");
				} else {
					Message = getMessage(getContext(), "noRecord");
				}
				listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
				listview.SetNoItemMessage(Message);
				listview.setOnScrollListener(null);
			} else {
				// Restores the saved scroll of whichever list is showing.
				listview.setSelection(inMessage()?msgPosition:position);
				
			}
		} catch (Exception e) {

		}
		
		// The flags are consumed here, so the next Bind reads the live scroll again.
		updateCount();
		fromLoadMore = false;
		isTabChanged = false;
	}
	
	/**
	 * Converts a count into a 1-based page: 0 gives 1, 500 gives 1, 501 gives 2 and 1001 gives 3.
	 */
	int performCalc(int count){
		int value = count / limit; 
		if(count%limit!=0 || value == 0)
			++value;
		return value;
	}
	
	/**
	 * Also records the page in currentPage, which the map tab uses to pick its slice of rows.
	 */
	void setPageText(int currentPage){
		if(txtPageNo == null){
			txtPageNo = (TextView) getView().findViewById(R.id.txtPageNo);
		}
		txtPageNo.setText("Page "+currentPage+" of "+totalPages);
		this.currentPage = currentPage;
	}

	

	@Override
	public void onResume() {
		// Rebinds, or shows the opt-out message on the messages tab, before the base resume runs.
		performOptout();
		super.onResume();
		if(!inDetail()) {
			if(getHomeInstance() != null
					&&getHomeInstance().findViewById(R.id.imgFilter).getVisibility() != View.VISIBLE)
			getHomeInstance().findViewById(R.id.imgFilter).setVisibility(View.VISIBLE);
			GetDrawable(R.drawable.filter_ico, Color.RED);
		} 
	}
	
	@Override
	public void toggleEventButtons(){
		super.toggleEventButtons();
		// The menu button is shown again once at most one fragment remains on the tab stack.
		if(getHomeInstance().mTabStacker.getCurrentTabSize() <=1)
		 getHomeInstance().ShowMenuButton();
	}

	@Override
	public boolean performBack() {
		boolean goBack;
		if (inDetail()) {
			if(inMessage()){
				// Rebinds the messages list before going back so its unread counts are refreshed.
				Bind();
				goBack = super.performBack();
			}else if (CurrentTab == 1 && getBackStackEntryCount() < 3) {
				// A detail opened from the map is closed by clearing the stack, swapping the home
				// containers back to the list, and reloading the map tab under the restored
				// header.
				ClearStack();
				HomeScreen.LLTabDetail.setVisibility(View.GONE);
				HomeScreen.LLTabList.setVisibility(View.VISIBLE);
				if (!CommonFunctions.HasValue(Header))
					Header = getHeader("DIRECTORY");
				setHeader(Header);
				OnTabClick(1);
				goBack = true;
			} else {
				goBack = super.performBack();
			}
		} else {
			goBack = false;
		}
		return goBack;
	}
	
	/**
	 * On the messages tab an opted-out user gets a fixed message with no search; every other case
	 * rebinds.
	 */
	private void performOptout(){
		if(isOptOut() && inMessage()){
			this.listview.ShowHideSearchBar(false);
			listview.SetNoItemMessage(getMessage(getContext(), "optOutForConnect"));
			listview.setOnScrollListener(null);
		}else{
			Bind();
		}
	}
	@Override
	public void refreshPage() {
		super.refreshPage();
		Bind();
	}
	
	/**
	 * Builds the Load more footer; its id txtLoadMore lets Bind find and remove it.
	 */
	private TextView getTextView(){
		TextView textView = new TextView(getContext());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setPadding(CommonFunctions.convertDpToPixel(15, getContext()),
				CommonFunctions.convertDpToPixel(15, getContext()),
				CommonFunctions.convertDpToPixel(15, getContext()),
				CommonFunctions.convertDpToPixel(15, getContext()));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setText(getMessage(getContext(),"APP_LoadMore"));
		textView.setTextColor(brandcolor);
		textView.setId(R.id.txtLoadMore);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The next page number is saved before getList reads it through getPageNo; passing
				// false keeps the cached rows, so the new page is added to them.
				fromLoadMore = true;
				AppSharedPref.putInt(SP_PAGE_NO, getPageNo()+1);
				getList(false,"");
			}
		});
		
		return textView;
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onClick(View v) {
		HideKeyBoard();
		switch (v.getId()) {
		// Request code 500 is handled in onActivityResult as the result of the filter screen.
		case R.id.imgFilter:
			startActivityForResult(new Intent(this.getContext(),
					MemberFilter.class), 500);
			break;
		case R.id.imgMore:
			// Category sort appears only when APP_Category_ML has text, and distance sort only
			// when a member address is saved.
			LinkedHashMap<Integer, String> menulist = new LinkedHashMap<Integer, String>();
			menulist.put(R.id.sortbytitle,"sortByName");
			if(isCategoryNeeded())
			menulist.put(R.id.btnCategory,"sortByCat");
			if(CommonFunctions.HasValue(AppSharedPref.getString("MemAddress", "")))
				menulist.put(R.id.sortbydist,"sortByDist");
			showPopUpWindow(v, menulist);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onMenuClick(int id) {
		super.onMenuClick(id);
		switch (id) {
		case R.id.btnCategory:
			LastID ="";
			performCategorySort();
			break;
		case R.id. sortbydist:
			LastID ="";
			performDistSort();
			break;
		case R.id. sortbytitle:
			LastID ="";
			performTitleSort();
			break;
		default:
			break;
		}
	}

	/**
	 * Sort changes fetch again only when the new order differs from the saved one; either way the
	 * popup is dismissed.
	 */
	public void performDistSort() {
		CurrentShort = ByDist;
		resetAllBeforeWSCall(CurrentShort,false);
		if(pwMore!=null)
		pwMore.dismiss();
	}
	

	public void performTitleSort() {
		CurrentShort = ByTitle;
		resetAllBeforeWSCall(CurrentShort,false);
		if(pwMore!=null)
		pwMore.dismiss();
	}
	

	public void performCategorySort() {
		CurrentShort = ByCategory;
		resetAllBeforeWSCall(CurrentShort,false);
		if(pwMore!=null)
		pwMore.dismiss();
	}
	
	
	/**
	 * Resets paging and reloads from page 1, clearing the local table, when the saved sort differs
	 * from currentSort.
	 */
	private void resetAllBeforeWSCall(int currentSort,boolean resetSearch){
		if(getCurrentSortBy() != currentSort){
			resetAll(resetSearch);
			getList(true,"");
		}
	}
	/**
	 * Callers must set CurrentShort first, because it is saved here and getList then reads it back
	 * through getCurrentSortBy.
	 */
	private void resetAll(boolean resetSearch){
		if(resetSearch){
			Search = "";
			if(listview!=null)
			listview.SetSearchText("");
		}
		goToList = true;
		offset = 0;
		totalDownloadedCount = 0;
		currentPage = 1;
		position = 0;
		AppSharedPref.putInt(SP_PAGE_NO, 1);
		AppSharedPref.putInt(SP_CURRENT_SORT, CurrentShort);
	}
	
	public int getPageNo(){
		return AppSharedPref.getInt(SP_PAGE_NO, 1);
	}
	
	private int getCurrentSortBy(){
		// Falls back to the in-memory sort when nothing is saved yet.
		return AppSharedPref.getInt(SP_CURRENT_SORT,CurrentShort );
	}
	
	private void RetryDialog(String sMsg, final String id) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
		alertbox.setTitle(getMessage(getContext(), "APP_Warning_dots"));
		alertbox.setMessage(sMsg);
		alertbox.setPositiveButton(
				getMessage(getContext(), "APP_Retry"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Retry does a full reload unless the failed call was Load more, and
						// passes the id along when there is one.
						getList(!fromLoadMore,CommonFunctions.HasValue(id)?id:"");
					}
				});
		alertbox.setNegativeButton(getMessage(getContext(),"APP_Cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		alertbox.show();
	}
	
	
	/**
	 * Uses the user field, which a row click or a map marker sets before calling; messages open a
	 * conversation by USERID, members open a profile by ID.
	 */
	public void showDetail() {
		if(inMessage()){
			MessageDetail md  = new MessageDetail().newInstance(user.USERID);
			md.Header = user.FULL_NAME;
			LoadDetailFragment(md);	
			updateCount();
		}else{
			NewMemberProfile md = new NewMemberProfile().newInstance(user.ID, user.IS_COMPANY_RECORD,"MEMBER_LOCATOR");
			md.Header = getMessage(getContext(), "APP_Details");
			LoadDetailFragment(md);				
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// After any result, the list tab no longer opens the filter automatically.
		firstTime = false;
		MemberLocatorDB db = new MemberLocatorDB(getContext());
		// Results 2013 and 2014 reset paging and detach the scroll listener until the next Bind.
		if((requestCode ==2013||requestCode==2014) && resultCode == Activity.RESULT_OK){
			offset = 0;
			totalDownloadedCount = 0;
			currentPage = 1;
			this.listview.setOnScrollListener(null);
		}
		// A confirmed filter clears the search and, because 3 matches no saved sort, always
		// refetches by title.
		if(requestCode == 500 && resultCode == Activity.RESULT_OK){
			CurrentShort = ByTitle;
			resetAllBeforeWSCall(3,true);
		}else{
				// On any other result, an empty local table is reset and bound so that the empty
				// message shows.
				if(db.GetCount() <1){
					CurrentShort = ByTitle;
					resetAll(true);
					Bind();
				}
		}
	}

	@Override
	public void OnTabClick(int Tab) {
		ShowMenuButton();
		switch (Tab) {
		case ListTab: {
			if (getBackStackEntryCount() > 0)
				popBackStackImmediate();
			imgMore.setVisibility(View.VISIBLE);
			LLMap.setVisibility(View.GONE);
			savePosition(Tab);
			// With no fetch day recorded, the cached members are cleared first.
			if(!CommonFunctions.HasValue(AppSharedPref.getString("memLocDay"))){
				MemberLocatorDB db = new MemberLocatorDB(getContext());
				db.DeleteAll();
			}
			MemberLocatorDB mdb= new MemberLocatorDB(getContext());
			int Count = mdb.GetCount();
			mdb.close();
			// On the first visit with no rows and no saved coordinates, the filter screen opens
			// instead of the list.
			if (Count == 0 && AppSharedPref.getString("Memlng", "0").equals("0")
					&& AppSharedPref.getString("Memlat", "0").equals("0")
					&& firstTime) {
				startActivityForResult(new Intent(this.getContext(),
						MemberFilter.class), 500);
			} else {
				// On a new day the list is refetched with the saved sort; otherwise it binds from
				// the cache.
				if(getHomeInstance().isNextDay("memLocDay")){
					CurrentShort = getCurrentSortBy();
					resetAllBeforeWSCall(3,true);
				}else{
					Bind();
				}
			}
			break;
		}
		case MapTab: {
			LLPageNo.setVisibility(View.GONE);
			imgMore.setVisibility(View.GONE);
			LLMap.setVisibility(View.VISIBLE);
			savePosition(Tab);
			MemberLocatorDB mdb = new MemberLocatorDB(getContext());
			// The map shows the current page's slice, e.g. page 3 gives offset 1000 and rows 1000
			// to 1499 of the search results.
			offset = (currentPage-1) * limit;
			List<UserInfo> obj = mdb.GetListObj(Search,limit,offset);
			mdb.close();
			RemoveMap();
			MapMarker m = new MapMarker();
			m.SetInfoClickListener(new MapMarker.InfoClickListner() {
				// Marker clicks open the same detail that a list row opens.
				@Override
				public void onClick(Object o) {
					user = (UserInfo) o;
					showDetail();
				}
			});
			m.setRadislist(obj);
			m.Header = Header;
			LoadFragment(R.id.LLMap, m, false);
			break;
		}
		case MessageTab:
			if (getBackStackEntryCount() > 0)
				popBackStackImmediate();
			LLPageNo.setVisibility(View.GONE);
			imgMore.setVisibility(View.GONE);
			LLMap.setVisibility(View.GONE);
			// The search is cleared because the messages list uses the same search bar.
			Search = "";
			listview.SetSearchText("");
			savePosition(Tab);
			performOptout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves the scroll of the list being left: moving from the list saves position, and moving
	 * from messages saves msgPosition; the map shows no list, so leaving it keeps the earlier
	 * saved value.
	 */
	private void savePosition(int tabNo){
		if(listview!=null){
			if((tabNo==MessageTab && prevTab!=MapTab && prevTab!=MessageTab )||(tabNo==MapTab&&prevTab==ListTab)){
				position = listview.getFirstVisiblePosition() >= 0 ? listview.getFirstVisiblePosition() : 0;
			}else if((tabNo==ListTab && prevTab!=MapTab && prevTab!=ListTab )||(tabNo==MapTab&&prevTab==MessageTab)){
				msgPosition = listview.getFirstVisiblePosition() >= 0 ? listview.getFirstVisiblePosition() : 0;
			}
		}
		isTabChanged = true;
		prevTab = tabNo;

	}

    /**
     * Callback for page fetches: records today so the next visit binds from the cache, then
     * reopens the current tab.
     */
    RunnableResponce performResponce = new RunnableResponce() {
        @Override
        public void run() {
            getHomeInstance().storeCurrentDay("memLocDay");
            tabClick();
        }
    };

    public void getList(boolean deleteAllBeforeInsert,String id) {
		if (CommonFunctions.checkNetworkRechability(getContext())) {
			// This local Search shadows the field, so the server query uses the saved MemTitle
			// filter.
			String Search = AppSharedPref.getString("MemTitle", "");
			String Longitude = AppSharedPref.getString("Memlng", "0");
			String Latitude = AppSharedPref.getString("Memlat", "0");
			String Radius = String.valueOf(AppSharedPref.getInt("MemRadius",-1));
			String Category = isCategoryNeeded()?AppSharedPref.getString("MemCategory", ""):"";
			
			// Without a saved address, the location is sent as 0,0 with radius -1.
			if(!CommonFunctions.HasValue(AppSharedPref.getString("MemAddress", ""))){
				Longitude = "0";
				Latitude = "0";
				Radius = "-1";
			}

			MemberLocatorDB mdb = new MemberLocatorDB(getContext());
			// A full reload clears the table here and also sets DeleteAllBeforeInsert on the
			// database object that the request receives.
			if (deleteAllBeforeInsert) {
				mdb.DeleteAllBeforeInsert = true;
				mdb.DeleteAll();
			}
			
			// A fetch for a single id asks for page 1 with that id and reports to connectWS rather
			// than performResponce.
			if(CommonFunctions.HasValue(id)){
				WSResponce WS = new WSResponce((this.getContext()));
				WSRequest wrSession = new WSRequest(
						Constants.WSUrl + "/GetData", "", connectWS,
						WSResponce.METHOD_POST);
				String param = CommonFunctions.getAppMembersParam(Radius,Latitude,Longitude,Category,Search,getCurrentSortBy()+"","1",id);
				final String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMembers,this),"", param); 
				wrSession.AddParameters("request body", requestBody);
				wrSession.SetUploadJsonResponce(true);
				wrSession.SetdatabaseObj(mdb);
				WS.AddRequest(wrSession);
				WS.Start();
			}else{
				WSResponce WS = new WSResponce((this.getContext()));
				WSRequest wrSession = new WSRequest(
						Constants.WSUrl + "/GetData", "", performResponce,
						WSResponce.METHOD_POST);
				String param = CommonFunctions.getAppMembersParam(Radius,Latitude,Longitude,Category,Search,getCurrentSortBy()+"",getPageNo()+"","");
				final String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMembers,this),"", param); 
				wrSession.AddParameters("request body", requestBody);
				wrSession.SetUploadJsonResponce(true);
				wrSession.SetdatabaseObj(mdb);
				WS.AddRequest(wrSession);
				WS.Start();
			}
		} else {
			// With no network, the retry dialog offers the same call again.
			RetryDialog(getMessage(getContext(), "internetUnavailable"),id);
		}
	}

	@Override
	public void ShowButtons() {
		// The home screen's filter button is routed to this fragment's onClick.
		getHomeInstance().findViewById(R.id.imgFilter)
				.setVisibility(View.VISIBLE);
		getHomeInstance().findViewById(R.id.imgFilter)
				.setOnClickListener(this);
		super.ShowButtons();
	}

	/**
	 * Groups distances into 10-mile bands by their integer part, e.g. 25.9 becomes 25 and falls in
	 * "21 - 30 miles"; 0 and below fall in the first band, and anything over 100 gets an empty
	 * header.
	 */
	private String getDistanceHeader(int distance) {
		String dist = "";
		if (distance <= 10) {
			dist = "0 - 10 miles";
		} else if (distance <= 20) {
			dist = "11 - 20 miles";
		} else if (distance <= 30) {
			dist = "21 - 30 miles";
		} else if (distance <= 40) {
			dist = "31 - 40 miles";
		} else if (distance <= 50) {
			dist = "41 - 50 miles";
		} else if (distance <= 60) {
			dist = "51 - 60 miles";
		} else if (distance <= 70) {
			dist = "61 - 70 miles";
		} else if (distance <= 80) {
			dist = "71 - 80 miles";
		} else if (distance <= 90) {
			dist = "81 - 90 miles";
		} else if (distance <= 100) {
			dist = "91 - 100 miles";
		}
		return dist;

	}
	
	
	/**
	 * Maps category numbers 1 to 9 to marker icons and returns 0 for any other number.
	 */
	public int setCategoryIcon(int CATEGORY_NO)
	{
		int icon = 0;
		switch(CATEGORY_NO)
		{
		case 1:
			icon=R.drawable.m1;
			break;
		case 2:
			icon=R.drawable.m2;
			break;
		case 3:
			icon=R.drawable.m3;
			break;
		case 4:
			icon=R.drawable.m4;
			break;
		case 5:
			icon=R.drawable.m5;
			break;
		case 6:
			icon=R.drawable.m6;
			break;
		case 7:
			icon=R.drawable.m7;
			break;
		case 8:
			icon=R.drawable.m8;
			break;
		case 9:
			icon=R.drawable.m9;
			break;
		}
		return icon;
	}
	
	public boolean inMessage() {
		return CurrentTab == MessageTab;
	}
	

	
	private boolean isCategoryNeeded(){
		return CommonFunctions.HasValue(getMessage(getContext(), "APP_Category_ML"));
		
	}

	/**
	 * True when there is no adapter, no cursor, or a cursor with no rows.
	 */
	private boolean isAdapterNull() {
		return (adapter == null || adapter.getCursor() == null || adapter
				.getCursor().getCount() < 1);
	}

	/**
	 * Shows either member rows or message rows, and shows a group header on a row whose group
	 * differs from the previous row's.
	 */
	private class ListAdapter extends CursorAdapter implements SectionIndexer {

		/**
		 * Index labels for AlphabetIndexer, with '?' first and then A to Z.
		 */
		private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c) {

			super(context, c, false);
			// The alphabet index exists only for a non-empty members list sorted by title, using
			// sortcolumn.
			if (c != null && c.getCount() > 0 && getCurrentSortBy() == ByTitle && !inMessage()) {
				mAlphabetIndexer = new AlphabetIndexer(c,
						c != null ? c.getColumnIndex("sortcolumn") : -1,
						sections);
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Without an index, every section maps to position 0.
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
		public void bindView(View rowView, Context context, Cursor cursor) {

			UserInfo event = MemberLocatorDB.UserCursorToObj(cursor);
			TextView txtName, txtDistance, txtLocation, txtHeader, txtCount,txtLine3,txtDate;
			ImageView imgCategory, imgUser, imgConnect;
			txtName = (TextView) rowView.findViewById(R.id.txtTitle);
			txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);
			txtLocation = (TextView) rowView.findViewById(R.id.txtDesc);
			txtHeader = (TextView) rowView.findViewById(R.id.txtListHeader);
			txtCount = (TextView) rowView.findViewById(R.id.txtCount);
			txtLine3 = (TextView) rowView.findViewById(R.id.txtLine3);
			txtDate = (TextView) rowView.findViewById(R.id.txtDate);
			
			imgCategory = (ImageView) rowView.findViewById(R.id.imgCategory);
			imgUser = (ImageView) rowView.findViewById(R.id.imgUser);
			imgConnect = (ImageView) rowView.findViewById(R.id.imgConnect);
			txtName.setText(event.FULL_NAME);
			
			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,Constants.FontSize-2);
			
			boolean add = false;
			String GroupLast = "", GroupCurr = "";
			// Message rows show the time for today's messages and the day and month for older
			// ones.
			if(inMessage()){
				txtDistance.setVisibility(View.GONE);
				imgCategory.setVisibility(View.GONE);
				String Date1 = "", Time = "";
				if(CommonFunctions.HasValue(event.SENT_DATE)){
					Date1 = CommonFunctions.getLocalDate("dd MMM",CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",event.SENT_DATE));
					Time = CommonFunctions.getLocalDate(getCurrentHourFormat(),
							CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",event.SENT_DATE));
					if(Date1.equalsIgnoreCase(CommonFunctions.convertDateToString("dd MMM",new Date())))
						txtDate.setText(Time);
					else
						txtDate.setText(Date1);	
				}
				int count=0;
				// The unread count is looked up only for status P; a count above zero shows the
				// badge and darkens the text.
				if(CommonFunctions.HasValue(event.STATUS)&&event.STATUS.equalsIgnoreCase("P")){
					MessagesDB mdb=new MessagesDB(mContext);
					count=mdb.GetUserMessageCount(event.USERID);
					mdb.close();
				}
				if (count > 0){
					txtCount.setText(""+count);
					txtCount.setVisibility(View.VISIBLE);
					txtLocation.setTextColor(Color.BLACK);
					txtDate.setTextColor(Color.BLACK);
				}
				else
				{
					txtLocation.setTextColor(Color.GRAY);
					txtDate.setTextColor(Color.GRAY);
					txtCount.setVisibility(View.INVISIBLE);
				}
			}else if (getCurrentSortBy() == ByTitle) {
				txtDistance.setVisibility(View.VISIBLE);
				imgCategory.setVisibility(View.VISIBLE);
				String sortBy = MainDB.getString(cursor,"sortcolumn");
				 // The group is the upper-cased first letter, and anything outside the sections
				 // becomes "#"; an empty sortcolumn leaves "", which contains accepts.
				 if(CommonFunctions.HasValue(sortBy)){
					 GroupCurr =CommonFunctions.convertStringToUpperCase(sortBy
						.trim().substring(0, 1));
					 }
				 if (!sections.contains(GroupCurr))
                    GroupCurr = "#";
				// Steps back to read the previous row's group, then steps forward so the cursor
				// stays on this row; the first row always gets a header.
				if (cursor.moveToPrevious()) {
					GroupLast = MainDB.getString(cursor,"sortcolumn");
					if(CommonFunctions.HasValue(GroupLast)){
						GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast
								.trim().substring(0, 1));
						}else{
						GroupLast = "";
						}
					 if (!sections.contains(GroupLast))
                        GroupLast = "#";
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else {
					add = true;
				}

			} else if (getCurrentSortBy() == ByCategory) {
				// Category grouping compares capitalized CATEGORY values in the same way.
				txtDistance.setVisibility(View.VISIBLE);
				imgCategory.setVisibility(View.GONE);
				GroupCurr = CommonFunctions
						.capitalizeFirstLetterOfEachWord(MainDB.getString(cursor,
								"CATEGORY"));
				if (cursor.moveToPrevious()) {
					GroupLast = CommonFunctions
							.capitalizeFirstLetterOfEachWord(MainDB.getString(cursor,
									"CATEGORY"));
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else {
					add = true;
				}
			} else if (getCurrentSortBy() == ByDist) {
				// Distance grouping compares distance bands, and the per-row distance is hidden
				// here because the header already shows the band.
				txtDistance.setVisibility(View.GONE);
				imgCategory.setVisibility(View.VISIBLE);
				GroupCurr = getDistanceHeader(MainDB.getDouble(cursor,
						"DISTANCE").intValue());
				if (cursor.moveToPrevious()) {
					GroupLast = getDistanceHeader(MainDB.getDouble(cursor,
							"DISTANCE").intValue());
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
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
			
			// The distance shows only on the list tab and only when it rounds to non-zero, e.g.
			// 3.456 shows "~3.46 mil" while 0.004 rounds to "0.00" and is hidden.
			if (!String.format("%.2f", event.DISTANCE).equalsIgnoreCase("0.00")
					&& CurrentTab == 0) {
				txtDistance.setText("~"
						+ String.format("%.2f", event.DISTANCE) + " mil");
				txtDistance.setVisibility(View.VISIBLE);
			}else
				txtDistance.setVisibility(View.INVISIBLE);
			
			imgCategory.setImageResource(setCategoryIcon(event.CATEGORY_NO));
			imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile, MainFragment.brandcolor));

			if (CommonFunctions.HasValue(event.cPICTURE)) {
				// A URL ending in the default no-image picture is drawn with overrideColorImage,
				// and other URLs use the plain options.
				if (event.cPICTURE.endsWith("/no-image-person.png")) {
					imageLoader
							.displayImage(event.cPICTURE, imgUser,
									optionsPro,
									overrideColorImage);
				} else {
					imageLoader.displayImage(event.cPICTURE,
							imgUser, optionsPro);
				}
			}

			// The connect icon is shown only for members, when the user has not opted out and the
			// licence is present.
			if(!inMessage() && !isOptOut() && isConnectLicenced())
				setConnectIcon(imgConnect,event);
			else
				imgConnect.setVisibility(View.GONE);
			
			// The second line shows the decoded message text for messages, or LIST_LINE_2 for
			// members.
			setTextOrHide(txtLocation, inMessage()? convertBase64ToString(getMessage(event.MESSAGE),event.IS_ENCRYPTED) : event.LIST_LINE_2,inMessage());
			if(CommonFunctions.HasValue(event.LIST_LINE_3)){
				txtLine3.setText(event.LIST_LINE_3);
				rowView.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);
			}
			else
				rowView.findViewById(R.id.llLine3).setVisibility(View.GONE);
			int i;
			if(isTablet)
				i = Constants.TabletFontSize;
			else
				i = Constants.FontSize;
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, i+2);
			txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet? Constants.TabletFontSize :Constants.FontSize);
			// The tag carries this row's UserInfo, so the click handler reads the data bound to
			// this view.
			rowView.setTag(event);
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					user = (UserInfo) v.getTag();
					showDetail();
				}
			});
			
			ImageView imgConnect1 = (ImageView) rowView
					.findViewById(R.id.imageView1);
			ChangeImageColor(imgConnect1);

		}

		@Override
		public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
			// Inflates a fresh row without a parent; bindView fills it each time it is reused.
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.member_filter_item, null);
			return row;
		}
	}

}
