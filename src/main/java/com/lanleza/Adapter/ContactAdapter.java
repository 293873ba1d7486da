/*
 * A cursor-backed list adapter that draws one row layout in three modes, contacts, message threads
 * or connection requests, chosen by Type. newView inflates a row, sizes its fonts and attaches the
 * Accept/Ignore handlers, and bindView fills the row from the cursor's current position and then
 * branches on Type. In contact mode an AlphabetIndexer over the "sortcolumn" column serves the
 * SectionIndexer calls, and addHeader shows a letter header wherever the initial changes. The
 * Accept, Ignore and connect clicks store the row's ID in ClickedID and post a web request; its
 * callback writes RequestsDB and then runs the RunnableResponce given to SetRunnableResponce. On
 * tablets the selected row is tracked by its view ID and painted with the Blue color.
 */
package com.lanleza.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;
import com.lanleza.utility.ImgLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

public class ContactAdapter extends CursorAdapter implements SectionIndexer
{
	/**
	 * Values for Type; only Contact builds letter headers and keeps an alphabet index.
	 */
	public static final int Contact = 0;
	public static final int Message = 1;
	public static final int Request = 2;

	/**
	 * Connect icon of the row bound most recently; showConnectIcon and setCircleImageBackground
	 * act on this field, so they only reach the right row while bindView is running.
	 */
	ImageView imgConnect;
	/**
	 * Run after a request update or a sent request succeeds, and when the alert dialog is
	 * dismissed; when it is null nothing is run.
	 */
	RunnableResponce resPonce;
	/**
	 * Null when the cursor had no rows or the mode is not Contact; the SectionIndexer methods then
	 * return 0 or null.
	 */
	private AlphabetIndexer mAlphabetIndexer;
	private Activity c;
	/**
	 * View ID (cursor position + 500) of the highlighted tablet row, or -1 when none; lastSelid
	 * holds that row's user ID, and an empty value lets the first row take the selection.
	 */
	private int lastid = -1;
	private String lastSelid = "";
	private int brandcolor;
	private ImgLoader imageLoader = ImgLoader.getInstance();

	/**
	 * Section labels for the indexer; addHeader maps any initial not found here to "#", and since
	 * every string contains "" an empty initial stays empty.
	 */
	private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Starts at -1, so until ChangeType is called bindView takes the default branch and shows only
	 * the common fields.
	 */
	public int Type = -1;
	private boolean isReceiveReq = false;

	/**
	 * Both setters return this so they can be chained after the constructor.
	 */
	public ContactAdapter SetRunnableResponce(RunnableResponce Responce)
	{
		resPonce = Responce;
		return this;
	}

	public ContactAdapter SetisReceiveReq(boolean p_isReceiveReq)
	{
		isReceiveReq = p_isReceiveReq;
		return this;
	}

