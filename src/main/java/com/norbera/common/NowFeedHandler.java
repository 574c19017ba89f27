package com.norbera.common;

/**
 * Owner of the feeds (the Now screen): redraws a feed when it has new content.
 */
public interface NowFeedHandler
{
	/**
	 * Called by a feed with itself; the Now screen redraws the whole list.
	 */
	void NowFeedUpdate(NowFeedInterface feed);
}
