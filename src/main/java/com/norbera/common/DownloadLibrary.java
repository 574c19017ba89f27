package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's store of downloaded files (photos, ads), keyed by their name or URL. Each file lives in
 * the app's files folder; the registered handlers are told on the main thread when a download ends.
 */
public class DownloadLibrary
{
	private Context context = null;
	private HashMap<String, DownloadLibraryItem> items = new HashMap<String, DownloadLibraryItem>();
	/**
	 * Package-visible because DownloadLibraryItem walks a copy of it on the main thread.
	 */
	ArrayList<DownloadLibraryHandler> handlers = new ArrayList<DownloadLibraryHandler>();

	DownloadLibrary(Context context)
	{
		this.context = context;
	}

	/**
	 * The item of that name, created on the first ask; null for an empty name.
	 */
	synchronized DownloadLibraryItem GetItem(String url)
	{
		if (url == null || url.length() == 0)
			return null;

		DownloadLibraryItem item = items.get(url);
		if (item == null)
		{
			// Every character other than letters, digits, dot, underscore and dash becomes "_", so
			// "a/b c.png" is stored as "a_b_c.png". Names that differ only in such characters
			// share one file.
			File file = new File(new File(context.getFilesDir(), "images"), url.replaceAll("[^A-Za-z0-9._-]", "_"));
			item = new DownloadLibraryItem(this, url, file);
			items.put(url, item);
		}
		return item;
	}

	/**
	 * Starts the download of the item unless it is local or already running; true when it started.
	 */
	synchronized boolean AddItem(String url)
	{
		DownloadLibraryItem item = GetItem(url);
		// bRunning stops a second request from starting another thread on the same file.
		if (item == null || item.GetLocal() || item.bRunning)
			return false;

		item.Download(context);
		return true;
	}

	/**
	 * Duplicates are ignored, so each handler is told once per download.
	 */
	void Register(DownloadLibraryHandler handler)
	{
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	void UnRegister(DownloadLibraryHandler handler)
	{
		handlers.remove(handler);
	}

	/**
	 * Fetches the URL into the file (through a temporary file, so the file appears only when
	 * complete); false on any failure or a status other than 200.
	 */
	static boolean Fetch(String url, File file)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns false without creating the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;

			file.getParentFile().mkdirs();
			// The temporary file sits in the target's folder, so the rename stays on one file
			// system.
			File tmp = File.createTempFile("fetch", ".tmp", file.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return tmp.renameTo(file);
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibrary", "Fetch " + url + ": " + e.getLocalizedMessage());
			return false;
		}
		finally
		{
			// The connection is closed on every path, including the early return on a bad status.
			if (conn != null)
				conn.disconnect();
		}
	}
}
