/*
 * Sponsor record that also serves as an AsymmetricItem so it can be laid out with row and column
 * spans. Only the span and position values travel through a Parcel: writeToParcel writes
 * columnSpan, rowSpan and position in that order, and the Parcel constructor reads them back in
 * the same order. The sponsor's text and number fields are not written, so they come back at their
 * defaults after parceling.
 */
package com.lanleza.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.lanleza.asymmetricgridview.AsymmetricItem;

public class EventSponsors implements AsymmetricItem
{

	public String EXB_ID = "";
	public String COMPANY = "";
	public String CATEGORY = "";
	public String CATEGORY_TEXT_COLOR = "";
	public int CATEGORY_TEXT_SIZE;
	public int SORT_ORDER;
	public String ADDRESS_1 = "";
	public String ADDRESS_2 = "";
	public String ADDRESS_3 = "";
	public String CITY = "";
	public String STATE_PROVINCE = "";
	public String ZIP = "";
	public String COUNTRY = "";
	public String PHONE = "";
	public String FAX = "";
	public String EMAIL = "";
	public String WEBSITE = "";
	public String CONTACT_PERSON = "";
	public String CONTACT_EMAIL = "";
	public String DESCRIPTION = "";
	public String SOURCE = "";
	public String LOGO = "";
	public String FACEBOOK = "";
	public String TWITTER = "";
	public String LINKEDIN = "";
	public int LOGO_SIZE;

	/**
	 * Spans default to 1, one cell each way; within this class only readFromParcel changes them.
	 */
	private int columnSpan = 1;

	private int rowSpan = 1;

	private int position = 0;

	public EventSponsors()
	{

	}

	public EventSponsors(Parcel in)
	{
		readFromParcel(in);
	}

	public int getColumnSpan()
	{
		return columnSpan;
	}

	public int getRowSpan()
	{
		return rowSpan;
	}

	public int getPosition()
	{
		return position;
	}

	public int describeContents()
	{
		return 0;
	}

	private void readFromParcel(Parcel in)
	{

		// Order must match writeToParcel exactly, because Parcel reads are positional.
		columnSpan = in.readInt();
		rowSpan = in.readInt();
		position = in.readInt();

	}

	public void writeToParcel(@NonNull Parcel dest, int flags)
	{

		dest.writeInt(columnSpan);
		dest.writeInt(rowSpan);
		dest.writeInt(position);
	}

	/**
	 * Creator required by Parcelable; Android uses it to rebuild instances from a Parcel and to
	 * allocate typed arrays.
	 */
	public static final Parcelable.Creator<EventSponsors> CREATOR = new Parcelable.Creator<EventSponsors>()
	{
		public EventSponsors createFromParcel(@NonNull Parcel in)
		{
			return new EventSponsors(in);
		}

		@NonNull
		public EventSponsors[] newArray(int size)
		{
			return new EventSponsors[size];
		}
	};
}
