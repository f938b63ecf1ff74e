/*
 * Plays one audio track through a MediaPlayer and mirrors its progress onto an optional SeekBar
 * and an elapsed-time TextView. Every constructor starts a Timer whose task, every 100 ms while
 * the player is playing, posts a message to the Handler, which reads the position and updates the
 * views. The track comes from a file path, an asset descriptor or a byte buffer; the buffer route
 * needs setBuffer() and then onLoadComplete(), which writes the bytes to a cache file and prepares
 * from it. start(), pause() and the seek and query methods act on the prepared player, and stop()
 * ends polling and releases it, after which the instance cannot be reused.
 */
package com.bradetor.singasong.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.service.CommonGameService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
		OnLoadCompleteListener {
	public SeekBar seekBar;
	private TextView textView;
	private MediaPlayer mediaPlayer;
	private Timer timer;

	/**
	 * Runs on the Timer's own thread, so it never touches the views; it only signals the Handler
	 * when there is progress to show.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// A run under way when stop() cancels the timer goes on, so it takes the lock stop()
			// releases the player under and skips a player that is gone.
			synchronized (MusicPlayer.this) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					handler.sendEmptyMessage(0);
				}
			}
		}
	};
	// Updates the seek bar and the elapsed time label on the main thread
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				int position = mediaPlayer.getCurrentPosition();
				// A negative position is clamped to 0 so the label never shows a minus value.
				if (position < 0) {
					position = 0;
				}
				int duration = mediaPlayer.getDuration();
				// A duration of 0 or less gives nothing to measure against, so neither view is
				// touched.
				if (duration > 0) {
					if (seekBar != null) {
						seekBar.setProgress(position);
					}
					// Milliseconds become whole seconds, then minutes and seconds: 125400 ms gives
					// 125 s and the label 02:05.
					position /= 1000;
					if (textView != null) {
						textView.setText(String.format("%02d:%02d",
								position / 60, position % 60));
					}
				}
			}
		};
	};
	private FileInputStream fileInputStream;
	private byte[] buffer;
	/**
	 * Must be called before onLoadComplete(); a null buffer makes the write throw, which ends in
	 * onLoadFail().
	 */
	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * Passes itself to CommonGameService.loadMusic; the player has no data source until
	 * onLoadComplete() runs with a buffer set.
	 */
	public MusicPlayer(SeekBar seekBar) {
		this.seekBar = seekBar;
		this.textView = null;
		mediaPlayer = new MediaPlayer();
		fileInputStream = null;
		CommonGameService.loadMusic(this);
		timer = new Timer();
		// First poll at once, then every 100 ms until stop() cancels the timer.
		timer.schedule(timerTask, 0, 100);
	}

	public MusicPlayer(SeekBar seekBar, TextView textView) {
		this.seekBar = seekBar;
		this.textView = textView;
		mediaPlayer = new MediaPlayer();
		fileInputStream = null;
		CommonGameService.loadMusic(this);
		timer = new Timer();
		timer.schedule(timerTask, 0, 100);
	}

	/**
	 * Prepares synchronously from a file path and closes the stream once prepare() returns; any
	 * failure is logged and sent to onLoadFail().
	 */
	public MusicPlayer(SeekBar seekBar, TextView textView, String path) {
		this.seekBar = seekBar;
		this.textView = textView;
		mediaPlayer = new MediaPlayer();
		timer = new Timer();
		timer.schedule(timerTask, 0, 100);
		try {
			fileInputStream = new FileInputStream(path);
			mediaPlayer.setDataSource(fileInputStream.getFD());
			mediaPlayer.prepare();
			fileInputStream.close();
			fileInputStream = null;
		} catch (Exception e) {
			onLoadFail();
			MyLog.error(e.toString(), e.getStackTrace());
		}
	}

	public MusicPlayer(SeekBar seekBar, TextView textView,
			AssetFileDescriptor assetFileDescriptor) {
		this.seekBar = seekBar;
		this.textView = textView;
		mediaPlayer = new MediaPlayer();
		timer = new Timer();
		timer.schedule(timerTask, 0, 100);
		try {
			// Offset and length limit playback to this asset's slice of the descriptor, which can
			// cover a larger packed file.
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			mediaPlayer.prepare();
		} catch (Exception e) {
			onLoadFail();
			MyLog.error(e.toString(), e.getStackTrace());
		}
	}

	/**
	 * Empty hook for subclasses; when a constructor calls it, a subclass override runs before the
	 * subclass's own fields are initialized.
	 */
	public void onLoadFail() {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mediaPlayer.setOnPreparedListener(listener);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mediaPlayer.setOnCompletionListener(listener);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (seekBar != null) {
			seekBar.setSecondaryProgress(percent);
		}
	}

	// Writes the downloaded audio to a cache file and prepares playback from it
	@Override
	public void onLoadComplete() {
		if (mediaPlayer != null) {
			try {
				// Creates a new, uniquely named file in the app cache directory for each load,
				// marked to be deleted when the JVM exits.
				File tmpFile = File.createTempFile("temp_", ".3gpp",
						MyApplication.getAppContext().getCacheDir());
				tmpFile.deleteOnExit();
				FileOutputStream out = new FileOutputStream(tmpFile);
				out.write(buffer);
				out.flush();
				out.close();
				// Drops the byte array once it is on disk so it can be collected.
				buffer = null;
				fileInputStream = new FileInputStream(tmpFile);
				mediaPlayer.setDataSource(fileInputStream.getFD());
				mediaPlayer.prepare();
				fileInputStream.close();
				fileInputStream = null;
			} catch (Exception e) {
				MyLog.error(e.toString(), e.getStackTrace());
				onLoadFail();
			}
		}
	}

	/**
	 * The seek bar's range is the duration in milliseconds, matching the millisecond positions the
	 * Handler writes; start() also clears the pause flag.
	 */
	public void start() {
		if (seekBar != null) {
			seekBar.setMax(mediaPlayer.getDuration());
		}
		mediaPlayer.start();
		pause = false;
	}

	public synchronized void stop() {
		if (textView != null) {
			textView.setText("");
		}
		// Cancelling does not wait for a poll under way, so the player is released under the lock
		// the poll takes; a poll that gets the lock after this sees a null player.
		timer.cancel();
		timer.purge();
		timer = null;
		// Stopping is needed only while playing; release() follows in every case and the field is
		// nulled, so any later call, stop() included, reaches a null player or timer.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Tracks only calls on this object: pause() sets it, start() clears it, setPause() overwrites
	 * it; it is never read back from the player.
	 */
	private boolean pause = false;

	public void pause() {
		pause = true;
		mediaPlayer.pause();
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean val) {
		pause = val;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	public int getPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * Takes a position in milliseconds, the same unit as the seek bar progress.
	 */
	public void seekTo(int progress) {
		mediaPlayer.seekTo(progress);
	}
}
