package com.valmerix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.valmerix.activity.SubscriptionPaymentActivity;
import com.valmerix.class7.R;

/**
 * Fires an hour after a payment failed or was cancelled on the subscription screen (which sets the
 * preference "failed_status"). While that flag is still set, it posts a reminder through
 * MyNotificationPublisher whose tap reopens the subscription screen, and clears the flag so one
 * failure gives one reminder.
 */
public class FailureStatusReceiver extends BroadcastReceiver {

	static final int NOTIFICATION_ID = 273;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("failed_status", false)) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("failed_status", false).apply();
		Intent reminder = new Intent(context, MyNotificationPublisher.class);
		reminder.putExtra("intent", new Intent(context, SubscriptionPaymentActivity.class).putExtra("source", "Payment Failure Reminder"));
		reminder.putExtra("title", context.getString(R.string.sub_failure_reminder_title));
		reminder.putExtra("text", context.getString(R.string.sub_failure_reminder_text));
		reminder.putExtra(MyNotificationPublisher.NOTIFICATION_ID, NOTIFICATION_ID);
		new MyNotificationPublisher().onReceive(context, reminder);
	}
}
