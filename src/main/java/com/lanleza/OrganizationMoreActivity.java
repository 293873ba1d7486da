/*
 * Fragment that lists "More" items for one module, deciding between stored rows and a fresh
 * download. On view creation it reads Module, sets fromModule to 5 and requests the smart sync
 * dates. startMore compares those dates with the last saved date and either binds from the local
 * table or calls getFromSrever. That request's callback, startDrawing, saves the date and binds
 * rows from MoreParser.Fetch(Module). Clicking an item shows its URL or contents in a dialog on
 * tablets or a detail fragment on phones.
 */
package com.lanleza;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.bean.EventMoreDetail;
import com.lanleza.parser.GetSynkDate;
import com.lanleza.parser.MoreParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.ListDetailView;

public class OrganizationMoreActivity extends ListDetailView {
	
	private EventMoreDetail event;
	
	private ShowWebViewActivity show;

	/**
	 * Stores Module in this instance's arguments and returns the same instance. It must be called
	 * before the fragment is added, since onViewCreated reads the argument back.
	 */
	public OrganizationMoreActivity newInstance(String Module) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("Module", Module);
		setArguments(bundle);
		return this;
	}
	
	private String Module;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		trackView("More");
		
		 Module = (String) getArguments().getString("Module");
		
		initializeViewsAndSetListeners();
		ShowMenuButton();
		// Module and the sync request are set up before the base class handles the view.
		super.onViewCreated(view, savedInstanceState);
	}
	
	/*
	 * Sets the module code and starts the sync date check
	 */
	private void initializeViewsAndSetListeners() {
		fromModule = 5;
		ExecuteEvent();
	}

	/*
	 * Requests the smart sync dates used to decide whether More data must be downloaded
	 */
	private void ExecuteEvent() {
		WSResponce WS = new WSResponce(getContext());
		WSRequest wreqL = new WSRequest(Constants.WSUrl+"/GetData", "SMK_MORE", startMore, WSResponce.METHOD_POST);
		String params = CommonFunctions.getSmartSyncParam("");
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetSmartSync), "", params);
		wreqL.AddParameters("request body",requestBody);
		wreqL.SetUploadJsonResponce(true);
		WS.AddRequest(wreqL);
		WS.Start();
	}
	
	private void getFromSrever()
	{
		MoreParser em = new MoreParser(getContext());
		// The downloaded data replaces all stored More rows rather than adding to them.
		em.DeleteAllBeforeInsert = true;
		WSResponce WS = new WSResponce(getContext());
			WSRequest wreq = new WSRequest(Constants.WSUrl+"/GetData", "", startDrawing, WSResponce.METHOD_POST);
		   String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetMore), "", "");
		   wreq.AddParameters("request body",requestBody);
		   wreq.SetUploadJsonResponce(true);
			wreq.SetdatabaseObj(em);
			WS.AddRequest(wreq);
			WS.Start();
	}
	
	private RunnableResponce startMore = new RunnableResponce() {

		@Override
		public void run() {
			try {
				
				
				String date = "";
				String reDownloadDate = "";
				// With an empty response both dates stay "", so neither flag can be set and the
				// data is downloaded.
				if(CommonFunctions.HasValue(Response)) {
					GetSynkDate obj = new GetSynkDate(Response);
					date = obj.GetDate("MORE");
					reDownloadDate = obj.GetReDownloadDate("MORE");
				}
				String LastDate = getFromPref(getResourceString(R.string.GetMore));
				
				
				boolean fromlocal = false;
				if(CommonFunctions.HasValue(LastDate)&&CommonFunctions.HasValue(date))
				{
					// The local copy is preferred only when compareDate(LastDate, date) is
					// positive. For example, a result of 1 sets fromlocal, while 0 or -1 means
					// download.
					if(CommonFunctions.compareDate(LastDate, date)>0)
					{
						fromlocal = true;
					}else
					{
						fromlocal = false;
					}
				}
				
				boolean shouldReDownload = false;
				if(CommonFunctions.HasValue(LastDate)&&CommonFunctions.HasValue(reDownloadDate))
				{
					// A negative compareDate(LastDate, reDownloadDate) forces a download even when
					// the local copy would otherwise be used.
					if(CommonFunctions.compareDate(LastDate, reDownloadDate)<0)
					{
						shouldReDownload = true;
					}else
					{
						shouldReDownload = false;
					}
				}
				
				// Local binding needs all three conditions: fromlocal, a saved date, and no
				// re-download request.
				if(fromlocal&&CommonFunctions.HasValue(LastDate)&&!shouldReDownload)
				{
				startDrawing.run();
				}else
				{
				// When compareDate(date, reDownloadDate) is negative, reDownloadDate is saved
				// instead of date, so the next comparison starts from it.
				if(CommonFunctions.HasValue(date) && CommonFunctions.HasValue(reDownloadDate) && CommonFunctions.compareDate(date, reDownloadDate)<0)
					date=reDownloadDate;
				
				
				// Date is saved to prefs once the server call succeeds
				startDrawing.object = date;
				getFromSrever();
				}
			} catch (Exception e) {
			}
		}
	};

	private RunnableResponce startDrawing = new RunnableResponce() {

		@Override
		public void run() {			
				// Called both after a download and directly by startMore for the local path. The
				// date is saved only for a successful response whose object is a String. Either
				// way it binds the rows stored for Module.
				if(isSuccess&&object!=null&&object instanceof String)
				{
				SaveToPref(getResourceString(R.string.GetMore), object.toString());
				}
			
					MoreParser mp = new MoreParser(getContext());
					Bind(mp.Fetch(Module));
					mp.close();
		}
	};

	@Override
	public void OnListItemClick(Object o) {
		ShowBackButtonInMobile();
		event = (EventMoreDetail) o;
		
		if(show!=null)
		{
			show.performBack();
			show.dismiss();
		}
		
		if(isTablet)
		{
			showDialogFragment(12,
					 null,
					 isValidURL(event.URL)?event.URL:event.Contents,
					 Header);
		}else
		{
		show = new ShowWebViewActivity().newInstance(
				isValidURL(event.URL)?event.URL:event.Contents, Header,event.ID);
		LoadDetailFragment(show);}
		trackView("More Details");
	}
	
	@Override
	public Object GetObectClicked(Cursor c) {
		return MoreParser.CursorToObj(c);
	}

	@Override
	public Object GetObjFromID(String ID) {
		MoreParser mp = new MoreParser(getContext());
		Cursor c = mp.FetchFromID(ID);
		mp.close();
		return MoreParser.CursorToObj(c);
	}
}
