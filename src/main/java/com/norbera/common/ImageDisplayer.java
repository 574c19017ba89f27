package com.norbera.common;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image view handed to an ImageReceivedCallback once it has received its image.
 */
public class ImageDisplayer extends ImageView
{
	/**
	 * There is only a Context constructor, so build it in code, not from layout XML.
	 */
	public ImageDisplayer(Context context)
	{
		super(context);
	}
}
