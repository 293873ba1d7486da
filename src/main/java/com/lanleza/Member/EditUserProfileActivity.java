/*
 * Lets the signed-in member edit their stored profile. onCreate loads the user record through
 * UserInfoParser, and initializeViewsAndSetListeners fills the form, calling initializeConnect for
 * the extra sections. On Save, onClick validates the form. If User.cPICTURE holds a local file
 * path, the photo is uploaded first and runPhoto swaps in the server image name. saveProfile then
 * posts every field, and its callback run refetches the profile so that runProfile can return
 * RESULT_OK and close. The user record, the Savedclicked flag, the camera target URI and the
 * cached country and state dialogs are shared across these callbacks.
 */
package com.lanleza.Member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppAnalytic;
import com.lanleza.Databases.CountriesDB;
import com.lanleza.Databases.StatesDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class EditUserProfileActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Replaced in onCreate by the record read from UserInfoParser, which may be null. cPICTURE
	 * holds either an http URL already on the server or a local file path still waiting to be
	 * uploaded.
	 */
	private UserInfo User = new UserInfo();
	private EditText edtMiddle_Name, edtFirst_Name, edtLast_Name;
	private EditText edtAddress1, edtAddress2, edtZip_Code, edtCity,
			edtWork_Phone, edtHome_Phone, edtFax;
	private EditText edtE_mail, edtCountry, edtState, edtInterest,
			edtProfileDesc;

	/**
	 * Each picker dialog is built once and reused. alertState is set back to null whenever a
	 * country is chosen, so the state list is rebuilt for the new country.
	 */
	private AlertDialog alertCountry, alertState;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private TextView imgSave;
	private EditText edtLinkID;
	private EditText edtNameConnect;
	/**
	 * Set to true when Save is tapped and reset in initializeConnect. onBackPressed and runProfile
	 * read it to decide on the result code and the toast.
	 */
	private boolean Savedclicked = false;

	/**
	 * The two request codes tell gallery results apart from camera results in onActivityResult.
	 */
	private final int RESULT_LOAD_IMAGE = 122;
	private final int CAMERA_REQUEST = 123;
	/**
	 * File the camera app writes into. It is kept in the saved instance state, so its path is
	 * still known if the activity is recreated while the camera is open.
	 */
	private Uri outputFileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			outputFileUri = savedInstanceState.getParcelable("outputFileUri");
		imageLoader = ImageLoader.getInstance();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.user_profile_edit);
		// onCreate already runs on the UI thread, so this runnable runs right away, inline.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
				txtHeader.setText(CommonActivity.getMessage(
						EditUserProfileActivity.this, "APP_Edit_Profile"));

				TextView txtChangePhoto = (TextView) findViewById(R.id.txtChangePhoto);
				txtChangePhoto.setText(CommonActivity.getMessage(
						EditUserProfileActivity.this, "APP_Change_Photo"));

				TextView txtDeletePhoto = (TextView) findViewById(R.id.txtDeletePhoto);
				txtDeletePhoto.setText(CommonActivity.getMessage(
						EditUserProfileActivity.this, "APP_Delete_Photo"));

				UserInfoParser userInfoParser = new UserInfoParser(
						EditUserProfileActivity.this);
				// When no record is found, the form stays empty and the Save and Cancel listeners
				// are never attached.
				User = userInfoParser.getUserFromID(GetUserID());
				userInfoParser.close();
				if (User != null)
					initializeViewsAndSetListeners();

				// Images are cached on disk but not in memory, use RGB_565 to save space, and fall
				// back to the profile icon for empty or failed URLs.
				options = new DisplayImageOptions.Builder()
						.cacheInMemory(false).cacheOnDisc(true)
						.showImageForEmptyUri(R.drawable.icon_profile)
						.showImageOnFail(R.drawable.icon_profile)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();

				changeFontSize(EditUserProfileActivity.this);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_hold);

				findViewById(R.id.txtDeletePhoto)
						.setOnClickListener(EditUserProfileActivity.this);
				findViewById(R.id.txtChangePhoto)
						.setOnClickListener(EditUserProfileActivity.this);

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outputFileUri", outputFileUri);
	}

	/**
	 * Fills and shows the connect and display-preference sections only when the connect feature is
	 * licensed. Otherwise these fields are never assigned here.
	 */
	private void initializeConnect() {
		Savedclicked = false;
		if (isConnectLicenced()) {
			edtNameConnect = (EditText) findViewById(R.id.edtNameConnect);
			edtLinkID = (EditText) findViewById(R.id.edtLinkID);
			edtInterest = (EditText) findViewById(R.id.edtInterest);
			edtProfileDesc = (EditText) findViewById(R.id.edtProfileDesc);

			edtNameConnect.setText(getMessage(EditUserProfileActivity.this,
					"APP_Connectname"));

			TextView txtConnectPref = (TextView) findViewById(R.id.txtConnectPref);
			txtConnectPref.setText(getMessage(EditUserProfileActivity.this,
					"APP_Connect_Prefer"));
			TextView txtConnectInfo = (TextView) findViewById(R.id.txtConnectInfo);
			txtConnectInfo.setText(getMessage(EditUserProfileActivity.this,
					"APP_Connect_Info"));

			edtNameConnect.setText(User.cCONNECT_NAME);
			edtLinkID.setText(User.cLINKEDIN_ID);
			edtInterest.setText(User.cINTERESTS);
			edtProfileDesc.setText(User.cPROFILE_DESCRIPTION);

			edtProfileDesc.setHint(getMessage(getBaseContext(),
					"APP_Description"));

			// Listeners are attached before setChecked, so any state change below runs
			// onCheckedChanged. That updates the checkbox drawable and, for opt-out, enables or
			// disables the connect fields.
			CheckBox edOptOut = (CheckBox) findViewById(R.id.edOptOut);
			edOptOut.setOnCheckedChangeListener(EditUserProfileActivity.this);

			CheckBox edSuppress = (CheckBox) findViewById(R.id.edSuppress);
			edSuppress
					.setOnCheckedChangeListener(EditUserProfileActivity.this);

			CheckBox edSuppressEmail = (CheckBox) findViewById(R.id.edSuppressEmail);
			edSuppressEmail
					.setOnCheckedChangeListener(EditUserProfileActivity.this);

			CheckBox edAllowMembers = (CheckBox) findViewById(R.id.edAllowMembers);
			edAllowMembers
					.setOnCheckedChangeListener(EditUserProfileActivity.this);

			CheckBox edDoNotDisturb = (CheckBox) findViewById(R.id.edDoNotDisturb);
			edDoNotDisturb
					.setOnCheckedChangeListener(EditUserProfileActivity.this);

			edOptOut.setChecked(User.cOPT_OUT);
			edSuppress.setChecked(User.cSUPPRESS_PHONE);

			edSuppressEmail.setChecked(User.cSUPPRESS_EMAIL);
			edAllowMembers.setChecked(User.cCONNECT_THRO_REQUEST);
			edDoNotDisturb.setChecked(User.CDO_NOT_DISTURB);

			edOptOut.setText(getMessage(getBaseContext(), "optOut"));
			edSuppress.setText(getMessage(getBaseContext(), "supressPhone"));
			edSuppressEmail
					.setText(getMessage(getBaseContext(), "supressEmail"));
			edAllowMembers
					.setText(getMessage(getBaseContext(), "allowMemReq"));
			edDoNotDisturb.setText(getMessage(getBaseContext(), "doNotDist"));

			findViewById(R.id.LLConnectInfoHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.LLConnectInfo).setVisibility(View.VISIBLE);

			findViewById(R.id.LLDisplayPrefHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.LLDisplayPref).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only a cPICTURE starting with "http" is loaded from the network. Local paths are previewed
	 * in onActivityResult instead.
	 */
	private void initializeViewsAndSetListeners() {
		refresh = false;
		// load image from internet
		if (CommonFunctions.HasValue(User.cPICTURE)
				&& User.cPICTURE.trim().startsWith("http"))
			imageLoader.displayImage(User.cPICTURE,
					(ImageView) findViewById(R.id.imgUser), options,
					overrideColorImage);

		edtMiddle_Name = (EditText) findViewById(R.id.edtMiddle_Name);
		edtFirst_Name = (EditText) findViewById(R.id.edtFirst_Name);
		edtLast_Name = (EditText) findViewById(R.id.edtLast_Name);

		edtAddress1 = (EditText) findViewById(R.id.edtAddress1);
		edtAddress2 = (EditText) findViewById(R.id.edtAddress2);

		edtZip_Code = (EditText) findViewById(R.id.edtZip_Code);
		edtCity = (EditText) findViewById(R.id.edtCity);

		edtState = (EditText) findViewById(R.id.edtState);
		edtCountry = (EditText) findViewById(R.id.edtCountry);

		edtWork_Phone = (EditText) findViewById(R.id.edtWork_Phone);
		edtHome_Phone = (EditText) findViewById(R.id.edtHome_Phone);
		edtFax = (EditText) findViewById(R.id.edtFax);

		edtE_mail = (EditText) findViewById(R.id.edtE_mail);

		edtFirst_Name.setHint(getMessage(EditUserProfileActivity.this,
				"APP_Firstname"));

		edtLast_Name.setHint(getMessage(EditUserProfileActivity.this,
				"APP_Lastname"));

		edtAddress1.setHint(getMessage(EditUserProfileActivity.this,
				"APP_Address1"));

		edtAddress2.setHint(getMessage(EditUserProfileActivity.this,
				"APP_Address2"));

		edtCity.setHint(getMessage(EditUserProfileActivity.this, "APP_City"));

		edtState.setHint(getMessage(EditUserProfileActivity.this, "APP_State"));

		edtE_mail.setHint(getMessage(EditUserProfileActivity.this, "APP_Email"));

		edtZip_Code.setHint(getMessage(EditUserProfileActivity.this,
				"APP_Profile_Zip"));

		edtCountry.setHint(getMessage(EditUserProfileActivity.this,
				"APP_Country"));

		edtWork_Phone.setHint(getMessage(this, "APP_Workphone"));

		edtHome_Phone.setHint(getMessage(this, "APP_Homephone"));

		edtFax.setHint(getMessage(this, "APP_Fax"));

		edtFirst_Name.setHint(getMessage(EditUserProfileActivity.this,
				"APP_Firstname"));

		edtFirst_Name.setText(User.FIRST_NAME);

		edtMiddle_Name.setText(User.MIDDLE_NAME);
		edtLast_Name.setText(User.LAST_NAME);
		edtE_mail.setText(User.EMAIL);

		// City and state are filled after this call on purpose. The country field starts empty, so
		// SetCountry treats any stored country as a change and clears state and city.
		if (CommonFunctions.HasValue(User.COUNTRY))
			SetCountry(User.COUNTRY);

		edtCity.setText(User.CITY);

		// GetState maps the stored state value to a display name. If there is no match, the raw
		// stored value is shown instead.
		StatesDB sdb = new StatesDB(this);
		String State = sdb.GetState(User.STATE_PROVINCE);
		sdb.close();

		edtState.setText(CommonFunctions.HasValue(State) ? State
				: User.STATE_PROVINCE);
		edtZip_Code.setText(User.ZIP);

		edtWork_Phone.setText(User.WORK_PHONE);
		edtHome_Phone.setText(User.HOME_PHONE);
		edtFax.setText(User.FAX);

		edtAddress1.setText(User.ADDRESS_1);
		edtAddress2.setText(User.ADDRESS_2);

		imgSave = (TextView) findViewById(R.id.imgSave);
		imgSave.setVisibility(View.VISIBLE);
		imgSave.setText(getMessage(EditUserProfileActivity.this, "APP_Save"));
		imgSave.setOnClickListener(this);

		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel
				.setText(getMessage(EditUserProfileActivity.this, "APP_Cancel"));
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setOnClickListener(this);

		// Before the picker can show, the countries table must have rows; when it is empty, the
		// list is fetched from the web service instead. Returning false lets the EditText handle
		// the touch normally.
		edtCountry.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CountriesDB cdb = new CountriesDB(EditUserProfileActivity.this);
				int count = cdb.GetCount();
				cdb.close();
				if (count > 0) {
					ShowCountries();
				} else {
					startGetCountryListThread(Constants.WSUrl, false);
				}
				return false;
			}
		});
		// The state picker opens only when the current country has stored states. Otherwise the
		// field stays a plain text input, as set in SetCountry.
		edtState.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (getStateCount() > 0) {
					ShowStates();
				}
				return false;
			}
		});
		initializeConnect();

	}

	/**
	 * Works only after initializeConnect has assigned the connect fields. The opt-out box itself
	 * is never disabled here, so the user can always untick it and re-enable the rest.
	 */
	public void enableFields(boolean enable) {
		edtNameConnect.setEnabled(enable);
		edtLinkID.setEnabled(enable);
		edtInterest.setEnabled(enable);
		edtProfileDesc.setEnabled(enable);

		CheckBox edSuppress = (CheckBox) findViewById(R.id.edSuppress);
		CheckBox edSuppressEmail = (CheckBox) findViewById(R.id.edSuppressEmail);
		CheckBox edAllowMembers = (CheckBox) findViewById(R.id.edAllowMembers);
		CheckBox edDoNotDisturb = (CheckBox) findViewById(R.id.edDoNotDisturb);

		edSuppress.setEnabled(enable);
		edSuppressEmail.setEnabled(enable);
		edAllowMembers.setEnabled(enable);
		edDoNotDisturb.setEnabled(enable);
		if (enable) {
			edtNameConnect.setBackgroundResource(R.drawable.profileitembg);
			edtLinkID.setBackgroundResource(R.drawable.profileitembg);
			edtInterest.setBackgroundResource(R.drawable.profileitembg);
			edtProfileDesc.setBackgroundResource(R.drawable.profileitembg);
			edSuppress.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			edSuppressEmail.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			edAllowMembers.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			edDoNotDisturb.setBackgroundColor(getResources().getColor(
					android.R.color.white));
		} else {
			edtNameConnect.setBackgroundResource(R.drawable.non_editable);
			edtLinkID.setBackgroundResource(R.drawable.non_editable);
			edtInterest.setBackgroundResource(R.drawable.non_editable);
			edtProfileDesc.setBackgroundResource(R.drawable.non_editable);
			edSuppress.setBackgroundColor(getResources().getColor(
					R.color.nonEditable));
			edSuppressEmail.setBackgroundColor(getResources().getColor(
					R.color.nonEditable));
			edAllowMembers.setBackgroundColor(getResources().getColor(
					R.color.nonEditable));
			edDoNotDisturb.setBackgroundColor(getResources().getColor(
					R.color.nonEditable));
		}

	}

	/**
	 * Counts states under the normalized country name from getCountry, not the raw field text.
	 */
	private int getStateCount() {
		String country = getCountry();
		StatesDB sdb = new StatesDB(EditUserProfileActivity.this);
		int count = sdb.GetStateCount(country);
		sdb.close();

		return count;
	}

	/**
	 * If the typed country has no stored states but isUnitedStates accepts it, four aliases are
	 * tried in order and the first with states is used. For example, "United States" with states
	 * stored only under "US" returns "US".
	 */
	private String getCountry() {
		String country = edtCountry.getText().toString().trim();
		StatesDB sdb = new StatesDB(EditUserProfileActivity.this);
		if (sdb.GetStateCount(country) == 0
				&& CommonFunctions.isUnitedStates(country)) {
			String[] USA = new String[] { "US", "USA", "United States",
					"United States of America" };
			for (int i = 0; i < USA.length; i++) {
				if (sdb.GetStateCount(USA[i]) > 0) {
					country = USA[i];
					break;
				}
			}
		}
		sdb.close();
		return country;
	}

	/**
	 * The country list is read from CountriesDB once, when the dialog is first built.
	 */
	@Override
	public void ShowCountries() {
		if (alertCountry == null) {
			CountriesDB cdb = new CountriesDB(this);
			final String[] list = cdb.GetCountries();
			cdb.close();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					SetCountry(list[position]);
					alertState = null;
				}
			});
			alertCountry = builder.create();
		}
		if (alertCountry != null && !alertCountry.isShowing())
			alertCountry.show();
	}

	/**
	 * Compares case-insensitively, so changing "usa" to "USA" keeps the state and city. When the
	 * country has states, TYPE_NULL keeps the keyboard closed so the state comes from the picker.
	 * Otherwise the field becomes typeable and gets focus.
	 */
	void SetCountry(String Country) {
		String lastCountry = edtCountry.getText().toString();
		edtCountry.setText(Country);

		if (!lastCountry.equalsIgnoreCase(Country)) {
			edtState.setText("");
			edtCity.setText("");
		}

		if (getStateCount() > 0) {
			edtState.setInputType(InputType.TYPE_NULL);
		} else {
			edtState.setInputType(InputType.TYPE_CLASS_TEXT);
			edtState.requestFocus();
		}
	}

	/**
	 * The list comes from getCountry, so US aliases resolve to whichever name actually has stored
	 * states.
	 */
	@Override
	public void ShowStates() {
		if (alertState == null) {
			String country = getCountry();
			StatesDB sdb = new StatesDB(this);
			final String[] listState = sdb.GetStates(country);
			sdb.close();
			AlertDialog.Builder builderState = new AlertDialog.Builder(this);
			builderState.setItems(listState,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position) {
							edtState.setText(listState[position]);
						}
					});
			alertState = builderState.create();
		}
		if (alertState != null && !alertState.isShowing())
			alertState.show();
	}

	/**
	 * RESULT_OK is returned only after Save was tapped. Otherwise the activity's default result
	 * stays, which is RESULT_CANCELED unless set elsewhere.
	 */
	@Override
	public void onBackPressed() {
		if (Savedclicked )setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCancel:
			onBackPressed();
			break;
		case R.id.imgSave: {
			// Set before validation, so going back after a failed validation still reports
			// RESULT_OK.
			Savedclicked = true;

			// Checks run in order: email (only if filled in), first name, last name, then zip
			// code. The first failure shows an alert, focuses its field and breaks out of the
			// switch without saving. A zip code of "123" fails, while "1234" or an empty zip code
			// passes.
			if (CommonFunctions.HasValue(edtE_mail.getText().toString())
					&& !CommonFunctions.isValidEmail(edtE_mail.getText()
							.toString())) {
				ShowAlert(getMessage(EditUserProfileActivity.this,
						"emailNotValid"));
				edtE_mail.requestFocus();
				break;
			} else if (!CommonFunctions.HasValue(edtFirst_Name.getText()
					.toString())) {
				ShowAlert(getMessage(this, "enterFName"));
				edtFirst_Name.requestFocus();
				break;
			} else if (!CommonFunctions.HasValue(edtLast_Name.getText()
					.toString())) {
				ShowAlert(getMessage(this, "enterLName"));
				edtLast_Name.requestFocus();
				break;
			} else {
				String zipCode = edtZip_Code.getText().toString().trim();
				if (CommonFunctions.HasValue(zipCode) && zipCode.length() < 4) {
					ShowAlert(getMessage(EditUserProfileActivity.this,
							"APP_Min_ZipCode"));
					edtZip_Code.requestFocus();
					break;
				}
			}
			// A local path is uploaded first, and runPhoto calls saveProfile once the server
			// returns an image name. An http URL or an empty value goes straight to saveProfile.
			if (CommonFunctions.HasValue(User.cPICTURE)) {
				if (!User.cPICTURE.trim().toString().startsWith("http")) {
					WSResponce WS = new WSResponce(EditUserProfileActivity.this);
					WSRequest wrSession = new WSRequest(Constants.WSUrl
							+ "/UploadPhoto", "", runPhoto,
							WSResponce.METHOD_POST);
					// The file is read and encoded as Base64 at the width in WSRequest.FileWidth
					// before being wrapped as a PROFILE upload.
					String base64Photo = CommonFunctions.GetFileBase64(new File(
							User.cPICTURE), WSRequest.FileWidth);
					String param = CommonFunctions.getUploadPhotoParam(
							"PROFILE", base64Photo);
					wrSession.AddParameters("request body", param);
					wrSession.SetUploadJsonResponce(true);

					WS.AddRequest(wrSession);
					WS.Start();
				} else
					saveProfile();
			} else
				saveProfile();
		}
			break;
		case R.id.txtChangePhoto: {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(getMessage(EditUserProfileActivity.this,
					"APP_Upload_Image"));
			// Item 0 starts the camera and item 1 opens the gallery picker, matching the checks in
			// the click handler below.
			final String[] strUploadImage = new String[] {
					getMessage(EditUserProfileActivity.this, "APP_Camera"),
					getMessage(EditUserProfileActivity.this, "APP_Gallery") };
			alertbox.setItems(strUploadImage,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (arg1 == 0) {
								try {
									// The file name is the current time in milliseconds, under the
									// app's external files directory. Any exception is logged and
									// no camera is launched.
									File file = new File(
											getExternalFilesDir(Environment.DIRECTORY_ALARMS),
											(new Date()).getTime() + "");
									outputFileUri = Uri.fromFile(file);
									Intent cameraIntent = new Intent(
											android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
									cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
											outputFileUri);
									startActivityForResult(cameraIntent,
											CAMERA_REQUEST);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Intent i = new Intent(
										Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(i, RESULT_LOAD_IMAGE);
							}
						}
					});
			alertbox.show();
		}
			break;
		// Clears the photo only locally. The empty cPICTURE makes the next save send an empty
		// picture value.
		case R.id.txtDeletePhoto:
			((ImageView) findViewById(R.id.imgUser))
					.setImageResource(R.drawable.icon_profile);
			User.cPICTURE = "";
			break;
		default:
			break;
		}
	}

	/**
	 * Callback for the EditUserProfile post. A non-empty response logs an analytic event and then
	 * refetches the profile. UpdateOnly makes the parser update the stored record, and runProfile
	 * closes the screen. An empty response leaves the user on the form.
	 */
	RunnableResponce run = new RunnableResponce() {
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				new AppAnalytic(EditUserProfileActivity.this).SendAnalytic(
						"Edit", "", "", "", "", true);
				UserInfoParser userInfoParser = new UserInfoParser(
						EditUserProfileActivity.this);
				userInfoParser.UpdateOnly = true;
				WSResponce WS = new WSResponce(EditUserProfileActivity.this);
				WSRequest wreqL = new WSRequest(Constants.WSUrl + "/"
						+ getString(R.string.LoginAuth), "APP_LOGIN_GET_PROFILE",
						runProfile, WSResponce.METHOD_POST);

				String params = CommonFunctions.getLoginParam(GetUserID(), "",
						"");
				String requestBody = CommonFunctions.getRequestBody("", "",
						params);
				wreqL.AddParameters("request body", requestBody);
				wreqL.SetUploadJsonResponce(true);
				wreqL.SetdatabaseObj(userInfoParser);

				WS.AddRequest(wreqL);
				WS.Start();

			}

		}
	};

	WSRequest getProfile() {
		UserInfoParser userInfoParser = new UserInfoParser(
				EditUserProfileActivity.this);
		WSRequest wReq = new WSRequest(Constants.WSUrl
				+ getString(R.string.LoginAuth), "APP_LOGIN_GET_PROFILE", null,
				WSResponce.METHOD_POST);

		wReq.SetParameters(new String[] { "id", "Web_Login", "Password" },
				new String[] { GetUserID(), "", "" });
		wReq.SetdatabaseObj(userInfoParser);
		return wReq;
	}

	/**
	 * State display names are turned back into codes, falling back to the typed text when no code
	 * matches. Connect fields are looked up again here because initializeConnect assigns them only
	 * when licensed.
	 */
	private void saveProfile() {
		StatesDB sdb = new StatesDB(EditUserProfileActivity.this);
		String StateCode = sdb.GetStateCode(edtState.getText().toString());
		sdb.close();

		CheckBox edOptOut = (CheckBox) findViewById(R.id.edOptOut);
		CheckBox edAllowMembers = (CheckBox) findViewById(R.id.edAllowMembers);
		CheckBox edSuppress = (CheckBox) findViewById(R.id.edSuppress);
		CheckBox edSuppressEmail = (CheckBox) findViewById(R.id.edSuppressEmail);
		CheckBox edDoNotDisturb = (CheckBox) findViewById(R.id.edDoNotDisturb);

		edtNameConnect = (EditText) findViewById(R.id.edtNameConnect);
		edtLinkID = (EditText) findViewById(R.id.edtLinkID);
		edtInterest = (EditText) findViewById(R.id.edtInterest);
		edtProfileDesc = (EditText) findViewById(R.id.edtProfileDesc);

		WSResponce Ws = new WSResponce(EditUserProfileActivity.this);
		WSRequest wrSession = new WSRequest(Constants.WSUrl
				+ "/EditUserProfile", "", run, WSResponce.METHOD_POST);
		String cPicture = CommonFunctions.HasValue(User.cPICTURE) ? User.cPICTURE
				: "";

		// Each checkbox is sent as the string "true" or "false", built by concatenating the
		// boolean with an empty string.
		String param = CommonFunctions
				.getEditUserInfoParam(User.ID, // id
						edtFirst_Name.getText().toString(), // firstname
						edtLast_Name.getText().toString(), // lname
						edtWork_Phone.getText().toString(), // phone
						edtHome_Phone.getText().toString(), // phone2
						edtFax.getText().toString(), // fax
						edtE_mail.getText().toString(), // email
						edtAddress1.getText().toString(), // address1
						edtAddress2.getText().toString(), // address2
						edtCity.getText().toString(), // city

						CommonFunctions.HasValue(StateCode) ? StateCode
								: edtState.getText().toString(), // state
						edtZip_Code.getText().toString(), // zip
						edtCountry.getText().toString(), // country
						edSuppress.isChecked() + "", // suppress phone
						edSuppressEmail.isChecked() + "", // suppress email
						edAllowMembers.isChecked() + "", // connect through req

						edtProfileDesc.getText().toString(), // profile description
						edDoNotDisturb.isChecked() + "", // do not disturb
						edOptOut.isChecked() + "", // opt out
						cPicture);

		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.EditProfile), "", "", param);
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);

		Ws.AddRequest(wrSession);
		Ws.Start();

	}

	/**
	 * Runs after the refetched profile is handled. The toast appears only when Save was tapped,
	 * but RESULT_OK is always returned and the activity always finishes.
	 */
	RunnableResponce runProfile = new RunnableResponce() {
		@Override
		public void run() {
			if (Savedclicked )Toast.makeText(EditUserProfileActivity.this,
					CommonActivity.getMessage(EditUserProfileActivity.this,
							"profileUpdated"), Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * For the gallery, the path comes from the MediaStore DATA column. If that yields nothing, the
	 * bitmap is inserted into the media store and the new entry's path is used. For the camera,
	 * the path comes from the file chosen before launch. The preview is decoded at the ImageView's
	 * current size.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ImageView imgUser = (ImageView) findViewById(R.id.imgUser);
		if ((requestCode == RESULT_LOAD_IMAGE || requestCode == CAMERA_REQUEST)
				&& resultCode == RESULT_OK) {

			if (requestCode == RESULT_LOAD_IMAGE && data != null) {
				Uri selectedImage = data.getData();
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), selectedImage);
					User.cPICTURE = getRealPathFromURI(selectedImage);
					if (!CommonFunctions.HasValue(User.cPICTURE))
						User.cPICTURE = getRealPathFromURI(getImageUri(this, bitmap));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				// Relies on outputFileUri being set before launch or restored in onCreate.
				User.cPICTURE = outputFileUri.getPath();
			}

			if (CommonFunctions.HasValue(User.cPICTURE))
				imgUser.setImageBitmap(CommonFunctions.decodeFile(new File(
						User.cPICTURE), imgUser.getWidth(),
						imgUser.getHeight()));

		}
	}

	/**
	 * insertImage stores the bitmap in the media store under the title "Images" and returns its
	 * content URI as a string, which is then parsed.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Images", null);

		return Uri.parse(path);
	}

	/**
	 * Reads the DATA column from the first row of the query. It returns null when the provider has
	 * no such column.
	 */
	public String getRealPathFromURI(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		return idx < 0 ? null : cursor.getString(idx);
	}

	/**
	 * Callback for UploadPhoto. It replaces cPICTURE with the "ImageName" field of the response
	 * and saves only when that field has a value. Otherwise nothing is saved.
	 */
	RunnableResponce runPhoto = new RunnableResponce() {
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				User.cPICTURE = CommonFunctions.GetFieldFromXML(Response,
						"ImageName");
				if (CommonFunctions.HasValue(User.cPICTURE)) {
					saveProfile();
				}
			}
		}
	};

	/**
	 * Ticking opt-out disables the connect fields and unticking enables them again. Every checkbox
	 * gets its checked or unchecked drawable.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.edOptOut) {
			if (isChecked)
				enableFields(false);
			else
				enableFields(true);
		}
		buttonView.setCompoundDrawablesWithIntrinsicBounds(isChecked ? GetDrawable(R.drawable.checked)
						: GetDrawable(R.drawable.unchecked), null, null, null);

	}
}
