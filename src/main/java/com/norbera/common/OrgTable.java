/*
 * Configures the organisation table: keyed by id, ordered and searched by title, and filled into
 * OrgData objects.
 */
package com.norbera.common;

/**
 * The "org" table: organisations listed under sessions.
 */
public class OrgTable extends NorbeRaTable
{
	OrgTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);

		tablePrimaryKey = "id";
		tableOrderField = "title";
		tableSearchField = "title";
		tableSearchFields.add("title");

		AddTable("org");
		// Each list gets one entry, matching the single table added above.
		tablePrimaryDataFieldList.add("id");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
	}

	@Override
	public TableData CreateDataObject()
	{
		return new OrgData();
	}
}
