package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Definitions stacked on each other (the list with the popover above it); a view without layout
 * parameters of its own fills the layout.
 */
public class DefinesRelativeView extends DefinesView
{
	private RelativeLayout layout;

	public DefinesRelativeView(Context context)
	{
		layout = new RelativeLayout(context);
	}

	void AddDefinesView(DefinesView view, Context context)
	{
		View v = view.BuildView(context);
		// Params the child already has are kept, so a sized view such as the header keeps its
		// height; the rest fill the layout.
		if (v.getLayoutParams() != null)
			layout.addView(v);
		else
			layout.addView(v, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View BuildView(Context context)
	{
		return layout;
	}
}
