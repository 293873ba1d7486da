/*
 * Edits the member search filters (organisation name, an optional category and a location with
 * radius) and saves them as shared preferences. On creation the fields are loaded from
 * AppSharedPref, and MemberFilterAdapter shows them as rows. Tapping a row opens a dialog or
 * AddressFilter, which changes the fields and rebinds the list. The footer Search button writes
 * the fields back with storeInSharedPref and finishes with RESULT_OK. Categories come from a
 * web-service XML reply that fills three parallel lists, and the category dialog opens only after
 * that reply has set WScalled.
 */
package com.lanleza.MemberLocator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MemberLocatorDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.CustomListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MemberFilter extends BaseActivity {
	/**
	 * List showing the filter rows, with the Search button added as its footer.
	 */
	private CustomListView inisializeview;
	private View view;
	/**
	 * Category descriptions, codes and marker numbers, appended in reply order; the dialog treats
	 * index i of all three as one category.
	 */
	private List<String> array = new ArrayList<String>();
	private List<String> arrayCode = new ArrayList<String>();
	private List<String> markerCode = new ArrayList<String>();
	/**
	 * Per-category check flags. They are rebuilt each time the dialog opens, updated by item
	 * clicks and read by the OK button.
	 */
	private boolean[] selected = null;
	/**
	 * Set when a category reply arrives. While it is false, tapping the category row resends the
	 * request instead of opening the dialog.
	 */
	private boolean WScalled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_filter);
		inisializeview();
	}

	private void inisializeview() {
		setHeader(getMessage(this, "APP_Search_Filter"));
		changeFontSize(this);
		inisializeview = (CustomListView) findViewById(R.id.LlListView);
		view = getLayoutInflater().inflate(R.layout.footer_button, null);
		TextView txtSearch = (TextView) view.findViewById(R.id.txtSave);
		txtSearch.setText(getMessage(this, "APP_Search"));
		txtSearch.setBackgroundColor(Constants.brandcolor);
		// Only this button persists name and category edits; Back finishes without calling
		// storeInSharedPref.
		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storeInSharedPref();
				setResult(RESULT_OK);
				finish();
			}
		});
		inisializeview.addFooterView(view);
		TextView back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView Save = (TextView) findViewById(R.id.imgSave);
		Save.setVisibility(View.VISIBLE);
		Save.setText(getMessage(this, "APP_Reset_ALL"));
		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset values equal the defaults read from preferences on first run (-1
				// radius, "0" coordinates). They are stored at once rather than waiting for
				// Search, and every MemberLocatorDB row is deleted.
				CurrentRadius = -1;
				CurrentAddress = "";
				CurrentCategory = "";
				CurrentCategoryDesc = "";
				CurrentName = "";
				Latitude = "0";
				Longitude = "0";
				storeInSharedPref();
				MemberLocatorDB mdb = new MemberLocatorDB(MemberFilter.this);
				mdb.DeleteAll();
				Rebind();
			}
		});
		// A new activity starts with WScalled false, so each creation requests the categories. The
		// reply arrives later on the UI thread.
		if (!WScalled)
			getCategory();
		// Keys and defaults must match those written in storeInSharedPref and read in
		// onActivityResult.
		CurrentName = AppSharedPref.getString("MemTitle", "");
		CurrentCategory = AppSharedPref.getString("MemCategory", "");
		CurrentCategoryDesc = AppSharedPref.getString("MemCategoryDesc", "");
		CurrentRadius = AppSharedPref.getInt("MemRadius", -1);
		CurrentAddress = AppSharedPref.getString("MemAddress", "");
		Latitude = AppSharedPref.getString("Memlat", "0");
		Longitude = AppSharedPref.getString("Memlng", "0");
		Rebind();
	}

	/**
	 * Writes all seven filter fields under the keys that inisializeview reads back.
	 */
	private void storeInSharedPref() {
		AppSharedPref.putString("MemTitle", CurrentName);
		AppSharedPref.putString("MemCategory", CurrentCategory);
		AppSharedPref.putString("MemCategoryDesc", CurrentCategoryDesc);
		AppSharedPref.putInt("MemRadius", CurrentRadius);
		AppSharedPref.putString("Memlat", Latitude);
		AppSharedPref.putString("Memlng", Longitude);
		AppSharedPref.putString("MemAddress", CurrentAddress);
	}

	/**
	 * Each call builds a fresh adapter because getView reads the fields directly. Rebinding is how
	 * an edited value reaches the row text, and the new adapter is also the one the category reply
	 * notifies.
	 */
	private void Rebind() {
		adapter = new MemberFilterAdapter();
		inisializeview.setAdapter(adapter);
	}

	private MemberFilterAdapter adapter;
	private String CurrentName = "";
	private String CurrentCategory = "";
	private String CurrentCategoryDesc = "";
	private String CurrentAddress = "";
	/**
	 * These start empty but are replaced by the preference defaults of "0" when the view is
	 * initialised.
	 */
	private String Latitude = "";
	private String Longitude = "";
	/**
	 * -1 means no radius has been chosen.
	 */
	private int CurrentRadius = -1;

	/**
	 * Posts a GetData request whose body asks for the MEMBER_CATEGORY validation codes. The
	 * Category runnable handles the reply, and each reply appends to the three lists.
	 */
	public void getCategory() {
		WSResponce WS = new WSResponce(this);
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "",
				Category, WSResponce.METHOD_POST);
		String param = CommonFunctions.getValidationCodeParam("MEMBER_CATEGORY");
		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.GetValidationCodes), "", param);
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);
		WS.AddRequest(wrSession);
		WS.Start();
	}

	/**
	 * Response is set by the web-service layer before run() is called. Parsing is moved onto the
	 * UI thread because it changes lists that the adapter and dialog read there.
	 */
	RunnableResponce Category = new RunnableResponce() {
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// This is set before parsing, so a reply that fails partway still
							// enables the dialog with the entries read so far; an empty
							// description list keeps the dialog closed.
							WScalled = true;
							XmlPullParser xmlpull = Xml.newPullParser();
							xmlpull.setInput(new StringReader(Response));
							int eventCode = xmlpull.getEventType();
							while (eventCode != XmlPullParser.END_DOCUMENT) {
								switch (eventCode) {

								// START_DOCUMENT falls through, but getName() has no tag name
								// there, so none of the checks match.
								case XmlPullParser.START_DOCUMENT:

								case XmlPullParser.START_TAG:

									// nextText() consumes the element's text and stops on its end
									// tag, and the next() call below moves past it.
									if ("DESCRIPTION".equals(xmlpull.getName())) {
										array.add(xmlpull.nextText());
									}
									if ("CODE".equals(xmlpull.getName())) {
										arrayCode.add(xmlpull.nextText());
									}
									if ("MARKER".equals(xmlpull.getName())) {
										markerCode.add(xmlpull.nextText());
									}
									break;

								default:
									break;
								}
								eventCode = xmlpull.next();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};

	/**
	 * The category row exists only when the localised APP_Category_ML message has a value.
	 */
	private boolean isCategoryNeeded() {
		return CommonFunctions.HasValue(getMessage(this, "APP_Category_ML"));
	}

	private class MemberFilterAdapter extends BaseAdapter {
		public int getCount() {
			// Position 0 is the name, 1 is the category (or location when categories are off), and
			// 2 is the location.
			return isCategoryNeeded() ? 3 : 2;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, ignoring convertView, so each row gets fresh
			// click listeners for the current field values.
			View v = ((LayoutInflater) MemberFilter.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.member_filter_item, null);
			TextView Title = (TextView) v.findViewById(R.id.txtTitle);
			TextView Desc = (TextView) v.findViewById(R.id.txtDesc);
			int i1 = CommonActivity.isTablet ? Constants.TabletFontSize : Constants.FontSize;
			// The title is drawn 2sp larger than the description.
			Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, i1 + 2);
			Desc.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					CommonActivity.isTablet ? Constants.TabletFontSize : Constants.FontSize);
			v.findViewById(R.id.imgUser).setVisibility(View.GONE);
			switch (position) {
			case 0:
				Title.setText(getMessage(MemberFilter.this, "APP_Org_Name"));
				Desc.setText(CommonFunctions.HasValue(CurrentName) ? CurrentName
						: getMessage(MemberFilter.this, "APP_Tab_All"));
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								MemberFilter.this);
						alert.setTitle(getMessage(MemberFilter.this,
								"alertTitle"));
						alert.setMessage(getMessage(MemberFilter.this,
								"APP_Search_For"));
						final EditText input = new EditText(MemberFilter.this);
						alert.setView(input);
						input.setText(CurrentName);
						input.setSelection(input.getText().length());
						alert.setPositiveButton(
								getMessage(MemberFilter.this, "APP_OK"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The trimmed text is kept in memory only. An empty result
										// leaves the row showing APP_Tab_All, and it is saved only
										// when Search is pressed.
										CurrentName = input.getText()
												.toString().trim();
										Rebind();
									}
								});
						alert.setNegativeButton(getMessage(MemberFilter.this,
								"APP_Cancel"), null);
						alert.show();
					}
				});
				break;
			case 1:
				if (isCategoryNeeded()) {
					Title.setText(getMessage(MemberFilter.this,
							"APP_Category_ML"));
					Desc.setText(CommonFunctions
							.HasValue(CurrentCategoryDesc) ? CurrentCategoryDesc
							: getMessage(MemberFilter.this, "APP_Tab_All"));
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When no reply has arrived yet, the tap only resends the request, and
							// the user must tap again once it arrives.
							if (!WScalled)
								getCategory();
							else {
								if (array.size() > 0) {
									selected = new boolean[array.size()];
									if (CommonFunctions
											.HasValue(CurrentCategory)) {
										// Saved codes are matched case-insensitively against the
										// loaded codes. For example, "A,c" with codes [A,B,C]
										// gives selected [true,false,true].
										String Cat[] = CurrentCategory
												.split(",");
										for (int i = 0; i < Cat.length; i++) {
											for (int j = 0; j < arrayCode
													.size(); j++) {
												if (Cat[i]
														.equalsIgnoreCase(arrayCode
																.get(j))) {
													selected[j] = true;
												}
											}
										}
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(
											MemberFilter.this);
									builder.setTitle(getMessage(
											MemberFilter.this, "APP_Select_Cat"));
									ArrayAdapter<String> aa = new ArrayAdapter<String>(
											MemberFilter.this
													.getBaseContext(),
											android.R.layout.select_dialog_multichoice,
											array) {
										@Override
										public View getView(final int position,
												final View convertView,
												final ViewGroup parent) {
											View view = super.getView(
													position, convertView,
													parent);
											TextView text1 = (TextView) view
													.findViewById(android.R.id.text1);
											// The marker number selects the row icon. A
											// non-numeric or missing entry falls back to 1 (m1),
											// and numbers outside 1–9 also keep m1. For example,
											// "4" gives m4 and "x" gives m1.
											int markerNo = 1;
											try {
												markerNo = Integer
														.parseInt(markerCode
																.get(position));
											} catch (Exception e) {

											}
											int start = R.drawable.m1;
											switch (markerNo) {
											case 1:
												start = R.drawable.m1;
												break;
											case 2:
												start = R.drawable.m2;
												break;
											case 3:
												start = R.drawable.m3;
												break;
											case 4:
												start = R.drawable.m4;
												break;
											case 5:
												start = R.drawable.m5;
												break;
											case 6:
												start = R.drawable.m6;
												break;
											case 7:
												start = R.drawable.m7;
												break;
											case 8:
												start = R.drawable.m8;
												break;
											case 9:
												start = R.drawable.m9;
												break;

											default:
												break;
											}
											text1.setCompoundDrawablesRelativeWithIntrinsicBounds(
													start, 0, 0, 0);
											text1.setTextSize(
													TypedValue.COMPLEX_UNIT_SP,
													18);
											text1.setText("  "
													+ array.get(position));
											return view;
										}
									};
									builder.setAdapter(aa, null);
									builder.setPositiveButton(
											getMessage(MemberFilter.this,
													"APP_OK"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Builds the comma lists in index order, adding a
													// comma only after the first item. With selected
													// [true,false,true], codes A,B,C and descriptions
													// Alpha,Beta,Gamma, this gives "A,C" and
													// "Alpha,Gamma". Selecting nothing gives "", which
													// is shown as all.
													String Cat = "", CatDesc = "";
													for (int i = 0; i < selected.length; i++) {
														if (selected[i]) {
															if (CommonFunctions
																	.HasValue(Cat))
																Cat += ",";
															if (CommonFunctions
																	.HasValue(CatDesc))
																CatDesc += ",";
															Cat += arrayCode
																	.get(i);
															CatDesc += array
																	.get(i);
														}
													}
													CurrentCategory = Cat;
													CurrentCategoryDesc = CatDesc;
													Rebind();
												}
											})
											.setNegativeButton(
													getMessage(
															MemberFilter.this,
															"APP_Cancel"), null);
									AlertDialog alertDialog = builder.create();
									// The created dialog's list gets a plain multichoice adapter.
									// CHOICE_MODE_MULTIPLE lets each CheckedTextView report its
									// own check state.
									ListView listView = alertDialog
											.getListView();
									ArrayAdapter<String> arrAdap = new ArrayAdapter<String>(
											MemberFilter.this
													.getBaseContext(),
											android.R.layout.select_dialog_multichoice,
											array);
									listView.setAdapter(arrAdap);
									listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// The cast holds because select_dialog_multichoice
											// rows are CheckedTextViews. The click copies the new
											// state into selected.
											CheckedTextView checkedTextView = (CheckedTextView) view;
											selected[position] = checkedTextView
													.isChecked();
										}
									});
									listView.setDivider(null);
									listView.setDividerHeight(-1);
									// Copies the pre-checks from selected into the list once the
									// dialog is shown. Cancel discards any changes, because the
									// next open rebuilds selected from CurrentCategory.
									alertDialog
											.setOnShowListener(new DialogInterface.OnShowListener() {
												@Override
												public void onShow(
														DialogInterface dialog) {
													ListView lv = ((AlertDialog) dialog)
															.getListView();
													for (int i = 0; i < selected.length; i++) {
														if (selected[i])
															lv.setItemChecked(
																	i, true);
														else
															lv.setItemChecked(
																	i, false);
													}
												}
											});
									alertDialog.show();
								}
							}
						}
					});
				} else
					addLocationFilter(Title, Desc, v);
				break;
			case 2:
				addLocationFilter(Title, Desc, v);
				break;
			}
			return v;
		}
	}

	/**
	 * Without an address the row shows APP_Tab_All. Otherwise it shows the address and radius, for
	 * example "Main St - <APP_Radius>:5".
	 */
	private void addLocationFilter(TextView Title, TextView Desc, View v) {
		Title.setText(getMessage(this, "APP_Location_Star"));
		Desc.setText(CommonFunctions.HasValue(CurrentAddress) ? (CurrentAddress
				+ " - " + getMessage(MemberFilter.this, "APP_Radius") + ":" + CurrentRadius)
				: getMessage(MemberFilter.this, "APP_Tab_All"));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 50 is not checked on return; every result is handled the same way
				// in onActivityResult.
				startActivityForResult(new Intent(MemberFilter.this,
						AddressFilter.class), 50);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isSUCCESS_RESULT = resultCode == RESULT_OK ? true : false;

		// Location fields are reloaded from preferences on any result. On RESULT_OK with data, the
		// extras then override the address and coordinates, while the radius comes only from
		// preferences.
		Latitude = AppSharedPref.getString("Memlat", "0");
		Longitude = AppSharedPref.getString("Memlng", "0");
		CurrentAddress = AppSharedPref.getString("MemAddress", "");
		CurrentRadius = AppSharedPref.getInt("MemRadius", -1);
		if (data != null && resultCode == RESULT_OK) {
			CurrentAddress = data.getStringExtra("MemAddr");
			Latitude = data.getStringExtra("Memlat");
			Longitude = data.getStringExtra("Memlng");
		}
		Rebind();
	}

	@Override
	public void onStart() {
		// Plays the transition while the inherited isCreated flag is set, then clears the flag so
		// later starts don't replay it.
		if (isCreated)
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		isCreated = false;
		super.onStart();
	}
}
