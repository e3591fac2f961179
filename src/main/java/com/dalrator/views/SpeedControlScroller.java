package com.dalrator.views;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that takes a fixed, slower time for every scroll; set into a ViewPager to slow its page
 * changes.
 */
public class SpeedControlScroller extends Scroller {
	private static final int DURATION = 1000;

	public SpeedControlScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
