/*
 * Splash screen that shows the current event's portrait banner and then closes itself with
 * RESULT_OK. SetImage looks up the event by the current event code and loads FULL_BANNER_PORT
 * through the image loader. The loader's completion or failure callback schedules the finish three
 * seconds later. When no banner path is found, onCreate finishes at once.
 */
package com.lanleza.Events;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.lanleza.R;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class EventSplashLoad extends BaseActivity {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Banners are cached on disk only, decoded as RGB_565 to use less memory per pixel than
	 * ARGB_8888, and replaced by the no_img drawable when the URI is empty or loading fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisc(true).showImageForEmptyUri(R.drawable.no_img)
			.showImageOnFail(R.drawable.no_img).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * This is the last banner path set by SetImage; onCreate reads it to decide whether to finish
	 * immediately.
	 */
	String Path = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_splash);
		SetImage();
		if (!CommonFunctions.HasValue(Path)){	
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reloads the banner on a configuration change; each load that completes or fails
		// schedules another delayed finish.
		SetImage();
		super.onConfigurationChanged(newConfig);
	}

	public void SetImage(){
		NewEventInfo event= new NewEventInfo();
		// Without an event code, the empty NewEventInfo is used as it is.
		if (CommonFunctions.HasValue(GetEventCode())){			
			NewEventInfoParser eventInfoParser = new NewEventInfoParser(this);			
			event = eventInfoParser.getEventFromMeetingCode(GetEventCode());
			eventInfoParser.close();
		}
		Path=event.FULL_BANNER_PORT;
		imageLoader.displayImage(Path,(ImageView) findViewById(R.id.imageView1),options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String paramString, View paramView) {
				
			}
			
			@Override
			public void onLoadingFailed(String paramString, View paramView,
					FailReason paramFailReason) {
				loadSplashScreen();
				
			}
			
			@Override
			public void onLoadingComplete(String paramString, View paramView,
					Bitmap paramBitmap) {
				((ImageView)paramView).setImageBitmap(paramBitmap);
				loadSplashScreen();
			}
			
			@Override
			public void onLoadingCancelled(String paramString, View paramView) {
				
			}
		});
	}
	private void loadSplashScreen() {
		// The handler posts to the current thread's looper; the 3000 ms delay is how long the
		// banner stays visible before the caller gets RESULT_OK.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}, 3000);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Applies the slide-in transition as the splash appears.
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	@Override
	public void onBackPressed() {
		// Back is disabled while the splash is shown
	}
}
