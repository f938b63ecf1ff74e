/*
 * Runs the game's main menu. On creation it loads an AdMob interstitial, shrinks display density
 * on short screens, and wires each menu button to an activity or dialog. It also starts a
 * once-a-second countdown for the 48-hour sale offer and builds the paged help guide. Background
 * work (the sale Timer and the sale-dialog thread) touches views only by posting to mHandler.
 * onResume and onBackPressed do nothing while the loading view is visible; otherwise they send
 * banner show or hide messages through the Platform handler. showFullScreen chooses between one
 * static FullScreenLayoutSmall and the interstitial.
 */
package com.bradetor.singasong;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.FullScreenLayoutSmall;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.bradetor.singasong.animation.Loading;
import com.bradetor.singasong.dialog.EditNameDialog;
import com.bradetor.singasong.dialog.SaleDialog;
import com.bradetor.singasong.dialog.SettingDialog;
import com.bradetor.singasong.hall_of_frame.HallOfFrameActivity;
import com.bradetor.singasong.hall_of_frame.RankActivity;
import com.bradetor.singasong.multi_player.GameListActivity;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.single_player.SingleGameActivity;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.MyLog;
import com.bradetor.singasong.util.ScaleButton;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends DoodleGame {

	/**
	 * Static promotional view, created lazily by showFullScreen once MyApplication.game is set,
	 * and set back to null in onDestroy.
	 */
	public static FullScreenLayoutSmall mFullScreenSmallView;
	/**
	 * Built on the UI thread, so runnables posted from the sale timer or the sale thread run there
	 * and may touch views.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Set in onWindowFocusChanged; because it is static it outlives this activity instance, so the
	 * width == 0 checks only matter for the first computation in the process.
	 */
	private static int width = 0;
	private static int height = 0;

	public ViewPager viewPager;

	/**
	 * Static so the AdListener and showFullScreen work on the same ad object.
	 */
	public static InterstitialAd interstitial;

	/**
	 * Counts resumes that reach the first-run popups; capped at 10, and only the values 1 and 2
	 * trigger anything.
	 */
	private int times = 0;

	/**
	 * Drives the sale countdown; cancelled when the offer ends, in onDestroy, or at once when no
	 * offer applies.
	 */
	private Timer timer;
	
	public View loading;
	public View sale;
	public View saleTimer;
	public View daily;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only API levels above FROYO get an interstitial; on older devices it stays null and
		// showFullScreen takes its pre-FROYO branch instead.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			interstitial = new InterstitialAd(this);


			try {
				if(Platform.MY_AD_UNIT_ID == null) Log.e("Main", "Admob is null");

				interstitial.setAdUnitId(Platform.MY_AD_UNIT_ID);

				AdRequest adRequest = new AdRequest.Builder().build();

				interstitial.loadAd(adRequest);
				// Loading again on close keeps a fresh ad ready, so a later isLoaded check in
				// showFullScreen can pass.
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						interstitial.loadAd(adRequest);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		init();
	}

	private void init() {
		// When ratio is below 1.61, density and scaledDensity drop to 85% of the stored values,
		// e.g. 2.0 becomes 1.7. This has to happen before setContentView so the layout is inflated
		// at the smaller scale.
		if(MyApplication.ratio < 1.61) {
			DisplayMetrics dm = MyApplication.getAppContext().getResources().getDisplayMetrics();
			dm.density = MyApplication.density * 0.85f;
			dm.scaledDensity = MyApplication.scaleDensity * 0.85f;
		}

		setContentView(R.layout.activity_main);
		Platform.onCreate(this, false);
		
		loading = findViewById(R.id.Loading);
		saleTimer = findViewById(R.id.SaleTimer);
		sale = findViewById(R.id.SalePresent);

		Typeface t = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
		
		((TextView)saleTimer).setTypeface(t);
		Player.setDeviceId(CommonUtil.getDeviceId());
		final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
		sharedPreferencesUtil.putLong("last_login_time", System.currentTimeMillis());
		timer = new Timer();
		// the sale offer runs for 48 hours after the first login
		if(!sharedPreferencesUtil.isHAS_BUY() && (System.currentTimeMillis() / 1000 - MyApplication.firstLoginTime < 48 * 3600)) {
			// Copied into a final local so the TimerTask can read it; both this and the current
			// time are in seconds.
			final long firstLoginTime = MyApplication.firstLoginTime;
			TimerTask updateSale = new TimerTask() {
				@Override
				public void run() {
					long deltaTime = (System.currentTimeMillis() / 1000 - firstLoginTime);
					// Checked on every tick, so a purchase made while the menu is open hides the
					// offer within about a second.
					if(sharedPreferencesUtil.isHAS_BUY() || deltaTime > 48 * 3600) {
						MainActivity.this.mHandler.post(new Runnable() {
							@Override
							public void run() {
								sale.setVisibility(View.INVISIBLE);
								saleTimer.setVisibility(View.INVISIBLE);
							}
						});
						// Cancelling from inside the task stops further ticks; the hiding itself
						// still runs later on the UI thread.
						timer.cancel();
					} else {
						// Remaining seconds, e.g. 100000 s elapsed leaves 72800 s, shown as
						// 20:13:20.
						final long displayTime = 48 * 3600 - deltaTime;
						MainActivity.this.mHandler.post(new Runnable() {
							@Override
							public void run() {
								((TextView)saleTimer).setText(String.format("%02d:%02d:%02d", displayTime / 3600, displayTime % 3600 / 60, displayTime % 60));
							}
						});
					}
				}
			};
			// First tick runs immediately, then one every 1000 ms.
			timer.schedule(updateSale, 0, 1000);
		} else {
			// No offer applies, so the timer is never scheduled and both sale views are hidden.
			timer.cancel();
			sale.setVisibility(View.INVISIBLE);
			saleTimer.setVisibility(View.INVISIBLE);
		}
		View onlineGame = findViewById(R.id.OnlineGame);
		onlineGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent();  
				intent.setClass(MainActivity.this, GameListActivity.class); 
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		View singleGame = findViewById(R.id.SingleGame);
		singleGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent();  
				intent.setClass(MainActivity.this, SingleGameActivity.class); 
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		View hallOfFrame = findViewById(R.id.HallOfFrame);
		hallOfFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent();  
				FlurryUtil.entryHOF();
				intent.setClass(MainActivity.this, HallOfFrameActivity.class); 
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		final View moreGames = findViewById(R.id.MoreGames);
		// The dotted image stays until More Games has been tapped once; the stored flag keeps it
		// off on later launches.
		if(!sharedPreferencesUtil.getBoolean("has_clicked_more_games")) {
			((ScaleButton)moreGames).setSrc(R.drawable.more_games_with_point);
		}
		moreGames.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// open the more-games page
				Platform.getHandler(MainActivity.this).sendEmptyMessage(2);
				FlurryUtil.moreGames();
				SharedPreferencesUtil.getInstance().putBoolean("has_clicked_more_games", true);
				((ScaleButton)moreGames).setSrc(R.drawable.more_games);
			}
		});
		
		View setting = findViewById(R.id.Setting);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingDialog settingDialog = new SettingDialog(MainActivity.this);
				settingDialog.show();
			}
		});
		
		sale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaleDialog saleDialog = new SaleDialog(MainActivity.this);
				saleDialog.show();
			}
		});
		
		View ranking = findViewById(R.id.Ranking);
		ranking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent();  
				intent.setClass(MainActivity.this, RankActivity.class); 
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		// Exit and Daily are set up with this activity here because onResume and onBackPressed
		// call their show, hide and isShowing.
		Exit.init(this);
		Daily.init(this);
		daily = findViewById(R.id.DailyPresent);
		daily.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Daily.show();
			}
		});
		
		Loading.initLoading(this);
		UserAccountService.login(this);

		View question = findViewById(R.id.Question);
		question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.error("caonima", new Throwable().getStackTrace());
				// hide the banner
				Platform.getHandler(MainActivity.this).sendEmptyMessage(6);
				// The guide reopens at its first page, without animation, each time.
				viewPager.setCurrentItem(0, false);
				viewPager.setVisibility(View.VISIBLE);
				FlurryUtil.help();
			}
		});

		// Assigned after the Question listener is set; that is fine because the listener reads
		// viewPager only when clicked.
		viewPager = (ViewPager) findViewById(R.id.Guide);
		GuideAdapter guideAdapter = new GuideAdapter();
		// Eight pages in this order; tapping the last one closes the guide (see GuideAdapter).
		guideAdapter.addDrawable(R.drawable.sing_step_1);
		guideAdapter.addDrawable(R.drawable.guide_step_1);
		guideAdapter.addDrawable(R.drawable.guide_step_2);
		guideAdapter.addDrawable(R.drawable.guide_step_3);
		guideAdapter.addDrawable(R.drawable.guide_step_4);
		guideAdapter.addDrawable(R.drawable.guide_step_5);
		guideAdapter.addDrawable(R.drawable.guide_step_6);
		guideAdapter.addDrawable(R.drawable.guide_step_7);
		viewPager.setAdapter(guideAdapter);

		Platform.onStart();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		if(hasFocus) {
			// Menu music restarts whenever the window regains focus; onPause pauses it.
			MyApplication.menuMusic.start();
		}
		View onlineGame = findViewById(R.id.OnlineGame);
		View singleGame = findViewById(R.id.SingleGame);
		View hallOfFrame = findViewById(R.id.HallOfFrame);
		View moreGames = findViewById(R.id.MoreGames);
		
		// Ratio below 1.41 gives 80% of the measured width, below 1.51 gives 90%, and anything
		// else uses the full measured width.
		if(MyApplication.ratio < 1.41 && width == 0) {
			width = (int)(onlineGame.getMeasuredWidth() * 0.8);
		} else if(MyApplication.ratio < 1.51 && width == 0) {
			width = (int)(onlineGame.getMeasuredWidth() * 0.9);
		} else {
			width = onlineGame.getMeasuredWidth();
		}
		// Keeps a 213:67 shape, e.g. a width of 426 gives a height of 134.
		height = width * 67 / 213;
		
		// The same size is applied to all four menu buttons.
		ViewGroup.LayoutParams params = onlineGame.getLayoutParams();
		params.height = height;
		params.width = width;
		onlineGame.setLayoutParams(params);
		
		params = singleGame.getLayoutParams();
		params.height = height;
		params.width = width;
		singleGame.setLayoutParams(params);
		
		params = hallOfFrame.getLayoutParams();
		params.height = height;
		params.width = width;
		hallOfFrame.setLayoutParams(params);
		
		params = moreGames.getLayoutParams();
		params.height = height;
		params.width = width;
		moreGames.setLayoutParams(params);
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onPause() {
		// A showing full screen is removed unless the Exit dialog is up.
		if(isFullScreenShowing() && !Exit.isShowing()) {
			hideFullScreen();
		}
		// hide the banner
		Platform.getHandler(MainActivity.this).sendEmptyMessage(6);
		MyApplication.menuMusic.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(isFullScreenShowing() && !Exit.isShowing()) {
			hideFullScreen();
		}
		
		// While the loading view is visible, neither the banner nor the first-run popups are
		// triggered.
		if(loading.getVisibility() != View.VISIBLE) {
			if (!SharedPreferencesUtil.getInstance().isAD_FREE() && !Exit.isShowing()) {
				// show the banner
				Platform.getHandler(MainActivity.this).sendEmptyMessage(5);
			}
			// First-run popups appear only while the notFirstRun flag is false and Exit is not
			// showing.
			if(!SharedPreferencesUtil.getInstance().getBoolean("notFirstRun")) {
				if(!Exit.isShowing()) {
					times ++;
					if(times > 10) {
						times = 10;
					}
					// The first qualifying resume shows the daily bonus when GetBonusDayCount is
					// not -1, plus the sale dialog if nothing was bought; the second shows the
					// name editor.
					if(times == 1) {
						if(DGlobalPrefences.GetBonusDayCount(MyApplication.serverTime) != -1) {
							Daily.show();
						}
						if(!SharedPreferencesUtil.getInstance().isHAS_BUY()) {
							// show the sale dialog once the daily bonus is closed
							Thread saleThread = new Thread(new Runnable() {
								@Override
								public void run() {
									// The 500 ms wait lets the Daily dialog opened just above
									// report itself as showing. Polling then continues every 100
									// ms until it closes.
									long time = 500;
									try {
										synchronized(this) {
											this.wait(time);
										}
									} catch (Exception e1) { MyLog.error(e1.toString(), e1.getStackTrace()); }
									while(Daily.isShowing()) {
										try {
											synchronized(this) {
												this.wait(100);
											}
										} catch (Exception e1) { MyLog.error(e1.toString(), e1.getStackTrace()); }
									}
									// Runs on the UI thread; the dialog opens only if the offer is
									// still visible, so an expired countdown shows nothing.
									MainActivity.this.mHandler.post(new Runnable() {
										@Override
										public void run() {
											if(sale.getVisibility() == View.VISIBLE) {
												new SaleDialog(MainActivity.this).show();
											}
										}
									});
								}
							});
							saleThread.start();
						}
					} else if(times == 2) {
						new EditNameDialog(this).show();
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while loading; otherwise it closes the topmost layer in this order:
		// guide, exit dialog, full screen, daily bonus. If none of these is open, it shows the
		// exit dialog.
		if(loading.getVisibility() != View.VISIBLE) {
			if(viewPager.getVisibility() == View.VISIBLE) {
				viewPager.setVisibility(View.GONE);
				viewPager.setCurrentItem(0, false);
				if(!SharedPreferencesUtil.getInstance().isAD_FREE())
					Platform.getHandler(MainActivity.this).sendEmptyMessage(5);
			} else if(Exit.isShowing()) {
				Exit.hide();
			} else if(isFullScreenShowing()) {
				hideFullScreen();
			} else if(Daily.isShowing()) {
				Daily.hide();
			} else {
				Exit.show();
			}
		}
	}

	/**
	 * Builds each guide page on demand as an ImageView from a stored drawable id, and recycles
	 * that drawable by id when the pager drops the page.
	 */
	private class GuideAdapter extends PagerAdapter {
		private List<Integer> mDrawables;

		public GuideAdapter() {
			mDrawables = new ArrayList<Integer>();
		}

		@Override
		public int getCount() {
			return mDrawables.size();
		}

		public boolean addDrawable(Integer drawable) {
			return mDrawables.add(drawable);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view = new ImageView(MainActivity.this);
			// The click listener captures position, so it can tell the last page by comparing
			// position + 1 with getCount.
			view.setBackgroundDrawable(CommonUtil.getDrawableById(MainActivity.this, mDrawables.get(position)));
			container.addView(view);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tapping the last page closes the guide
					if (position + 1 >= GuideAdapter.this.getCount()) {
						viewPager.setVisibility(View.GONE);
						viewPager.setCurrentItem(0, false);
						if(!SharedPreferencesUtil.getInstance().isAD_FREE())
							Platform.getHandler(MainActivity.this).sendEmptyMessage(5);
					}
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The drawable is released by its id before the view is detached, so a revisited page
			// reloads it through getDrawableById.
			CommonUtil.recycleById(mDrawables.get(position));
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the match.
			return view == object;
		}
	}

	@Override
	protected void onStart() {
		// The background is set from code on every start rather than coming from the layout.
		View mainBg = findViewById(R.id.MainBackground);
		mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.main_background));
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void hideFullScreen() {
		// Posted to the UI thread so callers on other threads can hide the view.
		MainActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Acts only when the view is attached: it hides the view, detaches it, then
					// calls the close listener if one is registered.
					if (mFullScreenSmallView != null && mFullScreenSmallView.getParent() != null) {
						mFullScreenSmallView.setVisibility(View.GONE);
						((ViewManager) mFullScreenSmallView.getParent()).removeView(mFullScreenSmallView);
						if(Resources.fullScreenCloseListener != null)
							Resources.fullScreenCloseListener.onFullScreenClosed();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	public void showFullScreenSmallExit() {
		try {
			// Shows only when the view exists, its image is loaded and it is not already showing.
			if (mFullScreenSmallView != null
					&& Resources.fullScreenImage_small != null
					&& !mFullScreenSmallView.isShowing()) {
				mFullScreenSmallView.prepare(
						58,
						60,
						true).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isFullScreenShowing() {
		if(MainActivity.mFullScreenSmallView != null && MainActivity.mFullScreenSmallView.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}
	
	public void showFullScreen() {
		try {
			// Created lazily and only once MyApplication.game is set; otherwise it stays null and
			// the checks below skip it.
			if (mFullScreenSmallView == null) {
				if(MyApplication.game != null)
					mFullScreenSmallView = new FullScreenLayoutSmall(MainActivity.this, MyApplication.game, Resources.fullScreenImage_small);
			}

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				// the AdMob interstitial is used from the third full screen on, once loaded
				if(Platform.ShowFullScreenTimes < 3 || !interstitial.isLoaded()) {
					Platform.ShowFullScreenTimes++;
					if (mFullScreenSmallView != null && Resources.fullScreenImage_small != null && !mFullScreenSmallView.isShowing()) {
						mFullScreenSmallView.prepare(82, 85, false).show();
					}
				} else {
					if(interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			} else {
				// Pre-FROYO devices have no interstitial, so they always use the small view.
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
		// Setting the static reference to null means the next showFullScreen creates a new view;
		// cancelling the timer stops countdown ticks for this instance.
		mFullScreenSmallView = null;
		timer.cancel();
		super.onDestroy();
	}
}
