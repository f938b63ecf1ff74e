/*
 * Spins a view one full turn every 10 s about its centre at constant speed, and can pause and
 * resume at the same angle. It starts paused, so resume must be called before it turns.
 */
package com.bradetor.singasong.animation;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class RotateAnimationForRecord extends RotateAnimation
{
	private long mElapsedAtPause	= 0L;
	private boolean mPaused			= true;
	
	public RotateAnimationForRecord()
	{
		super(0f,
			  360f,
			  Animation.RELATIVE_TO_SELF,
			  0.5f,
			  Animation.RELATIVE_TO_SELF,
			  0.5f);
		setDuration(10000L);
		setRepeatCount(Animation.INFINITE);
		setRepeatMode(Animation.RESTART);
		setInterpolator(new LinearInterpolator());
		setFillEnabled(true);
		setFillAfter(true);
	}
	
	public boolean getTransformation(long currentTime, Transformation outTransformation)
	{
		// Zero marks "not yet recorded". For example, if the animation started at 1000 and the
		// first paused frame comes at 4000, 3000 is kept; later frames reset the start to now
		// minus 3000, holding the angle at 3000/10000 of 360°, which is 108°.
		if (mPaused && mElapsedAtPause == 0)
		{
			mElapsedAtPause	= currentTime - getStartTime();
		}
		
		// While paused, keep shifting the start time so the rotation stays frozen
		if (mPaused)
		{
			setStartTime(currentTime - mElapsedAtPause);
		}
		return super.getTransformation(currentTime, outTransformation);
	}
	
	public void pause()
	{
		mElapsedAtPause	= 0;
		mPaused			= true;
	}
	
	public void resume()
	{
		mPaused			= false;
	}
}
