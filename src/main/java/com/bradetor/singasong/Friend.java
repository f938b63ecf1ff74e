/*
 * Holds one friend's profile and guess statistics as given at construction. Only the time table
 * can change later, and it stays null until setTimeTable is called. Every value passes through
 * unchanged; no field is parsed or checked.
 */
package com.bradetor.singasong;

import java.util.HashMap;

public class Friend {
	private String deviceId;
	private String icon;
	private String name;
	private int coins;
	private int bombs;
	private int round;
	private int likes;
	private String week1;
	private String week2;
	private String week4;
	private String allGuessed;
	private HashMap<Integer, Integer> timeTable;
	
	/**
	 * icon is the second argument but is assigned last; order does not matter, as the fields are
	 * independent.
	 */
	public Friend (String deviceId , String icon , String name, int coins, int bombs, int round, int likes, String week1, String week2, String week4, String allGuessed) {
		this.deviceId = deviceId;
		this.name = name;
		this.coins = coins;
		this.bombs = bombs;
		this.round = round;
		this.likes = likes;
		this.week1 = week1;
		this.week2 = week2;
		this.week4 = week4;
		this.allGuessed = allGuessed;
		this.icon = icon;
		timeTable = null;
	}
	
	public String getWeek1() {
		return week1;
	}
	
	public String getWeek2() {
		return week2;
	}
	
	public String getWeek4() {
		return week4;
	}
	
	public String getAllGuessed() {
		return allGuessed;
	}
	
	public void setTimeTable(HashMap<Integer, Integer> timeTable) {
		this.timeTable = timeTable;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public int getCoins() {
		return coins;
	}

	public int getBombs() {
		return bombs;
	}

	public int getRound() {
		return round;
	}

	public int getLikes() {
		return likes;
	}

	/**
	 * Returns null if setTimeTable was never called.
	 */
	public HashMap<Integer, Integer> getTimeTable() {
		return timeTable;
	}
}
