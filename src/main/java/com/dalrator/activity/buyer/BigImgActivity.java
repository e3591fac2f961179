/*
 * Full-screen image viewer that pages through a list of image URLs taken from the launching intent
 * and advances on its own. initView builds image views for the URLs, a row of indicator dots and
 * an adapter that presents the views as a nearly endless sequence, then starts the autoplay timer.
 * ImageHandler tracks the current page and moves one page on every two seconds. The pager's
 * listeners report swipes and scroll states back to the handler, so autoplay pauses while the user
 * drags and continues from the user's page. A tap on any image closes the viewer.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.utils.BitmapHelp;
import com.dalrator.views.SpeedControlScroller;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图
 */
public class BigImgActivity extends Activity {
	private ViewPager big_pager;
	private LinearLayout indicator_group;
	List<ImageView> advPics;
	List<String> imgUrlList;
	/**
	 * image is a scratch reference used while building the dots; imagview holds one indicator dot
	 * per URL.
	 */
	private ImageView image, imagview[];
	
	/**
	 * Page to open on, from the intent's good_img_posion extra, 0 if absent.
	 */
	private int item_position;
	private ImageViewpagerAdapter adapter;
	private Display display;
	private BitmapUtils bitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigimg);
		display = getWindowManager().getDefaultDisplay();
		item_position = getIntent().getIntExtra("good_img_posion", 0);
		imgUrlList = getIntent().getStringArrayListExtra("img_list");
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		initView();
	}

	private void initView() {
		big_pager = (ViewPager) findViewById(R.id.big_pager);
		indicator_group = (LinearLayout) findViewById(R.id.indicator_group);
		advPics = new ArrayList<ImageView>();
		// One page per URL, in list order. The pages are reused for every virtual position of the
		// pager; two URLs get each page twice, so that both neighbours of a page have a view.
		for (int i = 0, j = imgUrlList.size(); i < (j == 2 ? 4 : j); i++) {
			ImageView image = new ImageView(this);
			// i % j maps the extra pages made for two URLs back onto the list: pages 2 and 3 load
			// URLs 0 and 1 again.
			bitmapUtils.display(image, imgUrlList.get(i % j));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			advPics.add(image);
		}
		// One dot per URL rather than per page, so two URLs still show two dots.
		imagview = new ImageView[imgUrlList.size()];
		indicator_group.removeAllViews();
		for (int i = 0; i < imagview.length; i++) {
			image = new ImageView(this);
			// Each dot is 100 by 30 pixels, with 20 pixels of padding on each side.
			image.setLayoutParams(new ViewGroup.LayoutParams(100, 30));
			image.setPadding(20, 0, 20, 0);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imagview[i] = image;
			if (i == item_position) {
				imagview[i].setImageResource(R.drawable.icon_imagview_selector);
			} else {
				imagview[i]
						.setImageResource(R.drawable.icon_imagview_unselector);
			}
			indicator_group.addView(imagview[i]);
		}
		adapter = new ImageViewpagerAdapter(advPics);
		big_pager.setAdapter(adapter);
		// The pager and the handler start on the same page, so the first autoplay step moves
		// exactly one page on from it.
		big_pager.setCurrentItem(item_position);
		handler.currentItem = item_position;
		initViewPagerScroll(big_pager);
		big_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				// Idle restarts autoplay after MSG_DELAY. Dragging stops autoplay, because every
				// handled message clears the pending update.
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					handler.sendEmptyMessageDelayed(
							ImageHandler.MSG_UPDATE_IMAGE,
							ImageHandler.MSG_DELAY);
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				default:
					break;
				}
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			// The dot index is the page position modulo the URL count: with three URLs page 7
			// lights dot 1, and with two URLs page 3 lights dot 1, the URL that page shows.
			public void onPageSelected(int position) {
				handler.sendMessage(Message.obtain(handler,
						ImageHandler.MSG_PAGE_CHANGED, position, 0));
				for (int i = 0; i < imagview.length; i++) {
					imagview[i].setImageResource(R.drawable.icon_imagview_selector);
					if (position % imagview.length != i) {
						imagview[i].setImageResource(R.drawable.icon_imagview_unselector);
					}
				}
			}
		});
		// First autoplay tick, two seconds after the viewer opens.
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
	}
	
	/**
	 * Uses reflection to replace the pager's private mScroller field with a SpeedControlScroller,
	 * which changes the page-change animation; if the field is missing or cannot be set, the
	 * exception is ignored and the pager keeps its own scroller.
	 */
	private void initViewPagerScroll(ViewPager mViewPager) {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			SpeedControlScroller scroller = new SpeedControlScroller(mViewPager.getContext());
			mScroller.set(mViewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Created as a field initializer, so it exists before onCreate runs; it holds the activity
	 * only weakly and drops messages once the activity is gone.
	 */
	private ImageHandler handler = new ImageHandler(new WeakReference<BigImgActivity>(this));
	private static class ImageHandler extends Handler {

		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final int MSG_KEEP_SILENT = 2;

		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 2000L;

		/**
		 * Tracks the page to advance from. It starts at the page the viewer opened on and is
		 * replaced by every MSG_PAGE_CHANGED, so user swipes resync it.
		 */
		private int currentItem = 0;

		private WeakReference<BigImgActivity> weakReference;

		protected ImageHandler(WeakReference<BigImgActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BigImgActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// Moves one page on: with currentItem at 5, the pager goes to 6 and the next tick
				// is queued.
				currentItem++;
				activity.big_pager.setCurrentItem(currentItem);
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				break;
			case MSG_BREAK_SILENT:
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}
	}

	public class ImageViewpagerAdapter extends PagerAdapter {

		private List<ImageView> views = null;

		public ImageViewpagerAdapter(List<ImageView> views) {
			this.views = views;
		}

		/**
		 * Left empty so page views stay attached; instantiateItem detaches a view from its current
		 * parent before adding it again.
		 */
		public void destroyItem(View container, int position, Object object) {
		}

		public void finishUpdate(View container) {
		}

		/**
		 * A single image gives one page; otherwise Integer.MAX_VALUE pages let the user keep
		 * swiping forward, while instantiateItem folds each position back onto the list.
		 */
		public int getCount() {
			return (views.size() == 1) ? 1 : Integer.MAX_VALUE;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(View container, int position) {
			// Maps a virtual position onto the view list, so with four views position 9 uses view
			// 1; the sign check keeps the index in range if the remainder is negative.
			int index = position % views.size();
			if (index < 0) {
				index += views.size();
			}
			View view = views.get(index);
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			((ViewGroup) container).addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BigImgActivity.this.finish();
				}
			});
			return view;
		}
	}
}
