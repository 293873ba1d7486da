package com.lanleza.utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.ResourceMessagesDB;
import com.lanleza.LoadWebview;
import com.lanleza.bean.ResourceMessages;

public class ApplicationWebViewClient extends WebViewClient {
	/**
	 * UserID replaces the URL placeholders. Data holds a link that is acted on once the page
	 * finishes loading.
	 */
	String UserID="",Data="";
	boolean LoadWithinView;
	ScrollView scrollView;
	int scrollX=0, scrollY=0;
	
	public ApplicationWebViewClient(String UserID,boolean LoadWithinView) {
		this.UserID=UserID;
		this.LoadWithinView = LoadWithinView;
	}
	
	public ApplicationWebViewClient(String UserID,boolean LoadWithinView,int scrollX,int scrollY,ScrollView scrollView) {
		this.UserID=UserID;
		this.LoadWithinView = LoadWithinView;
		this.scrollX = scrollX;
		this.scrollY =scrollY;
		this.scrollView = scrollView;
	}
	
	public ApplicationWebViewClient(String UserID,boolean LoadWithinView, String Data) {
		this.UserID=UserID;
		this.LoadWithinView = LoadWithinView;
		this.Data = Data;
	}
	/**
	 * Returning true tells the WebView not to load the URL itself. Every branch that hands the
	 * link to another app or activity returns true.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean OutsideScope = false;

		try {
		if (url.startsWith("https://m.youtube.com/watch?v=")) {
			if(CommonFunctions.isAppInstalled(view.getContext(), "com.google.android.youtube")){	
			  Intent intent = new Intent(Intent.ACTION_VIEW,
			            Uri.parse("vnd.youtube://" + url.replace("https://m.youtube.com/watch?v=",""))); intent.putExtra("force_fullscreen", true);
			    view.getContext().startActivity(intent);
			    OutsideScope=true;
			    return OutsideScope;
			}
			else{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); intent.putExtra("force_fullscreen", true);
			    view.getContext().startActivity(intent);
			    OutsideScope=true;
			    return OutsideScope;
			}
			     
		} else if (isStartingWithNeededFields(url)) {			
			performAction(view, url);
			OutsideScope = true;
			return OutsideScope;
		}
		else if((url.startsWith("http:") || url.startsWith("https:")) && !LoadWithinView)
		{
			url = url.replace("[ENID]", "" + UserID);
			url = url.replace("U_S_E_R_I_D", "" + UserID);
			Intent webIntent = new Intent(view.getContext(), LoadWebview.class);
			webIntent.putExtra("Data", url);

			view.getContext().startActivity(webIntent);
			OutsideScope = true;
			return OutsideScope;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The code reaches here when LoadWithinView is set, or for any other scheme, or after an
		// exception. With LoadWithinView set, the URL is loaded into this view; otherwise true is
		// returned and nothing is loaded.
		if (!OutsideScope && LoadWithinView) 
			view.loadUrl(url);
		return !LoadWithinView;
	}

	public boolean isStartingWithNeededFields(String url) {
		// The prefix checks are case-sensitive, so a link such as "Tel:" is not matched.
		if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("disMap://")) {
			return true;
		}
		return false;
	}
	
	public void performAction(WebView view, String url) {

		
		if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			view.getContext().startActivity(intent);
		}
		      else if (url.startsWith("mailto:")) {					
			
			MailTo mt = MailTo.parse(url);
			
		    send_email(mt.getTo(),mt.getCc(),mt.getSubject(),mt.getBody(),view.getContext());
			
		}
		      else if (url.startsWith("disMap://")) {

				  try
                  {
                      url = url.replace("disMap://","http://maps.google.com/maps?q=");
                      url=url.replaceAll(" ","%20");
                      Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					  view.getContext().startActivity(myIntent);
                  }
                  catch(Exception e)
                  {
                        // The fallback retries the same converted URL, setting it with setData
                        // instead of the constructor.
                        Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
					    view.getContext().startActivity(myIntent);
                  }

			}
		      
      }
	
	
	
	public void send_email(String email_add, String email_cc, String sub, String body, Context c) {
		System.out.println("Email address::::" + email_add);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The cc and subject extras are added only when they have a value. A missing body is sent
		// as "".
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email_add });
		if(CommonFunctions.HasValue(email_cc))
			emailIntent.putExtra(android.content.Intent.EXTRA_CC,
				new String[] { email_cc });					
		if(CommonFunctions.HasValue(sub))
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);		
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						(!CommonFunctions.HasValue(body)) ? "" : body);

		// The chooser title is looked up from the resource message APP_Send_mail_dots.
		c.startActivity(Intent.createChooser(emailIntent, getMessage(c,"APP_Send_mail_dots")));
	}
	public String getMessage(Context c, String Code) {
		return getResourceMessage(c,Code).RESOURCE_TEXT;
	}
	
	/**
	 * Returns an unfilled ResourceMessages when the cursor is null, empty or fails. Columns are
	 * read from the cursor's current position without calling moveToFirst.
	 */
	public ResourceMessages getResourceMessage(Context c, String Code) {
		ResourceMessagesDB rDB = new ResourceMessagesDB(c);
		Cursor cur = rDB.FetchResourceMessages(Code);
		ResourceMessages rMess = new ResourceMessages();
		if (cur != null) {
			try {
				if (cur.getCount() > 0) 
				{
					rMess.RESOURCE_CODE = MainDB.getString(cur,"RESOURCE_CODE");
					rMess.RESOURCE_TEXT =MainDB.getString(cur,"RESOURCE_TEXT");
				}
			} catch (Exception e) {
			}
		}
		// Reached on every path, so the cursor is released even when it is empty.
		rDB.cursorDeactivate(cur);
		return rMess;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A Data link is acted on only if it uses one of the schemes that performAction handles.
		if(CommonFunctions.HasValue(Data) && isStartingWithNeededFields(Data))
			performAction(view, Data);
		
		
		if(scrollView!=null)
		{
			// Posting queues the scroll on the view's message queue instead of running it at once.
			scrollView.post(new Runnable() 
		    {
		        @Override
		        public void run() 
		        {
		           scrollView.scrollTo(scrollX, scrollY);
		        }
		    });	
		}
		
	}
}
