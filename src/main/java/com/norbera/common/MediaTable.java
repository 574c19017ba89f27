/*
 * Adds position-based access to the media list. The id list query is built from the current
 * selectors, ordered by title, and handed to a NorbeRaTableHandle, which supplies the count and
 * the id at each position.
 */
package com.norbera.common;

/**
 * The "media" table; its list is read by position through a cached id list.
 */
public class MediaTable extends NorbeRaTable
{
	NorbeRaTableHandle epTableHandle = null;

	MediaTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);

		epTableHandle = new NorbeRaTableHandle(epDatabase);

		tablePrimaryKey = "id";
		tableOrderField = "title";
		tableSearchField = "title";
		tableSearchFields.add("title");
		tableSearchFields.add("name");

		AddTable("media");
		tablePrimaryDataFieldList.add("id");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
	}

	/**
	 * position indexes the id list in title order, the same list GetMediaListCount counts.
	 */
	String GetMediaListItem(int position)
	{
		return epTableHandle.Get(BuildIdListQuery(tableOrderField), position);
	}

	int GetMediaListCount()
	{
		// Only the unfiltered list, with no selectors and no where-in set, is reported to the
		// handle as unchanged.
		boolean changed = true;
		if (SelectorsEmpty() && !WhereInSet())
			changed = false;

		return epTableHandle.GetCount(BuildIdListQuery(tableOrderField), changed);
	}

	/**
	 * Clears the handle that GetMediaListItem and GetMediaListCount share.
	 */
	void ClearHandle()
	{
		epTableHandle.Clear();
	}

	@Override
	public TableData CreateDataObject()
	{
		return new MediaData();
	}
}
