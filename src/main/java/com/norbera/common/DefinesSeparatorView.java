/*
 * Each BuildView call makes a new 1-pixel, full-width, light gray line, so one definition can
 * supply several separators.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A thin horizontal line; BuildGroupHeaderNullView gives an empty group header.
 */
public class DefinesSeparatorView extends DefinesView
{
	public DefinesSeparatorView(Context context)
	{
	}

	/**
	 * A bare View with no size or colour, used for a group header that shows nothing.
	 */
	View BuildGroupHeaderNullView(Context context)
	{
		return new View(context);
	}

	@Override
	public View BuildView(Context context)
	{
		View line = new View(context);
		line.setBackgroundColor(Color.LTGRAY);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return line;
	}
}
