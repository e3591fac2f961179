package com.dalrator.views.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu behind an Activity's content. attachToActivity moves the window's (SLIDING_WINDOW)
 * or the content's (SLIDING_CONTENT) view above the menu; showMenu slides that view right, leaving
 * the behind offset of it in sight, and showContent slides it back. A drag to the right on the
 * content (from its left margin, or anywhere in TOUCHMODE_FULLSCREEN) opens the menu; a tap on
 * the content while the menu shows closes it. The closed part of the menu is dimmed by the fade
 * degree.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0, SLIDING_CONTENT = 1;
	private final FrameLayout mBehind, mAbove;
	private final int mSlop;
	private Drawable mShadow;
	private int mShadowWidth, mBehindOffset, mTouchMode, mMode, mOffset, mBase;
	private float mFade, mX0;
	private boolean mDragging, mTracking;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public SlidingMenu(Activity activity, int slideStyle) {
		this(activity);
		attachToActivity(activity, slideStyle);
	}

	/** Only LEFT, the menu on the left, is drawn. */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
		mFade = degree;
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu);
	}

	/** Puts this menu in place of the activity's view and that view above the menu; once only. */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			return;
		}
		ViewGroup parent = slideStyle == SLIDING_CONTENT ? (ViewGroup) activity.findViewById(android.R.id.content)
				: (ViewGroup) activity.getWindow().getDecorView();
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			mAbove.addView(content);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private int menuWidth() {
		return getWidth() - mBehindOffset;
	}

	private void slide(int offset) {
		mOffset = Math.max(0, Math.min(menuWidth(), offset));
		requestLayout();
		invalidate();
	}

	public boolean isMenuShowing() {
		return mOffset > 0;
	}

	public void showMenu() {
		slide(menuWidth());
	}

	public void showContent() {
		slide(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - mBehindOffset, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, menuWidth(), b - t);
		mAbove.layout(mOffset, 0, mOffset + r - l, b - t);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset > 0 && mFade > 0) {
			canvas.save();
			canvas.clipRect(0, 0, mOffset, getHeight());
			canvas.drawColor(Color.argb((int) (255 * mFade * (1 - (float) mOffset / menuWidth())), 0, 0, 0));
			canvas.restore();
		}
		if (mShadow != null && mOffset > 0) {
			mShadow.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return mTracking || mDragging;
	}

	/** Follows a gesture on the content; true once it is the menu's. */
	private boolean track(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mX0 = x;
			mBase = mOffset;
			mDragging = false;
			// A touch on the shown content, or at the content's left edge, may move it.
			mTracking = x >= mOffset && (isMenuShowing() || mTouchMode == TOUCHMODE_FULLSCREEN
					|| x < mOffset + 48 * getResources().getDisplayMetrics().density);
			return mTracking && isMenuShowing();
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mDragging && Math.abs(x - mX0) > mSlop) {
				mDragging = true;
			}
			if (mDragging) {
				slide(mBase + (int) (x - mX0));
			}
			return mDragging;
		default:
			boolean taken = mDragging || mTracking && isMenuShowing();
			if (mDragging) {
				slide(mOffset > menuWidth() / 2 ? menuWidth() : 0);
			} else if (mTracking && isMenuShowing()) {
				showContent();
			}
			mDragging = mTracking = false;
			return taken;
		}
	}
}
