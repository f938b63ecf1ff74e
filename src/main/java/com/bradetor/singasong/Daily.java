/*
 * Drives the daily bonus panel, a seven-day row where the day reached in the streak can be claimed
 * once for coins or bombs. init must run first, because show, hide and isShowing all read the
 * stored Activity and panel view. show works out the streak position from the server time, marks
 * the days already collected, lights and arms only the day that can be claimed, and warns when
 * there is no network. A claim credits the reward, records the claim time and closes the panel
 * through hide. Both show and hide post their view changes to the main looper, so either can be
 * called from any thread.
 */
package com.bradetor.singasong;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.bradetor.singasong.dialog.LoseConnectDialog;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.MyLog;
import com.bradetor.singasong.util.SharedPreferencesUtil;

public class Daily {
	/**
	 * Both fields are set only by init and are shared by every call, so they refer to the last
	 * Activity given to init.
	 */
	private static MainActivity activity;
	private static View mainBg;
	
	public static void init(MainActivity act) {
		activity = act;
		mainBg = activity.findViewById(R.id.DailyBackground);
	}
	
	/**
	 * Reports VISIBLE only; a panel that is GONE or INVISIBLE counts as not showing.
	 */
	public static boolean isShowing() {
		return mainBg.getVisibility() == View.VISIBLE;
	}
	
