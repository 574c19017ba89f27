package com.norbera.common;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the table wrappers. A subclass names its main table and index tables (AddTable, with
 * the parallel field lists: index table i > 0 holds field tablePrimaryDataFieldList[i] and joins
 * the main table, alias "a", on the primary key). Queries are built into a one-element String[]
 * and honour the selectors (the global SelectorSet, or the override sets while they are set) and
 * the where-in id list.
 */
public abstract class NorbeRaTable
{
	protected NorbeRaDatabase epDatabase;
	protected int maxRowsToStore = 50;
	protected boolean orderNoCase = false;
	protected int searchMaxRowsToStore = 50;
	protected ArrayList<TableData> searchTableDataList = new ArrayList<TableData>();
	protected ArrayList<String> tableAlternateNameFieldList = new ArrayList<String>();
	protected ArrayList<TableData> tableDataList = new ArrayList<TableData>();
	protected ArrayList<String> tableFilterableFieldList = new ArrayList<String>();
	protected ArrayList<String> tableOrderByFieldList = new ArrayList<String>();
	protected String tableOrderField = "";
	protected ArrayList<String> tablePrimaryDataFieldList = new ArrayList<String>();
	protected String tablePrimaryKey = "";
	protected ArrayList<String> tablePrioritySearchFields = new ArrayList<String>();
	protected ArrayList<String> tableQuickSearchFields = new ArrayList<String>();
	protected String tableSearchField = "";
	protected ArrayList<String> tableSearchFields = new ArrayList<String>();

	private String tableName;
	private ArrayList<String> tableList = new ArrayList<String>();
	private SelectorSet globalSelectorSet = new SelectorSet();
	/**
	 * null means the global set is in use.
	 */
	private SelectorSet[] overrideSelectorSets = null;
	private ArrayList<String> whereInList = null;

	NorbeRaTable(NorbeRaDatabase epDatabase, String tableName)
	{
		this.epDatabase = epDatabase;
		this.tableName = tableName;
	}

	String GetTableName()
	{
		return tableName;
	}

	void AddTable(String table)
	{
		tableList.add(table);
	}

	ArrayList<String> FilterableFieldList()
	{
		return tableFilterableFieldList;
	}

	// ==================================================================
	// Selectors and the where-in list
	// ==================================================================
	SelectorSet GetGlobalSelectorSet()
	{
		return globalSelectorSet;
	}

	/**
	 * The sets replace the global set until ClearOverrideSelectorSet; a null entry counts as an
	 * empty set.
	 */
	void SetOverrideSelectorSet(SelectorSet[] sets)
	{
		overrideSelectorSets = sets;
	}

	void ClearOverrideSelectorSet()
	{
		overrideSelectorSets = null;
	}

	private SelectorSet[] ActiveSelectorSets()
	{
		// The caller's array is returned as it is, so its entries may be null.
		if (overrideSelectorSets != null)
			return overrideSelectorSets;
		return new SelectorSet[] { globalSelectorSet };
	}

	/**
	 * Adds to the global set, or to the first override set while one is set. A value "a;b;c"
	 * matches any of a, b and c.
	 */
	void AddSelector(String field, String value)
	{
		if (overrideSelectorSets == null)
		{
			globalSelectorSet.Add(field, value);
		}
		else
		{
			// The caller's array is kept, not copied, so the set created here also appears in the
			// array given to SetOverrideSelectorSet.
			if (overrideSelectorSets[0] == null)
				overrideSelectorSets[0] = new SelectorSet();
			overrideSelectorSets[0].Add(field, value);
		}
	}

	void ClearSelector(String field)
	{
		for (SelectorSet set : ActiveSelectorSets())
		{
			if (set != null)
				set.Clear(field);
		}
	}

	String GetSelectorValue(String field)
	{
		for (SelectorSet set : ActiveSelectorSets())
		{
			// The first set holding the field wins, even when its value is "".
			if (set != null && set.selectors.containsKey(field))
				return set.selectors.get(field);
		}
		return "";
	}

	boolean SelectorsEmpty()
	{
		for (SelectorSet set : ActiveSelectorSets())
		{
			if (set == null)
				continue;
			for (String value : set.selectors.values())
			{
				// A selector whose value is "" counts as not set.
				if (value.length() > 0)
					return false;
			}
		}
		return true;
	}

	/**
	 * Restricts the id queries to these primary keys; an empty list matches nothing.
	 */
	void SetWhereIn(ArrayList<String> ids)
	{
		// A copy, so later changes to the caller's list do not change the query.
		whereInList = new ArrayList<String>(ids);
	}

	void ClearWhereIn()
	{
		whereInList = null;
	}

	boolean WhereInSet()
	{
		return whereInList != null;
	}

