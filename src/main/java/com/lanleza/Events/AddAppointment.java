/*
 * Shows a form for adding a new personal session or editing an existing one, with title, location,
 * notes, and start and end times. When the intent's "session" extra has a value, the session is
 * loaded from EventSessionDB and the form is filled in from it. Otherwise the start time defaults
 * to now and the end time to one hour later. Each time field holds two forms of its value: the tag
 * is the fixed "yyyy-MM-dd'T'HH:mm:ss" string that is parsed and sent, and the text is the
 * user-facing date and hour format. Tapping a time field opens a date/time picker dialog whose OK
 * button writes back to the field chosen by isStartTime. Saving validates the fields, requires the
 * end to be after the start, posts the request to the web service, and closes the screen through
 * the save callback.
 */
package com.lanleza.Events;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanleza.Databases.EventSessionDB;
import com.lanleza.Databases.MyPersonalSessionDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.EventSessions;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddAppointment extends BaseActivity implements OnClickListener {
	private EditText txtStartTime, txtEndTime, etTitle, etLocation, etNotes;
	private Dialog customDialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private EventSessions session;
	/**
	 * Tells the picker's OK handler which field to update. It is set in showCustomDialog each time
	 * the dialog opens and read only in the btnOk case.
	 */
	private boolean isStartTime = true;
	/**
	 * Session key from the intent. When it is empty, session stays null and the screen works in
	 * add mode.
	 */
	private String Session = "";
	private TextView txtSave;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme and window features are set before setContentView, because Android applies them
		// only before the content is inflated.
		isTablet = CommonFunctions.isTablet(this);
		if (!isTablet)
			setTheme(android.R.style.Theme_Holo_Light);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_appointment);
		Session=getIntent().getStringExtra("session");
		// session is left null unless the key has a value; initialiseViews uses that null to
		// choose add-mode defaults and the header text.
		if(CommonFunctions.HasValue(Session)){
		EventSessionDB sp=new EventSessionDB(this);
		session=sp.FetchSession(Session);
		sp.close();
		}
		
		super.onCreate(savedInstanceState);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initialiseViews();
		// This runs after initialiseViews, so the restored tags replace the defaults it just set.
		if (savedInstanceState != null) {
			txtStartTime.setTag(savedInstanceState.getString("start"));
			txtEndTime.setTag(savedInstanceState.getString("end"));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override 
    protected void onSaveInstanceState(Bundle bundle){ 
          super.onSaveInstanceState(bundle);
          bundle.putString("session", Session); 
          // initialiseViews sets both tags in both of its branches, so getTag is non-null here
          // once the views exist.
          bundle.putString("start", txtStartTime.getTag().toString());
          bundle.putString("end", txtEndTime.getTag().toString());
    } 

	private void initialiseViews() {
		etTitle = (EditText) findViewById(R.id.etTitle);
		etLocation = (EditText) findViewById(R.id.etLocation);
		etNotes = (EditText) findViewById(R.id.etNotes);
		txtStartTime = (EditText) findViewById(R.id.txtTime);
		txtStartTime.setOnClickListener(this);
		txtEndTime = (EditText) findViewById(R.id.txtEndTime);
		txtEndTime.setOnClickListener(this);
		txtSave=(TextView)findViewById(R.id.txtSave);
		txtSave.setText(getMessage(this, "APP_Save_Session"));
		TextView txtCancel=(TextView)findViewById(R.id.txtCancel);
		txtCancel.setText(getMessage(this, "APP_Cancel"));
		
		txtStartTime.setHint(getMessage(this,"APP_StartTime_Req"));
		txtEndTime.setHint(getMessage(this,"APP_EndTime_Req"));
		etNotes.setHint(getMessage(this,"APP_Description"));
		etTitle.setHint(getMessage(this,"APP_Title_Req"));
		etLocation.setHint(getMessage(this,"APP_Location"));
		
		// In add mode only the tags are set and the texts stay empty, so the hints show. For
		// example, at 09:15:00 the tags become <today>T09:15:00 and <today>T10:15:00. Calendar.add
		// carries into the next day, so 23:30:00 gives an end on the following date.
		Calendar c = Calendar.getInstance();

		if (session == null) {
			txtStartTime.setTag(CommonFunctions
					.convertDateToString("yyyy-MM-dd", c.getTime()) + "T" +
					CommonFunctions.convertDateToString("HH:mm:ss", c.getTime()));
			c.add(Calendar.HOUR_OF_DAY, 1);
			txtEndTime.setTag(CommonFunctions.convertDateToString("yyyy-MM-dd",
					c.getTime()) + "T" +
					CommonFunctions
					.convertDateToString("HH:mm:ss", c.getTime()));
		} else {
			etTitle.setText(session.TITLE);
			etLocation.setText(session.LOCATION);
			etNotes.setText(session.DESCRIPTION);
			// Edit mode fills both forms. The text uses the locale-aware date format plus the hour
			// format, and the tag uses the fixed ISO-like pattern that the save and picker code
			// parse.
			txtStartTime.setText(CommonFunctions.convertDateToString(
					getCurrentDateFormat(),
					session.BEGIN_DATE_TIME,
					CommonFunctions.setLocale(this))
					
					+ " " + CommonFunctions.convertDateToString(getCurrentHourFormat(),
					session.BEGIN_DATE_TIME));
			txtEndTime.setText(CommonFunctions.convertDateToString(
					getCurrentDateFormat(),
					session.END_DATE_TIME,
					CommonFunctions.setLocale(this))
					
					+ " " + CommonFunctions.convertDateToString(getCurrentHourFormat(),
					session.END_DATE_TIME));
			txtStartTime.setTag(CommonFunctions
					.convertDateToString("yyyy-MM-dd",session.BEGIN_DATE_TIME) + "T" +
					CommonFunctions.convertDateToString("HH:mm:ss", session.BEGIN_DATE_TIME));
			txtEndTime.setTag(CommonFunctions.convertDateToString("yyyy-MM-dd",session.END_DATE_TIME) + "T" +
					CommonFunctions.convertDateToString("HH:mm:ss", session.END_DATE_TIME));

		}
		txtCancel.setOnClickListener(this);
		findViewById(R.id.txtSave).setOnClickListener(this);

		setHeader(session==null? getMessage(this, "APP_Add_Session"):getMessage(this, "APP_Edit_Session"));
		changeFontSize(this);
		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setText(getMessage(this, "APP_Done"));
		imgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtSave:
			// Checks run in order: title, then start text, then end text. In add mode the time
			// texts are empty until the user picks each time, so save is refused until both are
			// chosen, even though the tags already hold defaults.
			String Title = etTitle.getText().toString();
			String Location = etLocation.getText().toString();
			String Notes = etNotes.getText().toString();
			if (!CommonFunctions.HasValue(Title)) {
				etTitle.requestFocus();
				ShowAlert(getMessage(this, "enterTitle"));
			}
			else if (!CommonFunctions.HasValue(txtStartTime.getText().toString())) {
				ShowAlert(getMessage(this, "selectStartTime"));
			}
			else if (!CommonFunctions.HasValue(txtEndTime.getText().toString())) {
				ShowAlert(getMessage(this, "selectEndTime"));
			}

			else {
				String strtDateTimeStr=txtStartTime.getTag().toString();
				String endDateTimeStr=txtEndTime.getTag().toString();
				Date endDateTime=CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",txtEndTime.getTag().toString());
				Date strtDateTime=CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",txtStartTime.getTag().toString());
				log("strt: "+strtDateTimeStr);
				log("end: "+endDateTimeStr);
				log("before: "+endDateTime.before(strtDateTime));
				// The end must be strictly later than the start. An end of T09:59:00 against a
				// start of T10:00:00 fails the before check, and identical strings such as
				// T10:00:00 and T10:00:00 fail the equals check; both cases show endTimeEarlier.
				if(!endDateTime.before(strtDateTime) && !strtDateTimeStr.equals(endDateTimeStr)){
				WSResponce WS = new WSResponce(this);
				WSRequest wrSession = new WSRequest(Constants.WSUrl+"/GetData", "",
						save, WSResponce.METHOD_POST);
				
				// The last argument is the server-side id. In edit mode the "_<userId>" suffix is
				// stripped from SESSION, so "123_45" with user id 45 becomes "123". A new session
				// sends "0".
				String param=CommonFunctions.getUserSessionParam(
						txtStartTime.getTag().toString(), Notes,
						txtEndTime.getTag().toString(),
						"", "", Location, GetEventCode(), "0", "0", Title, "", "", "", session!=null?session.SESSION.replace("_"+GetUserID(), ""):"0");
				String requestBody = CommonFunctions.getRequestBody(
						getString(R.string.InsertPersonalSession), "", param);
				wrSession.AddParameters("request body", requestBody); 
				wrSession.SetUploadJsonResponce(true);
				wrSession.SetdatabaseObj(new MyPersonalSessionDB(this));
				WS.AddRequest(wrSession);

				WS.SetShowNetNotavalableMessage(true);
				WS.Start();
				}
				else{
					ShowAlert(getMessage(this, "endTimeEarlier"));
				}
			}

			break;
		case R.id.txtCancel:
			finish();

			break;
		case R.id.txtTime:
		case R.id.txtEndTime:
			// Locale.setDefault changes the default for the whole process, not only this dialog.
			Locale.setDefault(CommonFunctions.setLocale(this));
			Calendar c = Calendar.getInstance();
			String dateTime = v.getTag().toString();
			String date = "";

			// The tag is split at "T". For "<date>T14:05:00", the date part sets the calendar's
			// year, month and day. If there is no "T", the date stays empty and the calendar keeps
			// today's date.
			if (CommonFunctions.HasValue(dateTime) && dateTime.contains("T")) {
				date = dateTime
						.substring(0, dateTime.indexOf("T"));

			}
			if(CommonFunctions.HasValue(date))
			c.setTime(CommonFunctions.convertStringToDate("yyyy-MM-dd", date));

			// The date fields are read before the calendar is reset with the time-only parse
			// below, which would otherwise replace the date.
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			String time = "";
			// If the tag has no "T", indexOf returns -1, so the substring starts at 0 and the
			// whole tag is taken as the time.
			if (CommonFunctions.HasValue(dateTime)) {
				time = dateTime.substring(
						dateTime.indexOf("T") + 1, dateTime.length());

			}
			if(CommonFunctions.HasValue(time))
			c.setTime(CommonFunctions.convertStringToDate("HH:mm:ss", time));
			int hh = c.get(Calendar.HOUR_OF_DAY);
			int mm = c.get(Calendar.MINUTE);
			showCustomDialog(year, month, day, hh, mm, v);

			break;
		// Builds the tag and the display text together. The date part is formatted before the hour
		// and minute are applied, and seconds are forced to 0 so the tag always ends in ":00"
		// rather than the current second.
		case R.id.btnOk:
			if (datePicker != null && timePicker != null) {
				String dateTime1 = "";
				String date1 = "";
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, datePicker.getYear());
				cal.set(Calendar.MONTH, datePicker.getMonth());
				cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

				date1 += CommonFunctions.convertDateToString("yyyy-MM-dd",
						cal.getTime());
				dateTime1 += CommonFunctions.convertDateToString(
						getCurrentDateFormat(),
						cal.getTime());
			
				cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				cal.set(Calendar.SECOND, 0);
				date1 += "T"
						+ CommonFunctions.convertDateToString("HH:mm:ss",
								cal.getTime());
				dateTime1 += " "
						+ CommonFunctions.convertDateToString(
								getCurrentHourFormat(), cal.getTime());
				if (isStartTime) {
					txtStartTime.setTag(date1);
					txtStartTime.setText(dateTime1);
				} else {
					txtEndTime.setTag(date1);
					txtEndTime.setText(dateTime1);
				}
				dismissDialog();

			}
			break;
		case R.id.btnCancel:
			
			dismissDialog();
			break;
		}
	}

	/**
	 * Each call creates a new Dialog and replaces the datePicker and timePicker fields, so btnOk
	 * always reads the pickers of the dialog that is showing.
	 */
	private void showCustomDialog(int year, int month, int day, int hour,
			int min, View view) {
		if (view.getId() == R.id.txtTime) {
			isStartTime = true;
		} else if (view.getId() == R.id.txtEndTime) {
			isStartTime = false;
		}
		customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_date_time_dialog);
		datePicker = (DatePicker) customDialog.findViewById(R.id.datePicker1);
		timePicker = (TimePicker) customDialog.findViewById(R.id.timePicker1);
		Button btnCancel = (Button) customDialog.findViewById(R.id.btnCancel);
		Button btnOK = (Button) customDialog.findViewById(R.id.btnOk);
		btnCancel.setText(getMessage(this, "APP_Cancel"));
		btnOK.setText(getMessage(this, "APP_OK"));

		datePicker.init(year, month, day, null);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);

		// The picker's 12/24-hour mode follows is24HourFormat(), matching the hour format used for
		// the display text.
		timePicker.setIs24HourView(is24HourFormat());

		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		customDialog.show();
	}

	private void dismissDialog() {
		if (customDialog != null)
			customDialog.dismiss();
	}
	 /**
	  * Runs when the web service request finishes. Only on success does it return RESULT_OK to the
	  * caller and close the screen; on failure the form stays open with its input.
	  */
	 RunnableResponce save=new RunnableResponce() {  
		 
	        @Override
	        public void run() {
	        	if(isSuccess){
	        		setResult(RESULT_OK);
	        		finish();
	        	}
	        }
	};
}
