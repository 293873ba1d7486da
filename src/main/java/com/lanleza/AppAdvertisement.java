/*
 * Fetches sponsor banner records from the web service and shows the qualifying ones as images,
 * either in a CustomViewFlipper or in a popup window. Inisialize must run first: it stores the
 * host screen, the list and its header view, and sends a smart-sync request whose callback calls
 * GetAdsFromServer when the stored sync date is stale or the "Ads" cache file is absent. Every ads
 * fetch returns through the getfromServer callback, which parses the list, may record the sync
 * date and cache the list in memory, and then calls AddAds. The ShowAds overloads choose the data
 * source. AddAds filters the records into views and hands off to the popup or to startFlipping.
 * The fields StopAdd, flipAdd, sponsorshipData and AddType carry state between these steps.
 */
package com.lanleza;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanleza.Databases.OrganzationController;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.bean.GetSponsorshipData;
import com.lanleza.parser.GetSponsorshipDataParser;
import com.lanleza.parser.GetSynkDate;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.CustomViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AppAdvertisement {
	/**
	 * In-memory cache of parsed lists; only the key "App" is read or written here, so it holds the
	 * app-wide list once it has been loaded.
	 */
	private HashMap<String, List<GetSponsorshipData>> map = new HashMap<String, List<GetSponsorshipData>>();
	public CustomViewFlipper flipAdd;
	private Handler mhandler = new Handler();
	private Timer timer = new Timer();
	private DisplayImageOptions options;
	private List<GetSponsorshipData> sponsorshipData = new ArrayList<GetSponsorshipData>();
	/**
	 * Starts true, so nothing is shown until a ShowAds overload clears it; stopAdd sets it back to
	 * true.
	 */
	private boolean StopAdd = true;
	private HomeScreen act;
	/**
	 * Display mode taken from the image type of a qualifying record: 0 for "fix", 1 for "rnd", 2
	 * for "rot". The last qualifying record in AddAds wins, and startFlipping reads the value.
	 */
	private int AddType;
	private String SubModule = "";
	private String SubCode = "";
	/**
	 * Set only at the end of Inisialize, so GetInstance returns null before the first call.
	 */
	private static AppAdvertisement instance;

	private PopupWindow pwAds;

	public static AppAdvertisement GetInstance() {
		return instance;
	}

	/**
	 * Returns this so the call can be chained. While a popup is set, AddAds shows the ads in the
	 * popup instead of starting the flipper.
	 */
	public AppAdvertisement setPopupWindow(PopupWindow pwAds) {
		this.pwAds = pwAds;
		return this;
	}

	public void Inisialize(HomeScreen c, View MenuAds, ListView mList) {
		act = c;
		this.MenuAds = MenuAds;
		this.mList = mList;
		WSResponce WS = new WSResponce(c);
		WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData",
				"SMK_SPONSORS", new RunnableResponce() {

					@Override
					public void run() {

						if (CommonFunctions.HasValue(Response)) {
							GetSynkDate obj = new GetSynkDate(Response);
							String dateSPONSORS = obj.GetDate("SPONSORS");
							String reDownloadDate = obj
									.GetReDownloadDate("SPONSORS");
							String lastDateSponsors = AppSharedPref
									.getString("SPONSORS");
							// Stays false unless both the stored date and the re-download date are
							// present and compareDate ranks the stored date first.
							boolean isDownload = false;

							// check re-download data date.
							if (CommonFunctions.HasValue(lastDateSponsors)
									&& CommonFunctions
											.HasValue(reDownloadDate)) {
								if (CommonFunctions.compareDate(
										lastDateSponsors, reDownloadDate) < 0)
									isDownload = true;
								else
									isDownload = false;
							}

							// Defaults to true, so a missing server date or a missing stored date
							// forces a fetch.
							boolean isSync = true;
							if (CommonFunctions.HasValue(dateSPONSORS)
									&& CommonFunctions
											.HasValue(lastDateSponsors)) {
								if (CommonFunctions.compareDate(
										lastDateSponsors, dateSPONSORS) < 0)
									isSync = true;
								else
									isSync = false;
							}
							if (isSync
									|| !CommonFunctions.GetCatcheFilePath(
											"Ads", act).exists()
									|| isDownload) {
								// return whichever is latest data date or
								// re-download data date
								if (CommonFunctions.HasValue(dateSPONSORS)
										&& CommonFunctions
												.HasValue(reDownloadDate)) {
									if (CommonFunctions.compareDate(
											dateSPONSORS, reDownloadDate) < 0) {
										dateSPONSORS = reDownloadDate;
									}
								}
								// The chosen date rides on the callback object. getfromServer
								// saves it as "SPONSORS" only after a non-empty response, so a
								// failed fetch leaves the old date and the check repeats next
								// time.
								getfromServer.object = dateSPONSORS;
								// Empty module and event code request the app-wide list.
								GetAdsFromServer("", "");
							}

						}
					}
				}, WSResponce.METHOD_POST);
		String params = CommonFunctions.getSmartSyncParam("");
		String requestBody = CommonFunctions.getRequestBody(
				c.getString(R.string.GetSmartSync), "", params);

		wreqL.AddParameters("request body", requestBody);
		wreqL.SetUploadJsonResponce(true);
		WS.AddRequest(wreqL);
		WS.Start();
		// Assigned after the request has been queued, so GetInstance returns this object from here
		// on.
		instance = this;
	}

	/**
	 * Reads the cache file named from the stored EventCode via GetEventCode(), not from the
	 * EventCode argument. If that file is empty, sponsorshipData keeps its previous list.
	 */
	public void ShowAds(CustomViewFlipper flipAddView, String EventCode,
			String SubModule, String SubCode) {
		StopAdd = false;
		flipAdd = flipAddView;
		this.SubModule = SubModule;
		this.SubCode = SubCode;
		String response = CommonFunctions.ReadMessageFromFile(CommonFunctions
				.GetCatcheFilePath(GetEventCode() + "_ImageSub", act));
		if (CommonFunctions.HasValue(response)) {
			GetSponsorshipDataParser getSponsorshipDataParser = new GetSponsorshipDataParser(
					response);
			sponsorshipData = getSponsorshipDataParser.GetList();
		}
		AddAds();
	}

	/**
	 * Always fetches from the server for the given event. With showAds false the list is still
	 * loaded, but AddAds draws nothing because StopAdd is true.
	 */
	public void ShowAds(CustomViewFlipper flipAddView, String EventCode,
			String SubModule, String SubCode, boolean showAds) {
		StopAdd = !showAds;
		flipAdd = flipAddView;
		this.SubModule = SubModule;
		this.SubCode = SubCode;

		GetAdsFromServer("Event", EventCode);

	}

	public void ShowAds(CustomViewFlipper flipAddView) {
		ShowAds(flipAddView, "");
	}

	/**
	 * Uses three sources in order: the memory map, then the "Ads" file if daysBetween reports less
	 * than one day since SPONSORSLAST, and otherwise the server.
	 */
	public void ShowAds(CustomViewFlipper flipAddView, String SubCode) {
		StopAdd = false;
		flipAdd = flipAddView;
		SubModule = "";
		this.SubCode = SubCode;

		if (map.get("App") != null && map.get("App").size() != 0) {
			sponsorshipData = map.get("App");
			AddAds();
		} else if (CommonFunctions.daysBetween(
				new Date(AppSharedPref.getLong("SPONSORSLAST")), new Date()) < 1) {
			GetSponsorshipDataParser getSponsorshipDataParser = new GetSponsorshipDataParser(
					CommonFunctions.ReadMessageFromFile(CommonFunctions
							.GetCatcheFilePath("Ads", act)));
			sponsorshipData = getSponsorshipDataParser.GetList();
			// Storing the file result under "App" lets later calls skip reading the file.
			map.put("App", sponsorshipData);
			AddAds();
		} else {
			GetAdsFromServer("", "");
		}
	}

	/**
	 * One callback is shared by every ads fetch, so its object field holds the sync date set by
	 * Inisialize for the request that follows.
	 */
	RunnableResponce getfromServer = new RunnableResponce() {

		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				GetSponsorshipDataParser getSponsorshipDataParser = new GetSponsorshipDataParser(
						Response);
				sponsorshipData = getSponsorshipDataParser.GetList();

				// When CurrentModule is 3, the list is shown but neither cached under "App" nor
				// used to update the stored sync dates.
				if (BaseActivity.CurrentModule != 3) {
					if (getfromServer.object != null
							&& !getfromServer.object.toString().equalsIgnoreCase(
									"false")) {

						AppSharedPref.putString("SPONSORS",
								getfromServer.object.toString());
						AppSharedPref.putLong("SPONSORSLAST",
								new Date().getTime());

					}
					map.put("App", sponsorshipData);
				}

			}
			// Runs even when the response is empty, redrawing whatever sponsorshipData already
			// held.
			AddAds();
			super.run();
		};
	};

	/**
	 * The request name is the stored EventCode plus "_ImageSub" while an event code is stored, and
	 * "Ads" otherwise. These match the cache file names that ShowAds and Inisialize read.
	 */
	private void GetAdsFromServer(String Module, String EventCode) {

		log("GetAdsFromServer : - " + EventCode + ", " + Module);
		String strSearch = "IMAGE_ENABLED=1";

		String param = CommonFunctions.getImageSubParam(Module, EventCode);

		WSRequest req = new WSRequest(Constants.WSUrl + "/GetData",
				CommonFunctions.HasValue(GetEventCode()) ? (GetEventCode()
						+ "_ImageSub") : "Ads", getfromServer,
				WSResponce.METHOD_POST);
		WSResponce wsResponce = new WSResponce(act);

		String requestBody = CommonFunctions.getRequestBody(
				act.getString(R.string.GetImagesSub), strSearch, param);

		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		wsResponce.AddRequest(req);
		wsResponce.StartInBackGround();
	}

	private void AddAds() {
		// Does nothing while stopped, before a flipper has been supplied, or with a null list. The
		// flipper is cleared first so repeated calls don't stack duplicate views.
		if (!StopAdd && flipAdd != null && sponsorshipData != null) {
			flipAdd.removeAllViews();
			for (GetSponsorshipData event : sponsorshipData) {

				String path = null;
				if (BaseActivity.isTablet) {
					path = event.IMAGE_TABLET_PATH;
				} else {
					path = event.IMAGE_PATH;
				}

				boolean AddactAd = false;
				try {
					// A record qualifies when it has an image path for this device class and is
					// enabled. If CurrentModule is 9 it must also be locator-enabled. Finally it
					// must pass isOverriden.
					if (CommonFunctions.HasValue(path)
							&& event.IMAGE_ENABLED
							&& (BaseActivity.CurrentModule == 9
									&& event.LOCATOR_ENABLED || BaseActivity.CurrentModule != 9)) {
						if (isOverriden(event)) {
							AddactAd = true;
							// A null type string throws inside the try after AddactAd is already
							// true, so the ad is still added and AddType keeps its earlier value.
							// An unmatched type also leaves AddType unchanged.
							if (BaseActivity.isTablet
									&& event.TABLET_IMAGE_TYPE
											.equalsIgnoreCase("rnd")) {
								AddType = 1;
							} else if (BaseActivity.isTablet
									&& event.TABLET_IMAGE_TYPE
											.equalsIgnoreCase("rot")) {
								AddType = 2;
							} else if (BaseActivity.isTablet
									&& event.TABLET_IMAGE_TYPE
											.equalsIgnoreCase("fix")) {
								AddType = 0;
							} else if (!BaseActivity.isTablet
									&& event.IMAGE_TYPE
											.equalsIgnoreCase("rnd")) {
								AddType = 1;
							} else if (!BaseActivity.isTablet
									&& event.IMAGE_TYPE
											.equalsIgnoreCase("rot")) {
								AddType = 2;
							} else if (!BaseActivity.isTablet
									&& event.IMAGE_TYPE
											.equalsIgnoreCase("fix")) {
								AddType = 0;
							}

						}
					}
				} catch (Exception e) {
				}
				if (AddactAd) {
					flipAdd.addView(GetAdsView(event, false));
				}
			}
			// With a popup, the ads appear at the bottom, raised by the footer's height, and are
			// dismissed after 5000 ms. Without one, rotation is left to startFlipping.
			if (flipAdd.getChildCount() > 0) {
				if (pwAds != null){
				
					flipAdd.setVisibility(View.VISIBLE);
					pwAds.showAtLocation(
							(View) act.findViewById(android.R.id.content),
							Gravity.BOTTOM,
							0,
							act.findViewById(R.id.LLEventFooter)
									.getHeight());

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (pwAds != null && pwAds.isShowing())
									pwAds.dismiss();
							} catch (Exception e) {
		
							}
						}
					}, 5000);
				} else{
					startFlipping();
				}
			} else {
				// Hidden when no record qualified.
				flipAdd.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * With no EventCode stored every record passes. With one stored, the record's OVERRIDEN flag
	 * decides.
	 */
	private boolean isOverriden(GetSponsorshipData event) {
		
		boolean overriden = true;

		if (CommonFunctions.HasValue(GetEventCode()) && event != null) {
			overriden = event.OVERRIDEN;
		}

		return overriden;
	}

	public String GetEventCode() {
		return AppSharedPref.getString("EventCode", "");
	}

	
	
	/**
	 * Both are set in Inisialize. SetRandomNumber replaces MenuAds as the list header.
	 */
	private ListView mList;
	private View MenuAds;
	
	/**
	 * For_Menu builds a list header from the organization's menu banner column, stretched with
	 * FIT_XY, and event may then be null. Otherwise it builds a flipper child from the record's
	 * image, fitted with FIT_CENTER. Height is 66 dp on tablets and 50 dp elsewhere.
	 */
	View GetAdsView(GetSponsorshipData event, boolean For_Menu) {

		ImageView imgAdd = new ImageView(act);
		ImageLoader imgload = ImageLoader.getInstance();
		String path;
		if (For_Menu) {
			if (BaseActivity.isTablet) {
				path = getOrg("MENU_BANNERAD_TABLET");
			} else {
				path = getOrg("MENU_BANNERAD");
			}
		} else {
			if (BaseActivity.isTablet) {
				path = event.IMAGE_TABLET_PATH;
			} else {
				path = event.IMAGE_PATH;
			}
		}
		int px = CommonFunctions.convertDpToPixel(BaseActivity.isTablet ? 66
				: 50, act);

		if (For_Menu) {
			imgAdd.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, px));
			imgAdd.setScaleType(ImageView.ScaleType.FIT_XY);
			imgAdd.setAdjustViewBounds(true);

		} else {
			imgAdd.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, px));
			imgAdd.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imgload.displayImage(path, imgAdd, options);
		// The tag carries the record for the click handler and for SetRandomNumber.
		imgAdd.setTag(event);
		imgAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tagged view logs a "Sponsor" analytic and then opens its link. A link starting
				// with "http" (including "https") opens in LoadWebview. Any other non-empty link
				// goes to the home screen's getEventInfoFromServer, but only when no event code is
				// stored. An untagged view can only be a menu banner.
				if (v.getTag() != null) {
					GetSponsorshipData s = (GetSponsorshipData) v.getTag();
					new AppAnalytic(act).SendAnalytic("Sponsor", SubModule,
							s.IMAGE_ID, "", SubCode, false, For_Menu);
					String url = "";
					if (For_Menu) {
						url = getOrg("MENU_BANNERAD_URL");
					} else {
						url = s.IMAGE_LINK;
					}

					if (CommonFunctions.HasValue(url)) {
						if (url.startsWith("http")) {
							openURL(v, url);
						} else {
							if (!CommonFunctions
									.HasValue(GetEventCode())) {
								Constants.HomeInstance.getEventInfoFromServer(
										url, false);
							}

						}
					}
				} else {
					if (For_Menu) {
						String url;
						url = getOrg("MENU_BANNERAD_URL");
						if (CommonFunctions.HasValue(url)
								&& url.startsWith("http")) {

							openURL(v, url);

						}
					}
				}

			}
		});
		return imgAdd;
	}

	private void openURL(View view, String URL) {

		Intent intent = new Intent(view.getContext(), LoadWebview.class);
		intent.putExtra("Data", URL);
		act.startActivity(intent);
	}

	/**
	 * This is used to start Advertisement flipping.
	 */
	public void startFlipping() {

		SetRandomNumber();
		if (!StopAdd) {
			if ((BaseActivity.isTablet || CommonFunctions
					.HasValue(AppSharedPref.getString("EventCode")))
					&& pwAds == null) {
				flipAdd.setVisibility(View.VISIBLE);
				if (AddType == 1) {
					// A cancelled Timer cannot be rescheduled, so a new one is made. Cancelling
					// first keeps only one rotation running.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					timer.scheduleAtFixedRate(new TimerTask() {

						@Override
						public void run() {
							// Runs on the timer thread; SetRandomNumber moves its view work to the
							// UI thread.
							SetRandomNumber();
						}
					}, 00, 5000);
				} else if (AddType == 2) {
					flipAdd.startFlipping();
				}
			} else {
				mhandler.postDelayed(runadd, 3000);
			}
		}
	}

	Runnable runadd = new Runnable() {

		@Override
		public void run() {
			if (flipAdd != null) {
				// Only shows a hidden, unstopped flipper, then schedules dismisadd to hide it
				// again.
				if (flipAdd.getVisibility() != View.VISIBLE && !StopAdd) {
					flipAdd.setVisibility(View.VISIBLE);
					mHandlerDismis.postDelayed(dismisadd, 5000);
				}
			}
		}
	};
	Handler mHandlerDismis = new Handler();
	Runnable dismisadd = new Runnable() {

		@Override
		public void run() {
			if (flipAdd != null) {
				if (flipAdd.getVisibility() == View.VISIBLE) {
					flipAdd.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Index of the shown child, kept so the next pick differs from it.
	 */
	private int randomChild;

	void SetRandomNumber() {
		try {
			Random childMenu = new Random();

			// With one child the index is 0. With more, the draw repeats until it differs: for 3
			// children and a previous index of 1, draws of 1 and then 2 give 2. With no children
			// the index is unchanged.
			if (flipAdd.getChildCount() == 1) {
				randomChild = 0;
			} else {
				if (flipAdd.getChildCount() > 1) {
					int number = 0;
					do {
						number = childMenu.nextInt(flipAdd.getChildCount());
					} while (number == randomChild);
					randomChild = number;
				}
			}

			// Removes the old menu header, shows the chosen child, and, when the organization has
			// a menu banner path, adds a new header tagged with that child's record.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (MenuAds != null)
						mList.removeHeaderView(MenuAds);

					flipAdd.setDisplayedChild(randomChild);

					String path;
					if (BaseActivity.isTablet) {
						path = getOrg("MENU_BANNERAD_TABLET");
					} else {
						path = getOrg("MENU_BANNERAD");
					}

					if (CommonFunctions.HasValue(path)) {
						if (flipAdd.getChildAt(randomChild) != null) {
							MenuAds = GetAdsView(
									(GetSponsorshipData) flipAdd
											.getChildAt(randomChild).getTag(),
									true);
						} else {
							MenuAds = GetAdsView(null, true);
						}
						mList.addHeaderView(MenuAds);

					}

				}
			});

		} catch (Exception e) {
			// Failures such as a null flipAdd are printed rather than thrown, including from the
			// timer thread.
			e.printStackTrace();
		}

	}

	/**
	 * Clearing pwAds sends later AddAds calls down the flipper path until setPopupWindow is called
	 * again. The cancelled timer is replaced in startFlipping before it is reused.
	 */
	public void stopAdd() {
		StopAdd = true;
		pwAds = null;
		timer.cancel();
		timer.purge();
		if (mhandler != null)
			mhandler.removeCallbacks(runadd);
		if (mHandlerDismis != null)
			mHandlerDismis.removeCallbacks(dismisadd);
		if (flipAdd != null) {
			flipAdd.setVisibility(View.GONE);
			flipAdd.stopFlipping();
		}
	}
	
	/**
	 * Reads one organization column through OrganzationController, using the host screen as
	 * context.
	 */
	public String getOrg(String Column) {
		OrganzationController objOrgCtrl = new OrganzationController();
		return objOrgCtrl.getString(Column, act);
	}

	public void log(String msg) {
		Log.d("test", msg);
	}

}
