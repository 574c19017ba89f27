package com.norbera.common;

/**
 * An image view handed to an ImageReceivedCallback.
 */
public class ImageDisplayer
{
}
