/*
 * Holds a row's play views and current position, which PlayMusicListener updates.
 */
package com.bradetor.singasong.hall_of_frame;

import android.widget.ImageView;

public class PlayMusicViewHolder {

    ImageView progress;
    ImageView playButton;
    int position;

}
