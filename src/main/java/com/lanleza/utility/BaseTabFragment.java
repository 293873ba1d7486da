/*
 * Abstract fragment that lays a row of tabs above a searchable, indexable list and sends tab taps
 * and searches to subclass hooks. onViewCreated builds a new list, puts it into the container from
 * GetListParantView and then calls performOncreate; onStart replays OnTabClick for the remembered
 * CurrentTab. Tabs are added through the private AddTab, which creates the llMainTab strip on
 * first use, puts a divider before every tab after the first and tags each tab with its position.
 * PerformTabClick reads those tags to move the slider marker, and showPopUpWindow builds an
 * overflow menu whose item ids reach onMenuClick.
 */
package com.lanleza.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanleza.R;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseTabFragment extends MainFragment {

	public IndexableListView listview;
	/**
	 * -1 means no tab is selected yet, and onStart then skips the replay.
	 */
	public int CurrentTab = -1;
	/**
	 * Set to true by a tab change and set back to false once a search runs from the list.
	 */
	public boolean Tabclicked = false;
	public boolean isViewCreated = false;
	/**
	 * Counts tabs only, not dividers. It is reset in onViewCreated before tabs are added again.
	 */
	public int NoOfTabs = 0;
	/**
	 * Held so that a later popup or a menu click can dismiss the one showing.
	 */
	public PopupWindow pwMore;

	public abstract void OnTabClick(int Tab);

	public abstract LinearLayout GetListParantView();

	public abstract LinearLayout GetTabView();

	public abstract void PerformListSearch(String Search, boolean Clear);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout llList = GetListParantView();
		// With no container, nothing is built and isViewCreated stays false.
		if (llList != null) {
			NoOfTabs = 0;
			SetListView();
			llList.removeAllViews();
			llList.addView(listview);
			performOncreate();
			isViewCreated = true;
		}
	}

	@Override
	public void onStart() {
		// The saved tab is replayed before super.onStart, so OnTabClick runs again each time the
		// fragment starts.
		if (CurrentTab != -1)
			OnTabClick(CurrentTab);
		super.onStart();
	}

	public void SetListView() {
		listview = new IndexableListView(getContext(), "", getMessage(
				getContext(), "APP_Search"));
		listview.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		listview.setVerticalFadingEdgeEnabled(false);
		listview.setCacheColorHint(0);
		listview.setFastScrollEnabled(true);
		listview.setDivider(new ColorDrawable(Color.LTGRAY));
		listview.setSearchListner(new SearchListner() {
			@Override
			public void onSearch(String Search, boolean Clear) {
				// A search clears Tabclicked and stores the query in the inherited Search field
				// before the subclass filters.
				Tabclicked = false;
				BaseTabFragment.this.Search = Search;
				PerformListSearch(Search, Clear);
			}
		});
	}

	public void PerformTabClick(int ParentID, int Tab) {
		LinearLayout ll = (LinearLayout) getView().findViewById(ParentID)
				.findViewById(R.id.llMainTab);
		// Divider views have no llSlider and are skipped. Every tab's marker is hidden, and only
		// the tab whose Integer tag equals Tab is shown again.
		for (int i = 0; i < ll.getChildCount(); i++) {
			View vTab = ll.getChildAt(i);
			if (vTab.findViewById(R.id.llSlider) != null) {
				vTab.findViewById(R.id.llSlider).setVisibility(View.INVISIBLE);
				if (Tab == Integer.parseInt(vTab.getTag().toString())) {
					vTab.findViewById(R.id.llSlider).setVisibility(View.VISIBLE);
					int tab = Integer.parseInt(vTab.getTag().toString());
					// Tapping the tab that is already current shows its marker again but fires no
					// OnTabClick.
					if (CurrentTab != tab) {
						CurrentTab = tab;
						Tabclicked = true;
						OnTabClick(CurrentTab);
					}
				}
			}
		}
	}

	public void AddLine(int ParrentID) {
		LinearLayout main = (LinearLayout) getView().findViewById(ParrentID);
		LinearLayout ll = (LinearLayout) main.findViewById(R.id.llMainTab);
		View v = new View(getContext());
		// A 2 dp wide, full-height light-gray divider with 5 dp margins above and below.
		LinearLayout.LayoutParams vP = new LinearLayout.LayoutParams(
				CommonFunctions.convertDpToPixel(2.0F, getContext()),
				LinearLayout.LayoutParams.MATCH_PARENT);
		vP.setMargins(0, CommonFunctions.convertDpToPixel(5.0F, getContext()), 0,
				CommonFunctions.convertDpToPixel(5.0F, getContext()));
		v.setLayoutParams(vP);
		v.setBackgroundColor(Color.LTGRAY);
		ll.addView(v);
	}

	public void AddTab(int ParrentID, String Tab, boolean isdefault) {
		View view = AddTab(ParrentID, isdefault);
		((TextView) view.findViewById(R.id.btnTab)).setText(Tab);
		((TextView) view.findViewById(R.id.btnTab)).setTextColor(brandcolor);
		// Only the text variant goes through changeFontSize; the icon variant keeps its size.
		changeFontSize(getContext(), view);
	}

	public void AddTab(int ParrentID, int Drawable) {
		View view = AddTab(ParrentID, false);
		TextView btnTab = (TextView) view.findViewById(R.id.btnTab);
		// Icon-only tab: the text is cleared and the drawable from GetDrawable is placed at the
		// left.
		btnTab.setText("");
		btnTab.setCompoundDrawablesWithIntrinsicBounds(
				GetDrawable(Drawable, brandcolor), null, null, null);
	}

	private View AddTab(int ParrentID, boolean isdefault) {
		LinearLayout main = (LinearLayout) getView().findViewById(ParrentID);
		LinearLayout ll = (LinearLayout) main.findViewById(R.id.llMainTab);
		// For the first tab in this parent, a horizontal strip with id llMainTab is inserted at
		// index 0, so it sits above the parent's other children.
		if (ll == null) {
			ll = new LinearLayout(getContext());
			ll.setId(R.id.llMainTab);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			ll.setBackgroundResource(R.drawable.session_button);
			ll.setPadding(0, 0, 0, 1);
			main.addView(ll, 0);
		}
		// Adds the divider before every tab except the first, so the children alternate tab,
		// divider, tab.
		if (ll.getChildCount() > 0)
			AddLine(ParrentID);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.tab_item, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// The count is read after the divider is added, so the count minus half the count is the
		// tab's position. The first tab gets 0-0=0, the second 2-1=1 (tab, divider), the third
		// 4-2=2.
		view.setTag(ll.getChildCount() - (ll.getChildCount() / 2));
		if (isdefault) {
			// The default tab is marked and remembered without calling OnTabClick; onStart replays
			// it.
			CurrentTab = ll.getChildCount() - (ll.getChildCount() / 2);
			view.findViewById(R.id.llSlider).setVisibility(View.VISIBLE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideKeyBoard();
				// The parent is the llMainTab strip, and View.findViewById matches the view itself
				// first, so PerformTabClick finds the strip again from its own id.
				PerformTabClick(((View) v.getParent()).getId(),
						Integer.parseInt(v.getTag().toString()));
			}
		});
		view.findViewById(R.id.llSlider).setBackgroundColor(brandcolor);
		ll.addView(view);
		NoOfTabs++;
		return view;
	}

	public void ShowCount(LinearLayout Tabs, int Tab, int Count) {
		LinearLayout ll = (LinearLayout) Tabs.findViewById(R.id.llMainTab);
		if (ll == null)
			return;
		// Tab is boxed to an Integer, which equals the Integer tag set in AddTab.
		View vTab = ll.findViewWithTag(Tab);
		// The badge is only added when the tab view is a ViewGroup; a tag that matches no view
		// also returns here.
		if (!(vTab instanceof ViewGroup))
			return;
		TextView txtCount = (TextView) vTab.findViewById(R.id.txtCount);
		// The badge is created once per tab and reused on later calls.
		if (txtCount == null) {
			txtCount = new TextView(getContext());
			txtCount.setId(R.id.txtCount);
			txtCount.setTextColor(Color.WHITE);
			txtCount.setGravity(Gravity.CENTER);
			txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			txtCount.setBackgroundColor(Color.RED);
			int padd = CommonFunctions.convertDpToPixel(3, getContext());
			txtCount.setPadding(padd, 0, padd, 0);
			((ViewGroup) vTab).addView(txtCount);
		}
		txtCount.setText("" + Count);
		// A count of zero or less hides the badge.
		txtCount.setVisibility(Count > 0 ? View.VISIBLE : View.GONE);
	}

	public void showPopUpWindow(View v, LinkedHashMap<Integer, String> menuList) {
		if (pwMore != null && pwMore.isShowing())
			pwMore.dismiss();
		LinearLayout llMenu = new LinearLayout(getContext());
		llMenu.setOrientation(LinearLayout.VERTICAL);
		llMenu.setBackgroundColor(Color.WHITE);
		int padd = CommonFunctions.convertDpToPixel(10, getContext());
		// LinkedHashMap keeps insertion order, so items appear in the order they were added. Each
		// key becomes the view id handed to onMenuClick, and each value is a message key looked up
		// with getMessage.
		for (Map.Entry<Integer, String> item : menuList.entrySet()) {
			TextView tvItem = new TextView(getContext());
			tvItem.setId(item.getKey());
			tvItem.setText(getMessage(getContext(), item.getValue()));
			tvItem.setTextColor(brandcolor);
			tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					isTablet ? Constants.TabletFontSize : Constants.FontSize);
			tvItem.setPadding(padd, padd, padd, padd);
			tvItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onMenuClick(view.getId());
				}
			});
			// Separators go between items, never before the first.
			if (llMenu.getChildCount() > 0)
				llMenu.addView(addVerticleLine());
			llMenu.addView(tvItem);
		}
		// The width is a third of the screen on tablets and half otherwise, so a 1080 px phone
		// gives 540 px. The last argument makes the popup focusable.
		pwMore = new PopupWindow(llMenu, getScreenWidth() / (isTablet ? 3 : 2),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable set together with setOutsideTouchable lets a touch outside the
		// popup dismiss it.
		pwMore.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		pwMore.setOutsideTouchable(true);
		pwMore.showAsDropDown(v);
	}

	/**
	 * Subclasses override this to act on the id. The base version only closes the popup, so
	 * overrides that call super keep that behaviour.
	 */
	public void onMenuClick(int id) {
		if (pwMore != null && pwMore.isShowing())
			pwMore.dismiss();
	}
}
