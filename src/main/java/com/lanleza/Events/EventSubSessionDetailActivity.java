/*
 * Shows the detail screen for one sub-session of an event, keyed by a parent session and a
 * sub-session passed as arguments. onViewCreated calls initializeViewsAndSetListeners, which binds
 * the views and then calls performOncreate. performOncreate reads the sub-session from the local
 * database and fills in the title, date and room. It then rebuilds the parent-session list, the
 * speaker list and the description/abstract area, and shows or hides a handout icon that lives in
 * the host layout. Whether the abstract is shown depends on registration flags and the logged-in
 * user, so login and logout rerun the whole build. The scroll offset is saved when the view is
 * destroyed and restored at the end of each build.
 */
package com.lanleza.Events;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventSessionDB;
import com.lanleza.Databases.EventSubSessionDB;
import com.lanleza.Databases.EventSubSessionSpeakerListDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.DownloadTask;
import com.lanleza.R;
import com.lanleza.bean.EventSessions;
import com.lanleza.bean.EventSpeakers;
import com.lanleza.bean.EventSubSessions;
import com.lanleza.bean.Handout;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MyTagHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment despite its name: it is configured through setArguments, builds its UI in
 * onCreateView and reaches the host through getActivity.
 */
public class EventSubSessionDetailActivity extends BaseEventDetailFragment implements DownloadTask.DownloadTaskListner {

    private TextView txtEventSubSessionName;
    private TextView txtSubSessionDate, txtSubSessionRoom, txtSubSessionRoomLabel, txtDesc;
    private ImageView imgHandOut;
    /**
     * Keys of the parent session and of the sub-session. They are read in onCreateView and passed
     * to every database lookup below; several lookups take them in a different argument order.
     */
    private String session, subSession;
    private EditText txtNote;
    private EventSubSessions mEventSubSessions;
    private ScrollView scrollView;
    /**
     * Last scroll offsets. onDestroyView saves them and performOncreate applies them at its end,
     * so a recreated view reopens at the same position. onDestroy resets both to 0.
     */
    private int ScrollX = 0;
    private int ScrollY = 0;
    /**
     * Recomputed on every SetAbsview call from the parent session's registration flags and the
     * current login state.
     */
    boolean showAbstract;

    @Override
    public void onCreate(Bundle icicle) {
        is5050View = true;
        super.onCreate(icicle);
        // The same flag is cleared again in ShowButtons before the base class runs.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the scroll view is
        // resized rather than covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // Stores the arguments on this instance and returns it
    public EventSubSessionDetailActivity newInstance(String session, String subSession) {
        Bundle args = new Bundle();
        args.putString("session", session);
        args.putString("subSession", subSession);
        setArguments(args);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
       // The saved-state bundle is used only if it carries a "session" key; otherwise the
       // arguments from newInstance supply both keys.
       if(bundle==null || !bundle.containsKey("session"))
         bundle = getArguments();

        session = bundle.getString("session");
        subSession = bundle.getString("subSession");

        // The layout is inflated with no parent, so it gets no layout params from one; the next
        // line sets match-parent params explicitly.
        View rootView = inflater.inflate(R.layout.session_detail, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The handout icon is not in this fragment's layout. On tablets it is looked up in the
        // shared detail container on HomeScreen, on phones through the context. It can stay null,
        // and every later use checks for that.
        if (isTablet) {
            imgHandOut = (ImageView) HomeScreen.LLTabDetail.findViewById(R.id.imgHandOut);
            setHeader = false;
        } else {
            if (getContext() != null)
                imgHandOut = (ImageView) getContext().findViewById(R.id.imgHandOut);
        }

        if (imgHandOut != null)
            imgHandOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "P" is the same type code performOncreate passes to ReadHandout to decide
                    // whether the icon is visible.
                    performHandOut(subSession, "P", true);
                }
            });

