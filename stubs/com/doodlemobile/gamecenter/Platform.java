// Stand-in for the game-center SDK's Platform (no registry serves it):
// no ad or store network here, so the handler only logs and records the messages it gets.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

import java.util.ArrayList;
import java.util.List;

public class Platform {
	private static final String TAG = "Platform";

	public static String MY_AD_UNIT_ID;
	public static int ShowFullScreenTimes = 0;

	/** 'what' of every message the handler got, oldest first: 2 more games, 5 show banner, 6 hide banner, 8 rate. */
	public static final List<Integer> handled = new ArrayList<Integer>();

	private static String googleAnalyticsID;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Resources.FullScreenTaskBeginListener taskBeginListener;
	private static Resources.GetFullScreenResultListener resultListener;
	private static Resources.FullScreenClickListener clickListener;

	public static void onCreate(Activity activity, boolean flag) {
		Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
	}

	public static void onStart() {
		Log.i(TAG, "onStart");
	}

	public static Handler getHandler(Activity activity) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handled.add(msg.what);
				Log.i(TAG, "message " + msg.what);
			}
		};
	}

	public static void getServerTime() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (serverTimeListener != null)
					serverTimeListener.onServerTimeReceived(System.currentTimeMillis() / 1000);
			}
		});
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	public static void setFull_Admob_ID(String id) {
		MY_AD_UNIT_ID = id;
	}

	public static void setGoogleAnalyticsID(String id) {
		googleAnalyticsID = id;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener listener) {
		taskBeginListener = listener;
	}

	public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener listener) {
		resultListener = listener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		Resources.fullScreenCloseListener = listener;
	}

	public static void setFullScreenClickListener(Resources.FullScreenClickListener listener) {
		clickListener = listener;
	}
}
