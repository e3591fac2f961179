package com.dalrator.views.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker over a WheelViewAdapter: the current item sits between two lines in the middle,
 * with its neighbours above and below. A drag moves the items by whole rows; when the finger
 * lifts the wheel settles on the row nearest the middle and tells the scrolling listeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private final LinearLayout mItems;
	private final List<OnWheelScrollListener> mScrollListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint mLine = new Paint();
	private WheelViewAdapter mAdapter;
	private int mCurrent, mOffset, mItemHeight;
	private float mLastY;
	private boolean mScrolling;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(mCurrent);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		mLine.setColor(Color.LTGRAY);
	}

	/** The tag is a label the callers give; the wheel does not use it. */
	public void setViewAdapter(WheelViewAdapter adapter, String tag) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		mCurrent = mOffset = mItemHeight = 0;
		mItems.removeAllViews();
		requestLayout();
		invalidate();
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** Selects index, kept within the items. */
	public void setCurrentItem(int index) {
		mCurrent = Math.max(0, Math.min(index, count() - 1));
		mOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollListeners.add(listener);
	}

	private int itemHeight() {
		if (mItemHeight == 0 && count() > 0) {
			View v = mAdapter.getItem(0, null, mItems);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = v.getMeasuredHeight();
		}
		return mItemHeight > 0 ? mItemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight(), top = (getHeight() - h) / 2;
		if (count() > 0) {
			// Lays out the items from a half screen above the current one to a half screen below.
			int half = getHeight() / h / 2 + 1;
			int first = Math.max(0, mCurrent - half), last = Math.min(count() - 1, mCurrent + half);
			View[] old = new View[mItems.getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = mItems.getChildAt(i);
			}
			mItems.removeAllViews();
			for (int i = first; i <= last; i++) {
				View v = mAdapter.getItem(i, i - first < old.length ? old[i - first] : null, mItems);
				mItems.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
			}
			mItems.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItems.layout(0, 0, getWidth(), mItems.getMeasuredHeight());
			canvas.save();
			canvas.translate(0, top - (mCurrent - first) * h + mOffset);
			mItems.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, mLine);
		canvas.drawLine(0, top + h, getWidth(), top + h, mLine);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (count() == 0) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling) {
				mScrolling = true;
				for (OnWheelScrollListener l : mScrollListeners) {
					l.onScrollingStarted(this);
				}
			}
			int h = itemHeight();
			int dy = (int) (ev.getY() - mLastY);
			mLastY += dy;
			mOffset += dy;
			// Dragging down by a row brings the previous item to the middle.
			int next = Math.max(0, Math.min(count() - 1, mCurrent - Math.round((float) mOffset / h)));
			mOffset = Math.max(-h / 2, Math.min(h / 2, mOffset - (mCurrent - next) * h));
			mCurrent = next;
			invalidate();
			break;
		default:
			mOffset = 0;
			invalidate();
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener l : mScrollListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
