package com.norbera.common;

/**
 * Kinds of query that the Now screen puts to its feeds.
 */
public enum NowFeedQueryType
{
	/**
	 * Feeds that answer this get the text of the search field.
	 */
	NowFeedQuerySearch;
}
