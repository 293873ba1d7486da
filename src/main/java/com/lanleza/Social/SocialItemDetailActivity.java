/*
 * Shows the RSS entries of one social item and a detail pane for a chosen entry. onCreateView
 * reads the SocialDetail from the arguments and sends a GET to its MEDIA_URL. The responce
 * callback parses the body with SAX into a list of RSSItem and binds RSSAdapter, which shows at
 * most RSS_COUNT entries. Tapping an entry fills LLRssDetail with the title, date, cleaned HTML
 * description and a more-details link, then hides the list. performBack uses the list's visibility
 * to tell the two states apart and goes back from the detail to the list. The inflater, viewMain
 * and list fields are shared by the callback, the adapter and addDetail.
 */
package com.lanleza.Social;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.RSSItem;
import com.lanleza.bean.SocialDetail;
import com.lanleza.parser.SocialRSSParser;
import com.lanleza.utility.ApplicationWebViewClient;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MainFragment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SocialItemDetailActivity extends MainFragment {

    /**
     * The inflater is kept from onCreateView because the adapter's getView inflates rows with it.
     */
    private LayoutInflater inflater;
    private View viewMain;
    private SocialDetail socialItem;
    /**
     * Rebuilt on every response; it is empty when the response is blank or parsing fails.
     */
    private List<RSSItem> list;

    /**
     * Stores the item in this instance's own arguments, which must happen before onCreateView
     * reads "socialItem" back.
     */
    public SocialItemDetailActivity newInstance(SocialDetail socialItem) {
        Bundle b = new Bundle();
        b.putSerializable("socialItem", socialItem);
        this.setArguments(b);
        return this;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On tablets the header is set from the "SOCIAL" text before the superclass handles the
        // view.
        if (isTablet) {
            Header = getHeader("SOCIAL");
            setHeader(Header);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Social RSS List");

        viewMain = inflater.inflate(R.layout.social_detail, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        viewMain.setLayoutParams(layoutParams);

        socialItem = (SocialDetail) this.getArguments().getSerializable("socialItem");
        SubCode = getSubCodeValue(socialItem, socialItem.MEDIA_ID);
        if (socialItem != null) {
            // The feed is fetched as a plain string, and responce runs once it arrives.
            new WSResponce(socialItem.MEDIA_URL, "", null, null, responce,
                    WSResponce.METHOD_GET, getContext())
                    .SetNeedStringResponce(true).Start();
        }
        ChangeFontSize = false;
        return viewMain;
    }

    RunnableResponce responce = new RunnableResponce() {
        @Override
        public void run() {
            // Starting from an empty list means the adapter always has a list to count, even when
            // there is no response or it fails to parse.
            list = new ArrayList<>();

            if (CommonFunctions.HasValue(Response)) {
                try {
                    SocialRSSParser myRSSHandler = new SocialRSSParser();

                    SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
                    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                    XMLReader myXMLReader = mySAXParser.getXMLReader();
                    // Do not resolve external entities in downloaded feeds
                    try {
                        myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // the parser does not support these features
                    }

                    myXMLReader.setContentHandler(myRSSHandler);
                    myXMLReader.parse(new InputSource(new StringReader(Response)));

                    // Assigned only after parsing succeeds; if an exception is thrown, the empty
                    // list from above stays.
                    list = myRSSHandler.getList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ListView LLlist = (ListView) viewMain.findViewById(R.id.LLlist);
            // A ColorDrawable of 0 is fully transparent, so the rows show no visible divider.
            LLlist.setDivider(new ColorDrawable(0));
            LLlist.setAdapter(new RSSAdapter());
        }
    };

    class RSSAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows the smaller of RSS_COUNT and the parsed entries; RSS_COUNT "5" with 20 entries
            // gives 5 rows, and with 3 entries gives 3.
            return Math.min(Integer.parseInt(socialItem.RSS_COUNT), list.size());
        }

        @Override
        public RSSItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call; convertView is not reused.
            View view = inflater.inflate(R.layout.social_item, null);
            final RSSItem item = getItem(position);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtTitle.setText(item.title);
            int TitleFontSize = (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 4;
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, TitleFontSize);

            TextView txtDisc = (TextView) view.findViewById(R.id.txtDisc);
            txtDisc.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);

            // HTML in the description is reduced to plain text, with the date and a colon in front
            // when a date exists, e.g. "<date>: text".
            String disc = (CommonFunctions.HasValue(item.pubdate) ? item.pubdate + ": " : "") + Jsoup.parse(item.description).text();
            txtDisc.setText(disc);
            view.setTag(item);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackView("Social RSS Details");
                    // In the detail state the back control is shown and the menu and cancel
                    // controls are hidden; on tablets performBack hides back and brings cancel
                    // back.
                    getActivity().findViewById(R.id.back).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.imgCancel).setVisibility(View.GONE);
                    addDetail((RSSItem) v.getTag());
                    // Hiding the list marks the detail state, which performBack checks.
                    viewMain.findViewById(R.id.LLlist).setVisibility(View.GONE);
                }
            });
            return view;
        }
    }

    void addDetail(RSSItem item) {
        LinearLayout LLRssDetail = (LinearLayout) viewMain.findViewById(R.id.LLRssDetail);
        // Earlier detail views are removed, so the pane holds only one entry at a time.
        LLRssDetail.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.rss_detail, null);

        final LinearLayout llMoreInfo = (LinearLayout) v.findViewById(R.id.llMoreInfo);

        final TextView txtTitleDetail = (TextView) v.findViewById(R.id.txtTitleDetail);
        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        WebView txtDescription = (WebView) v.findViewById(R.id.txtDescription);
        txtDescription.getSettings().setMinimumFontSize(22);
        txtDescription.getSettings().setJavaScriptEnabled(true);
        txtDescription.setWebViewClient(new ApplicationWebViewClient(GetUserID(), false));
        TextView txtMoreDetail = (TextView) v.findViewById(R.id.txtMoreDetail);

        txtTitleDetail.setText(item.title);
        int TitleFontSize = (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 2;
        txtTitleDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, TitleFontSize);

        txtDate.setText(item.pubdate);
        // Jsoup's relaxed whitelist keeps common formatting tags and strips the others, including
        // script elements; a null description stays null.
        String description = item.description != null ? Jsoup.clean(item.description, Whitelist.relaxed()) : null;
        // With a null base URL, about:blank is passed as the history URL.
        txtDescription.loadDataWithBaseURL(null, description, "text/html", "utf-8", "about:blank");

        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
        txtMoreDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);

        txtMoreDetail.setText(getMessage(getContext(), "APP_MoreDetails_dots"));

        // The link is stored as the tag, and a click opens it in a web view.
        llMoreInfo.setTag(item.link);
        llMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURLInWebView(v.getTag().toString());
            }
        });
        LLRssDetail.addView(v);

    }

    @Override
    public boolean performBack() {
        boolean z = false;
        if (viewMain.findViewById(R.id.LLlist).getVisibility() != View.VISIBLE) {
            viewMain.findViewById(R.id.LLlist).setVisibility(View.VISIBLE);
            if (isTablet && getContext() != null) {
                getActivity().findViewById(R.id.back).setVisibility(View.GONE);
                TextView imgCancel = (TextView) getContext().findViewById(R.id.imgCancel);
                imgCancel.setText(getMessage(getContext(), "APP_Cancel"));
                imgCancel.setVisibility(View.VISIBLE);
            }
            z = true;
        }
        return z;
    }

    @Override
    public void performOncreate() {
    }

}
