/*
 * Main screen of the app: a side menu of modules read from the menu table, a list pane and a
 * detail pane each driven by its own TabStacker, and an event mode. The shared "EventCode"
 * preference marks event mode; while it is set, a footer of event tabs replaces plain module
 * screens and the event's colour themes the header. A menu choice goes SelectModule → SetFragment
 * → ShowListFragment, which checks login and membership, leaves any event and loads the fragment.
 * Entering an event goes getEventInfoFromServer → goNxt → ResetTheme and ShowEventFooter →
 * SwitchEventTab. The screen also handles push broadcasts, login and profile results, the
 * event-update prompt and timer, and the points animation.
 */
package com.lanleza;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanleza.Adapter.MenuAdapter;
import com.lanleza.Connect.NewConnectHome;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.Databases.MemberMessagesDB;
import com.lanleza.Directory.NewMemDirectory;
import com.lanleza.Events.EventInfoActivity;
import com.lanleza.Events.EventMoreActivity;
import com.lanleza.Events.EventSessionActivity;
import com.lanleza.Events.EventSplashLoad;
import com.lanleza.Events.EventTrackActivity;
import com.lanleza.Events.ExhibitorsListActivity;
import com.lanleza.Events.NewEventsActivity;
import com.lanleza.Events.NewLocatorDetail;
import com.lanleza.Events.SpeakersListActivity;
import com.lanleza.GameZone.GameList;
import com.lanleza.Help.HelpFragment;
import com.lanleza.Home.DashboardT2;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.LocatorModule.LocatorActivity;
import com.lanleza.Member.LoginActivity;
import com.lanleza.Member.UserProfile;
import com.lanleza.Member.UserProfile_NBA;
import com.lanleza.MemberLocator.MemberLocator;
import com.lanleza.News.GetLocalNewsDetails;
import com.lanleza.News.GetNewsDetails;
import com.lanleza.ResourceLibrary.ResourceLibActivity;
import com.lanleza.Social.DashboardSocialActivity;
import com.lanleza.TabStacker.FragmentInfo;
import com.lanleza.TabStacker.TabStacker;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.BaseTabFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.Item;
import com.lanleza.utility.MainFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeScreen extends BaseActivity {

	/**
	 * Static, so they point at the panes of whichever HomeScreen was created last.
	 */
	public static LinearLayout LLTabList, LLTabDetail;
	/**
	 * These names are both the TabStacker tab keys and the footer views' tags.
	 */
	public static final String TAB_INFO = "TAB_INFO", TAB_SESSION = "TAB_SESSION",
			TAB_TRACK = "TAB_TRACK", TAB_SPEAKER = "TAB_SPEAKER",
			TAB_EXHIBITOR = "TAB_EXHIBITOR", TAB_CONNECT = "TAB_CONNECT",
			TAB_MORE = "TAB_MORE";
	public TabStacker mTabStacker, mTabStacker_Detail;
	public List<Item> Menu = new ArrayList<Item>();
	public MenuAdapter mAdapter;
	/**
	 * -1 when the current module has no row in the menu.
	 */
	public int mActivePosition = -1;
	public int currentPos = -1;
	/**
	 * The screen last loaded into the list pane; getCurrentFragment falls back to it when the
	 * current tab stack is empty.
	 */
	public MainFragment mf;
	public BaseTabFragment events;
	public boolean StopAdd = true;

	private LinearLayout LLMenu, LLEventFooter;
	private ListView mList;
	/**
	 * A menu item that needed a login, replayed in onActivityResult if the login returns
	 * RESULT_OK.
	 */
	private Item PendingItem;
	private AlertDialog EventUpdatePopup;
	private Handler mHandler = new Handler();
	/**
	 * 15 × 60 × 1000 = 900000 ms between event update checks.
	 */
	private final long EVENT_UPDATE_INTERVAL = 15 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.HomeInstance = this;
		setContentView(R.layout.home_screen);

		LLTabList = (LinearLayout) findViewById(R.id.LLTabList);
		LLTabDetail = (LinearLayout) findViewById(R.id.LLTabDetail);
		LLMenu = (LinearLayout) findViewById(R.id.LLMenu);
		LLEventFooter = (LinearLayout) findViewById(R.id.LLEventFooter);
		mList = (ListView) findViewById(R.id.listMenu);
		// Both stackers share one fragment manager but each targets its own pane container.
		mTabStacker = new TabStacker(getSupportFragmentManager(), R.id.LLTabList);
		mTabStacker_Detail = new TabStacker(getSupportFragmentManager(), R.id.LLTabDetail);

		((TextView) findViewById(R.id.back)).setText(getMessage(this, "APP_Back"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.imgMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowHideMenu(LLMenu.getVisibility() != View.VISIBLE);
			}
		});

		mAdapter = new MenuAdapter(this, Menu);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item it = (Item) parent.getItemAtPosition(position);
				if (it == null)
					return;
				ShowHideMenu(false);
				// On tablets, module 3 opens the event list as a dialog on top instead of
				// replacing the list pane.
				if (isTablet && it.mModule == 3)
					OpenEventPopup(it);
				else {
					SelectModule(it.mModule);
					SetFragment(it);
				}
			}
		});

		// The event code is cleared before ResetTheme so the first theme and menu are the
		// organisation's.
		AppSharedPref.putString("EventCode", "");
		// ResetTheme ends in RefreshMenu, so Menu is already filled when OpenFromNotification
		// looks up items below.
		ResetTheme();
		new AppAdvertisement().Inisialize(this, null, mList);

		// The overload taking RECEIVER_NOT_EXPORTED exists only from API 33. The action is
		// suffixed with the package name.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(PushReceiver, new IntentFilter("GCM_MESSAGE"
					+ getPackageName()), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(PushReceiver, new IntentFilter("GCM_MESSAGE"
					+ getPackageName()));

		// A notification intent decides the first screen; otherwise the dashboard opens.
		if (!OpenFromNotification(getIntent()))
			ShowDashboard();
		UpdateUserDevice(CommonFunctions.HasValue(GetUserID()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later intents are routed the same way, but the current screen stays if they name
		// nothing.
		OpenFromNotification(intent);
	}

	@Override
	protected void onDestroy() {
		// The timer and receiver are stopped first so neither reaches this activity after it is
		// destroyed.
		mHandler.removeCallbacks(EventUpdateJob);
		unregisterReceiver(PushReceiver);
		// Cleared only if no newer HomeScreen has replaced this one.
		if (Constants.HomeInstance == this)
			Constants.HomeInstance = null;
		super.onDestroy();
	}

	private BroadcastReceiver PushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The menu badge is refreshed, then the alert type is handed to the top fragment if it
			// is attached.
			showAlertCount();
			MainFragment current = getCurrentFragment();
			if (current != null && current.isAdded())
				current.onPushNotificationReceive(intent.getStringExtra("AlertType"));
		}
	};

	/** Opens the module a notification (or the splash) asks for. */
	private boolean OpenFromNotification(Intent intent) {
		// Returns false when nothing was opened, so the caller can show the dashboard instead.
		if (intent == null || intent.getExtras() == null
				|| intent.getExtras().get("Module") == null)
			return false;
		int Module;
		try {
			// The extra may be stored as a number or as text; toString and parse accept both.
			// Non-numeric text returns false.
			Module = Integer.parseInt(intent.getExtras().get("Module").toString());
		} catch (NumberFormatException e) {
			return false;
		}
		String AlertType = intent.getStringExtra("AlertType");
		String USERID = intent.getStringExtra("USERID");
		String MEETING = intent.getStringExtra("MEETING");
		// Module 3 with a meeting code jumps straight into that event, bypassing the menu lookup.
		if (Module == 3 && CommonFunctions.HasValue(MEETING)) {
			getEventInfoFromServer(MEETING, false);
			return true;
		}
		// A module without a visible menu row is ignored.
		Item it = GetMenuItem(Module);
		if (it == null)
			return false;
		SelectModule(Module);
		// Modules 2 and 14 open prefilled from the notification; a CONNECT_REQ alert selects 2 for
		// NewConnectHome, anything else selects 1.
		if (Module == 2)
			ShowListFragment(new AlertActivity().newInstance(USERID, AlertType), it);
		else if (Module == 14)
			ShowListFragment(new NewConnectHome().newInstance(
					"CONNECT_REQ".equalsIgnoreCase(AlertType) ? 2 : 1, USERID), it);
		else
			SetFragment(it);
		return true;
	}

	private Item GetMenuItem(int Module) {
		// The first row with the module wins.
		for (Item it : Menu)
			if (it.mModule == Module)
				return it;
		return null;
	}

	private Item GetMenuItem(String ModuleName) {
		for (Item it : Menu)
			if (it.mModuleName.equalsIgnoreCase(ModuleName))
				return it;
		return null;
	}

	/** Rebuilds the side menu from the main menu table. */
	public void RefreshMenu() {
		// Rows marked invisible are skipped. Module 11 (the login screen) is hidden when signed
		// in, and 13 (the profile) when signed out.
		Menu.clear();
		boolean isLogin = CommonFunctions.HasValue(GetUserID());
		MainMenuDB mdb = new MainMenuDB(this);
		Cursor c = mdb.Fetch();
		if (c != null && c.getCount() > 0) {
			do {
				if (!MainDB.getBoolean(c, "IS_VISIBLE"))
					continue;
				int Module = MainDB.getInt(c, "MODULE");
				if ((Module == 11 && isLogin) || (Module == 13 && !isLogin))
					continue;
				Menu.add(new Item(MainDB.getString(c, "TITLE"), MainDB
						.getString(c, "ICON_PATH"), Module, MainDB.getString(c,
						"MODULE_NAME"), MainDB.getString(c, "URL")));
			} while (c.moveToNext());
		}
		mdb.cursorDeactivate(c);
		mdb.close();
		mAdapter.setItems(Menu);
		// Selecting again recomputes the highlighted row for the rebuilt list.
		SelectModule(BaseActivity.CurrentModule);
		showAlertCount();
	}

	private void ShowHideMenu(boolean show) {
		if (show) {
			// The adapter is rebound before showing so the rows and counts are current.
			mAdapter.Rebind();
			LLMenu.setVisibility(View.VISIBLE);
			LLMenu.bringToFront();
		} else
			LLMenu.setVisibility(View.GONE);
	}

	/** Marks the module as current and highlights its menu row. */
	public void SelectModule(int module) {
		BaseActivity.CurrentModule = module;
		// If no row matches, the position becomes -1, but CurrentModuleName keeps its previous
		// value.
		mActivePosition = -1;
		for (int i = 0; i < Menu.size(); i++) {
			if (Menu.get(i).mModule == module) {
				mActivePosition = i;
				BaseActivity.CurrentModuleName = Menu.get(i).mModuleName;
				break;
			}
		}
		mAdapter.setActivePosition(mActivePosition);
	}

	/** Shows the screen of a menu module. */
	public void SetFragment(Item it) {
		// A pending update prompt belongs to the previous screen.
		HideEventUpdatePopup();
		switch (it.mModule) {
		case 2:
			ShowListFragment(new AlertActivity(), it);
			break;
		case 3:
			ShowListFragment(new NewEventsActivity(), it);
			break;
		case 5:
			ShowListFragment(new OrganizationMoreActivity().newInstance(it.mModuleName), it);
			break;
		case 6:
			ShowListFragment(new DashboardSocialActivity(), it);
			break;
		case 7:
			ShowListFragment(new GetNewsDetails(), it);
			break;
		case 8:
			ShowListFragment(new NewMemDirectory(), it);
			break;
		case 9:
			ShowListFragment(new Locator(), it);
			break;
		case 10:
			ShowListFragment(new OrganizationSettingActivity(), it);
			break;
		case 11:
			// Login and profile are activities; their results come back as 2013 and 2014 in
			// onActivityResult.
			startActivityForResult(new Intent(this, LoginActivity.class), 2013);
			break;
		case 12:
			ShowListFragment(new HelpFragment(), it);
			break;
		case 13:
			Intent intent = new Intent(this, "NBA".equalsIgnoreCase(Constants.Org_Prefix)
					? UserProfile_NBA.class : UserProfile.class);
			intent.putExtra("HeaderText", it.mTitle);
			startActivityForResult(intent, 2014);
			break;
		case 14:
			ShowListFragment(new NewConnectHome().newInstance(0, ""), it);
			break;
		case 26:
			ShowListFragment(new GameList(), it);
			break;
		case 29:
			ShowListFragment(new MemberLocator(), it);
			break;
		case 30:
			// For module 30 the row's URL is used as the meeting code of the event to open.
			getEventInfoFromServer(it.mURL, false);
			break;
		case 33:
			ShowListFragment(new GetLocalNewsDetails(), it);
			break;
		default:
			// Other modules are matched by name; failing that, a URL opens a web view, and
			// otherwise the dashboard is shown.
			if ("EVENT_LOCATOR".equalsIgnoreCase(it.mModuleName))
				ShowListFragment(new LocatorActivity(), it);
			else if ("RESOURCE_LIB".equalsIgnoreCase(it.mModuleName))
				ShowListFragment(new ResourceLibActivity(), it);
			else if ("ORG_INFO".equalsIgnoreCase(it.mModuleName))
				ShowListFragment(new OrganizationInfoList(), it);
			else if (CommonFunctions.HasValue(it.mURL))
				ShowListFragment(new ShowWebViewActivity().newInstance(it.mURL, it.mTitle), it);
			else
				ShowDashboard();
			break;
		}
	}

	/** Event calendar as a popup on tablets. */
	public void OpenEventPopup(Item it) {
		SelectModule(it.mModule);
		new NewEventsActivity().show(getSupportFragmentManager(), "Events");
	}

	/** The first screen: the dashboard. */
	public void ShowDashboard() {
		SelectModule(0);
		// Set after SelectModule, which leaves the name unchanged when module 0 has no menu row.
		BaseActivity.CurrentModuleName = "HOME";
		DashboardT2 dashboard = new DashboardT2();
		dashboard.Header = getOrg("ORG_NAME_MASTER");
		// With a null item, the login and membership checks below are skipped.
		ShowListFragment(dashboard, null);
	}

	private void ShowListFragment(MainFragment f, Item it) {
		if (it != null) {
			// The login check comes first. Without a user ID, the item is parked and login starts.
			if ((f.isLoginRestrictedModule || f.isMemberRestrictedModule)
					&& !CommonFunctions.HasValue(GetUserID())) {
				PendingItem = it;
				startActivityForResult(new Intent(this, LoginActivity.class), 2013);
				return;
			}
			// A signed-in user with SECURITY of 1 or less, or an unreadable value (read as 0),
			// gets the join dialog instead.
			if (f.isMemberRestrictedModule && GetUserSecurity() <= 1) {
				ShowMemberAlert();
				return;
			}
			f.Header = it.mTitle;
		}
		// Any open event is left before loading, which clears both tab stacks, the footer and the
		// event theme.
		LeaveEvent();
		ResetListDetailWidth();
		LLTabDetail.removeAllViews();
		LLTabDetail.setVisibility(View.GONE);
		LLTabList.setVisibility(View.VISIBLE);
		ResetButton();
		mf = f;
		LoadFragment(R.id.LLTabList, f);
	}

	private String GetUserField(String Column) {
		UserInfoParser p = new UserInfoParser(this);
		String s = p.getString(Column);
		p.close();
		return s;
	}

	private int GetUserSecurity() {
		try {
			// Integer.parseInt throws NumberFormatException for null or empty text too, so those
			// also give 0.
			return Integer.parseInt(GetUserField("SECURITY"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A member-only module asked by a signed-in guest: the join dialog that a locked list row shows. */
	private void ShowMemberAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getMessage(this, "MemberAlert"));
		final String JoinUrl = getOrg("USER_JOIN_URL");
		// A join value without "http" is shown as the message, or the default text when it is
		// empty. A link instead gets OK/Cancel, and OK opens it with the member's ENID put into
		// both placeholders.
		if (!CommonFunctions.HasValue(JoinUrl) || !JoinUrl.contains("http")) {
			builder.setMessage(CommonFunctions.HasValue(JoinUrl) ? JoinUrl : getMessage(this, "memberOnlyResource"));
			builder.setNeutralButton(getMessage(this, "APP_OK"), null);
		} else {
			builder.setPositiveButton(getMessage(this, "APP_OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String ENID = GetUserField("ENID");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JoinUrl.replace("[ENID]", ENID).replace("U_S_E_R_I_D", ENID))));
				}
			});
			builder.setNegativeButton(getMessage(this, "APP_Cancel"), null);
			builder.setMessage(getMessage(this, "joinMemberMsg"));
		}
		builder.show();
	}

	private void LeaveEvent() {
		// Stops the update timer and prompt, empties both tab stacks and switches them to the
		// empty tab.
		mHandler.removeCallbacks(EventUpdateJob);
		HideEventUpdatePopup();
		mTabStacker.clearAllTabStack();
		mTabStacker_Detail.clearAllTabStack();
		mTabStacker.switchToTab("");
		mTabStacker_Detail.switchToTab("");
		// Theme and menu are rebuilt only when an event was actually open.
		if (CommonFunctions.HasValue(GetEventCode())) {
			AppSharedPref.putString("EventCode", "");
			ResetTheme();
		}
		LLEventFooter.setVisibility(View.GONE);
		findViewById(R.id.flipEventAdd).setVisibility(View.GONE);
	}

	/** Enters an event (or shows a non-meeting event's detail when isLocator). */
	public void goNxt(NewEventInfo event, boolean isLocator) {
		// Events without a meeting code are ignored.
		if (event == null || !CommonFunctions.HasValue(event.MEETING_CODE))
			return;
		if (isLocator) {
			NewLocatorDetail detail = new NewLocatorDetail().newInstance(event);
			// A non-meeting event only shows its detail without entering event mode. On phones it
			// opens inside the events screen if that screen is attached.
			if (events != null && events.isAdded() && !isTablet)
				events.ShowDetailView(detail, event.TITLE);
			else
				ShowListFragment(detail, null);
			return;
		}
		// The old list fragment is captured before the stacks are cleared, then the whole back
		// stack is popped and the fragment removed, with state loss allowed.
		Fragment old = getSupportFragmentManager().findFragmentById(R.id.LLTabList);
		LeaveEvent();
		getSupportFragmentManager().popBackStackImmediate(null,
				android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (old != null && old.isAdded())
			getSupportFragmentManager().beginTransaction().remove(old)
					.commitAllowingStateLoss();

		// The event's code and flags are saved before the theme and the footer tabs below are
		// built for it.
		AppSharedPref.putString("EventCode", event.MEETING_CODE);
		AppSharedPref.putBoolean("isREGInEvent", event.IS_REG);
		NewEventInfoParser eip = new NewEventInfoParser(this);
		AppSharedPref.putBoolean("MY_SESSION_LOGIN", eip.isVisible(event.MEETING_CODE, "MY_SESSION_LOGIN"));
		eip.close();
		ResetTheme();
		ResetListDetailWidth();
		LLTabDetail.setVisibility(View.GONE);
		LLTabList.setVisibility(View.VISIBLE);
		ShowEventFooter();

		// An event with a full portrait banner opens the splash screen on top.
		if (CommonFunctions.HasValue(event.FULL_BANNER_PORT))
			startActivity(new Intent(this, EventSplashLoad.class));

		// Cached data under "<code>_EVENT" decides the GetInfo flag: true when nothing is cached.
		// mf is the first tab's fragment, set by ShowEventFooter through SwitchEventTab.
		boolean hasData = CommonFunctions.HasValue(AppSharedPref.getString(
				event.MEETING_CODE + "_EVENT", ""));
		if (mf instanceof BaseEventDetailFragment)
			((BaseEventDetailFragment) mf).GetInfo(this, !hasData);
	}

	private List<String> GetEventTabs() {
		List<String> tabs = new ArrayList<String>();
		NewEventInfoParser ep = new NewEventInfoParser(this);
		String code = GetEventCode();
		// Info is always first and More always last, and sessions bring the tracks tab with them.
		tabs.add(TAB_INFO);
		if (ep.isVisible(code, "DISPLAY_SESSIONS")) {
			tabs.add(TAB_SESSION);
			tabs.add(TAB_TRACK);
		}
		if (ep.isVisible(code, "DISPLAY_SPEAKERS"))
			tabs.add(TAB_SPEAKER);
		if (ep.isVisible(code, "DISPLAY_EXBS"))
			tabs.add(TAB_EXHIBITOR);
		if (ep.isVisible(code, "DISPLAY_CONNECT") && isConnectLicenced())
			tabs.add(TAB_CONNECT);
		ep.close();
		tabs.add(TAB_MORE);
		// At most 7 tabs are possible (all flags set and Connect licensed). On phones, dropping
		// Speakers leaves 6.
		if (!isTablet && tabs.size() > 6)
			tabs.remove(TAB_SPEAKER);
		return tabs;
	}

	/** Speakers move from the footer into the event's More list when the footer is full. */
	public boolean isSpeakerinMore() {
		NewEventInfoParser ep = new NewEventInfoParser(this);
		boolean visible = ep.isVisible(GetEventCode(), "DISPLAY_SPEAKERS");
		ep.close();
		// True only when speakers are enabled but the footer had no room for them.
		return visible && !GetEventTabs().contains(TAB_SPEAKER);
	}

	private void ShowEventFooter() {
		LLEventFooter.removeAllViews();
		LLEventFooter.setBackgroundColor(Constants.Eventbrandcolor);
		for (final String tab : GetEventTabs()) {
			TextView tvTab = new TextView(this);
			// The tag lets SwitchEventTab find and highlight this tab.
			tvTab.setTag(tab);
			tvTab.setText(GetEventTabTitle(tab));
			tvTab.setGravity(Gravity.CENTER);
			tvTab.setTextColor(Color.WHITE);
			tvTab.setSingleLine(true);
			tvTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 16 : 11);
			tvTab.setCompoundDrawablesWithIntrinsicBounds(0, GetEventTabIcon(tab), 0, 0);
			int padd = CommonFunctions.convertDpToPixel(4, this);
			tvTab.setPadding(0, padd, 0, padd);
			tvTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SwitchEventTab(tab);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the footer.
			LLEventFooter.addView(tvTab, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		LLEventFooter.setVisibility(View.VISIBLE);
		// The first tab is always TAB_INFO, so entering an event opens its information.
		SwitchEventTab(GetEventTabs().get(0));
	}

	private String GetEventTabTitle(String tab) {
		if (tab.equals(TAB_SESSION))
			return getMessage(this, "APP_Sessions");
		if (tab.equals(TAB_TRACK))
			return getMessage(this, "APP_Tracks");
		if (tab.equals(TAB_SPEAKER))
			return getMessage(this, "APP_Speakers");
		if (tab.equals(TAB_EXHIBITOR))
			return getMessage(this, "APP_Exhibitors");
		if (tab.equals(TAB_CONNECT)) {
			// The Connect tab takes its title from the menu table's CONNECT row.
			MainMenuDB mdb = new MainMenuDB(this);
			String name = mdb.FetchName("CONNECT");
			mdb.close();
			return name;
		}
		if (tab.equals(TAB_MORE))
			return getMessage(this, "APP_More");
		// Any other name, TAB_INFO included, gets the Information title.
		return getMessage(this, "APP_Information");
	}

	private int GetEventTabIcon(String tab) {
		if (tab.equals(TAB_SESSION))
			return R.drawable.calender_add;
		if (tab.equals(TAB_TRACK))
			return R.drawable.ic_event_sort;
		if (tab.equals(TAB_SPEAKER))
			return R.drawable.speak_icon;
		if (tab.equals(TAB_EXHIBITOR))
			return R.drawable.map_ico;
		if (tab.equals(TAB_CONNECT))
			return R.drawable.messages;
		if (tab.equals(TAB_MORE))
			return R.drawable.event_more_sel;
		return R.drawable.event_info;
	}

	private MainFragment GetEventTabFragment(String tab) {
		if (tab.equals(TAB_SESSION))
			return new EventSessionActivity().newInstance(false);
		if (tab.equals(TAB_TRACK))
			return new EventTrackActivity();
		if (tab.equals(TAB_SPEAKER))
			return new SpeakersListActivity();
		if (tab.equals(TAB_EXHIBITOR))
			return new ExhibitorsListActivity();
		if (tab.equals(TAB_CONNECT))
			return new NewConnectHome().newInstance();
		if (tab.equals(TAB_MORE))
			return new EventMoreActivity();
		return new EventInfoActivity();
	}

	/** Shows the stack of an event footer tab, creating its first screen when empty. */
	public void SwitchEventTab(String tab) {
		ResetButtonExceptMenu();
		// Both panes switch to the same tab name so the detail pane shows that tab's own stack.
		mTabStacker_Detail.switchToTab(tab);
		mTabStacker.switchToTab(tab);
		// A tab's root screen is created only on the first visit; later visits return to the stack
		// as it was left.
		if (mTabStacker.getCurrentTabSize() < 1) {
			MainFragment f = GetEventTabFragment(tab);
			f.Header = GetEventTabTitle(tab);
			mTabStacker.addFragment(f, null);
		}
		mf = getCurrentFragment();
		if (mf != null && mf.isAdded()) {
			mf.setHeader(mf.Header);
			mf.ShowButtons();
		}
		for (int i = 0; i < LLEventFooter.getChildCount(); i++) {
			View v = LLEventFooter.getChildAt(i);
			// The chosen tab gets a 60-alpha black shade; the others are cleared.
			v.setBackgroundColor(tab.equals(v.getTag()) ? Color.argb(60, 0, 0, 0) : Color.TRANSPARENT);
		}
	}

	/** The fragment on top of the list pane. */
	private MainFragment getCurrentFragment() {
		// Top of the current tab's stack if it is a MainFragment, otherwise mf (for example on the
		// empty tab outside events).
		ArrayList<FragmentInfo> stack = mTabStacker.mStacks.get(mTabStacker.getCurrentTabName());
		if (stack != null && stack.size() > 0 && stack.get(stack.size() - 1).mFragment instanceof MainFragment)
			return (MainFragment) stack.get(stack.size() - 1).mFragment;
		return mf;
	}

	/** Downloads one event's record, then enters it. */
	public void getEventInfoFromServer(final String EventCode, boolean Refresh) {
		NewEventInfoParser ep = new NewEventInfoParser(this);
		NewEventInfo event = ep.getEventFromMeetingCode(EventCode);
		ep.close();
		// Without Refresh, a locally stored event opens at once without any network call. "NONE"
		// meeting types open as locator details.
		if (!Refresh && event != null && CommonFunctions.HasValue(event.MEETING_CODE)) {
			goNxt(event, "NONE".equalsIgnoreCase(event.MEET_TYPE));
			return;
		}
		if (!CommonFunctions.checkNetworkRechability(this)) {
			ShowAlert(getMessage(this, "internetUnavailable"));
			return;
		}
		// The callback looks the event up locally again after the request; if it is still missing,
		// a noRecord alert is shown.
		WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "",
				new RunnableResponce() {
					@Override
					public void run() {
						NewEventInfoParser ep = new NewEventInfoParser(HomeScreen.this);
						NewEventInfo event = ep.getEventFromMeetingCode(EventCode);
						ep.close();
						if (event != null && CommonFunctions.HasValue(event.MEETING_CODE))
							goNxt(event, "NONE".equalsIgnoreCase(event.MEET_TYPE));
						else
							ShowAlert(getMessage(HomeScreen.this, "noRecord"));
					}
				}, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetEvents),
				"TO_DELETE=0,MEETING_CODE=" + EventCode, "");
		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		req.SetdatabaseObj(new NewEventInfoParser(this));
		WSResponce ws = new WSResponce(this);
		ws.AddRequest(req);
		ws.Start();
	}

	/** Downloads the member's alerts, refreshes the badge and runs the callback. */
	public void getUserAlerts(final RunnableResponce callback) {
		if (!CommonFunctions.checkNetworkRechability(this)) {
			// When offline, the callback runs at once without a response.
			if (callback != null)
				callback.run();
			return;
		}
		MemberMessagesDB mdb = new MemberMessagesDB(this);
		String LastDate = mdb.GetLastUpdateDate();
		WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "",
				new RunnableResponce() {
					@Override
					public void run() {
						showAlertCount();
						if (callback != null) {
							// The request's response and success flag are copied into the caller's
							// callback before it runs.
							callback.SetResponce(Response);
							callback.SetSuccess(isSuccess);
							callback.run();
						}
					}
				}, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.GetMemberAlerts),
				CommonFunctions.HasValue(LastDate) ? "LAST_UPDATED>" + LastDate : "",
				CommonFunctions.getMemberAlertParam(Build.DEVICE, "", "", GetUserID()));
		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		req.SetdatabaseObj(mdb);
		WSResponce ws = new WSResponce(this);
		ws.AddRequest(req);
		ws.StartInBackGround();
	}

	public void showAlertCount() {
		if (mAdapter != null)
			mAdapter.Rebind();
	}

	/** Records a user activity (survey, handout, tweet) that may earn game points. */
	public void InsertUserActivity(String ItemID, String Type, String SubCode,
			String HandoutType, final OnCompletelistner listner) {
		// Without a signed-in user nothing is sent and the listener is not called.
		if (!CommonFunctions.HasValue(GetUserID()))
			return;
		if (!CommonFunctions.checkNetworkRechability(this)) {
			// When offline, the listener still gets onComplete, though nothing was recorded.
			if (listner != null)
				listner.onComplete();
			return;
		}
		WSRequest req = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "",
				new RunnableResponce() {
					@Override
					public void run() {
						String Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
						// A RESPONSE starting with "success" carries the points, which
						// AddPointForAnimation parses.
						if (CommonFunctions.convertStringToLowerCase(Points).startsWith("success"))
							AddPointForAnimation(Points);
						if (listner != null) {
							if (isSuccess)
								listner.onComplete();
							else
								listner.onFail();
						}
					}
				}, WSResponce.METHOD_POST);
		String param = CommonFunctions.getAppAnalyticsParam(Type, HandoutType,
				GetEventCode(), SubCode, "ACTIVITY", ItemID,
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
						+ "|Android", GetUserID());
		req.AddParameters("request body", CommonFunctions.getRequestBody(
				getString(R.string.InsertUserActivity), "", "", param));
		req.SetUploadJsonResponce(true);
		WSResponce ws = new WSResponce(this);
		ws.AddRequest(req);
		ws.StartInBackGround();
	}

	public void InsertActivity(String Type, String ItemID, String SubCode,
			String HandoutType, OnCompletelistner listner) {
		// Only reorders the first two arguments for InsertUserActivity.
		InsertUserActivity(ItemID, Type, SubCode, HandoutType, listner);
	}

	/** Sends the device's push token and language to the organisation's server. */
	public void UpdateUserDevice(boolean hasUser) {
		// The push token is read from the cached "RegistrationID" file. Without a token, or when
		// offline, nothing is sent.
		String Token = CommonFunctions.ReadMessageFromFile(CommonFunctions
				.GetExternalCatcheFilePath("RegistrationID", this));
		if (!CommonFunctions.HasValue(Token)
				|| !CommonFunctions.checkNetworkRechability(this))
			return;
		WSRequest req = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "",
				null, WSResponce.METHOD_POST);
		String param = CommonFunctions.getUserDeviceParam(Token.trim(),
				Build.DEVICE + "|Android", AppSharedPref.getAppLanguage(),
				hasUser ? GetUserID() : "");
		req.AddParameters("request body", CommonFunctions.getRequestBody(
				getString(R.string.UpdateUserDevice), "", "", param));
		req.SetUploadJsonResponce(true);
		WSResponce ws = new WSResponce(this);
		ws.AddRequest(req);
		ws.StartInBackGround();
	}

	/** Shows the points won ("success|points") rising over the screen. */
	public void AddPointForAnimation(String Points) {
		if (!CommonFunctions.HasValue(Points))
			return;
		// For example, "success|25" gives 25 and shows "+25 Points". Text without a "|", a
		// non-number or a value of 0 or less shows nothing.
		String value = Points.contains("|") ? Points.substring(Points.lastIndexOf("|") + 1).trim() : "";
		int points;
		try {
			points = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return;
		}
		if (points <= 0)
			return;
		final FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
		final TextView tvPoints = new TextView(this);
		tvPoints.setText("+" + points + " " + getMessage(this, "APP_Points"));
		tvPoints.setTextColor(Color.WHITE);
		tvPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		tvPoints.setGravity(Gravity.CENTER);
		int padd = CommonFunctions.convertDpToPixel(10, this);
		tvPoints.setPadding(padd, padd, padd, padd);
		tvPoints.setBackgroundColor(Constants.brandcolor);
		content.addView(tvPoints, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		AnimationSet anim = new AnimationSet(true);
		// The label rises by 40% of the parent's height while fading out over 2 seconds.
		anim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -0.4f));
		anim.addAnimation(new AlphaAnimation(1, 0));
		anim.setDuration(2000);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted so it runs after the animation callback returns, not inside
				// it.
				content.post(new Runnable() {
					@Override
					public void run() {
						content.removeView(tvPoints);
					}
				});
			}
		});
		tvPoints.startAnimation(anim);
	}

	/** Asks to download the event data that changed on the server. */
	public void ShowEventUpdatePopup() {
		// Only one prompt is shown at a time.
		if (EventUpdatePopup != null && EventUpdatePopup.isShowing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getMessage(this, "alertTitle"));
		builder.setMessage(getMessage(this, "downloadEventData"));
		builder.setPositiveButton(getMessage(this, "APP_Yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainFragment current = getCurrentFragment();
						// Yes forces a full reload, but only when the top screen is an event
						// detail.
						if (current instanceof BaseEventDetailFragment)
							((BaseEventDetailFragment) current).GetInfo(HomeScreen.this, true);
					}
				});
		builder.setNegativeButton(getMessage(this, "APP_No"), null);
		EventUpdatePopup = builder.show();
	}

	public void HideEventUpdatePopup() {
		if (EventUpdatePopup != null && EventUpdatePopup.isShowing())
			EventUpdatePopup.dismiss();
		// Cleared so the next show builds a new dialog.
		EventUpdatePopup = null;
	}

	/** Checks the event for server changes again after a while. */
	public void StartEventUpdateJob() {
		// Earlier posts are removed first, so at most one check is ever pending.
		mHandler.removeCallbacks(EventUpdateJob);
		mHandler.postDelayed(EventUpdateJob, EVENT_UPDATE_INTERVAL);
	}

	private Runnable EventUpdateJob = new Runnable() {
		@Override
		public void run() {
			MainFragment current = getCurrentFragment();
			// The check runs only if an event is still open and its detail screen is attached;
			// otherwise it does nothing.
			if (CommonFunctions.HasValue(GetEventCode())
					&& current instanceof BaseEventDetailFragment && current.isAdded())
				((BaseEventDetailFragment) current).GetInfo(HomeScreen.this, false);
		}
	};

	public boolean isFromEventMoreModule() {
		return TAB_MORE.equals(mTabStacker.getCurrentTabName());
	}

	public boolean shouldShowBackButton() {
		// Only on phones, inside an event, when the current module is not 30.
		return !isTablet && CommonFunctions.HasValue(GetEventCode())
				&& BaseActivity.CurrentModule != 30;
	}

	public boolean isNextDay(String Key) {
		// True when the stored day differs from today or nothing is stored.
		return !AppSharedPref.getString(Key, "").equals(GetToday());
	}

	public void storeCurrentDay(String Key) {
		AppSharedPref.putString(Key, GetToday());
	}

	private String GetToday() {
		Calendar c = Calendar.getInstance();
		// Year and day-of-year joined by a dash, so the value changes at local midnight.
		return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
	}

	public void ShowBackButton() {
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.imgMenu).setVisibility(View.GONE);
	}

	public void ShowMenuButton() {
		findViewById(R.id.back).setVisibility(View.GONE);
		findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
	}

	public void ResetButton() {
		ResetButtonExceptMenu();
		ShowMenuButton();
	}

	/** Hides the header's screen-specific buttons; the back/menu button stays as it is. */
	public void ResetButtonExceptMenu() {
		int[] ids = { R.id.imgShare, R.id.imgRefresh, R.id.imgFilter,
				R.id.imgFloorMap, R.id.imgHandOut, R.id.imgNewTweet,
				R.id.imgOpenApp, R.id.imgCapture, R.id.imgMoreHeader,
				R.id.imgEdit, R.id.imgSave, R.id.imgCancel, R.id.LLMessages,
				R.id.LLSaved };
		// Every id must exist in the layout, since findViewById's result is used without a null
		// check.
		for (int id : ids)
			findViewById(id).setVisibility(View.GONE);
	}

	/** Gives the list and detail panes back their full size (after the tablet 50/50 view). */
	public void ResetListDetailWidth() {
		LLTabList.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The detail pane stays anchored to the right edge so a later tablet split can narrow it
		// in place.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		LLTabDetail.setLayoutParams(lp);
		LLTabList.setBackgroundResource(0);
		LLTabDetail.setBackgroundResource(0);
	}

	/** Applies the organisation's (or the open event's) colours. */
	public void ResetTheme() {
		Constants.brandcolor = getBrandColor();
		// Outside events the event colour equals the brand colour. Inside one, EVENT_COLOR is
		// used, falling back to the brand colour.
		Constants.Eventbrandcolor = Constants.brandcolor;
		if (CommonFunctions.HasValue(GetEventCode())) {
			NewEventInfoParser ep = new NewEventInfoParser(this);
			Constants.Eventbrandcolor = CommonFunctions.GetColor(
					ep.getString(GetEventCode(), "EVENT_COLOR"), Constants.brandcolor);
			ep.close();
		}
		Constants.EventImagecolor = Constants.Eventbrandcolor;
		changeTheme();
		findViewById(R.id.LLHeader).setBackgroundColor(
				CommonFunctions.HasValue(GetEventCode()) ? Constants.Eventbrandcolor
						: Constants.brandcolor);
		LLEventFooter.setBackgroundColor(Constants.Eventbrandcolor);
		LLMenu.setBackgroundColor(getMenuBgColor());
		mAdapter.ChangeColor(getMenuSelectorColor());
		// Every theme reset also rebuilds the menu.
		RefreshMenu();
	}

	@Override
	public void onBackPressed() {
		// Back closes the menu first, then lets the top fragment handle it.
		if (LLMenu.getVisibility() == View.VISIBLE) {
			ShowHideMenu(false);
			return;
		}
		MainFragment current = getCurrentFragment();
		if (current != null && current.isAdded() && current.performBack())
			return;
		// Inside an event (except module 30), phones go back to the Events module; tablets, or a
		// menu with no EVENTS row, go to the dashboard.
		if (CommonFunctions.HasValue(GetEventCode()) && BaseActivity.CurrentModule != 30) {
			Item it = GetMenuItem("EVENTS");
			if (it != null && !isTablet) {
				SelectModule(it.mModule);
				SetFragment(it);
			} else
				ShowDashboard();
			return;
		}
		// Any other screen goes to the dashboard, and only the dashboard lets the default back
		// close the activity.
		if (!(mf instanceof DashboardT2)) {
			ShowDashboard();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes with bits above the low 16 come from fragments through the support
		// FragmentActivity, which super.onActivityResult has already delivered.
		if ((requestCode >> 16) != 0)
			return;
		if (requestCode == 2013 || requestCode == 2014) {
			// Login or profile changes alter which of modules 11 and 13 are listed, so the menu is
			// rebuilt.
			RefreshMenu();
			// A successful login opens the parked item. Any other result drops it and passes the
			// result to the current fragment.
			if (requestCode == 2013 && resultCode == RESULT_OK && PendingItem != null) {
				Item it = PendingItem;
				PendingItem = null;
				SelectModule(it.mModule);
				SetFragment(it);
				return;
			}
			PendingItem = null;
		}
		MainFragment current = getCurrentFragment();
		if (current != null && current.isAdded())
			current.onActivityResult(requestCode, resultCode, data);
	}
}