	/**
	 * The context is cast to Activity, so it must be one; the indexer is built only when the
	 * cursor already has rows.
	 */
	public ContactAdapter(Context context, Cursor c, int color)
	{
		super(context, c, false);
		this.c = (Activity) context;
		brandcolor = color;
		// Profile placeholders and failure images use the brand-tinted icon; images are cached
		// only in memory and decoded as RGB_565.
		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(false).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile, color))
				.showImageOnFail(GetDrawable(R.drawable.icon_profile, color)).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if(c!=null && c.getCount()>0)
		{
			mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("sortcolumn") : -1,
					sections);
			mAlphabetIndexer.setCursor(c);
		}
	}

	private DisplayImageOptions optionsPro;
	/**
	 * Clearing lastid and lastSelid lets the next bind highlight the first row of the new list on
	 * tablets.
	 */
	public void ChangeType(int type)
	{
		Type = type;
		notifyDataSetChanged();
		lastid = -1;
		lastSelid = "";
	}

	/**
	 * In contact mode an existing indexer is reused and pointed at the new cursor; in other modes
	 * it is dropped; a null or empty cursor leaves it as it is.
	 */
	@Override
	public void changeCursor(Cursor cursor)
	{
		if(cursor!=null && cursor.getCount()>0)
		{
			if (Type == Contact)
			{
				if (mAlphabetIndexer == null)
				{
					mAlphabetIndexer = new AlphabetIndexer(cursor, cursor != null ? cursor.getColumnIndex("sortcolumn")
							: -1, sections);
				}
				if (mAlphabetIndexer != null)
					mAlphabetIndexer.setCursor(cursor);
			}
			else
			{
				mAlphabetIndexer = null;
			}
		}
		super.changeCursor(cursor);
	}

	/**
	 * Without an indexer every section maps to position 0 and every position to section 0.
	 */
	public int getPositionForSection(int section)
	{
		if (mAlphabetIndexer == null)
		{
			return 0;
		}
		return mAlphabetIndexer.getPositionForSection(section);
	}

	public int getSectionForPosition(int position)
	{
		if (mAlphabetIndexer == null)
		{
			return 0;
		}
		return mAlphabetIndexer.getSectionForPosition(position);
	}

	/**
	 * Returns null in any mode other than Contact, even when an indexer exists.
	 */
	public Object[] getSections()
	{
		return (Type == Contact) && mAlphabetIndexer != null ? mAlphabetIndexer.getSections() : null;
	}

	/**
	 * Only stores the ID; the rebind triggered by notifyDataSetChanged highlights the row whose ID
	 * matches.
	 */
	public void SetSelection(String SelID)
	{
		lastSelid = SelID;
		notifyDataSetChanged();
	}

	/**
	 * Tablet only: vid is a view ID assigned in bindView; the old row's background is cleared and
	 * the new one painted, and a repeat of the same vid does nothing.
	 */
	public void SetSelection(int vid, String SelID)
	{
		if (CommonFunctions.isTablet(c))
		{
			if (lastid == -1 || lastid != vid)
			{
				if (c.findViewById(lastid) != null)
					c.findViewById(lastid).setBackgroundColor(0);
				lastid = vid;
				lastSelid = SelID;
				if (c.findViewById(lastid) != null)
					c.findViewById(lastid).setBackgroundColor(c.getResources().getColor(R.color.Blue));
			}
		}
	}

	/**
	 * Builds a UserInfo from the row, fills the common fields, then applies the mode-specific
	 * parts; the tablet highlight runs last because it needs the ID chosen by the mode.
	 */
	@Override
	public void bindView(View v, Context context, Cursor cur)
	{
		UserInfo user = MainDB.UserCursorToObj(cur);

		ImageView imgUser = (ImageView) v.findViewById(R.id.imgUser);
		imgConnect = (ImageView) v.findViewById(R.id.imgConnect);

		TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);
		TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
		TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
		TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
		TextView txtHeader = (TextView) v.findViewById(R.id.txtListHeader);
		TextView txtAccept = (TextView) v.findViewById(R.id.txtAccept);
		TextView txtIgnore = (TextView) v.findViewById(R.id.txtIgnore);
		TextView txtLine3 = (TextView) v.findViewById(R.id.txtLine3);

		// Row 3 gets ID 503, which SetSelection later finds with findViewById; recycled views take
		// the ID of the row now bound.
		v.setId(cur.getPosition() + 500);

		// A picture is loaded asynchronously and passed through overrideColorImage; without one
		// the tinted profile icon is shown.
		if (CommonFunctions.HasValue(MainDB.getString(cur, "PICTURE")))
			imageLoader.displayImage(MainDB.getString(cur, "PICTURE"), imgUser, optionsPro,
					overrideColorImage);
		else
			imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile, brandcolor));
		// Hidden by default because views are recycled; only the contact branch may show it again.
		imgConnect.setVisibility(View.GONE);
		String FULL_NAME = MainDB.getString(cur, "FULL_NAME");
		// USERID is the default, and each mode replaces ID with its own column.
		String ID = MainDB.getString(cur, "USERID");

		txtAccept.setText(HomeScreen.getMessage(context, "APP_Accept"));
		txtIgnore.setText(HomeScreen.getMessage(context, "APP_Ignore"));

		txtUserName.setText(FULL_NAME);
		if (CommonFunctions.HasValue(MainDB.getString(cur, "LIST_LINE_2")))
		{
			txtDesc.setText(MainDB.getString(cur, "LIST_LINE_2"));
			txtDesc.setVisibility(View.VISIBLE);
		}
		else
		{
			txtDesc.setVisibility(View.GONE);
		}
		if (CommonFunctions.HasValue(MainDB.getString(cur, "LIST_LINE_3")))
		{
			txtLine3.setText(MainDB.getString(cur, "LIST_LINE_3"));
			v.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);
		}
		else
		{
			v.findViewById(R.id.llLine3).setVisibility(View.GONE);
		}

		switch (Type)
		{
			case Contact:
				ID = MainDB.getString(cur, "ID");
				addHeader(cur, txtHeader);
				imgConnect.setTag(ID);
				// The icon stays hidden on the signed-in user's own row and when that user has
				// opted out; isOptOut reads the database once per bound row.
				if (ID.equals(((HomeScreen) c).GetUserID()) || isOptOut())
				{
					imgConnect.setVisibility(View.GONE);
				}
				else
				{
					// A CONNECT_ID of 0 leaves the icon hidden; codes 1 and 2 show a non-clickable
					// icon, code 3 a clickable request icon, and any other contact the messages
					// icon.
					if (user.CONNECT_ID != 0)
					{
						if(user.IS_MYCONTACT || user.cCONNECT_THRO_REQUEST)
						{
							if(user.CONNECT_ICON_COLOR == 1)
							{
								showConnectIcon(R.drawable.icon_connect_red, true, true);
								// Clearing the listener matters because a recycled view may still
								// carry the code 3 sending listener.
								imgConnect.setOnClickListener(null);
							}
							else if(user.CONNECT_ICON_COLOR == 2)
							{
								showConnectIcon(R.drawable.icon_connect_req, false, true);
								imgConnect.setOnClickListener(null);
							}
							else if(user.CONNECT_ICON_COLOR == 3) //send connection request
							{
								showConnectIcon(R.drawable.icon_connect_req, true, true);
								imgConnect.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// The tag holds this row's ID; ClickedID is shared and
										// read later by runSendReq when the response arrives.
										ClickedID = v.getTag().toString();
										sendConnectRequest();
									}
								});
							}
						}
						else
						{
							showConnectIcon(R.drawable.messages, true, true);
							imgConnect.setOnClickListener(null);
						}
					}
				}
				break;

			case Message:
				ID = MainDB.getString(cur, "USERID");
				String SENT_DATE = MainDB.getString(cur, "SENT_DATE");
				String MESSAGE = MainDB.getString(cur, "MESSAGE");
				String STATUS = MainDB.getString(cur, "STATUS");
				// When IS_ENCRYPTED is set the stored text is Base64-decoded before display.
				if (MainDB.getBoolean(cur, "IS_ENCRYPTED"))
				{
					MESSAGE = CommonFunctions.convertBase64ToString(MESSAGE);
				}
				txtDesc.setVisibility(View.VISIBLE);
				// getMessage blanks the automatic connection notice, so such rows show an empty
				// description.
				txtDesc.setText(CommonFunctions.unescapeString(getMessage(MESSAGE)));

				// The sent date is reformatted as "dd MMM" and compared with today's date in the
				// same format; on a match the time in the app hour format is shown instead.
				if (CommonFunctions.HasValue(SENT_DATE))
				{
					String Date = CommonFunctions.getLocalDate(DATE_FORMAT,
							CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", SENT_DATE));
					String Time = CommonFunctions.getLocalDate(AppSharedPref.getAppHourFormat(),
							CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", SENT_DATE));
					if (Date.equalsIgnoreCase(CommonFunctions.convertDateToString(DATE_FORMAT, new Date())))
					{
						txtDate.setText(Time);
					}
					else
					{
						txtDate.setText(Date);
					}
				}

				// The unread count is only queried for status "P", opening and closing MessagesDB
				// for each row bound.
				int count = 0;
				if(CommonFunctions.HasValue(STATUS) && STATUS.equalsIgnoreCase("P"))
				{
					MessagesDB mdb = new MessagesDB(mContext);
					count = mdb.GetUserMessageCount(ID);
					mdb.close();
				}
				// A positive count shows the badge and darkens the text; otherwise the badge is
				// INVISIBLE, so it still keeps its space.
				if (count > 0)
				{
					txtCount.setText(count + "");
					txtCount.setVisibility(View.VISIBLE);
					txtDesc.setTextColor(Color.BLACK);
					txtDate.setTextColor(Color.BLACK);
				}
				else
				{
					txtDesc.setTextColor(Color.GRAY);
					txtDate.setTextColor(Color.GRAY);
					txtCount.setVisibility(View.INVISIBLE);
				}
				break;

			// The ID tags are read by the Accept/Ignore listeners set in newView; the buttons only
			// show for received requests.
			case Request:
				ID = MainDB.getString(cur, "ID");
				v.findViewById(R.id.imageView1).setVisibility(View.GONE);

				v.findViewById(R.id.txtAccept).setTag(ID);
				v.findViewById(R.id.txtIgnore).setTag(ID);
				if (isReceiveReq)
				{
					v.findViewById(R.id.LLReqButtons).setVisibility(View.VISIBLE);
				}
				else
				{
					v.findViewById(R.id.LLReqButtons).setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}

		// The background is reset first for recycled views; with no selection, position 0 claims
		// it, so later rows compare against that row's ID.
		if (CommonFunctions.isTablet(c) && Type != Request)
		{
			v.setBackgroundColor(0);
			if ((!CommonFunctions.HasValue(lastSelid) && cur.getPosition() == 0) || lastSelid.equalsIgnoreCase(ID))
			{
				lastid = v.getId();
				lastSelid = ID;
				v.setBackgroundColor(c.getResources().getColor(R.color.Blue));
			}
		}
	}

	private String ClickedID = "";
	/**
	 * Only that exact text, ignoring case, becomes empty; every other message passes through
	 * unchanged.
	 */
	public String getMessage(String message)
	{
		if (message.equalsIgnoreCase("You are now Connected"))
		{
			return "";
		}
		return message;
	}

	private String DATE_FORMAT = "dd MMM";

	/**
	 * Inflates without a parent and sizes text from Constants.FontSize: the name 2sp larger, date
	 * and count 2sp smaller; the listeners are attached once and read the ID from tags that
	 * bindView refreshes.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View v = inflater.inflate(R.layout.contact_item, null);

		TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);
		TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
		TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
		TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
		TextView txtHeader = (TextView) v.findViewById(R.id.txtListHeader);
		TextView txtAccept = (TextView) v.findViewById(R.id.txtAccept);
		TextView txtIgnore = (TextView) v.findViewById(R.id.txtIgnore);
		ImageView imgArrow = (ImageView) v.findViewById(R.id.imageView1);

		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
		txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
		txtAccept.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
		txtIgnore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

		// The arrow is tinted in the brand color; request rows hide it in bindView.
		imgArrow.setImageDrawable(GetDrawable(R.drawable.arrow, brandcolor));

		// Both buttons get an enabled, brand-colored rounded background.
		SetBackground(true, txtAccept);
		SetBackground(true, txtIgnore);

		txtAccept.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ClickedID = v.getTag().toString();
				// "A" for Accept and "R" for Ignore are sent to the server and, on success,
				// written to RequestsDB by runReqUpdate.
				UpdateStatus("A");
			}
		});
		txtIgnore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ClickedID = v.getTag().toString();
				UpdateStatus("R");
			}
		});
		return v;
	}

	/**
	 * Compares the upper-cased first character of this row's sort value with the previous row's,
	 * e.g. "anna" then "Bob" gives "A" versus "B", so "B" is shown; the first row always gets a
	 * header.
	 */
	void addHeader(Cursor cur, TextView txtHeader)
	{
		boolean add = false;
		String GroupCurr = "";
		int pos = cur.getPosition();
		String sortColumn = MainDB.getString(cur, "sortcolumn");
		if (CommonFunctions.HasValue(sortColumn))
		{
			GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn.trim().substring(0, 1));
		}
		// A sort value such as "1st" gives "1", which is not among the sections, so it is grouped
		// under "#".
		if (!sections.contains(GroupCurr))
			GroupCurr = "#";
		// Moving to the previous row means the cursor must be put back at pos before bindView goes
		// on with the row.
		if (cur.moveToPrevious())
		{
			String GroupLast = MainDB.getString(cur, "sortcolumn");
			if (CommonFunctions.HasValue(GroupLast))
			{
				GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast.trim().substring(0, 1));
			}
			else
			{
				GroupLast = "";
			}

			if (!sections.contains(GroupLast))
				GroupLast = "#";

			if (!GroupCurr.equals(GroupLast))
			{
				add = true;
			}
		}
		else
		{
			add = true;
		}
		if (add)
		{
			txtHeader.setText(GroupCurr);
			txtHeader.setTextColor(brandcolor);
			txtHeader.setVisibility(View.VISIBLE);
		}
		else
		{
			txtHeader.setVisibility(View.GONE);
		}
		cur.moveToPosition(pos);
	}

	/**
	 * Response comes from the web call and object holds the status set by UpdateStatus; any
	 * response containing "true", "1" or "ERROR_MESSAGE" counts as done.
	 */
	RunnableResponce runReqUpdate = new RunnableResponce()
	{
		@Override
		public void run()
		{
			if (CommonFunctions.HasValue(Response)
					&& (Response.contains("true") || Response.contains("1") || Response.contains("ERROR_MESSAGE")))
			{
				RequestsDB db = new RequestsDB(c);
				db.UpdateStatus(ClickedID, object.toString());
				db.close();
				if (resPonce != null)
					resPonce.run();
			}
		}
	};

	/**
	 * One callback object is shared, so the status and ClickedID are read when the response
	 * arrives, not when the request was sent.
	 */
	void UpdateStatus(String Status)
	{
		runReqUpdate.object = Status;
		WSResponce WS = new WSResponce(c);
		// The body is built from the ConnectReqUpdate string resource and the user, target,
		// meeting code and status values, then posted to the "/GetData" endpoint.
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", runReqUpdate, WSResponce.METHOD_POST);
		String param = CommonFunctions.getUpdateConnectReqParam(((HomeScreen) c).GetUserID(), ClickedID,
				((HomeScreen) c).GetMeetingCode(), runReqUpdate.object.toString(), "1");
		String requestBody = CommonFunctions.getRequestBody(
				c.getResources().getString(R.string.ConnectReqUpdate), "", param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	/**
	 * Reads OUTPUT_MESSAGE from the response; "success" records the request with status "S", runs
	 * the callback and shows a confirmation.
	 */
	RunnableResponce runSendReq = new RunnableResponce()
	{
		@Override
		public void run()
		{
			if (CommonFunctions.HasValue(Response))
			{
				String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(Response,
						"OUTPUT_MESSAGE");
				if (OUTPUT_MESSAGE.equalsIgnoreCase("success"))
				{
					RequestsDB db = new RequestsDB(c);
					db.SendRequest(ClickedID, "S");
					db.close();
					if (resPonce != null)
						resPonce.run();
					((HomeScreen) c).ShowAlert(HomeScreen.getMessage(c, "APP_REQ_SEND_SUCC"));
				}
				else
				{ 
					// Any other output is used as a message key, and the localized text is shown
					// in a dialog.
					showAlert(HomeScreen.getMessage(c, OUTPUT_MESSAGE));
				}
			}
		}
	};

	/**
	 * Posts a ConnectReqSend body for ClickedID and the meeting code; runSendReq handles the
	 * reply.
	 */
	void sendConnectRequest()
	{
		WSResponce WS = new WSResponce(c);
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", runSendReq,
				WSResponce.METHOD_POST);
		String param = CommonFunctions.getSendContactReqParam(ClickedID,
				((HomeScreen) c).GetMeetingCode());
		String requestBody = CommonFunctions.getRequestBody(
				c.getResources().getString(R.string.ConnectReqSend), "", param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	/**
	 * Loads the resource, themed on API 21 and later, and applies an SRC_IN filter so every drawn
	 * pixel takes the given color while transparent pixels stay clear.
	 */
	public Drawable GetDrawable(int Recource, int brandcolor)
	{
		Drawable mDrawable;
		if(Build.VERSION.SDK_INT >= 21)
			mDrawable = c.getResources().getDrawable(Recource, c.getTheme());
		else
			mDrawable = c.getResources().getDrawable(Recource);
		mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
		return mDrawable;
	}

	/**
	 * A 5dp rounded rectangle in the brand color or grey; the enabled state follows the same flag.
	 */
	private void SetBackground(boolean isEnable, View v)
	{
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(isEnable ? brandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, c));
		if (Build.VERSION.SDK_INT >= 16)
			v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		v.setEnabled(isEnable);
	}

	/**
	 * Built on the UI thread through runOnUiThread, so it can be called from the response
	 * callback; the title is set only when a localized title exists.
	 */
	private void showAlert(final String Message)
	{
		c.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				String title = HomeScreen.getMessage(c, "alertTitle");
				if (CommonFunctions.HasValue(title))
					builder.setTitle(title);
				builder.setMessage(Message);
				builder.setNeutralButton(HomeScreen.getMessage(c, "APP_OK"),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (resPonce != null)
									resPonce.run();
							}
						});

				builder.show();
			}
		});
	}
	
	/**
	 * Every call in bindView passes true for isCircleBg, so the circle background is used there.
	 */
	private void showConnectIcon(int imageIcon, boolean isBrandColor, boolean isCircleBg)
	{
		if (imgConnect != null)
		{
			imgConnect.setImageResource(imageIcon);

			if (isBrandColor)
			{
				GetDrawable(imageIcon, brandcolor);
			}
			else
			{
				// A grey filter on the view itself marks the non-brand icon.
				imgConnect.setColorFilter(Color.parseColor("#999999"));
			}
			
			// Without a circle the background is removed and a smaller 5dp padding is used.
			if(isCircleBg)
			{
				setCircleImageBackground(imageIcon, isBrandColor);
			}
			else
			{
				imgConnect.setBackground(null);
				setImagePadding(imgConnect, 5);
			}
			imgConnect.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A white shape with a 2dp stroke; with a 17dp corner radius, a view up to 34dp square looks
	 * round, and the 9dp padding keeps the icon inside it.
	 */
	private void setCircleImageBackground(int imageIcon, boolean isBrandColor)
	{
		GradientDrawable gdCircle = new GradientDrawable();
		gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(17, c));
		gdCircle.setStroke(CommonFunctions.convertDpToPixel(2, c), isBrandColor ? brandcolor : Color.parseColor("#999999"));
		gdCircle.setColor(Color.WHITE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			imgConnect.setBackground(gdCircle);
		}
		else
		{
			imgConnect.setBackgroundDrawable(gdCircle);
		}

		imgConnect.setImageResource(imageIcon);

		setImagePadding(imgConnect, 9);

		GetDrawable(imageIcon, brandcolor);
		imgConnect.setEnabled(true);
	}

	/**
	 * The dp value is converted to pixels and applied to all four sides.
	 */
	private void setImagePadding(ImageView imageView, int padding)
	{
		int padd = CommonFunctions.convertDpToPixel(padding, c);
		imageView.setPadding(padd, padd, padd, padd);
	}
	
	/**
	 * Tints loaded profile pictures in the brand color when they contain transparency; a null
	 * bitmap shows no_img, and any exception leaves the view unchanged.
	 */
	public ImageLoadingListener overrideColorImage = new ImageLoadingListener()
	{

		@Override
		public void onLoadingStarted(String imageUri, View view)
		{

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			try
			{
				if (loadedImage != null)
				{
					// only images with transparent pixels get tinted in the brand color
					boolean hasAlpha = false;
					// Scans column by column and stops at the first fully transparent pixel; an
					// opaque 200x200 image costs 40000 getPixel calls, and semi-transparent pixels
					// do not count.
					x: for (int x = 0; x < loadedImage.getWidth(); x++)
					{
						for (int y = 0; y < loadedImage.getHeight(); y++)
						{
							if (loadedImage.getPixel(x, y) == Color.TRANSPARENT)
							{
								hasAlpha = true;
								break x;
							}
						}
					}

					BitmapDrawable mDrawable = new BitmapDrawable(c.getResources(), loadedImage);

					// SRC_IN recolors every non-transparent pixel, so a tinted picture becomes a
					// single-color silhouette.
					if (hasAlpha)
						mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);

					((ImageView) view).setImageDrawable(mDrawable);
				}
				else
				{
					((ImageView) view).setImageResource(R.drawable.no_img);
				}

			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
			
		}
	};
	
	/**
	 * Reads the opt-out flag of the signed-in user through UserInfoParser; it is false when there
	 * is no user ID or when any exception occurs.
	 */
	public boolean isOptOut()
	{
		boolean isOptOut = false;
		try
		{
			// Each call opens the parser and looks the user up again, and bindView calls this for
			// every contact row that is not the user's own.
			if (CommonFunctions.HasValue(AppSharedPref.getUserID()))
			{
				UserInfoParser pd = new UserInfoParser(c);
				UserInfo user = pd.getUserFromID(AppSharedPref.getUserID());
				isOptOut = user.cOPT_OUT;
				pd.close();
			}
		}
		catch (Exception e)
		{
		}
		return isOptOut;
	}

}
