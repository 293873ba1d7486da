package com.lanleza.parser;

import android.content.Context;

/** A company's roster: member rows like the directory's, kept in their own table. */
public class CompanyRosterParser extends GetMemDirectoryDetailParser
{
	public CompanyRosterParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		// The directory setup runs first, then only the table name is replaced.
		super.inisializeMainDB();
		tblTable="tblCompanyRoster";
	}
}
