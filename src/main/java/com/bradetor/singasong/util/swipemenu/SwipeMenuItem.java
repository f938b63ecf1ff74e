package com.bradetor.singasong.util.swipemenu;

import android.content.Context;

/**
 * One icon button of a row's swipe menu; its view is made by the list, with the list's context.
 */
public class SwipeMenuItem {
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public int getWidth() {
		return width;
	}

	/**
	 * In pixels; 0 leaves the icon zero wide.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * A drawable resource id.
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}
}
