package com.norbera.common;

import android.content.Context;

import java.util.ArrayList;

/**
 * Data provider of a list or map screen over one table: search state (mSearching with the
 * searchIdList of its hits), filter state (whereInList, metafilterList) and, with
 * bUseSelectorSet, a selector set of its own.
 */
public abstract class DataSource
{
	protected boolean bUseSelectorSet;
	protected Context context;
	protected SelectorSet[] curSelectorSet = null;
	protected boolean mFiltering = false;
	protected boolean mSearching = false;
	protected ArrayList<String> metafilterList = new ArrayList<String>();
	protected ArrayList<String> searchIdList = new ArrayList<String>();
	protected String tableName;
	protected ArrayList<String> whereInList = null;

	public DataSource(String tableName, Context context, boolean bUseSelectorSet)
	{
		this.tableName = tableName;
		this.context = context;
		this.bUseSelectorSet = bUseSelectorSet;

		// Only with bUseSelectorSet does curSelectorSet hold an array, of one empty SelectorSet.
		// Otherwise it stays null.
		if (bUseSelectorSet)
			curSelectorSet = new SelectorSet[] { new SelectorSet() };
	}

	/**
	 * Does nothing here; subclasses reload or drop their data.
	 */
	public void Update()
	{
	}

	public void ClearData()
	{
	}

	protected boolean IDInSearchResults(String id)
	{
		// A linear search through the ids of the last search.
		return searchIdList.contains(id);
	}
}
