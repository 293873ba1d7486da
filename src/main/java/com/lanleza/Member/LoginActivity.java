/*
 * Login screen that gathers a user ID and password and sends them as a POST to the login web
 * service. Its labels come from localized messages, and organization settings decide whether the
 * create-account link and the logo appear. LoginUser builds the request, and startDrawingLogin
 * handles the reply: it parses the user, saves the returned ID in shared preferences, and finishes
 * with RESULT_OK, or shows a toast when no user ID comes back. Screen orientation is set from the
 * current configuration when the request starts, and the callback sets it back to sensor-driven.
 */
package com.lanleza.Member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.ImgLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LoginActivity extends BaseActivity {

    private EditText etUserId;
    private EditText etPassword;
    private ImageView imgLogo;
    DisplayImageOptions options;
    ImgLoader imageLoader = ImgLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the layout when the soft keyboard opens, so the fields and buttons are not
        // hidden behind it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        trackView("Login");
        setContentView(R.layout.login_screen);
        initializeViewsAndSetListeners();
        changeFontSize(this);

        // The input method service may be unavailable, so the keyboard request only runs when the
        // manager is non-null.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInputFromInputMethod(findViewById(android.R.id.content).getWindowToken(), InputMethodManager.SHOW_FORCED);
        }

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LoginActivity.this.onBackPressed();
            }
        });

        // Build display image options
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


        setHeader(getMessage(this, "APP_Login"));
    }

    @Override
    public void onResume() {
        // These inherited flags are cleared before super.onResume() runs, so anything that reads
        // them there sees false.
        this.refresh = false;
        this.ShowAds = false;
        super.onResume();
    }

    private void initializeViewsAndSetListeners() {
        this.ProcessMessage = replaceAll(getMessage(this, "APP_Authenticate_usr"));
        etUserId = (EditText) findViewById(R.id.etUserId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        imgLogo = (ImageView) findViewById(R.id.loginLogo);

        etPassword.setOnEditorActionListener(new DoneOnEditorActionListener());

        TextView txtForgorPassword = (TextView) findViewById(R.id.txtForgorPassword);
        TextView btnLoginIn = (TextView) findViewById(R.id.btnLoginIn);
        TextView txtLoginText = (TextView) findViewById(R.id.txtLoginText);
        TextView txtUserID = (TextView) findViewById(R.id.txtUserID);
        TextView txtPassword = (TextView) findViewById(R.id.txtPassword);
        TextView txtCreateNewAcc = (TextView) findViewById(R.id.imgCreateNewAccount);

        String loginText = getMessage(this, "APP_Login");


        // The boolean resource adds the org name in front of the title. For example,
        // ORG_NAME_MASTER "X" and an APP_Login message of "Login" give "X Login".
        if (getResources().getBoolean(R.bool.addEnvNameInLogin)) {
            loginText = getOrg("ORG_NAME_MASTER") + " " + getMessage(this, "APP_Login");
        }

        txtLoginText.setText(loginText);
        txtUserID.setText(getMessage(this, "APP_User_ID"));
        txtPassword.setText(getMessage(this, "APP_Password"));


        btnLoginIn.setText(getMessage(this, "APP_Login"));
        txtForgorPassword.setText(getMessage(this, "APP_Need_Help"));

        txtCreateNewAcc.setText(getMessage(this, "APP_Create_acc"));

        TextView btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnCancel.setText(getMessage(this, "APP_Cancel"));
        // The listener is always attached, but the link is shown only when USER_REG_URL has a
        // value, so a hidden link is never clicked.
        txtCreateNewAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURLInWebView(getOrg("USER_REG_URL"), "");
            }
        });
        if (CommonFunctions.HasValue(this.getOrg("USER_REG_URL"))) {
            txtCreateNewAcc.setVisibility(View.VISIBLE);
        } else {
            txtCreateNewAcc.setVisibility(View.GONE);
        }

        txtForgorPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help URL is read again on every click, and an alert appears in place of the
                // web view when it is empty.
                if (CommonFunctions.HasValue(getOrg("LOGIN_HELP_URL"))) {
                    trackView("Forgot Password");
                    openURLInWebView(getOrg("LOGIN_HELP_URL"), "");
                } else {
                    ShowAlert(CommonActivity.getMessage(LoginActivity.this, "LoginHelpUrlNil"));
                }
            }
        });

        btnLoginIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validating. The request runs only when both fields
                // pass HasValue; otherwise the user gets the required-fields alert.
                hideKeyboard();
                if (CommonFunctions.HasValue(etUserId.getText().toString())
                        && CommonFunctions.HasValue(etPassword.getText().toString())) {
                    LoginUser();
                } else {

                    ShowAlert(CommonActivity.getMessage(LoginActivity.this, "fillAllRequireFields"));
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no ORG_LOGO the image view is removed from the layout (GONE) rather than left
        // empty.
        String logo = getOrg("ORG_LOGO");
        if (CommonFunctions.HasValue(logo)) {
            imageLoader.displayImage(logo, imgLogo, options, null);
        } else {
            imgLogo.setVisibility(View.GONE);
        }

    }

    /**
     * Pressing Done on the password field triggers the login button's click, so it goes through
     * the same keyboard hiding and field checks. Any other IME action returns false, leaving it to
     * default handling.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                findViewById(R.id.btnLoginIn).performClick();
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Sends one login request when the network is reachable, and otherwise opens the retry dialog.
     * The reply arrives later in startDrawingLogin.
     */
    public void LoginUser() {

        if (checkNetworkRechability()) {
            // Sets the orientation from the current configuration while the request is in flight.
            // The callback resets it whether login succeeds or fails.
            setRequestedOrientation(getResources().getConfiguration().orientation);

            WSResponce WS = new WSResponce(this);
            // Endpoint is Constants.WSUrl, a slash, then the LoginAuth string resource.
            // startDrawingLogin is registered as the response handler.
            WSRequest wreqL = new WSRequest(Constants.WSUrl + "/" + getString(R.string.LoginAuth), "", startDrawingLogin, WSResponce.METHOD_POST);
            // The ID and password are first formatted as login parameters, then wrapped in the
            // common request body. The result is sent as the single "request body" parameter.
            String strRequestPam = CommonFunctions.getLoginParam("", etUserId.getText().toString(), etPassword.getText().toString());
            String strRequestMain = CommonFunctions.getRequestBody("","",strRequestPam);

            wreqL.AddParameters("request body", strRequestMain);
            wreqL.SetUploadJsonResponce(true);
            WS.AddRequest(wreqL);
            WS.Start();


        } else {
            RetryDialog(getMessage(this, "internetUnavailable"));
        }
    }

    /**
     * Retry calls LoginUser again, which re-checks the network and can bring this dialog back.
     * Cancel only dismisses it.
     */
    private void RetryDialog(String sMsg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(getMessage(this, "APP_Warning_dots"));
        alertbox.setMessage(sMsg);
        alertbox.setPositiveButton(getMessage(this, "APP_Retry"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                LoginUser();
            }
        });
        alertbox.setNegativeButton(getMessage(this, "APP_Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        alertbox.show();
    }

    /**
     * Runs when the login call returns. Response is the reply text held by the RunnableResponce
     * base.
     */
    private RunnableResponce startDrawingLogin = new RunnableResponce() {
        public void run() {
            UserInfo User = null;
            // When the reply is empty, User stays null, so the invalid-credentials toast is shown.
            if (CommonFunctions.HasValue(Response)) {
                UserInfoParser userInfoParser = new UserInfoParser(LoginActivity.this);
                userInfoParser.SetResponse(Response);
                userInfoParser.InsertRecodsFromResponce();
                // The parser stores the reply's records, reads the ID field, and looks the user up
                // by that ID before closing.
                String sId = userInfoParser.getString("ID");
                User = userInfoParser.getUserFromID(sId);
                userInfoParser.close();
                // The ID is saved whenever the reply has a value, even if the lookup above found
                // no user.
                AppSharedPref.putString(AppSharedPref.UserID, sId);
            }

            // Success needs both a user object and a non-empty ID. The caller then receives
            // RESULT_OK and this screen closes.
            if (User != null && CommonFunctions.HasValue(User.ID)) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(LoginActivity.this, CommonActivity.getMessage(LoginActivity.this, "invalidCredentials"), Toast.LENGTH_SHORT).show();

            }
            // Runs after both outcomes, releasing the orientation set in LoginUser.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

}
