package com.lanleza.News;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanleza.Databases.NewsSelectedDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.FetchNews;
import com.lanleza.parser.FetchNewsParser;
import com.lanleza.parser.GetSynkDate;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

/**
 * General news list screen, built the same way as the local one but with its own keys and tables.
 * onViewCreated sends a smart-sync request tagged "SMK_news". startNews compares the "news" sync
 * and re-download dates with the date saved under the GetNews preference key and then either binds
 * stored rows or calls getFromSrever. After the download, startDrawingNews saves the date and
 * binds. The insaved flag selects between FetchNewsParser rows and NewsSelectedDB rows, and
 * performBack unwinds detail, saved-list and full-list states in that order.
 */
public class GetNewsDetails extends BaseNewsActivity {
	private  RunnableResponce startNews=new RunnableResponce() {

		@Override
		public void run() {
			try {
				String date="",reDownloadDate="";
				if(CommonFunctions.HasValue(Response))
				{
					GetSynkDate obj=new GetSynkDate(Response);;
					
					date=obj.GetDate("news");
					reDownloadDate=obj.GetReDownloadDate("news");
				}
				
				String LastDate=getFromPref(getResourceString(R.string.GetNews));
				
				
				boolean fromlocal=false;
				
				if(CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(date))
				{
					
					// Stored rows are used only when both dates exist and compareDate(LastDate,
					// date) exceeds 1; any other outcome downloads.
					if(CommonFunctions.compareDate(LastDate, date)>1)
						fromlocal=true;
					else fromlocal=false;
				}
				
				boolean shouldReDownload=false;
				
				if(CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(reDownloadDate))
				{
					
					// A stored date older than reDownloadDate by compareDate forces a new
					// download.
					if(CommonFunctions.compareDate(LastDate, reDownloadDate)<0)
						shouldReDownload=true;
					else shouldReDownload=false;
				}
				
				if(fromlocal && CommonFunctions.HasValue(LastDate)&& !shouldReDownload)
				{
					if(MainFragment.insaved)
						BindSaveNewList();
					else
						BindNews();
				}else
				{
					if(CommonFunctions.HasValue(date)&& CommonFunctions.HasValue(reDownloadDate))
					{
					   // Keeps the later date by compareDate. For example, a negative
					   // compareDate(date, reDownloadDate) replaces date with reDownloadDate.
					   if( CommonFunctions.compareDate(date, reDownloadDate)<0){
						   date=reDownloadDate;
					   }
					}
					// Passed on so that it reaches preferences only after the download completes.
					startDrawingNews.object=date;
					getFromSrever();
				}
				
			} catch (Exception e) {
			}
		}
	}; 
	private  RunnableResponce  startDrawingNews=new RunnableResponce() {

		@Override
		public void run() {
			try {
				// Only a successful download with a String date advances the saved date; binding
				// below happens either way.
				if(isSuccess && object !=null &&  object instanceof String)
					SaveToPref(getResourceString(R.string.GetNews), object.toString());
				
			} catch (Exception e) {
			}
			if(MainFragment.insaved)
				BindSaveNewList();
			else BindNews();
		}
	}; 

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the saved-list mode so that later binding and back handling know which list
			// was showing.
			insaved = savedInstanceState.getBoolean("insaved");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("insaved", this.insaved);
		super.onSaveInstanceState(outState);
	}
    public void onViewCreated(View view, Bundle savedInstanceState) {
		trackView("News");
		initUI();
		//Execute Service
		ExecuteEvent();
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onResume() {
		BindSavedNewsCount(getContext());
		super.onResume();
	}
	public void initUI()
	{
		// 7 matches the module number given to showDialogFragment for tablets.
		fromModule=7;
		LLSaved=getActivity().findViewById(R.id.LLSaved);
		LLSaved.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the selection; an empty saved table leaves the current list in place.
					LastID="";
					lastid=-1;
					NewsSelectedDB n = new NewsSelectedDB(getContext());
					int count=n.GetCount();
					n.close();
					if(count>0)
					{
						BindSaveNewList();
					}
				}
		});
	}
    public void BindNews() {
		FetchNewsParser sp = new FetchNewsParser(getContext()); 
		Bind(sp.Fetch());
		sp.close();
		// Switches to full-list mode and shows the saved count. The view lookups are wrapped
		// because getActivity() or the views may be null here.
		insaved=false;
		ShowSaved=true;
		BindSavedNewsCount(getContext());
        try{
		getActivity().findViewById(R.id.back).setVisibility(View.GONE);
		getActivity().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
       }
	}
	public void BindSaveNewList() {
		
		NewsSelectedDB n = new NewsSelectedDB(getContext());
		Bind(n.NewsFetch());
		n.close();
		insaved=true;
		// Hides the saved header while the saved list itself is showing.
		ShowSaved=false;
		BindSavedNewsCount(getContext());
		ShowBackButtonInBoth();	
	}

	private void ExecuteEvent() {
		WSResponce WS = new WSResponce(getContext());
		WSRequest wreqL = new WSRequest(Constants.WSUrl+ "/GetData","SMK_news", startNews, WSResponce.METHOD_POST);
		String param = CommonFunctions.getSmartSyncParam("");
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetSmartSync),"", param);
		wreqL.AddParameters("request body",	requestBody);
		wreqL.SetUploadJsonResponce(true);
		WS.AddRequest(wreqL);
		WS.Start();
	}
	public void ShowButtons() {
		BindSavedNewsCount(getContext());
		super.ShowButtons();
	}

	/**
	 * Returns false only when no detail is open and the full list is showing, leaving back to the
	 * caller. In every other state it resets LastID and lastid and picks the next list to show.
	 */
	public boolean performBack() {
		boolean handleBack=false;
		setHeader(this.Header);
		super.performBack();
		if(CommonFunctions.HasValue(this.LastID))
		{
			if(!insaved && !isTablet)
			{
				this.LastID="";this.lastid=-1;
				ShowSaved=true;
				BindSavedNewsCount(getContext());
				getActivity().findViewById(R.id.back).setVisibility(View.GONE);
				getActivity().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
			}
			else if(this.insaved && isTablet)
			{
				this.LastID="";this.lastid=-1;
				BindNews();
			}
			else
			{   
				this.LastID="";this.lastid=-1;
				NewsSelectedDB n=new NewsSelectedDB(getActivity());
			    int num=n.GetCount();
			    if(num >0) {
			    	refreshAndSetPosition();
			    }
			    else	BindNews();
			}
			handleBack=true;
		}
		else if(this.insaved )
		{
			this.LastID="";this.lastid=-1;
			BindNews();
			handleBack=true;
		}
		return handleBack;
	}
	
	void getFromSrever() {
		FetchNewsParser sp = new FetchNewsParser(getContext());
		// The parser goes along with the request through SetdatabaseObj. Unlike the local screen,
		// the request carries no extra parameters.
		sp.DeleteAllBeforeInsert=true;
		WSResponce WS = new WSResponce(getContext());
		WSRequest wreqL = new WSRequest(Constants.WSUrl+ "/GetData","", startDrawingNews, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetNews),"",  "");
		wreqL.AddParameters("request body",	requestBody);
		wreqL.SetUploadJsonResponce(true);
		wreqL.SetdatabaseObj(sp);
		WS.AddRequest(wreqL);
		WS.Start();
	}
	
	public void OnListItemClick(Object o) 
	{
		// On a phone the header hides for the detail view, and false is passed into NewsDetail. A
		// tablet in saved-list mode rebinds that list first.
		if(!isTablet)
		   ShowSaved=false;
		if(!ShowSaved && isTablet)
		{    
			refreshAndSetPosition();
		}
		BindSavedNewsCount(getContext());
		if(isTablet) {
			showDialogFragment(7, (FetchNews) o, "",this.Header);
		} else {
			((ImageView)getActivity().findViewById(R.id.imgShare)).setVisibility(View.GONE);
			LoadDetailFragment(new NewsDetail().newInstance((FetchNews)o,"",ShowSaved));
		}
		super.OnListItemClick(o);
	}

	public void refreshAndSetPosition() {
		BindSaveNewList();
		// The selection is shifted around firstPos: one earlier when at the first position, one
		// later when at the last.
		if(position==firstPos)
			twListView.setSelection(firstPos-1);
		else if(position==lastPos)
			twListView.setSelection(firstPos+1);
		else
			twListView.setSelection(firstPos);
	}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same result handling as the local screen, but it checks NewsSelectedDB.
		if (requestCode ==100 && resultCode == getActivity().RESULT_OK )
	    {
	    	NewsSelectedDB n = new NewsSelectedDB(getActivity());
	    	int count = n.GetCount();
	    	if(count>0)
	    	{
	    		this.BindSaveNewList();
	    	}
	    	else{
	    		performBack();
	    	}
	    }
	    else if(requestCode==0 && resultCode==getActivity().RESULT_OK)
	    	BindSaveNewList();
		else if(resultCode==getActivity().RESULT_OK && requestCode == 2013 && detail!=null )
			detail.performOncreate();
	}
	@Override
	public Object GetObectClicked(Cursor c) {		
		// The flag is true here, whereas GetObjFromID passes false.
		return FetchNewsParser.CursorToObj(c,true);
	}
	@Override
	public Object GetObjFromID(String ID) {
		Cursor c=null;
		// Reads from NewsSelectedDB in saved-list mode, otherwise from FetchNewsParser's table.
		if(insaved)
		{
		    NewsSelectedDB n = new NewsSelectedDB(getContext());	
			c=n.NewsFetch(ID);
			n.close();
		}
		else
		{
		    FetchNewsParser sp = new FetchNewsParser(getContext());
		    c=sp.FetchFromID(ID);
		    sp.close();
		}
		return FetchNewsParser.CursorToObj(c,false);
	}
	
	
}
