/*
 * Shows a set of locations as pins, either on a Google Maps SupportMapFragment or on an osmdroid
 * MapView, chosen by CommonFunctions.isBlackBerry(). Which locations are drawn depends on shared
 * state checked in a fixed order: a "Responce" argument (parsed extra addresses plus the current
 * event), then locEventList, then the event list, then the user radius list. Entries without
 * coordinates are geocoded with CommonFunctions.getLocationInfo, and each pin records its list
 * index so a tap can be turned back into the list element. A tap then either opens a directions
 * view from the device's last position or hands the element to the registered InfoClickListner.
 * The device position is drawn as its own pin with index -1, and taps on that pin are ignored.
 */
package com.lanleza.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanleza.AppSharedPref;
import com.lanleza.R;
import com.lanleza.bean.LocEventInfo;
import com.lanleza.bean.MoreAddresses;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.MoreAddressParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MapMarker extends BaseEventDetailFragment
        implements OnMapReadyCallback {

    /**
     * Child map fragment, reused if the child FragmentManager already holds one; otherwise created
     * in onViewCreated.
     */
    private SupportMapFragment mFragment;

    /**
     * Stays null until onMapReady, and showMap does nothing while it is null.
     */
    private GoogleMap mMap = null;

    /**
     * Rebuilt on each SetEventMoreAddress call from the parsed response plus the current event.
     */
    private List<MoreAddresses> addresses = new ArrayList<MoreAddresses>();
    /**
     * In radiusList, eventList and locEventList, the position of an element is the pin index
     * stored with its marker, so the lists must not be reordered while pins are shown.
     */
    private List<UserInfo> radiusList = new ArrayList<UserInfo>();
    private List<NewEventInfo> eventList = new ArrayList<NewEventInfo>();
    /**
     * Null by default; a non-null value selects SetLocEventLocator in showMap and takes priority
     * in markerListener and addFinalList.
     */
    private List<LocEventInfo> locEventList;
    private MyLocation myLocation = new MyLocation();

	/************ Open steet map methods ******************/
    private ArrayList<Bundle> alBundle;
	/**
	 * Progress dialog shown while AddRadiusList geocodes; dismissed by its main-thread handler.
	 */
	private ProgressDialog pd;
	private MapView mapView;
	private MapItemizedOverlay markersOverlay;
	/**
	 * Shared by onTap and the click listener it installs, so the listener dismisses the dialog
	 * most recently shown.
	 */
	private Dialog dialog;
	private ViewTreeObserver vto;

	// latitude and longitude
	double latitude ;
	double longitude ;

	/**
	 * Google marker id to list index; the device-position pin maps to -1.
	 */
	HashMap<String, Integer> haspMap = new HashMap<String, Integer>();

	/**
	 * displayPin and finalList are filled together by addFinalList, so the same index names the
	 * same item in both.
	 */
	private List<String> displayPin = new ArrayList<String>();
	private List<Object> finalList = new ArrayList<Object>();

	/**
	 * Limits the "you are here" pin to the first fix after each resume; onPause sets it back to
	 * true.
	 */
	private boolean firsttime = true;

	/**
	 * Stores the response on this same instance and returns it, so no new fragment is created. A
	 * non-null argument bundle switches every later step into extra-address mode.
	 */
	public MapMarker newInstance(String Responce) {

		Bundle bundle = new Bundle();
		bundle.putString("Responce", Responce);
		setArguments(bundle);
		return this;
	}




	// Called with the device location
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			// The pin uses index -1 so taps on it are ignored, and changePos false keeps the view
			// on the other pins.
			if(location != null)
			{

				latitude = location.getLatitude();
                longitude = location.getLongitude();

                addMarker(String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        getMessage(getContext(),
                                "APP_You_Are_Here"), "", GetMarker(""), -1, false);
            }
        }
    };


	/**
	 * The listener receives a LocEventInfo, NewEventInfo or UserInfo, depending on which list is
	 * active.
	 */
	public void SetInfoClickListener(InfoClickListner listner) {
		this.Markerlistner = listner;
	}

	private InfoClickListner Markerlistner;

	public interface InfoClickListner {
		void onClick(Object obj);
	}


    /**
     * Google-path counterpart of locationResult, installed by showMap.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(android.location.Location location) {

            if (location != null) {

                latitude = location.getLatitude();
                longitude = location.getLongitude();

                // Without this check every location update would add another pin, because the
                // change listener fires repeatedly.
                if(firsttime)
                {

                    addMarker(String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()),
                            getMessage(getContext(),
                                    "APP_You_Are_Here"), "", GetMarker(""), -1, false);

                    firsttime = false;
                }
            }
        }
    };

	/**
	 * Each setter replaces the list reference; the new list is drawn only on the next showMap or
	 * Refresh.
	 */
	public void setRadislist(List<UserInfo> _radiusList) {
		this.radiusList = _radiusList;
	}

	public void setEventlist(List<NewEventInfo> _eventList) {
		this.eventList = _eventList;
	}

	public void setLocEventlist(List<LocEventInfo> _locEventList) {
		this.locEventList = _locEventList;
	}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View parent = null;

        try {

            // Inflation errors are swallowed, so parent can be null and is returned as is.
            parent = inflater.inflate(CommonFunctions.isBlackBerry()?R.layout.mapview_bb:R.layout.mapview, null, false);
            parent.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

        } catch (Exception e) {

        }

        // The superclass view is created for its side effects; its return value is not used.
        super.onCreateView(inflater, container, savedInstanceState);
        return parent;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so the base class sees these values during its own setup.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		setHeader = false;

		super.onCreate(savedInstanceState);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // osmdroid path: the map cannot be drawn until it has a size, so drawing waits for the
        // first global layout.
        if(CommonFunctions.isBlackBerry())
        {

            mapView = (MapView) getView().findViewById(R.id.map);
            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);
            mapView.setClickable(false);

            vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    showMapOnBB();

                    // Removing the listener makes showMapOnBB run once for this layout, not on
                    // every later layout pass.
                    vto.removeOnGlobalLayoutListener(this);

                }
            });
        }
        else
        {
            // Reusing an existing child fragment avoids stacking a second map after re-creation;
            // getMapAsync later calls onMapReady.
            FragmentManager fm = getChildFragmentManager();
            mFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mFragment == null) {
                mFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mFragment).commit();
            }
            mFragment.getMapAsync(this);
        }
    }

	@Override
	public void performOncreate() {

	}

    public void showMapOnBB()
    {

        // Each call drops all earlier pins and builds a fresh overlay, so a Refresh redraws from
        // scratch.
        mapView.getOverlays().clear();
        mapView.setMinZoomLevel(3); //your minimum zoom-level

        mapView.getController().setZoom(3); //your initial zoom-level

        // add ItemizedOverlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext()!=null)
        {
            markersOverlay = new MapItemizedOverlay(
                    getContext().getResources()
                            .getDrawable(R.drawable.map_marker, null),
                    getContext());
        }
        else if (getContext()!=null)
        {
            markersOverlay = new MapItemizedOverlay(
                    getContext().getResources()
                            .getDrawable(R.drawable.map_marker),
                    getContext());
        }

        // Source priority on this path: arguments, then the event module, then modules 9 and 29.
        if (getArguments() != null)
        {
            SetEventMoreAddress();
        }
        else if (isEventModule())
        {
            SetEventLocator();
        }
        else if (BaseActivity.CurrentModule == 9 || BaseActivity.CurrentModule == 29)
        {
            AddRadiusList();
        }

        // The overlay is attached after the synchronous sources have filled it; AddRadiusList
        // fills it later from its handler.
        mapView.getOverlays().add(markersOverlay);

        // Asks for one device location; locationResult adds the pin when it arrives.
        myLocation.getLocation(getContext(), locationResult);
    }

	// here we add the map into mainScreen of the code
	public void showMap() {

        {
            if (mMap != null) {
                // Clearing removes every marker, including the device pin; onPause resets
                // firsttime so that pin is added again on the next fix.
                mMap.clear();
                mMap.setMyLocationEnabled(true);



                mMap.setOnMyLocationChangeListener(myLocationChangeListener);
                mMap.setOnMarkerClickListener(onMarkerClick);

                // Same source order as showMapOnBB, with the locEventList branch placed before the
                // event module.
                if (getArguments() != null)
                {
                    SetEventMoreAddress();
                }
                else if (locEventList != null)
                {
                    SetLocEventLocator();
                }
                else if (isEventModule())
                {
                    SetEventLocator();
                }
                else if (BaseActivity.CurrentModule == 9 || BaseActivity.CurrentModule == 29)
                {
                    AddRadiusList();
                }

                // Info-window taps go to infoClick, which handles pins that onMarkerClick did not
                // consume.
                mMap.setOnInfoWindowClickListener(infoClick);
            }
        }
	}

	private boolean isEventModule() {
        // True when CurrentModule is 3, or on a tablet while a fragment tagged "dialog" is
        // present. A NullPointerException along that chain yields false.
        boolean isModuleMatched = false;

		try {
			if (BaseActivity.CurrentModule == 3
					|| (isTablet && getContext()
							.getSupportFragmentManager()
							.findFragmentByTag("dialog") != null)) {
                isModuleMatched = true;
			}

		} catch (NullPointerException e) {
            isModuleMatched = false;

		}

		return isModuleMatched;
	}

	/**
	 * Redraws the active list on whichever map path is in use.
	 */
	public void Refresh() {
		if (CommonFunctions.isBlackBerry()) {
			showMapOnBB();
		} else {
			showMap();
		}

	}

	@Override
    public void onResume() {
        super.onResume();

        // Exceptions from the map calls are swallowed so the redraw below always runs.
        try {
            if (mMap != null) {

                mMap.getUiSettings()
                        .notify();

                mMap.notify();

            }
        } catch (Exception e) {}
        // Every resume redraws all pins; while mMap is still null this does nothing, and
        // onMapReady draws later.
        showMap();
    }

    @Override
	public void ShowButtons() {

		// The filter button is shown only for module 29; the base class then shows the rest.
		if (BaseActivity.CurrentModule == 29) {

			getHomeInstance().findViewById(R.id.imgFilter)
					.setVisibility(View.VISIBLE);

		}

		super.ShowButtons();

	}

	@Override
	public void toggleEventButtons() {
		super.toggleEventButtons();

		// With at most one entry on the current tab stack, the menu button is shown again.
		if (getHomeInstance().mTabStacker.getCurrentTabSize() <= 1) {
			getHomeInstance().ShowMenuButton();
		}
	}

	void AddRadiusList() {
		// Geocoding can block, so it runs on a worker thread. The progress dialog is shown on the
		// calling thread right after the thread starts, and the handler dismisses it.
		new Thread(new Runnable() {

            @Override
            public void run() {
                final ArrayList<Bundle> bundles = new ArrayList<Bundle>();

				for (int item = 0; item < radiusList.size(); item++) {
					UserInfo Obj = radiusList.get(item);

					String name = "";
					String address = "";

					// Name and address stay empty strings when the fields are missing, so every
					// bundle has both keys.
					if (CommonFunctions.HasValue(Obj.DISPLAY_PIN)) {
						name = Obj.DISPLAY_PIN;
					}

					// Parts are joined with a bare comma, e.g. CITY "A", STATE_PROVINCE "B",
					// COUNTRY "C" gives "A,B,C".
					if (CommonFunctions.HasValue(Obj.CITY)) {
						address += Obj.CITY;
					}
					if (CommonFunctions.HasValue(Obj.STATE_PROVINCE)) {
						if (CommonFunctions.HasValue(address)) {

							address += ",";
						}
						address += Obj.STATE_PROVINCE;
					}
					if (CommonFunctions.HasValue(Obj.COUNTRY)) {
						if (CommonFunctions.HasValue(address)) {

							address += ",";
						}
						address += Obj.COUNTRY;
					}

                    // If either coordinate is exactly 0, the entry is geocoded. The result is
                    // written back into radiusList so addFinalList compares the same coordinates
                    // that the pin shows.
                    if (Obj.LATITUDE == 0 || Obj.LONGITUDE == 0) {

						String strAdd = getAddForGeoCoding(Obj);
						Address add = CommonFunctions.getLocationInfo(strAdd, getContext());
						if (add != null) {
							Obj.LATITUDE = add.getLatitude();
							Obj.LONGITUDE = add.getLongitude();
							radiusList.set(item, Obj);
						}

					}

                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("address", address);
                    bundle.putInt("category", Obj.CATEGORY_NO);
                    bundle.putDouble("lat", Obj.LATITUDE);
                    bundle.putDouble("lng", Obj.LONGITUDE);

                    // The list index travels with the bundle so the pin maps back to
                    // radiusList.get(item).
                    bundle.putInt("item", item);

                    bundles.add(bundle);

				}


                // Markers have to be added on the main thread
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (pd != null && pd.isShowing())
                            pd.dismiss();

                        alBundle = bundles;

                        if (alBundle != null && alBundle.size() > 0) {

                            for (Bundle entry : alBundle) {

                                // The concatenation is "m" + (max(1, category) % 10). Category 0
                                // gives "m1", 12 gives "m2", and 10 gives "m0", which GetMarker
                                // maps to the default pin.
                                if (BaseActivity.CurrentModule == 29) {

                                    addMarker(String.valueOf(entry.getDouble("lat")),
                                            String.valueOf(entry.getDouble("lng")),
                                            entry.getString("name"), entry.getString("address"),
                                            GetMarker("m" + Math.max(1, entry.getInt("category")) % 10), entry.getInt("item"), true);

                                } else
                                    addMarker(String.valueOf(entry.getDouble("lat")),
                                            String.valueOf(entry.getDouble("lng")),
                                            entry.getString("name"), entry.getString("address"),
                                            GetMarker(""), entry.getInt("item"), true);
                            }
                        }
                    }
                };
                handler.sendEmptyMessage(0);

            }
        }).start();

        // An earlier dialog is dismissed so a repeated call does not leave one on screen.
        if (pd != null && pd.isShowing())
            pd.dismiss();

        pd = new ProgressDialog(c);
        pd.setMessage(getResourceMessage(getContext(),
                "APP_Loading_dots").RESOURCE_TEXT);
        pd.setIndeterminate(false);
        pd.getWindow().setGravity(Gravity.CENTER);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(android.R.attr.progressBarStyleSmallTitle);

        pd.show();

        // Checked at call time while the worker runs, so the toast shows together with the
        // progress dialog.
        if (radiusList.size() == 0) {

            Toast.makeText(
                    getContext(),
                    getMessage(getContext(),
                            "APP_No_Result"), Toast.LENGTH_SHORT)
                    .show();
        }

    }

	/**
	 * Runs on the calling thread, including any geocoding. Coordinates are strings: only null
	 * triggers geocoding, while "0" is filtered later in addMarker.
	 */
	void SetEventLocator() {

		for (int item = 0; item < eventList.size(); item++) {

			NewEventInfo obj = eventList.get(item);

			String name = obj.TITLE;
			// The snippet is the formatted begin and end dates joined by " - ".
			String Desc = CommonFunctions
					.convertDateToString(getCurrentDateFormat(),
							obj.BEGIN_DATE)
					+ " - "
					+ CommonFunctions.convertDateToString(
							getCurrentDateFormat(), obj.END_DATE);

            if (obj.LATITUDE != null && obj.LONGITUDE!=null) {

                addMarker(obj.LATITUDE,
                        obj.LONGITUDE, name, Desc, GetMarker(""), item, true);
			} else {

				String strAdd = getAddForGeoCoding(obj);
				Address add = CommonFunctions.getLocationInfo(strAdd, getContext());

				if (add != null) {
					double lat = add.getLatitude();
					double lng = add.getLongitude();

					// A geocoded point with either coordinate equal to 0 is dropped, and the event
					// gets no pin.
					if (lat != 0 && lng != 0) {
						obj.LATITUDE = String.valueOf(lat);
						obj.LONGITUDE = String.valueOf(lng);
						// Writing the coordinates back lets addFinalList match this event against
						// others at the same spot.
						eventList.set(item, obj);

						addMarker(String.valueOf(lat),
								String.valueOf(lng), name, Desc, GetMarker(""), item, true);
					}
				}

			}

		}
	}

	void SetLocEventLocator() {

		for (int item = 0; item < locEventList.size(); item++) {

			LocEventInfo obj = locEventList.get(item);

			// A missing coordinate triggers geocoding of "ADDRESS_1, CITY, STATE_PROVINCE"; if
			// that fails, the item is skipped but keeps its index.
			if (!CommonFunctions.HasValue(obj.LATITUDE) || !CommonFunctions.HasValue(obj.LONGITUDE)) {

				Address add = CommonFunctions.getLocationInfo(obj.ADDRESS_1 + ", " + obj.CITY + ", " + obj.STATE_PROVINCE, getContext());
				if (add == null)
					continue;
				obj.LATITUDE = String.valueOf(add.getLatitude());
				obj.LONGITUDE = String.valueOf(add.getLongitude());
			}
			addMarker(obj.LATITUDE, obj.LONGITUDE, obj.TITLE,
					CommonFunctions.convertDateToString(getCurrentDateFormat(), obj.BEGIN_DATE), GetMarker(""), item, true);
		}
	}

	/**
	 * Matches a category name case-insensitively to a drawable; "" and any unknown name give the
	 * default map_marker.
	 */
	private int GetMarker(String Category) {

		if (Category.equalsIgnoreCase("Event")) {
			return R.drawable.home;
		} else if (Category.equalsIgnoreCase("Hotels")) {
			return R.drawable.hotel;
		} else if (Category.equalsIgnoreCase("Restaurants")) {
			return R.drawable.restorent;
		} else if (Category.equalsIgnoreCase("Petrol Pump")) {
			return R.drawable.petrol_pump;
		} else if (Category.equalsIgnoreCase("Hospitals")) {
			return R.drawable.hospital;
		} else if (Category.equalsIgnoreCase("Airport")) {
			return R.drawable.airport;
		} else if (Category.equalsIgnoreCase("Railway station")) {
			return R.drawable.railway;
		} else if (Category.equalsIgnoreCase("m1")) {
			return R.drawable.m1;
		} else if (Category.equalsIgnoreCase("m2")) {
			return R.drawable.m2;
		} else if (Category.equalsIgnoreCase("m3")) {
			return R.drawable.m3;
		} else if (Category.equalsIgnoreCase("m4")) {
			return R.drawable.m4;
		} else if (Category.equalsIgnoreCase("m5")) {
			return R.drawable.m5;
		} else if (Category.equalsIgnoreCase("m6")) {
			return R.drawable.m6;
		} else if (Category.equalsIgnoreCase("m7")) {
			return R.drawable.m7;
		} else if (Category.equalsIgnoreCase("m8")) {
			return R.drawable.m8;
		} else if (Category.equalsIgnoreCase("m9")) {
			return R.drawable.m9;
		} else {
			return R.drawable.map_marker;
		}

	}

	void addMarker(String lati, String lng, String Title, String Desc,
			int markerResId, int pos, boolean changePos) {

		// Rejects only the exact strings "0" and "0.0"; "0.00" passes this check and parses to 0.
		if (lati.equalsIgnoreCase("0") || lng.equalsIgnoreCase("0")
				|| lati.equalsIgnoreCase("0.0") || lng.equalsIgnoreCase("0.0")) {
			return;
		}
		// Parse failures and map errors are swallowed, so a bad coordinate just leaves that item
		// without a pin.
		try {

			Double lat = Double.parseDouble(lati);
			Double log = Double.parseDouble(lng);
            if (CommonFunctions.isBlackBerry()) {

				// The uid holds the list index as text; onTap's click handler parses it back with
				// Integer.parseInt.
				@SuppressWarnings("deprecation")
				OverlayItem ovm = new OverlayItem(pos + "", Title, Desc,
						new GeoPoint(lat, log));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext()!=null)
                {
                    ovm.setMarker(getContext().getResources().getDrawable(
                            markerResId, null));
                }
                else if (getContext()!=null)
                {
                    ovm.setMarker(getContext().getResources().getDrawable(
                            markerResId));
                }

				// addOverlay calls populate, so osmdroid reads the new item at once.
				markersOverlay.addOverlay(ovm);
				// With changePos set, each pin recenters the map, so the last pin added ends up
				// centered.
				if (changePos)
					mapView.getController().setCenter(new GeoPoint(lat, log));

			} else {

				LatLng latLng = new LatLng(lat, log);

				Marker m = mMap.addMarker(new MarkerOptions()
						.position(latLng)
						.title(Title)
						.snippet(Desc)
						.icon(BitmapDescriptorFactory
								.fromResource(markerResId)));

				// Records which list index this marker stands for; both click listeners look it up
				// by marker id.
				haspMap.put(m.getId(), pos);

				// Zoom level 6 is applied on every pin with changePos, so the camera ends on the
				// last one.
				if (changePos)
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
							6));

			}

		} catch (Exception ex) {

		}
	}

	void SetEventMoreAddress() {

		// The response is XML; when it is empty only the current event is shown.
		addresses = new ArrayList<MoreAddresses>();

		String Responce = getArguments().getString("Responce");
		// Xml Data Parsing
		if (CommonFunctions.HasValue(Responce)) {

			MoreAddressParser parser = new MoreAddressParser(Responce);
			addresses = parser.GetList();
		}

		// The current event is appended last with category "Event", so it gets the highest index
		// and the home icon.
		MoreAddresses add = new MoreAddresses();

		NewEventInfo event = getEventInfo();
		add.LOCATION_NAME = event.TITLE;
		add.ADDRESS_1 = event.ADDRESS_1;
		add.ADDRESS_2 = event.ADDRESS_2;
		add.CITY = event.CITY;
		add.STATE_PROVINCE = event.STATE_PROVINCE;
		add.COUNTRY = event.COUNTRY;
		add.CATEGORY = "Event";
		addresses.add(add);

		for (int item = 0; item < addresses.size(); item++) {

			MoreAddresses Obj = addresses.get(item);

			String name = "";
			String address = "";

			if (CommonFunctions.HasValue(Obj.LOCATION_NAME)) {
				name = addresses.get(item).LOCATION_NAME;
			}

			// This display address uses ", " separators; it mainly decides whether any part exists
			// to geocode.
			if (CommonFunctions.HasValue(Obj.ADDRESS_1)) {
				address += Obj.ADDRESS_1 + ", ";
			}
			if (CommonFunctions.HasValue(Obj.ADDRESS_2)) {
				address += Obj.ADDRESS_2 + ", ";
			}
			if (CommonFunctions.HasValue(Obj.ADDRESS_3)) {
				address += Obj.ADDRESS_3 + ", ";
			}
			address += (CommonFunctions.HasValue(Obj.CITY) ? Obj.CITY : "");
			if (CommonFunctions.HasValue(Obj.STATE_PROVINCE)) {
				if (CommonFunctions.HasValue(address)) {

					address += ", ";
				}
				address += Obj.STATE_PROVINCE;
			}
			if (CommonFunctions.HasValue(Obj.COUNTRY)) {
				if (CommonFunctions.HasValue(address)) {

					address += ", ";
				}
				address += Obj.COUNTRY;
			}

			if (CommonFunctions.HasValue(address)) {

				// Geocoding uses getAddForGeoCoding, not the string built above.
				String strAdd = getAddForGeoCoding(Obj);
				Address objAddress = CommonFunctions.getLocationInfo(
						strAdd, getContext());

				if (objAddress != null) {
					// On success the snippet is rebuilt from the first non-empty street line, then
					// state and country with bare commas. City is left out, e.g. ADDRESS_1 "X",
					// STATE_PROVINCE "Y", COUNTRY "Z" gives "X,Y,Z".
					address = "";

					if (CommonFunctions.HasValue(Obj.ADDRESS_1)) {

						address = Obj.ADDRESS_1;
					} else if (CommonFunctions.HasValue(Obj.ADDRESS_2)) {
						address += Obj.ADDRESS_2;
					} else if (CommonFunctions.HasValue(Obj.ADDRESS_3)) {
						address += Obj.ADDRESS_3;
					}

					if (CommonFunctions.HasValue(Obj.STATE_PROVINCE)) {
						if (CommonFunctions.HasValue(address)) {

							address += ",";
						}
						address += Obj.STATE_PROVINCE;
					}
					if (CommonFunctions.HasValue(Obj.COUNTRY)) {
						if (CommonFunctions.HasValue(address)) {

							address += ",";
						}
						address += Obj.COUNTRY;
					}
					try {
                            String Lat = String.valueOf(objAddress.getLatitude());
                            String Lng = String.valueOf(objAddress.getLongitude());

                            addMarker(Lat, Lng, name, address,
                                    GetMarker(Obj.CATEGORY), item, true);

					} catch (Exception ex) {
						
					}

				}
			}
		}

		if (addresses.size() == 0) {

			Toast.makeText(getContext(),
					getMessage(getContext(), "APP_No_Result"),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDestroyView() {

		// Stops the device-location request made by showMapOnBB, which may still be pending.
		if (myLocation != null) {
			myLocation.Stop();
		}

		super.onDestroyView();
	}

    /**
     * osmdroid overlay backed by a plain list; populate after each add makes osmdroid call size
     * and createItem again.
     */
    public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext;

		public MapItemizedOverlay(Drawable defaultMarker, Context context) {
			super(defaultMarker,new DefaultResourceProxyImpl(context));
			mContext = context;
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(int index) {

			final OverlayItem item = mOverlays.get(index);
			// Centers on the tapped pin before showing its details dialog.
			mapView.getController().animateTo(item.getPoint());
			dialog = new Dialog(mContext);
			Window w = dialog.getWindow();
			WindowManager.LayoutParams params = w.getAttributes();
			// The vertical window offset depends on the mode: -35 for the event list without
			// arguments, -80 for module 9, -130 otherwise.
			if (isEventModule() && getArguments() == null)
				params.y = -35;
			else {
				if (BaseActivity.CurrentModule == 9)
					params.y = -80;
				else
					params.y = -130;
			}
			dialog.getWindow().setAttributes(params);
			// requestFeature must be called before setContentView, or the window throws.
			w.requestFeature(Window.FEATURE_NO_TITLE);
			// A transparent background lets the map_infowindow layout draw its own frame.
			w.setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.map_infowindow);
			dialog.setCancelable(true);
			TextView map_popup_header = (TextView) dialog
					.findViewById(R.id.title);
			map_popup_header.setText(item.getTitle());
			TextView map_popup_body = (TextView) dialog
					.findViewById(R.id.snippet);
			map_popup_body.setText(item.getSnippet());
			// The item is stored as the view tag so the click handler reads it back without
			// capturing the loop variable.
			dialog.findViewById(R.id.llView).setTag(item);
			dialog.findViewById(R.id.llView).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							OverlayItem item = (OverlayItem) arg0.getTag();
                            // The uid string is the list index set in addMarker; the device pin's
                            // "-1" is filtered out in onItemSingleTapUp.
                            Infolistner.onItemSingleTapUp(Integer.parseInt(item
                                    .getUid()), item);
                            dialog.dismiss();
                        }
                    });
			dialog.show();

			return true;
		}

		@Override
		public boolean onSnapToItem(int arg0, int arg1, Point arg2, IMapView arg3) {

			// Returning false leaves snapping to osmdroid's default.
			return false;
		}
	}

	/**
	 * Shared tap handler for osmdroid pins, called from MapItemizedOverlay's dialog.
	 */
	ItemizedIconOverlay.OnItemGestureListener<OverlayItem> Infolistner = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

		@Override
		public boolean onItemLongPress(int i, OverlayItem item) {

			return false;
		}

		@Override
		public boolean onItemSingleTapUp(int i, OverlayItem item) {

			if (i != -1) {
				// With arguments set, the tap opens an ACTION_VIEW directions URI from the stored
				// device position to the pin; otherwise the index goes to markerListener.
				if (getArguments() != null) {
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
									+ latitude+ "," + longitude + "&daddr="
									+ item.getPoint().getLatitude() + ","
									+ item.getPoint().getLongitude()));
					startActivity(intent);

				} else
					markerListener(null, i);
            }

            return false;
        }
    };

	/**
	 * A non-null obj comes from the chooser and is passed on as is; otherwise pos is looked up in
	 * the active list. The list is chosen in the same order as in showMap.
	 */
	private void markerListener(Object obj, int pos) {

		if (Markerlistner != null) {
			if (locEventList != null) {
				Markerlistner.onClick((obj == null) ? locEventList.get(pos) : obj);
			} else if (isEventModule()) {
				Markerlistner.onClick((obj == null) ? eventList.get(pos)
						: (NewEventInfo) obj);
			} else if (BaseActivity.CurrentModule == 9
					|| BaseActivity.CurrentModule == 29) {
				Markerlistner.onClick((obj == null) ? radiusList.get(pos)
						: (UserInfo) obj);
			}
		}

	}

    /**
     * Gathers every item that shares the tapped pin's coordinates. If there is more than one, it
     * shows a chooser and returns true to suppress the info window; otherwise it returns false, so
     * the default info window appears and its tap goes to infoClick.
     */
    GoogleMap.OnMarkerClickListener onMarkerClick = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean isSame = false;

            displayPin.clear();
            finalList.clear();

            // Unboxing the map value requires every marker to have been added through addMarker.
            int pos = haspMap.get(marker.getId());

            addFinalList(pos);

            if (displayPin.size() > 1) {
                ShowAlert();
                isSame = true;
            }

            return isSame;
        }
    };

	/**
	 * Location and event coordinates are compared as strings, user coordinates as doubles. The
	 * tapped item always matches itself, so a size above 1 means at least one other item sits at
	 * the same spot.
	 */
	private void addFinalList(int pos) {

		if (pos != -1) {
			if (locEventList != null) {
				for (LocEventInfo Obj : locEventList) {
					if (locEventList.get(pos).LATITUDE.equals(Obj.LATITUDE)
							&& locEventList.get(pos).LONGITUDE.equals(Obj.LONGITUDE)) {
						displayPin.add(Obj.TITLE);
						finalList.add(Obj);
					}
				}
			} else if (isEventModule()) {
				for (int item = 0; item < eventList.size(); item++) {
					NewEventInfo Obj = eventList.get(item);
					if (eventList.get(pos).LATITUDE
							.equals(Obj.LATITUDE)
							&& eventList.get(pos).LONGITUDE
									.equals(Obj.LONGITUDE)) {

						displayPin.add(Obj.TITLE);
						finalList.add(Obj);

					}
				}
			} else if (BaseActivity.CurrentModule == 9
					|| BaseActivity.CurrentModule == 29) {
				for (int item = 0; item < radiusList.size(); item++) {
					UserInfo Obj = radiusList.get(item);
					if (radiusList.get(pos).LATITUDE == Obj.LATITUDE
							&& radiusList.get(pos).LONGITUDE == Obj.LONGITUDE) {

						displayPin.add(Obj.DISPLAY_PIN);
						finalList.add(Obj);
					}
				}
			}
		}
    }

	private void ShowAlert() {

		// Titles and finalList share their order, so the chosen index picks the matching object.
		final String[] titleArray = displayPin
				.toArray(new String[displayPin.size()]);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setTitle(getMessage(getContext(), "APP_MultiplePin"));
		dialog.setItems(titleArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {

				// Passing -1 with a non-null object makes markerListener use the object directly.
				markerListener(finalList.get(index), -1);

			}
		});

		dialog.show();
	};

	GoogleMap.OnInfoWindowClickListener infoClick = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {

			// Index -1 is the device pin, whose info window does nothing on tap.
			int pos = haspMap.get(marker.getId());

			if (pos != -1) {
				if (getArguments() != null) {

					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr="
									+ latitude + "," + longitude
									+ "&daddr=" + marker.getPosition().latitude
									+ "," + marker.getPosition().longitude));
					startActivity(intent);

				} else
					markerListener(null, pos);
			}
		}
	};

	/**
	 * Builds a geocoding query from the first non-empty street line. Only when none exists does it
	 * join city, state and country with ", ", e.g. CITY "A", COUNTRY "C" gives "A, C". For
	 * MoreAddresses the street line keeps a trailing ", ". Any other type gives "".
	 */
	private String getAddForGeoCoding(Object obj) {

		String strAdd = "";
		if (obj instanceof UserInfo) {

			UserInfo objUerInfo = (UserInfo) obj;

			if (CommonFunctions.HasValue(objUerInfo.ADDRESS_1)) {
				strAdd = objUerInfo.ADDRESS_1;
			} else if (CommonFunctions.HasValue(objUerInfo.ADDRESS_2)) {
				strAdd = objUerInfo.ADDRESS_2;
			} else if (CommonFunctions.HasValue(objUerInfo.ADDRESS_3)) {
				strAdd = objUerInfo.ADDRESS_3;
			}
			if (!CommonFunctions.HasValue(strAdd)) {
				strAdd += (CommonFunctions.HasValue(objUerInfo.CITY) ? objUerInfo.CITY
						: "");
				if (CommonFunctions.HasValue(objUerInfo.STATE_PROVINCE)) {
					if (CommonFunctions.HasValue(strAdd)) {

						strAdd += ", ";
					}
					strAdd += objUerInfo.STATE_PROVINCE;
				}
				if (CommonFunctions.HasValue(objUerInfo.COUNTRY)) {
					if (CommonFunctions.HasValue(strAdd)) {

						strAdd += ", ";
					}
					strAdd += objUerInfo.COUNTRY;
				}
			}

		} else if (obj instanceof NewEventInfo) {

			NewEventInfo objEventInfo = (NewEventInfo) obj;

			if (CommonFunctions.HasValue(objEventInfo.ADDRESS_1)) {
				strAdd = objEventInfo.ADDRESS_1;
			} else if (CommonFunctions.HasValue(objEventInfo.ADDRESS_2)) {
				strAdd = objEventInfo.ADDRESS_2;
			} else if (CommonFunctions.HasValue(objEventInfo.ADDRESS_3)) {
				strAdd = objEventInfo.ADDRESS_3;
			}
			if (!CommonFunctions.HasValue(strAdd)) {
				strAdd += (CommonFunctions.HasValue(objEventInfo.CITY) ? objEventInfo.CITY
						: "");
				if (CommonFunctions.HasValue(objEventInfo.STATE_PROVINCE)) {
					if (CommonFunctions.HasValue(strAdd)) {

						strAdd += ", ";
					}
					strAdd += objEventInfo.STATE_PROVINCE;
				}
				if (CommonFunctions.HasValue(objEventInfo.COUNTRY)) {
					if (CommonFunctions.HasValue(strAdd)) {

						strAdd += ", ";
					}
					strAdd += objEventInfo.COUNTRY;
				}
			}

		} else if (obj instanceof MoreAddresses) {

			MoreAddresses Obj = (MoreAddresses) obj;

			if (CommonFunctions.HasValue(Obj.ADDRESS_1)) {
				strAdd += Obj.ADDRESS_1 + ", ";
			} else if (CommonFunctions.HasValue(Obj.ADDRESS_2)) {
				strAdd += Obj.ADDRESS_2 + ", ";
			} else if (CommonFunctions.HasValue(Obj.ADDRESS_3)) {
				strAdd += Obj.ADDRESS_3 + ", ";
			}
			if (!CommonFunctions.HasValue(strAdd)) {
				strAdd += (CommonFunctions.HasValue(Obj.CITY) ? Obj.CITY : "");
				if (CommonFunctions.HasValue(Obj.STATE_PROVINCE)) {
					if (CommonFunctions.HasValue(strAdd)) {

						strAdd += ", ";
					}
					strAdd += Obj.STATE_PROVINCE;
				}
				if (CommonFunctions.HasValue(Obj.COUNTRY)) {
					if (CommonFunctions.HasValue(strAdd)) {

						strAdd += ", ";
					}
					strAdd += Obj.COUNTRY;
				}
			}

		}

		return strAdd;
	}


	@Override
	public void onPause() {
		super.onPause();
		// The next resume's showMap clears the map, so the next fix must add the device pin again.
		firsttime = true;
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map is kept only on the Google path; on the osmdroid path mMap stays null and
        // showMap returns without drawing.
        if (!CommonFunctions.isBlackBerry())
        {

            mMap = googleMap;

        }


        try {
            if (mMap != null) {

                mMap.getUiSettings().notify();

                mMap.notify();

            }
        } catch (Exception e) {}

        // The first draw on the Google path happens here, since onResume's showMap ran while mMap
        // was still null.
        showMap();
    }
}