	// ==================================================================
	// SQL builders
	// ==================================================================
	void SelectId(String key, String[] query)
	{
		// Builders append to query[0], so it must start as "" or with the text that precedes this
		// part.
		query[0] += "SELECT a." + key;
	}

	/**
	 * The main table as "a", joined with the index tables whose field has a selector.
	 */
	void FromSelected(String[] query)
	{
		query[0] += " FROM " + tableName + " a";
		// Entry 0 is the main table, so joins start at 1. Only index tables whose field has a
		// selector are joined, under alias "t" plus the index, which WhereSelectors uses. E.g.
		// main table "items", index table "items_tag" at 1, field "tag" with a selector, and key
		// "uid" give " FROM items a INNER JOIN items_tag t1 ON t1.uid = a.uid".
		for (int index = 1; index < tableList.size(); index++)
		{
			if (GetSelectorValue(tablePrimaryDataFieldList.get(index)).length() > 0)
			{
				String alias = "t" + index;
				query[0] += " INNER JOIN " + tableList.get(index) + " " + alias;
				query[0] += " ON " + alias + "." + tablePrimaryKey + " = a." + tablePrimaryKey;
			}
		}
	}

	void WhereSelectors(String[] query, boolean first)
	{
		String conditions = "";
		for (SelectorSet set : ActiveSelectorSets())
		{
			if (set == null)
				continue;
			for (Map.Entry<String, String> selector : set.selectors.entrySet())
			{
				if (selector.getValue().length() == 0)
					continue;

				// A field of an index table is read from its join, any other from the main table.
				String field = selector.getKey();
				int index = tablePrimaryDataFieldList.indexOf(field);
				// Index 0 is the main table's own field, so it reads from "a" like a field missing
				// from the list.
				String column = (index > 0 && index < tableList.size()) ? "t" + index + "." + field : "a." + field;

				if (conditions.length() > 0)
					conditions += " AND ";
				// A value "x;y" becomes column IN ('x','y'). Conditions from all sets are joined
				// with AND, so every set must match.
				conditions += column + " IN (" + QuotedList(selector.getValue().split(";")) + ")";
			}
		}

		if (conditions.length() > 0)
			query[0] += (first ? " WHERE " : " AND ") + conditions;
	}

	void WhereIn(String[] query, boolean first)
	{
		if (whereInList != null)
		{
			query[0] += (first ? " WHERE " : " AND ");
			query[0] += "a." + tablePrimaryKey + " IN (" + QuotedList(whereInList.toArray(new String[0])) + ")";
		}
	}

	void GroupBy(String[] query)
	{
		// The joins can repeat a row once per matching index row; grouping on the key leaves one
		// row per id.
		query[0] += " GROUP BY a." + tablePrimaryKey;
	}

	private static String QuotedList(String[] values)
	{
		String list = "";
		for (String value : values)
		{
			if (list.length() > 0)
				list += ",";
			// Each value is quoted and its quotes doubled, e.g. O'Neil becomes 'O''Neil'.
			list += DatabaseUtils.sqlEscapeString(value);
		}
		return list;
	}

	/**
	 * "?,?,?" for count parameters.
	 */
	protected static String Placeholders(int count)
	{
		String placeholders = "";
		for (int index = 0; index < count; index++)
			placeholders += (index == 0) ? "?" : ",?";
		return placeholders;
	}

	private void WhereSelectorsAndIn(String[] query)
	{
		// SelectorsEmpty uses the same test as WhereSelectors, so WhereIn knows whether a WHERE
		// was already written.
		if (!SelectorsEmpty())
		{
			WhereSelectors(query, true);
			WhereIn(query, false);
		}
		else
		{
			WhereIn(query, true);
		}
	}

	String BuildIdListQuery(String orderByField)
	{
		String query[] = {""};
		SelectId(tablePrimaryKey, query);
		FromSelected(query);
		WhereSelectorsAndIn(query);
		GroupBy(query);
		// UPPER makes the order ignore case.
		query[0] += " ORDER BY UPPER(a." + orderByField + ")";
		return query[0];
	}

	String BuildIdListQueryCollateUnicode(String orderField1, String orderField2)
	{
		String query[] = {""};
		SelectId(tablePrimaryKey, query);
		FromSelected(query);
		WhereSelectorsAndIn(query);
		GroupBy(query);
		// UNICODE is a collation that Android registers with its SQLite.
		query[0] += " ORDER BY a." + orderField1 + " COLLATE UNICODE, a." + orderField2 + " COLLATE UNICODE";
		return query[0];
	}

