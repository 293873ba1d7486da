/*
 * Base FragmentActivity for the app's screens. onCreate prepares shared preferences, a localized
 * loading message, crash mailing, a permissive StrictMode policy, portrait lock on phones and
 * Constants.WSUrl from the default organisation row. GetOrganisationInfo posts GetOrgInfo with
 * startDrawing as callback and parks the caller's RunnableResponce in startDrawing.object. On a
 * reply carrying a service URL, startDrawing stores the organisation rows and batches detail,
 * resource messages, main menu, optional profile, dashboard, country and state requests against
 * that URL. It hands the parked callback to that batch. onResume refills resource messages and
 * main menu only when their tables are empty, and the theming helpers tint headers, drawables and
 * loaded images with Constants colours.
 */
package com.lanleza.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.CountriesDB;
import com.lanleza.Databases.DashboardDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.Databases.OrganzationController;
import com.lanleza.Databases.ResourceMessagesDB;
import com.lanleza.Databases.StatesDB;
import com.lanleza.Events.AddAppointment;
import com.lanleza.Events.BookAppointment;
import com.lanleza.Events.Feedback;
import com.lanleza.Events.FloorMap;
import com.lanleza.Events.LoadFragmentPopup;
import com.lanleza.Events.ShowQRCode;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.LoadWebview;
import com.lanleza.MemberSuiteActivity;
import com.lanleza.R;
import com.lanleza.bean.OrganizationInfo;
import com.lanleza.bean.ResourceMessages;
import com.lanleza.parser.UserInfoParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Subclasses inherit all behaviour here; ShowCountries and ShowStates are empty and are reached
 * only through runCon and runState, so a subclass override is what receives those results.
 */
public class CommonActivity extends FragmentActivity {

    /**
     * Static and shared by every screen; it reads true until an onCreate recomputes it from the
     * device.
     */
    public static boolean isTablet = true;
    /**
     * Text for getDialog and for the organisation batches; an empty value makes
     * GetOrganisationInfo and startDrawing use StartInBackGround instead of Start.
     */
    public String ProcessMessage;
    /**
     * Read once in onCreate; a subclass that sets it to false before then lets phones rotate
     * freely.
     */
    public boolean ChangeOri = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede ChangeHeaderColor, which can call GetEventCode and so read AppSharedPref.
        AppSharedPref.Inisialize(this);
        ProcessMessage = CommonActivity.getMessage(this, "APP_Loading_dots");

