// Stand-in for the game-center SDK's DGlobalPrefences (no registry serves it):
// the daily-bonus bookkeeping, kept in the app's SharedPreferences file "dglobal_prefences".
// One claim a day; each claim moves the seven-day cycle one day on (a missed day does not reset it).
// Days are counted from the seconds the callers pass (server time already shifted to local time).
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

public class DGlobalPrefences {
	private static final long DAY = 24 * 3600;
	private static SharedPreferences prefs;

	public DGlobalPrefences(Context context) {
		prefs = context.getSharedPreferences("dglobal_prefences", Context.MODE_PRIVATE);
	}

	/** Day 0..6 of the cycle that can be claimed now; -1 once today's is claimed or while the time is unknown (0). */
	public static int GetBonusDayCount(long serverSeconds) {
		if (serverSeconds <= 0 || prefs.getLong("bonus_day", -1) == serverSeconds / DAY)
			return -1;
		return (prefs.getInt("bonus_already_get", -1) + 1) % 7;
	}

	/** Records today's claim. */
	public static void SetBonusDay(long serverSeconds) {
		if (GetBonusDayCount(serverSeconds) == -1)
			return;
		prefs.edit().putLong("bonus_day", serverSeconds / DAY)
				.putInt("bonus_already_get", prefs.getInt("bonus_already_get", -1) + 1).commit();
	}

	/** Number of the last claim, counted from 0 (so % 7 is the day it claimed); -1 before any claim. */
	public int GetBonusAlreadyGet() {
		return prefs.getInt("bonus_already_get", -1);
	}

	public static long GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}
}
