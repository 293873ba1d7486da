/*
 * Builds a filter form entirely in code: a branded header, four labelled single-line fields
 * prefilled from AppSharedPref, and Search and Clear buttons inside a scroll view. Both buttons
 * end in Save. Save stores the four values, resets the stored lat and lng to "0" and finishes. The
 * result is RESULT_OK only when a zip, or both a city and a state, is present.
 */
package com.lanleza.LocatorModule;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.R;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

/**
 * Event locator filter: title, city, state and zip. RESULT_OK when a place is
 * given (the locator shows the map), RESULT_CANCELED otherwise (list).
 */
public class FilterActivity extends BaseActivity {

	/**
	 * Kept as fields because the Search listener reads them after onCreate has returned.
	 */
	private EditText etTitle, etCity, etState, etZip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ten dp converted to pixels once and reused as the padding for the header text and the
		// field container.
		int padd = CommonFunctions.convertDpToPixel(10, this);
		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setBackgroundColor(Color.WHITE);

		LinearLayout llHeader = new LinearLayout(this);
		llHeader.setId(R.id.LLHeader);
		llHeader.setBackgroundColor(Constants.brandcolor);
		TextView txtHeader = new TextView(this);
		txtHeader.setId(R.id.txtHeader);
		txtHeader.setTextColor(Color.WHITE);
		txtHeader.setGravity(Gravity.CENTER);
		txtHeader.setPadding(padd, padd, padd, padd);
		llHeader.addView(txtHeader, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llMain.addView(llHeader);

		LinearLayout llFields = new LinearLayout(this);
		llFields.setOrientation(LinearLayout.VERTICAL);
		llFields.setPadding(padd, padd, padd, padd);
		// Each label is the message for its code, and each field starts with the last saved value,
		// or empty when nothing was saved yet.
		etTitle = addField(llFields, "APP_Title", AppSharedPref.getString("Title", ""));
		etCity = addField(llFields, "APP_City", AppSharedPref.getString("City", ""));
		etState = addField(llFields, "APP_State", AppSharedPref.getString("State", ""));
		etZip = addField(llFields, "APP_Zip", AppSharedPref.getString("Zip", ""));
		// Zip is a plain text field, so letters are accepted as well as digits.
		etZip.setInputType(InputType.TYPE_CLASS_TEXT);

		addButton(llFields, getMessage(this, "APP_Search"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Values are trimmed, so a field holding only spaces is saved as an empty string.
				Save(etTitle.getText().toString().trim(), etCity.getText()
						.toString().trim(), etState.getText().toString().trim(),
						etZip.getText().toString().trim());
			}
		});
		addButton(llFields, getMessage(this, "APP_Clear"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Clearing saves four empty strings, which also makes Save return RESULT_CANCELED.
				Save("", "", "", "");
			}
		});
		ScrollView sv = new ScrollView(this);
		sv.addView(llFields);
		llMain.addView(sv);
		setContentView(llMain);
		setHeader(getMessage(this, "APP_Search_Filter"));
		changeFontSize(this);
	}

	/**
	 * Appends a brand-coloured label and then an editable line to the parent, and returns the
	 * field. Text size is the tablet or phone size depending on isTablet.
	 */
	private EditText addField(LinearLayout parent, String Code, String Value) {
		TextView tvLabel = new TextView(this);
		tvLabel.setText(getMessage(this, Code));
		tvLabel.setTextColor(Constants.brandcolor);
		parent.addView(tvLabel);
		EditText et = new EditText(this);
		et.setSingleLine(true);
		et.setText(Value);
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		parent.addView(et);
		return et;
	}

	/**
	 * Buttons are TextViews spanning the full width, with a top margin equal to the padding so
	 * each sits apart from the view above.
	 */
	private void addButton(LinearLayout parent, String Text, View.OnClickListener listner) {
		int padd = CommonFunctions.convertDpToPixel(10, this);
		TextView tvButton = new TextView(this);
		tvButton.setText(Text);
		tvButton.setGravity(Gravity.CENTER);
		tvButton.setTextColor(Color.WHITE);
		tvButton.setBackgroundColor(Constants.brandcolor);
		tvButton.setPadding(padd, padd, padd, padd);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, padd, 0, 0);
		tvButton.setOnClickListener(listner);
		parent.addView(tvButton, lp);
	}

	/**
	 * Preferences are written before setResult and finish, so the caller already sees the new
	 * filter when the result arrives. Every save clears lat and lng to "0".
	 */
	private void Save(String Title, String City, String State, String Zip) {
		AppSharedPref.putString("Title", Title);
		AppSharedPref.putString("City", City);
		AppSharedPref.putString("State", State);
		AppSharedPref.putString("Zip", Zip);
		AppSharedPref.putString("lat", "0");
		AppSharedPref.putString("lng", "0");
		// For example, a city with an empty state and no zip gives RESULT_CANCELED, while a zip
		// alone, or both a city and a state, gives RESULT_OK.
		boolean hasPlace = CommonFunctions.HasValue(Zip)
				|| (CommonFunctions.HasValue(City) && CommonFunctions.HasValue(State));
		setResult(hasPlace ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
