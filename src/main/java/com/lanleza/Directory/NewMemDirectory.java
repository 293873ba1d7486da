/*
 * Shows a member directory list and a message list in one fragment with two tabs, each backed by a
 * cursor over local databases. The directory tab first loads from a web service using a saved
 * search name, or opens the filter screen when none is saved, and the response callback rebinds
 * the list; later visits rebind from the local store. RebindData picks the cursor by the current
 * tab and builds a sectioned cursor adapter, and on tablets it also opens a detail pane for the
 * last selected or first row. Each row view takes its cursor position plus 500 as its view id, and
 * lastid keeps that id to restore the highlight and the detail pane.
 */
package com.lanleza.Directory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.lanleza.Connect.MessageDetail;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.Member.NewMemberProfile;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.GetMemDirectoryDetailParser;
import com.lanleza.utility.BaseConnectDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

public class NewMemDirectory extends BaseConnectDetailFragment implements View.OnClickListener
{
	private ListAdapter adapter;
	private DisplayImageOptions optionsPro;
	private LinearLayout LLTab;
	/**
	 * Tab indexes compared with CurrentTab; their order matches the AddTab calls in
	 * performOncreate, where all members is added first and messages second.
	 */
	private final int ListTab = 0, MessageTab = 1;
	/**
	 * Stays true until the directory fetch completes through startDrawing; while true, choosing
	 * the list tab fetches again instead of rebinding locally.
	 */
	private boolean firstTime = true;