        ChangeFontSize = false;

        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no session key the whole scroll area is hidden and no view is bound, so
        // performOncreate and the list builders never run against unset fields.
        if (!CommonFunctions.HasValue(session))
            getView().findViewById(R.id.scrollView1).setVisibility(View.GONE);
        else
            initializeViewsAndSetListeners();
    }

    @Override
    public void ShowButtons() {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.ShowButtons();
    }

    /**
     * Binds the views that performOncreate and the builders write to, so it must run before them.
     * It is called only once session has a value.
     */
    public void initializeViewsAndSetListeners() {

        ChangeFontSize = false;
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView1);
        txtEventSubSessionName = (TextView) getView().findViewById(R.id.txtSessionName);
        txtSubSessionDate = (TextView) getView().findViewById(R.id.txtSessionDate);
        txtSubSessionDate.setTextColor(brandcolor);
        txtSubSessionRoomLabel = (TextView) getView().findViewById(R.id.txtSessionRoomLabel);

        txtNote = (EditText) getView().findViewById(R.id.txtNote);

        txtSubSessionRoom = (TextView) getView().findViewById(R.id.txtSessionRoom);
        // With a base size of 14sp, room and label get 14sp, the title 16sp, the date 13sp and the
        // hidden note field 14sp.
        txtSubSessionRoom.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
        txtSubSessionRoomLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
        txtEventSubSessionName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 2 + (isTablet ? Constants.TabletFontSize : Constants.FontSize));
        txtSubSessionDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, -1 + (isTablet ? Constants.TabletFontSize : Constants.FontSize));
        txtNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize));
        // The note field, save-notes button and my-sessions icon from the shared session_detail
        // layout are hidden; sub-sessions use none of them.
        txtNote.setVisibility(View.GONE);
        txtSubSessionRoomLabel.setText(getMessage(getContext(), "APP_Rooms"));
        getView().findViewById(R.id.btnSaveNotes).setVisibility(View.GONE);
        getView().findViewById(R.id.imgMySessions).setVisibility(View.GONE);

        // Filling is split out so that PerformLogin and PerformLogout can rerun it without
        // rebinding the views.
        performOncreate();
    }

    @Override
    public void performOncreate() {

        // Any failure while loading or building is printed and skipped. The scroll restore after
        // the try still runs, so a partially filled screen keeps its position.
        try {
            if (CommonFunctions.HasValue(session)) {
                EventSubSessionDB subSessionDB = new EventSubSessionDB(getContext());
                mEventSubSessions = subSessionDB.fetchSubSessionDetails(session, subSession);
                // The sub-session row is loaded and the database closed before any view is
                // touched; mEventSubSessions is also read later by SetAbsview, OnTabClick and the
                // room click handler.
                subSessionDB.close();
                txtEventSubSessionName.setText(mEventSubSessions.TITLE);
                // A location starting with "http" is treated as a link. The "Rooms" label is
                // hidden, a fixed message replaces the raw URL, and a click opens it in a web
                // view. Any other non-empty value is shown as is and a click opens the floor map
                // with FLOORMAP_NUMBER.
                if (CommonFunctions.HasValue(mEventSubSessions.LOCATION) && mEventSubSessions.LOCATION.startsWith("http")) {
                    txtSubSessionRoomLabel.setVisibility(View.GONE);
                    txtSubSessionRoom.setText(getMessage(getContext(), "App_Room_Location"));
                } else
                    txtSubSessionRoom.setText(mEventSubSessions.LOCATION);

                // The listener is set or cleared on every run because this method reruns on login
                // and logout and the same TextView is reused. An empty location therefore must not
                // keep an earlier click handler.
                if (CommonFunctions.HasValue(mEventSubSessions.LOCATION))
                    txtSubSessionRoom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (CommonFunctions.HasValue(mEventSubSessions.LOCATION) && mEventSubSessions.LOCATION.startsWith("http"))
                                openURLInWebView(mEventSubSessions.LOCATION);
                            else
                                ShowFloorMapID("" + mEventSubSessions.LOCATION, mEventSubSessions.FLOORMAP_NUMBER, true);
                        }
                    });
                else
                    txtSubSessionRoom.setOnClickListener(null);

                txtSubSessionDate.setText(getBeginEndDateTime(mEventSubSessions.BEGIN_DATE_TIME, mEventSubSessions.END_DATE_TIME));
                // Each section builder clears its own container before adding rows, so running
                // these again does not duplicate content.
                AddSessions();
                AddSpeakers();
                SetAbsview();
                // handouts is a field defined outside this class; the same list decides below
                // whether the handout icon is shown.
                handouts = ReadHandout(subSession, "P");
                // Errors while toggling the icon are swallowed here, so they cannot skip the outer
                // catch's logging path or the scroll restore.
                try {

                    if (handouts != null && handouts.size() > 0 && imgHandOut != null)
                        imgHandOut.setVisibility(View.VISIBLE);
                    else if (imgHandOut != null)
                        imgHandOut.setVisibility(View.GONE);


                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every rebuild, including refreshes after login or logout, using the offsets
        // saved in onDestroyView (0, 0 on first show).
        scrollTo(ScrollX, ScrollY, scrollView);
    }


    /**
     * Lists the parent session(s) this sub-session belongs to, each with title, time and a
     * clickable location. If the query returns null or an empty list, the container is left
     * cleared and nothing is added.
     */
    private void AddSessions() {
        LinearLayout LLSessions = (LinearLayout) getView().findViewById(R.id.LLMainSessions);
        LLSessions.removeAllViews();
        List<EventSessions> eventSessionList = new ArrayList<EventSessions>();
        EventSubSessionDB parser = new EventSubSessionDB(getContext());
        eventSessionList = parser
                .FetchSession(subSession, session);
        if (eventSessionList != null && eventSessionList.size() > 0) {
            LLSessions.setVisibility(View.VISIBLE);

            LinearLayout subtitleView = getSubTitleView(getMessage(getContext(), "APP_Main_Session"));

            for (EventSessions session : eventSessionList) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.speaker_session_item, null);

                TextView txtName = (TextView) mView.findViewById(R.id.txtListTitle);
                txtName.setText(session.TITLE);
                txtName.setTypeface(null, Typeface.BOLD);

                TextView txtRooms = (TextView) mView.findViewById(R.id.txtRooms);

                txtRooms.setText(getMessage(getContext(), "APP_Rooms"));
                txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 1);


                LinearLayout llSessionDetail = (LinearLayout) mView.findViewById(R.id.llSessionDetail);
                // Each row's detail area and location view carry their own session in a tag. The
                // click handler reads the tag instead of the loop variable, so every row opens its
                // own location.
                llSessionDetail.setTag(session.SESSION);

                TextView txtDisc = (TextView) mView.findViewById(R.id.txtDisc);
                txtDisc.setText(getBeginEndDateTime(session.BEGIN_DATE_TIME, session.END_DATE_TIME));
                txtDisc.setTextColor(brandcolor);

                int fontsize = isTablet ? Constants.TabletFontSize : Constants.FontSize;
                --fontsize;

                txtDisc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);

                mView.findViewById(R.id.verticalLine).setVisibility(View.VISIBLE);

                mView.findViewById(R.id.llRooms).setVisibility(View.VISIBLE);
                TextView txtLocation = (TextView) mView.findViewById(R.id.txtLocation);
                txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 2);
                txtRooms.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 1);

                txtLocation.setTag(session);
                if (CommonFunctions.HasValue(session.LOCATION) && session.LOCATION.startsWith("http")) {
                    txtRooms.setVisibility(View.GONE);
                    txtLocation.setText(getMessage(getContext(), "App_Room_Location"));
                } else
                    txtLocation.setText(session.LOCATION);
                if (CommonFunctions.HasValue(session.LOCATION))
                    txtLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventSessions mViews = (EventSessions) arg0.getTag();
                            // Same link-or-floor-map rule as for the sub-session room, but using
                            // the parent session's FLOORPLAN_NUMBER field.
                            if (CommonFunctions.HasValue(mViews.LOCATION) && mViews.LOCATION.startsWith("http"))
                                openURLInWebView(mViews.LOCATION);
                            else
                                ShowFloorMapID("" + mViews.LOCATION, mViews.FLOORPLAN_NUMBER, true);
                        }
                    });
                else
                    txtLocation.setOnClickListener(null);

                mView.findViewById(R.id.imageView1).setVisibility(View.GONE);
                subtitleView.addView(mView);
                subtitleView.addView(addVerticleLine());


            }
            // The section title view collects all rows and is added to the container once, after
            // the loop.
            LLSessions.addView(subtitleView);
        }

        // The database helper is closed only after the rows are built; an exception earlier in the
        // method skips this close.
        parser.close();
    }

    /**
     * Builds the speaker list for the sub-session. Each row shows the name in bold and, if
     * present, the speaker type in the brand colour one size smaller. A tap opens that speaker's
     * detail view.
     */
    private void AddSpeakers() {
        try {

            LinearLayout LLSubSessions = (LinearLayout) getView().findViewById(R.id.LLSubSessions);
            LLSubSessions.removeAllViews();
            EventSubSessionSpeakerListDB subSessionsSpeaker = new EventSubSessionSpeakerListDB(getContext());
            List<EventSpeakers> subSessionSpeakerList = subSessionsSpeaker.FetchSpeaker(session, subSession);
            subSessionsSpeaker.close();
            // A null list or any other exception here is caught and ignored, leaving the speaker
            // section empty because it was already cleared above.
            if (subSessionSpeakerList.size() > 0) {
                LLSubSessions.setVisibility(View.VISIBLE);
                LinearLayout subtitleView = getSubTitleView(getMessage(getContext(), "APP_SS_Spk_colon"));
                for (EventSpeakers speaker : subSessionSpeakerList) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.speaker_session_item, null);

                    TextView txtSpeakerName = (TextView) mView.findViewById(R.id.txtListTitle);
                    txtSpeakerName.setText(speaker.FULL_NAME);
                    txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
                    txtSpeakerName.setTypeface(null, Typeface.BOLD);
                    TextView txtDisc = (TextView) mView.findViewById(R.id.txtDisc);
                    if (CommonFunctions.HasValue(speaker.SPEAKER_TYPE)) {
                        txtDisc.setText(CommonFunctions.HasValue(speaker.SPEAKER_TYPE) ? speaker.SPEAKER_TYPE : "");

                        txtDisc.setTextColor(brandcolor);

                        int fontsize = isTablet ? Constants.TabletFontSize : Constants.FontSize;
                        --fontsize;

                        // Without a unit argument setTextSize uses scaled pixels, so this matches
                        // the COMPLEX_UNIT_SP sizes set elsewhere.
                        txtDisc.setTextSize(fontsize);

                        txtDisc.setVisibility(View.VISIBLE);
                    } else
                        txtDisc.setVisibility(View.GONE);


                    // The speaker ID goes in the row's tag and is read back as a string on click,
                    // so each row opens its own speaker even though one listener class is used.
                    mView.setTag(speaker.ID);
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDetailView(new EventSpeakerDetail().newInstance(v.getTag().toString()),
                                    getMessage(getContext(), "APP_Details"), true);
                        }
                    });

                    subtitleView.addView(mView);
                    subtitleView.addView(addVerticleLine());


                }
                LLSubSessions.addView(subtitleView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decides whether the abstract may be shown, from the parent session's registration flags and
     * the login state. It then fills the description area either as two tabs or as a single titled
     * block.
     */
    void SetAbsview() {

        EventSessionDB sessionDB = new EventSessionDB(getContext());
        EventSessions session = sessionDB.FetchSession(this.session);
        sessionDB.close();
        showAbstract = false;
        // For example, REG_REQUIRED true with REG_REQUIRED_SES false shows the abstract only to a
        // logged-in user registered in the event. If both flags are true, the session must also be
        // in that user's list. REG_REQUIRED false with REG_REQUIRED_SES true never shows it.
        if (!session.REG_REQUIRED && !session.REG_REQUIRED_SES) {
            showAbstract = true;
        } else {
            if (session.REG_REQUIRED && !session.REG_REQUIRED_SES && isREGInEvent() && CommonFunctions.HasValue(GetUserID()))
                showAbstract = true;
            else if (session.REG_REQUIRED && session.REG_REQUIRED_SES && isREGInEvent() && (session.isInMySession) && CommonFunctions.HasValue(GetUserID()))
                showAbstract = true;
        }
        ViewGroup tabGroup = (ViewGroup) getView().findViewById(R.id.llTabDesc);
        // Both containers are cleared first because this runs again after login, logout and every
        // performOncreate.
        tabGroup.removeAllViews();

        LinearLayout LLDescription = (LinearLayout) getView().findViewById(R.id.LLDescription);
        LLDescription.removeAllViews();

        // Tabs appear only when both texts exist and the abstract is allowed. OnTabClick then
        // fills LLDescription for the chosen tab.
        if (CommonFunctions.HasValue(mEventSubSessions.DESCRIPTION) && CommonFunctions.HasValue(mEventSubSessions.ABSTRACT) && showAbstract) {
            getView().findViewById(R.id.llTabDesc).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.LLDescription).setVisibility(View.VISIBLE);
            AddTab(R.id.llTabDesc, getMessage(getContext(), "APP_Description"), true);
            AddTab(R.id.llTabDesc, getMessage(getContext(), "APP_Abstract"), false);
        } else {
            getView().findViewById(R.id.llTabDesc).setVisibility(View.GONE);
            LLDescription.setVisibility(View.VISIBLE);
            LinearLayout detail = new LinearLayout(getContext());
            int padding = CommonFunctions.convertDpToPixel(5, getContext());
            detail.setPadding(padding, padding / 2, padding, padding / 2);
            TextView txtDesc = null;
            LinearLayout llItem = null;
            // The description takes priority. The abstract is shown in a single block only when
            // there is no description and showAbstract is true. With neither, the cleared
            // container stays empty.
            if (CommonFunctions.HasValue(mEventSubSessions.DESCRIPTION)) {
                llItem = getSubTitleView(getMessage(getContext(), "APP_Desc_colon"));
                txtDesc = GetTextView(mEventSubSessions.DESCRIPTION);

            } else if (CommonFunctions.HasValue(mEventSubSessions.ABSTRACT) && showAbstract) {
                llItem = getSubTitleView(getMessage(getContext(), "APP_Abstract_colon"));
                txtDesc = GetTextView(mEventSubSessions.ABSTRACT);
            }
            if (txtDesc != null) {
                txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
                detail.addView(txtDesc);
                llItem.addView(detail);
                LLDescription.addView(llItem);
            }
        }
    }

    /**
     * Builds a full-width, padded body text view. The text is parsed as HTML with MyTagHandler for
     * tags the standard parser leaves to a handler.
     */
    TextView GetTextView(String text) {
        TextView txtDesc = new TextView(getContext());
        txtDesc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = CommonFunctions.convertDpToPixel(10, getContext());
        txtDesc.setPadding(padding, padding, padding, padding);
        txtDesc.setText(Html.fromHtml(text, null, new MyTagHandler()));
        setTextColor(txtDesc, R.color.textColor);
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);

        return txtDesc;
    }

    @Override
    public void OnTabClick(int Tab) {
        if (getView() != null) {
            LinearLayout LLDescription = (LinearLayout) getView().findViewById(R.id.LLDescription);

            LinearLayout detail = new LinearLayout(getContext());
            int padding = CommonFunctions.convertDpToPixel(5, getContext());
            detail.setPadding(padding, padding / 2, padding, padding / 2);


            LLDescription.removeAllViews();
            switch (Tab) {
                case 0:
                    // Unlike SetAbsview, this assigns the txtDesc field, so it holds the most
                    // recently shown tab text.
                    txtDesc = GetTextView(mEventSubSessions.DESCRIPTION);
                    txtDesc.setMovementMethod(LinkMovementMethod.getInstance());

                    detail.addView(txtDesc);
                    LLDescription.addView(detail);
                    break;
                case 1:
                    txtDesc = GetTextView(mEventSubSessions.ABSTRACT);
                    txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
                    detail.addView(txtDesc);
                    LLDescription.addView(detail);
                    break;
            }
        }
    }

    @Override
    public void PerformLogin() {
        if (detail != null)
            detail.PerformLogin();
        performOncreate();
        if (session != null)
            SetAbsview();
        super.PerformLogin();
    }

    @Override
    public void PerformLogout() {
        if (detail != null)
            detail.PerformLogout();
        performOncreate();
        if (session != null)
            SetAbsview();
        super.PerformLogout();
    }

    @Override
    public boolean isInvalidHandout(Handout handout) {
        EventSessionDB sessionDB = new EventSessionDB(getContext());
        EventSessions session = sessionDB.FetchSession(this.session);
        sessionDB.close();
        return handout.REG_REQUIRED_SES && !session.isInMySession;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scrollView == null && getView() != null)
            scrollView = (ScrollView) getView().findViewById(R.id.scrollView1);

        ScrollX = scrollView.getScrollX();
        ScrollY = scrollView.getScrollY();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScrollX = 0;
        ScrollY = 0;
    }
}
