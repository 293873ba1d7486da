/*
 * Shows one exhibitor's details in an event-detail fragment, loaded either by exhibitor ID or,
 * when opened from the floor map, by booth number. Both keys arrive in the same "obj" argument.
 * onCreateView reads the arguments. onViewCreated checks that the key is present and only then
 * wires the status icon, notes field and save button before performOncreate fills the screen from
 * ExhibitorDB. The loaded exhibitor record is shared state: the status icon cycles its Status and
 * writes it through MyExhibitorDB, while notes are read from NotesDB, held Base64-encoded with an
 * isEncrypted flag, and written back by the save button or, if the text changed, in onPause.
 */
package com.lanleza.Events;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.ExhibitorDB;
import com.lanleza.Databases.MyExhibitorDB;
import com.lanleza.Databases.NotesDB;
import com.lanleza.HomeScreen;
import com.lanleza.R;
import com.lanleza.bean.ExhibitorsList;
import com.lanleza.bean.Handout;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MyTagHandler;

/**
 * Handles long clicks on the address, email and phone rows to open dialogs, and plain clicks on
 * the status icon and the save-notes button.
 */
public class ExhibitorDetail extends BaseEventDetailFragment implements
        View.OnLongClickListener, View.OnClickListener {

    /**
     * Set in performOncreate. It stays null if the lookup finds nothing; the screen then stays
     * empty and status clicks are ignored.
     */
    private ExhibitorsList exhibitor;
    /**
     * Key for handouts, notes and status. In floor-map mode it is filled from the loaded record's
     * EXB_ID rather than from the arguments.
     */
    public String exhibitorID;
    /**
     * Set only in floor-map mode, where "obj" carries a booth number instead of an ID.
     */
    private String boothNumber;
    private boolean fromFloorMap;
    private EditText txtNote;
    /**
     * imgHandOut is looked up in the hosting screen, not in this fragment's own layout, so it can
     * be null.
     */
    private ImageView imgExhibStatus, imgHandOut;

    public ExhibitorDetail() {

    }

    /**
     * Stores the key and mode in the arguments and returns this same instance rather than a new
     * one. Floor-map mode turns the header off; any other call sets is5050View instead.
     */
    public ExhibitorDetail newInstance(String id, boolean fromFloorMap) {
        Bundle args = new Bundle();
        args.putBoolean("fromFloorMap", fromFloorMap);
        args.putString("obj", id);
        setArguments(args);

        if (fromFloorMap) {
            setHeader = false;
        } else {
            is5050View = true;
        }
        return this;
    }

    public ExhibitorDetail newInstance(String id, boolean fromFloorMap,
                                       boolean fromGamification) {
        // Delegates to the two-argument form and then clears is5050View, undoing what that call
        // set outside floor-map mode. fromGamification itself is never read.
        ExhibitorDetail fragment = newInstance(id, fromFloorMap);
        this.is5050View = false;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The showAdds preference is cleared here before the base onCreate runs, and again in
        // ShowButtons.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Handout visibility is refreshed on every resume from the current handouts list. The try
        // swallows any failure, for instance when the icon was never found.
        try {
            if (handouts != null && handouts.size() > 0 && imgHandOut != null) {
                imgHandOut.setVisibility(View.VISIBLE);
            } else {
                imgHandOut.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        super.onResume();

        if (getContext() != null) {
            // Adjust-resize shrinks the window for the soft keyboard, so the notes field can stay
            // in view while typing.
            getContext().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void ShowButtons() {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.ShowButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Exhibitor Details - " + GetEventCode());
        // The same "obj" argument means an ID or a booth number depending on fromFloorMap, so
        // exactly one of exhibitorID and boothNumber is set here.
        fromFloorMap = getArguments().getBoolean("fromFloorMap");
        if (!fromFloorMap) {
            exhibitorID = getArguments().getString("obj");
        } else {
            boothNumber = getArguments().getString("obj");
        }
        // In floor-map mode the exhibitor ID is not known until the record loads, so SubCode is
        // left empty.
        SubCode = !fromFloorMap ? getValueIfNotNull(exhibitorID) : "";
        // Inflated without a parent, so the layout params are set explicitly below to fill the
        // container.
        View view = inflater.inflate(R.layout.exhibitor_detail, null);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        // On tablets outside floor-map mode, the handout icon lives in HomeScreen.LLTabDetail and
        // the header is turned off. Otherwise the icon is looked up in the host from getContext()
        // and stays null if there is no host.
        if (isTablet && !fromFloorMap)
        {
            imgHandOut = (ImageView) HomeScreen.LLTabDetail
                    .findViewById(R.id.imgHandOut);
            setHeader = false;
        } else {
            if (getContext() != null) {
                imgHandOut = (ImageView) getContext().findViewById(
                        R.id.imgHandOut);
            }
        }

        ChangeFontSize = false;
        return view;
    }

    /**
     * Runs only from onViewCreated once a key is present. It must assign txtNote and
     * imgExhibStatus before performOncreate, which uses both.
     */
    public void initializeViewsAndSetListeners() {
        ChangeFontSize = false;
        showHelp = false;

        imgExhibStatus = (ImageView) getView().findViewById(R.id.imgExhibStatus);
        imgExhibStatus.setOnClickListener(this);

        getView().findViewById(R.id.btnSaveNotes).setOnClickListener(this);
        txtNote = (EditText) getView().findViewById(R.id.txtNote);

        txtNote.setHint(getMessage(getContext(), "APP_Exhibitor_Notes"));

        imgExhibStatus.requestFocus();
        performOncreate();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Example: in floor-map mode with an empty booth number, the whole scroll area is hidden
        // and no listeners or data are set up.
        if ((!fromFloorMap && CommonFunctions.HasValue(exhibitorID))
                || (fromFloorMap && CommonFunctions.HasValue(boothNumber))) {
            initializeViewsAndSetListeners();
        } else {
            getView().findViewById(R.id.scDetail).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Email and phone dialogs get the first address if it has a value, otherwise the second.
        // For instance, an empty FULLADDRESS_1 falls back to FULLADDRESS_2.
        String address = "";
        if (exhibitor != null) {
            if (CommonFunctions.HasValue(exhibitor.FULLADDRESS_1)) {
                address = exhibitor.FULLADDRESS_1;
            } else {
                address = exhibitor.FULLADDRESS_2;
            }
        }
        // The address cases each pass their own address line. The email and phone cases pass the
        // fallback address chosen above.
        switch (v.getId()) {
            case R.id.txtAddress1:
                showAddressDialog(exhibitor.COMPANY, exhibitor.COMPANY,
                        exhibitor.WORK_PHONE, exhibitor.FULLADDRESS_1,
                        exhibitor.EMAIL);
                break;
            case R.id.txtAddress2:
                showAddressDialog(exhibitor.COMPANY, exhibitor.COMPANY,
                        exhibitor.WORK_PHONE, exhibitor.FULLADDRESS_2,
                        exhibitor.EMAIL);
                break;
            case R.id.txtEmail:
                showEmailDialog(exhibitor.COMPANY, exhibitor.COMPANY,
                        exhibitor.WORK_PHONE, address, exhibitor.EMAIL);
                break;
            case R.id.txtPhone:
                showCallDialog(exhibitor.COMPANY, exhibitor.COMPANY,
                        exhibitor.WORK_PHONE, address, exhibitor.EMAIL);
                break;
        }
        return true;
    }

    @Override
    public void performOncreate() {
        TextView txtCompany = (TextView) getView().findViewById(R.id.txtCompany);
        ImageView imgExhibImage = (ImageView) getView().findViewById(R.id.imgExhibImage);
        // The company name is drawn 4 sp larger than the base size used for the rows below.
        int fontSize = isTablet ? Constants.TabletFontSize : Constants.FontSize;
        fontSize += 4;
        txtCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        // The database is opened only for the single lookup and closed right after.
        ExhibitorDB ep = new ExhibitorDB(getContext());

        if (!fromFloorMap) {
            exhibitor = ep.getExhibitorDetails(exhibitorID);
        } else {
            exhibitor = ep.getExhibitor(boothNumber);
        }
        ep.close();
        // hide the keyboard and scroll back to the top so the view does not
        // jump to the notes field
        txtNote.post(new Runnable() {
            public void run() {
                // Exceptions are swallowed because the view may already be gone when the posted
                // runnable runs.
                try {
                    HideKeyBoard();
                    ((ScrollView) getView().findViewById(R.id.scDetail)).scrollTo(
                            0, 0);
                } catch (Exception ex) {

                }
            }
        });

        if (exhibitor != null) {

            // In floor-map mode, this is the first point where the exhibitor ID is known. The
            // handouts, notes and status calls below all depend on it.
            if (fromFloorMap) {
                exhibitorID = exhibitor.EXB_ID;
            }
            // "E" is the type code used both for this exhibitor's handouts and for its notes.
            handouts = ReadHandout(exhibitorID, "E");
            if (imgHandOut != null) {
                try {
                    if (handouts != null && handouts.size() > 0) {
                        imgHandOut.setVisibility(View.VISIBLE);
                    } else {
                        imgHandOut.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {

                }
                imgHandOut.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        performHandOut(exhibitorID, "E", false);
                    }
                });
            }

            txtCompany.setText(exhibitor.COMPANY);

            LinearLayout LLEmailWPHP = (LinearLayout) getView().findViewById(
                    R.id.LLEmailWPHP);
            // Cleared first so that a repeated performOncreate does not duplicate the rows.
            LLEmailWPHP.removeAllViews();

            // Booth row: a fixed label plus a value given weight 1, so the value takes the
            // remaining width.
            if (CommonFunctions.HasValue(exhibitor.BOOTH_NUMBER)) {
                LinearLayout ll = new LinearLayout(getContext());
                int padd = CommonFunctions
                        .convertDpToPixel(10, getContext());
                ll.setPadding(padd, padd, padd, padd);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(lp);

                TextView txtLabel = new TextView(getContext());
                txtLabel.setLayoutParams(new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));

                txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        isTablet ? Constants.TabletFontSize
                                : Constants.FontSize);
                txtLabel.setTextColor(Color.BLACK);
                txtLabel.setSingleLine(true);
                txtLabel.setText(getMessage(getContext(),
                        "APP_Booth_Num_colon"));
                TextView txtValue = new TextView(getContext());
                txtValue.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 1));

                txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        isTablet ? Constants.TabletFontSize
                                : Constants.FontSize);
                // The value gets the textLabel color and a click handler only when hosted by
                // HomeScreen. Clicking opens the floor map at this booth on its FLOORPLAN_NUMBER;
                // in other hosts the value is plain black text.
                setTextColor(
                        txtValue,
                        getContext() instanceof HomeScreen ? R.color.textLabel
                                : Color.BLACK);

                txtValue.setText(exhibitor.BOOTH_NUMBER);

                if (getContext() instanceof HomeScreen) {
                    txtValue.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            ShowFloorMapID(exhibitor.BOOTH_NUMBER + "",
                                    exhibitor.FLOORPLAN_NUMBER, false);
                        }
                    });
                }

                ll.addView(txtLabel);
                ll.addView(txtValue);

                // Every row is preceded by a divider, so the list starts with a divider.
                LLEmailWPHP.addView(addVerticleLine());
                LLEmailWPHP.addView(ll);
            }

            if (CommonFunctions.HasValue(exhibitor.FULLADDRESS_1)) {
                TextView tv = getTextView(exhibitor.FULLADDRESS_1);
                // The ids set on address, email and phone rows are what onLongClick switches on. A
                // row without its id gets no dialog.
                tv.setId(R.id.txtAddress1);

                tv.setOnLongClickListener(this);
                tv.setOnClickListener(ShowAddress);
                LLEmailWPHP.addView(addVerticleLine());
                LLEmailWPHP.addView(tv);
            }

            if (CommonFunctions.HasValue(exhibitor.FULLADDRESS_2)) {
                TextView tv = getTextView(exhibitor.FULLADDRESS_2);
                tv.setId(R.id.txtAddress2);

                tv.setOnLongClickListener(this);
                tv.setOnClickListener(ShowAddress);
                LLEmailWPHP.addView(addVerticleLine());
                LLEmailWPHP.addView(tv);
            }

            // Email row: a click goes to MakeEmail, and a long click opens the email dialog.
            if (CommonFunctions.HasValue(exhibitor.EMAIL)) {
                TextView tv = getTextView(exhibitor.EMAIL);
                tv.setId(R.id.txtEmail);

                tv.setOnLongClickListener(this);
                tv.setOnClickListener(MakeEmail);
                LLEmailWPHP.addView(addVerticleLine());
                LLEmailWPHP.addView(tv);
            }

            // The social row appears if any one of the three links has a value. Its icons are
            // always ordered Facebook, Twitter, LinkedIn.
            if (CommonFunctions.HasValue(exhibitor.LINKEDIN)
                    || CommonFunctions.HasValue(exhibitor.FACEBOOK)
                    || CommonFunctions.HasValue(exhibitor.TWITTER)) {
                LLEmailWPHP.addView(addVerticleLine());

                int padd = CommonFunctions
                        .convertDpToPixel(10, getContext());

                LinearLayout lSocial = new LinearLayout(getContext());
                lSocial.setPadding(padd, padd, padd, padd);
                lSocial.setOrientation(LinearLayout.HORIZONTAL);

                lSocial.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

                if (CommonFunctions.HasValue(exhibitor.FACEBOOK)) {
                    lSocial.addView(getImageView(R.drawable.icon_facebook,
                            exhibitor.FACEBOOK));
                }

                if (CommonFunctions.HasValue(exhibitor.TWITTER)) {
                    lSocial.addView(getImageView(R.drawable.icon_twitter,
                            exhibitor.TWITTER.contains("http") ? exhibitor.TWITTER
                                    : "https://twitter.com/"
                                    + exhibitor.TWITTER));
                }

                if (CommonFunctions.HasValue(exhibitor.LINKEDIN)) {
                    lSocial.addView(getImageView(R.drawable.icon_linkedin,
                            exhibitor.LINKEDIN));
                }

                LLEmailWPHP.addView(lSocial);
            }

            // Phone row: a click goes to MakeCall, and a long click opens the call dialog.
            if (CommonFunctions.HasValue(exhibitor.WORK_PHONE)) {
                TextView tv = getTextView(exhibitor.WORK_PHONE);
                tv.setId(R.id.txtPhone);
                tv.setOnLongClickListener(this);
                tv.setOnClickListener(MakeCall);
                LLEmailWPHP.addView(addVerticleLine());
                LLEmailWPHP.addView(tv);
            }

            // The website row has no id, so a long click does nothing. A plain click opens the URL
            // in the web view.
            if (CommonFunctions.HasValue(exhibitor.WEBSITE)) {

                TextView txtDesc = getTextView(exhibitor.WEBSITE);
                txtDesc.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openURLInWebView(exhibitor.WEBSITE);
                    }
                });
                LLEmailWPHP.addView(addVerticleLine());
                LLEmailWPHP.addView(txtDesc);
            }

            // The description is parsed as HTML with MyTagHandler. LinkMovementMethod makes the
            // links in it clickable.
            if (CommonFunctions.HasValue(exhibitor.DESCRIPTION)) {
                String text = exhibitor.DESCRIPTION;
                TextView txtDesc = getTextView(exhibitor.DESCRIPTION);
                txtDesc.setTextColor(Color.BLACK);
                txtDesc.setText(Html.fromHtml(text, null, new MyTagHandler()));
                txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
                LLEmailWPHP.addView(addVerticleLine());
                LLEmailWPHP.addView(txtDesc);
            }
            // Applied after all rows exist so the font change reaches every one of them.
            changeFontSize(getContext(), LLEmailWPHP);
            // Without a logo, the image view is hidden rather than left blank.
            if (CommonFunctions.HasValue(exhibitor.LOGO)) {
                imageLoader.displayImage(exhibitor.LOGO, imgExhibImage,
                        options);
            } else {
                imgExhibImage.setVisibility(View.GONE);
            }

            RebindStatus(exhibitor.Status);

            if (CommonFunctions.HasValue(exhibitor.CATEGORY)) {
                AddCategories();
            }

            // Notes flagged as encrypted are Base64-decoded for display. For example, stored
            // "aGk=" shows as "hi", while unflagged notes are shown as stored.
            NotesDB SNotes = new NotesDB(getContext());
            String notes = SNotes.GetNotes(exhibitorID, "E", GetUserID());

            exhibitor.isEncrypted = SNotes.isEncrypted(exhibitorID, "E",
                    GetUserID());
            exhibitor.Notes = exhibitor.isEncrypted ? CommonFunctions
                    .convertBase64ToString(notes) : notes;
            SNotes.close();

            if (CommonFunctions.HasValue(exhibitor.Notes)) {
                txtNote.setText(exhibitor.Notes);
            }
        }
    }

    /**
     * Splits CATEGORY on commas and adds one inflated row per piece, followed by a divider, all
     * inside a subtitle section. For example, "Food, Drink" gives the rows "Food" and " Drink",
     * because the pieces are not trimmed. The row's icon is hidden.
     */
    private void AddCategories() {

        LinearLayout LLCategories = (LinearLayout) getView().findViewById(
                R.id.LLCategories);
        LLCategories.removeAllViews();
        if (CommonFunctions.HasValue(exhibitor.CATEGORY)) {

            String[] Categories = exhibitor.CATEGORY.split("\\,");

            if (Categories.length > 0) {

                LinearLayout llList = getSubTitleView(getMessage(getContext(),
                        "APP_Categories_colon"));

                for (String track : Categories) {

                    View itemView = ((LayoutInflater) getContext()
                            .getSystemService("layout_inflater"))
                            .inflate(
                                    R.layout.session_speaker_item,
                                    null);

                    TextView txtSpeakerName = (TextView) itemView
                            .findViewById(R.id.txtSpeakerName);
                    txtSpeakerName.setText(track);
                    txtSpeakerName.setSingleLine(false);
                    txtSpeakerName
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    isTablet ? Constants.TabletFontSize
                                            : Constants.FontSize);
                    itemView.findViewById(R.id.imageView1).setVisibility(
                            View.GONE);
                    llList.addView(itemView);
                    llList.addView(addVerticleLine());
                }
                LLCategories.addView(llList);
            }
        }
    }

    /**
     * First resets the icon to the "all" background with a transparent image. Visited then gets
     * the selected background plus the visited image, and Selected gets only the selected
     * background. Any other value keeps the reset look.
     */
    public void RebindStatus(int status) {
        imgExhibStatus.setBackgroundResource(R.drawable.all);
        imgExhibStatus.setImageDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        GetDrawable(R.drawable.selected, brandcolor);
        if (status == ExhibitorDB.Visited) {
            imgExhibStatus.setBackgroundResource(R.drawable.selected);
            imgExhibStatus.setImageResource(R.drawable.visited);
        } else if (status == ExhibitorDB.Selected) {
            imgExhibStatus.setBackgroundResource(R.drawable.selected);
        }
    }

    @Override
    public void onClick(View v) {
        // The status icon cycles through NonSelected (or any other value), then Selected, then
        // Visited, then back to NonSelected. For example, a Selected exhibitor becomes Visited.
        // The new value is shown, saved by EXB_ID, and pushed to the exhibitor list when
        // HomeScreen hosts ExhibitorsListActivity, so the list's indicators match.
        switch (v.getId()) {
            case R.id.imgExhibStatus:
                if (exhibitor == null) {
                    break;
                }
                MyExhibitorDB edb = new MyExhibitorDB(getContext());
                if (exhibitor.Status == ExhibitorDB.Visited) {
                    exhibitor.Status = ExhibitorDB.NonSelected;
                } else if (exhibitor.Status == ExhibitorDB.Selected) {
                    exhibitor.Status = ExhibitorDB.Visited;
                } else {
                    exhibitor.Status = ExhibitorDB.Selected;
                }
                RebindStatus(exhibitor.Status);

                edb.ExhibitorUpdate(exhibitor.EXB_ID, exhibitor.Status);
                edb.close();
                if (getActivity() instanceof HomeScreen) {
                    if (getListFragment() instanceof ExhibitorsListActivity) {
                        ((ExhibitorsListActivity) getListFragment()).RebindData();
                    }
                }
                break;
            case R.id.btnSaveNotes:
                // Saving is allowed when the field is non-blank or earlier notes exist, so
                // clearing existing notes still writes an empty note. Otherwise the user is asked
                // to enter notes.
                if (CommonFunctions.HasValue(txtNote.getText().toString()
                        .trim())
                        || (exhibitor != null && CommonFunctions
                        .HasValue(exhibitor.Notes))) {

                    NotesDB SNotes = new NotesDB(getContext());
                    int inserted = SNotes.NotesInsert(exhibitorID, "E",
                            GetUserID(), CommonFunctions.convertStringToBase64(txtNote.getText().toString()),
                            CommonFunctions
                                    .getGMTDate("yyyy-MM-dd'T'HH:mm:ss"), true);
                    SNotes.close();
                    // A positive return means the row was written. The in-memory copy is then
                    // updated and flagged encrypted, so onPause compares against it and does not
                    // write the same text again.
                    if (inserted > 0) {
                        Toast.makeText(
                                getContext(),
                                getResourceString(R.string.exhibitor_notes_saved,
                                        this), Toast.LENGTH_SHORT).show();
                        if (exhibitor != null) {
                            exhibitor.Notes = CommonFunctions.convertStringToBase64(txtNote.getText().toString().trim());
                            exhibitor.isEncrypted = true;
                        }
                    } else {
                        Toast.makeText(getContext(), "Error.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(),
                            getMessage(getContext(), "enterNotes"),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        // Compares the trimmed field text with the stored notes, decoding them first if they are
        // flagged. For example, stored "aGk=" flagged encrypted and a field reading "hi" match, so
        // nothing is written. Any difference saves both the status and the Base64-encoded notes.
        if (exhibitor != null) {
            if (exhibitor.Notes == null) {
                exhibitor.Notes = "";
            }
            String notes = txtNote.getText().toString().trim();
            if ((exhibitor.isEncrypted && !CommonFunctions.convertBase64ToString(
                    exhibitor.Notes).equals(notes))
                    || (exhibitor.isEncrypted == false && !exhibitor.Notes
                    .equals(notes))) {
                String encodedNotes = CommonFunctions.convertStringToBase64(notes);

                MyExhibitorDB mdb = new MyExhibitorDB(getContext());
                mdb.ExhibitorUpdate(exhibitorID, exhibitor.Status);
                mdb.close();
                NotesDB SNotes = new NotesDB(getContext());
                SNotes.NotesInsert(exhibitorID, "E", GetUserID(), encodedNotes,
                        CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"),
                        true);
                SNotes.close();
                // Keeps memory in step with what was just written, so a later pause with the same
                // text is a no-op.
                exhibitor.Notes = encodedNotes;
                exhibitor.isEncrypted = true;
            }
        }

        super.onPause();
    }

    @Override
    public boolean isInvalidHandout(Handout h) {
        return false;
    }

    /**
     * Builds a social icon with a 5 dp right margin. The URL is kept in the view's tag and read
     * back when the icon is clicked.
     */
    ImageView getImageView(int resource, String url) {
        int mar = CommonFunctions.convertDpToPixel(5,
                getContext());
        ImageView img = new ImageView(getContext());
        img.setTag(url);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, mar, 0);
        img.setLayoutParams(lp);
        img.setImageResource(resource);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openURLInWebView(v.getTag().toString());
            }
        });

        return img;
    }

    /**
     * Plain detail row with 10 dp padding and the textLabel color. Callers add the ids and
     * listeners.
     */
    TextView getTextView(String Text) {
        int padd = CommonFunctions
                .convertDpToPixel(10, getContext());
        TextView txtView = new TextView(getContext());
        txtView.setPadding(padd, padd, padd, padd);
        txtView.setText(Text);
        setTextColor(txtView, R.color.textLabel);
        return txtView;
    }
}
