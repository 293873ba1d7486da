/*
 * Shows the details of one scanned lead and lets the user edit its note. The lead id comes from
 * the arguments set by newInstance, or from the saved-state bundle after the fragment is
 * recreated. performOncreate loads the lead from LeadRetrievalDB. It then adds one TextView row
 * for each non-empty field: name, company, address, email and work phone. When the fragment
 * pauses, a changed note is posted to the server in the background. On success, the list fragment,
 * if it is still alive, rebinds.
 */
package com.lanleza.SmartScan;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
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
import com.lanleza.Databases.LeadRetrievalDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.LeadRetrieval;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MyTagHandler;

public class LeadRetrievalDetailActivity extends BaseEventDetailFragment implements View.OnLongClickListener {
	private LeadRetrieval leadRetrieval;
	private String leadID;
	private EditText txtNote;

	@Override
	public void onCreate(Bundle icicle) {
		// Set before super.onCreate so the flag is already in place while the base class runs its
		// own onCreate.
		is5050View = true;
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(icicle);
	}
	
	/**
	 * Does not create a fragment: it stores the id in this instance's arguments and returns the
	 * same object. Callers must construct the fragment first, as the list does with new
	 * LeadRetrievalDetailActivity().newInstance(id).
	 */
	public LeadRetrievalDetailActivity newInstance(String leadID) {
		Bundle bundle = new Bundle();
		bundle.putString("leadID", leadID);
		setArguments(bundle);
		return this;
	}

	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString("leadID", leadID);
		super.onSaveInstanceState(bundle);
	}

	public void onViewStateRestored(Bundle bundle) {
		if (bundle != null) {
			leadID = bundle.getString("leadID");
		}
		super.onViewStateRestored(bundle);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		trackView("Lead Retrieval Details - "+GetEventCode());
		// On first creation the bundle is null, so the id comes from the arguments. After
		// recreation it comes from the key written by onSaveInstanceState.
		Bundle bReceived = (bundle == null) ? getArguments() : bundle;
		leadID = bReceived.getString("leadID");

		// On tablets the detail sits in a shared pane of the home screen, so the hand-out icon
		// there is hidden and the base class is told not to set a header.
		if(isTablet) {
			((ImageView)HomeScreen.LLTabDetail.findViewById(R.id.imgHandOut)).setVisibility(View.GONE);
			setHeader = false;
		}
		
		View view = inflater.inflate(R.layout.lead_retrieval_detail, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));		
		ChangeFontSize = false; 

		return view;
	}

	public void initializeViewsAndSetListeners() {
		txtNote = (EditText) getView().findViewById(R.id.txtNote);
		txtNote.setHint(getMessage(getContext(), "APP_Lead_Note"));
		performOncreate();
	}

	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
   		// An empty id, which the list passes when no lead is selected, hides the scroll view and
   		// leaves a blank detail pane.
   		if(CommonFunctions.HasValue(leadID)) {
			initializeViewsAndSetListeners();
		} else {
   			getView().findViewById(R.id.scDetail).setVisibility(View.GONE);
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		if(getContext() != null)
			getContext().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public void ShowButtons() {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.ShowButtons();
	}
	
	@Override
	public void performOncreate() {
		// The database is opened only for this fetch. If FetchLeadRetrieval returns null, no rows
		// are built and the note stays empty.
		LeadRetrievalDB lr = new LeadRetrievalDB(getContext());
		leadRetrieval = lr.FetchLeadRetrieval(leadID);
		lr.close();
		// Posted so it runs after the new rows are laid out; any exception, such as the view
		// already being gone, is ignored.
		txtNote.post(new Runnable() {
			public void run() {
				try {
					HideKeyBoard();
					(((ScrollView) getView().findViewById(R.id.scDetail))).scrollTo(0,0);
				} catch (Exception ex) {
				}
			}
		});

		if(leadRetrieval != null) {
			LinearLayout LLLeadRetrievalLayout = (LinearLayout) getView().findViewById(R.id.LLLeadRetrievalLayout);
			// Cleared first so that calling performOncreate again does not add a second copy of
			// every row.
			LLLeadRetrievalLayout.removeAllViews();
			if(CommonFunctions.HasValue(leadRetrieval.FULL_NAME)) {
				TextView tv = getTextView(leadRetrieval.FULL_NAME);
				setTextColor(tv, R.color.textColor);
				tv.setTypeface(null, Typeface.BOLD);
				LLLeadRetrievalLayout.addView(tv);
				LLLeadRetrievalLayout.addView(addVerticleLine());
			}
			if(CommonFunctions.HasValue(leadRetrieval.COMPANY)) {
				TextView tv = getTextView(leadRetrieval.COMPANY);
				setTextColor(tv, R.color.textColor);
				LLLeadRetrievalLayout.addView(tv);
				LLLeadRetrievalLayout.addView(addVerticleLine());
			}
			if(CommonFunctions.HasValue(leadRetrieval.FULL_ADDRESS)) {
				TextView tv = getTextView(leadRetrieval.FULL_ADDRESS);
				// The ids let onLongClick tell which of the three tappable rows was pressed.
				tv.setId(R.id.txtAddress1);
				tv.setOnLongClickListener(this);
				tv.setOnClickListener(ShowAddress);
				LLLeadRetrievalLayout.addView(tv);
				LLLeadRetrievalLayout.addView(addVerticleLine());
			}	
			if(CommonFunctions.HasValue(leadRetrieval.EMAIL)) {
				TextView tv = getTextView(leadRetrieval.EMAIL);
				tv.setId(R.id.txtEmail);
				tv.setOnLongClickListener(this);
				tv.setOnClickListener(MakeEmail);
				LLLeadRetrievalLayout.addView(tv);
				LLLeadRetrievalLayout.addView(addVerticleLine());
			}
			if(CommonFunctions.HasValue(leadRetrieval.WORK_PHONE)) {
				TextView tv = getTextView(leadRetrieval.WORK_PHONE);
				tv.setId(R.id.txtPhone);
				tv.setOnLongClickListener(this);
				tv.setOnClickListener(MakeCall);
				LLLeadRetrievalLayout.addView(tv);
				LLLeadRetrievalLayout.addView(addVerticleLine());
			}	
			changeFontSize(getContext(), LLLeadRetrievalLayout);
			// An empty stored note leaves the field blank, so the hint set in
			// initializeViewsAndSetListeners stays visible.
			if(CommonFunctions.HasValue(leadRetrieval.NOTES))
				txtNote.setText(leadRetrieval.NOTES);
		}
	}
	
	/**
	 * Builds one detail row. The text is parsed as HTML with MyTagHandler, padded 12dp on every
	 * side, and sized with the tablet or phone font constant.
	 */
	TextView getTextView(String text) {
		TextView txtView = new TextView(getContext());
		txtView.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT)) ;
		int Pad = CommonFunctions.convertDpToPixel(12, getContext());
		txtView.setPadding(Pad, Pad, Pad, Pad);
		txtView.setText(Html.fromHtml(text, null, new MyTagHandler()));
		setTextColor(txtView, R.color.textLabel);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		return txtView;
	}
	
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.txtAddress1:
			showAddressDialog(leadRetrieval.FULL_NAME, leadRetrieval.COMPANY, leadRetrieval.WORK_PHONE, leadRetrieval.FULL_ADDRESS, leadRetrieval.EMAIL);
			break;
		case R.id.txtEmail:
			showEmailDialog(leadRetrieval.FULL_NAME, leadRetrieval.COMPANY, leadRetrieval.WORK_PHONE, leadRetrieval.FULL_ADDRESS, leadRetrieval.EMAIL);
			break;
		case R.id.txtPhone:
			showCallDialog(leadRetrieval.FULL_NAME, leadRetrieval.COMPANY, leadRetrieval.WORK_PHONE, leadRetrieval.FULL_ADDRESS, leadRetrieval.EMAIL);
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so the row's click listener does not also fire
		// afterwards.
		return true;
	}	
	
	@Override
	public void onPause() {
		// A save is sent only when the trimmed text differs from the stored note, with null
		// treated as "". Example: NOTES null and the field holds " call back ", so "call back"
		// differs from "" and is sent. When offline, only an alert is shown and the edit is not
		// sent.
		if(leadRetrieval != null) {
			// Check if note has been changed or not and save it 
			if(leadRetrieval.NOTES == null)
				leadRetrieval.NOTES = "";
			String notes = txtNote.getText().toString().trim();
			if(!leadRetrieval.NOTES.equals(notes)) {
				if(CommonFunctions.checkNetworkRechability(getContext())) {
					saveNotesToServer(notes);
				} else {
					ShowAlert(getMessage(getContext(), "internetUnavailable"));
				}
			}
		}

		// Restores pan mode after super.onPause, undoing the resize mode set in onResume.
		super.onPause();
		if(getContext() != null)
			getContext().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}    
	
	/**
	 * Runs when the save request completes. On success the list is refreshed through its static
	 * reference, which is null once the list fragment has been destroyed.
	 */
	RunnableResponce runSavedNotes = new RunnableResponce() {
		@Override
		public void run() {
			if(isSuccess) {
				if(LeadRetrievalListActivity.leadRetrievalList != null)
					LeadRetrievalListActivity.leadRetrievalList.rebind();
			} else {
				LeadRetrievalDetailActivity.this.ShowAlert(LeadRetrievalDetailActivity.this.getMessage(
						LeadRetrievalDetailActivity.this.getContext(), "serverError"));
			}
		}
	};

	/**
	 * Builds a POST to WSUrl + "/InsertUpdateRecord" whose body wraps the lead id and edited note.
	 * It hands the database to the request and starts it in the background. Any exception while
	 * building or queuing the request is swallowed, so no alert appears in that case.
	 */
	private void saveNotesToServer(String editedNotes) {
		LeadRetrievalDB lrDB = new LeadRetrievalDB(getContext());
		
		try {

			WSResponce WS = new WSResponce(getContext());		   
			WSRequest wrSession = new WSRequest(Constants.WSUrl
					+ "/InsertUpdateRecord", "", runSavedNotes, WSResponce.METHOD_POST);	
			
			String param = CommonFunctions.getInsertLeadScanParam(leadID, editedNotes);

			String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetLeadScan), "", "", param); 
			wrSession.AddParameters("request body", requestBody);
			wrSession.SetUploadJsonResponce(true);		
			wrSession.SetdatabaseObj(lrDB);
			WS.AddRequest(wrSession);
			
			WS.StartInBackGround();
		} catch (Exception ex) {
		}
	}
}
