package com.bradetor.singasong.animation;

import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Spins a view one full turn while it moves between two absolute offsets with a bouncing landing.
 */
public class RotateTranslateSet
{
	AnimationSet animationSet;
	
	/**
	 * from and to are {x, y} pixel offsets and need at least two entries each. duration is in ms and
	 * is applied to both children.
	 */
	public RotateTranslateSet(int[] from, int[] to, int duration)
	{
		RotateAnimation rotateAnimation	= new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		TranslateAnimation translateAnimation	= new TranslateAnimation(TranslateAnimation.ABSOLUTE,
																		 from[0],
																		 TranslateAnimation.ABSOLUTE,
																		 to[0],
																		 TranslateAnimation.ABSOLUTE,
																		 from[1],
																		 TranslateAnimation.ABSOLUTE,
																		 to[1]);
		// Only the movement bounces; the set shares no interpolator, so the rotation keeps its own.
		translateAnimation.setInterpolator(new BounceInterpolator());
		
		animationSet	= new AnimationSet(false);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(duration);
	}
	
	public AnimationSet get()
	{
		return animationSet;
	}
}
