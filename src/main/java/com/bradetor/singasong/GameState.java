package com.bradetor.singasong;

import java.util.HashMap;

public class GameState {
	private static HashMap<String, String> currentGame;

	public static HashMap<String, String> getCurrentGame() {
		return currentGame;
	}

	public static void setCurrentGame(HashMap<String, String> currentGame) {
		GameState.currentGame = currentGame;
	}

	// after singing, the turn passes to the other side to guess
	// after guessing, the same side sings next
	public static void changeGameState() {
		String turn = currentGame.get("turn");
		// Assumes exactly one space; a turn without one throws on split[1].
		String[] split = turn.split(" ");

		if (split[1].equals("sing")) {
			if (split[0].equals("creator")) {
				split[0] = "player";
			} else {
				split[0] = "creator";
			}
			split[1] = "guess";
		} else {
			split[1] = "sing";
		}

		currentGame.put("turn", split[0] + " " + split[1]);
	}
}
