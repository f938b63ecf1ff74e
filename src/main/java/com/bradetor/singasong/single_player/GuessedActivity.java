/*
 * Shows the result screen after a single-player song is guessed. It may shrink display density on
 * narrow aspect ratios, lays out the result views, and may open a one-time rate dialog or a
 * full-screen ad. It then compares the player's time with the fastest other friend's time for the
 * same round. Continue either opens the bomb reward screen or loads the next song from
 * SingleGameActivity.mSingleGameSongsArray at Player.getRound() and opens GuessSongActivity. The
 * two static views are created in onCreate and showFullScreen, shown or hidden in onResume,
 * onPause and the back key, and cleared in onDestroy.
 */
package com.bradetor.singasong.single_player;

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
import com.bradetor.singasong.GuessSongActivity;
import com.bradetor.singasong.MainActivity;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.dialog.RateDialog;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.SharedPreferencesUtil;

import java.util.HashMap;

public class GuessedActivity extends DoodleGame{
	
	/**
	 * Static, so one instance is shared across activity instances; it is built lazily in
	 * showFullScreen and set back to null in onDestroy.
	 */
	public static FullScreenLayoutSmall mFullScreenSmallView;
	/**
	 * Inflated in each onCreate and laid over the whole content, kept GONE until onResume shows it
	 * for users who are not ad-free.
	 */
	static View featureView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Resets the stored "single_time" value to 0 every time this screen is created.
		 SharedPreferencesUtil.getInstance().putInt("single_time", 0);
		 // Aspect ratio below 1.4 scales density by 0.7, and below 1.61 by 0.85; for example,
		 // ratio 1.5 with density 2.0 gives 1.7. This runs before setContentView, so the layout is
		 // inflated after the scaling.
		 if(MyApplication.ratio < 1.4) {
			 DisplayMetrics metrics = getResources().getDisplayMetrics();  	   
			 metrics.density *= 0.7f;
			 metrics.scaledDensity *= 0.7f;
		 }
		 else if(MyApplication.ratio < 1.61) {
			 DisplayMetrics metrics = getResources().getDisplayMetrics();  	   
			 metrics.density *= 0.85f;
			 metrics.scaledDensity *= 0.85f;
		 }
		 
		
		 setContentView(R.layout.activity_compare_friend);
			
		 LayoutInflater mInflater = getLayoutInflater();
			
		 // Inflated with no parent, then added by addContentView as a full-size layer above the
		 // layout set just before.
		 featureView = mInflater.inflate(Resources.featureViewR, null);
		 ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		 addContentView(featureView, param);
		 featureView.setVisibility(View.GONE);
		 
		 // One margin value is used twice: as the top margin of the instruments view and as the
		 // top and bottom margins of the more-songs view.
		 int margin = CommonUtil.dp2px(CommonUtil.dimens.get("highDpiMargin"));
		
