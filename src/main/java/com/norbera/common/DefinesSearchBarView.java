/*
 * A padded row that holds one single-line gray TextView showing the hint. A tap hands the field's
 * current text to the handler's OnSearchBarSelect. SetFocus gives focus to the field or takes it
 * away.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search box showing its hint; a tap hands the text to the handler's OnSearchBarSelect, which
 * opens the search overlay.
 */
public class DefinesSearchBarView extends DefinesView
{
	private LinearLayout layout;
	private TextView fieldTv;

	public DefinesSearchBarView(Context context, final DefinesSearchBarViewHandler handler, boolean flag)
	{
		layout = new LinearLayout(context);
		// The 6dp padding, converted to pixels, is used both by the row and by the field.
		int padding = EPUtility.DP(6);
		layout.setPadding(padding, padding, padding, padding);

		fieldTv = new TextView(context);
		fieldTv.setBackgroundColor(Color.rgb(230, 230, 230));
		fieldTv.setPadding(padding, padding, padding, padding);
		fieldTv.setSingleLine(true);
		fieldTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The text is read at tap time, so it reflects whatever the field holds at that
				// moment.
				handler.OnSearchBarSelect(fieldTv.getText().toString());
			}
		});
		// The field takes the full row width and only as much height as its text needs.
		layout.addView(fieldTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void SetFocus(boolean focus)
	{
		if (focus)
			fieldTv.requestFocus();
		else
			fieldTv.clearFocus();
	}

	void SetHint(String hint)
	{
		fieldTv.setHint(hint);
	}

	@Override
	public View BuildView(Context context)
	{
		return layout;
	}
}
