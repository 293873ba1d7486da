/*
 * Base for the dashboard screens. When the view is created it requests the home data in the
 * background and stores it in DashboardDB. The `response` callback then calls refreshView, which
 * subclasses override to read the stored rows. The SetClickListner overloads route a row or a
 * carousel item either to an app module that MainMenuDB reports as visible, or to a URL shown in a
 * web-view detail fragment. performBack returns from that detail to the list.
 */
package com.lanleza.Home;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.DashboardDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.ShowWebViewActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.Item;
import com.lanleza.utility.MainFragment;

public class DashboardBase extends MainFragment{ 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Ads are switched on after the base onCreate has run.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		getDataFromServer();
	}
	
	/**
	 * Attaches a click handler to v based on the cursor's current row, and attaches none when
	 * ITEM_URL is empty. For example, ITEM_URL "EVENTS" with a non-empty ITEM_CODE skips the
	 * licence check and opens that event's info. A plain module name opens only if the module is
	 * visible. A non-module value must be a valid URL.
	 */
	public void SetClickListner(View v, final Cursor c)
	{
		final String ITEM_URL = MainDB.getString(c, "ITEM_URL");
		final String ITEM_CODE = MainDB.getString(c, "ITEM_CODE");
		if (CommonFunctions.HasValue(ITEM_URL))
		{	
			boolean IS_MODULE = MainDB.getBoolean(c, "IS_MODULE");
			if(IS_MODULE)
			{
				MainMenuDB mdb = new MainMenuDB(getContext());
				boolean isModuleLicenced = mdb.isModuleVisible(ITEM_URL);
				mdb.close();
				
				// A specific event can always be opened
				if(ITEM_URL.equalsIgnoreCase("EVENTS") && CommonFunctions.HasValue(ITEM_CODE)){
					isModuleLicenced = true;
				}
				
				if(isModuleLicenced)
				{
					// The tag stores the item code when there is one, otherwise the module name;
					// the click handler reads the tag back rather than the cursor.
					v.setTag(CommonFunctions.HasValue(ITEM_CODE)?ITEM_CODE:ITEM_URL);
					v.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							if(ITEM_URL.equalsIgnoreCase("EVENTS") && CommonFunctions.HasValue(ITEM_CODE)){
								getHomeInstance().getEventInfoFromServer(v.getTag().toString(), false);
							}
							else{
								OpenModule(v.getTag().toString());
							}
						}
					});
				}
			}
			else
			{
				// A non-module value that is not a valid URL leaves the view without a click
				// listener.
				if(isValidURL(ITEM_URL))
	        	{
	        		v.setTag(ITEM_URL);
	        		v.setOnClickListener(new OnClickListener()
	                {
	                    @Override
	                    public void onClick(View v)
	                    {
	                    	OpenURL(v.getTag().toString());
	                    }
	                });
	        	}
			}
		}
	}
	
	/**
	 * Acts at once instead of attaching a listener, and has no EVENTS special case: a visible
	 * module opens, and a valid URL opens in the web view.
	 */
	public void SetClickListner(CaruselItem c)
	{
		if (CommonFunctions.HasValue(c.Item_URL))
		{
			if(c.is_module)
			{
				MainMenuDB mdb = new MainMenuDB(getContext());
				boolean isModuleLicenced = mdb.isModuleVisible(c.Item_URL);
				mdb.close();
				
				if(isModuleLicenced)
					OpenModule(c.Item_URL);
				
			}
			else
			{
				if(isValidURL(c.Item_URL))
					OpenURL(c.Item_URL);
			}
		}
	}
	
	
	@Override
	public void performOncreate() {
		
	}
	
	/**
	 * Scans the home menu for the first item whose name matches case-insensitively and opens it.
	 * If nothing matches, nothing happens.
	 */
	public void OpenModule(String Module)
	{
		for(Item it : getHomeInstance().Menu)
		{
			if (it.mModuleName.equalsIgnoreCase(Module))
            {
            	// Event calendar module opens as a popup on tablets
            	if(isTablet && it.mModule == 3){
                	getHomeInstance().OpenEventPopup(it);
                }
            	else
            	{
                	getHomeInstance().SelectModule(it.mModule);
                	getHomeInstance().SetFragment(it);
            	}
                break;
            }
		}
	}
	
	/**
	 * Opens the URL in a web-view detail fragment. On phones it also stops ads and clears the ads
	 * flag. The share icon is hidden, and the detail pane is forced visible only on phones
	 * (ShowDetail(true)).
	 */
	public void OpenURL(String URL)
	{
    	ShowWebViewActivity sw = new ShowWebViewActivity().newInstance(URL, Header);
    	if(!isTablet){
    		stopAdd();
    		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
    	}
    	getActivity().findViewById(R.id.imgShare).setVisibility(View.GONE);
    	LoadDetailFragment(sw);
		ShowDetail(isTablet?false:true);
		ShowBackButtonInBoth();
	}
	
	/**
	 * Server callback: redraws the screen from the freshly stored dashboard rows.
	 */
	RunnableResponce response = new RunnableResponce() {
		
		@Override
		public void run(){
			refreshView();
		}
	};
	
	public void getDataFromServer(){
		DashboardDB ddb = new DashboardDB(getContext());
	    // Old dashboard rows are cleared before the new response is inserted.
	    ddb.DeleteAllBeforeInsert=true;
	    
		// Posts GetHomeNew and stores the result in ddb; the request runs in the background and
		// `response` is called when it finishes.
		WSResponce ws = new WSResponce(Constants.WSUrl+getString(R.string.GetHomeNew),"",null,null, response,WSResponce.METHOD_POST, getContext())
				.SetdatabaseObj(ddb);
		ws.StartInBackGround();
		ddb.close();
	}
	
	/**
	 * Empty hook; subclasses override it to draw from DashboardDB.
	 */
	public void refreshView()
	{
		
	}
	
	/**
	 * Returns true when a detail view was open and has been closed back to the list with its
	 * buttons reset. Returns false so the caller handles the back press itself.
	 */
	@Override
	public boolean performBack()
	{
		boolean isInDetail = true;
		
		if (inDetail())
		{
        	getHomeInstance().ResetButtonExceptMenu();
    		ShowButtons();
    		ShowList(true);
        }
		else
        {
        	isInDetail = false;
        }
		
		return isInDetail;
	}
}
