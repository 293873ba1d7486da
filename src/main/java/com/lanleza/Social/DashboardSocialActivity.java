/*
 * Shows the social feed list. The screen first asks GetSmartSync for module sync dates, and
 * startMore checks the SOCIAL dates against the last sync date stored in preferences under the
 * GetSocial key. Depending on that check it either binds the rows already stored by
 * SocialDetailParser, or first downloads GetSocial into that table. Both paths end in
 * startDrawingSocial, which records the new sync date after a successful download and binds the
 * local rows. Item clicks open an RSS list, a web page or a Twitter feed, with tablets using
 * dialog fragments and phones using detail fragments.
 */
package com.lanleza.Social;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.ShowWebViewActivity;
import com.lanleza.bean.SocialDetail;
import com.lanleza.parser.GetSynkDate;
import com.lanleza.parser.SocialDetailParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.ListDetailView;
import com.lanleza.utility.MainFragment;
import com.lanleza.utility.TwitterFeeds;

public class DashboardSocialActivity extends ListDetailView {

    /**
     * The last detail fragment opened on a phone, kept so the web-view path can dismiss it before
     * opening a new one.
     */
    private MainFragment show;
    private SocialDetail socialItem;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        trackView("Social");
        initializeViewsAndSetListeners();
        ShowMenuButton();
        super.onViewCreated(view, savedInstanceState);
    }

    public void initializeViewsAndSetListeners() {
        fromModule = 6;
        ExecuteEvent();
    }

    private void ExecuteEvent() {
        WSResponce WS = new WSResponce(getContext());
        // startMore runs when the sync-date response arrives.
        WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "", startMore, WSResponce.METHOD_POST);
        String params = CommonFunctions.getSmartSyncParam("");
        String requestBody = CommonFunctions.getRequestBody(this.getString(R.string.GetSmartSync), "", params);
        wreqL.AddParameters("request body", requestBody);
        wreqL.SetUploadJsonResponce(true);
        WS.AddRequest(wreqL);
        WS.Start();
    }

    private RunnableResponce startMore = new RunnableResponce() {

        @Override
        public void run() {
            try {
                String date = "";
                String reDownloadDate = "";
                // An empty response leaves both dates empty, so fromlocal stays false and the feed
                // is downloaded again.
                if (CommonFunctions.HasValue(Response)) {
                    GetSynkDate obj = new GetSynkDate(Response);
                    date = obj.GetDate("SOCIAL");
                    reDownloadDate = obj.GetReDownloadDate("SOCIAL");
                }
                String LastDate = getFromPref(getResourceString(R.string.GetSocial, DashboardSocialActivity.this));
                boolean fromlocal = false;

                // Local data is used only when both dates exist and compareDate(LastDate, date) is
                // positive; with no stored date, fromlocal stays false.
                if (CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(date))
                    if (CommonFunctions.compareDate(LastDate, date) > 0)
                        fromlocal = true;
                    else
                        fromlocal = false;

                boolean shouldReDownload = false;

                // A re-download is forced when both dates exist and compareDate(LastDate,
                // reDownloadDate) is negative, even if fromlocal is true.
                if (CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(reDownloadDate))
                    if (CommonFunctions.compareDate(LastDate, reDownloadDate) < 0)
                        shouldReDownload = true;
                    else
                        shouldReDownload = false;

                // The local path runs the drawing callback directly, binding the rows already
                // stored without a request.
                if (fromlocal && CommonFunctions.HasValue(LastDate) && !shouldReDownload) {
                    startDrawingSocial.run();
                } else {
                    // When the re-download date compares later than the sync date, the re-download
                    // date becomes the date that is saved.
                    if (CommonFunctions.HasValue(date) && CommonFunctions.HasValue(reDownloadDate) && CommonFunctions.compareDate(date, reDownloadDate) < 0)
                        date = reDownloadDate;
                    // The date rides on the callback's object so startDrawingSocial can store it
                    // as the new LastDate after the download.
                    startDrawingSocial.object = date;
                    getFromSrever();
                }

            } catch (Exception e) {

            }
        }
    };

    private void getFromSrever() {
        SocialDetailParser sp = new SocialDetailParser(getContext());
        sp.DeleteAllBeforeInsert = true;
        WSResponce WS = new WSResponce(getContext());
        WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawingSocial, WSResponce.METHOD_POST);
        // GetSocial is requested with empty parameters; the parser passed to the request as its
        // database object receives the result.
        String requestBody = CommonFunctions.getRequestBody(this.getString(R.string.GetSocial), "", "");
        wreqL.AddParameters("request body", requestBody);
        wreqL.SetUploadJsonResponce(true);
        wreqL.SetdatabaseObj(sp);
        WS.AddRequest(wreqL);
        WS.Start();
    }

    private RunnableResponce startDrawingSocial = new RunnableResponce() {

        @Override
        public void run() {
            // The date is saved only on success with a String object, so a failed download keeps
            // the old LastDate and the next visit downloads again.
            if (isSuccess && object != null && object instanceof String)
                SaveToPref(getResourceString(R.string.GetSocial, DashboardSocialActivity.this), object.toString());
            SocialDetailParser sp = new SocialDetailParser(getContext());
            // Binds whatever the local table holds, whether the download succeeded or not.
            Bind(sp.Fetch());
            sp.close();
        }
    };

    @Override
    public void OnListItemClick(Object o) {
        socialItem = (SocialDetail) o;
        if (isTablet) {
            // RSS_COUNT is compared as a string; any value other than "0" opens the RSS entry list
            // for the item.
            if (!socialItem.RSS_COUNT.equals("0"))
                showDialogFragment(6, (SocialDetail) o, null, Header);
            else {
                // Items without RSS open MEDIA_URL through dialog code 12 when it is a valid URL,
                // otherwise through code 6.
                if (isValidURL(socialItem.MEDIA_URL))
                    showDialogFragment(12, null, socialItem.MEDIA_URL, Header);
                else
                    showDialogFragment(6, null, socialItem.MEDIA_URL, Header);
            }
        } else {
            if (!socialItem.RSS_COUNT.equals("0")) {
                show = new SocialItemDetailActivity().newInstance(socialItem);
                show.Header = Header;
                LoadDetailFragment(show);
            } else if (isValidURL(socialItem.MEDIA_URL)) {
                // The previous detail fragment is dismissed before the web view replaces it.
                if (show != null)
                    show.dismiss();
                show = new ShowWebViewActivity().newInstance(socialItem.MEDIA_URL, Header, socialItem.MEDIA_ID);
                LoadDetailFragment(show);
                trackView("Social Details");
            } else {
                // Items with no RSS count and no valid URL pass MEDIA_URL to a TwitterFeeds
                // fragment.
                show = new TwitterFeeds().newInstance(socialItem.MEDIA_URL);
                show.Header = Header;
                trackView("Social Details");
                LoadDetailFragment(show);
            }
        }
    }

    @Override
    public Object GetObectClicked(Cursor c) {
        return SocialDetailParser.CursorToObj(c);
    }

    @Override
    public Object GetObjFromID(String ID) {
        SocialDetailParser sp = new SocialDetailParser(getContext());
        // Looks up one row by ID and converts it with the same mapper used for clicked rows.
        Cursor c = sp.FetchFromID(ID);
        sp.close();
        return SocialDetailParser.CursorToObj(c);
    }
}
