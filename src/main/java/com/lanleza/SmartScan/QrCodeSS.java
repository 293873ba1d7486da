/*
 * Records badge codes, scanned or typed, under MODULE in the local UserScanedQRCode store. It then
 * sends all stored codes for that module to the server in one bulk XML request. MODULE is
 * CHECK_IN, with the session name as SUB_CODE, when a session argument is present; otherwise it is
 * LEAD_RETRIEVAL with an empty SUB_CODE. Without network the codes stay stored and the Sync button
 * appears, and Sync later resends them through the same request. Either response handler deletes
 * the stored codes for the module whenever a response body arrives.
 */
package com.lanleza.SmartScan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.UserScanedQRCode;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.QRSessionList;
import com.lanleza.bean.UserQrCodes;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.util.List;

/**
 * Smart scan: badge scanning for staff session check-in (opened with a
 * session) or for lead retrieval (opened without one).
 */
public class QrCodeSS extends MainFragment implements View.OnClickListener {
	private EditText etQrCode;
	private TextView txtSync;
	private String MODULE = "LEAD_RETRIEVAL";
	private String QR_TEXT = "", GMT_DATE = "", SUB_CODE = "";

	/**
	 * Not static: it sets the session argument on this instance and returns it, so it must be
	 * called before the fragment is added.
	 */
	public QrCodeSS newInstance(QRSessionList session) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("session", session);
		setArguments(bundle);
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
		// The module and sub code are chosen once here and used by every later insert, query and
		// delete.
		if (getArguments() != null && getArguments().getSerializable("session") != null) {
			MODULE = "CHECK_IN";
			SUB_CODE = ((QRSessionList) getArguments().getSerializable("session")).NAME;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_qrcode, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ChangeFontSize = false;
		etQrCode = (EditText) view.findViewById(R.id.etQrCode);
		TextView imgQRCode = (TextView) view.findViewById(R.id.imgQRCode);
		TextView txtSave = (TextView) view.findViewById(R.id.txtSave);
		TextView txtOr = (TextView) view.findViewById(R.id.txtOr);
		txtSync = (TextView) view.findViewById(R.id.txtSync);

		// Tablets get the normal tablet size plus five sp, and phones get the normal size.
		int fontSize = isTablet ? Constants.NormalTabletFontSize + 5 : Constants.NormalFontSize;
		imgQRCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		txtSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		txtSync.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		etQrCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		txtOr.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

		imgQRCode.setText(getMessage(getContext(), "APP_ScanQRCode"));
		txtSave.setText(getMessage(getContext(), "APP_Submit"));
		txtOr.setText(getMessage(getContext(), "APP_OR"));
		etQrCode.setHint(getMessage(getContext(), "APP_hint_Enter_QR"));
		txtSync.setText(getMessage(getContext(), "APP_Sync"));

		imgQRCode.setOnClickListener(this);
		txtSave.setOnClickListener(this);
		txtSync.setOnClickListener(this);
		imgQRCode.setBackgroundColor(brandcolor);
		txtSave.setBackgroundColor(brandcolor);
		txtSync.setBackgroundColor(brandcolor);

		UserScanedQRCode db = new UserScanedQRCode(getContext());
		// Sync is shown only while codes for this module are stored but not yet sent.
		txtSync.setVisibility(db.GetCount(MODULE) == 0 ? View.GONE : View.VISIBLE);
		db.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 404 for request 2020 opens the older scanner instead; any other result is
		// ignored.
		if (requestCode == 2020 && resultCode == Activity.RESULT_OK) {
			QR_TEXT = data.getStringExtra("value");
			Submit();
		} else if (requestCode == 2020 && resultCode == 404) {
			openOldQRCodeScanActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void performOncreate() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgQRCode:
			openQRCodeScanActivity();
			break;
		case R.id.txtSave:
			// Typed text is taken as entered, without trimming.
			QR_TEXT = etQrCode.getText().toString();
			Submit();
			break;
		case R.id.txtSync:
			if (CommonFunctions.checkNetworkRechability(getContext())) {
				UserScanedQRCode db = new UserScanedQRCode(getContext());
				// Sync sends every stored code for the module, not just the latest one.
				List<UserQrCodes> list = db.getQRScanned(MODULE);
				db.close();
				CallWebService(list, runSync);
			} else
				ShowAlert(getMessage(getContext(), "internetUnavailable"));
			break;
		default:
			break;
		}
	}

