/*
 * Builds a horizontal tab strip inside a given parent layout and tracks which tab is selected.
 * AddTab creates the strip on first use, puts a divider before each later tab and tags each tab
 * with its position. PerformTabClick moves the slider underline to the chosen tab and calls the
 * subclass's OnTabClick only when the selection changes. onStart replays the current tab so the
 * subclass can redraw it.
 */
package com.lanleza.utility;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.R;

public abstract class BaseTabActivity extends BaseActivity {

	/**
	 * Holds -1 until a tab is selected or added as the default, so onStart skips the replay before
	 * then.
	 */
	public int CurrentTab=-1;
	
	public abstract void OnTabClick(int Tab);

	public void PerformTabClick(int ParentID,int Tab)
	{
		LinearLayout ll=(LinearLayout)findViewById(ParentID).findViewById(R.id.llMainTab);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View vTab = ll.getChildAt(i);
			// Dividers have no llSlider and are skipped, so only tabs take part in selection.
			if(vTab.findViewById(R.id.llSlider)!=null)
			{
				vTab.findViewById(R.id.llSlider).setVisibility(View.INVISIBLE);
				if(Tab==Integer.parseInt(vTab.getTag().toString()))
				{
					vTab.findViewById(R.id.llSlider).setVisibility(View.VISIBLE);
					int tab=Integer.parseInt(vTab.getTag().toString());
					// Clicking the tab that is already selected only redraws the underline and
					// does not call OnTabClick again.
					if(CurrentTab!=tab)
					{
						CurrentTab=tab;
						OnTabClick(CurrentTab);
					}
				}
			}
		}
	}
	@Override
	public void onStart() {
		// Replays the selected tab before the base onStart, so the subclass redraws its content
		// when the activity becomes visible again.
		if(CurrentTab!=-1)
			OnTabClick(CurrentTab);
		super.onStart();
	}
	public void AddLine(int ParrentID)
    {
		LinearLayout main = (LinearLayout)findViewById(ParrentID);
		
		LinearLayout ll= (LinearLayout)main.findViewById(R.id.llMainTab);
        View v=new View(this);
        // The divider is 2 dp wide, spans the strip's height with 5 dp top and bottom margins, and
        // is light gray.
        LinearLayout.LayoutParams vP=new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(2.0F, this), LinearLayout.LayoutParams.MATCH_PARENT);
        vP.setMargins(0, CommonFunctions.convertDpToPixel(5.0F, this), 0, CommonFunctions.convertDpToPixel(5.0F, this));
        v.setLayoutParams(vP);
        v.setBackgroundColor(Color.LTGRAY);
        ll.addView(v);
    }
	public void AddTab(int ParrentID,String Tab,boolean isdefault)
	{
		LinearLayout main = (LinearLayout)findViewById(ParrentID);
		LinearLayout ll = null;
		ll=(LinearLayout)main.findViewById(R.id.llMainTab);
		if(ll==null)
		{
			ll=new LinearLayout(this);
			ll.setId(R.id.llMainTab);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			ll.setBackgroundResource(R.drawable.session_button);
			ll.setPadding(0, 0, 0, 1);
			// The strip goes in at index 0, so it sits above the parent's existing content.
			main.addView(ll,0);
		}
		if(ll.getChildCount()>0)
		{
			AddLine(ParrentID);
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(R.layout.tab_item, null);
		LinearLayout.LayoutParams vP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		view.setLayoutParams(vP);
		// The strip alternates tab, divider, tab, so the count minus half of it gives the tab's
		// index. The first tab sees 0 children and gets tag 0; the second sees 2 (tab plus
		// divider) and gets 2-1=1; the third sees 4 and gets 4-2=2.
		view.setTag(ll.getChildCount()-(ll.getChildCount()/2));
		if(isdefault)
		{
			// A default tab is marked selected without calling OnTabClick; the first call happens
			// in onStart.
			CurrentTab=ll.getChildCount()-(ll.getChildCount()/2);
			view.findViewById(R.id.llSlider).setVisibility(View.VISIBLE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tab's parent is the strip itself, and findViewById also matches the view it
				// is called on, so PerformTabClick's lookup finds this strip again.
				PerformTabClick(((View)v.getParent()).getId(), Integer.parseInt(v.getTag().toString()));
			}
		});
		
		((TextView)view.findViewById(R.id.btnTab)).setText(Tab);
		((TextView)view.findViewById(R.id.btnTab)).setTextColor(Constants.brandcolor);
		view.findViewById(R.id.llSlider).setBackgroundColor(Constants.brandcolor);
		ll.addView(view);
		changeFontSize(this);
	}

}
