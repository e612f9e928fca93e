/*
 * Schedules and cancels wake-up alarms whose broadcasts go to NotificationCreator with the data
 * for one notification. createNotificationAlarm packs the channel, text, badge number, activity
 * class name and icon into an intent and sets it at an absolute wall-clock time.
 * clearAllNotificationsAndAlarms rebuilds matching pending intents to cancel alarms, then clears
 * every shown notification. The context, class name and icon are fixed at construction and shared
 * by both methods.
 */
package com.selrarix.gameframework;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmCreator
{
	private Context m_context;
	private String m_activityClassName;
	private int m_smallIcon;
	   
	public AlarmCreator(Context context, String activityClassName, int smallIcon)
	{
		m_context = context;
		m_activityClassName = activityClassName;
		m_smallIcon = smallIcon;
	}

	private Intent getNotificationIntent()
	{
		return new Intent(m_context, NotificationCreator.class);
	}

	public void createNotificationAlarm(String channelId, String bodyText, int badgeNumber, long milliseconds)
	{
		Intent intent = getNotificationIntent();
		intent.putExtra("channelId", channelId);
		intent.putExtra("bodyText", bodyText);
		// The badge number is also the PendingIntent request code, so with FLAG_CANCEL_CURRENT a
		// new alarm with the same badge number replaces the earlier one.
		intent.putExtra("requestCode", badgeNumber);
		intent.putExtra("ActivityClassName", m_activityClassName);
		intent.putExtra("SmallIcon", m_smallIcon);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, badgeNumber, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager alarm = (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes milliseconds as an absolute epoch time, not a delay, and wakes the
		// device when it fires.
		alarm.set(AlarmManager.RTC_WAKEUP, milliseconds, pendingIntent);
	}
	
	public void clearAllNotificationsAndAlarms()
	{
		// Cancel any pending alarms
		for (int i = 0; i < 256; ++i)
		{
			Intent intent = getNotificationIntent();
			// PendingIntent matching ignores extras, so this bare intent matches an alarm that was
			// set with request code i; only codes 0 to 255 are reached.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, i, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager mAlarm = (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
			mAlarm.cancel(pendingIntent);
		}
		
		// Clear any notifications currently displayed
		NotificationManager mNotificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	
	
}
