/*
 * Holds one agenda row as text: Init copies each named column and reads the sub-session count only
 * when the query selected it, and the Num getters count the comma-separated ids of the speaker,
 * org and media lists.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * One session of the agenda. Speakers, orgs and media are comma lists of ids; the number of
 * sub-sessions comes from the "numsubsession" column of the agenda table's full query.
 */
public class AgendaData extends TableData
{
	private String idVal = "";
	private String title = "";
	private String date = "";
	private String start = "";
	private String stop = "";
	private String desc = "";
	private String location = "";
	private String sessionNum = "";
	private String category = "";
	private String parentId = "";
	private String speaker = "";
	private String org = "";
	private String media = "";
	/**
	 * Stays 0 whenever the cursor has no numsubsession column.
	 */
	private int numSubSession = 0;

	public AgendaData()
	{
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		idVal = ColumnString(cursor, "id");
		title = ColumnString(cursor, "title");
		date = ColumnString(cursor, "date");
		start = ColumnString(cursor, "start");
		stop = ColumnString(cursor, "stop");
		desc = ColumnString(cursor, "description");
		location = ColumnString(cursor, "location");
		sessionNum = ColumnString(cursor, "sessnum");
		category = ColumnString(cursor, "category");
		parentId = ColumnString(cursor, "parentid");
		speaker = ColumnString(cursor, "speakerid");
		org = ColumnString(cursor, "orgid");
		media = ColumnString(cursor, "mediaid");

		// getColumnIndex gives -1 for a column the query did not select, so such a cursor yields 0
		// instead of failing in getInt.
		int index = cursor.getColumnIndex("numsubsession");
		numSubSession = index < 0 ? 0 : cursor.getInt(index);

		// A row with an empty id counts as not read, and AgendaTable.GetTableData then reports the
		// session as not found.
		return idVal.length() > 0;
	}

	@Override
	String GetId() { return idVal; }
	@Override
	String GetTitle() { return title; }
	String GetDate() { return date; }
	String GetStart() { return start; }
	String GetStop() { return stop; }
	String GetDesc() { return desc; }
	String GetLocation() { return location; }
	String GetSessionNum() { return sessionNum; }
	String GetCategory() { return category; }
	String GetParentId() { return parentId; }
	String GetSpeaker() { return speaker; }
	String GetOrg() { return org; }
	String GetMedia() { return media; }
	int GetNumSpeaker() { return CountList(speaker); }
	int GetNumOrg() { return CountList(org); }
	int GetNumMedia() { return CountList(media); }
	int GetNumSubSession() { return numSubSession; }

	private static int CountList(String list)
	{
		// Example: "12,34,56" gives 3; "" gives 0 rather than 1, because splitting "" yields one
		// empty entry; "12," gives 1, since split drops trailing empty entries.
		return list.length() == 0 ? 0 : list.split(",").length;
	}
}