		 View instruments = findViewById(R.id.Instruments);
		 ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) instruments.getLayoutParams();
		 p.setMargins(0, margin, 0, 0);
		 instruments.setLayoutParams(p);
		 
		 View moreSongs = findViewById(R.id.CompareFriendActivity_MoreSongsToGuess);
		 p = (ViewGroup.MarginLayoutParams) moreSongs.getLayoutParams();
		 p.setMargins(0, margin, 0, margin);

		 // Counts result screens. An even count (the 2nd, 4th and so on) shows a full-screen ad
		 // unless the user is ad-free.
		 MyApplication.resultCount ++;
		 // The flag is set before the dialog is shown, so the rate dialog appears at most once.
		 if(!SharedPreferencesUtil.getInstance().isHAS_RATE()) {
			 SharedPreferencesUtil.getInstance().setHAS_RATE(true);
			 RateDialog dialog = new RateDialog(this);
			 dialog.show();
		 } 
		 if(MyApplication.resultCount%2 == 0 && !SharedPreferencesUtil.getInstance().isAD_FREE()) {
			 showFullScreen();
		 }
		 
		 View view = findViewById(R.id.Continue);
		 view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// A nonzero bomb count from SongDetail takes priority: the bombs are sent to
				// updateProperty, a sound plays, and the reward screen opens instead of the next
				// song.
				if(SongDetail.getBombs() != 0) {
					CommonGameService.updateProperty("bombs", SongDetail.getBombs());
					MyApplication.soundPlayer.play(R.raw.get_bombs);
					Intent intent = new Intent();
					intent.setClass(GuessedActivity.this, BombsRewardActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,  
							android.R.anim.fade_out); 
					GuessedActivity.this.finish();
				}
				else {
					
					// When the round index has reached the song list size, there is no next song,
					// so this screen just closes without opening another.
					if(Player.getRound() >= SingleGameActivity.mSingleGameSongsArray.size()) {
						GuessedActivity.this.finish();
						return;
					}
					// The next song's map is serialized to JSON with gson and loaded into
					// SongDetail before GuessSongActivity starts, so that activity finds the song
					// already loaded.
					SongDetail.loadSong(CommonUtil.gson.toJson(SingleGameActivity.mSingleGameSongsArray.get(Player.getRound())), null);
					Intent intent = new Intent();
					intent.setClass(GuessedActivity.this, GuessSongActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,  
							android.R.anim.fade_out);  
					GuessedActivity.this.finish();
				}
				
			}
		 });
		 
		 TextView moreGuess = (TextView) findViewById(R.id.MoreGuess);
		 // Round 60 is treated as all songs guessed. Otherwise the loop finds the first song from
		 // the current round whose "bombs" is not "0" and shows the distance to it. For example,
		 // round 3 with the first such song at index 5 gives "3 more guesses". If no such song
		 // exists, the text is left as it is.
		 if(Player.getRound() != 60) {
			 for(int i = Player.getRound(); i < SingleGameActivity.mSingleGameSongsArray.size(); i++) {
				 HashMap<String,String> song = SingleGameActivity.mSingleGameSongsArray.get(i);
				 if(!song.get("bombs").equals("0")) {
					 moreGuess.setText((i - Player.getRound() + 1) + " more guesses to go to\nthe next milestone");
					 break;
				 }
			 }
		 }
		 else {
			 moreGuess.setText("Congratulations! All guessed!");
		 }
		 moreGuess.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 
		 View beat = findViewById(R.id.Beat);
		 View up = findViewById(R.id.Up);
		 View down = findViewById(R.id.Down);
		 ImageView icon = (ImageView) findViewById(R.id.Icon);
		 TextView coin = (TextView) findViewById(R.id.Coin);
		 coin.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView player = (TextView) findViewById(R.id.Player);
		 player.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView coinBorder = (TextView) findViewById(R.id.CoinBorder);
		 coinBorder.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView playerBorder = (TextView) findViewById(R.id.PlayerBorder);
		 playerBorder.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 // Each plain TextView has a matching border TextView that gets the same font and text;
		 // setBorder is applied only to the border copy.
		 CommonUtil.setBorder(coinBorder, 8);
		 CommonUtil.setBorder(playerBorder, 8);
		 
		 TextView player1 = (TextView) findViewById(R.id.Player1);
		 player1.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView player2 = (TextView) findViewById(R.id.Player2);
		 player2.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView player1Border = (TextView) findViewById(R.id.Player1Border);
		 player1Border.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView player2Border = (TextView) findViewById(R.id.Player2Border);
		 player2Border.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 CommonUtil.setBorder(player1Border, 8);
		 CommonUtil.setBorder(player2Border, 8);
		 
		 TextView coin1 = (TextView) findViewById(R.id.Coin1);
		 coin1.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView coin2 = (TextView) findViewById(R.id.Coin2);
		 coin2.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView coin1Border = (TextView) findViewById(R.id.Coin1Border);
		 coin1Border.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 TextView coin2Border = (TextView) findViewById(R.id.Coin2Border);
		 coin2Border.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 CommonUtil.setBorder(coin1Border, 8);
		 CommonUtil.setBorder(coin2Border, 8);
		 
		 
		 TextView coins = (TextView) findViewById(R.id.Coins);
		 TextView coinsBorder = (TextView) findViewById(R.id.CoinsBorder);
		 coins.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 coinsBorder.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		 CommonUtil.setBorder(coinsBorder, 5);
		 
		 // The coin count from SongDetail is written to both the plain and the border view.
		 coins.setText("X " + SongDetail.getCoins());
		 coinsBorder.setText("X " + SongDetail.getCoins());
		 
		 // Find the fastest other friend who finished this round
		 String friendName = "";
		 // Integer.MAX_VALUE stays as the marker for no friend time found.
		 int friendUsed = Integer.MAX_VALUE;
		 for(String fid : Friends.getFriends().keySet()) {
			 Friend friend = Friends.getFriend(fid);
			 // Friends are skipped when they have no time table, have no entry for this round,
			 // have a time of -1, or share the player's device id.
			 if(friend.getTimeTable() == null) continue;
			 if(!friend.getTimeTable().containsKey(Player.getRound())) continue;
			 int friendTime = friend.getTimeTable().get(Player.getRound()).intValue();
			 if(friendTime == -1 || friend.getDeviceId().equals(Player.getDeviceId())) continue;
			 if(friendTime < friendUsed ) {
				 friendUsed = friendTime;
				 friendName = friend.getName();
			 }
		 }
		 
		 // The comparison view is used only when a friend time exists and the player was strictly
		 // faster; a tie or a slower time falls through to the single-player view.
		 if(friendUsed != Integer.MAX_VALUE && Player.getTimeUsed() < friendUsed ) {
			 
			 icon.setVisibility(View.INVISIBLE);
			 player.setVisibility(View.INVISIBLE);
			 playerBorder.setVisibility(View.INVISIBLE);
			 coin.setVisibility(View.INVISIBLE);
			 coinBorder.setVisibility(View.INVISIBLE);
			 
			 beat.setVisibility(View.VISIBLE);
			 player1.setVisibility(View.VISIBLE);
			 player2.setVisibility(View.VISIBLE);
			 player1Border.setVisibility(View.VISIBLE);
			 player2Border.setVisibility(View.VISIBLE);		 
			 coin1.setVisibility(View.VISIBLE);
			 coin2.setVisibility(View.VISIBLE);
			 coin1Border.setVisibility(View.VISIBLE);
			 coin2Border.setVisibility(View.VISIBLE);
			 up.setVisibility(View.VISIBLE);
			 down.setVisibility(View.VISIBLE);
			 
			 player1.setText(Player.getName());
			 player1Border.setText(Player.getName());
			 player2.setText(friendName);
			 player2Border.setText(friendName);
			 
			 // Times are in seconds; minutes are reduced mod 60 only when there is at least one
			 // hour. For example, 3725 gives 1hour 2min 5sec, and 125 gives 2min 5sec.
			 long minute = friendUsed/60;
			 long second = friendUsed%60;
			 long hour = friendUsed/3600;

			 if(hour > 0) {
				 minute %= 60;
				 coin2.setText((hour) + "hour " + (minute) + "min " + second + "sec");
				 coin2Border.setText((hour) + "hour " + (minute) + "min " + second + "sec");
			 }
			 else {
				 coin2.setText((minute) + "min " + second + "sec");
				 coin2Border.setText((minute) + "min " + second + "sec");
			 }
			
			 
			 minute = Player.getTimeUsed()/60;
			 second = Player.getTimeUsed()%60;
			 
			 hour = Player.getTimeUsed()/3600;
			 
			 if(hour > 0) {
				 // Recomputes the same minute and second values as the lines above, before minutes
				 // are reduced mod 60.
				 minute = Player.getTimeUsed()/60;
				 second = Player.getTimeUsed()%60;
				 minute %= 60;
				 coin1.setText((hour) + "hour " + (minute) + "min " + second + "sec");
				 coin1Border.setText((hour) + "hour " + (minute) + "min " + second + "sec");
			 }
			 else {
				 coin1.setText((minute) + "min " + second + "sec");
				 coin1Border.setText((minute) + "min " + second + "sec");
			 }
			 
		 }
		 else {
			 icon.setVisibility(View.VISIBLE);
			 player.setVisibility(View.VISIBLE);
			 playerBorder.setVisibility(View.VISIBLE);
			 coin.setVisibility(View.VISIBLE);
			 coinBorder.setVisibility(View.VISIBLE);
			 
			 // In this branch, the time is shown as raw seconds with no minute or hour split.
			 coin.setText((Player.getTimeUsed()) + "sec");
			 coinBorder.setText((Player.getTimeUsed()) + "sec");
			 
			 beat.setVisibility(View.INVISIBLE);
			 player1.setVisibility(View.INVISIBLE);
			 player2.setVisibility(View.INVISIBLE);
			 player1Border.setVisibility(View.INVISIBLE);
			 player2Border.setVisibility(View.INVISIBLE);		 
			 coin1.setVisibility(View.INVISIBLE);
			 coin2.setVisibility(View.INVISIBLE);
			 coin1Border.setVisibility(View.INVISIBLE);
			 coin2Border.setVisibility(View.INVISIBLE);
			 up.setVisibility(View.INVISIBLE);
			 down.setVisibility(View.INVISIBLE);
			 
			 
			 UserAccountService.getIcon(icon, Player.getIcon());
			 player.setText(Player.getName());
			 playerBorder.setText(Player.getName());
		 }
	}
	 
	
	@Override
	protected void onPause() {
		// The feature overlay and the full-screen ad are hidden whenever the screen pauses.
		// onResume shows the overlay again.
		hideFeatureView();
		hideFullScreen();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The feature overlay is shown again on every resume unless the user is ad-free.
		if(!SharedPreferencesUtil.getInstance().isAD_FREE()) {
			showFeatureView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean ret = true;
		 switch (keyCode) {
		 case KeyEvent.KEYCODE_BACK:
			 // Back first closes a visible full-screen ad, and only a second press finishes. The
			 // event is consumed either way, while other keys go to the superclass.
			 if (isFullScreenShowing()) {
				 hideFullScreen();
			 }
			 else
				 finish();
			 break;
		 default:
			 ret = super.onKeyDown(keyCode, event);
			 break;
		 }
		 return ret;
	 }

	@Override
	protected void onStart() {
		// The background drawable is set here and recycled in onStop, so it is loaded only while
		// the activity is started.
		View mainBg = findViewById(R.id.MainBackground);
		mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.guessed_bg));
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.guessed_bg);
		super.onStop();
	}
	
	 public  void showFeatureView() {
			featureView.setVisibility(View.VISIBLE);
			

			// Expects featureView to be a RelativeLayout whose first child is also a
			// RelativeLayout. If that inner child is a FeatureView, it logs an appearance and
			// refreshes.
			View view = ((RelativeLayout)featureView).getChildAt(0);
			View child = ((RelativeLayout)view).getChildAt(0);

			if(child != null) {
				if(child instanceof FeatureView) {
					((FeatureView)child).logAppearEvent();
					((FeatureView)child).forceRefreshNewGame();
				}
			}
	}
	 
	 public void hideFeatureView() {
			featureView.setVisibility(View.GONE);
	 }
	 
	 
	 /**
	  * Runs on the UI thread, so it can be called from any thread. The view is removed from its
	  * parent, so a later show can attach it again, and the close listener is notified only when
	  * the view was attached. Exceptions are printed and otherwise ignored.
	  */
	 public void hideFullScreen() {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if(mFullScreenSmallView != null && mFullScreenSmallView.getParent() != null) {
							mFullScreenSmallView.setVisibility(View.GONE);
							((ViewManager) mFullScreenSmallView.getParent()).removeView(mFullScreenSmallView);
							if(Resources.fullScreenCloseListener != null) {
								Resources.fullScreenCloseListener.onFullScreenClosed();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	 
	 public boolean isFullScreenShowing() {
			// Checks only the view's visibility, not whether it is attached to a window.
			if (mFullScreenSmallView != null && mFullScreenSmallView.getVisibility() == View.VISIBLE) {
				return true;
			}
			return false;
		}
	 
	 public void showFullScreen() {
			try {
				// The ad view is created once while the static stays set, and only when
				// MyApplication.game is non-null.
				if(mFullScreenSmallView == null && MyApplication.game != null) {
					mFullScreenSmallView = new FullScreenLayoutSmall(this, MyApplication.game, Resources.fullScreenImage_small);
				}
				// Above FROYO, once ShowFullScreenTimes reaches 2 and the interstitial is loaded,
				// the interstitial is shown and logged. Otherwise the counter goes up and the
				// small view is shown, even when that view cannot show. At FROYO or below, only
				// the small view is used, and the counter is not touched.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
					// After two house ads, prefer the loaded interstitial
					if(Platform.ShowFullScreenTimes >= 2 && MainActivity.interstitial.isLoaded()) {
						if(MainActivity.interstitial.isLoaded()) {
							MainActivity.interstitial.show();
							FlurryUtil.admob();
						}
					}
					else {
						Platform.ShowFullScreenTimes ++;
						if (mFullScreenSmallView != null && Resources.fullScreenImage_small != null && !mFullScreenSmallView.isShowing()) { 
							mFullScreenSmallView.prepare(82, 85, false).show();
						}
					}
				}
				else {
					if (mFullScreenSmallView != null && Resources.fullScreenImage_small != null && !mFullScreenSmallView.isShowing()) { 
						mFullScreenSmallView.prepare(82, 85, false).show();
					}
				}

			} catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	 
	@Override
	protected void onDestroy() {
		// Drops the static references to views built with this activity, so the next instance
		// creates its own.
		mFullScreenSmallView = null;
		featureView = null;
		super.onDestroy();
	}

}
