package com.selrarix.gameframework;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarms AlarmCreator sets and posts their notification: the body text under the
 * app's name, the request code as badge number and notification id, and a tap that opens the
 * named activity.
 */
public class NotificationCreator extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String channelId = intent.getStringExtra("channelId");
		int requestCode = intent.getIntExtra("requestCode", 0);
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channelId);
		}
		else
			builder = new Notification.Builder(context);

		// Native code may pass the class name in the slash form of GameActivityParameters.
		Intent open = new Intent();
		open.setClassName(context, intent.getStringExtra("ActivityClassName").replace('/', '.'));
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(intent.getIntExtra("SmallIcon", 0))
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(intent.getStringExtra("bodyText"))
				.setNumber(requestCode)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(requestCode, builder.build());
	}
}
