/*
 * Wraps one text view built in the constructor, coloured with the foreground setting;
 * SetDescription can change its text at any time, and BuildView returns the same view.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The long description row of a detail screen.
 */
public class DefinesDescriptionView extends DefinesView
{
	private TextView tv = null;

	public DefinesDescriptionView(Context context)
	{
		tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		tv.setPadding(EPUtility.DP(15), EPUtility.DP(10), EPUtility.DP(15), EPUtility.DP(10));
	}

	void SetDescription(String description)
	{
		// Replaces the whole text; null shows an empty row.
		tv.setText(description);
	}

	@Override
	public View BuildView(Context context)
	{
		return tv;
	}
}
