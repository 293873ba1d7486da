package com.lanleza;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanleza.InternetCall.DownloadTask;
import com.lanleza.utility.ApplicationWebViewClient;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.MainFragment;

import java.io.File;

/**
 * Fields are filled in stages: Data, Header and SubCode in onCreateView, the page setup in
 * onViewCreated, and FileUrl, FileName and ContentType by the download listener before
 * openFileInApp reads them.
 */
public class ShowWebViewActivity extends MainFragment implements DownloadTask.DownloadTaskListner, View.OnClickListener {
    private WebView webView1;
    private ProgressBar pbar;
    private PopupWindow pwMore;
    private String Data;
    private ImageView imgMoreHeader;
    boolean forHelp;
    private String FileUrl, ContentType;
    private String FileName;
    boolean isHandout;
    private TextView imgBrowser;
    private ImageView imgBrd;
    private ImageView imgFrd;
    private ImageView imgRef;
    public final static int USER_MOBILE = 0, USER_DESKTOP = 1;

    public ShowWebViewActivity() {
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

    }


    public ShowWebViewActivity newInstance(String Data, String Header) {
        return newInstance(false, Data, Header, "");
    }

    public ShowWebViewActivity newInstance(String Data, String Header, String SubCode) {
        return newInstance(false, Data, Header, SubCode);
    }

    public ShowWebViewActivity newInstance(Boolean forHelp, String Data, String Header) {
        return newInstance(forHelp, Data, Header, "");
    }

    /**
     * Stores the values in this instance's own arguments and returns the same object, so it must
     * be called before the fragment is attached; the shorter overloads default forHelp to false
     * and SubCode to an empty string.
     */
    public ShowWebViewActivity newInstance(Boolean forHelp, String Data, String Header, String SubCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("forHelp", forHelp);
        bundle.putString("Data", Data);
        bundle.putString("Header", Header);
        bundle.putString("SubCode", SubCode);
        setArguments(bundle);
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Resize mode shrinks the window when the keyboard opens, so inputs inside the web page
        // stay visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bundle bundle = getArguments();
        Data = bundle.getString("Data");
        Header = bundle.getString("Header");
        forHelp = bundle.getBoolean("forHelp");
        SubCode = getValueIfNotNull(bundle.getString("SubCode"));
        View view = inflater.inflate(R.layout.webview_show, null);
        // Tablet controls are looked up in the activity rather than the inflated layout, so the
        // host screen must contain these IDs or the setters below fail; back and forward start
        // disabled until a page reports its history.
        if (isTablet) {
            imgBrd = (ImageView) getActivity().findViewById(R.id.imgBrd);
            imgFrd = (ImageView) getActivity().findViewById(R.id.imgFrd);
            imgRef = (ImageView) getActivity().findViewById(R.id.imgRef);
            imgBrd.setEnabled(false);
            imgFrd.setEnabled(false);
            imgBrd.setOnClickListener(this);
            imgFrd.setOnClickListener(this);
            imgRef.setOnClickListener(this);
            imgBrowser = (TextView) getActivity().findViewById(R.id.imgBrowser);
            imgBrowser.setText(getMessage(getContext(), "APP_Browser"));
        } else
            imgMoreHeader = (ImageView) getActivity().findViewById(R.id.imgMoreHeader);
        webView1 = (WebView) view.findViewById(R.id.webView1);
        pbar = (ProgressBar) view.findViewById(R.id.pbar);
        pbar.setVisibility(View.GONE);
        // The else belongs to the inner if, so nothing runs without a header; phones use the
        // inherited setHeader(String) and tablets the local truncating one.
        if (CommonFunctions.HasValue(Header))
            if (!isTablet)
                setHeader(Header);
            else
                setHeader();
        return view;
    }

    /**
     * Fits the header to the orientation's length limit: 13 characters in portrait, 48 otherwise.
     * A 19-character portrait header like "Conference Schedule" keeps its first 11 characters plus
     * "..", giving "Conference ..".
     */
    private void setHeader() {
        setHeader = false;
        int length = 48;
        if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            length = 13;
        }

        TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
        if (txtHeader != null) {
            if (Header.length() < length)
                txtHeader.setText(Header);
            else
                txtHeader.setText(Header.substring(0, length - 2) + "..");
            txtHeader.invalidate();
            txtHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reruns the truncation so the header uses the new orientation's limit.
        setHeader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only URLs get the navigation controls and placeholder replacement; any other non-empty
        // value is either handed off as a special link or rendered as an HTML fragment.
        if (CommonFunctions.HasValue(Data)) {
            if (isValidURL(Data)) {
                if (isTablet) {
                    imgBrowser.setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.RlButtom).setVisibility(View.VISIBLE);
                } else {
                    imgMoreHeader.setVisibility(View.VISIBLE);
                    imgMoreHeader.setOnClickListener(this);
                }
                // A scale of 1 with overview mode and a wide viewport makes the page start zoomed
                // out to fit the screen width; pinch zoom stays on while the on-screen zoom
                // buttons are hidden.
                webView1.setInitialScale(1);
                webView1.getSettings().setJavaScriptEnabled(true);
                webView1.getSettings().setLoadWithOverviewMode(true);
                webView1.getSettings().setUseWideViewPort(true);
                webView1.getSettings().setBuiltInZoomControls(true);
                webView1.getSettings().setDisplayZoomControls(false);
                webView1.setScrollbarFadingEnabled(true);
                webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView1.getSettings().setSupportMultipleWindows(false);
                // Enable DOM storage
                webView1.getSettings().setDomStorageEnabled(true);

                webView1.setDownloadListener(new DownloadListener() {

                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                String mimetype, long contentLength) {
                        // Records the URL and MIME type in fields because openFileInApp needs them
                        // later, possibly after an asynchronous download completes.
                        FileUrl = url;
                        FileName = "";
                        ContentType = mimetype;
                        try {
                            // The name is taken after the last "=" in Content-Disposition, so
                            // 'attachment; filename="report.pdf"' gives report.pdf once the quotes
                            // are stripped. A null disposition throws inside the try, and the
                            // catch falls back to the URL's last path segment.
                            if (contentDisposition.lastIndexOf("=") >= 0)
                                FileName = contentDisposition.substring(contentDisposition.lastIndexOf("=") + 1);
                            else
                                FileName = url.substring(url.lastIndexOf("/") + 1);
                            FileName = FileName.replace("\"", "");
                        } catch (Exception e) {
                            FileName = url.substring(url.lastIndexOf("/") + 1);
                            e.printStackTrace();
                        }
                        // Strips any directory part so the cache file cannot point outside its
                        // folder; an empty result retries with the URL's last segment.
                        FileName = baseFileName(FileName);
                        if (isValidURL(url) && !CommonFunctions.HasValue(FileName)) {
                            FileName = baseFileName(url.substring(url.lastIndexOf("/") + 1));
                        }
                        if (CommonFunctions.HasValue(FileName)) {
                            File f = CommonFunctions.GetCatcheFilePathWithoutUpdate(FileName, getContext());
                            // A cached file with the same name is reused without a new download,
                            // so a changed server file under the same name is not fetched again.
                            if (f.exists()) {
                                openFileInApp(f);
                            } else {
                                DownloadTask downloadTask = new DownloadTask(getContext(), f, contentLength);
                                // Completion arrives in onCompleted, which opens the file the same
                                // way as the cached case.
                                downloadTask.SetListner(ShowWebViewActivity.this);
                                downloadTask.execute(url);
                            }
                        }
                    }
                });
                webView1.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // During loading the reload control shows a stop icon, matching onClick,
                        // which stops the load while the progress bar is visible.
                        if (isTablet)
                            imgRef.setImageResource(R.drawable.stop);

                        // At 100 the bar hides, tablet back and forward are enabled only if the
                        // WebView can move that way, and the icon returns to reload.
                        if (progress == 100) {
                            pbar.setVisibility(View.GONE);
                            if (isTablet) {
                                if (view.canGoBack())
                                    imgBrd.setEnabled(true);
                                else
                                    imgBrd.setEnabled(false);
                                if (view.canGoForward())
                                    imgFrd.setEnabled(true);
                                else
                                    imgFrd.setEnabled(false);
                                imgRef.setImageResource(R.drawable.reload);
                            } else if (pwMore != null && pwMore.isShowing())
                                imgMoreHeader.performClick();
                        } else {
                            pbar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Placeholder tokens in the URL are replaced before loading: [ENID] and
                // U_S_E_R_I_D both become GetUserENID(), I_M_I_S_I_D becomes GetUserID(),
                // E_V_E_N_T_I_D the event code and S_E_S_S_I_O_N_I_D the SubCode. Data keeps the
                // replaced URL, so reload and the browser action use it.
                Data = Data.replace("[ENID]", "" + GetUserENID());
                Data = Data.replace("U_S_E_R_I_D", "" + GetUserENID());
                Data = Data.replace("I_M_I_S_I_D", "" + GetUserID());
                Data = Data.replace("E_V_E_N_T_I_D", "" + GetEventCode());
                Data = Data.replace("S_E_S_S_I_O_N_I_D", "" + SubCode);
                webView1.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), true));
                webView1.loadUrl(Data);
                if (isTablet)
                    imgBrowser.setTag(Data);
            } else {
                // Special schemes are not displayed. The value goes to the client constructor, an
                // empty page is loaded, and the fragment closes.
                if (isStartingWithNeededFields(Data)) {
                    webView1.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false, Data));
                    webView1.loadDataWithBaseURL(null, "", "text/html", "utf-8", "about:blank");
                    finish();
                } else {
                    webView1.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false));
                    webView1.getSettings().setJavaScriptEnabled(true);
                    webView1.getSettings().setBuiltInZoomControls(true);
                    // Non-URL text is rendered as HTML with no base URL, so relative links inside
                    // it do not resolve.
                    webView1.loadDataWithBaseURL(null, Data, "text/html", "utf-8", "about:blank");
                }
            }
        }

    }

    /**
     * Keeps only the part after the last forward or back slash: "docs/a.pdf" gives "a.pdf" and
     * "C:\x\b.txt" gives "b.txt". Null, "." and ".." give an empty string, which callers treat as
     * no name.
     */
    private static String baseFileName(String name) {
        if (name == null)
            return "";
        String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (n.trim().equals(".") || n.trim().equals(".."))
            return "";
        return n;
    }

    /**
     * Matching is case sensitive and by prefix only, so "TEL:" or a leading space is not treated
     * as special.
     */
    public boolean isStartingWithNeededFields(String url) {
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("disMap://")) {
            return true;
        }
        return false;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Hides the tablet controls while the fragment is stopped; onResume shows them again.
        hideButtons(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView pause and restart its work alongside the
        // fragment.
        if (webView1 != null)
            webView1.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView1 != null)
            webView1.onResume();
        hideButtons(false);

    }


    /**
     * Checks the raw "Data" argument rather than the replaced field, and only tablets change
     * visibility here; the phone menu icon is untouched.
     */
    public void hideButtons(boolean hide) {
        int i = View.VISIBLE;
        if (hide)
            i = View.GONE;
        if (getArguments() != null) {
            String data = getArguments().getString("Data");
            if (CommonFunctions.HasValue(data) && isValidURL(data)) {
                if (isTablet) {
                    imgBrowser.setVisibility(i);
                    getActivity().findViewById(R.id.RlButtom).setVisibility(i);
                }
            }
        }
    }

    /**
     * Each item reuses a tablet control ID, so the same onClick branches serve the phone menu; a
     * divider follows every item.
     */
    void AddMenuItem(String Message, int ID, int padd, LinearLayout.LayoutParams param, final ViewGroup LLPw) {
        final TextView tvShortByDate = new TextView(getContext());
        tvShortByDate.setText(Message);
        tvShortByDate.setPadding(padd, padd, padd, padd);
        tvShortByDate.setTextColor(Color.WHITE);
        tvShortByDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvShortByDate.setId(ID);
        tvShortByDate.setOnClickListener(this);
        tvShortByDate.setLayoutParams(param);
        LLPw.addView(tvShortByDate);
        LLPw.addView(addVerticleLine());
    }

    @Override
    public void onClick(View v) {
        // One handler serves both layouts: the phone menu icon builds the popup, and the other IDs
        // come from tablet controls or the menu items.
        switch (v.getId()) {
            case R.id.imgMoreHeader:
                final LinearLayout LLPw = new LinearLayout(getContext());
                // Back and Forward are added only when the history allows them, while Refresh and
                // Browser are always present.
                pwMore = new PopupWindow();
                int padd = CommonFunctions.convertDpToPixel(10f, getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (webView1.canGoBack())
                    AddMenuItem(getMessage(getContext(), "APP_Back"), R.id.imgBrd, padd, param, LLPw);
                if (webView1.canGoForward())
                    AddMenuItem(getMessage(getContext(), "APP_Forward"), R.id.imgFrd, padd, param, LLPw);
                AddMenuItem(getMessage(getContext(), "APP_Refresh"), R.id.imgRef, padd, param, LLPw);
                AddMenuItem(getMessage(getContext(), "APP_Browser"), R.id.imgBrowser, padd, param, LLPw);
                // Hides the divider after the last item so the menu does not end with a line.
                if (LLPw.getChildCount() > 0)
                    LLPw.getChildAt(LLPw.getChildCount() - 1).setVisibility(View.GONE);
                LLPw.setOrientation(LinearLayout.VERTICAL);
                pwMore.setContentView(LLPw);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext() != null)
                    pwMore.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup, null));
                else if (getContext() != null)
                    pwMore.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup));
                pwMore.setOutsideTouchable(false);
                pwMore.setFocusable(true);
                pwMore.setWidth(CommonFunctions.convertDpToPixel(250f, getContext()));
                pwMore.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                Rect rMore = CommonFunctions.locateView(v);
                // Places the 250 dp popup with its right edge on the icon's right edge, just below
                // it. An icon at left 900 px and 100 px wide, with 250 dp as 750 px, gives x = 900
                // + 100 - 750 = 250.
                pwMore.showAtLocation(v, Gravity.TOP | Gravity.LEFT, rMore.left + rMore.width() - CommonFunctions.convertDpToPixel(250f, getContext()), rMore.top + rMore.height());
                break;
            case R.id.imgBrd:
                webView1.goBack();
                if (pwMore != null)
                    pwMore.dismiss();
                break;
            case R.id.imgFrd:
                webView1.goForward();
                if (pwMore != null)
                    pwMore.dismiss();
                break;
            case R.id.imgRef:
                // A visible progress bar means a load is running, so this control stops the load
                // instead of reloading.
                if (pbar.getVisibility() == View.VISIBLE)
                    webView1.stopLoading();
                else {
                    if (CommonFunctions.HasValue(webView1.getUrl())) // no page URL loaded yet: load Data instead of reloading
                        webView1.reload();
                    else
                        webView1.loadUrl(Data);
                }
                if (pwMore != null)
                    pwMore.dismiss();
                break;
            case R.id.imgBrowser:
                // Opens the current replaced URL in an external app; startActivity throws
                // ActivityNotFoundException if no app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Data));
                startActivity(intent);
                if (pwMore != null)
                    pwMore.dismiss();
                break;
        }

    }

    @Override
    public boolean performBack() {
        // Stops any running load before the base class handles back, as onDestroy and onDetach
        // also do.
        if (webView1 != null)
            webView1.stopLoading();
        return super.performBack();
    }

    @Override
    public void onDestroy() {
        if (webView1 != null) {
            webView1.stopLoading();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (webView1 != null)
            webView1.stopLoading();
        super.onDetach();
    }

    @Override
    protected void StartAds() {
        super.StartAds();
    }


    @Override
    public void onCompleted(final File f) {
        openFileInApp(f);
    }

    void openFileInApp(final File file) {
        if (file.exists()) {
            // On phones, when the download URL is the page's own URL and the file can be opened,
            // the fragment pops back first so the empty page does not stay open.
            if (Data.equals(FileUrl) && !isTablet && CommonFunctions.canOpenFile(getContext(), ContentType, file))
                onBackPressed();

            // The viewer intent is sent 500 ms later through a Handler; on
            // ActivityNotFoundException the file URL is passed to an online document viewer in the
            // WebView.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                        intentUrl.setDataAndType(Uri.fromFile(file), ContentType);
                        intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getHomeInstance().startActivity(intentUrl);
                    } catch (ActivityNotFoundException anfe) {
                        webView1.loadUrl("https://docs.google.com/viewer?embedded=true&" + "overridemobile=true&url=" + FileUrl);
                    }
                }
            }.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void performOncreate() {

    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void oncancel() {

    }

    @Override
    public void onError() {

    }

}
