/*
 * Keeps a process-wide registry of friends keyed by player id, filled from string maps by
 * addFriend.
 */
package com.bradetor.singasong;

import com.bradetor.singasong.util.CommonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class Friends {
	//deviceId, Friend
	private static HashMap<String, Friend> friendHashMap = 
			new HashMap<String, Friend>();
	
	/**
	 * Returns the live map itself, so caller changes affect the registry.
	 */
	public static HashMap<String, Friend> getFriends() {
		return friendHashMap;
	}
	
	public static void addFriend(HashMap<String, String> info) {
		// Integer.parseInt throws NumberFormatException unless coins, bombs, round and likes hold
		// integer text.
		Friend friend = new Friend(info.get("player_id"), info.get("icon"), info.get("nickname"), 
				Integer.parseInt(info.get("coins")), Integer.parseInt(info.get("bombs")), 
				Integer.parseInt(info.get("round")), Integer.parseInt(info.get("likes")),
				info.get("week1_guessed"), info.get("week2_guessed"),
				info.get("week4_guessed"), info.get("all_guessed"));
		// time_table is JSON text decoded into an integer-to-integer map through a Gson type
		// token.
		HashMap<Integer, Integer> timeTable = CommonUtil.gson.fromJson(info.get("time_table"), 
				new TypeToken<HashMap<Integer, Integer>>() {}.getType());
		friend.setTimeTable(timeTable);
		// A second friend with the same player_id replaces the first.
		friendHashMap.put(info.get("player_id"), friend);
	}

	public static Friend getFriend(String player_id) {
		return friendHashMap.get(player_id);
	}
	
	public static int size() {
		return friendHashMap.size();
	}
}
