/*
 * Holds two shared 1 s animation sets that swing a view by 45°. One turns clockwise about a point
 * at half the view's width and a quarter of its height; the other turns counter-clockwise about a
 * point at three quarters of its width and a quarter of its height. Being static, each set is a
 * single instance used by every view that starts it.
 */
package com.bradetor.singasong.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

public class RotateAnimationForStyli
{
	static RotateAnimation rotateAnimationForPlay	= new RotateAnimation(0f,
																		  +45f,
																		  Animation.RELATIVE_TO_SELF,
																		  0.5f,
																		  Animation.RELATIVE_TO_SELF,
																		  0.25f);
	public static AnimationSet rotateAnimationSetForPlay	= new AnimationSet(true);
	
	static RotateAnimation rotateAnimationForPause	= new RotateAnimation(0f,
																		  -45f,
																		  Animation.RELATIVE_TO_SELF,
																		  0.75f,
																		  Animation.RELATIVE_TO_SELF,
																		  0.25f);
	public static AnimationSet rotateAnimationSetForPause	= new AnimationSet(true);
	
	static
	{
		rotateAnimationSetForPlay.addAnimation(rotateAnimationForPlay);
		rotateAnimationSetForPlay.setDuration(1000);
		
		rotateAnimationSetForPause.addAnimation(rotateAnimationForPause);
		rotateAnimationSetForPause.setDuration(1000);
	}
}
