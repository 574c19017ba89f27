/*
 * Supplies a list's adapter, row views and row count, and receives row clicks.
 */
package com.norbera.common;

import android.view.View;
import android.widget.BaseAdapter;

public interface DefinesListViewHandler
{
	View DefinesListViewItemView(View hintView, int position);
	void DefinesListViewOnItemClick(View view, int position);
	BaseAdapter GetListViewAdapter();
	int NumDefinesListViewItems();
}
