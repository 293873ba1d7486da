/*
 * Shows a floor-plan image with tappable regions, built lazily after a short delay once the
 * activity resumes. onCreate sets up the header, the Done button and zoom buttons that change the
 * map view's scale factor. The delayed Continue task reads the map item from the intent extras and
 * loads its coordinates from the local database. It then uses a cached copy of the image or
 * downloads it, and resRun applies the file once the download finishes. A tapped region is
 * resolved to a session or exhibitor code that opens a popup, and the map is refreshed when the
 * popup returns.
 */
package com.lanleza.Events;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.lanleza.Databases.EventSessionDB;
import com.lanleza.Databases.ExhibitorDB;
import com.lanleza.Databases.FloorMapDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.EventSessions;
import com.lanleza.bean.ExhibitorsList;
import com.lanleza.bean.FloorMapCoordinateItem;
import com.lanleza.bean.FloorMapListItem;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;

import java.io.File;
import java.util.List;

public class FloorMap extends BaseActivity implements FloorMapView.FloorMapClickListner {

	private ZoomControls zoomControls1;
	/**
	 * Chooses the lookup order in onclick: sessions first when true, exhibitors first otherwise.
	 */
	private boolean fromSession;
	private FloorMapListItem Map;
	private FloorMapView map;
	/**Code selected by default when the map opens*/
	private String Map_Code;
	/**
	 * Created with the activity, so Continue is posted to the main thread's looper, where view
	 * changes are allowed.
	 */
	Handler mHandler = new Handler();
	/**
	 * Expects a non-null "Map" extra; builds the map view and adds it to the frmentView container.
	 */
	Runnable Continue = new Runnable() {
		@Override
		public void run() {
			FloorMapDB mdb = new FloorMapDB(FloorMap.this);
			LinearLayout frment = (LinearLayout) findViewById(R.id.frmentView);
			fromSession = getIntent().getExtras().getBoolean("fromSession",false);
			Map = (FloorMapListItem) getIntent().getExtras().get("Map");
			map = new FloorMapView(FloorMap.this);
			map.SetMap(mdb.GetCoordinates(Map.IMAGE_MAP_ID));
			map.SetScreenWidth(getScreenWidth());
			map.SetScreenHeight(getScreenHeight());
			map.setClickListner(FloorMap.this);
			if (getIntent().getExtras().getString("Map_Code") != null && CommonFunctions.HasValue(getIntent().getExtras().getString("Map_Code"))) {
				Map_Code = getIntent().getExtras().getString("Map_Code");
				map.SetDefaultSelection(Map_Code);
			}
			
			// The cache file name is the text after the last "/", e.g. ".../maps/hall1.png" gives
			// "hall1.png"; with no slash, lastIndexOf returns -1 and the whole path is used.
			File f = CommonFunctions.GetCatcheFilePath(Map.IMAGE_PATH.substring(Map.IMAGE_PATH.lastIndexOf("/")+1), FloorMap.this);
			// A zero-length cached file counts as missing and triggers a fresh download.
			if (f.exists() && f.length() > 0) {
				map.SetImagePath(f.getAbsolutePath());
			} else {
				WSResponce res = new WSResponce(FloorMap.this);
				res.AddDownloadFile(Map.IMAGE_PATH);
				res.SetRunnableResponce(resRun);
				res.StartDownloadFiles();
			}
			mdb.close();
			changeFontSize(FloorMap.this);
			frment.addView(map);
		}
	};
	/**
	 * Runs after the download and applies the image only if the file now exists.
	 */
	RunnableResponce resRun = new RunnableResponce() {@Override public void run() {
		File f = CommonFunctions.GetCatcheFilePath(Map.IMAGE_PATH.substring(Map.IMAGE_PATH.lastIndexOf("/")+1), FloorMap.this);
		if (f.exists()) map.SetImagePath(f.getAbsolutePath());
	}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackView("Floor Map - "+ GetEventCode());
		setContentView(R.layout.loadwebview);
		findViewById(R.id.LLHeader).setVisibility(View.VISIBLE);
		findViewById(R.id.imgCancel).setVisibility(View.VISIBLE);
		findViewById(R.id.txtHeader).setVisibility(View.VISIBLE);
		zoomControls1 = new ZoomControls(this);
		zoomControls1.setOnZoomInClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { 
				if (map != null) {
					// Adds 0.5, capped at 5.0, with a floor of minScaleFactor or 0.25 when that is
					// zero; e.g. 4.8 becomes 5.3, then is capped to 5.0.
					map.mScaleFactor = (float) Math.max(map.minScaleFactor == 0 ? .25f : map.minScaleFactor, Math.min(map.mScaleFactor + .5, 5.0));
					map.invalidate();
				} 
			}
		});
		zoomControls1.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { 
				if (map != null) {
					// Subtracts 0.5 with the same bounds; e.g. 0.6 becomes 0.1, then is raised to
					// 0.25 when minScaleFactor is zero.
					map.mScaleFactor = (float) Math.max(map.minScaleFactor == 0 ? .25f : map.minScaleFactor, Math.min(map.mScaleFactor - .5, 5.0));
					map.invalidate();
				}
			}
		});
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		zoomControls1.setLayoutParams(param);
		((RelativeLayout)findViewById(R.id.LLMain)).addView(zoomControls1);
		findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { finish(); }
		});
		((TextView)findViewById(R.id.imgCancel)).setText(getMessage(this, "APP_Done"));
		((TextView)findViewById(R.id.txtHeader)).setText(getMessage(this, "APP_Floor_Map"));
	}

	@Override
	public void onResume() {
		super.onResume();
		((TextView)findViewById(R.id.txtHeader)).setText(getMessage(this, "APP_Floor_Map"));
		changeFontSize(this);
		// The map is built only once; removing a pending post first stops two Continue runs if
		// onResume repeats within the 600 ms delay.
		if (map == null) {
			mHandler.removeCallbacks(Continue);
			mHandler.postDelayed(Continue, 600);
		}
	}

	@Override
	public void onclick(FloorMapCoordinateItem item) {
		// Only the first entry of a comma-separated MAPPING_CODE is looked up, e.g. "A12,B3"
		// checks just "A12".
		String obj=null; boolean isExhib = false;
		if (CommonFunctions.HasValue(item.MAPPING_CODE)) {
			String[] Code = item.MAPPING_CODE.split(",");
			if (Code.length > 0) {
				if (fromSession) {
					EventSessionDB sdb = new EventSessionDB(this);
					List<EventSessions> eventSessionList = sdb.getSessions(Code[0]);
					sdb.close();
					if(eventSessionList.size() > 0){
						obj = Code[0];
						isExhib = false;
					} else {
						String BoothNumber=Code[0];
						ExhibitorDB edb = new ExhibitorDB(this);
						ExhibitorsList ex=edb.getExhibitor(BoothNumber);
						edb.close();
						if (ex != null) {
							obj = BoothNumber; isExhib = true;
						}
					}
				} else {
					String BoothNumber=Code[0];
					ExhibitorDB edb = new ExhibitorDB(this);
					ExhibitorsList ex=edb.getExhibitor(BoothNumber);
					edb.close();
					if (ex != null) {
						obj = BoothNumber; isExhib = true;
					} else {
						EventSessionDB sdb = new EventSessionDB(this);
						List<EventSessions> eventSessionList = sdb.getSessions(Code[0]);
						sdb.close();
						if(eventSessionList.size() > 0){
							obj = Code[0];
							isExhib = false;
						}
					}
				}
				// obj stays null when neither a session nor an exhibitor matches, so no popup
				// opens.
				if (CommonFunctions.HasValue(obj)) {
					Intent intent = new Intent(this, LoadFragmentPopup.class);
					intent.putExtra("isExhib", isExhib);
					intent.putExtra("Obj", obj);
					startActivityForResult(intent, 0);
				}
			}
		}
	}
	
	/**
	 * Assumes Continue has already created the map view.
	 */
	public void Refresh() {
		map.Refresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Refresh();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending Continue so it cannot build views after the activity is destroyed.
		mHandler.removeCallbacks(Continue);
	}
}
