/*
 * Shows one event session's details in a fragment: title, room, times, icons, speakers, tracks,
 * sub-sessions, description or abstract, the user's notes, and entry points for evaluation and
 * poll. The session code comes from the arguments set by newInstance or from saved state.
 * onViewCreated then calls initializeViewsAndSetListeners, which wires the click handlers and ends
 * by calling performOncreate to load the session from the local database and fill the views. The
 * loaded session object is shared state that the click handlers and the web-service callbacks
 * (runDelete, runValidation, runAttendees) read, so those paths expect performOncreate to have
 * run. Notes are stored Base64-encoded through NotesDB, either by the save button or in onPause
 * when the text has changed.
 */
package com.lanleza.Events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.AttendeesDB;
import com.lanleza.Databases.EventSessionDB;
import com.lanleza.Databases.EventSubSessionDB;
import com.lanleza.Databases.MappingDB;
import com.lanleza.Databases.MySessionDB;
import com.lanleza.Databases.NotesDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.Attendees;
import com.lanleza.bean.EventSessions;
import com.lanleza.bean.EventSpeakers;
import com.lanleza.bean.EventSubSessions;
import com.lanleza.bean.Handout;
import com.lanleza.parser.AttendeesParser;
import com.lanleza.parser.TrackParser;
import com.lanleza.utility.ApplicationWebViewClient;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

import java.util.ArrayList;
import java.util.List;

public class EventSessionDetailActivity extends BaseEventDetailFragment {
    private LinearLayout LLSessions, llItem;
    private TextView txtEventSessionName, txtSessionDate, txtSessionEveluation, txtSessionRoomLabel;
    private WebView txtDesc;
    /**
     * Session code that keys every database lookup and request. An empty value means no session,
     * and onViewCreated then hides the whole scroll view.
     */
    String eventSession = "";
    /**
     * fromMySession decides whether the notes panel and the appointment icon are used, and which
     * branch RefteshList takes. showAbstract is recomputed by SetAbsview on every call.
     */
    private boolean fromMySession, showAbstract;
    private EditText txtNote;
    private EventSessions session;
    private TextView txtSessionRoom, txtSessionPoll;
    private ScrollView scrollView;
    /**
     * Comma-separated attendee IDs rebuilt by runAttendees and passed to BookAppointment, e.g.
     * attendees 12 and 7 give "12,7".
     */
    private String IDS = "";
    private ImageView imgHandOut;
    /**
     * Records whether the pending validation request was for the poll (true) or the evaluation
     * (false), so runValidation and onActivityResult update the right label.
     */
    private boolean isSessionPoll = false;

    /**
     * Scroll offsets captured in onDestroyView and handed to the web views and to scrollTo when
     * the content is rebuilt. onDestroy resets them to 0.
     */
    private int ScrollX = 0;
    private int ScrollY = 0;

