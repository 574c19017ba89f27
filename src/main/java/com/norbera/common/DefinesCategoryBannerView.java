/*
 * Makes a bold, padded text row once in the constructor, and BuildView returns it.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A banner row: the title on a coloured background ("#RRGGBB" colours; one that does not parse
 * leaves the default).
 */
public class DefinesCategoryBannerView extends DefinesView
{
	private TextView tv = null;

	public DefinesCategoryBannerView(Context context, String title, String bgColor, String fgColor)
	{
		tv = new TextView(context);
		tv.setText(title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setPadding(EPUtility.DP(15), EPUtility.DP(5), EPUtility.DP(15), EPUtility.DP(5));
		try
		{
			// Both colours share one try: a bad background also skips the text colour, while a
			// good background with a bad text colour keeps the background. Color.parseColor also
			// takes names such as "red"; "" or "#12" throws.
			tv.setBackgroundColor(Color.parseColor(bgColor));
			tv.setTextColor(Color.parseColor(fgColor));
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG) Log.e("DefinesCategoryBannerView", "Colour: " + bgColor + " " + fgColor);
		}
	}

	@Override
	public View BuildView(Context context)
	{
		return tv;
	}
}
