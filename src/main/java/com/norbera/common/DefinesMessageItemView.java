/*
 * The constructor builds one fixed horizontal row: a 40dp square photo with a 10dp right margin,
 * then a vertical column of name, text and time. Each child has a fixed id, so a caller can find
 * it with findViewById in the layout BuildView returns. BuildView returns the same layout on every
 * call.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One message row: the sender's photo beside name, text and time. NorbeRaViewFactory.
 * FillMessageItemView fills it through the ids below.
 */
public class DefinesMessageItemView extends DefinesView
{
	/**
	 * Plain numbers rather than resource ids; they only need to differ from the other ids inside
	 * this row.
	 */
	static final int PHOTO_VIEW = 12001;
	static final int NAME_VIEW = 12002;
	static final int TEXT_VIEW = 12003;
	static final int TIME_VIEW = 12004;

	private LinearLayout layout = null;

	public DefinesMessageItemView(Context context)
	{
		int p5 = EPUtility.DP(5);
		layout = new LinearLayout(context);
		layout.setPadding(EPUtility.DP(15), p5, EPUtility.DP(15), p5);

		ImageView iv = new ImageView(context);
		iv.setId(PHOTO_VIEW);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(EPUtility.DP(40), EPUtility.DP(40));
		ivParams.setMargins(0, 0, EPUtility.DP(10), 0);
		layout.addView(iv, ivParams);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(textLayout);
		// Name and text use the app foreground colour, parsed from a string; Color.parseColor
		// throws on a malformed value. The name alone is set bold.
		AddText(context, textLayout, NAME_VIEW, 14, Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR)).setTypeface(Typeface.DEFAULT_BOLD);
		AddText(context, textLayout, TEXT_VIEW, 14, Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		// The time line is smaller (12dp) and gray so it stands apart from the message.
		AddText(context, textLayout, TIME_VIEW, 12, Color.GRAY);
	}

	/**
	 * Adds a TextView with the given id, dp text size and colour to parent, and returns it so the
	 * caller can style it further.
	 */
	private TextView AddText(Context context, LinearLayout parent, int id, int size, int color)
	{
		TextView tv = new TextView(context);
		tv.setId(id);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		tv.setTextColor(color);
		parent.addView(tv);
		return tv;
	}

	@Override
	public View BuildView(Context context)
	{
		return layout;
	}
}
