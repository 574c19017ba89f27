/*
 * Wraps one ExpandableListView and keeps the groups the user has closed in collapsedGroups,
 * through a collapse and an expand listener. SetHandler must run before ExpandAll or
 * RestoreExpand, because both read the group count from the adapter it sets.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.HashSet;

/**
 * Expandable list definition: the handler gives the adapter and receives the child clicks; a
 * group tap opens or closes the group, and RestoreExpand puts back what the user left open.
 */
public class DefinesExpListView extends DefinesView
{
	private ExpandableListView listView;
	/**
	 * Holds group positions, not ids, so after groups are reordered or removed a remembered
	 * closure applies to whichever group now sits at that index.
	 */
	private HashSet<Integer> collapsedGroups = new HashSet<Integer>();

	public DefinesExpListView(Context context)
	{
		listView = new ExpandableListView(context);
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			@Override
			public void onGroupCollapse(int groupPosition)
			{
				// Programmatic collapses fire this listener too, so RestoreExpand's own calls keep
				// the set as it was.
				collapsedGroups.add(groupPosition);
			}
		});
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{
				// Programmatic expands fire this as well, so ExpandAll empties the set; removing
				// an absent position does nothing.
				collapsedGroups.remove(groupPosition);
			}
		});
	}

	void SetHandler(final DefinesExpListViewHandler handler)
	{
		listView.setAdapter(handler.GetExpListViewAdapter());
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				handler.DefinesExpListViewOnItemClick(v, groupPosition, childPosition);
				// Returning true marks the click handled, so the list does nothing more with it.
				return true;
			}
		});
	}

	void ExpandAll()
	{
		int num = listView.getExpandableListAdapter().getGroupCount();
		for (int idx = 0; idx < num; ++idx)
			listView.expandGroup(idx);
	}

	void HideDividers()
	{
		// The divider is cleared for both rows and children, and the height set to 0 so no gap
		// remains.
		listView.setDivider(null);
		listView.setChildDivider(null);
		listView.setDividerHeight(0);
	}

	/**
	 * Groups are open unless the user closed them.
	 */
	void RestoreExpand()
	{
		int num = listView.getExpandableListAdapter().getGroupCount();
		for (int idx = 0; idx < num; ++idx)
		{
			if (collapsedGroups.contains(idx))
				listView.collapseGroup(idx);
			else
				listView.expandGroup(idx);
		}
	}

	@Override
	public View BuildView(Context context)
	{
		return listView;
	}
}
