/*
 * Posts one usage-analytics record to the service's InsertUpdateRecord endpoint. Every
 * SendAnalytic overload fills in defaults and forwards to the eight-argument form. That form
 * derives a module label, may swap the product code for the stored event code, adds the device's
 * ANDROID_ID with "|Android" and the user id, and sends the request with an optional callback.
 */
package com.lanleza;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

public class AppAnalytic {
	Context Ctx;
	String ClassName = "";

	public AppAnalytic(Context C) {
		Ctx = C;
		// The caller's class name is checked for "UserProfile" to change the module label and the
		// product-code rule.
		ClassName = C.getClass().getName();
	}

	public void SendAnalytic(String AnalyticType) {
		SendAnalytic(AnalyticType, "", "", "", "", false, false, null);
	}
	public void SendAnalytic(String AnalyticType, String ProductCode) {
		SendAnalytic(AnalyticType, "", "", ProductCode, "", false, false, null);
	}
	
	public void SendAnalytic(String AnalyticType, String ProductCode,RunnableResponce run) {
		SendAnalytic(AnalyticType, "", "", ProductCode, "", false, false, run);
	}

	
	public void SendAnalytic(String AnalyticType, boolean ignoreModule,RunnableResponce run) {
		SendAnalytic(AnalyticType, "", "", "", "", ignoreModule, false, run);
	}

	public void SendAnalytic(String AnalyticType, String SubModule,
			String Itemcode, String ProductCode, String SubCode) {
		SendAnalytic(AnalyticType, SubModule, Itemcode, ProductCode, SubCode,
				false, false, null);
	}

	public void SendAnalytic(String AnalyticType, String SubModule,
			String Itemcode, String ProductCode, String SubCode,
			boolean ignoreModule) {
		SendAnalytic(AnalyticType, SubModule, Itemcode, ProductCode, SubCode,
				ignoreModule, false, null);
	}

	public void SendAnalytic(String AnalyticType, String SubModule,
			String Itemcode, String ProductCode, String SubCode,
			boolean ignoreModule, boolean isLeftMenu) {
		SendAnalytic(AnalyticType, SubModule, Itemcode, ProductCode, SubCode,
				ignoreModule, isLeftMenu, null);
	}

	/**
	 * ProductCode is replaced by the stored event code when one exists, unless ignoreModule or
	 * isLeftMenu is set or the caller is a UserProfile class. Left-menu events always send an
	 * empty SubModule.
	 */
	public void SendAnalytic(String AnalyticType, String SubModule,
			String Itemcode, String ProductCode, String SubCode,
			boolean ignoreModule, boolean isLeftMenu, RunnableResponce run) {
		String Module = getModuleName(AnalyticType, ignoreModule, isLeftMenu);
		if (CommonFunctions.HasValue(GetEventCode()) && (!ignoreModule)
				&& !isLeftMenu && !ClassName.contains("UserProfile")) {
			ProductCode = GetEventCode();
		}

		if (isLeftMenu) {
			SubModule = "";
		}
		log("Send Analytic: - " + Module + "," + SubModule + "," + ProductCode
				+ "," + SubCode + "," + AnalyticType + "," + Itemcode);
		WSResponce WS = new WSResponce(Ctx);
		WSRequest wrSession = new WSRequest(Constants.WSUrl
				+ "/InsertUpdateRecord", "", run, WSResponce.METHOD_POST);

		String param = CommonFunctions.getAppAnalyticsParam(Module, SubModule,
				ProductCode, SubCode, AnalyticType, Itemcode, Settings.Secure.getString(
						Ctx.getContentResolver(), Settings.Secure.ANDROID_ID) + "|"
						+ "Android", AppSharedPref.getUserID());

		String requestBody = CommonFunctions.getRequestBody(
				Ctx.getString(R.string.InsertAnalytic), "", "", param);
		wrSession.AddParameters("request body", requestBody);

		wrSession.SetUploadJsonResponce(true);

		WS.AddRequest(wrSession);
		WS.Start();
	}

	/**
	 * Returns an empty string when ignoreModule is set. Otherwise the order is: "Menu" for the
	 * left menu, then "Event" when an event code is stored or CurrentModule is 3, then "Resource
	 * Library" for RESOURCE_LIB, else the capitalized module name. A UserProfile caller overrides
	 * all of these.
	 */
	private String getModuleName(String AnalyticType, boolean ignoreModule,
			boolean isLeftMenu) {
		String module = "";
		if (!ignoreModule) {
			if (isLeftMenu) {
				module = "Menu";
			} else if (CommonFunctions.HasValue(GetEventCode())
					|| BaseActivity.CurrentModule == 3) {
				module = "Event";
			} else {

				if (BaseActivity.CurrentModuleName
						.equalsIgnoreCase("RESOURCE_LIB")) {
					module = "Resource Library";
				} else {
					module = CommonFunctions
							.capitalizeFirstLetterOfEachWord(BaseActivity.CurrentModuleName);
				}
			}

			if (ClassName.contains("UserProfile")) {
				module = "User Profile";
			}
		}
		return module;
	}

	public void log(String msg) {
		Log.d("test", msg);
	}

	/**
	 * Falls back to an empty string when no event code is stored.
	 */
	public static String GetEventCode() {
		return AppSharedPref.getString("EventCode", "");
	}
}
