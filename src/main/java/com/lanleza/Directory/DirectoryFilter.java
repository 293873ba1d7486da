/*
 * Lets the user enter a member search term and keeps it in AppSharedPref under "SearchMember",
 * reporting RESULT_OK to the calling screen. On open, a saved term is restored with the cursor at
 * its end, and the clear icon and keyboard are shown. The search button accepts only terms of at
 * least three characters. Back closes the screen without saving. A text watcher keeps the clear
 * icon visible only while the field holds text.
 */
package com.lanleza.Directory;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.R;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

public class DirectoryFilter extends BaseActivity implements View.OnClickListener {

    private ImageView imgClose;
    private EditText etSearchMember;
    private final String SP_TAG = "SearchMember";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window resize above the soft keyboard instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.directory_filter);
        initializeview();
    }


    private void initializeview() {
        setHeader(getMessage(this,"APP_Search_Filter"));

        changeFontSize(this);

        imgClose = (ImageView) findViewById(R.id.imgClose);
        etSearchMember = (EditText) findViewById(R.id.et_search);
        TextView txtSearchMember=(TextView)findViewById(R.id.txtSearchMember);
        TextView txtSearch=(TextView)findViewById(R.id.txtSave);
        TextView back=(TextView)findViewById(R.id.back);

        etSearchMember.setHint(getMessage(this, "APP_Search_Member"));

        // Restores the term only when one was saved; an absent key reads as the "" default and is
        // skipped.
        if (CommonFunctions.HasValue(AppSharedPref.getString(SP_TAG, "")))
        {
            etSearchMember.setText(AppSharedPref.getString(SP_TAG, ""));
            // Places the cursor after the restored text so typing continues the term.
            etSearchMember.setSelection(etSearchMember.getText().length());
            imgClose.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is forced open only on this restore path.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.SHOW_IMPLICIT);
        }
        txtSearchMember.setText(getMessage(this, "APP_Search_Member"));
        txtSearch.setText(getMessage(this,"APP_Search"));

        imgClose.setOnClickListener(this);
        txtSearch.setOnClickListener(this);
        back.setOnClickListener(this);
        // The watcher is attached after the restore, so setText above does not trigger it; that is
        // why the clear icon's visibility is set by hand in the restore block.
        etSearchMember.addTextChangedListener(textWatcher);

        txtSearch.setBackgroundColor(Constants.brandcolor);

        back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                hideKeyboard();
                finish();
                break;

            case R.id.imgClose:
                // Empties the field, and the watcher then hides the clear icon. The saved
                // preference keeps its old value until the next accepted search.
                etSearchMember.setText("");
                break;

            case R.id.txtSave:

                // The raw length counts spaces and is not trimmed. For example, "ab" shows the
                // alert, while "ab " (three characters) is saved.
                if (etSearchMember.getText().length() < 3) {
                    ShowAlert(getMessage(this, "minCharSearch"));
                } else {
                    AppSharedPref.putString(SP_TAG, etSearchMember.getText().toString());
                    hideKeyboard();
                    // RESULT_OK tells the caller a new term was stored. The back path finishes
                    // without calling setResult, so the caller sees the default RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Shows the clear icon for any non-empty text and hides it once the field is empty.
            if (etSearchMember.getText().length()>0)
            imgClose.setVisibility(View.VISIBLE);
            else
                imgClose.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after super.onBackPressed has begun finishing the activity.
        super.onBackPressed();
        hideKeyboard();
    }
}
