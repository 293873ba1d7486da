/*
 * Stores and reads the current event's exhibitor rows in a per-event table, building SQL filters
 * from a status code and a lower-cased search text. Fetch methods return cursors already moved to
 * their first row. The list and lookup methods walk those cursors through cursorToObj and release
 * them with cursorDeactivate. The category view unions one sub-select per category found by
 * GetAllCategories, plus an 'Others' group for rows without a category, and tags each row with
 * CATEGORY_Head. Notes joined from the notes table are turned into an HTML email body.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.ExhibitorsList;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExhibitorDB extends MainDB {

	

	
	/**
	 * Codes kept in the Status column. The fetch methods treat NonSelected (0) as "no status
	 * filter" rather than as a value to match.
	 */
	public static int NonSelected 		= 0;// No selected 
	public static int Selected 		= 1;// Selected
	public static int Visited 		= 2;// Visited exhibitors
	
	public ExhibitorDB(Context context) {
		super(context);
	}
	
	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_EXB_INFO_SPResult","TO_DELETE",
				"ROOT","ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		// The table name is the event code with hyphens and spaces stripped, e.g. code "AB-12 X"
		// gives Exhibitor_AB12X.
		tblTable = "Exhibitor_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		// Clearing first keeps EXB_ID as the only key even if initialisation runs more than once.
		PrimaryKey.clear();
		PrimaryKey.add("EXB_ID");
		
	}
	@Override
	public void SetRequiredFields() {	
			ReqFilds = new String[]{"Status","Notes","LAST_UPDATED","UpLodedOnserver"};

	}
	/**
	 * Applies the same naming rule as inisializeMainDB, so callers can name another meeting's
	 * table without creating an instance.
	 */
	public static String GetTableName(String Meeting) {
		return "Exhibitor_"	+ Meeting.replaceAll("-", "").replaceAll(" ", "");
	}
	/**
	 * Copies the current row into a bean. The PHONE column lands in WORK_PHONE, and IS_ENCRYPTED
	 * records whether Notes holds Base64 text. The object is created before any column is read, so
	 * a failing read still returns a partly filled bean rather than null.
	 */
	public static ExhibitorsList cursorToObj(Cursor c)
	{ 
		ExhibitorsList eventSessions = null;
		try {
			eventSessions = new ExhibitorsList();
			eventSessions.FULLADDRESS_1 	= getString(c, "FULLADDRESS_1");
			eventSessions.FULLADDRESS_2 	= getString(c, "FULLADDRESS_2");
			eventSessions.COMPANY 			= getString(c, "COMPANY");
			eventSessions.EMAIL 			= getString(c, "EMAIL");
			eventSessions.FAX 				= getString(c, "FAX");
			eventSessions.EXB_ID 			= getString(c, "EXB_ID");
			eventSessions.FLOORPLAN_NUMBER	= getString(c, "FLOORPLAN_NUMBER");
			eventSessions.WORK_PHONE 		= getString(c, "PHONE");
			eventSessions.WEBSITE 			= getString(c, "WEBSITE");
			eventSessions.LOGO 				= getString(c, "LOGO");
			eventSessions.DESCRIPTION 		= getString(c, "DESCRIPTION");
			eventSessions.BOOTH_NUMBER	 	= getString(c, "BOOTH_NUMBER");
			eventSessions.CATEGORY	 		= getString(c, "CATEGORY");
			
			eventSessions.SOURCE	 = getString(c, "SOURCE");
			eventSessions.FACEBOOK	 = getString(c, "FACEBOOK");
			eventSessions.TWITTER	 = getString(c, "TWITTER");
			eventSessions.LINKEDIN	 = getString(c, "LINKEDIN");
			eventSessions.Status	 = getInt(c, "Status");
			eventSessions.Notes	 	 = getString(c, "Notes");
			eventSessions.isEncrypted 	= getBoolean(c, "IS_ENCRYPTED");
		
		} catch (Exception e) {
		}
		
		return eventSessions;
	}
	/**
	 * Builds the WHERE text from the optional filters and passes SortQuery as the ORDER BY.
	 * Example: Status 1 and Search "O'Neil" lower to "o'neil", are escaped to "o''neil", and give
	 * Status like '%1%' and (LOWER(COMPANY) like '%o''neil%' OR BOOTH_NUMBER like '%o''neil%').
	 * With no status and no search the clause is empty and every row comes back.
	 */
	public Cursor ExhibitorFetch(int Status,String Search, String SortQuery) {
		Cursor c = null;
		try {
			
			Search	=	CommonFunctions.convertStringToLowerCase(Search);
			// Escape quotes so the search text stays inside the SQL literal
			if(Search != null)
				Search = Search.replace("'", "''");
			String Query = "";
				
			if(Status !=  NonSelected ){
				
				if(CommonFunctions.HasValue(Query))
					Query += " and ";
					
				Query += "Status like '%"+Status+"%'";				
			}
				
		
			
			// " and " is added only when both a status clause and a search clause are present.
			if(CommonFunctions.HasValue(Query) && CommonFunctions.HasValue(Search))
				Query += " and ";
			if(CommonFunctions.HasValue(Search)){
				
					Query += "(LOWER(COMPANY) like '%"+Search+"%' OR BOOTH_NUMBER like '%"+Search+"%')";
				
			}
			
			// Besides all columns, this selects the lower-cased column named by the SORT_EXBS
			// setting as sortcolumn, which SortQuery can refer to.
			c = DBtracker
					.query(tblTable,
							new String[]{"*","LOWER("+getSortingOrder("SORT_EXBS",true)+") as sortcolumn"},
							Query, null, null,
							null, SortQuery);
			
			c.moveToFirst();
			
			
			

		} catch (Exception e) {
			// After a failure the cursor is deactivated but still returned, so callers must cope
			// with an unusable or null cursor.
			cursorDeactivate(c);
		}

		return c;
	}
	
	/**
	 * Returns each exhibitor once for every category it belongs to, with the category name in
	 * CATEGORY_Head. Exhibitors without a category fall under 'Others', and the whole result is
	 * ordered by CATEGORY_Head.
	 */
	public Cursor ExhibitorFetchCategorySort(int Status,String Search) {
		Cursor c = null;
		try {
			
			Search	=	CommonFunctions.convertStringToLowerCase(Search);
			// Escape quotes so the search text stays inside the SQL literal
			if(Search != null)
				Search = Search.replace("'", "''");
			
			List<String> listCat = GetAllCategories();
			String orderBy = getOrderBy("SORT_EXBS_CAT");
			String Query = "";
			// The condition 1=2 matches no rows, so this query only exposes the table's column
			// names.
			c = ExecuteRawQuery("select * from "+tblTable+" where 1=2");
			String Columns = "";
			c.moveToFirst();
			for (int i = 0; i < c.getColumnCount(); i++) {
				
				if(!c.getColumnName(i).equals("CATEGORY")){
					Columns += c.getColumnName(i)+",";
				}
			}
			if(CommonFunctions.HasValue(Columns))
				Columns.substring(0,Columns.length()-1);
			c.close();
			// Each category adds one sub-select, joined to the previous ones by UNION ALL. The
			// four LIKE patterns match a comma-separated CATEGORY value that equals the name or
			// has it in the middle, at the end or at the start. Example: "food,drink" matches
			// 'drink' through '%,drink' and 'food' through 'food,%', so that row appears under
			// both heads.
			for (String string : listCat) {
				
				// Category names come from stored data, so their quotes are doubled as well.
				string = string.replace("'", "''");
				
				if(CommonFunctions.HasValue(Query))
					Query += " Union All ";
				
				Query += "Select * from ("; 
				Query += "Select "+tblTable+".*,'"+string+"' as CATEGORY_Head From "+tblTable+" where ";
				
				if(Status !=  NonSelected){
					Query += "Status like '%"+Status+"%'";
					Query += " and ";
				}	
				
				Query += "(LOWER(CATEGORY) like '"+string+"'";
				Query += " OR LOWER(CATEGORY) like '%,"+string+",%'";
				Query += " OR LOWER(CATEGORY) like '%,"+string+"'";
				Query += " OR LOWER(CATEGORY) like '"+string+",%')";
				
				if(CommonFunctions.HasValue(Search)){
					 Query += " and (LOWER(COMPANY) like '%"+Search+"%' OR BOOTH_NUMBER like '%"+Search+"%')";
				}
				// The configured order is applied inside each parenthesised sub-select.
				if(CommonFunctions.HasValue(orderBy))
					Query +=" Order by "+orderBy;	
				Query += ")"; 
			}
			
			if(CommonFunctions.HasValue(Query))
				Query += " Union All ";
			
			// The 'Others' group collects rows whose CATEGORY is NULL or empty. It is added even
			// when no categories exist, so the query is never empty.
			Query += "Select * from (";
			Query += "Select "+tblTable+".*,'Others' as CATEGORY_Head From "+tblTable+" where ";
			if(Status !=  NonSelected){
				Query += "Status like '%"+Status+"%'";
				Query += " and ";
			}	
			Query += "(CATEGORY is NULL OR CATEGORY = '')";
			
			if(CommonFunctions.HasValue(Search)){
				 Query += " and (LOWER(COMPANY) like '%"+Search+"%' OR BOOTH_NUMBER like '%"+Search+"%')";
			}
			
			if(CommonFunctions.HasValue(orderBy))
				Query +=" Order by "+orderBy;	
			Query += ")"; 
			
			Query += " Order by CATEGORY_Head";
					
			c = ExecuteRawQuery(Query);
			c.moveToFirst();

		} catch (Exception e) {
			cursorDeactivate(c);
		}

		return c;
	}

	/**
	 * Reads the stored sort setting for Key and renames CATEGORY to CATEGORY_Head so it fits the
	 * union query. It then makes every term case-insensitive. Example: "CATEGORY,COMPANY" becomes
	 * "CATEGORY_Head COLLATE NOCASE,COMPANY COLLATE NOCASE".
	 */
	public String getOrderBy(String Key) {
		NewEventInfoParser ep = new NewEventInfoParser(context);
		String str =  ep.getString(GetEventCode(), Key).replace("CATEGORY", "CATEGORY_Head");
		ep.close();
		if(CommonFunctions.HasValue(str))
			str = str.replaceAll(",", " COLLATE NOCASE,")+" COLLATE NOCASE";
		return str;
	}
	
	
	/**
	 * Splits each row's comma-separated CATEGORY value, trims each part and keeps only the first
	 * occurrence. Rows are read in CATEGORY order, so rows "a" and "b, a" give [a, b]. An empty
	 * table makes the first read fail, and the catch leaves an empty list.
	 */
	public List<String> GetAllCategories(){
		Cursor c = null;
		List<String> listCat = new ArrayList<String>();
		NewEventInfoParser ep = new NewEventInfoParser(context);
		String CateggoryColumn = "CATEGORY";
		ep.close();
		try {
			String Query =  "select "+CateggoryColumn+" from "+tblTable+  " Order by CATEGORY";
			c = ExecuteRawQuery(Query);
			c.moveToFirst();
			
				do {	
					String cat= c.getString(0);
					if(CommonFunctions.HasValue(cat)){
						String cats[] = cat.split("\\,");
						if(cats !=null){
							for (String string : cats) {
								if(!listCat.contains(string.trim()))
									listCat.add(string.trim());
							}
						}	
						
					}
					
				} while (c.moveToNext());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cursor is released outside the try, so it is released on failure too.
		cursorDeactivate(c);
		return listCat;
	}
	
	
	/**
	 * Lists every exhibitor with the given status, using no search text and no sort order.
	 */
	public List<ExhibitorsList> FromDatabase(int Status){
		List<ExhibitorsList> eventSessionList = new ArrayList<ExhibitorsList>();
		ExhibitorsList eventSessions;

		Cursor c = ExhibitorFetch(Status,"","");
		if (c != null) {
			try {
				
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						eventSessions = cursorToObj(c);
						if (eventSessions!= null)
							eventSessionList.add(eventSessions);

					} while (c.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				cursorDeactivate(c);
			}
		}
		return eventSessionList;
	}
	
	/**
	 * Joins exhibitors to the notes table on EXB_ID = ID. It keeps type 'E' notes that are
	 * non-empty and belong to the current user or to no user. It returns null when the notes table
	 * does not exist.
	 */
	public Cursor FetchNotes() {

		Cursor c = null;
		try {
			
		
			if (Table_exists(NotesDB.GetTableName(GetEventCode()))) {
				String Query = "select * from "
									+ tblTable + " ts INNER join "
									+ NotesDB.GetTableName(GetEventCode()) + " ms on ts.EXB_ID =  ms.ID "
									+ "where (ms.UserID like '"+ GetUserID()
									+ "' OR ms.UserID = '' OR ms.UserID is NULL)"
									+ " and ms.Notes !=''" +
									" and ms.Type= 'E' ";
				
				c = ExecuteRawQuery(Query);
				c.moveToFirst();
	
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Builds an HTML block: a heading, then each company in bold followed by its note. Encrypted
	 * notes are Base64-decoded first. It returns an empty string when there are no notes.
	 */
	public String EmailFromDatabase() {

		String EmailBody = "";
		Cursor c = FetchNotes();
		if (c != null) {
			try {

				if (c.getCount() > 0) {
					c.moveToFirst();
					EmailBody = "<b><u>"+getMessage(context, "APP_Exb_Notes_Colon")+"</u></b><br/>";
					do {
						final ExhibitorsList eventSessions = cursorToObj(c);
						if (eventSessions != null &&  CommonFunctions.HasValue(eventSessions.Notes)) {
							EmailBody += "     <br/>" + "<b>" +  eventSessions.COMPANY + "</b><br/>"
					                        + "     " + (eventSessions.isEncrypted ? CommonFunctions.convertBase64ToString( eventSessions.Notes ) :   eventSessions.Notes)
					                        + "<br/>";
							
							
						}

					} while (c.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				cursorDeactivate(c);
			}
		}

		return EmailBody;

   }
	
	
	
	@Override
	public String UpdateGetCountQuery() {
		return "";
	}
	
	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}
	

	/**
	 * Lists every row through the inherited no-argument Fetch, with no status filter.
	 */
	public List<ExhibitorsList> FromDatabase() {
		List<ExhibitorsList> eventSessionList = new ArrayList<ExhibitorsList>();
		ExhibitorsList eventSessions;

		Cursor c = Fetch();
		if (c != null) {
			try {
				
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						eventSessions = cursorToObj(c);
						if (eventSessions!= null)
							eventSessionList.add(eventSessions);

					} while (c.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				cursorDeactivate(c);
			}
		}
		return eventSessionList;
	}
	/**
	 * The booth number is bound as a parameter, so no quote escaping is needed and the match is
	 * exact.
	 */
	public Cursor Fetch(String BoothNumber) {
		Cursor c = null;
		try {
			
			c = DBtracker.query(tblTable, null, "BOOTH_NUMBER=?", new String[]{String.valueOf(BoothNumber)}, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
		} 

		return c;
	}
	
	/**
	 * If several rows share the booth number, the last row read wins. It returns null when no row
	 * matches.
	 */
	public  ExhibitorsList getExhibitor(String BoothNumber) {
		ExhibitorsList eventExhib = null;

		Cursor c = Fetch(BoothNumber);
		if (c != null) {
			try {
				
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						eventExhib = cursorToObj(c);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				cursorDeactivate(c);
			}
		}
		return eventExhib;
	}
	
	/**
	 * Looks up the row through the inherited FetchFromID. As with getExhibitor, the last row wins
	 * and null means no match.
	 */
	public  ExhibitorsList getExhibitorDetails(String ID) {
		ExhibitorsList eventExhib = null;

		Cursor c = FetchFromID(ID);
		if (c != null) {
			try {
				
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						eventExhib = cursorToObj(c);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				 
			} finally {
				cursorDeactivate(c);
			}
		}
		return eventExhib;
	}
}
