/*
 * Callbacks a list row uses to report item clicks, image clicks and image update results.
 */
package com.norbera.common;

import android.app.Activity;

public interface EPListItemHandler {
	void OnListItemClick(Activity activity, String tid);
	void OnListItemImageClick();
	void OnListItemImageUpdate(String imageUrl); 
	void OnListItemImageUpdateFailed(String imageUrl);
}
