package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A feed section of the Now screen. Row 0 of a feed is its banner, the items follow; a feed
 * with no items has no rows. Timer intervals are in seconds, 0 for none.
 */
public interface NowFeedInterface
{
	View GetBannerView(Context context);
	/**
	 * 0 falls back to GetTimerInterval for the first round.
	 */
	int GetFirstTimerInterval();
	/**
	 * Counts the banner too, so an empty feed returns 0, not 1.
	 */
	int GetNumItems(Context context);
	int GetTimerInterval();
	/**
	 * row counts from this feed's banner, not from the top of the list.
	 */
	View GetView(NowActivity parent, Context context, int row, String caller);
	boolean RespondsToQueryType(NowFeedQueryType queryType);
	void Selected(Activity parent, Context context, int row, String caller);
	void SetSearchTerm(Context context, String term);
	void setHandler(NowFeedHandler handler);
}
