package com.norbera.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Receives the app's alarms: a session reminder goes to the sync manager's OnReceiveBroadcast, the
 * repeating background-sync alarm runs the sync manager.
 */
public class EPAlarmReceiver extends BroadcastReceiver
{
	static final String ACTION_REMINDER = "com.norbera.common.REMINDER";
	static final String ACTION_SYNC = "com.norbera.common.SYNC";

	/** Sets the repeating (inexact, every 15 minutes) background-sync alarm. */
	static void ScheduleRun(Context context)
	{
		Intent intent = new Intent(context, EPAlarmReceiver.class);
		intent.setAction(ACTION_SYNC);
		// A fixed request code with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a
		// repeated call replaces the alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device; a due run waits until the device is awake.
		// The first run comes 15 minutes from now.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts with any other action are ignored.
		if (ACTION_SYNC.equals(intent.getAction()))
			ApplicationData.GetEPConnectDataManager().Run(context);
		else if (ACTION_REMINDER.equals(intent.getAction()))
			ApplicationData.GetEPConnectDataManager().OnReceiveBroadcast(context, intent.getExtras());
	}
}
