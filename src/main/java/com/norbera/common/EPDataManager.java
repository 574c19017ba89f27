package com.norbera.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the background data manager: Run is its periodic work, and it sets alarms by id whose
 * broadcast (to EPAlarmReceiver) comes back to OnReceiveBroadcast with the alarm's extras.
 */
public abstract class EPDataManager
{
	public EPDataManager() { }

	private static PendingIntent AlarmIntent(Context context, String id, Bundle extras, int flags)
	{
		Intent intent = new Intent(context, EPAlarmReceiver.class);
		intent.setAction(EPAlarmReceiver.ACTION_REMINDER);
		if (extras != null)
			intent.putExtras(extras);
		// id.hashCode() is the request code, so the same id always gives the same PendingIntent:
		// CreateAlarm replaces the alarm and RemoveAlarm finds it. Ids with equal hashes share one
		// alarm, and extras do not tell them apart.
		return PendingIntent.getBroadcast(context, id.hashCode(), intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	public void CreateAlarm(Context context, String id, Bundle extras, long utcMs)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP: utcMs is wall-clock milliseconds since the epoch, and the alarm wakes the
		// device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, utcMs, AlarmIntent(context, id, extras, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void OnReceiveBroadcast(Context context, Bundle extras) {}

	public void RemoveAlarm(Context context, String id)
	{
		// FLAG_NO_CREATE returns null when no alarm of this id exists, so nothing is created just
		// to cancel it.
		PendingIntent pendingIntent = AlarmIntent(context, id, null, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null)
		{
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	public abstract void Run(Context context);
}
