/*
 * Indexes the sync answer by module. The constructor fills two maps keyed on the upper-cased
 * MODULE value, and both getters upper-case their key too, so lookups ignore case: "news" and
 * "NEWS" find the same entry.
 */
package com.lanleza.parser;

import static com.lanleza.parser.AnswerItems.items;
import static com.lanleza.parser.AnswerItems.getValue;

import com.lanleza.utility.CommonFunctions;

import org.w3c.dom.Element;

import java.util.HashMap;

// GetSmartSync answer: <ROOT><ITEM><MODULE>key (any case)</MODULE><LAST_UPDATED>date</LAST_UPDATED><RE_DOWNLOAD_DATE>date</RE_DOWNLOAD_DATE></ITEM>...</ROOT>
public class GetSynkDate {

	private HashMap<String, String> Dates = new HashMap<String, String>();
	private HashMap<String, String> ReDownloadDates = new HashMap<String, String>();

	public GetSynkDate(String Response) {
		for (Element e : items(Response)) {
			String key = getValue(e, "MODULE").toUpperCase();
			// Items with an empty module are skipped. A repeated module overwrites the earlier
			// dates, so the last item wins.
			if (CommonFunctions.HasValue(key)) {
				Dates.put(key, getValue(e, "LAST_UPDATED"));
				ReDownloadDates.put(key, getValue(e, "RE_DOWNLOAD_DATE"));
			}
		}
	}

	public String GetDate(String Key) {
		String Value = Dates.get(Key.toUpperCase());
		// An unknown module gives an empty string, never null; the same holds for
		// GetReDownloadDate.
		return Value != null ? Value : "";
	}

	public String GetReDownloadDate(String Key) {
		String Value = ReDownloadDates.get(Key.toUpperCase());
		return Value != null ? Value : "";
	}
}
