/*
 * Owns one ListView made in the constructor, and BuildView returns that same instance. The
 * settings methods therefore act on the placed view whether they run before or after it is built.
 * SetHandler takes the adapter from the handler and forwards every row click to it with the row
 * view and position.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List definition: the handler gives the adapter and receives the row clicks.
 */
public class DefinesListView extends DefinesView
{
	private ListView listView;

	public DefinesListView(Context context)
	{
		listView = new ListView(context);
	}

	DefinesListView GetDefinesListView()
	{
		return this;
	}

	/**
	 * The listener keeps the handler passed here, so calling this again replaces both the adapter
	 * and the click target.
	 */
	void SetHandler(final DefinesListViewHandler handler)
	{
		listView.setAdapter(handler.GetListViewAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				handler.DefinesListViewOnItemClick(view, position);
			}
		});
	}

	void ScrollToBottom()
	{
		// Without this check an empty list would ask for row -1.
		if (listView.getCount() > 0)
			listView.setSelection(listView.getCount() - 1);
	}

	void SetBackgroundColor(int color)
	{
		listView.setBackgroundColor(color);
		// The scrolling cache is drawn in the same colour as the background, so rows keep that
		// colour while scrolling.
		listView.setCacheColorHint(color);
	}

	void SetScrollFast(boolean fast)
	{
		listView.setFastScrollEnabled(fast);
	}

	void SetSeparator(boolean separator)
	{
		if (separator)
		{
			// Separator on gives a 1-pixel light gray line between rows; off removes the divider
			// and its height.
			listView.setDivider(new ColorDrawable(Color.LTGRAY));
			listView.setDividerHeight(1);
		}
		else
		{
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}
	}

	@Override
	public View BuildView(Context context)
	{
		return listView;
	}
}
