/*
 * Builds a read-only detail card for one member, whose record arrives as a serialized UserInfo
 * argument. Name, company, address, phone, fax, email and website rows are added only when their
 * value is non-empty, while distance is always shown. Address, phone and email rows react to taps
 * through inherited handlers and to long presses through onLongClick dialogs; the website opens in
 * a web view. newInstance must store the record before the view is created, because onViewCreated
 * reads it back and InitialUI depends on it.
 */
package com.lanleza.MemberLocator;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.MyLocation;

/**
 * Shows the details of a member found by the member locator.
 */

public class MemberDetail extends MainFragment implements View.OnLongClickListener{
	TextView txtHeader,llGetDirection;
	UserInfo mem;
	/**
	 * String forms of the member's coordinates, filled in InitialUI from the record.
	 */
	String lat,lng;
	String address;
	/**
	 * Filled with the device position whenever locationResult receives a location.
	 */
	double Curlatitude;
	double Curlongitude;
	String latitude;
	String longitude;
	String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ChangeFontSize=false;
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Member Locator Details");
		View v = inflater.inflate(R.layout.locatordetailitem, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
		
		ShowBackButtonInMobile();
		return v;
	}
	
	public MemberDetail newInstance(UserInfo mem) { 
		Bundle bundle = new Bundle();
		bundle.putSerializable("mem", mem);
		setArguments(bundle);
		return this;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The member is read before InitialUI because every row it builds comes from this record;
		// the base class's onViewCreated runs only afterwards.
		mem = (UserInfo) this.getArguments().getSerializable("mem");
		InitialUI();
		super.onViewCreated(view, savedInstanceState);
	}
	
