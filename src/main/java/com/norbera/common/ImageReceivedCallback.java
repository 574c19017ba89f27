package com.norbera.common;

import android.app.Activity;

/**
 * Told when an ImageDisplayer has received its image.
 */
public interface ImageReceivedCallback
{
	/**
	 * imageView already has its image when this is called.
	 */
	void onImageReceived(Activity caller, ImageDisplayer imageView);
}
