/*
 * Dashboard layout built from DashboardDB rows of three kinds: IMAGE rows for the grid, a LOGO
 * row, and a BUTTON row. refreshView runs when the view is created, showing whatever is already
 * stored. It runs again through the base callback after the server data arrives, so it must
 * rebuild everything from scratch each time. Each cursor is deactivated before the next item type
 * is fetched, and the database is closed at the end.
 */
package com.lanleza.Home;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanleza.Databases.DashboardDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

public class DashboardT1 extends DashboardBase {
	GridView gridView;
	/**
	 * One holder field is shared by every grid cell; it points at the cell most recently produced
	 * by getView.
	 */
	ViewHolder holder=null;
	
	/**
	 * Rebuilt from IMAGE rows on every refresh.
	 */
	private List<CaruselItem> list = new ArrayList<CaruselItem>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater,container,savedInstanceState);
		
		View v = inflater.inflate(R.layout.dashboard_t1, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		ChangeFontSize = false;
		return v;
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		gridView = (GridView) view.findViewById(R.id.gridView1);
		
		// Draws from the stored rows at once; the server request started in the base class
		// triggers a second refresh later.
		refreshView();
	}
	
	
	
	@Override
	public void refreshView() 
	{
		super.refreshView();
		DashboardDB ddb = new DashboardDB(getContext());
		Cursor c = ddb.FetchItems("IMAGE");
		
		list.clear();
		// Needs at least one row and an ITEM_PATH column. Otherwise the list stays empty and the
		// grid adapter is not replaced.
		if (c != null && c.getCount() > 0 && c.getColumnIndex("ITEM_PATH") != -1)
		{				
			// The do-while after moveToFirst reads each row exactly once, in cursor order.
			c.moveToFirst();
			
			do
			{
				CaruselItem ci = new CaruselItem(MainDB.getString(c, "ITEM_PATH"),
						MainDB.getString(c, "ITEM_URL"),
						MainDB.getBoolean(c, "IS_MODULE"));
				
				list.add(ci);
			}while(c.moveToNext());
			
			setImages();
		}
		ddb.cursorDeactivate(c);
		
		c = ddb.FetchItems("LOGO");
		
		ImageView imgLogo = (ImageView) getView().findViewById(R.id.imageView1);
		// Logo height is 60dp on tablets and 50dp on phones, converted to pixels for this device.
		imgLogo.getLayoutParams().height = CommonFunctions.convertDpToPixel( isTablet? 60f : 50f, getContext());
		
		if (c != null && c.getCount() > 0 && c.getColumnIndex("ITEM_PATH") != -1)
		{				
			c.moveToFirst();
			imageLoader.displayImage(MainDB.getString(c, "ITEM_PATH"),
					imgLogo,
	                options);
			
			
			// Only the first LOGO row is used for both the image and the click target.
			SetClickListner(imgLogo,c);
		}
		else{
			imgLogo.setVisibility(View.GONE);
		}
			
		ddb.cursorDeactivate(c);
		
		c = ddb.FetchItems("BUTTON");
		
		
		TextView txtButton = (TextView) getView().findViewById(R.id.txtButton);
    	// Hidden by default; it becomes visible only when ITEM_TEXT is non-empty, but the click
    	// listener is attached either way.
    	txtButton.setVisibility(View.GONE);
		
		if (c != null && c.getCount() > 0  && c.getColumnIndex("ITEM_TEXT") != -1)
		{				
			c.moveToFirst();
			
			String Text = MainDB.getString(c, "ITEM_TEXT");
			String TextColor = MainDB.getString(c, "ITEM_TEXT_COLOR");
			String BgColor = MainDB.getString(c, "ITEM_COLOR");
			
			if(CommonFunctions.HasValue(Text))
			{
				txtButton.setVisibility(View.VISIBLE);
				txtButton.setText(Text);
				// Background and text colours are stored as strings and converted with GetColor.
				txtButton.setBackgroundColor(CommonFunctions.GetColor(BgColor));
				txtButton.setTextColor(CommonFunctions.GetColor(TextColor));
			}
			
			SetClickListner(txtButton, c);
		}
		
		ddb.cursorDeactivate(c);
		ddb.close();
	}
	
	private void setImages() {
		
		GridAdapter ga = new GridAdapter(getActivity());
		
		gridView.setAdapter(ga);
		
		
	}
	
	
	/**
	 * Reports a fixed count of four cells whatever the list holds. getView inflates a cell or
	 * reuses a recycled one, caching its child views in a ViewHolder stored as the view's tag.
	 */
	public class GridAdapter extends BaseAdapter {
		Context con;

		public GridAdapter(Context context) {
			con = context;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			// A null convertView means a fresh cell; otherwise the holder is recovered from the
			// tag instead of looking the children up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(con).inflate(
						R.layout.dashboard_t1_grid_list, null);

				holder = new ViewHolder();
				holder.tTitle = (TextView) convertView
						.findViewById(R.id.txtHeading);
				
				holder.tCategory = (TextView) convertView
						.findViewById(R.id.txtCategory);
				
				holder.imgLogo = (ImageView) convertView
						.findViewById(R.id.imgLogo);
				
				holder.backImg = (RelativeLayout) convertView
						.findViewById(R.id.bgImg);
				
				

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			return convertView;
		}

	}
	
	static class ViewHolder {
		TextView tTitle;
		TextView tCategory;
		ImageView imgLogo;
		RelativeLayout backImg;

	}

	
}
