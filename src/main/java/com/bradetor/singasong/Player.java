/*
 * Holds one lazily created player profile whose fields are loaded from SharedPreferences on first
 * access. The static getters and setters all go through getInstance, so whichever is called first
 * triggers the load. The bombs, coins, name and round setters also write back to preferences,
 * while the deviceId, icon and timeUsed setters change memory only. The bombs and coins setters
 * also refresh CoinsAndBombs.
 */
package com.bradetor.singasong;

import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Random;

public class Player {
	
	// 玩家基本信息
	private String deviceId;
	/**
	 * Maps a round number to the timeUsed value recorded when that round was set; key 0 always
	 * maps to 0.
	 */
	public HashMap<Integer, Integer> timeTable;
	private String name;
	private String icon;
	private int likes;
	private int coins;
	private int bombs;
	private int round;
	
	// 游戏中的时间
	private int timeUsed;
	
	private static Player player = null;
	
	private Player() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls build and load only one instance; the string
	 * "none" marks a missing preference value.
	 */
	public synchronized static Player getInstance() {
		if(player == null) {
			player = new Player();
			
			String temp = SharedPreferencesUtil.getInstance().getString("time_table");
			if(temp.equals("none")) {
				player.timeTable = new HashMap<Integer, Integer>();
			}
			else {
				player.timeTable = CommonUtil.gson.fromJson(
						temp, new TypeToken<HashMap<Integer, Integer>>(){}.getType());
			}
			
			// Put after loading, so an entry for round 0 exists whether the table was new or
			// restored.
			player.timeTable.put(0, 0);
			
			temp = SharedPreferencesUtil.getInstance().getString("nickname");
			player.name = temp.equals("none") ? "Jane Doe" : temp;
			player.round = SharedPreferencesUtil.getInstance().getInt("round");
			player.coins = SharedPreferencesUtil.getInstance().getInt("coins");
			player.bombs = SharedPreferencesUtil.getInstance().getInt("bombs");
			if(SharedPreferencesUtil.getInstance().getString("icon").equals("none")) {
				// nextInt(6)+1 yields 1 to 6, e.g. 4 gives icon_4.png; it is saved so the same
				// icon returns on later launches.
				int n = new Random().nextInt(6)+1;
				player.icon = "icon_" + n +".png";
				SharedPreferencesUtil.getInstance().putString("icon", player.icon);
			}
			else {
				player.icon = SharedPreferencesUtil.getInstance().getString("icon");
			}
		}
		return player;
	}
	
	public static void setBombs(int bombs) {
		Player.getInstance().bombs = bombs;
		SharedPreferencesUtil.getInstance().putInt("bombs", bombs);
		CoinsAndBombs.refresh();
	}
	
	public static int getBombs() {
		return Player.getInstance().bombs;
	}
	
	public static int getCoins() {
		return Player.getInstance().coins;
	}

	public static void setCoins(int coins) {
		Player.getInstance().coins = coins;
		SharedPreferencesUtil.getInstance().putInt("coins", coins);
		CoinsAndBombs.refresh();
	}
	
	public static String getDeviceId() {
		return Player.getInstance().deviceId;
	}
	
	public static void setDeviceId(String deviceId) {
		Player.getInstance().deviceId = deviceId;
	}
	
	public static String getIcon() {
		return Player.getInstance().icon;
	}

	public static void setIcon(String icon) {
		Player.getInstance().icon = icon;
	}

	public static int getLikes() {
		return Player.getInstance().likes;
	}

	public static String getName() {
		return Player.getInstance().name;
	}

	public static void setName(String name) {
		Player.getInstance().name = name;
		SharedPreferencesUtil.getInstance().putString("nickname", name);
	}

	public static int getRound() {
		return Player.getInstance().round;
	}

	/**
	 * Resets single_time, stores the round, then records the current timeUsed under it and saves
	 * the whole table as JSON, so setTimeUsed must come first for the time to be kept; e.g.
	 * timeUsed 42 and round 3 give {"0":0,"3":42}, since Gson writes map keys as strings.
	 */
	public static void setRound(int round) {
		SharedPreferencesUtil.getInstance().putInt("single_time", 0);
		SharedPreferencesUtil.getInstance().putInt("round", round);
		Player.getInstance().round = round;
		Player.getInstance().timeTable.put(round, getTimeUsed());
		String temp = CommonUtil.gson.toJson(Player.getInstance().timeTable);
		SharedPreferencesUtil.getInstance().putString("time_table", temp);
	}

	public static int getTimeUsed() {
		return Player.getInstance().timeUsed;
	}

	public static void setTimeUsed(int time) {
		Player.getInstance().timeUsed = time;
	}
}
