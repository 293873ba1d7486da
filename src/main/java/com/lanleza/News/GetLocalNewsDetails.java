package com.lanleza.News;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.Databases.LocalNewsSelectedDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.LocalFetchNews;
import com.lanleza.parser.GetSynkDate;
import com.lanleza.parser.LocalFetchNewsParser;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

/**
 * Local news list screen. onViewCreated sends a smart-sync request, and startNews compares the
 * returned sync and re-download dates with the date kept in preferences under the GetLocalNews
 * key. From that comparison it either binds rows already stored or downloads again through
 * getFromSrever. The download's callback, startDrawingNews, stores the new date and then binds.
 * The insaved flag switches between the full list (BindNews) and the saved list (BindSaveNewList).
 * ShowSaved and LastID decide the header state and how back is handled.
 */
public class GetLocalNewsDetails extends  BaseNewsActivity {
	/**
	 * Callback for the smart-sync request; Response holds the server reply, read through
	 * GetSynkDate under the "LOCAL" key.
	 */
	private  RunnableResponce  startNews=new RunnableResponce() {

		@Override
		public void run() {
			try {
				String date="",reDownloadDate="";
				if(CommonFunctions.HasValue(Response))
				{
					GetSynkDate obj=new GetSynkDate(Response);;
					
					date=obj.GetDate("LOCAL");
					reDownloadDate=obj.GetReDownloadDate("LOCAL");
				}
				
				String LastDate=getFromPref(getString(R.string.GetLocalNews));
				
				
				boolean fromlocal=false;
				
				// fromlocal becomes true only when both dates exist and compareDate(LastDate,
				// date) returns more than 1. A result of 1 or less, or a missing date, leads to a
				// download.
				if(CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(date))
				{
					
					if(CommonFunctions.compareDate(LastDate, date)>1)
						fromlocal=true;
					else fromlocal=false;
				}
				
				boolean shouldReDownload=false;
				
				// A stored date that compares below reDownloadDate forces a download even when
				// fromlocal is true.
				if(CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(reDownloadDate))
				{
					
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
					
					// The later of the two server dates by compareDate is kept. For example, if
					// compareDate(date, reDownloadDate) is negative, reDownloadDate is used
					// instead.
					if(CommonFunctions.HasValue(date)&& CommonFunctions.HasValue(reDownloadDate))
					{
					   if( CommonFunctions.compareDate(date, reDownloadDate)<0){
						   date=reDownloadDate;
					   }
					}
					// The chosen date rides on startDrawingNews.object so that it is saved to
					// preferences only after the download callback runs.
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
				// Preferences are updated only on success with a String date. Otherwise the old
				// date stays, and the next sync compares against it again.
				if(isSuccess && object !=null &&  object instanceof String)
					SaveToPref(getString(R.string.GetLocalNews), object.toString());
			} catch (Exception e) {
			}
			// The list is bound whether or not the download succeeded.
			if(MainFragment.insaved)
				BindSaveNewList();
			else BindNews();
		}
		
	}; 
	
	public GetLocalNewsDetails() {
		// Marks this module as restricted to logged-in users.
		isLoginRestrictedModule = true;
	};
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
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
    	// The shared back label gets its text from the "APP_Back" message.
    	TextView txtBack=(TextView)getActivity().findViewById(R.id.back);
		txtBack.setText(getMessage(getContext(), "APP_Back"));
		trackView("LocalNews");
		initUI();
		//Execute Service
		ExecuteEvent();
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onResume() {
		// Refreshes the saved count before the base class resumes.
		BindSavedNewsCount(getContext());
		super.onResume();
	}
	public void initUI()
	{   
		// 33 is the same module number passed to showDialogFragment in OnListItemClick.
		fromModule=33;
		LLSaved=getActivity().findViewById(R.id.LLSaved);
		     LLSaved.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the current selection. The saved list is bound only when it has rows,
					// so tapping the header with nothing saved changes nothing.
					LastID="";
					lastid=-1;
					LocalNewsSelectedDB n = new LocalNewsSelectedDB(getContext());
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
		LocalFetchNewsParser sp = new LocalFetchNewsParser(getContext()); 
		Bind(sp.Fetch());
		sp.close();
		// Full-list mode: insaved false and ShowSaved true, then the header is refreshed to show
		// the count. Back is hidden and the menu shown.
		insaved=false;
		ShowSaved=true;
		BindSavedNewsCount(getContext());
		getActivity().findViewById(R.id.back).setVisibility(View.GONE);
		getActivity().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
	}
	public void BindSaveNewList() {
		LocalNewsSelectedDB n = new LocalNewsSelectedDB(getContext());
		Bind(n.NewsFetch());
		n.close();
		// Saved-list mode is the reverse of BindNews: insaved true and ShowSaved false hide the
		// header, and a back button is shown.
		insaved=true;
		ShowSaved=false;
		BindSavedNewsCount(getContext());
		ShowBackButtonInBoth();	
	}

	private void ExecuteEvent() {
		WSResponce WS = new WSResponce(getContext());
		// Smart-sync request tagged "Local_news"; its reply goes to startNews.
		WSRequest wreqL = new WSRequest(Constants.WSUrl+ "/GetData","Local_news", startNews, WSResponce.METHOD_POST);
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

	public boolean performBack() {
		boolean handleBack=false;
		// Returns true when it handled back itself. With a detail open (LastID set): on a phone
		// from the full list it restores the header; on a tablet from the saved list it returns to
		// the full list. Otherwise it rebinds the saved list, or the full list if none are saved.
		// With no detail but in the saved list, it returns to the full list.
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
				    LocalNewsSelectedDB n=new LocalNewsSelectedDB(getActivity());
				    int num=n.GetCount();
				    if(num >0) {
				    	refreshAndSetPosition();
				    } else	BindNews();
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
		LocalFetchNewsParser sp = new LocalFetchNewsParser(getContext());
		// The parser is attached to the request with DeleteAllBeforeInsert set. The request body
		// carries the CO_ID from getLocalNumber.
		sp.DeleteAllBeforeInsert=true;
		WSResponce WS = new WSResponce(getContext());
		WSRequest wreqL = new WSRequest(Constants.WSUrl+ "/GetData","", startDrawingNews, WSResponce.METHOD_POST);
		String param = CommonFunctions.getLocalNewsParam(getLocalNumber());
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetLocalNews),"", param);
		wreqL.AddParameters("request body",	requestBody);
		wreqL.SetUploadJsonResponce(true);
		wreqL.SetdatabaseObj(sp);
		WS.AddRequest(wreqL);
		WS.Start();
	}
	public void OnListItemClick(Object o) 
	{
		// On a phone, ShowSaved goes false so the header hides and LocalNewsDetail gets false. On
		// a tablet the flag is unchanged; if it is already false, the saved list is rebound before
		// the dialog opens.
		if(!isTablet)
		ShowSaved=false;
		if(!ShowSaved && isTablet)
		{  
			refreshAndSetPosition();
		}
		BindSavedNewsCount(getContext());
		if(isTablet) {

			showDialogFragment(33, (LocalFetchNews) o, "",this.Header);
		} else {
			((ImageView)getActivity().findViewById(R.id.imgShare)).setVisibility(View.GONE);
			LoadDetailFragment(new LocalNewsDetail().newInstance((LocalFetchNews)o,"",ShowSaved));
		}
		super.OnListItemClick(o);
	}

