/*
 * Feeds the dashboard carousel gallery with one image view per item. The images are loaded by URL
 * through the shared ImgLoader using fixed display options, and each view is sized to the width
 * and height given to the constructor. With two or more items the adapter reports
 * Integer.MAX_VALUE positions and maps each one back to a real item by modulo, so the carousel can
 * keep scrolling.
 */
package com.lanleza.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanleza.Home.CaruselItem;
import com.lanleza.R;
import com.lanleza.utility.ImgLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/** Images of the dashboard carousel; with more than one image the list repeats endlessly. */
public class CarouselViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<CaruselItem> mItems;
    private int mWidth, mHeight;
    private ImgLoader imageLoader = ImgLoader.getInstance();
    /**
     * Images are cached in memory and on disk and decoded as RGB_565. A missing or failed URL
     * shows the no_img drawable instead.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    public CarouselViewAdapter(Context context, List<CaruselItem> items, int width, int height) {
        mContext = context;
        mItems = items;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getCount() {
        // A single item or an empty list is reported at its real size, so with one image the
        // carousel does not repeat it.
        return mItems.size() > 1 ? Integer.MAX_VALUE : mItems.size();
    }

    @Override
    public CaruselItem getItem(int position) {
        // Example: with 3 items, position 7 maps to 7 % 3 = 1, the second item. The view never
        // asks for a position when the list is empty, because getCount is then 0.
        return mItems.get(position % mItems.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            image = new ImageView(mContext);
            // Gallery.LayoutParams is used because the views are placed in a Gallery, sized to the
            // carousel's width and height.
            image.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else
            image = (ImageView) convertView;

        // displayImage is called on every bind, recycled views included, so each view gets the
        // image of its current position.
        imageLoader.displayImage(getItem(position).URL, image, options);
        return image;
    }
}
