/*
 * Shows an event's sponsors grouped by category. Once the view exists, performOncreate reads the
 * category rows from EventSponsorDB. If there are none, it backs out of the screen. Otherwise
 * addView builds one block per category inside linearLayout: a styled heading, plus an
 * AsymmetricGridView of logos when that category has any. Both adapters load logos through the
 * inherited imageLoader with the shared optionsLoc settings. Tapping a logo goes to
 * showSponsorsDetailsPage, which opens the sponsor's website only when one is set.
 */
package com.lanleza.Events;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventSponsorDB;
import com.lanleza.R;
import com.lanleza.asymmetricgridview.AdapterImpl;
import com.lanleza.asymmetricgridview.AsymmetricGridView;
import com.lanleza.asymmetricgridview.AsymmetricGridViewAdapter;
import com.lanleza.bean.EventSponsors;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.ExpandableHeightGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SponsorListActivity extends BaseEventDetailFragment {


    LinearLayout linearLayout;
    ExpandableHeightGridView gridView;
    ImageAdapter adapter;

    /**
     * Shared by both adapters. Images are cached in memory and on disk and start loading after 200
     * ms. The no_img drawable shows for an empty URI or a failed load, and images are decoded as
     * RGB_565 and stretched exactly to the view.
     */
    private DisplayImageOptions optionsLoc = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).delayBeforeLoading(200)
            .showImageForEmptyUri(R.drawable.no_img)
            .showImageOnFail(R.drawable.no_img).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ads flag is switched off in shared preferences as soon as the fragment is created,
        // before any view exists.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The tracked screen name joins a fixed prefix with the current event code.
        trackView("Sponsors - " + GetEventCode());
        SubModule = "Sponsor";
        View v = inflater.inflate(R.layout.event_sponsors, null);
        // Inflating with a null root drops the layout's own root layout parameters, so
        // match-parent params are set here by hand.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        ShowButtons();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be found before performOncreate runs, because addView appends every category
        // block into it.
        linearLayout = (LinearLayout) getView().findViewById(R.id.linearLayout1);
        performOncreate();
    }

    @Override
    public void performOncreate() {


        try {
            EventSponsorDB epdb = new EventSponsorDB(getContext());

            // With no sponsor rows at all, the fragment navigates back instead of showing an empty
            // page.
            if (epdb.GetCount() > 0) {


                // Clearing first lets a repeat call, such as the one from goNxt, replace the
                // blocks instead of appending a second copy.
                linearLayout.removeAllViews();

                List<EventSponsors> logoList = epdb.getCategoryList();
                epdb.close();
                addView(logoList);
            }
            else
                onBackPressed();

        } catch (Exception ex) {
        }
    }

    @Override
    public void goNxt() {
        super.goNxt();
        // Reloads the sponsor list from the database after the base class handles the step.
        performOncreate();
    }

    @Override
    public void ShowButtons() {
        ShowBackButtonInBoth();
        super.ShowButtons();
    }

    /**
     * Builds one vertical block per category row, with 15 dp bottom padding. It holds a heading
     * TextView and, if the category has logos, a grid of them. A separate EventSponsorDB is opened
     * for each category's logo query.
     */
    private void addView(List<EventSponsors> logoList) {


        for (int pos = 0; pos < logoList.size(); pos++) {

            final EventSponsors data = logoList.get(pos);

            LinearLayout lLayout = null;
            lLayout = new LinearLayout(getContext());
            lLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lLayout.setOrientation(LinearLayout.VERTICAL);
            lLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            lLayout.setPadding(0, 0, 0, CommonFunctions.convertDpToPixel(15, getContext()));

            TextView rowTextView = new TextView(getContext());
            rowTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            // The heading size is the category's own size in sp plus 4 on tablets or plus 2
            // otherwise, so a CATEGORY_TEXT_SIZE of 14 gives 18 sp on a tablet and 16 sp on a
            // phone.
            rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? data.CATEGORY_TEXT_SIZE + 4 : data.CATEGORY_TEXT_SIZE + 2);
            rowTextView.setTextColor(CommonFunctions.GetColor(data.CATEGORY_TEXT_COLOR));
            rowTextView.setPadding(0, CommonFunctions.convertDpToPixel(8, getContext()), 0, CommonFunctions.convertDpToPixel(8, getContext()));
            rowTextView.setText(data.CATEGORY);
            lLayout.addView(rowTextView);

            EventSponsorDB epdb = new EventSponsorDB(getContext());
            // Logos are looked up by the category's SORT_ORDER, not its name. A category with no
            // logos keeps only its heading.
            List<EventSponsors> sponsors = epdb.getLogoList(data.SORT_ORDER);
            if (sponsors.size() > 0) {
                final AsymmetricGridView gv = new AsymmetricGridView(getContext(),null);
                gv.setRequestedHorizontalSpacing(CommonFunctions.convertDpToPixel(3, getContext()));
                // Column width comes from the first logo's LOGO_SIZE in dp, so every column in
                // this category uses that size. For example, 80 gives 80 dp columns with 3 dp
                // gaps.
                gv.setRequestedColumnWidth(CommonFunctions.convertDpToPixel(sponsors.get(0).LOGO_SIZE, getContext()));
                gv.setTag(gv);
                DefaultListAdapter adapter = new DefaultListAdapter(getContext(),sponsors);

                // The grid is given an AsymmetricGridViewAdapter that wraps the
                // DefaultListAdapter, and the inner adapter builds each logo view.
                AsymmetricGridViewAdapter aapter=new AsymmetricGridViewAdapter(getContext(),gv,adapter);
                gv.setAdapter(aapter);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        parent.getSelectedItem();
                        // The clicked view's tag is read as the grid's ViewState, whose rowItem
                        // wraps the EventSponsors shown in that cell.
                        AdapterImpl.ViewState state = (AdapterImpl.ViewState) v.getTag();
                        final AsymmetricGridViewAdapter.RowItem rowItem = state.rowItem;

                        EventSponsors data = (EventSponsors) rowItem.getItem();
                        showSponsorsDetailsPage(data);

                    }

                });
                lLayout.addView(gv);
            }
            // Every category block is appended, whether or not a grid was added.
            linearLayout.addView(lLayout);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * BaseAdapter over a logo list. Each cell is a square ImageView sized from the item's
     * LOGO_SIZE in dp, padded 8 dp, and tagged with its EventSponsors; a tap opens the sponsor
     * page.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        private List<EventSponsors> mLogoList;

        public ImageAdapter(Context c, List<EventSponsors> logoList) {
            mContext = c;
            mLogoList = logoList;

        }


        public int getCount() {
            return mLogoList.size();
        }

        public Object getItem(int position) {
            return mLogoList.get(position);
        }

        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell items apart.
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView view;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                view = new ImageView(mContext);
                // Size and padding are set only when a view is first created. A recycled view
                // keeps the size of the logo it was first built for.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        CommonFunctions.convertDpToPixel(mLogoList.get(position).LOGO_SIZE, getContext()), CommonFunctions.convertDpToPixel(mLogoList.get(position).LOGO_SIZE, getContext()));
                view.setLayoutParams(lp);

                int pading = CommonFunctions.convertDpToPixel(8, getContext());
                view.setPadding(pading, pading, pading, pading);
            } else {
                view = (ImageView) convertView;
            }
            imageLoader.displayImage(mLogoList.get(position).LOGO, view, optionsLoc);
            // The listener is rebuilt on every bind so the captured position matches the item now
            // shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventSponsors data = mLogoList.get(position);
                    showSponsorsDetailsPage(data);

                }
            });
            view.setTag(mLogoList.get(position));
            return view;
        }

    }

    /**
     * Does nothing when WEBSITE has no value; otherwise it opens the site in the in-app web view
     * titled with the company name.
     */
    void showSponsorsDetailsPage(EventSponsors Data) {
        if (CommonFunctions.HasValue(Data.WEBSITE)) {
            openURLInWebView(Data.WEBSITE, Data.COMPANY);
        }
    }




    /**
     * A list adapter that can also append EventSponsors items or replace them all.
     */
    public interface DemoAdapter extends ListAdapter {


        void appendItems(List<EventSponsors> newItems);

        void setItems(List<EventSponsors> moreItems);
    }

    /**
     * ArrayAdapter version of the logo cells, used as the inner adapter of each category grid. It
     * builds the same square, padded, clickable ImageView per item as ImageAdapter.
     */
    public class DefaultListAdapter extends ArrayAdapter<EventSponsors> implements DemoAdapter {
        private final LayoutInflater layoutInflater;

        public DefaultListAdapter(Context context, List<EventSponsors> items ) {
            // Resource id 0 is passed because getView builds its views in code and never inflates
            // a layout from it.
            super(context, 0, items );
            layoutInflater = LayoutInflater.from(context);
            this.context=context;
        }

        private Context context;
        public DefaultListAdapter(Context context ) {
            super(context,0);

            layoutInflater = LayoutInflater.from(context);
            this.context=context;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final EventSponsors item = getItem(position);

            if (getItemViewType(position) == 0) {
            }

            ImageView image;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                image = new ImageView(context);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        CommonFunctions.convertDpToPixel(item.LOGO_SIZE, getContext()), CommonFunctions.convertDpToPixel(item.LOGO_SIZE, getContext()));
                image.setLayoutParams(lp);

                int pading = CommonFunctions.convertDpToPixel(8, getContext());
                image.setPadding(pading, pading, pading, pading);

            } else {
                image = (ImageView) convertView;
            }

            imageLoader.displayImage(item.LOGO, image, optionsLoc);


            // Set on each bind, so a tap opens the item currently shown, even in a recycled view.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSponsorsDetailsPage(item);
                }
            });
            image.setTag(item);

            return image;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Types alternate by position: position 0 gives type 1 and position 3 gives type 0.
            // Both types get an identical ImageView, so a recycled view of either type can be cast
            // back.
            return position % 2 == 0 ? 1 : 0;
        }


        @Override
        public void appendItems(List<EventSponsors> newItems ) {
            addAll(newItems);
            // Tells the grid to rebuild its rows from the enlarged list.
            notifyDataSetChanged();
        }

        @Override
        public void setItems(List<EventSponsors> moreItems ) {
            // Clearing before appending makes this a full replacement rather than a merge.
            clear();
            appendItems(moreItems);
        }


    }
}
