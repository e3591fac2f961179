/*
 * Displays one bid's product details to a buyer. onCreate reads the bid's identifiers from the
 * intent, builds the views, and requests the bid details; when BidId is positive it also requests
 * the bid history. The detail response is parsed into bean and handed to mHandler, which calls
 * SetData on the main thread to fill an auto-scrolling image pager, dot indicators, labels, price
 * and address. ImageHandler drives the auto-scroll every MSG_DELAY ms and tracks the current page.
 * Confirming the deal opens InvoiceActivity for a result, and any return from it closes this
 * screen.
 */
package com.dalrator.activity.buyer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.adapter.BidHistoryAdapter;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.BidHistoryBean;
import com.dalrator.bean.BidderDetailBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.HttpUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.SpeedControlScroller;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import com.easemob.chatui.activity.ChatActivity;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidderProductDetailsActivity extends Activity {
	private ViewPager detail_pager;
	private LinearLayout indicator_group;// 中间的红色色点颜色标示
	/**
	 * Dot indicators, one per picture URL rather than one per pager page, so with two pictures
	 * there are two dots for four pages.
	 */
	private ImageView[] imagview;
	private ImageViewpagerAdapter adapter;
	/**
	 * Pager pages built in SetData; with exactly two pictures each picture gets two pages.
	 */
	private List<ImageView> advPics;
	private String[] screenshorts;
	private int num;
	private String title;
	private long bidder;
	private String bidderNickname;
	private boolean BiddingInfo;
	private TextView tv_label1_detail;
	private TextView tv_label2_detail;
	private TextView tv_label3_detail;
	private TextView tv_label4_detail;
	private TextView details,// 产品描述
			latest_price, // 最新价格
			detail_category;// 类型
	private TextView detail_address;
	private Button confirm_deal;
	private BidderDetailBean bean;
	private boolean isBIddingInfo;
	private Long purchaseId;
	private ImageView image;
	/**
	 * Picture URLs shown in the pager, with the video thumbnail at index 0 when one exists; also
	 * passed whole to BigImgActivity.
	 */
	private ArrayList<String> picShowUrlList;
	private LinearLayout layout_bid;
	private NormalDialog mDialog;
	private BitmapUtils bitmapUtils;
	private static final int REQUEST_FINISH = 1;
	private long BidId;
	private int[] img = { R.drawable.bitmap_default,
			R.drawable.bitmap_default, R.drawable.bitmap_default,
			R.drawable.bitmap_default };

	/**
	 * Auto-scroll handler; it holds the activity only weakly, so queued messages do nothing once
	 * the activity is gone.
	 */
	private ImageHandler handler = new ImageHandler(
			new WeakReference<BidderProductDetailsActivity>(this));
	
	private ActionbarDetail actionbarDetail;

	private ListView lv_history;
	private LinearLayout ll_history;
	/**
	 * Number of history entries from the last successful history response; the checkbox uses it to
	 * size the list when expanded.
	 */
	private int historySize;
	/**
	 * Measured height of one history row in pixels, set in initView and multiplied by a row count
	 * to size lv_history.
	 */
	private int height;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			SetData();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bidder_products_detail);
		// Created before requestBidInfo, whose onStart shows the loading dialog through it.
		mDialog = new NormalDialog(this);
		isBIddingInfo = getIntent()
				.getBooleanExtra("isBIddingInfo", false);
		BiddingInfo = getIntent().getBooleanExtra("BiddingInfo", false);
		BidId = getIntent().getLongExtra("BidId", 0);
		purchaseId = getIntent().getLongExtra("purchaseId", 0);
		title = getIntent().getStringExtra("title");
		// Missing extras fall back to false, 0, 1 or null; a BidId of 0 skips the history request
		// below.
		num = getIntent().getIntExtra("num", 1);
		bidder = getIntent().getLongExtra("bidder", 0);
		bidderNickname = getIntent().getStringExtra("username");
		bitmapUtils=BitmapHelp.getBitmapUtils(getApplicationContext());
		// Set before SetData runs so that every pager image shows the same placeholder while
		// loading and after a failed load.
		bitmapUtils.configDefaultLoadingImage(R.drawable.bitmap_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bitmap_default);

		ll_history = (LinearLayout)findViewById(R.id.ll_bidhistory);
		lv_history = (ListView)findViewById(R.id.lv_bidhistory);
		// Views must be bound before either request, because both callbacks write into them.
		initView();
		requestBidInfo();
		if (BidId > 0)
			requestBIdHistory(BidId);
	}

	@SuppressLint("InflateParams")
	private void initView() {

		// 获取单个item的高度
		View view = getLayoutInflater().inflate(R.layout.item_bidhistory, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		height = view.getMeasuredHeight();

		layout_bid = (LinearLayout) findViewById(R.id.layout_bid);
		// Either flag hides the bid action bar; BiddingInfo also hides the action bar's right
		// button.
		if (isBIddingInfo) {
			layout_bid.setVisibility(View.GONE);
		}
		confirm_deal = (Button) findViewById(R.id.confirm_deal);
		detail_pager = (ViewPager) findViewById(R.id.detail_pager);
		detail_category = (TextView) findViewById(R.id.detail_category);
		indicator_group = (LinearLayout) findViewById(R.id.indicator_group);
		tv_label1_detail = (TextView) findViewById(R.id.tv_label1_detail);
		tv_label2_detail = (TextView) findViewById(R.id.tv_label2_detail);
		tv_label3_detail = (TextView) findViewById(R.id.tv_label3_detail);
		tv_label4_detail = (TextView) findViewById(R.id.tv_label4_detail);
		details = (TextView) findViewById(R.id.details);
		detail_address = (TextView) findViewById(R.id.detail_address);
		latest_price = (TextView) findViewById(R.id.latest_price);
		
		actionbarDetail =(ActionbarDetail) this.findViewById(R.id.bidder_products_actionbarDetail);
		actionbarDetail.setTitleText(title);
		

		if (BiddingInfo) {
			layout_bid.setVisibility(View.GONE);
			actionbarDetail.setRightVisibility(false);
		}else{
			actionbarDetail.setOnRightClick(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens a chat with the bidder, passing the bid and the first screenshot (null
					// until SetData has run or when there are none), then closes this screen.
					startActivity(new Intent(BidderProductDetailsActivity.this,
							ChatActivity.class)
							.putExtra("userId", bidder + "")
							.putExtra("username", bidderNickname)
							.putExtra("pic_url", screenshorts != null && screenshorts.length > 0 ? screenshorts[0] : null)
							.putExtra("title", title).putExtra("bid", bean)
							.putExtra("num", num)
							.putExtra("isshow_details", true)
							.putExtra("BidId", BidId));
					finish();
				}
				
			});
		}
		CheckBox bider_cb_hint = (CheckBox) findViewById(R.id.bider_cb_hint);
		// Expands or collapses the history list. Checked gives height times historySize, unchecked
		// caps it at three rows; for example, with 5 entries and 60 px rows it switches between
		// 300 px and 180 px. Nothing changes while height is 3 or less.
		bider_cb_hint.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (height > 3) {
						lv_history.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height
										* historySize));
					}

				} else {
					if (height > 3)
						lv_history.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								height * 3));

				}
			}
		});

	}

	@SuppressWarnings("deprecation")
	public void requestBidInfo() {
		// Fetches the details for BidId. onStart shows the loading dialog, and both onSuccess and
		// onFailure dismiss it.
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://api.market.example/app-web/purchases/#/bidInfo", BidId + "",
						null), new BaseRequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("连接ing");
						mDialog.showLoadingdlg("正在获取数据...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						System.out.println("进度：" + current + "/" + total);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("result:" + responseInfo.result);
						String result = responseInfo.result;
						Gson gson = new Gson();
						// Gson fills bean from the whole response body before the dialog is
						// dismissed and SetData is triggered through mHandler.
						bean = gson.fromJson(result, BidderDetailBean.class);
						mDialog.dismissLoadingdlg();
						mHandler.sendEmptyMessage(0);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						mDialog.dismissLoadingdlg();
						System.out.println("失败,msg：" + msg + ",error:"
								+ error.getExceptionMessage());
					}

				});
	}

	protected void SetData() {
		// Requires bean to be set, so it is only reached through mHandler after a successful
		// detail response.
		screenshorts = bean.getScreenshorts();

		picShowUrlList = new ArrayList<String>();
		for (int i = 0; i < screenshorts.length; i++) {
			picShowUrlList.add(screenshorts[i]);
		}
		// A video thumbnail goes in front of the screenshots, so picture 0 is the video preview
		// whenever the bean has a thumbnail.
		if (bean.getVideoThumbnail() != null) {
			picShowUrlList.add(0, bean.getVideoThumbnail());
		}

		advPics = new ArrayList<ImageView>();
		// 只有两张图片时每张建两页，使当前页左右两边都有图
		for (int k = 0, n = picShowUrlList.size(); k < (n == 2 ? 4 : n); k++) {
			int i = k % n;
			final ImageView image = new ImageView(this);
			// The tag stores the picture index, not the page index, so duplicated pages open the
			// same picture in BigImgActivity.
			image.setTag(i);
			image.setScaleType(ScaleType.CENTER_CROP);
			advPics.add(image);

			// When the bean has a video, page 0 loads its image through an explicit callback and,
			// when tapped, plays the video instead of opening the image viewer.
			if (i == 0 && bean.getVideo() != null) {
				bitmapUtils.display(image, picShowUrlList.get(i),new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						((ImageView)container).setImageBitmap(bitmap);
						
					}

					@Override
					public void onLoadFailed(View container, String uri,Drawable drawable) {
					}

				});
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								BidderProductDetailsActivity.this,
								ShowVideoActivity.class);
						intent.putExtra(
								"localpath",
								BaseConst.LOCAL_VIDEO_PATH + BidId + ".mp4");
						intent.putExtra("remotepath", bean.getVideo());
						startActivity(intent);

					}
				});
			} else {
				bitmapUtils.display(image, picShowUrlList.get(i));
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								BidderProductDetailsActivity.this,
								BigImgActivity.class);
						intent.putExtra("good_img_posion", ((Integer) image.getTag()).intValue());
						intent.putStringArrayListExtra("img_list",
								picShowUrlList);
						startActivity(intent);
					}
				});
			}
		}
		imagview = new ImageView[picShowUrlList.size()];
		// Cleared first so that building the dots again does not append a second set.
		indicator_group.removeAllViews();
		for (int i = 0; i < imagview.length; i++) {
			image = new ImageView(this);
			image.setLayoutParams(new LayoutParams(100, 30));
			image.setPadding(20, 0, 20, 0);
			image.setScaleType(ScaleType.CENTER);
			imagview[i] = image;
			if (i == 0) {
				imagview[i].setImageResource(R.drawable.icon_imagview_selector);
			} else {
				imagview[i]
						.setImageResource(R.drawable.icon_imagview_unselector);
			}
			indicator_group.addView(image);
		}

		// The adapter keeps the advPics list itself, and it repeats those pages endlessly when
		// there are at least two.
		adapter = new ImageViewpagerAdapter(advPics);
		detail_pager.setAdapter(adapter);
		// 修改viewpager滚动的速度
		initViewPagerScroll(detail_pager);

		detail_pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Tells ImageHandler the newly selected page, including ones reached by a manual
				// swipe, so the next auto-scroll step continues from there.
				handler.sendMessage(Message.obtain(handler,
						ImageHandler.MSG_PAGE_CHANGED, position, 0));

				// Every dot is first marked selected, then all except position % dot count are
				// reset; for example, page 5 with 2 dots selects dot 1.
				for (int i = 0; i < imagview.length; i++) {
					imagview[i].setImageResource(R.drawable.icon_imagview_selector);
					if (position % imagview.length != i) {
						imagview[i]
								.setImageResource(R.drawable.icon_imagview_unselector);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging pauses the auto-scroll and becoming idle restarts it; ImageHandler
				// drops any pending update on every message, so only one timer chain runs.
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE: // 什么都没做
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
							ImageHandler.MSG_DELAY);
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:// 开始滑动
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				default:
					break;
				}
			}
		});
		// 发送消息开始轮播
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
				ImageHandler.MSG_DELAY);

		// Opens the invoice screen for a result with the bid and its identifiers; onActivityResult
		// closes this screen when it returns.
		confirm_deal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BidderProductDetailsActivity.this,
						InvoiceActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("bid", bean);
				intent.putExtra("num", num);
				intent.putExtra("purchaseId", purchaseId);
				intent.putExtra("pic_url", screenshorts.length > 0 ? screenshorts[0] : null);
				intent.putExtra("bidder", bidder);
				intent.putExtra("username", bidderNickname);
				intent.putExtra("BidId", BidId);
				startActivityForResult(intent, REQUEST_FINISH);
			}
		});

		// For 1 to 4 labels, exactly as many label views are made visible and filled, in order;
		// any other count leaves all four views as the layout defines them.
		String[] labels = bean.getLabels();
		int length = labels.length;
		if (length == 1) {
			tv_label1_detail.setVisibility(View.VISIBLE);
			tv_label1_detail.setText(bean.getLabels()[0]);
		} else if (length == 2) {
			tv_label1_detail.setVisibility(View.VISIBLE);
			tv_label2_detail.setVisibility(View.VISIBLE);
			tv_label1_detail.setText(bean.getLabels()[0]);
			tv_label2_detail.setText(bean.getLabels()[1]);
		} else if (length == 3) {
			tv_label1_detail.setVisibility(View.VISIBLE);
			tv_label2_detail.setVisibility(View.VISIBLE);
			tv_label3_detail.setVisibility(View.VISIBLE);
			tv_label1_detail.setText(bean.getLabels()[0]);
			tv_label2_detail.setText(bean.getLabels()[1]);
			tv_label3_detail.setText(bean.getLabels()[2]);
		} else if (length == 4) {
			tv_label1_detail.setVisibility(View.VISIBLE);
			tv_label2_detail.setVisibility(View.VISIBLE);
			tv_label3_detail.setVisibility(View.VISIBLE);
			tv_label4_detail.setVisibility(View.VISIBLE);
			tv_label1_detail.setText(bean.getLabels()[0]);
			tv_label2_detail.setText(bean.getLabels()[1]);
			tv_label3_detail.setText(bean.getLabels()[2]);
			tv_label4_detail.setText(bean.getLabels()[3]);
		}
		details.setText(bean.getDetail());
		latest_price.setText(bean.getPrice() + "元");
		// The address line is province, city and county joined without separators.
		if (bean.getAddress() != null && !bean.getAddress().equals("null")) {
			detail_address.setText(bean.getAddress().getProvince()
					+ bean.getAddress().getCity()
					+ bean.getAddress().getCounty());
		}

		detail_category.setText(bean.getCategory());


	}

	public class ImageViewpagerAdapter extends PagerAdapter {

		private List<ImageView> views = null;

		/**
		 * Keeps the caller's list as the backing pages.
		 */
		public ImageViewpagerAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// With 0 or 1 page the real count is returned; otherwise the count is
			// Integer.MAX_VALUE so the pager can keep moving forward as if it were endless.
			if (views.size() <= 1) {
				return views.size();
			}

			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Maps a virtual position to a real page, for example position 7 with 3 pages gives
			// page 1; a negative remainder is shifted back into range.
			int realPosition = position % views.size();
			realPosition = realPosition < 0 ? realPosition + views.size()
					: realPosition;

			View view = views.get(realPosition);
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			((ViewGroup) container).addView(view);

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the invoice screen, whatever its result code, closes this screen.
		switch (requestCode) {
		case REQUEST_FINISH:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * DESC:BIdHistory
	 */
	@SuppressWarnings("deprecation")
	private void requestBIdHistory(long bidId) {
		// The history section is shown before the request runs, so it stays visible even if the
		// request fails or returns nothing.
		ll_history.setVisibility(View.VISIBLE);
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://api.market.example/app-web/bids/#/history", bidId + "", null),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String result = responseInfo.result;
						Log.e("BIdHistory", result);
						List<BidHistoryBean> bidHistoryBeans = new ArrayList<BidHistoryBean>();
						BidHistoryBean bidHistoryBean = null;
						Gson gson = new Gson();
						try {
							// The body is read as a JSON array and each element is mapped to a
							// BidHistoryBean with Gson; malformed JSON is caught and leaves the
							// list unchanged.
							JSONArray array = new JSONArray(result);
							for (int i = 0; i < array.length(); i++) {
								bidHistoryBean = gson.fromJson(
										array.getString(i), BidHistoryBean.class);
								bidHistoryBeans.add(bidHistoryBean);
							}

							// Stored before the empty check, so a later checkbox toggle uses the
							// newest count even when it is 0.
							historySize = bidHistoryBeans.size();

							if (bidHistoryBeans != null
									&& bidHistoryBeans.size() > 0) {
								BidHistoryAdapter historyAdapter = new BidHistoryAdapter(
										getApplicationContext(),
										bidHistoryBeans);
								// Collapsed height is one row per entry, up to three rows; for
								// example, 2 entries at 60 px give 120 px and 7 entries give 180
								// px.
								if (historySize > 3) {
									lv_history.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											height * 3));
								} else {
									lv_history.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											height * historySize));
								}
								lv_history.setAdapter(historyAdapter);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);

					}
				});

	}

	/**
	 * 获取最新买家报价
	 */
	@SuppressWarnings("deprecation")
	public void requestLatestPrice() {

		// Requests the latest price for purchaseId and parses the latestPrice field into
		// result_price, which falls back to 0 when that field cannot be read.
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://api.market.example/app-web/purchases/#/latestPrice", purchaseId
						+ "", null),
				new BaseRequestCallBack<String>() {
					private double result_price;

					@Override
					public void onStart() {
						System.out.println("连接ing");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						System.out.println("进度：" + current + "/" + total);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("result:" + responseInfo.result);
						try {
							result_price = new JSONObject(responseInfo.result).getDouble("latestPrice");

						} catch (JSONException e) {
							result_price = 0;
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						System.out.println("失败,msg：" + msg + ",error:"
								+ error.getExceptionMessage());
					}

				});
	}

	/**
	 *@discription 使用handler自动轮播viewpager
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
		 * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
		 * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
		 * 则应该播放的是第一页，如果继续按照原来的第二页播放，则讲继续跳转到第三页去了。
		 */
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 2000;

		// 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<BidderProductDetailsActivity> weakReference;
		/**
		 * Virtual pager position. It starts at 0 like the pager, each update step moves it forward
		 * by one, and MSG_PAGE_CHANGED overwrites it.
		 */
		private int currentItem = 0;

		protected ImageHandler(WeakReference<BidderProductDetailsActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity has been collected are dropped.
			BidderProductDetailsActivity activity = weakReference.get();
			if (activity == null) {
				// Activity已经回收，无需再处理UI了
				return;
			}
			// 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				// Removing any pending update before handling a message keeps a single delayed
				// update queued; MSG_KEEP_SILENT relies on this to stop the chain.
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				currentItem++;
				// Moves to the next virtual page, and then the next step is queued MSG_DELAY ms
				// later.
				activity.detail_pager.setCurrentItem(currentItem);
				// 准备下次播放
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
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
	 *@discription 设置ViewPager切换速度
	 */
	private void initViewPagerScroll(ViewPager viewPager) {
		try {
			// Uses reflection to replace the pager's private mScroller field with a
			// SpeedControlScroller, which changes how long page transitions take. If the field
			// cannot be found or set, the exception is ignored and the default scroller stays in
			// place.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			SpeedControlScroller mSpeedControlScroller = new SpeedControlScroller(
					viewPager.getContext());
			mScroller.set(viewPager, mSpeedControlScroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}
}
