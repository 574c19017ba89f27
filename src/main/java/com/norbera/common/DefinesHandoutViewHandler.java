/*
 * Reports a handout button click and returns an int result.
 */
package com.norbera.common;

import android.content.Context;

public interface DefinesHandoutViewHandler
{
	int OnHandoutButtonClick(Context context, String type, int curState, int viewId);
}
