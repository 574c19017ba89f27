/*
 * Holds one exhibitor row read by Init. Its locations are kept as separate trimmed entries, which
 * SetLoc can replace and GetLoc joins back into one string.
 */
package com.norbera.common;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One exhibitor. Its locations come from the comma list of the row, or from SetLoc; GetLoc
 * shows them as one string ("102, 104").
 */
public class ExhibitorData extends TableData
{
	private String idVal = "";
	private String title = "";
	private String type = "";
	private String image = "";
	private ArrayList<String> locList = new ArrayList<String>();

	public ExhibitorData()
	{
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		idVal = ColumnString(cursor, "id");
		title = ColumnString(cursor, "title");
		type = ColumnString(cursor, "type");
		image = ColumnString(cursor, "image");

		// A fresh list means a reused object keeps no booths from an earlier row. Blank entries
		// are dropped, so " 102, ,104" gives [102, 104].
		locList = new ArrayList<String>();
		for (String loc : ColumnString(cursor, "location").split(","))
		{
			if (loc.trim().length() > 0)
				locList.add(loc.trim());
		}

		// A row without an id counts as not loaded.
		return idVal.length() > 0;
	}

	@Override
	String GetId() { return idVal; }
	@Override
	String GetTitle() { return title; }
	String GetImg() { return image; }

	String GetLoc()
	{
		return TextUtils.join(", ", locList);
	}

	void SetLoc(ArrayList<String> locList)
	{
		// Copies the list, so later changes to the caller's list do not reach this exhibitor.
		this.locList = new ArrayList<String>(locList);
	}
}
