/*
 * Holds one room row read by Init, with its map coordinates as ints. The default of -1 means the
 * room has no position.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * One room of the "maps" table: its map and its pixel position there (-1 when missing).
 */
public class MapsData extends TableData
{
	private String idVal = "";
	private String roomName = "";
	private String title = "";
	/**
	 * Stays -1 when the row's x or y is NULL.
	 */
	private int mapX = -1;
	private int mapY = -1;

	public MapsData()
	{
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		idVal = ColumnString(cursor, "id");
		roomName = ColumnString(cursor, "roomname");
		title = ColumnString(cursor, "title");
		// isNull is checked first, so a NULL coordinate becomes -1 instead of a number read from
		// it.
		int index = cursor.getColumnIndex("x");
		mapX = cursor.isNull(index) ? -1 : cursor.getInt(index);
		index = cursor.getColumnIndex("y");
		mapY = cursor.isNull(index) ? -1 : cursor.getInt(index);
		return idVal.length() > 0;
	}

	@Override
	String GetId() { return idVal; }
	@Override
	String GetTitle() { return title; }
	String GetRoomName() { return roomName; }
	int GetMapX() { return mapX; }
	int GetMapY() { return mapY; }
}
