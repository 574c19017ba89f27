/*
 * Callback that receives a button press, named by its type string.
 */
package com.norbera.common;

public interface DefinesButtonPressHandler
{
	void OnButtonPress(String type);
}
