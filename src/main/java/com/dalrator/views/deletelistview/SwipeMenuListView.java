package com.dalrator.views.deletelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows open a menu (built by the SwipeMenuCreator) when dragged to the left. A tap
 * on a menu button calls the listener with the row's adapter position, the menu and the button's
 * index.
 */
public class SwipeMenuListView extends ListView {
	private final Swipe mSwipe = new Swipe(this);

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mSwipe.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mSwipe.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(mSwipe.wrap(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSwipe.onTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipe.onTouch(ev)) {
			return super.onTouchEvent(ev);
		}
		super.onTouchEvent(Swipe.cancel(ev));
		return true;
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * The swiping, shared with SwipeXListView: wraps each row of the adapter with its menu, laid
	 * out to the right of the row, and scrolls the row left to show it.
	 */
	public static class Swipe {
		public SwipeMenuCreator creator;
		public OnMenuItemClickListener listener;
		private final ListView list;
		private final int slop;
		private Row row, open;
		private float x0, y0;
		private int base;
		private boolean swiping, eat;

		public Swipe(ListView list) {
			this.list = list;
			slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
		}

		/** A copy of ev turned into a cancel, for the list's own handling of a taken gesture. */
		public static MotionEvent cancel(MotionEvent ev) {
			MotionEvent c = MotionEvent.obtain(ev);
			c.setAction(MotionEvent.ACTION_CANCEL);
			return c;
		}

		private void close() {
			if (open != null) {
				open.scrollTo(0, 0);
				open = null;
			}
		}

		/** Returns true when the event belongs to a swipe (or closes an open menu). */
		public boolean onTouch(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x0 = ev.getX();
				y0 = ev.getY();
				int p = list.pointToPosition((int) x0, (int) y0);
				View v = p < 0 ? null : list.getChildAt(p - list.getFirstVisiblePosition());
				row = v instanceof Row ? (Row) v : null;
				base = row == null ? 0 : row.getScrollX();
				// A touch anywhere but on the open menu only closes it.
				if (open != null && (open != row || x0 < row.getWidth() - base)) {
					close();
					eat = true;
				}
				return eat;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - x0;
				if (!eat && !swiping && row != null && Math.abs(dx) > slop
						&& Math.abs(dx) > Math.abs(ev.getY() - y0)) {
					swiping = true;
				}
				if (swiping) {
					row.scrollTo(Math.max(0, Math.min(row.menu.getWidth(), (int) (base - dx))), 0);
				}
				return eat || swiping;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean taken = eat || swiping;
				if (swiping) {
					// Released past half the menu's width it opens, otherwise it closes.
					boolean show = row.getScrollX() > row.menu.getWidth() / 2;
					row.scrollTo(show ? row.menu.getWidth() : 0, 0);
					open = show ? row : null;
				}
				eat = swiping = false;
				return taken;
			}
			return eat || swiping;
		}

		public ListAdapter wrap(final ListAdapter a) {
			return new WrapperListAdapter() {
				public ListAdapter getWrappedAdapter() { return a; }
				public int getCount() { return a.getCount(); }
				public Object getItem(int position) { return a.getItem(position); }
				public long getItemId(int position) { return a.getItemId(position); }
				public boolean hasStableIds() { return a.hasStableIds(); }
				public int getItemViewType(int position) { return a.getItemViewType(position); }
				public int getViewTypeCount() { return a.getViewTypeCount(); }
				public boolean isEmpty() { return a.isEmpty(); }
				public boolean areAllItemsEnabled() { return a.areAllItemsEnabled(); }
				public boolean isEnabled(int position) { return a.isEnabled(position); }
				public void registerDataSetObserver(DataSetObserver o) { a.registerDataSetObserver(o); }
				public void unregisterDataSetObserver(DataSetObserver o) { a.unregisterDataSetObserver(o); }

				public View getView(int position, View convertView, ViewGroup parent) {
					Row r = (Row) convertView;
					View content = a.getView(position, r == null ? null : r.getChildAt(0), parent);
					if (r == null || r.getChildAt(0) != content) {
						r = new Row(list.getContext(), content);
					}
					if (r == open) {
						open = null;
					}
					r.scrollTo(0, 0);
					r.position = position;
					if (r.menu.getChildCount() == 0 && creator != null) {
						build(r);
					}
					return r;
				}
			};
		}

		private void build(final Row r) {
			creator.create(r.swipeMenu);
			for (int i = 0; i < r.swipeMenu.items.size(); i++) {
				SwipeMenuItem item = r.swipeMenu.items.get(i);
				ImageView button = new ImageView(list.getContext());
				button.setBackgroundDrawable(item.background);
				button.setImageResource(item.icon);
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(v -> {
					close();
					if (listener != null) {
						listener.onMenuItemClick(r.position, r.swipeMenu, index);
					}
				});
				r.menu.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/** A row: the adapter's view at full width, its menu laid out just past the right edge. */
	static class Row extends ViewGroup {
		final LinearLayout menu;
		final SwipeMenu swipeMenu = new SwipeMenu();
		int position;

		Row(Context context, View content) {
			super(context);
			menu = new LinearLayout(context);
			addView(content);
			addView(menu);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int width = MeasureSpec.getSize(widthSpec);
			View content = getChildAt(0);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightSpec, 0, lp.height));
			int height = content.getMeasuredHeight();
			menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			getChildAt(0).layout(0, 0, r - l, b - t);
			menu.layout(r - l, 0, r - l + menu.getMeasuredWidth(), b - t);
		}
	}
}
