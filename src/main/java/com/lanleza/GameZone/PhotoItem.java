/*
 * Shows one photo full size, given either a web URL or a local file path. newInstnece stores the
 * value in the arguments, onViewCreated reads it back and, 1.5 seconds later, loads a valid URL
 * through ImageLoader with a loading animation, or decodes an existing file scaled to the screen.
 * performOncreate clears the image again.
 */
package com.lanleza.GameZone;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanleza.AppSharedPref;
import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.MainFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PhotoItem extends MainFragment {
    private ImageView imgImage;
    private String url;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        // Turns off font resizing for this screen before the base class is created.
        ChangeFontSize=false;
        super.onCreate(savedInstanceState);
    }


    /**
     * Stores the URL or path on this instance and returns it, so it can be chained right after the
     * constructor.
     */
    PhotoItem newInstnece(String url)
    {

        Bundle bundle=new Bundle();
        bundle.putString("URLS", url);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.photo_item,
                null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // This fragment shows no header.
        setHeader = false;
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        url=getArguments().getString("URLS");
        imgImage=(ImageView)view.findViewById(R.id.imgImage);
        // Loading starts 1500 ms after the view is created.
        imgImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A valid URL is loaded from the network; otherwise the value is treated as a file
                // path, and if no such file exists nothing is shown.
                if (isValidURL(url)) {
                    if (getContext() != null)
                    {
                        ImageView img = (ImageView) getView().findViewById(R.id.imgLoad);
                        AnimationDrawable d;
                        if (Build.VERSION.SDK_INT >= 21)
                            d = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading,null);
                        else
                            d = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading);

                        img.setImageDrawable(d);
                        d.start();
                    }
                    imageLoader.displayImage(url, imgImage);
                } else if (new File(url).exists()) {
                    // The file is decoded bounded by the screen's width and height.
                    imgImage.setImageBitmap(CommonFunctions.decodeFile(new File(url), getScreenWidth(), getScreenHeight()));

                }
            }
        },1500);
    }

    @Override
    public boolean performBack() {
        return false;
    }

    @Override
    public void performOncreate() {
        imgImage.setImageBitmap(null);

    }

}
