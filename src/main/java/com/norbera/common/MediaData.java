/*
 * Holds one media row loaded by Init. All fields are strings and stay empty until Init runs.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * One media item (slides, pdf, video, web page...): GetType is its "mediatype".
 */
public class MediaData extends TableData
{
	private String idVal = "";
	private String title = "";
	private String name = "";
	private String type = "";
	private String url = "";
	private String image = "";

	public MediaData()
	{
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		idVal = ColumnString(cursor, "id");
		title = ColumnString(cursor, "title");
		name = ColumnString(cursor, "name");
		// The type is read from the mediatype column, not from a column named type.
		type = ColumnString(cursor, "mediatype");
		url = ColumnString(cursor, "url");
		image = ColumnString(cursor, "image");
		// The row counts as loaded only when it has an id.
		return idVal.length() > 0;
	}

	@Override
	String GetId() { return idVal; }
	@Override
	String GetTitle() { return title; }
	String GetName() { return name; }
	String GetType() { return type; }
	String GetURL() { return url; }
	String GetImage() { return image; }
}
