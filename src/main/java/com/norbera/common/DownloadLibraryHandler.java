package com.norbera.common;

import android.content.Context;

/**
 * Listener of the DownloadLibrary. The library calls it on the main thread when a file has arrived
 * or its download failed (bNoSpace: the failure was a full disk).
 */
public interface DownloadLibraryHandler
{
	void DownloadLibraryAuthenticationError(String url);
	void DownloadLibraryPermissionError(String fileName);
	/**
	 * url is the library key passed to GetItem or AddItem, not the fetched address.
	 */
	void DownloadLibraryUpdate(Context context, String url);
	void DownloadLibraryUpdateFailed(String url, boolean bNoSpace);
	void DownloadLibraryUpdatePercent(String url, int percent);
}
