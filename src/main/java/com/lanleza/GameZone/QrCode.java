/*
 * Lets the user type or scan a QR code, stores each submission locally with a GMT timestamp, and
 * then sends it to the server. Submit writes the local row, and WSFromSubmit sends it through
 * CallWebService with runSave when the network is reachable. When it is not, the row is kept and
 * the Sync button is shown, so SynchronizeData can later send all stored rows for the module in
 * one request handled by runSync. CallWebService wraps the scans in an XML payload posted to
 * GetData. The fields QR_TEXT, GMT_DATE and SUB_CODE identify the pending row between Submit and
 * runSave.
 */
package com.lanleza.GameZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.UserScanedQRCode;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.UserQrCodes;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class QrCode extends MainFragment implements View.OnClickListener {
	private EditText etQrCode;
	private TextView txtSync;
	/**
	 * Module tag for every stored and sent scan from this screen; local rows are filtered and
	 * deleted by it.
	 */
	private final String MODULE = "GAME";
	private String Points = "",QR_TEXT = "", GMT_DATE = "", SUB_CODE = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		// Adjust-resize lets the layout shrink above the soft keyboard while the code is typed in.
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_qrcode, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Header is set before the base onCreateView runs and is applied in onViewCreated.
		Header = getMessage(getContext(), "APP_QrZone");
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHeader(Header);
		ChangeFontSize = false;

		etQrCode = (EditText) view.findViewById(R.id.etQrCode);
		TextView imgQRCode = (TextView) view.findViewById(R.id.imgQRCode),
				txtSave = (TextView) view.findViewById(R.id.txtSave);
		txtSync = (TextView) view.findViewById(R.id.txtSync);
		TextView txtOr = (TextView) view.findViewById(R.id.txtOr);

		// On tablets the text is 5sp above the normal tablet size; phones use the normal size.
		int fontSize = isTablet ? Constants.NormalTabletFontSize + 5: Constants.NormalFontSize;

		imgQRCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		txtSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		txtSync.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		etQrCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		txtOr.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

		txtSave.setText(getMessage(getContext(), "APP_Submit"));
		txtOr.setText(getMessage(getContext(), "APP_OR"));
		imgQRCode.setText(getMessage(getContext(), "APP_ScanQRCode"));
		etQrCode.setHint(getMessage(getContext(), "APP_hint_Enter_QR"));
		txtSync.setText(getMessage(getContext(), "APP_Sync"));

		imgQRCode.setOnClickListener(this);
		txtSave.setOnClickListener(this);
		txtSync.setOnClickListener(this);
		imgQRCode.setBackgroundColor(brandcolor);
		txtSave.setBackgroundColor(brandcolor);
		txtSync.setBackgroundColor(brandcolor);
		setBackground(etQrCode);

		// Sync is only offered when stored scans exist for this module.
		UserScanedQRCode db = new UserScanedQRCode(getContext());
		if (db.GetCount(MODULE) == 0) {
			txtSync.setVisibility(View.GONE);
		} else {
			txtSync.setVisibility(View.VISIBLE);
		}
		db.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2020 is the scanner. RESULT_OK delivers the text in the "value" extra and
		// submits it at once. Result code 404 falls back to the older scanner activity.
		if (requestCode == 2020
				&& resultCode == Activity.RESULT_OK) {
			QR_TEXT = data.getStringExtra("value");
			Submit();
		}else if (requestCode == 2020
				&& resultCode == 404){
			/**************Opening Old QRCODE SCAN ACTIVITY **********/
			openOldQRCodeScanActivity();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void PerformLogin() {
		super.PerformLogin();
	}

	@Override
	public void PerformLogout() {
		super.PerformLogout();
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
				// A typed code goes through the same Submit path as a scanned one.
				QR_TEXT = etQrCode.getText().toString();
				Submit();
				break;
			case R.id.txtSync:
				SynchronizeData();
				break;
			default:
				break;
		}
	}

	/**
	 * Online, the single pending scan is sent with runSave. Offline, the row written by Submit
	 * stays in the database.
	 */
	void WSFromSubmit() {
		if (CommonFunctions.checkNetworkRechability(getContext())) {
			UserQrCodes objQ = new UserQrCodes();
			objQ.Module = MODULE;
			objQ.GMT_DATE = GMT_DATE;
			objQ.SCANNER_ID = GetUserID();
			objQ.ITEM_CODE = GetEventCode();
			objQ.QR_TEXT = QR_TEXT;
			objQ.SUB_CODE = SUB_CODE;
			objQ.UD_FIELD1 = "";

			List<UserQrCodes> list_objQ = new ArrayList<UserQrCodes>();
			list_objQ.add(objQ);
			CallWebService(list_objQ, runSave);
		} else {
			// Offline: the scan stays stored locally for a later sync
			txtSync.setVisibility(View.VISIBLE);
			// Sync is made visible since an unsent row now exists.
			ShowAlert(getMessage(getContext(), "QRInternet"));
		}
	}

	void Submit() {
		// An empty code is rejected and focus returns to the input.
		if (!CommonFunctions.HasValue(QR_TEXT)) {
			ShowAlert(getMessage(getContext(), "InsertOrScanQrCode"));
			etQrCode.requestFocus();
		} else {
			// The GMT timestamp, in yyyy-MM-dd'T'HH:mm:ss form, is both sent and used with the
			// code and module to find this row for deletion in runSave.
			GMT_DATE = CommonFunctions
					.getGMTDate("yyyy-MM-dd'T'HH:mm:ss");
			UserScanedQRCode db = new UserScanedQRCode(getContext());
			// The row is written before any network call, so it survives a failed or offline send
			// and can be synced later.
			db.Insert(QR_TEXT, MODULE, GMT_DATE, SUB_CODE);
			db.close();
			etQrCode.setText("");
			WSFromSubmit();
		}
	}

	void SynchronizeData() {
		if (!CommonFunctions.checkNetworkRechability(getContext())) {
			RetryDialog(getMessage(getContext(), "internetUnavailable"));
		} else {
			UserScanedQRCode db = new UserScanedQRCode(getContext());
			// Sends every stored scan for the module in a single request.
			List<UserQrCodes> list_objQ = db.getQRScanned(MODULE);
			db.close();
			CallWebService(list_objQ, runSync);
		}
	}

	RunnableResponce runSave = new RunnableResponce() {
		@Override
		public void run() {
			boolean succ = false;
			// Points is reset so a stale value from an earlier call cannot be shown.
			Points = "";
			if (CommonFunctions.HasValue(Response)) {
				Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
				// Only a RESPONSE starting with "success|" in lowercase counts; for example
				// "Success|10" passes. Whenever the server answers at all, the local row is
				// deleted and the fields are cleared, whether or not the answer was a success.
				succ = CommonFunctions.convertStringToLowerCase(Points).startsWith("success|");
				UserScanedQRCode db = new UserScanedQRCode(getContext());
				db.Delete(QR_TEXT, MODULE, GMT_DATE, SUB_CODE);
				QR_TEXT="";
				GMT_DATE="";
				db.close();
			}
			if (succ) {
				getHomeInstance().AddPointForAnimation(Points);
				// After a successful scan the screen closes.
				onBackPressed();
			} else {
				if(CommonFunctions.HasValue(Points)){
					ShowAlert(getMessage(getContext(),Points.replace("|", "")));
				}else {
					ShowAlert(getMessage(getContext(), "QRScanFail"));
				}
			}
		}
	};

	RunnableResponce runSync = new RunnableResponce() {
		@Override
		public void run() {
			boolean succ = false;
			Points = "";
			if (CommonFunctions.HasValue(Response)) {
				Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
				succ = CommonFunctions.convertStringToLowerCase(Points).startsWith("success|");
				UserScanedQRCode db = new UserScanedQRCode(getContext());
				// After any answer, the stored scans for this module are cleared and the Sync
				// button is hidden.
				db.DeleteLoggedInQRCode(MODULE);
				db.close();
				txtSync.setVisibility(View.GONE);
			}
			if (succ) {
				getHomeInstance().AddPointForAnimation(Points);
				ShowAlert(getMessage(getContext(), "QRUpdated"));
			} else {
				if(CommonFunctions.HasValue(Points)){
					ShowAlert(getMessage(getContext(),Points.replace("|", "")));
				}else {
					ShowAlert(getMessage(getContext(), "QRScanFail"));
				}
			}

		}
	};

	public void CallWebService(List<UserQrCodes> list_objQ, RunnableResponce run) {
		// Builds one DIS_SCAN_BULK element per scan inside an XML root, by plain string
		// concatenation.
		String Xml = "<XML>";
		for (UserQrCodes obj : list_objQ) {
			Xml += "<DIS_SCAN_BULK>";
			Xml += "<SCANNER_ID>" + obj.SCANNER_ID
					+ "</SCANNER_ID>";
			Xml += "<MODULE>" + obj.Module
					+ "</MODULE>";

			Xml += "<ITEM_CODE>" + obj.ITEM_CODE
					+ "</ITEM_CODE>";

			// Only QR_TEXT is HTML-encoded, because it is free user or scanner text.
			Xml += "<QR_TEXT>" + (obj.QR_TEXT != null ? TextUtils.htmlEncode(obj.QR_TEXT) : obj.QR_TEXT)
					+ "</QR_TEXT>";

			// The device field is the Android ID plus "|Android", or just "|Android" when there is
			// no context.
			Xml += "<SCAN_DEVICE>" + (getContext() != null ? Settings.Secure
					.getString(getContext().getContentResolver(),
							Settings.Secure.ANDROID_ID) : "") + "|Android</SCAN_DEVICE>";

			Xml += "<GMT_DATE>" + obj.GMT_DATE
					+ "</GMT_DATE>";
			Xml += "</DIS_SCAN_BULK>";
		}
		Xml += "</XML>";
		log(Xml);
		WSResponce WS = new WSResponce(getContext());
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "",
				run, WSResponce.METHOD_POST);

		String param = CommonFunctions.getInsertScanInfoParam(Xml);
		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.InsertScanInfoBulk, this), "", param);

		wrSession.AddParameters("request body", requestBody);

		wrSession.SetUploadJsonResponce(true);
		WS.AddRequest(wrSession);
		// With this set, the request layer reports a missing network itself.
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	/**
	 * Retry calls SynchronizeData again, which reopens this dialog while the network is still
	 * down; Cancel just closes it.
	 */
	private void RetryDialog(String sMsg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
		alertbox.setTitle(getMessage(getContext(), "APP_Warning_dots"));
		alertbox.setMessage(sMsg);
		alertbox.setPositiveButton(
				getMessage(getContext(), "APP_Retry"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						SynchronizeData();
					}
				});

		alertbox.setNegativeButton(
				getMessage(getContext(), "APP_Cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		alertbox.show();
	}

	/**
	 * Gives the input a white fill with a 1dp border in the brand colour. API 16 and above use
	 * setBackground; older versions use setBackgroundDrawable.
	 */
	private void setBackground(EditText editText) {
		GradientDrawable gdCircle = new GradientDrawable();
		gdCircle.setStroke(CommonFunctions.convertDpToPixel(1,getContext()),brandcolor);
		gdCircle.setColor(Color.WHITE);
		if (editText != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				editText.setBackground(gdCircle);
			} else {
				editText.setBackgroundDrawable(gdCircle);
			}
		}
	}
}
