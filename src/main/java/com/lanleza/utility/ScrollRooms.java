/*
 * Mirrors its own scroll position onto a second HorizontalScrollView set with SetHS, so both
 * scroll together; with none set it scrolls normally.
 */
package com.lanleza.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScrollRooms extends HorizontalScrollView {

	HorizontalScrollView hs;

	public ScrollRooms(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollRooms(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollRooms(Context context) {
		super(context);
	}

	public void SetHS(HorizontalScrollView hs)
	{
		this.hs = hs;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(hs!=null){
		// Both x and y are copied, and the target's own scroll is not fed back to this view.
		hs.scrollTo(getScrollX(), getScrollY());
		}
	}

	
}
