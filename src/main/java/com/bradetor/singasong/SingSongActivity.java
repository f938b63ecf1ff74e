/*
 * Records the user singing through the microphone, then lets them play the take back with a
 * turntable-style control and offers to upload it. Tapping the microphone toggles between turnOn,
 * which opens a new temp file and starts the MediaRecorder, and turnOff, which stops it, builds a
 * MusicPlayer over the file and asks for a song name or an upload confirmation. A Timer started in
 * onResume counts seconds while microphoneOn is set and, on the main thread through mHandler,
 * clicks the microphone once the count passes maxLength. The static views, handler, listeners and
 * rotation animation are shared with the static setPlayEnabled and performPause, so onCreate must
 * have run before either is called. The "hof" extra chooses the upload callback and the length
 * limits.
 */
package com.bradetor.singasong;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetor.singasong.animation.RotateAnimationForRecord;
import com.bradetor.singasong.animation.RotateAnimationForStyli;
import com.bradetor.singasong.dialog.CommonDialog;
import com.bradetor.singasong.dialog.MessageDialog;
import com.bradetor.singasong.dialog.SongNameDialog;
import com.bradetor.singasong.hall_of_frame.HOFSingCallback;
import com.bradetor.singasong.multi_player.OnlineSingCallBack;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.Executable;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.MusicPlayer;
import com.bradetor.singasong.util.MyLog;
import com.bradetor.singasong.util.RoundProgressBar;
import com.bradetor.singasong.util.SharedPreferencesUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SingSongActivity extends DoodleGame {

	/**
	 * Reused across takes: reset before it is reconfigured, and released and nulled after a failed
	 * start or on destroy.
	 */
	private MediaRecorder mMediaRecorder;
	/**
	 * Output file of the latest take; created in turnOn and read in turnOff to build the playback
	 * player.
	 */
	public File myRecAudioFile;
	/**
	 * Player for the last finished take; null before the first turnOff and again once a new
	 * recording starts.
	 */
	public MusicPlayer musicPlayer = null;
	public Dialog mSongNameDialog = null;
	private CommonDialog commonDialog;
	private TextView songName, songNameBorder;
	private Timer timer;

	/**
	 * Seconds counted by the timer task while recording, reset to 0 by turnOn; it is written on
	 * the timer thread and read on the main thread.
	 */
	int recorderTime = 0;
	static boolean microphoneOn = false;
    /**
     * Limits in seconds: after turnOff, a take shorter than minLength gets a retry message, and
     * the timer stops recording once recorderTime exceeds maxLength, so with 9 it stops at the
     * tick that makes it 10.
     */
    private int maxLength, minLength;
	private static Handler mHandler;
    private static View.OnClickListener playListener, pauseListener;
	private static RotateAnimationForRecord mRotateAnimationForRecord;

	public View microphone, ok, record;
	public static View recordView, styliImageViewPause, styliImageViewPlay;
	/**
	 * Run with this activity when the user confirms the upload.
	 */
	public Executable callBack;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shrinks the shared display density before setContentView, so the layout inflates
		// smaller: to 70% below a ratio of 1.4 and to 85% below 1.61.
		if (MyApplication.ratio < 1.4) {
			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			displayMetrics.density *= 0.7f;
			displayMetrics.scaledDensity *= 0.7f;
		}else if(MyApplication.ratio<1.61){
			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			displayMetrics.density *= 0.85f;
			displayMetrics.scaledDensity *= 0.85f;
		}
		setContentView(R.layout.activity_sing_song);
		Intent intent = getIntent();
		final boolean hof = intent.getBooleanExtra("hof", false);
		if (hof) {
			callBack = new HOFSingCallback();
			maxLength = 29;
			minLength = 5;
		} else {
			callBack = new OnlineSingCallBack();
			maxLength = 9;
			minLength = 5;
		}
		mHandler = new Handler();
		microphone = findViewById(R.id.SingSongActivity_Microphone);
		textView = (TextView) findViewById(R.id.SingSongActivity_Time);
		textView.setTypeface(FontManager.getTypeFaceByAddress("berlin_sans_fb.ttf"));
		ok = findViewById(R.id.OK);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden while recording and shown after a hof take is named; tapping it asks
				// whether to upload.
				commonDialog.show();
			}
		});
		songName = (TextView) findViewById(R.id.SongName);
		songNameBorder = (TextView) findViewById(R.id.SongNameBorder);
		songName.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		songNameBorder.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		CommonUtil.setBorder(songNameBorder, 8);
		if(!hof) {
			songName.setText(SongDetail.getOriginalName());
			songNameBorder.setText(SongDetail.getOriginalName());
		}else{
			songName.setText("");
			songNameBorder.setText("");
		}
		// Yes hands the activity to the callback; No only resets the recorder if one exists.
		commonDialog = new CommonDialog(this, "OK?", "Do you want to upload this song？",
				R.drawable.yes_button, R.drawable.no_button) {
			@Override
			public void doYes() {
				if (callBack != null) {
					callBack.execute(SingSongActivity.this);
				}
			}
			@Override
			public void doNo() {
				if(mMediaRecorder != null){
					mMediaRecorder.reset();
				}
			}
		};
		// Pulsing fade for the microphone background while recording, 2 seconds per cycle and
		// repeated until cleared in changeView.
		final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		record = findViewById(R.id.record);
		// One shared rotation instance, so pause and resume from any listener act on the same
		// spinning record.
		mRotateAnimationForRecord = new RotateAnimationForRecord();
		record.setAnimation(mRotateAnimationForRecord);
		recordView = findViewById(R.id.RecordView);
		styliImageViewPlay = findViewById(R.id.styli_play);
		styliImageViewPause = findViewById(R.id.styli_pause);
		styliImageViewPlay.setVisibility(View.INVISIBLE);


		// Disables recordView for the 1000 ms stylus animation so a second tap can't interleave,
		// then swaps the stylus images, resumes the spin, starts playback on a separate thread and
		// rebinds the view to pauseListener.
		playListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordView.setEnabled(false);
				MyApplication.soundPlayer.play(R.raw.styli_on);
				styliImageViewPause.startAnimation(RotateAnimationForStyli.rotateAnimationSetForPlay);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						styliImageViewPlay.setVisibility(View.VISIBLE);
						styliImageViewPause.setVisibility(View.INVISIBLE);
						mRotateAnimationForRecord.resume();

						new Thread(new Runnable() {
							@Override
							public void run() {
								if (musicPlayer != null) {
									musicPlayer.start();
								}
							}
						}).start();

						recordView.setOnClickListener(pauseListener);
						recordView.setEnabled(true);
					}
				}, 1000);
			}
		};

		// The reverse of playListener, except that the spin and the player pause at once and only
		// the image swap and rebinding to playListener wait 1000 ms.
		pauseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordView.setEnabled(false);
				MyApplication.soundPlayer.play(R.raw.styli_off);
				styliImageViewPlay.startAnimation(RotateAnimationForStyli.rotateAnimationSetForPause);
				mRotateAnimationForRecord.pause();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						styliImageViewPause.setVisibility(View.VISIBLE);
						styliImageViewPlay.setVisibility(View.INVISIBLE);

						recordView.setOnClickListener(playListener);
						recordView.setEnabled(true);
					}
				}, 1000);
				try {
					if (musicPlayer != null) musicPlayer.pause();
				} catch (Exception e) {
					MyLog.error(e.toString(), e.getStackTrace());
				}
			}
		};
		// Stays disabled until the player reports it is prepared and setPlayEnabled(true) runs.
		recordView.setOnClickListener(playListener);
		recordView.setEnabled(false);
		final ImageView microphoneOnBG = (ImageView) findViewById(R.id.SingSongActivity_MicrophoneOnBG);
		final ImageView imageOn = (ImageView) findViewById(R.id.microphone_switch_on);
		final ImageView imageOff = (ImageView) findViewById(R.id.microphone_switch_off);
		// getLocationOnScreen writes x into index 0 and y into index 1; only those two slots are
		// read.
		int xFrom[] = new int[10];
		int xTo[] = new int[10];
		imageOn.getLocationOnScreen(xTo);
		imageOff.getLocationOnScreen(xFrom);
		TranslateAnimation translateAnimationSwitchForOn = new TranslateAnimation(Animation.ABSOLUTE, xFrom[0],
				Animation.ABSOLUTE, xTo[0], Animation.ABSOLUTE, xFrom[1], Animation.ABSOLUTE, xTo[1]);
		TranslateAnimation translateAnimationSwitchForOff = new TranslateAnimation(Animation.ABSOLUTE, xTo[0],
				Animation.ABSOLUTE, xFrom[0], Animation.ABSOLUTE, xTo[1], Animation.ABSOLUTE, xFrom[1]);
		translateAnimationSwitchForOff.setDuration(1500);
		translateAnimationSwitchForOn.setDuration(1500);
		final RoundProgressBar musicProgress = (RoundProgressBar) findViewById(R.id.SeekBar);
		musicProgress.setRoundWidth(CommonUtil.dp2px(30));
		microphone.setOnClickListener(new View.OnClickListener() {
			// Set while turnOn or turnOff runs, so onClick ignores taps during a toggle.
			boolean isPreparing = false;

			// Stops the recorder, pauses and stops any old player, and wraps the new file in a
			// MusicPlayer whose onPrepared enables playback. It then asks for a name (hof) or an
			// upload confirmation when the take is long enough, and shows a retry message
			// otherwise; exceptions are logged and changeView still runs.
			void turnOff() {
				isPreparing = true;
				microphoneOn = false;
				if (myRecAudioFile != null) {
					try {
						mMediaRecorder.stop();
						if (musicPlayer != null) {
							if (musicPlayer.isPlaying()) {
								// true keeps recordView disabled after the animation, since this
								// player is stopped next.
								performPause(true);
							}
							musicPlayer.stop();
						}
						musicPlayer = new MusicPlayer(musicProgress, textView, myRecAudioFile.getAbsolutePath()) {
							@Override
							public void onLoadFail() {
								new MessageDialog(SingSongActivity.this, "Sorry, you have closed the recording " +
										"permissions, please open it to record songs.") {
									@Override
									public void exit() {
										super.exit();
										finish();
									}
								}.show();
							}
						};
						musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// When playback ends, the bar is set to the full duration and the
								// stylus returns to pause with the view re-enabled.
								if (musicPlayer.seekBar != null) {
									musicPlayer.seekBar.setProgress(mp.getDuration());
								}
								performPause(false);
							}
						});
						musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								setPlayEnabled(true);
							}
						});
						// With minLength 5, a take of 5 seconds is accepted and one of 4 gets the
						// retry message.
						if (recorderTime >= minLength) {
							if (hof) {
								mSongNameDialog = new SongNameDialog(SingSongActivity.this) {
									@Override
									public void doYes() {
										// An empty name keeps the dialog open; a non-empty one
										// becomes the SongDetail name and reveals the OK button.
										if (!editText.getText().toString().equals("")) {
											String name = editText.getText().toString();
											SongDetail.setName(name);
											songName.setText(name);
											songNameBorder.setText(name);
											ok.setVisibility(View.VISIBLE);
											dismiss();
										}
									}

									@Override
									public void cancel() {
										super.cancel();
										mMediaRecorder.reset();
									}
								};
								mSongNameDialog.show();
							} else {
								commonDialog.show();
							}
						} else {
							new MessageDialog(SingSongActivity.this, "Less than 5 seconds,please sing again。").show();
						}
					} catch (Exception e) {
						MyLog.error(e.toString(), e.getStackTrace());
					}
				} else {
					MyLog.error("audio file missing", new Throwable().getStackTrace());
				}
				isPreparing = false;
				changeView();
			}

			// Posted to the handler so the view changes run on the main thread; the off state
			// swaps the switch images and stops the pulse.
			void changeView(){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (microphoneOn) {
							imageOff.setVisibility(View.INVISIBLE);
							imageOn.setVisibility(View.VISIBLE);
							ok.setVisibility(View.INVISIBLE);
							microphoneOnBG.startAnimation(alphaAnimation);
						} else {
							imageOn.setVisibility(View.INVISIBLE);
							imageOff.setVisibility(View.VISIBLE);
							microphoneOnBG.clearAnimation();
						}
					}
				});
			}

			// Reuses the recorder by resetting it and then configures source, format, encoder and
			// output in that order before prepare and start, the order MediaRecorder requires. Any
			// previous player is stopped and play is disabled, so the old take can't be played
			// during the new recording.
			void turnOn() {
				isPreparing = true;
				try {
					microphoneOn = true;
					recorderTime = 0;
					myRecAudioFile = File.createTempFile(
							"temp_" ,
							".amr",
							MyApplication.getAppContext().getCacheDir()
					);
					if(mMediaRecorder == null) {
						mMediaRecorder = new MediaRecorder();
					}else{
						mMediaRecorder.reset();
					}
					mMediaRecorder
							.setAudioSource(MediaRecorder.AudioSource.MIC);
					mMediaRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mMediaRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mMediaRecorder.setOutputFile(myRecAudioFile
							.getAbsolutePath());
					mMediaRecorder.prepare();
					mMediaRecorder.start();
					if (musicPlayer != null) {
						if (musicPlayer.isPlaying()) {
							performPause(true);
						}
						setPlayEnabled(false);
						musicPlayer.stop();
						musicPlayer = null;
					}
				} catch (Exception e) {
					// Checks RECORD_AUDIO for this package; only if it is not granted is a dialog
					// shown that finishes the activity on exit. Every failure clears microphoneOn
					// and releases the recorder, so the next turnOn builds a fresh one.
					boolean permission = (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission("android.permission.RECORD_AUDIO", "com.bradetor.singasong"));
					if(permission) {
						MyLog.debug("有这个权限", new Throwable().getStackTrace());
					}else{
						MyLog.debug("没有这个权限", new Throwable().getStackTrace());
						new MessageDialog(SingSongActivity.this, "Sorry, you have closed the recording " +
								"permissions, please open it to record songs.") {
							@Override
							public void exit() {
								super.exit();
								finish();
							}
						}.show();
					}
					microphoneOn = false;
					if (mMediaRecorder != null) {
						mMediaRecorder.reset();
						mMediaRecorder.release();
						mMediaRecorder = null;
					}
					MyLog.error(e.toString(), e.getStackTrace());
				}
				changeView();
				isPreparing = false;
			}

			@Override
			public void onClick(View v) {
				// Taps are dropped when they come too fast or while a toggle is still running.
				if(!CommonUtil.isFastDoubleClick() && !isPreparing){
					if (microphoneOn) {
						turnOff();
					} else {
						turnOn();
					}
				}
			}
		});
		// The flag is stored as soon as the guide is shown, so it appears on the first visit only,
		// even if it is never tapped.
		if(!SharedPreferencesUtil.getInstance().getBoolean("firstSing")) {
			final ImageView singGuide = (ImageView)findViewById(R.id.SingGuide);
			singGuide.setVisibility(View.VISIBLE);
			singGuide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					singGuide.setVisibility(View.GONE);
				}
			});
			SharedPreferencesUtil.getInstance().putBoolean("firstSing", true);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player and the recorder and clears the static flag, which would otherwise
		// keep counting on a later instance.
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer = null;
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		microphoneOn = false;
		if (mSongNameDialog != null) {
			mSongNameDialog.dismiss();
		}
		// commonDialog is always created in onCreate, so only its showing state is checked.
		if (commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Always rebinds to playListener, so an enabled view starts playback on the next tap.
	 */
	public static void setPlayEnabled(boolean state){
		recordView.setOnClickListener(playListener);
		recordView.setEnabled(state);
	}

	/**
	 * Animates the stylus to pause and rebinds to playListener after 1000 ms; stop=true keeps
	 * recordView disabled because the player is being stopped, and false re-enables it, as after
	 * playback completes.
	 */
	public static void performPause(final boolean stop){
		recordView.setEnabled(false);
		styliImageViewPlay.startAnimation(RotateAnimationForStyli.rotateAnimationSetForPause);
		mRotateAnimationForRecord.pause();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				styliImageViewPause.setVisibility(View.VISIBLE);
				styliImageViewPlay.setVisibility(View.INVISIBLE);

				recordView.setOnClickListener(playListener);
				if(!stop) {
					recordView.setEnabled(true);
				}
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed by returning true, so it does not leave this screen; Home finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				finish();
			}
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onStart() {
		View view = findViewById(R.id.MainBackground);
		// Loaded on every start and paired with the recycle in onStop.
		view.setBackgroundDrawable(CommonUtil.getDrawableById(SingSongActivity.this, R.drawable.sing_song_bg));
		super.onStart();
	}

	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.sing_song_bg);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling on pause stops the second count while the screen is hidden; onResume
		// schedules a new timer.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		timer = new Timer();
		// First tick after 200 ms, then every 1000 ms; the count rises on the timer thread and the
		// display updates on the main thread, e.g. 75 shows "01:15".
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (microphoneOn) {
					recorderTime += 1;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (recorderTime > maxLength) {
								microphone.performClick();
							}
							textView.setText(String.format("%02d:%02d", recorderTime / 60, recorderTime % 60));
							textView.invalidate();
						}
					});
				}
			}
		}, 200, 1000);
	}
}
