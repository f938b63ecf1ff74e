/*
 * Runs after a guess in GuessSongActivity: on a result of 1 it moves the player to the next round,
 * logs that round, stores SongDetail's coins, and resets the result to -1 so a repeat call can't
 * count the same guess twice.
 */
package com.bradetor.singasong.single_player;

import android.app.Activity;

import com.bradetor.singasong.GuessSongActivity;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.util.Executable;
import com.bradetor.singasong.util.FlurryUtil;

public class SingleGuessCallBack implements Executable{

	@Override
	public void execute(Activity activity) {
		GuessSongActivity guessSongActivity = (GuessSongActivity) activity;
		if(guessSongActivity.result == 1){
			Player.setRound(Player.getRound() + 1);
			FlurryUtil.singleRound(Player.getRound());
			CommonGameService.updateProperty("coins", SongDetail.getCoins());
			guessSongActivity.result = -1;
		}
	}

}
