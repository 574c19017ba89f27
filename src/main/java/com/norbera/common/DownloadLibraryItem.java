package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

/**
 * One file of the DownloadLibrary: local once its file exists.
 */
public class DownloadLibraryItem
{
	private DownloadLibrary library = null;
	private String url = "";
	private File file = null;
	/**
	 * True from the start of a download until its result is posted to the main thread.
	 */
	boolean bRunning = false;

	DownloadLibraryItem(DownloadLibrary library, String url, File file)
	{
		this.library = library;
		this.url = url;
		this.file = file;
	}

	boolean GetLocal()
	{
		return file.exists();
	}

	String GetFilePath()
	{
		return file.getPath();
	}

	/**
	 * Fetches ROOT_DOMAIN + the name (or the name itself when it is a URL) off the main thread,
	 * then tells the library's handlers on the main thread. Does nothing when local or running.
	 */
	void Download(final Context context)
	{
		if (GetLocal() || bRunning)
			return;

		bRunning = true;
		// A name that is not a URL is appended directly to the domain, with no separator added.
		final String src = EPUtility.IsHTTP(url) ? url : ApplicationData.Get(context).GetDomain(context) + url;
		new Thread(new Runnable()
		{
			public void run()
			{
				final boolean bOk = DownloadLibrary.Fetch(src, file);
				// Handlers update views, so the result is posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						// Cleared before the handlers run, so a handler may start the same
						// download again.
						bRunning = false;
						// A copy, because handlers unregister themselves while being told.
						for (DownloadLibraryHandler h : new ArrayList<DownloadLibraryHandler>(library.handlers))
						{
							if (bOk)
								h.DownloadLibraryUpdate(context, url);
							else
								h.DownloadLibraryUpdateFailed(url, false);
						}
					}
				});
			}
		}).start();
	}
}
