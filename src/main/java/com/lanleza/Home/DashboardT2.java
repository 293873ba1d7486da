/*
 * Home-screen fragment that reads dashboard rows from DashboardDB and builds a looping image
 * carousel, a logo, an optional coloured button and a Twitter feed list from them. refreshView is
 * the central path: it refills the shared carousel list, calls setPager, then calls
 * addHomeScreenTwitter. That method first binds a cached response and then requests a fresh one in
 * the background, and both results go through twitterHSBind. The carousel's auto-advance is
 * started only when the list holds more than one item, and touch, stop, resume and configuration
 * changes cancel and re-arm it. A share icon in the host activity opens Facebook, Twitter or email
 * sharing, and each tweet row offers reply, quote and retweet through Twitter_Dialog web intents.
 */
package com.lanleza.Home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.Adapter.CarouselViewAdapter;
import com.lanleza.Databases.DashboardDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.Twitter;
import com.lanleza.parser.TwitterFeedParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.Twitter_Dialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class DashboardT2 extends DashboardBase {

	/**
	 * Carousel view; its clicked positions can exceed the list size and are mapped back with a
	 * modulo, and the runnable steps it one item to the right.
	 */
	Gallery gallery;
	/**
	 * Handle or hashtag text taken from the TWITTER row's ITEM_URL; while empty, no feed is
	 * loaded. It is also the name shown on every tweet row.
	 */
	private String screen_name = "";
	/**
	 * Text prefilled into the tweet intent by ShowTweetPopup; each row listener sets it just
	 * before opening the popup.
	 */
	String tweetString = "";
	private ListView listHSTwitter;
	/**
	 * Carousel items shared by the adapter, the item click listener and every auto-advance size
	 * check.
	 */
	private List<CaruselItem> list = new ArrayList<CaruselItem>();
	CarouselViewAdapter m_carouselAdapter = null;
	/**
	 * Logo options: cached in memory and on disk, no_img for an empty URI or a failed load,
	 * RGB_565 to use two bytes per pixel, and stretched to fill the view exactly.
	 */
	private DisplayImageOptions optionsLoc = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).delayBeforeLoading(200).showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Dashboard");
		View v = inflater.inflate(R.layout.dashboard_t2, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ChangeFontSize = false;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listHSTwitter = (ListView) view.findViewById(R.id.listHSTwitter);
		gallery = (Gallery) view.findViewById(R.id.gallery);
		// Pauses auto-advance while a finger is down so the carousel does not move under it, and
		// restarts the 5-second countdown on release when there is more than one item.
		gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.removeCallbacks(runnable);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (list.size() > 1) handler.postDelayed(runnable, 5000);
				}
				return false; // false is important. This allows the Gallery to continue handling the touch event after acting on the Down/Up events
			}
		});
		// imgShare belongs to the host activity's layout, so it is looked up through getActivity()
		// rather than this fragment's view.
		getActivity().findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				share();
			}
		});
		// performOncreate ends in refreshView, so the screen is filled as soon as the view exists.
		performOncreate();
	}

	@Override
	public void ShowButtons() {
		ShowMenuButton();
		// Keeps the activity-level share icon visible whenever the base class re-shows its
		// buttons.
		getActivity().findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
		super.ShowButtons();
	}

	@Override
	public void performOncreate() {
		super.performOncreate();
		refreshView();
	}

	@Override
	public void refreshView() {
		super.refreshView();
		DashboardDB ddb = new DashboardDB(getContext());

		// Each block below fetches one item type and deactivates its cursor before the next query;
		// the column check skips a cursor that lacks the expected column.
		Cursor cImage = ddb.FetchItems("IMAGE");
		// Cleared before reading so repeated refreshes do not append duplicate images.
		list.clear();
		if (cImage != null && cImage.getCount() > 0 && cImage.getColumnIndex("ITEM_PATH") != -1) {
			cImage.moveToFirst();
			do {
				CaruselItem ci = new CaruselItem(MainDB.getString(cImage, "ITEM_PATH"), MainDB.getString(cImage, "ITEM_URL"), MainDB.getBoolean(cImage, "IS_MODULE"));
				list.add(ci);
			} while (cImage.moveToNext());
			// The adapter is rebuilt only when at least one IMAGE row was read.
			setPager();
		}
		ddb.cursorDeactivate(cImage);

		Cursor cTwitter = ddb.FetchItems("TWITTER");
		if (cTwitter != null && cTwitter.getCount() > 0 && cTwitter.getColumnIndex("ITEM_URL") != -1) {
			cTwitter.moveToFirst();
			// Only the first TWITTER row is used; with no row, screen_name keeps its previous
			// value.
			screen_name = MainDB.getString(cTwitter, "ITEM_URL");
		}
		ddb.cursorDeactivate(cTwitter);

		Cursor cLogo = ddb.FetchItems("LOGO");
		ImageView imgLogo = (ImageView) getView().findViewById(R.id.imageView1);
		// Logo height is 60dp on tablets and 50dp otherwise, converted to pixels before the
		// visibility decision.
		imgLogo.getLayoutParams().height = CommonFunctions.convertDpToPixel(isTablet ? 60 : 50, getContext());
		if (cLogo != null && cLogo.getCount() > 0 && cLogo.getColumnIndex("ITEM_PATH") != -1) {
			cLogo.moveToFirst();
			imageLoader.displayImage(MainDB.getString(cLogo, "ITEM_PATH"), imgLogo, optionsLoc);
			SetClickListner(imgLogo, cLogo);
		} else imgLogo.setVisibility(View.GONE);
		ddb.cursorDeactivate(cLogo);

		Cursor cButton = ddb.FetchItems("BUTTON");
		TextView txtButton = (TextView) getView().findViewById(R.id.txtButton);
		// Hidden by default and shown only when ITEM_TEXT has a value; the click listener is
		// attached either way.
		txtButton.setVisibility(View.GONE);

		if (cButton != null && cButton.getCount() > 0 && cButton.getColumnIndex("ITEM_TEXT") != -1) {
			cButton.moveToFirst();
			String Text, TextColor, BgColor;
			Text = MainDB.getString(cButton, "ITEM_TEXT");
			TextColor = MainDB.getString(cButton, "ITEM_TEXT_COLOR");
			BgColor = MainDB.getString(cButton, "ITEM_COLOR");

			if (CommonFunctions.HasValue(Text)) {
				txtButton.setVisibility(View.VISIBLE);
				txtButton.setText(Text);
				// Colours are stored as strings and converted with CommonFunctions.GetColor.
				txtButton.setBackgroundColor(CommonFunctions.GetColor(BgColor));
				txtButton.setTextColor(CommonFunctions.GetColor(TextColor));
			}
			SetClickListner(txtButton, cButton);
		}
		ddb.cursorDeactivate(cButton);

		ddb.close();
		// Runs after screen_name has been refreshed from the TWITTER row.
		addHomeScreenTwitter();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Removing the callback first means a list of one or zero items stops scrolling after
		// rotation, because setPager re-posts only for larger lists.
		handler.removeCallbacks(runnable);
		setPager();
		super.onConfigurationChanged(newConfig);
	}

	void setPager() {
		// For example, if 10dp converts to 30 px and the shorter screen side is 1080 px, each item
		// is 1080 - 120 = 960 px wide with 15 px spacing, so it fits in either orientation.
		int height = CommonFunctions.convertDpToPixel(isTablet ? 215 : 150, getContext());
		int padding = CommonFunctions.convertDpToPixel(10, getContext());
		m_carouselAdapter = new CarouselViewAdapter(getContext(), list, Math.min(getScreenWidth(), getScreenHeight()) - padding * 4, height);
		gallery.setAdapter(m_carouselAdapter);
		gallery.setSpacing(padding / 2);
		// Starting far into the position range lets the user swipe both left and right.
		if (list.size() > 1) gallery.setSelection(Integer.MAX_VALUE / 2, true);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// For example, with 3 items, position 7 maps to item 7 % 3 = 1.
				SetClickListner(list.get(arg2 % list.size()));
			}
		});
		if (list.size() > 1) {
			// Removed before posting so a rebuilt pager never runs two advance chains at once.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 5000);
		}
	}

	/**
	 * Runnables posted here run on the thread that created the fragment.
	 */
	Handler handler = new Handler();

	/**
	 * Simulates a D-pad right press to move one item, then reposts itself, so it repeats every 5
	 * seconds until removeCallbacks is called.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			handler.postDelayed(runnable, 5000);
		}
	};

	@Override
	public void onStop() {
		// Frees cached bitmaps and stops auto-advance while the fragment is not visible.
		ImageLoader.getInstance().clearMemoryCache();
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	@Override
	public void onResume() {
		// Removed first so resuming never stacks a second advance chain.
		handler.removeCallbacks(runnable);
		if (list.size() > 1) handler.postDelayed(runnable, 5000);
		super.onResume();
	}

	public void addHomeScreenTwitter() {
		if (CommonFunctions.HasValue(screen_name)) {
			// The cached file for this handle is bound at once, so the list shows earlier data
			// before the network reply arrives.
			String Responce = CommonFunctions.ReadMessageFromFile((CommonFunctions.GetCatcheFilePath(screen_name, getContext())));
			twitterHSBind.SetResponce(Responce);
			twitterHSBind.run();
			WSResponce ws;
			// A value containing "@" uses the GetTwitterFeedsTime endpoint with
			// getTwitterFeedParam; any other value uses GetTwitterFeedsHash with
			// getTwitterNameFeedParam. Both POST a JSON body under "request body".
			if (screen_name.contains("@")) {
				ws = new WSResponce(getContext());
				WSRequest wreqL = new WSRequest(Constants.WSUrl + "/" + getResourceString(R.string.GetTwitterFeedsTime), "", twitterHSBind, WSResponce.METHOD_POST);
				String param = CommonFunctions.getTwitterFeedParam(screen_name);
				String requestBody = CommonFunctions.getRequestBody("", "", param);
				wreqL.AddParameters("request body", requestBody);
				wreqL.SetUploadJsonResponce(true);
				ws.AddRequest(wreqL);
			} else {
				ws = new WSResponce(getContext());
				WSRequest wreqL = new WSRequest(Constants.WSUrl + "/" + getResourceString(R.string.GetTwitterFeedsHash), "", twitterHSBind, WSResponce.METHOD_POST);
				String param = CommonFunctions.getTwitterNameFeedParam(screen_name);
				String requestBody = CommonFunctions.getRequestBody("", "", param);
				wreqL.AddParameters("request body", requestBody);
				wreqL.SetUploadJsonResponce(true);
				ws.AddRequest(wreqL);
			}
			// The request runs in the background and delivers its response to twitterHSBind.
			ws.StartInBackGround();
		}
	}

	/**
	 * Parses Response, turns the content into tweets with jSonparser and replaces the list
	 * adapter. Exceptions are swallowed, so a malformed response leaves the previous list.
	 * Response is cleared so a later run without a new response changes nothing.
	 */
	RunnableResponce twitterHSBind = new RunnableResponce() {
		public void run() {
			try {
				if (CommonFunctions.HasValue(Response)) {
					TwitterFeedParser twitterFeedParser = new TwitterFeedParser(Response);
					String resContent = twitterFeedParser.getContent();
					if (CommonFunctions.HasValue(resContent)) listHSTwitter.setAdapter(new TwitterHSFeedAdapter(jSonparser(resContent)));
				}
			} catch (Exception e) {
			}
			Response = null;
		}
	};

	/**
	 * Every item reports id 0, and a fresh row is inflated on each call instead of recycling arg1.
	 */
	private class TwitterHSFeedAdapter extends BaseAdapter {
		List<Twitter> list = new ArrayList<Twitter>();

		private TwitterHSFeedAdapter(List<Twitter> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Twitter getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.twitter_item, null);
			final Twitter item = getItem(arg0);

			TextView txtName = (TextView) view.findViewById(R.id.txtTitle);
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

			TextView txtDesc = (TextView) view.findViewById(R.id.txtDisc);
			txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

			TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

			ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);
			imageLoader.displayImage(item.profile_image_url, imgImage, options);

			// Shows a relative time such as "5 minutes ago"; a null created_at leaves the layout's
			// default text.
			if (item.created_at != null) txtDate.setText(DateUtils.getRelativeTimeSpanString(item.created_at.getTime()));
			txtName.setText(screen_name);
			// Jsoup strips markup to plain text before Html.fromHtml, and LinkMovementMethod makes
			// any links in the result clickable.
			txtDesc.setText(Html.fromHtml((Jsoup.parse(item.text)).text()));
			txtDesc.setMovementMethod(LinkMovementMethod.getInstance());

			// The tweet is stored as each button's tag so its listener can read it back from the
			// clicked view.
			view.findViewById(R.id.ivDashReply).setTag(item);
			view.findViewById(R.id.ivDashQuote).setTag(item);
			view.findViewById(R.id.ivDashRetweet).setTag(item);

			view.findViewById(R.id.ivDashReply).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Twitter tweet = (Twitter) v.getTag();
					// Reply uses code 2 and clears the text; quote uses 1 and retweet uses 0, both
					// prefilled with the tweet text.
					tweetString = "";
					ShowTweetPopup(tweet, 2);
				}
			});

			view.findViewById(R.id.ivDashQuote).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Twitter tweet = (Twitter) v.getTag();
					tweetString = tweet.text;
					ShowTweetPopup(tweet, 1);
				}
			});

			view.findViewById(R.id.ivDashRetweet).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Twitter tweet = (Twitter) v.getTag();
					tweetString = tweet.text;
					ShowTweetPopup(tweet, 0);
				}
			});
			return view;
		}
	}

	public void share() {
		// The order of these labels must match the indices 0, 1 and 2 checked in onClick.
		final CharSequence[] items = {getMessage(getContext(), "APP_Facebook"), getMessage(getContext(), "APP_Twitter"), getMessage(getContext(), "APP_Email")};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Share_On"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) ShareFB();
				else if (item == 1) ShareTwitter();
				else if (item == 2) ShareEmail();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	void ShareTwitter() {
		Twitter_Dialog td;
		// The share template's {ORG_NAME} and {URL} placeholders are replaced from org settings,
		// and the result is URL-encoded into the tweet intent.
		td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL"))));
		td.show();
	}

	void ShareEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to email-capable apps.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getMessage(getContext(), "ShareAppsubject").replace("{APP_NAME}", getResourceString(R.string.app_name)));
		emailIntent.putExtra(Intent.EXTRA_TEXT, getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")));
		startActivity(Intent.createChooser(emailIntent, getMessage(getContext(), "APP_Send_mail_dots")));
	}

	public void ShowTweetPopup(Twitter tweet, int item) {
		Twitter_Dialog td;
		try {
			// Code 0 opens a retweet by id_str, code 1 a new tweet with the encoded tweetString,
			// and any other code a reply by id_str.
			if (item == 0) td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/retweet?tweet_id=" + tweet.id_str);
			else {
				if (item == 1) td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetString, "UTF-8") + (item == 1 ? "" : " " + (CommonFunctions.HasValue((tweet).at_user) ? (tweet).at_user : "@" + (tweet).name)));
				else td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?in_reply_to=" + tweet.id_str);
			}
			td.show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
