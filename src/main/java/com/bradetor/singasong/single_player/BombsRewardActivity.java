/*
 * Shows how many bombs the last song earned, then either goes on to the next single-player song or
 * closes when none are left. The screen density is scaled down for screens with a lower ratio
 * before the layout is inflated. onStart and onStop load and release the large background drawable
 * as a pair.
 */
package com.bradetor.singasong.single_player;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.GuessSongActivity;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.util.CommonUtil;

public class BombsRewardActivity extends DoodleGame {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ratios below 1.4 use 70% density, ratios from 1.4 up to 1.61 use 85%, and larger ratios
		// are left unchanged; for example, density 2.0 at ratio 1.33 becomes 1.4. This must run
		// before setContentView so the inflated layout uses the smaller sizes.
		if (MyApplication.ratio < 1.4) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			displayMetrics.density = displayMetrics.density * 0.7f;
			displayMetrics.scaledDensity = displayMetrics.scaledDensity * 0.7f;
		} else if (MyApplication.ratio < 1.61) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			displayMetrics.density = displayMetrics.density * 0.85f;
			displayMetrics.scaledDensity = displayMetrics.scaledDensity * 0.85f;
		}
		setContentView(R.layout.activity_bombs_reward);
		TextView textView = (TextView) findViewById(R.id.BombsRewardActivity_First);
		textView.setText("x " + SongDetail.getBombs());
		View continueButton = findViewById(R.id.BombsRewardActivity_Continue);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player's round is used as the index of the next song, so once it reaches the
				// size of the song list the game is over and this screen simply closes.
				if (Player.getRound() >= SingleGameActivity.mSingleGameSongsArray.size())
					finish();
				else {
					// The next song object is turned back into JSON because loadSong takes a JSON
					// string.
					SongDetail.loadSong(CommonUtil.gson.toJson(SingleGameActivity.mSingleGameSongsArray.get(Player.getRound())), null);
					Intent intent = new Intent();
					intent.setClass(BombsRewardActivity.this, GuessSongActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		View layout = findViewById(R.id.MainBackground);
		// The background is set on every start and released in onStop, so it holds memory only
		// while the screen is visible.
		layout.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.bombs_reward_bg));
		super.onStart();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.bombs_reward_bg);
		super.onStop();
	}
}
