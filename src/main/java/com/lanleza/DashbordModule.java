/*
 * Builds the home dashboard from the first row that HomeDB returns: title, background image, text
 * background and a grid of up to four link buttons. performOncreate reads the cached row and fills
 * the view; if the table is empty it requests the home data once from the web service, which
 * stores it through HomeDB, and the callback runs performOncreate again. Colours in the row are
 * "r,g,b" strings parsed by GetColor. Tapping a link opens it in a ShowWebViewActivity fragment,
 * which on phones pauses the ad banner until ShowButtons restores it.
 */
package com.lanleza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.Databases.HomeDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.Twitter_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DashbordModule extends MainFragment {
    /**
     * Set by the callback whether or not the request succeeded, so this fragment asks the server
     * at most once; after that an empty table just leaves the dashboard blank.
     */
    private boolean WSCalled = false;

    RunnableResponce resp = new RunnableResponce() {
        @Override
        public void run() {
            WSCalled = true;
            if (isSuccess) {

                // Runs the setup again with the newly stored row.
                performOncreate();
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashbord_module, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        // The inflated v is returned, not the result of the base call.
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        performOncreate();
    }

    void SetTitle(Cursor c) {
        // The title and its colour and size are applied only when TITLE has a value; otherwise the
        // layout's own text stays.
        if (CommonFunctions.HasValue(MainDB.getString(c, "TITLE"))) {
            TextView txtTitle = (TextView) getView().findViewById(
                    R.id.txtHomeTitle);
            txtTitle.setText(MainDB.getString(c, "TITLE"));
            // A TITLE_COLOR that does not parse gives GetColor's fallback of 0, not the brand
            // colour.
            if (CommonFunctions.HasValue(MainDB.getString(c, "TITLE_COLOR")))
                txtTitle.setTextColor(GetColor(MainDB.getString(c, "TITLE_COLOR")));
            else
                this.setTextColor(txtTitle, R.color.brandColor);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 28
                    : 20);
        }
    }

    void SetImage(Cursor c) {
        if (CommonFunctions.HasValue(MainDB.getString(c, "BCKGRND_IMAGE"))) {
            imageLoader.displayImage(MainDB.getString(c, "BCKGRND_IMAGE"),
                    (ImageView) getView().findViewById(R.id.imgImage), options);
        }
    }

    void SetHomeText(Cursor c) {
        // Without HOME_TEXT_BGCOLOR the text area becomes transparent, so the background image
        // shows through it.
        SetBGColor(getView().findViewById(R.id.LLTextBG),
                "HOME_TEXT_BGCOLOR", c, Color.TRANSPARENT);
    }

    void SetTextColor(TextView tv, String ColorColumn, Cursor c, int defaultColor) {
        if (CommonFunctions.HasValue(MainDB.getString(c, ColorColumn))) {
            tv.setTextColor(GetColor(MainDB.getString(c, ColorColumn)));
        } else {
            this.setTextColor(tv, defaultColor);
        }
    }

    /**
     * defaultColor is used directly as a colour value, which is why callers resolve brandColor
     * through getResources().getColor first.
     */
    void SetBGColor(View view, String ColorColumn, Cursor c, int defaultColor) {
        if (CommonFunctions.HasValue(MainDB.getString(c, ColorColumn))) {
            view.setBackgroundColor(GetColor(MainDB.getString(c, ColorColumn)));
        } else {
            view.setBackgroundColor(defaultColor);
        }
    }

    void SetMainButton(Cursor c) {
        if (CommonFunctions.HasValue(MainDB.getString(c, "MB_ENABLED"))) {
            boolean isEnabled = MainDB.getBoolean(c, "MB_ENABLED");
            // The main button counts as enabled only when MB_ENABLED is true and MB_TEXT is not
            // empty; a label-less button is never shown.
            if (isEnabled)
                isEnabled = CommonFunctions.HasValue(MainDB.getString(c, "MB_TEXT"));

            if (isEnabled) {
                Button MainButton = (Button) getView().findViewById(
                        R.id.MainButton);
                MainButton.setText(MainDB.getString(c, "MB_TEXT"));
                MainButton.setVisibility(View.VISIBLE);
                SetTextColor(MainButton, "MB_TEXT_COLOR", c,
                        R.color.brandColor);
                SetBGColor(MainButton, "MB_COLOR", c, getContext()
                        .getResources().getColor(R.color.brandColor));
                MainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        isTablet ? 25 : 17);

                // Without MB_URL the button is shown but has no click action.
                if (CommonFunctions.HasValue(MainDB.getString(c, "MB_URL"))) {
                    MainButton.setTag(MainDB.getString(c, "MB_URL"));
                    MainButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The URL is read back from the tag, and the button label becomes the
                            // header of the detail page.
                            ShowDetail(v.getTag().toString(), ((Button) v).getText().toString());
                        }
                    });
                }
            }

        }
    }

    void ShowDetail(final String URL, String Header) {
        ShowWebViewActivity sw = new ShowWebViewActivity().newInstance(URL, Header);
        // Only phones pause the ad: the banner is stopped and showAdds is stored as false while
        // the detail page is open.
        if (!isTablet) {
            stopAdd();
            AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        }
        getActivity().findViewById(R.id.imgShare).setVisibility(View.GONE);

        LoadDetailFragment(sw);
    }

    @Override
    public void ShowButtons() {
        getActivity().findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
        if (!isTablet) {
            ((HomeScreen) getActivity()).StopAdd = false;
            AppAdvertisement.GetInstance().startFlipping();
        }
        super.ShowButtons();
    }

    void SetButtons(Cursor c) {
        LinearLayout LLButtons = (LinearLayout) getView().findViewById(
                R.id.LLButtons);
        // The 10dp right padding balances the 10dp left margin that GetButton gives each button.
        LLButtons.setPadding(0, 0, CommonFunctions.convertDpToPixel(10, getContext()), 0);
        int Visiblebuttons = 0;
        if (isbuttonVisible("UDB1", c)) {
            // UDB1 and UDB2 always go into the first row; where UDB3 and UDB4 go depends on the
            // total counted below.
            LLButtons.addView(GetButton("UDB1", c));
            Visiblebuttons++;
        }

        if (isbuttonVisible("UDB2", c)) {
            LLButtons.addView(GetButton("UDB2", c));
            Visiblebuttons++;
        }

        // UDB3 and UDB4 are only counted here and added after the total is known.
        if (isbuttonVisible("UDB3", c)) {
            Visiblebuttons++;
        }

        if (isbuttonVisible("UDB4", c))
            Visiblebuttons++;

        // Worked cases: with all four visible the count is 4, so UDB1 and UDB2 fill the first row
        // and UDB3 and UDB4 the second; with UDB1 off and the rest on the count is 3 and all three
        // share the first row.
        if (Visiblebuttons > 2) {
            if (Visiblebuttons == 3) {
                if (isbuttonVisible("UDB3", c))
                    LLButtons.addView(GetButton("UDB3", c));
                if (isbuttonVisible("UDB4", c))
                    LLButtons.addView(GetButton("UDB4", c));

            } else {
                // Four buttons: the last two go into the second row
                LLButtons = (LinearLayout) getView().findViewById(
                        R.id.LLButtons2);
                LLButtons.setPadding(0, 0, CommonFunctions.convertDpToPixel(10, getContext()), 0);
                // A count of 4 means every button passed isbuttonVisible, so these two need no
                // check.
                LLButtons.addView(GetButton("UDB3", c));
                LLButtons.addView(GetButton("UDB4", c));
            }
        } else {
            // With two or fewer visible, any of UDB3 and UDB4 join the first row.
            if (isbuttonVisible("UDB3", c)) {
                LLButtons.addView(GetButton("UDB3", c));

            }
            if (isbuttonVisible("UDB4", c))
                LLButtons.addView(GetButton("UDB4", c));
        }

    }

    /**
     * A button is visible only when its ID_ENABLED flag is true and its ID_TEXT is not empty, e.g.
     * "UDB2" reads UDB2_ENABLED and UDB2_TEXT.
     */
    boolean isbuttonVisible(String ID, Cursor c) {
        boolean isEnabled = false;
        isEnabled = MainDB.getBoolean(c, ID + "_ENABLED");

        if (isEnabled) {
            isEnabled = CommonFunctions.HasValue(MainDB.getString(c, ID + "_TEXT"));

        }

        return isEnabled;
    }

    View GetButton(String ID, Cursor c) {


        TextView b = new TextView(getContext());
        // Weight 1 with MATCH_PARENT lets the buttons in a row share its width equally.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        int margin = CommonFunctions.convertDpToPixel(10, getContext());
        int padd = CommonFunctions.convertDpToPixel(10, getContext());
        llp.setMargins(margin, 0, 0, 0);
        b.setPadding(padd, padd, padd, padd);
        b.setLayoutParams(llp);
        b.setGravity(Gravity.CENTER);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setText(MainDB.getString(c, ID + "_TEXT"));
        SetTextColor(b, ID + "_TEXT_COLOR", c, R.color.brandColor);
        if (CommonFunctions.HasValue(MainDB.getString(c, ID + "_COLOR"))) {
            // A custom colour gets a fill plus a 2-pixel white border; without one the brand
            // colour is set as background.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(GetColor(MainDB.getString(c, ID + "_COLOR")));
            gd.setStroke(2, Color.WHITE);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
                b.setBackground(gd);
            else
                b.setBackgroundDrawable(gd);

        } else
            this.setBackgroundColor(b, R.color.brandColor);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 20 : 14);
        // Only buttons with a URL respond to taps; the URL travels in the view tag.
        if (CommonFunctions.HasValue(MainDB.getString(c, ID + "_URL"))) {
            b.setTag(MainDB.getString(c, ID + "_URL"));
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShowDetail(v.getTag().toString(), ((TextView) v).getText().toString());
                }
            });
        }
        return b;
    }

    @Override
    public void performOncreate() {
        getActivity().findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
        HomeDB hdb = new HomeDB(getContext());
        // Only the first row of the cursor is read.
        Cursor c = hdb.Fetch();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            SetTitle(c);
            SetImage(c);
            SetHomeText(c);
            SetButtons(c);

            hdb.cursorDeactivate(c);
            hdb.close();
        } else if (!WSCalled) {
            // Clears old home rows before the response is stored, so the table holds a single
            // dashboard.
            hdb.DeleteAllBeforeInsert = true;
            // POST with an empty body; the response goes into hdb and resp runs once it finishes.
            new WSResponce(Constants.WSUrl + getResourceString(R.string.GetHome),
                    "", null, null, resp, WSResponce.METHOD_POST, getContext()).SetdatabaseObj(hdb).Start();
        }
        // The share listener is set on each run, replacing any earlier one on the same view.
        getActivity().findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                share();
            }
        });

    }

    int GetColor(String ColorCode) {
        int i = 0;
        try {
            // Expects decimal "r,g,b", e.g. "255, 128, 0" gives Color.rgb(255, 128, 0), an opaque
            // orange.
            String[] RGB = ColorCode.split(",");
            i = Color.rgb(Integer.parseInt(RGB[0].trim()),
                    Integer.parseInt(RGB[1].trim()),
                    Integer.parseInt(RGB[2].trim()));
        } catch (Exception ex) {
            // Any failure, such as a null code, fewer than three parts or a non-number, gives 0, a
            // fully transparent colour.
            i = 0;
        }
        return i;

    }

    public void share() {
        final CharSequence[] items = {getMessage(getContext(), "APP_Facebook"),
                getMessage(getContext(), "APP_Twitter"),
                getMessage(getContext(), "APP_Email")};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Share on");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The item index follows the array order: 0 Facebook, 1 Twitter, 2 Email.
                if (item == 0) {
                    ShareFB();

                } else if (item == 1) {
                    ShareTwitter();

                } else if (item == 2) {
                    ShareEmail();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    // sharing via twitter
    void ShareTwitter() {
        try {
            Twitter_Dialog td = new Twitter_Dialog(getContext(),
                    "https://twitter.com/intent/tweet?text="
                            + URLEncoder.encode(getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")), "UTF-8"));
            td.show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // use for share option through Email
    void ShareEmail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        // The message/rfc822 type steers the chooser toward email apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        // The subject template's {APP_NAME} is filled with the app_name string.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getMessage(getContext(), "ShareAppsubject").replace("{APP_NAME}", getResourceString(R.string.app_name)));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")));

        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

}
