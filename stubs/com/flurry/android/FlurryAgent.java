// Stand-in for the Flurry analytics SDK's FlurryAgent (no registry serves it): events are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, eventId + (parameters == null ? "" : " " + parameters));
	}
}
