/*
 * Lets the user choose a search location and radius and returns it to the calling screen. The
 * location comes from a typed zip code, from a country with optional state and city, or from the
 * device's current position. On save, the text is geocoded through
 * CommonFunctions.getLocationInfo. GetRadiusList then stores the fields and radius in
 * AppSharedPref and hands latitude, longitude and an address string back as an OK result. Country
 * and state pickers are dialogs filled from CountriesDB and StatesDB. The state dialog is cached
 * in alertState and dropped whenever the country changes, so it is rebuilt for the new country.
 */
package com.lanleza.MemberLocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.CountriesDB;
import com.lanleza.Databases.StatesDB;
import com.lanleza.R;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MyLocation;

public class AddressFilter extends BaseActivity {

	private EditText etZipcode, etCountry, etState, etCity;
	private SeekBar seekbarradius;
	private TextView txtradius, txtCurrentLocation, txtZipCodeLoc, txtCountry,
			txtState, txtCity, txtradiusStar, txtOr;
	private ProgressDialog dataLoadProgress;
	/**
	 * Set only by the current-location callback, which passes them on to GetRadiusList.
	 */
	private double latitude, longitude;
	private MyLocation myLocation;
	/**
	 * Cached picker dialogs. alertState is reset to null on a country change so its list is
	 * rebuilt.
	 */
	private AlertDialog alertCountry, alertState;
	/**
	 * Set to 1 when the save click found a zip or a country to geocode, and reset to 0 at the
	 * start of every click.
	 */
	private int status = 0;
	/**
	 * Spellings tried in order to find the form under which the local databases store the United
	 * States.
	 */
	String[] USA = { "US", "USA", "United States", "United States of America" };

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, so the fields are not hidden
		// behind it.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.member_address);
		changeFontSize(this);

		TextView txtSave = (TextView) findViewById(R.id.txtSave);
		txtSave.setText(getMessage(this, "APP_Save"));
		txtSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every branch below dismisses this dialog if it is showing, including the failure
				// paths.
				dataLoadProgress = getDialog(AddressFilter.this);
				String Addr = null;
				status = 0;
				// A zip code wins over the other fields: country, state and city are cleared and
				// only the zip is geocoded.
				if (CommonFunctions.HasValue(etZipcode.getText().toString())) {
					Addr = etZipcode.getText().toString();
					status = 1;
					etCity.setText("");
					etState.setText("");
					etCountry.setText("");
				} else if (CommonFunctions.HasValue(etCountry.getText()
						.toString())) {
					// Builds a comma-joined query that skips empty parts, e.g. country "USA",
					// state empty, city "Austin" gives "USA,Austin".
					Addr = etCountry.getText().toString();
					if (CommonFunctions.HasValue(etState.getText().toString()))
						Addr += "," + etState.getText().toString();
					if (CommonFunctions.HasValue(etCity.getText().toString()))
						Addr += "," + etCity.getText().toString();
					status = 1;
					etZipcode.setText("");
				} else
					Toast.makeText(AddressFilter.this,
							CommonActivity.getMessage(AddressFilter.this, "countryORZip"),
							Toast.LENGTH_SHORT).show();

