/*
 * Configures the inherited table setup for the event's photo gallery, with one table per event
 * code, an empty primary key list and no default values or count query.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;

import java.util.Arrays;

/*
 * Photo gallery of the event: THUMBNAIL, PHOTO_PATH and CAPTION of each photo.
 */
public class PhotosDB extends MainDB {

	public PhotosDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_PHOTO_GALLERY_SPResult",
				"ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		// Hyphens and spaces are stripped from the event code, e.g. AB-1 2 gives Photos_AB12.
		tblTable = "Photos_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "THUMBNAIL", "PHOTO_PATH", "CAPTION" };
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

}