	public void refreshAndSetPosition() {
		BindSaveNewList();

		// Rebinds the saved list, then selects relative to firstPos. For example, with position ==
		// firstPos == 3 the selection is 2; at lastPos it is firstPos+1; otherwise it is firstPos.
		if(position==firstPos)
			twListView.setSelection(firstPos-1);
		else if(position==lastPos)
			twListView.setSelection(firstPos+1);
		else
			twListView.setSelection(firstPos);
	}

	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 OK: rebind the saved list if rows remain, otherwise go back. Code 0 OK: rebind
		// the saved list. Code 2013 OK with a detail open: rerun its performOncreate.
		if (requestCode ==100 && resultCode == getActivity().RESULT_OK )
	    {
	    	LocalNewsSelectedDB n = new LocalNewsSelectedDB(getActivity());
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
		// Converts with flag true, whereas GetObjFromID passes false.
		return LocalFetchNewsParser.CursorToObj(c,true);
	}
	@Override
	public Object GetObjFromID(String ID) {
		Cursor c=null;
		// Looks the ID up in the saved database while in saved-list mode, otherwise in the fetched
		// local-news table.
		if(insaved)
		{
		    LocalNewsSelectedDB n = new LocalNewsSelectedDB(getContext());	
			c=n.NewsFetch(ID);
			n.close();
		}
		else
		{
			LocalFetchNewsParser sp = new LocalFetchNewsParser(getContext());
		    c=sp.FetchFromID(ID);
		    sp.close();
		}
		return LocalFetchNewsParser.CursorToObj(c,false);
	}
	private String getLocalNumber() {
		// Stays empty when reading user info throws, so the request is then sent with an empty
		// number.
		String localNumber="";
		try {
			UserInfoParser p=new UserInfoParser(getContext());
			localNumber=p.getString("CO_ID");
		} catch (Exception e) {
		}
		return localNumber;
	}
}
