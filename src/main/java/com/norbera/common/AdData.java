package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads the ad feed. Request downloads it into the app's files, one file per URL, so any later
 * AdData of the same URL reads it through GetAdXml.
 */
public class AdData
{
	private AdDataHandler handler = null;
	private String url = null;

	public AdData(Context context, AdDataHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Downloads the feed off the main thread, then tells the handler on the main thread.
	 */
	void Request(final Context context, final String url)
	{
		this.url = url;
		// The path is worked out before the thread starts, so the worker only does the download
		// into that file.
		final File file = GetFile(context, url);
		new Thread(new Runnable()
		{
			public void run()
			{
				final boolean bOk = DownloadLibrary.Fetch(url, file);
				// Both handler calls are posted to the main looper, which keeps the promise that
				// AdDataHandler is told on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						if (bOk)
							handler.AdDataUpdate(context);
						else
							handler.AdDataUpdateFailed();
					}
				});
			}
		}).start();
	}

	/**
	 * The feed downloaded for adData's URL (the app's ad URL when adData has requested none);
	 * null when none was downloaded or it does not parse.
	 */
	static AdXml GetAdXml(Context context, AdData adData)
	{
		// Without a requested URL, the feed is the one at ROOT_DOMAIN followed by AD_URL.
		String url = ApplicationData.Get(context).GetDomain(context) + ApplicationData.GetDefine(context, "AD_URL");
		if (adData != null && adData.url != null)
			url = adData.url;

		File file = GetFile(context, url);
		if (!file.exists())
			return null;

		try
		{
			return new AdXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG) Log.e("AdData", "GetAdXml: " + e.getLocalizedMessage());
			return null;
		}
	}

	private static File GetFile(Context context, String url)
	{
		return new File(new File(context.getFilesDir(), "ads"), url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}
}
