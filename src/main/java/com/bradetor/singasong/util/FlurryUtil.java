/*
 * Sends named analytics events through FlurryAgent. Each public method picks a fixed event name
 * and at most one parameter, and log builds the parameter map from it.
 */
package com.bradetor.singasong.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * One analytics event per method.
 */
public class FlurryUtil {
	private static void log(String event, String key, String value) {
		// With no key the map stays null, so the event is sent with no parameters.
		HashMap<String, String> params = null;
		if (key != null) {
			params = new HashMap<String, String>();
			params.put(key, value);
		}
		FlurryAgent.logEvent(event, params);
	}

	public static void Store(String goods, int index) {
		// Here the goods name itself is the parameter key and the index its value; e.g.
		// Store("coins", 2) sends {coins=2}.
		log("Store", goods, "" + index);
	}

	public static void admob() {
		log("Admob", null, null);
	}

	public static void buyFlower() {
		log("BuyFlower", null, null);
	}

	public static void dailyBonus(int day) {
		log("DailyBonus", "day", "" + day);
	}

	public static void entryHOF() {
		log("EntryHOF", null, null);
	}

	public static void help() {
		log("Help", null, null);
	}

	public static void moreGames() {
		log("MoreGames", null, null);
	}

	public static void multiplyRound(int round) {
		log("MultiplyRound", "round", "" + round);
	}

	public static void multiplyUseBomb() {
		log("MultiplyUseBomb", null, null);
	}

	public static void sale() {
		log("Sale", null, null);
	}

	public static void singleRound(int round) {
		log("SingleRound", "round", "" + round);
	}

	public static void singleUseBomb() {
		log("SingleUseBomb", null, null);
	}
}
