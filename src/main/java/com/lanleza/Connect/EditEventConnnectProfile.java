/*
 * Loads the current user's connect record and event role options from local databases, then shows
 * the name, picture and four role checkboxes. On Save it posts the stored profile fields together
 * with the current checkbox states to the InsertConnectProfile web service, with STATUS and
 * UD_FIELD1 sent empty. runConnect handles the reply: on success it shows a toast, returns
 * RESULT_OK and closes the screen. initializeConnect runs both in onCreate and in onRestart, so
 * the screen is rebuilt from local data whenever the activity comes back.
 */
package com.lanleza.Connect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.Databases.ConnectInfoDB;
import com.lanleza.Databases.EventConnectInfoDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.ConnectInfo;
import com.lanleza.bean.UserEventOptions;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CircleBitmapDisplayer;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EditEventConnnectProfile extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled by initializeConnect; onClick reads every non-role profile field from it when
	 * building the Save request.
	 */
	private ConnectInfo UserConn = null;
	private UserEventOptions UserOptions = null;
	private DisplayImageOptions optionsPro;
	private ImageLoader imageLoader;
	/**
	 * Set only by the Save branch of onClick; runConnect shows its success toast only when this is
	 * true.
	 */
	private boolean Savedclicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_connect_profile);
		changeFontSize(this);
		initializeConnect();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Reloads both database records before super.onRestart, so edits made on other screens
		// while this one was stopped are shown on return.
		initializeConnect();
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initializeConnect() {

		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(getMessage(EditEventConnnectProfile.this,"eventOptionsHeader"));

		TextView txtEventHeader = (TextView) findViewById(R.id.txtEventHeader);
		txtEventHeader.setText(getMessage(EditEventConnnectProfile.this,"eventOptions"));

		imageLoader = ImageLoader.getInstance();
		// Images are cached on disc and not in memory. icon_profile is used when the URI is empty
		// or loading fails, and images are drawn through CircleBitmapDisplayer in the brand
		// colour. RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).showImageForEmptyUri(R.drawable.icon_profile)
				.displayer(new CircleBitmapDisplayer(2.0f, getResources().getColor(R.color.brandColor)))
				.showImageOnFail(R.drawable.icon_profile).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ConnectInfoDB parser = new ConnectInfoDB(this);
		UserConn = parser.getUserFromID(GetUserID());
		parser.close();

		EventConnectInfoDB db = new EventConnectInfoDB(this);
		UserOptions = db.GetDetails(GetUserID());
		db.close();

		// The loader is started only for a non-empty picture URL; otherwise the ImageView keeps
		// whatever the layout gives it.
		if (CommonFunctions.HasValue(UserConn.PICTURE)) {
			imageLoader.displayImage(UserConn.PICTURE, (ImageView) this.findViewById(R.id.imgUser), optionsPro);
		}
		TextView txtName = (TextView) findViewById(R.id.txtUserName);
		txtName.setText(UserConn.CONNECT_NAME);

		// With no options row, the checkboxes keep their layout defaults, and Save sends those
		// defaults as the role flags.
		if (UserOptions != null) {
			CheckBox edIAmAttendee = (CheckBox) findViewById(R.id.edIAmAttendee);
			edIAmAttendee.setChecked(UserOptions.ATTENDEE);
			CheckBox edIAmExhibitor = (CheckBox) findViewById(R.id.edIAmExhibitor);
			edIAmExhibitor.setChecked(UserOptions.EXHIBITOR);
			CheckBox edIAmSpeaker = (CheckBox) findViewById(R.id.edIAmSpeaker);
			edIAmSpeaker.setChecked(UserOptions.SPEAKER);
			CheckBox edIAmMember = (CheckBox) findViewById(R.id.edIAmMember);
			edIAmMember.setChecked(UserOptions.STAFF);
		}

		TextView imgSave = (TextView) findViewById(R.id.imgSave);
		imgSave.setText(getMessage(EditEventConnnectProfile.this, "APP_Save"));
		imgSave.setOnClickListener(this);

		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setText(getMessage(EditEventConnnectProfile.this, "APP_Cancel"));
		imgCancel.setOnClickListener(this);

	}

	/**
	 * Runs once the Save request finishes. When isSuccess is false nothing happens here, so the
	 * activity stays open and the user can retry.
	 */
	RunnableResponce runConnect = new RunnableResponce() {
		@Override
		public void run() {
			if (isSuccess) {
				if (Savedclicked)
					Toast.makeText(EditEventConnnectProfile.this, CommonActivity.getMessage(EditEventConnnectProfile.this, "ConnectProfileSucces"),
							Toast.LENGTH_SHORT).show();
				// The caller receives RESULT_OK with an intent naming HomeScreen before the
				// activity finishes.
				setResult(Activity.RESULT_OK, new Intent(EditEventConnnectProfile.this, HomeScreen.class));
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCancel:
			// Cancel sends no request and sets no result here; it only goes through the normal
			// back handling.
			onBackPressed();
			break;
		case R.id.imgSave:
			Savedclicked = true;
			CheckBox edIAmAttendee = (CheckBox) findViewById(R.id.edIAmAttendee);
			CheckBox edIAmExhibitor = (CheckBox) findViewById(R.id.edIAmExhibitor);
			CheckBox edIAmMember = (CheckBox) findViewById(R.id.edIAmMember);
			CheckBox edIAmSpeaker = (CheckBox) findViewById(R.id.edIAmSpeaker);
			WSResponce Ws = new WSResponce(EditEventConnnectProfile.this);
			// The request is keyed by "ConnectProfile" plus the user id and posted to
			// Constants.WSUrl joined with the InsertConnectProfile string resource.
			WSRequest wReq = new WSRequest(Constants.WSUrl
					+ getString(R.string.InsertConnectProfile), "ConnectProfile"
					+ GetUserID(), runConnect, WSResponce.METHOD_POST);

			// The request carries an EventConnectInfoDB with DeleteAllBeforeInsert set, the same
			// table that GetDetails reads on the next initializeConnect.
			EventConnectInfoDB edb = new EventConnectInfoDB(this);
			edb.DeleteAllBeforeInsert = true;
			wReq.SetdatabaseObj(edb);
			wReq.AddParameters("SELECT_ONLY", "false");
			wReq.AddParameters("ID", GetUserID());
			wReq.AddParameters("STATUS", "");
			wReq.AddParameters("FIRST_NAME", UserConn.FIRST_NAME);
			wReq.AddParameters("MIDDLE_NAME", UserConn.MIDDLE_NAME);
			wReq.AddParameters("LAST_NAME", UserConn.LAST_NAME);
			wReq.AddParameters("CONNECT_NAME", UserConn.CONNECT_NAME);
			wReq.AddParameters("EMAIL", UserConn.EMAIL);
			wReq.AddParameters("PHONE_NUM", UserConn.PHONE_NUM);
			wReq.AddParameters("LINKEDIN_ID", UserConn.LINKEDIN_ID);
			wReq.AddParameters("STATE_PROVINCE", UserConn.STATE_PROVINCE);
			wReq.AddParameters("UD_FIELD1", "");
			wReq.AddParameters("INTERESTS", UserConn.INTERESTS);
			wReq.AddParameters("LIST_IN_ATTENDEE", "" + UserConn.LIST_IN_ATTENDEE);
			wReq.AddParameters("LIST_IN_MBR_DIRECTORY", "" + UserConn.LIST_IN_MBR_DIRECTORY);
			wReq.AddParameters("ATTENDEE_CONNECT", "" + UserConn.ATTENDEE_CONNECT);
			wReq.AddParameters("EXHIBITORS_CONNECT", "" + UserConn.EXHIBITORS_CONNECT);
			wReq.AddParameters("ALLOW_MBRS_TO_CONNECT", "" + UserConn.ALLOW_MBRS_TO_CONNECT);
			wReq.AddParameters("SUPPRESS_PHONE", "" + UserConn.SUPPRESS_PHONE);
			// The "" + boolean concatenation sends each checkbox state as the text "true" or
			// "false".
			wReq.AddParameters("ATTENDEE", "" + edIAmAttendee.isChecked());
			wReq.AddParameters("SPEAKER", "" + edIAmSpeaker.isChecked());
			wReq.AddParameters("STAFF", "" + edIAmMember.isChecked());
			wReq.AddParameters("EXHIBITOR", "" + edIAmExhibitor.isChecked());
			wReq.AddParameters("PROFILE_DESCRIPTION", UserConn.PROFILE_DESCRIPTION);
			wReq.AddParameters("PICTURE", UserConn.PICTURE);
			// MEETING ties the saved role flags to the current event code.
			wReq.AddParameters("MEETING", GetEventCode());

			Ws.AddRequest(wReq);
			Ws.Start();
			break;
		}

	}

}
