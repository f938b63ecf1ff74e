/*
 * Tests the hourly reminder alarm and the service it starts under Robolectric: when the alarm is
 * armed or cancelled, and which reminder titles one run posts. Tests shift the default time zone
 * so the local clock reads a chosen hour. They seed the login and sent-today preferences, then
 * start the service named by the armed alarm and collect notifications 1 and 2. The zone is
 * restored after each test, and notifications are cancelled after each run so one run never sees
 * another run's posts.
 */
package com.bradetor.singasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bradetor.singasong.util.NotificationUtil;
import com.bradetor.singasong.util.ServiceUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	/**
	 * Milliseconds in a day; login times are moved back in whole multiples of it, so a day here is
	 * a 24-hour span, not a calendar day in the shifted zone.
	 */
	private static final long DAY = 86400000L;
	private static final String BONUS = "Daily Bonus", WAITING = "Waiting For You";
	/**
	 * Captured at construction so tearDown can undo the zone that at() installs as the JVM
	 * default; without it later tests would run on a shifted clock.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		app = RuntimeEnvironment.getApplication();
		prefs = SharedPreferencesUtil.getInstance();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The intent of the hourly alarm, or null when none is armed. */
	private Intent alarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		if(alarm == null)
			return null;
		// An armed alarm must repeat every hour and start NotificationUtil; otherwise the test
		// fails here instead of returning its intent.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationUtil.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void on() {
		ServiceUtil.invokeTimerPOIService(app);
		prefs.setNOTIFICATION_ON(true);
	}

	/** Local clock at hour:30: the zone is shifted, as the service reads the hour from Calendar. */
	private void at(int hour) {
		// Picks the offset that makes (UTC time of day + offset) mod DAY equal hour:30. For
		// example, at 23:00 UTC and hour 12: 12.5h − 23h = −10.5h, which floorMod wraps to 13.5h.
		long offset = Math.floorMod(hour * 3600000L + 1800000L - System.currentTimeMillis() % DAY, DAY);
		// Offsets over half a day lose a whole day, so 13.5h becomes −10.5h again; the local time
		// of day is unchanged and the offset stays within ±12 hours, which fits the int parameter.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "test"));
	}

	/** Clock at hour:30, the last login that many UTC days back, no reminder sent today. */
	private List<String> remind(int hour, int daysSinceLogin) throws Exception {
		at(hour);
		prefs.putLong("last_login_time", System.currentTimeMillis() - daysSinceLogin * DAY);
		// Zeroing both sent-today markers makes each call act as a fresh day, so one test can fire
		// many times.
		prefs.putLong("today_bonus_notification", 0);
		prefs.putLong("today_callback_notification", 0);
		return fire();
	}

	/** Starts the service the alarm names, waits until it stops itself and returns the titles it posted. */
	private List<String> fire() throws Exception {
		// The alarm must already be armed; the service class it names is built and created as the
		// alarm would start it.
		Intent intent = alarm();
		Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Service.class), intent).create().get();
		// The service finishes asynchronously; polling until it stops itself ensures all its posts
		// are in.
		TestDevice.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> titles = new ArrayList<>();
		// Only ids 1 and 2 are read, so titles come back in id order, bonus first when both are
		// posted. Each posted one must open MainActivity through an immutable PendingIntent.
		for(int id = 1; id <= 2; id++) {
			Notification posted = shadowOf(manager).getNotification(id);
			if(posted == null)
				continue;
			titles.add(posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
			assertTrue(posted.contentIntent.isImmutable());
		}
		// Clearing here keeps the next fire() from counting this run's notifications.
		manager.cancelAll();
		return titles;
	}

	@Test
	public void exitArmsTheAlarmUnlessTheServiceRuns() throws Exception {
		MainActivity menu = TestDevice.startMenu();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, NotificationUtil.class);
		ShadowActivityManager services = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// With NotificationUtil reported as running, the exit path must not arm the alarm.
		services.setServices(Arrays.asList(running));
		menu.onBackPressed();
		assertTrue(Exit.isShowing());
		assertNull(alarm());
		// The second press comes while the exit dialog is up; the running list is then emptied so
		// the third press arms the alarm.
		menu.onBackPressed();
		services.setServices(Collections.emptyList());
		menu.onBackPressed();
		assertTrue(Exit.isShowing());
		assertEquals(NotificationUtil.class.getName(), alarm().getComponent().getClassName());
	}

	@Test
	public void theAlarmPostsBothRemindersOnceADayWhileOn() throws Exception {
		on();
		// At 12:30 with the last login 4 days back both reminders go out; a second fire the same
		// day posts nothing because the sent-today markers are now set.
		assertEquals(Arrays.asList(BONUS, WAITING), remind(12, 4));
		assertEquals(Arrays.asList(), fire());
		prefs.setNOTIFICATION_ON(false);
		// With the switch off nothing is posted, even with the markers reset.
		assertEquals(Arrays.asList(), remind(12, 4));
	}

	@Test
	public void remindersFollowTheirHoursAndDays() throws Exception {
		on();
		// Together these fix the windows: no bonus at 7 or 22, a bonus at 8, 11, 12, 13 and 21
		// once the login is at least a day old, none at 12 with a login today, and no waiting
		// reminder for 3 days back at 12 or 5 days back at 11 and 13.
		assertEquals(Arrays.asList(), remind(7, 5));
		assertEquals(Arrays.asList(BONUS), remind(8, 1));
		assertEquals(Arrays.asList(BONUS), remind(11, 5));
		assertEquals(Arrays.asList(), remind(12, 0));
		assertEquals(Arrays.asList(BONUS), remind(12, 3));
		assertEquals(Arrays.asList(BONUS), remind(13, 5));
		assertEquals(Arrays.asList(BONUS), remind(21, 1));
		assertEquals(Arrays.asList(), remind(22, 5));
	}

	@Test
	public void settingsSwitchArmsAndCancelsTheAlarm() throws Exception {
		TestDevice.startMenu().findViewById(R.id.Setting).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.ON).performClick();
		assertTrue(prefs.isNOTIFICATION_ON());
		assertEquals(NotificationUtil.class.getName(), alarm().getComponent().getClassName());
		settings.findViewById(R.id.OFF).performClick();
		assertEquals(false, prefs.isNOTIFICATION_ON());
		assertNull(alarm());
	}

	@Test
	public void openingTheMenuNotStartingTheProcessCountsAsTodaysLogin() throws Exception {
		on();
		at(12);
		prefs.putLong("last_login_time", System.currentTimeMillis() - 4 * DAY);
		// Running the application's onCreate, as a process start does, must leave the old login
		// time in place, so both reminders still fire.
		app.onCreate();
		assertEquals(Arrays.asList(BONUS, WAITING), fire());
		// Opening the menu records today's login; with the markers reset the next run posts
		// nothing.
		TestDevice.startMenu();
		prefs.putLong("today_bonus_notification", 0);
		prefs.putLong("today_callback_notification", 0);
		assertEquals(Arrays.asList(), fire());
	}
}
