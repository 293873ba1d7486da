/*
 * Fragment that shows the default organisation's contact details. onCreateView inflates the
 * layout, and initUI finds the views, sets the localised labels and wires listeners. BindData then
 * loads the tblOrganization row with isSetDefault = '1' and fills each field, hiding those without
 * a value. Taps on phone, mail and address go to the MakeCall, MakeEmail and ShowAddress handlers.
 * Long presses on them open dialogs through onLongClick, which reads the OrganizationDetail that
 * BindData loaded.
 */
package com.lanleza;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.Databases.OrganzationController;
import com.lanleza.bean.OrganizationInfo;
import com.lanleza.utility.ApplicationWebViewClient;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.MainFragment;

public class OrganizationInfoList extends MainFragment implements View.OnLongClickListener {
	/**
	 * Null when no default organisation row is returned; in that case BindData fills nothing and
	 * linearLayout2 keeps its layout visibility.
	 */
	public OrganizationInfo OrganizationDetail;
	TextView OrgName;
	TextView OrgAddress;
	TextView OrgPhone;
	TextView OrgFax;
	TextView OrgMail;
	TextView OrgWebSite;
	TextView labelPhone;
	TextView labelFax;
	WebView OrgDescription;

	ImageView imgOrgLogo;
	LinearLayout linearLayout2;
	
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the showAdds flag to true on every creation of this fragment.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = null;
		trackView("Information");
		
		// The layout is inflated without a parent, so layout params are set explicitly to fill the
		// parent.
		v = inflater.inflate(R.layout.organizationinfo, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		initUI(v);
		return v;
	}
	
	public void initUI(View v) {
		ChangeFontSize = true;
		OrgName = (TextView) v.findViewById(R.id.OrgName);
		OrgAddress = (TextView) v.findViewById(R.id.OrgAddress);
		OrgPhone = (TextView) v.findViewById(R.id.OrgPhone);
		OrgFax = (TextView) v.findViewById(R.id.OrgFax);
		OrgMail = (TextView) v.findViewById(R.id.OrgMail);
		OrgWebSite = (TextView) v.findViewById(R.id.OrgWebSite);

		labelPhone = (TextView) v.findViewById(R.id.labelPhone);
		labelFax = (TextView) v.findViewById(R.id.labelFax);

		OrgDescription = (WebView) v.findViewById(R.id.OrgDescription);
		
		imgOrgLogo=(ImageView)v.findViewById(R.id.imgOrgLogo);

		// Address, phone and mail get both long-click and click handling. The website gets its
		// click listener in BindData, and fax has none.
		OrgAddress.setOnLongClickListener(this);
		OrgPhone.setOnLongClickListener(this);
		OrgMail.setOnLongClickListener(this);


		OrgPhone.setOnClickListener(MakeCall);
		OrgMail.setOnClickListener(MakeEmail);
		OrgAddress.setOnClickListener(ShowAddress);
		
		linearLayout2 = (LinearLayout)v.findViewById(R.id.linearLayout2);
		
		labelPhone.setText(getMessage(getContext(), "APP_Phone_colon"));
		labelFax.setText(getMessage(getContext(), "APP_Fax_colon"));
		// BindData must run after all views are found, because it writes to every one of them.
		BindData(v);
	}
	
	public void BindData(final View v) {
		String sql1 = "select * from tblOrganization where isSetDefault = '1'";
		OrganzationController objOrgCtrl = new OrganzationController();
		OrganizationDetail = objOrgCtrl.GetOrg(sql1, getContext());

		if (OrganizationDetail != null) {
			OrgName.setText(OrganizationDetail.Org_Name);
			
			if (CommonFunctions.HasValue(OrganizationDetail.Org_Address)) {
				OrgAddress.setText(OrganizationDetail.Org_Address);
				// The address is also stored as the view's tag alongside its text.
				OrgAddress.setTag(OrganizationDetail.Org_Address);
			} else {
				OrgAddress.setVisibility(View.GONE);
			}

			if (CommonFunctions.HasValue(OrganizationDetail.Org_Phone)) {
				OrgPhone.setText(OrganizationDetail.Org_Phone);

			} else {
				// Empty phone or fax hides the whole LLPhone or LLFax row, label included.
				// Address, mail and website hide only their own text view.
				v.findViewById(R.id.LLPhone).setVisibility(View.GONE);
			}

			if (CommonFunctions.HasValue(OrganizationDetail.Org_Fax)) {
				OrgFax.setText(OrganizationDetail.Org_Fax);

			} else {
				v.findViewById(R.id.LLFax).setVisibility(View.GONE);
			}

			if (CommonFunctions.HasValue(OrganizationDetail.Org_Email)) {
				OrgMail.setText(OrganizationDetail.Org_Email);

			} else {
				OrgMail.setVisibility(View.GONE);
			}

			if (CommonFunctions.HasValue(OrganizationDetail.Org_Website)) {
				OrgWebSite.setText(OrganizationDetail.Org_Website);
			} else {
				OrgWebSite.setVisibility(View.GONE);
			}

			// The listener is set even when the website view is hidden; a GONE view receives no
			// clicks.
			OrgWebSite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openURLInWebView(OrganizationDetail.Org_Website);
				}
			});
			
			String html = OrganizationDetail.Org_Description;
			
			
			OrgDescription.setBackgroundColor(Color.WHITE);
			// The description is rendered as HTML with no base URL and "about:blank" as the
			// history URL, on a white background.
			OrgDescription.loadDataWithBaseURL(null, html, "text/html", "utf-8",
					"about:blank");
			OrgDescription.setWebViewClient(new ApplicationWebViewClient(GetUserID(),false));

			if(CommonFunctions.HasValue(OrganizationDetail.Org_Logo))
			{
				// The logo is loaded through the imageLoader and options the base fragment
				// provides; with no logo value the image view is hidden instead.
				imageLoader.displayImage(
						OrganizationDetail.Org_Logo,
						imgOrgLogo, options, null);
			}else
			{
				imgOrgLogo.setVisibility(View.GONE);
			}

			// The details container is shown only after every field has been bound.
			linearLayout2.setVisibility(View.VISIBLE);
			
		}
	}
	

	@Override
	public boolean onLongClick(View v) {
		String Name = getOrg("ORG_NAME_MASTER");
		switch (v.getId()) {
		case R.id.OrgAddress:
			showAddressDialog(Name, Name, OrganizationDetail.Org_Phone,OrganizationDetail.Org_Address, OrganizationDetail.Org_Email);
			break;
		case R.id.OrgPhone:
			showCallDialog(Name, Name, OrganizationDetail.Org_Phone,OrganizationDetail.Org_Address, OrganizationDetail.Org_Email);
			break;
		case R.id.OrgMail:
			showEmailDialog(Name, Name, OrganizationDetail.Org_Phone, OrganizationDetail.Org_Address, OrganizationDetail.Org_Email);
			break;
		}
		return true;
	}

	@Override
	public boolean performBack() {
		return false;
	}

	@Override
	public void performOncreate() {

	}
}
