/*
 * Turns a broadcast into a posted notification. It copies the extras, then picks the tap target:
 * the given Intent, else the app's launch Intent, else an empty Intent. It reads the id, title,
 * text and icon with their defaults and strips those keys, so only the remaining extras reach the
 * opened screen. On Android O and later it creates the reminders channel before posting, because a
 * notification on a channel that doesn't exist is not shown there. Callers such as
 * FailureStatusReceiver also call onReceive directly, without an alarm.
 */
package com.valmerix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valmerix.class7.R;

/**
 * Posts a reminder notification when its alarm fires. Extras: "intent" (the Intent a tap opens;
 * the app's launcher screen when missing), "title", "text", "icon" (large icon resource, optional),
 * {@link #NOTIFICATION_ID} (int, default {@link #DEFAULT_ID}). Any other extras are handed on to
 * the opened screen.
 */
public class MyNotificationPublisher extends BroadcastReceiver {

	public static final String NOTIFICATION_ID = "notification_id";
	public static final String CHANNEL_ID = "reminders";
	public static final int DEFAULT_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Works on a copy, so the removals below leave the incoming intent's own extras unchanged.
		Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
		Intent target = intent.getParcelableExtra("intent");
		if (target == null) {
			target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		if (target == null) {
			target = new Intent();
		}
		int id = extras.getInt(NOTIFICATION_ID, DEFAULT_ID);
		String title = extras.getString("title", context.getString(R.string.app_name));
		String text = extras.getString("text", "");
		int icon = extras.getInt("icon", 0);
		// Removing these keys keeps the notification's own fields out of the screen's extras.
		for (String key : new String[]{"intent", "title", "text", "icon", NOTIFICATION_ID}) {
			extras.remove(key);
		}
		target.putExtras(extras);
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = context.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.reminders), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The id is also the request code, so each id gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT gives an existing one this target's extras, and notify with the same
		// id replaces the earlier notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, target,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		// The icon extra defaults to 0 when absent, so 0 here means no large icon.
		if (icon != 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
		}
		NotificationManagerCompat.from(context).notify(id, builder.build());
	}
}
