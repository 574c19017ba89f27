package com.norbera.common;

import java.util.ArrayList;

/**
 * Keeps the id list of the last id-list query, so that a list screen reads row ids by position
 * without running the query for each row.
 */
public class NorbeRaTableHandle
{
	private NorbeRaDatabase epDatabase;
	private String cachedQuery = null;
	private ArrayList<String> idList = new ArrayList<String>();

	NorbeRaTableHandle(NorbeRaDatabase db)
	{
		epDatabase = db;
	}

	/**
	 * Dropping the cached query makes the next Get or GetCount run the query again, since null
	 * never equals a query.
	 */
	void Clear()
	{
		cachedQuery = null;
		idList.clear();
	}

	/**
	 * The id at that position, "" past the end.
	 */
	String Get(String query, int position)
	{
		// The query text is the cache key, so it must not be null; the same query reuses the ids
		// already loaded.
		if (!query.equals(cachedQuery))
			Load(query);
		return (position >= 0 && position < idList.size()) ? idList.get(position) : "";
	}

	/**
	 * The number of ids; the query runs again when changed, when it is another query, or when
	 * nothing is cached.
	 */
	int GetCount(String query, boolean changed)
	{
		if (changed || !query.equals(cachedQuery))
			Load(query);
		return idList.size();
	}

	private void Load(String query)
	{
		epDatabase.GetList(query, idList);
		cachedQuery = query;
	}
}
