/*
 * Shared base for the two news list screens. It keeps a ShowSaved flag across state save and
 * restore, and it fills the saved-news header (star icon, count and visibility) from the
 * saved-news database that matches the runtime subclass. Subclasses set ShowSaved first and then
 * call BindSavedNewsCount. The item hooks here do nothing or return null, so subclasses supply
 * real item handling.
 */
package com.lanleza.News;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.Databases.LocalNewsSelectedDB;
import com.lanleza.Databases.NewsSelectedDB;
import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.ListDetailView;

public   class BaseNewsActivity extends ListDetailView {
	  
	/**
	 * When true, BindSavedNewsCount shows the star, the count and possibly the header; when false
	 * it sets the header GONE.
	 */
	protected boolean ShowSaved=true;
    View LLSaved;
    @Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if(savedInstanceState!=null)
		{
			ShowSaved=savedInstanceState.getBoolean("ShowSaved");
		}
		super.onViewStateRestored(savedInstanceState);
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("ShowSaved", ShowSaved);
		super.onSaveInstanceState(outState);
	}
	public void BindSavedNewsCount(Activity ctx) {
		TextView txtSaved=(TextView)ctx.findViewById(R.id.txtSaved);
		LLSaved=ctx.findViewById(R.id.LLSaved);
		Cursor c=null;
		try {
			// The database is picked by runtime type: GetNewsDetails and NewsDetail read
			// NewsSelectedDB, and every other subclass reads LocalNewsSelectedDB.
			if(this instanceof GetNewsDetails || this instanceof NewsDetail)
			{
			    NewsSelectedDB n = new NewsSelectedDB(ctx);
			    c=n.NewsFetch();	
			}
			else
			{
				LocalNewsSelectedDB n = new LocalNewsSelectedDB(ctx);
			    c=n.NewsFetch();
			}
			
			if(ShowSaved)
			{
				int count=0;
			    // A null or empty cursor leaves the count at 0, so the header then shows "0".
			    if(c!=null && c.getCount()>0)
				{
					count=c.getCount();
				}
			    ((ImageView)LLSaved.findViewById(R.id.imgStar)).setImageResource(R.drawable.news_saved_header);
			    txtSaved.setText(""+count);
			    // For GetLocalNewsDetails the header is made visible only when GetUserID() has a
			    // value; if it has none, visibility is left as it was. Other subclasses always
			    // show it here.
			    if(!(this instanceof GetLocalNewsDetails) || CommonFunctions.HasValue(GetUserID()))
			    LLSaved.setVisibility(View.VISIBLE);
			}
			else
			{
				LLSaved.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
		}
		finally
		{
			// The cursor is closed even when a lookup above throws and the empty catch swallows
			// the error.
			if(c!=null)
				c.close();
		}
	}
	 @Override
	public void performOncreate() {
	}
	 @Override
	public void onResume() {
		 
		super.onResume();
	}

	 @Override
	public void OnListItemClick(Object o) {
	}

	@Override
	public Object GetObectClicked(Cursor c) {
		return null;
	}

	@Override
	public Object GetObjFromID(String ID) {
		return null;
	}
}
