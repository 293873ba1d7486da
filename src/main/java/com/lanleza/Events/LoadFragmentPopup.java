package com.lanleza.Events;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanleza.R;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.MainFragment;

public class LoadFragmentPopup extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		findViewById(R.id.LLEventFooter).setVisibility(View.GONE);
		findViewById(R.id.LLTabDetail).setVisibility(View.GONE);
		findViewById(R.id.imgMenu).setVisibility(View.GONE);
		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Done"));
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		boolean isExhib = getIntent().getBooleanExtra("isExhib", false);
		String Obj = getIntent().getStringExtra("Obj");
		MainFragment mf;
		if (isExhib) {
			mf = new ExhibitorDetail().newInstance(Obj, true);
			mf.Header = getMessage(this, "APP_Exhibitors");
		} else {
			mf = new EventSessionDetailActivity().newInstance(Obj, false);
			mf.Header = getMessage(this, "APP_Sessions");
		}
		setHeader(mf.Header);
		LoadFragment(R.id.LLTabList, mf);
	}

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
}
