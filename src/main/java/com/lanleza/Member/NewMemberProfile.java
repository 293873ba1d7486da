/*
 * Shows one member's or company's profile and lets the viewer act on the connection with them. The
 * arguments give an ID, a company flag and a module name; the module name picks which local store
 * the UserInfo record is read from, and RequestsDB supplies the stored request status and any
 * pending incoming request. Contact rows are built at run time into llContactFields, and a single
 * round action icon is set up whose meaning is kept in the static Current_Code, which onClick
 * reads back. Accept, ignore, unblock, block and disconnect post a ConnectReqUpdate request
 * through WSResponce; runReqUpdate then writes the new status into RequestsDB and rebuilds the
 * screen through initializeConnect.
 */
package com.lanleza.Member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Connect.MessageDetail;
import com.lanleza.Connect.NewConnectHome;
import com.lanleza.Databases.ConnectAttendeesDB;
import com.lanleza.Databases.ConnectContactsDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MemberLocatorDB;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.MemberLocator.CompanyRosterActivity;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.CompanyRosterParser;
import com.lanleza.parser.GetMemDirectoryDetailParser;
import com.lanleza.utility.BaseConnectDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Acts as click and long-click listener for the action icon, the Accept/Ignore buttons and every
 * clickable contact row; the handlers tell these apart only by view ID.
 */
