/*
 * Entry fragment for the event's game zone. It uses the inherited list view only to show messages.
 * For a logged-in user, a server request 400 ms after view creation writes the game data into
 * GameDB, and the response callback runs Bind; without a user ID, Bind runs at once and starts
 * login. Bind uses the first stored game: it shows a message when registration is needed and
 * missing, or otherwise saves GAME_ID and opens GameZoneHome as the detail view. Back presses go
 * to that detail first and can reopen a fresh GameZoneHome.
 */
package com.lanleza.GameZone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.GameDB;
import com.lanleza.Databases.MainDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;


public class GameList extends BaseEventDetailFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The ads flag is cleared before the base onCreate runs.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        SetListView();

        listview.setBackgroundColor(getResources().getColor(R.color.background) );

        ShowButtons();
        return listview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHeader(Header);
        // The fetch is posted 400 ms later and skipped if the fragment is no longer attached by
        // then.
        if(CommonFunctions.HasValue(GetUserID()))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        GetFromServer();
                }
            }, 400L);
        else
            Bind();
    }

    @Override
    public void ShowButtons() {
        // Back button when there is more than one game or the game zone is not the current module.
        GameDB gdb = new GameDB(getContext());
        // Because && binds tighter than ||, this reads as count > 1 OR (module is not 26 AND
        // context exists). One game inside module 26 gets no back button.
        if (gdb.GetCount() > 1 || BaseActivity.CurrentModule != 26 && getContext() != null)
            ShowBackButtonInBoth();
        gdb.close();
        super.ShowButtons();
    }

    void GetFromServer() {
        GameDB gdb = new GameDB(getContext());
        gdb.DeleteAllBeforeInsert = true;

        WSResponce WS = new WSResponce(getContext());
        // The request reports back through responce, which calls Bind once the data is stored.
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", responce, WSResponce.METHOD_POST);


        String Param = CommonFunctions.getGameParam(GetEventCode());
        String body = CommonFunctions.getRequestBody(getString(R.string.GetGame), "", Param);
        wrSession.AddParameters("request body", body);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(gdb);
        WS.AddRequest(wrSession);
        WS.Start();

    }

    /**
     * Created as a field initializer, so it exists before any GetFromServer call hands it to a
     * request.
     */
    RunnableResponce responce = new RunnableResponce() {
        @Override
        public void run() {
            Bind();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the open detail first, then to the base class.
        if (detail != null)
            detail.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void PerformLogin() {

        super.PerformLogin();
    }

    @Override
    public void goEventBind() {
        // A refetch happens only when a user ID is present; otherwise the base handling alone
        // runs.
        if (CommonFunctions.HasValue(GetUserID()))
            GetFromServer();
        super.goEventBind();
    }

    @Override
    public void goNxt() {
        GetFromServer();
        super.goNxt();
    }

    @Override
    public void PerformLogout() {
        // Restores the tab bar, hides search, shows the login-required message and drops the
        // detail stack before the base logout.
        HomeScreen.LLTabList.setVisibility(View.VISIBLE);
        listview.ShowHideSearchBar(false);
        listview.SetNoItemMessage(getMessage(getContext(), "ConnectLoginRequire"));
        ClearStack();
        detail = null;
        setHeader(Header);
        getHomeInstance().ResetButtonExceptMenu();
        super.PerformLogout();
    }


    private void Bind() {
        if (!CommonFunctions.HasValue( GetUserID())) {
            // Login starts for a result, while the list shows the login-required message behind
            // it.
            startLoginActivityForResult();

            listview.ShowHideSearchBar(false);
            listview.SetNoItemMessage(getMessage(getContext(), "ConnectLoginRequire"));
        } else {
            GameDB gdb = new GameDB(getContext());
            int rec = gdb.GetCount();
            if (rec == 0) {
                // With a search term this shows "APP_No_Result" and keeps the search bar; without
                // one it shows "GameNotActive" and hides it.
                listview.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "GameNotActive"));
                listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
            } else {
                // Only the first row is read, so with several games the first one returned decides
                // what is shown.
                Cursor c = gdb.Search("");
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    if (MainDB.getBoolean(c, "REG_REQUIRED") && !isREGInEvent()) {
                        listview.ShowHideSearchBar(false);
                        listview.SetNoItemMessage(getMessage(getContext(), "NotRegInSession"));
                    } else {
                        AppSharedPref.putString("GAME_ID",MainDB.getString(c, "GAME_ID"));
                        GoDetail(false);
                    }
                } else {
                    listview.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "GameNotActive"));
                    listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
                }
                // The cursor is deactivated before the database is closed.
                gdb.cursorDeactivate(  c);
            }
            gdb.close();
        }
    }

    void GoDetail(boolean PerformBack) {


        // Each call builds a new GameZoneHome that carries this fragment's header.
        GameZoneHome detail = new GameZoneHome();
        detail.Header = Header;
        ShowDetailView(detail, detail.Header);
    }

    @Override
    public void performOncreate() {
    }


    @Override
    public boolean performBack() {
        boolean suc;
        // If the detail cannot go back but has its own nested detail, the stack is cleared and a
        // fresh GameZoneHome opens, counted as handled. If the detail did go back, the base
        // performBack also runs. With no detail, the base class decides.
        if (detail != null) {
            suc = detail.performBack();
            if (!suc&&detail.detail!=null) {
                ClearStack();
                getHomeInstance().ResetButtonExceptMenu();
                detail.detail=null;
                GoDetail(true);
                suc=true;
            }
            else if (suc)//TODO:CHECK it is requires or not
                super.performBack();
        }
        else
            suc = super.performBack();


        return suc;
    }
}