				if (status == 1) {
					Address address = CommonFunctions.getLocationInfo(Addr,
							AddressFilter.this);
					if (address != null)

					{
						try {
							String Lng = Double.toString(address.getLongitude());
							String Lat = Double.toString(address.getLatitude());
							String Rds = txtradius.getText().toString();
							// Only true in the zip branch, because the country branch cleared the
							// zip. The bare zip is then replaced by the geocoder's first address
							// line as the display text.
							if (CommonFunctions.HasValue(etZipcode.getText()
									.toString()))
								Addr = address.getAddressLine(0);
							if (dataLoadProgress != null
									&& dataLoadProgress.isShowing())
								dataLoadProgress.dismiss();
							// The radius is parsed from the label text rather than the seek bar.
							// Any exception here, parse failures included, is reported as no
							// address found.
							GetRadiusList(Lat, Lng, Integer.parseInt(Rds), Addr);
						} catch (Exception e) {
							if (dataLoadProgress != null
									&& dataLoadProgress.isShowing())
								dataLoadProgress.dismiss();
							ShowAlert(CommonActivity.getMessage(AddressFilter.this, "APP_No_Addr_Found"));
							e.printStackTrace();
						}

					} 
					else
					{
						if (dataLoadProgress != null
								&& dataLoadProgress.isShowing())
							dataLoadProgress.dismiss();
						ShowAlert(CommonActivity.getMessage(AddressFilter.this, "APP_No_Addr_Found"));
					}
				} else {
					if (dataLoadProgress != null
							&& dataLoadProgress.isShowing())
						dataLoadProgress.dismiss();
				}
			}
		});

		// The reset button resets the fields: country back to "USA" and the radius to 30. Setting
		// the progress fires onProgressChanged, which updates the radius label.
		TextView Save = (TextView) findViewById(R.id.imgSave);
		Save.setVisibility(View.VISIBLE);
		Save.setText(getMessage(this, "APP_Reset_ALL"));
		Save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etCity.setText("");
				etState.setText("");
				etZipcode.setText("");
				SetCountry("USA");
				seekbarradius.setProgress(Integer.parseInt("30"));
			}
		});
		TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setText(getMessage(getBaseContext(), "APP_Cancel"));
		txtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		TextView back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run after setContentView, since it looks up the views of that layout.
		InitialUI();
		setHeader(getMessage(this, "APP_Location"));
	}

	public void InitialUI() {
		myLocation = new MyLocation();
		etZipcode = (EditText) findViewById(R.id.etZipcode);
		etCountry = (EditText) findViewById(R.id.etCountry);
		etState = (EditText) findViewById(R.id.etState);
		etCity = (EditText) findViewById(R.id.etCity);
		txtradius = (TextView) findViewById(R.id.txtradius);
		seekbarradius = (SeekBar) findViewById(R.id.seekbarradius);

		txtCurrentLocation = (TextView) findViewById(R.id.txtCurrentLocation);
		txtZipCodeLoc = (TextView) findViewById(R.id.txtZipCodeLoc);
		txtCountry = (TextView) findViewById(R.id.txtCountry);
		txtState = (TextView) findViewById(R.id.txtState);
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtradiusStar = (TextView) findViewById(R.id.txtradiusStar);
		txtOr = (TextView) findViewById(R.id.txtOr);
		Actions();
		// For the default "USA", the first spelling present in CountriesDB is used. If none is
		// present, SetCountry is not called and the country field stays as it was.
		String defCountry = AppSharedPref.getString("MemCountry","USA");
		if(defCountry.equalsIgnoreCase("USA"))
		{
			for(int i = 0; i < USA.length; i++)
			{
				CountriesDB cdb = new CountriesDB(this);	
				boolean isCountry = cdb.IsCountryExist(USA[i]);
				cdb.close();
				if(isCountry){
					SetCountry(USA[i]);
					break;
				}
			}
		}
		else
			SetCountry(defCountry);
		
		
		// Restored only after SetCountry, because SetCountry clears state and city whenever the
		// country text changes. From an empty field it always does.
		etCity.setText(AppSharedPref.getString("MemCity",""));
		etState.setText(AppSharedPref.getString("MemState",""));
		etZipcode.setText(AppSharedPref.getString("MemZip",""));
		txtCurrentLocation.setText(getMessage(this, "APP_CurrentLocation"));
		txtZipCodeLoc.setText(getMessage(this, "APP_Zipcode_star"));
		txtCountry.setText(getMessage(this, "APP_Country"));
		txtState.setText(getMessage(this, "APP_State"));
		txtCity.setText(getMessage(this, "APP_City"));
		txtradiusStar.setText(getMessage(this, "APP_Radius_Star"));
		txtOr.setText(getMessage(this, "APP_OR"));
		// -1 marks a radius that was never saved, in which case 30 is used.
		int i = 30;
		if(AppSharedPref.getInt("MemRadius",-1) == -1)
			i = 30;
		else
			i = AppSharedPref.getInt("MemRadius",-1);
		txtradius.setText("" + i);
		// A change of progress fires onProgressChanged, which rewrites the label with the value
		// rounded down to a multiple of 10.
		seekbarradius.setProgress(i);
		etCity.requestFocus();
		etCity.setSelection(etCity.getText().length());
	}
	
	public void Actions() {

		// A touch shows the stored countries when there are any, otherwise it starts a list
		// download. Returning false lets the field handle the touch normally. Since this runs for
		// each motion event, ShowCountries checks isShowing before showing.
		etCountry.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				CountriesDB cdb = new CountriesDB(AddressFilter.this);
				int count = cdb.GetCount();
				cdb.close();
				if (count > 0)
					ShowCountries();
				else
				{
					startGetCountryListThread(Constants.WSUrl,false);
				}
				return false;
			}
		});

		etState.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The picker opens only when states are stored for the country. Otherwise
				// SetCountry has made the field accept typing.
				if (getStateCount() > 0)
					ShowStates();
				return false;
			}
		});
		seekbarradius.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// On release the thumb snaps to the rounded value shown in the label.
						seekBar.setProgress(Integer.parseInt(txtradius.getText()
								.toString()));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Rounds down to a multiple of 10, e.g. 47 gives 40.
						int i = progress - (progress % 10);
						txtradius.setText(String.valueOf(i));
					}
				});

		findViewById(R.id.LLCurrentLocation).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing the dialog cancels MyLocation's timer1, so a pending lookup
						// stops with it.
						dataLoadProgress = getDialog(AddressFilter.this);
						dataLoadProgress
								.setOnDismissListener(new OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										if (myLocation.timer1 != null)
											myLocation.timer1.cancel();
									}
								});
						// A false result means no lookup could start. The dialog is closed and the
						// user is asked to enable GPS.
						boolean found = myLocation.getLocation(
								AddressFilter.this, locationResult);
						if (!found) {
							dataLoadProgress.dismiss();
							Toast.makeText(AddressFilter.this, CommonActivity.getMessage(AddressFilter.this, "APP_Enable_GPS"),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location loc) {
			// The dialog is dismissed first on every path. A null location leads to a null address
			// and the no-address alert.
			dataLoadProgress.dismiss();
			if (loc != null) {
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
			}

			Address objAddress = loc == null ? null : CommonFunctions.getLocationInfo(latitude,
					longitude, AddressFilter.this);
			if (objAddress != null) {
				
				etCity.setText("");
				etState.setText("");
				etZipcode.setText("");
				// Resets the fields to the defaults before filling them from the reverse-geocoded
				// address. The sub-admin area is used as the city.
				SetCountry("USA");
				
				try {
					String Country = objAddress.getCountryName();
					String City = objAddress.getSubAdminArea();
					String State = objAddress.getAdminArea();
					SetCountry(Country);
					etCity.setText(City);
					etState.setText(State);
					
					String Address = CommonFunctions.FormatAddress("", "", City, State, "", Country);
					
					// Coordinates are passed on as strings, the same form the typed-address path
					// uses.
					GetRadiusList("" + latitude, "" + longitude,
							Integer.parseInt(txtradius.getText().toString()), Address);
				} catch (Exception e) {
					ShowAlert(CommonActivity.getMessage(AddressFilter.this, "APP_No_Addr_Found"));
					e.printStackTrace();
				}

			} else {
				ShowAlert(CommonActivity.getMessage(AddressFilter.this, "APP_No_Addr_Found"));
			}
		}
	};

	/**
	 * Saves the trimmed field texts and the radius for the next visit. It then finishes with the
	 * address and the coordinates as string extras.
	 */
	private void GetRadiusList(String lat, String lng, int rds,
			String formatted_address) {
		AppSharedPref.putString("MemCity",etCity.getText()
				  .toString().trim());
		AppSharedPref.putString("MemState",etState.getText()
				  .toString().trim());
		AppSharedPref.putString("MemZip",etZipcode.getText().toString().trim());
		AppSharedPref.putString("MemCountry",etCountry.getText()
				  .toString().trim());
		AppSharedPref.putInt("MemRadius",rds);
		Intent in = new Intent();
		in.putExtra("MemAddr", formatted_address);
		in.putExtra("Memlat", lat);
		in.putExtra("Memlng", lng);
		setResult(Activity.RESULT_OK, in);
		finish();
	}

	/**
	 * Counts the stored states for the country resolved by getCountry, not for the raw field text.
	 */
	private int getStateCount() {
		String country = getCountry();
		int count = 0;
		StatesDB sdb = new StatesDB(AddressFilter.this);
		count = sdb.GetStateCount(country);
		sdb.close();
		return count;
	}

	/**
	 * Returns the country name as stored in StatesDB. If the trimmed text has no states but
	 * isUnitedStates accepts it, the first USA spelling with states is used. For example, "United
	 * States" with states stored only under "US" gives "US". Otherwise the text is returned
	 * unchanged.
	 */
	private String getCountry() {
		String country = etCountry.getText().toString().trim();
		StatesDB sdb = new StatesDB(AddressFilter.this);
		int count = sdb.GetStateCount(country);
		if (count == 0 && CommonFunctions.isUnitedStates(country)) {
			for (int i = 0; i < USA.length; i++) {
				count = sdb.GetStateCount(USA[i]);
				if (count > 0) {
					country = USA[i];
					break;
				}
			}

		}

		sdb.close();
		return country;
	}

	@Override
	public void ShowCountries() {
		// Built once and cached, so the country list is read from the database only on first use.
		if (alertCountry == null) {
			CountriesDB cdb = new CountriesDB(this);
			final String[] list = cdb.GetCountries();
			cdb.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					SetCountry(list[position]);
					// Forces the state list to be rebuilt for the newly picked country.
					alertState = null;
				}
			});
			alertCountry = builder.create();
		}
		if (alertCountry != null && !alertCountry.isShowing())
			alertCountry.show();
	}

	/**
	 * Clears state and city only when the new country differs, ignoring case. Where states are
	 * stored, TYPE_NULL keeps the keyboard away so the state is picked from the dialog. Otherwise
	 * the field becomes free text and takes focus.
	 */
	void SetCountry(String Country) {
		String lastCountry = etCountry.getText().toString();
		etCountry.setText(Country);
		if (!lastCountry.equalsIgnoreCase(Country)) {
			etState.setText("");
			etCity.setText("");
			alertState = null;
		}

		if (getStateCount() > 0)
			etState.setInputType(InputType.TYPE_NULL);
		else {
			etState.setInputType(InputType.TYPE_CLASS_TEXT);
			etState.requestFocus();
		}
	}

	@Override
	public void ShowStates() {
		// Rebuilt when null, after a country change or on first use, from the states of the
		// resolved country.
		if (alertState == null) {
			String country = getCountry();
			StatesDB sdb = new StatesDB(this);
			final String[] listState = sdb.GetStates(country);
			sdb.close();
			AlertDialog.Builder builderState = new AlertDialog.Builder(this);
			builderState.setItems(listState,
					new DialogInterface.OnClickListener() {
						@Override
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

	@Override
	public void onStart() {
		// The slide-in animation is played only while isCreated is false.
		if (isCreated == false) {
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
		super.onStart();
	}


}
