/*
 * Shows the details of one attendee, read from AttendeesDB by the ID passed in the fragment
 * arguments. newInstance stores that ID in the arguments of the same instance, and onViewCreated
 * reads it, so it must be called before the view is created. Rows are added to the layout in code,
 * one TextView per field that has a value: the name in a slightly larger size, then title,
 * company, a combined city/state line, and email and phone rows that can be tapped. Ads are
 * switched off through AppSharedPref both when the view is created and when the buttons are shown.
 */
package com.lanleza.Events;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.AttendeesDB;
import com.lanleza.R;
import com.lanleza.bean.Attendees;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

public class AttendeeDetail extends BaseEventDetailFragment {

	private Attendees att;
	private String AttendeeID = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The tracked screen name includes the event code, so views are grouped per event.
		trackView("Attendee Details - " + GetEventCode());
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		Header = getMessage(getContext(), "APP_Details");
		// The view is inflated without a parent, so it gets no layout params from one;
		// match-parent params are set on it explicitly.
		View v = inflater.inflate(R.layout.attendee_detail, null);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		return v;
	}

	/**
	 * Sets the arguments on this instance and returns it rather than a new fragment. The
	 * "AttendeeID" key must match the one read in onViewCreated.
	 */
	public AttendeeDetail newInstance(String AttendeeID) {
		Bundle bundle = new Bundle();
		bundle.putString("AttendeeID", AttendeeID);
		setArguments(bundle);
		return this;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AttendeeID = getArguments().getString("AttendeeID");
		SubCode = getValueIfNotNull(AttendeeID);
		BindAttendeesDetail();
	}

	public void ShowButtons() {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.ShowButtons();
	}

	/**
	 * Each row is added only when its value passes HasValue, and the order of the checks sets the
	 * order on screen.
	 */
	private void BindAttendeesDetail() {
		AttendeesDB db = new AttendeesDB(getContext());
		att = db.GetAttendee(AttendeeID);
		db.close();
		String Name = att.FULL_NAME;
		LinearLayout LLOtherDetail = (LinearLayout) getView().findViewById(
				R.id.ExhibitorLayout);
		if (CommonFunctions.HasValue(Name)) {
			View txtView = GetTextView(Name);
			// The name is 2sp larger than the base size that GetTextView gives the other rows.
			int size = isTablet ? Constants.TabletFontSize + 2 : Constants.FontSize + 2;
			((TextView) txtView).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			LLOtherDetail.addView(txtView);
		}
		if (CommonFunctions.HasValue(att.TITLE)) {
			View txtView = GetTextView(att.TITLE);
			LLOtherDetail.addView(txtView);
		}
		if (CommonFunctions.HasValue(att.COMPANY)) {
			View txtView = GetTextView(att.COMPANY);
			LLOtherDetail.addView(txtView);
		}

		// Joins city and state with ", " only when both have values. For example, city "A" with
		// state "B" gives "A, B", a state alone gives "B", and neither gives no row.
		String cityState = "";
		if (CommonFunctions.HasValue(att.CITY)) {
			cityState = att.CITY;
		}
		if (CommonFunctions.HasValue(att.STATE_PROVINCE)) {
			if (CommonFunctions.HasValue(cityState)) {
				cityState = cityState + ", " + att.STATE_PROVINCE;
			} else {
				cityState = att.STATE_PROVINCE;
			}
		}

		if (CommonFunctions.HasValue(cityState)) {
			View txtView = GetTextView(cityState);
			LLOtherDetail.addView(txtView);
		}

		if (CommonFunctions.HasValue(att.EMAIL)) {
			View txtView = GetTextView(att.EMAIL);
			// The email and phone rows use the textLabel color to set them apart as tappable;
			// their listeners pass the attendee's value to Email and call.
			setTextColor((TextView) txtView, R.color.textLabel);
			txtView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Email(att.EMAIL);
				}
			});
			LLOtherDetail.addView(txtView);
		}

		if (CommonFunctions.HasValue(att.PHONE)) {
			View txtView = GetTextView(att.PHONE);
			setTextColor((TextView) txtView, R.color.textLabel);
			txtView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					call(att.PHONE);
				}
			});
			LLOtherDetail.addView(txtView);
		}

	}

	/**
	 * Each row has 10dp padding on the left, right and bottom and none on top, so the spacing
	 * between stacked rows comes from the bottom padding.
	 */
	TextView GetTextView(String text) {
		TextView txtView = new TextView(getContext());
		txtView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		int Pad = CommonFunctions.convertDpToPixel(10, getContext());
		txtView.setPadding(Pad, 0, Pad, Pad);
		txtView.setText(text);
		setTextColor(txtView, R.color.textColor);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize
				: Constants.FontSize);
		return txtView;
	}
}
