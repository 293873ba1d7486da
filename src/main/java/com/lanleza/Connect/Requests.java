/*
 * Shows the user's connection requests in a fragment that runs as a dialog, with a Received tab
 * and a Sent tab over one IndexableListView. A tab click, or a search term that differs from the
 * last one ignoring case, calls Rebind. Rebind queries RequestsDB with the current tab and search
 * text and binds the resulting cursor through a ContactAdapter. The adapter calls back into
 * Rebind, so the list reloads after each of its actions. Every rebind ends by starting ads on
 * phones, or by refreshing the request count on a tablet's NewConnectHome list fragment.
 */
package com.lanleza.Connect;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.lanleza.Adapter.ContactAdapter;
import com.lanleza.AppSharedPref;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.R;
import com.lanleza.utility.BaseConnectDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.IndexableListView;
import com.lanleza.utility.SearchListner;

public class Requests extends BaseConnectDetailFragment {
    private IndexableListView list;
    private ContactAdapter adapter;
    private String Search = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are assigned before super.onCreate runs, so they are already set while the
        // base class's onCreate executes.
        ShowAsDialog = true;
        setHeader = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On tablets the dialog window becomes a square whose side is the shorter screen edge; for
        // example, a 1200x1920 screen gives a 1200x1200 window.
        if (CommonFunctions.isTablet(getContext()) && getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setLayout(Math.min(getScreenHeight(), getScreenWidth()), Math
                    .min(getScreenHeight(), getScreenWidth()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (isTablet)
            getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.connect_main, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        // Stores false under the showAdds preference each time the view is created.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Received is the selected tab when CurrentTab is 0 or -1, and Sent only when it is 1.
        AddTab(R.id.LLTab, getMessage(getContext(), "APP_Tab_Received"), CurrentTab == 0 || CurrentTab == -1);
        AddTab(R.id.LLTab, getMessage(getContext(), "APP_Tab_Sent"), CurrentTab == 1);
        list = view.findViewById(R.id.indexList);
        list.SetSearchMessage(getMessage(getContext(), "enterSomething"));
        list.SetSearchHint(getMessage(getContext(), "APP_Search"));
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        list.setVerticalFadingEdgeEnabled(false);
        list.setFastScrollEnabled(true);
        list.setCacheColorHint(0);
        list.setSearchListner(new SearchListner() {
            @Override
            public void onSearch(String search, boolean clear) {
                // Only a real change of search text triggers a reload; dropping the old adapter
                // makes Rebind build a new one over the new cursor.
                if (!Search.equalsIgnoreCase(search)) {
                    Search = search;
                    adapter = null;
                    Rebind();
                }
            }
        });
    }

    public void Rebind() {
        try {
            RequestsDB cdb = new RequestsDB(getContext());
            // Passing true asks RequestsDB for sent requests (tab 1); any other tab value asks for
            // received ones.
            Cursor c = cdb.GetRequests(CurrentTab == 1, Search);
            cdb.close();
            // Clears the message first, so a previous no-records text does not stay visible once
            // rows are found.
            list.SetNoItemMessage("");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                adapter = new ContactAdapter(getContext(), c, brandcolor);
                // When the adapter runs this callback, the list is rebuilt from the database
                // before the base run() executes.
                adapter.SetRunnableResponce(new RunnableResponce() {
                    @Override
                    public void run() {
                        Rebind();
                        super.run();
                    }
                });
                adapter.ChangeType(2);
                adapter.SetisReceiveReq(CurrentTab == 0 ? true : false);
                list.setAdapter(adapter);
            } else {
                // With no rows, the search bar stays visible only while a search term is set, so
                // the user can still edit or clear a search that matched nothing.
                list.ShowHideSearchBar(CommonFunctions.HasValue(Search));
                list.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noRecord"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the query or binding threw, because the catch above only prints the stack
        // trace.
        if (!isTablet)
            StartAds();
        else if (isTablet && getListFragment() instanceof NewConnectHome) {
            ((NewConnectHome) getListFragment()).updateCount();
        }
    }

    @Override
    public void OnTabClick(int Tab) {
        // Rebind runs before the base class handles the click, so it reads CurrentTab as it is at
        // that moment.
        Rebind();
        super.OnTabClick(Tab);
    }


}
