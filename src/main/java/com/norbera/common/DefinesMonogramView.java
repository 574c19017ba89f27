package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The initials of a person, shown in place of a photo.
 */
public class DefinesMonogramView extends DefinesView
{
	private TextView tv = null;
	private String initials = "";

	public DefinesMonogramView(Context context)
	{
		tv = new TextView(context);
		// The tag lets BuildViewFromTags find this text inside a view that was built earlier.
		tv.setTag("monogram");
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.GRAY);
		tv.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(60), EPUtility.DP(60)));
	}

	/**
	 * The first letters of the first and the last name.
	 */
	void SetName(String first, String last)
	{
		initials = "";
		// Null or blank parts are skipped: "ann" and null give "A". With both missing the monogram
		// is empty.
		for (String part : new String[] { first, last })
		{
			if (part != null && part.trim().length() > 0)
				initials += part.trim().substring(0, 1).toUpperCase();
		}
		tv.setText(initials);
	}

	/**
	 * Puts the initials into a monogram view built earlier by BuildView and shows it.
	 */
	void BuildViewFromTags(View v)
	{
		TextView monogramTv = v.findViewWithTag("monogram");
		if (monogramTv != null)
			monogramTv.setText(initials);
		// The view is made visible even when it holds no monogram text.
		v.setVisibility(View.VISIBLE);
	}

	@Override
	public View BuildView(Context context)
	{
		return tv;
	}
}
