/*
 * Supplies an expandable list's adapter, counts and row views and takes child taps;
 * DefinesExpListView itself calls only GetExpListViewAdapter and DefinesExpListViewOnItemClick.
 */
package com.norbera.common;

import android.view.View;

public interface DefinesExpListViewHandler
{
	View DefinesExpListViewGroupItemView(View v, int groupIndex, boolean isExpanded);
	View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild);
	void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition);
	ExpListAdapter GetExpListViewAdapter();
	int NumDefinesExpListViewGroupItems();
	int NumDefinesExpListViewItems(int groupIndex);
}
