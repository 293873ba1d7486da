/*
 * Runs a server-backed quiz for the current game through a chain of web calls: onViewCreated looks
 * up the game's quiz id and asks the server to validate it, runValidation then fetches the
 * questions, and runQue loads them and wires the Next button. SetNewQuestion places each question
 * in a child Question fragment inside LlQuestions. Next copies that fragment's selected choice
 * into the question's Answer, and on the last question submits all answers as XML. After a
 * successful save, runSave offers a review pass that replays the questions with ShowAns set, and
 * performBack asks before abandoning an unfinished quiz.
 */
package com.lanleza.GameZone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.GameDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.SurveyQuestions;
import com.lanleza.parser.SurveyQuestionsParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class QuizHome extends MainFragment {

    /**
     * Index of the question on screen; -1 means none, since SetNewQuestion increments before
     * reading, so its first call shows index 0.
     */
    private int CurrentQue = -1;
    /**
     * Quiz id read from the game database and sent with the validation, fetch and save requests.
     */
    private String ID = "";
    /**
     * Raw RESPONSE text of the save call, handed on to the points animation.
     */
    private String Points = "";
    /**
     * Child fragment for the current question; Next reads its selected choice.
     */
    private Question que;

    /**
     * Review mode, set only when the user chooses to review after saving; Next then just advances,
     * and new Question fragments show answer icons.
     */
    private boolean ShowAns;
    private List<SurveyQuestions> Questions = new ArrayList<SurveyQuestions>();

    private TextView txtQuestion;
    private TextView txtNext;
    private TextView txtSeeAns;

    /**
     * Set when the user confirms quitting, so later back presses pass straight through.
     */
    private boolean OverQuiz;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen name includes the game id, so each game's quiz is tracked separately.
        trackView("Game Quiz - " + GetGameID());

        View v = inflater.inflate(R.layout.quiz_home, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Header = getMessage(getContext(), "APP_Quiz");
        setHeader(Header);
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChangeFontSize = false;
        // The quiz id must be known before the request below, which sends it with the game id for
        // validation.
        GameDB gdb = new GameDB(getContext());
        Cursor c = gdb.GetGame(GetGameID());
        ID = MainDB.getString(c, "quiz_id");
        gdb.cursorDeactivate(c);
        gdb.close();


        WSResponce WS = new WSResponce(getContext());
        WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", runValidation, WSResponce.METHOD_POST);
        String param = CommonFunctions.getQuizValidationParam(GetGameID(), ID);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.QuizValidation), "", param);
        wReq.SetUploadJsonResponce(true);
        wReq.AddParameters("request body", requestBody);
        WS.AddRequest(wReq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();

        // txtNext is not looked up here; runQue finds it once questions arrive, so it stays null
        // until then and every use checks for that.
        if (getContext() != null) {
            txtQuestion = (TextView) getContext().findViewById(R.id.txtQuestion);
            txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? (float) Constants.NormalTabletFontSize : Constants.NormalFontSize);

            txtSeeAns = (TextView) getContext().findViewById(R.id.txtSeeAns);
            txtSeeAns.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? (float) Constants.NormalTabletFontSize : Constants.NormalFontSize);
        }

    }


    /**
     * Handles the validation reply: an empty response does nothing, ERROR_CODE "0" starts the
     * question fetch, and any other code shows the message looked up for ERROR_MSG and leaves
     * through the base class's back handling, skipping this class's quit prompt.
     */
    RunnableResponce runValidation = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
                String ERROR_MSG = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");
                if (ERROR_CODE.equals("0")) {

                    WSResponce WS = new WSResponce(getContext());
                    WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", runQue, WSResponce.METHOD_POST);
                    String param = CommonFunctions.getFeedbackParam("", "", ID);
                    String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetSurvey), "", param);
                    wReq.SetUploadJsonResponce(true);
                    wReq.AddParameters("request body", requestBody);
                    WS.AddRequest(wReq);
                    WS.Start();

                } else {
                    ShowAlert(getMessage(getContext(), ERROR_MSG));
                    QuizHome.super.performBack();
                }
            }
        }
    };
    /**
     * Parses the survey reply into Questions and wires Next. An empty reply leaves the list as it
     * was, which is empty on first load, so the not-exists alert is shown.
     */
    RunnableResponce runQue = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                SurveyQuestionsParser clsBrandXMLParse = new SurveyQuestionsParser(Response);
                Questions = clsBrandXMLParse.GetList();

                if (getContext() != null) {
                    txtNext = (TextView) getContext().findViewById(R.id.txtNext);
                    txtNext.setVisibility(View.VISIBLE);
                    txtNext.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Next has four outcomes: in review mode it just moves on; without a
                            // selection it asks for one; on the last question it stores the answer
                            // and asks to submit; otherwise it stores the answer and moves on.
                            if (ShowAns) {
                                SetNewQuestion();
                            } else if (!CommonFunctions.HasValue(que.getSelectedChoice())) {
                                ShowAlert(getMessage(getContext(), "QuestionMandatory"));
                            } else if (CurrentQue == Questions.size() - 1) {
                                // Stored before the dialog, so choosing No keeps the answer and
                                // leaves the user on the last question to submit again.
                                Questions.get(CurrentQue).Answer = que.getSelectedChoice() + "";

                                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                String title = getMessage(getContext(), "alertTitle");
                                if (CommonFunctions.HasValue(title))
                                    builder.setTitle(title);

                                builder.setMessage(getMessage(getContext(), "QuizSubmit"));
                                builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // Builds one DIS_SURVEY_ANS entry per question from its id
                                        // and stored Answer; for ids 5 and 7 answered 12 and 30
                                        // the body starts
                                        // <XML><DIS_SURVEY_ANS><QUESTION_ID>5</QUESTION_ID><ANSWER>12</ANSWER></DIS_SURVEY_ANS>,
                                        // then a matching entry for 7 and the closing </XML>.
                                        String Xml = "<XML>";
                                        for (int i = 0; i < Questions.size(); i++) {
                                            SurveyQuestions que = Questions.get(i);

                                            Xml += "<DIS_SURVEY_ANS>";
                                            Xml += "<QUESTION_ID>" + que.QUESTION_ID + "</QUESTION_ID>";
                                            Xml += "<ANSWER>";
                                            Xml += que.Answer + "</ANSWER>";
                                            Xml += "</DIS_SURVEY_ANS>";
                                        }

                                        Xml += "</XML>";

                                        WSResponce WS = new WSResponce(getContext());
                                        WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", runSave, WSResponce.METHOD_POST);
                                        // The second parameter joins the event code and the game
                                        // id with a slash.
                                        String param = CommonFunctions.getSaveSurveyAnsParam(ID,
                                                GetEventCode() + "/" + GetGameID(), Xml);
                                        String requestBody = CommonFunctions.getRequestBody(getString(R.string.SaveSurveyAns), "", param);
                                        wReq.SetUploadJsonResponce(true);
                                        wReq.AddParameters("request body", requestBody);
                                        WS.AddRequest(wReq);
                                        WS.SetShowNetNotavalableMessage(true);
                                        WS.Start();

                                    }
                                });
                                builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
                                builder.show();
                            } else {
                                Questions.get(CurrentQue).Answer = que.getSelectedChoice() + "";
                                SetNewQuestion();
                            }
                        }
                    });
                    txtNext.setText(getMessage(getContext(), "APP_Next"));
                }
            }

            // Checked outside the context guard, so it runs for both empty and parsed replies.
            if (Questions.size() > 0) {
                SetNewQuestion();
            } else {
                ShowAlert(getMessage(getContext(), "QuizNotExists"));
            }
        }
    };

    /**
     * Success means RESPONSE contains "success" in any letter case; the whole text, not a parsed
     * number, goes to the points animation before the review option appears. On failure Next stays
     * visible, so the user can submit again.
     */
    RunnableResponce runSave = new RunnableResponce() {
        @Override
        public void run() {
            boolean succ = false;
            if (CommonFunctions.HasValue(Response)) {
                Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                succ = CommonFunctions.convertStringToLowerCase(Points).contains("success");
            }
            if (succ) {
                getHomeInstance().AddPointForAnimation(Points);
                ShowAnswers();
            } else {
                ShowAlert(getMessage(getContext(), "QuizSubmitFail"));
            }
        }
    };

    /**
     * Advances and shows the next question; the caller must make sure another one exists. The
     * counter template uses a one-based position: with 3 questions and CurrentQue moving to 2,
     * {POS} becomes 3 and {TOTAL} 3. As that is the last index, Next turns into Submit, or is
     * hidden in review mode because nothing follows.
     */
    void SetNewQuestion() {
        CurrentQue++;
        String question = getMessage(getContext(), "APP_Question_of");
        question = question.replace("{POS}", "" + (CurrentQue + 1));
        question = question.replace("{TOTAL}", "" + Questions.size());

        if (txtQuestion != null)
            txtQuestion.setText(question);

        // A fresh fragment per question carries the current review flag, so the same question list
        // shows answer icons once ShowAns is true; the Answer values stored by Next are what
        // review marks as wrong.
        que = new Question().newInstence(ShowAns, Questions.get(CurrentQue));
        LoadFragment(R.id.LlQuestions, que, true);

        if (CurrentQue == Questions.size() - 1) {
            if (ShowAns && txtNext != null) {
                txtNext.setVisibility(View.GONE);
            } else if (txtNext != null) {
                txtNext.setText(getMessage(getContext(), "APP_Submit"));
            }
        } else {
            if (txtNext != null) {
                txtNext.setText(getMessage(getContext(), "APP_Next"));
            }
        }
    }

    /**
     * Called after a successful save: clears the quiz area and turns txtSeeAns into a two-step
     * button.
     */
    void ShowAnswers() {
        if (txtNext != null) txtNext.setVisibility(View.GONE);
        if (txtQuestion != null) txtQuestion.setVisibility(View.GONE);
        ((ViewGroup) getView().findViewById(R.id.LlQuestions)).removeAllViews();

        if (txtSeeAns != null) {
            txtSeeAns.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The first tap restarts from question one in review mode and relabels the
                    // button Finish; the next tap leaves through the base back handling.
                    if (ShowAns) {
                        QuizHome.super.performBack();
                    } else {
                        CurrentQue = -1;
                        ShowAns = true;
                        if (txtQuestion != null)
                            txtQuestion.setVisibility(View.VISIBLE);
                        if (txtNext != null)
                            txtNext.setVisibility(View.VISIBLE);
                        SetNewQuestion();
                        txtSeeAns.setText(getMessage(getContext(), "APP_Finish"));
                    }

                }
            });

            txtSeeAns.setText(getMessage(getContext(), "APP_Review_Ans"));
            txtSeeAns.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean performBack() {
        // Prompts only when the user has not quit, questions are loaded and review mode is off;
        // returning true consumes the back press while the dialog decides, and false lets the host
        // handle it.
        if (!OverQuiz && Questions.size() > 0 && !ShowAns) {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            String title = getMessage(getContext(), "alertTitle");
            if (CommonFunctions.HasValue(title))
                builder.setTitle(title);

            builder.setMessage(getMessage(getContext(), "QuitQuiz"));
            builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before leaving, so a later back press skips the prompt.
                    OverQuiz = true;
                    if (txtNext != null) txtNext.setVisibility(View.GONE);
                    QuizHome.super.performBack();
                }
            });
            builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
            builder.show();
            return true;
        }

        return false;
    }

    @Override
    public void performOncreate() {

    }
}
