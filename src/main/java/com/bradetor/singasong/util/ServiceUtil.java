/*
 * Both alarm methods build the same PendingIntent, so cancelAlarmManager matches and removes the
 * alarm invokeTimerPOIService set. isServiceRunning checks the running services by class name.
 */
package com.bradetor.singasong.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Arms and cancels the hourly alarm that starts the reminder service NotificationUtil.
 */
public class ServiceUtil {
	private static PendingIntent reminderIntent(Context context) {
		// The request code is 0 and the intent is the same on each call, so the system hands back
		// the matching PendingIntent; this is what lets cancel find the armed alarm.
		Intent intent = new Intent(context, NotificationUtil.class);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void invokeTimerPOIService(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is now and then every hour; RTC_WAKEUP wakes the device for it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				AlarmManager.INTERVAL_HOUR, reminderIntent(context));
	}

	public static void cancelAlarmManager(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(reminderIntent(context));
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system will report.
		for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
