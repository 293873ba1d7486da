/*
 * Shows one member's details as rows built at run time from a UserInfo passed in the fragment
 * arguments. Rows are added in this order: company, address, phone, fax, email, website, contact
 * name and distance. Each row is added only when its value has content. The address, phone and
 * email rows use the base class's click actions and open dialogs on a long press through
 * onLongClick, while the website row opens the URL in a web view. A "get directions" button opens
 * a maps URL aimed at the member's stored coordinates.
 */
package com.lanleza;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.bean.UserInfo;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.MyLocation;

public class LocatorDetail extends MainFragment implements View.OnLongClickListener {
    UserInfo mem;
    TextView txtHeader, llGetDirection;
    String latitude, longitude, name, lat, lng, address;
    double Curlatitude, Curlongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate so the base class sees it during its own setup.
        ChangeFontSize = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Locator Details");
        View v = inflater.inflate(R.layout.locatordetailitem, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ShowBackButtonInMobile();
        return v;
    }

    /**
     * Fills this instance's arguments and returns the same object, so callers can write new
     * LocatorDetail().newInstance(mem). The UserInfo is read back in onViewCreated.
     */
    public LocatorDetail newInstance(UserInfo mem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mem", mem);
        setArguments(bundle);
        return this;
    }

    @Override
    public void performOncreate() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mem must be loaded from the arguments before InitialUI, which reads it, and both run
        // before the base class's onViewCreated.
        mem = (UserInfo) getArguments().getSerializable("mem");
        InitialUI();
        super.onViewCreated(view, savedInstanceState);
    }

    public void InitialUI() {
        llGetDirection = (TextView) getView().findViewById(R.id.llGetDirection);
        llGetDirection.setText(getMessage(getContext(), "APP_GetDirection"));
        LinearLayout LLLayout = (LinearLayout) getView().findViewById(R.id.LLLayout);
        String coname = "", fullName = "";
        address = "";
        // Existing rows are removed first so that building the view again does not duplicate them.
        LLLayout.removeAllViews();
        if (CommonFunctions.HasValue(mem.COMPANY)) {
            coname = CommonFunctions.HasValue(mem.COMPANY) ? mem.COMPANY : "";
            LLLayout.addView(GetLabelTextView(getMessage(getContext(), "APP_Comp_name_colon"), coname));
        }
        address = CommonFunctions.FormatAddress(mem.ADDRESS_1, mem.ADDRESS_2, mem.CITY,
                mem.STATE_PROVINCE, mem.ZIP, mem.COUNTRY);
        lat = String.valueOf(mem.LATITUDE);
        lng = String.valueOf(mem.LONGITUDE);

        if (CommonFunctions.HasValue(address)) {
            // Passing "" makes GetLabelTextView add only the bold label. The clickable value view,
            // tagged with an id that onLongClick switches on, is then appended to the same row.
            LinearLayout vM = GetLabelTextView(getMessage(getContext(), "APP_Address_colon"), "");
            TextView v = GetTextView(address);
            v.setId(R.id.txtAddress);
            v.setOnClickListener(ShowAddress);
            setTextColor(v, R.color.textLabel);
            v.setOnLongClickListener(this);
            vM.addView(v);
            LLLayout.addView(vM);
        }
        if (CommonFunctions.HasValue(mem.WORK_PHONE)) {
            LinearLayout vM = GetLabelTextView(getMessage(getContext(), "APP_Phone_colon"), "");
            TextView v = GetTextView(mem.WORK_PHONE);
            v.setId(R.id.txtPhone);
            v.setOnClickListener(MakeCall);
            setTextColor(v, R.color.textLabel);
            v.setOnLongClickListener(this);
            vM.addView(v);
            LLLayout.addView(vM);
        }
        if (CommonFunctions.HasValue(mem.FAX)) {
            String Fax = CommonFunctions.HasValue(mem.FAX) ? mem.FAX : "";
            LLLayout.addView(GetLabelTextView(getMessage(getContext(), "APP_Fax_colon"), Fax));
        }
        if (CommonFunctions.HasValue(mem.EMAIL)) {
            LinearLayout vM = GetLabelTextView(getMessage(getContext(), "APP_Email_colon"), "");
            TextView v = GetTextView(mem.EMAIL);
            v.setId(R.id.txtEmail);
            v.setOnClickListener(MakeEmail);
            setTextColor(v, R.color.textLabel);
            v.setOnLongClickListener(this);
            vM.addView(v);
            LLLayout.addView(vM);
        }
        if (CommonFunctions.HasValue(mem.WEBSITE)) {
            LinearLayout vM = GetLabelTextView(getMessage(getContext(), "APP_Website_colon"), "");
            TextView v = GetTextView(mem.WEBSITE);
            v.setId(R.id.txtWebsite);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openURLInWebView(mem.WEBSITE);
                }
            });
            setTextColor(v, R.color.textLabel);
            vM.addView(v);
            LLLayout.addView(vM);
        }
        if (CommonFunctions.HasValue(mem.FULL_NAME)) {
            fullName = CommonFunctions.HasValue(mem.FULL_NAME) ? mem.FULL_NAME : "";
            LLLayout.addView(GetLabelTextView(getMessage(getContext(), "APP_ContactNam_colon"), fullName));
        }
        // The distance row is hidden when the value rounds to zero at two decimals. Example: 0.004
        // formats as "0.00" and is skipped, while 3.456 is shown as "~3.46".
        if (!String.format("%.2f", mem.DISTANCE).equalsIgnoreCase("0.00"))
            LLLayout.addView(GetLabelTextView(getMessage(getContext(), "APP_Distance_colon"),
                    "~" + String.format("%.2f", mem.DISTANCE)));
        Action();
    }

    /**
     * Builds one row: a bold label, followed by a plain value view only when the text has content.
     */
    LinearLayout GetLabelTextView(String Label, String text) {
        LinearLayout llView = new LinearLayout(getContext());
        llView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView label = GetTextView(Label, true);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        llView.addView(label);
        if (CommonFunctions.HasValue(text))
            llView.addView(GetTextView(text));
        return llView;
    }

    TextView GetTextView(String text) {
        return GetTextView(text, false);
    }

    TextView GetTextView(String text, boolean label) {
        TextView txtView = new TextView(getContext());
        txtView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is 10dp converted to pixels. Labels get it on the left and right, while values
        // get it on the right and bottom to separate the rows.
        int Pad = CommonFunctions.convertDpToPixel(10.0F, getContext());
        if (label)
            txtView.setPadding(Pad, 0, Pad, 0);
        else
            txtView.setPadding(0, 0, Pad, Pad);
        txtView.setText(text);
        txtView.setHint("Company Name: ");

        setTextColor(txtView, R.color.textColor);
        // Tablets use Constants.TabletFontSize; other devices use Constants.FontSize, both in
        // scaled pixels.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                isTablet ? (float) Constants.TabletFontSize : Constants.FontSize);
        return txtView;
    }

    public void Action() {
        llGetDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start address is left empty, and the destination is the member's
                // latitude,longitude as set by InitialUI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
                        + "&daddr=" + lat + "," + lng + "&z=0"));
                startActivity(intent);
            }
        });
    }
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location loc) {
            Curlatitude = loc.getLatitude();
            Curlongitude = loc.getLongitude();
        }
    };

    @Override
    public boolean onLongClick(View v) {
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
        }
        return true;
    }

    @Override
    public boolean performBack() {
        return false;
    }
}
