/*
 * An event picker shown as a dialog with Past, Current and Upcoming tabs. Each tab click either
 * rebinds from local data or posts a GetData request. The request's callback, startDrawing,
 * replaces the tab's stored rows through EventInfoParser and then calls Bind. Bind lists the
 * events for the tab. When a MEETING code was passed in and that event's data is already stored,
 * Bind jumps straight to it. Choosing an event runs goNxt, which registers this fragment with the
 * home screen and dismisses the dialog on tablets. On phones, later tab clicks then bind from
 * local data until the view is recreated. Long-pressing a downloaded event offers to wipe its
 * data.
 */
package com.lanleza.Events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventsDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.EventInfo;
import com.lanleza.parser.EventInfoParser;
import com.lanleza.utility.BaseTabFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

public class EventsActivity extends BaseTabFragment 
{
	private LinearLayout LLEventTab;	
	private ListAdapter adapter;
	/**
	 * Stays true until a Bind finds rows or shows the empty message; while it is true, an empty
	 * tab hands off to the next one.
	 */
	private boolean firsttime = true;
	/**
	 * Decides in OnTabClick between Bind from the local database and a new web request; goNxt sets
	 * it on phones and onViewCreated clears it.
	 */
	private boolean BindFromLocal = false;
	/**
	 * The event last tapped, long-pressed or matched from MEETING; isDataDownloaded and
	 * deleteAllEventData read its MEETING_CODE.
	 */
	private EventInfo event; 
	private String noRecord,MEETING; 
	@Override
	public void onCreate(Bundle icicle) 
	{
		// Set before super.onCreate so the flag is already in place when the base class's onCreate
		// runs.
		ShowAsDialog = true;
		super.onCreate(icicle);
	}
	@Override
	public void onPushNotificationReceive(String Type) 
	{
		Bind();
		super.onPushNotificationReceive(Type);
	}
	
