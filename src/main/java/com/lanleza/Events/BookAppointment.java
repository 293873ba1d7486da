/*
 * Books a personal appointment in a room, or shows and edits an existing one, and posts the result
 * to a web service. With no "session" extra the screen starts on a RoomAppointments fragment, and
 * SetData later fills the detail form with a chosen slot and room. With a "session" extra the
 * stored personal session is loaded from MyPersonalSessionDB and shown in edit mode. Attendees
 * live in two places: IDS holds comma-separated IDs already invited and selected holds IDs newly
 * ticked, and BindAttendees and the save request both treat the two apart. Dates and times sit in
 * view tags as "yyyy-MM-dd" and "HH:mm" strings beside the locale-formatted text, and the pickers
 * and save code join those tags.
 */
package com.lanleza.Events;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanleza.Databases.ConnectAttendeesDB;
import com.lanleza.Databases.EventSessionDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MyPersonalSessionDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.Attendees;
import com.lanleza.bean.EventSessions;
import com.lanleza.bean.Rooms;
import com.lanleza.parser.AttendeesParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookAppointment extends BaseActivity implements View.OnClickListener {

	/**
	 * Each of etDate, etTime and etEndTime carries a parseable tag ("yyyy-MM-dd" or "HH:mm") as
	 * well as its displayed text; every later calculation reads the tag.
	 */
	private TextView etTime, etEndTime, etDate, etLocation;
	private EditText etTitle, etNotes;
	private TextView txtSave;
	private TextView txtInviteAtt, txtAdd;
	private LinearLayout ListAttendees;
	private TextView imgCancel, txtCancel;
	/**
	 * Id of the time field whose picker is open, so the shared time-set callback can tell a
	 * start-time change from an end-time change.
	 */
	private int pickerClicked;
	private AlertDialog.Builder builder;
	private View attendeesView;
	private ListView list;
	private EditText et_search;
	private ListAdapter adapter;
	/**
	 * Room-availability fragment, created only when no existing session is loaded; it stays null
	 * otherwise, which onConfigurationChanged checks.
	 */
	private RoomAppointments rf;
	/**
	 * Room of the booking, taken from the stored row in edit mode or from SetData; save sends it
	 * only when etLocation has no Rooms tag, and sends "0" when it is empty.
	 */
	private String RoomNumber = "";
	/**
	 * Session being shown: an empty instance until loaded in onCreate or rebuilt by SetData.
	 */
	private EventSessions session = new EventSessions();
	/**
	 * Bounds of the free slot passed to SetData; the time pickers limit choices to them.
	 */
	private Date MinStartTime, MaxEndTime;
	/**
	 * True when launched with a "session" extra; it locks the time fields, shows Done and makes
	 * Cancel finish at once.
	 */
	private boolean inEdit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate so it applies to the views inflated later.
		isTablet = CommonFunctions.isTablet(this);

		if (!isTablet) {
			setTheme(android.R.style.Theme_Holo_Light);
		}

		// Window features must be requested before setContentView, so this comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.book_appointment);
		
		imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Done"));

		imgCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { 
				onBackPressed();
			}
		});
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setText(getMessage(this, "APP_Cancel"));

		txtCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { 
				// In edit mode Cancel closes the screen outright; otherwise it goes through
				// onBackPressed, which may only step back from the form to the room list.
				if(inEdit){
					finish();
				}else{
					onBackPressed();
				}
			}
		});
		
		TextView txtBack = (TextView) findViewById(R.id.back);
		txtBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		Session = getIntent().getStringExtra("session");
		IDS = getIntent().getStringExtra("IDS");
		if(!CommonFunctions.HasValue(IDS)){
			IDS="";
		}
		// Edit mode: reads the first row for this session ID and the current user, taking the room
		// number and session fields from it.
		if(CommonFunctions.HasValue(Session)){
			inEdit = true;
			MyPersonalSessionDB mdb = new MyPersonalSessionDB(this);
			Cursor cur = mdb.FetchFromID(new String[] { Session,GetUserID() });
			cur.moveToFirst();
			RoomNumber = MainDB.getString(cur, "ROOM_NUMBER");
			session = EventSessionDB.cursorToSession(cur);
			mdb.cursorDeactivate(cur);
			mdb.close();
		}
		
		setHeader(getMessage(this,"APP_Room_Reservation"));

		// Runs after the session is loaded because it decides from session.SESSION whether to show
		// the room list or the form.
		initialiseViews();

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	@Override  
	protected void onSaveInstanceState(Bundle bundle) {  
	    // Same keys that onCreate reads from the intent.
	    bundle.putString("session",Session);
	    bundle.putString("IDS",IDS);
	  }
	/**
	 * Asks the web service for attendees already invited to this session, stripping the "_" + user
	 * ID suffix first: for user 45, "123_45" becomes "123". runAttendees handles the reply.
	 */
	void getInvitedAttendees(){
		WSResponce WS = new WSResponce(this);
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "",
				runAttendees, WSResponce.METHOD_POST);
		String param =CommonFunctions.getInvitedAttndReqParam(session.SESSION.replace("_"+GetUserID(), ""));
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetInvitedAttendees), "",param);
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);
		WS.AddRequest(wrSession);
		WS.Start();
		
	}
	/**
	 * Rebuilds IDS as comma-separated IDs with no trailing comma (IDs 7 and 9 give "7,9") and
	 * redraws the list; an empty response leaves IDS unchanged, and exceptions are printed and
	 * swallowed.
	 */
	RunnableResponce runAttendees = new RunnableResponce() {
		@Override
		public void run() {
			try {
				if (CommonFunctions.HasValue(Response)) {
					AttendeesParser parser = new AttendeesParser(Response);
					List<Attendees> att = parser.GetList();
					IDS = "";
					for (Attendees attendees : att) {
						
						if(CommonFunctions.HasValue(IDS)){	IDS +=",";}
						IDS +=attendees.ID;
					}
					BindAttendees();
				} 
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	};
	private void initialiseViews() {
		ListAttendees = (LinearLayout) findViewById(R.id.ListAttendees);
		txtAdd = (TextView) findViewById(R.id.txtAdd);

		etTitle = (EditText) findViewById(R.id.etTitle);
		etLocation = (TextView) findViewById(R.id.etLocation);
		etDate = (TextView) findViewById(R.id.etDate);
		etNotes = (EditText) findViewById(R.id.etNotes);
		etTime = (TextView) findViewById(R.id.etTime);
		etEndTime = (TextView) findViewById(R.id.etEndTime);
		txtSave = (TextView) findViewById(R.id.txtSave);
		txtInviteAtt = (TextView) findViewById(R.id.txtInviteAtt);

		etTime.setOnClickListener(this);
		etEndTime.setOnClickListener(this);
		etDate.setOnClickListener(this);

		txtSave.setText(getMessage(this,"APP_Save_Session"));
		etNotes.setHint(getMessage(this,"APP_Description"));
		etTitle.setHint(getMessage(this,"APP_Title_Req"));
		etLocation.setHint(getMessage(this,"APP_Location"));
		txtInviteAtt.setText(getMessage(this,"APP_Invite_Attendees"));
		txtAdd.setText(getMessage(this,"APP_Add"));
		etTime.setHint(getMessage(this,"selectStartTime"));
		etDate.setHint(getMessage(this,"APP_Select_date"));
		etEndTime.setHint(getMessage(this,"selectEndTime"));
		
		findViewById(R.id.txtSave).setOnClickListener(this);

		changeFontSize(this);
		txtAdd.setOnClickListener(this);

		// No loaded session: the room fragment is shown and the form hidden. Otherwise the form is
		// filled, and invited attendees are shown only to the creator, using IDS from the intent
		// when present or fetching them.
		if(!CommonFunctions.HasValue(session.SESSION)){
			rf = new RoomAppointments();
			rf.Header =getMessage(this,"APP_Room_Reservation");
			LoadFragment(R.id.LLRoomAppointments,rf);
			findViewById(R.id.LLRoomAppointments).setVisibility(View.VISIBLE);
			findViewById(R.id.scDetail).setVisibility(View.GONE);
			imgCancel.setVisibility(View.VISIBLE);
		}else{
			ShowDetail();
			if(session.CREATOR){
				if(CommonFunctions.HasValue(IDS)){
					BindAttendees();
				}else{
					getInvitedAttendees();
				}
			}
			
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards the change to the fragment only when it was created.
		if (rf != null) {
			rf.onConfigurationChanged(newConfig);
		}
	}
	/**
	 * Copies session fields into the form. Location and date are always locked and the times only
	 * in edit mode. The date tag keeps "yyyy-MM-dd" for parsing, while the text uses the user's
	 * format.
	 */
	void ShowDetail(){
		etTitle.setText(session.TITLE);
		etLocation.setText(session.LOCATION);
		etLocation.setEnabled(false);
		etDate.setEnabled(false);
		if(inEdit){
			etTime.setEnabled(false);
			etEndTime.setEnabled(false);
		}
		etNotes.setText(session.DESCRIPTION);
		SetStartTime(session.BEGIN_DATE_TIME);
		SetEndTime(session.END_DATE_TIME);
		etDate.setTag(CommonFunctions.convertDateToString("yyyy-MM-dd",session.BEGIN_DATE_TIME));
		etDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(),session.BEGIN_DATE_TIME));
		findViewById(R.id.LLRoomAppointments).setVisibility(View.GONE);
		// Done shows only in edit mode.
		imgCancel.setVisibility(!inEdit ?View.GONE : View.VISIBLE);
	}
	/**
	 * After a successful attendee sync, WScalled is set so later Add taps open the dialog
	 * directly; if the local table has rows, the Add click is replayed so the dialog opens now.
	 */
	private RunnableResponce startAttendees = new RunnableResponce() {
		@Override
		public void run() {
			if (isSuccess) {
				ConnectAttendeesDB cdb = new ConnectAttendeesDB(BookAppointment.this);
				int count = cdb.GetCount();
				cdb.close();
				WScalled = true;
				if(count>0){
				txtAdd.performClick();}
			}
		}
	};
	/**
	 * IDs ticked in the invite dialog; they may overlap IDS, and both BindAttendees and save skip
	 * the overlap.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * Comma-separated IDs already invited; "" when there are none.
	 */
	private String IDS = "";
	private String Session = ""; 
	/**
	 * Set only after a successful sync in this activity instance, so the first Add tap syncs and
	 * does not open the dialog itself.
	 */
	private boolean WScalled =false;
	/**
	 * Fetches the event's attendees into ConnectAttendeesDB. When the table's last modified date
	 * is not the "1900-01-01" default, the search asks only for rows with a later LAST_UPDATED.
	 */
	private void ExecuteAttendees() {
		ConnectAttendeesDB cdb = new ConnectAttendeesDB(BookAppointment.this);
		WSResponce ws = new WSResponce(BookAppointment.this);
		WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "",startAttendees, WSResponce.METHOD_POST);

		String LAST_UPDATED = cdb.GetLastModifiedDate();

		String strSearch = "";
		if (!LAST_UPDATED.equalsIgnoreCase("1900-01-01")) {
			strSearch = "LAST_UPDATED>" + LAST_UPDATED;
		}

		String param =CommonFunctions.getAttendeesParam(GetEventCode());

		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.ConnectAttendees), strSearch, param);
		wReq.AddParameters("request body", requestBody);
		wReq.SetUploadJsonResponce(true);
		wReq.SetdatabaseObj(cdb);
		ws.AddRequest(wReq);
		ws.Start();

	}

	@Override
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();
		switch (v.getId()) {
		// The picker opens on the tagged date if there is one, otherwise on today; a pick rewrites
		// both tag and text.
		case R.id.etDate:
			if(CommonFunctions.HasValue(v.getTag().toString())){
				c.setTime(CommonFunctions.convertStringToDate("yyyy-MM-dd", v.getTag().toString()));
			}
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			@SuppressWarnings("deprecation")
			DatePickerDialog dpd = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) { 
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR,selectedYear);
						c.set(Calendar.MONTH,selectedMonth);
						c.set(Calendar.DAY_OF_MONTH,selectedDay );
								
								TextView text = (TextView) v;
								text.setTag(CommonFunctions.convertDateToString
										("yyyy-MM-dd",c.getTime()));
								text.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(),c.getTime()));
						}
						
					}, year, month, day);
			dpd.show();

			break;
		// Falls through: start and end share one time picker.
		case R.id.etEndTime:

		case R.id.etTime:

			pickerClicked = v.getId();
			// The picker opens on the tagged time, otherwise on the current time.
			if(CommonFunctions.HasValue(v.getTag().toString())){
				c.setTime(CommonFunctions.convertStringToDate("HH:mm", v.getTag().toString()));
			}
			int hh = c.get(Calendar.HOUR_OF_DAY);
			int mm = c.get(Calendar.MINUTE);
			CustomTimePickerDialog tp = new CustomTimePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							c.set(Calendar.SECOND, 0);

							TextView text = (TextView) v;
							text.setTag(CommonFunctions.convertDateToString("HH:mm",c.getTime()));
							text.setText(CommonFunctions.convertDateToString(getCurrentHourFormat(),c.getTime()));
							// Keep the end time at least 30 minutes after a newly chosen start time
							if (pickerClicked == R.id.etTime) {
								// Both times are combined with the date tag. Example: end 10:00
								// and new start 10:15 moves the end to 10:45, while start 09:00
								// with end 10:00 leaves the end alone.
								Date Enddate = CommonFunctions.convertStringToDate
										("yyyy-MM-dd HH:mm",etDate.getTag().toString()+" "+etEndTime.getTag().toString());
								c.setTime(CommonFunctions.convertStringToDate
										("yyyy-MM-dd HH:mm",etDate.getTag().toString()+" "+text.getTag().toString()));
								if(Enddate.before(c.getTime())){
									c.add(Calendar.MINUTE, 30);
									
									etEndTime.setTag(CommonFunctions.convertDateToString
											("HH:mm",c.getTime()));
									etEndTime.setText(CommonFunctions.convertDateToString(getCurrentHourFormat(),c.getTime()));
								}
							}

						}
					}, hh, mm, false);
			// The start range is MinStartTime to MaxEndTime minus 30 minutes, so a half hour
			// always fits. The end range is the chosen start plus 30 minutes to MaxEndTime. Slot
			// 09:00–12:00 with start 10:00 gives start 09:00–11:30 and end 10:30–12:00.
			if(v.getId()==R.id.etTime){
				c.setTime(MaxEndTime);
				c.add(Calendar.MINUTE, -30);
				tp.SetStartEndTime(MinStartTime, c.getTime());
				c.setTime(MinStartTime);
			}
			else{
				Date StartSelected = CommonFunctions.convertStringToDate
						("yyyy-MM-dd HH:mm",etDate.getTag().toString()+" "+etTime.getTag().toString());
				
				c.setTime(StartSelected);
				c.add(Calendar.MINUTE, 30);
				tp.SetStartEndTime(c.getTime(),MaxEndTime);
				c.setTime(StartSelected);
			}
			tp.setTitle(getMessage(BookAppointment.this,"APP_Select_time"));
			tp.show();
			break;
		case R.id.txtAdd:
			// The first tap only starts the sync; startAttendees reopens this branch once it
			// succeeds.
			if(!WScalled){
				ExecuteAttendees();
				return;
			}
			final ConnectAttendeesDB cdb = new ConnectAttendeesDB(BookAppointment.this);
			builder = new AlertDialog.Builder(BookAppointment.this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			attendeesView = inflater.inflate(R.layout.title_alert_box, null); 

			TextView tvTitle = (TextView) attendeesView.findViewById(R.id.tvTitle);
			TextView tvMessage = (TextView) attendeesView.findViewById(R.id.tvMessage);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 5);
			tvTitle.setBackgroundColor(Constants.Eventbrandcolor);
			tvTitle.setText(getMessage(this,"APP_Invite_Attendees"));
			tvMessage.setText(CommonActivity.getMessage(BookAppointment.this, "APP_Message"));
			list = (ListView) attendeesView.findViewById(R.id.list);
			list.setFastScrollEnabled(true);
			list.setScrollbarFadingEnabled(false);
			list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// Lists every local attendee, since the search text is empty; the checkboxes change
			// selected immediately, so Cancel only closes the dialog.
			Cursor cr = cdb.SearchForInvite("");
			adapter = new ListAdapter(BookAppointment.this,cr);
			list.setAdapter(adapter);
			et_search = (EditText) attendeesView.findViewById(R.id.et_search);
			et_search.setHint(getMessage(this,"APP_Search"));
			et_search.setOnEditorActionListener(new DoneOnEditorActionListener());  
			attendeesView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) {
					et_search.setText("");
					SearchAtt(et_search.getText().toString());

				}    	 
			});
			attendeesView.findViewById(R.id.imgSearch).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (CommonFunctions.HasValue(et_search.getText().toString())) {
						SearchAtt(et_search.getText().toString());
					}else
					{
						Toast.makeText(BookAppointment.this,CommonActivity.getMessage(BookAppointment.this,"enterSomething"), Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setView(attendeesView);
			builder.setNeutralButton(CommonActivity.getMessage(BookAppointment.this,"APP_OK"), new DialogInterface.OnClickListener() {
				// OK redraws the attendee rows from IDS and selected.
				public void onClick(DialogInterface dialog, int which) {
					BindAttendees();
				}
			});
			builder.setNegativeButton(CommonActivity.getMessage(BookAppointment.this, "APP_Cancel"), null);
			// The dialog opens only when the cursor has rows; otherwise a no-record alert is
			// shown.
			if(cr!=null && (cr==null || cr.getCount()!=0)){
			builder.show();
			}else{
				ShowAlert(CommonActivity.getMessage(this, "noRecord"));
			}
			cdb.close();
			break;
		// Start and end come from the date tag plus each time tag; a title is required before
		// anything is sent.
		case R.id.txtSave:
			String Title = etTitle.getText().toString();
			String Location = etLocation.getText().toString();
			String Desc = etNotes.getText().toString();
			Date StartDate = CommonFunctions.convertStringToDate
					("yyyy-MM-dd HH:mm",etDate.getTag().toString()+" "+etTime.getTag().toString());
			Date EndDate = CommonFunctions.convertStringToDate
					("yyyy-MM-dd HH:mm",etDate.getTag().toString()+" "+etEndTime.getTag().toString());
			if(!CommonFunctions.HasValue(Title)){
				etTitle.requestFocus();
				ShowAlert(getMessage(this,"enterTitle"));
				return;
			}
			Rooms selectedRoom = null;
			// SetData puts the Rooms object here; in edit mode there is none, so the session's
			// floorplan and RoomNumber are used.
			if(etLocation.getTag()!=null){
				selectedRoom =(Rooms) etLocation.getTag();
			}
			// Only newly selected attendees (not already invited) are sent
			String IDSelected = "";
			// The comma is added on the next pass after an insert. For selected [5, 7, 9] with 7
			// invited: "5", then "5," before 7 is skipped, then no comma before 9, giving "5,9".
			boolean inserted = false;
			for (int j = 0; j < selected.size(); j++) {
				if(inserted){IDSelected+=",";}
				if(isInvited(selected.get(j))){
					inserted=false;
				}else{
					inserted=true;
				IDSelected += selected.get(j);
				}
			}
			WSResponce WS = new WSResponce(this);
			WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "",
					save, WSResponce.METHOD_POST);

			// An existing session sends its ID without the user suffix; a new booking sends "0".
			String param =CommonFunctions.getUserSessionParam(
					CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", StartDate), 
					Desc,
					CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", EndDate), 
					selectedRoom==null? (CommonFunctions.HasValue(session.SESSION) ? session.FLOORPLAN_NUMBER :""):selectedRoom.FLOORMAP_NUMBER,
					IDSelected, 
					Location,GetEventCode(),
					selectedRoom==null? (CommonFunctions.HasValue(RoomNumber) ? RoomNumber :"0"): selectedRoom.ROOM_NUMBER,
					"0", 
					Title,
					"",
					"",
					"",
					CommonFunctions.HasValue(session.SESSION) ? session.SESSION.replace("_"+GetUserID(), ""):"0");

			String requestBody = CommonFunctions.getRequestBody(
					getString(R.string.InsertPersonalSession), "", param);
			wrSession.AddParameters("request body", requestBody);
			wrSession.SetUploadJsonResponce(true);
			// MyPersonalSessionDB is attached to the request; on success the save callback closes
			// the screen with RESULT_OK.
			wrSession.SetdatabaseObj(new MyPersonalSessionDB(this));
			WS.AddRequest(wrSession);
			WS.SetShowNetNotavalableMessage(true);
			WS.Start();

			break;
		default:
			break;
		}

	}

	RunnableResponce save = new RunnableResponce() {
		@Override
		public void run() {
			// On failure the form stays open with its input.
			if (isSuccess) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};
	/**
	 * Tag gets "HH:mm" for parsing and text the user's hour format; SetEndTime does the same for
	 * the end field.
	 */
	void SetStartTime(Date start){
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		
		etTime.setTag(CommonFunctions.convertDateToString("HH:mm",c.getTime()));
		etTime.setText(CommonFunctions.convertDateToString(getCurrentHourFormat(),c.getTime()));
	}
	void SetEndTime(Date end){
		Calendar c = Calendar.getInstance();
		c.setTime(end);
		
		etEndTime.setTag(CommonFunctions.convertDateToString("HH:mm",c.getTime()));
		etEndTime.setText(CommonFunctions.convertDateToString(getCurrentHourFormat(),c.getTime()));
	}
	/**
	 * Builds a new booking from a free slot. StatTime is an hour that may be fractional: 14.5
	 * gives the hour 14, and ".5" in its text adds 30 minutes, so it starts at 14:30 on start's
	 * day and ends at 15:00. The fresh session has no ID, so save sends "0". Ticked attendees are
	 * cleared and the form is shown with Back.
	 */
	public void SetData(Date start,Date End,Rooms room,double StatTime){
		session = new EventSessions();
		RoomNumber = room.ROOM_NUMBER;
		session.LOCATION = room.ROOM_LOCATION;
		 MinStartTime = start;
		 MaxEndTime = End;
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		c.set(Calendar.HOUR_OF_DAY, (int)StatTime);
		// A fractional .5 start time means half past the hour
		if(String.valueOf(StatTime).contains(".5")){
			c.add(Calendar.MINUTE, 30);
		}
		session.BEGIN_DATE_TIME = c.getTime();
		c.add(Calendar.MINUTE, 30);
		session.END_DATE_TIME = c.getTime();
		ShowDetail();
		etLocation.setTag(room);
		selected.clear();
		BindAttendees();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.scDetail).setVisibility(View.VISIBLE);
		
	}
	/**
	 * Draws invited IDs first, then selected IDs that are not invited, each with a separator line;
	 * the last row's separator is hidden.
	 */
	void BindAttendees() {
		ListAttendees.removeAllViews();
		if(CommonFunctions.HasValue(IDS)){
			final String[] ID = IDS.split(",");
			for (String string : ID) {
				if(CommonFunctions.HasValue(string)){
				View retView = GetView(string);
				retView.findViewById(R.id.lllLine).setVisibility(View.VISIBLE);
				ListAttendees.addView(retView);}
			}
		}
		for (int j = 0; j < selected.size(); j++) {
			if(!isInvited(selected.get(j))){
			View retView = GetView(selected.get(j));
			retView.findViewById(R.id.lllLine).setVisibility(View.VISIBLE);
			ListAttendees.addView(retView);
			}
		}
		if(ListAttendees.getChildCount()>0){
			ListAttendees.getChildAt(ListAttendees.getChildCount()-1).findViewById(R.id.lllLine).setVisibility(View.GONE);
		}	
	}

	/**
	 * Exact match against the split IDS; with IDS "" the split gives one empty entry, so only ""
	 * matches.
	 */
	private boolean isInvited(String id) {
		for (String s : IDS.split(",")) {
			if (s.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds one row per ID with the name from the local table. If the ID is not found, the row
	 * keeps its blank name and its delete icon gets no handler.
	 */
	View GetView(String ID) {
		ConnectAttendeesDB cdb = new ConnectAttendeesDB(BookAppointment.this);
		View retView = LayoutInflater.from(this).inflate(R.layout.attendee_item,
				null);
		TextView txtSpeakerName = (TextView) retView
				.findViewById(R.id.txtSpeakerName);
		int p = CommonFunctions.convertDpToPixel(8.0F, this);
		txtSpeakerName.setPadding(p, p, p, p);
		Cursor cur = cdb.FetchFromID(ID);
		if (cur != null && cur.getCount() > 0) {

			String Text = MainDB.getString(cur, "FULL_NAME").trim();
			txtSpeakerName.setText(Text); 
			ImageView imgDelete = (ImageView) retView.findViewById(R.id.imgDelete);
			imgDelete.setTag(ID);
			// Already invited attendees cannot be removed
			if (isInvited(ID)) {
				retView.findViewById(R.id.imgDelete).setVisibility(View.GONE);
			}
			imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selected.remove(v.getTag().toString());
					BindAttendees();
				}
			});
		}
		cdb.cursorDeactivate(cur);
		cdb.close();
		return retView;
	}
	/**
	 * Rows of the invite dialog, bound to a ConnectAttendeesDB cursor.
	 */
	public class ListAdapter extends CursorAdapter {
		AlphabetIndexer mAlphabetIndexer;
		 
		public ListAdapter(Context context, Cursor c) {
			super(context, c, false);
		}
		 
		public View newView(Context context, final Cursor cursor, ViewGroup parent) {
			final View retView = LayoutInflater.from(BookAppointment.this).inflate(R.layout.attendee_alert_item, parent, false);
			
			return retView;
		}
		public int getPositionForSection(int sectionIndex) {
			return mAlphabetIndexer.getPositionForSection(sectionIndex);
		} 
		public int getSectionForPosition(int position) {
			return mAlphabetIndexer.getSectionForPosition(position);
		}
		public Object[] getSections() {
			return mAlphabetIndexer.getSections();
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		/**
		 * Rows are recycled, so the checkbox's state and tag are reset on each bind from selected
		 * and IDS, and the click handler reads the ID from the tag.
		 */
		@Override
		public void bindView(View rowView, final Context context, final Cursor cur) {
			String Text = MainDB.getString(cur, "FULL_NAME").trim();
			TextView textView = (TextView) rowView.findViewById(R.id.txtSpeakerName);
			textView.setText(Text); 
			CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBox1);
			checkBox.setChecked(selected.contains(MainDB.getString(cur, "ID"))
					|| isInvited(MainDB.getString(cur, "ID")));
			checkBox.setTag(MainDB.getString(cur, "ID"));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

				}
			});
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new attendee toggles in and out of selected. An invited one cannot be
					// unticked: it is checked again and a message shown.
					if (!isInvited(v.getTag().toString())) {

						if (selected.contains(v.getTag().toString())) {
							selected.remove(v.getTag().toString());
						} else {
							selected.add(v.getTag().toString());
						}
					}
					else{
						if (!((CheckBox) v).isChecked()) {
							ShowAlert(CommonActivity.getMessage(BookAppointment.this,"attendeeNotRemove"));
							((CheckBox) v).setChecked(true);
						}
					}

				}
			});
		}

	}

	/**
	 * Requeries with the search box text and swaps the adapter's cursor; changeCursor closes the
	 * old cursor. The message line shows "no result" when nothing matches.
	 */
	void SearchAtt(String Search){
		TextView msg = (TextView)attendeesView.findViewById(R.id.tvMessage);
		ConnectAttendeesDB cdb = new ConnectAttendeesDB(BookAppointment.this);
		
		adapter.changeCursor(cdb.SearchForInvite(et_search.getText().toString()));
		if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1) {
			msg.setVisibility(View.VISIBLE);
			msg.setText(getMessage(BookAppointment.this,"APP_No_Result"));
		}
		else
		{
			msg.setVisibility(View.GONE);
		}
		cdb.close();
	}
	
	/**
	 * Search, Done and Go run the search when the box is not empty, otherwise they show a prompt;
	 * either way the keyboard is hidden and the event consumed.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {  
		  @Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		    boolean handled = false;
		    if ( actionId == EditorInfo.IME_ACTION_SEARCH  
		      || actionId == EditorInfo.IME_ACTION_DONE 
		      || actionId == EditorInfo.IME_ACTION_GO) { 
		    	if(!et_search.getText().toString().equals(""))
		    	{SearchAtt(et_search.getText().toString());}
		    	else
		    	{
		    		Toast.makeText(BookAppointment.this,CommonActivity.getMessage(BookAppointment.this,"enterSomething"), Toast.LENGTH_SHORT).show();
		    	}
		    	hideKeyboard();
		    	handled = true;  
		    }  
		    return handled;  
		  }  
		}  
	@Override
	public void onBackPressed() {
		// In edit mode, or while the room list is visible, Back leaves the screen. From the
		// new-booking form it only returns to the room list and hides the form.
		if(inEdit||findViewById(R.id.LLRoomAppointments).getVisibility()==View.VISIBLE){
			super.onBackPressed();
		}else{
		findViewById(R.id.LLRoomAppointments).setVisibility(View.VISIBLE);
		findViewById(R.id.scDetail).setVisibility(View.GONE);
		findViewById(R.id.back).setVisibility(View.GONE);
		imgCancel.setVisibility(View.VISIBLE);
		}
	}
	 
}
