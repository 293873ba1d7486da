package com.lanleza.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MemberMessagesDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Activity mContext;
    private List<Item> mItems = new ArrayList<Item>();
    /**
     * -1 matches no position, so no row is highlighted until setActivePosition is called.
     */
    public int mActivePosition = -1;
    private UserInfo user;
    private int size = 0;
    private boolean isTablet = false;
    private ImageLoader imageloader;
    private DisplayImageOptions options;
    private int AlertCount = 0, EventConnectCount = 0, ConnectCount = 0, MenuSelectColor = 0;

    public MenuAdapter(Activity context, List<Item> Items) {
        mContext = context;
        mItems = Items;
        imageloader = ImageLoader.getInstance();
        isTablet = CommonFunctions.isTablet(mContext);
        // Icon box is 50dp on tablets and 40dp otherwise, converted to pixels. The signed-in
        // profile row doubles it, so a phone shows an 80dp box.
        size = CommonFunctions.convertDpToPixel(isTablet ? 50 : 40, context);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile, mContext.getResources().getColor(android.R.color.white)))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile, mContext.getResources().getColor(android.R.color.white)))
                .considerExifParams(true)
                .bitmapConfig(Config.RGB_565)
                .build();
    }

    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable = GetDrawable(Recource);
        mDrawable.setColorFilter(brandcolor, Mode.SRC_ATOP);
        return mDrawable;
    }

    public Drawable GetDrawable(int Recource) {
        Drawable mDrawable;
        if (android.os.Build.VERSION.SDK_INT >= 21)
            mDrawable = this.mContext.getResources().getDrawable(Recource, this.mContext.getTheme());
        else
            mDrawable = this.mContext.getResources().getDrawable(Recource);

        return mDrawable;
    }

    public void ChangeColor(int MenuSelectColor) {
        this.MenuSelectColor = MenuSelectColor;
    }

    public void setItems(List<Item> Items) {
        mItems = Items;
        notifyDataSetChanged();
    }

    /**
     * Reloads the signed-in user before each redraw, so the profile row never shows stale data.
     * setItems, Rebind and setActivePosition all pass through here, and each call opens a database
     * read.
     */
    public void notifyDataSetChanged() {
        UserInfoParser userInfoParser = new UserInfoParser(mContext);
        user = userInfoParser.getUserFromID(GetUserID());
        userInfoParser.close();
        super.notifyDataSetChanged();
    }

    /**
     * ConnectCount must be assigned from the request count before the non-event message count is
     * added. For example, 2 requests and 3 new messages show 5. Reversing the order would drop one
     * part.
     */
    public void Rebind() {
        MemberMessagesDB m = new MemberMessagesDB(mContext);
        AlertCount = m.MemberUnreadMemberMessageCount();
        m.close();


        RequestsDB rdb = new RequestsDB(mContext);
        ConnectCount = rdb.GetRequestCount();
        rdb.close();

        MessagesDB mdb = new MessagesDB(mContext);
        EventConnectCount = mdb.GetNewMessageCount(true);
        ConnectCount += mdb.GetNewMessageCount(false);
        mdb.close();

        notifyDataSetChanged();

    }

    public void setActivePosition(int activePosition) {
        mActivePosition = activePosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems != null && mItems.size() > 0 ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public int getActivePosition() {
        return mActivePosition;
    }

    /**
     * A null item fails instanceof, so an empty list yields disabled rows. areAllItemsEnabled
     * returns false so the ListView asks per row.
     */
    public boolean isEnabled(int position) {
        return (getItem(position) instanceof Item);
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * A fresh row is inflated on every call, so no visibility, colour or text state carries over
     * from another position.
     */
    public View getView(int position, View v, ViewGroup parent) {

        Item item = getItem(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.menu_row_item, null);

        int margin = CommonFunctions.convertDpToPixel(10, mContext);

        ImageView imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
        View llImage = (View) v.findViewById(R.id.llImage);
        v.setPadding(margin, margin, 0, margin);

        LinearLayout.LayoutParams lp;

        // Only module 13 with a stored user id gets the doubled icon box. The text size below uses
        // the same test, so the two must change together.
        if (item.mModule == 13 && CommonFunctions.HasValue(GetUserID()))
            lp = new LinearLayout.LayoutParams(size * 2, size * 2);
        else
            lp = new LinearLayout.LayoutParams(size, size);

        llImage.setLayoutParams(lp);

        TextView tv = (TextView) v.findViewById(R.id.txtMenu);
        TextView tvDesc = (TextView) v.findViewById(R.id.txtDesc);

        int count = 0;

        // Badge counts come from the totals cached by Rebind. Module 30 instead queries per row by
        // the item's URL, once for every getView call.
        if (item.mModule == 2)
            count = AlertCount;
        else if (item.mModule == 14)
            count = ConnectCount;
        else if (item.mModule == 3)
            count = EventConnectCount;
        else if (item.mModule == 30) {
            MessagesDB mdb = new MessagesDB(mContext);
            count = mdb.GetNewMessageCount(item.mURL);
            mdb.close();
        }

        TextView tvCount = (TextView) v.findViewById(R.id.txtCountMenu);
        tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned across rows.
        if (count > 0) {
            tvCount.setText(count + "");
            tvCount.setVisibility(View.VISIBLE);
        } else
            tvCount.setVisibility(View.INVISIBLE);

        tv.setText(item.mTitle);
        tv.setTypeface(Typeface.DEFAULT);

        if (item.mModule == 11)
            imgIcon.setImageResource(R.drawable.login_header);
        else if (item.mModule == 13) {

            if (CommonFunctions.HasValue(GetUserID())) {

                // Any failure here is swallowed. If user is null, the row keeps the item title and
                // no icon is requested.
                try {
                    tv.setText(user.FULL_NAME);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);

                    if (CommonFunctions.HasValue(user.COMPANY)) {
                        tvDesc.setText(user.COMPANY);
                        tvDesc.setVisibility(View.VISIBLE);
                    }

                    GetDrawable(R.drawable.icon_profile, mContext.getResources().getColor(android.R.color.white));

                    if (CommonFunctions.HasValue(user.cPICTURE))
                        imageloader.displayImage(user.cPICTURE, imgIcon, options, overrideColorImage);
                    else
                        imageloader.displayImage(item.mIconPath, imgIcon, options, overrideColorImage);

                } catch (Exception ex) {

                }
            }
        } else {
            imageloader.displayImage(item.mIconPath, imgIcon, options, overrideColorImage);
            // MenuSelectColor stays 0 until ChangeColor is called.
            if (position == mActivePosition) {
                tv.setTextColor(MenuSelectColor);

                Drawable drawable = imgIcon.getDrawable();
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                // Recolours only when a drawable is already in the view at this point. A null
                // drawable skips the tint.
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    colorImage(bitmap, imgIcon, item.mIconPath, MenuSelectColor);
                }
            }
        }

        // Titles are 23sp on tablets and 19sp otherwise. The profile row is 2sp smaller (17 on a
        // phone), and descriptions are 4sp smaller (15 on a phone).
        int Menu = isTablet ? 23 : 19;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (item.mModule == 13 && CommonFunctions.HasValue(GetUserID())) ? Menu - 2 : Menu);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Menu - 4);

        return v;
    }

    /**
     * Every icon loaded through this listener is passed to colorImage with white.
     */
    public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            colorImage(bitmap, (ImageView) view, imageUri, mContext.getResources().getColor(android.R.color.white));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Tints only PNG URIs that contain at least one pixel exactly equal to Color.TRANSPARENT. The
     * scan stops at the first such pixel, but can cost width × height getPixel calls, e.g. 10,000
     * for 100×100. A null bitmap shows no_img instead.
     */
    private void colorImage(Bitmap bitmap, ImageView view, String imageUri, int color) {
        try {
            if (bitmap != null) {
                boolean hasalpha = false;

                if (imageUri.endsWith(".png")) {
                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        if (hasalpha)
                            break;
                        for (int y = 0; y < bitmap.getHeight(); y++) {
                            if (bitmap.getPixel(x, y) == Color.TRANSPARENT) {
                                hasalpha = true;
                                break;
                            }
                        }
                    }
                }
                // Clearing first stops a tint from an earlier image on this view leaking onto an
                // image without transparency.
                view.setColorFilter(null);
                if (hasalpha)
                    view.setColorFilter(color, Mode.SRC_IN);

                view.setImageBitmap(bitmap);
            } else
                view.setImageResource(R.drawable.no_img);
        } catch (Exception e) {

        }
    }

    /**
     * Read fresh from shared preferences on every call. Profile rows switch layout only when this
     * has a value.
     */
    public String GetUserID() {
        String s = AppSharedPref.getUserID();
        return s;
    }


    public interface MenuListener {
        void onActiveViewChanged(View v);
    }

}
