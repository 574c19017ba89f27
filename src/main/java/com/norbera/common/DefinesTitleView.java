/*
 * Holds one bold 20dp TextView in the app foreground colour, with 15dp side padding; SetTitle and
 * SetGravity change it, and BuildView returns that same instance.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The large title row of a detail screen.
 */
public class DefinesTitleView extends DefinesView
{
	private TextView tv = null;

	public DefinesTitleView(Context context)
	{
		tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		// The top padding (10dp) is larger than the bottom (5dp), setting the title apart from the
		// content above it.
		tv.setPadding(EPUtility.DP(15), EPUtility.DP(10), EPUtility.DP(15), EPUtility.DP(5));
	}

	void SetGravity(int gravity)
	{
		tv.setGravity(gravity);
	}

	void SetTitle(String title)
	{
		tv.setText(title);
	}

	@Override
	public View BuildView(Context context)
	{
		return tv;
	}
}
