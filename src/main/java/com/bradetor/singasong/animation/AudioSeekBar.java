/*
 * Draws the seek bar itself from three drawables: a 168 by 32 dp background, a progress image
 * clipped from the left in proportion to progress, and a thumb centred on the current position.
 * Every size is a fixed dp value, not the view's measured size.
 */
package com.bradetor.singasong.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;

public class AudioSeekBar extends SeekBar
{
	Drawable background;
	Drawable thumb;
	Drawable progress;
	ClipDrawable clipDrawable;
	
	public AudioSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		background	= CommonUtil.getDrawableById(context, R.drawable.audio_manager_bg);
		background.setBounds(0, 0, CommonUtil.dp2px(168), CommonUtil.dp2px(32));
		progress	= CommonUtil.getDrawableById(context, R.drawable.audio_manager_progress);
		
		clipDrawable	= new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		clipDrawable.setBounds(0, 0, CommonUtil.dp2px(168), CommonUtil.dp2px(32));
		thumb	= CommonUtil.getDrawableById(context, R.drawable.thumb);
	}
	
	protected synchronized void onDraw(Canvas canvas)
	{
		background.draw(canvas);
		// ClipDrawable levels run from 0 to 10000; for example, progress 25 of max 100 gives level
		// 2500, which shows the left quarter of the progress image.
		clipDrawable.setLevel((int)(getProgress() * 10000.0f / getMax()));
		clipDrawable.draw(canvas);
		// The thumb is 32 dp wide and centred at progress/max along the 168 dp track; at 25 of 100
		// its centre is at 42 dp, so it spans 26 to 58 dp, with its top 5 px above the bar.
		thumb.setBounds((int)(getProgress() * CommonUtil.dp2px(168) * 1.0f / getMax() - CommonUtil.dp2px(16)),
						-5,
						(int)(getProgress() * CommonUtil.dp2px(168) * 1.0f / getMax() + CommonUtil.dp2px(16)),
						CommonUtil.dp2px(32));
		thumb.draw(canvas);
	}
}
