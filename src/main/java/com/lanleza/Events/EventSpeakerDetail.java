/*
 * Shows one speaker's detail page: name, title, photo, contact rows, biography, and the sessions
 * and sub-sessions linked to the speaker, all read from local databases. The speaker ID arrives
 * through the arguments set by newInstance or through saved state. onCreateView reads it, and
 * performOncreate uses it once the view exists. performOncreate loads the record into the speaker
 * field first, because AddSessions reads speaker.ID and onLongClick reads its contact fields.
 * Scroll offsets are saved when the view is destroyed and reapplied at the end of performOncreate,
 * so a kept fragment reopens where it was.
 */
package com.lanleza.Events;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.EventSubSessionSpeakerListDB;
import com.lanleza.Databases.MappingDB;
import com.lanleza.Databases.SpeakersDB;
import com.lanleza.HomeScreen;
import com.lanleza.R;
import com.lanleza.bean.EventSessions;
import com.lanleza.bean.EventSpeakers;
import com.lanleza.bean.EventSubSessions;
import com.lanleza.utility.BaseEventDetailFragment;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.MyTagHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is also the long-click listener for its own contact rows, and tells them apart by
 * the ids assigned in performOncreate.
 */
public class EventSpeakerDetail extends BaseEventDetailFragment implements
		OnLongClickListener {
	/**
	 * ExhibitorLayout holds the contact rows, each followed by a separator line; LLBiography holds
	 * the biography block.
	 */
	LinearLayout ExhibitorLayout,  LLBiography;
	private String speakerID;
	private EventSpeakers speaker;
	/**
	 * These hold the last scroll offsets of the page. They outlive onDestroyView so a recreated
	 * view can return to the same position, and onDestroy zeroes them.
	 */
	private int ScrollX = 0, ScrollY = 0;
	private ScrollView scrollView;

	@Override
	public void onCreate(Bundle icicle) {
		// The flag is set before the base onCreate runs, so it is already in place while the base
		// class sets itself up.
		is5050View = true;
		super.onCreate(icicle);
		// Turns ads off in shared preferences while this page is shown; ShowButtons repeats this
		// before the base class shows its buttons.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
	}

	/**
	 * Stores the ID on this same instance and returns it, so callers chain it after the
	 * constructor, as AddSessions does with EventSessionDetailActivity.
	 */
	public EventSpeakerDetail newInstance(String speakerID) {
		Bundle bundle = new Bundle();
		bundle.putString("speakerID", speakerID);
		this.setArguments(bundle);
		return this;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Keeps the current ID so a recreated fragment reloads the same speaker.
		bundle.putString("speakerID", speakerID);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onViewStateRestored(Bundle bundle) {
		if (bundle != null) {
			speakerID = bundle.getString("speakerID");
		}
		super.onViewStateRestored(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		trackView("Speaker Details - " + GetEventCode());
		// A saved-state bundle takes precedence; on first creation the arguments from newInstance
		// supply the ID.
		if (bundle == null) {
			bundle = getArguments();
		}
		speakerID = bundle.getString("speakerID");
		SubCode = getValueIfNotNull(speakerID);
		// On tablets, the hand-out icon in the home screen's detail pane is hidden and the base
		// header is not set.
		if (isTablet) {
			ImageView imgHandout = (ImageView) HomeScreen.LLTabDetail
					.findViewById(R.id.imgHandOut);
			imgHandout.setVisibility(View.GONE);
			setHeader = false;
		}
		View view = inflater.inflate(R.layout.speaker_detail, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ChangeFontSize = false;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ExhibitorLayout = (LinearLayout) getView().findViewById(
				R.id.ExhibitorLayout);
		LLBiography = (LinearLayout) getView().findViewById(R.id.LLBiography);
		scrollView = (ScrollView) getView().findViewById(R.id.sclist);

		// Content is built only when an ID is present; otherwise the layout stays as inflated.
		if (CommonFunctions.HasValue(speakerID))
			performOncreate();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void ShowButtons() {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.ShowButtons();
	}

	/**
	 * Lists the sessions linked to the loaded speaker's ID under a sessions subtitle. It needs
	 * speaker to be set, so it is called only from performOncreate after the fetch. Each row shows
	 * a bold single-line title, the room label, and the begin–end time in the brand colour.
	 */
	void AddSessions() {
		LinearLayout LLSessions = (LinearLayout) getView().findViewById(
				R.id.LLSessions);
		// Clearing first lets performOncreate run again without duplicating rows.
		LLSessions.removeAllViews();
		List<EventSessions> tmpMeetingListExhibitor = new ArrayList<EventSessions>();

		MappingDB parser=new MappingDB(getContext());		
		tmpMeetingListExhibitor = parser.FetchSession(speaker.ID);
		
		// A null or empty result adds nothing and leaves LLSessions empty, but the database is
		// still closed below.
		if (tmpMeetingListExhibitor != null
				&& tmpMeetingListExhibitor.size() > 0) {
			final List<EventSessions> myList = tmpMeetingListExhibitor;
			LinearLayout llList = getSubTitleView(getMessage(getContext(),
					"APP_Sessions_colon"));
			for (EventSessions session : myList) {
				View view = ((LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.speaker_session_item, null);
				TextView txtName = (TextView) view
						.findViewById(R.id.txtListTitle);
				
				txtName.setText(session.TITLE);
				txtName.setTypeface(null, Typeface.BOLD);

				TextView txtRooms = (TextView) view.findViewById(R.id.txtRooms);
				txtRooms.setText(getMessage(getContext(), "APP_Rooms"));
				
				txtName.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						isTablet ? Constants.TabletFontSize
								: Constants.FontSize + 1);
				txtName.setSingleLine(true);
				txtName.setEllipsize(TruncateAt.END);

				LinearLayout llSessionDetail = (LinearLayout) view
						.findViewById(R.id.llSessionDetail);
				// The tag carries the session key, which the click handler passes to the session
				// detail page.
				llSessionDetail.setTag(session.SESSION);

				llSessionDetail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flags the speakers list that a session detail is being opened from it,
						// before the detail view replaces this one.
						if (getListFragment() instanceof SpeakersListActivity) {
							SpeakersListActivity sl = (SpeakersListActivity) getListFragment();
							sl.Sessiondetail = true;
						}
						ShowDetailView(new EventSessionDetailActivity()
								.newInstance((String) v.getTag().toString(), false),
								isTablet ? getMessage(getContext(),
										"APP_Details") : getMessage(getContext(),
										"APP_Details"), true);

					}
				});
				TextView txtDisc = (TextView) view.findViewById(R.id.txtDisc);
				txtDisc.setText(getBeginEndDateTime(session.BEGIN_DATE_TIME,session.END_DATE_TIME));
				txtDisc.setTextColor(brandcolor);
				// The date is one size below the base font, while the title is one above on
				// phones; if FontSize were 14, the title would be 15 sp and the date 13 sp.
				txtDisc.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						(isTablet ? Constants.TabletFontSize
								: Constants.FontSize) - 1);
				llList.addView(view);
				// Every row is followed by a separator line.
				llList.addView(addVerticleLine());
			}
			LLSessions.addView(llList);
		}
		parser.close();
	}
	
	/**
	 * Lists sub-sessions fetched by the speakerID string, unlike AddSessions, which uses the
	 * loaded record's ID. The section is made visible only when at least one sub-session exists.
	 */
	private void AddSubSessions() {
		try {
			LinearLayout LLSubSessions = (LinearLayout) getView().findViewById(
					R.id.LLSubSessions);
			LLSubSessions.removeAllViews();
			
			List<EventSubSessions> subSessionList=new ArrayList<EventSubSessions>();
			EventSubSessionSpeakerListDB subSessions=new EventSubSessionSpeakerListDB(getContext());
			subSessionList=subSessions.FetchSubSessions(speakerID);
			// The database is closed as soon as the list is read, before any views are built.
			subSessions.close();
			
			if (subSessionList.size() > 0) {
				LLSubSessions.setVisibility(View.VISIBLE);
				LinearLayout llList = getSubTitleView(getMessage(getContext(),
						"APP_SubSession_colon"));

				for (int i = 0; i < subSessionList.size(); i++) {
					View view = ((LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.session_speaker_item, null);

					TextView txtSpeakerName = (TextView) view
							.findViewById(R.id.txtSpeakerName);
					txtSpeakerName.setText(subSessionList.get(i).getTitle());
					txtSpeakerName.setSingleLine(true);
					txtSpeakerName.setEllipsize(TruncateAt.END);
					txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							isTablet ? Constants.TabletFontSize
									: Constants.FontSize);
					// The whole sub-session object is the tag, so the click handler can pass both
					// its session key and its sub-session key.
					view.setTag(subSessionList.get(i));
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							EventSubSessions tag = (EventSubSessions) view
									.getTag();
							ShowDetailView(
									new EventSubSessionDetailActivity()
											.newInstance(tag.SESSION,
													tag.SUBSESSION.toString()),
									getMessage(getContext(), "APP_SubSession"),
									true);

						}
					});

					llList.addView(view);
					llList.addView(addVerticleLine());
				}
				LLSubSessions.addView(llList);
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.txtAddress1:
			showAddressDialog(speaker.FULL_NAME, speaker.COMPANY,
					speaker.WORK_PHONE, speaker.FULLADDRESS_1, speaker.EMAIL);
			break;
		case R.id.txtAddress2:
			showAddressDialog(speaker.FULL_NAME, speaker.COMPANY,
					speaker.WORK_PHONE, speaker.FULLADDRESS_2, speaker.EMAIL);
			break;
		case R.id.txtEmail:
			showEmailDialog(speaker.FULL_NAME, speaker.COMPANY,
					speaker.WORK_PHONE, "", speaker.EMAIL);
			break;
		case R.id.txtPhone:
			showCallDialog(speaker.FULL_NAME, speaker.COMPANY,
					speaker.WORK_PHONE, "", speaker.EMAIL);
			break;

		default:
			return false;
		}
		return true;
	}

	/**
	 * Builds a full-width text row with 10 dp padding on every side, rendering the message as HTML
	 * through MyTagHandler in the normal text colour and the device's base font size.
	 */
	TextView GetTextView(String Message) {
		TextView txtView = new TextView(getContext());
		txtView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		int Pad = CommonFunctions.convertDpToPixel(10, getContext());
		txtView.setPadding(Pad, Pad, Pad, Pad);
		txtView.setText(Html.fromHtml(Message, null, new MyTagHandler()));
		setTextColor(txtView, R.color.textColor);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				isTablet ? Constants.TabletFontSize : Constants.FontSize);
		return txtView;
	}

	@Override
	public void performOncreate() {
		if (CommonFunctions.HasValue(speakerID)) {
			ExhibitorLayout.removeAllViews();

			TextView txtName = (TextView) getView().findViewById(R.id.txtName);
			TextView txtTitle = (TextView) getView()
					.findViewById(R.id.txtTitle);
			ImageView imgSpeaker = (ImageView) getView().findViewById(
					R.id.imgSpeaker);
			
			SpeakersDB sp=new SpeakersDB(getContext());
			speaker=sp.FetchSpeaker(speakerID);
			sp.close();
			
			if (CommonFunctions.HasValue(speaker.FULL_NAME))
				txtName.setText(speaker.FULL_NAME);
			else
				txtName.setVisibility(View.GONE);
			// The name is three sp larger than the base size for the device, for example
			// TabletFontSize + 3 on tablets.
			txtName.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					isTablet ? Constants.TabletFontSize + 3
							: Constants.FontSize + 3);

			if (CommonFunctions.HasValue(speaker.TITLE))
				txtTitle.setText(speaker.TITLE);
			else
				txtTitle.setVisibility(View.GONE);
			// EXHIBITOR
			if (CommonFunctions.HasValue(speaker.DESIGNATION)) {
				ExhibitorLayout.addView(GetTextView(speaker.DESIGNATION));
				ExhibitorLayout.addView(addVerticleLine());
			}
			if (CommonFunctions.HasValue(speaker.COMPANY)) {
				ExhibitorLayout.addView(GetTextView(speaker.COMPANY));
				ExhibitorLayout.addView(addVerticleLine());
			}
			// Address, email and phone rows use the label colour, a click action from the base
			// class, and this fragment's long-click handler. Each gets a fixed id so onLongClick
			// can tell them apart.
			if (CommonFunctions.HasValue(speaker.FULLADDRESS_1)) {
				TextView v = GetTextView(speaker.FULLADDRESS_1);
				v.setId(R.id.txtAddress1);
				v.setOnClickListener(ShowAddress);
				setTextColor(v, R.color.textLabel);
				v.setOnLongClickListener(this);
				ExhibitorLayout.addView(v);
				ExhibitorLayout.addView(addVerticleLine());
			}
			if (CommonFunctions.HasValue(speaker.FULLADDRESS_2)) {
				TextView v = GetTextView(speaker.FULLADDRESS_2);
				v.setId(R.id.txtAddress2);
				v.setOnClickListener(ShowAddress);
				setTextColor(v, R.color.textLabel);
				v.setOnLongClickListener(this);
				ExhibitorLayout.addView(v);
				ExhibitorLayout.addView(addVerticleLine());
			}
			if (CommonFunctions.HasValue(speaker.EMAIL)) {
				TextView v = GetTextView(speaker.EMAIL);
				v.setId(R.id.txtEmail);
				v.setOnClickListener(MakeEmail);
				setTextColor(v, R.color.textLabel);
				v.setOnLongClickListener(this);
				ExhibitorLayout.addView(v);
				ExhibitorLayout.addView(addVerticleLine());
			}
			if (CommonFunctions.HasValue(speaker.WORK_PHONE)) {
				TextView v = GetTextView(speaker.WORK_PHONE);
				v.setId(R.id.txtPhone);
				v.setOnClickListener(MakeCall);
				setTextColor(v, R.color.textLabel);
				v.setOnLongClickListener(this);
				ExhibitorLayout.addView(v);
				ExhibitorLayout.addView(addVerticleLine());
			}

			// Hide the trailing separator line
			if (ExhibitorLayout.getChildCount() > 0)
				ExhibitorLayout.getChildAt(ExhibitorLayout.getChildCount() - 1)
						.setVisibility(View.GONE);
			else
				ExhibitorLayout.setVisibility(View.GONE);

			// BIOGRAPHY
			LLBiography.removeAllViews();
			// The biography is rendered as HTML with half the vertical padding and clickable
			// links, inside a biography subtitle block; without a biography the section is hidden.
			if (CommonFunctions.HasValue(speaker.BIOGRAPHY)) {
				LinearLayout llItem = getSubTitleView(getMessage(getContext(),
						"APP_Biography_colon"));
				TextView txtDesc = GetTextView(speaker.BIOGRAPHY);
				int Pad = CommonFunctions.convertDpToPixel(10, getContext());
				txtDesc.setPadding(Pad, Pad / 2, Pad, Pad / 2);
				txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
				llItem.addView(txtDesc);
				LLBiography.addView(llItem);
			} else
				LLBiography.setVisibility(View.GONE);
			// FOR IMAGE
			if (CommonFunctions.HasValue(speaker.SPEAKER_IMAGE)) {
				imageLoader.displayImage(speaker.SPEAKER_IMAGE, imgSpeaker,
						options);
				imgSpeaker.setVisibility(View.VISIBLE);
			}

			// These run last because both rebuild their sections from scratch, and AddSessions
			// reads the speaker just loaded.
			AddSessions();
			AddSubSessions();
			// Reapplies the offsets saved in onDestroyView; they are zero on a fresh fragment.
			scrollTo(ScrollX, ScrollY, scrollView);
		} else {
			// Without an ID, only the contact block is hidden.
			ExhibitorLayout.setVisibility(View.GONE);

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Falls back to looking up a scroll view with another id when the field was never set.
		if (scrollView == null)
			if (getView() != null)
				scrollView = (ScrollView) getView()
						.findViewById(R.id.scrollView1);
		// Saving here lets a fragment kept on the back stack reopen at the same position.
		ScrollX = scrollView.getScrollX();
		ScrollY = scrollView.getScrollY();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once the fragment itself is destroyed, a new view starts again from the top.
		ScrollX = 0;
		ScrollY = 0;
	}
}
