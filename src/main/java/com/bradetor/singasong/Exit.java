/*
 * Runs an exit-confirmation screen whose views and owning activity sit in static fields set by
 * init, so init must run before show, hide, isShowing or hideAd. The Yes button saves a flag, goes
 * to the home screen and ends the process. No calls hide, and a third button sends handler message
 * 2. show requests a small full-screen ad unless ad-free, then sizes or collapses the ad
 * placeholder, loads the background and makes it visible. hide reverses this and recycles the
 * background drawable.
 */
package com.bradetor.singasong;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.ServiceUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;

public class Exit {
	/**
	 * Null until init runs; shared by every static method and click listener here.
	 */
	private static View ad;
	private static View mainBg;
	private static MainActivity activity;
	
	public static void init(MainActivity a) {
		activity = a;
		ad = activity.findViewById(R.id.AD);
		mainBg = activity.findViewById(R.id.ExitBackground);
		
		View yes = activity.findViewById(R.id.Yes);
		yes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Saved before the process is killed below, since no code runs after killProcess.
				SharedPreferencesUtil.getInstance().putBoolean("notFirstRun", true);
				Platform.setGetFullScreenResultListener(null);
				// A home-category intent sends the user to the launcher before the activity
				// finishes.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		View no = activity.findViewById(R.id.No);
		no.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		View moreGames = activity.findViewById(R.id.MoreGamesExit);
		moreGames.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Platform.getHandler(activity).sendEmptyMessage(2);
				FlurryUtil.moreGames();
				SharedPreferencesUtil.getInstance().putBoolean("has_clicked_more_games", true);
			}
		});
	}
	
	public static void show() {
		// Starts the service only when no instance with this class name is running.
		boolean running = ServiceUtil.isServiceRunning(activity, "com.bradetor.singasong.util.NotificationUtil");
		if (!running) {
			ServiceUtil.invokeTimerPOIService(activity);
		}
		
		if (!SharedPreferencesUtil.getInstance().isAD_FREE()) {
			activity.showFullScreenSmallExit();
			// Checked after the request: if no ad ended up showing, the placeholder is collapsed
			// instead of sized.
			if (activity.isFullScreenShowing()) {
				ViewGroup.LayoutParams params = ad.getLayoutParams();
				// Sized 192 dp wide by 320 dp tall.
				params.height = CommonUtil.dp2px(320);
				params.width = CommonUtil.dp2px(192);
				ad.setLayoutParams(params);
			} else {
				hideAd();
			}
			
		} else {
			hideAd();
		}
		
		// If the drawable can't be loaded, the previous background is kept.
		if (CommonUtil.getDrawableById(activity, R.drawable.sing_song_bg) != null) {
			mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(activity, R.drawable.sing_song_bg));
		}

		Platform.getHandler(activity).sendEmptyMessage(6);
		// Collapses the placeholder whenever the ad is closed; hide clears this listener.
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
			@Override
			public void onFullScreenClosed() {
				hideAd();
			}});
		
		mainBg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shrinks the ad view to 1 by 1 pixel rather than hiding it, so it stays in the layout.
	 */
	public static void hideAd() {
		ViewGroup.LayoutParams params = ad.getLayoutParams();
		params.height = 1;
		params.width = 1;
		ad.setLayoutParams(params);
	}
	
	public static void hide() {
		Platform.setFullScreenCloseListener(null);
		
		activity.hideFullScreen();
		
		if (!SharedPreferencesUtil.getInstance().isAD_FREE()) {
			Platform.getHandler(activity).sendEmptyMessage(5);
		}
		
		mainBg.setVisibility(View.GONE);
		
		// Detached from the view before recycling, so the view keeps no recycled drawable; show
		// loads it again.
		mainBg.setBackgroundDrawable(null);
		CommonUtil.recycleById(R.drawable.sing_song_bg);
	}
	
	/**
	 * The background's visibility is the only record of whether the screen is up.
	 */
	public static boolean isShowing() {
		return mainBg.getVisibility() == View.VISIBLE;
	}
}
