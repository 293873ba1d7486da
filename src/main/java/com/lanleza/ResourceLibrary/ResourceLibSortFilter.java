/*
 * Screen that lets the user choose a sort field and a sort direction and returns both, as index
 * and label, in the activity result. The fields start at direction 1 and field 2 with matching
 * labels, and the incoming Intent overrides them. A two-row list shows the current values, and
 * tapping a row opens a fresh list dialog whose picked index is stored as the ID. Search returns
 * the current values, Reset ALL restores the defaults and returns them, and Back finishes without
 * setting a result.
 */
package com.lanleza.ResourceLibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.R;
import com.lanleza.bean.ValidationDropDown;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.Constants;
import com.lanleza.utility.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class ResourceLibSortFilter extends BaseActivity {
	private CustomListView inisializeview;
	private SortByFilterAdapter adapter;
	private String currentSortByDesc = getMessage(this,
			"APP_RL_DES");
	private String currentSortByTypeDesc = getMessage(this,
			"APP_RL_LAST_UPDATED");
	/**
	 * IDs are positions in the dialog lists: 1 is the second direction entry (APP_RL_DES) and 2 is
	 * the third field entry (APP_RL_LAST_UPDATED), which is why these defaults pair with the
	 * labels above.
	 */
	private int currentSortBy = 1;
	private int currentSortByType = 2;
	private View view;
	List<ValidationDropDown> sortByDropdownList = new ArrayList<ValidationDropDown>();
	List<ValidationDropDown> sortByTypeDropdownList = new ArrayList<ValidationDropDown>();

	RunnableResponce performResponce = new RunnableResponce() {

		public void run() {

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_filter);
		if (getIntent() != null) {
			// The fallbacks equal the field defaults, but a missing description extra replaces the
			// default label with null.
			currentSortBy = getIntent().getIntExtra("Sortby ID", 1);
			currentSortByDesc = getIntent().getStringExtra("Sortby Desc");

			currentSortByType = getIntent().getIntExtra("SortbyType ID", 2);
			currentSortByTypeDesc = getIntent().getStringExtra(
					"SortbyType Desc");

		}

		inisializeview();

	}

	private void inisializeview() {

		setHeader(getMessage(this, ("APP_Search_Filter")));
		changeFontSize(ResourceLibSortFilter.this);

		inisializeview = (CustomListView) findViewById(R.id.LlListView);

		view = this.getLayoutInflater().inflate(R.layout.footer_button, null);
		TextView txtSearch = (TextView) view.findViewById(R.id.txtSave);
		txtSearch.setText(getMessage(this, ("APP_Search")));
		txtSearch.setBackgroundColor(Constants.brandcolor);
		txtSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				saveAndFinish();
			}
		});

		inisializeview.addFooterView(view);

		TextView back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getMessage(this, ("APP_Back")));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		TextView Save = (TextView) findViewById(R.id.imgSave);
		Save.setVisibility(View.VISIBLE);
		Save.setText(getMessage(this, ("APP_Reset_ALL")));
		Save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reset ALL reloads the same defaults as the field initialisers and returns them
				// at once.
				currentSortBy = 1;
				currentSortByDesc = CommonActivity.getMessage(ResourceLibSortFilter.this,("APP_RL_DES"));
						
				currentSortByType = 2;
				currentSortByTypeDesc = CommonActivity.getMessage(ResourceLibSortFilter.this,("APP_RL_LAST_UPDATED"));
				Rebind();
				saveAndFinish();
			}
		});
		Rebind();

	}

	private void Rebind() {

		// A new adapter each time, so the rows are redrawn from the current fields.
		adapter = new SortByFilterAdapter();
		inisializeview.setAdapter(adapter);
	}

	private class SortByFilterAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Row 0 is the sort field and row 1 is the direction.
			return 2;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) ResourceLibSortFilter.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.member_filter_item, null);

			final TextView Title = (TextView) v.findViewById(R.id.txtTitle);
			final TextView Desc = (TextView) v.findViewById(R.id.txtDesc);

			Title.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(CommonActivity.isTablet ? Constants.TabletFontSize + 2
							: Constants.FontSize + 2));
			Desc.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(CommonActivity.isTablet ? Constants.TabletFontSize
							: Constants.FontSize));

			v.findViewById(R.id.imgUser).setVisibility(View.GONE);
			switch (position) {
			case 0:
				setTitleDesc(Title, Desc, "APP_RL_SortbyType",
						currentSortByTypeDesc);

				// This row uses touch instead of click; returning false leaves the event
				// unconsumed.
				v.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Order matters: index 0 is title, 1 is resource type and 2 is last
						// updated, and that index becomes currentSortByType.
						CharSequence[] items = {
								CommonActivity.getMessage(
										ResourceLibSortFilter.this,
										"sortByTitle"),
								CommonActivity.getMessage(
										ResourceLibSortFilter.this,
										"APP_RL_ResType"),
								CommonActivity
										.getMessage(
												ResourceLibSortFilter.this,
												"APP_RL_LAST_UPDATED") };
						openDropDown(items, position, Desc);
						return false;
					}
				});
				break;
			case 1:
				setTitleDesc(Title, Desc, "APP_RL_Sortby", currentSortByDesc);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Index 0 is ascending and 1 is descending; the chosen index becomes
						// currentSortBy.
						CharSequence[] items = {
								CommonActivity.getMessage(
										ResourceLibSortFilter.this,
										"APP_RL_ASC"),
								CommonActivity.getMessage(
										ResourceLibSortFilter.this,
										"APP_RL_DES") };
						openDropDown(items, position, Desc);

					}
				});
				break;

			default:
				break;
			}

			return v;
		}

		/**
		 * Builds a new dialog on each call; position decides which pair of fields the choice
		 * writes, and any value other than 0 is treated as the direction row.
		 */
		private void openDropDown(final CharSequence[] items,
				final int position, final TextView textView) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					ResourceLibSortFilter.this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if (position == 0) {
						// Example: picking APP_RL_ResType stores 1 and its label, and the row text
						// updates at once without rebinding.
						currentSortByType = which;
						currentSortByTypeDesc = items[which].toString();
						textView.setText(currentSortByTypeDesc);
					} else {
						currentSortBy = which;
						currentSortByDesc = items[which].toString();
						textView.setText(currentSortByDesc);
					}

				}
			});

			builder.show();

		}

		private void setTitleDesc(TextView txtTitle, TextView txtDesc,
				String titleResMsgKey, String currentTitleValue) {

			txtTitle.setText(CommonActivity.getMessage(
					ResourceLibSortFilter.this, titleResMsgKey));
			txtDesc.setText(currentTitleValue);
		}
	}

	/**
	 * Keys match the ones read in onCreate, so the caller can send the result back in.
	 */
	private void saveAndFinish() {

		Intent intent = new Intent();
		intent.putExtra("Sortby ID", currentSortBy);
		intent.putExtra("Sortby Desc", currentSortByDesc);
		intent.putExtra("SortbyType ID", currentSortByType);
		intent.putExtra("SortbyType Desc", currentSortByTypeDesc);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The slide transition runs only on the first start after creation, because isCreated is
	 * cleared afterwards.
	 */
	public void onStart() {

		if (isCreated)
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		isCreated = false;
		super.onStart();
	}
}
