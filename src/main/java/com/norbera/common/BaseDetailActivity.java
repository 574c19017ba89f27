package com.norbera.common;

/**
 * Base of the detail screens: they tell which table and which item they show.
 */
public abstract class BaseDetailActivity extends NorbeRaActivity
{
	/**
	 * Name of the table the shown item is read from.
	 */
	protected abstract String GetTable();
	/**
	 * Id of that item in the table.
	 */
	protected abstract String GetUid();
}
