package com.bradetor.singasong.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Image button with an optional word on it; it shrinks a little while pressed.
 */
public class ScaleButton extends TextView {
	public ScaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A TextView is not clickable by default; without this it would not get the pressed state.
		setClickable(true);
	}

	public void setSrc(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setScaleX(pressed ? 0.9f : 1f);
		setScaleY(pressed ? 0.9f : 1f);
	}
}