    @Override
    public void onCreate(Bundle icicle) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs. onCreateView may overwrite it from the fromGamification argument.
        is5050View = true;
        super.onCreate(icicle);
        // Clears the showAdds preference while this screen is created; ShowButtons clears it again
        // each time buttons are shown.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saving both values lets onCreateView skip the arguments after recreation, because
        // eventSession already has a value.
        bundle.putBoolean("fromMySession", fromMySession);
        bundle.putString("eventSession", eventSession);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        if (bundle != null) {
            fromMySession = bundle.getBoolean("fromMySession");
            eventSession = bundle.getString("eventSession");
            // Keeps SubCode in step with the restored session code.
            SubCode = eventSession;
        }
        super.onViewStateRestored(bundle);
    }

    /**
     * Configures this same instance rather than building a new one, and returns it for chaining,
     * e.g. new EventSessionDetailActivity().newInstance(code, false). fromGamification is always
     * false here, so onCreateView sets is5050View to true. Call it before the fragment is added,
     * since it sets the fragment arguments.
     */
    public EventSessionDetailActivity newInstance(String eventSession, boolean fromMySession) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromMySession", fromMySession);
        bundle.putBoolean("fromGamification", false);
        bundle.putString("eventSession", eventSession);
        setArguments(bundle);
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume with no context. Pan mode moves the window instead of
        // resizing it when the note field opens the keyboard.
        if (getContext() != null) {
            getContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Reapplies handout icon visibility on every resume from the loaded session. The icon
        // stays hidden while session is still null.
        showHandoutIcon();
    }

    @Override
    public void ShowButtons() {
        // Clears showAdds again before the base class shows its buttons.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.ShowButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        // Screen name is "Session Details - " followed by the event code.
        trackView("Session Details" + " - " + GetEventCode());
        // On first creation there is no saved state, so the arguments from newInstance supply the
        // values.
        if (bundle == null) {
            bundle = getArguments();
        }

        // eventSession and fromMySession status are already known when
        // activity recreated
        if (!CommonFunctions.HasValue(eventSession)) {
            // A true fromGamification argument turns is5050View off.
            fromMySession = bundle.getBoolean("fromMySession");
            is5050View = !bundle.getBoolean("fromGamification");
            eventSession = bundle.getString("eventSession");
        }
        // SubCode takes the session code through getValueIfNotNull.
        SubCode = getValueIfNotNull(eventSession);

        final View view1 = inflater
                .inflate(R.layout.session_detail, null);
        view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On a tablet the handout icon is taken from HomeScreen.LLTabDetail and the header is
        // suppressed. On a phone it is looked up from the host's view tree and may be absent.
        if (isTablet) {
            imgHandOut = (ImageView) HomeScreen.LLTabDetail.findViewById(R.id.imgHandOut);
            setHeader = false;
        } else {
            if (getContext() != null) {
                imgHandOut = (ImageView) getContext().findViewById(R.id.imgHandOut);
            }
        }
        // The handout is requested with the session code and type "S", the same type code used for
        // session notes.
        if (imgHandOut != null) {
            imgHandOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performHandOut(eventSession, "S", true);
                }
            });
        }
        ChangeFontSize = false;
        return view1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are wired and filled only when a session code exists. Otherwise session stays
        // null, which makes onPause and showHandoutIcon do nothing.
        if (CommonFunctions.HasValue(eventSession)) {
            initializeViewsAndSetListeners();
        } else {
            getView().findViewById(R.id.scrollView1).setVisibility(View.GONE);
        }
    }


    /**
     * Looks up the detail views, sets labels and font sizes, and attaches the click listeners. It
     * calls performOncreate last so the data fill runs after every view reference is assigned. The
     * listeners read session when they are clicked, so they see whatever the latest
     * performOncreate loaded.
     */
    public void initializeViewsAndSetListeners() {
        ChangeFontSize = false;
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView1);
        txtEventSessionName = (TextView) getView().findViewById(
                R.id.txtSessionName);
        txtSessionDate = (TextView) getView().findViewById(
                R.id.txtSessionDate);
        // The date is drawn in the brand color.
        txtSessionDate.setTextColor(brandcolor);

        txtSessionEveluation = (TextView) getView().findViewById(
                R.id.txtSessionEveluation);
        txtSessionPoll = (TextView) getView().findViewById(
                R.id.txtSessionPoll);
        txtSessionRoomLabel = (TextView) getView().findViewById(
                R.id.txtSessionRoomLabel);
        txtNote = (EditText) getView().findViewById(R.id.txtNote);

        txtSessionRoom = (TextView) getView().findViewById(
                R.id.txtSessionRoom);

        // Labels come from getMessage keys, so the texts follow the app's message table rather
        // than string resources.
        txtSessionEveluation.setText(getMessage(getContext(), "APP_Session_Eval"));
        txtSessionPoll.setText(getMessage(getContext(), "APP_SESSION_POLL"));

        // Evaluation and poll share one handler that is told which of the two was tapped.
        txtSessionEveluation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openEvalOrPoll(false);
            }
        });

        txtSessionPoll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openEvalOrPoll(true);
            }
        });

        // A location starting with "http" opens as a web page. Any other location opens the floor
        // map with the location text and FLOORPLAN_NUMBER. performOncreate removes this listener
        // when the location is empty.
        txtSessionRoom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CommonFunctions.HasValue(session.LOCATION) && session.LOCATION.startsWith("http")) {
                    openURLInWebView(session.LOCATION);
                } else {
                    ShowFloorMapID("" + session.LOCATION, session.FLOORPLAN_NUMBER, true);
                }

            }
        });

        // Sizes are relative to one base size, e.g. a base of 14sp gives the name 16sp, the date
        // 13sp, and the room and note 14sp; tablets use the tablet base instead.
        txtSessionRoom.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
        txtSessionRoomLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);

        txtEventSessionName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize + 2 : Constants.FontSize + 2);
        txtSessionDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize - 1 : Constants.FontSize - 1);
        txtNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
        txtSessionRoomLabel.setText(getMessage(getContext(), "APP_Rooms"));
        txtNote.setHint(getMessage(getContext(), "APP_Session_Note"));
        // Saves the note typed by the user for this session.
        getView().findViewById(R.id.btnSaveNotes).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The note is refused only when the typed text is blank and nothing is
                        // stored yet. Clearing an existing note therefore passes and saves an
                        // empty note.
                        if (!CommonFunctions.HasValue(txtNote.getText().toString().trim()) && (session == null || !CommonFunctions.HasValue(session.Notes))) {
                            Toast.makeText(getContext(), getMessage(getContext(), "enterNotes"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            NotesDB SNotes = new NotesDB(getContext());
                            // The untrimmed text is stored Base64-encoded under the session code,
                            // type "S" and the user ID, with the current GMT time.
                            int inserted = SNotes.NotesInsert(eventSession, "S",
                                    GetUserID(), CommonFunctions.convertStringToBase64(txtNote.getText().toString()), CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"), true);
                            // Only a positive insert result updates the in-memory copy, which
                            // onPause compares against to decide whether to save again.
                            if (inserted > 0) {
                                Toast.makeText(
                                        getContext(),
                                        getResourceString(R.string.session_notes_saved,
                                                EventSessionDetailActivity.this), Toast.LENGTH_SHORT).show();
                                // The in-memory copy holds the trimmed, encoded text, the same
                                // form onPause compares to. After a save, leaving the screen
                                // therefore writes nothing more.
                                session.Notes = CommonFunctions.convertStringToBase64(txtNote.getText()
                                        .toString().trim());
                                session.isEncrypted = true;
                            }
                            SNotes.close();
                        }
                    }
                });

        // Three cases in order: a locally created session is deleted on the server after
        // confirmation; a configurable session is added to or removed from My Sessions; any other
        // session only shows the notConfigurable alert.
        getView().findViewById(R.id.imgMySessions).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(final View buttonView) {
                        if (session.isLocalyCreated) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                            dialog.setTitle(getMessage(getContext(), "alertTitle"));
                            dialog.setMessage(getMessage(getContext(), "deleteSessionAlert"));

                            dialog.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The delete request is posted to the GetData endpoint, and
                                    // runDelete handles the reply.
                                    WSResponce WS = new WSResponce(getContext());
                                    WSRequest wreqL = new WSRequest(
                                            Constants.WSUrl + "/GetData", "",
                                            runDelete,
                                            WSResponce.METHOD_POST);

                                    // The user suffix is removed from the stored code before
                                    // sending, e.g. code "S100_42" for user 42 becomes "S100".
                                    String params = CommonFunctions.getDeleteUserSessionParam(session.SESSION.replace("_" + GetUserID(), ""));
                                    String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.DeleteSession, EventSessionDetailActivity.this), "", params);

                                    wreqL.AddParameters("request body", requestBody);
                                    wreqL.SetUploadJsonResponce(true);
                                    WS.AddRequest(wreqL);
                                    WS.Start();
                                }
                            });

                            dialog.setNegativeButton(getMessage(getContext(), "APP_No"), null);

                            dialog.show();
                        } else if (session.CONFIGURABLE) {
                            if (session.COMPLIMENTARY == false) {
                                ShowAlert(getMessage(getContext(), "paidSession"));
                            } else if (AppSharedPref.getBoolean("MY_SESSION_LOGIN", false)) {
                                if (AppSharedPref.getBoolean("MY_SESSION_LOGIN", false)
                                        && !CommonFunctions.HasValue(GetUserID())) {
                                    ShowAlert(getMessage(getContext(), "sessionWithoutLogin"));
                                } else {
                                    // The toggle updates the database, the in-memory flag and the
                                    // icon together. It then reruns SetAbsview because abstract
                                    // visibility can depend on isInMySession, refreshes the list
                                    // and updates the handout icon.
                                    MySessionDB sd = new MySessionDB(getContext());
                                    if (!session.isInMySession) {
                                        sd.MySessionInsert(session.SESSION, false);
                                        session.isInMySession = true;
                                        ((ImageView) buttonView).setImageDrawable(GetDrawable(R.drawable.checkmark_icon, brandcolor));
                                    } else {
                                        sd.MySessionDelete(session.SESSION);
                                        ((ImageView) buttonView).setImageResource(R.drawable.uncheck);
                                        session.isInMySession = false;
                                    }
                                    sd.close();
                                    SetAbsview();
                                    RefteshList(false);
                                    showHandoutIcon();
                                }

                            } else {
                                // Same toggle as above, used when the MY_SESSION_LOGIN flag is
                                // off, so no login is needed.
                                MySessionDB sd = new MySessionDB(getContext());
                                if (!session.isInMySession) {
                                    sd.MySessionInsert(session.SESSION, false);
                                    session.isInMySession = true;
                                    ((ImageView) buttonView).setImageDrawable(GetDrawable(R.drawable.checkmark_icon, brandcolor));
                                } else {
                                    sd.MySessionDelete(session.SESSION);
                                    ((ImageView) buttonView).setImageResource(R.drawable.uncheck);
                                    session.isInMySession = false;
                                }
                                sd.close();
                                SetAbsview();
                                RefteshList(false);
                                showHandoutIcon();
                            }
                        } else {
                            ShowAlert(getMessage(getContext(), "notConfigurable"));
                        }
                    }

                });


        performOncreate();

    }

    /**
     * Deletes the session locally only when the lowercased reply contains "true". An empty or
     * other reply leaves everything unchanged and shows no message.
     */
    RunnableResponce runDelete = new RunnableResponce() {

        @Override
        public void run() {

            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.convertStringToLowerCase(Response)
                        .contains("true")) {
                    DeleteMySession();
                }
            }

        }

    };

    /**
     * Checks run in this order: the user must be logged in (otherwise login starts), and the
     * session must be in My Sessions. An evaluation then opens the session's own EVALUATION_URL,
     * or else the global EVALUATION_URL preference. A poll, or an evaluation with neither URL, is
     * validated by the server first. For example, an evaluation with an empty session URL but a
     * global URL set opens the global URL.
     */
    private void openEvalOrPoll(boolean isSessionPoll) {
        if (!CommonFunctions.HasValue(GetUserID())) {
            startLoginActivityForResult();
        } else if (!session.isInMySession) {
            ShowAlert(getMessage(getContext(), isSessionPoll ? "PollAddToMySess" : "EvalAddToMySess"));
        } else if (!isSessionPoll && CommonFunctions.HasValue(session.EVALUATION_URL)) {
            OpenEvalURL(session.EVALUATION_URL);
        } else if (!isSessionPoll && CommonFunctions.HasValue(AppSharedPref.getString("EVALUATION_URL", ""))) {
            OpenEvalURL(AppSharedPref.getString("EVALUATION_URL", ""));
        } else {
            // Stored for runValidation and onActivityResult, which run later and no longer have
            // the argument.
            this.isSessionPoll = isSessionPoll;
            WSResponce WS = new WSResponce(getContext());
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runValidation, WSResponce.METHOD_POST);

            // The survey ID sent is POLL_SURVEY_ID for a poll and SESSION_EVALUATION for an
            // evaluation.
            String param = CommonFunctions.getEvalValidParam(GetEventCode(), session.SESSION, String.valueOf(isSessionPoll ? session.POLL_SURVEY_ID : session.SESSION_EVALUATION));
            String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.EvalValidation, this), "", param);

            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);
            WS.AddRequest(wrSession);
            WS.Start();
        }
    }

    /**
     * Reads ERROR_CODE and ERROR_MSG from the XML reply. Code "0" opens Feedback with the same
     * survey ID, and onActivityResult handles its result under request code 2015.
     */
    RunnableResponce runValidation = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
                String ERROR_MSG = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");

                if (ERROR_CODE.equals("0")) {
                    Intent intent = new Intent(getContext(), Feedback.class);
                    intent.putExtra("SurveyID", String.valueOf(isSessionPoll ? session.POLL_SURVEY_ID : session.SESSION_EVALUATION));
                    intent.putExtra("SessionCode", session.SESSION);
                    startActivityForResult(intent, 2015);
                } else {
                    // These two messages mean the poll or evaluation is already done. The label is
                    // disabled and the completion is written to MySessionDB. Any other error only
                    // shows the alert, whose text is looked up with ERROR_MSG as the message key.
                    if (ERROR_MSG.equalsIgnoreCase("SPAPP_POLL_VALID_ERR")) {
                        updatePollTxt(true);
                        updatePollStatus();
                    } else if (ERROR_MSG.equalsIgnoreCase("SPAPP_EVAL_VALID_ERR")) {
                        updateEvaluationTxt(true);
                        updateEvolutionStatus();
                    }

                    ShowAlert(getMessage(getContext(), ERROR_MSG));
                }
            }
        }
    };

    /**
     * Rebuilds the speaker section from MappingDB. The container is cleared first so that repeated
     * performOncreate calls do not duplicate rows. Each row is tagged with the speaker ID, and a
     * click opens EventSpeakerDetail for that ID. With no speakers the container is left empty and
     * its visibility is not changed.
     */
    private void AddSpeakers() {
        try {

            LLSessions.removeAllViews();
            List<EventSpeakers> speakers = new ArrayList<EventSpeakers>();

            MappingDB parser = new MappingDB(getContext());
            speakers = parser.FetchSpeaker(eventSession);
            parser.close();

            if (speakers.size() > 0) {
                LLSessions.setVisibility(View.VISIBLE);
                LinearLayout llList = getSubTitleView(getMessage(getContext(), "APP_SessionSpk_colon"));

                for (EventSpeakers speaker : speakers) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(
                            R.layout.speaker_session_item, null);

                    TextView txtSpeakerName = (TextView) view1
                            .findViewById(R.id.txtListTitle);
                    txtSpeakerName.setText(speaker.FULL_NAME);
                    txtSpeakerName.setTypeface(null, Typeface.BOLD);
                    txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize
                            : Constants.FontSize);
                    TextView txtDisc = (TextView) view1
                            .findViewById(R.id.txtDisc);

                    if (CommonFunctions.HasValue(speaker.SPEAKER_TYPE)) {
                        txtDisc.setText(CommonFunctions.HasValue(speaker.SPEAKER_TYPE) ? speaker.SPEAKER_TYPE
                                : "");
                        txtDisc.setTextColor(brandcolor);
                        // setTextSize without a unit is interpreted as scaled pixels, the same
                        // unit used for the name.
                        txtDisc.setTextSize(isTablet ? Constants.TabletFontSize - 1
                                : Constants.FontSize - 1);
                        txtDisc.setVisibility(View.VISIBLE);
                    } else {
                        txtDisc.setVisibility(View.GONE);
                    }
                    // The tag carries the speaker ID to the click handler, which reads it back
                    // from the clicked view.
                    view1.setTag(speaker.ID);

                    view1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ShowDetailView(
                                    new EventSpeakerDetail().newInstance(v.getTag()
                                            .toString()), getMessage(getContext(), "APP_Details"), true);

                        }
                    });
                    llList.addView(view1);
                    // A divider follows every row, the last one included.
                    llList.addView(addVerticleLine());
                }

                LLSessions.addView(llList);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Requests the invited attendees for this session. The AttendeesDB object is set to clear
     * existing rows before insert and to use "ITEM" as its end tag. The request carries that
     * object and asks for the string response, which runAttendees parses. The session code loses
     * its user suffix as in the delete request.
     */
    void getInvitedAttendees() {

        AttendeesDB adb = new AttendeesDB(getContext());
        adb.DeleteAllBeforeInsert = true;
        adb.ChangeEndTag("ITEM");
        WSResponce WS = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData",
                "", runAttendees, WSResponce.METHOD_POST);

        String param = CommonFunctions.getInvitedAttndReqParam(session.SESSION.replace("_"
                + GetUserID(), ""));
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetInvitedAttendees,
                EventSessionDetailActivity.this), "",
                param);

        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(adb);
        wrSession.SetNeedStringResponce(true);
        WS.AddRequest(wrSession);
        WS.Start();
    }


    /**
     * Rebuilds the attendee section from the reply and regenerates IDS. IDS is reset before
     * parsing, so it reflects only the latest reply, or stays empty when the reply is empty.
     */
    RunnableResponce runAttendees = new RunnableResponce() {

        @Override
        public void run() {

            try {
                LinearLayout ListAttendees = (LinearLayout) getView()
                        .findViewById(R.id.LLAttendees);
                ListAttendees.removeAllViews();

                IDS = "";
                if (CommonFunctions.HasValue(Response)) {
                    AttendeesParser parser = new AttendeesParser(Response);
                    List<Attendees> att = parser.GetList();

                    LayoutInflater inflater = LayoutInflater
                            .from(getContext());
                    if (att.size() > 0) {
                        ListAttendees.setVisibility(View.VISIBLE);
                        LinearLayout llList = getSubTitleView(getMessage(getContext(), "APP_Attendedd_colon"));
                        for (Attendees attendees : att) {

                            // A comma goes before every ID except the first.
                            if (CommonFunctions.HasValue(IDS)) {
                                IDS += ",";
                            }
                            IDS += attendees.ID;
                            View retView = inflater.inflate(
                                    R.layout.attendee_item,
                                    null);

                            TextView txtSpeakerName = (TextView) retView
                                    .findViewById(R.id.txtSpeakerName);
                            // Each name gets 8dp of padding on all sides, converted to pixels.
                            int p = CommonFunctions.convertDpToPixel(8,
                                    getContext());
                            txtSpeakerName.setPadding(p, p, p, p);
                            String Text = attendees.FULL_NAME.trim();

                            txtSpeakerName.setText(Text);

                            ImageView imgDelete = (ImageView) retView
                                    .findViewById(R.id.imgDelete);
                            // STATUS "A" shows the accepted icon and "R" the rejected icon, in any
                            // letter case. Any other status hides the icon.
                            if (attendees.STATUS.equalsIgnoreCase("A")) {
                                imgDelete.setImageResource(R.drawable.accepted);
                            } else if (attendees.STATUS.equalsIgnoreCase("R")) {
                                imgDelete.setImageResource(R.drawable.rejected);
                            } else {
                                imgDelete.setVisibility(View.GONE);

                            }
                            retView.findViewById(R.id.lllLine).setVisibility(
                                    View.VISIBLE);
                            llList.addView(retView);
                        }

                        ListAttendees.addView(llList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Lists the session's track names read through TrackParser. It reuses the speaker row layout
     * with the image hidden and lets long names wrap. The container is cleared first so reloads do
     * not duplicate rows.
     */
    private void AddTracks() {
        try {
            LinearLayout LLTrack = (LinearLayout) getView().findViewById(R.id.LLTrack);
            LLTrack.removeAllViews();

            TrackParser tp = new TrackParser(getContext());
            List<String> tracks = tp.FromDatabase(eventSession);
            tp.close();
            if (tracks.size() > 0) {
                LLTrack.setVisibility(View.VISIBLE);
                LinearLayout llList = getSubTitleView(getMessage(getContext(), "APP_Track_colon"));
                for (String track : tracks) {

                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.session_speaker_item, null);

                    TextView txtSpeakerName = (TextView) view1
                            .findViewById(R.id.txtSpeakerName);
                    txtSpeakerName.setText(track);
                    txtSpeakerName.setSingleLine(false);

                    txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize
                            : Constants.FontSize);
                    view1.findViewById(R.id.imageView1).setVisibility(View.GONE);
                    llList.addView(view1);
                    llList.addView(addVerticleLine());
                }

                LLTrack.addView(llList);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Lists the sub-sessions stored for this session, each row tagged with its sub-session code. A
     * click opens EventSubSessionDetailActivity with the parent code and that tag.
     */
    private void AddSubSessions() {

        try {
            LinearLayout LLSubSessions = (LinearLayout) getView().findViewById(R.id.LLSubSessions);
            LLSubSessions.removeAllViews();

            EventSubSessionDB subSessions = new EventSubSessionDB(getContext());
            List<EventSubSessions> subSessionList = subSessions.fromDatabase(eventSession);
            subSessions.close();

            if (subSessionList.size() > 0) {
                LLSubSessions.setVisibility(View.VISIBLE);
                LinearLayout llList = getSubTitleView(getMessage(getContext(), "APP_SubSession_colon"));

                for (int i = 0; i < subSessionList.size(); i++) {

                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.session_speaker_item, null);

                    TextView txtSpeakerName = (TextView) view1.findViewById(R.id.txtSpeakerName);
                    txtSpeakerName.setText(subSessionList.get(i).getTitle());
                    txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);

                    view1.setTag(subSessionList.get(i).getSubSession());

                    view1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ShowDetailView(
                                    new EventSubSessionDetailActivity().newInstance(eventSession, v.getTag()
                                            .toString()), getMessage(getContext(), "APP_SubSession"), true);

                        }
                    });
                    llList.addView(view1);
                    llList.addView(addVerticleLine());
                }

                LLSubSessions.addView(llList);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reloads the session from EventSessionDB and refills every section. It runs from
     * initializeViewsAndSetListeners, after appointment screens return, on login or logout, and on
     * configuration change. Everything sits in one try block, so an exception skips the remaining
     * steps without a message.
     */
    @Override
    public void performOncreate() {
        try {
            if (CommonFunctions.HasValue(eventSession)) {
                EventSessionDB sp = new EventSessionDB(getContext());
                session = sp.FetchSession(eventSession);
                sp.close();
                LLSessions = (LinearLayout) getView().findViewById(
                        R.id.LLSessionsSpeakers);
                AddSpeakers();

                AddTracks();
                AddSubSessions();

                // Invited attendees are fetched only for a locally created session that the user
                // created and that has a room number other than "0".
                if (session.isLocalyCreated && CommonFunctions.HasValue(session.ROOM_NUMBER) && !session.ROOM_NUMBER.equals("0")
                        && session.CREATOR) {
                    getInvitedAttendees();
                }

                txtEventSessionName.setText(session.TITLE);


                // A web-link location hides the room label and shows a generic text instead of the
                // raw link. The room click listener then opens the link.
                if (CommonFunctions.HasValue(session.LOCATION) && session.LOCATION.startsWith("http")) {
                    txtSessionRoomLabel.setVisibility(View.GONE);
                    txtSessionRoom.setText(getMessage(getContext(), "App_Room_Location"));
                } else {
                    txtSessionRoom.setText(session.LOCATION);
                }

                // With no location, the room text does nothing when tapped.
                if (!CommonFunctions.HasValue(session.LOCATION)) {
                    txtSessionRoom.setOnClickListener(null);
                }

                txtSessionDate.setText(getBeginEndDateTime(session.BEGIN_DATE_TIME,
                        session.END_DATE_TIME));

                // count tallies the visible icons: price, PDF and the ten badges, so at most 12.
                int count = 0;
                // The price icon appears only for paid sessions that were not created locally.
                if (session.COMPLIMENTARY == false && !session.isLocalyCreated) {
                    getView().findViewById(R.id.imgPrice).setVisibility(
                            View.VISIBLE);
                    count++;
                }

                if (session.HANDOUT_ICON) {
                    getView().findViewById(R.id.imgPDF).setVisibility(
                            View.VISIBLE);
                    count++;
                }

                if (session.BADGE1) {
                    getView().findViewById(R.id.imgBadge1).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge1).setVisibility(View.GONE);
                }
                if (session.BADGE2) {
                    getView().findViewById(R.id.imgBadge2).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge2).setVisibility(View.GONE);
                }
                if (session.BADGE3) {
                    getView().findViewById(R.id.imgBadge3).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge3).setVisibility(View.GONE);
                }
                if (session.BADGE4) {

                    getView().findViewById(R.id.imgBadge4).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge4).setVisibility(View.GONE);
                }
                if (session.BADGE5) {
                    getView().findViewById(R.id.imgBadge5).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge5).setVisibility(View.GONE);
                }
                if (session.BADGE6) {
                    getView().findViewById(R.id.imgBadge6).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge6).setVisibility(View.GONE);
                }
                if (session.BADGE7) {
                    getView().findViewById(R.id.imgBadge7).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge7).setVisibility(View.GONE);
                }
                if (session.BADGE8) {
                    getView().findViewById(R.id.imgBadge8).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge8).setVisibility(View.GONE);
                }
                if (session.BADGE9) {
                    getView().findViewById(R.id.imgBadge9).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge9).setVisibility(View.GONE);
                }
                if (session.BADGE10) {
                    getView().findViewById(R.id.imgBadge10).setVisibility(
                            View.VISIBLE);
                    count++;
                } else {
                    getView().findViewById(R.id.imgBadge10).setVisibility(View.GONE);
                }

                // When all 12 icons show on a tablet, the badge row's left margin is set to -25dp
                // in portrait or -3dp in landscape.
                if (count == 12 && isTablet) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getView().findViewById(R.id.LLBadges).getLayoutParams();
                    params.setMargins(CommonFunctions.convertDpToPixel(getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT ? -25 : -3, getContext()), 0, 0, 0);
                }


                // The evaluation label shows only when evaluation is enabled. A completed
                // evaluation shows its completed text and cannot be clicked.
                if (session.EVALUATION_ENABLED) {
                    txtSessionEveluation.setVisibility(View.VISIBLE);

                    if (!session.EVALUATION_COMPLETED) {
                        updateEvaluationTxt(false);
                    } else {
                        updateEvaluationTxt(true);
                    }
                }

                // The text form of the number is never empty, so the poll label shows whenever
                // POLL_SURVEY_ID is nonzero.
                if (CommonFunctions.HasValue("" + session.POLL_SURVEY_ID) && session.POLL_SURVEY_ID != 0) {
                    txtSessionPoll.setVisibility(View.VISIBLE);

                    if (!session.POLL_COMPLETED) {
                        updatePollTxt(false);
                    } else {
                        updatePollTxt(true);
                    }
                }

                // Loads the stored note and whether it is encoded. The note field shows the
                // decoded text when it is encoded and the raw text otherwise, and onPause relies
                // on the same two fields.
                NotesDB SNotes = new NotesDB(getContext());

                String notes = SNotes
                        .GetNotes(eventSession, "S", GetUserID());
                session.isEncrypted = SNotes.isEncrypted(eventSession, "S", GetUserID());
                session.Notes = notes;
                SNotes.close();

                txtNote.setText(session.isEncrypted ? CommonFunctions.convertBase64ToString(notes) : notes);

                // Only when opened from My Sessions does the screen keep the notes panel and wire
                // the appointment icon. The icon is made visible only for the user's own local
                // sessions.
                if (fromMySession) {
                    ImageView imgNewTweet;

                    if (!isTablet && getContext() != null) {
                        imgNewTweet = (ImageView) getContext().findViewById(
                                R.id.imgNewTweet);
                    } else {
                        imgNewTweet = (ImageView) HomeScreen.LLTabDetail.findViewById(R.id.imgNewTweet);
                    }


                    if (imgNewTweet != null) {
                        if (session.isLocalyCreated && session.CREATOR) {
                            imgNewTweet.setVisibility(View.VISIBLE);
                        }

                        imgNewTweet.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A session with a real room number goes to BookAppointment along
                                // with IDS (request 2018); otherwise it goes to AddAppointment
                                // (request 2016). onActivityResult reloads the screen for both
                                // codes.
                                if (CommonFunctions.HasValue(session.ROOM_NUMBER) && !session.ROOM_NUMBER.equals("0")) {
                                    getActivity()
                                            .startActivityForResult(
                                                    new Intent(getContext(),
                                                            BookAppointment.class)
                                                            .putExtra(
                                                                    "session",
                                                                    session.SESSION)
                                                            .putExtra("IDS", IDS),
                                                    2018);

                                } else {
                                    getActivity()
                                            .startActivityForResult(
                                                    new Intent(getContext(),
                                                            AddAppointment.class)
                                                            .putExtra(
                                                                    "session",
                                                                    session.SESSION),
                                                    2016);
                                }

                            }
                        });
                    }
                } else {
                    getView().findViewById(R.id.LLNotes).setVisibility(View.GONE);
                }

                // Runs after isInMySession is loaded, because the abstract rule depends on it.
                SetAbsview();

                if (session.isInMySession) {
                    ((ImageView) getView().findViewById(R.id.imgMySessions))
                            .setImageDrawable(GetDrawable(R.drawable.checkmark_icon, brandcolor));
                } else {
                    ((ImageView) getView().findViewById(R.id.imgMySessions))
                            .setImageResource(R.drawable.uncheck);
                }

                showHandoutIcon();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the handout icon only when a session is loaded and has HANDOUT_ICON set, and hides it
     * otherwise. A missing icon view is ignored.
     */
    private void showHandoutIcon() {
        if (session != null && session.HANDOUT_ICON && imgHandOut != null) {
            imgHandOut.setVisibility(View.VISIBLE);
        } else if (imgHandOut != null) {
            imgHandOut.setVisibility(View.GONE);
        }
    }

    /**
     * A Feedback result (2015) with a Points extra starts the points animation and marks the poll
     * or evaluation complete, as chosen by isSessionPoll. An OK result from either appointment
     * screen reloads the session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK && requestCode == 2015 && data.getStringExtra("Points") != null) {
            getHomeInstance().AddPointForAnimation(data.getStringExtra("Points"));
            if (isSessionPoll) {
                updatePollTxt(true);
                updatePollStatus();
            } else {
                updateEvaluationTxt(true);
                updateEvolutionStatus();
            }
        } else if ((requestCode == 2016 || requestCode == 2018) && resultCode == getActivity().RESULT_OK) {
            performOncreate();
        }
    }

    /**
     * Runs after the server confirms a delete. It removes the local My Sessions row and refreshes
     * the list, which on a phone opened from My Sessions also goes back.
     */
    void DeleteMySession() {

        MySessionDB sd = new MySessionDB(getContext());
        sd.MySessionDelete(session.SESSION);
        sd.close();
        RefteshList(false);
    }

    /**
     * Decides whether the abstract may be shown. It is shown with no registration flags; with only
     * REG_REQUIRED when the user is registered for the event and logged in; and with both flags
     * only when the session is also in My Sessions. For example, REG_REQUIRED true,
     * REG_REQUIRED_SES false, event registration found and a user ID set give true. The
     * description is shown whenever it exists.
     */
    void SetAbsview() {


        showAbstract = false;

        if (!session.REG_REQUIRED && !session.REG_REQUIRED_SES) {
            showAbstract = true;
        } else if (session.REG_REQUIRED && !session.REG_REQUIRED_SES && isREGInEvent() && CommonFunctions.HasValue(GetUserID())) {
            showAbstract = true;
        } else if (session.REG_REQUIRED && session.REG_REQUIRED_SES && isREGInEvent() && session.isInMySession && CommonFunctions.HasValue(GetUserID())) {
            showAbstract = true;
        }

        // detail here is the inherited field; the LinearLayout named detail further down is a
        // separate local variable.
        if (detail != null) {
            detail.performOncreate();
        }

        ((ViewGroup) getView().findViewById(R.id.llTabDesc)).removeAllViews();

        LinearLayout LLDescription = (LinearLayout) getView().findViewById(
                R.id.LLDescription);
        LLDescription.removeAllViews();

        // When description and an allowed abstract both exist, two tabs are built with Description
        // selected, and OnTabClick fills the content. Otherwise a single titled section shows the
        // description, or else the abstract.
        if (CommonFunctions.HasValue(session.DESCRIPTION) && CommonFunctions.HasValue(session.ABSTRACT) && showAbstract) {
            getView().findViewById(R.id.llTabDesc).setVisibility(View.VISIBLE);

            getView().findViewById(R.id.LLDescription).setVisibility(
                    View.VISIBLE);
            AddTab(R.id.llTabDesc, getMessage(getContext(), "APP_Description"),
                    true);
            AddTab(R.id.llTabDesc, getMessage(getContext(), "APP_Abstract"), false);
        } else {
            getView().findViewById(R.id.llTabDesc).setVisibility(View.GONE);
            LLDescription.setVisibility(View.VISIBLE);

            LinearLayout detail = new LinearLayout(getContext());
            int Pad = CommonFunctions.convertDpToPixel(5, getContext());
            detail.setPadding(Pad, Pad / 2, Pad, Pad / 2);
            if (CommonFunctions.HasValue(session.DESCRIPTION)) {
                llItem = getSubTitleView(getMessage(getContext(), "APP_Desc_colon"));
                txtDesc = GetTextView(session.DESCRIPTION);
            } else if (CommonFunctions.HasValue(session.ABSTRACT) && showAbstract) {
                llItem = getSubTitleView(getMessage(getContext(), "APP_Abstract_colon"));
                txtDesc = GetTextView(session.ABSTRACT);
            } else {
                // With nothing to show, the saved scroll position is restored directly, since no
                // web view will receive it.
                txtDesc = null;
                scrollTo(ScrollX, ScrollY, scrollView);
            }

            if (txtDesc != null) {
                detail.addView(txtDesc);

                llItem.addView(detail);
                LLDescription.addView(llItem);
            }
        }

    }

    /**
     * Tab 0 shows the description and tab 1 the abstract. Any other index leaves the section
     * empty, because it was already cleared.
     */
    @Override
    public void OnTabClick(int Tab) {
        if (getView() != null) {

            LinearLayout LLDescription = (LinearLayout) getView().findViewById(
                    R.id.LLDescription);
            LinearLayout detail = new LinearLayout(getContext());
            int Pad = CommonFunctions.convertDpToPixel(5, getContext());
            detail.setPadding(Pad, Pad / 2, Pad, Pad / 2);
            LLDescription.removeAllViews();
            switch (Tab) {
                case 0:
                    txtDesc = GetTextView(session.DESCRIPTION);
                    detail.addView(txtDesc);
                    LLDescription.addView(detail);
                    break;
                case 1:
                    txtDesc = GetTextView(session.ABSTRACT);
                    detail.addView(txtDesc);
                    LLDescription.addView(detail);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a WebView that renders the given HTML with pinch zoom but no on-screen zoom buttons,
     * in a single-column layout. It is given full width and content height with 10dp padding. Its
     * client receives the saved scroll offsets and the scroll view.
     */
    WebView GetTextView(String text) {

        final WebView webView = new WebView(getContext());
        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int Pad = CommonFunctions.convertDpToPixel(10, getContext());
        webView.setPadding(Pad, Pad, Pad, Pad);
        webView.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false, ScrollX, ScrollY, scrollView));
        webView.loadDataWithBaseURL(null, text, "text/html",
                "utf-8", "about:blank");

        return webView;
    }

    /**
     * Acts only when the list pane is an EventSessionActivity. From My Sessions a tablet just
     * rebinds, while a phone clears LastID, rebuilds the list and goes back unless
     * avoidOnBackPressed is true. onPause passes true so that saving notes while leaving does not
     * trigger an extra back press.
     */
    void RefteshList(boolean avoidOnBackPressed) {
        if (getListFragment() instanceof EventSessionActivity) {
            if (fromMySession) {
                EventSessionActivity sa = (EventSessionActivity) getListFragment();
                if (isTablet) {
                    sa.RebindData();
                } else {
                    sa.LastID = "";
                    sa.responceToList();
                    sa.BindEventSessionList();
                    if (!avoidOnBackPressed) {
                        onBackPressed();
                    }
                }

            } else {
                ((EventSessionActivity) getListFragment()).RebindData();
            }
        }
    }

    /**
     * Login can change the abstract rule, so the view is reloaded, or the nested detail is told,
     * and SetAbsview runs again before the base handling.
     */
    @Override
    public void PerformLogin() {
        if (detail != null) {
            detail.PerformLogin();
        } else {
            performOncreate();
        }

        if (session != null) {
            SetAbsview();
        }

        super.PerformLogin();
    }

    /**
     * Same refresh as login, and also hides the session detail buttons before the base logout.
     */
    @Override
    public void PerformLogout() {
        if (detail != null) {
            detail.PerformLogout();
        } else {
            performOncreate();
        }

        if (session != null) {
            SetAbsview();
        }
        hideSessionDetailButtons();
        super.PerformLogout();
    }

    /**
     * On configuration change, only sessions that are not locally created are reloaded. Nothing is
     * reloaded while no session is loaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (session != null) {
            if (!session.isLocalyCreated) {
                performOncreate();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A handout that needs session registration is invalid until the user adds the session to My
     * Sessions.
     */
    @Override
    public boolean isInvalidHandout(Handout h) {
        return h.REG_REQUIRED_SES && !session.isInMySession;
    }

    /**
     * Saves the note automatically when the trimmed text differs from the stored note, decoding
     * the stored note first if it is encoded. For example, a stored encoding of "hi" and a typed
     * "hi " compare equal, so nothing is written. After a save it refreshes the list without going
     * back.
     */
    @Override
    public void onPause() {
        if (session == null) {
            // do nothing
        } else {
            // A missing note counts as empty, so the comparison below can call equals on it.
            if (session.Notes == null)
                session.Notes = "";

            String notes = txtNote.getText().toString().trim();

            if ((session.isEncrypted && !CommonFunctions.convertBase64ToString(session.Notes).equals(notes))
                    || (!session.isEncrypted && !session.Notes.equals(notes))) {

                String encodedNotes = CommonFunctions.convertStringToBase64(notes);
                NotesDB SNotes = new NotesDB(getContext());
                SNotes.NotesInsert(eventSession, "S", GetUserID(), encodedNotes, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"), true);
                session.Notes = encodedNotes;
                session.isEncrypted = true;
                RefteshList(true);
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scroll view is looked up here if initialization never assigned it. The offsets are
        // kept so a rebuilt view can return to the same position.
        if (scrollView == null && getView() != null) {
            scrollView = (ScrollView) getView().findViewById(R.id.scrollView1);
        }
        ScrollX = scrollView.getScrollX();
        ScrollY = scrollView.getScrollY();
    }

    /**
     * A completed evaluation shows the completed text, becomes unclickable and turns the disabled
     * color. The open state restores the original label, clickability and color.
     */
    private void updateEvaluationTxt(boolean isCompleted) {
        if (isCompleted) {
            txtSessionEveluation.setText(getMessage(getContext(), "APP_Eval_Comp"));
            txtSessionEveluation.setClickable(false);
            txtSessionEveluation.setTextColor(getResources().getColor(R.color.ignoredisabled));
        } else {
            txtSessionEveluation.setText(getMessage(getContext(), "APP_Session_Eval"));
            txtSessionEveluation.setClickable(true);
            txtSessionEveluation.setTextColor(getResources().getColor(R.color.textLabel));
        }
    }

    /**
     * Same switch as updateEvaluationTxt, applied to the poll label.
     */
    private void updatePollTxt(boolean isCompleted) {
        if (isCompleted) {
            txtSessionPoll.setText(getMessage(getContext(), "APP_POLL_COMP"));
            txtSessionPoll.setClickable(false);
            txtSessionPoll.setTextColor(getResources().getColor(R.color.ignoredisabled));
        } else {
            txtSessionPoll.setText(getMessage(getContext(), "APP_SESSION_POLL"));
            txtSessionPoll.setClickable(true);
            txtSessionPoll.setTextColor(getResources().getColor(R.color.textLabel));
        }
    }


    /**
     * Adds the POLL_COMPLETED column if the table lacks it, then marks this session's poll as
     * completed with value 1.
     */
    private void updatePollStatus() {
        MySessionDB sd = new MySessionDB(getContext());

        boolean isColumnExist = sd.field_exists(sd.tblTable, "POLL_COMPLETED");
        if (!isColumnExist) {
            sd.addColumn("POLL_COMPLETED");
        }

        sd.updatePollStatus(1, session.SESSION);
        sd.close();
    }

    /**
     * Adds the EVALUATION_COMPLETED column if missing, then marks this session's evaluation as
     * completed with value 1.
     */
    private void updateEvolutionStatus() {
        MySessionDB sd = new MySessionDB(getContext());

        boolean isColumnExist = sd.field_exists(sd.tblTable, "EVALUATION_COMPLETED");
        if (!isColumnExist) {
            sd.addColumn("EVALUATION_COMPLETED");
        }

        sd.updateEvoluationStatus(1, session.SESSION);
        sd.close();
    }

    /**
     * Resets the saved scroll offsets once the fragment is destroyed, so they are not reused
     * later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ScrollX = 0;
        ScrollY = 0;
    }
}
