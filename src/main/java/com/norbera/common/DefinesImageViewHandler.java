/*
 * Receives the end of a DefinesImageView download: its image URL on success or on failure.
 */
package com.norbera.common;

public interface DefinesImageViewHandler
{
	void OnDefinesImageViewUpdate(String image);
	void OnDefinesImageViewUpdateFailed(String image);
}
