/*
 * Bridges a BaseExpandableListAdapter to a DefinesExpListViewHandler. Counts and views come from
 * the handler on every call, and groups and children are identified only by their positions.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable-list adapter that asks its handler for the groups, the children and their views.
 */
public class ExpListAdapter extends BaseExpandableListAdapter
{
	/**
	 * The only data source. The adapter holds no item data, so the handler's counts must match the
	 * positions it can build views for.
	 */
	private DefinesExpListViewHandler handler;

	public ExpListAdapter(DefinesExpListViewHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public int getGroupCount()
	{
		return handler.NumDefinesExpListViewGroupItems();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return handler.NumDefinesExpListViewItems(groupPosition);
	}

	/**
	 * Returns the boxed position itself, not an item object.
	 */
	@Override
	public Object getGroup(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * False because ids are just positions, and a position can point to a different item once the
	 * handler's data changes.
	 */
	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		return handler.DefinesExpListViewGroupItemView(convertView, groupPosition, isExpanded);
	}

	/**
	 * convertView is either a recycled view to reuse or null. parent is not passed on to the
	 * handler.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		return handler.DefinesExpListViewItemView(convertView, groupPosition, childPosition, isLastChild);
	}

	/**
	 * Every child is selectable, so child clicks reach the list's click listener.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
