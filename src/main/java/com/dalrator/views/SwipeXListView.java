/*
 * Adds swipe menus to XListView by handing menu creation, click reporting, adapter wrapping and
 * touch tracking to a Swipe object of the kind SwipeMenuListView uses.
 */
package com.dalrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.dalrator.views.deletelistview.SwipeMenuCreator;
import com.dalrator.views.deletelistview.SwipeMenuListView;
import com.dalrator.xlist.XListView;

/**
 * XListView whose rows open a swipe menu, as in SwipeMenuListView. Item clicks count the header
 * (position 0); menu clicks report the adapter position, without it.
 */
public class SwipeXListView extends XListView {
	private final SwipeMenuListView.Swipe mSwipe = new SwipeMenuListView.Swipe(this);

	public SwipeXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mSwipe.creator = creator;
	}

	public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
		mSwipe.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Rows must come through wrap, since Swipe only moves views that are its own rows; a touch
		// on any other view never starts a swipe.
		super.setAdapter(mSwipe.wrap(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting once Swipe claims the gesture keeps row children from getting the touch
		// while a row moves.
		return mSwipe.onTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipe.onTouch(ev)) {
			return super.onTouchEvent(ev);
		}
		// The list still gets a cancelled copy, so it drops its own pending press, click or
		// scroll.
		super.onTouchEvent(SwipeMenuListView.Swipe.cancel(ev));
		return true;
	}
}
