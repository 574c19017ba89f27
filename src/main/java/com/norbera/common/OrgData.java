/*
 * Holds one organisation row read from a cursor: its id, title, image and location.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * One organisation of the "org" table, as listed under a session.
 */
public class OrgData extends TableData
{
	private String idVal = "";
	private String title = "";
	private String image = "";
	private String location = "";

	public OrgData()
	{
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		idVal = ColumnString(cursor, "id");
		title = ColumnString(cursor, "title");
		image = ColumnString(cursor, "image");
		location = ColumnString(cursor, "location");
		// A row with an empty id is rejected, so callers treat it as not loaded.
		return idVal.length() > 0;
	}

	@Override
	String GetId() { return idVal; }
	@Override
	String GetTitle() { return title; }
	String GetImage() { return image; }
	String GetLocation() { return location; }
}
