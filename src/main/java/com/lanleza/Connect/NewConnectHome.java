/*
 * Shows the Connect screen as a searchable indexed list with a detail pane beside it, for the
 * user's contacts, event attendees, messages or connection requests. onViewCreated wires the list
 * and reads the arguments, then PerformLoginLogout either shows a reason why access is refused or
 * builds tabs through SetView, which always ends in Rebind. Rebind picks a cursor by the shared
 * fields inRequest, CurrentTab, FromEvent and Search, then creates or reuses the ContactAdapter
 * and opens a detail through addview. Tab clicks, searches, back presses and answered requests all
 * clear part of this state and call Rebind again.
 */
package com.lanleza.Connect;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lanleza.Adapter.ContactAdapter;
import com.lanleza.AppSharedPref;
import com.lanleza.Databases.ConnectAttendeesDB;
import com.lanleza.Databases.ConnectContactsDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.Member.NewMemberProfile;
import com.lanleza.R;
import com.lanleza.utility.BaseConnectDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.IndexableListView;
import com.lanleza.utility.SearchListner;

public class NewConnectHome extends BaseConnectDetailFragment implements
		OnClickListener {
	private LinearLayout LLTab;
	private ContactAdapter adapter;
	private LinearLayout LLTitle;
	private boolean isAuthorized = true;
	private IndexableListView list;
	private Requests popup;
	/**
	 * The request button lives in the activity's layout (R.id.LLMessages), not in this fragment's
	 * view, so it is shown and hidden by hand here and in onDestroy.
	 */
	private View LLRequest;
	/**
	 * Static, so it is shared by every instance; false lets OnTabClick call callConnectWS, and
	 * performOncreate calls it only when true.
	 */
	public static boolean WSCalled = false;
	private boolean FromEvent;
	private boolean inRequest = false;
	/**
	 * Current search text; Rebind passes it to every database query, and changing it drops the
	 * adapter so the list is rebuilt.
	 */
	private String Search = "";
	private boolean prevOptOutValue = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the inherited flag is already true while the base class
		// creates itself.
		is5050View = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// In the fragment lifecycle this runs after onCreateView and onViewCreated, so saved
		// values replace the ones read from the arguments.
		if (savedInstanceState != null) {
			FromEvent = savedInstanceState.getBoolean("FromEvent");
			inRequest = savedInstanceState.getBoolean("inRequest");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle arg0) {
		arg0.putBoolean("FromEvent", FromEvent);
		arg0.putBoolean("inRequest", inRequest);
		super.onSaveInstanceState(arg0);
	}

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		FromEvent = getArguments() != null ? getArguments().getBoolean(
				"FromEvent") : false;
		SubModule = FromEvent ? "Connect" : "";
		View view = inflater.inflate(R.layout.connect_main, null);

		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		ChangeFontSize = false;
		// Ads are on for the event screen or on any phone; only a tablet outside an event hides
		// them. The same rule is repeated in onViewCreated and ShowButtons.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent
				|| !isTablet);
		detail = null;
		return view;
	}

	/**
	 * Sets the arguments on this same object and returns it rather than building a new fragment;
	 * event mode starts on the first list with no selected user.
	 */
	public NewConnectHome newInstance() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("FromEvent", true);
		bundle.putInt("CurrentList", 0);
		bundle.putString("USERID", "");
		setArguments(bundle);
		return this;
	}

	/**
	 * CurrentList picks the starting view in onViewCreated: 2 opens requests, 1 the messages tab,
	 * any other value the default tab; USERID becomes the preselected LastID.
	 */
	public NewConnectHome newInstance(int CurrentList, String USERID) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("FromEvent", false);
		bundle.putInt("CurrentList", CurrentList);
		bundle.putString("USERID", USERID);
		setArguments(bundle);
		return this;

	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SetDefaultHeader();
		prevOptOutValue = isOptOut();
		LLRequest = getActivity().findViewById(R.id.LLMessages);
		LLTab = (LinearLayout) view.findViewById(R.id.LLTab);
		LLTitle = (LinearLayout) view.findViewById(R.id.LLTitle);
		// Called before the list is configured, so login handling is started even if the later
		// setup fails.
		startLoginActivityForResult();
		list = (IndexableListView) view.findViewById(R.id.indexList);
		list.SetSearchMessage(getMessage(getContext(), "enterSomething"));
		list.SetSearchHint(getMessage(getContext(), "APP_Search"));
		if (isTablet) {
			list.setLayoutParams(Titleparam);
		} else {
			list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		list.setVerticalFadingEdgeEnabled(false);
		list.setFastScrollEnabled(true);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setSearchListner(new SearchListner() {

			@Override
			public void onSearch(String search, boolean clear) {
				// Identical text in any letter case is ignored; otherwise the adapter is dropped
				// so Rebind builds a fresh one for the new cursor.
				if (!Search.equalsIgnoreCase(search)) {
					Search = search;
					adapter = null;
					Rebind();
				}
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// On a phone in request mode rows are not opened here; the adapter's own controls
				// and refreshAfterAnswer handle them.
				if (!inRequest || isTablet)
					if (adapter != null && adapter.getCursor() != null) {
						Cursor c = adapter.getCursor();
						int pos = c.getPosition();
						// The list position is one ahead of the cursor row, so a tap at position 3
						// reads cursor row 2.
						c.moveToPosition(arg2 - 1);
						String ID = "";
						// Message rows (Type 1) are keyed by USERID; contact, attendee and request
						// rows by ID.
						if (adapter.Type == 1) {
							ID = MainDB.getString(c, "USERID");

						} else
							ID = MainDB.getString(c, "ID");

						// On a tablet a second tap on the row already shown does nothing; on a
						// phone each tap opens the detail.
						if (!(isTablet && LastID.equalsIgnoreCase(ID))) {
							LastID = ID;
							if (adapter.Type == 1) {
								addview(LastID,
										MainDB.getString(c, "FULL_NAME"), false);

							} else if (adapter instanceof ContactAdapter) {
								addview(LastID,
										getMessage(getContext(),
												"APP_Profile"),
										MainDB.getBoolean(c,
												"IS_COMPANY_RECORD"));
							}
							adapter.SetSelection(arg2 + 500 - 1, LastID);
							// The cursor is returned to where it was so the adapter's own reads
							// are not disturbed.
							c.moveToPosition(pos);
						}
					}
			}
		});
		if (isTablet) {
			LLTitle.removeAllViews();
			LLTitle.addView(addTitle(Header));
			LLTitle.addView(addVerticleLine());
		}
		if (this.getArguments() != null) {
			FromEvent = this.getArguments().getBoolean("FromEvent");
			AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent
					|| !isTablet);
			LastID = this.getArguments().getString("USERID");
			int CurrentList = this.getArguments().getInt("CurrentList");
			// Request mode starts on the Received tab; CurrentList 1 starts on the messages tab.
			if (CurrentList == 2) {
				inRequest = true;
				CurrentTab = 0;
			} else if (CurrentList == 1) {
				CurrentTab = 1;
			}
		}
		LLRequest.setOnClickListener(this);
		WSCalled = false;
		PerformLoginLogout();

	}

	void SetDefaultHeader() {
		MainMenuDB mdb = new MainMenuDB(getContext());
		// The menu database name for CONNECT is used when present, else the literal Connect;
		// FetchName runs twice for this check.
		Header = CommonFunctions.HasValue(mdb.FetchName("CONNECT")) ? mdb
				.FetchName("CONNECT") : "Connect";
		// An event whose Connect section is hidden shows the attendees title instead.
		if (!isEventConnectVisible() && FromEvent)
			Header = getMessage(getContext(), "APP_Attendees");
		mdb.close();
		setHeader(Header);
	}

	@Override
	public void PerformLoginLogout() {
		if (getContext() == null)
			return;
		// Access is refused when no user ID exists, when an event user is not registered, or when
		// a non-event user has opted out; the message key below is chosen in the same order, so a
		// logged-in, opted-out user outside an event sees optOutForConnect.
		if (!CommonFunctions.HasValue(GetUserID())
				|| (FromEvent && !isREGInEvent())
				|| (!FromEvent && isOptOut())) {
			String Message = "";
			SetDefaultHeader();
			if (!FromEvent)
				ShowMenuButton();
			if (!CommonFunctions.HasValue(GetUserID())) {
				Message = "ConnectLoginRequire";
			} else if (!isREGInEvent() && FromEvent) {
				Message = "NotRegInSession";
			} else if (!FromEvent && isOptOut()) {
				Message = "optOutForConnect";
			}
			isAuthorized = false;
			is5050View = false;
			inRequest = false;
			// -1 means no tab chosen; SetView and Rebind treat it like the first tab.
			CurrentTab = -1;
			LastID = "";
			HomeScreen.LLTabDetail.setVisibility(View.GONE);
			if (isTablet) {
				getHomeInstance().ResetListDetailWidth();
			}
			list.SetNoItemMessage(getMessage(getContext(), Message));
			list.ShowHideSearchBar(false);
			list.setFastScrollEnabled(false);

			adapter = null;
			LLTab.removeAllViews();
			LLRequest.setVisibility(View.GONE);
			if (LLTitle != null)
				LLTitle.setVisibility(View.GONE);
			return;
		}
		is5050View = true;
		isAuthorized = true;
		WSCalled = false;
		// Only an event user can reach here while opted out, because opting out refuses access
		// outside an event; such a user is forced onto the first tab.
		if (isOptOut())
			CurrentTab = 0;
		if (!FromEvent)
			LLRequest.setVisibility(View.VISIBLE);
		if (LLTitle != null)
			LLTitle.setVisibility(View.VISIBLE);
		list.setFastScrollEnabled(true);
		Set5050View();
		SetView();
	}

	void SetView() {
		LLTab.removeAllViews();
		// Request mode shows Received/Sent tabs; otherwise contacts or attendees plus Messages; an
		// event with Connect hidden gets no tabs and goes straight to tab 0.
		if (inRequest) {
			AddTab(R.id.LLTab,
					getMessage(getContext(), "APP_Tab_Received"),
					CurrentTab == 0 || CurrentTab == -1);
			AddTab(R.id.LLTab, getMessage(getContext(), "APP_Tab_Sent"),
					CurrentTab == 1);
		} else if (!FromEvent || (FromEvent && isEventConnectVisible())) {
			AddTab(R.id.LLTab,
					FromEvent ? getMessage(getContext(),
							"APP_Tab_AllAttendees") : getMessage(
							getContext(), "APP_Tab_MyContacts"),
					CurrentTab == 0 || CurrentTab == -1);
			AddTab(R.id.LLTab,
					getMessage(getContext(), "APP_Tab_Messages"),
					CurrentTab == 1 );
		} else if (FromEvent
				&& (!isSpecificFooterVisible("DISPLAY_CONNECT")
						|| !isConnectLicenced() || isOptOut())) {
			OnTabClick(0);
		}
		if (isTablet)
			LLTab.setPadding(CommonFunctions.convertDpToPixel((float) 1.0,
					getContext()), 0, CommonFunctions.convertDpToPixel(
					(float) 1.0, getContext()), 0);
		Rebind();
	}

	public void updateCount() {
		((HomeScreen) getContext()).showAlertCount();
		RequestsDB rdb = new RequestsDB(getContext());
		int Requests = rdb.GetRequestCount();
		rdb.close();
		MessagesDB mdb = new MessagesDB(getContext());
		int messages = mdb.GetNewMessageCount(GetEventCode());
		mdb.close();
		// The message badge goes on the second tab and is skipped while phone request tabs are
		// showing.
		if (LLTab.getChildCount() > 0 && (!inRequest || FromEvent))
			ShowCount(LLTab, 1, messages);
		// The request badge shows a number only when at least one request exists and never on the
		// event screen.
		if (Requests > 0 && !FromEvent) {
			((TextView) LLRequest.findViewById(R.id.txtCount)).setText(""
					+ Requests);
			LLRequest.findViewById(R.id.txtCount).setVisibility(View.VISIBLE);
		} else
			LLRequest.findViewById(R.id.txtCount).setVisibility(View.GONE);
		getHomeInstance().showAlertCount();
	}

	public boolean performBack() {
		boolean succ = false;
		// When access is refused, back is not handled here and false is returned.
		if (isAuthorized) {
			succ = super.performBack();
			if (!isTablet) {
				detail = null;
				LastID = "";
			}
			if (succ && !inRequest && !FromEvent)
				LLRequest.setVisibility(View.VISIBLE);
			else if (!succ && inRequest && !isTablet) {
				inRequest = false;
				CurrentTab = LLTab.getChildCount() > 0 ? -1 : 1;
				Header = "";
				adapter = null;
				SetView();
				SetDefaultHeader();
				ShowMenuButton();
				succ = true;
				if (!FromEvent)
					LLRequest.setVisibility(View.VISIBLE);
			} else if (!succ && !isTablet) {
				detail = null;
			}
			updateCount();
		}
		return succ;
	}

	void SetDefaultVIew() {

		detail = null;
		if (isTablet) {
			Header = getMessage(getContext(), "APP_Contacts");
			setHeader(Header);
		} else
			SetDefaultHeader();

		if (!FromEvent || isTablet)
			ShowMenuButton();
		if (!FromEvent)
			LLRequest.setVisibility(View.VISIBLE);
	}

	/**
	 * Refreshes from the server only when a call was already made, forcing a reload with the first
	 * flag true.
	 */
	public void performOncreate() {
		if (WSCalled)
			callConnectWS(true, false);
	}

	void addview(String ID, String Header, boolean isCompany) {
		if (!isTablet)
			LLRequest.setVisibility(View.GONE);
		LastID = ID;
		// The messages tab opens a MessageDetail; other tabs open a member profile tagged by
		// whether an event code exists; an empty ID passes null, which clears the detail pane.
		if (inMessage())
			ShowDetailView(CommonFunctions.HasValue(ID) ? new MessageDetail()
					.newInstance(ID) : null, Header);
		else
			ShowDetailView(CommonFunctions.HasValue(ID) ? new NewMemberProfile()
					.newInstance(
							ID,
							isCompany,
							CommonFunctions.HasValue(GetEventCode()) ? "EVENT_CONNECT"
									: "LEFT_CONNECT") : null,
					Header);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LLMessages:
			// A tablet shows requests in a Requests dialog; a phone switches the list itself into
			// request mode and fetches requests from the server.
			if (isTablet) {
				popup = new Requests();
				popup.show(getActivity().getSupportFragmentManager(), "dialog");

			} else {
				inRequest = true;
				LastID = "";
				detail = null;
				adapter = null;
				Header = getMessage(getContext(), "APP_Request");
				setHeader(Header);
				CurrentTab = -1;
				SetView();
				GetReqFromServer(null);

			}

			break;
		}
	}

	void performShowHideViews() {
		LLRequest.setVisibility(View.GONE);
		ShowBackButtonInBoth();
	}

	@Override
	public void PerformLogin() {
		if (isTablet)
			detail = null;
		PerformLoginLogout();
		super.PerformLogin();
	}

	@Override
	public void goEventBind() {
		PerformLoginLogout();
		super.goEventBind();
	}

	@Override
	public void PerformLogout() {
		PerformLoginLogout();
		super.PerformLogout();
	}

	boolean inMessage() {
		// On a tablet requests live in the popup, so tab 1 there always means messages even if
		// inRequest is set.
		return CurrentTab == 1 && (!inRequest || isTablet);
	}

	/**
	 * Given to the adapter to run after a request is answered: it reloads local data and, for the
	 * contacts type, calls the server again.
	 */
	RunnableResponce refreshAfterAnswer = new RunnableResponce() {

		@Override
		public void run() {
			Rebind();
			if (adapter != null)
				callConnectWS(adapter.Type == 0, false);
			super.run();
		}
	};

	public void Rebind() {

		// A visible request dialog is refreshed alongside the list.
		if (popup != null && popup.isVisible())
			popup.Rebind();
		try {

			Cursor c;
			String Name = "";
			if (inMessage()) {
				MessagesDB cdb = new MessagesDB(getContext());

				c = cdb.getConnectMessageList(Search, FromEvent);

			} else {
				if (inRequest && !isTablet) {
					RequestsDB cdb = new RequestsDB(getContext());
					c = cdb.GetRequests(CurrentTab == 1, Search);
				} else if (FromEvent) {
					ConnectAttendeesDB cdb = new ConnectAttendeesDB(
							getContext());
					c = cdb.Search(Search, false);
				} else {
					ConnectContactsDB ccdb = new ConnectContactsDB(
							getContext());
					c = ccdb.getAllContactsList(Search);
				}
			}
			list.SetNoItemMessage("");
			list.ShowHideSearchBar(true);
			// A new adapter is built when none exists or its cursor is empty, and only when access
			// to the event list is allowed; its Type is 1 for messages, 2 for requests, 0
			// otherwise.
			if ((adapter == null || adapter.getCursor() == null
					|| adapter.getCursor().getCount() == 0)
					&& (!FromEvent || (isREGInEvent() && FromEvent))) {
				adapter = new ContactAdapter(getContext(), c, brandcolor);
				adapter.ChangeType(inMessage() ? 1 : inRequest ? 2 : 0);
				adapter.SetisReceiveReq(CurrentTab == 0 ? true : false);
				adapter.SetRunnableResponce(refreshAfterAnswer);
				list.setAdapter(adapter);
			} else {
				// An existing message adapter just takes the new cursor; other types also get the
				// tab's received flag and the refresh callback again.
				if (adapter.Type != 1) {
					adapter.SetisReceiveReq(CurrentTab == 0 ? true : false);
					adapter.SetRunnableResponce(refreshAfterAnswer);
				}
				adapter.changeCursor(c);
			}
			// Empty results show a search-specific message when text was entered, else the access
			// reason in the same order as PerformLoginLogout, and drop the adapter so the next
			// call rebuilds it.
			if (!(c != null && c.getCount() > 0 && (!FromEvent || (isREGInEvent() && FromEvent)))) {
				list.ShowHideSearchBar(CommonFunctions.HasValue(Search));
				String message = getMessage(getContext(), "noRecord");
				if (!CommonFunctions.HasValue(GetUserID())) {
					message = getMessage(getContext(),
							"ConnectLoginRequire");
				} else if (!isREGInEvent() && FromEvent) {
					message = getMessage(getContext(), "NotRegInSession");
				} else if (!FromEvent && isOptOut()) {
					message = getMessage(getContext(), "optOutForConnect");
				}
				list.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(
						getContext(), "APP_No_Result") : message);
				list.setFastScrollEnabled(true);
				adapter = null;

				// On a tablet an empty list also clears the detail pane through addview with an
				// empty ID.
				if (isTablet)
					if (CurrentTab == 1)
						addview(
								"",
								getMessage(getContext(),
										"APP_Message_Details"), false);
					else
						addview("", getMessage(getContext(), "APP_Profile"),
								false);
			} else {

				c.moveToFirst();
				{
					// Only when no detail is open: the saved LastID is used, or on a tablet the
					// first row, so a tablet always shows a detail while a phone waits for a tap.
					if (detail == null) {
						String ID = "";

						if (CommonFunctions.HasValue(LastID))
							ID = LastID;
						else if (isTablet) {
							if (inMessage()) {
								LastID = MainDB.getString(c, "USERID");
								Name = MainDB.getString(c, "FULL_NAME");
							} else
								LastID = MainDB.getString(c, "ID");
							ID = LastID;
						}

						// Request rows are never opened automatically.
						if (CommonFunctions.HasValue(ID) && !inRequest)
							if (inMessage()) {

								addview(ID, Name, false);

							} else
								addview(ID,
										getMessage(getContext(),
												"APP_Profile"),
										MainDB.getBoolean(c,
												"IS_COMPANY_RECORD"));
						adapter.SetSelection(ID);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateCount();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void OnTabClick(int Tab) {
		if (inRequest)
			performShowHideViews();
		// Dropping the adapter makes Rebind build one with the new tab's type.
		adapter = null;
		switch (Tab) {
		case 0:
			// A real tab click clears the selection; the first tab also clears WSCalled so the
			// server is called again below.
			if (Tabclicked) {
				LastID = "";
				detail = null;
				WSCalled = false;
			}
			break;
		case 1:
			if (Tabclicked) {
				LastID = "";
				detail = null;
			}
			break;
		default:
			break;
		}
		// An empty header, as left by performBack, is restored before the tablet title is updated.
		if (!CommonFunctions.HasValue(Header)) {
			if (isTablet) {
				Header = getMessage(getContext(), "APP_Contacts");
				setHeader(Header);
			} else
				SetDefaultHeader();
		}
		if (isTablet)
			if (LLTitle.getChildCount() > 0) {
				((TextView) LLTitle.findViewById(R.id.tvTitle)).setText(Header);
				HomeScreen.LLTabDetail.setVisibility(View.VISIBLE);
			}
		if (list != null) {
			// Switching tabs always clears the search box before reloading.
			Search = "";
			list.SetSearchText(Search);
			Rebind();
		}
		if (!WSCalled)
			callConnectWS(false, false);

		super.OnTabClick(Tab);
	}

	/**
	 * Also stores the current value, so a second call returns false until opt-out changes again.
	 */
	private boolean isOptOutChanged() {
		boolean isChanged = prevOptOutValue != isOptOut();
		prevOptOutValue = isOptOut();
		return isChanged;
	}

	@Override
	public void onResume() {
		// A change of opt-out made while the screen was away rebuilds the whole view as if after
		// login or logout.
		if (isOptOutChanged()) {
			Tabclicked = true;
			SetDefaultHeader();
			PerformLoginLogout();
		}
		super.onResume();
	}

	@Override
	public void toggleEventButtons() {
		super.toggleEventButtons();
		// An empty current tab name means no tab is open, so the menu button is shown.
		if (getHomeInstance().mTabStacker.getCurrentTabName()
				.equalsIgnoreCase("")) {
			getHomeInstance().ShowMenuButton();
		}
	}

	@Override
	public void ShowButtons() {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent
				|| !isTablet);
		super.ShowButtons();

	}

	@Override
	public void onDestroy() {
		// The request button is an activity view, so on a tablet it is hidden here or it would
		// stay on screen after this fragment is gone.
		if (isTablet)
			getActivity().findViewById(R.id.LLMessages).setVisibility(
					View.GONE);
		super.onDestroy();
	}
}
