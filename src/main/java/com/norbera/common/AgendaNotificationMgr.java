/*
 * Posts one reminder per session id: it creates the "agenda" channel where the platform needs one,
 * wraps the launch intent for the URN in a pending intent, and notifies under the hash of the id.
 */
package com.norbera.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Posts the status-bar reminder of a scheduled session; a tap opens the session's URN.
 */
public class AgendaNotificationMgr
{
	void AgendaNotification(Context context, String id, String title, String desc, String urn)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O on, a notification needs a channel, and the builder must be given that
		// channel's id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationManager.createNotificationChannel(new NotificationChannel("agenda", "Session reminders", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "agenda");
		}
		else
			builder = new Notification.Builder(context);

		// The URN's hash as request code keeps one pending intent per URN, and FLAG_UPDATE_CURRENT
		// refreshes its extras when the same URN is posted again.
		PendingIntent contentIntent = PendingIntent.getActivity(context, urn.hashCode(), NorbeRaLaunchFactory.CreateIntent(context, urn, null),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.nav_clock)
			.setContentTitle(title)
			.setContentText(desc)
			.setContentIntent(contentIntent)
			.setAutoCancel(true);
		// Posting again with the same id replaces the earlier reminder instead of adding a second;
		// two ids with equal hashes also replace each other.
		notificationManager.notify(id.hashCode(), builder.build());
	}
}
