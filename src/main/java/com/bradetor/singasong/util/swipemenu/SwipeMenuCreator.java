package com.bradetor.singasong.util.swipemenu;

/**
 * Fills the menu each row of a SwipeMenuListView reveals.
 */
public interface SwipeMenuCreator {
	/**
	 * Called for each new row view, not for each item position.
	 */
	public void create(SwipeMenu menu);
}
