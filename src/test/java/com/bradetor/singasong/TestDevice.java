package com.bradetor.singasong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * The device the tests and the start run on: the game server stand-in in this JVM, reached through
 * the proxy setting, and an audio device on which every clip lasts ten seconds.
 */
public final class TestDevice {

	/**
	 * Shared by every test in this JVM; started at most once.
	 */
	public static GameServer server;

	/** Call before the application is first used: the application plays menu music in onCreate. */
	public static void prepare() throws Exception {
		// A run given -Dhttp.proxyHost/-Dhttp.proxyPort uses the server found there instead.
		if(server == null && System.getProperty("http.proxyHost") == null) {
			// Port 0 lets the system pick a free port; port() reads back the one chosen.
			server = GameServer.start(0);
			// The app's HTTP goes through this proxy, so every request reaches this server
			// whatever host it names.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// Every data source reports 10000 ms and is prepared with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// The app keeps singletons in static fields; each test starts with a new application.
		for(Class<?> type : new Class<?>[] {Player.class, com.bradetor.singasong.util.SharedPreferencesUtil.class}) {
			// Only static fields typed as the class itself are cleared; other static state carries
			// over between tests.
			for(Field field : type.getDeclaredFields()) {
				if(Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					// Needed for private holders; a static final holder would still make set
					// throw.
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Starts the launcher activity named by the manifest and lets the loading overlay end. */
	public static MainActivity startMenu() throws Exception {
		// Null if the manifest names no launcher activity, which then ends in a
		// NullPointerException below.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// Throws ClassCastException if the launcher activity is not a MainActivity.
		MainActivity activity = (MainActivity) Robolectric.buildActivity(type, launch).setup().get();
		// Moves the paused looper's clock five seconds on, running every post due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return activity;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock time: idle() runs only tasks already due and never moves the looper clock, so
		// this waits on other threads such as server replies, not on delayed posts.
		long end = System.currentTimeMillis() + 10000;
		while(true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked once more after the deadline has passed before failing.
			if(condition.getAsBoolean())
				return;
			if(System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			Thread.sleep(20);
		}
	}
}
