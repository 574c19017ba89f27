/*
 * A list handler that also maps rows to index sections and back, and gives the section labels.
 */
package com.norbera.common;

public interface DefinesIndexedListViewHandler extends DefinesListViewHandler
{
	int DefinesIndexedListViewPositionForSection(int section);
	int DefinesIndexedListViewSectionForPosition(int position);
	Object[] DefinesIndexedListViewSections();
}
