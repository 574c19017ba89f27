package com.norbera.common;

import android.database.Cursor;

import java.util.HashMap;

/**
 * One row of a table, filled from a cursor by Init. Get/Set keep extra values that are not
 * columns (for example "ChildCount" or "Like" of a list); an unknown key gives "".
 */
public abstract class TableData
{
	private HashMap<String, String> extraValues = new HashMap<String, String>();

	String Get(String key)
	{
		String value = extraValues.get(key);
		// A missing key reads as "", never null, so callers can compare without a null check.
		return value == null ? "" : value;
	}

	void Set(String key, String value)
	{
		extraValues.put(key, value);
	}

	String GetId()
	{
		return "";
	}

	String GetTitle()
	{
		return "";
	}

	public abstract boolean Init(Cursor cursor);

	/**
	 * The column's text, "" when it is null or not in the cursor.
	 */
	protected static String ColumnString(Cursor cursor, String column)
	{
		int index = cursor.getColumnIndex(column);
		// A column absent from the cursor gives index -1 and reads as "".
		if (index < 0 || cursor.isNull(index))
			return "";
		return cursor.getString(index);
	}
}
