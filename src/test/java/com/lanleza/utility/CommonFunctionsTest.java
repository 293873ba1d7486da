/*
 * Plain JUnit tests of CommonFunctions, with no Robolectric: the JSON request bodies, parsing,
 * formatting and comparing server dates, and reading fields from XML answers.
 */
package com.lanleza.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanleza.Databases.MainDB;

import org.junit.Test;

import java.util.Locale;

public class CommonFunctionsTest {

	@Test
	public void requestBodiesCarryActionSearchParamsAndData() {
		// The params arrive as a nested JSON object, while the search string is passed through as
		// one value.
		assertEquals("{\"Action\":\"GetEvents\",\"Search\":\"TO_DELETE=0,MEETING_CODE=E1\",\"Params\":{\"MEETING_CODE\":\"E1\"}}",
				CommonFunctions.getRequestBody("GetEvents", "TO_DELETE=0,MEETING_CODE=E1", CommonFunctions.getMeetingParam("E1")));
		// The quote in the login name is escaped as \", and empty action, search and user id stay
		// "".
		assertEquals("{\"Action\":\"\",\"Search\":\"\",\"Params\":{\"USER_ID\":\"\",\"WEB_LOGIN\":\"jo\\\"e\",\"PASSWORD\":\"p\"}}",
				CommonFunctions.getRequestBody("", "", CommonFunctions.getLoginParam("", "jo\"e", "p")));
		// an XML record to save goes as a string, an empty one as ""
		assertEquals("{\"Action\":\"SaveX\",\"Search\":\"\",\"Params\":\"\",\"Data\":\"<XML><A>1<\\/A><\\/XML>\"}",
				CommonFunctions.getRequestBody("SaveX", "", "", "<XML><A>1</A></XML>"));
		assertEquals("{\"ORG_GROUP\":\"NBA\",\"VERSION_NO\":\"1.0\"}", CommonFunctions.getOrgInfoParam("NBA", "1.0"));
	}

	@Test
	public void serverDatesConvertToTheChosenDisplayFormats() {
		java.util.Date d = CommonFunctions.convertStringToDate(MainDB.COMMON_DATE_FORMAT, "2099-05-04T14:30:00");
		// 14:30 becomes 02:30 PM under the 12-hour pattern. Locale.ENGLISH fixes the AM/PM and
		// month text.
		assertEquals("04/05/2099 02:30 PM", CommonFunctions.convertDateToString("dd/MM/yyyy hh:mm a", d, Locale.ENGLISH));
		assertEquals("May 04, 2099 14:30", CommonFunctions.convertDateToString("MMM dd, yyyy HH:mm", d, Locale.ENGLISH));
		assertEquals("2099-05-04T14:30:00", CommonFunctions.convertDateToString(MainDB.COMMON_DATE_FORMAT, d, Locale.ENGLISH));
		// Unparsable text gives null rather than an exception.
		assertNull(CommonFunctions.convertStringToDate(MainDB.COMMON_DATE_FORMAT, "not a date"));
		assertTrue(CommonFunctions.compareDate("2099-05-04T14:30:00", "2099-05-04T09:00:00") > 0);
		// The same instant compares equal whether date and time are split by T or by a space.
		assertEquals(0, CommonFunctions.compareDate("2099-05-04T14:30:00", "2099-05-04 14:30:00"));
	}

	@Test
	public void fieldsAreReadFromAnswersAndValuesChecked() {
		String answer = "<ROOT><RESPONSE>success|10</RESPONSE><ITEM><RESPONSE>second</RESPONSE><MSG>a &amp; b</MSG></ITEM></ROOT>";
		// RESPONSE occurs twice, and the outer, first one is returned; the nested one is ignored.
		assertEquals("success|10", CommonFunctions.GetFieldFromXML(answer, "RESPONSE"));
		// The &amp; entity is decoded, and a missing tag gives "" rather than null.
		assertEquals("a & b", CommonFunctions.GetFieldFromXML(answer, "MSG"));
		assertEquals("", CommonFunctions.GetFieldFromXML(answer, "ERROR_CODE"));
		assertFalse(CommonFunctions.HasValue(null));
		assertFalse(CommonFunctions.HasValue(""));
		// Whitespace-only text counts as no value, while "0" counts as a value.
		assertFalse(CommonFunctions.HasValue("  "));
		assertTrue(CommonFunctions.HasValue("0"));
	}
}
