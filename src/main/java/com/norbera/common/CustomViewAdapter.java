/*
 * Lets a screen drive a list without an adapter class of its own: the count and each row view come
 * from the handler.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that asks its handler for the row count and the row views.
 */
public class CustomViewAdapter extends BaseAdapter
{
	private DefinesListViewHandler handler;

	public CustomViewAdapter(DefinesListViewHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public int getCount()
	{
		return handler.NumDefinesListViewItems();
	}

	@Override
	public Object getItem(int position)
	{
		// The position itself stands for the item and its id, so anything reading items sees only
		// the index.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return handler.DefinesListViewItemView(convertView, position);
	}
}
