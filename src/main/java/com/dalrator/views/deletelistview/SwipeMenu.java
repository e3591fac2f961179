package com.dalrator.views.deletelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuCreator adds for one row, left to right; the index passed to
 * OnMenuItemClickListener is the order of addition.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
