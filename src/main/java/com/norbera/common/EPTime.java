package com.norbera.common;

import android.content.Context;

/**
 * Clock helpers. Epoch time is the same in every zone, so LOC_UTC is the only location.
 */
public class EPTime
{
	public static final int LOC_UTC = 0;

	/**
	 * The context and loc are not read, because epoch time is the same for every loc.
	 */
	public static long GetTimeMs(Context context, int loc)
	{
		return System.currentTimeMillis();
	}

	/**
	 * Divides down to whole seconds, so 1999 ms gives 1.
	 */
	public static long GetTimeSec(Context context, int loc)
	{
		return System.currentTimeMillis() / 1000L;
	}
}
