/*
 * Lists help topics and opens the chosen one. When the view is created it sets the module id and
 * posts a GetHelp request. The response is stored through GetHelpParser, and the `startDrawing`
 * callback then fetches the stored rows and hands the cursor to the base Bind. A click opens the
 * topic's HELP_URL if it is a valid URL, otherwise its HELP_CONTENT: as a dialog on tablets, or as
 * a web-view detail fragment on phones.
 */
package com.lanleza.Help;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.lanleza.AppSharedPref;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.ShowWebViewActivity;
import com.lanleza.bean.GetHelp;
import com.lanleza.parser.GetHelpParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.ListDetailView;

public class HelpFragment extends ListDetailView{

	/**
	 * Keeps the phone detail fragment so that it can be dismissed before the next one is opened.
	 */
	private ShowWebViewActivity show;
	
	
	@Override
    public void onViewCreated(View view,Bundle savedInstanceState){
	    // The request is started before super.onViewCreated, so the base class sees fromModule
	    // already set.
	    initializeViewsAndSetListeners();
	    ShowMenuButton();
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void initializeViewsAndSetListeners(){

		// Help module id
		fromModule = 12;
	    ExecuteEvent();
	 }
	

	 
	 
	 private void ExecuteEvent(){
		  
		    
		    GetHelpParser hp = new GetHelpParser(getContext());
		    
		    // Old help rows are cleared before the new response is inserted.
		    hp.DeleteAllBeforeInsert=true;
		    
			//Creating web service request.
			WSRequest req = new WSRequest(Constants.WSUrl+"/GetData","",startDrawing,WSResponce.METHOD_POST);
			WSResponce wsResponce = new WSResponce(getContext());
			
			String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetHelp),"","");
			req.AddParameters("request body",requestBody);
			
			req.SetUploadJsonResponce(true);
			// The JSON response is written through the parser, which startDrawing later reads
			// back.
			req.SetdatabaseObj(hp);
			wsResponce.AddRequest(req);
			wsResponce.Start();
	 		
	 		
	 }
	 
	 /**
	  * Runs after the response is stored. It reads all help rows into a cursor, passes it to the
	  * base Bind, and then closes the parser.
	  */
	 RunnableResponce startDrawing = new RunnableResponce(){
	    	@Override
			public void run() {
	    		GetHelpParser hp = new GetHelpParser(getContext());
	    		Bind(hp.Fetch());
	    		hp.close();
			}
	    };
	    
	    
	    
	    
	    
	    @Override
		public void OnListItemClick(Object o) {
			GetHelp help = (GetHelp) o;
			
			// Closes a previously opened topic so that only one detail view stays open.
			if(show != null){
				show.dismiss();
			}
				
			if(isTablet){
				// Tablet path: dialog type 12 with the URL or the content. For example, an invalid
				// HELP_URL sends HELP_CONTENT instead.
				showDialogFragment(12, null, isValidURL(help.HELP_URL)?help.HELP_URL:help.HELP_CONTENT, getMessage(getContext(), "APP_Details"));
			}
			else
			{
				 // Phone path: the web view also receives HELP_ID and is kept in `show` for
				 // dismissal on the next click.
				 show = new ShowWebViewActivity().newInstance(true, isValidURL(help.HELP_URL)?help.HELP_URL:help.HELP_CONTENT, getMessage(getContext(), "APP_Details"), help.HELP_ID);
				LoadDetailFragment(show);
			}
		}


		@Override
		public Object GetObectClicked(Cursor c) {
			return GetHelpParser.CursorToObj(c);
		}
		
		/**
		 * Looks up a single help row by its ID and turns it into a GetHelp object.
		 */
		@Override
		public Object GetObjFromID(String ID){
			GetHelpParser hp = new GetHelpParser(getContext());
			Cursor c = hp.FetchFromID(ID);
			hp.close();
			return GetHelpParser.CursorToObj(c);
		}

}
