package com.norbera.common;

import android.app.Activity;
import android.content.Context;

/**
 * Base of a Now screen feed: keeps the screen and the handler that redraws the feed. The screen
 * reports through SetInUse while its list is being scrolled, so that the feed can hold back
 * redraws meanwhile.
 */
public abstract class NowFeedClass
{
	protected Activity parent = null;
	protected NowFeedHandler nowFeedHandler = null;

	private boolean bInUse = false;

	NowFeedClass(Activity parent, NowFeedHandler handler)
	{
		this.parent = parent;
		nowFeedHandler = handler;
	}

	/**
	 * True while the list scrolls, false once it comes to rest.
	 */
	void SetInUse(boolean inUse)
	{
		bInUse = inUse;
	}

	/**
	 * Feeds check this to hold back redraws during a scroll.
	 */
	protected boolean InUse()
	{
		return bInUse;
	}

	/**
	 * Called by the screen at the feed's timer intervals.
	 */
	protected void TimerUpdate(Context context)
	{
	}
}
