package com.norbera.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Brings the user's remote schedule into the app: an iCalendar file at the EP_REMOTE_SCHEDULE_URL
 * setting whose events carry session ids as their UID.
 */
public class RemoteScheduleManager
{
	private Activity activity = null;
	private IcsManagerHandler handler = null;

	RemoteScheduleManager(Activity activity, IcsManagerHandler handler, boolean flag)
	{
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Fetches the file off the main thread, then on the main thread schedules its sessions and
	 * tells the handler. Does nothing when no URL is set.
	 */
	void Run()
	{
		final String url = ApplicationData.GetDefine(activity, "EP_REMOTE_SCHEDULE_URL");
		// With no URL nothing is fetched and the handler is never called.
		if (url.length() == 0)
			return;

		// Each run uses the same file in the cache directory.
		final File file = new File(activity.getCacheDir(), "schedule.ics");
		new Thread(new Runnable()
		{
			public void run()
			{
				final ArrayList<String> uidList = new ArrayList<String>();
				// A failed download skips the reading.
				final boolean bOk = DownloadLibrary.Fetch(url, file) && ReadUids(file, uidList);
				// Posting to the main looper makes the session add and the handler run on the main
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						// Sessions are added only when the download and the read both worked;
						// otherwise the handler gets false.
						handler.IcsManagerUpdated(bOk && SessionViewActivity.ScheduleSessionAdd(activity, uidList));
					}
				});
			}
		}).start();
	}

	private static boolean ReadUids(File file, ArrayList<String> uidList)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("UID:"))
					uidList.add(line.substring(4).trim());
			}
			reader.close();
			return true;
		}
		catch (Exception e)
		{
			// Logged only in debug builds; false makes the handler get false.
			if (ApplicationData.EP_DEBUG) Log.e("RemoteScheduleManager", "ReadUids: " + e.getLocalizedMessage());
			return false;
		}
	}

	void onCreate()
	{
	}
}
