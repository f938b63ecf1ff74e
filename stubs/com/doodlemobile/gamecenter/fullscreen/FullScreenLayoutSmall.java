// Stand-in for the game-center SDK's small full-screen house ad (no registry serves it):
// shows the given image over the activity.
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FullScreenLayoutSmall extends ImageView {
	private Activity activity;
	private int width;
	private int height;

	public FullScreenLayoutSmall(Activity activity, FullScreenGame game, Bitmap image) {
		super(activity);
		this.activity = activity;
		setImageBitmap(image);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Sizes the ad to the given percent of the screen's width and height. */
	public FullScreenLayoutSmall prepare(int widthPercent, int heightPercent, boolean exit) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels * widthPercent / 100;
		height = dm.heightPixels * heightPercent / 100;
		return this;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		if (getParent() == null)
			activity.addContentView(this, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
	}

	public boolean isShowing() {
		return getParent() != null && getVisibility() == View.VISIBLE;
	}
}
