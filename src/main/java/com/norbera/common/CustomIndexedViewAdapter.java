/*
 * Adds fast-scroll indexing to CustomViewAdapter by forwarding the three SectionIndexer calls to
 * the same handler that supplies the rows.
 */
package com.norbera.common;

import android.widget.SectionIndexer;

/**
 * CustomViewAdapter with the section index of the fast-scroll alphabet, taken from the handler.
 */
public class CustomIndexedViewAdapter extends CustomViewAdapter implements SectionIndexer
{
	/**
	 * Kept with this narrower type because the base class holds the handler privately as
	 * DefinesListViewHandler.
	 */
	private DefinesIndexedListViewHandler indexedHandler;

	public CustomIndexedViewAdapter(DefinesIndexedListViewHandler handler)
	{
		super(handler);
		indexedHandler = handler;
	}

	@Override
	public int getPositionForSection(int section)
	{
		return indexedHandler.DefinesIndexedListViewPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return indexedHandler.DefinesIndexedListViewSectionForPosition(position);
	}

	@Override
	public Object[] getSections()
	{
		return indexedHandler.DefinesIndexedListViewSections();
	}
}
