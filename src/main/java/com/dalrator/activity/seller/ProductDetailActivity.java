/*
 * Shows one product's details for the seller. onCreate reads a title and id from the intent,
 * requests the product, parses the JSON into a ProductBean and hands it to setData, which fills
 * the title, image pager, labels, description, address and category. The pager holds the
 * thumbnails, with the video thumbnail first when the product has a video. The adapter reports an
 * endless page count and maps positions back by modulo, while ImageHandler advances the pager
 * every 2000 ms, pausing while the user drags. An EventProduct with opt 2 reloads the screen with
 * the edited product, and deleting posts opt 1 and closes the screen.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.activity.buyer.BigImgActivity;
import com.dalrator.activity.buyer.ShowVideoActivity;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.ProductBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.SpeedControlScroller;
import com.dalrator.views.dialog.ReminderWindow;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.EventProduct;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductDetailActivity extends Activity implements View.OnClickListener{

	private ImageViewpagerAdapter adapter;
	private TextView detail_category;
	private ViewPager detail_pager;
	private TextView tv_label1_detail,tv_label2_detail,tv_label3_detail,tv_label4_detail;
	private LinearLayout indicator_group;
	private ImageView[] imagview;
	/**
	 * Holds the activity only weakly, so delayed messages still queued do not keep a finished
	 * screen alive; the handler uses the looper of the thread that constructs the activity.
	 */
	private ImageHandler handler = new ImageHandler(new WeakReference<ProductDetailActivity>(this));
	private TextView details;
	private ImageView image;
	private TextView detail_address;
	private String title;
	private ActionbarDetail actionbarDetail;
	private ReminderWindow dialog;
	private TextView tv_del,tv_modify;
	/**
	 * Read from the intent, 0 when absent; used in the info and delete requests and in the local
	 * video file name.
	 */
	private long id;
	private BitmapUtils bitmapUtils;
	private ProgressDialog loading;
	private ProductBean product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_products_detail);
		// Registered before the request so edits posted from other screens are received while this
		// one is open; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		id = intent.getLongExtra("id", 0);
		
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		//设置图片加载过程中的临时图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_good_defult);
		//设置图片加载失败后的默认图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_good_defult);
		
		loading = new ProgressDialog(this);
		// The delete dialog is built once here and reused each time the delete button is tapped.
		createDeleteDialog();
		findViews();
		// Must come after findViews, because setData writes into the views that findViews binds.
		requestProductInfo();
	}
	
	/**
	 * EventBus delivers this on the main thread; only opt 2 is handled here, and the product's
	 * name replaces the title passed in the intent.
	 */
	public void onEventMainThread(EventProduct event){
		if(event.opt == 2){
			ProductBean prod = event.product;
			if(prod != null){
				title = prod.getName();
				this.product = prod;
				setData();
			}
		}
	}

	private void createDeleteDialog() {
		dialog = new ReminderWindow(this);
		dialog.setReminderTitle(getString(R.string.delete_hint));
		dialog.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is only started here; its callback shows the toast, posts the event
				// and finishes once the server answers.
				requestDelete();
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
		// Ends the auto-play loop, which would otherwise keep moving this screen's pager.
		handler.removeCallbacksAndMessages(null);
	}

	private void requestProductInfo() {
		loading.show();
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/store-web/products/#/info", id+"", null), new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading.dismiss();
				String result = responseInfo.result;
				LogUtils.e("productInfo", result);
				Gson gson = new Gson();
				// Both create calls must run before setData, which reads getAddress() and
				// getVideo() from the parsed bean.
				product = gson.fromJson(result, ProductBean.class);
				product.createAddressGson();
				product.createVideo();
				setData();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				loading.dismiss();
				// The loading dialog is closed but nothing is shown, so the screen stays empty.
				LogUtils.e("productInfo", "failure: "+msg.toString());
			}
		});
	}

	
	/**
	 * 删除商品
	 */
	protected void requestDelete() {
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/store-web/products/#/delete", id+"", null), new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.e("productDelete", result);
				ToastUtil.showToast("删除成功！");
				// opt 1 tells subscribers this product was deleted; the screen then closes itself.
				EventProduct event = new EventProduct();
				event.opt = 1;
				event.product = product;
				EventBus.getDefault().post(event);
				finish();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}

	/**
	 * 显示商品详情
	 */
	private void setData() {
		actionbarDetail.setTitleText(title);
		setPicture();
		setLabels();
		details.setText(product.getDetail());
		// The four parts are joined with no separator, so province "A", city "B", county "C" and
		// street "D" show as "ABCD".
		String full_address = product.getAddress().getProvince()
				+ product.getAddress().getCity()
				+ product.getAddress().getCounty()
				+ product.getAddress().getStreet();
		detail_address.setText(full_address);
		detail_category.setText(product.getCategory());
	}

	private void setPicture() {
		String[] thumbs = product.getThumbnails();
		// Copied into an ArrayList because Arrays.asList is fixed-size and the video thumbnail may
		// be inserted at the front.
		final ArrayList<String> picShowUrlList = new ArrayList<String>(Arrays.asList(thumbs));
		if(null != product.getVideo()){
			String video_thumbnail = product.getVideo().getThumbnail();
			// With a video, every thumbnail moves up by one: 3 thumbnails plus a video give 4
			// pages, and page 0 plays the video.
			picShowUrlList.add(0, video_thumbnail);
		}
		List<ImageView> advPics = new ArrayList<ImageView>();
		for (int i = 0; i < picShowUrlList.size(); i++) {
			ImageView view = new ImageView(ProductDetailActivity.this);
			// The tag is the index into picShowUrlList, so with a video the first photo has tag 1;
			// it becomes BigImgActivity's start position.
			view.setTag(i);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(i ==0 && null != product.getVideo()){
				bitmapUtils.display(view, picShowUrlList.get(i),new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						ImageView imageView = (ImageView) container;
						imageView.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
					}

				});
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductDetailActivity.this, ShowVideoActivity.class);
						// The local path comes from the id, so id 42 gives LOCAL_VIDEO_PATH +
						// "42.mp4"; the remote video address is passed alongside it.
						intent.putExtra("localpath", BaseConst.LOCAL_VIDEO_PATH+id+".mp4");
						intent.putExtra("remotepath", product.getVideo().getVideo());
						startActivity(intent);
					}
				});
			}else{
				bitmapUtils.display(view, picShowUrlList.get(i));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(ProductDetailActivity.this, BigImgActivity.class);
						intent.putExtra("good_img_posion", (Integer) view.getTag());
						intent.putStringArrayListExtra("img_list", picShowUrlList);
						startActivity(intent);

					}
				});
			}
			
			advPics.add(view);
		}

		// One indicator dot per page, with the first one drawn as selected.
		imagview = new ImageView[advPics.size()];
		// Cleared first because setData runs again on each edit event, and dots would otherwise be
		// added twice.
		indicator_group.removeAllViews();
		for (int i = 0; i < imagview.length; i++) {
			image = new ImageView(this);
			// Size and padding are raw pixels, not density-scaled units.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(100, 30);
			image.setLayoutParams(layoutParams);
			image.setPadding(20, 0, 20, 0);
			imagview[i] = image;
			if (i == 0) {
				imagview[i].setImageResource(R.drawable.icon_imagview_selector);
			} else {
				imagview[i].setImageResource(R.drawable.icon_imagview_unselector);
			}
			indicator_group.addView(image);
		}

		adapter = new ImageViewpagerAdapter(advPics);
		detail_pager.setAdapter(adapter);
		
		initViewPagerScroll(detail_pager);
		
		detail_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Passes the landed page to the handler so auto-advance continues from where the
				// user swiped.
				handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
				for (int j = 0; j < imagview.length; j++) {
					imagview[j].setImageResource(R.drawable.icon_imagview_selector);
					// The pager position is virtual, so it is reduced by modulo: with 4 pictures,
					// position 9 selects dot 1.
					if (!(position % imagview.length == j)) {
						imagview[j].setImageResource(R.drawable.icon_imagview_unselector);
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING: // 手势滑动中
					// Any handled message first drops the pending advance, so this message alone
					// stops the loop until the pager is idle again.
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				case ViewPager.SCROLL_STATE_SETTLING: // 界面切换中
					break;
				case ViewPager.SCROLL_STATE_IDLE: // 滑动结束，即切换完毕或者加载完毕端点
					// Restarts auto-advance 2000 ms after a swipe or an automatic scroll settles.
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
					break;
				}
			}
		});

		// Starts the first auto-advance 2000 ms after the data is shown.
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
	}

	private void setLabels() {
		// Only 1 to 4 labels are shown. All four are hidden first, as the layout has them, so a
		// product shown again with fewer labels keeps none of the old ones.
		tv_label1_detail.setVisibility(View.GONE);
		tv_label2_detail.setVisibility(View.GONE);
		tv_label3_detail.setVisibility(View.GONE);
		tv_label4_detail.setVisibility(View.GONE);
		// Zero labels or more than four match no branch, so all four label views stay hidden.
		int length = product.getLabels().length;
		if (length == 1) {
			tv_label1_detail.setVisibility(View.VISIBLE);
			tv_label1_detail.setText(product.getLabels()[0]);
		} else if (length == 2) {
			tv_label1_detail.setVisibility(View.VISIBLE);
			tv_label2_detail.setVisibility(View.VISIBLE);
			tv_label1_detail.setText(product.getLabels()[0]);
			tv_label2_detail.setText(product.getLabels()[1]);
		} else if (length == 3) {
			tv_label1_detail.setVisibility(View.VISIBLE);
			tv_label2_detail.setVisibility(View.VISIBLE);
			tv_label3_detail.setVisibility(View.VISIBLE);
			tv_label1_detail.setText(product.getLabels()[0]);
			tv_label2_detail.setText(product.getLabels()[1]);
			tv_label3_detail.setText(product.getLabels()[2]);
		} else if (length == 4) {
			tv_label1_detail.setVisibility(View.VISIBLE);
			tv_label2_detail.setVisibility(View.VISIBLE);
			tv_label3_detail.setVisibility(View.VISIBLE);
			tv_label4_detail.setVisibility(View.VISIBLE);
			tv_label1_detail.setText(product.getLabels()[0]);
			tv_label2_detail.setText(product.getLabels()[1]);
			tv_label3_detail.setText(product.getLabels()[2]);
			tv_label4_detail.setText(product.getLabels()[3]);
		}
	}
	
	/**
	 * 设置图片切换速度
	 * 
	 * @param mViewPager
	 */
	private void initViewPagerScroll(ViewPager mViewPager) {
		try {
			// Swaps ViewPager's private mScroller for a SpeedControlScroller by reflection; any
			// failure is swallowed and the default scroller stays.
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
	 * 绑定控件
	 */
	private void findViews() {
		detail_pager = (ViewPager) findViewById(R.id.detail_pager);
		detail_category = (TextView) findViewById(R.id.detail_category);
		indicator_group = (LinearLayout) findViewById(R.id.indicator_group);
		tv_label1_detail = (TextView) findViewById(R.id.tv_label1_detail);
		tv_label2_detail = (TextView) findViewById(R.id.tv_label2_detail);
		tv_label3_detail = (TextView) findViewById(R.id.tv_label3_detail);
		tv_label4_detail = (TextView) findViewById(R.id.tv_label4_detail);
		details = (TextView) findViewById(R.id.details);
		detail_address = (TextView) findViewById(R.id.detail_address);
		actionbarDetail = (ActionbarDetail) findViewById(R.id.bidder_products_actionbarDetail);
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_modify = (TextView) findViewById(R.id.tv_modify);
		tv_del.setOnClickListener(this);
		tv_modify.setOnClickListener(this);
	}

	/**
	 * Runs the auto-advance loop: each MSG_UPDATE_IMAGE moves the pager one page and schedules the
	 * next one, while the other messages pause it, resume it or resync the page counter.
	 */
	private static class ImageHandler extends Handler {

		/**
		 * 请求更新显示的View。
		 */
		protected static final int MSG_UPDATE_IMAGE = 1;
		/**
		 * 请求暂停轮播。
		 */
		protected static final int MSG_KEEP_SILENT = 2;
		/**
		 * 请求恢复轮播。
		 */
		protected static final int MSG_BREAK_SILENT = 3;
		/**
		 * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
		 * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
		 */
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 2000;

		// 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<ProductDetailActivity> weakReference;
		/**
		 * Virtual pager position, not a picture index; it only grows under auto-advance and is
		 * reset from MSG_PAGE_CHANGED.
		 */
		private int currentItem = 0;

		protected ImageHandler(WeakReference<ProductDetailActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProductDetailActivity activity = weakReference.get();
			if (activity == null) {
				// Activity已经回收，无需再处理UI了
				return;
			}
			// 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				// Every message, of any type, cancels the pending tick; only MSG_UPDATE_IMAGE and
				// MSG_BREAK_SILENT schedule a new one, which is how MSG_KEEP_SILENT pauses by
				// doing nothing.
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// For example, from item 3 the pager moves to 4; the onPageSelected that follows
				// sends MSG_PAGE_CHANGED with 4, keeping both counters equal.
				currentItem++;
				activity.detail_pager.setCurrentItem(currentItem);
				// 准备下次播放
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Serves the shared ImageView list to the pager; positions past the list size wrap around to
	 * the start.
	 */
	public class ImageViewpagerAdapter extends PagerAdapter {
		private List<ImageView> views = null;

		/**
		 * 初始化数据源, 即View数组
		 * 
		 * @param views
		 */
		public ImageViewpagerAdapter(List<ImageView> views) {
			this.views = views;
		}

		/**
		 * 不移除控件，避免非第一次滑动时出现空白
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		/**
		 * 返回view的数量, 如果是多于1张的ViewPager滑动到末尾的时候,会看到切到第一张的效果
		 */
		@Override
		public int getCount() {
			// No picture gives no page and a single picture exactly one, so there is no wrap-around
			// and nothing to cycle.
			if (views.size() <= 1) {
				return views.size();
			}
			// With two or more pictures the pager can keep scrolling forward, since
			// instantiateItem maps each position back onto the list.
			return Integer.MAX_VALUE;
		}

		/**
		 * 将当前position位置的控件加入到view上面去,并返回这个控件的引用
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			// Maps a virtual position to a picture: with 3 views, position 7 gives index 1; a
			// negative remainder is shifted back into range.
			final int index = position % views.size();
			ImageView imageView = views.get(index < 0 ? index + views.size() : index);
			// One ImageView serves many positions, and destroyItem never removes it, so it is
			// detached from its old parent first; a view can have only one parent.
			ViewParent vp = imageView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}
			((ViewGroup) container).addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_del:
			dialog.show();
			break;
		case R.id.tv_modify:
			Intent intent = new Intent(this, AddGoodActivity.class);
			Bundle bundle = new Bundle();
			// The currently loaded product is handed to the edit screen as a Parcelable.
			bundle.putParcelable("product", product);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
