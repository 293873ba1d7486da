/*
 * Opens a Twitter web-intent URL inside a dialog built around a WebView, sized to the screen minus
 * a margin in dp. The dialog clears all cookies before loading. DialogWebViewClient keeps
 * navigation inside the dialog, watches each page start for completion URLs, calls the listener at
 * most once, shows a toast whose text comes from ResourceMessagesDB, and then dismisses.
 */
package com.lanleza.utility;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.ResourceMessagesDB;
import com.lanleza.R;
import com.lanleza.bean.ResourceMessages;

public class Twitter_Dialog extends Dialog {
	
	/**
	 * Width and height in dp taken off the display size, chosen by orientation.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILLMain = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	static final RelativeLayout.LayoutParams FILL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final int BLUE = 0xFF6D84B4;
	
	
	private BaseActivity.OnCompletelistner listner = null;
	/**
	 * Guards against firing the listener twice when several completion URLs start within one
	 * dialog.
	 */
	public boolean onCompleteCalled = false;
	private String mUrl;
	private ProgressBar mSpinner;
	private RelativeLayout mWeb;
	private WebView mWebView;
	private LinearLayout mContent;
	private Context context;
	private TextView mTitle;

	/**
	 * The URL is only stored here; the WebView loads it in onCreate.
	 */
	public Twitter_Dialog(Context context,String url) {
		super(context);
		this.context =context;
		mUrl = url;
	}
	
	public void SetOnCompletelistner(BaseActivity.OnCompletelistner list) {
		listner = list;
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContent must exist before setUpTitle and setUpWebView add the title bar and then the
		// web area to it, in that order.
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		setUpTitle();
		setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		float[] dimensions = (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? DIMENSIONS_DIFF_LANDSCAPE
		        : DIMENSIONS_DIFF_PORTRAIT;

		// Example: portrait 1080×1920 at density 2 subtracts (int)(40·2+0.5)=80 and
		// (int)(60·2+0.5)=120, giving a 1000×1800 content area.
		addContentView(mContent, new LinearLayout.LayoutParams(display.getWidth() - ((int) (dimensions[0] * scale + 0.5f)), display.getHeight()
		        - ((int) (dimensions[1] * scale + 0.5f))));
	}
	
	private void setUpTitle() {
		// requestWindowFeature has to run before any content is added, so setUpTitle must precede
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable icon = getContext().getResources().getDrawable(R.drawable.icon_twitter);
		mTitle = new TextView(getContext());
		mTitle.setText("Twitter");
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(context.getResources().getColor(R.color.Blue));
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
		mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		mContent.addView(mTitle);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		CookieSyncManager.createInstance(getContext());
		 
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie store is shared across the app's WebViews, so this clears them all and each
        // dialog starts with no saved session.
        cookieManager.removeAllCookie();

		
		mWeb = new RelativeLayout(getContext());
		mWeb.setLayoutParams(FILLMain);
		
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new DialogWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		
		System.out.println(" mURL = " + mUrl);
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		mWeb.addView(mWebView);
		mSpinner = new ProgressBar(getContext());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which centres the spinner over the web page.
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		mSpinner.setLayoutParams(rl);
		mWeb.addView(mSpinner);
		mContent.addView(mWeb);
	}
	
	
	private class DialogWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog without calling the listener.
			dismiss();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A retweet URL without tweet_id is the page shown after the retweet went through
			if (url.startsWith("https://twitter.com/intent/tweet/complete")  || (url.startsWith("https://twitter.com/intent/retweet") && !url.contains("tweet_id"))) {
				if (listner != null && !onCompleteCalled) {
					listner.onComplete();
					onCompleteCalled = true;
				}
				dismiss();
				Toast.makeText(getContext(), getMessage(view.getContext(), (url.contains("retweet")? "retweetSuccess": "tweetSuccess")), Toast.LENGTH_LONG).show();
				mWebView.stopLoading();	
			}else if (url.startsWith("https://twitter.com/intent/like/complete") ){
				if (listner != null && !onCompleteCalled) {
					if(url.contains("already_favorited")){
						listner.onComplete();
						onCompleteCalled = true;
						String strMsg = getMessage(view.getContext(), "favoriteSuccess");
						if(url.contains("already_favorited=true")){
							strMsg = getMessage(view.getContext(), "alreadyFavorite");
						}
						Toast.makeText(getContext(), strMsg, Toast.LENGTH_SHORT).show();
					}
				}
				dismiss();
				mWebView.stopLoading();	
			}else {			
				// For any other page, the spinner shows until onPageFinished hides it.
				mSpinner.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = mWebView.getTitle();
			if (title != null && title.length() > 0) {
				mTitle.setText(title);
				
			}
			// A page title containing "posted" is taken as a duplicate tweet: the alreadyTweet
			// toast is shown and the dialog closes.
			if(CommonFunctions.HasValue(title) && title.contains("posted")){
				Toast.makeText(getContext(), getMessage(view.getContext(), "alreadyTweet"), Toast.LENGTH_LONG).show();
				dismiss();
			}
			mSpinner.setVisibility(View.GONE);
		}
	}

	public String getMessage(Context c, String Code) {
		return getResourceMessage(c, Code).RESOURCE_TEXT;
	}
	
	
	
	/**
	 * Reads the first row for Code. With no row, or if reading fails, it returns a new empty
	 * ResourceMessages, so getMessage yields that bean's default text.
	 */
	public ResourceMessages getResourceMessage(Context c, String Code) {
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
		rDB.close();
		return rMess;
	}
	
	
}
