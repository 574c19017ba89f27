package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The "agenda" table: sessions, with index tables for metaid1, metaid2 and metaid3 (the credit
 * flag). A top-level session has parentid ""; its sub-sessions name it as their parent.
 */
public class AgendaTable extends NorbeRaTable
{
	AgendaTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);

		tablePrimaryKey = "id";
		tableOrderField = "title";
		tableSearchField = "title";
		tableSearchFields.add("title");
		tableSearchFields.add("description");
		tableSearchFields.add("location");
		tableFilterableFieldList.add("metaid1");
		tableFilterableFieldList.add("metaid2");

		AddTable("agenda");
		AddTable("agenda_metadata1_index");
		AddTable("agenda_metadata2_index");
		AddTable("agenda_metadata3_index");

		// These three lists run in step: entry n of each describes the same field, in the order
		// id, metaid1, metaid2, metaid3.
		tablePrimaryDataFieldList.add("id");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("metaid3");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
	}

	/**
	 * The session with its number of sub-sessions.
	 */
	@Override
	boolean GetTableData(String id, TableData data)
	{
		// The subquery counts the rows that name this session as parent. That fills the
		// numsubsession column AgendaData reads.
		String query = "SELECT a.*, (SELECT COUNT(*) FROM " + GetTableName() + " s WHERE s.parentid = a.id) AS numsubsession";
		query += " FROM " + GetTableName() + " a WHERE a.id = ?";

		Cursor cursor = epDatabase.GetCursor(query, new String[] { id });
		// Init runs only when a row was found; the cursor is closed either way.
		boolean found = cursor.moveToFirst() && data.Init(cursor);
		epDatabase.CloseCursor(cursor);
		return found;
	}

	/**
	 * With bFull the number of sub-sessions is read too.
	 */
	boolean GetTableData(String id, TableData data, boolean bFull)
	{
		return bFull ? GetTableData(id, data) : GetTableDataMainOnly(id, data);
	}

	/**
	 * Fills the existing entries of list with the sub-sessions of parentId that pass the
	 * selectors, ordered by date, start and then secondaryOrdering; returns how many.
	 */
	int GetSubSessionList(String parentId, String secondaryOrdering, ArrayList<TableData> list)
	{
		String query[] = {"SELECT a.*"};
		FromSelected(query);
		WhereSelectors(query, true);
		// WhereSelectors may have written no WHERE clause, so the parent test either opens one or
		// is joined with AND.
		query[0] += SelectorsEmpty() ? " WHERE " : " AND ";
		query[0] += "a.parentid = ?";
		GroupBy(query);
		// secondaryOrdering is pasted in as a column of a, so it must name a real column. UPPER
		// makes that last key case-insensitive.
		query[0] += " ORDER BY a.date, a.start, UPPER(a." + secondaryOrdering + ")";

		return FillDataList(epDatabase.GetCursor(query[0], new String[] { parentId }), list);
	}

	@Override
	public TableData CreateDataObject()
	{
		return new AgendaData();
	}
}