        // Only has an effect if LLHeader already exists; changeTheme repeats the call as views are
        // inflated.
        ChangeHeaderColor();
        // Crash mailing is installed only for non-debuggable builds, so debug builds keep the
        // default crash handling.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            Thread.setDefaultUncaughtExceptionHandler(onBlooey);
        }
        // With permitAll, network and disk work on the main thread passes without StrictMode
        // penalties; the class is available only above API 9.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Recomputed on every screen's onCreate and written to the shared static.
        CommonActivity.isTablet = CommonFunctions.isTablet(this);
        // Phones are locked to portrait unless ChangeOri was cleared; tablets keep their
        // orientation.
        if (ChangeOri && !isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        OrganizationInfo CurrentOrg = getCurrentOrganisazion();
        // The stored organisation URL replaces the default service base only when it is non-empty;
        // a missing row or empty URL leaves Constants.WSUrl unchanged.
        if (CurrentOrg != null
                && CommonFunctions.HasValue(CurrentOrg.WebService_Url))
            Constants.WSUrl = CurrentOrg.WebService_Url;
        CommonFunctions.initImageLoader(getApplicationContext());
        CommonFunctions.initImgLoader(getApplicationContext());
    }

    /**
     * Returns an empty string when no event code is stored; ChangeHeaderColor relies on that
     * emptiness.
     */
    public String GetEventCode() {
        return AppSharedPref.getString("EventCode", "");
    }

    public String GetMeetingCode() {
        String meetingCode = AppSharedPref.getString("EventCode", "");
        // Module 8 yields DIRECTORY_OLD, module 29 yields DIRECTORY, and any other module falls
        // back to the stored event code.
        if (HomeScreen.CurrentModule == 8)
            meetingCode = "DIRECTORY_OLD";
        else if (HomeScreen.CurrentModule == 29)
            meetingCode = "DIRECTORY";
        return meetingCode;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Runs for each view the activity's inflater creates, so the header is recoloured once
        // LLHeader has been inflated; HomeScreen is skipped.
        if (!(this instanceof HomeScreen))
            changeTheme();
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Picks the organisation flagged isSetDefault = '1'; onCreate allows for a null result.
     */
    public OrganizationInfo getCurrentOrganisazion() {
        String sql1 = "select * from tblOrganization"
                + " where isSetDefault = '1'";
        OrganzationController objOrgCtrl = new OrganzationController();
        OrganizationInfo orgInfo = objOrgCtrl.GetOrg(sql1, this);
        return orgInfo;
    }

    /**
     * Reads one organisation column; the colour getters below use it with resource fallbacks.
     */
    public String getOrg(String Column) {
        OrganzationController objOrgCtrl = new OrganzationController();
        return objOrgCtrl.getString(Column, this);
    }

    /**
     * Opens a mail chooser with the given error report.
     *
     * @param ctx        context used to start the chooser
     * @param sException error report text
     */
    public static void GenerateException(Context ctx, String sException) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent
                .putExtra(
                        android.content.Intent.EXTRA_EMAIL,
                        new String[]{ctx.getResources().getString(
                                R.string.errormail)});
        // The message/rfc822 type narrows the chooser to mail-capable apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Error in " + ctx.getString(R.string.version));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sException);
        ctx.startActivity(Intent.createChooser(emailIntent,
                "Send Error mail..."));
    }

    /**
     * @param ctx
     * @param ex
     * @return string Exception StackTrace
     */
    public static String GetStackTrace(Context ctx, Throwable ex) {
        // Device and firmware information
        StringBuilder sb = new StringBuilder(
                "Please send us this mail with below error log.\n\n");
        sb.append("\n----------- Device -----------\n");
        sb.append("Brand: " + android.os.Build.BRAND + "\n");
        sb.append("Device: " + android.os.Build.DEVICE + "\n");
        sb.append("Model: " + android.os.Build.MODEL + "\n");
        sb.append("Id: " + android.os.Build.ID + "\n");
        sb.append("Product: " + android.os.Build.PRODUCT + "\n");
        sb.append("\n----------- Firmware -----------\n");
        sb.append("SDK: " + android.os.Build.VERSION.SDK_INT + "\n");
        sb.append("Release: " + android.os.Build.VERSION.RELEASE + "\n");
        sb.append("Incremental: " + android.os.Build.VERSION.INCREMENTAL
                + "\n");
        // A null throwable yields just the device and firmware sections.
        if (ex == null)
            return sb.toString();
        sb.append("\n----------- Stack trace -----------\n");
        if (ex.getMessage() != null)
            sb.append(ex.getMessage() + "\n");
        if (ex.getStackTrace() != null) {
            for (int i = 0; i < ex.getStackTrace().length; i++) {
                sb.append("    " + ex.getStackTrace()[i].toString() + "\n");
            }
        }
        // Only the direct cause is added; causes nested deeper are not walked.
        Throwable cause = ex.getCause();
        if (cause != null) {
            sb.append("\n----------- Cause -----------\n");
            sb.append(cause.toString() + "\n");
            StackTraceElement[] arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                sb.append("    " + arr[i].toString() + "\n");
            }
        }
        return sb.toString();
    }

    public int getScreenWidth() {

        // Size of the default display as reported by Display.getSize, in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;

    }

    public int getScreenHeight() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;

    }

    /**
     * @return orientation 1 = Configuration.ORIENTATION_PORTRAIT 2 =
     * Configuration.ORIENTATION_LANDSCAPE
     */
    public int getScreenOrientation() {

        int orientation = this.getResources().getConfiguration().orientation;
        return orientation;
    }

    public String getCurrentCalss() {
        // Runtime class name of the concrete subclass; getDialog, RetryDialog and onResume compare
        // it with MemberSuiteActivity.
        Class<?> CurrentClass = getClass();
        return CurrentClass.getName();
    }

    public String getCurrentCalssPackage() {
        Class<?> CurrentClass = getClass();
        return CurrentClass.getPackage().getName();
    }

    /**
     * Installed by onCreate; it finishes the screen, opens the mail chooser with the full report
     * from GetStackTrace, then ends the process with System.exit(0).
     */
    private Thread.UncaughtExceptionHandler onBlooey = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e) {

            CommonActivity.this.finish();
            CommonActivity.GenerateException(CommonActivity.this, CommonActivity.GetStackTrace(CommonActivity.this, e));
            System.exit(0);
        }
    };

    /**
     * Shows the dialog immediately and returns it; the caller is responsible for dismissing it.
     */
    public ProgressDialog getDialog(Context c) {
        ProgressDialog progressDialog = new ProgressDialog(c);
        // Uses ProcessMessage, so text passed to GetOrganisationInfo also appears here.
        progressDialog.setMessage(ProcessMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog
                .setProgressStyle(android.R.attr.progressBarStyleSmallTitle);

        // On MemberSuiteActivity the dialog is anchored to the bottom, 100 pixels up from the
        // edge.
        if (getCurrentCalss().equalsIgnoreCase(
                MemberSuiteActivity.class.getName())) {
            progressDialog.getWindow().setGravity(Gravity.BOTTOM);
            progressDialog.getWindow().getAttributes().y = 100;
        }
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Fetches the organisation info. When Update is false the request is
     * started right away and null is returned; otherwise the prepared request
     * is returned for the caller to run.
     */
    public WSRequest GetOrganisationInfo(String Message, boolean Update,
                                         RunnableResponce responce) {
        // Kept so startDrawing's follow-up batch uses the same message and the same Start or
        // background choice.
        ProcessMessage = Message;
        // The caller's callback is parked here; startDrawing and the Retry button read it back.
        startDrawing.object = responce;
        if (!Update) {
            // Offline, no request is made; RetryDialog is shown and null returned.
            if (CommonFunctions.checkNetworkRechability(this)) {
                WSResponce WS = new WSResponce(CommonActivity.this);
                WSRequest wrSession = new WSRequest(Constants.WsMainURL
                        + "/GetOrgInfo", "", startDrawing,
                        WSResponce.METHOD_POST);
                String param = CommonFunctions.getOrgInfoParam(
                        Constants.Org_Group, getString(R.string.WsversionNo));
                wrSession.AddParameters("request body", param);
                wrSession.SetUploadJsonResponce(true);
                WS.AddRequest(wrSession);
                // A non-empty message starts the request with Start, an empty one with
                // StartInBackGround.
                if (CommonFunctions.HasValue(Message))
                    WS.Start();
                else
                    WS.StartInBackGround();
            } else {
                RetryDialog(getMessage(this, "internetUnavailable"));
            }
            return null;
        }

        // Update path builds the same request but neither adds nor starts it; the caller must
        // queue it.
        WSRequest wreq = new WSRequest(Constants.WsMainURL
                + "/GetOrgInfo", "", startDrawing,
                WSResponce.METHOD_POST);
        String param = CommonFunctions.getOrgInfoParam(
                Constants.Org_Group, getString(R.string.WsversionNo));
        wreq.AddParameters("request body", param);
        wreq.SetUploadJsonResponce(true);
        return wreq;
    }

    /**
     * Callback for GetOrgInfo; it turns the reply into local rows and then fires the full data
     * refresh against the organisation's own service.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {

            // An empty reply skips all storage and just runs the parked callback, if any.
            if (CommonFunctions.HasValue(Response)) {

                // Day of month and epoch milliseconds of this refresh are stored in preferences.
                AppSharedPref.putInt("OrgRefdate",
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

                Date RefreshDate = new Date();
                AppSharedPref.putLong("lastUpdatecall", RefreshDate.getTime());

                DatabaseController databaseController = new DatabaseController(
                        CommonActivity.this);
                databaseController.ChangeEndTag("ITEM");
                // Existing rows are deleted before the reply is parsed with ITEM as record end
                // tag, so the result replaces rather than merges.
                databaseController.DeleteAll();
                databaseController.SetResponse(Response);
                databaseController.InsertRecodsFromResponce();
                databaseController.close();
                String WSURL = CommonFunctions.GetFieldFromXML(Response,
                        "WebService_Url");
                String ORG_ID = CommonFunctions.GetFieldFromXML(Response,
                        "Org_ID");
                // Without a service URL nothing further is sent, and the parked callback is not
                // run on this branch.
                if (CommonFunctions.HasValue(WSURL)) {
                    // Later requests that use Constants.WSUrl, such as onResume's, now go to this
                    // organisation's service.
                    Constants.WSUrl = WSURL;
                    WSResponce WsResp = new WSResponce(CommonActivity.this);
                    // Org_ID travels to startDrawingOrg through its object field.
                    startDrawingOrg.object = ORG_ID;
                    WSRequest req = new WSRequest(WSURL
                            + "/GetData", "", startDrawingOrg,
                            WSResponce.METHOD_POST);
                    String requestBody = CommonFunctions
                            .getRequestBody(
                                    CommonActivity.this
                                            .getString(R.string.GetOrgDetail),
                                    "", "");
                    req.AddParameters("request body",
                            requestBody);
                    req.SetUploadJsonResponce(true);
                    WsResp.AddRequest(req);

                    ResourceMessagesDB rdb = new ResourceMessagesDB(
                            CommonActivity.this);
                    // When the language changed, the resource message table is cleared before the
                    // new rows go in.
                    if (Constants.langChange) {
                        rdb.DeleteAllBeforeInsert = true;
                    }

                    String LAST_UPDATED = AppSharedPref.getString(
                            "LAST_UPDATED", "1900-01-01");
                    WSRequest req1 = new WSRequest(WSURL
                            + "/GetData", "", resourceMessage,
                            WSResponce.METHOD_POST);

                    String strSearch = "";
                    // The 1900-01-01 default means never fetched, so all messages are requested;
                    // any other stored value X sends the search LAST_UPDATED>X for newer rows
                    // only.
                    if (!LAST_UPDATED.equalsIgnoreCase("1900-01-01")) {
                        strSearch = "LAST_UPDATED>" + LAST_UPDATED;
                    }
                    requestBody = CommonFunctions.getRequestBody(CommonActivity.this
                            .getString(R.string.GetResources), strSearch, "");
                    req1.AddParameters("request body", requestBody);
                    req1.SetUploadJsonResponce(true);
                    req1.SetdatabaseObj(rdb);
                    WsResp.AddRequest(req1);

                    MainMenuDB mdb = new MainMenuDB(CommonActivity.this);
                    // Main menu rows are replaced wholesale on every refresh.
                    mdb.DeleteAllBeforeInsert = true;
                    WSRequest req2 = new WSRequest(WSURL
                            + "/GetData", "", null,
                            WSResponce.METHOD_POST);

                    requestBody = CommonFunctions
                            .getRequestBody(
                                    CommonActivity.this.getString(R.string.GetMainMenu),
                                    "", "");
                    req2.AddParameters("request body",
                            requestBody);
                    req2.SetUploadJsonResponce(true);
                    req2.SetdatabaseObj(mdb);
                    WsResp.AddRequest(req2);

                    // The profile is fetched again only after a language change and only while a
                    // user ID is stored.
                    if (Constants.langChange) {
                        UserInfoParser userInfoParser = new UserInfoParser(CommonActivity.this);
                        userInfoParser.DeleteAllBeforeInsert = true;
                        if (CommonFunctions.HasValue(AppSharedPref.getUserID())) {
                            WSRequest req3 = new WSRequest(WSURL
                                    + "/"
                                    + CommonActivity.this
                                    .getString(R.string.LoginAuth),
                                    "APP_LOGIN_GET_PROFILE", null,
                                    WSResponce.METHOD_POST);

                            String params = CommonFunctions.getLoginParam(
                                    AppSharedPref.getUserID(), "", "");
                            requestBody = CommonFunctions.getRequestBody("", "",
                                    params);
                            req3.AddParameters("request body",
                                    requestBody);
                            req3.SetUploadJsonResponce(true);
                            req3.SetdatabaseObj(userInfoParser);
                            WsResp.AddRequest(req3);
                        }
                    }

                    DashboardDB ddb = new DashboardDB(CommonActivity.this);
                    // Dashboard rows are replaced wholesale as well.
                    ddb.DeleteAllBeforeInsert = true;
                    WSRequest reqD = new WSRequest(WSURL
                            + "/GetData", "", null,
                            WSResponce.METHOD_POST);

                    requestBody = CommonFunctions.getRequestBody(CommonActivity.this.getString(R.string.GetHomeNew),
                            "", "");
                    reqD.AddParameters("request body",
                            requestBody);
                    reqD.SetUploadJsonResponce(true);
                    reqD.SetdatabaseObj(ddb);
                    WsResp.AddRequest(reqD);

                    // Passing true makes the helper attach its database object and return the
                    // request instead of starting it.
                    WSRequest reqC = startGetCountryListThread(WSURL
                                    + "/GetData",
                            true);
                    WsResp.AddRequest(reqC);

                    WSRequest reqSt = startGetStatesListThread(WSURL
                                    + "/GetData",
                            true);
                    WsResp.AddRequest(reqSt);

                    // The batch takes the same loading message, and the parked caller callback
                    // becomes its RunnableResponce.
                    WsResp.SetLoadingMessage(ProcessMessage);
                    WsResp.SetRunnableResponce((RunnableResponce) startDrawing.object);
                    if (CommonFunctions.HasValue(ProcessMessage))
                        WsResp.Start();
                    else
                        WsResp.StartInBackGround();
                }

            } else if (startDrawing.object != null)
                ((RunnableResponce) startDrawing.object).run();

        }
    };

    /**
     * Callback for the organisation detail request; object holds the Org_ID set by startDrawing.
     */
    private RunnableResponce startDrawingOrg = new RunnableResponce() {
        @Override
        public void run() {

            if (CommonFunctions.HasValue(Response)) {

                DatabaseController databaseController = new DatabaseController(
                        CommonActivity.this);
                databaseController.ChangeEndTag("ITEM");
                // String concatenation turns a null object into the text null.
                databaseController.Org_ID = object + "";
                // UpdateOnly makes the detail reply update the rows stored by startDrawing for
                // that Org_ID.
                databaseController.UpdateOnly = true;
                databaseController.SetResponse(Response);
                databaseController.InsertRecodsFromResponce();
                databaseController.close();
            } else {
                // An empty detail reply ends in DeleteAll on a fresh DatabaseController.
                DatabaseController control = new DatabaseController(
                        CommonActivity.this);
                control.DeleteAll();
                control.close();
            }

        }
    };

    /**
     * Every label comes from the resource table, with an English fallback when the lookup is
     * empty.
     */
    private void RetryDialog(String sMsg) {
        if (!CommonFunctions.HasValue(sMsg))
            sMsg = "Internet not available.";
        String APP_Warning_dots = getMessage(this,
                "APP_Warning_dots");
        if (!CommonFunctions.HasValue(APP_Warning_dots))
            APP_Warning_dots = "Warning..";

        String APP_Retry = getMessage(
                this, "APP_Retry");
        if (!CommonFunctions.HasValue(APP_Retry))
            APP_Retry = "Retry";
        String APP_Cancel = getMessage(
                this, "APP_Cancel");
        if (!CommonFunctions.HasValue(APP_Cancel))
            APP_Cancel = "Cancel";

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(APP_Warning_dots);
        alertbox.setMessage(sMsg);
        alertbox.setPositiveButton(APP_Retry,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry repeats the request with the stored message and callback, so being
                        // still offline reopens this dialog.
                        GetOrganisationInfo(ProcessMessage, false,
                                (RunnableResponce) startDrawing.object);
                    }
                });
        alertbox.setNegativeButton(APP_Cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel finishes only MemberSuiteActivity; other screens just dismiss the
                        // dialog.
                        if (getCurrentCalss().equalsIgnoreCase(
                                MemberSuiteActivity.class.getName())) {
                            CommonActivity.this.finish();
                        }
                    }
                });
        alertbox.show();
    }

    public static String getMessage(Context c, String Code) {
        // A code with no row leaves RESOURCE_TEXT at the default of a new ResourceMessages.
        return getResourceMessage(c, Code).RESOURCE_TEXT;
    }

    public static ResourceMessages getResourceMessage(Context c, String Code) {
        ResourceMessagesDB rDB = new ResourceMessagesDB(c);
        Cursor cur = rDB.FetchResourceMessages(Code);
        ResourceMessages rMess = new ResourceMessages();
        if (cur != null) {
            try {
                // Fields are filled only when the cursor has rows; any exception while reading is
                // swallowed and a partly filled object returned.
                if (cur.getCount() > 0) {
                    rMess.RESOURCE_CODE = MainDB.getString(cur,
                            "RESOURCE_CODE");
                    rMess.RESOURCE_TEXT = MainDB.getString(cur,
                            "RESOURCE_TEXT");
                }
            } catch (Exception e) {
            }
        }
        // The cursor and database are released before returning.
        rDB.cursorDeactivate(cur);
        rDB.close();
        return rMess;
    }

    /**
     * Callback for resource message requests from startDrawing and onResume.
     */
    private RunnableResponce resourceMessage = new RunnableResponce() {

        @Override
        public void run() {
            try {
                // On success the table's newest update date becomes LAST_UPDATED, which the next
                // request turns into the LAST_UPDATED> search.
                if (isSuccess) {
                    ResourceMessagesDB resourceMsg = new ResourceMessagesDB(CommonActivity.this);
                    String NowDate = resourceMsg.GetLastUpdatedDate();
                    AppSharedPref.putString("LAST_UPDATED", NowDate);
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Clears the entire back stack, then swaps f into the container; a null f only clears the
     * stack.
     */
    public void LoadFragment(int LayoutID, Fragment f) {

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        try {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (f != null) {

                transaction.replace(LayoutID, f);
            }
            // commitAllowingStateLoss lets this run after state has been saved, at the cost of
            // that transaction not being restored; any exception here is ignored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }

    }

    /**
     * With inBackground false the request runs in its own batch with runCon as callback and null
     * is returned; with true the request is returned with the countries table attached for the
     * caller to batch.
     */
    public WSRequest startGetCountryListThread(String URL, boolean inBackground) {
        CountriesDB countriesParser = new CountriesDB(
                CommonActivity.this);
        // Country rows are replaced wholesale.
        countriesParser.DeleteAllBeforeInsert = true;

        WSRequest reqD = new WSRequest(URL, "", null,
                WSResponce.METHOD_POST);

        String requestBody = CommonFunctions.getRequestBody(getString(R.string.FetchCountries), "", "");
        reqD.AddParameters("request body", requestBody);
        reqD.SetUploadJsonResponce(true);

        if (!inBackground) {
            WSResponce WsResp = new WSResponce(CommonActivity.this);
            WsResp.SetRunnableResponce(runCon);
            WsResp.AddRequest(reqD);
            WsResp.SetdatabaseObj(countriesParser);
            WsResp.Start();
            reqD = null;
        } else {
            reqD.SetdatabaseObj(countriesParser);
        }
        return reqD;
    }

    /**
     * Same pattern as the country helper, with runState as callback and the states table replaced.
     */
    public WSRequest startGetStatesListThread(String URL,
                                              boolean inBackground) {
        StatesDB statesParser = new StatesDB(
                CommonActivity.this);
        statesParser.DeleteAllBeforeInsert = true;

        WSRequest reqD = new WSRequest(URL, "", null,
                WSResponce.METHOD_POST);

        String requestBody = CommonFunctions.getRequestBody(getString(R.string.FetchStates), "",
                "");
        reqD.AddParameters("request body", requestBody);
        reqD.SetUploadJsonResponce(true);

        if (!inBackground) {
            WSResponce WsResp = new WSResponce(CommonActivity.this);
            WsResp.SetRunnableResponce(runState);
            WsResp.AddRequest(reqD);
            WsResp.SetdatabaseObj(statesParser);
            WsResp.Start();
            reqD = null;
        } else {
            reqD.SetdatabaseObj(statesParser);
        }
        return reqD;
    }

    public void ShowCountries() {
    }

    public void ShowStates() {
    }

    /**
     * Forwards a finished country load to the ShowCountries override.
     */
    RunnableResponce runCon = new RunnableResponce() {
        @Override
        public void run() {

            ShowCountries();

        }
    };

    /**
     * Forwards a finished state load to the ShowStates override.
     */
    RunnableResponce runState = new RunnableResponce() {
        @Override
        public void run() {

            ShowStates();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // MemberSuiteActivity is skipped; every other screen refills tables that are empty.
        if (!getCurrentCalss().equalsIgnoreCase(
                MemberSuiteActivity.class.getName())) {
            WSResponce ws = new WSResponce(CommonActivity.this);
            ResourceMessagesDB rdb = new ResourceMessagesDB(
                    CommonActivity.this);

            int count = rdb.GetCount();
            // Messages are fetched only when none are stored, using the same LAST_UPDATED search
            // rule as startDrawing.
            if (count < 1) {
                String LAST_UPDATED = AppSharedPref.getString("LAST_UPDATED",
                        "1900-01-01");
                WSRequest req = new WSRequest(Constants.WSUrl
                        + "/GetData", "", resourceMessage,
                        WSResponce.METHOD_POST);
                String strSearch = "";
                if (!LAST_UPDATED.equalsIgnoreCase("1900-01-01")) {
                    strSearch = "LAST_UPDATED>" + LAST_UPDATED;
                }

                String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetResources),
                        strSearch, "");
                req.AddParameters("request body", requestBody);
                req.SetUploadJsonResponce(true);
                req.SetdatabaseObj(rdb);

                ws.AddRequest(req);
            } else {
                // The database is closed here only when unused; otherwise it stays with the queued
                // request.
                rdb.close();
            }

            MainMenuDB mdb = new MainMenuDB(CommonActivity.this);

            // The main menu is fetched only when its table has no rows.
            if (mdb.GetCount() < 1) {
                WSRequest req = new WSRequest(Constants.WSUrl
                        + "/GetData", "", null,
                        WSResponce.METHOD_POST);
                String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetMainMenu), "",
                        "");
                req.AddParameters("request body", requestBody);
                req.SetUploadJsonResponce(true);
                req.SetdatabaseObj(mdb);

                ws.AddRequest(req);
            } else {
                mdb.close();
            }

            // The batch starts only if at least one table was empty.
            if (ws.GetReqCount() > 0)
                ws.Start();
        }
    }

    /**
     * Tints five drawables with the brand colour, then recolours the header.
     */
    public void changeTheme() {
        GetDrawable(R.drawable.arrow, Constants.brandcolor);
        GetDrawable(R.drawable.icon_memership_card, Constants.brandcolor);
        GetDrawable(R.drawable.connect_profile, Constants.brandcolor);
        GetDrawable(R.drawable.profile_indecator, Constants.brandcolor);
        GetDrawable(R.drawable.checked, Constants.brandcolor);
        ChangeHeaderColor();
    }

    void ChangeHeaderColor() {

        // Event screens use the event brand colour; ShowQRCode and LoadWebview use it only while
        // an event code is stored, and every other screen uses the main brand colour; no LLHeader
        // means no change.
        if (findViewById(R.id.LLHeader) != null) {
            if (this instanceof FloorMap) {
                findViewById(R.id.LLHeader).setBackgroundColor(
                        Constants.Eventbrandcolor);
            } else if (this instanceof LoadFragmentPopup) {
                findViewById(R.id.LLHeader).setBackgroundColor(
                        Constants.Eventbrandcolor);
            } else if (this instanceof AddAppointment) {
                findViewById(R.id.LLHeader).setBackgroundColor(
                        Constants.Eventbrandcolor);
            } else if (this instanceof BookAppointment) {
                findViewById(R.id.LLHeader).setBackgroundColor(
                        Constants.Eventbrandcolor);
            } else if (this instanceof ShowQRCode) {
                findViewById(R.id.LLHeader).setBackgroundColor(
                        CommonFunctions.HasValue(GetEventCode()) ? Constants.Eventbrandcolor
                                : Constants.brandcolor);
            } else if (this instanceof Feedback) {
                findViewById(R.id.LLHeader).setBackgroundColor(
                        Constants.Eventbrandcolor);
            } else if (this instanceof LoadWebview) {
                findViewById(R.id.LLHeader).setBackgroundColor(
                        CommonFunctions.HasValue(GetEventCode()) ? Constants.Eventbrandcolor
                                : Constants.brandcolor);
            } else {
                findViewById(R.id.LLHeader).setBackgroundColor(
                        Constants.brandcolor);
            }
        }
    }

    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable = GetDrawable(Recource);
        // SRC_ATOP paints the colour over the drawable's visible pixels and keeps its
        // transparency.
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_ATOP);
        return mDrawable;
    }

    public Drawable GetDrawable(int Recource) {
        Drawable mDrawable;
        // Lollipop and above resolve the drawable against the activity theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDrawable = getResources().getDrawable(Recource, getTheme());
        } else {
            mDrawable = getResources().getDrawable(Recource);
        }
        return mDrawable;
    }

    /**
     * Universal Image Loader listener that tints loaded images containing transparency.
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
            boolean hasalpha = false;
            // Columns are scanned left to right for any pixel whose ARGB value is exactly 0; for a
            // 10x10 image whose pixel (3,5) is 0, the scan stops after column 3.
            for (int x = 0; x < bitmap.getWidth() && !hasalpha; x++)
                for (int y = 0; y < bitmap.getHeight(); y++)
                    if (bitmap.getPixel(x, y) == 0) {
                        hasalpha = true;
                        break;
                    }
            BitmapDrawable mDrawable = new BitmapDrawable(getResources(), bitmap);
            // SRC_IN keeps only the image's visible shape and fills it with the brand colour;
            // images with no such pixel are shown untinted.
            if (hasalpha)
                mDrawable.setColorFilter(Constants.brandcolor,
                        PorterDuff.Mode.SRC_IN);
            ((ImageView) view).setImageDrawable(mDrawable);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public int getBrandColor() {
        String Color = getOrg("PRIMARY_COLOR");
        // The organisation colour is parsed by GetColor, with the resource colour as fallback.
        return CommonFunctions.GetColor(Color,
                getResources().getColor(R.color.brandColor));
    }

    public int getMenuSelectorColor() {
        String Color = getOrg("MENU_SEL_COLOR");
        return CommonFunctions.GetColor(Color,
                getResources().getColor(R.color.md__textselcolor));
    }

    public int getMenuBgColor() {
        String Color = getOrg("MENU_BG_COLOR");
        return CommonFunctions.GetColor(Color,
                getResources().getColor(R.color.md__defaultBackground));
    }

    public String replaceAll(String text) {
        String text1 = "";
        if (CommonFunctions.HasValue(text))
            text1 = text.replaceAll("\\\\n", "\n");
        return text1;
    }

    public String getCurrentDateFormat() {
        return AppSharedPref.getAppDateFormat();
    }

    public String getCurrentHourFormat() {
        return AppSharedPref.getAppHourFormat();
    }

    public void log(String msg) {
        // Debug output goes to Logcat under the tag test.
        Log.d("test", msg);
    }

}
