/*
 * Shows an event's photos as a grid of square thumbnails and lets a signed-in user who is
 * registered for the event add a photo from the camera or the device gallery. performOncreate
 * posts a request whose JSON reply is written into a PhotosDB that is cleared first, and the
 * responce callback then calls setView, which sizes the columns and binds an ImageAdapter over the
 * fetched cursor. Tapping a thumbnail, or coming back with a picked or captured image, opens a
 * PhotoView in the detail pane and hides the capture button. ShowButtons and a BACK presentation
 * show the button again, and BACK also repeats the fetch.
 */
package com.lanleza.GameZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.PhotosDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.TabStacker.TabStacker;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class PhotoGallery extends BaseEventDetailFragment {
    private ImageView imgCapture;
    /**
     * Request codes that onActivityResult checks to tell a gallery pick from a camera capture.
     */
    private final int RESULT_LOAD_IMAGE = 122;
    private final int CAMERA_REQUEST = 123;
    private ImageAdapter adapter;
    /**
     * File the camera app is asked to write into; set just before the camera intent starts and
     * read back when CAMERA_REQUEST returns.
     */
    private Uri outputFileUri;
    private GridView gridview;
    private int Columns;
    private int Padding;
    /**
     * Side length in pixels of each square grid cell, computed in setView and applied in
     * ImageAdapter.newView.
     */
    private int Width;
    /**
     * List handed to PhotoView together with the tapped position when a thumbnail is clicked.
     */
    private ArrayList<String> URLS = new ArrayList<>();
    /**
     * Becomes true after the first setView, so configuration changes only re-lay out a grid that
     * has already been configured.
     */
    private boolean isViewSet = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Photo Gallery - " + GetEventCode());
        gridview = new GridView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridview.setBackgroundColor(getResources().getColor(R.color.background));
        // 10 dp on tablets and 5 dp on phones, converted to pixels; the same value serves as grid
        // padding, vertical spacing and the gap term in setView's width formula.
        Padding = CommonFunctions.convertDpToPixel(isTablet ? 10 : 5, getContext());
        gridview.setPadding(Padding, Padding, 0, Padding);
        gridview.setLayoutParams(lp);
        // No memory cache but a disk cache, no_img for empty or failed URIs, and RGB_565, which
        // takes two bytes per pixel instead of four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return gridview;

    }

    @Override
    public void ShowButtons() {
        if (imgCapture != null) imgCapture.setVisibility(View.VISIBLE);
        ShowBackButtonInBoth();
        super.ShowButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShowButtons();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The capture button is hidden while a photo is open in the detail pane.
                imgCapture.setVisibility(View.GONE);
                ShowDetailView(new PhotoView().newInstnece(URLS, position), getMessage(getContext(),"APP_Details"));

            }
        });

        if (getContext() != null) {
            // The capture button belongs to the host screen's layout rather than to this grid, so
            // it is looked up there.
            imgCapture = (ImageView) getContext().findViewById(R.id.imgCapture);
            imgCapture.setVisibility(View.VISIBLE);
            imgCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A user with no ID is sent to login, a user registered in the event gets the
                    // source chooser, and anyone else gets the NotRegInSession alert.
                    if (!CommonFunctions.HasValue(GetUserID()))
                        startLoginActivityForResult();
                    else if (isREGInEvent()){
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
                        alertbox.setTitle(getMessage(getContext(), "APP_Upload_Image"));
                        alertbox.setItems(new String[]{getMessage(getContext(), "APP_Camera"), getMessage(getContext(), "APP_Gallery")},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    // The parameter "which" is the item index
                                    // clicked, starting from 0 (top to bottom)
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Index 0 is the first dialog item (camera); any other
                                        // index opens the gallery picker.
                                        if (which == 0) {
                                            try {
                                                // The file is named after the current time in
                                                // milliseconds, so each capture gets a new name
                                                // inside the app's external files directory.
                                                File file = new File(getHomeInstance().getExternalFilesDir(Environment.DIRECTORY_ALARMS), "" + new Date().getTime());
                                                outputFileUri = Uri.fromFile(file);
                                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                                startActivityForResult(cameraIntent, CAMERA_REQUEST);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            Intent i = new Intent(
                                                    Intent.ACTION_PICK,
                                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            startActivityForResult(i, RESULT_LOAD_IMAGE);
                                        }

                                    }
                                });
                        alertbox.show();
                    }else{
                        ShowAlert(getMessage(getContext(),"NotRegInSession"));
                    }
                }

            });
        }
        performOncreate();

    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        if (presentReason == TabStacker.PresentReason.BACK) {
            if (imgCapture != null) imgCapture.setVisibility(View.VISIBLE);
            performOncreate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results of the two photo requests are handled; cancelled or other
        // requests fall through untouched.
        if ((requestCode == RESULT_LOAD_IMAGE || requestCode == CAMERA_REQUEST) && resultCode == Activity.RESULT_OK) {
            // Any open detail fragment is refreshed before the new photo is shown.
            if (detail != null)
                detail.performOncreate();
            String Path = null;
            // For a gallery pick the path comes from the media store DATA column; when that column
            // yields nothing, the bitmap is inserted into the media store and the path of the new
            // entry is read instead. Otherwise the camera path is taken from outputFileUri.
            if (requestCode == RESULT_LOAD_IMAGE && data != null) {
                Uri selectedImage = data.getData();

                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);
                    Path = getRealPathFromURI(selectedImage);
                    if (!CommonFunctions.HasValue(Path))
                        Path = getRealPathFromURI(getImageUri(getContext(), bitmap));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                Path = outputFileUri.getPath();
            // PhotoView is opened only when some path was found; a failed read leaves Path null
            // and nothing happens.
            if (CommonFunctions.HasValue(Path)) {
                imgCapture.setVisibility(View.GONE);
                ShowDetailView(new PhotoView().newInstnece(Path), getMessage(getContext(),"APP_Details"));
            }
        }
    }

    /**
     * Inserts the bitmap into the media store under the title "Title" and parses the returned
     * string as a content URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row returned for the URI, giving null when the provider
     * has no such column.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return idx < 0 ? null : cursor.getString(idx);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isViewSet) {
            // Columns and cell width depend on orientation, so they are recomputed on rotation.
            setView();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tablets use 8 columns in landscape and 5 in portrait, but the width always fits 8 cells
     * across the longer screen side, e.g. (1920 − 9 × 20) / 8 = 217 px. Phones use 3 columns
     * across the current width, e.g. (1080 − 4 × 15) / 3 = 340 px.
     */
    void setView() {
        if (isTablet) {
            if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                Columns = 8;
            else
                Columns = 5;
            Width = (Math.max(getScreenWidth(), getScreenHeight()) - (Padding * 9)) / 8;
        } else {
            Columns = 3;
            Width = (getScreenWidth() - (Padding * (Columns + 1))) / (Columns);
        }

        gridview.setNumColumns(Columns);
        gridview.setVerticalSpacing(Padding);
        // The grid gets a fresh adapter only when the network is reachable; otherwise it keeps
        // whatever it showed before.
        if (CommonFunctions.checkNetworkRechability(getActivity())) {
            PhotosDB db = new PhotosDB(getContext());
            gridview.setAdapter(new ImageAdapter(getContext(), db.Fetch()));
            db.close();

        }
        isViewSet = true;
    }


    /**
     * Reuses the adapter field when present, swapping in a new cursor instead of building another
     * adapter.
     */
    void ChangeCursor() {
        PhotosDB db = new PhotosDB(getContext());
        if (adapter == null) {
            adapter = new ImageAdapter(getContext(), db.Fetch());
            gridview.setAdapter(adapter);
        } else
            adapter.changeCursor(db.Fetch());
        db.close();

    }

    @Override
    public boolean performBack() {
        // Restores the event footer before the base class handles back.
        showEventFooter();
        return super.performBack();
    }

    @Override
    public void PerformLogout() {
        // An open detail pane is backed out of before the logout runs.
        if (inDetail() && detail != null)
            onBackPressed();
        super.PerformLogout();
    }

    @Override
    public void performOncreate() {
        PhotosDB db = new PhotosDB(getContext());
        // Makes the reply replace the stored photo rows instead of adding to them.
        db.DeleteAllBeforeInsert = true;
        WSResponce WS = new WSResponce(getContext());
        // POST to GetData; the responce callback runs once the request finishes.
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", responce, WSResponce.METHOD_POST);
        String paramIn=CommonFunctions.getPhotoGllryParam("EVENT", GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.PhotoGallery,this), "", paramIn);
        wrSession.AddParameters("request body",requestBody);
        wrSession.SetUploadJsonResponce(true);
        // With JSON upload enabled, the reply is stored into this PhotosDB, which setView later
        // reads.
        wrSession.SetdatabaseObj(db);
        WS.AddRequest(wrSession);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    /**
     * Rebuilds the grid from the freshly stored rows after each fetch.
     */
    RunnableResponce responce = new RunnableResponce() {
        @Override
        public void run() {

            setView();

        }
    };

    /**
     * One grid cell per cursor row, with the thumbnail URL taken from the THUMBNAIL column.
     */
    public class ImageAdapter extends CursorAdapter {
        public ImageAdapter(Context context, Cursor c) {
            super(context, c, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A looping loading animation is started in imgLoad while the thumbnail loads; API 21
            // and later use the themed getDrawable overload.
            if (getContext() != null)
            {
                ImageView img = (ImageView) view.findViewById(R.id.imgLoad);
                AnimationDrawable d;
                if (Build.VERSION.SDK_INT >= 21)
                    d = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading,null);
                else
                    d = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading);
                img.setImageDrawable(d);
                d.start();
            }

            ((ImageView) view.findViewById(R.id.imgItem)).setImageBitmap(null);
            // The previous bitmap is cleared first, so a recycled cell does not show another row's
            // photo while this one loads.
            imageLoader.displayImage(MainDB.getString(cursor, "THUMBNAIL"), ((ImageView) view.findViewById(R.id.imgItem)), options);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View itemView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.photo_gallery_item, null);
            // Cells are square at Width pixels, so setView must have run before any view is
            // created.
            itemView.setLayoutParams(new AbsListView.LayoutParams(Width, Width));
            return itemView;
        }
    }

}
