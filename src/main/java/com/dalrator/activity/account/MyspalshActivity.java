/*
 * A launch screen that sends the user on to the right first activity and, meanwhile, warms several
 * local caches. On a first launch it shows a swipeable guide whose last page has a button leading
 * to LoginActivity. On later launches it fades in a static image and, after a delayed handler
 * message, picks BuyerActivity, SellerActivity or LoginActivity from the stored token and user
 * type. Alongside this, onCreate starts the chat login, a category download, a city-list load and
 * a location client. Results from these land in the shared SharePreferenceUtil store or in files
 * under BaseConst paths, where later screens read them.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationData;
import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.AddressListBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.CommonUtil;
import com.dalrator.utils.FileSUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.easemob.chatui.utils.LoginHXUtil;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lives only until the delayed message fires or the guide button is pressed; either path calls
 * finish(), so the back stack holds just the next screen.
 */
public class MyspalshActivity extends Activity {
	private AdvAdapter adapter;
	private ArrayList<View> advPics;
	private LinearLayout ll_splash_main;
	private Context context;
	private SharePreferenceUtil sp;
	private ViewPager pager;
	private PreferencesCookieStore preferencesCookieStore;
	/**
	 * Cleared by the first non-null location callback, so only that first fix is ever stored, even
	 * though the client keeps reporting every second.
	 */
	boolean isFirstLoc = true;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient = null;
	private boolean PlaceFlag = false;
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		SDKInitializer.initialize(context);
		setContentView(R.layout.activity_splash);
		sp = SharePreferenceUtil.getInstance();
		isFirstIn = sp.getValue("isFirstIn", true);
		// The user type is written as buyer before initviews and loadMainActivity read it back.
		sp.setValue("user_type", 1);
		initviews();
		LoginHXUtil.loginHX();
		requestCategories();
		getCityList();
	}

	private void initviews() {
		ImageView iv_slogin = (ImageView) findViewById(R.id.iv_slogin);
		ll_splash_main = (LinearLayout) findViewById(R.id.ll_splash_main);
		pager = (ViewPager) findViewById(R.id.splash_pager);
		// The flag is read and cleared here, so the guide pager appears only once per install; a
		// later launch takes the else branch.
		if (sp.getValue("isFirstIn", true)) {
			pager.setVisibility(View.VISIBLE);
			iv_slogin.setVisibility(View.GONE);
			sp.setValue("isFirstIn", false);
			// Only the first-launch path registers push here; the timed path does it in
			// loadMainActivity instead.
			InitGetui();
			if (sp.getValue("user_type", 1) == 1) {
				intBuyerPager();		
			} else {
				intSellerPager();
			}
		} else {
			pager.setVisibility(View.GONE);
			iv_slogin.setVisibility(View.VISIBLE);
			if (sp.getValue("user_type", 1) == 1) {
				iv_slogin.setImageResource(R.drawable.s_er_y);
			} else {
				iv_slogin.setImageResource(R.drawable.s_er);
			}
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(2000);
			ll_splash_main.startAnimation(aa);
			// The 2000 ms fade finishes before this 2500 ms message, so the image is fully shown
			// for about half a second before the jump.
			handler.sendEmptyMessageDelayed(1, 2500);
		}
		/* *******************定位********************************/
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms; the client keeps running until onDestroy stops it.
		option.setScanSpan(1000);
		option.setPriority(2);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Any message sent here triggers the jump, whatever its what value; only what = 1 is ever sent
	 * or removed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadMainActivity();
		};
	};

	/**
	 * 判断是买家或者卖家，跳转到相应主页面
	 */
	private void loadMainActivity() {
		String token = sp.getValue("Authorization", null);
		Intent intent;
		// The literal string "null" counts as logged out, as well as null or empty. For example, a
		// stored token "null" leads to LoginActivity.
		if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
			if (sp.getValue("user_type", 1) == 1) {
				intent = new Intent(this, BuyerActivity.class);
			} else {
				intent = new Intent(this, SellerActivity.class);
			}
			// Only a logged-in user has notice settings fetched; the request is async, and its
			// callback writes to the shared preference store after this activity has finished.
			NoticeState();
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		InitGetui();
		startActivity(intent);
		finish();
	}

	/**
	 * 获取推送通知状态
	 */
	private void NoticeState() {
		HttpUtil.getInstance().GetRequest("https://pay.example/biniu-web/setting/notice", new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				boolean notice_buyer = JsonUtil.getJsonBoolean("purchaseOverdueNotification", result);
				boolean notice_seller = JsonUtil.getJsonBoolean("orderPlacedNotification", result);
				boolean notice_chat = JsonUtil.getJsonBoolean("chatPrivatelyNotification", result);
				sp.setValue("purchaseOverdueNotification", notice_buyer);
				sp.setValue("orderPlacedNotification", notice_seller);
				sp.setValue("chatPrivatelyNotification", notice_chat);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}

	/**
	 * 获取商品类目
	 */
	private void requestCategories() {
		// The cache directory is created before the request so that later code writing under it
		// has a folder to use.
		if (!new File(BaseConst.CachePATH).exists()) {
			new File(BaseConst.CachePATH).mkdirs();
		}
		HttpUtil.getInstance().GetRequest("https://pay.example/biniu-web/categories", new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any response is logged, but the category list is kept only through the check
				// below.
				System.out.println("result:" + responseInfo.result);
				// Only a body that reads as a category list is saved; any other is dropped.
				if (JsonUtil.getCategories(responseInfo.result) != null) {
					sp.setValue("Categories", responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
			}
		});
	}

	/**
	 * 初始化个推
	 */
	private void InitGetui() {
		// 注册PushService
		PushManager.getInstance().initialize(getApplicationContext());
		// 推送CID （个推为用户分配的该设备唯一标识）
		String cid = PushManager.getInstance().getClientid(BaseApp.getAppContext());
		Log.e("cid", "cid: " + cid);
		sp.setValue("sp_cid", cid);
	}

	public void getCityList() {
		// A city list saved by an earlier GetAddressList call is reused; only a missing file
		// causes a download here.
		File file = new File(BaseConst.BeeNiuCITY_PATH + "citylist.json");
		if (!file.exists()) {
			GetAddressList();
		} else {
			try {
				InputStream inputStream = new FileInputStream(file);
				String citylist = FileSUtil.getString(inputStream);
				Gson gson = new Gson();
				// The parsed bean is discarded, so parsing serves only to detect a corrupt file.
				AddressListBean bean = gson.fromJson(citylist, AddressListBean.class);
			} catch (Exception e) {
				// A file that fails to read or parse is replaced by downloading the list again.
				GetAddressList();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped first so no callback writes coordinates after the
		// activity is gone.
		mLocClient.stop();
		// Removing the pending message keeps a destroyed splash from starting the next activity
		// 2.5 s later.
		handler.removeMessages(1);
		super.onDestroy();
	}

	public void GetAddressList() {
		/* 判断网络 */
		if (!HttpUtil.getInstance().checkNetworkState(this)) {
			ToastUtil.showToast("没有网络连接");
			return;
		} else {
			HttpUtil http = HttpUtil.getInstance();
			http.GetRequest("https://pay.example/biniu-web/districts/list", new BaseRequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					Gson gson = new Gson();
					System.out.println("result:" + responseInfo.result);
					// The raw body is written as citylist.json, the file getCityList reads on
					// later launches.
					FileSUtil.writeTxtToFile(result, BaseConst.BeeNiuCITY_PATH, "citylist.json");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the user cannot leave the splash or guide; every other key falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				if (isFirstLoc) {
					isFirstLoc = false;
					/* 设置经纬度 */
					double longitude = location.getLongitude();// 经度
					double latitude = location.getLatitude();// 纬度
					// A longitude equal to Double.MIN_VALUE is treated as a failed fix. The user
					// is warned, and no coordinates are stored.
					if (longitude == Double.MIN_VALUE) {
						ToastUtil.showToast("定位失败,在进行一些操作的时候会有问题！");
					} else {
						// Coordinates are stored as strings, for example 116.4 becomes "116.4".
						sp.setValue("Mylongitude", longitude + "");
						sp.setValue("Mylatitude", latitude + "");
					}
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void intBuyerPager() {
		advPics = new ArrayList<View>();
		ImageView img1 = new ImageView(this);
		img1.setBackgroundResource(R.drawable.splash_buyer01);
		advPics.add(img1);
		ImageView img2 = new ImageView(this);
		img2.setBackgroundResource(R.drawable.splash_buyer02);
		advPics.add(img2);
		Button splash_butter = new Button(this);
		splash_butter.setBackgroundResource(R.drawable.splash_buyer03_butter);
		
		RelativeLayout img_layout = new RelativeLayout(this);
		img_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		img_layout.setBackgroundResource(R.drawable.splash_buyer03);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// -------------界面Button或者图片的margin-------------------/
		params.setMargins(0, 0, 0, CommonUtil.dip2px(getApplicationContext(), 70));
		img_layout.addView(splash_butter, params);
		advPics.add(img_layout);
		adapter = new AdvAdapter(advPics);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// The button appears only on the third page, so the guide cannot be left until the user
		// swipes to the end.
		splash_butter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyspalshActivity.this, LoginActivity.class);
				startActivity(intent);
				MyspalshActivity.this.finish();
			}
		});
	}
	private void intSellerPager() {
		advPics = new ArrayList<View>();
		ImageView img1 = new ImageView(this);
		img1.setBackgroundResource(R.drawable.splash_seller01);
		advPics.add(img1);
		ImageView img2 = new ImageView(this);
		img2.setBackgroundResource(R.drawable.splash_seller02);
		advPics.add(img2);
		Button splash_seller_butter = new Button(this);
		splash_seller_butter.setBackgroundResource(R.drawable.splash_seller03_butter);
		
		RelativeLayout img_layout = new RelativeLayout(this);
		img_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		img_layout.setBackgroundResource(R.drawable.splash_seller03);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// -------------界面Button或者图片的margin-------------------/
		params.setMargins(0, 0, 0, CommonUtil.dip2px(getApplicationContext(), 70));
		img_layout.addView(splash_seller_butter, params);
		advPics.add(img_layout);
		adapter = new AdvAdapter(advPics);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		splash_seller_butter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyspalshActivity.this, LoginActivity.class);
				startActivity(intent);
				MyspalshActivity.this.finish();
			}
		});
	}

	/**
	 * Serves a fixed list of prebuilt page views; each page object is the view itself.
	 */
	private final class AdvAdapter extends PagerAdapter {

		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the very view it added.
			return view == object;
		}

		/**
		 * Removes the view at that position; the view stays in the list, so paging back re-adds
		 * the same instance.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inserted at index 0 of the container, and the same view is returned as
			// the page key.
			container.addView(views.get(position), 0);
			return views.get(position);
		}
	}
}
