/*
 * The URN's hash code serves as both the PendingIntent request code and the notification id. A
 * later message for the same URN therefore replaces the earlier notification and its tap target
 * instead of adding a new one.
 */
package com.norbera.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Posts the status-bar notification of an incoming message, with the sender's icon when there is
 * one; a tap opens the given URN.
 */
public class MessageNotificationMgr
{
	void MessageNotification(Context context, String name, String msg, Bitmap icon, String urn)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// On Android O and later a notification must name a channel, so the channel is created
			// before the builder refers to it. Creating an existing channel again does not add a
			// second one, so this can run on every call.
			notificationManager.createNotificationChannel(new NotificationChannel("message", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "message");
		}
		else
			builder = new Notification.Builder(context);

		// FLAG_UPDATE_CURRENT replaces the extras of a pending intent already held under the same
		// request code. FLAG_IMMUTABLE stops others from changing the intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, urn.hashCode(), NorbeRaLaunchFactory.CreateIntent(context, urn, null),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.nav_speaker)
			.setContentTitle(name)
			.setContentText(msg)
			.setContentIntent(contentIntent)
			.setAutoCancel(true);
		if (icon != null)
			builder.setLargeIcon(icon);
		notificationManager.notify(urn.hashCode(), builder.build());
	}
}
