/*
 * Wraps one LinearLayout that collects the views of other definitions in the order AddDefinesView
 * is called. List and expandable-list children get zero height with weight 1, so they share
 * whatever height the other children leave. The wrap flags decide between WRAP_CONTENT and
 * MATCH_PARENT for the layout itself, and they count only if set before BuildView.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical (or horizontal) row of definitions; in a column a list takes the height left over.
 */
public class DefinesLinearView extends DefinesView
{
	private LinearLayout layout;
	private boolean bWidthWrap = false;
	private boolean bHeightWrap = false;

	public DefinesLinearView(Context context, boolean horizontal)
	{
		layout = new LinearLayout(context);
		layout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	}

	void AddDefinesView(DefinesView view, Context context)
	{
		View v = view.BuildView(context);
		// Zero height with weight 1 is how a LinearLayout hands out leftover space, so the list
		// stretches and does not push later children off screen.
		if (view instanceof DefinesListView || view instanceof DefinesExpListView)
			layout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		else
			layout.addView(v);
	}

	void SetHeightWrap(boolean wrap)
	{
		bHeightWrap = wrap;
	}

	void SetWidthWrap(boolean wrap)
	{
		bWidthWrap = wrap;
	}

	@Override
	public View BuildView(Context context)
	{
		// The parameters are set here rather than in the constructor, so SetWidthWrap and
		// SetHeightWrap calls made any time before BuildView still take effect.
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				bWidthWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
				bHeightWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}
}
