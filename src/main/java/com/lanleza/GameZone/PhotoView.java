/*
 * Shows photos in a ViewPager in one of two modes chosen by the fragment arguments: a single image
 * with a caption box for uploading ("URLS"), or a browser over the photos stored in PhotosDB
 * starting at a given index ("Pos"). Submitting a local file sends it base64-encoded to
 * UploadPhoto; runPhoto then swaps URL for the server's image name and calls savePhoto. An image
 * URL that is already valid skips that step. savePhoto posts the record to InsertUpdateRecord and
 * runSave reports the result. The fields URL, THUMBNAIL_PATH and Points carry state between these
 * callbacks, and cursor c is shared by the browse adapter and the page listener.
 */
package com.lanleza.GameZone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.PhotosDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.io.File;
import java.util.ArrayList;

public class PhotoView  extends MainFragment{
    TextView txtCurrentPhoto,txtCaption;
    ImageView imgCapture;
    private ViewPager LLphoto;
    private EditText etCaption;
    private Cursor c;
    private String URL="",THUMBNAIL_PATH="",Points="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ads are switched off and font scaling disabled before the base onCreate runs, so the
        // base setup sees these values.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        ChangeFontSize = false;
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the start position goes into the arguments; in browse mode onViewCreated reads the
     * photos themselves from PhotosDB. Returns this so it can be chained after the constructor.
     */
    PhotoView newInstnece(ArrayList<String> urls, int Pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("Pos", Pos);
        setArguments(bundle);
        return this;
    }

