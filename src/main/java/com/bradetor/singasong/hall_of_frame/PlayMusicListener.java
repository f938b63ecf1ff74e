/*
 * Click handler for a row's play control that lets only one song play at a time. The static
 * playMusicListener holds the listener whose row is playing, and playingPosition holds that row's
 * position for adapters to read when they bind. onClick silences the menu music, resets the
 * previous row's look and stops the shared CommonUtil.musicPlayer. If the same listener was tapped
 * again, it only brings the menu music back. Otherwise it starts a new MusicPlayer for a song
 * detail or a raw resource. The prepared, completion and load-failure callbacks restore the
 * stopped look and give the menu music back.
 */
package com.bradetor.singasong.hall_of_frame;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.R;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.animation.RotateAnimationForRecord;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.MusicPlayer;

public class PlayMusicListener implements View.OnClickListener {

    /**
     * -1 means no row is playing; adapters compare it with each bound position.
     */
    public static int playingPosition = -1;
    /**
     * Compared by identity: the activity adapter creates a new listener on every bind, so after a
     * row is rebound, a tap on it counts as a different listener and starts playback again.
     */
    private static PlayMusicListener playMusicListener = null;
    private String songDetail;
    private String authorName;
    private int position;
    private PlayMusicViewHolder viewHolder;
    /**
     * -1 selects the song-detail path; any other value is a raw resource id to play.
     */
    private int rawId;

    public PlayMusicListener(PlayMusicViewHolder viewHolder, String songDetail, String authorName, int position){
        this.viewHolder = viewHolder;
        this.songDetail = songDetail;
        this.authorName = authorName;
        this.position = position;
        rawId = -1;
    }

    /**
     * songDetail and authorName stay null here, because the raw-resource branch never reads them.
     */
    public PlayMusicListener(PlayMusicViewHolder viewHolder, int rawId, int position){
        this.viewHolder = viewHolder;
        this.rawId = rawId;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        if (MyApplication.menuMusic.isPlaying()) {
            MyApplication.menuMusic.pause();
        }

        if (playMusicListener != null){
            // Resets the previous row's views first, which may be this same row.
            stop(playMusicListener);
        }

        // The shared player is stopped and dropped before any new one is made, so two songs never
        // overlap.
        if (CommonUtil.musicPlayer != null) {
            CommonUtil.musicPlayer.stop();
            CommonUtil.musicPlayer = null;
        }

        // A second tap on the playing listener acts as stop: everything is already reset above, so
        // only the menu music resumes.
        if(playMusicListener == this){
            playMusicListener = null;
            if (!MyApplication.menuMusic.isPlaying()) {
                MyApplication.menuMusic.start();
            }
        }else{
            playMusicListener = this;
            this.play(this);

            if(rawId == -1){
                // The song detail is handed to SongDetail.loadSong before the player is created.
                SongDetail.loadSong(songDetail, authorName);

                CommonUtil.musicPlayer = new MusicPlayer(null) {
                    @Override
                    public void onLoadFail() {
                        // Load failures may come off the main thread, so the view reset is posted
                        // to the main looper; the row stops being the playing one, so a next tap
                        // plays it again.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                PlayMusicListener.this.stop(PlayMusicListener.this);
                                if (playMusicListener == PlayMusicListener.this) playMusicListener = null;
                                if (!MyApplication.menuMusic.isPlaying()) {
                                    MyApplication.menuMusic.start();
                                }
                            }
                        });
                    }
                };
            }else{
                // Opens a file descriptor on the raw resource and passes it to the player.
                CommonUtil.musicPlayer = new MusicPlayer(null,null,
                        MyApplication.getAppContext().getResources().openRawResourceFd(rawId)) {
                    @Override
                    public void onLoadFail() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                PlayMusicListener.this.stop(PlayMusicListener.this);
                                if (playMusicListener == PlayMusicListener.this) playMusicListener = null;
                                if (!MyApplication.menuMusic.isPlaying()) {
                                    MyApplication.menuMusic.start();
                                }
                            }
                        });
                    }
                };
            }

            CommonUtil.musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Checked again when the song starts, not only on click, so the song never
                    // plays over the menu music.
                    if (MyApplication.menuMusic.isPlaying()) {
                        MyApplication.menuMusic.pause();
                    }
                    CommonUtil.musicPlayer.start();
                }
            });

            CommonUtil.musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restores this row's stopped look, clears the owner and releases the shared
                    // player, so the next tap on any row starts fresh.
                    PlayMusicListener.this.stop(PlayMusicListener.this);
                    playMusicListener = null;
                    CommonUtil.musicPlayer.stop();
                    CommonUtil.musicPlayer = null;
                    if (!MyApplication.menuMusic.isPlaying()) {
                        MyApplication.menuMusic.start();
                    }
                }
            });
        }
    }

    /**
     * Takes the listener to reset as an argument, so it can restore another row's views.
     * playingPosition is always cleared, but views change only when progress carries an animation,
     * which binds attach.
     */
    private void stop(PlayMusicListener playMusicListener) {

        playingPosition = -1;

        if(playMusicListener.viewHolder.progress != null && playMusicListener.viewHolder.progress.getAnimation() != null){
            ((RotateAnimationForRecord)playMusicListener.viewHolder.progress.getAnimation()).pause();
            playMusicListener.viewHolder.progress.setBackgroundResource(R.drawable.progress_stop);
            playMusicListener.viewHolder.playButton.setBackgroundResource(R.drawable.play_icon);
            playMusicListener.viewHolder.progress.invalidate();
            playMusicListener.viewHolder.playButton.invalidate();
        }
    }

    /**
     * The reverse of stop: records the row as playing, switches to the play drawables and resumes
     * the rotation.
     */
    private void play(PlayMusicListener playMusicListener){

        // Uses the holder's position, which the adapters set on every bind of the row.
        playingPosition = playMusicListener.viewHolder.position;

        if(playMusicListener.viewHolder.progress != null && playMusicListener.viewHolder.progress.getAnimation() != null){
            playMusicListener.viewHolder.progress.setBackgroundResource(R.drawable.progress_play);
            playMusicListener.viewHolder.playButton.setBackgroundResource(R.drawable.stop_icon);
            playMusicListener.viewHolder.progress.invalidate();
            playMusicListener.viewHolder.playButton.invalidate();

            ((RotateAnimationForRecord)playMusicListener.viewHolder.progress.getAnimation()).resume();
        }
    }
}
