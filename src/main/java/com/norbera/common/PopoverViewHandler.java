/*
 * Callback for a popover button press, with the button's name and state.
 */
package com.norbera.common;

public interface PopoverViewHandler
{
	boolean PopoverButtonPress(String buttonName, boolean state);
}
