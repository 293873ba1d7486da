/*
 * Pops up one exhibitor or session detail on its own screen, reusing the home layout with the
 * footer, detail pane and menu button hidden. The "isExhib" extra chooses the kind and "Obj" names
 * the record. For sessions, the first session that EventSessionDB returns for Obj is shown, so Obj
 * must match at least one session. A Done button closes the screen, and every finish() reports
 * RESULT_OK to the caller.
 */
package com.lanleza.Events;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanleza.Databases.EventSessionDB;
import com.lanleza.R;
import com.lanleza.bean.EventSessions;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.MainFragment;

import java.util.List;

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
		// "Obj" is passed straight to ExhibitorDetail, but for sessions it is a lookup key whose
		// first result supplies the SESSION value.
		boolean isExhib = getIntent().getBooleanExtra("isExhib", false);
		String Obj = getIntent().getStringExtra("Obj");
		MainFragment mf;
		if (isExhib) {
			mf = new ExhibitorDetail().newInstance(Obj, true);
			mf.Header = getMessage(this, "APP_Exhibitors");
		} else {
			EventSessionDB sdb = new EventSessionDB(this);
			List<EventSessions> sessions = sdb.getSessions(Obj);
			sdb.close();
			mf = new EventSessionDetailActivity().newInstance(sessions.get(0).SESSION, false);
			mf.Header = getMessage(this, "APP_Sessions");
		}
		setHeader(mf.Header);
		LoadFragment(R.id.LLTabList, mf);
	}

	@Override
	public void finish() {
		// The result is set inside finish() itself, so the caller gets RESULT_OK however the
		// screen is closed through finish().
		setResult(RESULT_OK);
		super.finish();
	}
}