	/**
	 * An empty code shows an alert and focuses the field. Otherwise the code is stored with the
	 * current GMT time, and all pending codes are read back and sent together. For example, two
	 * codes stored offline and a third submitted online go up as three rows.
	 */
	void Submit() {
		if (!CommonFunctions.HasValue(QR_TEXT)) {
			ShowAlert(getMessage(getContext(), "InsertOrScanQrCode"));
			etQrCode.requestFocus();
			return;
		}
		GMT_DATE = CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss");
		UserScanedQRCode db = new UserScanedQRCode(getContext());
		db.Insert(QR_TEXT, MODULE, GMT_DATE, SUB_CODE);
		List<UserQrCodes> list = db.getQRScanned(MODULE);
		db.close();
		etQrCode.setText("");
		if (CommonFunctions.checkNetworkRechability(getContext())) {
			CallWebService(list, runSave);
		} else {
			txtSync.setVisibility(View.VISIBLE);
			ShowAlert(getMessage(getContext(), "QRInternet"));
		}
	}

	RunnableResponce runSave = new RunnableResponce() {
		@Override
		public void run() {
			// Result stays empty when no response body arrives; the stored codes are deleted only
			// when a body is present.
			String Result = "";
			if (CommonFunctions.HasValue(Response)) {
				Result = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
				UserScanedQRCode db = new UserScanedQRCode(getContext());
				db.DeleteLoggedInQRCode(MODULE);
				db.close();
				txtSync.setVisibility(View.GONE);
			}
			// The "success" prefix is matched case-insensitively. Lead retrieval then opens the
			// lead list, while check-in shows a confirmation.
			if (CommonFunctions.convertStringToLowerCase(Result).startsWith("success")) {
				if (MODULE.equals("LEAD_RETRIEVAL"))
					ShowDetailView(new LeadRetrievalListActivity(),
							getMessage(getContext(), "APP_LeadRetrieval"));
				else
					ShowAlert(getMessage(getContext(), "QRUpdated"));
			} else if (CommonFunctions.HasValue(Result))
				ShowAlert(getMessage(getContext(), Result.replace("|", "")));
			else
				ShowAlert(getMessage(getContext(), "QRScanFail"));
		}
	};

	RunnableResponce runSync = new RunnableResponce() {
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				UserScanedQRCode db = new UserScanedQRCode(getContext());
				db.DeleteLoggedInQRCode(MODULE);
				db.close();
				txtSync.setVisibility(View.GONE);
				ShowAlert(getMessage(getContext(), CommonFunctions.convertStringToLowerCase(
						CommonFunctions.GetFieldFromXML(Response, "RESPONSE")).startsWith("success") ? "QRUpdated" : "QRScanFail"));
			} else
				ShowAlert(getMessage(getContext(), "QRScanFail"));
		}
	};

	/**
	 * Builds one DIS_SCAN_BULK element per stored row. Only SUB_CODE and QR_TEXT are HTML-escaped.
	 * The device field is the Android ID followed by "|Android". An empty list sends just the XML
	 * wrapper. The request is posted to the GetData endpoint, and run is called with the response.
	 */
	void CallWebService(List<UserQrCodes> list, RunnableResponce run) {
		String Xml = "<XML>";
		for (UserQrCodes obj : list) {
			Xml += "<DIS_SCAN_BULK>";
			Xml += "<SCANNER_ID>" + GetUserID() + "</SCANNER_ID>";
			Xml += "<MODULE>" + obj.Module + "</MODULE>";
			Xml += "<ITEM_CODE>" + GetEventCode() + "</ITEM_CODE>";
			Xml += "<SUB_CODE>" + TextUtils.htmlEncode(obj.SUB_CODE) + "</SUB_CODE>";
			Xml += "<QR_TEXT>" + TextUtils.htmlEncode(obj.QR_TEXT) + "</QR_TEXT>";
			Xml += "<SCAN_DEVICE>" + Settings.Secure.getString(getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID) + "|Android</SCAN_DEVICE>";
			Xml += "<GMT_DATE>" + obj.GMT_DATE + "</GMT_DATE>";
			Xml += "</DIS_SCAN_BULK>";
		}
		Xml += "</XML>";
		WSResponce WS = new WSResponce(getContext());
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "",
				run, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(
				getResourceString(R.string.InsertScanInfoBulk, this), "",
				CommonFunctions.getInsertScanInfoParam(Xml));
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);
		WS.AddRequest(wrSession);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}
}