	public static void show() {
		if (activity == null && mainBg.getVisibility() != View.INVISIBLE)
			return;
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Platform.getHandler(activity).sendEmptyMessage(6);
				mainBg.setVisibility(View.VISIBLE);
				View view = activity.findViewById(R.id.Close);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hide();
					}	
				});
				Typeface type = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
				((TextView) activity.findViewById(R.id.Day1Text)).setTypeface(type);
				((TextView) activity.findViewById(R.id.Day2Text)).setTypeface(type);
				((TextView) activity.findViewById(R.id.Day3Text)).setTypeface(type);
				((TextView) activity.findViewById(R.id.Day4Text)).setTypeface(type);
				((TextView) activity.findViewById(R.id.Day5Text)).setTypeface(type);
				((TextView) activity.findViewById(R.id.Day6Text)).setTypeface(type);
				((TextView) activity.findViewById(R.id.Day7Text)).setTypeface(type);
				
				final View day1Checked = activity.findViewById(R.id.Day1Checked);
				final View day2Checked = activity.findViewById(R.id.Day2Checked);
				final View day3Checked = activity.findViewById(R.id.Day3Checked);
				final View day4Checked = activity.findViewById(R.id.Day4Checked);
				final View day5Checked = activity.findViewById(R.id.Day5Checked);
				final View day6Checked = activity.findViewById(R.id.Day6Checked);
				final View day7Checked = activity.findViewById(R.id.Day7Checked);
				
				final View day1 = activity.findViewById(R.id.Day1);
				final View day2 = activity.findViewById(R.id.Day2);
				final View day3 = activity.findViewById(R.id.Day3);
				final View day4 = activity.findViewById(R.id.Day4);
				final View day5 = activity.findViewById(R.id.Day5);
				final View day6 = activity.findViewById(R.id.Day6);
				final View day7 = activity.findViewById(R.id.Day7);
				
				// today is the index of the day that can be claimed now, from 0 to 6, and -1 when
				// none is claimable. The claim handlers pass the same serverTime to SetBonusDay.
				int today = DGlobalPrefences.GetBonusDayCount(MyApplication.serverTime);
				
				MyLog.debug("ServerTime: " + MyApplication.serverTime, new Throwable().getStackTrace());
				MyLog.debug("GetBonusDayCount: " + today, new Throwable().getStackTrace());
				
				// Cases 6 to 1 fall through, so every day before today gets a checkmark. With
				// today = 3, the code starts at case 3 and also marks days 2 and 1, then stops at
				// the break in case 1. Day 4, which is claimable, stays unmarked.
				switch (today) {
				case 0:
					//全部不用勾
					break;
				case 6:
					day6Checked.setVisibility(View.VISIBLE);
				case 5:
					day5Checked.setVisibility(View.VISIBLE);
				case 4:
					day4Checked.setVisibility(View.VISIBLE);
				case 3:
					day3Checked.setVisibility(View.VISIBLE);
				case 2:
					day2Checked.setVisibility(View.VISIBLE);
				case 1:
					day1Checked.setVisibility(View.VISIBLE);
					break;
				case -1:
					// With nothing to claim, the checkmarks come from the total claims taken
					// modulo 7. A remainder of 0 marks only day 1. A remainder k from 1 to 6 falls
					// through and marks days 1 to k+1; for example, 2 marks days 3, 2 and 1.
					int day = MyApplication.dGlobalPrefences.GetBonusAlreadyGet() % 7;
					MyLog.debug("GetBonusAlreadyGet: " + day, new Throwable().getStackTrace());
					switch (day) {
					case 0:
						day1Checked.setVisibility(View.VISIBLE);
						break;
					case 6:
						day7Checked.setVisibility(View.VISIBLE);
					case 5:
						day6Checked.setVisibility(View.VISIBLE);
					case 4:
						day5Checked.setVisibility(View.VISIBLE);
					case 3:
						day4Checked.setVisibility(View.VISIBLE);
					case 2:
						day3Checked.setVisibility(View.VISIBLE);
					case 1:
						day2Checked.setVisibility(View.VISIBLE);
						day1Checked.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				default:
					break;
				}
				// Only the case for today lights an icon and attaches a claim handler. With -1, or
				// any value outside 0 to 6, no day responds to a tap. Rewards by day are 5, 10 and
				// 20 coins; 1 bomb on day 3; 25 and 30 coins; and 5 bombs on day 7.
				switch(today) {
				case 0:
					view = activity.findViewById(R.id.Icon1);
					view.setBackgroundResource(R.drawable.daily_coins_light);
					day1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonGameService.updateProperty("coins", 5);
							MyApplication.soundPlayer.play(R.raw.get_coins);
							// Storing the claim time is what moves the day count forward on the
							// next show. The analytics call then reads the claim total after this
							// update.
							DGlobalPrefences.SetBonusDay(MyApplication.serverTime);
							FlurryUtil.dailyBonus(MyApplication.dGlobalPrefences.GetBonusAlreadyGet());
							// Turning off the click stops a second tap from crediting the reward
							// again before the panel has gone.
							day1.setClickable(false);
							day1Checked.setVisibility(View.VISIBLE);
							Daily.hide();
						}
					});
					break;
				case 1:
					view = activity.findViewById(R.id.Icon2);
					view.setBackgroundResource(R.drawable.daily_coins_light);
					day2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CommonGameService.updateProperty("coins", 10);
							MyApplication.soundPlayer.play(R.raw.get_coins);
							DGlobalPrefences.SetBonusDay(MyApplication.serverTime);
							FlurryUtil.dailyBonus(MyApplication.dGlobalPrefences.GetBonusAlreadyGet());
							day2.setClickable(false);
							day2Checked.setVisibility(View.VISIBLE);
							Daily.hide();
						}
					});
					break;
				case 2:
					view = activity.findViewById(R.id.Icon3);
					view.setBackgroundResource(R.drawable.daily_bombs_light);
					day3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonGameService.updateProperty("bombs", 1);
							MyApplication.soundPlayer.play(R.raw.get_bombs);
							DGlobalPrefences.SetBonusDay(MyApplication.serverTime);
							FlurryUtil.dailyBonus(MyApplication.dGlobalPrefences.GetBonusAlreadyGet());
							day3.setClickable(false);
							day3Checked.setVisibility(View.VISIBLE);
							Daily.hide();
						}
					});
					break;
				case 3:
					view = activity.findViewById(R.id.Icon4);
					view.setBackgroundResource(R.drawable.daily_coins_light);
					day4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CommonGameService.updateProperty("coins", 20);
							MyApplication.soundPlayer.play(R.raw.get_coins);
							DGlobalPrefences.SetBonusDay(MyApplication.serverTime);
							FlurryUtil.dailyBonus(MyApplication.dGlobalPrefences.GetBonusAlreadyGet());
							day4.setClickable(false);
							day4Checked.setVisibility(View.VISIBLE);
							Daily.hide();
						}
					});
					break;
				case 4:
					view = activity.findViewById(R.id.Icon5);
					view.setBackgroundResource(R.drawable.daily_coins_light);
					day5.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonGameService.updateProperty("coins", 25);
							MyApplication.soundPlayer.play(R.raw.get_coins);
							DGlobalPrefences.SetBonusDay(MyApplication.serverTime);
							FlurryUtil.dailyBonus(MyApplication.dGlobalPrefences.GetBonusAlreadyGet());
							day5.setClickable(false);
							day5Checked.setVisibility(View.VISIBLE);
							Daily.hide();
						}
					});
					break;
				case 5:
					view = activity.findViewById(R.id.Icon6);
					view.setBackgroundResource(R.drawable.daily_coins_light);
					day6.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonGameService.updateProperty("coins", 30);
							MyApplication.soundPlayer.play(R.raw.get_coins);
							DGlobalPrefences.SetBonusDay(MyApplication.serverTime);
							FlurryUtil.dailyBonus(MyApplication.dGlobalPrefences.GetBonusAlreadyGet());
							day6.setClickable(false);
							day6Checked.setVisibility(View.VISIBLE);
							Daily.hide();
						}
					});
					break;
				case 6:
					view = activity.findViewById(R.id.Icon7);
					view.setBackgroundResource(R.drawable.daily_bombs_light);
					day7.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonGameService.updateProperty("bombs", 5);
							MyApplication.soundPlayer.play(R.raw.get_bombs);
							DGlobalPrefences.SetBonusDay(MyApplication.serverTime);
							FlurryUtil.dailyBonus(MyApplication.dGlobalPrefences.GetBonusAlreadyGet());
							day7.setClickable(false);
							day7Checked.setVisibility(View.VISIBLE);
							Daily.hide();
						}
					});
					break;
				default:
					break;
				}
				
				// The panel stays open behind the dialog. Its exit hides the panel directly and
				// does not go through hide(), so message 5 is not sent on that path.
				if(!CommonUtil.isNetworkAvailable()){
					new LoseConnectDialog(activity){

						@Override
						public void exit() {
							mainBg.setVisibility(View.GONE);
							cancel();
							dismiss();
						}
						
					}.show();
				}
			}
		});
	}
	
	/**
	 * Returns at once if init has not run. The view is looked up again here, not read from mainBg,
	 * and it is set to GONE.
	 */
	public static void hide() {
		if (activity == null)
			return;
					
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Message 5 goes to the Platform handler only for users who are not ad-free; show
				// always sends message 6.
				if (!SharedPreferencesUtil.getInstance().isAD_FREE())
					Platform.getHandler(activity).sendEmptyMessage(5);
				View view = activity.findViewById(R.id.DailyBackground);
				view.setVisibility(View.GONE);
			}	
		});
	}
}
