package com.norbera.common;

import java.util.ArrayList;

/**
 * The "mapfiles" table: the image, proof version and size of each map.
 */
public class MapFilesTable extends NorbeRaTable
{
	MapFilesTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);

		tablePrimaryKey = "id";
		tableOrderField = "mapname";
		tableSearchField = "mapname";
		tableSearchFields.add("mapname");

		AddTable("mapfiles");
		tablePrimaryDataFieldList.add("id");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
	}

	int GetAllMapNames(ArrayList<String> mapNames)
	{
		// Each map name appears once, sorted.
		return epDatabase.GetList("SELECT DISTINCT mapname FROM " + GetTableName() + " ORDER BY mapname", mapNames);
	}

	/**
	 * Fills the existing entries of list with the map files of the map names; when table is
	 * not null, only maps with a room that a row of that table has as its location.
	 */
	int GetMapFilesForMapNamesBasedOnTable(ArrayList<String> mapNames, String table, ArrayList<TableData> list)
	{
		// One placeholder per map name, and the names are bound in list order.
		String query = "SELECT * FROM " + GetTableName() + " WHERE mapname IN (" + Placeholders(mapNames.size()) + ")";
		if (table != null)
			query += " AND mapname IN (SELECT m.mapname FROM maps m INNER JOIN " + table + " t ON t.location = m.roomname)";
		query += " ORDER BY mapname";

		return FillDataList(epDatabase.GetCursor(query, mapNames.toArray(new String[0])), list);
	}

	@Override
	public TableData CreateDataObject()
	{
		return new MapFilesData();
	}
}
