/*
 * Shows a full-screen membership card for the UserInfo passed in the "User" intent extra. It fills
 * the name and three label/value rows: member ID, category and expiry date. Any missing value is
 * shown as "---". getLabelTextView builds each row, with widths and sizes chosen by device type
 * and orientation.
 */
package com.lanleza.Member;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;

public class ShowCard extends BaseActivity {

	private UserInfo User = new UserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base activity sees it during its own setup.
		ChangeOri = false;
		super.onCreate(savedInstanceState);
		trackView("Membership Card");
		setContentView(R.layout.card_50);

		getActionBar().hide();

		changeFontSize(this);
		setHeader(getMessage(ShowCard.this, "APP_Membership_Card"));

		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(ShowCard.this, "APP_Cancel"));
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The intent must carry a "User" extra; the empty UserInfo created at the field is
		// replaced here.
		User = (UserInfo) getIntent().getExtras().get("User");

		TextView textFullName = ((TextView) findViewById(R.id.textFullName));
		// The name is 25sp on tablets and 15sp on phones.
		textFullName.setTextSize(TypedValue.COMPLEX_UNIT_SP,CommonFunctions.isTablet(this) ? 25 : 15);
		textFullName.setText(CommonFunctions.HasValue(User.FULL_NAME) ? User.FULL_NAME : "---");

		LinearLayout LLDetails = (LinearLayout) findViewById(R.id.LLDetails);
		// Existing children are cleared so only the three rows built here remain.
		LLDetails.removeAllViews();
		LLDetails.addView(getLabelTextView(getMessage(ShowCard.this,"APP_Member_ID_colon"),CommonFunctions.HasValue(User.ID)? User.ID:"---"));
		LLDetails.addView(getLabelTextView(getMessage(ShowCard.this,"APP_Category_colon"),CommonFunctions.HasValue(User.MEMBER_TYPE)? User.MEMBER_TYPE:"---"));
		// A null PAID_THRU shows "---"; otherwise it is formatted with the current date format.
		LLDetails.addView(getLabelTextView(getMessage(ShowCard.this,"APP_Expiration_colon"),User.PAID_THRU != null ? CommonFunctions.convertDateToString(getCurrentDateFormat(),User.PAID_THRU):"---"));

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Gives the label a fixed width so values line up across rows. Phone portrait uses a 70dp
	 * label at 12sp and a 14sp value with 13dp padding. Phone landscape raises the value to 16sp
	 * with 20dp padding. Tablets use a 120dp label at 16sp and a 20sp value with 15dp padding.
	 */
	View getLabelTextView(String Label, String Text) {

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 20 here is a bottom margin in raw pixels, not dp.
		lp.setMargins(0, 0, 0, 20);
		ll.setLayoutParams(lp);

		TextView txtLabel = new TextView(this);
		txtLabel.setGravity(Gravity.CENTER);
		txtLabel.setTextColor(Color.BLACK);
		txtLabel.setSingleLine(true);
		txtLabel.setText(Label);
		ll.addView(txtLabel);

		TextView txtValue = new TextView(this);
		txtValue.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		txtValue.setTextColor(Color.BLACK);
		txtValue.setSingleLine(true);
		txtValue.setText(Text);
		txtValue.setTypeface(Typeface.DEFAULT_BOLD);
		ll.addView(txtValue);

		if (!CommonFunctions.isTablet(this)) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				txtLabel.setLayoutParams(new LayoutParams(CommonFunctions.convertDpToPixel(70, this), LayoutParams.WRAP_CONTENT));
				txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txtValue.setPadding(CommonFunctions.convertDpToPixel(20, this), 0, 0, 0);
			} else {
				txtLabel.setLayoutParams(new LayoutParams(CommonFunctions.convertDpToPixel(70, this), LayoutParams.WRAP_CONTENT));
				txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtValue.setPadding(CommonFunctions.convertDpToPixel(13, this), 0,0, 0);
			}
		} else {
			txtLabel.setLayoutParams(new LayoutParams(CommonFunctions.convertDpToPixel(120, this),LayoutParams.WRAP_CONTENT));
			txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			txtValue.setPadding(CommonFunctions.convertDpToPixel(15, this), 0, 0, 0);
		}
		return ll;
	}
}
