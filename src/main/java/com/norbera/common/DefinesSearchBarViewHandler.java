/*
 * Receives search bar button presses, key input and taps; the int results are defined by
 * implementers.
 */
package com.norbera.common;

public interface DefinesSearchBarViewHandler
{
	int OnSearchBarButtonClick(String buttonName, String searchTerm);
	int OnSearchBarButtonKeyInput(String searchTerm);
	void OnSearchBarSelect(String searchTerm);
}
