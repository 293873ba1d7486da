/*
 * Activity that shows the profile of the user whose ID GetUserID returns, building contact,
 * membership, demographic and connect-preference sections from a UserInfo record read through
 * UserInfoParser. On the first onResume it posts Continue after 100 ms, which calls
 * refreshProfile; that loads User and then calls initializeViewsAndSetListeners to fill every
 * section and wire the listeners. The same reload happens when the edit screen (request code 203)
 * returns RESULT_OK, and when the refresh web request's callback reports success. The fields User,
 * membCardList and Module are set during the rebuild and read later by the click handlers, so
 * views must be built before any of those handlers run.
 */
package com.lanleza.Member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppAnalytic;
import com.lanleza.AppSharedPref;
import com.lanleza.Events.ShowQRCode;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.MemberCard;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserProfile_NBA extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Stays null until refreshProfile runs; initializeViewsAndSetListeners dereferences it, so it
	 * must only be called after a load.
	 */
	private UserInfo User = null;
	/**
	 * True only until the end of the first onResume: that call plays the enter animation, sets the
	 * header and schedules the initial load, while later resumes play the exit-style transition
	 * instead.
	 */
	private boolean firsttime = true;
	private ImageLoader imageLoader;

	private DisplayImageOptions optionsPro;
	/**
	 * Set to "Renew" or "Join" while building the views and sent as the analytic name when the
	 * membership text is tapped.
	 */
	private String Module = "";

	Handler 	mHandler = new Handler();
	/**
	 * Rebuilt on every tap of the card text; the card-picker dialog indexes into it, so its order
	 * must match the names shown.
	 */
	private List<MemberCard> membCardList = new ArrayList<MemberCard>();

	/**
	 * Callback of the refresh web request; it reloads the views only when isSuccess is true, so a
	 * failed request leaves the current profile on screen.
	 */
	RunnableResponce run = new RunnableResponce() {
		@Override
		public void run() {
			if (isSuccess)
				refreshProfile();
		}
	};

	/**
	 * Posted from the first onResume so the initial load runs 100 ms after the activity is resumed
	 * rather than inside the lifecycle call.
	 */
	Runnable Continue = new Runnable() {
		@Override
		public void run() {
			refreshProfile();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		trackView("User Profile");

		setContentView(R.layout.user_profile_nba);
		imageLoader = ImageLoader.getInstance();
		// Profile images are cached on disk but not in memory, fall back to the brand-tinted
		// profile icon for an empty URL or a failed load, and decode as RGB_565, which uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		optionsPro = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.showImageForEmptyUri(
						GetDrawable(R.drawable.icon_profile, Constants.brandcolor))
				.showImageOnFail(
						GetDrawable(R.drawable.icon_profile, Constants.brandcolor))
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void EditProfilUser(View v) {
		// Request code 203 is the value onActivityResult checks, so a RESULT_OK return from the
		// edit screen reloads the profile.
		Intent intent = new Intent(UserProfile_NBA.this,
				EditUserProfileActivity_NBA.class);
		startActivityForResult(intent, 203);
	}

	/**
	 * Can run several times (first load, edit result, web refresh); each row container is cleared
	 * with removeAllViews before rows are added, so repeated calls do not duplicate rows.
	 */
	private void initializeViewsAndSetListeners() {
		refresh = false;

		TextView txtShowQRCode = (TextView) findViewById(R.id.txtShowQRCode);

		TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtUserName.setText(User.FULL_NAME);
		findViewById(R.id.imgCancel).setOnClickListener(this);
		TextView txtMemberShip = (TextView) findViewById(R.id.txtMemberShip);

		GetDrawable(R.drawable.edit_profile_white,
				android.R.color.white);

		// Stays empty unless the renew or join value contains "http"; only then does the
		// membership text get a tap handler that opens it.
		String Url = "";
		// Renew is checked before join, so a user with both flags set sees only the renew option.
		// When the configured value has no "http", the raw value is shown with LinkMovementMethod
		// so any link spans inside the text respond to taps.
		if (User.DISPLAY_RENEW) {
			String RenewUrl = getOrg("USER_RENEW_URL");
			if (!CommonFunctions.HasValue(RenewUrl))
				txtMemberShip.setVisibility(View.GONE);
			else if (RenewUrl.contains("http")) {
				txtMemberShip.setText(getMessage(this, "renewMembership"));
				Url = RenewUrl;
			} else {
				txtMemberShip
						.setMovementMethod(LinkMovementMethod
								.getInstance());
				txtMemberShip.setText(RenewUrl);
			}
			Module = "Renew";
		} else if (User.DISPLAY_JOIN) {
			String JoinUrl = getOrg("USER_JOIN_URL");
			if (!CommonFunctions.HasValue(JoinUrl))
				txtMemberShip.setVisibility(View.GONE);
			else if (JoinUrl.contains("http")) {
				txtMemberShip.setText(getMessage(this, "joinMembership"));
				Url = JoinUrl;
			} else {
				txtMemberShip
						.setMovementMethod(LinkMovementMethod
								.getInstance());
				txtMemberShip.setText(JoinUrl);
			}
			Module = "Join";
		} else
			txtMemberShip.setVisibility(View.GONE);

		if (User.DISPLAY_MBRCARD || User.DISPLAY_MBRCARD2
				|| User.DISPLAY_MBRCARD3 || User.DISPLAY_MBRCARD4
				|| User.DISPLAY_MBRCARD5) {
			final TextView v = (TextView) findViewById(R.id.txtShowMem);
			((TextView) findViewById(R.id.txtShowMem)).setText("   " +
					getMessage(this, "APP_Tap_Memb_Card"));

			int txtCol = Constants.brandcolor;

			v.setTextColor(txtCol);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The list is rebuilt from the current flags on each tap, in order of codes 1
					// to 5, so the dialog always lists the cards the loaded User allows.
					membCardList.clear();

					if (User.DISPLAY_MBRCARD)
						addMembCardList(1, "APP_MBRCARD");

					if (User.DISPLAY_MBRCARD2)
						addMembCardList(2, "APP_MBRCARD2");

					if (User.DISPLAY_MBRCARD3)
						addMembCardList(3, "APP_MBRCARD3");

					if (User.DISPLAY_MBRCARD4)
						addMembCardList(4, "APP_MBRCARD4");

					if (User.DISPLAY_MBRCARD5)
						addMembCardList(5, "APP_MBRCARD5");

					// With one card the matching screen opens directly; otherwise the dialog lists
					// names in list order. Example: only flags 2 and 4 set gives codes [2, 4], and
					// choosing the second entry passes index 1, which is code 4 and opens
					// ShowCard4.
					if (membCardList.size() == 1) {
						showRespCard(membCardList, 0);
					} else {
						String[] cardName = new String[membCardList.size()];
						int i = 0;
						for (MemberCard item : membCardList) {
							cardName[i] = item.getMembCardName();
							i++;
						}
						AlertDialog.Builder dialog = new AlertDialog.Builder(UserProfile_NBA.this);
						dialog.setItems(cardName,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										showRespCard(membCardList, arg1);
									}
								}
						);
						dialog.show();
					}
				}
			});
		} else
			((TextView) findViewById(R.id.txtShowMem)).setVisibility(View.GONE);

		txtShowQRCode.setText("   " + getMessage(this, "APP_Tap_QR_Code"));
		txtShowQRCode.setTextColor(Constants.brandcolor);
		txtShowQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(UserProfile_NBA.this,
						ShowQRCode.class);
				startActivity(intent);

			}
		});

		// Both placeholder forms are replaced with ENID; for example ENID 123 turns
		// "...?id=[ENID]" into "...?id=123". The finished URL is stored in the view's tag, where
		// onClick reads it.
		if (CommonFunctions.HasValue(Url)) {
			Url = Url.replace("[ENID]", "" + User.ENID);
			Url = Url.replace("U_S_E_R_I_D", "" + User.ENID);
			txtMemberShip.setTag(Url);			
			txtMemberShip.setOnClickListener(this);
		} else
			txtMemberShip.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);

		String Address = CommonFunctions.FormatAddress(User.ADDRESS_1, User.ADDRESS_2, User.CITY, User.STATE_PROVINCE, User.ZIP, User.COUNTRY);

		TextView txtContactInfo = (TextView) findViewById(R.id.txtContactInfo);
		txtContactInfo.setText(getMessage(this, "APP_Contact_Info"));
		TextView imgLogOut = (TextView) findViewById(R.id.imgLogOut);
		imgLogOut.setText(getMessage(this, "APP_Logout"));
		TextView txtMembership = (TextView) findViewById(R.id.txtMembership);

		txtMembership.setText(getMessage(this, "APP_Membership"));

		TextView txtDemographics = (TextView) findViewById(R.id.txtDemographics);
		txtDemographics.setText(getMessage(this, "APP_Demographics"));

		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Done"));

		LinearLayout LLContactInfo = (LinearLayout) findViewById(R.id.LLContactInfo);

		LLContactInfo.removeAllViews();
		// Contact rows are added only for non-empty values, so this section can end up with no
		// rows.
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Address"), Address);
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Workphone"), User.WORK_PHONE);
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Homephone"), User.HOME_PHONE);
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Fax"), User.FAX);
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Email"), User.EMAIL);
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Company"), User.COMPANY);

		// Only when at least one contact row exists is the last row's separator hidden and the
		// section and its header shown.
		if (LLContactInfo.getChildCount() > 0) {
			LLContactInfo.getChildAt(LLContactInfo.getChildCount() - 1)
					.findViewById(R.id.LLSepraterLine)
					.setVisibility(View.GONE);
			LLContactInfo.setVisibility(View.VISIBLE);
			findViewById(R.id.LLContactInfoHeader).setVisibility(View.VISIBLE);
			GetDrawable(findViewById(R.id.LLContactInfoHeader).findViewById(
					R.id.txtIndi));
		}

		LinearLayout LLMember = (LinearLayout) findViewById(R.id.LLMember);
		LLMember.removeAllViews();
		// Unlike the contact rows, member and demographic rows are always added, with "---" for
		// missing values, so the last row returned here is never null and its separator can be
		// hidden directly.
		addview(LLMember, getMessage(this, "APP_Member_ID"), User.ID);
		addview(LLMember, getMessage(this, "APP_Member_Type"), User.MEMBER_TYPE);
		addview(LLMember, getMessage(this, "APP_Status"), User.STATUS_DESC);
		View v = addview(LLMember, getMessage(this, "APP_Category"), User.CATEGORY);
		v.findViewById(R.id.LLSepraterLine).setVisibility(View.GONE);
		findViewById(R.id.LLMemberHeader).setVisibility(View.VISIBLE);
		GetDrawable(findViewById(R.id.LLMemberHeader).findViewById(
				R.id.txtIndi));

		LinearLayout LLDemographic = (LinearLayout) findViewById(R.id.LLDemographic);

		LLDemographic.removeAllViews();
		addview(LLDemographic, getMessage(this, "BAR_ID1"), User.BAR_ID_1);
		addview(LLDemographic, getMessage(this, "BAR_State1"), User.BAR_STATE_DESC);
		addview(LLDemographic, getMessage(this, "BAR_ID_2"), User.BAR_ID_2);
		addview(LLDemographic, getMessage(this, "BAR_State2"), User.BAR_STATE_2_DESC);
		addview(LLDemographic, getMessage(this, "CHAPTER"), User.CHAPTER_DESCRIPTION);
		v = addview(LLDemographic, getMessage(this, "Voter_Eligibility"), User.VOTER_ELIGIBILITY);
		v.findViewById(R.id.LLSepraterLine).setVisibility(View.GONE);

		LLDemographic.setVisibility(View.VISIBLE);
		findViewById(R.id.LLDemographicHeader).setVisibility(View.VISIBLE);
		GetDrawable(findViewById(R.id.LLDemographicHeader).findViewById(
				R.id.txtIndi));

		findViewById(R.id.imgRefresh).setOnClickListener(this);

		findViewById(R.id.imgLogOut).setOnClickListener(this);

		GetDrawable(R.drawable.icon_profile,
				Constants.brandcolor);

		// The picture is loaded only when a URL is present; otherwise the image view keeps what
		// the layout gives it.
		if (CommonFunctions.HasValue(User.cPICTURE))
			imageLoader.displayImage(User.cPICTURE, (ImageView) findViewById(R.id.imgUser), optionsPro, overrideColorImage);

		// The connect description and display-preference checkboxes are filled and shown only when
		// isConnectLicenced returns true.
		if (isConnectLicenced()) {
			TextView txtConnectPref = (TextView) findViewById(R.id.txtConnectPref);
			txtConnectPref.setText(getMessage(this, "APP_Connect_Prefer"));
			TextView txtConnectInfo = (TextView) findViewById(R.id.txtConnectInfo);
			txtConnectInfo.setText(getMessage(this, "APP_Connect_Info"));

			LinearLayout LLConnectInfo = (LinearLayout) findViewById(R.id.LLConnectInfo);
			LLConnectInfo.removeAllViews();

			v = addview(LLConnectInfo, getMessage(this, "APP_Description"), User.cPROFILE_DESCRIPTION);
			v.findViewById(R.id.LLSepraterLine).setVisibility(View.GONE);

			final CheckBox edOptOut = (CheckBox) findViewById(R.id.edOptOut);
			// Listeners are attached before setChecked below, so a box whose state changes while
			// loading gets its checked or unchecked icon at once through onCheckedChanged.
			edOptOut.setOnCheckedChangeListener(this);

			final CheckBox edSuppress = (CheckBox) findViewById(R.id.edSuppress);
			edSuppress.setOnCheckedChangeListener(this);

			final CheckBox edSuppressEmail = (CheckBox) findViewById(R.id.edSuppressEmail);
			edSuppressEmail.setOnCheckedChangeListener(this);

			final CheckBox edallow_members = (CheckBox) findViewById(R.id.edallow_members);
			edallow_members.setOnCheckedChangeListener(this);

			final CheckBox edDoNotDisturb = (CheckBox) findViewById(R.id.edDoNotDisturb);
			edDoNotDisturb.setOnCheckedChangeListener(this);

			edOptOut.setChecked(User.cOPT_OUT);
			edSuppress.setChecked(User.cSUPPRESS_PHONE);
			edSuppressEmail.setChecked(User.cSUPPRESS_EMAIL);
			edallow_members.setChecked(User.cCONNECT_THRO_REQUEST);
			edDoNotDisturb.setChecked(User.CDO_NOT_DISTURB);

			edOptOut.setText(getMessage(getBaseContext(), "optOut"));
			edSuppress.setText(getMessage(getBaseContext(), "supressPhone"));
			edSuppressEmail.setText(getMessage(getBaseContext(), "supressEmail"));
			edallow_members.setText(getMessage(getBaseContext(), "allowMemReq"));
			edDoNotDisturb.setText(getMessage(getBaseContext(), "doNotDist"));

			LLConnectInfo.setVisibility(View.VISIBLE);
			findViewById(R.id.LLConnectInfoHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.LLDisplayPref).setVisibility(View.VISIBLE);
			findViewById(R.id.LLDisplayPrefHeader).setVisibility(View.VISIBLE);
			GetDrawable(findViewById(R.id.LLConnectInfoHeader).findViewById(R.id.txtIndi));
			GetDrawable(findViewById(R.id.LLDisplayPrefHeader).findViewById(R.id.txtIndi));
		}
	}

	private void addMembCardList(int code, String name) {
		// The display name comes from the message lookup on the given key; the code is what
		// showRespCard uses to pick the card screen.
		MemberCard memberCard = new MemberCard();
		memberCard.setMembCardName(getMessage(this, name));
		memberCard.setMembCardCode(code);
		membCardList.add(memberCard);
	}

	/**
	 * Maps card codes 1 to 5 to their card activities and passes the loaded User as the "User"
	 * extra.
	 */
	public void showRespCard(List<MemberCard> membCardList, int position) {
		int code = membCardList.get(position).getMembCardCode();
		Intent intent = null;
		switch (code) {
			case 1:
				intent = new Intent(UserProfile_NBA.this, ShowCard_NBA.class);
				break;
			case 2:
				intent = new Intent(UserProfile_NBA.this, ShowCard2.class);
				break;
			case 3:
				intent = new Intent(UserProfile_NBA.this, ShowCard3.class);
				break;
			case 4:
				intent = new Intent(UserProfile_NBA.this, ShowCard4.class);
				break;
			case 5:
				intent = new Intent(UserProfile_NBA.this, ShowCard5.class);
				break;
		}
		intent.putExtra("User", User);
		startActivity(intent);
	}

	/**
	 * Returns null and adds nothing when Text is empty; callers here ignore the result.
	 */
	View addviewIfValue(ViewGroup parent, String Label, String Text) {
		View v = null;
		if (CommonFunctions.HasValue(Text))
			v = addview(parent, Label, Text);
		return v;
	}

	View addview(ViewGroup parent, String Label, String Text) {
		// Empty values are shown as "---" so every row has visible text.
		View v = getLabelTextView(Label, CommonFunctions.HasValue(Text) == false ? "---" : Text);
		parent.addView(v);
		return v;
	}

	/**
	 * The label takes 40 percent of the screen width. Its height wraps when the label is longer
	 * than the text length times .4/.6 and the text is one line; otherwise it matches the row.
	 * Example: label "Status" (6) with text "Active" gives int(6 × .4/.6) = 4, and 6 > 4 so it
	 * wraps; label "ID" with text "12345" gives 3, and 2 is not more than 3, so the label fills
	 * the row height.
	 */
	View getLabelTextView(String Label, String Text) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.profile_item,	null);

		TextView txtLabel = (TextView) v.findViewById(R.id.txtLabel);
		txtLabel.setText(Label);
		txtLabel.setLayoutParams(new LinearLayout.LayoutParams((int) (getScreenWidth() * .4), (Label.length() > (int) (Text.length() * .4 / .6) && !Text.contains("\n") ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT)));
		txtLabel.setBackgroundColor(getResources().getColor(R.color.profilelabelbg));
		txtLabel.setHint("Member Type");
		txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet?Constants.TabletFontSize:Constants.FontSize);
		TextView txtText = (TextView) v.findViewById(R.id.txtText);
		txtText.setText(Text);
		txtText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets the inherited refresh flag back to true, the opposite of the false set at the start
		// of each view rebuild.
		refresh = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firsttime) {
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_hold);

			TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
			// Requires the launching Intent to carry extras, because getExtras() is dereferenced
			// directly to read "HeaderText".
			txtHeader.setText(getIntent().getExtras().getString("HeaderText"));
			changeFontSize(this);
			mHandler.postDelayed(Continue, 100);
		} else
			overridePendingTransition(R.anim.push_hold, R.anim.push_bottom_out);
		firsttime = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		boolean editProfile = (requestCode == 203);

		// Only the edit-profile request code with RESULT_OK reloads; other results and cancelled
		// edits leave the views unchanged.
		if (resultCode == RESULT_OK & editProfile) {
				refreshProfile();
		}
	}

	private void refreshProfile() {
		// The parser is closed right after the read and before the views are rebuilt, so building
		// the views works only from the User object.
		UserInfoParser userInfoParser = new UserInfoParser(this);
		User = userInfoParser.getUserFromID(GetUserID());
		userInfoParser.close();
		initializeViewsAndSetListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgCancel:
				finish();
				break;
			
			case R.id.txtMemberShip:
				// The tag is set and this listener registered only when a URL was built, so the
				// tag is non-null whenever this case runs.
				new AppAnalytic(this).SendAnalytic(Module, "", "", "", "");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
				startActivity(intent);
				break;

			case R.id.imgLogOut:
				final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage(getMessage(this, "logOutMessage"));
				alertbox.setNegativeButton(getMessage(this, "APP_No"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}
				);
				alertbox.setPositiveButton(getMessage(this, "APP_Yes"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new AppAnalytic(UserProfile_NBA.this).SendAnalytic("Logout","", "", "", "",true);

								// The stored web-service flag is cleared only when an event code
								// is present.
								if (CommonFunctions.HasValue(GetEventCode()))
									Constants.IsWSCalled = false;

								// Local user data is cleared and the saved user ID emptied before
								// returning. The HomeScreen Intent is only handed back as result
								// data with RESULT_OK; it is not started here.
								UserInfoParser info = new UserInfoParser(UserProfile_NBA.this);
								info.Logout();
								info.close();
								AppSharedPref.putString(AppSharedPref.UserID, "");
								Toast.makeText(getApplicationContext(),CommonActivity.getMessage(UserProfile_NBA.this, "LogoutSuccess"), Toast.LENGTH_SHORT).show();

								Intent i = new Intent(UserProfile_NBA.this, HomeScreen.class);
								setResult(RESULT_OK, i);
								finish();
							}
						}
				);
				alertbox.show();
				break;

			case R.id.imgRefresh: {
				// UpdateOnly is set and the parser is passed to the request as its database
				// object, so the profile response is written locally; the run callback then
				// rereads it through refreshProfile.
				UserInfoParser userInfoParser = new UserInfoParser(this);
				userInfoParser.UpdateOnly = true;

				WSResponce WS = new WSResponce(this);
				// Posts to the login service path with the get-profile operation name; the body
				// wraps login parameters built from the current user ID.
				WSRequest wreqL = new WSRequest(Constants.WSUrl + "/"	+ getString(R.string.LoginAuth),"APP_LOGIN_GET_PROFILE", run,WSResponce.METHOD_POST);

				String params = CommonFunctions.getLoginParam(GetUserID(), "", "");
				String requestBody = CommonFunctions.getRequestBody("", "", params);

				wreqL.AddParameters("request body", requestBody);
				wreqL.SetUploadJsonResponce(true);
				wreqL.SetdatabaseObj(userInfoParser);
				WS.AddRequest(wreqL);
				WS.Start();
				break;
			}
		}
	}

	/**
	 * Tints a header indicator with the brand color; the view's background must be a
	 * GradientDrawable or the cast throws.
	 */
	public void GetDrawable(View view) {
		GradientDrawable bgShape = (GradientDrawable) view.getBackground();
		bgShape.setColor(Constants.brandcolor);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Swaps the box's left drawable to the checked or unchecked image so the icon follows the
		// state, both while loading and when the user toggles it.
		buttonView.setCompoundDrawablesWithIntrinsicBounds(GetDrawable(isChecked ? R.drawable.checked : R.drawable.unchecked), null, null, null);
	}
}
