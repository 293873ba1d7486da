/*
 * Shows a Twitter feed for a screen name in a full-screen list and lets the user tweet, reply,
 * retweet or like from it. onViewCreated posts one web-service request, and its reply goes through
 * twitterBind, TwitterFeedParser and jSonparser into a TwitterFeedAdapter. Row buttons and the
 * new-tweet icon set the shared tweetString and call ShowTweetPopup, which opens a Twitter_Dialog.
 * newInstance must run before the view is created, because onViewCreated and hideTwitterIcon read
 * the screen name from the arguments.
 */
package com.lanleza.utility;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.Twitter;
import com.lanleza.parser.TwitterFeedParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

public class TwitterFeeds extends MainFragment  {
	
	
	
	private ListView	listTwitter;
	/**
	 * Read from the arguments in onViewCreated; it is shown as every row's title and prefixes new
	 * tweets.
	 */
	private String screen_name = "";
	/**
	 * Shared between the click handlers and ShowTweetPopup, so each handler sets it right before
	 * opening a popup.
	 */
	private String tweetString = "";
	/**
	 * Kept so that ShowTweetPopup opens no second dialog while this one is still showing.
	 */
	Twitter_Dialog td;
	/**
	 * Callback for the feed request: it reads the inherited Response, pulls the content out with
	 * TwitterFeedParser, and binds the list parsed by jSonparser. Any parse failure is swallowed
	 * and leaves the list as it was.
	 */
	RunnableResponce twitterBind = new RunnableResponce() {
		public void run() {
			try {
				if (CommonFunctions.HasValue(Response)) {
					TwitterFeedParser unParser = new TwitterFeedParser(Response);
					String content = unParser.getContent();
					if (CommonFunctions.HasValue(content)) {
						listTwitter.setAdapter(new TwitterFeedAdapter( jSonparser(content)));
					}
				}
			} catch (Exception e) {
			}
			// Cleared after every attempt, whether binding worked or threw.
			Response = null;
		};
	};
	
