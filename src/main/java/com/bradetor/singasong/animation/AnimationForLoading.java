/*
 * Builds the four looping animations used by the loading screen: two vertical slides of 14 dp and
 * two vertical scales anchored at the bottom edge. Each factory returns a new instance that runs
 * 700 ms and plays back and forth without end, so two callers never share one animation object.
 */
package com.bradetor.singasong.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.bradetor.singasong.util.CommonUtil;

public class AnimationForLoading
{
	public static TranslateAnimation getUpTranslateAnimation()
	{
		// Starts 14 dp below its resting place and rises to it; REVERSE then sinks it back, so the
		// view bobs between the two points, while the down variant bobs in the opposite phase.
		TranslateAnimation translateAnimation	= new TranslateAnimation(0f, 0f, CommonUtil.dp2px(14), 0f);
		translateAnimation.setDuration(700);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		
		return translateAnimation;
	}
	
	public static TranslateAnimation getDownTranslateAnimation()
	{
		TranslateAnimation translateAnimation	= new TranslateAnimation(0f, 0f, 0f, CommonUtil.dp2px(14));
		translateAnimation.setDuration(700);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		
		return translateAnimation;
	}
	
	public static ScaleAnimation getUpScaleAnimation()
	{
		// Height grows from 0 to full size about a pivot at the horizontal centre and the bottom
		// edge, so the bar grows upward from its base.
		ScaleAnimation scaleAnimation	= new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		scaleAnimation.setDuration(700);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		
		return scaleAnimation;
	}
	
	public static ScaleAnimation getDownScaleAnimation()
	{
		ScaleAnimation scaleAnimation	= new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		scaleAnimation.setDuration(700);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		
		return scaleAnimation;
	}
}
