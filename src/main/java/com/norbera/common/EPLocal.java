package com.norbera.common;

import android.content.Context;

/**
 * The localised string table. String number n is the resource "ep_local_n" of strings.xml.
 */
public class EPLocal
{
	public static String GetString(int id)
	{
		Context context = ApplicationData.GetCurrentContext();
		int resId = context.getResources().getIdentifier("ep_local_" + id, "string", context.getPackageName());
		// A missing ep_local_n resource gives an empty string, not an exception.
		return resId == 0 ? "" : context.getString(resId);
	}
}
