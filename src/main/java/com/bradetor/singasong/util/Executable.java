package com.bradetor.singasong.util;

import android.app.Activity;

/**
 * A step the guess and sing screens run for the current game mode.
 */
public interface Executable {
	/**
	 * Receives the screen that runs the step, so it can act on it.
	 */
	public void execute(Activity activity);
}
