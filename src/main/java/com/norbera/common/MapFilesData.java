/*
 * Holds one row of the map files table: the map's name, its image path, its proof version and its
 * pixel size, read by Init.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * One map image of the "mapfiles" table.
 */
public class MapFilesData extends TableData
{
	private String idVal = "";
	private String mapName = "";
	private String mapPath = "";
	private String proofVersion = "";
	private int width = 0;
	private int height = 0;

	public MapFilesData()
	{
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		idVal = ColumnString(cursor, "id");
		mapName = ColumnString(cursor, "mapname");
		mapPath = ColumnString(cursor, "mappath");
		proofVersion = ColumnString(cursor, "proofversion");
		// The cursor must include width and height columns, or getColumnIndex has no column to
		// find.
		width = cursor.getInt(cursor.getColumnIndex("width"));
		height = cursor.getInt(cursor.getColumnIndex("height"));
		// The row counts as loaded only when its id is not empty.
		return idVal.length() > 0;
	}

	@Override
	String GetId() { return idVal; }
	String GetMapName() { return mapName; }
	String GetMapPath() { return mapPath; }
	String GetProofVersion() { return proofVersion; }
	int GetWidth() { return width; }
	int GetHeight() { return height; }
}
