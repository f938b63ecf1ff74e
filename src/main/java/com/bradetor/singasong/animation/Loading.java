/*
 * Shows the loading overlay on an activity: it sets the overlay's background, makes it visible,
 * starts slide and scale animations on ten bar views, and runs a three-frame dot animation.
 * Odd-numbered top and middle views get the rising pair and even-numbered ones the sinking pair,
 * so neighbouring bars move in opposite phase. Each group shares one animation instance, so its
 * views move in step. The dot drawable is a single static object reused by every call.
 */
package com.bradetor.singasong.animation;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;

public class Loading
{
	/**
	 * This is created once per process; the static block reads resources through the application
	 * context, so that context must exist before this class is first used.
	 */
	private static AnimationDrawable frameAnimation	= new AnimationDrawable();
	
	static
	{
		Resources resources	= MyApplication.getAppContext().getResources();		
		frameAnimation.addFrame(resources.getDrawable(R.drawable.loading_dot1), 500);
		frameAnimation.addFrame(resources.getDrawable(R.drawable.loading_dot2), 500);
		frameAnimation.addFrame(resources.getDrawable(R.drawable.loading_dot3), 500);
		// Loops the three 500 ms frames without end, one full cycle every 1.5 s.
		frameAnimation.setOneShot(false);
	}
	public static void initLoading(Activity activity)
	{
		View Loading			= activity.findViewById(R.id.Loading);
	    Loading.setBackgroundDrawable(CommonUtil.getDrawableById(activity, R.drawable.sing_song_bg));
	    Loading.setVisibility(View.VISIBLE);
	    
	    
	    View LoadingDot			= activity.findViewById(R.id.LoadingDot);
	    
	    TranslateAnimation translateAnimationUp	= AnimationForLoading.getUpTranslateAnimation();
		ScaleAnimation scaleAnimationUp			= AnimationForLoading.getUpScaleAnimation();
		
    	View LoadingTop1			= activity.findViewById(R.id.LoadingTop1);
		LoadingTop1.startAnimation(translateAnimationUp);
		View LoadingMiddle1			= activity.findViewById(R.id.LoadingMiddle1);
		LoadingMiddle1.startAnimation(scaleAnimationUp);
		View LoadingTop3			= activity.findViewById(R.id.LoadingTop3);
		LoadingTop3.startAnimation(translateAnimationUp);
		View LoadingMiddle3			= activity.findViewById(R.id.LoadingMiddle3);
		LoadingMiddle3.startAnimation(scaleAnimationUp);
		View LoadingTop5			= activity.findViewById(R.id.LoadingTop5);
		LoadingTop5.startAnimation(translateAnimationUp);
		View LoadingMiddle5			= activity.findViewById(R.id.LoadingMiddle5);
		LoadingMiddle5.startAnimation(scaleAnimationUp);
		
		TranslateAnimation translateAnimationDown	= AnimationForLoading.getDownTranslateAnimation();
		ScaleAnimation scaleAnimationDown		= AnimationForLoading.getDownScaleAnimation();
		
		View LoadingTop2			= activity.findViewById(R.id.LoadingTop2);
		LoadingTop2.startAnimation(translateAnimationDown);
		View LoadingMiddle2			= activity.findViewById(R.id.LoadingMiddle2);
		LoadingMiddle2.startAnimation(scaleAnimationDown);
		View LoadingTop4			= activity.findViewById(R.id.LoadingTop4);
		LoadingTop4.startAnimation(translateAnimationDown);
		View LoadingMiddle4			= activity.findViewById(R.id.LoadingMiddle4);
		LoadingMiddle4.startAnimation(scaleAnimationDown);
		// AnimationDrawable.start() does nothing while the animation is already running, so it is
		// stopped first; the start below then replays the frames from the first one.
		if (frameAnimation.isRunning())
		{
			frameAnimation.stop();
		}
		
		LoadingDot.setBackgroundDrawable(frameAnimation);
		frameAnimation.start();
	}
}
