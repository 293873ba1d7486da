/*
 * Provides the shared base for the app's screen fragments: theming, header text, list and detail
 * pane switching, back navigation, analytics, ads, alert dialogs, contact actions, Facebook
 * sharing and lookups of user, event and resource text. Subclasses are placed either through the
 * support FragmentManager (LoadFragment) or through the home screen's two TabStacker instances
 * (ShowDetailView), and performBack undoes whichever of the two was used. Much of the state is
 * shared rather than per instance: the static brandcolor, insaved and trackViewName fields, the
 * static LLTabList and LLTabDetail panes on HomeScreen, and Constants.HomeInstance. The lifecycle
 * order matters, because onAttach stores the activity in c, and onCreate, onViewCreated and
 * onResume each call ResetTheme before the header and panes are drawn.
 */
package com.lanleza.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lanleza.AppAdvertisement;
import com.lanleza.AppAnalytic;
import com.lanleza.AppSharedPref;
import com.lanleza.Connect.MessageDetail;
import com.lanleza.Connect.NewConnectHome;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.Databases.OrganzationController;
import com.lanleza.Databases.ResourceMessagesDB;
import com.lanleza.Directory.NewMemDirectory;
import com.lanleza.Events.EventMoreActivity;
import com.lanleza.Events.EventTrackActivity;
import com.lanleza.GameZone.GameList;
import com.lanleza.GameZone.PhotoGallery;
import com.lanleza.GameZone.Question;
import com.lanleza.HomeScreen;
import com.lanleza.LoadWebview;
import com.lanleza.Locator;
import com.lanleza.LocatorModule.LocatorActivity;
import com.lanleza.Member.LoginActivity;
import com.lanleza.Member.NewMemberProfile;
import com.lanleza.MemberLocator.MemberLocator;
import com.lanleza.MemberSuiteActivity;
import com.lanleza.News.LocalNewsDetail;
import com.lanleza.News.NewsDetail;
import com.lanleza.QRCodeReader.CaptureActivity;
import com.lanleza.R;
import com.lanleza.TabStacker.AnimationSet;
import com.lanleza.TabStacker.TabStacker;
import com.lanleza.VisionBarcodeReader.ScanBarcodeActivity;
import com.lanleza.bean.ResourceMessages;
import com.lanleza.bean.Twitter;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.parser.UserInfoParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MainFragment extends DialogFragment implements
		TabStacker.TabStackInterface {
	/**
	 * Module name keys that subclasses and other screens compare against menu or module
	 * identifiers.
	 */
	public static final String OLD_DIRECTORY_MODULE = "DIRECTORY";
	public static final String NEW_DIRECTORY_MODULE = "MEMBER_LOCATOR";
	public static final String LEFT_CONNECT_MODULE = "LEFT_CONNECT";
	public static final String EVENT_CONNECT_MODULE = "EVENT_CONNECT";
	public static final String COMPANY_ROSTER_MODULE = "COMPANY_ROSTER";
	/**
	 * Request code passed to requestPermissions for the camera; onRequestPermissionsResult handles
	 * only this code and hands every other code to the superclass.
	 */
	private static final int RC_HANDLE_CAMERA_PERM = 2;
	public String Search = "";
	public String LastID = "";
	/**
	 * Numeric last-item marker saved and restored with the instance state; it starts at -1, but a
	 * restore with the key missing yields 0, because Bundle.getInt defaults to 0.
	 */
	public int lastid = -1;
	public boolean isMemberRestrictedModule = false;
	public boolean isLoginRestrictedModule = false;
	/**
	 * Back-stack depth recorded the first time onCreateView runs; it is read again on a later view
	 * creation only while it is still 0.
	 */
	public int CurrentStackIndex = 0;
	public boolean fromBack = false;
	/**
	 * Static and so shared by every fragment; ShowList reads it to decide whether the menu button
	 * comes back after the detail pane closes.
	 */
	public static boolean insaved = false;
	/**
	 * Static theme color written by ResetTheme; the instance that ran ResetTheme most recently
	 * sets it for every fragment, for the header bar and for tinted drawables.
	 */
	public static int brandcolor = 0;
	/**
	 * Static view name sent once per fragment instance in onStart while it holds a value; since it
	 * is static it stays set until someone clears it.
	 */
	public static String trackViewName = "";
	/**
	 * Activity captured in onAttach; getContext prefers it over the view's context and
	 * getActivity.
	 */
	protected FragmentActivity c;
	protected boolean isEventInfoModule = false;

	protected boolean ChangeFontSize = true;
	protected boolean rotate = true;
	protected boolean showHelp = true;
	public boolean setHeader = true;
	protected boolean isTablet = true;
	protected boolean is5050View = false;
	/**
	 * Per-instance flag so that onStart sends only one screen-view hit for the life of this
	 * fragment object.
	 */
	protected boolean isAnalyticSend = false;
	protected String SubCode = "";
	public String SubModule = "";
	/**
	 * Image loading options shared by subclasses: results are cached in memory and on disk,
	 * loading waits 200 ms, no_img is shown for empty or failed URIs, and RGB_565 is used to halve
	 * bitmap memory compared with ARGB_8888.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.delayBeforeLoading(200).showImageForEmptyUri(R.drawable.no_img)
			.showImageOnFail(R.drawable.no_img).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	protected ImgLoader imageLoader = ImgLoader.getInstance();
	/**
	 * View cached in onViewCreated; getView falls back to it when the framework's view reference
	 * is null.
	 */
	private View MainView;
	/**
	 * Layout for the detail container in the tablet split view: it fills its parent with weight
	 * 0.5 and has 1 dp side margins and a 12 dp bottom margin, built in onCreate.
	 */
	protected LinearLayout.LayoutParams Titleparam;
	/**
	 * When true on a tablet, the fragment is styled as a plain dialog, and onDetach skips
	 * resetting the child fragment manager.
	 */
	protected boolean ShowAsDialog = false;
	/**
	 * Fragment last placed in the detail pane; onActivityResult forwards every result to it, so
	 * results travel down a chain of detail fragments.
	 */
	public MainFragment detail;
	public String Header = "";
	/**
	 * Created by ShareFB and fed by onActivityResult, so the Facebook login and share results
	 * reach their callbacks.
	 */
	CallbackManager callbackManager;
	public int ImageColor;
	public int labelColor;
	
	/**
	 * Loading text for getDialog, read from the resource message table when the object is
	 * constructed.
	 */
	protected String ProcessMessage = MainFragment.this
			.getMessage(getContext(), "APP_Loading_dots");
	
	/**
	 * Click handlers for TextViews: each one reads the view's text and opens a map, a call
	 * confirmation or an email confirmation. They cast the clicked view to TextView, so they must
	 * only be attached to TextViews.
	 */
	public View.OnClickListener ShowAddress = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) { 
			TextView tv = (TextView) arg0;
			ShowMap(tv.getText().toString());
		}
	};
	public View.OnClickListener MakeCall = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String phoneNo = removeSpaces(((TextView) arg0).getText().toString());
			call(phoneNo);
		}

	};
	public View.OnClickListener MakeEmail = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Email(((TextView) arg0).getText().toString());
		}

	};
	/**
	 * Share result handler: success shows a toast only when the result carries a non-empty post
	 * ID, cancel does nothing, and an error shows the failure message.
	 */
	FacebookCallback<Sharer.Result> fbresult = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			if (result != null
					&& CommonFunctions.HasValue(result.getPostId()))
				Toast.makeText(
						getContext(),
						MainFragment.this.getMessage(getContext(),
								"messagePostonFB"), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(FacebookException error) {
			Toast.makeText(
					getContext(),
					MainFragment.this.getMessage(getContext(),
							"messagePostFailonFB"), Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Image listener that tints transparent PNGs with ImageColor and shows other images untinted;
	 * a null bitmap shows the no_img placeholder.
	 */
	public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Any failure, such as a view that is not an ImageView, is swallowed and leaves the
			// view unchanged.
			try {
				if (loadedImage != null) {
					boolean hasalpha = false;
					// Only PNG URIs are scanned. The scan stops at the first pixel exactly equal
					// to Color.TRANSPARENT (ARGB 0); a fully opaque 100 by 100 PNG therefore costs
					// 10,000 getPixel calls and ends untinted.
					if (imageUri.endsWith(".png")) {
						for (int x = 0; x < loadedImage.getWidth(); x++) {
							if (hasalpha)
								break;

							for (int y = 0; y < loadedImage.getHeight(); y++) {
								if (loadedImage.getPixel(x, y) == Color.TRANSPARENT) {
									hasalpha = true;
									break;
								}
							}
						}
					}
					((ImageView) view).setColorFilter(null);
					// SRC_IN keeps the bitmap's alpha and replaces its color, so a transparent
					// icon is drawn as a silhouette in ImageColor.
					if (hasalpha)
						((ImageView) view).setColorFilter(ImageColor,
								PorterDuff.Mode.SRC_IN);
					((ImageView) view).setImageBitmap(loadedImage);
				} else {
					((ImageView) view).setImageResource(R.drawable.no_img);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	};

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {

		// Keys carry the runtime class name, for example "Header_" plus the subclass's full name,
		// so they match what onSaveInstanceState wrote. A missing string key restores null, not
		// "".
		if (savedInstanceState != null) {
			Header = savedInstanceState.getString("Header_" + getCurrentCalss());
			Search = savedInstanceState.getString("Search_" + getCurrentCalss());
			LastID = savedInstanceState.getString("LastID_" + getCurrentCalss());
			lastid = savedInstanceState.getInt("lastid_" + getCurrentCalss());
		}

		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Writes the same four class-qualified keys that onViewStateRestored reads.
		outState.putString("Header_" + getCurrentCalss(), Header);
		outState.putString("Search_" + getCurrentCalss(), Search);
		outState.putString("LastID_" + getCurrentCalss(), LastID);
		outState.putInt("lastid_" + getCurrentCalss(), lastid);
		super.onSaveInstanceState(outState);

	}

	/**
	 * Hook for subclasses; the base class never calls it.
	 */
	public abstract void performOncreate();

	/**
	 * Returns the activity's support FragmentManager, or null when no context is available; the
	 * back-stack helpers below all check for that null.
	 */
	public FragmentManager getManager() {
		return getContext() != null ? getContext()
				.getSupportFragmentManager() : null;

	}

	/**
	 * Handles back in one of two ways. When neither TabStacker holds more than one fragment, and
	 * the detail stacker is not holding just the track tab, it pops the FragmentManager back stack
	 * or returns from detail to list. Otherwise it pops the TabStackers. It returns true when it
	 * consumed the back press.
	 */
	public boolean performBack() {
		boolean isBack = false;
		HideKeyBoard();
		boolean closedPopup = false;
		if (getHomeInstance().mTabStacker.getCurrentTabSize() <= 1
				&& getHomeInstance().mTabStacker_Detail.getCurrentTabSize() <= 1
				&& !(getHomeInstance().mTabStacker_Detail
						.getCurrentTabSize() == 1 && getHomeInstance().mTabStacker_Detail
						.getCurrentTabName().equalsIgnoreCase(
								getHomeInstance().TAB_TRACK))) {
			// With more than one back-stack entry, an open Question fragment is removed first and
			// treated as a closed popup, so that back press does not also pop the stack.
			if (getBackStackEntryCount() > 1) {
				getHomeInstance().ResetButtonExceptMenu();
				for (Fragment fragment : getManager().getFragments()) {
					System.out.println("" + fragment);
					if (fragment != null && fragment instanceof Question) {
						getManager().beginTransaction().remove(fragment)
								.commit();
						closedPopup = true; 															
						break;
					}
				} 
				if (!closedPopup){
				popBackStack();
				isBack = true;			
				// Once the stack is back to two entries on a tablet split view or event track
				// screen, the detail pane's back button is hidden again.
				if ((is5050View || isEventTrack()) && isTablet
						&& getBackStackEntryCount() == 2) {
					Set5050ViewDetailButtons(false);
				}
				}
			} else if (inDetail()) {
				getHomeInstance().ResetButtonExceptMenu();
				fromBack = true;
				ShowButtons();
				ShowList(true);
				isBack = true;
			}

		} else {

			getHomeInstance().ResetButtonExceptMenu();

			if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 1
					|| (getHomeInstance().mTabStacker_Detail
							.getCurrentTabSize() == 1 && (getHomeInstance().mTabStacker_Detail
							.getCurrentTabName().equalsIgnoreCase(
									getHomeInstance().TAB_TRACK)
					|| getHomeInstance().mTabStacker_Detail
							.getCurrentTabName().equalsIgnoreCase(
									getHomeInstance().TAB_MORE)))) {
				// A detail stacker holding only the track or more tab is popped or cleared, and
				// then the main stacker is popped as well, so both panes go back together.
				if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() == 1
						&& (getHomeInstance().mTabStacker_Detail
								.getCurrentTabName().equalsIgnoreCase(
										getHomeInstance().TAB_TRACK)
								|| getHomeInstance().mTabStacker_Detail
										.getCurrentTabName().equalsIgnoreCase(
												getHomeInstance().TAB_MORE))) {
					boolean isPopped = getHomeInstance().mTabStacker_Detail
							.onBackPressed();
					if (!isPopped)
						getHomeInstance().mTabStacker_Detail.clearTabStack();
					getHomeInstance().mTabStacker.onBackPressed();
				} else
					getHomeInstance().mTabStacker_Detail.onBackPressed();
			} else {

				getHomeInstance().mTabStacker.onBackPressed();
			}

			if ((is5050View || isEventTrack()) && isTablet
					&& getBackStackEntryCount() == 2) {
				Set5050ViewDetailButtons(false);
			}

			isBack = true;

		}

		return isBack;
	}

	

	public void ShowButtons() {
		setHeader(Header);
	}

	/**
	 * True when the home screen's current list fragment is an EventTrackActivity; performBack uses
	 * it like is5050View.
	 */
	private boolean isEventTrack() {
		return getListFragment() instanceof EventTrackActivity;
	}

	@Override
	public View getView() {
		View v = super.getView();
		return v == null ? MainView : super.getView();
	}

	public HomeScreen getHomeInstance() {
		return Constants.HomeInstance;
	}

	@Override
	public FragmentActivity getContext() {
		return c != null ? c : getView() != null ? (FragmentActivity) getView()
				.getContext() : isAdded() ? getActivity() : null;
	}

	@Override
	public void onAttach(final Activity activity) {
		// Stored before super.onAttach so getContext works during the rest of attachment and in
		// onCreate.
		c = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The tablet flag is computed here, and so depends on onAttach having set the context.
		isTablet = CommonFunctions.isTablet(getContext());

		// A tablet dialog gets only the no-title style with the default theme; everything else
		// gets a full-screen Holo theme without a title.
		if (ShowAsDialog && isTablet) {
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		} else {
			setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);
		}

		Titleparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
		Titleparam.setMargins(CommonFunctions.convertDpToPixel(1, getContext()), 0,
				CommonFunctions.convertDpToPixel(1, getContext()), CommonFunctions.convertDpToPixel(12, getContext()));
		ResetTheme();

	}

	/**
	 * Reads one organization column through OrganzationController; getLabelColor,
	 * getSecondoryColor and getShareContent use it.
	 */
	public String getOrg(String Column) { 
		OrganzationController objOrgCtrl = new OrganzationController();
		return objOrgCtrl.getString(Column, getContext());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container, final Bundle savedInstanceState) {

		// Records the back-stack depth at first view creation; a depth of 0 is read again the next
		// time.
		if (CurrentStackIndex == 0)
			CurrentStackIndex = getBackStackEntryCount();
		ResetTheme();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Chooses colors from the current event: a non-empty event code selects the event brand color,
	 * with EventMoreActivity using the separate event image color, and otherwise the organization
	 * brand color is used. It then applies them through changeTheme.
	 */
	public void ResetTheme() {
		labelColor = getLabelColor();
		if (CommonFunctions.HasValue(GetEventCode())) {
			brandcolor = Constants.Eventbrandcolor;
			ImageColor = brandcolor;
			if (this instanceof EventMoreActivity)
				ImageColor = Constants.EventImagecolor;
		} else {
			brandcolor = Constants.brandcolor;
			ImageColor = brandcolor;
		}
		changeTheme();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// The order matters: the view is cached before ads and the split view use getView, and the
		// header is set only for single-pane layouts, because the split view draws its own detail
		// header.
		super.onViewCreated(view, savedInstanceState);
		MainView = getView();
		StartAds();

		Set5050View();

		if ((!isTablet || (isTablet && !is5050View))
				&& !(this instanceof Question)) {
			setHeader(Header);
			if (getHomeInstance() != null)
				getHomeInstance().ResetButtonExceptMenu();
		}
		// ShowButtons runs after every view creation and, by default, sets the header text again;
		// subclasses can override it.
		fromBack = false;
		ShowButtons();
		
	}

	/**
	 * Ads are shown only on phones inside HomeScreen when the ads preference is on; on a phone
	 * where they are not allowed they are stopped. On tablets the ads are left as they are, and
	 * all errors are swallowed.
	 */
	protected void StartAds() {
		try {
			if (getContext() instanceof HomeScreen && !isTablet
					&& AppSharedPref.getShowAdds()) {
				ShowAds(((CustomViewFlipper) getContextBase()
						.findViewById(R.id.flipAdd)), SubCode);
			} else {
				if (!isTablet) {
					stopAdd();
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Writes the header into the activity's txtHeader only while setHeader is true; ShowDetailView
	 * sets it to false for split-view detail fragments. Long text is cut: on a phone, 16 or more
	 * characters become the first 12 plus "...", so a 30-character title shows as 15 characters;
	 * on a tablet the limit is 25 and the cut is at 21.
	 */
	public void setHeader(final String Header) {
		try {
			if (setHeader) {
				TextView txtHeader = (TextView) getActivity().findViewById(
						R.id.txtHeader);
				if (txtHeader != null) {
					if (CommonFunctions.HasValue(Header)) {
						if (Header
								.length() < (isTablet ? 25 : 16)) {
							txtHeader.setText(Header);
						} else {
							txtHeader
									.setText((Header.substring(0,
											(isTablet ? 21 : 12)) + "..."));
						}
					} else {
						// An empty header falls back to the organization prefix, and to the group
						// name when the prefix is also empty.
						if (CommonFunctions
								.HasValue(Constants.Org_Prefix))
							txtHeader.setText(Constants.Org_Prefix);
						else
							txtHeader.setText(Constants.Org_Group);
					}
					txtHeader.invalidate();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; it strips backgrounds and image drawables from the whole
		// view tree.
		if (getView() != null)
			nullViewDrawablesRecursive(getView());
		System.gc();
	}

	private void nullViewDrawablesRecursive(final View view) {
		if (view != null) {
			try {
				// The cast fails for leaf views; the catch skips the recursion, and the leaf still
				// has its drawables cleared below.
				ViewGroup viewGroup = (ViewGroup) view;
				int childCount = viewGroup.getChildCount();
				for (int index = 0; index < childCount; index++) {
					View child = viewGroup.getChildAt(index);
					nullViewDrawablesRecursive(child);
				}
			} catch (Exception e) {

			}
			nullViewDrawable(view);
		}
	}

	/**
	 * Clears the background of any view and, for ImageViews, the image and background too; a
	 * failed cast or call is ignored.
	 */
	private void nullViewDrawable(final View view) {
		try {
			view.setBackgroundDrawable(null);
		} catch (Exception e) {

		}
		try {
			((ImageView) view).setImageDrawable(null);
			((ImageView) view).setBackgroundDrawable(null);
		} catch (Exception e) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The theme is reapplied on every resume because the static brandcolor may have been
		// changed by another fragment in the meantime.
		ResetTheme();
		HideKeyBoard();

		try {
			// Font resizing is delegated to the hosting BaseActivity; it is skipped when
			// ChangeFontSize is false or when the host is not a BaseActivity.
			if (ChangeFontSize)
				((BaseActivity) getContext())
						.changeFontSize((ViewGroup) getView());
		} catch (Exception e) {
		}
	}

	/**
	 * Swaps the activity's back button for the menu button; it does nothing while detached.
	 */
	public void ShowMenuButton() {
		if (getContext() != null) {
			getContext().findViewById(R.id.back).setVisibility(View.GONE);
			getContext().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
		}
	}

	public void ShowBackButtonInMobile() {
		showBackButton(!isTablet);
	}

	public void ShowBackButtonInTablet() {
		showBackButton(isTablet);
	}

	/**
	 * The flag passed in selects the device type, so ShowBackButtonInMobile shows the button only
	 * on phones and ShowBackButtonInTablet only on tablets.
	 */
	public void showBackButton(boolean isMobOrTab) {
		if (isMobOrTab && getHomeInstance() != null) {
			getHomeInstance().ShowBackButton();
		}
	}

	public void ShowBackButtonInBoth() {
		if (getHomeInstance() != null) {
			getHomeInstance().ShowBackButton();
		}
	}

	/**
	 * Returns the fragment the home screen currently treats as the list fragment, or null when
	 * there is no home instance.
	 */
	public MainFragment getListFragment() {
		return getHomeInstance() != null ? getHomeInstance().mf : null;
	}

	public void ClearStack() {
		try {
			// Pops every FragmentManager back-stack entry; any exception is ignored.
			popBackStackInclusive();
		} catch (Exception e) {
		}
	}

	public void LoadDetailFragment(final MainFragment f) {
		LoadDetailFragment(f, false);
	}

	/**
	 * A detail fragment without a header inherits this fragment's header before it is placed into
	 * LLTabDetail with animation, and it is remembered in detail.
	 */
	public void LoadDetailFragment(final MainFragment f,final boolean UseBackAnimation) {
		if (!CommonFunctions.HasValue(f.Header)) {
			f.Header = Header;
			setHeader(Header);
		}
		detail = f;
		LoadFragment(R.id.LLTabDetail, f, true, UseBackAnimation);

	}

	public void LoadListFragment(final MainFragment f) {
		LoadFragment(f, true);
	}

	private void LoadFragment(final MainFragment f, final boolean inList) {
		if (inList)
			LoadFragment(R.id.LLTabList, f, true);
		else
			LoadDetailFragment(f);

	}

	/**
	 * Makes sure the list pane is visible, then slides the detail pane out to the right when
	 * asked. After the animation it hides the detail pane, clears the back stack, and may show the
	 * menu button again.
	 */
	public void ShowList(final boolean HideDetail) { 
		ShowList(); 
		if (HideDetail
				&& HomeScreen.LLTabDetail.getVisibility() == View.VISIBLE) {
			Animation.AnimationListener listner = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					HomeScreen.LLTabDetail.setVisibility(View.GONE);
					ClearStack();
					// The menu button returns when CurrentModule is 30 and the screen did not come
					// from the event more module, or when no menu position is selected, insaved is
					// false and this is not a LocatorActivity.
					if ((BaseActivity.CurrentModule == 30 && !getHomeInstance()
							.isFromEventMoreModule())
							|| (getHomeInstance().currentPos == -1 && !insaved
									&& !(MainFragment.this instanceof LocatorActivity)))
						ShowMenuButton();
				}
			};
			Animation anim = outToRightAnimation();
			anim.setAnimationListener(listner);
			HomeScreen.LLTabDetail.startAnimation(anim);
		}
	}

	/**
	 * Only a hidden list pane is animated in, so repeated calls do not restart the slide.
	 */
	public void ShowList() {
		if (HomeScreen.LLTabList.getVisibility() != View.VISIBLE) {
			HomeScreen.LLTabList.setVisibility(View.VISIBLE);
			HomeScreen.LLTabList.startAnimation(inFromLeftAnimation());
		}
	}

	public void ShowDetail(final boolean isMobOrTab) {
		ShowDetail(true, true, isMobOrTab);
	}

	public void ShowDetail() {
		ShowDetail(true, true, true);
	}

	public void ShowDetail(final boolean showAnimation, final boolean HideList) {
		ShowDetail(showAnimation, HideList, true);
	}

	/**
	 * Shows the detail pane, sliding it in when showAnimation is set, and slides the list pane out
	 * when HideList is set; the back button is shown after the list has disappeared, according to
	 * isMobOrTab.
	 */
	public void ShowDetail(final boolean showAnimation, final boolean HideList,
			final boolean isMobOrTab) {
		if (HomeScreen.LLTabDetail.getVisibility() != View.VISIBLE) {
			HomeScreen.LLTabDetail.setVisibility(View.VISIBLE);
			if (showAnimation)
				HomeScreen.LLTabDetail.startAnimation(inFromRightAnimation());
		}
		if (HideList && HomeScreen.LLTabList.getVisibility() == View.VISIBLE) {
			Animation.AnimationListener listner = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					HomeScreen.LLTabList.setVisibility(View.GONE);
					showBackButton(isMobOrTab);
				}
			};
			Animation anim = outToLeftAnimation();
			anim.setAnimationListener(listner);
			HomeScreen.LLTabList.startAnimation(anim);
		}
	}

	/**
	 * The four factories build 500 ms accelerating slides measured in parent widths. A value of -1
	 * starts or ends one full width to the left and 1 one full width to the right, so "in from
	 * left" moves from -1 to 0 and "out to right" moves from 0 to 1.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Removes the fragment in R.id.map when there is one; failures are ignored.
	 */
	public void RemoveMap() {
		FragmentManager manager = getManager();
		if (manager != null) {
			android.support.v4.app.FragmentTransaction transaction = manager
					.beginTransaction();
			try {
				if (manager.findFragmentById(R.id.map) != null) {
					transaction
							.remove(manager.findFragmentById(R.id.map))
							.commit();
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onDetach() {
		// Unless the fragment is a tablet dialog, the support library's private
		// mChildFragmentManager field is set to null by reflection before detaching. When the
		// field is missing or cannot be reached, a RuntimeException is thrown, so this depends on
		// the support library version in use.
		if (!ShowAsDialog || !isTablet) {
			try {
				final Field childFragmentManager = Fragment.class
						.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, null);

			} catch (final NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (final IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		super.onDetach();
	}

	/**
	 * Calls hide three times with different flags, so the keyboard closes whether it was shown
	 * implicitly or explicitly; a missing context or view ends in a swallowed exception.
	 */
	public void HideKeyBoard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getContext()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(getView()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				inputMethodManager.hideSoftInputFromWindow(getView()
						.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				inputMethodManager.hideSoftInputFromWindow(getView()
						.getWindowToken(), 0);
			}

		} catch (Exception e) {
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// A pending custom view name is sent first and marks the hit as sent, so the class-name
		// tracking below is then skipped on non-BlackBerry devices.
		if (!isAnalyticSend && CommonFunctions.HasValue(trackViewName)) {
			trackView(trackViewName);
			isAnalyticSend = true;
		}

		// Google analytic
		if (CommonFunctions.isBlackBerry()) {
			FlurryAgent.onStartSession(getContext());
		} else if (!isAnalyticSend) {
			EasyTracker.getInstance().setContext(getContext());
			Tracker t = EasyTracker.getTracker();
			t.trackView(this.getClass().getSimpleName());
			isAnalyticSend = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (CommonFunctions.isBlackBerry())
			FlurryAgent.onEndSession(getContext());

	}

	/**
	 * Sends a named screen view to Flurry on BlackBerry and to EasyTracker on other devices.
	 */
	public void trackView(String trackName) {

		if (CommonFunctions.isBlackBerry()) {
			FlurryAgent.logEvent(trackName);
			FlurryAgent.onPageView();
		} else {
			EasyTracker.getInstance().setContext(getContext());
			Tracker t = EasyTracker.getTracker();
			t.trackView(trackName);
		}
	}

	/**
	 * Returns the stored user ID, or "" when reading it throws.
	 */
	public String GetUserID() {
		String s = "";
		try {
			s = AppSharedPref.getUserID();
		} catch (Exception e) {
			s = "";
		}
		return s;

	}

	/**
	 * Looks up the opt-out flag only for a logged-in user; any failure leaves it false.
	 */
	public boolean isOptOut() {
		boolean optOut = false;
		try {
			if (CommonFunctions.HasValue(GetUserID())) {
				UserInfoParser p = new UserInfoParser(getContext());
				UserInfo info = p.getUserFromID(GetUserID());
				optOut = info.cOPT_OUT;
				p.close();
			}
		} catch (Exception e) {

		}
		return optOut;
	}

	/**
	 * The two CONNECT checks open MainMenuDB, read the module's visibility or licence, and close
	 * the database again.
	 */
	public boolean isConnectVisible() {
		boolean isVisible = false;
		MainMenuDB mdb = new MainMenuDB(getContext());
		isVisible = mdb.isModuleVisible("CONNECT");
		mdb.close();
		return isVisible;
	}

	public boolean isConnectLicenced() {
		boolean isVisible = false;
		MainMenuDB mdb = new MainMenuDB(getContext());
		isVisible = mdb.isModuleLicenced("CONNECT");
		mdb.close();
		return isVisible;
	}

	/**
	 * Asks the event info table whether the given footer column is visible for the current event
	 * code.
	 */
	public boolean isSpecificFooterVisible(String column) {
		boolean isVisible = false;
		NewEventInfoParser ep = new NewEventInfoParser(getContext());
		isVisible = ep.isVisible(GetEventCode(), column);
		ep.close();
		return isVisible;
	}

	/**
	 * True only when the user's CONNECT_PROFILE value equals "true", ignoring case.
	 */
	public boolean isConnectEnabled() {
		boolean s = false;
		UserInfoParser p = new UserInfoParser(getContext());
		s = p.getString("CONNECT_PROFILE").equalsIgnoreCase("true");
		p.close();
		return s;
	}

	/**
	 * The current event code from preferences, or "" outside an event; ResetTheme and the
	 * per-event preference keys depend on it.
	 */
	public String GetEventCode() {
		return AppSharedPref.getString("EventCode", "");
	}

	/**
	 * Starts from the event code; the two directory modules override it with fixed codes.
	 */
	public String GetMeetingCode() {
		String meetingCode;
		meetingCode = AppSharedPref.getString("EventCode", "");
		if (HomeScreen.CurrentModule == 8) // OLD DIRECTORY
			meetingCode = "DIRECTORY_OLD";
		else if (HomeScreen.CurrentModule == 29) // NEW DIRECTORY
			meetingCode = "DIRECTORY";
		return meetingCode;
	}

	public boolean isREGInEvent() {
		return AppSharedPref.getBoolean("isREGInEvent", false);
	}

	public String GetGameID() {
		return AppSharedPref.getString("GAME_ID", "");
	}

	/**
	 * Reads SECURITY as an integer; a missing value or a value that does not parse gives 0.
	 */
	public int GetUserSecurity() {
		int s = 0;
		try {
			UserInfoParser p = new UserInfoParser(getContext());
			s = Integer.parseInt(p.getString("SECURITY"));
			p.close();
		} catch (Exception e) {
			s = 0;
		}
		return s;
	}

	public String GetUserCoMemberCode() {

		String code = "";
		try {
			UserInfoParser p = new UserInfoParser(getContext());
			code = p.getString("CO_MEMBER_CODE");
			p.close();
		} catch (Exception e) {
			code = "";
		}
		return code;
	}

	public String GetUserPosition() {

		String code = "";
		try {
			UserInfoParser p = new UserInfoParser(getContext());
			code = p.getString("POSITION");
			p.close();
		} catch (Exception e) {
			code = "";
		}
		return code;
	}

	public String GetUserENID() {
		UserInfoParser p = new UserInfoParser(getContext());
		String s = p.getString("ENID");
		p.close();
		return s;
	}

	/**
	 * Walks the tree and sets SANS_SERIF on every TextView. The cast to ViewGroup throws for
	 * leaves, and the catch skips them, so only containers are descended into.
	 */
	void setFontTypeFace(final ViewGroup view) {
		int i = 0;
		for (i = 0; i < view.getChildCount(); i++) {
			try {
				if (view.getChildAt(i) instanceof TextView) {
					TextView tv = (TextView) view.getChildAt(i);
					tv.setTypeface(Typeface.SANS_SERIF);
				} else if (view.getChildAt(i) instanceof Button) {
					Button tv = (Button) view.getChildAt(i);
					tv.setTypeface(Typeface.SANS_SERIF);
				} else if (view.getChildAt(i) instanceof EditText) {
					EditText tv = (EditText) view.getChildAt(i);
					tv.setTypeface(Typeface.SANS_SERIF);
				}

				if (((ViewGroup) view.getChildAt(i)).getChildCount() > 0)
					setFontTypeFace((ViewGroup) view.getChildAt(i));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Both overloads hand the view to the host BaseActivity with the tablet or phone font size
	 * from Constants.
	 */
	public void changeFontSize(final Context c) {
		if (getView() != null)
			((BaseActivity) getContext())
					.logContentView((ViewGroup) getView(),
							isTablet ? Constants.TabletFontSize
									: Constants.FontSize);
	}

	public void changeFontSize(final Context c, final View v) {
		((BaseActivity) getContext()).logContentView((ViewGroup) v,
				isTablet ? Constants.TabletFontSize : Constants.FontSize);
	}

	/**
	 * Returns the localized text for a resource code through getResourceMessage.
	 */
	public String getMessage(final Context c, final String Code) {
		return getResourceMessage(c, Code).RESOURCE_TEXT;
	}

	/**
	 * Fetches the row for Code; for a null or empty cursor it returns a ResourceMessages whose
	 * fields keep the bean's defaults. The cursor is handed back to the DB helper in every case.
	 */
	public ResourceMessages getResourceMessage(final Context c, final String Code) {
		ResourceMessagesDB rDB = new ResourceMessagesDB(c);
		Cursor cur = rDB.FetchResourceMessages(Code);
		ResourceMessages rMess = new ResourceMessages();
		if (cur != null) {
			try {
				if (cur.getCount() > 0) {
					rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
					rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
				}
			} catch (Exception e) {
			}
		}
		rDB.cursorDeactivate(cur);
		return rMess;
	}

	/**
	 * Full runtime class name; it is used in the saved-state keys and in getDialog's check for
	 * MemberSuiteActivity.
	 */
	public String getCurrentCalss() {
		Class<?> CurrentClass = getClass();
		return CurrentClass.getName();
	}

	public String getCurrentCalssPackage() {
		Class<?> CurrentClass = getClass();
		return CurrentClass.getPackage().getName();
	}

	/**
	 * Builds a non-cancelable spinner with the loading text and shows it at once; the caller must
	 * dismiss the returned dialog. For MemberSuiteActivity it sits at the bottom, 100 px above the
	 * edge.
	 */
	public ProgressDialog getDialog(final Context c) {
		final ProgressDialog progressDialog = new ProgressDialog(c);
		progressDialog.setMessage(ProcessMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog
				.setProgressStyle(android.R.attr.progressBarStyleSmallTitle);
		if (getCurrentCalss().equalsIgnoreCase(
				MemberSuiteActivity.class.getName())) {
			progressDialog.getWindow().setGravity(Gravity.BOTTOM);
			progressDialog.getWindow().getAttributes().y = 100;
		}
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * The width and height helpers use the deprecated Display getters and return 0 without a
	 * context.
	 */
	public int getScreenWidth() {
		int screenWidth = 0;
		if (getContext() != null) {

			@SuppressWarnings("deprecation")
			Display d = getContext().getWindowManager().getDefaultDisplay();
			screenWidth = d.getWidth();

		}
		return screenWidth;
	}

	public int getScreenHeight() {
		int screenHeight = 0;
		if (getContext() != null) {

			@SuppressWarnings("deprecation")
			Display d = getContext().getWindowManager().getDefaultDisplay();
			screenHeight = d.getHeight();

		}
		return screenHeight;
	}

	public BaseActivity getContextBase() {
		return (BaseActivity) getContext();
	}

	/**
	 * Returns the Configuration orientation constant, or 0 when there is no context;
	 * Set5050ViewDetailHeader compares it with 2, which is ORIENTATION_LANDSCAPE.
	 */
	public int getScreenOrientation() {

		return getContext() != null ? getContext().getResources()
				.getConfiguration().orientation : 0;

	}

	/**
	 * Builds a vertical block with the inflated title row and a 1 dp gray line, then applies the
	 * font size.
	 */
	public LinearLayout getTitleView(final String Title) {
		LinearLayout llContent = new LinearLayout(getContext());
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.addView(addTitle(Title));
		llContent.addView(addVerticleLine());
		changeFontSize(getContext(), llContent);
		return llContent;
	}

	public LinearLayout getSubTitleView(final String Title) {
		LinearLayout llContent = new LinearLayout(getContext());
		llContent.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.addView(addSubTitle(Title));
		llContent.addView(addVerticleLine());
		return llContent;
	}

	/**
	 * Gives each split-view pane half of the screen width after 10 dp; if 10 dp converts to 20 px
	 * on a 1280 px screen, each pane is 630 px wide. The detail pane is aligned to the right, and
	 * both panes have a 5 dp margin on every side except the right.
	 */
	public RelativeLayout.LayoutParams getTitleParam(final boolean isList) {
		RelativeLayout.LayoutParams Titleparam = new RelativeLayout.LayoutParams(
				(getScreenWidth() - CommonFunctions.convertDpToPixel(10, getContext())) / 2,
				LayoutParams.MATCH_PARENT);
		if (!isList)
			Titleparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		int margin = CommonFunctions.convertDpToPixel(5, getContext());
		Titleparam.setMargins(margin, margin, 0, margin);
		return Titleparam;
	}

	/**
	 * A padded, left-aligned subtitle in brandcolor. On a phone the size is the base font size
	 * plus 2 sp; on a tablet it is the tablet size.
	 */
	public View addSubTitle(final String Title) {
		TextView tvTitle = new TextView(getContext());
		int padd = CommonFunctions.convertDpToPixel(5, getContext());
		tvTitle.setPadding(padd, padd, padd, padd);
		tvTitle.setText(Title);
		tvTitle.setGravity(Gravity.LEFT);
		tvTitle.setTextColor(brandcolor);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(isTablet ? Constants.TabletFontSize : Constants.FontSize + 2));
		setBackgroundColor(tvTitle, R.color.subtitle);
		return tvTitle;
	}

	/**
	 * Inflates R.layout.title and fills its title, delete, delete-all and back labels from
	 * resource messages; the title is fixed at 19 sp.
	 */
	public View addTitle(final String Title) {
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView imgDelete = (TextView) view.findViewById(R.id.imgDelete);
		TextView imgDeleteAll = (TextView) view.findViewById(R.id.imgDeleteAll);
		TextView tvBack = (TextView) view.findViewById(R.id.back);
		tvTitle.setText(Title);
		imgDelete.setText(MainFragment.this.getMessage(getContext(),
				"APP_Delete"));
		imgDeleteAll.setText(MainFragment.this.getMessage(getContext(),
				"APP_DeleteAll"));
		tvBack.setText(MainFragment.this.getMessage(getContext(), "APP_Back"));

		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		return view;
	}

	public View addVerticleLine() {
		LinearLayout llLine = new LinearLayout(getContext());
		llLine.setOrientation(LinearLayout.VERTICAL);
		llLine.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (CommonFunctions.convertDpToPixel(1, getContext()))));
		llLine.setBackgroundColor(Color.GRAY);
		return llLine;
	}

	/**
	 * Parses tweets from either an object with a "statuses" array or a bare JSON array. Each
	 * element gives text, ID, a date (with " +0000" removed so it fits "EEE MMM dd HH:mm:ss
	 * yyyy"), hashtags and mentions, and the author either from flat from_user fields or from a
	 * nested user object.
	 */
	public List<Twitter> jSonparser(final String responce) {
		List<Twitter> twitter = new ArrayList<Twitter>();

		JSONArray jsonArrayresults;
		try {
			try {
				JSONObject jObj = new JSONObject(responce);
				try {
					jsonArrayresults = jObj.getJSONArray("statuses");
				} catch (Exception e) {
					jsonArrayresults = new JSONArray(responce);

				}
			} catch (Exception e) {
				jsonArrayresults = new JSONArray(responce);
			}

			// A JSONException anywhere, for example a missing "text" key, ends the loop, and the
			// tweets parsed before it are returned.
			for (int i = 0; i < jsonArrayresults.length(); i++) {
				JSONObject jObjresults;

				Twitter t = new Twitter();

				jObjresults = jsonArrayresults.getJSONObject(i);

				t.text = jObjresults.getString("text");
				t.id_str = jObjresults.getString("id_str");
				String Date = jObjresults.getString("created_at");
				Date = Date.replace(" +0000", "");
				t.created_at = CommonFunctions
						.convertStringToDate("EEE MMM dd HH:mm:ss yyyy", Date);
				if (jObjresults.has("entities")) {
					JSONObject jObjentities = jObjresults
							.getJSONObject("entities");
					JSONArray hashtags = jObjentities.getJSONArray("hashtags");
					JSONArray user_mentions = jObjentities
							.getJSONArray("user_mentions");
					t.has_user = "" + t.has_user;

					// Hashtags and mentions are each appended followed by a trailing space.
					for (int k = 0; k < hashtags.length(); k++) {
						JSONObject objhashtag = hashtags.getJSONObject(k);
						t.has_user += objhashtag.getString("text") + " ";
					}

					for (int k = 0; k < user_mentions.length(); k++) {
						JSONObject objuser_mentions = user_mentions
								.getJSONObject(k);
						t.at_user += objuser_mentions
								.getString("screen_name") + " ";
					}

				}

				if (jObjresults.has("from_user")) {
					t.name = jObjresults.getString("from_user");
					t.from_user_name = jObjresults.getString("from_user_name");
					t.profile_image_url = jObjresults
							.getString("profile_image_url");
				} else if (jObjresults.has("user")) {
					JSONObject jObjuser = jObjresults.getJSONObject("user");
					t.name = jObjuser.getString("name");
					t.from_user_name = jObjuser.getString("name");
					t.profile_image_url = jObjuser
							.getString("profile_image_url");
				}
				twitter.add(t);
			}

			return twitter;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return twitter;

	}

	/**
	 * Opens a maps query URL with the address appended as it is; if starting the first intent
	 * throws, an equivalent ACTION_VIEW intent is tried once more.
	 */
	public void ShowMap(final String Address) {
		String url = "http://maps.google.com/maps?q=" + Address;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse(url)));
		}

	}

	/**
	 * Checks for a SIM before asking for confirmation; the confirm button starts ACTION_CALL with
	 * a tel: URI, and without a SIM a toast is shown.
	 */
	public void call(final String PhoneNumber) {
		if (getContext() != null) {
			TelephonyManager tm = (TelephonyManager) getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				builder.setTitle(PhoneNumber);
				builder.setPositiveButton(MainFragment.this.getMessage(
						getContext(), "APP_Call"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,final int which) {
								Intent callIntent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + PhoneNumber));
								startActivity(callIntent);
							}
						});
				builder.setNegativeButton(MainFragment.this.getMessage(
						getContext(), "APP_Cancel"), null);

				builder.show();
			} else {
				Toast.makeText(
						getContext(),
						MainFragment.this.getMessage(getContext(),
								"APP_No_sim_card"), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only comma-separated input is rewritten: the parts are trimmed and joined with commas, with
	 * no comma added before an empty part. For example, "12 34, 56 ,,78" becomes "12 34,56,78".
	 * Input without a comma is returned as it is, and null gives "".
	 */
	private String removeSpaces(final String phoneNo) {
		String number = "";
		if (CommonFunctions.HasValue(phoneNo) && phoneNo.contains(",")) {
			String[] space = phoneNo.split(",");
			for (int i = 0; i < space.length; i++) {
				if (CommonFunctions.HasValue(number)
						&& CommonFunctions.HasValue(space[i])) {
					number += ",";
				}
				number += space[i].trim();
			}
			return number;
		} else if (phoneNo == null) {
			return "";
		}
		return phoneNo;
	}

	/**
	 * The confirm dialog sends an ACTION_SEND intent of type message/rfc822 with the address,
	 * opened through a chooser.
	 */
	public void Email(final String Email) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(Email);
		builder.setPositiveButton(MainFragment.this.getMessage(getContext(),
				"APP_Email"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog,final int which) {
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { Email });
				email.setType("message/rfc822");
				startActivity(Intent.createChooser(email, MainFragment.this
						.getMessage(getContext(), "APP_Email_client")));
			}
		});
		builder.setNegativeButton(MainFragment.this.getMessage(getContext(),
				"APP_Cancel"), null);

		builder.show();

	}

	/**
	 * The three option dialogs map item positions to actions, so the order of ItemList must stay
	 * in line with the index checks in onClick.
	 */
	public void showEmailDialog(final String Name,final String Company,final String PhoneNumber,final String Address,final String Email) {

		final String[] ItemList = new String[] {
				getMessage(getContext(), "APP_Email") + Email,
				getMessage(getContext(), "APP_Add_to_Contacts"),
				getMessage(getContext(), "APP_Copy") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Choose_option"));

		builder.setItems(ItemList, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int item) {
				if (item == 0) {
					Email(Email);
				} else if (item == 1) {
					AddtoContacts(Name, Company, PhoneNumber, Address,
							Email);
				} else if (item == 2) {
					CopyToClipBoard("Email", Email);
				}
			}
		});
		builder.show();
	}

	public void showCallDialog(final String Name,final String Company,final String PhoneNumber,final String Address,final String Email) {

		final String[] ItemList = new String[] {
				getMessage(getContext(), "APP_Call") + PhoneNumber,
				getMessage(getContext(), "APP_Text_Message"),
				getMessage(getContext(), "APP_Add_to_Contacts"),
				getMessage(getContext(), "APP_Copy") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Choose_option"));

		builder.setItems(ItemList, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int item) {
				if (item == 0) {
					call(PhoneNumber);
				} else if (item == 1) {
					// The SMS option also needs a SIM, and when no app handles sms: URIs it shows
					// the same no-SIM message.
					TelephonyManager tm = (TelephonyManager) getContext()
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("sms:" + PhoneNumber)));
						} catch (android.content.ActivityNotFoundException e) {
							Toast.makeText(
									getContext(),
									getMessage(getContext(), "APP_No_sim_card"),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								getContext(),
								getMessage(getContext(), "APP_No_sim_card"),
								Toast.LENGTH_LONG).show();
					}

				} else if (item == 2) {
					AddtoContacts(Name, Company, PhoneNumber, Address,
							Email);
				} else if (item == 3) {
					CopyToClipBoard("PhoneNumber", PhoneNumber);
				}
			}
		});
		builder.show();
	}

	public void showAddressDialog(final String Name,final String COMPANY,final String PhoneNumber,final String Address,final String Email) {

		final String[] ItemList = new String[] {
				getMessage(getContext(), "APP_Open_in_Maps"),
				getMessage(getContext(), "APP_Add_to_Contacts"),
				getMessage(getContext(), "APP_Copy") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Choose_option"));

		builder.setItems(ItemList, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int item) {
				if (item == 0) {
					ShowMap(Address);
				} else if (item == 1) {
					AddtoContacts(Name, COMPANY, PhoneNumber, Address,
							Email);
				} else if (item == 2) {
					CopyToClipBoard("Address", Address);
				}
			}
		});
		builder.show();
	}

	/**
	 * Below API 11 the old text-only clipboard is used; from API 11 a labelled plain-text ClipData
	 * is set.
	 */
	public void CopyToClipBoard(final String Label,final String Value) {
		if (Build.VERSION.SDK_INT < 11) {
			@SuppressWarnings("deprecation")
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(getContext().CLIPBOARD_SERVICE);
			clipboard.setText(Value);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
					.getSystemService(getContext().CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText(Label, Value);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Opens the system insert-contact screen with the details filled in; failures such as having
	 * no contacts app are ignored.
	 */
	public void AddtoContacts(final String Name,final String COMPANY,final String PhoneNumber,final String Address,final String Email) {

		try { 
			Intent newIntent = new Intent(Intents.Insert.ACTION);
			newIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

			newIntent.putExtra(Intents.Insert.NAME, Name);
			newIntent.putExtra(Intents.Insert.COMPANY, COMPANY);
			newIntent.putExtra(Intents.Insert.POSTAL, Address);
			newIntent.putExtra(Intents.Insert.EMAIL, Email);
			newIntent.putExtra(Intents.Insert.PHONE, PhoneNumber);
			startActivity(newIntent);
		} catch (Exception e) {

		}
	}

	/**
	 * The alert helpers post their dialog through runOnUiThread, so they can be called from
	 * background threads; without a context nothing is shown. The title is added only when the
	 * alertTitle message has a value.
	 */
	public void ShowAlert(final String Message) {

		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(getContext());

				String title = MainFragment.this.getMessage(getContext(),
						"alertTitle");
				if (CommonFunctions.HasValue(title))
					builder.setTitle(title);
				builder.setMessage(Message);

				builder.setNeutralButton(MainFragment.this.getMessage(
						getContext(), "APP_OK"), null);
				builder.show();
			}
		});

	}

	/**
	 * The dialog cannot be cancelled, so the neutral button, and with it onNeutralButtonClick, is
	 * the only way out; an empty button name falls back to the OK text.
	 */
	public void ShowAlertSingleButton(final String Message,final String btnName) {

		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(getContext());

				String title = MainFragment.this.getMessage(getContext(),
						"alertTitle");
				if (CommonFunctions.HasValue(title))
					builder.setTitle(title);
				builder.setMessage(Message);
				builder.setCancelable(false);
				builder.setNeutralButton(
						CommonFunctions.HasValue(btnName) ? btnName
								: MainFragment.this.getMessage(getContext(),
										"APP_OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialogInterface,
									final int i) {
								onNeutralButtonClick();
							}
						});
				builder.show();
			}
		});

	}

	public void ShowAlertWithYesNoButton(final String Message) {

		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(getContext());
				
				builder.setTitle(MainFragment.this.getMessage(getContext(),
						"alertTitle"));
				
				builder.setMessage(Message);
				builder.setPositiveButton(
						MainFragment.this.getMessage(getContext(), "APP_Yes"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								onYesButtonClick();
							}

						});
				builder.setNegativeButton(
						MainFragment.this.getMessage(getContext(), "APP_No"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								onNoButtonClick();
							}
						});

				builder.show();
			}
		});

	}

	/**
	 * Empty hooks that subclasses override to react to the Yes, No and neutral buttons of the
	 * alerts above.
	 */
	public void onYesButtonClick() {

	}

	public void onNoButtonClick() {

	}

	public void onNeutralButtonClick() {

	}

	/**
	 * Preference keys are prefixed with an event code; event "E1" with tag "Sync" reads "E1_Sync".
	 * The one-argument form uses the current event code.
	 */
	public String getFromPref(final String Tag) {
		return AppSharedPref.getString(GetEventCode() + "_" + Tag, "");
	}

	public String getFromPref(final String eventCode,final String Tag) {
		return AppSharedPref.getString(eventCode + "_" + Tag, "");
	}

	/**
	 * A null value is not saved, so the earlier value stays.
	 */
	public void SaveToPref(final String Tag,final String date) {
		if (date != null)
			AppSharedPref.putString(GetEventCode() + "_" + Tag, date);
	}

	/**
	 * Login and logout both land in the PerformLoginLogout hook, which is empty here.
	 */
	public void PerformLogin() {
		PerformLoginLogout();
	}

	public void PerformLogout() {
		PerformLoginLogout();
	}

	public void PerformLoginLogout() {

	}

	@Override
	public void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		// Request 2013 with RESULT_OK records a login event and calls PerformLogin once the
		// fragment is added, resetting the web-service flag when inside an event. Request 2014
		// with RESULT_OK always resets the flag and calls PerformLogout.
		if (requestCode == 2013
				&& resultCode == Activity.RESULT_OK) {
			if (CommonFunctions.HasValue(MainFragment.this.GetEventCode()))
				Constants.IsWSCalled = false;
			if (isAdded()) {
				SendAnalytic("Login", "", "");
				PerformLogin();

			}
		} else if (requestCode == 2014
				&& resultCode == Activity.RESULT_OK) {
			Constants.IsWSCalled = false;
			PerformLogout();

		}
		// Every result also goes to the Facebook callback manager, when one exists, and then to
		// the detail fragment.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);

		if (detail != null)
			detail.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Sends an analytics event through AppAnalytic and adds this fragment's SubCode.
	 */
	public void SendAnalytic(final String AnalyticType,final String SubModule,final String Itemcode) {
		AppAnalytic objApp = new AppAnalytic(getContext());
		objApp.SendAnalytic(AnalyticType, SubModule, Itemcode, "", SubCode);
	}

	public void SendAnalytic(final String AnalyticType,final String ProductCode) {
		AppAnalytic objApp = new AppAnalytic(getContext());
		objApp.SendAnalytic(AnalyticType, ProductCode);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Refreshes the home screen's user alerts unless CurrentModule is 2 or this fragment is a
	 * NewConnectHome.
	 */
	public void onPushNotificationReceive(final String Type) {
		if (BaseActivity.CurrentModule != 2 && !(this instanceof NewConnectHome))
			getHomeInstance().getUserAlerts(null);
	}

	/**
	 * A notification sound plays only for a logged-in user.
	 */
	public void PlayNotification() {
		if (CommonFunctions.HasValue(GetUserID())) {
			playSound("message_sound.mp3");
		}
	}

	/**
	 * Loads the asset into a new MediaPlayer, closes the descriptor once the data source is set,
	 * and releases the player when playback ends; any error is printed and nothing plays.
	 */
	void playSound(final String SoundFileName) {
		try {
			MediaPlayer mediaPlayer = new MediaPlayer();
			AssetFileDescriptor descriptor = getActivity().getAssets()
					.openFd(SoundFileName);
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mediaPlayer.prepare();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(final MediaPlayer mp) {
							mp.release();
						}
					});
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On tablets with the split view, shows both panes with the bordered background and places
	 * them side by side using getTitleParam.
	 */
	public void Set5050View() {

		if (is5050View && isTablet) {
			HomeScreen.LLTabList.setVisibility(View.VISIBLE);
			HomeScreen.LLTabList
					.setBackgroundResource(R.drawable.round_corner_with_border_shadow);
			HomeScreen.LLTabList.setLayoutParams(getTitleParam(true));
			HomeScreen.LLTabDetail
					.setBackgroundResource(R.drawable.round_corner_with_border_shadow);
			HomeScreen.LLTabDetail.setLayoutParams(getTitleParam(false));
			HomeScreen.LLTabDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * "In detail" means the list pane is not visible.
	 */
	public boolean inDetail() {
		return !(HomeScreen.LLTabList.getVisibility() == View.VISIBLE);
	}

	public void ShowDetailView(final MainFragment mf,final String Header) {
		ShowDetailView(mf, Header, false);
	}

	public void ShowDetailView(final MainFragment mf,final String Header,final boolean showBack) {
		ShowDetailView(mf, Header, showBack, false);
	}

	/**
	 * Shows mf in the detail area. On a tablet split view it builds or updates the detail pane's
	 * own header, back button and llDetail container. Elsewhere it hides the toolbar icons and
	 * shows the phone back button. It then pushes mf through a TabStacker or the FragmentManager.
	 */
	public void ShowDetailView(final MainFragment mf,final String Header,boolean showBack,final boolean fromNormalTo5050View) {

		try {
			// When switching from the normal view to the split view, showBack is recomputed and is
			// true only when the back stack holds more than one entry.
			if (fromNormalTo5050View)
				if (getBackStackEntryCount() > 1
						|| (!fromNormalTo5050View && getBackStackEntryCount() > 0))
					showBack = true;
				else
					showBack = false;

			LinearLayout LLDetail;
			if (isTablet && is5050View) {
				LLDetail = (LinearLayout) HomeScreen.LLTabDetail
						.findViewById(R.id.llDetail);
				// The pane's header and container are built only once; after that the llDetail ID
				// is found and only the header text changes.
				if (LLDetail == null) {
					HomeScreen.LLTabDetail.removeAllViews();
					HomeScreen.LLTabDetail.addView(addTitle(Header));
					HomeScreen.LLTabDetail.addView(addVerticleLine());
					changeFontSize(getContext(), HomeScreen.LLTabDetail);
					LLDetail = new LinearLayout(getContext());
					LLDetail.setLayoutParams(Titleparam);
					LLDetail.setId(R.id.llDetail);
					HomeScreen.LLTabDetail.addView(LLDetail);

				} else
					Set5050ViewDetailHeader(Header);

				Set5050ViewDetailButtons(showBack);

				// A MessageDetail gets its own weighted layout with 2 dp and 1 dp side margins;
				// every other fragment uses Titleparam.
				if (mf instanceof MessageDetail) {
					android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 0.5f);
					lp.setMargins(
							CommonFunctions.convertDpToPixel(2, getContext()), 0,
							CommonFunctions.convertDpToPixel(1, getContext()), 0);
					LLDetail.setLayoutParams(lp);
				} else {
					LLDetail.setLayoutParams(Titleparam);
				}

				HomeScreen.LLTabDetail.findViewById(R.id.back)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View arg0) {
								onBackPressed();
							}
						});
				// The detail fragment must not overwrite the activity header, because the
				// split-view pane shows its own title.
				mf.setHeader = false;
			} else {
				LLDetail = HomeScreen.LLTabDetail;
				if (getContext() != null) {
					getContext().findViewById(R.id.imgFloorMap).setVisibility(
							View.GONE);
					getContext().findViewById(R.id.imgHandOut).setVisibility(
							View.GONE);
					getContext().findViewById(R.id.imgNewTweet).setVisibility(
							View.GONE);
				}

				ShowBackButtonInMobile();

			}

			mf.Header = Header;
			if (detail != null
					&& (detail == null || detail.getCurrentCalss()
							.equalsIgnoreCase(mf.getClass().getName()))) {
				
			}
			detail = mf;
			if (detail != null) {
				// Without back navigation on a tablet, the container and the whole back stack are
				// cleared first, so the new detail replaces the old one instead of stacking on it.
				if (!showBack && isTablet) {
					LLDetail.removeAllViews();
					ClearStack();
				}
				if (isTablet && is5050View) { 
					AnimationSet animation = new AnimationSet(
							R.anim.push_right_in,
							R.anim.push_right_out,
							R.anim.push_right_in,
							R.anim.push_right_out);
					// The detail stacker is switched to the tab the main stacker is on, and then
					// the fragment is added to an empty tab or replaces the top of a non-empty
					// one.
					getHomeInstance().mTabStacker_Detail
							.switchToTab(getHomeInstance().mTabStacker
									.getCurrentTabName());
					if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() < 1)
						getHomeInstance().mTabStacker_Detail.addFragment(
								detail, animation);
					else
						getHomeInstance().mTabStacker_Detail.replaceFragment(
								detail, animation);

				} else if (getHomeInstance().mTabStacker.getCurrentTabName()
						.equalsIgnoreCase(""))
					LoadDetailFragment(detail);
				else {
					AnimationSet animation = new AnimationSet(
							R.anim.push_right_in,
							R.anim.push_right_out,
							R.anim.push_right_in,
							R.anim.push_right_out);
					getHomeInstance().mTabStacker.addFragment(detail, animation);
				}
			} else
				LLDetail.removeAllViews();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void LoadFragment(final int Layout,final Fragment f,final boolean useAnimation) {
		LoadFragment(Layout, f, useAnimation, false);
	}

	/**
	 * Replaces the fragment in container Layout and adds the transaction to the back stack. When
	 * this fragment is shown as a dialog the child manager is used, otherwise the activity's
	 * manager. Errors are swallowed.
	 */
	public void LoadFragment(final int Layout,final Fragment f,final boolean useAnimation,final boolean useBackAnimation) {

		try {
			FragmentManager fm;
			if (getDialog() != null) {
				fm = getChildFragmentManager();
			} else
				fm = getManager();

			if (fm != null) {
				FragmentTransaction transaction = fm.beginTransaction();

				if (useAnimation) {
					// Chooses the animation: the back direction when asked; on a tablet with an
					// empty stack, the stack is cleared and a hold animation is used; a
					// ListDetailView gets none; a tablet with entries gets push-right-in. On a
					// phone the animation is used only when the target container is already
					// visible.
					if (useBackAnimation)
						transaction.setCustomAnimations(R.anim.push_left_in,
								R.anim.push_right_out, R.anim.push_left_in,
								R.anim.push_right_out);
					else if (isTablet) {
						if (getBackStackEntryCount() == 0) {
							ClearStack();
							transaction.setCustomAnimations(R.anim.push_hold,
									R.anim.push_hold, R.anim.push_left_in,
									R.anim.push_right_out);
						} else if (getBackStackEntryCount() > 0
								&& this instanceof ListDetailView) {
							// list-detail views load without animation
						} else if (getBackStackEntryCount() > 0) {
							transaction.setCustomAnimations(
									R.anim.push_right_in, R.anim.push_left_out,
									R.anim.push_left_in, R.anim.push_right_out);
						}

					} else {
						if (getActivity().findViewById(Layout).getVisibility() == View.VISIBLE)
							transaction.setCustomAnimations(
									R.anim.push_right_in, R.anim.push_left_out,
									R.anim.push_left_in, R.anim.push_right_out);

					}
				}
				// The tag is the next stack depth; with 3 entries it is "4", and the same string
				// names the back-stack entry.
				String S = "" + (fm.getBackStackEntryCount() + 1);
				transaction.replace(Layout, f, S);

				transaction.addToBackStack(S);
				// State loss is allowed so the commit does not throw after the activity has saved
				// its state; the cost is that such a change can be lost when the activity is
				// restored.
				transaction.commitAllowingStateLoss();

				// On phones the pane receiving the fragment is brought on screen: detail slides
				// in, and the list hides.
				if (!isTablet) {
					if (Layout == R.id.LLTabDetail)
						ShowDetail(
								HomeScreen.LLTabDetail.getVisibility() != View.VISIBLE,
								true, isTablet ? false : true);
					if (Layout == R.id.LLTabList)
						ShowList(true);
				}
				// On tablets, these locator, game and gallery screens show the back button in
				// place of the menu button when they load a detail, and reveal the matching pane.
				if ((this instanceof LocatorActivity
						|| this instanceof GameList
						|| this instanceof PhotoGallery
						|| this instanceof Locator || this instanceof MemberLocator)
						&& isTablet) {
					if (Layout == R.id.LLTabDetail && getContext() != null) {
						getContext().findViewById(R.id.back).setVisibility(
								View.VISIBLE);
						getContext().findViewById(R.id.imgMenu).setVisibility(
								View.INVISIBLE);
						ShowDetail(useAnimation, true);
					}
					if (Layout == R.id.LLTabList) {
						ShowList(true);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the floor map, hand-out and new-tweet icons in the detail pane, sets the pane's back
	 * button from showBack, and sets its text to 20 sp.
	 */
	void Set5050ViewDetailButtons(final boolean showBack) {

		HomeScreen.LLTabDetail.findViewById(R.id.imgFloorMap).setVisibility(
				View.GONE);
		HomeScreen.LLTabDetail.findViewById(R.id.imgHandOut).setVisibility(
				View.GONE);
		HomeScreen.LLTabDetail.findViewById(R.id.imgNewTweet).setVisibility(
				View.GONE);
		HomeScreen.LLTabDetail.findViewById(R.id.back).setVisibility(
				showBack ? View.VISIBLE : View.GONE);
		((TextView) HomeScreen.LLTabDetail.findViewById(R.id.back)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		
	}

	/**
	 * Shows the title stored in the pane title's tag, cut to 22 characters in landscape or 18
	 * otherwise; a 30-character title in landscape becomes its first 19 characters plus "...".
	 */
	void Set5050ViewDetailHeader() {

		if (isTablet && is5050View) {
			TextView title = (TextView) HomeScreen.LLTabDetail
					.findViewById(R.id.tvTitle);
			if (title != null && title.getTag() != null) {
				String Header = title.getTag().toString();
				int maxLength = getScreenOrientation() == 2 ? 22 : 18;
				if (Header.length() <= maxLength)
					title.setText(Header);
				else
					title.setText(Header.substring(0, maxLength - 3) + "...");
			}
		}
	}

	/**
	 * The full header is kept in the view's tag, so rotation can cut it again from the full text.
	 */
	public void Set5050ViewDetailHeader(final String Header) {
		TextView title = (TextView) HomeScreen.LLTabDetail
				.findViewById(R.id.tvTitle);
		if (title != null)
			title.setTag(Header);
		Set5050ViewDetailHeader();

	}

	/**
	 * On rotation the split-view title is re-cut and the pane widths are recomputed for the new
	 * screen width.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Set5050ViewDetailHeader();
		Set5050View();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A fresh callback manager is created on each call. With a valid token it posts at once.
	 * Otherwise an off-screen LoginButton asks for publish_actions through a web login and posts
	 * when that succeeds; the login result comes back through onActivityResult.
	 */
	public void ShareFB() {
		AccessToken access_token = AccessToken.getCurrentAccessToken();
		callbackManager = CallbackManager.Factory.create();

		if (access_token != null && !access_token.isExpired())
			postOnWall();
		else {
			LoginButton loginButton = new LoginButton(getContext());
			loginButton.setPublishPermissions("publish_actions");
			loginButton.setLoginBehavior(LoginBehavior.WEB_ONLY);
			loginButton.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(final LoginResult loginResult) {
							postOnWall();
						}

						@Override
						public void onCancel() {
							Toast.makeText(
									getActivity(),
									MainFragment.this.getMessage(getContext(),
											"APP_Login_Cancel"),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(final FacebookException exception) {
							Toast.makeText(
									getActivity(),
									MainFragment.this.getMessage(getContext(),
											"APP_Login_Error"),
									Toast.LENGTH_SHORT).show();
						}
					});
			loginButton.performClick();
		}
	}

	/**
	 * Builds the link share from the organization's share URL and the ShareAppMessage text, with
	 * {ORG_NAME} and {URL} filled in.
	 */
	public ShareLinkContent getShareContent() {
		return new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(getOrg("APP_SHARE_URL")))
				.setContentDescription(
						getMessage(getContext(), "ShareAppMessage").replace(
								"{ORG_NAME}", getOrg("ORG_NAME_MASTER"))
								.replace("{URL}", getOrg("APP_SHARE_URL")))
				.setContentTitle(getResourceString(R.string.app_name)).build();
	}

	/**
	 * Posts directly through ShareApi when the token has publish_actions; otherwise it opens the
	 * share dialog in feed mode. Both report to fbresult, and exceptions are only printed.
	 */
	public void postOnWall() {

		try {

			ShareLinkContent content = getShareContent();
			if (hasPublishPermission())
				ShareApi.share(content, fbresult);
			else {

				ShareDialog shareDialog = new ShareDialog(this);
				shareDialog.registerCallback(callbackManager, fbresult);
				shareDialog.show(content, ShareDialog.Mode.FEED);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}

	/**
	 * Organization title or secondary color, parsed by CommonFunctions.GetColor with a resource
	 * color as the fallback; the result is 0 without a context.
	 */
	public int getLabelColor() {
		String Color = getOrg("TITLE_COLOR");
		return getContext() != null ? CommonFunctions.GetColor(Color, 
				getContext().getResources().getColor(R.color.Bluelabel)):0;
		 
	}

	public int getSecondoryColor() {
		String Color = getOrg("SECONDARY_COLOR");
		return getContext() != null ? CommonFunctions.GetColor(Color, 
				getContext().getResources().getColor(R.color.listItemSel)):0;
		
	}

	public void clearColor(ImageView image) { 
		Drawable mDrawable = image.getBackground();

		if (mDrawable != null)
			mDrawable.clearColorFilter();

	}

	/**
	 * SRC_IN keeps the drawable's shape and paints it in brandcolor, or in the given color in the
	 * second overload.
	 */
	public void ChangeImageColor(final ImageView image) {

		Drawable mDrawable = image.getDrawable();

		if (mDrawable != null) {

			mDrawable
					.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);

			image.setImageDrawable(mDrawable);
		}

	}

	public void ChangeImageColor(final ImageView image,int color) {

		Drawable mDrawable = image.getDrawable();

		if (mDrawable != null) {

			mDrawable
					.setColorFilter(color, PorterDuff.Mode.SRC_IN);

			image.setImageDrawable(mDrawable);
		}

	}

	/**
	 * Loads the resource with the theme on API 21 and later and without it on older versions, then
	 * sets the color filter; the caller gets the tinted instance.
	 */
	public Drawable GetDrawable(final int Recource,final int brandcolor) {
		Drawable mDrawable = null;

		if (android.os.Build.VERSION.SDK_INT >= 21 && getContext() != null) {
			mDrawable = getContext().getResources().getDrawable(Recource,
					getContext().getTheme());
		} else
			mDrawable = getContext() != null ? getContext().getResources()
					.getDrawable(Recource) : null;
		mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);

		return mDrawable;
	}

	/**
	 * Tints the arrow drawable and the activity's header bar with brandcolor, then the icons used
	 * by locator, news or directory subclasses. The GetDrawable results are not kept here.
	 */
	public void changeTheme() {

		GetDrawable(R.drawable.arrow, MainFragment.brandcolor);

		if (getContext() != null
				&& getContext().findViewById(R.id.LLHeader) != null)

			getContext().findViewById(R.id.LLHeader)
					.setBackgroundColor(MainFragment.brandcolor);
		if ((this instanceof LocatorActivity || this instanceof MemberLocator)) {
			GetDrawable(R.drawable.filter_ico, Color.RED);
			GetDrawable(R.drawable.calender_add, MainFragment.brandcolor);
			GetDrawable(R.drawable.event_share, MainFragment.brandcolor);

		} else if (this instanceof NewsDetail || this instanceof LocalNewsDetail) {
			GetDrawable(R.drawable.news_save, MainFragment.brandcolor);
			GetDrawable(R.drawable.news_saved, MainFragment.brandcolor);
			GetDrawable(R.drawable.news_share, MainFragment.brandcolor);

		} else if (this instanceof NewMemDirectory) {
			GetDrawable(R.drawable.filter_ico, Color.WHITE);
		}

	}

	/**
	 * Hides the floor map and refresh icons and removes the header's compound badge drawable and
	 * its touch listener.
	 */
	public void hideEventButtons() {

		hideFloorMap();
		hideRefresh();
		hideBadgeIcon();
	}

	public void hideFloorMap() {
		if (getContext() != null
				&& getContext().findViewById(R.id.imgFloorMap) != null)
			getContext().findViewById(R.id.imgFloorMap).setVisibility(View.GONE);
	}

	public void hideRefresh() {
		if (getContext() != null
				&& getContext().findViewById(R.id.imgRefresh) != null)
			getContext().findViewById(R.id.imgRefresh).setVisibility(View.GONE);
	}

	public void hideBadgeIcon() {

		if (getContext() != null) {
			TextView txtHeader = (TextView) getContext().findViewById(
					R.id.txtHeader);
			if (txtHeader != null) {
				txtHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						0, 0, 0);
				txtHeader.setOnTouchListener(null);
				txtHeader.invalidate();
			}
		}

	}

	/**
	 * True for NewConnectHome on tablets, or on phones when LastID is empty, and for
	 * NewMemberProfile or MessageDetail on tablets.
	 */
	public boolean isConnectModule() {

		return ((this instanceof NewConnectHome) && (isTablet || !CommonFunctions
				.HasValue(LastID)))
				|| (isTablet && (this instanceof NewMemberProfile || this instanceof MessageDetail));
	}

	/**
	 * Runs the logout hook on a new NewConnectHome and then resets the home screen to show the
	 * list pane.
	 */
	public void ConnectDetailLogout() {
		NewConnectHome nc = new NewConnectHome();
		nc.PerformLoginLogout();
		getHomeInstance().findViewById(R.id.LLTabDetail).setVisibility(
				View.GONE);
		getHomeInstance().findViewById(R.id.LLTabList).setVisibility(
				View.VISIBLE);
	}

	/**
	 * Finishes any open webview activity held in Constants.FragmentInstance, then opens
	 * LoadWebview for a result with request code 100.
	 */
	public void showDialogFragment(int FromModule,Serializable ID,String Data,String Header){
		
		if (Constants.FragmentInstance!=null && !Constants.FragmentInstance.isFinished)
			Constants.FragmentInstance.finish();
		
		Intent intent = new Intent(getContext(), LoadWebview.class);
		intent.putExtra("Data", Data);
		intent.putExtra("ID", ID);
		intent.putExtra("fromModule", FromModule);
		intent.putExtra("HeaderText", Header);
		startActivityForResult(intent, 100);
		
	}
	
	public String getCurrentDateFormat(){
		return AppSharedPref.getAppDateFormat(); 
	}
	public String getCurrentHourFormat(){
		return AppSharedPref.getAppHourFormat();
	}
	/**
	 * A pattern without the AM/PM letter "a" counts as 24-hour: "HH:mm" gives true and "hh:mm a"
	 * gives false.
	 */
	public boolean is24HourFormat(){
		boolean is24Hour = false;
		if(!getCurrentHourFormat().contains("a"))
			is24Hour = true;
		return is24Hour;
	}
	/**
	 * French only for the language code "fr" (case-sensitive here); every other code gives
	 * English.
	 */
	public Locale setLocale(){ 
		Locale loc = Locale.ENGLISH;
		if(AppSharedPref.getAppLanguage().equals("fr"))
			loc = Locale.FRENCH;
		return loc;
	}
	/**
	 * Turns the two-character text backslash-n into a real newline; the regex "\\\\n" matches one
	 * literal backslash followed by n.
	 */
	public String replaceAll(String text){
		 return text.replaceAll("\\\\n", "\n");
		   
	}
	
	 public String getLanguageFullName(){
     	String lang="English";
     	if(AppSharedPref.getAppLanguage().equalsIgnoreCase("fr"))
     		lang="French"; 
		return lang;
     }
	 public void log(String msg){
		 Log.d("test", msg);
	 }
	 /**
	  * Scans every menu item and keeps the last title whose module name matches, ignoring case; no
	  * match gives "".
	  */
	 public String getHeader(String Module){
		 String header="";
		 for (Item it:getHomeInstance().Menu){
			 if (it.mModuleName.equalsIgnoreCase(Module))
				 header= it.mTitle;
		 }
		return header;
	 }
	 
	 /**
	  * Fills the URL placeholders with the ENID, user ID, event code and SubCode, then validates
	  * the result; a null URL is treated as "".
	  */
	 public boolean isValidURL(String url){
		 if (url==null)
			 url="";
		 url=url.replace("[ENID]", "" + GetUserENID());
		 url=url.replace("U_S_E_R_I_D", "" + GetUserENID());
		 url=url.replace("I_M_I_S_I_D", "" + GetUserID());
		 url=url.replace("E_V_E_N_T_I_D", "" + GetEventCode());
		 url=url.replace("S_E_S_S_I_O_N_I_D", "" + SubCode);
		 
		 return CommonFunctions.validateURL(url);
	 }
	 
	 /**
	  * When the permission is missing, it also opens the app's system settings page.
	  */
	 public boolean isPermissionGranted(String permission) {
		 boolean isPermission = false;
		 if (getContext() != null) { 
			 int res = getContext().checkCallingOrSelfPermission(permission);
			 if (res == PackageManager.PERMISSION_GRANTED)
				 isPermission = true;

			 if (!isPermission)
				 openSettings();
		 }
		 return isPermission;
	 }
	 
	 public void openSettings(){

		 if (getContext() != null) {
			 Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"  +  getContext().getPackageName()));
			 intent.addCategory(Intent.CATEGORY_DEFAULT);
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 getActivity().startActivityForResult(intent, 2013); 
		 }
	 }
	 
	 public void openURLInWebView(String URL){
		 openURLInWebView(URL,"");
	 }
	 
	 /**
	  * A URL that needs the user ID while no one is logged in starts the login screen instead of
	  * the webview.
	  */
	 public void openURLInWebView(String URL,String header){
		 if ( getContext() != null && URL != null  ) {
			 if(URL.contains("I_M_I_S_I_D") && !CommonFunctions.HasValue(GetUserID()))
				 startLoginActivityForResult();
			 else{ 
				 Intent intent = new Intent(getContext(), LoadWebview.class);
				 intent.putExtra("Data", URL);
				 if (CommonFunctions.HasValue(header))
					 intent.putExtra("HeaderText", header);
				 startActivity(intent);
			 }
		 }
	 }
	 
	 /**
	  * Formats the start as date plus time and the end as time only, both upper-cased, joined by "
	  * - ".
	  */
	 public String getBeginEndDateTime(Date beginDate, Date endDate) { 
		 return CommonFunctions.convertStringToUpperCase(CommonFunctions.convertDateToString(getCurrentDateFormat() + " " + getCurrentHourFormat(),beginDate))
					+ " - "
					+ CommonFunctions.convertStringToUpperCase(CommonFunctions.convertDateToString(getCurrentHourFormat(),endDate));
	 }
	 
	 /**
	  * Pops the whole FragmentManager back stack, including the first entry.
	  */
	 public void popBackStackInclusive(){
		 if (getManager() != null)
			 getManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	 }
	 
	 /**
	  * getString needs an attached fragment, so this returns "" unless the list fragment or this
	  * one is added, or when the lookup throws.
	  */
	 public String getResourceString(int URL){
		 try {
			 if((getListFragment() != null && getListFragment().isAdded()) || isAdded())
				 return getString(URL);
		 } catch (Exception e) { }
		 return "";
	 }
	 
	 public String getResourceString(int URL, MainFragment mf){
		 return mf.isAdded() ? getString(URL) : "";
	 }
	 
	 /**
	  * Treats color first as a resource ID; when no such resource exists, it is used directly as a
	  * color value.
	  */
	 public void setTextColor(TextView textView, int color){
		 try {
			 if (textView != null && getContext() != null)
				textView.setTextColor(getContext().getResources().getColor(color));
		} catch (Resources.NotFoundException e) {
			textView.setTextColor(color);
		}
	 }
	 
	 public void setBackgroundColor(View view, int color) { 
		 try {
			 if (view != null && getContext() != null) 
				 view.setBackgroundColor(getContext().getResources().getColor(color));
		} catch (Resources.NotFoundException e) {
			view.setBackgroundColor(color);
		}
	 }
	  
	 public void onBackPressed(){
		 if (getContext() != null) 
			 getContext().onBackPressed();
	 }
	 
	 public void runOnUiThread(Runnable run){
		 if (getContext() != null) 
			 getContext().runOnUiThread(run);
	 }
	 
	 /**
	  * Back-stack depth, or 0 when there is no manager; performBack and LoadFragment branch on it.
	  */
	 public int getBackStackEntryCount(){
		 int count = 0;
		 if (getManager() != null)
			 count = getManager().getBackStackEntryCount();
		 return count;
	 }
	 
	 public void popBackStack(){
		 if (getManager() != null) 
			 getManager().popBackStack();
	 }
	 
	 public void popBackStackImmediate(){
		 if (getManager() != null) 
			 getManager().popBackStackImmediate();
	 }
	 
	 /**
	  * Each ShowAds overload and stopAdd forward to the AppAdvertisement singleton and do nothing
	  * when it has not been created.
	  */
	 public void ShowAds(final CustomViewFlipper flipAddView,final String EventCode,final String SubModule,final String SubCode,boolean showAds) {
		 if(AppAdvertisement.GetInstance()!=null)AppAdvertisement.GetInstance().ShowAds(flipAddView,EventCode,SubModule,SubCode,showAds);
	 }
	 
	 public void ShowAds(final CustomViewFlipper flipAddView,final String EventCode,final String SubModule,final String SubCode) {
		 if(AppAdvertisement.GetInstance()!=null)AppAdvertisement.GetInstance().ShowAds(flipAddView,EventCode,SubModule,SubCode);
	 }
	 
	 public void ShowAds(final CustomViewFlipper flipAddView,final String SubCode) {
		 if(AppAdvertisement.GetInstance()!=null)AppAdvertisement.GetInstance().ShowAds(flipAddView,SubCode);
	 }
	 
	 public void ShowAds(final CustomViewFlipper flipAddView) {
		 if(AppAdvertisement.GetInstance()!=null)AppAdvertisement.GetInstance().ShowAds(flipAddView);
	 }
	 
	 public void stopAdd() {
		 if(AppAdvertisement.GetInstance()!=null)AppAdvertisement.GetInstance().stopAdd();
	 }
	 
	 /**
	  * Decodes from Base64 only when isEncrypted is set, then unescapes; empty input gives "".
	  */
	 public String convertBase64ToString(String message, boolean isEncrypted){
		 if (isEncrypted && CommonFunctions.HasValue(message))
			 message = CommonFunctions.convertBase64ToString(message);
		 return CommonFunctions.HasValue(message) ? CommonFunctions.unescapeString(message) : "";
	 }
	 
	 /**
	  * The event connect button needs both the footer column being visible and the CONNECT
	  * licence.
	  */
	 public boolean isEventConnectVisible(){
		return isSpecificFooterVisible("DISPLAY_CONNECT") && isConnectLicenced();
	 }
	 
	 /**
	  * Opens LoginActivity with request code 2013 only when no user ID is stored; onActivityResult
	  * then runs the login path.
	  */
	 public void startLoginActivityForResult(){
		 if (!CommonFunctions.HasValue(GetUserID())) getActivity().startActivityForResult(new Intent(getContext(), LoginActivity.class), 2013);
	 }
	 
	 /**
	  * Blanks exactly one status message, ignoring case, and passes every other message through
	  * unchanged.
	  */
	 public String getMessage(String message){
		 return message.equalsIgnoreCase("You are now Connected") ?  "" : message;
	 }
	 
	 public void hideEventFooter() {
		 if (getHomeInstance() != null)
			 getHomeInstance().findViewById(R.id.LLEventFooter).setVisibility(View.GONE);
	 }
	 
	public void showEventFooter() {
		 if (getHomeInstance() != null)
			 getHomeInstance().findViewById(R.id.LLEventFooter).setVisibility(View.VISIBLE);
	 }
	
	public void finish() {
		 if (getActivity() != null && isAdded())
			 getActivity().finish();
	 }

	/**
	 * Returns subCodeValue, or "" when it is empty, only when object is non-null; otherwise it
	 * returns "".
	 */
	public String getSubCodeValue(Object object, String subCodeValue) {
		return object != null ? getValueIfNotNull(subCodeValue) : "";
	}
	
	public String getValueIfNotNull(String value) {
		return !CommonFunctions.HasValue(value) ? "" : value;
	}
	
	/**
	 * Uses the Vision barcode scanner when its detector is operational, asking for camera
	 * permission first when needed, and otherwise falls back to the older capture activity; both
	 * report with request code 2020.
	 */
	public void openQRCodeScanActivity(){
		BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext()).build();
		if(barcodeDetector.isOperational()){
			int rc = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
			if (rc == PackageManager.PERMISSION_GRANTED) startActivityForResult(new Intent(getContext(), ScanBarcodeActivity.class),2020);
			else requestCameraPermission();				
		} else openOldQRCodeScanActivity();
	}
	
	public void openOldQRCodeScanActivity(){
		startActivityForResult(new Intent(getContext(), CaptureActivity.class),2020);
	}
	
	public void requestCameraPermission() {  
		// If the camera permission has not been granted, request it.
		final String[] permissions = new String[] { Manifest.permission.CAMERA };
		ActivityCompat.requestPermissions(getContext(), permissions, RC_HANDLE_CAMERA_PERM);
	}
	
	/**
	 * On the camera request, a grant starts the scan flow again and a denial or an empty result
	 * shows the denial message.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode != RC_HANDLE_CAMERA_PERM) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// execute if Camera permission is granted
		if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) openQRCodeScanActivity();
		else ShowAlert(MainFragment.this.getMessage(getContext(), "APP_Cam_Perm_Denied"));
	}
	
	/**
	 * TabStacker implementation
	**/

	@Override
	public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {  
	}

	@Override
	public void onTabFragmentDismissed(TabStacker.DismissReason dismissReason) { 
	}

	/**
	 * The TabStacker callbacks are empty; returning null means no view is saved with the tab
	 * fragment.
	 */
	@Override
	public View onSaveTabFragmentInstance(Bundle bundle) {
		return null;
	}

	@Override
	public void onRestoreTabFragmentInstance(Bundle bundle) { 
	}
}
