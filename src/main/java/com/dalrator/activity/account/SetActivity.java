/*
 * Shows the settings screen with a version label, and opens a different activity for each settings
 * row. The logout button opens ExitDialog; confirming it fires a logout request and then, without
 * waiting for a reply, clears stored session values, caches, the avatar file and the push service
 * before opening LoginActivity. calls asks for confirmation through CallDialog and then dials the
 * number from a string resource.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.DialogImpl;
import com.dalrator.manager.CacheManager;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.adapter.ReceiptAddressAdapter;
import com.dalrator.views.ExitDialog;
import com.dalrator.views.dialog.CallDialog;
import com.dalrator.views.dialog.ReminderWindow;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 *
 * 设置界面
 * 
 *
 */
public class SetActivity extends Activity implements View.OnClickListener {
	private SharePreferenceUtil sp;
	private ImageView iv_log;
	private RelativeLayout problem_layout, advice_layout, about_layout;
	private RelativeLayout update, rl_news;
	private TextView tv_ver;
	private ImageLoader imageLoader;
	private ExitDialog exitDialog;// 清除记录或退出登录对话框
	private ReminderWindow callDialog;// 拨打电话
	private DisplayImageOptions options;
	private int userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		sp = SharePreferenceUtil.getInstance();
		userType = sp.getValue("user_type", 0);
		imageLoader = ImageLoader.getInstance();
		// Images with an empty URI show icon_user, and loaded images are cached on disk.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.icon_user).build();
		init_clickviews();
		exitDialog = new ExitDialog(this);
		callDialog = new ReminderWindow(this);
	}

	private void init_clickviews() {
		iv_log = (ImageView) findViewById(R.id.iv_log);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		rl_news = (RelativeLayout) findViewById(R.id.rl_news);
		update = (RelativeLayout) findViewById(R.id.update);
		problem_layout = (RelativeLayout) findViewById(R.id.problem_layout);
		advice_layout = (RelativeLayout) findViewById(R.id.advice_layout);
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		rl_news.setOnClickListener(this);
		problem_layout.setOnClickListener(this);
		advice_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		update.setOnClickListener(this);
        Button btn_logout = (Button) findViewById(R.id.set_btn_logout);
        btn_logout.setOnClickListener(this);
		// Any failure from getVersionName is only printed, so the label keeps its layout text.
		try {
			tv_ver.setText("版本:" + getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userType==1) {  // 根据用户类型显示不同logo
			iv_log.setImageResource(R.drawable.logo_y);
		}else {
			iv_log.setImageResource(R.drawable.logo);
		}
	}

	/**
	 * 得到程序版本名称
	 * 
	 * @return String
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// getPackageInfo throws NameNotFoundException for an unknown package; here it queries this
		// app's own package.
		return packInfo.versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_news:
			startActivity(new Intent(SetActivity.this,
					NewsRemindSetActivity.class));
			break;
		case R.id.set_btn_logout:
			// Confirming runs requestLogout first, but that call is asynchronous, so logout clears
			// local state at once and does not depend on the server reply.
			exitDialog.showExitDialog(new DialogImpl() {

				@Override
				public boolean determine(Object obj) {
					requestLogout();
					logout();
					return false;
				}

				@Override
				public boolean cancel(Object obj) {
					return false;
				}
			});
			break;
			
		case R.id.problem_layout:
			startActivity(new Intent(this, SettingProblemActivity.class));
			break;

		case R.id.advice_layout:
			startActivity(new Intent(this, SettingAdviceActivity.class));
			break;
		case R.id.update:
			startActivity(new Intent(SetActivity.this, UpdateActivity.class));
			break;
		case R.id.about_layout:
			startActivity(new Intent(this, SettingAboutActivity.class));
			break;

		}
	}

	/**
	 * Each account key is overwritten with an empty string rather than removed. The steps run in
	 * this order: clear preferences, clear saved addresses, delete the avatar file, destroy the
	 * cache, stop push, log out of BaseApp, reset its credentials, then show the toast and open
	 * the login screen.
	 */
	private void logout() {
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		final Intent intent = new Intent(SetActivity.this, LoginActivity.class);
		sp.setValue("Authorization", "");
		sp.setValue("userid", "");
		sp.setValue("nickname", "");
		sp.setValue("avatar", "");
		sp.setValue("HXusername", "");
		sp.setValue("HXpasswd", "");
		sp.setValue("serch_history", "");
		ReceiptAddressAdapter.clearReceiving();
		File file = new File(BaseConst.USERICON);
		// The cached avatar is deleted only if it exists, so logging out twice does not fail here.
		if (file.exists()) {
			file.delete();
		}
		CacheManager.destroy();
		PushManager.getInstance().stopService(this.getApplicationContext());
		// Called from a click handler already on the UI thread, runOnUiThread runs the block
		// immediately instead of queueing it.
		runOnUiThread(new Runnable() {
			public void run() {
				// 调用退出登录方法
				BaseApp.getInstance().logout(null);
			}
		});
		BaseApp.getInstance().setUserName("");
		BaseApp.getInstance().setPassword("");
		ToastUtil.showToast(getApplicationContext(), "退出成功");
		startActivity(intent);

		// The event is posted after the login screen is started, so subscribers can close other
		// screens while this one finishes.
		EventBus.getDefault().post(new FinsihEvent("退出到登录界面"));
		finish();
	}

	private void requestLogout() {
		// Both callbacks only delegate to BaseRequestCallBack; the result does not affect the
		// local logout.
		HttpUtil.getInstance().GetRequest("https://pay.shop.example/app-web/logout",
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
					}
				});
	}

	/**
	 * The public signature with a single View parameter matches Android's layout onClick handler
	 * form.
	 */
	public void calls(View view) {
		CallDialog dialog = new CallDialog(this);
		dialog.showLabelDialog(new DialogImpl() {

			@Override
			public boolean determine(Object obj) {
				// ACTION_CALL places the call directly instead of opening the dialer, and needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ getResources().getString(R.string.callnumber)));
				startActivity(intent);
				return false;
			}

			@Override
			public boolean cancel(Object obj) {
				return false;
			}
		});

	}

}