	public NewMemDirectory()
	{
		isLoginRestrictedModule = true;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		// Set before super.onCreate so the flag is already in place when the base class's onCreate
		// runs.
		is5050View = true;
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Directory");
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout llTitle = (LinearLayout) v.findViewById(R.id.llTitle);
		llTitle.removeAllViews();
		if (isTablet)
		{
			llTitle.addView(addTitle(getMessage(getContext(), "APP_Dir_Title")));
			llTitle.addView(addVerticleLine());
			// On tablets the title is placed in llTitle here, so setHeader is turned off.
			setHeader = false;
		}
		LLTab = (LinearLayout) v.findViewById(R.id.llHeader);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// -1 means no row is selected; on tablets bindView then highlights position 0.
		lastid = -1;
		ShowMenuButton();
		super.onViewCreated(view, savedInstanceState);
		// Placeholder and failure images are the profile icon tinted with the brand colour;
		// RGB_565 uses two bytes per pixel instead of four.
		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile, brandcolor))
				.showImageOnFail(GetDrawable(R.drawable.icon_profile, brandcolor)).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// Searches under 3 characters are refused with an alert unless Clear is set, so clearing
		// with "" still rebinds; "ab" with Clear false alerts, "" with Clear true shows the full
		// list.
		if (Search.length() < 3 && !Clear)
			ShowAlert(getMessage(getContext(), "minCharSearch"));
		else
		{
			this.Search = Search;
			RebindData();
		}
	}

	@Override
	public void performOncreate()
	{
		ChangeFontSize = false;
		getView().findViewById(R.id.imgMore).setVisibility(View.GONE);
		// Tabs are added once, while NoOfTabs is zero, and only when connect is licensed.
		if (NoOfTabs == 0 && isConnectLicenced())
		{
			AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_AllMembers"), true);
			AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_Messages"), false);
		}
		updateCount();
	}

	private void updateCount()
	{
		if (isConnectLicenced())
		{
			MessagesDB mdb = new MessagesDB(getContext());
			int messages = mdb.GetNewMessageCount(false);
			mdb.close();
			// ShowCount index 1 is the messages tab; the child check avoids addressing a tab that
			// was never added.
			if (LLTab.getChildCount() > 0)
				ShowCount(LLTab, 1, messages);
			getHomeInstance().showAlertCount();
		}
	}

	public void ExecuteEvent(String id)
	{
		// With a saved search name the directory is posted to the web service; otherwise the local
		// list is shown and the filter button is clicked, whose OK result calls ExecuteEvent("")
		// again.
		if (CommonFunctions.HasValue(AppSharedPref.getString("SearchMember", "")))
		{
			GetMemDirectoryDetailParser parser = new GetMemDirectoryDetailParser(getContext());
			WSResponce ws = new WSResponce(getContext());
			// An empty id uses startDrawing as the callback, which rebinds the list; a given id
			// hands the response to connectWS.
			WSRequest wreq = new WSRequest(Constants.WSUrl + getResourceString(R.string.GetDirectory), "", CommonFunctions.HasValue(id) ? connectWS : startDrawing, WSResponce.METHOD_POST);
			// A full load without id lets the parser delete stored rows before inserting the new
			// result.
			if (!CommonFunctions.HasValue(id))
				parser.DeleteAllBeforeInsert = true;
			// Parameter names and values are matched by position, so both arrays must keep the
			// same order.
			wreq.SetParameters(new String[] { "SearchName", "SearchId", "Id" }, new String[] { AppSharedPref.getString("SearchMember", ""), CommonFunctions.HasValue(id) ? id : "", GetUserID() });
			wreq.SetdatabaseObj(parser);
			ws.AddRequest(wreq);
			ws.Start();

		}
		else
		{
			RebindData();
			getHomeInstance().findViewById(R.id.imgFilter).performClick();
		}
	}

	public void RebindData()
	{
		Cursor c;
		// The cursor source follows the current tab, and a new adapter replaces the old one on
		// every call.
		if (inMessage())
		{
			MessagesDB cdb = new MessagesDB(getContext());
			c = cdb.getConnectMessageList(Search, false);
		}
		else
		{
			GetMemDirectoryDetailParser ep = new GetMemDirectoryDetailParser(getContext());
			c = ep.FetchAll(Search);
		}
		adapter = new ListAdapter(getContext(), c);
		listview.setAdapter(adapter);
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		// An empty result shows the no-result text and keeps the search bar only when a search is
		// active, so the user can still clear it; on tablets the detail pane gets an empty entry.
		if (adapter == null || adapter.getCursor() == null || (adapter.getCursor().getCount() < 1))
		{
			listview.SetNoItemMessage(getMessage(getContext(), "APP_No_Result"));
			listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
			if (isTablet)
				addview("", "", false);
		}
		if (adapter != null && isTablet)
		{
			// On tablets the list takes the title layout, and the detail pane is filled for the
			// selected row.
			listview.setLayoutParams(Titleparam);
			refreshLastView();
		}
		updateCount();
	}

	@Override
	public void onResume()
	{
		// Runs before super.onResume: either the opt-out message for the messages tab or a rebind.
		performOptout();
		super.onResume();
	}

	@Override
	public void toggleEventButtons()
	{
		super.toggleEventButtons();
		if (getHomeInstance().mTabStacker.getCurrentTabSize() <= 1)
		{
			getHomeInstance().ShowMenuButton();
		}
	}

	@Override
	public boolean performBack()
	{
		// Leaving a message detail rebinds the message list first, so updateCount refreshes the
		// tab badge.
		if (inDetail() && inMessage())
			RebindData();
		return super.performBack();
	}

	private void performOptout()
	{
		// Opted-out users on the messages tab get only the opt-out text, no search bar and no
		// scroll listener.
		if (isOptOut() && inMessage())
		{
			listview.ShowHideSearchBar(false);
			listview.SetNoItemMessage(getMessage(getContext(), "optOutForConnect"));
			listview.setOnScrollListener(null);
		}
		else
			RebindData();
	}

	void refreshLastView()
	{
		// Reopens a detail when a tablet has none or one is already shown; lastid minus 500 gives
		// the cursor position, e.g. 503 gives 3, and with only 2 rows the move fails and row 0 is
		// used.
		if (adapter != null && ((isTablet && detail == null) || inDetail()))
		{
			Cursor c = adapter.getCursor();
			if (c != null && c.moveToFirst())
			{
				// row view ids are the cursor position offset by 500
				if (lastid != -1 && !c.moveToPosition(lastid - 500))
					c.moveToFirst();
				UserInfo user = GetMemDirectoryDetailParser.UserCursorToObj(c);
				addview(user.ID, user.FULL_NAME, user.IS_COMPANY_RECORD);
			}
		}
	}

	@Override
	public void refreshPage()
	{
		super.refreshPage();
		RebindData();
	}

	void addview(String ID, String header, boolean isCompanyRecord)
	{
		// Messages open a message detail titled with the header; directory rows open a profile
		// with source "DIRECTORY" and the generic profile title.
		if (inMessage())
			ShowDetailView(new MessageDetail().newInstance(ID), header);
		else
			ShowDetailView(new NewMemberProfile().newInstance(ID, isCompanyRecord, "DIRECTORY"), getMessage(getContext(), "APP_Profile"));
	}

	@Override
	public void ShowButtons()
	{
		// The filter button is shown and routed to this fragment's onClick.
		getHomeInstance().findViewById(R.id.imgFilter).setVisibility(View.VISIBLE);
		getHomeInstance().findViewById(R.id.imgFilter).setOnClickListener(this);
		super.ShowButtons();
	}

	private RunnableResponce startDrawing = new RunnableResponce()
	{
		@Override
		public void run()
		{
			// Runs when the directory fetch ends: clears firstTime so later tab switches rebind
			// locally and drops detail so refreshLastView opens a fresh one.
			Response = "";
			firstTime = false;
			detail = null;
			RebindData();
		}
	};

	@Override
	public void OnTabClick(int Tab)
	{
		// A tab switch resets the search text, the selection and the detail pane.
		Search = "";
		listview.SetSearchText("");
		lastid = -1;
		detail = null;
		switch (Tab)
		{
		case ListTab:
			if (firstTime)
			{
				ExecuteEvent("");
			}
			else
				RebindData();
			break;
		case MessageTab:
			performOptout();
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imgFilter:
			Intent myIntent = new Intent(getContext(), DirectoryFilter.class);
			// Request code 500 is matched in onActivityResult.
			startActivityForResult(myIntent, 500);
			break;
		}
	}

	public boolean inMessage()
	{
		return CurrentTab == MessageTab;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the filter refetches, with an empty id, which replaces the stored
		// rows.
		if (requestCode == 500 && resultCode == Activity.RESULT_OK)
		{
			ExecuteEvent("");
		}
	}

	/**
	 * Supplies section indexes over "sortcolumn" for fast scrolling; the indexer is built only for
	 * a non-empty cursor.
	 */
	class ListAdapter extends CursorAdapter implements SectionIndexer
	{
		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c)
		{
			super(context, c, false);
			if (c != null && c.getCount() > 0)
			{
				// Sections are "?" followed by A to Z, 27 in all.
				mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("sortcolumn") : -1, "?ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public long getItemId(int arg0)
		{

			return 0;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
			return retView;

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// Read before the header check below moves the cursor.
			final int pos = cursor.getPosition();
			UserInfo DirItem = GetMemDirectoryDetailParser.UserCursorToObj(cursor);
			TextView txtUserName, txtDesc, txtCount, txtLine3, txtDate;
			ImageView imgUser, imgConnect;
			txtUserName = (TextView) view.findViewById(R.id.txtUserName);
			imgUser = (ImageView) view.findViewById(R.id.imgUser);
			imgConnect = (ImageView) view.findViewById(R.id.imgConnect);
			txtDesc = (TextView) view.findViewById(R.id.txtDesc);
			txtCount = (TextView) view.findViewById(R.id.txtCount);
			txtLine3 = (TextView) view.findViewById(R.id.txtLine3);
			txtDate = (TextView) view.findViewById(R.id.txtDate);
			txtUserName.setText(DirItem.FULL_NAME);
			txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);

			// Default icon first, since recycled rows would otherwise keep the previous row's
			// photo.
			imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile, brandcolor));
			if (CommonFunctions.HasValue(DirItem.cPICTURE))
			{
				// The stock no-image URL is loaded with overrideColorImage; real photos load
				// without it.
				if (DirItem.cPICTURE.endsWith("/no-image-person.png"))
					imageLoader.displayImage(DirItem.cPICTURE, imgUser, optionsPro, overrideColorImage);
				else
					imageLoader.displayImage(DirItem.cPICTURE, imgUser, optionsPro);
			}
			String line2;
			if (inMessage())
				line2 = convertBase64ToString(getMessage(DirItem.MESSAGE), DirItem.IS_ENCRYPTED);
			else
				line2 = DirItem.LIST_LINE_2;
			setTextOrHide(txtDesc, line2, inMessage());

			if (CommonFunctions.HasValue(DirItem.LIST_LINE_3))
			{
				txtLine3.setText(DirItem.LIST_LINE_3);
				view.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);
			}
			else
				view.findViewById(R.id.llLine3).setVisibility(View.GONE);

			// The connect icon is hidden on the messages tab, for opted-out users and without a
			// connect licence.
			if (inMessage() || isOptOut() || !isConnectLicenced())
				imgConnect.setVisibility(View.GONE);
			else
				setConnectIcon(imgConnect, DirItem);

			// The click listener reads this UserInfo back from the tag.
			view.setTag(DirItem);

			if (CommonFunctions.HasValue(DirItem.SENT_DATE) && inMessage())
			{
				// SENT_DATE is parsed as "yyyy-MM-dd'T'HH:mm:ss"; a message from today shows its
				// time in the app hour format, older ones show "dd MMM".
				String Date1 = CommonFunctions.getLocalDate("dd MMM", CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", DirItem.SENT_DATE));
				String Time = CommonFunctions.getLocalDate(AppSharedPref.getAppHourFormat(), CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", DirItem.SENT_DATE));
				if (Date1.equalsIgnoreCase(CommonFunctions.convertDateToString("dd MMM", new Date())))
					txtDate.setText(Time);
				else
					txtDate.setText(Date1);
			}
			int count = 0;

			// Unread counts are read only for rows with STATUS "P"; a positive count shows the
			// badge with black text, otherwise the text is gray and the badge is invisible but
			// keeps its space.
			if (CommonFunctions.HasValue(DirItem.STATUS) && DirItem.STATUS.equalsIgnoreCase("P"))
			{
				MessagesDB mdb = new MessagesDB(mContext);
				count = mdb.GetUserMessageCount(DirItem.USERID);
				mdb.close();
			}

			if (count > 0)
			{
				txtCount.setText(count + "");
				txtCount.setVisibility(View.VISIBLE);
				txtDesc.setTextColor(Color.BLACK);
				txtDate.setTextColor(Color.BLACK);
			}
			else
			{
				txtDesc.setTextColor(Color.GRAY);
				txtDate.setTextColor(Color.GRAY);
				txtCount.setVisibility(View.INVISIBLE);
			}

			// show the letter header when the first letter differs from the previous row
			boolean add = false;
			String GroupCurr = "";
			// A letter header is shown when the first character of sortcolumn differs from the
			// previous row's, and always on the first row; "Adams" then "Baker" shows "B" above
			// Baker. moveToNext returns the cursor to the row being bound.
			if (!inMessage() && CommonFunctions.HasValue(MainDB.getString(cursor, "sortcolumn")))
			{
				GroupCurr = MainDB.getString(cursor, "sortcolumn").substring(0, 1);

				if (cursor.moveToPrevious())
				{
					String GroupLast = MainDB.getString(cursor, "sortcolumn");
					GroupLast = CommonFunctions.HasValue(GroupLast) ? GroupLast.substring(0, 1) : "";
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				}
				else
				{
					add = true;
				}
			}
			TextView txtHeader = (TextView) view.findViewById(R.id.txtListHeader);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
			// The divider image is hidden on tablets.
			view.findViewById(R.id.imageView1).setVisibility(isTablet ? View.GONE : View.VISIBLE);
			if (add)
			{
				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			}
			else
			{
				txtHeader.setVisibility(View.GONE);
			}
			// Position 2 gets id 502, which lastid and refreshLastView rely on.
			view.setId(pos + 500);
			view.setBackgroundColor(Color.TRANSPARENT);
			if (isTablet)
			{
				view.setBackgroundColor(Color.TRANSPARENT);
				// On tablets the row matching lastid, or row 0 when nothing is chosen, is
				// highlighted and recorded.
				if ((lastid == (pos + 500)) || (lastid == -1 && pos == 0))
				{
					lastid = view.getId();
					setBackgroundColor(view, R.color.Blue);
				}
			}
			
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					if (isTablet)
					{
						// The old highlight is cleared only if that row is still on screen, since
						// findViewById returns null once it is gone.
						if (lastid != -1)
						{
							if (NewMemDirectory.this.getView().findViewById(lastid) != null)
								NewMemDirectory.this.getView().findViewById(lastid).setBackgroundColor(Color.TRANSPARENT);
						}
						lastid = v.getId();
						setBackgroundColor(v, R.color.Blue);
					}

					UserInfo TempUser = (UserInfo) v.getTag();

					addview(TempUser.ID, TempUser.FULL_NAME, TempUser.IS_COMPANY_RECORD);
				}
			});
			ChangeImageColor((ImageView) view.findViewById(R.id.imageView1));
		}

		public int getPositionForSection(int sectionIndex)
		{
			// With no indexer (empty cursor) every position maps to section 0 and there are no
			// sections.
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
		}

		public int getSectionForPosition(int position)
		{

			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getSectionForPosition(position);
		}

		public Object[] getSections()
		{
			return mAlphabetIndexer == null ? null : mAlphabetIndexer.getSections();
		}

	}

}
