/*
 * Shows the details of one directory member in a fragment. onViewCreated reads the "ID" argument
 * that newInstance stored, loads the member through GetMemDirectoryDetailParser, and
 * initializeViewsAndSetListeners adds one TextView per non-empty field to ExhibitorLayout. Email
 * and phone rows get tap handlers (MakeEmail, MakeCall) and a long-press handler that opens a
 * dialog for that row. The Member and Address fields are filled while the rows are built and read
 * again in onLongClick, so the rows must be built before any long press can be handled.
 */
package com.lanleza.Directory;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.GetMemDirectoryDetailParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.MainFragment;

public class DirectoryDetailActivity extends MainFragment implements View.OnLongClickListener {
    private LinearLayout ExhibitorLayout;
    private UserInfo Member;


    @Override
    public void onCreate(Bundle icicle) {
        // The flag is set before super.onCreate runs, so it is already in place during the base
        // class's creation.
        is5050View=true;
        super.onCreate(icicle);
    }


    /**
     * Stores the arguments on this same instance and returns it, so callers write new
     * DirectoryDetailActivity().newInstance(id, search). It must be called before the fragment is
     * attached. Only "ID" is read back in this class.
     */
    public DirectoryDetailActivity newInstance(String ID,String Search) {
        Bundle bundle = new Bundle();
        bundle.putString("ID",ID);
        bundle.putString("Search",Search);
        setArguments(bundle);
        return this;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Directory Details");
        // Inflated without a parent, so the match-parent layout params are set by hand on the next
        // line.
        View v= inflater.inflate(R.layout.directorydetailitem, null);
        v.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getArguments() is null unless newInstance was called first.
        String ID=getArguments().getString("ID");

        GetMemDirectoryDetailParser directoryseq = new GetMemDirectoryDetailParser(getContext());
        // If the lookup gives no member, Member stays null and the whole layout is hidden in
        // initializeViewsAndSetListeners.
        Member = GetMemDirectoryDetailParser.UserCursorToObj(directoryseq.FetchFromID(ID));
        directoryseq.close();

        // The rows are built before super.onViewCreated and before any tap or long press can reach
        // them.
        initializeViewsAndSetListeners();
        ShowBackButtonInMobile();
        super.onViewCreated(view, savedInstanceState);
    }

    public void initializeViewsAndSetListeners() {

        ExhibitorLayout=(LinearLayout) getView().findViewById(R.id.ExhibitorLayout);
        // Cleared first so that calling this method again does not add the rows twice.
        ExhibitorLayout.removeAllViews();
        if(Member!=null)
        {
            if(CommonFunctions.HasValue(Member.FULL_NAME)) {
                TextView tv = getTextView(Member.FULL_NAME);
                tv.setTypeface(Typeface.DEFAULT_BOLD);

                setTextColor(tv, R.color.textColor);

                ExhibitorLayout.addView(tv);
            }


            if(CommonFunctions.HasValue(Member.COMPANY)) {
                TextView tv = getTextView(Member.COMPANY);
                setTextColor(tv, R.color.textColor);

                ExhibitorLayout.addView(tv);
            }

            // Kept in a field rather than a local because onLongClick passes the same formatted
            // address to every dialog.
            Address=CommonFunctions.FormatAddress(Member.ADDRESS_1,Member.ADDRESS_2,Member.CITY,Member.STATE_PROVINCE,Member.ZIP,Member.COUNTRY);

            if(CommonFunctions.HasValue(Address)) {
                TextView tv = getTextView(Address);
                // The view ids let onLongClick tell which row was pressed; the name and company
                // rows have none, so long presses on them fall through to the default case.
                tv.setId(R.id.txtAddress);

                setTextColor(tv, R.color.textColor);

                ExhibitorLayout.addView(tv);
            }



            if(CommonFunctions.HasValue(Member.EMAIL)) {
                TextView tv=getTextView(Member.EMAIL);
                tv.setId(R.id.txtEmail);

                // The email and phone rows do not call setTextColor, so they keep the textLabel
                // colour from getTextView, unlike the name, company and address rows.
                tv.setOnLongClickListener(this);
                tv.setOnClickListener(MakeEmail);
                ExhibitorLayout.addView(tv);
            }

            if(CommonFunctions.HasValue(Member.WORK_PHONE)) {
                TextView tv = getTextView(Member.WORK_PHONE);
                tv.setId(R.id.txtPhone);

                tv.setOnLongClickListener(this);
                ExhibitorLayout.addView(tv);
                tv.setOnClickListener(MakeCall);
            }
            if(CommonFunctions.HasValue(Member.HOME_PHONE)) {
                TextView tv = getTextView(Member.HOME_PHONE);
                tv.setId(R.id.txtHomePhone);

                tv.setOnLongClickListener(this);
                ExhibitorLayout.addView(tv);
                tv.setOnClickListener(MakeCall);
            }
        }
        else
        {
            // Hidden when no member was found, so an empty screen shows nothing instead of blank
            // rows.
            ExhibitorLayout.setVisibility(View.GONE);
        }
    }


    private String Address;

    /**
     * Builds a plain row with 10dp padding on the left, top and right and none at the bottom, so
     * stacked rows are spaced only by their top padding. The default textLabel colour can be
     * overridden by callers.
     */
    TextView getTextView(String Text)
    {
        int padd = CommonFunctions.convertDpToPixel(10.0F, getContext());
        TextView txtView = new TextView(getContext());
        txtView.setPadding(padd, padd, padd, 0);
        txtView.setText(Text);


        setTextColor(txtView, R.color.textLabel);


        return txtView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onLongClick(View v) {
        // Every dialog gets the same name, company, address and email. The phone argument is the
        // work phone except for the home-phone row. Returning true consumes the long press, so the
        // row's click handler does not also fire.
        switch  (v.getId()) {
            case R.id.txtEmail:
                showEmailDialog(Member.FULL_NAME,Member.COMPANY,Member.WORK_PHONE,Address,Member.EMAIL);
                break;
            case R.id.txtAddress:
                showAddressDialog(Member.FULL_NAME,Member.COMPANY, Member.WORK_PHONE,Address,Member.EMAIL);
                break;
            case R.id.txtPhone:
                showCallDialog(Member.FULL_NAME,Member.COMPANY,Member.WORK_PHONE,Address,Member.EMAIL);
                break;
            case R.id.txtHomePhone:
                showCallDialog(Member.FULL_NAME,Member.COMPANY,Member.HOME_PHONE,Address,Member.EMAIL);
                break;
            default:
                break;
        }
        return true;
    }



    @Override
    public void performOncreate() {

    }

    @Override
    public boolean performBack() {
        return false;
    }
}
