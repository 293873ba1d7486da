/*
 * Shows a title-less pager of guide images chosen by the "Module" extra: SESSION and EXHIBITOR
 * each get three drawables, and any other value leaves the pager empty.
 */
package com.lanleza;

import android.os.Bundle;
import android.view.Window;

import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.MyPager;

public class AppGuide extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_guide);
		String Module = "";
		if (getIntent().getExtras() != null)
			Module = getIntent().getStringExtra("Module");

		MyPager myPager = (MyPager) findViewById(R.id.myPager);
		// The constant-first comparison handles a null extra without throwing.
		if("SESSION".equals(Module)){
			myPager.AddPages(new int[]{R.drawable.game_bg,
					R.drawable.splash,
					R.drawable.game_bg});
		}else if("EXHIBITOR".equals(Module)){
			myPager.AddPages(new int[]{R.drawable.splash,
					R.drawable.game_bg,
					R.drawable.splash});
		}

	}

}