	/**
	 * Given to the dialog only when a user ID exists; a finished tweet is recorded as a "TWEET"
	 * activity, and failure does nothing.
	 */
	BaseActivity.OnCompletelistner list = new BaseActivity.OnCompletelistner() {
		
		@Override
		public void onFail() {
		}
		
		@Override
		public void onComplete() {
			getHomeInstance().InsertActivity("TWEET", "", "", "",  null);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		ChangeFontSize = false;
		// The whole view is a single ListView built in code that fills its parent; no layout file
		// is inflated.
		listTwitter = new ListView(getContext());
		listTwitter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return listTwitter;
	}
	
	@Override
	public void ShowButtons() {
		if (CommonFunctions.HasValue(screen_name)) {
			getActivity().findViewById(R.id.imgNewTweet).setVisibility(View.VISIBLE);
		}
		getActivity().findViewById(R.id.imgNewTweet).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewTweet();
			}
		});
		super.ShowButtons();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getArguments() is null unless newInstance ran first.
		screen_name = getArguments().getString("screen_name");
		if (CommonFunctions.HasValue(screen_name)) {
			
			// A name containing "@" (for example "@abc") uses the GetTwitterFeedsTime service with
			// getTwitterFeedParam; any other name, such as "#abc", uses GetTwitterFeedsHash with
			// getTwitterNameFeedParam.
			if (screen_name.contains("@")) {
				WSResponce WS = new WSResponce(getContext());
				WSRequest wreqL = new WSRequest(Constants.WSUrl + "/" + getResourceString(R.string.GetTwitterFeedsTime, this), "", twitterBind, WSResponce.METHOD_POST);
				String param = CommonFunctions.getTwitterFeedParam(screen_name);
				String body = CommonFunctions.getRequestBody("", "", param);
				wreqL.AddParameters("request body", body);
				wreqL.SetUploadJsonResponce(true);
				WS.AddRequest(wreqL);
				WS.Start();
			} else {
				
				WSResponce WS = new WSResponce(getContext());
				WSRequest wreqL = new WSRequest(Constants.WSUrl + "/" + getResourceString(R.string.GetTwitterFeedsHash, this), "", twitterBind, WSResponce.METHOD_POST);
				String param = CommonFunctions.getTwitterNameFeedParam(screen_name);
				String body = CommonFunctions.getRequestBody("", "", param);
				wreqL.AddParameters("request body", body);
				wreqL.SetUploadJsonResponce(true);
				WS.AddRequest(wreqL);
				WS.Start();
			}
		}
		ShowButtons();
		// The SOCIAL header is set only on tablets when the current module number is 6.
		if(isTablet &&  BaseActivity.CurrentModule == 6){
			Header = getHeader("SOCIAL");
			setHeader(Header);
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	/**
	 * Sets arguments on this instance and returns it rather than building a new fragment; a null
	 * or empty name is replaced by the default literal.
	 */
	public TwitterFeeds newInstance(String screen_name) {
		if(!CommonFunctions.HasValue(screen_name)){
			screen_name = "aapa";
		}
		Bundle args = new Bundle();
		args.putString("screen_name", screen_name);
		setArguments(args);
		return this;
	}
	
	/**
	 * Maps the day gap to a message code: 0 gives "today at" plus the time in the app's hour
	 * format, 1 to 6 give their own codes, 7–13 one week, 14–20 two weeks. Anything else,
	 * including 21 or more and negative gaps, gives "on" plus the date as dd MMM yyyy. For
	 * example, 10 days gives APP_One_week. On any exception the text built so far is returned.
	 */
	public String GetDateToDisplay(java.util.Date date) {
		String dateToDisplay = "";
		try {
			int days = CommonFunctions.daysBetween(date, new Date());
			if (days == 0) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_Today_at") + CommonFunctions.convertDateToString(AppSharedPref.getAppHourFormat(), date);
			} else if (days == 1) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_Yesterday");
			} else if (days == 2) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_Two_days");
			} else if (days == 3) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_Three_days");
			} else if (days == 4) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_Four_days");
			} else if (days == 5) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_Five_days");
			} else if (days == 6) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_Six_days");
			} else if (days > 6 && days < 14) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_One_week");
			} else if (days > 13 && days < 21) {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_Two_week");
			} else {
				dateToDisplay = dateToDisplay + getMessage(getContext(), "APP_On") + CommonFunctions.convertDateToString("dd MMM yyyy", date);
			}
		} catch (Exception e) {
		}
		return dateToDisplay;
	}
	
	/**
	 * Binds parsed tweets to twitter_item rows; each row's action buttons carry their tweet as a
	 * view tag.
	 */
	private class TwitterFeedAdapter extends BaseAdapter {
		List<Twitter> list = new ArrayList<Twitter>();

		private TwitterFeedAdapter(List<Twitter> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Twitter getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so the incoming convertView is never reused.
			convertView = mInflater.inflate(R.layout.twitter_item, null);
			final Twitter p = getItem(position);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			txtTitle.setText(screen_name);
			// The title is FontSize+2 sp on tablets; the date is FontSize−2 sp on phones, and the
			// text stays at FontSize.
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Constants.FontSize + (isTablet ? 2 : 0)));
			
			TextView txtDisc = (TextView) convertView.findViewById(R.id.txtDisc);
			txtDisc.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Constants.FontSize + (isTablet ? 0 : 0)));
			
			TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Constants.FontSize + (isTablet ? 0 : -2)));
			
			ImageView imgImage = (ImageView) convertView.findViewById(R.id.imgImage);
			// These sizes are raw pixels, not dp.
			imgImage.getLayoutParams().width = 80;
			imgImage.getLayoutParams().height = 80;
			imageLoader.displayImage(p.profile_image_url, imgImage, options);
			
			if (p.created_at != null) {
				
				// Gives relative text such as "5 minutes ago"; if created_at is null the date
				// stays empty.
				txtDate.setText(DateUtils.getRelativeTimeSpanString(p.created_at.getTime()));
			}
			
			// Jsoup strips tags and decodes entities to plain text, and Html.fromHtml plus
			// LinkMovementMethod then make any links tappable.
			txtDisc.setText(Html.fromHtml(Jsoup.parse(p.text).text()));
			txtDisc.setMovementMethod(LinkMovementMethod.getInstance());
			
			convertView.findViewById(R.id.ivDashReply).setTag(p);
			convertView.findViewById(R.id.ivDashReply).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Twitter item = (Twitter) v.getTag();
					// Reply starts from empty text and passes code 2, which reaches
					// ShowTweetPopup's reply branch.
					tweetString = "";
					ShowTweetPopup(item, 2);
				}
			});
			
			convertView.findViewById(R.id.ivDashQuote).setTag(p);
			convertView.findViewById(R.id.ivDashQuote).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Twitter tweet = (Twitter) v.getTag();
					// Code 3 selects the like intent in ShowTweetPopup.
					tweetString = tweet.text;
					ShowTweetPopup(tweet, 3);
				}
			});
			
			convertView.findViewById(R.id.ivDashRetweet).setTag(p);
			convertView.findViewById(R.id.ivDashRetweet).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Twitter tweet = (Twitter) v.getTag();
					tweetString = tweet.text;
					// Code 0 opens the retweet intent for this tweet's id_str.
					ShowTweetPopup(tweet, 0);
				}
			});
			
			return convertView;
		}
	}
	
	@Override
	public boolean performBack() {
		return false;
	}
	
	@Override
	public void performOncreate() {
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Hiding on stop and showing on resume only changes anything on tablets; see
		// hideTwitterIcon.
		hideTwitterIcon(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		hideTwitterIcon(false);
	}
	
	/**
	 * Reads the name from the arguments, not the field, and toggles the new-tweet icon only on
	 * tablets with a non-empty name.
	 */
	public void hideTwitterIcon(boolean IsHidden) {
		int item;
		if (IsHidden) {
			item = View.GONE;
		} else {
			item = View.VISIBLE;
		}
		if (getArguments() != null) {
			String screen_name = getArguments().getString("screen_name");
			if (CommonFunctions.HasValue(screen_name)) {
				if (isTablet) {
					getActivity().findViewById(R.id.imgNewTweet).setVisibility(item);
					
				}
			}
		}
	}
	
	public void NewTweet() {
		if (CommonFunctions.HasValue(screen_name)) {
			String female = screen_name;
			if ((female.contains("@") || female.contains("#"))) {
				female = female.substring(1);
			}
			Twitter tweet = new Twitter();
			tweetString = ("@" + female) + " ";
			ShowTweetPopup(tweet, 1);
		}
	}
	
	/**
	 * Codes: 0 is retweet, 1 is a new tweet prefilled with tweetString, 3 is like, and any other
	 * value is a reply to tweet.id_str. The login alert is checked for every code except 3, even
	 * when no dialog was opened.
	 */
	public void ShowTweetPopup(Twitter tweet, int item) {
		
		try {
			if (td == null || !td.isShowing()) {
				if (item == 0) {
					td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/retweet" + "?tweet_id=" + tweet.id_str);
				} else if (item == 1) {
					td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet" + "?text=" + URLEncoder.encode(tweetString, "UTF-8")+ (item == 1 ? "" : " " + (CommonFunctions.HasValue(tweet.at_user) ? tweet.at_user : "@" + tweet.name)));
				} else if (item == 3) {
					td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/like" + "?tweet_id=" + tweet.id_str);
				}
				else {
					td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet"+"?in_reply_to="+tweet.id_str);
				}
				 
				// Completion is reported to the listener only for logged-in users.
				if (CommonFunctions.HasValue(GetUserID())) {
					td.SetOnCompletelistner(list);
				} 
				
				td.show();
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (item != 3) {
			showTwitterLoginAlert();
		}
	}
	
	
	/**
	 * Shows the tweetLogin alert only when there is no user ID, GAMIFICATION is licensed, and
	 * APP_Twitter_Alert equals "true" in any letter case.
	 */
	private void showTwitterLoginAlert(){
		MainMenuDB mdb = new MainMenuDB(getContext());
		boolean isLicenceModule = mdb.isModuleLicenced("GAMIFICATION");
		mdb.close();
		String isTwitterAlert = getMessage(getContext(), "APP_Twitter_Alert");
		if(!CommonFunctions.HasValue(GetUserID()) && isLicenceModule && CommonFunctions.HasValue(isTwitterAlert) && isTwitterAlert.equalsIgnoreCase("true")){ 
			ShowAlert(getMessage(getContext(), "tweetLogin"));
		}
	}
}
