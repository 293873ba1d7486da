/*
 * Shows an event's sessions in a list with a detail pane, under two tabs: all sessions (tab 0),
 * paged one day at a time or grouped by track, and the user's own sessions (tab 1), drawn as a
 * calendar view. OnTabClick calls responceToList to load the session dates and pick a starting
 * day. It then calls performDateFilter or performTrackfilter, which set CurrentShort and call
 * BindEventSessionList. That method resets the selection and adapter and hands over to RebindData,
 * which queries EventSessionDB and fills either ListAdapter or the calendar header. Popup menu
 * choices arrive in onMenuClick.
 */
package com.lanleza.Events;

import static com.lanleza.utility.CommonFunctions.HasValue;
import static com.lanleza.utility.CommonFunctions.convertDateToString;
import static com.lanleza.utility.CommonFunctions.convertStringToDate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventSessionDB;
import com.lanleza.Databases.ExhibitorDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MyPersonalSessionDB;
import com.lanleza.Databases.MySessionDB;
import com.lanleza.R;
import com.lanleza.bean.EventSessions;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class EventSessionActivityCalendar extends BaseEventDetailFragment
		implements OnClickListener {

	/**
	 * ByDate and ByTrack are the two values CurrentShort takes. Track grouping only changes the
	 * query on tab 0; tab 1 is queried by date in either mode.
	 */
	private int ByDate = 1;

	private int ByTrack = 2;
	private ListAdapter adapter;

	private int CurrentShort = ByDate;
	/**
	 * CurrDate is the index into sessionDates for tab 0 and MyCurrDate the one for tab 1. A value
	 * of -1 means no day has been picked yet, and responceToList chooses one once dates exist.
	 * Only CurrDate is saved in instance state.
	 */
	private int CurrDate = -1, MyCurrDate = -1;;

	/**
	 * Reloaded by responceToList for whichever tab is current, so each index is only meaningful
	 * against the list loaded for its own tab.
	 */
	private List<Date> sessionDates = new ArrayList<Date>();
	private ImageView imgNxt, imgPre;
	private View MySessionView;
	/**
	 * Maps each track heading to the cursor position of its first row. The track jump-to dialog
	 * fills it and shows its sorted keys from tacksCal, so the dialog's item index maps back
	 * through tacksCal to a position.
	 */
	private HashMap<String, Integer> tracks = new HashMap<String, Integer>();
	private String[] tacksCal;
	/**
	 * Restored list position. RebindData applies it once on tab 0 and then resets it to 0.
	 */
	private int Pos = 0;
	/**
	 * Lets the My Sessions tab open the login screen only once. BindEventSessionList clears it on
	 * every bind.
	 */
	public boolean firstTime = true;

	@Override
	public void onCreate(Bundle icicle) {
		// Set before super.onCreate so the flag is already in place while the base class runs its
		// own creation.
		is5050View = true;
		super.onCreate(icicle);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {

		// CurrDate is restored but MyCurrDate is not, so My Sessions chooses its day again in
		// responceToList.
		if (savedInstanceState != null) {
			CurrentShort = savedInstanceState.getInt("CurrentShort");
			CurrDate = savedInstanceState.getInt("CurrDate");
			Pos = savedInstanceState.getInt("Pos");
			firstTime = savedInstanceState.getBoolean("firstTime");
		}

		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle arg0) {
		arg0.putInt("CurrentShort", CurrentShort);
		arg0.putInt("CurrDate", CurrDate);
		// lastid holds the selected row's view id, which bindView sets to cursor position plus
		// 500. The stored value is therefore a cursor position: row 7 gives id 507, which is saved
		// as 7. With no selection lastid is -1 and -501 is saved, which RebindData ignores because
		// it only applies Pos > 0.
		arg0.putInt("Pos", lastid - 500);
		arg0.putBoolean("firstTime", firstTime);
		super.onSaveInstanceState(arg0);
	}

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Sessions - " + GetEventCode());

		SubModule = "Session";
		// Inflated without a parent, so the match-parent layout parameters are set explicitly on
		// the next line.
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		if (isTablet) {
			LinearLayout llTitle = (LinearLayout) v.findViewById(R.id.llTitle);
			llTitle.addView(addTitle(getMessage(getContext(),
					"APP_Sessions")));
			llTitle.addView(addVerticleLine());
		}
		Header = getMessage(getContext(), "APP_Sessions");
		ChangeFontSize = false;
		return v;
	}
	
	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public void performOncreate() {
		imgPre = (ImageView) getView().findViewById(R.id.imgPre);
		imgNxt = (ImageView) getView().findViewById(R.id.imgNxt);
		ImageView imgMore = (ImageView) getView().findViewById(R.id.imgMore);
		imgMore.setImageDrawable(GetDrawable(R.drawable.event_more_sel,
				brandcolor));
		imgMore.setOnClickListener(this);
		getView().findViewById(R.id.llHeader).setVisibility(View.VISIBLE);
		imgPre.setOnClickListener(this);
		imgNxt.setOnClickListener(this);

		// A first creation or an unset tab opens My Sessions (1) when GetUserID has a value.
		// Otherwise it keeps the current tab or falls back to All Sessions (0). With a logged-in
		// user on a first creation, tab 1 wins even over a restored tab.
		if (!isViewCreated || CurrentTab == -1) {
			if (HasValue(GetUserID()))
				CurrentTab = 1;
			else if (CurrentTab == -1)
				CurrentTab = 0;
		} else {
			if (CurrentTab == -1)
				CurrentTab = 0;
		}

		MySessionDB s = new MySessionDB(getContext());
		s.close();
		sessionDates = new ArrayList<Date>();
		// The tabs are added in the order OnTabClick numbers them, all sessions first and my
		// sessions second. Each boolean is true for the tab equal to CurrentTab.
		AddTab(R.id.llHeader,
				getMessage(getContext(), "APP_All_Sessions"),
				CurrentTab == 0);

		AddTab(R.id.llHeader,
				getMessage(getContext(),
						"APP_My_Sessions"), CurrentTab == 1);
		AddLine(R.id.llHeader);
	}

	@Override
	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}

	@Override
	public LinearLayout GetTabView() {
		return (LinearLayout) getView().findViewById(R.id.llHeader);
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear) {
		// Clears LastID before rebinding so refreshLastView does not reopen the session selected
		// in the earlier results.
		LastID = "";
		BindEventSessionList();
		super.PerformListSearch(Search, Clear);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pwMore != null && pwMore.isShowing()) {
			pwMore.dismiss();
		}
	}

	/**
	 * Switches to day paging and rebinds. BindEventSessionList decides whether the date bar is
	 * visible.
	 */
	public void performDateFilter() {
		CurrentShort = ByDate;
		BindEventSessionList();
		if (pwMore != null)
			pwMore.dismiss();
	}

	public void performTrackfilter() {
		// The date bar is hidden in track mode because tracks span all days and the arrows do not
		// page them.
		getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
		CurrentShort = ByTrack;
		BindEventSessionList();
		if (pwMore != null)
			pwMore.dismiss();
	}

	@Override
	public void onClick(View v) {
		HideKeyBoard();
		switch (v.getId()) {
		case R.id.imgMore:
			// A LinkedHashMap keeps the order in which items are put, which is the order the popup
			// receives them.
			LinkedHashMap<Integer, String> menuList = new LinkedHashMap<Integer, String>();
			// All Sessions offers the two sort orders and a jump-to whose label follows the
			// current sort. My Sessions offers calendar export, personal sessions, notes by email
			// and jump-to-day. Room reservation is added only when isREGInEvent is true and the
			// event info has IS_PAST set.
			if(CurrentTab == 0)
			{
				menuList.put(R.id.sortbydate, "sortDate");
				menuList.put(R.id.sortbytrack, "sortTrack");
				if (CurrentShort == ByTrack)
					menuList.put(R.id.jumpto, "jumpToTrack");
				else
					menuList.put(R.id.jumpto, "jumptoDay");
			}
			else
			{
				menuList.put(R.id.addtocalendar, "AddToDeviceCalender");
				if (isREGInEvent() && getEventInfo()!=null && getEventInfo().IS_PAST)
					menuList.put(R.id.reserveroom, "roomReservation");
				menuList.put(R.id.addtopersonal, "AddPersonalSession");
				menuList.put(R.id.sendEmail, "emailNotes");
				menuList.put(R.id.jumpto, "jumptoDay");
			}
			showPopUpWindow(v, menuList);
			break;
		case R.id.imgNxt:
			// LastID is cleared so the new day does not reopen the previous detail, then the list
			// scrolls back to the top.
			LastID = "";
			getNxtSession();
			listview.setSelectionAfterHeaderView();
			break;
		case R.id.imgPre:
			LastID = "";
			getPreSession();
			listview.setSelectionAfterHeaderView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuClick(int id) {
		super.onMenuClick(id);
		switch (id) {
		case R.id.addtocalendar:
			// Every session in GetMysessions("") goes through saveNativeCalendar. The success
			// toast appears whenever that list is non-empty, whatever each save returns. An empty
			// list shows notRegisterInSession instead.
			List<EventSessions> eventMySessionList = new ArrayList<EventSessions>();
			EventSessionDB sp = new EventSessionDB(getContext());
			eventMySessionList = sp.GetMysessions("");
			sp.close();
			if (eventMySessionList.size() > 0) {
				int insert = 0;
				for (EventSessions eventSession : eventMySessionList) {
					boolean addToCalendar = saveNativeCalendar(eventSession);
					if (addToCalendar)
						insert++;
				}
				Toast.makeText(getContext(),
						getMessage(getContext(), "eventAddSuccess"),
						Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(getContext(),
						getMessage(getContext(), "notRegisterInSession"),
						Toast.LENGTH_LONG).show();
			break;

		case R.id.addtopersonal:
			// A user without an id is sent to login. Otherwise a network check guards the launch.
			// Request code 2016 (and 2017 below) comes back through onActivityResult, which shows
			// a toast and rebinds.
			if (!HasValue(GetUserID()))
				startLoginActivityForResult();
			else {
				if (CommonFunctions.checkNetworkRechability(getContext()))
					startActivityForResult(new Intent(getContext(), AddAppointment.class), 2016);
				else
					ShowAlert(getMessage(getContext(), "internetUnavailable"));
			}
			break;
		case R.id.reserveroom:
			if (!HasValue(GetUserID()))
				startLoginActivityForResult();
			else {
				if (CommonFunctions.checkNetworkRechability(getContext()))
					startActivityForResult(new Intent(getContext(), BookAppointment.class), 2017);
				else
					ShowAlert(getMessage(getContext(), "internetUnavailable"));
			}
			break;
		case R.id.sendEmail: {
			// Notes from sessions and exhibitors are joined, with a blank-line gap only when the
			// session part has text. If both parts are empty the NotesNotAvailable alert is shown.
			// The subject is built from the event title and its begin and end dates, and the HTML
			// body is converted with Html.fromHtml.
			sp = new EventSessionDB(getContext());
					String EmailBody = sp.EmailFromDatabase();
			sp.close();
			if(HasValue(EmailBody))
					EmailBody += "<br/><br/><br/><br/>";
			ExhibitorDB ep = new ExhibitorDB(getContext());
			EmailBody += ep.EmailFromDatabase();
			ep.close();
			if(HasValue(EmailBody))
			{
				NewEventInfo event = getEventInfo();
				 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
				 emailIntent.setType("message/rfc822"); 
				 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, ""); 
				 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getMessage(getContext(), "APP_Notes_for")+event.TITLE+" "+convertDateToString(getCurrentDateFormat(), event.BEGIN_DATE) + " - " + convertDateToString(getCurrentDateFormat(), event.END_DATE)); 
				 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(EmailBody)); 
				 startActivityForResult(Intent.createChooser(emailIntent, getMessage(getContext(), "APP_Send_mail_dots")), 20005);
			}
			else
				ShowAlert(getMessage(getContext(), "NotesNotAvailable"));
			break;
		}
		case R.id.sortbydate:
			// A new sort starts unfiltered: the selection, the search text and the search box are
			// cleared before the list is rebound.
			LastID = "";
			Search = "";
			listview.SetSearchText("");
			performDateFilter();
			break;
		case R.id.sortbytrack:
			LastID = "";
			Search = "";
			listview.SetSearchText("");
			performTrackfilter();
			break;
		case R.id.jumpto:
			// In date mode each loaded day is formatted as weekday plus the current date pattern
			// in the app locale. Picking day n stores n in CurrDate and rebinds. With no dates the
			// noSession alert is shown instead.
			if (CurrentShort == ByDate) {
				String[] Dates = new String[sessionDates.size()];
				int i = 0;
				for (Date d : sessionDates) {
					Dates[i] = new SimpleDateFormat("EEEE, "
							+ getCurrentDateFormat(), setLocale()).format(d);
					i++;
				}
				if (Dates.length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(getMessage(getContext(), "APP_Jump_To"));
					builder.setItems(Dates,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									CurrDate = which;
									Search = "";
									LastID = "";
									listview.SetSearchText("");
									performDateFilter();
								}
							});
					builder.show();
				} else
					ShowAlert(getMessage(getContext(), "noSession"));
			} else {
				// A single pass over the adapter cursor records the first position of each
				// Track_Head. For example, heads A, A, B give {A:0, B:2}. A head of "zzz" is
				// listed as "#", matching the heading bindView draws. The cursor is moved back to
				// the first row afterwards. Any exception here, such as a missing adapter, leaves
				// the map empty or partly filled.
				try {
					tracks.clear();
					if (CurrentShort == ByTrack) {
						adapter.getCursor().moveToFirst();
						do {
							String GroupCurr = adapter.getCursor().getString(
									adapter.getCursor().getColumnIndex(
											"Track_Head"));
							if (GroupCurr.equalsIgnoreCase("zzz"))
								GroupCurr = "#";
							if (!tracks.keySet().contains(GroupCurr))
								tracks.put(
										GroupCurr,
										adapter.getCursor().getPosition());
						} while (adapter.getCursor().moveToNext());
						adapter.getCursor().moveToFirst();
					}
					tacksCal = new String[tracks.keySet().size()];
					int i = 0;
					for (String key : tracks.keySet()) {
						tacksCal[i] = key;
						i++;
					}
				} catch (Exception e) {

				}
				// Rebuilt after the try so the dialog still gets an array when the scan threw
				// before the first build.
				tacksCal = new String[tracks.keySet().size()];
				int i = 0;
				for (String key : tracks.keySet()) {
					tacksCal[i] = key;
					i++;
				}

				// String order puts "#" before letters, so unnamed tracks head the dialog.
				Arrays.sort(tacksCal);

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(getMessage(getContext(), "APP_Jump_To"));
				builder.setItems(tacksCal,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes the sorted tacksCal, so the key is looked up to
								// get the cursor position to scroll to.
								listview.setSelection(tracks
										.get(tacksCal[which]));
							}
						});
				builder.show();
			}
			break;
		}
	}

	@SuppressLint("InlinedApi")
	public boolean saveNativeCalendar(EventSessions eventSession) {
		boolean uriResult = false;
		try {

			Calendar cal = Calendar.getInstance();
			ContentResolver cr = getContext().getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, "1");
			values.put(Events.DTSTART, eventSession.BEGIN_DATE_TIME.getTime());
			values.put(Events.DTEND, eventSession.END_DATE_TIME.getTime());
			values.put(Events.LAST_DATE, eventSession.END_DATE_TIME.getTime());
			values.put(Events.TITLE, eventSession.TITLE);
			String descriptionNativeEvent = "";
			if (HasValue(eventSession.DESCRIPTION))
				descriptionNativeEvent = Html.fromHtml(eventSession.DESCRIPTION)
						.toString();
			values.put(Events.DESCRIPTION, descriptionNativeEvent);
			values.put(Events.EVENT_LOCATION, "");
			values.put(Events.EVENT_TIMEZONE, cal.getTimeZone().getID());
			Uri attendeesUri = null;
			// The two branches cover every SDK value, so the content URI is set before the query.
			if (android.os.Build.VERSION.SDK_INT >= 8) {
				attendeesUri = Uri
						.parse("content://com.android.calendar/events");
			} else if (android.os.Build.VERSION.SDK_INT < 8) {
				attendeesUri = Uri.parse("content://calendar/events");
			}
			// Only insert when no matching, non-deleted event already exists
			String[] proj = new String[] { "_id" };
			Cursor cursor = getContext()
					.getContentResolver()
					.query(attendeesUri,
							proj,
							Events.TITLE
									+ " = ? AND "
									+ Events.DTSTART
									+ " = ? AND "
									+ Events.DTEND
									+ " = ? AND (deleted != 1 )",
							new String[] {
									eventSession.TITLE,
									eventSession.BEGIN_DATE_TIME.getTime()
											+ "",
									eventSession.END_DATE_TIME.getTime() + "" },
							null);
			// A null cursor counts as no matching event, so the insert still goes ahead.
			if (cursor == null || cursor.getCount() == 0) {
				cr.insert(attendeesUri, values);
				uriResult = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return uriResult;
	}

	/**
	 * Loads the session dates for the current tab; the first argument is true on My Sessions. It
	 * then picks the first date for which CommonFunctions.daysBetween(now, date) is zero or more.
	 * With three dates where only the third gives 0 or more, the index becomes 2; if none
	 * qualifies it stays 0.
	 */
	void responceToList() {
		EventSessionDB eventSessionParser = new EventSessionDB(getContext());
		sessionDates = eventSessionParser.FetchAllDates((CurrentTab == 1),
				false, "");
		eventSessionParser.close();
		imgPre.setImageResource(R.drawable.prev_icon_disable);
		if (CurrentTab == 0) {
			if (sessionDates.size() > 0 && CurrDate == -1) {
				CurrDate = 0;
				int i = 0;
				for (Date date : sessionDates) {
					if (CommonFunctions.daysBetween(new Date(), date) >= 0) {
						CurrDate = i;
						break;
					}
					i++;
				}
			}
		} else if (CurrentTab == 1) {
			if (sessionDates.size() > 0 && MyCurrDate == -1) {
				MyCurrDate = 0;
				int i = 0;
				for (Date date : sessionDates) {
					if (CommonFunctions.daysBetween(new Date(), date) >= 0) {
						MyCurrDate = i;
						break;
					}
					i++;
				}
			} else if (MyCurrDate > sessionDates.size() - 1)
				MyCurrDate = sessionDates.size() - 1;
		}

		// With fewer than two days there is nothing to page forward to. BindEventSessionList later
		// resets both arrows from the final index.
		if (sessionDates.size() < 2) {
			imgNxt.setImageResource(R.drawable.next_icon_disable);

		}
	}

	@Override
	public void goSessionBind() {
		if (CurrentTab == 1)
			BindEventSessionList();
		else {
			if (adapter == null)
				BindEventSessionList();
			else
				RebindData();
		}
	}

	void getNxtSession() {
		if (CurrentTab == 0) {
			// Advances unless already on the last index. With no dates the index -1 equals size
			// minus 1, so the end-of-list alert is shown.
			if (CurrDate != sessionDates.size() - 1) {
				CurrDate++;
				BindEventSessionList();
			} else
				ShowAlert(getMessage(getContext(),
						"sessionEndNext"));
		} else {

			if (MyCurrDate != sessionDates.size() - 1) {
				MyCurrDate++;
				BindEventSessionList();
			} else
				ShowAlert(getMessage(getContext(),
						"sessionEndNext"));
		}
	}

	void getPreSession() {
		if (CurrentTab == 0) {
			if (CurrDate != 0) {
				CurrDate--;
				BindEventSessionList();
			} else
				ShowAlert(getMessage(getContext(),
						"sessionEndPrev"));
		} else {
			if (MyCurrDate != 0) {
				MyCurrDate--;
				BindEventSessionList();
			} else
				ShowAlert(getMessage(getContext(),
						"sessionEndPrev"));
		}
	}

	public void BindEventSessionList() {
		// The local CurrDate shadows the field and holds the index for the current tab.
		int CurrDate = 0;
		if (CurrentTab == 0)
			CurrDate = this.CurrDate;
		else
			CurrDate = MyCurrDate;
		if (CurrentShort == ByDate) {
			// The date bar shows only in date mode with no search, at least one date and a chosen
			// day.
			if (!HasValue(Search) && sessionDates.size() != 0
					&& CurrDate != -1)
				getView().findViewById(R.id.LLDate).setVisibility(View.VISIBLE);
			else
				getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
		}
		firstTime = false;
		// lastid is reset to -1 so the tablet highlight in bindView starts over. adapter is set to
		// null so RebindData builds a new ListAdapter, whose constructor decides from the current
		// sort whether to create the AlphabetIndexer.
		lastid = -1;
		listview.setSelectionAfterHeaderView();
		adapter = null;
		RebindData();
		if (CurrentShort == ByDate && sessionDates.size() > CurrDate
				&& CurrDate != -1) {
			TextView txtDate = (TextView) getView().findViewById(
					R.id.txtHeaderDate);
			txtDate.setText(new SimpleDateFormat("EEEE, "
					+ getCurrentDateFormat(), setLocale())
					.format(sessionDates.get(CurrDate)));
			txtDate.setTextColor(brandcolor);
		}
		refreshLastView();
		// Both arrows are re-enabled and then disabled at the ends. With 3 dates, index 2 disables
		// next and index 0 disables previous; a single date disables both.
		imgPre.setImageDrawable(GetDrawable(R.drawable.prev_icon, brandcolor));
		imgNxt.setImageDrawable(GetDrawable(R.drawable.next_icon, brandcolor));
		if (CurrDate == sessionDates.size() - 1)
			imgNxt.setImageResource(R.drawable.next_icon_disable);
		if (CurrDate == 0)
			imgPre.setImageResource(R.drawable.prev_icon_disable);
	}

	public void RebindData() {
		int CurrDate = 0;
		if (CurrentTab == 0)
			CurrDate = this.CurrDate;
		else
			CurrDate = MyCurrDate;

		if (!isTablet) {
			// On phones, while the list rather than the detail is shown, the handout and tweet
			// icons of the host screen are hidden.
			if (!inDetail() && getContext() != null) {

				getContext().findViewById(R.id.imgHandOut).setVisibility(
						View.GONE);
				getContext().findViewById(R.id.imgNewTweet).setVisibility(
						View.GONE);

			}
		}
		getView().findViewById(R.id.imgMore).setVisibility(View.VISIBLE);
		GetListParantView().setVisibility(View.VISIBLE);
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		EventSessionDB ep = new EventSessionDB(getActivity());
		// A remembered selection is dropped when that session no longer exists in the database.
		if (HasValue(LastID) && ((ep.FetchSession(LastID) == null)))
			LastID = "";
		Cursor c = null;
		// Track order only applies on tab 0. Otherwise the chosen day is passed as yyyy-MM-dd, or
		// an empty date while Search has text. An out-of-range or -1 index leaves c null, which
		// leads to the empty-list message.
		if (CurrentTab == 0 && CurrentShort == ByTrack) {
			c = ep.FetchTrackSort(Search, (CurrentTab == 1));
		} else {
			if (sessionDates.size() > CurrDate && CurrDate != -1)
				c = ep.FetchForDate(
						(HasValue(Search) ? "" : convertDateToString(
								"yyyy-MM-dd", sessionDates.get(CurrDate))),
						Search, false, (CurrentTab == 1), false, "");
		}
		ep.close();
		boolean ShowError = false;
		// The previous calendar header is removed first so that switching tabs or rebinding does
		// not stack headers.
		if (MySessionView != null)
			listview.removeHeaderView(MySessionView);
		if (CurrentTab == 0) {
			// The first bind creates the adapter; later binds go through changeCursor, which also
			// updates the indexer.
			if (adapter == null) {
				adapter = new ListAdapter(getContext(), c);
				listview.setAdapter(adapter);

			} else
				adapter.changeCursor(c);
			listview.changeCursor();
			if (Pos > 0)
				listview.setSelection(Pos);
			Pos = 0;
			if (adapter == null || adapter.getCursor() == null
					|| adapter.getCursor().getCount() < 1)
				ShowError = true;
		} else {
			// Each My Sessions row becomes a WeekSets entry holding its start, end, title, cursor
			// position and session code. The calendar replaces the list: the adapter is cleared,
			// search is hidden and the calendar is added as the only header.
			if (c == null || c.getCount() < 1) {
				ShowError = true;
			} else {
				CalendarView v = new CalendarView(getContext(), brandcolor);
				ArrayList<WeekSets> weekDatas = new ArrayList<WeekSets>();
				if (c != null && c.moveToFirst()) {
					do {
						WeekSets obj = new WeekSets();
						obj.Start = MainDB.getDate(c, "BEGIN_DATE_TIME");
						obj.End = MainDB.getDate(c, "END_DATE_TIME");
						obj.Text = MainDB.getString(c, "TITLE");
						obj.index = c.getPosition();
						obj.Tag = MainDB.getString(c, "SESSION");
						obj.isFree = false;
						weekDatas.add(obj);
					} while (c.moveToNext());
				}
				MySessionView = v.GetView();
				v.SetWeekSet(weekDatas);
				v.SetClickListner(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addview(v.getTag().toString());
						if (isTablet)
							RebindData();
					}
				});

				listview.ShowHideSearchBar(false);
				listview.SetNoItemMessage("");
				listview.setAdapter(null);
				listview.addHeaderView(MySessionView);
			}
		}

		// The message depends on the state: APP_No_Result while searching, noSession on tab 0,
		// notRegisterInSession on tab 1. On tablets addview("") clears the detail pane.
		if (ShowError) {
			String Message;
			if (HasValue(Search))
				Message = getMessage(getContext(),
						"APP_No_Result");
			else {
				if (CurrentTab == 0) {
					Message = getMessage(getContext(), "noSession");
				} else {
					Message = getMessage(getContext(),
							"notRegisterInSession");
				}
			}
			listview.ShowHideSearchBar(HasValue(Search));
			listview.SetNoItemMessage(Message);
			if (isTablet)
				addview("");
		}

	}

	void refreshLastView() {
		// Reopens the detail for LastID, or on tablets with no selection opens the first row.
		// BindEventSessionList nulls adapter and RebindData creates one only on tab 0, so after a
		// full bind of My Sessions this method does nothing.
		if (adapter != null) {
			if (HasValue(LastID))
				addview(LastID);
			else if (isTablet) {
				Cursor c = adapter.getCursor();
				if (c != null && c.moveToFirst())
					addview(MainDB.getString(c, "SESSION"));
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void addview(String event) {
		// LastID is recorded before the detail is built, so later rebinds and refreshLastView keep
		// this session selected. The second argument is true when the My Sessions tab is open.
		LastID = event;
		detail = new EventSessionDetailActivity().newInstance(HasValue(event) ? event : "",
				CurrentTab != 0);
		ShowDetailView(detail, isTablet ?
				getMessage(getContext(), "APP_Details")
				:
				getMessage(getContext(), "APP_Details"));
	}

	@Override
	public void PerformLogin() {
		// The open detail handles login first, then the base class.
		if (detail != null)
			detail.PerformLogin();
		super.PerformLogin();
	}

	@Override
	public void PerformLogout() {
		// On phones, when a detail is open on My Sessions, logging out returns to the list and
		// drops the selection. On other tabs the detail handles the logout itself.
		if (!isTablet) {
			if (inDetail()) {
				if (CurrentTab == 1) {
					ShowList(true);

					if (!isTablet) {
						if (getContext() != null) {
							getContext().findViewById(R.id.imgHandOut)
									.setVisibility(View.GONE);
							getContext().findViewById(R.id.imgNewTweet)
									.setVisibility(View.GONE);
						}
					}
					LastID = "";
					detail = null;
				} else {
					if (detail != null)
						detail.PerformLogout();
				}
			}
		}
		super.PerformLogout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for request codes 2016, 2017 or 2018 rebinds the list and reopens
		// the selection. A toast is shown for 2016 and 2017 only. The result is then passed on to
		// the detail and the base class.
		if (resultCode == Activity.RESULT_OK && (requestCode == 2016 || requestCode == 2017 || requestCode == 2018)) {
			if (requestCode != 2018) {
				Toast.makeText(getContext(),
						getMessage(getContext(), requestCode == 2017 ? "roomReservationSucc" : "appointmentSaveSucc"),
						Toast.LENGTH_LONG).show();
			}
			RebindData();
			refreshLastView();
		}
		if (detail != null)
			detail.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Existing items are cleared before the base class builds the options menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void PerformTabClick(int ParentID, int Tab) {
		super.PerformTabClick(ParentID, Tab);
	}

	@Override
	public void OnTabClick(int Tab) {
		switch (Tab) {
		case 0:
			// A real tab tap clears the search. Tapping returns to date mode, while a programmatic
			// switch keeps track mode if it was active.
			if (Tabclicked) {
				Search = "";
				listview.SetSearchText("");
			}
			responceToList();
			if (Tabclicked || CurrentShort == ByDate)
				performDateFilter();
			else
				performTrackfilter();
			break;

		case 1:
			try {
				// The condition reduces to MY_SESSION_LOGIN being true and GetUserID having no
				// value. In that case the login screen opens once, guarded by firstTime.
				if (AppSharedPref.getBoolean("MY_SESSION_LOGIN", false)&& (!AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) 
						||!HasValue(GetUserID()))) {
					if (firstTime) {
						startLoginActivityForResult();
						firstTime = false;
					}
				} else {
					// The per-event, per-user flag and an empty local table decide whether
					// GetMySessions is called for a logged-in user. The dates are reloaded and the
					// list bound in either branch; exceptions are swallowed.
					boolean WSCalled = AppSharedPref.getBoolean("MyWS"
							+ "_" + GetEventCode() + "_" + GetUserID(), false);
					MyPersonalSessionDB md = new MyPersonalSessionDB(
							getContext());
					int count = md.GetCount();
					md.close();
					if (count == 0 && !WSCalled && HasValue(GetUserID())) 
					{
						GetMySessions();
					}
					if (Tabclicked) {
						Search = "";
						listview.SetSearchText("");
					}
				}
				responceToList();
				performDateFilter();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cursor adapter for the All Sessions list with fast-scroll sections. In date mode the
	 * sections are hour labels and in track mode they are letters from an AlphabetIndexer over
	 * Track_Head.
	 */
	public class ListAdapter extends CursorAdapter implements SectionIndexer {

		/**
		 * Twenty-four labels indexed by hour of day, so section 14 is "2p".
		 */
		String[] sections = new String[] { "12a", "1a", "2a", "3a", "4a", "5a",
				"6a", "7a", "8a", "9a", "10a", "11a", "12p", "1p", "2p", "3p",
				"4p", "5p", "6p", "7p", "8p", "9p", "10p", "11p" };

		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c) {
			super(context, c, false);
			// The indexer exists only when the adapter is built on tab 0 in track mode. A null
			// cursor gives column -1.
			if (CurrentTab == 0 && CurrentShort == ByTrack) {
				mAlphabetIndexer = new AlphabetIndexer(c,
						c != null ? c.getColumnIndex("Track_Head") : -1,
						"#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			int i = 0;
			if (CurrentTab == 0 && !HasValue(Search)
					&& CurrentShort == ByDate) {
				// Falls back to the last row when no session starts at or after the section hour
				int position = 0;
				if (getCursor() != null) {
					for (i = 0; i < getCursor().getCount(); i++) {
						getCursor().moveToPosition(i);
						Date dt = convertStringToDate(
								"yyyy-MM-dd HH:mm:ss",
								getCursor().getString(
										getCursor().getColumnIndex("sortdate")));
						Calendar c = Calendar.getInstance();
						c.setTime(dt);
						int item = c.get(Calendar.HOUR_OF_DAY);
						if (item >= sectionIndex)
							return i;
						position = i;
					}
				}
				i = position;
			} else if (CurrentTab == 0 && CurrentShort == ByTrack)
				return mAlphabetIndexer.getPositionForSection(sectionIndex);
			return i;
		}

		@Override
		public int getSectionForPosition(int position) {
			return (CurrentTab == 0 && CurrentShort == ByTrack) ? mAlphabetIndexer
					.getSectionForPosition(position) : 0;
		}

		@Override
		public void changeCursor(Cursor cursor) {
			// Keeps the indexer on the same cursor as the adapter.
			if (mAlphabetIndexer != null) {
				mAlphabetIndexer.setCursor(cursor);
			}
			super.changeCursor(cursor);
		}

		@Override
		public Object[] getSections() {
			// Returns hour labels in date mode without search and letters in track mode. It
			// returns null for an empty or missing cursor and for every other state.
			if (getCursor() != null && getCursor().getCount() > 0)
				if (CurrentTab == 0 && CurrentShort == ByDate
						&& !HasValue(Search))
					return sections;
				else if (CurrentTab == 0 && CurrentShort == ByTrack)
					return mAlphabetIndexer.getSections();
			return null;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Builds a row view once and sets its font sizes; the session name is 2sp larger than
			// the other texts. bindView fills the data each time the row is reused.
			final View retView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.session_item, parent, false);
			TextView txtEventName = (TextView) retView
					.findViewById(R.id.txtEventSessionName);
			TextView txtStartTime = (TextView) retView
					.findViewById(R.id.txtStartTime);
			TextView txtTrack = (TextView) retView.findViewById(R.id.txtTrack);
			TextView txtHeader = (TextView) retView
					.findViewById(R.id.txtListHeader);
			txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize);
			txtTrack.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize);
			txtEventName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize + 2);
			retView.findViewById(R.id.imgMySessions).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View buttonView) {
							// The tag is the session code set in bindView. Non-configurable and
							// paid sessions only show alerts. The login-required check reduces to
							// MY_SESSION_LOGIN true with no user id. Otherwise membership in
							// MySessionDB is toggled with its icon and the list is rebound.
							EventSessionDB sDb = new EventSessionDB(getContext());
							EventSessions session = sDb.FetchSessionForCheckbox(buttonView
									.getTag().toString());
							sDb.close();
							if (session.CONFIGURABLE) {
								if (!session.COMPLIMENTARY)
									ShowAlert(getMessage(getContext(),
											"paidSession"));
								else {
									if (AppSharedPref.getBoolean("MY_SESSION_LOGIN", false)
											&& (!AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) 
											|| !HasValue(GetUserID())))
										ShowAlert(getMessage(getContext(),
												"sessionWithoutLogin"));
									else {
										MySessionDB sd = new MySessionDB(getContext());
										if (!session.isInMySession) {
											((ImageView) buttonView).setImageResource(R.drawable.checkmark_icon);
											sd.MySessionInsert(session.SESSION,
													false);
										} else {
											((ImageView) buttonView).setImageResource(R.drawable.uncheck);
											sd.MySessionDelete(session.SESSION);
										}
										sd.close();
										RebindData();
										// On tablets the detail is refreshed when it shows the
										// session just toggled.
										if(LastID.equalsIgnoreCase(session.SESSION) && isTablet)
											refreshLastView();
									}
								}
							} else {
								ShowAlert(getMessage(getContext(),
										"notConfigurable"));
							}
						}

					});
			retView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String SESSION = v.getTag().toString();
					// Phones open the detail on every tap. Tablets open it only when the tapped
					// row id differs from lastid, then rebind to move the highlight.
					if (!isTablet || lastid != v.getId()) {
						lastid = v.getId();
						addview(SESSION);
						if (isTablet)
							RebindData();
					}
				}
			});
			return retView;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public void bindView(View viewItem, Context context, Cursor cursor) {
			String GroupCurr, GroupLast, DateFormat = "", hourFormat;

			int pos = cursor.getPosition();
			EventSessions session = EventSessionDB.cursorToSession(cursor, EventSessionDB.ReadForList);
			TextView txtEventName = (TextView) viewItem.findViewById(R.id.txtEventSessionName);
			TextView txtStartTime = (TextView) viewItem.findViewById(R.id.txtStartTime);
			TextView txtTrack = (TextView) viewItem.findViewById(R.id.txtTrack);
			txtEventName.setText(session.TITLE.trim());
			ImageView imgMySessions = (ImageView) viewItem.findViewById(R.id.imgMySessions);
			TextView txtHeader = (TextView) viewItem.findViewById(R.id.txtListHeader);
			boolean add = false;
			if (CurrentTab == 0 && CurrentShort == ByTrack) {
				GroupCurr = MainDB.getString(cursor, "Track_Head");
				if (cursor.moveToPrevious()) {
					GroupLast = MainDB.getString(cursor, "Track_Head");
					// The cursor is moved back after reading the previous row so it stays on the
					// row being bound.
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else
					add = true;
			} else {
				if (is24HourFormat())
					hourFormat = "H";
				else
					hourFormat = "ha";
				if (!HasValue(Search))
					DateFormat = hourFormat;
				else
					DateFormat = "EEEE, "
							+ AppSharedPref.getAppDateFormat();
				GroupCurr = new SimpleDateFormat(DateFormat, setLocale())
						.format(session.BEGIN_DATE_TIME);
				if (cursor.moveToPrevious()) {
					GroupLast = new SimpleDateFormat(DateFormat, setLocale())
							.format(MainDB.getDate(cursor, "BEGIN_DATE_TIME"));
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else
					add = true;
			}
			if (add) {
				// Sessions without a track come back as "zzz" and are headed "#", matching the
				// jump-to list.
				if(GroupCurr.equals("zzz"))
					txtHeader.setText("#");
				else
					txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			} else
				txtHeader.setVisibility(View.GONE);

			int count = 0;
			int MaxBadge;
			// Tablets in portrait allow 4 badges and everything else 5. Price, PDF, badge 1 and
			// badge 2 are counted first; badges 3 to 10 appear only while the count stays below
			// the limit. For example, with the first four set and a limit of 5, only the first set
			// badge from 3 to 10 is shown.
			if (isTablet && getContext() != null &&  getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				MaxBadge = 4;
			else
				MaxBadge = 5;
			if (CurrentShort != ByTrack) {
				if (!session.COMPLIMENTARY&& !session.isLocalyCreated) {
					viewItem.findViewById(R.id.imgPrice).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgPrice).setVisibility(View.GONE);
				if (session.HANDOUT_ICON) {
					viewItem.findViewById(R.id.imgPDF).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgPDF).setVisibility(View.GONE);
				if (session.BADGE1) {
					viewItem.findViewById(R.id.imgBadge1).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge1).setVisibility(View.GONE);
				if (session.BADGE2) {
					viewItem.findViewById(R.id.imgBadge2).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge2).setVisibility(View.GONE);
				if (count < MaxBadge && session.BADGE3) {
					viewItem.findViewById(R.id.imgBadge3).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge3).setVisibility(View.GONE);
				if (count < MaxBadge && session.BADGE4) {
					viewItem.findViewById(R.id.imgBadge4).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge4).setVisibility(View.GONE);
				if (count < MaxBadge && session.BADGE5) {
					viewItem.findViewById(R.id.imgBadge5).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge5).setVisibility(View.GONE);
				if (count < MaxBadge && session.BADGE6) {
					viewItem.findViewById(R.id.imgBadge6).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge6).setVisibility(View.GONE);
				if (count < MaxBadge && session.BADGE7) {
					viewItem.findViewById(R.id.imgBadge7).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge7).setVisibility(View.GONE);
				if (count < MaxBadge && session.BADGE8) {
					viewItem.findViewById(R.id.imgBadge8).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge8).setVisibility(View.GONE);
				if (count < MaxBadge && session.BADGE9) {
					viewItem.findViewById(R.id.imgBadge9).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge9).setVisibility(View.GONE);
				if (count < MaxBadge && session.BADGE10) {
					viewItem.findViewById(R.id.imgBadge10).setVisibility(View.VISIBLE);
					count++;
				} else
					viewItem.findViewById(R.id.imgBadge10).setVisibility(View.GONE);
			}
			// The location is shown when it has text and either date mode has no badges, or a
			// tablet in landscape is in track mode.
			if (HasValue(session.LOCATION)
					&& (count == 0 && CurrentShort == ByDate
					|| (isTablet &&
							CurrentShort == ByTrack && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE))
					) {
				txtTrack.setText(", " + session.LOCATION);
				txtTrack.setVisibility(View.VISIBLE);
			} else
				txtTrack.setVisibility(View.GONE);

			if (session.isInMySession) { 
				imgMySessions.setImageDrawable(GetDrawable(R.drawable.checkmark_icon,brandcolor));
			} else
				imgMySessions.setImageResource(R.drawable.uncheck);
			
			// My Sessions hides the checkbox and marks the in-memory session as included.
			if (CurrentTab == 1) {
				imgMySessions.setVisibility(View.GONE);
				session.isInMySession = true;
			} else {
				imgMySessions.setVisibility(View.VISIBLE);
			}
					
			imgMySessions.setFocusable(false);
			imgMySessions.setTag(session.SESSION);

			// Track mode spans several days, so the start gets the date as well as the hour.
			txtStartTime
					.setText(convertDateToString(CurrentShort == ByTrack ? getCurrentDateFormat() + " "
							+ getCurrentHourFormat(): getCurrentHourFormat(),session.BEGIN_DATE_TIME)
							+ " - "
							+ convertDateToString(getCurrentHourFormat(),
									session.END_DATE_TIME));
			viewItem.setTag(session.SESSION);
			// Row ids are offset by 500; onSaveInstanceState subtracts it again
			viewItem.setId(pos + 500);
			if (isTablet) {
				// Recycled rows are reset to transparent first. A row is highlighted when nothing
				// has been selected yet (the first bound row then claims lastid), when its id
				// equals lastid, or when it matches LastID before any row has claimed lastid.
				viewItem.setBackgroundColor(Color.TRANSPARENT);
				if ((!HasValue(LastID) && lastid == -1)
						|| (lastid == viewItem.getId())
						|| (HasValue(LastID)
								&& session.SESSION.equalsIgnoreCase(LastID) && lastid == -1)) {
					setBackgroundColor(viewItem, R.color.Blue);
					lastid = viewItem.getId();
				}
			}
		}
	}
}
