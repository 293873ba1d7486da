/*
 * Screen that lets the user pick a resource category and then a sub-category, and hands both
 * choices back to the caller as activity result extras. The incoming Intent seeds the four current
 * fields, a two-row list shows them, and tapping a row opens a list dialog built from the local
 * categories or sub-categories table. When a table is empty, a POST to the GetData service is
 * queued instead, and performResponce redraws the rows when it completes. The sub-category row
 * works only after a category is chosen, and changing the category clears the sub-category. Search
 * and Reset ALL both end in saveAndFinish, while Back finishes without setting a result.
 */
package com.lanleza.ResourceLibrary;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanleza.Databases.SharingLibCategoriesDB;
import com.lanleza.Databases.SharingLibSubCategoriesDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.ValidationDropDown;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class ResourceLibCatFilter extends BaseActivity {
	private CustomListView inisializeview;
	private SharingLibFilterAdapter adapter;
	private String currentCategoryDesc = "";
	private String currentSubCategoryDesc = "";
	/**
	 * -1 means no category has been chosen; the sub-category row checks for it before opening its
	 * dialog, and Reset ALL restores it.
	 */
	private int currentCategory = -1;
	private int currentSubCategory = -1;
	/**
	 * Built on the first tap and then reused, so the category list shows the table as it was at
	 * that moment.
	 */
	private AlertDialog alertCategory;
	/**
	 * Set to null by setCategory when the category changes, so the next open rebuilds it for the
	 * new category.
	 */
	private AlertDialog alertSubCategory;
	List<ValidationDropDown> categoryDropdownList = new ArrayList<ValidationDropDown>();
	List<ValidationDropDown> subCategoryDropdownList = new ArrayList<ValidationDropDown>();
	private View view;

	/**
	 * Callback handed to each web request; it only redraws the rows through the current adapter,
	 * and the user taps again to open a list.
	 */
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
			// These extra keys match the ones written by saveAndFinish, so a returned filter can
			// be passed back in to reopen the screen with the same choices.
			currentCategory = getIntent().getIntExtra("Category ID", -1);
			currentCategoryDesc = getIntent().getStringExtra("Category Desc");

			currentSubCategory = getIntent().getIntExtra("SubCategory ID", -1);
			currentSubCategoryDesc = getIntent().getStringExtra(
					"SubCategory Desc");

		}

		inisializeview();

	}

	private void inisializeview() {

		setHeader(getMessage(this, ("APP_Search_Filter")));

		changeFontSize(ResourceLibCatFilter.this);
		inisializeview = (CustomListView) findViewById(R.id.LlListView);

		// The Search button sits in a list footer and returns the current choices.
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

				// Reset ALL clears both levels and returns at once, so the caller gets -1 IDs and
				// empty descriptions.
				currentCategory = -1;
				currentCategoryDesc = "";
				currentSubCategory = -1;
				currentSubCategoryDesc = "";

				Rebind();
				saveAndFinish();
			}
		});
		Rebind();

	}

	/**
	 * Replaces the adapter instead of notifying it, so every row is inflated again from the
	 * current fields.
	 */
	private void Rebind() {

		adapter = new SharingLibFilterAdapter();
		inisializeview.setAdapter(adapter);
	}

	private class SharingLibFilterAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Always two fixed rows: position 0 is the category and position 1 is the
			// sub-category.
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
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) ResourceLibCatFilter.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call; convertView is not reused.
			View v = inflater.inflate(R.layout.member_filter_item, null);

			final TextView Title = (TextView) v.findViewById(R.id.txtTitle);
			final TextView Desc = (TextView) v.findViewById(R.id.txtDesc);

			// The title is drawn 2sp larger than the description, with the tablet or phone base
			// size chosen by CommonActivity.isTablet.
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
				setTitleDesc(Title, Desc, "APP_RL_Category",
						currentCategoryDesc);
				// The category row reacts on touch and returns false, so the touch is not
				// consumed.
				v.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						SharingLibCategoriesDB slcdb = new SharingLibCategoriesDB(
								ResourceLibCatFilter.this);
						// A non-empty local table opens the picker; an empty one only starts the
						// download, so the user has to tap again once the table has rows.
						int count = slcdb.GetCount();
						slcdb.close();
						if (count > 0) {
							showCategories(Desc);
						} else {
							getMainCategories();
						}
						return false;
					}
				});
				break;
			case 1:
				setTitleDesc(Title, Desc, "APP_RL_SubCategory",
						currentSubCategoryDesc);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// -1 means no category yet, so the user is asked to choose one first.
						if (currentCategory != -1) {
							SharingLibSubCategoriesDB slscdb = new SharingLibSubCategoriesDB(
									ResourceLibCatFilter.this);
							int count = slscdb.GetCount();
							slscdb.close();
							if (count > 0) {
								showSubCategories(Desc);
							} else {
								// With an empty table, the download is started and the user is
								// told there is nothing to show for now.
								getSubCategories();
								ShowAlert(CommonActivity.getMessage(
										ResourceLibCatFilter.this,
										"APP_No_Result"));
							}
						} else {
							ShowAlert(CommonActivity.getMessage(
									ResourceLibCatFilter.this,
									"APP_Select_Category"));
						}

					}
				});
				break;

			default:
				break;
			}

			return v;
		}

		private void showCategories(final TextView txtView) {

			// Only the first call reads the table; later calls reuse the same dialog.
			if (alertCategory == null) {
				categoryDropdownList.clear();
				SharingLibCategoriesDB scdb = new SharingLibCategoriesDB(
						ResourceLibCatFilter.this);
				categoryDropdownList = scdb.getCategoryDropdownList();

				// Parallel arrays keep IDs and labels at the same index, so the dialog position
				// maps straight to the chosen ID: tapping entry 2 picks catID[2] and catDesc[2].
				final Integer[] catID = new Integer[categoryDropdownList.size()];
				final String[] catDesc = new String[categoryDropdownList.size()];

				for (int i = 0; i < categoryDropdownList.size(); i++) {
					catID[i] = categoryDropdownList.get(i).CATEGORY_ID;
					catDesc[i] = categoryDropdownList.get(i).CATEGORY;
				}
				scdb.close();

				final Builder builder = new AlertDialog.Builder(
						ResourceLibCatFilter.this);

				ArrayAdapter<String> aa = new ArrayAdapter<String>(
						getBaseContext(),
						android.R.layout.simple_list_item_1,
						catDesc);
				builder.setAdapter(aa,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int position) {

								setCategory(catID[position],
										catDesc[position], txtView);
							}
						});

				alertCategory = builder.create();
			}

			// The isShowing check keeps repeated touches from showing the dialog again while it is
			// already open.
			if (alertCategory != null) {
				if (!alertCategory.isShowing()) {
					alertCategory.show();
				}
			}
		}

		private void showSubCategories(final TextView txtView) {

			subCategoryDropdownList.clear();
			SharingLibSubCategoriesDB slscdb = new SharingLibSubCategoriesDB(
					ResourceLibCatFilter.this);
			// Rows for the current category are read on every call, even when the cached dialog is
			// reused; an empty result shows No_Result instead.
			subCategoryDropdownList = slscdb
					.getSubCategoryDropdownList(currentCategory);
			if (subCategoryDropdownList.size() > 0) {
				if (alertSubCategory == null) {
					final Integer[] subCatID = new Integer[subCategoryDropdownList
							.size()];
					final String[] subCatDesc = new String[subCategoryDropdownList
							.size()];

					final Integer[] catID = new Integer[subCategoryDropdownList
							.size()];
					final String[] catDesc = new String[subCategoryDropdownList
							.size()];
					for (int i = 0; i < subCategoryDropdownList.size(); i++) {
						subCatID[i] = subCategoryDropdownList.get(i).SUBCATEGORY_ID;
						subCatDesc[i] = subCategoryDropdownList.get(i).SUBCATEGORY;

						catID[i] = subCategoryDropdownList.get(i).CATEGORY_ID;
						catDesc[i] = subCategoryDropdownList.get(i).CATEGORY;

					}
					slscdb.close();

					final Builder builder = new AlertDialog.Builder(
							ResourceLibCatFilter.this);

					ArrayAdapter<String> aa = new ArrayAdapter<String>(
							getBaseContext(),
							android.R.layout.simple_list_item_1,
							subCatDesc);
					builder.setAdapter(aa,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int position) {

									// Choosing a sub-category leaves the category untouched.
									txtView.setText(subCatDesc[position]);
									currentSubCategoryDesc = subCatDesc[position];
									currentSubCategory = subCatID[position];
								}
							});

					alertSubCategory = builder.create();
				}
				if (alertSubCategory != null) {
					if (!alertSubCategory.isShowing()) {
						alertSubCategory.show();
					}
				}
			} else {
				ShowAlert(CommonActivity.getMessage(ResourceLibCatFilter.this,
						"APP_No_Result"));
			}
		}

		private void setCategory(int catID, String catDesc, TextView txtView) {

			// Picking a different category clears the sub-category and drops its cached dialog,
			// because those rows belong to the old category; picking the same category again keeps
			// them.
			if (currentCategory != catID) {
				currentSubCategoryDesc = "";
				currentSubCategory = -1;
				alertSubCategory = null;
				if (adapter != null) {

					adapter.notifyDataSetChanged();
				}
			}
			txtView.setText(catDesc);
			currentCategory = catID;
			currentCategoryDesc = catDesc;
		}

		private void setTitleDesc(TextView txtTitle, TextView txtDesc,
				String titleResMsgKey, String currentTitleValue) {

			txtTitle.setText(CommonActivity.getMessage(
					ResourceLibCatFilter.this, titleResMsgKey));
			txtDesc.setText(currentTitleValue);
		}
	}

	/**
	 * Result keys mirror the ones read in onCreate; an ID is -1 when nothing has been picked.
	 */
	private void saveAndFinish() {

		Intent intent = new Intent();
		intent.putExtra("Category ID", currentCategory);
		intent.putExtra("Category Desc", currentCategoryDesc);
		intent.putExtra("SubCategory ID", currentSubCategory);
		intent.putExtra("SubCategory Desc", currentSubCategoryDesc);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Queues one POST to the GetData endpoint with a body built from the categories string
	 * resource; the table helper and performResponce are given to the request, and WS.Start sends
	 * it.
	 */
	private void getMainCategories() {

		SharingLibCategoriesDB slcdb = new SharingLibCategoriesDB(
				ResourceLibCatFilter.this);
		WSResponce WS = new WSResponce(ResourceLibCatFilter.this);
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "",
				performResponce, WSResponce.METHOD_POST);

		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.getResCategories), "", "");

		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		wsreq.SetdatabaseObj(slcdb);

		WS.AddRequest(wsreq);
		WS.Start();
	}

	/**
	 * Same request shape as getMainCategories but with the sub-categories resource and table
	 * helper; the current category is not part of the body.
	 */
	private void getSubCategories() {

		SharingLibSubCategoriesDB slscdb = new SharingLibSubCategoriesDB(
				ResourceLibCatFilter.this);

		WSResponce WS = new WSResponce(ResourceLibCatFilter.this);
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "",
				performResponce, WSResponce.METHOD_POST);

		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.getResSubCategories), "", "");

		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		wsreq.SetdatabaseObj(slscdb);

		WS.AddRequest(wsreq);
		WS.Start();
	}

	/**
	 * The slide transition is applied only on the start that follows creation, because isCreated
	 * is cleared afterwards.
	 */
	public void onStart() {
		if (isCreated)
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		isCreated = false;
		super.onStart();
	}
}
