/*
 * Callback for a tap on a cell view; it carries no position or data.
 */
package com.norbera.common;

public interface DefinesCellViewHandler
{
	void OnCellViewClick();
}
