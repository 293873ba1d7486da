/*
 * Hosts one MainFragment in its own screen, chosen by the "fromModule" extra: social and Twitter
 * content, news details, local news details, or by default a web page built from the "Data" and
 * "HeaderText" extras. The "ID" extra carries the item for the detail fragments. The Done button
 * leaves the activity and the back button asks the fragment to step back through its own pages.
 */
package com.lanleza;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanleza.News.LocalNewsDetail;
import com.lanleza.News.NewsDetail;
import com.lanleza.Social.SocialItemDetailActivity;
import com.lanleza.bean.FetchNews;
import com.lanleza.bean.LocalFetchNews;
import com.lanleza.bean.SocialDetail;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.TwitterFeeds;

public class LoadWebview extends BaseActivity {

	private int FromModule;
	private Object ID;
	private String Data = "";
	public boolean isFinished = false;
	private MainFragment mf;
	private View content;
	private TextView imgCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String header = "";
		isTablet = CommonFunctions.isTablet(this);
		// All extras are optional: a missing fromModule reads as -1, which selects the web page.
		if (getIntent().getExtras() != null) {
			if(getIntent().getExtras().getString("HeaderText") != null){
				header = getIntent().getExtras().getString("HeaderText");
			}
			
			FromModule = getIntent().getExtras().getInt("fromModule", -1);
			ID = getIntent().getExtras().getSerializable("ID");
			Data = getIntent().getStringExtra("Data");

		}
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// uses it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadwebview);
		content = findViewById(android.R.id.content);
		hideButton();
		changeFontSize(this);
		imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Done"));
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFragmentBack();
			}
		});

		// Module codes: 6 social, 7 news, 33 local news
		switch (FromModule) {

		case 6:
			// For module 6, no ID means a Twitter feed built from Data; otherwise ID must be a
			// SocialDetail.
			if (ID == null) {
				mf = new TwitterFeeds().newInstance(Data);
			} else
				mf = new SocialItemDetailActivity()
						.newInstance((SocialDetail) ID);
			break;

		case 7:
			// The ID extra must match the module, FetchNews for 7 and LocalFetchNews for 33, or
			// the cast throws.
			mf = new NewsDetail().newInstance((FetchNews) ID,
					"", false);
			break;

        case 33:
            mf = new LocalNewsDetail().newInstance((LocalFetchNews) ID,
                    "", false);
            break;

		default:
			mf = new ShowWebViewActivity().newInstance(Data, header);
			break;
		}
		// The activity header is hidden only for a web page opened with an unrecognised module
		// code; with no module code it shows the HeaderText.
		if (FromModule != -1 && mf instanceof ShowWebViewActivity)
			findViewById(R.id.txtHeader).setVisibility(View.GONE);
		LoadFragment(R.id.frmentView, mf);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void ChangeSize() {

		// On a tablet opened from a module, the window fills the screen and sits right-aligned
		// with no dim or background, and the content starts 120dp in with a shadow on its left
		// edge.
		if (isTablet && FromModule != -1) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = getScreenHeight();
			params.width = getScreenWidth();
			params.gravity = Gravity.RIGHT;
			setFinishOnTouchOutside(false);
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			
			FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) content.getLayoutParams();
			lp.leftMargin = CommonFunctions.convertDpToPixel(120, this);
			content.setBackgroundResource(R.drawable.drawer_shadow_left);
			
			
		}

	}

	@Override
	public void onBackPressed() {
		
		// The fragment is popped once when it has more than one back-stack entry, but the activity
		// finishes either way.
		if(mf.getBackStackEntryCount() > 1){
			mf.popBackStack();
		}
		
		finish();
		overridePendingTransition(R.anim.push_hold,
				R.anim.push_bottom_out);
		
	}

	boolean isFragmentBack() {
		boolean sucess = false;
		if (mf != null) {
			// The result is true only if the fragment handled the back step.
			sucess = mf.performBack();
		}
		return sucess;
	}

	public void hideButton() {
		findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgBrowser).setVisibility(View.GONE);
		findViewById(R.id.back).setVisibility(View.GONE);
		findViewById(R.id.imgCancel).setVisibility(View.VISIBLE);
		// Tablets also hide the bottom bar.
		if (isTablet) {
			findViewById(R.id.RlButtom).setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Public flag set before teardown so other code holding this activity can tell it is gone.
		isFinished = true;
		super.onDestroy();
	}

}
