/*
 * Shows a horizontally swiped set of full-size images, taken from drawable resource ids, with a
 * row of dot indicators centered at the bottom. AddPages runs Create, which adds a ViewPager and a
 * dot row to this layout, then stores the ids, sets the adapter and adds one dot per page. When a
 * page is selected, its dot is marked selected and all the others are cleared. The adapter builds
 * a new ImageView for each page it instantiates and removes it when the page is destroyed.
 */
package com.lanleza.utility;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanleza.R;

public class MyPager extends RelativeLayout {
    /**
     * Stored by every constructor and used to create the pager, the dots and the page images.
     */
    private Context c;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Starts empty, so getCount returns 0 until AddPages supplies ids.
     */
    private int[] mResources = new int[0];

    private LinearLayout LLDots;

    public MyPager(Context context) {
        super(context);
        c = context;
    }

    public MyPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = context;
    }

    public MyPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        c = context;
    }

    public MyPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        c = context;
    }

    /**
     * The pager is added before the dot row; RelativeLayout draws later children on top, so the
     * dots overlay the images.
     */
    private void Create() {
        mPager = new ViewPager(c);
        mPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int Pos) {
                // Dot i matches page i, so all dots are cleared and then only the selected page's
                // dot is set.
                for (int i = 0; i < mResources.length; i++) {
                    LLDots.getChildAt(i).setSelected(false);
                }

                LLDots.getChildAt(Pos).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        addView(mPager);

        LLDots = new LinearLayout(c);
        LLDots.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the dot row 10dp above the bottom edge.
        lp.setMargins(0, 0, 0, CommonFunctions.convertDpToPixel(10, c));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LLDots.setLayoutParams(lp);

        addView(LLDots);
    }

    public void AddPages(int[] Resources) {
        Create();
        LLDots.removeAllViews();

        // With null input the new pager gets no adapter and mResources keeps its previous value.
        if (Resources != null) {
            mResources = Resources;

            int Margin = CommonFunctions.convertDpToPixel(10, c);
            // The adapter is set only after mResources is assigned, so getCount returns the new
            // length.
            mPager.setAdapter(mPagerAdapter);

            for(int i = 0; i < mResources.length; i++) {
                ImageView dot = new ImageView(c);

                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 5dp on each side gives 10dp between neighbouring dots, with 10dp above and
                // below.
                vp.setMargins(Margin / 2, Margin, Margin / 2, Margin);
                vp.gravity = Gravity.CENTER_VERTICAL;

                dot.setLayoutParams(vp);
                // Only the first dot starts selected, matching page 0, which the pager shows
                // first.
                dot.setSelected(i == 0);

                dot.setImageResource(R.drawable.page_indicator);

                LLDots.addView(dot);
            }
        }
    }

    private class ScreenSlidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, so the view and the key are compared by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(c);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(mResources[position]);
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }
}