	// ==================================================================
	// Row readers
	// ==================================================================
	/**
	 * Fills the existing entries of dataList (it is not grown) from the rows of the cursor,
	 * closes it and returns how many entries were filled.
	 */
	protected int FillDataList(Cursor cursor, ArrayList<TableData> dataList)
	{
		int count = 0;
		// A row that Init rejects leaves its entry for the next row. Reading stops once every
		// entry is filled, and the remaining rows are not read.
		while (count < dataList.size() && cursor.moveToNext())
		{
			if (dataList.get(count).Init(cursor))
				count++;
		}
		epDatabase.CloseCursor(cursor);
		return count;
	}

	boolean GetTableDataMainOnly(String id, TableData data)
	{
		Cursor cursor = epDatabase.GetCursor("SELECT * FROM " + tableName + " WHERE " + tablePrimaryKey + " = ?", new String[] { id });
		// Only the first row is used; the primary key is expected to be unique.
		boolean found = cursor.moveToFirst() && data.Init(cursor);
		cursor.close();
		return found;
	}

	boolean GetTableData(String id, TableData data)
	{
		return GetTableDataMainOnly(id, data);
	}

	/**
	 * Ids as "3,7" or "'3','7'".
	 */
	private static ArrayList<String> SplitIds(String ids)
	{
		ArrayList<String> idList = new ArrayList<String>();
		for (String id : ids.split(","))
		{
			id = id.trim();
			// The length check keeps a lone "'" from becoming substring(1, 0), which would throw.
			// E.g. " '3', 7 ,," gives "3" and "7".
			if (id.startsWith("'") && id.endsWith("'") && id.length() > 1)
				id = id.substring(1, id.length() - 1);
			if (id.length() > 0)
				idList.add(id);
		}
		return idList;
	}

	/**
	 * The main-table rows of these ids, ordered by the table's order field; with bSelectors the
	 * selectors apply too.
	 */
	private Cursor GetIdsCursor(ArrayList<String> idList, boolean bSelectors)
	{
		// FromSelected appends its " FROM" to this select.
		String query[] = {"SELECT a.*"};
		boolean first = true;
		if (bSelectors)
		{
			FromSelected(query);
			if (!SelectorsEmpty())
			{
				WhereSelectors(query, true);
				first = false;
			}
		}
		else
		{
			query[0] += " FROM " + tableName + " a";
		}

		// The ids are bound as parameters. idList must not be empty, or the list would be "IN ()".
		query[0] += (first ? " WHERE " : " AND ") + "a." + tablePrimaryKey + " IN (" + Placeholders(idList.size()) + ")";
		GroupBy(query);
		// tableOrderField must name a column of the main table.
		query[0] += " ORDER BY UPPER(a." + tableOrderField + ")";

		return epDatabase.GetCursor(query[0], idList.toArray(new String[0]));
	}

	/**
	 * Fills the existing entries of dataList (it is not grown) and returns how many were filled.
	 */
	int GetListFromIds(String ids, ArrayList<TableData> dataList, boolean bSelectors)
	{
		ArrayList<String> idList = SplitIds(ids);
		if (idList.size() == 0)
			return 0;

		return FillDataList(GetIdsCursor(idList, bSelectors), dataList);
	}

	/**
	 * As GetListFromIds, in the order of the given ids.
	 */
	int GetListFromOrderedIds(String ids, ArrayList<TableData> dataList, boolean bSelectors)
	{
		ArrayList<String> idList = SplitIds(ids);
		if (idList.size() == 0)
			return 0;

		Cursor cursor = GetIdsCursor(idList, bSelectors);
		HashMap<String, Integer> rowOfId = new HashMap<String, Integer>();
		// Ids are matched as strings, so "03" does not find a row whose key reads "3".
		int keyIndex = cursor.getColumnIndex(tablePrimaryKey);
		while (cursor.moveToNext())
			rowOfId.put(cursor.getString(keyIndex), cursor.getPosition());

		int count = 0;
		for (String id : idList)
		{
			Integer row = rowOfId.get(id);
			// Ids with no row, whether unknown or filtered by the selectors, are skipped. An id
			// given twice fills two entries.
			if (row == null || count >= dataList.size())
				continue;
			cursor.moveToPosition(row);
			if (dataList.get(count).Init(cursor))
				count++;
		}
		cursor.close();
		return count;
	}

	ArrayList<String> GetUpperIdList(String orderField)
	{
		ArrayList<String> idList = new ArrayList<String>();
		// GetList empties idList first, so the result holds only this query's ids.
		epDatabase.GetList(BuildIdListQuery(orderField), idList);
		return idList;
	}

	/**
	 * The index table that holds field, or null when the field has none.
	 */
	private String IndexTable(String field)
	{
		int index = tablePrimaryDataFieldList.indexOf(field);
		// Index 0 is the main table, which is never treated as an index table.
		return (index > 0 && index < tableList.size()) ? tableList.get(index) : null;
	}