	/**
	 * Tab indices; the category stored and fetched in the database is the index plus one, so past
	 * is 1, current 2 and upcoming 3.
	 */
	private final int PastEvents=0,CurrentEvents=1,UpcommingEvents=2;
	/**
	 * Configures and returns this same instance rather than creating a new fragment.
	 */
	public EventsActivity newInstance(String MEETING)
	{
		Bundle bundle = new Bundle();
		bundle.putString("MEETING", MEETING);
		setArguments(bundle);
		return this;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if(CommonFunctions.isTablet(getContext()))
		{
			getDialog().setCanceledOnTouchOutside(false);
			AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		}
				
		super.onCreateView(inflater,container,savedInstanceState);
		
		// With no saved state, the fragment's arguments supply MEETING.
		if (savedInstanceState == null) 
		     savedInstanceState = getArguments();
		 
		MEETING = savedInstanceState.getString("MEETING");
		// MEETING is blanked in the bundle after it is read, so re-reading the same bundle does
		// not repeat the automatic jump in Bind.
		savedInstanceState.putString("MEETING", "");
		
		setHeader = (isTablet) ? false : true;
		View v = inflater.inflate(R.layout.event_tabs,null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		LLEventTab = (LinearLayout) v.findViewById(R.id.LLEventTab);
		
		return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		BindFromLocal = false; 
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		super.onDismiss(dialog);
	}
	@Override
	public void onResume() 
	{
		ChangeFontSize=false;
		super.onResume();
		if(adapter!=null)adapter.notifyDataSetChanged();
		if (CommonFunctions.isTablet(getContext()) && getDialog() != null) 
		{
	        Window window = getDialog().getWindow();

	        // The tablet dialog is made square from the shorter screen side; for example,
	        // 1200x1920 gives 1200x1200.
	        window.setLayout(Math.min(getScreenHeight(),getScreenWidth()),Math.min(getScreenHeight(),getScreenWidth()));
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Runs when the web response arrives. A non-empty Response replaces the current tab's category
	 * rows before the rebind. Response is then cleared, so a later direct run from
	 * PerformListSearch only rebinds.
	 */
	private RunnableResponce startDrawing = new RunnableResponce() 
	{
		public void run() 
		{
			try
			{
				if(CommonFunctions.HasValue(Response))
				{
					EventInfoParser eventInfoParser = new EventInfoParser(getContext()); 
					
					eventInfoParser.SetResponse(Response);eventInfoParser.DeleteEvents(CurrentTab+1);
					eventInfoParser.InsertRecodsFromResponce((CurrentTab+1));
					eventInfoParser.close();
				}
				
				Bind();
		        Response = "";
			}
			catch (Exception e) {}
		}
	};
	private void ExecuteEvent()
	{
			// Picks the tab-specific empty-list text that Bind shows when there is no search.
			if(CurrentTab==0)noRecord = getMessage(getContext(), "noPastEvents");
			else if(CurrentTab==1)noRecord = getMessage(getContext(), "noCurrentEvents");
			else if(CurrentTab==2)noRecord = getMessage(getContext(), "noUpcomingEvents");
			
			// Re-applies the current configuration before the request is sent.
			onConfigurationChanged(getContext().getResources().getConfiguration());
			
			// This filter string is sent in the request body along with the GetEvents resource
			// string.
			String strSearch = "TO_DELETE=0";
			WSRequest req=new WSRequest(Constants.WSUrl+"/GetData","",startDrawing, WSResponce.METHOD_POST);
			WSResponce wsResponce = new  WSResponce(getContext());
			String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetEvents, this), strSearch,"");
			req.AddParameters("request body", requestBody);
			req.SetUploadJsonResponce(true);
			
			wsResponce.AddRequest(req);
			wsResponce.Start();
	}
	private String Search ="";
	public void Bind()
	{
		ChangeFontSize=false;
        listview.SetNoItemMessage("");
        listview.ShowHideSearchBar(true);
        
        EventInfoParser ep = new EventInfoParser(getContext());
        // Fetches the rows for this tab's category (CurrentTab+1) that match Search.
        adapter = new ListAdapter(getContext(),ep.Fetch(""+(CurrentTab+1),Search));
		listview.setAdapter(adapter);
        
        if(adapter!=null && adapter.getCursor()!=null && adapter.getCursor().getCount() >= 1)
        {
        	if(CommonFunctions.HasValue(MEETING))
        	{
	        	EventInfoParser Parser = new EventInfoParser(getContext());
	        	event=Parser.getEventFromMeetingCode(MEETING);
	        	Parser.close();
	        	// The automatic jump happens only when the matched event already has stored data;
	        	// otherwise event is cleared again.
	        	if(isDataDownloaded())
	        		goNxt();
	        	else event=null;
        	}
        	firsttime=false;
        }
        else
        {
        	// on first load an empty tab falls through to the next one
        	if(CurrentTab==CurrentEvents && firsttime)
        		PerformTabClick(R.id.LLEventTab, UpcommingEvents);
        	else if(CurrentTab==UpcommingEvents && firsttime)
        		PerformTabClick(R.id.LLEventTab, PastEvents);
        	else
        	{
        		// Empty-list message priority: a no-result text while searching, then the tab's
        		// noRecord, then the generic text.
        		String Message = "";
        		if(CommonFunctions.HasValue(Search))
        			Message =  getMessage(getContext(), "APP_No_Result");
        		else if(CommonFunctions.HasValue(noRecord))
        			Message =  noRecord;
        		else
        			Message =  getMessage(getContext(), "noRecord");
        		listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
        		listview.SetNoItemMessage(Message);
        		firsttime =false;
        	}
        }
	}
	
	public void goNxt()
	{
		if(CommonFunctions.isTablet(getContext())){HomeScreen.CurrentModule=3;}
		// The home screen keeps a reference to this fragment.
		getHomeInstance().events = this;
		// On tablets the dialog closes; on phones later tab clicks rebind from stored rows instead
		// of requesting again.
		if(CommonFunctions.isTablet(getContext()))dismiss();
		else
		BindFromLocal=true;
		
		// Cleared so that later Bind calls do not jump to the meeting again.
		MEETING="";
	}
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		if(CommonFunctions.isTablet(getContext()))
		{
			// When the dialog is cancelled without a chosen event, the home menu is refreshed
			// before dismissing.
			if(event==null)getHomeInstance().RefreshMenu();
			dismiss();
		}
		super.onCancel(dialog);
	}
	@Override
	public boolean performBack() 
	{
		return false;
	}
	private boolean isDataDownloaded()
	{
		// An event counts as downloaded if any of its session, exhibitor or speaker preference
		// keys has a value. For example, code "ABC" checks "ABC_SESSION", "ABC_EXHIBITORS" and
		// "ABC_SPEAKERS".
		return (CommonFunctions.HasValue(AppSharedPref.getString(event.MEETING_CODE+"_SESSION", "")) || 
    			CommonFunctions.HasValue(AppSharedPref.getString(event.MEETING_CODE+"_EXHIBITORS", "")) || 
    			CommonFunctions.HasValue(AppSharedPref.getString(event.MEETING_CODE+"_SPEAKERS", ""))); 
	}
	public class ListAdapter extends CursorAdapter {
	
