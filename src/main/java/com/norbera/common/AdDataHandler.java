package com.norbera.common;

import android.content.Context;

/**
 * Told on the main thread when AdData's request has ended.
 */
public interface AdDataHandler
{
	/**
	 * Called after a successful download; AdData.GetAdXml can then read the feed.
	 */
	void AdDataUpdate(Context context);
	void AdDataUpdateFailed();
}
