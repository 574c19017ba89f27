/*
 * The constructor builds a vertical column of three 14dp TextViews: the time, the location in blue
 * and the session number in gray. BuildView returns that same layout. SetParameters fills the
 * three texts and stores the button handler. The location's click listener reads the handler at
 * click time, so a tap before SetParameters, or with a null handler, does nothing.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The time and location row: date and times, the location (a tap on it reports "loc" to the
 * handler) and the session number.
 */
public class DefinesTimeLocCellView extends DefinesView
{
	private LinearLayout layout = null;
	private TextView timeTv = null;
	private TextView locTv = null;
	private TextView sessionTv = null;
	private DefinesButtonPressHandler handler = null;

	public DefinesTimeLocCellView(Context context)
	{
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(EPUtility.DP(15), EPUtility.DP(5), EPUtility.DP(15), EPUtility.DP(5));
		timeTv = AddText(context, Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		locTv = AddText(context, Color.BLUE);
		sessionTv = AddText(context, Color.GRAY);
		locTv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (handler != null)
					handler.OnButtonPress("loc");
			}
		});
	}

	/**
	 * Appends to the shared layout, so the order of these calls sets the order of the rows.
	 */
	private TextView AddText(Context context, int color)
	{
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTextColor(color);
		layout.addView(tv);
		return tv;
	}

	void SetParameters(String startTime, String endTime, String date, String location, String sessionNum, DefinesButtonPressHandler handler)
	{
		// Example: date "Mon", start "9:00" and end "10:00" give "Mon  9:00 - 10:00", with two
		// spaces after the date; a null part shows as "null".
		timeTv.setText(date + "  " + startTime + " - " + endTime);
		locTv.setText(location);
		sessionTv.setText(sessionNum);
		this.handler = handler;
	}

	@Override
	public View BuildView(Context context)
	{
		return layout;
	}
}