		public ListAdapter(Context context, Cursor c) {
			super(context, c,false);
		}
	
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
			return retView;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public void bindView(final View view, Context context, Cursor cursor) 
		{
			EventInfo obj = EventInfoParser.cursorToObj(cursor);
			// The logo uses the meeting image when present, otherwise the category image.
			String title = obj.TITLE,Logo = (CommonFunctions.HasValue(obj.MEET_IMAGE)) ? obj.MEET_IMAGE : obj.CATEGORY_IMAGE,Desc="";
			// Builds "City, State, Country", skipping blank parts and dropping the country when it
			// is the United States; CITY "Austin", STATE_PROVINCE "TX" and a US country give
			// "Austin, TX".
			if(CommonFunctions.HasValue(obj.CITY))Desc += obj.CITY;
			if(CommonFunctions.HasValue(obj.STATE_PROVINCE))
			{
				if(CommonFunctions.HasValue(Desc)) Desc +=", "; 
				Desc += obj.STATE_PROVINCE;
			}
			if(CommonFunctions.HasValue(obj.COUNTRY) && !CommonFunctions.isUnitedStates(obj.COUNTRY))
			{
				if(CommonFunctions.HasValue(Desc)) Desc +=", ";
				Desc += obj.COUNTRY;
			}
			String Desc2 = CommonFunctions.convertDateToString(getCurrentDateFormat(), obj.BEGIN_DATE)+" - "+CommonFunctions.convertDateToString(getCurrentDateFormat(), obj.END_DATE);
			
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle),WebArticle = (TextView) view.findViewById(R.id.WebArticle);
			TextView txtEventDate = (TextView) view.findViewById(R.id.txtEventDate),txtConnectCount = (TextView) view.findViewById(R.id.txtConnectCount);
			// The badge shows the count of new messages for this meeting and is hidden at zero.
			MessagesDB mdb = new MessagesDB(context);
			int messages = mdb.GetNewMessageCount(obj.MEETING_CODE);
			mdb.close();
			if(messages>0)
			{
				txtConnectCount.setText(""+messages);
				txtConnectCount.setVisibility(View.VISIBLE);
			}
			else
			{
				txtConnectCount.setVisibility(View.GONE);
			}
			ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);		
	        
