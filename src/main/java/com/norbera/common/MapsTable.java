package com.norbera.common;

import java.util.ArrayList;

/**
 * The "maps" table: rooms with their map and pixel position. Rows are looked up by room name
 * (a session's location is a room name).
 */
public class MapsTable extends NorbeRaTable
{
	MapsTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);

		// Room name is the key, so a session's location finds its row directly.
		tablePrimaryKey = "roomname";
		tableOrderField = "roomname";
		tableSearchField = "roomname";
		tableSearchFields.add("roomname");
		tableSearchFields.add("title");

		AddTable("maps");
		tablePrimaryDataFieldList.add("roomname");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
	}

	boolean GetItemFromRoomname(String roomName, MapsData data)
	{
		return GetTableDataMainOnly(roomName, data);
	}

	/**
	 * The rooms of mapName that lie inside the region; true when there is one at least.
	 */
	boolean GetLocationsFromRegion(LocationRegion region, String mapName, ArrayList<String> locList)
	{
		String query = "SELECT roomname FROM " + GetTableName() + " WHERE mapname = ? AND x >= ? AND x <= ? AND y >= ? AND y <= ? ORDER BY roomname";
		// Both ends are inclusive: x 100 and xLen 50 match x from 100 through 150.
		String[] args = { mapName, String.valueOf(region.x), String.valueOf(region.x + region.xLen), String.valueOf(region.y), String.valueOf(region.y + region.yLen) };
		return epDatabase.GetList(query, args, locList, true) > 0;
	}

	/**
	 * The names of the maps that hold any of the rooms.
	 */
	int GetMapNamesForLocations(ArrayList<String> locList, ArrayList<String> mapNames)
	{
		// One placeholder per room, bound in the order of locList.
		String query = "SELECT DISTINCT mapname FROM " + GetTableName() + " WHERE roomname IN (" + Placeholders(locList.size()) + ") ORDER BY mapname";
		return epDatabase.GetList(query, locList.toArray(new String[0]), mapNames, true);
	}

	@Override
	public TableData CreateDataObject()
	{
		return new MapsData();
	}
}
