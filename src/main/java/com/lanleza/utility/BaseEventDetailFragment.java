/*
 * Base fragment for event screens: it syncs an event's data with the server, keeps the toolbar
 * (refresh, floor map, registration badge, back or menu, ads) in step with the current screen, and
 * opens floor maps and handouts. GetInfo posts a smart-sync request; startSynk compares each
 * table's server date with the locally saved one through AddWsReq and queues one request per stale
 * table, each with its own RunnableResponce that saves the new date on success, and runGonxt is
 * set as the batch's completion runnable. startSynk.object carries the refresh flag that AddWsReq
 * reads. Handout actions share the handouts list and Position, so Position must be set before
 * PerformOpenHandout, openFile or the download callbacks run.
 */
package com.lanleza.utility;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventSessionDB;
import com.lanleza.Databases.EventSponsorDB;
import com.lanleza.Databases.EventSubSessionDB;
import com.lanleza.Databases.EventSubSessionSpeakerListDB;
import com.lanleza.Databases.EventsDB;
import com.lanleza.Databases.ExhibitorDB;
import com.lanleza.Databases.FloorMapDB;
import com.lanleza.Databases.HandOutDB;
import com.lanleza.Databases.MappingDB;
import com.lanleza.Databases.MyExhibitorDB;
import com.lanleza.Databases.MyPersonalSessionDB;
import com.lanleza.Databases.MySessionDB;
import com.lanleza.Databases.NotesDB;
import com.lanleza.Databases.SpeakersDB;
import com.lanleza.Events.AttendeesActivity;
import com.lanleza.Events.EventInfoActivity;
import com.lanleza.Events.EventMoreActivity;
import com.lanleza.Events.EventSessionActivity;
import com.lanleza.Events.EventSessionDetailActivity;
import com.lanleza.Events.EventSpeakerDetail;
import com.lanleza.Events.EventSubSessionDetailActivity;
import com.lanleza.Events.EventTrackActivity;
import com.lanleza.Events.ExhibitorDetail;
import com.lanleza.Events.ExhibitorsListActivity;
import com.lanleza.Events.FloorMap;
import com.lanleza.Events.ShowQRCode;
import com.lanleza.Events.SpeakersListActivity;
import com.lanleza.Events.SponsorListActivity;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.DownloadTask;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.TabStacker.TabStacker;
import com.lanleza.bean.FloorMapListItem;
import com.lanleza.bean.Handout;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.parser.FloorMapParser;
import com.lanleza.parser.GetSynkDate;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.parser.TrackParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseEventDetailFragment extends BaseTabFragment implements DownloadTask.DownloadTaskListner {
    /**
     * Cached floor map list. showHideFloorButton reloads it on listing screens, and
     * performFloorMapClick fills it only when it is empty. The chooser dialog indexes it by the
     * clicked row, so its order matches the titles shown.
     */
    protected List<FloorMapListItem> listMap = new ArrayList<FloorMapListItem>();
    /**
     * Handouts for the item last passed to performHandOut. Position indexes into this list for
     * every later handout step.
     */
    public List<Handout> handouts = new ArrayList<Handout>();
    /**
     * Index into handouts of the handout being opened. performHandOut sets it to 0 when there is
     * one handout, or to the tapped row in the chooser.
     */
    public int Position;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * ads runnable runs on that thread.
     */
    private Handler addHandler = new Handler();
    /**
     * Set by PerformLogin so that runGonxt also refreshes the registration badge once the login
     * batch ends. startSynk clears it.
     */
    public boolean fromLogin = false;
    /**
     * True while a user-requested refresh runs with a foreground progress bar. runGonxt calls
     * goNxt when it is set and then clears it.
     */
    public boolean isDownloading = false;
    /**
     * Copied from runGonxt.object at the end of a sync. True means at least one table had newer
     * server data, and it selects the red refresh drawable.
     */
    public boolean ShowRedIcon = false;
    /**
     * Chosen by showHideAds: flipEventAdd inside an event, flipAdd outside one. It stays null
     * until then, which is why hideAds checks it.
     */
    private CustomViewFlipper viewFlipperAds;

    @Override
    public void ShowButtons() {
        // In the 50/50 layout the detail title is tagged with the current Header before the detail
        // header is rebuilt.
        if (is5050View) {
            TextView title = (TextView) HomeScreen.LLTabDetail.findViewById(R.id.tvTitle);
            if (title != null) title.setTag(Header);
            Set5050ViewDetailHeader();
        }
        // On phones, entering a detail view clears the remembered selection (LastID and lastid),
        // except on the attendees screen, which keeps it.
        if (!isTablet && inDetail()) {
            if (!(this instanceof AttendeesActivity)) {
                LastID = "";
                lastid = -1;
            }
        }
        // Event toolbar state is refreshed before the base class shows its own buttons.
        toggleEventButtons();
        super.ShowButtons();
    }

    public void toggleEventButtons() {
        // Each helper reads the current screen type and sign-in state, so calling this after
        // navigation or login brings every toolbar element up to date in one pass.
        showHideRefreshButton();
        showHideBadgeIcon();
        showHideFloorButton();
        showHideAds();
        // More than one fragment on the current tab, or the home screen asking for back, shows the
        // back button; otherwise the menu button. For example, a list with one pushed detail gives
        // a size of 2 and shows back.
        if (getHomeInstance().mTabStacker.getCurrentTabSize() > 1 || getHomeInstance().shouldShowBackButton()) {
            getHomeInstance().ShowBackButton();
        } else {
            getHomeInstance().ShowMenuButton();
        }
    }

    @Override
    public void performOncreate() {

    }

    public NewEventInfo getEventInfo() {
        // With no event code this returns an empty NewEventInfo; otherwise it returns whatever the
        // parser finds for the code, and the parser is closed after the lookup.
        NewEventInfo event = new NewEventInfo();
        if (CommonFunctions.HasValue(GetEventCode())) {
            NewEventInfoParser eventInfoParser = new NewEventInfoParser(getContext());
            event = eventInfoParser.getEventFromMeetingCode(GetEventCode());
            eventInfoParser.close();
        }
        return event;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Toolbar state is rebuilt before the base resume logic, so returning to the screen
        // restores its buttons.
        toggleEventButtons();
        super.onResume();
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // Coming back to this fragment re-enables the ads flag and rebuilds the toolbar, which can
        // restart ads hidden by the screen that was on top.
        if (presentReason == TabStacker.PresentReason.BACK) {
            AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
            toggleEventButtons();
        }
    }

    @Override
    protected void StartAds() {
        if (AppSharedPref.getShowAdds()) {
            // Removing any pending post first means repeated StartAds calls leave at most one
            // queued ads run.
            addHandler.removeCallbacks(ads);
            addHandler.post(ads);
        }
    }

    public void hideAds() {
        // Cancels the queued ads run, stops the current ad and hides the flipper. Any exception
        // here is swallowed, so hiding never interrupts the caller.
        try {
            addHandler.removeCallbacks(ads);
            stopAdd();
            if (viewFlipperAds != null) {
                viewFlipperAds.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void ShowDetailView(MainFragment mf, String Header) {
        super.ShowDetailView(mf, Header);
    }

    @Override
    public void ShowDetailView(MainFragment mf, String Header, boolean showBack) {
        super.ShowDetailView(mf, Header, showBack);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void OnTabClick(int Tab) {

    }

    /**
     * Posted by StartAds. The flag is checked again when the runnable runs because it can change
     * between post and run. With an event code the event-scoped overload also passes SubModule and
     * SubCode.
     */
    Runnable ads = new Runnable() {

        @Override
        public void run() {
            if (AppSharedPref.getShowAdds()) {
                if (CommonFunctions.HasValue(GetEventCode())) {
                    ShowAds(viewFlipperAds, GetEventCode(), SubModule, SubCode);
                } else {
                    ShowAds(viewFlipperAds, SubCode);
                }
            }
        }
    };

    /**
     * Resolves the map to show: MAP when it has a value, otherwise the id looked up from Map_Code
     * in FloorMapDB. The first parsed map whose IMAGE_MAP_ID matches opens in FloorMap with
     * request code 2022. With no match, the chooser in performFloorMapClick is used and still
     * receives Map_Code.
     */
    public void ShowFloorMapID(String Map_Code, final String MAP, final boolean fromSession) {
        FloorMapParser parser = new FloorMapParser(getContext());
        List<FloorMapListItem> listItem = new ArrayList<FloorMapListItem>();
        listItem = parser.GetList();
        parser.close();

        String Map_Id = MAP;
        FloorMapDB mDb = new FloorMapDB(getContext());
        if (!CommonFunctions.HasValue(Map_Id)) {
            Map_Id = mDb.FetchMap_IDFromMap_Code(Map_Code);
        }
        mDb.close();
        boolean found = false;
        for (FloorMapListItem floorMapListItem : listItem) {
            if (floorMapListItem.IMAGE_MAP_ID.equals(Map_Id)) {
                found = true;
                Intent intent = new Intent(getContext(), FloorMap.class);
                intent.putExtra("Map", floorMapListItem);
                intent.putExtra("Map_Code", Map_Code);
                intent.putExtra("fromSession", fromSession);
                startActivityForResult(intent, 2022);
                break;
            }
        }
        if (!found) {
            performFloorMapClick(fromSession, Map_Code);
        }
    }

    /**
     * Convenience overload that sends an empty map code to the FloorMap screen.
     */
    protected void performFloorMapClick(final boolean fromSession) {
        performFloorMapClick(fromSession, "");
    }

    /**
     * The list is loaded only when empty, so an earlier load is reused. With more than one map a
     * dialog lists their titles; with exactly one it opens directly; with none it alerts. For
     * example, three maps show three titles, and tapping the second opens listMap.get(1).
     */
    protected void performFloorMapClick(final boolean fromSession, final String Map_Code) {
        if (listMap.size() < 1) {
            FloorMapParser parser = new FloorMapParser(getContext());
            listMap = parser.GetList();
            parser.close();
        }
        if (listMap.size() > 1) {
            int i = 0;
            String[] Titles = new String[listMap.size()];
            for (FloorMapListItem item : listMap) {
                Titles[i] = item.MAP_TITLE;
                i++;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setItems(Titles, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // The extras match the direct-open path and ShowFloorMapID, so FloorMap gets
                    // the same three keys whichever way it is reached.
                    Intent intent = new Intent(getContext(), FloorMap.class);
                    intent.putExtra("Map", listMap.get(arg1));
                    intent.putExtra("Map_Code", Map_Code);
                    intent.putExtra("fromSession", fromSession);
                    startActivityForResult(intent, 2022);
                }
            });
            dialog.show();
        } else if (listMap.size() > 0) {
            Intent intent = new Intent(getContext(), FloorMap.class);
            intent.putExtra("Map", listMap.get(0));
            intent.putExtra("Map_Code", Map_Code);
            intent.putExtra("fromSession", fromSession);
            startActivityForResult(intent, 2022);
        }
        // Only reached with an empty list, after neither launch branch ran.
        if (listMap.size() < 1) {
            ShowAlert(getMessage(getActivity(), "NoFloorMap"));
        }
    }

    public void AddToOnlineSchedular() {
        // Runs the scheduler handler on the calling thread, using whatever Response, isSuccess and
        // object are currently set on it.
        runSchedular.run();
    }

    public void OpenEvalURL(final String evalUrl) {
        // An empty URL does nothing. Otherwise a SURVEY activity is recorded first, and the URL
        // opens only in onComplete; if the insert fails, nothing opens.
        if (CommonFunctions.HasValue(evalUrl)) {
            getHomeInstance().InsertUserActivity("0", "SURVEY", SubCode, "", new BaseActivity.OnCompletelistner() {

                @Override
                public void onFail() {

                }

                @Override
                public void onComplete() {
                    openURLInWebView(evalUrl);
                }
            });

        }
    }

    /**
     * Handler for adding sessions to the online schedule. Any non-empty RESPONSE value goes to the
     * points animation. Success means the lower-cased value contains "success". When the request
     * succeeded and reported success, my sessions are rebuilt from the server copy. On the session
     * list screen a localized toast reports the result; on other screens object is treated as an
     * evaluation URL.
     */
    public RunnableResponce runSchedular = new RunnableResponce() {
        @Override
        public void run() {
            String Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
            boolean succcess = CommonFunctions.convertStringToLowerCase(Points).contains("success");
            if (CommonFunctions.HasValue(Points)) {
                getHomeInstance().AddPointForAnimation(Points);
            }
            if (isSuccess && succcess) {
                MySessionDB sd = new MySessionDB(getContext());
                sd.MakeMysessionFromServer();
                sd.close();
            }
            if (getCurrentCalss().equals(EventSessionActivity.class.getName())) {
                if (succcess) {
                    String Message = getMessage(getContext(), "scheduleOnlineDone");
                    // A missing localized message falls back to the built-in English text; the
                    // failure branch below does the same.
                    Toast.makeText(getContext(), CommonFunctions.HasValue(Message) ? Message : "Sessions successfully added to Online Schedular.",
                            Toast.LENGTH_LONG).show();
                } else {
                    String Message = getMessage(getContext(), "scheduleOnlineFailed");
                    Toast.makeText(getContext(), CommonFunctions.HasValue(Message) ? Message : "Fail to add Sessions to Online Schedular.",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // Requires object to have been set to the URL before this handler runs.
                OpenEvalURL(object.toString());
            }
        }
    };

    public void GetInfo(Context context, Boolean Refresh) {
        // The refresh flag is stored on the handler before the request is sent, because startSynk
        // and AddWsReq read it when the response arrives. Without network the flag is stored but
        // nothing is sent.
        startSynk.object = Refresh;
        if (CommonFunctions.checkNetworkRechability(context)) {
            WSResponce WS = new WSResponce(context);
            // Smart-sync request for the current event, sent in the background with startSynk as
            // its handler.
            WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "", startSynk, WSResponce.METHOD_POST);
            String params = CommonFunctions.getSmartSyncParam(GetEventCode());
            String requestBody = CommonFunctions.getRequestBody(context.getResources().getString(R.string.GetSmartSync), "", params);
            wreqL.AddParameters("request body", requestBody);
            wreqL.SetUploadJsonResponce(true);
            WS.AddRequest(wreqL);
            WS.StartInBackGround();
        }
    }

    /**
     * Parses the per-table server dates and, only when an event code is set, asks AddWsReq about
     * each of the ten table keys. Any key with newer server data sets ShowRed. Any exception
     * inside stops this sync silently.
     */
    private RunnableResponce startSynk = new RunnableResponce() {
        @Override
        public void run() {
            try {
                GetSynkDate obj = new GetSynkDate(Response);
                boolean ShowRed = false;
                WSResponce ws = new WSResponce(getContext());
                if (CommonFunctions.HasValue(GetEventCode())) {
                    if (AddWsReq("SESSION", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("SUBSESSION", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("SUBSESSIONSPEAKER", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("SPEAKERS", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("SESSIONSPEAKER", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("TRACKS", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("EXHIBITORS", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("EVENT_SPONSORS", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("HANDOUT", obj, ws)) {
                        ShowRed = true;
                    }
                    if (AddWsReq("FLOORPLAN", obj, ws)) {
                        ShowRed = true;
                    }
                    // For a signed-in user: my sessions are queued when none are stored locally or
                    // on refresh; personal sessions only on refresh; exhibitor selections when the
                    // exhibitor table is empty or on refresh.
                    if (CommonFunctions.HasValue(GetUserID())) {
                        MySessionDB sd = new MySessionDB(getContext());
                        int count = sd.GetMySessionCount();
                        sd.close();
                        if (count == 0 || (Boolean) startSynk.object) {
                            ws.AddRequest(AddMySessions());
                        }
                        if ((Boolean) startSynk.object) {
                            ws.AddRequest(AddMyPersonalSessions());
                        }
                        ExhibitorDB ep = new ExhibitorDB(getContext());
                        count = ep.GetCount();
                        ep.close();
                        if (count == 0 || (Boolean) startSynk.object) {
                            ws.AddRequest(DownloadMySelectVisited());
                        }
                    }

                    fromLogin = false;
                    // A background check. runGonxt receives ShowRed. If nothing was queued, no
                    // batch will call it, so it runs now. When updates exist, the update popup is
                    // shown.
                    if (!(Boolean) startSynk.object) {
                        runGonxt.object = ShowRed;
                        if (ws.GetReqCount() < 1) {
                            runGonxt.run();
                        }
                        if (ShowRed)
                            getHomeInstance().ShowEventUpdatePopup();
                    } else {
                        // A user refresh. The red icon is cleared at the end, event info is added
                        // to the batch, and a foreground progress bar with the localized
                        // downloading message is used.
                        runGonxt.object = false;
                        isDownloading = true;
                        ws.AddRequest(AddEventInfo());
                        ws.showCircleProgressBar(true);
                        ws.SetLoadingMessage(replaceAll(getMessage(getContext(), "APP_Downloading_Data")));
                    }
                    // runGonxt is set as the batch's completion runnable, so the sync ends there
                    // whichever requests were queued.
                    ws.SetRunnableResponce(runGonxt);
                    // Refresh batches run in the foreground (Start); other non-empty batches run
                    // in the background. An empty batch starts nothing.
                    if (ws.GetReqCount() > 0 && isDownloading) {
                        ws.Start();
                    } else if (ws.GetReqCount() > 0) {
                        ws.StartInBackGround();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each per-table handler below follows the same rule: only on success, it saves the server
     * date that its builder put in object under the table key. The next AddWsReq compares against
     * that saved date, so a failed download is retried on the next sync.
     */
    RunnableResponce runSession = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SESSION", object.toString());
            }
        }
    };
    RunnableResponce runSubSession = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SUBSESSION", object.toString());
            }
        }
    };
    RunnableResponce runSubSessionSpeakerList = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SUBSESSIONSPEAKER", object.toString());
            }
        }
    };
    RunnableResponce runTrack = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("TRACKS", object.toString());
            }
        }
    };
    RunnableResponce runMapping = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SESSIONSPEAKER", object.toString());
            }
        }
    };
    /**
     * Besides saving the date, a successful handout download rebinds the handout views.
     */
    RunnableResponce runHand = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("HANDOUT", object.toString());
                goHandOutBind();
            }
        }
    };
    RunnableResponce runSpeak = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SPEAKERS", object.toString());
            }
        }
    };
    RunnableResponce runExhib = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("EXHIBITORS", object.toString());
            }
        }
    };
    RunnableResponce runSponsor = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("EVENT_SPONSORS", object.toString());
            }
        }
    };
    /**
     * Map coordinates save under FLOORPLAN, the same key runMap uses, because both requests come
     * from the single FLOORPLAN check.
     */
    RunnableResponce runMapCoordinates = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("FLOORPLAN", object.toString());
            }
        }
    };
    /**
     * After a successful map download, every image path the parser lists is queued for file
     * download, and the download starts only when there is at least one path. Response is then
     * cleared.
     */
    RunnableResponce runMap = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                FloorMapParser parser = new FloorMapParser(getContext());
                List<String> listMap = parser.GetImageList();
                parser.close();
                WSResponce res = new WSResponce(getContext());
                for (String path : listMap) {
                    res.AddDownloadFile(path);
                }
                if (listMap.size() > 0) {
                    res.StartDownloadFiles();
                }
                SaveToPref("FLOORPLAN", object.toString());
                Response = null;
            }
        }
    };

    /**
     * Runs last in every sync batch. It stores the current local time under EVENT in the
     * yyyy-MM-dd'T'HH:mm:ss pattern and paints the refresh icon from object. After login it
     * refreshes the badge, and after a refresh it rebuilds buttons and ads. It hides the popup
     * when there is no update, restarts the update job and clears isDownloading.
     */
    public RunnableResponce runGonxt = new RunnableResponce() {
        @Override
        public void run() {
            ShowRedIcon = (Boolean) object;
            SaveToPref("EVENT", CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", new Date()));
            showHideRedIcon();
            if (fromLogin) {
                showHideBadgeIcon();
            }
            if (isDownloading) {
                goNxt();
            }
            if (!ShowRedIcon) {
                getHomeInstance().HideEventUpdatePopup();
            }
            getHomeInstance().StartEventUpdateJob();
            isDownloading = false;
        }
    };

    /**
     * Handler for the event info request. On success it inserts in update-only mode and marks that
     * the web service was called. In every case it then re-reads the event, records its past flag
     * in EventsDB, stores the IS_REG flag used by isREGInEvent, and rebinds the event view.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {

            if (isSuccess) {
                Constants.IsWSCalled = true;
                NewEventInfoParser eventInfoParser = new NewEventInfoParser(getContext());
                eventInfoParser.SetResponse(Response);
                eventInfoParser.UpdateOnly = true;
                eventInfoParser.InsertRecodsFromResponce();
                eventInfoParser.close();
            }
            NewEventInfo event = getEventInfo();
            EventsDB edb = new EventsDB(getContext());
            edb.Insert(GetEventCode(), event.IS_PAST);
            edb.close();
            if (event != null) {
                AppSharedPref.putBoolean("isREGInEvent", event.IS_REG);
            }
            goEventBind();
        }
    };

    /**
     * Replaces all local exhibitor selections with the server response, then sets the status for
     * every row. It advances the ME_<event>_<user> tag only when the newest row date, with its
     * space turned into T, is later than the stored one (default: the earliest sentinel). With no
     * rows, the tag becomes the current GMT time. Finally it rebinds handouts.
     */
    RunnableResponce downloadSel = new RunnableResponce() {
        @Override
        public void run() {
            if (isSuccess) {
                String Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                if (CommonFunctions.HasValue(Points)) {
                    getHomeInstance().AddPointForAnimation(Points);
                }
                MyExhibitorDB ep = new MyExhibitorDB(getContext());
                ep.SetResponse(Response);
                ep.DeleteAllExb();
                ep.InsertRecodsFromResponce();
                ep.UpdateAllExbStatus();
                int count = ep.GetCount();
                String Tag = "ME_" + GetEventCode() + "_" + GetUserID();
                if (count > 0) {

                    String Old = AppSharedPref.getString(Tag, "1900-01-01T00:00:00");
                    String New = ep.GetMAXDate().replace(" ", "T");

                    if (CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", New).after(CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", Old))) {
                        AppSharedPref.putString(Tag, New);
                    }
                } else {
                    AppSharedPref.putString(Tag, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
                }
                ep.close();
                goHandOutBind();
            }
        }
    };

    /**
     * Same pattern as downloadSel for my sessions under the MS_<event>_<user> tag. Rows that exist
     * also set MyWS_<event>_<user> to true. A failure during the database work is printed and
     * skips the tag update, but sessions are still rebound.
     */
    RunnableResponce mySession = new RunnableResponce() {
        @Override
        public void run() {
            if (isSuccess) {
                String Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                if (CommonFunctions.HasValue(Points)) {
                    getHomeInstance().AddPointForAnimation(Points);
                }
                MySessionDB sd = new MySessionDB(getContext());
                sd.SetResponse(Response);
                try {
                    sd.MySessionDeleteFromServer();
                    sd.InsertRecodsFromResponce();
                    int count = sd.GetCount();
                    String Tag = "MS_" + GetEventCode() + "_" + GetUserID();
                    if (count > 0) {
                        AppSharedPref.putBoolean("MyWS_" + GetEventCode() + "_" + GetUserID(), true);
                        String Old = AppSharedPref.getString(Tag, "1900-01-01T00:00:00");
                        String New = sd.GetMAXDate().replace(" ", "T");
                        if (CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", New).after(CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", Old))) {
                            AppSharedPref.putString(Tag, New);
                        }
                    } else {
                        AppSharedPref.putString(Tag, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sd.close();
                goSessionBind();
            }
        }
    };

    /**
     * Personal sessions are always fully replaced: the table is wiped before the response rows are
     * inserted, and any error is printed before rebinding.
     */
    RunnableResponce myPersonalSession = new RunnableResponce() {
        @Override
        public void run() {
            if (isSuccess) {
                MyPersonalSessionDB sd = new MyPersonalSessionDB(getContext());
                sd.SetResponse(Response);
                try {
                    sd.DeleteAll();
                    sd.InsertRecodsFromResponce();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sd.close();
                goSessionBind();
            }
        }
    };

    RunnableResponce runHandValidation = new RunnableResponce() {
        @Override
        public void run() {
            // An empty response does nothing. ERROR_CODE "0" means the user may open the handout;
            // any other code shows the server's ERROR_MSG.
            if (CommonFunctions.HasValue(Response)) {
                String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
                String ERROR_MSG = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");
                if (ERROR_CODE.equals("0")) {
                    openFile();
                } else {
                    ShowAlert(ERROR_MSG);
                }
            }
        }

    };

    public void goNxt() {
        // Called after a foreground refresh finishes. Ads restart in the event flipper with the
        // current show flag.
        toggleEventButtons();
        ShowAds((CustomViewFlipper) getContext().findViewById(R.id.flipEventAdd), GetEventCode(), SubModule, SubCode,
                AppSharedPref.getShowAdds());
    }

    @Override
    public void PerformLogin() {
        // Only runs while the fragment is attached and an event is open. It queues event info and,
        // for a signed-in user, the three user lists, and runs them in the foreground with
        // runGonxt as completion. fromLogin makes runGonxt refresh the badge.
        if (CommonFunctions.HasValue(GetEventCode()) && isAdded()) {
            WSResponce ws = new WSResponce(getContext());
            fromLogin = true;
            ws.SetRunnableResponce(runGonxt);
            ws.AddRequest(AddEventInfo());
            if (CommonFunctions.HasValue(GetUserID())) {
                ws.AddRequest(AddMySessions());
                ws.AddRequest(AddMyPersonalSessions());
                ws.AddRequest(DownloadMySelectVisited());
            }
            ws.Start();
        }
    }

    @Override
    public void PerformLogout() {
        // After logout, every bound view and the badge are rebuilt from the now signed-out state.
        goEventBind();
        goSessionBind();
        goHandOutBind();
        showHideBadgeIcon();
    }

    // Compares the locally saved sync date of the key with the server's and queues a delta or full download.
    boolean AddWsReq(final String key, GetSynkDate obj, WSResponce ws) {
        // serverUpdatedDate becomes the later of the current server date and the re-download date.
        // For example, when the re-download date is later, it replaces the server date.
        String savedKey = key;
        final String currUpdatedDate = obj.GetDate(key);
        String reDownloadDate = obj.GetReDownloadDate(key);
        String lastUpdatedDate =  getFromPref(savedKey);
        String serverUpdatedDate = currUpdatedDate;
        if(CommonFunctions.HasValue(serverUpdatedDate) && CommonFunctions.HasValue(reDownloadDate)){
            if(CommonFunctions.compareDate(serverUpdatedDate,reDownloadDate) < 0 ){
                serverUpdatedDate = reDownloadDate;
            }
        }
        boolean Download = !lastUpdatedDate.equalsIgnoreCase(serverUpdatedDate);
        // shouldReDownload is true only when both dates exist and the local date is older than the
        // re-download date, meaning the server requires a full replacement even if the user did
        // not ask to refresh.
        boolean shouldReDownload = false;
        if(CommonFunctions.HasValue(lastUpdatedDate) && CommonFunctions.HasValue(reDownloadDate)){
            if(CommonFunctions.compareDate(lastUpdatedDate,reDownloadDate) < 0){
                shouldReDownload = true;
            } else {
                shouldReDownload = false;
            }
        }
        // Download is true when the local date is older than the merged server date, or when
        // either date is missing, which forces a download on first sync.
        if (CommonFunctions.HasValue(lastUpdatedDate) && CommonFunctions.HasValue(serverUpdatedDate)) {
            if (CommonFunctions.HasValue(lastUpdatedDate) && CommonFunctions.HasValue(serverUpdatedDate)) {
                if (CommonFunctions.compareDate(lastUpdatedDate, serverUpdatedDate) < 0) {
                    Download = true;
                } else {
                    Download = false;
                }
            }
        } else {
            Download = true;
        }

        // A request is queued on a user refresh with stale data, or whenever a re-download is
        // required. A background check with only newer data queues nothing and just reports the
        // update.
        if ((Download && (Boolean) startSynk.object) || shouldReDownload) {
            // The local date selects a delta download. A missing local date or a forced
            // re-download gives the sentinel date, which makes each builder request all
            // non-deleted rows and wipe its table first.
            String DeltaDate = CommonFunctions.HasValue(lastUpdatedDate) && !shouldReDownload ? lastUpdatedDate : "1900-01-01";
            // This value becomes the handler's object and is saved on success; it falls back to
            // DeltaDate when the server sent no date.
            String serDate = CommonFunctions.HasValue(serverUpdatedDate) ? serverUpdatedDate : DeltaDate;
            if (key.equals("SESSION")) {
                ws.AddRequest(AddSession(DeltaDate, serDate));
            } else if (key.equals("SESSIONSPEAKER")) {
                ws.AddRequest(AddMapping(DeltaDate, serDate));
            } else if (key.equals("SPEAKERS")) {
                ws.AddRequest(AddSpeaker(DeltaDate, serDate));
            } else if (key.equals("HANDOUT")) {
                ws.AddRequest(AddHandout(DeltaDate, serDate));
            } else if (key.equals("EXHIBITORS")) {
                ws.AddRequest(AddExhibitor(DeltaDate, serDate));
            } else if (key.equals("EVENT_SPONSORS")) {
                ws.AddRequest(AddSponsor(DeltaDate, serDate));
            } else if (key.equals("FLOORPLAN")) {
                // FLOORPLAN queues two requests, maps and their coordinates, both with the same
                // dates.
                ws.AddRequest(AddFloorMap(DeltaDate, serDate));
                ws.AddRequest(AddFloorMapCoordinates(DeltaDate, serDate));
            } else if (key.equals("TRACKS")) {
                ws.AddRequest(AddTrack(DeltaDate, serDate));
            } else if (key.equals("SUBSESSION")) {
                ws.AddRequest(AddSubSession(DeltaDate, serDate));
            } else if (key.equals("SUBSESSIONSPEAKER")) {
                ws.AddRequest(AddSubSessionSpeakerList(DeltaDate, serDate));
            }
        }
        // The return value drives the red icon. It uses the raw server date rather than the merged
        // one, so a key with only a re-download date reports no update.
        return CommonFunctions.HasValue(obj.GetDate(key)) && Download;
    }

    /**
     * Builder pattern shared by the table requests below. The server date goes into the handler's
     * object for saving on success. The sentinel date requests every row with TO_DELETE=0 and sets
     * the table to delete all rows before inserting; any other date requests rows with
     * LAST_UPDATED after it. The database object is attached so the response rows go into that
     * table.
     */
    WSRequest AddSponsor(final String SyncDate, final String time) {
        runSponsor.object = time;
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runSponsor, WSResponce.METHOD_POST);
        EventSponsorDB eDB = new EventSponsorDB(getContext());
        String strSearch = "";
        if (SyncDate.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            eDB.DeleteAllBeforeInsert = true;
        } else {
            strSearch = "LAST_UPDATED>" + SyncDate;
        }
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSponsors, this), strSearch, param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(eDB);
        return wrSession;
    }

    /**
     * Same pattern as AddSponsor for sessions, with the GetSessions request name.
     */
    WSRequest AddSession(final String SyncDate, final String time) {
        runSession.object = time;
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runSession, WSResponce.METHOD_POST);
        EventSessionDB esd = new EventSessionDB(getContext());
        String strSearch = "";
        if (SyncDate.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            esd.DeleteAllBeforeInsert = true;
        } else {
            strSearch = "LAST_UPDATED>" + SyncDate;
        }
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSessions, this), strSearch, param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(esd);
        return wrSession;
    }

    /**
     * Same pattern for sub-sessions. Its handler saves under SUBSESSION.
     */
    WSRequest AddSubSession(final String SyncDate, final String time) {
        runSubSession.object = time;
        WSRequest wrSubSession = new WSRequest(Constants.WSUrl + "/GetData", "", runSubSession, WSResponce.METHOD_POST);
        EventSubSessionDB eSubDB = new EventSubSessionDB(getContext());
        String strSearch = "";
        if (SyncDate.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            eSubDB.DeleteAllBeforeInsert = true;
        } else {
            strSearch = "LAST_UPDATED>" + SyncDate;
        }
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSubSessions, this), strSearch, param);
        wrSubSession.AddParameters("request body", requestBody);
        wrSubSession.SetUploadJsonResponce(true);
        wrSubSession.SetdatabaseObj(eSubDB);
        return wrSubSession;
    }

    /**
     * Same pattern for sub-session speakers, built from the GetSubSpeakers request name.
     */
    WSRequest AddSubSessionSpeakerList(final String SyncDate, final String time) {
        runSubSessionSpeakerList.object = time;
        WSRequest wrSubSession = new WSRequest(Constants.WSUrl + "/GetData", "", runSubSessionSpeakerList, WSResponce.METHOD_POST);
        EventSubSessionSpeakerListDB eSubSpkDB = new EventSubSessionSpeakerListDB(getContext());
        String strSearch = "";
        if (SyncDate.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            eSubSpkDB.DeleteAllBeforeInsert = true;
        } else {
            strSearch = "LAST_UPDATED>" + SyncDate;
        }
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSubSpeakers, this), strSearch, param);
        wrSubSession.AddParameters("request body", requestBody);
        wrSubSession.SetUploadJsonResponce(true);
        wrSubSession.SetdatabaseObj(eSubSpkDB);
        return wrSubSession;
    }

    /**
     * Same pattern for tracks, except that the parameters come from getTrackParam instead of the
     * meeting parameter.
     */
    WSRequest AddTrack(final String SyncDate, final String time) {
        runTrack.object = time;
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runTrack, WSResponce.METHOD_POST);
        TrackParser tp = new TrackParser(getContext());
        String strSearch = "";
        if (SyncDate.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            tp.DeleteAllBeforeInsert = true;
        } else {
            strSearch = "LAST_UPDATED>" + SyncDate;
        }
        String param = CommonFunctions.getTrackParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetTracks, this), strSearch, param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(tp);
        return wrSession;
    }

    /**
     * Same pattern for session-speaker mapping rows. The handler saves under SESSIONSPEAKER.
     */
    WSRequest AddMapping(final String SyncDate, final String time) {
        runMapping.object = time;
        WSRequest wrMap = new WSRequest(Constants.WSUrl + "/GetData", "", runMapping, WSResponce.METHOD_POST);
        MappingDB mDB = new MappingDB(getContext());
        String strSearch = "";
        if (SyncDate.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            mDB.DeleteAllBeforeInsert = true;
        } else {
            strSearch = "LAST_UPDATED>" + SyncDate;
        }
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMapping, this), strSearch, param);
        wrMap.AddParameters("request body", requestBody);
        wrMap.SetUploadJsonResponce(true);
        wrMap.SetdatabaseObj(mDB);
        return wrMap;
    }

    /**
     * Same pattern for speakers. The second WSRequest argument here is the event code followed by
     * EventSpeakers instead of an empty string.
     */
    WSRequest AddSpeaker(final String SyncDate, final String time) {
        runSpeak.object = time;
        WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode() + "EventSpeakers", runSpeak, WSResponce.METHOD_POST);
        SpeakersDB sDB = new SpeakersDB(getContext());
        String strSearch = "";
        if (SyncDate.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            sDB.DeleteAllBeforeInsert = true;
        } else {
            strSearch = "LAST_UPDATED>" + SyncDate;
        }
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSpeakers, this), strSearch, param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(sDB);
        return wrSpeak;
    }

    /**
     * Same pattern for handouts. A successful response also triggers goHandOutBind through
     * runHand.
     */
    WSRequest AddHandout(final String SyncDate, final String time) {
        runHand.object = time;
        WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", "", runHand, WSResponce.METHOD_POST);
        HandOutDB hDB = new HandOutDB(getContext());
        String strSearch = "";
        if (SyncDate.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            hDB.DeleteAllBeforeInsert = true;
        } else {
            strSearch = "LAST_UPDATED>" + SyncDate;
        }
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetHandouts, this), strSearch, param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(hDB);
        return wrSpeak;
    }

    /**
     * On a full download, the user's exhibitor selections and exhibitor notes are also cleared,
     * and for a signed-in user the ME_ tag is reset to the earliest sentinel. The next selection
     * download then starts from scratch.
     */
    WSRequest AddExhibitor(final String Date, final String time) {
        runExhib.object = time;
        WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode() + "ExhibitorsList", runExhib, WSResponce.METHOD_POST);
        ExhibitorDB eDB = new ExhibitorDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            eDB.DeleteAllBeforeInsert = true;
            MyExhibitorDB ep = new MyExhibitorDB(getContext());
            ep.DeleteAllExb();
            ep.close();
            NotesDB notesDB = new NotesDB(getContext());
            notesDB.DeleteAllExhibitors();
            notesDB.close();
            if (CommonFunctions.HasValue(GetUserID())) {
                AppSharedPref.putString("ME_" + GetEventCode() + "_" + GetUserID(), "1900-01-01T00:00:00");
            }
        } else {
            strSearch = "LAST_UPDATED>" + Date;
        }
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetExhibitors, this), strSearch, param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(eDB);
        return wrSpeak;
    }

    /**
     * Floor maps are always fully replaced: the dates are ignored except for storing time, no
     * search filter is sent, and the table is wiped before insert.
     */
    WSRequest AddFloorMap(final String Date, final String time) {
        runMap.object = time;
        FloorMapParser fmd = new FloorMapParser(getContext());
        fmd.DeleteAllBeforeInsert = true;
        WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", "" + GetEventCode(), runMap, WSResponce.METHOD_POST);
        String param = CommonFunctions.getMeetMapParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMap, this), "", param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(fmd);
        return wrSpeak;
    }

    /**
     * Coordinates follow the same full-replacement rule as AddFloorMap, using the coordinate
     * parameter and FloorMapDB.
     */
    WSRequest AddFloorMapCoordinates(final String Date, final String time) {
        runMapCoordinates.object = time;
        FloorMapDB fmd = new FloorMapDB(getContext());
        fmd.DeleteAllBeforeInsert = true;
        WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", "" + GetEventCode(), runMapCoordinates, WSResponce.METHOD_POST);
        String param = CommonFunctions.getMeetMapCoordinateParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMapCoordinates, this), "", param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(fmd);
        return wrSpeak;
    }

    public WSRequest AddEventInfo() {
        // Asks for the non-deleted event with the current code. No database object is attached;
        // startDrawing inserts the rows itself.
        String strSearch = "TO_DELETE=0,MEETING_CODE=" + GetEventCode();
        WSRequest WsReq = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetEvents, this), strSearch, "");
        WsReq.AddParameters("request body", requestBody);
        WsReq.SetUploadJsonResponce(true);
        return WsReq;
    }

    public List<Handout> ReadHandout(String ID, String Type) {
        // Returns the handouts stored for the given id and type; the database is closed before
        // returning.
        HandOutDB parser = new HandOutDB(getContext());
        List<Handout> hand = parser.FromDatabase(ID, Type);
        parser.close();
        return hand;
    }

    public WSRequest AddMySessions() {
        // A missing MS_ tag falls back to the sentinel date, so the first download is full. The
        // local session list goes in the request so the server receives pending local changes.
        String Date = AppSharedPref.getString("MS_" + GetEventCode() + "_" + GetUserID(), "");
        if (!CommonFunctions.HasValue(Date)) {
            Date = "1900-01-01";
        }
        MySessionDB sp = new MySessionDB(getContext());
        String sessionlist = sp.GetSyncSessions();
        sp.close();
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", mySession, WSResponce.METHOD_POST);
        String param = CommonFunctions.getMySessionReqParam(Date, GetEventCode(), sessionlist);
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMySessions, this), "", param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        wsreq.SetNeedStringResponce(true);
        return wsreq;
    }

    public WSRequest AddMyPersonalSessions() {
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", myPersonalSession, WSResponce.METHOD_POST);
        // The fixed sentinel dates always request every personal session, which matches
        // myPersonalSession wiping its table before insert.
        String param = CommonFunctions.getUserSessionParam("1900-01-01", "", "1900-01-01", "", "", "", GetEventCode(), "0", "1", "", "", "", "", "0");
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetPersonalSessions, this), "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        return wrSession;
    }

    public WSRequest DownloadMySelectVisited() {
        // Sends the local selections as XML together with the ME_ date. downloadSel then replaces
        // the local rows with the server's answer.
        String Date = AppSharedPref.getString("ME_" + GetEventCode() + "_" + GetUserID(), "");
        if (!CommonFunctions.HasValue(Date)) {
            Date = "1900-01-01";
        }
        MyExhibitorDB ep = new MyExhibitorDB(getContext());
        String xml = ep.GetXml();
        ep.close();
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", downloadSel, WSResponce.METHOD_POST);
        String param = CommonFunctions.getUserExbParam(xml, Date, GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.InsertUserEXBInfo, this), "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        return wrSession;
    }

    public void GetMySessions() {
        // Foreground download of both session lists without the rest of the sync.
        WSResponce ws = new WSResponce(getContext());
        ws.AddRequest(AddMySessions());
        ws.AddRequest(AddMyPersonalSessions());
        ws.Start();
    }

    public void showHideFloorButton() {
        // On listing screens the list is reloaded every time, and the icon is shown with a click
        // handler when at least one map exists. On a listing screen with no maps the icon's
        // visibility is left as it was.
        if (isEventMainListingScreens()) {
            listMap.clear();
            FloorMapParser parser = new FloorMapParser(getContext());
            listMap = parser.GetList();
            parser.close();
            if (listMap.size() > 0 && getContext() != null) {
                ImageView imgFloorMap = (ImageView) getContext().findViewById(R.id.imgFloorMap);
                imgFloorMap.setVisibility(View.VISIBLE);
                imgFloorMap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        performFloorMapClick(false);
                    }
                });
            }
        } else {
            if (getContext() != null) {
                getContext().findViewById(R.id.imgFloorMap).setVisibility(View.GONE);
            }
        }
    }

    public void showHideRefreshButton() {
        // The refresh button shows only on main listing screens. A click deletes the More cache
        // directory and starts a sync with refresh set to true, which downloads stale tables in
        // the foreground.
        if (getContext() != null) {
            ImageView imgRefresh = (ImageView) getContext().findViewById(R.id.imgRefresh);
            imgRefresh.setVisibility(isEventMainListingScreens() ? View.VISIBLE : View.GONE);
            imgRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    CommonFunctions.deleteDir(CommonFunctions.GetCatcheDir("More", getContext()));
                    GetInfo(getContext(), true);
                }
            });
        }
    }

    private void showHideRedIcon() {
        // Red drawable when the last sync found newer server data, white otherwise.
        if (getContext() != null) {
            if (ShowRedIcon) {
                ((ImageView) getContext().findViewById(R.id.imgRefresh)).setImageResource(R.drawable.refresh_red);
            } else {
                ((ImageView) getContext().findViewById(R.id.imgRefresh)).setImageResource(R.drawable.refresh_white);
            }
        }
    }

    public void showHideBadgeIcon() {
        // The badge appears only on main listing screens for a signed-in user registered in the
        // event.
        if (getContext() != null) {
            TextView txtHeader = (TextView) getContext().findViewById(R.id.txtHeader);
            boolean showBadge = isEventMainListingScreens() && CommonFunctions.HasValue(GetUserID()) && isREGInEvent();
            if (txtHeader != null) {
                txtHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(showBadge ? R.drawable.registered : 0, 0, 0, 0);
            }
            if (showBadge) {
                txtHeader.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final int DRAWABLE_LEFT = 0;
                        // A touch near the left badge drawable opens the QR code screen.
                        if (event.getAction() == MotionEvent.ACTION_DOWN
                                && event.getRawX() <= (txtHeader.getLeft() - txtHeader.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width()) + 200) {
                            startActivity(new Intent(getContext(), ShowQRCode.class));
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                txtHeader.setOnTouchListener(null);
            }
            txtHeader.invalidate();
        }
    }

    public boolean isEventMainListingScreens() {
        // List screens count on tablets, or on phones when no item is selected (empty LastID).
        // Detail screens count only on tablets. For example, a phone speaker list with LastID set
        // returns false.
        return ((this instanceof EventInfoActivity || this instanceof EventSessionActivity
                || this instanceof ExhibitorsListActivity || this instanceof SpeakersListActivity
                || this instanceof EventTrackActivity || this instanceof EventMoreActivity
                || this instanceof SponsorListActivity) && (isTablet || !CommonFunctions.HasValue(LastID)))

                || isTablet && (this instanceof EventSessionDetailActivity
                || this instanceof EventSpeakerDetail || this instanceof ExhibitorDetail
                || this instanceof EventSubSessionDetailActivity)
                ;
    }

    public void showHideAds() {
        // Outside an event, ads show when the flag is on or on a tablet. Inside an event, they
        // need the flag and either a connect module or a main listing screen. Otherwise ads are
        // hidden.
        boolean isEventModule = CommonFunctions.HasValue(GetEventCode());
        if ((!isEventModule && (AppSharedPref.getShowAdds() || isTablet))
                || (isEventModule && AppSharedPref.getShowAdds() && (isConnectModule() || isEventMainListingScreens()))) {
            if (CommonFunctions.HasValue(GetEventCode())) {
                viewFlipperAds = (CustomViewFlipper) getContext().findViewById(R.id.flipEventAdd);
            } else {
                viewFlipperAds = (CustomViewFlipper) getContextBase().findViewById(R.id.flipAdd);
            }
            StartAds();
        } else {
            hideAds();
        }
    }

    /**
     * Rebind hooks, empty here. They are called after session, handout and event data changes and
     * on logout.
     */
    public void goSessionBind() {

    }

    public void goHandOutBind() {

    }

    public void goEventBind() {

    }

    public void hideSessionDetailButtons() {
        // Phones outside a detail view hide the handout and tweet buttons.
        if (!isTablet && !inDetail()) {
            if (getContext() != null) {
                getContext().findViewById(R.id.imgHandOut).setVisibility(View.GONE);
                getContext().findViewById(R.id.imgNewTweet).setVisibility(View.GONE);
            }
        }
    }

    public void performHandOut(String ID, String Type, boolean addlSecurity) {
        // No stored handouts means nothing happens. A single handout opens directly at Position 0;
        // several show a titled chooser whose row sets Position.
        handouts = ReadHandout(ID, Type);
        if (handouts != null && handouts.size() > 0) {
            if (handouts.size() == 1) {
                Position = 0;
                PerformOpenHandout(addlSecurity);
            } else {
                int i = 0;
                final String[] items = new String[handouts.size()];
                for (Handout item : handouts) {
                    items[i++] = item.TITLE;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle(getMessage(getContext(), "APP_Handouts"));
                alert.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Position = which;
                        PerformOpenHandout(addlSecurity);
                    }
                });
                alert.show();
            }
        }
    }

    public void PerformOpenHandout(boolean needAddlSecurity) {
        // The checks run in order and the first match wins: extra security first, then
        // registration without sign-in, then registration without event registration (the cached
        // file is deleted and an alert shown), then isInvalidHandout, and only then openFile.
        Handout h = handouts.get(Position);
        if (h.ADDL_SECURITY && needAddlSecurity) {
            if (!CommonFunctions.HasValue(GetUserID())) {
                startLoginActivityForResult();
            } else {
                // A signed-in user needs server validation; runHandValidation opens the file only
                // when ERROR_CODE is 0.
                WSResponce WS = new WSResponce(getContext());
                WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runHandValidation, WSResponce.METHOD_POST);
                String param = CommonFunctions.getHandoutSecurityReqParam(h.HANDOUT_ID);
                String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.HandoutValidation, this), "", param);
                wrSession.AddParameters("request body", requestBody);
                wrSession.SetUploadJsonResponce(true);
                WS.AddRequest(wrSession);
                WS.Start();
            }
        } else if (h.REG_REQUIRED && !CommonFunctions.HasValue(GetUserID())) {
            startLoginActivityForResult();
        } else if (h.REG_REQUIRED && !isREGInEvent()) {
            File f = CommonFunctions.GetCatcheFilePathWithoutUpdate(GetHandoutFileName(), getContext());
            if (f.exists()) {
                f.delete();
            }
            ShowAlert(getMessage(getContext(), "HandoutNotForYou"));
        } else if (isInvalidHandout(h)) {
            ShowAlert(getMessage(getContext(), "HandoutNotForYou"));
        } else {
            openFile();
        }
    }

    /**
     * Further validation of the handout; by default every handout is treated as invalid.
     */
    public boolean isInvalidHandout(Handout h) {
        return true;
    }

    public void scrollTo(final int scrollX, final int scrollY, final ScrollView scrollView) {
        if (scrollView != null) {
            // Posting delays the scroll until after pending layout work on the view; a null view
            // is ignored.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.scrollTo(scrollX, scrollY);
                }
            });
        }
    }

    void openFile() {
        // A file already in the cache opens immediately. Otherwise it is downloaded to that same
        // path from the current handout's URL, and this fragment receives the download callbacks.
        File f = CommonFunctions.GetCatcheFilePathWithoutUpdate(GetHandoutFileName(), getContext());
        if (f.exists()) {
            openFileInApp();
        } else {
            DownloadTask downloadTask = new DownloadTask(getContext(), f, 0L);
            downloadTask.SetListner(this);
            downloadTask.execute(new String[] { handouts.get(Position).HANDOUT });
        }
    }

    private String GetHandoutFileName() {
        Handout h = handouts.get(Position);
        // Uses the last URL path segment as the cache name, or the title when that segment has
        // both ? and =. For example, a URL ending in doc.pdf gives doc.pdf, while one ending in
        // get?id=5 gives the handout title.
        String fileName = h.HANDOUT.substring(h.HANDOUT.lastIndexOf("/") + 1);
        if (fileName.contains("?") && fileName.contains("=")) {
            fileName = h.TITLE;
        }
        return fileName;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void oncancel() {
    }

    @Override
    public void onCompleted(File f) {
        getHomeInstance().InsertUserActivity(handouts.get(Position).HANDOUT_ID, "HANDOUT", SubCode,
                handouts.get(Position).HANDOUT_TYPE, new BaseActivity.OnCompletelistner() {

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onComplete() {
                        openFileInApp();
                    }
                });
        if (!CommonFunctions.HasValue(GetUserID())) {
            openFile();
        }
    }

    @Override
    public void onError() {
        Toast.makeText(getContext(), getMessage(getContext(), "App_Error_dowloading"), Toast.LENGTH_LONG).show();
    }

    void openFileInApp() {
        // Opens the cached file with a viewer matched by its MIME type. When no app can view it,
        // the handout URL opens in the in-app web view instead. A missing file does nothing.
        File f = CommonFunctions.GetCatcheFilePathWithoutUpdate(GetHandoutFileName(), getContext());
        if (f.exists()) {
            try {
                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setDataAndType(Uri.fromFile(f), CommonFunctions.getMimeType(f.getAbsolutePath()));
                intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentUrl);
            } catch (ActivityNotFoundException e) {
                openURLInWebView(handouts.get(Position).HANDOUT, handouts.get(Position).TITLE);
            }
        }
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {

    }

    @Override
    public LinearLayout GetListParantView() {
        return null;
    }

    @Override
    public LinearLayout GetTabView() {
        return null;
    }

    public void setText(String text, TextView textView) {
        // Empty text hides the TextView itself; the overload below hides a separate container view
        // instead.
        if (CommonFunctions.HasValue(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setText(String text, TextView textView, View view) {
        if (CommonFunctions.HasValue(text)) {
            textView.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