			txtTitle.setText(title);
	        
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet)?Constants.TabletFontSize:Constants.FontSize+3);
		          
	        if(WebArticle!=null)
	        {
	        	WebArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet)?Constants.TabletFontSize:Constants.FontSize);
	    		WebArticle.setText(Html.fromHtml(Desc));
	        }
	        if(txtEventDate!=null)
	        {
	        	txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet)?Constants.TabletFontSize:Constants.FontSize);
	        	txtEventDate.setText(Desc2);
	        }
	        
	        WebArticle.setVisibility(View.VISIBLE);
	        txtEventDate.setVisibility(View.VISIBLE);
	        
	        imageLoader.displayImage(Logo, imgImage, options,null);
	        
	        // The cursor position is stored as the tag so the click handlers can move the shared
	        // adapter cursor back to this row.
	        view.setTag(cursor.getPosition());
	    	
	        view.setOnClickListener(new View.OnClickListener() {
	       				@Override
						public void onClick(View v) 
	       				{
	       					int Postition= Integer.parseInt(v.getTag().toString());
	       					OnListItemClick(Postition);
						}
					});
	        view.setOnLongClickListener(new View.OnLongClickListener() 
	        {
				@Override
				public boolean onLongClick(View v) 
				{
					int pos = Integer.parseInt(v.getTag().toString());
					// Moves the shared cursor and selects the event. A downloaded event gets a
					// yes/no reset prompt, whose yes leads to onYesButtonClick; any other event is
					// treated as a normal tap.
					adapter.getCursor().moveToPosition(pos);
					event = EventInfoParser.cursorToObj(adapter.getCursor());
					if(isDataDownloaded())
						ShowAlertWithYesNoButton(getMessage(getContext(), "resetEventData"));
					else
						view.performClick();
					return true;
				}
			});
	        // The brand color is applied to this row's icon on every bind.
	        MainFragment.brandcolor = Constants.brandcolor;
	        ImageColor=MainFragment.brandcolor;
	        ChangeImageColor((ImageView) view.findViewById(R.id.imageView1));
		}
		
	
	}
	
	public void OnListItemClick(int Position)
	{
		adapter.getCursor().moveToPosition(Position);
		event = EventInfoParser.cursorToObj(adapter.getCursor());
		Constants.IsWSCalled=false;
 		
     	// Only a past event without stored data asks for confirmation before goNxt; all other
     	// cases proceed directly.
     	if(CurrentTab==PastEvents && !(isDataDownloaded()))
     	{
     		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
             
             builder.setTitle(getMessage(getContext(), "alertTitle")).setMessage(getMessage(getContext(), "downloadEventData"));
 	       
 	        builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() 
 	        {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goNxt();
				}
			});
 		   // The No button has no listener, so it only closes the prompt.
 		   builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
 	
 		   builder.show();
     	}
     	else
     	{
     		goNxt();
     	}
	}
	@Override
	public void performOncreate() 
	{
		if(!isTablet)
		{
			ShowMenuButton();
		}
		// From here on, isTablet checks in this fragment, such as the font sizes in bindView, take
		// the phone branch.
		isTablet = false;
		
		LLEventTab.removeAllViews();
		AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Past"), (CurrentTab == PastEvents));
		// Current is marked selected when CurrentTab is -1 as well as when it is 1.
		AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Current"), (CurrentTab == CurrentEvents || CurrentTab==-1));
		AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Upcoming"), (CurrentTab == UpcommingEvents));
	}
	
	@Override
	public void onYesButtonClick() 
	{
		// The event data is deleted before the base class handles the yes click.
		deleteAllEventData();
		
		super.onYesButtonClick();
	}
	public void deleteAllEventData()
	{
		// Removes the event's database rows and clears the stored EventCode, then moves on through
		// goNxt.
		new EventsDB(getContext()).removeEventData(event.MEETING_CODE);
		AppSharedPref.putString("EventCode","");
		if(event!=null)
		goNxt();
	}
	
	@Override
	public void OnTabClick(int Tab) 
	{
		// Switching tabs drops any search, both in the field and in the search box.
		Search="";
		switch (Tab) 
		{
		case PastEvents:
		case CurrentEvents:
		case UpcommingEvents:
			listview.SetSearchText("");
			if(BindFromLocal)
				Bind();
			else
				ExecuteEvent();
			break;
		default:
			break;
		}
	}
	@Override
	public LinearLayout GetListParantView() 
	{
		return (LinearLayout) getView().findViewById(R.id.LLEvent);
	}

	@Override
	public LinearLayout GetTabView()
	{
		return null;
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear) 
	{
		// Stores the search text and runs startDrawing. Because Response is normally empty by now,
		// this only rebinds the list with the new filter.
		this.Search = Search;
		startDrawing.run();
	}
}
