/*
 * Shows the result screen after a wrong guess: both players' names and icons, the song title, and
 * buttons that lead to NewRoundActivity, record a like or a daily-limited dislike, or open a
 * report dialog. Creation may also show a one-time rating dialog and, when the shared result count
 * is even and ads are not disabled, a full-screen ad. That ad view lives in a static field shared
 * by all instances: built lazily in showFullScreen, removed by hideFullScreen or the back key, and
 * cleared in onDestroy. A separate feature overlay is shown in onResume and hidden in onPause.
 */
package com.bradetor.singasong.multi_player.gaming;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.featuregames.FeatureView;
import com.doodlemobile.gamecenter.fullscreen.FullScreenLayoutSmall;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.Friend;
import com.bradetor.singasong.Friends;
import com.bradetor.singasong.GameState;
import com.bradetor.singasong.MainActivity;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.dialog.RateDialog;
import com.bradetor.singasong.dialog.ReportDialog;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.ScaleButton;
import com.bradetor.singasong.util.SharedPreferencesUtil;

public class WrongActivity extends DoodleGame {

	public static FullScreenLayoutSmall mFullScreenSmallView;
	View featureView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Density is scaled before setContentView so the layout inflates at the reduced size; e.g.
		// ratio 1.5 takes the second branch and density 2.0 becomes 1.7, while a ratio of 1.61 or
		// more leaves it unchanged.
		if (MyApplication.ratio < 1.4) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			dm.density *= 0.7F;
			dm.scaledDensity *= 0.7F;
		} else if (MyApplication.ratio < 1.61) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			dm.density *= 0.85F;
			dm.scaledDensity *= 0.85F;
		}
		setContentView(R.layout.activity_guessed);

		LayoutInflater inflater = getLayoutInflater();
		// The overlay covers the whole content and starts hidden; onResume makes it visible.
		featureView = inflater.inflate(Resources.featureViewR, null);
		addContentView(featureView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		featureView.setVisibility(View.GONE);

		int highDpiMargin = CommonUtil.dp2px(CommonUtil.dimens.get("highDpiMargin").floatValue());

		MyApplication.resultCount++;
		// The flag is saved before the dialog shows, so later results skip it even if this one is
		// left unanswered.
		if (!SharedPreferencesUtil.getInstance().isHAS_RATE()) {
			SharedPreferencesUtil.getInstance().setHAS_RATE(true);
			new RateDialog(this).show();
		}

		// resultCount rises on each creation, so with no other change the ad comes on alternate
		// results, e.g. counts 2 and 4 but not 3.
		if (MyApplication.resultCount % 2 == 0 && !SharedPreferencesUtil.getInstance().isAD_FREE()) {
			showFullScreen();
		}

		ImageView instruments = (ImageView) findViewById(R.id.Instruments);
		instruments.setImageResource(R.drawable.guessed_wrong_instrument);
		ViewGroup.LayoutParams layoutParams = instruments.getLayoutParams();
		((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, highDpiMargin, 0, 0);
		instruments.setLayoutParams(layoutParams);

		View buttonBg = findViewById(R.id.GuessedActivity_ButtonBg);
		layoutParams = buttonBg.getLayoutParams();
		((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, highDpiMargin, 0,
				highDpiMargin);
		buttonBg.setLayoutParams(layoutParams);

		TextView judgeText = (TextView) findViewById(R.id.GuessedActivity_JudgeText);
		layoutParams = judgeText.getLayoutParams();
		((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, highDpiMargin, 0, 0);
		judgeText.setLayoutParams(layoutParams);
		judgeText.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));

		View view = findViewById(R.id.Continue);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WrongActivity.this, NewRoundActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
			}
		});
		view = findViewById(R.id.GuessedActivity_Like);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WrongActivity.this, NewRoundActivity.class);
				// Like records one "likes" before leaving; Continue leaves without recording
				// anything.
				CommonGameService.updateProperty("likes", 1);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
			}
		});

		view = findViewById(R.id.GuessedActivity_NotLike);
		// At 10 or more the dislike button is disabled and grayed; otherwise a tap stores the
		// count read at creation plus one, e.g. 3 becomes 4.
		final int notLike = SharedPreferencesUtil.getInstance().getInt("daily_not_like");
		if (notLike >= 10) {
			view.setClickable(false);
			view.setOnTouchListener(null);
			((ScaleButton) view).setSrc(R.drawable.not_like_gray);
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferencesUtil.getInstance().putInt("daily_not_like", notLike + 1);
					Intent intent = new Intent();
					intent.setClass(WrongActivity.this, NewRoundActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				}
			});
		}

		View accuse = findViewById(R.id.GuessedActivity_Accuse);
		accuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ReportDialog(WrongActivity.this).show();
			}
		});

		Friend friend = null;
		// The first word of "turn" picks the opponent: for "creator" the friend comes from
		// "player", for any other word from "creator".
		String role = GameState.getCurrentGame().get("turn")
				.split(" ")[0];
		if (role.equals("creator")) {
			friend = Friends.getFriend(GameState.getCurrentGame().get(
					"player"));
		} else {
			friend = Friends.getFriend(GameState.getCurrentGame().get(
					"creator"));
		}
		TextView player1 = (TextView) findViewById(R.id.Player1);
		TextView player1Border = (TextView) findViewById(R.id.Player1Border);
		TextView player2 = (TextView) findViewById(R.id.Player2);
		TextView player2Border = (TextView) findViewById(R.id.Player2Border);
		// Each name, like the song title below, goes into a plain view and a border view, and only
		// the border view gets setBorder.
		player1.setText(Player.getName());
		player1Border.setText(Player.getName());
		player2.setText(friend.getName());
		player2Border.setText(friend.getName());
		player1.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		player1Border.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		player2.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		player2Border.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));

		CommonUtil.setBorder(player1Border, 8);
		CommonUtil.setBorder(player2Border, 8);

		ImageView player1Icon = (ImageView) findViewById(R.id.Player1Icon);
		UserAccountService.getIcon(player1Icon, Player.getIcon());
		ImageView player2Icon = (ImageView) findViewById(R.id.Player2Icon);
		UserAccountService.getIcon(player2Icon, friend.getIcon());

		// INVISIBLE hides the coin reward while keeping its space in the layout.
		findViewById(R.id.CoinRewardLL).setVisibility(View.INVISIBLE);

		TextView song = (TextView) findViewById(R.id.Song);
		TextView songBorder = (TextView) findViewById(R.id.SongBorder);
		song.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		songBorder.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		song.setText(SongDetail.getOriginalName());
		songBorder.setText(SongDetail.getOriginalName());
		CommonUtil.setBorder(songBorder, 6);

	}

	@Override
	protected void onPause() {
		// Both overlays are hidden on pause; onResume brings back only the feature view, not the
		// full-screen ad.
		hideFeatureView();
		hideFullScreen();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!SharedPreferencesUtil.getInstance().isAD_FREE()) {
			showFeatureView();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;

		// Back closes the small full-screen ad if it is visible, otherwise finishes; either way
		// the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFullScreenShowing())
				hideFullScreen();
			else
				finish();
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	@Override
	protected void onStart() {
		View mainBg = findViewById(R.id.MainBackground);
		mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.guessed_bg));
		super.onStart();
	}

	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.guessed_bg);
		super.onStop();
	}

	public void showFeatureView() {
		featureView.setVisibility(View.VISIBLE);

		// Walks two levels down, first child of the overlay then its first child; both casts need
		// RelativeLayout, and only a FeatureView found there is logged and refreshed.
		View tmpView = ((RelativeLayout) featureView).getChildAt(0);
		tmpView = ((RelativeLayout) tmpView).getChildAt(0);
		if (tmpView != null) {
			if (tmpView instanceof FeatureView) {
				((FeatureView) tmpView).logAppearEvent();
				((FeatureView) tmpView).forceRefreshNewGame();
			}
		}
	}

	public void hideFeatureView() {
		featureView.setVisibility(View.GONE);
	}

	public void hideFullScreen() {
		// Posted to the UI thread because it changes the view hierarchy; the view is removed only
		// while attached, the close listener runs after removal, and exceptions are printed and
		// swallowed.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mFullScreenSmallView != null && mFullScreenSmallView.getParent() != null) {
						mFullScreenSmallView.setVisibility(View.GONE);
						((ViewManager) mFullScreenSmallView.getParent())
								.removeView(mFullScreenSmallView);
						if (Resources.fullScreenCloseListener != null)
							Resources.fullScreenCloseListener
									.onFullScreenClosed();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean isFullScreenShowing() {
		// Checks visibility only; hideFullScreen sets GONE, so a removed view counts as not
		// showing.
		if (mFullScreenSmallView != null
				&& mFullScreenSmallView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public void showFullScreen() {
		try {
			// Built once while the static field is null, and skipped when MyApplication.game is
			// null, in which case the small-ad branches below show nothing.
			if (mFullScreenSmallView == null && MyApplication.game != null) {
				mFullScreenSmallView = new FullScreenLayoutSmall(
						this, MyApplication.game,
						Resources.fullScreenImage_small);
			}
			// Above FROYO the first two calls show the small ad and raise the counter 0 to 1 to 2;
			// after that a loaded AdMob interstitial is used, and if none is loaded the small ad
			// shows and the counter keeps rising. At FROYO or below only the small ad is used, and
			// the isShowing check keeps it from being shown twice.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				if (Platform.ShowFullScreenTimes >= 2 && MainActivity.interstitial.isLoaded()) {
					if (MainActivity.interstitial.isLoaded()) {
						MainActivity.interstitial.show();
						FlurryUtil.admob();
					}
				} else {
					Platform.ShowFullScreenTimes++;
					if (mFullScreenSmallView != null
							&& Resources.fullScreenImage_small != null) {
						if (!mFullScreenSmallView.isShowing())
							mFullScreenSmallView
								.prepare(82, 85, false)
								.show();
					}
				}
			} else {
				if (mFullScreenSmallView != null
						&& Resources.fullScreenImage_small != null) {
					if (!mFullScreenSmallView.isShowing())
						mFullScreenSmallView
							.prepare(82, 85, false).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Clearing the static field drops the view built with this activity as its context, so the
		// finished activity is not kept reachable through it; the next showFullScreen builds a new
		// one.
		mFullScreenSmallView = null;
		super.onDestroy();
	}
}