	/**
	 * The values of field that the index table of that field holds for the id.
	 */
	int GetIndexList(String id, String field, ArrayList<String> list)
	{
		String indexTable = IndexTable(field);
		if (indexTable == null)
			return 0;

		String query = "SELECT " + field + " FROM " + indexTable + " WHERE " + tablePrimaryKey + " = ?";
		return epDatabase.GetList(query, new String[] { id }, list, true);
	}

	/**
	 * The distinct non-empty values of field in its index table, sorted.
	 */
	int GetIndexValues(String field, ArrayList<String> list)
	{
		String indexTable = IndexTable(field);
		if (indexTable == null)
			return 0;

		// field goes into the SQL as text, so it must be one of the column names in
		// tablePrimaryDataFieldList.
		String query = "SELECT DISTINCT " + field + " FROM " + indexTable + " WHERE " + field + " <> '' ORDER BY " + field;
		return epDatabase.GetList(query, list, true);
	}

	/**
	 * Rows where any of the fields starts with its value, ordered by the order fields; fills the
	 * existing entries of dataList and returns how many were filled. An empty value is skipped.
	 */
	int GetTableSearch(String[] fields, String[] values, String[] order, ArrayList<TableData> dataList)
	{
		String where = "";
		ArrayList<String> args = new ArrayList<String>();
		for (int index = 0; index < fields.length; index++)
		{
			if (values[index] == null || values[index].length() == 0)
				continue;
			if (where.length() > 0)
				where += " OR ";
			where += fields[index] + " LIKE ?";
			// A prefix match. SQLite's LIKE ignores ASCII case, and "%" or "_" in the value act as
			// wildcards.
			args.add(values[index] + "%");
		}
		if (where.length() == 0)
			return 0;

		String query = "SELECT * FROM " + tableName + " WHERE " + where;
		for (int index = 0; index < order.length; index++)
			query += (index == 0 ? " ORDER BY " : ", ") + "UPPER(" + order[index] + ")";

		return FillDataList(epDatabase.GetCursor(query, args.toArray(new String[0])), dataList);
	}

	/**
	 * Ids of the rows where each field equals its term, at most max from offset on.
	 */
	int GetExactTableSearch(ArrayList<String> fields, ArrayList<String> terms, ArrayList<String> results, int max, int offset)
	{
		String query = "SELECT " + tablePrimaryKey + " FROM " + tableName;
		ArrayList<String> args = new ArrayList<String>();
		for (int index = 0; index < fields.size(); index++)
		{
			// terms needs at least as many entries as fields. With no fields, every row qualifies.
			query += (index == 0 ? " WHERE " : " AND ") + fields.get(index) + " = ?";
			args.add(terms.get(index));
		}
		query += " ORDER BY UPPER(" + tableOrderField + ") LIMIT ? OFFSET ?";
		args.add(String.valueOf(max));
		args.add(String.valueOf(offset));

		return epDatabase.GetList(query, args.toArray(new String[0]), results, true);
	}

	/**
	 * Ids of the rows where a word of any of tableSearchFields starts with the term.
	 */
	public int GetItemIdsFromSearch(String searchTerm, ArrayList<String> searchFields, ArrayList<String> idList)
	{
		idList.clear();
		// A blank term leaves idList empty and returns 0.
		if (searchTerm == null || searchTerm.trim().length() == 0)
			return 0;

		String term = searchTerm.trim();
		String where = "";
		ArrayList<String> args = new ArrayList<String>();
		// tableSearchFields must not be empty, or the WHERE has no condition.
		for (String field : tableSearchFields)
		{
			if (where.length() > 0)
				where += " OR ";
			where += field + " LIKE ? OR " + field + " LIKE ?";
			// The two patterns match the start of the field or the start of any word after a
			// space. E.g. "an" matches "Annual report" and "Final annex" but not "Planning".
			args.add(term + "%");
			args.add("% " + term + "%");
		}
		String query = "SELECT " + tablePrimaryKey + " FROM " + tableName + " WHERE " + where;
		query += " ORDER BY UPPER(" + tableOrderField + ") LIMIT ?";
		// At most searchMaxRowsToStore ids are returned.
		args.add(String.valueOf(searchMaxRowsToStore));

		return epDatabase.GetList(query, args.toArray(new String[0]), idList, true);
	}

	/**
	 * The stored rows are replaced by empty ones.
	 */
	void ClearTableData()
	{
		for (int index = 0; index < tableDataList.size(); index++)
			tableDataList.set(index, CreateDataObject());
	}

	public abstract TableData CreateDataObject();

	public String GetTitleFromData(TableData tableData)
	{
		return tableData.GetTitle();
	}
}
