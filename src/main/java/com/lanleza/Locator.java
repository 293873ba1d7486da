/*
 * Provides a member locator screen that searches for members within a chosen radius. The search
 * center comes either from a geocoded zip code or country/state/city, or from the device's current
 * location. Both paths end in GetRadiusList, which posts the radius and coordinates to a web
 * service. Its callback, runRadius, replaces radiusList and calls showMap, which opens a marker
 * map whose info taps open LocatorDetail. Country and state fields are filled from local database
 * pick lists; choosing a country resets the cached state dialog so the next state list matches the
 * new country.
 */
package com.lanleza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.Databases.CountriesDB;
import com.lanleza.Databases.StatesDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.GetMBRSWithinRadiusParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.MapMarker;
import com.lanleza.utility.MyLocation;

import java.util.ArrayList;
import java.util.List;

public class Locator extends MainFragment {
    private TextView txtradius, LLCurrentLocation, txtZipCodeLoc, txtCountry, txtState, txtCity,
                    txtradiusStar, llFind, txtOr, txtBack;
    private EditText etZipcode, etCountry, etState, etCity;
    private SeekBar seekbarradius;
    private AlertDialog alertCountry, alertState;
    private MyLocation myLocation;
    private int status = 0;
    private List<UserInfo> radiusList = new ArrayList<>();
    private double latitude, longitude;
    private ProgressDialog dataLoadProgress;
    public Locator() {
        isMemberRestrictedModule = true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The window is set to resize for the soft keyboard so the input fields stay visible while
        // typing.
        if (getContext() != null){
            getContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        trackView("Locator");
        View v = inflater.inflate(R.layout.locator, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /**
     * InitialUI looks up views through getView(), so it can only run here, after onCreateView has
     * returned the inflated layout; font sizes are applied after the labels get their text.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitialUI();
        changeFontSize(getContext());
    }

    @Override
    public void performOncreate() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebinds every view and listener from the current view and resets the search state, then
     * preselects "USA" as the country. The preselection runs SetCountry, which also sets how the
     * state field accepts input.
     */
    public void InitialUI() {
        radiusList.clear();
        myLocation = new MyLocation();
        etZipcode = (EditText) getView().findViewById(R.id.etZipcode);
        etCountry = (EditText) getView().findViewById(R.id.etCountry);
        etState = (EditText) getView().findViewById(R.id.etState);
        etCity = (EditText) getView().findViewById(R.id.etCity);
        txtradius = (TextView) getView().findViewById(R.id.txtradius);
        LLCurrentLocation = (TextView) getView().findViewById(R.id.LLCurrentLocation);
        txtZipCodeLoc = (TextView) getView().findViewById(R.id.txtZipCodeLoc);
        txtCountry = (TextView) getView().findViewById(R.id.txtCountry);
        txtState = (TextView) getView().findViewById(R.id.txtState);
        txtCity = (TextView) getView().findViewById(R.id.txtCity);
        txtradiusStar = (TextView) getView().findViewById(R.id.txtradiusStar);
        llFind = (TextView) getView().findViewById(R.id.llFind);
        txtOr = (TextView) getView().findViewById(R.id.txtOr);
        // The back button lives in the host activity's layout rather than this fragment's view, so
        // it is looked up through getActivity().
        txtBack = (TextView) getActivity().findViewById(R.id.back);
        seekbarradius = (SeekBar) getView().findViewById(R.id.seekbarradius);
        LLCurrentLocation.setText(getMessage(getContext(), "APP_CurrentLocation"));
        txtZipCodeLoc.setText(getMessage(getContext(), "APP_Zipcode_star"));
        txtCountry.setText(getMessage(getContext(), "APP_Country"));
        txtState.setText(getMessage(getContext(), "APP_State"));
        txtCity.setText(getMessage(getContext(), "APP_City"));
        txtradiusStar.setText(getMessage(getContext(), "APP_Radius_Star"));
        llFind.setText(getMessage(getContext(), "APP_Find"));
        txtOr.setText(getMessage(getContext(), "APP_OR"));

        Actions();
        SetCountry("USA");
    }

    public void Actions() {
        // The touch listeners return false so the EditText still handles the touch normally after
        // the picker is opened. If no countries are stored yet, nothing is shown; instead the host
        // activity, which must be a BaseActivity, starts fetching the country list.
        etCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                CountriesDB cdb = new CountriesDB(getContext());
                int count = cdb.GetCount();
                cdb.close();
                if (count > 0) {
                    ShowCountries();
                } else {
                    ((BaseActivity)getContext()).startGetCountryListThread(Constants.WSUrl, false);
                }
                return false;
            }
        });

        etState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A state list is offered only when the database has states for the resolved
                // country; otherwise the field stays a free text entry, as set up by SetCountry.
                if (getStateCount() > 0) {
                    ShowStates();
                }
                return false;
            }
        });

        seekbarradius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the bar is moved to the snapped value shown in txtradius, so
                // the bar and the label agree. Setting the progress fires onProgressChanged again
                // with an already snapped value, which leaves the label unchanged.
                seekBar.setProgress(Integer.parseInt(txtradius.getText().toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // snap the radius down to a multiple of 10
                int i = progress;
                // Example: progress 47 gives 47 % 10 = 7, so the label shows 40; any progress from
                // 0 to 9 shows 0.
                i -= (i % 10);
                txtradius.setText(String.valueOf(i));
            }
        });

        getView().findViewById(R.id.llFind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zip code wins over country/state/city whenever it has a value. The address
                // form needs all three of those fields, joined as "country,state,city". If neither
                // is complete, a toast names what is missing and status 0 skips the lookup.
                String Addr = null;
                dataLoadProgress = getDialog(getContext());
                if (CommonFunctions.HasValue(etZipcode.getText().toString())) {
                    Addr = etZipcode.getText().toString();
                    status = 1;
                } else if (CommonFunctions.HasValue(etCountry.getText().toString())
                        && CommonFunctions.HasValue(etState.getText().toString())
                        && CommonFunctions.HasValue(etCity.getText().toString())) {
                    Addr = etCountry.getText().toString() + ","
                            + etState.getText().toString() + "," + etCity.getText().toString();
                    status = 1;
                } else {
                    String Message = "stateCityORZip";
                    // The hint depends on which field is filled. With a city, it asks for a state
                    // or zip; with only a state, it asks for a city or zip. Otherwise it asks for
                    // all three or a zip. The country field is not part of this choice.
                    if(CommonFunctions.HasValue(etCity.getText().toString())){
                        Message = "stateORZip";
                    }else if(CommonFunctions.HasValue(etState.getText().toString())){
                        Message = "cityORZip";
                    }
                    Toast.makeText(getContext(), getMessage(getContext(), Message), Toast.LENGTH_SHORT).show();
                    status = 0;
                }
                if (status == 1) {
                    // A null result from geocoding, or any exception while reading the coordinates
                    // or starting the request, shows the same "no address found" alert.
                    Address objAddress = CommonFunctions.getLocationInfo(Addr, getContext());
                    if (objAddress != null) {
                        try {
                            String Lng = String.valueOf((objAddress.getLongitude()));
                            String Lat = String.valueOf((objAddress.getLatitude()));
                            String Rds = txtradius.getText().toString();
                            GetRadiusList(Lat, Lng, Rds);
                        } catch (Exception e) {
                            ShowAlert(getMessage(getContext(), "APP_No_Addr_Found"));
                            e.printStackTrace();
                        }
                    } else {
                        ShowAlert(getMessage(getContext(), "APP_No_Addr_Found"));
                    }
                }
                // The progress dialog is dismissed once the click handling has finished, on every
                // path.
                if(dataLoadProgress !=null && dataLoadProgress.isShowing())
                    dataLoadProgress.dismiss();
            }
        });

        LLCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataLoadProgress = getDialog(getContext());
                // Dismissing the progress dialog cancels MyLocation's timer, so closing the dialog
                // by any route stops the pending location wait.
                dataLoadProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (myLocation.timer1 != null)
                            myLocation.timer1.cancel();
                    }
                });
                boolean found = myLocation.getLocation(getContext(), locationResult);
                // A false return means no location provider could be used, so the dialog is closed
                // at once and the user is asked to enable GPS.
                if (!found) {
                    dataLoadProgress.dismiss();
                    Toast.makeText(getContext(), getMessage(getContext(), "APP_Enable_GPS"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The callback receives the fix that MyLocation obtains. It closes the progress dialog first,
     * then either searches around the fix using the current radius label or shows the "no address
     * found" alert when the location is null.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location loc) {
            dataLoadProgress.dismiss();
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
                GetRadiusList(latitude + "", longitude + "", txtradius.getText().toString());
            } else {
                ShowAlert(getMessage(getContext(), "APP_No_Addr_Found"));
            }
        }
    };

    /**
     * The name and value arrays are matched by position, so "Radius" pairs with rds, "Latitude"
     * with lat and "Longitude" with lng; their order must stay aligned.
     */
    private void GetRadiusList(String lat, String lng, String rds){
        new WSResponce(Constants.WSUrl + getResourceString(R.string.GetMbrsInRadius), "",
                new String[]{"Radius", "Latitude", "Longitude"},
                new String[]{rds, lat, lng},
                runRadius, WSResponce.METHOD_POST, getContext()).Start();
    }
    /**
     * Runs when the web service replies. The parsed list replaces radiusList entirely rather than
     * adding to it, and the map is then rebuilt from that list.
     */
    RunnableResponce runRadius = new RunnableResponce() {
        @Override
        public void run() {
            GetMBRSWithinRadiusParser radiusParser = new GetMBRSWithinRadiusParser(Response);
            radiusList = radiusParser.GetList();
            showMap();
        }
    };

    /**
     * Counts the states stored for the country that getCountry resolves, so the United States
     * aliases are taken into account.
     */
    private int getStateCount(){
        String country = getCountry();
        StatesDB sdb = new StatesDB(getContext());
        int count = sdb.GetStateCount(country);
        sdb.close();
        return count;
    }
    /**
     * Returns the trimmed country text unless it has no stored states and
     * CommonFunctions.isUnitedStates accepts it. In that case the aliases are tried in order and
     * the first one with states is returned. Example: if the text is "United States" and states
     * are stored only under "USA", the loop checks "US" (0 states), then "USA", and returns "USA".
     * If no alias has states, the trimmed text is returned.
     */
    private String getCountry(){
        String country = etCountry.getText().toString().trim();
        StatesDB sdb = new StatesDB(getContext());
        if(sdb.GetStateCount(country) == 0){
            if(CommonFunctions.isUnitedStates(country)){
                String[] USA ={"US", "USA", "United States", "United States of America"};
                for(int i=0; i<USA.length;i++){
                    if(sdb.GetStateCount(USA[i]) >0){
                        country = USA[i];
                        break;
                    }
                }
            }
        }
        sdb.close();
        return country;
    }

    public void ShowCountries() {
        // The country dialog is built once from the database and then reused. Picking an entry
        // clears alertState so that ShowStates rebuilds its list for the new country.
        if (alertCountry == null) {
            CountriesDB cdb = new CountriesDB(getContext());
            final String[] list = cdb.GetCountries();
            cdb.close();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(list, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    SetCountry(list[position]);
                    alertState = null;
                }
            });
            alertCountry = builder.create();
        }
        if (alertCountry != null && !alertCountry.isShowing()) {
            alertCountry.show();
        }
    }

    /**
     * Clears the state and city only when the country actually changes, compared
     * case-insensitively. TYPE_NULL keeps the keyboard from opening when a state list exists, so
     * the touch picker is used instead. With no stored states, the field becomes plain text and
     * takes focus.
     */
    void SetCountry(String Country){
        String lastCountry = etCountry.getText().toString();
        etCountry.setText(Country);
        if(!lastCountry.equalsIgnoreCase(Country)){
            etState.setText("");
            etCity.setText("");
        }
        if (getStateCount() > 0) {
            etState.setInputType(InputType.TYPE_NULL);
        } else {
            etState.setInputType(InputType.TYPE_CLASS_TEXT);
            etState.requestFocus();
        }
    }
    public void ShowStates() {
        // The state dialog is cached until a new country is picked in ShowCountries. A country set
        // in any other way keeps the old cached list.
        if (alertState == null) {
            String country = getCountry();
            StatesDB sdb = new StatesDB(getContext());
            final String[] listState = sdb.GetStates(country);
            sdb.close();
            AlertDialog.Builder builderState = new AlertDialog.Builder(getContext());
            builderState.setItems(listState, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    etState.setText(listState[position]);
                }
            });
            alertState = builderState.create();
        }
        if (alertState != null && !alertState.isShowing()) {
            alertState.show();
        }
    }

    void showMap() {
        // Earlier map or detail fragments are removed before the new map is loaded, so repeated
        // searches do not stack maps. The back button is shown and the menu icon hidden while the
        // map is up.
        popBackStackInclusive();
        RemoveMap();
        txtBack.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);

        MapMarker m = new MapMarker();
        m.setRadislist(radiusList);
        m.SetInfoClickListener(new MapMarker.InfoClickListner() {
            @Override
            public void onClick(Object o) {
                // Each marker's info tap passes its UserInfo to a new detail fragment, which is
                // loaded on top of the map.
                LocatorDetail Loc = new LocatorDetail().newInstance((UserInfo) o);
                Loc.Header = getMessage(getContext(), "APP_Details");
                LoadDetailFragment(Loc);
            }
        });
        trackView("Locator Map");
        LoadDetailFragment(m);
        m.Header=Header;
        ShowDetail(!isTablet);
    }

    @Override
    public boolean performBack() {
        // The locator header is restored only when the base class handled the back press.
        boolean succ = super.performBack();
        if(succ){
            setHeader(Header);
        }
        return succ;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
