/*
 * Loads a fixed set of fourteen short game sounds into one SoundPool on the music stream and plays
 * them by raw resource id. The constructor reads the current music-stream volume, loads every
 * sound and keeps the returned sound ids in public fields. play() maps a resource id to its sound
 * id and starts it, and pause() can halt the last fail or victory stream. The playback level
 * follows the volume field, and release() frees the pool, after which the object must not be used
 * again.
 */
package com.bradetor.singasong.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.R;

public class SoundPlayer {
	/**
	 * Stored as the stream volume plus one; play() subtracts the one again and divides by 15, so a
	 * stream volume of 7 gives volume 8 and a playback level of 7/15, about 0.47.
	 */
	public int volume;

	/**
	 * Pool of at most 10 simultaneous streams; a play beyond that stops a lower-priority stream.
	 */
	private SoundPool soundPoolNotification;
	/**
	 * Sound ids returned by load(), one per raw resource; loading is asynchronous, so a play()
	 * soon after construction may find a sound that is not ready yet.
	 */
	public int add_flower;
	public int boom;
	public int button;
	public int cancel;
	public int fail;
	public int get_bombs;
	public int get_coins;
	public int guessed_right;
	public int guessed_wrong;
	public int reward;
	public int shuffle;
	public int styli_off;
	public int styli_on;
	public int victory;
	// Streams started by the last play() of fail and victory, which pause() needs.
	private int failStream;
	private int victoryStream;

	public SoundPlayer() {
		AudioManager mAudioManager = (AudioManager) MyApplication.getAppContext().getSystemService(
				Context.AUDIO_SERVICE);
		volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
		soundPoolNotification = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		add_flower = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.add_flower, 1);
		boom = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.boom, 1);
		button = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.button, 0);
		cancel = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.cancel, 1);
		fail = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.fail, 1);
		get_bombs = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.get_bombs, 1);
		get_coins = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.get_coins, 1);
		guessed_right = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.guessed_right,
				1);
		guessed_wrong = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.guessed_wrong,
				1);
		reward = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.reward, 1);
		shuffle = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.shuffle, 1);
		styli_on = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.styli_on, 1);
		styli_off = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.styli_off, 1);
		victory = soundPoolNotification.load(MyApplication.getAppContext(), R.raw.victory, 1);
	}

	/**
	 * Each case plays once (loop 0) at normal rate (1f) and priority 1, then applies the same
	 * level again to the returned stream id; an id with no case plays nothing. SoundPool returns
	 * stream 0 when a play fails, and that 0 is what fail and victory then store.
	 */
	public void play(int res_id) {
		int stream;
		switch (res_id) {
		case R.raw.add_flower:
			stream = soundPoolNotification.play(add_flower, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.boom:
			stream = soundPoolNotification.play(boom, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.button:
			stream = soundPoolNotification.play(button, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.cancel:
			stream = soundPoolNotification.play(cancel, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.fail:
			// The chained assignment keeps the stream id for a later pause(R.raw.fail).
			stream = failStream = soundPoolNotification.play(fail, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.get_bombs:
			stream = soundPoolNotification.play(get_bombs, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.get_coins:
			stream = soundPoolNotification.play(get_coins, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.guessed_right:
			stream = soundPoolNotification.play(guessed_right, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.guessed_wrong:
			stream = soundPoolNotification.play(guessed_wrong, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.reward:
			stream = soundPoolNotification.play(reward, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.shuffle:
			stream = soundPoolNotification.play(shuffle, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.styli_off:
			stream = soundPoolNotification.play(styli_off, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.styli_on:
			stream = soundPoolNotification.play(styli_on, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		case R.raw.victory:
			stream = victoryStream = soundPoolNotification.play(victory, (volume - 1) / 15f, (volume - 1) / 15f, 1, 0, 1f);
			soundPoolNotification.setVolume(stream, (volume - 1) / 15f, (volume - 1) / 15f);
			break;
		}
	}

	/**
	 * Only the fail and victory sounds are handled here; the stream their last play() started is
	 * paused.
	 */
	public void pause(int res_id) {
		switch (res_id) {
		case R.raw.fail:
			soundPoolNotification.pause(failStream);
			break;
		case R.raw.victory:
			soundPoolNotification.pause(victoryStream);
			break;
		}
	}

	/**
	 * Frees the pool's sounds and streams; play(), pause() or release() after this reach a null
	 * pool.
	 */
	public void release() {
		soundPoolNotification.release();
		soundPoolNotification = null;
	}
}
