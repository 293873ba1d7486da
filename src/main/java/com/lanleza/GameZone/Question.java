/*
 * Shows one quiz question as a fragment: the question text and one numbered, tappable row per
 * choice, built from pipe-separated choice texts and ids. The owner creates it through
 * newInstence, which stores the review flag and the question in the arguments that onViewCreated
 * reads back. In answering mode, tapping a row highlights it and records its choice id, which the
 * owner reads with getSelectedChoice. In review mode rows get no click listener, and the correct
 * choice and a wrong recorded answer get right or wrong icons.
 */
package com.lanleza.GameZone;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.R;
import com.lanleza.bean.SurveyQuestions;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

public class Question extends MainFragment implements View.OnClickListener {

    /**
     * Review flag from the arguments; when true, rows get answer icons and no click listener.
     */
    private boolean ShowAnswers;

    /**
     * Kept from onCreateView so setOptions can inflate rows later, during onViewCreated.
     */
    LayoutInflater inflater;

    /**
     * Holds the option rows and separators; onClick walks its children to clear the previous
     * selection.
     */
    private LinearLayout radGP;
    private SurveyQuestions que;
    /**
     * Choice id of the tapped row; stays empty until a row is tapped, which the owner treats as no
     * answer.
     */
    private String SelectedAns = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns the shared ads flag off before the base fragment's onCreate runs.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = mInflater;
        View v = inflater.inflate(R.layout.question, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Header = getMessage(getContext(), "APP_Quiz");
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    /**
     * Sets the arguments on this same instance and returns it, so it must be called on a fresh
     * fragment before it is added; onViewCreated reads the flag and question back out.
     */
    Question newInstence(boolean ShowAnswers, SurveyQuestions que) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ShowAnswers", ShowAnswers);
        bundle.putSerializable("que", que);
        this.setArguments(bundle);
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChangeFontSize = false;
        ShowAnswers = ((boolean) getArguments().getBoolean("ShowAnswers"));
        que = (SurveyQuestions) getArguments().getSerializable("que");

        TextView txtQuestion = ((TextView) view.findViewById(R.id.txtQuestion));
        txtQuestion.setText(que.QUESTION);
        txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? (float) (Constants.NormalTabletFontSize + 10) : Constants.NormalFontSize + 5);

        radGP = (LinearLayout) view.findViewById(R.id.radGP);

        // Both strings are split on a literal pipe and paired by position, so the nth id belongs
        // to the nth choice text. Empty texts are skipped without breaking that pairing, while
        // Choiceadded numbers only the shown rows: CHOICE "A||B" with CHOICE_ID "1|2|3" gives row
        // 1 "A" tagged "1", a separator, then row 2 "B" tagged "3".
        if (CommonFunctions.HasValue(que.CHOICE) && CommonFunctions.HasValue(que.CHOICE_ID)) {
            String[] options = que.CHOICE.split("\\|", 0);
            String[] optionsId = que.CHOICE_ID.split("\\|");
            int Choiceadded = 0;

            for (int j = 0; j < options.length; j++) {
                if (CommonFunctions.HasValue(options[j])) {
                    if (Choiceadded > 0)
                        radGP.addView(addVerticleLine());

                    setOptions(Choiceadded++, options[j], optionsId[j]);
                }
            }
        }

        // Runs after all rows exist, because it sizes the text and attaches click listeners to
        // whatever rows are in radGP.
        SetSize(radGP);
    }


    /**
     * Builds one row: i is the zero-based shown position used for the label, and Tag is the choice
     * id kept on the option text for onClick to read.
     */
    void setOptions(int i, String Options, String Tag) {

        View v = inflater.inflate(R.layout.option_item, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tv = ((TextView) v.findViewById(R.id.txtOption));
        TextView Label = ((TextView) v.findViewById(R.id.Label));
        Label.setText((i + 1) + "");
        tv.setText(Options);
        tv.setTag(Tag);

        if (ShowAnswers && getContext() != null) {
            // Ids compare ignoring case. The correct choice is checked first, so that row always
            // shows the right icon, and the recorded answer gets the wrong icon only when it
            // differs from it.
            if (Tag.equalsIgnoreCase(que.CORRECT_CHOICE)) {

                // Lollipop and later use the theme-aware getDrawable overload; older versions use
                // the single-argument one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.right, null), null);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.right), null);
                }
            } else if (Tag.equalsIgnoreCase(que.Answer)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.wrong, null), null);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.wrong), null);
                }
            }
        }
        radGP.addView(v);
    }

    /**
     * Walks the view tree recursively: a TextView that is the first child of its group gets the
     * larger size, other TextViews the normal size, and each nested group is walked in turn. Every
     * nested group, including the option rows, gets this fragment as click listener unless
     * ShowAnswers is set.
     */
    void SetSize(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i) instanceof TextView) {

                TextView button = (TextView) v.getChildAt(i);
                if (i == 0)
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? (float) (Constants.NormalTabletFontSize + 5) : Constants.NormalFontSize + 10);
                else
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? (float) Constants.NormalTabletFontSize : Constants.NormalFontSize);
            } else if (v.getChildAt(i) instanceof ViewGroup) {
                SetSize(((ViewGroup) v.getChildAt(i)));
                if (!ShowAnswers)
                    v.getChildAt(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean performBack() {
        // Returns false so the back press is not consumed by this fragment.
        return false;
    }

    @Override
    public void performOncreate() {

    }

    public String getSelectedChoice() {
        return SelectedAns;
    }

    @Override
    public void onClick(View v) {
        // Only one row may stay selected, so every group child is deselected and its background
        // cleared before the tapped row is marked.
        for (int i = 0; i < radGP.getChildCount(); i++) {
            if (radGP.getChildAt(i) instanceof ViewGroup) {
                radGP.getChildAt(i).setSelected(false);
                radGP.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }

        TextView tv = ((TextView) v.findViewById(R.id.txtOption));
        // The tapped view is a row whose txtOption tag holds the choice id set in setOptions; a
        // row without that text view yields an empty selection.
        SelectedAns = tv != null ? tv.getTag().toString() : "";

        v.setSelected(true);
        v.setBackgroundColor(brandcolor);
    }


}
