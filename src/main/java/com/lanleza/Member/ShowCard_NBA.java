/*
 * Displays a membership card variant, built on the card_50 layout, for a UserInfo passed in the
 * intent. onCreate sets the header and a cancel control that finishes the activity, writes the
 * full name at the top, then fills the details container with four rows: name again, ID, member
 * type and paid-through date, each labelled from its own message key. getLabelTextView styles
 * these rows differently from the other card screens. Labels are right-aligned, bold and white,
 * values bold and black, and sizes depend on tablet versus phone and phone orientation.
 */
package com.lanleza.Member;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;

public class ShowCard_NBA extends BaseActivity {

	private UserInfo User = new UserInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class sees false during its own setup.
		ChangeOri = false;
		super.onCreate(savedInstanceState);
		trackView("Membership Card");
		setContentView(R.layout.card_50);
		getActionBar().hide();
		changeFontSize(this);
		setHeader(getMessage(this,"APP_Membership_Card"));
		
		TextView imgCancel = (TextView)findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this,"APP_Cancel"));
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Precondition: extras with a UserInfo under "User" must be present, or the reads of User
		// below fail.
		User = (UserInfo)getIntent().getExtras().get("User");
		TextView textFullName = (TextView)findViewById(R.id.textFullName);
		textFullName.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonFunctions.isTablet(this) ? 25f : 15f);
		textFullName.setText(CommonFunctions.HasValue(User.FULL_NAME) ? User.FULL_NAME : "---");
		
		LinearLayout LLDetails = (LinearLayout)findViewById(R.id.LLDetails);
		// Clears placeholder children from the layout so the container holds just the four rows
		// added next.
		LLDetails.removeAllViews();
		
		// The full name appears both in textFullName above and as the first details row.
		LLDetails.addView(getLabelTextView(getMessage(this,"APPMBRCARD_NAME"),(CommonFunctions.HasValue(User.FULL_NAME) ? User.FULL_NAME : "---")));
		LLDetails.addView(getLabelTextView(getMessage(this,"APPMBRCARD_NUMBER"),(CommonFunctions.HasValue(User.ID) ? User.ID : "---")));
		LLDetails.addView(getLabelTextView(getMessage(this,"APPMBRCARD_MBRTYPE"),(CommonFunctions.HasValue(User.MEMBER_TYPE) ? User.MEMBER_TYPE : "---")));
		// Only a null PAID_THRU gives "---". Otherwise the date is formatted with the pattern from
		// getCurrentDateFormat.
		LLDetails.addView(getLabelTextView(getMessage(this,"APPMBRCARD_PTD"),(User.PAID_THRU != null ? CommonFunctions.convertDateToString(getCurrentDateFormat(), User.PAID_THRU) : "---")));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds one row: a fixed-width label, right-aligned so its text sits against the value, then
	 * a bold value at MATCH_PARENT taking the remaining width.
	 */
	View getLabelTextView(String Label,String Text){
		LinearLayout ll  = new LinearLayout(this);

		ll.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This margin is in pixels, not dp, so row spacing is not density-scaled.
		lp.setMargins(0,0,0,20);
		
		ll.setLayoutParams(lp);
		
		TextView txtLabel = new TextView(this);
		txtLabel.setGravity(Gravity.RIGHT);
		txtLabel.setTextColor(Color.WHITE);
		txtLabel.setTypeface(Typeface.DEFAULT_BOLD);
		txtLabel.setSingleLine(true);
		txtLabel.setText(Label);
		ll.addView(txtLabel);

		TextView txtValue = new TextView(this);
		txtValue.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		txtValue.setTextColor(Color.BLACK);
		txtValue.setSingleLine(true);
		txtValue.setText(Text);
		txtValue.setTypeface(Typeface.DEFAULT_BOLD);
		ll.addView(txtValue);
		
		// Label width and text sizes are the same in both phone orientations: 100dp, with a 10sp
		// label and a 13sp value. Only the gaps change. Landscape gives the label 10dp right
		// padding and the value 9dp on each side; portrait uses 6dp and 5dp. A tablet uses a 150dp
		// label at 14sp with 14dp right padding, and a 17sp value with a 12dp left indent only.
		if (!CommonFunctions.isTablet(this)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				txtLabel.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(100, this), LayoutParams.WRAP_CONTENT));
				txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				txtLabel.setPadding(0, 0, CommonFunctions.convertDpToPixel(10, this), 0);
				txtValue.setPadding(CommonFunctions.convertDpToPixel(9, this), 0, CommonFunctions.convertDpToPixel(9, this), 0);
			} else {
				txtLabel.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(100, this), LayoutParams.WRAP_CONTENT));
				txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				txtLabel.setPadding(0, 0, CommonFunctions.convertDpToPixel(6, this), 0);
				txtValue.setPadding(CommonFunctions.convertDpToPixel(5, this), 0, CommonFunctions.convertDpToPixel(5, this), 0);
			}
		} else {
			txtLabel.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(150, this), LayoutParams.WRAP_CONTENT));
			txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			txtLabel.setPadding(0, 0, CommonFunctions.convertDpToPixel(14, this), 0);
			txtValue.setPadding(CommonFunctions.convertDpToPixel(12, this), 0, 0, 0);
		}

		return ll;
	}
}
