package com.bradetor.singasong.util.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items one row shows when swiped left, in order from the left.
 */
public class SwipeMenu {
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// The live list, not a copy; rows read it only when built.
		return menuItems;
	}
}