    /**
     * Puts the single image path or URL under "URLS", which selects upload mode in onViewCreated.
     */
    PhotoView newInstnece(String urls) {
        Bundle bundle = new Bundle();
        bundle.putString("URLS", urls);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.photo_detail, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Cleared after the base onCreateView so this screen has no header; the footer hidden next
        // is restored in performBack.
        setHeader = false;
        hideEventFooter();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LLphoto = (ViewPager) view.findViewById(R.id.LLPhoto);

        // Upload mode: the pager holds exactly one page built from URL, and the caption input and
        // capture button are shown.
        if (getArguments().containsKey("URLS")) {
            /********* Single photo to upload with a caption *****/
            URL=getArguments().getString("URLS");
            CustomPager adapter = new CustomPager(getChildFragmentManager(), getContext());
            LLphoto.setAdapter(adapter);

            view.findViewById(R.id.LlCaption).setVisibility(View.VISIBLE);
            etCaption = (EditText) view.findViewById(R.id.etCaption);

            if (getContext() != null) {
                imgCapture = (ImageView) getContext().findViewById(R.id.imgCapture);
                imgCapture.setVisibility(View.VISIBLE);
            }

        }

        // In browse mode the upload branch never ran, so the caption field is looked up here to
        // give it a hint.
        if (etCaption == null) {
            etCaption = (EditText) view.findViewById(R.id.etCaption);
        }

        etCaption.setHint(getMessage(getContext(), "APP_Enter_Caption"));

        if (getArguments().containsKey("Pos")){
            /****** Browse the saved photos starting at the given position *******/
            PhotosDB db = new PhotosDB(getContext());
            // The cursor stays in field c after the database is closed, because the adapter and
            // the page listener both read from it later.
            c = db.Fetch();
            db.close();
            int pos = getArguments().getInt("Pos");
            CustomPagerAdapter adapter = new CustomPagerAdapter(getChildFragmentManager(), getContext());
            LLphoto.setAdapter(adapter);
            LLphoto.setCurrentItem(pos);

            View LLCaption = view.findViewById(R.id.LLCaption);
            LLCaption.setVisibility(View.VISIBLE);

            txtCurrentPhoto = (TextView) getView().findViewById(R.id.txtCurrentPhoto);
            txtCurrentPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ?
                    Constants.NormalTabletFontSize - 6 : Constants.NormalFontSize - 3);

            // The counter is one-based: pos 2 in a cursor of 5 rows shows "3 of 5".
            txtCurrentPhoto.setText((pos + 1) + " of " + c.getCount());

            // The caption view lives in the home screen's tab layouts, not in this fragment's
            // view; LLTabDetail is tried first, then LLTabList.
            txtCaption = (TextView) HomeScreen.LLTabDetail.findViewById(R.id.txtCaption);

            if (txtCaption == null) {
                txtCaption = (TextView) HomeScreen.LLTabList.findViewById(R.id.txtCaption);
            }
            int fontSize = isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize;
            txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            // The cursor must sit on the selected row before CAPTION is read from it.
            c.moveToPosition(pos);
            txtCaption.setText(MainDB.getString(c, "CAPTION"));

            LLphoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the counter and caption in step with swipes, moving the shared cursor
                    // to the newly selected page.
                    txtCurrentPhoto.setText((position + 1) + " of " + c.getCount());
                    c.moveToPosition(position);
                    txtCaption.setText(MainDB.getString(c, "CAPTION"));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        TextView txtSubmit =(TextView) view.findViewById(R.id.txtSubmit);
        txtSubmit.setText(getMessage(getContext(), "APP_Submit"));

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // A valid URL already points at a stored image, so the record is saved directly;
            // anything else is treated as a local file path and uploaded first.
            if (isValidURL(URL)) {
                savePhoto();
            }else {
                // Local file: upload it first, then save the record
                WSResponce WS = new WSResponce(getContext());
                WSRequest wrSession = new WSRequest(Constants.WSUrl + "/UploadPhoto", "", runPhoto, WSResponce.METHOD_POST);
                // FileWidth is static, so 1024 stays set for later WSRequest uses; the same width
                // is passed to GetFileBase64 when encoding the file.
                WSRequest.FileWidth = 1024;
                String base64Photo = CommonFunctions.GetFileBase64(new File(URL), WSRequest.FileWidth);
                String param = CommonFunctions.getUploadPhotoParam("GALLARY", base64Photo);
                wrSession.AddParameters("request body", param);

                wrSession.SetUploadJsonResponce(true);
                WS.AddRequest(wrSession);
                WS.SetLoadingMessage(replaceAll(getMessage(getContext(), "APP_Upload_photo")));
                WS.Start();
            }
            }
        });

    }

    /**
     * Runs when UploadPhoto answers. It replaces URL with the server's ImageName and keeps the
     * Thumbnail value. savePhoto is only called when ImageName is present; otherwise nothing
     * further happens and no message is shown.
     */
    RunnableResponce runPhoto = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                URL = CommonFunctions.GetFieldFromXML(Response, "ImageName");
                THUMBNAIL_PATH = CommonFunctions.GetFieldFromXML(Response, "Thumbnail");
                if (CommonFunctions.HasValue(URL))
                    savePhoto();
            }
        }

    };

    /**
     * Posts the photo record for the current user and event, using URL and the caption text, to
     * InsertUpdateRecord; runSave handles the answer.
     */
    private void savePhoto(){
        WSResponce WS = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "",
                runSave, WSResponce.METHOD_POST);

        String param = CommonFunctions.getInsertPhotoGallParam(GetUserID(),
                "EVENT", GetEventCode(), URL, etCaption.getText().toString(),
                CommonFunctions.HasValue(THUMBNAIL_PATH) ? THUMBNAIL_PATH : "");

        String requestBody = CommonFunctions.getRequestBody(
                getResourceString(R.string.InsertPhoto, this), "", "", param);

        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        WS.AddRequest(wrSession);
        WS.SetLoadingMessage(replaceAll(getMessage(getContext(), "APP_Upload_photo")));
        WS.Start();
    }

    /**
     * A response counts as success when its RESPONSE field, lowercased, contains "success". On
     * success the points animate and a dialog offers to take another photo or go back. On failure
     * the RESPONSE text with its "|" characters removed is used as a message key, for example
     * "ERR|" becomes "ERR"; if it is empty, "UploadFail" is shown instead.
     */
    RunnableResponce runSave = new RunnableResponce() {
        @Override
        public void run() {
            boolean succ = false;
            if (CommonFunctions.HasValue(Response)) {
                Points=CommonFunctions.GetFieldFromXML(Response,"RESPONSE");
                succ = CommonFunctions.convertStringToLowerCase(Points).contains("success");
            }
            if(succ) {
                getHomeInstance().AddPointForAnimation(Points);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String title=getMessage(getContext(), "alertTitle");
                if (CommonFunctions.HasValue(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(getMessage(getContext(), "UploadSuccess"));
                builder.setPositiveButton(getMessage(getContext(), "APP_Yes"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // "Yes" simulates a tap on the capture button. That button is only
                                // found in upload mode, so in browse mode this does nothing.
                                if (imgCapture != null) {
                                    imgCapture.performClick();
                                }
                            }
                        });
                builder.setNegativeButton(getMessage(getContext(), "APP_No"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                builder.show();
                // The caption is cleared after a successful save so the next photo starts empty.
                etCaption.setText("");

            } else {
                if(CommonFunctions.HasValue(Points)) {
                    ShowAlert(getMessage(getContext(), Points.replace("|", "")));
                } else {
                    ShowAlert(getMessage(getContext(), "UploadFail"));
                }
            }
        }
    };

    /**
     * Browse-mode adapter: each page moves the shared cursor to its position and builds a
     * PhotoItem from PHOTO_PATH; the page count is the cursor's row count.
     */
    public class CustomPagerAdapter extends FragmentStatePagerAdapter {
        public CustomPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            c.moveToPosition(position);
            return new PhotoItem().newInstnece(MainDB.getString(c, "PHOTO_PATH"));
        }

        @Override
        public int getCount() {
            return c.getCount();
        }

    }

    /**
     * Upload-mode adapter: always a single page showing URL.
     */
    public class CustomPager extends FragmentStatePagerAdapter {
        public CustomPager(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new PhotoItem().newInstnece(URL);
        }

        @Override
        public int getCount() {
            return 1;
        }

    }

    @Override
    public boolean performBack() {
        // Restores the event footer hidden in onCreateView before the normal back handling.
        showEventFooter();
        return super.performBack();
    }

    @Override
    public void performOncreate() {
        // Passes the re-create call on to the detail fragment when one is set.
        if(detail!=null){
            detail.performOncreate();
        }
    }

}
