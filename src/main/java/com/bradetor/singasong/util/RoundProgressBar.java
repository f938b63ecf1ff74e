/*
 * A SeekBar subclass that draws its own picture: a background circle, an optional centred
 * percentage and a progress arc. The constructor reads the colours, widths, max, text flag and
 * style from the RoundProgressBar attributes. onDraw recomputes everything from the view's size
 * and progress on each draw.
 */
package com.bradetor.singasong.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.bradetor.singasong.R;

/**
 * Playback progress drawn as a ring that fills clockwise from the top; it only shows progress and
 * takes no touches.
 */
public class RoundProgressBar extends SeekBar {
	/**
	 * Values of the style attribute: STROKE draws a ring arc, FILL a filled pie slice.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		setMax(a.getInteger(R.styleable.RoundProgressBar_max, 100));
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public void setRoundWidth(int roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// Pulling the radius in by half the stroke keeps the whole ring inside the view; e.g. a
		// 100 by 80 view with width 5 gives 40 - 2.5 = 37.5.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// The arc angle; e.g. progress 25 of max 100 gives 90 degrees. A max of 0 gives no arc
		// instead of a division by zero.
		float sweep = getMax() > 0 ? 360f * getProgress() / getMax() : 0;
		// 360 degrees is 100 percent, so the angle divided by 3.6 is the percent; 90 degrees gives
		// 25.
		int percent = (int) (sweep / 3.6f);
		// The text is drawn only in stroke style and never at 0 percent.
		if (textIsDisplayable && style == STROKE && percent > 0) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// Centred horizontally by its measured width; the baseline sits half the text size
			// below the centre.
			canvas.drawText(text, centreX - paint.measureText(text) / 2, centreY + textSize / 2, paint);
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Starting at -90 degrees puts the start at the top and sweeps clockwise. useCenter
			// true joins the ends to the centre, making a slice.
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}
}