	public void InitialUI() {
		llGetDirection = (TextView) getView().findViewById(R.id.llGetDirection);
		llGetDirection.setText(getMessage(getContext(),"APP_GetDirection"));
		
		LinearLayout LLLayout = (LinearLayout) getView().findViewById(R.id.LLLayout);
		address = "";
		// Existing rows are removed first, so calling InitialUI again rebuilds the card instead of
		// duplicating it.
		LLLayout.removeAllViews();
		
		if (CommonFunctions.HasValue(mem.FULL_NAME)) LLLayout.addView(GetLabelTextView(getMessage(getContext(), "APP_Name_colon"), CommonFunctions.HasValue(mem.FULL_NAME) ? mem.FULL_NAME: ""));
		if (CommonFunctions.HasValue(mem.COMPANY)) LLLayout.addView(GetLabelTextView(getMessage(getContext(), "APP_Company_colon"), CommonFunctions.HasValue(mem.COMPANY) ? mem.COMPANY : ""));
		// The address is formatted from its parts; an empty result skips the address row. The same
		// text is passed to the long-press dialogs.
		address = CommonFunctions.FormatAddress(mem.ADDRESS_1, mem.ADDRESS_2, mem.CITY, mem.STATE_PROVINCE, mem.ZIP, mem.COUNTRY);
		lat = String.valueOf(mem.LATITUDE);
		lng = String.valueOf(mem.LONGITUDE);
		if (CommonFunctions.HasValue(address)){
			LinearLayout vM = GetLabelTextView(getMessage(getContext(), "APP_Address_colon"), "");
			TextView v = GetTextView(address);
			// Each clickable value gets a fixed id, which onLongClick uses to choose the address,
			// email or call dialog.
			v.setId(R.id.txtAddress);
			v.setOnClickListener(ShowAddress);
			setTextColor(v, R.color.textLabel);
			v.setOnLongClickListener(this);
			vM.addView(v);
			LLLayout.addView(vM);
		}
		if (CommonFunctions.HasValue(mem.WORK_PHONE)) {
			LinearLayout vM =GetLabelTextView(getMessage(getContext(), "APP_Phone_colon"), "");
			TextView v = GetTextView(mem.WORK_PHONE);
			v.setId(R.id.txtPhone);
			
			v.setOnClickListener(MakeCall);
			setTextColor(v, R.color.textLabel);
			v.setOnLongClickListener(this);
			
			vM.addView(v);
			LLLayout.addView(vM);
		}
		
		if(CommonFunctions.HasValue(mem.FAX)) LLLayout.addView(GetLabelTextView(getMessage(getContext(), "APP_Fax_colon"), CommonFunctions.HasValue(mem.FAX) ? mem.FAX : ""));
		if (CommonFunctions.HasValue(mem.EMAIL)){
			LinearLayout vM = GetLabelTextView(getMessage(getContext(), "APP_Email_colon"), "");
			TextView v = GetTextView(mem.EMAIL);
			v.setId(R.id.txtEmail);
			v.setOnClickListener(MakeEmail);
			setTextColor(v, R.color.textLabel);
			v.setOnLongClickListener(this);
			vM.addView(v);
			LLLayout.addView(vM);
		}
		if (CommonFunctions.HasValue(mem.WEBSITE)){
			LinearLayout vM = GetLabelTextView(getMessage(getContext(), "APP_Website_colon"), "");
			TextView v = GetTextView(mem.WEBSITE);
			v.setId(R.id.txtWebsite);
			v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View clickedView) {
					openURLInWebView(mem.WEBSITE);
				}
			});
			
			setTextColor(v, R.color.textLabel);
			
			vM.addView(v);
			LLLayout.addView(vM);
		}
		// Distance is always added, rounded to two decimals with a "~" prefix. For example,
		// 3.14159 becomes "~3.14", formatted in the default locale.
		LLLayout.addView(GetLabelTextView(getMessage(getContext(), "APP_Distance_colon"), "~" +String.format("%.2f", mem.DISTANCE )));
		// The get-directions control is labelled above but kept hidden.
		llGetDirection.setVisibility(View.GONE);
	}
	
	/** 
	 * Creates the LinearLayout, This text is as Layout and its inner view is Label(Textview) +Main Content(TextView)
	 * @param Label  - Label of the TextView 
	 * @param text - Main Content Of TextView
	 * @return LinearLayout -It is like Parent layout which contains 2 TextView ,(Label bold, with padding right, left) , (content, padding at bottom and right)
	 */
	LinearLayout GetLabelTextView(String Label, String text) {
		LinearLayout llView = new LinearLayout(getContext());
		llView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		TextView label = GetTextView(Label,true);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		llView.addView(label);
		// The value view is added only for non-empty text. Passing "" therefore yields a
		// label-only row, to which callers append their own clickable value view.
		if (CommonFunctions.HasValue(text)) llView.addView(GetTextView(text, false));
		return llView;
	}
	
	TextView GetTextView(String text) {
		return GetTextView(text, false);
	}
	
	/** 
	 * Creates A Title/SubTitle, Custom TextView with Its Setting
	 * @param text - Label/Title 
	 * @param label - check text is label or title, TextView Properties Change According To The Label or Title
	 * @return TextView -Title/Label
	 */
	TextView GetTextView(String text, boolean label) {
		TextView txtView = new TextView(getContext());
		txtView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		int Pad = CommonFunctions.convertDpToPixel(10,getContext());
		// Labels are padded 10dp on both sides and values 10dp on the right and bottom, which
		// spaces successive rows apart.
		if(label) txtView.setPadding(Pad, 0, Pad, 0);
		else txtView.setPadding(0, 0, Pad, Pad);
		txtView.setText(text);
		// The hint is visible only when the text is empty.
		txtView.setHint("Company : ");
		setTextColor(txtView, R.color.textColor);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);

		return txtView;
	}


	/* 
	 * Long click on address, e-mail or phone opens the matching dialog
	 */
	@Override
	public boolean onLongClick(View v) {
		// Dispatches on the id set in InitialUI. It returns true for every view, so each long
		// press is consumed even when no dialog opens.
		switch (v.getId()) {
		case R.id.txtAddress:
			showAddressDialog(name, mem.COMPANY, mem.WORK_PHONE, address, mem.EMAIL);
			break;
		case R.id.txtEmail:
			showEmailDialog(name, mem.COMPANY, mem.WORK_PHONE, address, mem.EMAIL);
			break;
		case R.id.txtPhone:
			showCallDialog(name, mem.COMPANY, mem.WORK_PHONE, address, mem.EMAIL);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Callback that stores the device's latitude and longitude when a location is delivered.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		public void gotLocation(Location loc) {
			Curlatitude = loc.getLatitude();
			Curlongitude = loc.getLongitude();
		}
	};
	
	@Override
	public void performOncreate() {}
	
	@Override
	public boolean performBack() {
		// Returning false leaves back handling to the caller.
		return false;
	}
	
	
}