public class NewMemberProfile extends BaseConnectDetailFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Record loaded for MemberID by initializeConnect; while it is null the profile scroll view is
     * hidden and no rows are built.
     */
    private UserInfo UserConn = null;
    private String MemberID;
    private String module;
    private LinearLayout LLReqButtons;

    /**
     * isSend is true when the current user is the sender of the stored request; displayReqButtons
     * is true when GetRequests returns rows for this member, and then Accept/Ignore replace the
     * action icon.
     */
    private boolean isCompany = false, isSend = false, isMyProfile = false, displayReqButtons = false;
    private TextView txtAccept, txtIgnore;
    /**
     * Upper-cased first letter of REQUEST_STATUS, e.g. "pending" gives 'P'; ' ' means no status
     * was read. getStatusNumber tests 'B', 'R', 'D', 'S' and 'P', and setConnectFields tests 'A'.
     */
    private char Status = ' ';
    private DisplayImageOptions optionsPro;
    private LinearLayout llContactFields;
    private ImageView imgConnectFields;
    ImageView imgUser;
    /**
     * Static, so it is shared by every instance of this fragment; each setImageBackground call
     * overwrites it, so the last icon set decides what a tap on imgConnectFields does.
     */
    public static int Current_Code = 0;

    /**
     * Action codes returned by getStatusNumber and stored in Current_Code; 0 stands for no action.
     */
    public static final int SEND_CONNECT_REQUEST = 1, CONNECT_REQUEST_SENT = 2, UNBLOCK = 3, BLOCKED = 4,
            DISCONNECT = 5, BLOCK = 6, MESSAGES = 7, EDIT_PROFILE = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Puts the three arguments on this same instance and returns it, so callers write new
     * NewMemberProfile().newInstance(...); onCreateView reads the same three keys back.
     */
    public NewMemberProfile newInstance(String ID, boolean isCompany, String module) {
        Bundle bundle = new Bundle();
        bundle.putString("ID", ID);
        bundle.putBoolean("isCompany", isCompany);
        bundle.putString("module", module);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        super.onCreateView(inflater, container, savedInstanceState);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        ImageColor=Constants.Eventbrandcolor;
        MemberID = getArguments().getString("ID");
        isCompany = getArguments().getBoolean("isCompany");
        module = getArguments().getString("module");
        // SubCode is derived from MemberID through getValueIfNotNull.
        SubCode = getValueIfNotNull(MemberID);
        if (CommonFunctions.HasValue(MemberID)) {
            // Module 29 turns the split (5050) view off; every other module turns it on.
            if (HomeScreen.CurrentModule == 29)
                is5050View = false;
            else
                is5050View = true;

            if (isCompany)
                view = inflater.inflate(R.layout.company_profile, null);
            else
                view = inflater.inflate(R.layout.individual_profile, null);

            // When MemberID has no value no layout is inflated and null is returned, so
            // onViewCreated skips all setup.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setDefaultHeader();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            ChangeFontSize = false;
            // Images are cached in memory and on disk; an empty URI or a failed load shows the
            // brand-tinted profile icon, and RGB_565 uses two bytes per pixel instead of four.
            optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile,brandcolor))
                    .showImageOnFail(GetDrawable(R.drawable.icon_profile,brandcolor))
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            imgConnectFields=(ImageView)view.findViewById(R.id.imgConnectFields);
            llContactFields=(LinearLayout)view.findViewById(R.id.llContactFields);

            LLReqButtons = (LinearLayout) view.findViewById(R.id.LLReqButtons);
            txtAccept = (TextView) view.findViewById(R.id.txtAccept);
            txtIgnore = (TextView) view.findViewById(R.id.txtIgnore);
            imgUser = (ImageView) getView().findViewById(R.id.imgUser);

            txtAccept.setText(getMessage(getContext(), "APP_Accept"));
            txtIgnore.setText(getMessage(getContext(), "APP_Ignore"));

            imgConnectFields.setOnClickListener(this);
            txtAccept.setOnClickListener(this);
            txtIgnore.setOnClickListener(this);

            // Gives both buttons a rounded brand-coloured fill and enables them.
            setBackground(true, txtAccept);
            setBackground(true, txtIgnore);

            initializeConnect();
        }
    }

    /**
     * Called from onViewCreated, performOptout on each resume, performOncreate and both web
     * callbacks, so it starts by removing the old rows to avoid duplicates, then reloads the
     * record and status and rebuilds the screen.
     */
    public void initializeConnect() {
        try {
            llContactFields.removeAllViews();
            imgConnectFields.setVisibility(View.GONE);
            isMyProfile = MemberID.equals(GetUserID());

            // The module name is compared without case; a name matching none of the five branches
            // leaves UserConn as it was.
            if (module.equalsIgnoreCase("DIRECTORY")) {
                GetMemDirectoryDetailParser mdp = new GetMemDirectoryDetailParser(getContext());
                UserConn = mdp.getFromID(MemberID);
                mdp.close();

            } else if (module.equalsIgnoreCase("MEMBER_LOCATOR")) {

                MemberLocatorDB mdb = new MemberLocatorDB(getContext());
                UserConn = mdb.getFromID(MemberID);
                mdb.close();

            } else if (module.equalsIgnoreCase("EVENT_CONNECT")) {

                ConnectAttendeesDB cdb = new ConnectAttendeesDB(getContext());
                UserConn = cdb.getFromID(MemberID);
                cdb.close();

            } else if (module.equalsIgnoreCase("LEFT_CONNECT")) {

                ConnectContactsDB ccd = new ConnectContactsDB(getContext());
                UserConn = ccd.getFromID(MemberID);
                ccd.close();

            } else if (module.equalsIgnoreCase("COMPANY_ROSTER")) {

                CompanyRosterParser crp = new CompanyRosterParser(getContext());
                UserConn = crp.getFromID(MemberID);
                crp.close();
            }

            if (UserConn != null) {
            RequestsDB rdb = new RequestsDB(getContext());
            // The status row gives both the status letter and whether the current user sent it.
            Cursor c = rdb.GetStatus(UserConn.ID);
            if (c != null && c.getCount() > 0) {
                String s = MainDB.getString(c, "REQUEST_STATUS");
                isSend = MainDB.getString(c, "SENDERID").equals(GetUserID()) ? true : false;
                if (CommonFunctions.HasValue(s))
                    Status = CommonFunctions.convertStringToUpperCase(s).charAt(0);
            }
            // The status cursor is released before c is reused for the request query.
            rdb.cursorDeactivate(c);

            // Any row here is a pending request for this member, which switches the screen to
            // Accept/Ignore.
            c = rdb.GetRequests(UserConn.ID);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                displayReqButtons = true;
            } else {
                displayReqButtons = false;
            }
            rdb.cursorDeactivate(c);
            rdb.close();
            }

            if (UserConn != null) {
                setUserFields();
                setOtherFields();
            } else {
                getView().findViewById(R.id.svMyProfile).setVisibility(View.GONE);
            }

            // Individuals not opted out get connect actions; companies get a brand-coloured band
            // and the "more" icon, which is set with code 0 and which onClick routes to the
            // company roster instead.
            if (!isCompany && !isOptOut()) {
                setConnectFields();
            }else if(isCompany){
                ((LinearLayout) (getView().findViewById(R.id.llBelowIcon))).setBackgroundColor(brandcolor);
                imgConnectFields.setVisibility(View.VISIBLE);
                setImageBackground(imgConnectFields, R.drawable.event_more_sel, true, 0);
            }

            // isTablet is cleared first so it holds false if isTablet() throws.
            isTablet = false;
            isTablet = CommonFunctions.isTablet(getContext());
        } catch (Exception e) {
            // Any failure while loading is only logged, so the screen keeps whatever was built
            // before the exception.
            log("new mem profile catch: " + e.getMessage());
        }
    }

    private void setUserFields() {
        TextView txtName = (TextView) getView().findViewById(R.id.txtUserName);
        TextView txtCompany = (TextView) getView().findViewById(R.id.txtCompany);
        TextView txtDesignation = (TextView) getView().findViewById(R.id.txtDesignation);

        if (CommonFunctions.HasValue(UserConn.FULL_NAME))
            txtName.setText(UserConn.FULL_NAME);

        if (CommonFunctions.HasValue(UserConn.DESIGNATION))
            txtDesignation.setText(UserConn.DESIGNATION);

        // Builds "TITLE, COMPANY": TITLE "CEO" and COMPANY "Acme" give "CEO, Acme".
        String company = UserConn.TITLE;
        if (CommonFunctions.HasValue(company))
            company = company + ", ";

        if (CommonFunctions.HasValue(UserConn.COMPANY))
            company = company + UserConn.COMPANY;

        txtCompany.setText(company);
    }

    private void setOtherFields() {

        if (CommonFunctions.HasValue(UserConn.cPROFILE_DESCRIPTION)) {
            getView().findViewById(R.id.llDesc).setVisibility(View.VISIBLE);
            TextView txtDescTitle = (TextView) getView().findViewById(R.id.txtDescTitle);
            TextView txtDesc = (TextView) getView().findViewById(R.id.txtDescription);

            txtDescTitle.setText(getMessage(getContext(), "APP_Description"));
            txtDesc.setText(UserConn.cPROFILE_DESCRIPTION);
        }

        // Address rows appear only when the App_ShowAddress message is exactly "1" (case ignored);
        // the three phone rows below use the same switch with their own message keys.
        String strShowAdd = getMessage(getContext(), "App_ShowAddress");
        if (CommonFunctions.HasValue(strShowAdd) && strShowAdd.equalsIgnoreCase("1")) {
            addView(R.id.txtAddress1, UserConn.ADDRESS_1, R.drawable.icon_address);
            addView(R.id.txtAddress2, UserConn.ADDRESS_2, R.drawable.icon_address);
        }

        // Distance is shown to two decimals and hidden when it formats to "0.00": 0.004 is hidden,
        // 1.236 shows "1.24 mil".
        if(!String.format("%.2f", Double.valueOf(UserConn.DISTANCE)).equalsIgnoreCase("0.00"))
            addView(R.id.txtDistance, String.format("%.2f", Double.valueOf(UserConn.DISTANCE)) + " mil", R.drawable.icon_distance);

        String strShowContact = getMessage(getContext(), "App_ShowContactPhone");
        if (CommonFunctions.HasValue(strShowContact) && strShowContact.equalsIgnoreCase("1"))
            addView(R.id.txtPhone, UserConn.CONTACT_PHONE, R.drawable.icon_cellphone);

        String strShowWorkPhone = getMessage(getContext(), "App_ShowWorkPhone");
        if (CommonFunctions.HasValue(strShowWorkPhone) && strShowWorkPhone.equalsIgnoreCase("1"))
            addView(R.id.txtWorkPhone, UserConn.WORK_PHONE, R.drawable.icon_workphone);

        String strShowHomePhone = getMessage(getContext(), "App_ShowHomePhone");
        if (CommonFunctions.HasValue(strShowHomePhone) && strShowHomePhone.equalsIgnoreCase("1"))
            addView(R.id.txtHomePhone, UserConn.HOME_PHONE, R.drawable.icon_phone);

        // Fax gets ID 0, so its row is shown but has no click handlers.
        addView(0, UserConn.FAX, R.drawable.icon_fax);
        addView(R.id.txtEmail, UserConn.EMAIL, R.drawable.icon_email);
        addView(R.id.txtWebsite, UserConn.WEBSITE, R.drawable.icon_website);
    }

    /**
     * Skips empty values. Otherwise adds a 1px grey divider, then a horizontal row; companies put
     * the icon before the text, individuals after. A nonzero fieldID becomes the row's ID and
     * enables click and long click, which switch on that ID.
     */
    private void addView(int fieldID, String fieldName, int fieldImage) {
        if (CommonFunctions.HasValue(fieldName)) {

            //-------------------------------view added-----------------
            View view = new View(getContext());
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Divider margins are 10dp on top, right and bottom and none on the left.
            llParams.setMargins(0, CommonFunctions.convertDpToPixel(10, getContext()), CommonFunctions.convertDpToPixel(10, getContext()), CommonFunctions.convertDpToPixel(10, getContext()));
            view.setLayoutParams(llParams);
            view.setBackgroundColor(Color.parseColor("#DDDDDD"));
            llContactFields.addView(view);
            //----------------------------------------------------------

            LinearLayout linearLayout=new LinearLayout(getContext());
            LinearLayout.LayoutParams layParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layParams);
            linearLayout.setPadding(CommonFunctions.convertDpToPixel(5, getContext()), 0, CommonFunctions.convertDpToPixel(15, getContext()), 0);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            if(isCompany){
                getImageView(fieldImage, linearLayout);
                getTextView(fieldName, linearLayout);
            }else{
                getTextView(fieldName, linearLayout);
                getImageView(fieldImage, linearLayout);
            }
            if(fieldID!=0){
                linearLayout.setId(fieldID);
                linearLayout.setOnClickListener(this);
                linearLayout.setOnLongClickListener(this);
            }
            llContactFields.addView(linearLayout);
        }
    }

    private void getTextView(String fieldName, LinearLayout linearLayout) {
        TextView textView=new TextView(getContext());
        // Weight 1 makes the text take the spare width, so for individuals the icon sits at the
        // right edge.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        textView.setLayoutParams(layoutParams);
        if(isCompany)
            textView.setPadding(CommonFunctions.convertDpToPixel(15, getContext()),0,0,0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setText(fieldName);
        linearLayout.addView(textView);
    }

    private void getImageView(int fieldImage, LinearLayout linearLayout) {
        // An image ID of 0 gives a text-only row, as used for the Unblock, Block and blocked rows.
        if(fieldImage!=0){
            ImageView imageView=new ImageView(getContext());
            LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(18, getContext()),CommonFunctions.convertDpToPixel(18, getContext()));
            imageView.setLayoutParams(lParams);
            imageView.setImageResource(fieldImage);
            GetDrawable(fieldImage,brandcolor);
            linearLayout.addView(imageView);
        }
    }

    private void setConnectFields() {
        // Connect actions need a loaded record with a nonzero CONNECT_ID that is not the user's
        // own, a connect licence, and, for EVENT_CONNECT only, a visible DISPLAY_CONNECT footer.
        if ((UserConn != null && UserConn.CONNECT_ID != 0 && !isMyProfile && isConnectLicenced()) &&
                ((!module.equalsIgnoreCase("EVENT_CONNECT")) || (module.equalsIgnoreCase("EVENT_CONNECT") && isSpecificFooterVisible("DISPLAY_CONNECT")))) {

            // A pending incoming request shows only Accept/Ignore and skips the icon and status
            // rows.
            if (displayReqButtons) {
                LLReqButtons.setVisibility(View.VISIBLE);
            } else {
                LLReqButtons.setVisibility(View.GONE);

                // The messages icon is set first; the switch below replaces icon and Current_Code
                // only for SEND_CONNECT_REQUEST and CONNECT_REQUEST_SENT, while the row-adding
                // cases leave the messages icon in place.
                if ((!UserConn.IS_MYCONTACT && !UserConn.cCONNECT_THRO_REQUEST) || (UserConn.IS_MYCONTACT || Status == 'A'))
                    setImageBackground(imgConnectFields, R.drawable.messages, true, MESSAGES);

                // Example: Status 'B' sent by the current user gives UNBLOCK, which adds a
                // clickable "Unblock" text row.
                switch (getStatusNumber()) {
                    case SEND_CONNECT_REQUEST:
                        setImageBackground(imgConnectFields, R.drawable.icon_connect_req, true, SEND_CONNECT_REQUEST);
                        break;
                    case CONNECT_REQUEST_SENT:
                        setImageBackground(imgConnectFields, R.drawable.icon_connect_req, false, CONNECT_REQUEST_SENT);
                        break;
                    case UNBLOCK:
                        addView(R.id.txtUnblock, getMessage(getContext(), "APP_Unblock"), 0);
                        break;
                    case BLOCKED:
                        addView(0, getMessage(getContext(), "APP_YouAreBlock"), 0);
                        break;
                    case DISCONNECT:
                        addView(R.id.txtDisconnect, getMessage(getContext(), "APP_Disconnect"), R.drawable.icon_disconnect);
                        break;
                    case BLOCK:
                        addView(R.id.txtBlock, getMessage(getContext(), "APP_Block"), 0);
                        break;
                }
            }
        } else if (isMyProfile) {
            // Own profile gets the edit icon; onClick opens the editor for any icon tap when
            // isMyProfile is set, whatever Current_Code holds.
            setImageBackground(imgConnectFields, R.drawable.edit_profile_white, true, EDIT_PROFILE);
        }
    }

    /**
     * Draws a white circle with a 2dp border and tints the icon, brand colour when enabled and
     * grey otherwise. The view is enabled in both cases, so grey is only a look; onClick does
     * nothing for CONNECT_REQUEST_SENT.
     */
    private void setImageBackground(ImageView img, int image, boolean isEnabled, int code) {
        GradientDrawable gdCircle = new GradientDrawable();
        gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(20, getContext()));
        gdCircle.setStroke(CommonFunctions.convertDpToPixel(2, getContext()), isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdCircle.setColor(Color.WHITE);

        // View.setBackground needs API 16 (JELLY_BEAN); older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            img.setBackground(gdCircle);
        else
            img.setBackgroundDrawable(gdCircle);

        img.setImageResource(image);
        if (isEnabled)
            img.setColorFilter(brandcolor);
        else
            img.setColorFilter(Color.parseColor("#999999"));

        img.setEnabled(true);
        // For individuals the icon is hidden when the record has no CONNECT_ID.
        if (!isCompany)
            img.setVisibility(UserConn.CONNECT_ID == 0 ? View.GONE : View.VISIBLE);
        Current_Code = code;
    }

    /**
     * Fills a view with a rounded 5dp rectangle, brand or grey, and enables or disables it to
     * match.
     */
    private void setBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, getContext()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            v.setBackground(gdDefault);
        else
            v.setBackgroundDrawable(gdDefault);

        v.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {

        // On the user's own profile only the action icon responds; every other ID is ignored.
        if (!isMyProfile) {

            switch (v.getId()) {
                case R.id.txtAccept:
                    UpdateStatus("A");
                    break;

                case R.id.txtIgnore:
                    // Ignore and Unblock both send status "R".
                    UpdateStatus("R");
                    break;

                case R.id.txtUnblock:
                    UpdateStatus("R");
                    break;

                case R.id.txtBlock:
                    // Block and disconnect ask for confirmation first; only Yes sends "B" or "D".
                    showAlert(getMessage(getContext(), "blockPerson"), "B");
                    break;

                case R.id.txtDisconnect:
                    showAlert(getMessage(getContext(), "disconnectPerson"), "D");
                    break;

                case R.id.imgConnectFields:
                    if (!isCompany){
                        // Only SEND_CONNECT_REQUEST and MESSAGES act; any other code makes the tap
                        // do nothing.
                        if (Current_Code == SEND_CONNECT_REQUEST) {
                            sendConnectRequest(UserConn.ID);
                        } else if (Current_Code == MESSAGES) {
                            ShowDetailView(new MessageDetail().newInstance(MemberID), UserConn.FULL_NAME, true);
                        }
                    }else{
                        ShowDetailView(new CompanyRosterActivity().newInstance(UserConn.ID, module), UserConn.FULL_NAME, true);
                    }
                    break;

                case R.id.txtAddress1:
                    ShowMap(UserConn.ADDRESS_1);
                    break;

                case R.id.txtAddress2:
                    ShowMap(UserConn.ADDRESS_2);
                    break;

                case R.id.txtWebsite:
                    openURLInWebView(UserConn.WEBSITE);
                    break;

                case R.id.txtEmail:
                    Email(UserConn.EMAIL);
                    break;

                case R.id.txtPhone:
                    call(UserConn.CONTACT_PHONE);
                    break;

                case R.id.txtWorkPhone:
                    call(UserConn.WORK_PHONE);
                    break;

                case R.id.txtHomePhone:
                    call(UserConn.HOME_PHONE);
                    break;

                default:
                    break;
            }
        } else {
            if (v.getId() == R.id.imgConnectFields) {
                Intent intent = new Intent(getActivity(), EditUserProfileActivity.class);
                // Request code 205 is matched in onActivityResult to reload after editing.
                startActivityForResult(intent, 205);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (!isMyProfile) {

            // address prefers ADDRESS_1 and falls back to ADDRESS_2; it is passed to the phone and
            // email dialogs, while address rows pass their own line.
            String Name = getOrg("ORG_NAME_MASTER"),address = "";

            if (UserConn != null) {
                if (CommonFunctions.HasValue(UserConn.ADDRESS_1)) {
                    address = UserConn.ADDRESS_1;
                } else {
                    address = UserConn.ADDRESS_2;
                }
            }
            switch (v.getId()) {
                case R.id.txtAddress1:
                    showAddressDialog(Name, UserConn.COMPANY, UserConn.CONTACT_PHONE, UserConn.ADDRESS_1, UserConn.EMAIL);
                    return true;

                case R.id.txtAddress2:
                    showAddressDialog(Name, UserConn.COMPANY, UserConn.CONTACT_PHONE, UserConn.ADDRESS_2, UserConn.EMAIL);
                    return true;

                case R.id.txtPhone:
                    showCallDialog(Name, UserConn.COMPANY, UserConn.CONTACT_PHONE, address, UserConn.EMAIL);
                    return true;

                case R.id.txtEmail:
                    showEmailDialog(Name, UserConn.COMPANY, UserConn.CONTACT_PHONE, address, UserConn.EMAIL);
                    return true;
                case R.id.txtWorkPhone:
                    showCallDialog(Name, UserConn.COMPANY, UserConn.WORK_PHONE, address, UserConn.EMAIL);
                    return true;

                case R.id.txtHomePhone:
                    showCallDialog(Name, UserConn.COMPANY, UserConn.HOME_PHONE, address, UserConn.EMAIL);
                  return true;
            }

        }
        // IDs not handled above, and every long click on the user's own profile, are not consumed.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the edit screen opened with code 205 returned RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 205) {
            refreshData(MemberID);
        }
    }

    @Override
    public void PerformLogout() {
        // Tears down the connect detail before the base logout runs.
        ConnectDetailLogout();
        super.PerformLogout();
    }

    @Override
    public void ConnectDetailLogout() {
        NewConnectHome nc = new NewConnectHome();
        nc.PerformLoginLogout();
        // Switches the home screen back from the detail pane to the list pane.
        getHomeInstance().findViewById(R.id.LLTabDetail).setVisibility(View.GONE);
        getHomeInstance().findViewById(R.id.LLTabList).setVisibility(View.VISIBLE);
    }

    private void performOptout() {
        // For these modules every resume re-reads header and data, so a change in opt-in state
        // shows at once; for other modules, such as LEFT_CONNECT, an opted-out user is sent back
        // to the list.
        if (module.equalsIgnoreCase("MEMBER_LOCATOR")
                || module.equalsIgnoreCase("DIRECTORY")
                || module.equalsIgnoreCase("COMPANY_ROSTER")
                || module.equalsIgnoreCase("EVENT_CONNECT")) {
            setDefaultHeader();
            initializeConnect(); //refresh data on opt in and opt out
        } else {
            if (isOptOut())
                ConnectDetailLogout();
        }
    }

    private void setDefaultHeader() {
        Header = getMessage(getContext(), "APP_Profile");
        // Tablets outside module 29 use the split-view detail header and clear setHeader; phones
        // use the normal header; a tablet in module 29 sets neither.
        if (isTablet && HomeScreen.CurrentModule != 29) {
            setHeader = false;
            Set5050ViewDetailHeader(Header);
        } else if (!isTablet)
            setHeader(Header);
    }

    @Override
    public void onResume() {
        if (!isTablet)
            getActivity().findViewById(R.id.LLMessages).setVisibility(View.GONE);

        // The data is reloaded before super.onResume, and the picture is loaded afterwards from
        // the reloaded record.
        performOptout();
        super.onResume();

        if (UserConn != null) {

            if (CommonFunctions.HasValue(UserConn.cPICTURE)) {

                // The default placeholder picture is loaded with overrideColorImage as well; other
                // pictures use optionsPro only.
                if (UserConn.cPICTURE.endsWith("/no-image-person.png")) {
                    imageLoader.displayImage(UserConn.cPICTURE, imgUser, optionsPro, overrideColorImage);
                } else {
                    imageLoader.displayImage(UserConn.cPICTURE, imgUser, optionsPro);
                }
            } else {
                imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile,brandcolor));
            }
        }
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // An empty current tab name brings back the menu button.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
            getHomeInstance().ShowMenuButton();
        }
    }

    @Override
    public void ShowButtons() {
       // Ads are turned off again each time the buttons are shown, as in onCreateView.
       AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.ShowButtons();
    }

    /**
     * Yes sends the given status code through UpdateStatus; Cancel only closes the dialog.
     */
    private void showAlert(String msg, final String code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = getMessage(getContext(), "alertTitle");
        if (CommonFunctions.HasValue(title))
            builder.setTitle(title);

        builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateStatus(code);
            }
        });
        builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
        builder.setMessage(msg);
        builder.show();
    }

    /**
     * Reads OUTPUT_MESSAGE from the reply: "success" records status "S" locally, reloads and shows
     * a confirmation; any other value is used as the message key of the error alert.
     */
    RunnableResponce runReq = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(Response, "OUTPUT_MESSAGE");
                if (OUTPUT_MESSAGE.equalsIgnoreCase("success")) {
                    RequestsDB rdb = new RequestsDB(NewMemberProfile.this.getContext());
                    rdb.SendRequest(UserConn.ID, "S");
                    rdb.close();
                    //Refresh Data
                    initializeConnect();
                    refreshData(MemberID);
                    ShowAlert(getMessage(NewMemberProfile.this.getContext(), "APP_REQ_SEND_SUCC"));
                } else {
                    showErrorAlert(getMessage(NewMemberProfile.this.getContext(), OUTPUT_MESSAGE), MemberID);
                }
            }
        }
    };

    RunnableResponce runReqUpdate = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                // A reply is taken as done when it contains "true", "1" or "ERROR_MESSAGE"; object
                // holds the status letter set by UpdateStatus.
                if (Response.contains("true") || Response.contains("1") || Response.contains("ERROR_MESSAGE")) {

                    RequestsDB rdb = new RequestsDB(NewMemberProfile.this.getContext());
                    // Accepting writes an "A" record for both the sent and the received side; any
                    // other letter only updates the stored status.
                    if (object.toString().equals("A")) {
                        rdb.SendRequest(UserConn.ID, "A");
                        rdb.ReceiveRequest(UserConn.ID, object.toString(), GetMeetingCode());
                    } else {
                        rdb.UpdateStatus(UserConn.ID, object.toString());
                    }
                    rdb.close();
                    //Refresh Data
                    initializeConnect();
                    refreshData(MemberID);
                }
            }
        }
    };

    /**
     * The status letter goes into runReqUpdate.object first, because the callback reads it there
     * to know what to store.
     */
    void UpdateStatus(String Status) {
        runReqUpdate.object = Status;
        WSResponce WS = new WSResponce(c);

        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", runReqUpdate, WSResponce.METHOD_POST);
        // Parameters are the current user, the member, the meeting code, the status letter and the
        // fixed value "1".
        String param = CommonFunctions.getUpdateConnectReqParam(GetUserID(), UserConn.ID, GetMeetingCode(), runReqUpdate.object.toString(),"1");
        String requestBody=CommonFunctions.getRequestBody(c.getResources().getString(R.string.ConnectReqUpdate),"", param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);

        WS.AddRequest(wsreq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    @Override
    public void onPushNotificationReceive(String Type) {
        // Only the three connect-related push types reload this profile.
        if (Type.equals("CONNECT_MSG") || Type.equals("CONNECT") || Type.equals("CONNECT_REQ")) {
            refreshData(MemberID);
        }
    }

    @Override
    public void performOncreate() {
        initializeConnect();
        // After reloading, the call is passed on to detail when one is set.
        if (detail != null)
            detail.performOncreate();
    }

    /**
     * Worked cases: CONNECT_ID 0 gives 0. 'B' gives UNBLOCK for the sender, BLOCKED otherwise.
     * Joined by request and not a contact: 'R', ' ' or 'D' give SEND_CONNECT_REQUEST, 'S' or 'P'
     * sent by the user give CONNECT_REQUEST_SENT, and 'A' gives 0. A contact gives DISCONNECT if
     * joined by request, else BLOCK.
     */
    public int getStatusNumber() {
        int i=0;
        if (UserConn.CONNECT_ID != 0) {
            if (Status == 'B') {
                i = isSend ? UNBLOCK : BLOCKED;
            } else if (UserConn.cCONNECT_THRO_REQUEST && !UserConn.IS_MYCONTACT) {
                if (Status == 'R' || Status == ' ') {
                    i = SEND_CONNECT_REQUEST;
                } else if (Status == 'D') {
                    i = SEND_CONNECT_REQUEST;
                } else if ((Status == 'S' || Status == 'P') && isSend) {
                    i = CONNECT_REQUEST_SENT;
                }
            } else if (UserConn.IS_MYCONTACT) {
                i = UserConn.cCONNECT_THRO_REQUEST ?  DISCONNECT : BLOCK;
            }
        }
        return i;
    }
}
