/*
 * Configures the "speakers" table: its key, ordering, search fields and filterable metadata
 * fields, plus the linked media and metadata index tables. A table handle serves the screen's
 * position-based row ids and counts, both driven by one id query that honours selectors and
 * where-in limits. Name search uses the full-text table when the platform supports it and LIKE
 * patterns otherwise, then runs an organisation search. An alphabet indexer is built over last
 * names for fast scrolling.
 */
package com.norbera.common;

import android.database.Cursor;
import android.os.Build;
import android.widget.AlphabetIndexer;

import java.util.ArrayList;

public class SpeakerTable extends NorbeRaTable
{
	/**
	 * Serves positional id lookups and counts for the list screen; ClearHandle resets it.
	 */
	NorbeRaTableHandle epTableHandle = null;

	SpeakerTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);
		
		epTableHandle = new NorbeRaTableHandle(epDatabase);

		// Only the "speakers" table name is configured here; any other name keeps the base class
		// defaults.
		if(tableName.equals("speakers"))
		{
			tablePrimaryKey = "personid";
			tableOrderField = "lastname";
			tableSearchField = "lastname";
			tableQuickSearchFields.add("lastname");
			tableQuickSearchFields.add("firstname");
			tablePrioritySearchFields.add("lastname");
			tablePrioritySearchFields.add("firstname");
			tableSearchFields.add("lastname");
			tableSearchFields.add("firstname");
			tableSearchFields.add("title");
			tableSearchFields.add("org");
			tableSearchFields.add("description");
			orderNoCase = true;
			tableFilterableFieldList.add("metaid1");
			tableFilterableFieldList.add("metaid2");
			
			AddTable("speakers");
			AddTable("speakers_media_index");
			AddTable("speakers_metadata1_index");
			AddTable("speakers_metadata2_index");

			// The three lists grow in step, with one entry per primary data field: personid,
			// mediaid, metaid1, metaid2.
			tablePrimaryDataFieldList.add("personid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");
			
			tablePrimaryDataFieldList.add("mediaid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");
			
			tablePrimaryDataFieldList.add("metaid1");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");

			tablePrimaryDataFieldList.add("metaid2");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");

			// Pre-fills row objects up to the base class limits so results can be written into
			// existing SpeakerData instances.
			for (int index = 0; index < maxRowsToStore; index++)
				tableDataList.add(new SpeakerData());

			for (int index = 0; index < searchMaxRowsToStore; index++)
				searchTableDataList.add(new SpeakerData());
		}
	}
	
	/**
	 * Builds the same query as GetSpeakerListCount, so positions and counts refer to the same
	 * ordered id list.
	 */
	public String GetSpeakerListItem(int position) {
		String strSQL = BuildIdListQueryCollateUnicode("lastname", "firstname");
		return epTableHandle.Get(strSQL, position);
	}

	public int GetSpeakerListCount() {
		boolean changed = true;
		// changed is false only when there are no selectors and no where-in list, meaning the
		// query is the unrestricted one.
		if (SelectorsEmpty() && !WhereInSet()) {
			changed = false;
		}

		String strSQL = BuildIdListQueryCollateUnicode("lastname", "firstname");
		return epTableHandle.GetCount(strSQL, changed);
	}

	public void ClearHandle() {
		epTableHandle.Clear();
	}

	int GetDistinctStartCharacters(ArrayList<String> letterList)
	{
		// Takes the uppercased first letter of each last name, with each letter once, in
		// alphabetical order, appended to letterList.
		String queryString = "SELECT DISTINCT UPPER(SUBSTR(lastname, 1,1)) as letter FROM ";
		queryString += GetTableName();
		queryString += " ORDER BY letter";
		epDatabase.GetList(queryString, letterList);
		return letterList.size();
	}

	//
	// Speakers can have an org name, which could be a company, or a school 
	// and group within the school such as "Texas A&M University - Computer Science Department" 
	//
	@Override
	public int GetItemIdsFromSearch(String searchTerm, ArrayList<String> searchFields, ArrayList<String> idList)
	{
		String query;
		// Escape quotes so the term stays inside the SQL string literal
		String escapedTerm = searchTerm == null ? null : searchTerm.replace("'", "''");
		
		// On Honeycomb and later, the full-text table is queried with a prefix match. For example,
		// "Ann" becomes fullname MATCH 'Ann*'.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			query = "SELECT personid";
			query += " FROM ";
			query += GetTableName();
			query += "_fts WHERE fullname MATCH '";
			query += escapedTerm;
			query += "*'";
			
			// Append order by & limit clauses
			query += " ORDER BY UPPER(lastname), UPPER(firstname) ASC LIMIT 50 OFFSET 0 ";
		}
		else {
			// Older platforms build fullname as "first last" and match either a word starting with
			// the term after a space ('% Ann%') or the start of the whole name ('Ann%').
			query = "SELECT personid, firstname || ' ' || lastname AS fullname FROM ";
			query += GetTableName();
			query += " WHERE ";
			query += "(fullname LIKE '% ";
			query += escapedTerm;
			query += "%'";
			query += " OR fullname LIKE '";
			query += escapedTerm;
			query += "%'";
			query += " ) ORDER BY UPPER(lastname), UPPER(firstname) ASC LIMIT 50 OFFSET 0";
		}	

		epDatabase.GetList(query, idList, true);
		
		// Organisation matches go into the same idList after the name matches, and the returned
		// count covers both.
		GetItemIdsFromOrg(searchTerm, idList);
		
		return idList.size();
	}

	int GetItemIdsFromOrg(String searchTerm, ArrayList<String> idList) {
		int rtnVal = 0;

		// An empty or null term clears the list, which also discards any name matches already
		// collected, and returns 0.
		if (searchTerm == null || searchTerm.equals("")) {
			idList.clear();
		} else {
			String refinedSearchTerm = EPUtility.ConditionSearchTermForQuery(searchTerm);
			String query[] = {""};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SelectId(tablePrimaryKey, query);
				query[0] += " FROM ";
				query[0] += GetTableName();
				query[0] += "_fts ";
				query[0] += " a WHERE a.org MATCH '";
				query[0] += refinedSearchTerm;
				query[0] += "*' ORDER BY a.org ";
				query[0] += "LIMIT 30 OFFSET 0";		
			} 
			else {
				SelectId(tablePrimaryKey, query);
				query[0] += " FROM ";
				query[0] += GetTableName();
				query[0] += " a WHERE a.org LIKE '";
				query[0] += refinedSearchTerm;
				query[0] += "%'";
				query[0] += " ORDER BY a.org ";
				query[0] += "LIMIT 30 OFFSET 0";				
			}

			// The organisation query runs only when the conditioned term is longer than 2
			// characters. Otherwise the count is just the list size as it already stands.
			if (refinedSearchTerm.length() > 2) {
				epDatabase.GetList(query[0], idList, false);
			} 
			
			rtnVal = idList.size();
		}

		return rtnVal;
	}	
	
	// ================================================
	// Alphabet indexer methods
	// ================================================	
	AlphabetIndexer GetAlphabetIndexer() {
		// Reads every speaker, unfiltered, ordered by uppercased last and first name. The indexer
		// maps its sections onto this cursor's lastname column.
		String query = "SELECT lastname, firstname FROM speakers ORDER BY UPPER(lastname), UPPER(firstname) ASC";
		
		Cursor cursor = epDatabase.GetCursor(query);
		
		// The alphabet starts with a space, which makes section 0 the entries before "A".
		return new AlphabetIndexer(cursor, cursor.getColumnIndex("lastname"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	void CloseAlphabetIndexer(Cursor cursor) {
		epDatabase.CloseCursor(cursor);
	}
	
	// ==================================================================
	// Subclass virtual methods
	// ==================================================================
	@Override
	String BuildIdListQuery(String orderByField) {
		// Starts from the primary key and its from clause. With selectors, the selector clause
		// goes first and WhereIn is called with false; without them, WhereIn alone is called with
		// true.
		String query[] = {"SELECT a."};
		query[0] += tablePrimaryKey + " ";

		FromSelected(query);

		if (!SelectorsEmpty()) {
			WhereSelectors(query, true);
			WhereIn(query, false);
		} else {
			WhereIn(query, true);
		}

		GroupBy(query);
		// Case-insensitive ordering on the given field, with first name breaking ties between
		// equal last names.
		query[0] += " ORDER BY UPPER(a.";
		query[0] += orderByField;
		query[0] += "), UPPER(a.firstname) ";

		return query[0];
	}

	@Override
	public	TableData	CreateDataObject()
	{
		return new SpeakerData();
	}

	@Override
	public String GetTitleFromData(TableData tableData)
	{
		return ((SpeakerData) tableData).GetName();
	}
}
