package com.bradetor.singasong.multi_player.gaming;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetor.singasong.R;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.util.FontManager;

/**
 * Result screen after a right online guess: the wrong-guess screen with the right instruments and
 * the coins won shown. OnlineGuessCallBack has already counted the round and the coins.
 */
public class RightActivity extends WrongActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: it sets the shared result layout, and the views changed below exist only
		// after that.
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.Instruments)).setImageResource(R.drawable.guessed_right_instrument);

		findViewById(R.id.CoinRewardLL).setVisibility(View.VISIBLE);
		TextView coinReward = (TextView) findViewById(R.id.CoinReward);
		coinReward.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		// Shows e.g. "X 30" when SongDetail.getCoins() is 30.
		coinReward.setText("X " + SongDetail.getCoins());
	}
}
