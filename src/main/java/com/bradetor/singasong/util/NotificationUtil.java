/*
 * Background service that, when created, checks on a worker thread whether to post re-engagement
 * notifications and then stops itself. Times become day numbers by dividing epoch seconds by
 * 86400, and preference keys record the last day each notification was sent, so each is posted at
 * most once per day number. Both checks need the notification setting on; the daily bonus also
 * needs local hour 8 to 21 and no login on the current day, while the callback needs local hour 12
 * and more than three days since the last login.
 */
package com.bradetor.singasong.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bradetor.singasong.MainActivity;
import com.bradetor.singasong.R;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class NotificationUtil extends Service implements Runnable {
	@Override
	public void onCreate() {
		super.onCreate();
		uploadPOIInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void uploadPOIInfo() {
		new Thread(this).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void run() {
		// The stored login time is in milliseconds; dividing by 1000 puts it in seconds like
		// now_time.
		long last_login_time = SharedPreferencesUtil.getInstance().getLong(
				"last_login_time") / 1000;
		long now_time = System.currentTimeMillis() / 1000;
		Calendar cd = Calendar.getInstance();
		int hour = cd.get(Calendar.HOUR_OF_DAY);
		long today_bonus_notification = SharedPreferencesUtil.getInstance()
				.getLong("today_bonus_notification");
		long today_callback_notification = SharedPreferencesUtil.getInstance()
				.getLong("today_callback_notification");
		MyLog.debug(SharedPreferencesUtil.getInstance().isNOTIFICATION_ON()
				+ "", new Throwable().getStackTrace());
		if (SharedPreferencesUtil.getInstance().isNOTIFICATION_ON()) {
			// Day numbers count whole UTC days while the hour is local. Example: last login on day
			// 19000, now day 19001 at 09:00, today_bonus_notification 19000, so the bonus is
			// posted and 19001 recorded.
			if (hour >= 8 && hour < 22
					&& now_time / 86400 > last_login_time / 86400
					&& today_bonus_notification < now_time / 86400) {
				// The day is saved before posting, so a repeat run on the same day skips this
				// branch.
				SharedPreferencesUtil.getInstance().putLong(
						"today_bonus_notification", now_time / 86400);
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

				CharSequence contentTitle = "Daily Bonus";
				CharSequence contentText = "Hi！Daily reward is here!";
				Intent notificationIntent = new Intent(this,
						MainActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, PendingIntent.FLAG_IMMUTABLE);
				Notification notification = new Notification();
				notification.icon = R.drawable.ic_launcher;
				notification.tickerText = contentText;
				notification.when = System.currentTimeMillis();
				notification.setLatestEventInfo(this, contentTitle, contentText,
						contentIntent);
				notification.number = 1;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(1, notification);
			}
			// Example: last login on day 19000 and now day 19004 gives 4 > 3, so at 12:xx local
			// time the callback is posted unless it was already sent on day 19004.
			if (hour >= 12 && hour < 13 && now_time / 86400 - last_login_time
					/ 86400 > 3 && today_callback_notification < now_time / 86400) {
				SharedPreferencesUtil.getInstance().putLong(
						"today_callback_notification", now_time / 86400);
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

				CharSequence contentTitle = "Waiting For You";
				CharSequence contentText = "Your fans are waiting for you, come and sing!";
				Intent notificationIntent = new Intent(this,
						MainActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, PendingIntent.FLAG_IMMUTABLE);
				Notification notification = new Notification();
				notification.icon = R.drawable.ic_launcher;
				notification.tickerText = contentText;
				notification.when = System.currentTimeMillis();
				notification.setLatestEventInfo(this, contentTitle, contentText,
						contentIntent);
				notification.number = 1;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Uses a different id from the bonus notification, so both can be shown at once
				// without one replacing the other.
				mNotificationManager.notify(2, notification);
			}
		}
		// Runs on the worker thread after the checks and ends the service whether or not anything
		// was posted.
		this.stopSelf();
	}
}
