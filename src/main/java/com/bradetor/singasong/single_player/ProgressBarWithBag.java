/*
 * Draws a horizontal bar: a gray track, a green fill clipped to progress over max, and a bomb icon
 * at each milestone passed to addBombs. An icon uses the earned image when its milestone is at or
 * below progress. Track bounds are set in onMeasure, while icon positions are computed in onDraw
 * from a fixed 180dp span.
 */
package com.bradetor.singasong.single_player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;

import java.util.ArrayList;

public class ProgressBarWithBag extends View {

	Drawable background, background_green, bombs_earned, bombs_not_earned;
	int max, progress;
	/**
	 * Milestone values in the same units as progress; entries are only ever added.
	 */
	ArrayList<Integer> arrayList = new ArrayList<Integer>();
	
	public ProgressBarWithBag(Context context, AttributeSet attrs) {
		super(context, attrs);
		bombs_earned = CommonUtil.getDrawableById(context, R.drawable.bombs_earned);
		bombs_not_earned = CommonUtil.getDrawableById(context, R.drawable.bombs_not_earned);
		background = getResources().getDrawable(R.drawable.progress_gray);
		background_green = new ClipDrawable(getResources().getDrawable(R.drawable.progress_green), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		background.draw(canvas);
		// With max at 0, only the gray track is drawn, which also keeps the divisions below from
		// dividing by zero.
		if(max != 0) {
			// ClipDrawable levels run from 0 to 10000; for example, progress 30 of max 60 gives
			// 5000, which shows the left half of the green bar.
			background_green.setLevel((int) (progress*10000.0/max));
			background_green.draw(canvas);
			for(Integer num : arrayList) {
				if(num <= progress) {
					// Each icon is 16dp wide, centered at num*180dp/max, and spans 1dp to 17dp
					// vertically; for example, num 30 with max 60 centers at 90dp.
					bombs_earned.setBounds(num * CommonUtil.dp2px(180) / max - CommonUtil.dp2px(8), CommonUtil.dp2px(1), 
							num * CommonUtil.dp2px(180) / max + CommonUtil.dp2px(8), CommonUtil.dp2px(17));
					bombs_earned.draw(canvas);
				}
				else {
					bombs_not_earned.setBounds(num * CommonUtil.dp2px(180) / max - CommonUtil.dp2px(8), CommonUtil.dp2px(1), 
							num * CommonUtil.dp2px(180) / max + CommonUtil.dp2px(8), CommonUtil.dp2px(17));
					bombs_not_earned.draw(canvas);
				}
				
			}
		}
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The track is inset 4dp at the top and bottom and stops 16dp short of the right edge.
		background.setBounds(0, CommonUtil.dp2px(4), getMeasuredWidth() - CommonUtil.dp2px(16), getMeasuredHeight() - CommonUtil.dp2px(4));
		background_green.setBounds(0, CommonUtil.dp2px(4), getMeasuredWidth() - CommonUtil.dp2px(16), getMeasuredHeight() - CommonUtil.dp2px(4));      
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	/**
	 * Does not invalidate, so a new milestone appears only at the next redraw, such as after
	 * setMax or setProgress.
	 */
	public void addBombs(int bombs) {
		arrayList.add(bombs);
	}
}
