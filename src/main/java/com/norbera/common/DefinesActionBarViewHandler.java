/*
 * Supplies what DefinesActionBarView shows and receives its button taps.
 */
package com.norbera.common;

public interface DefinesActionBarViewHandler
{
	void ActionBarButtonPressed();
	int ActionBarHeight();
	boolean ActionBarHidden();
	String ActionBarIcon();
	String ActionBarText();
}
