/*
 * Creates the popover once and places it with RelativeLayout parameters at the parent's right
 * edge, topOffset pixels down. The other methods forward filter clearing, the filter string and
 * the state refresh to it, and GetPopover exposes it for direct use.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Definition of the filter popover: an EPPopoverView at the right, topOffset pixels below the top
 * (under the header); numFixed filters come first.
 */
public class DefinesEPPopoverView extends DefinesView
{
	private EPPopoverView popover;

	public DefinesEPPopoverView(Context context, ArrayList<String> names, ArrayList<String> labels, ArrayList<String> icons, ArrayList<Boolean> states, int numFixed, int topOffset, String table, PopoverViewHandler handler)
	{
		// The four lists, numFixed, table and handler go to EPPopoverView unchanged; only the
		// placement is decided here.
		popover = new EPPopoverView(context, names, labels, icons, states, numFixed, table, handler);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// topMargin is in pixels, so the caller passes the height of what sits above the popover.
		params.topMargin = topOffset;
		popover.setLayoutParams(params);
	}

	void ClearAllFilters(Context context)
	{
		popover.ClearAllFilters(context);
	}

	String GetCurrentFilterString(String prefix)
	{
		return popover.GetCurrentFilterString(prefix);
	}

	EPPopoverView GetPopover()
	{
		return popover;
	}

	void UpdateFilterState(Context context)
	{
		popover.UpdateFilterState(context);
	}

	@Override
	public View BuildView(Context context)
	{
		return popover;
	}
}
