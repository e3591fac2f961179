package com.dalrator.xlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header, always at position 0, and a "load more" footer.
 * Pulling the header down to its full height and releasing calls onRefresh; tapping the footer or
 * scrolling to the last row calls onLoadMore, while setPullLoadEnable(true).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private final TextView mHeader, mFooter;
	private final int mHeaderFull;
	private IXListViewListener mListener;
	private boolean mPullRefresh = true, mPullLoad, mRefreshing, mLoading;
	private int mScrollState;
	private float mLastY = -1;
	private String mTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderFull = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = label(context, 0);
		mFooter = label(context, mHeaderFull * 3 / 4);
		mFooter.setOnClickListener(v -> startLoadMore());
		addHeaderView((ViewGroup) mHeader.getParent(), null, false);
		addFooterView((ViewGroup) mFooter.getParent(), null, false);
		setPullLoadEnable(false);
		super.setOnScrollListener(this);
	}

	/** A centred text in a wrapping container, so that a zero height hides it in the list. */
	private static TextView label(Context context, int height) {
		LinearLayout box = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		box.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** Shows the footer (and allows onLoadMore) only while enabled. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mLoading = false;
		mFooter.setText("查看更多");
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooter.setText("查看更多");
		}
	}

	/** The text shown in the header as the time of the last refresh. */
	public void setRefreshTime(String time) {
		mTime = time;
		setHeaderHeight(mHeader.getLayoutParams().height);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
		mHeader.setText((mRefreshing ? "正在刷新..." : lp.height >= mHeaderFull ? "松开刷新数据" : "下拉刷新")
				+ (mTime == null ? "" : "\n上次更新：" + mTime));
	}

	private void startLoadMore() {
		if (mPullLoad && !mLoading && !mRefreshing) {
			mLoading = true;
			mFooter.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = mHeader.getLayoutParams().height;
		if (mLastY == -1) {
			// A row's clickable child may have taken the down event.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// The header grows at a little over half the finger's speed.
				setHeaderHeight(height + (int) (dy / 1.8f));
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && height > 0) {
				if (mPullRefresh && height >= mHeaderFull) {
					mRefreshing = true;
					setHeaderHeight(mHeaderFull);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// Only a scroll by the user loads more; layout passes also report here while idle.
		if (mScrollState != SCROLL_STATE_IDLE && first + visible >= total) {
			startLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
