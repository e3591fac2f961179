/*
 * Signs a user in through a chain of asynchronous steps, each started from the success callback of
 * the step before it. onClick checks the input, doLogin posts the credentials, and its success
 * posts a message to the handler, which calls PostHXMembers to fetch chat credentials; that
 * success calls loginHXGroup, which logs into the Easemob chat server, opens the buyer or seller
 * home screen, calls NoticeState and finishes. The token field carries the response's
 * Authorization header through these steps and is saved to preferences only after chat login
 * succeeds. The loading dialog opened in doLogin is closed by the failure callbacks and after chat
 * login. userType, read from preferences, picks the logo, the Client-Type header and the
 * destination screen.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatui.utils.CommonUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_return;
	private TextView login_return, tv_register, tv_forgetpwd;
	private EditText et_user, et_pwd;
	private Button btn1;
	private TextView tv_wait;
	private ImageView login_img;
	/**
	 * Both flags come from intent extras and only change which toast onCreate shows and whether
	 * the previous session is logged out.
	 */
	private boolean conflict;
	private boolean Unauth;
	private NormalDialog pDialog;

	private String userString, passwdString;
	private String name;

	private SharePreferenceUtil prefs;
	/**
	 * Authorization header from the login response, sent by downAvatar and PostHXMembers and
	 * written to the "Authorization" preference once chat login succeeds.
	 */
	private String token;
	private LinearLayout logo_back;
	/**
	 * In the branches here 1 selects the buyer logo and BuyerActivity and any other value the
	 * seller ones, while the request headers send SELLER for 0 and BUYER for anything else.
	 */
	private int userType;

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main
	 * looper; handleMessage ignores the message contents and always runs PostHXMembers.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			PostHXMembers();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		EventBus.getDefault().register(this);
		prefs = SharePreferenceUtil.getInstance();
		// Clears the stored token so that it stays empty until loginHXGroup saves a new one after
		// the whole login chain succeeds.
		prefs.setValue("Authorization", "");
		// 定义消失dialog
		pDialog = new NormalDialog(this);
		conflict = getIntent().getBooleanExtra("conflict", false);
		Unauth = getIntent().getBooleanExtra("Unauth", false);
		name = getIntent().getStringExtra("name");
		clearOldData();
		// 未传入用户名时使用上次保存的用户名
		if (TextUtils.isEmpty(name)) {
			name = prefs.getValue("name", "");
		}
		// onCreate already runs on the UI thread, so runOnUiThread runs the logout at once; the
		// saved chat credentials in BaseApp are then blanked.
		if (conflict) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BaseApp.getInstance().logout(null);
				}
			});
			BaseApp.getInstance().setUserName("");
			BaseApp.getInstance().setPassword("");
			Toast.makeText(this, "当前用户在其他地方已经登录,请重新登录！", Toast.LENGTH_LONG)
					.show();
		}
		if (Unauth) {
			Toast.makeText(this, "Token已经过期,请重新登录！", Toast.LENGTH_LONG).show();
		}
		// Must be read before init_clickviews, which chooses the logo and background from it.
		userType = prefs.getValue("user_type", 0);
		init_clickviews();
	}

	/**
	 * Nickname and avatar are refilled by doLogin's success callback; search history stays empty.
	 */
	private void clearOldData() {
		prefs.setValue("serch_history", "");
		prefs.setValue("nickname", "");
		prefs.setValue("avatar", "");
	}

	private void init_clickviews() {
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		login_return = (TextView) findViewById(R.id.login_return);
		tv_register = (TextView) findViewById(R.id.tv_register);
		et_user = (EditText) findViewById(R.id.et_user);
		logo_back = (LinearLayout) findViewById(R.id.logo_back);
		// Prefills the name from the intent extra or, failing that, the last saved "name"
		// preference.
		if (!TextUtils.isEmpty(name)) {
			et_user.setText(name);
		}
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn1 = (Button) findViewById(R.id.btn1);
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
		ll_return.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		btn1.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);
		login_return.setOnClickListener(this);
		tv_wait = (TextView) findViewById(R.id.login_tv_wait);
		tv_wait.setVisibility(View.GONE);

		login_img = (ImageView) findViewById(R.id.login_img);
		if (userType == 1) {
			login_img.setImageResource(R.drawable.logo_y);
			logo_back.setBackgroundResource(R.drawable.login_backg_y);
		} else {

			login_img.setImageResource(R.drawable.logo);
			logo_back.setBackgroundResource(R.drawable.login_backg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return:
			finish();
			break;
		case R.id.login_return:
			finish();
			break;
		case R.id.tv_register:
			Intent intent = new Intent(this, RegisterPhoneActivity.class);
			startActivity(intent);

			break;
		case R.id.btn1:
			userString = et_user.getText().toString().trim();
			passwdString = et_pwd.getText().toString().trim();
			// Both fields are trimmed first, so a password of only spaces counts as empty; doLogin
			// runs only when both are non-empty, and each other combination gets its own toast.
			if (TextUtils.isEmpty(userString) && !TextUtils.isEmpty(passwdString)) {
				ToastUtil.showToast(getApplicationContext(), "请输入用户名");
			} else if (!TextUtils.isEmpty(userString) && TextUtils.isEmpty(passwdString)) {
				ToastUtil.showToast(getApplicationContext(), "请输入密码");
			} else if (TextUtils.isEmpty(userString) && TextUtils.isEmpty(passwdString)) {
				ToastUtil.showToast(getApplicationContext(), "请输入用户名和密码");
			} else {
				doLogin(v);
			}
			break;
		case R.id.login_tv_wait:
			startActivity(new Intent(this, SellerActivity.class));
			finish();
			break;
		case R.id.tv_forgetpwd: {
			Intent findPwdIntent = new Intent();
			findPwdIntent.setClass(this, ChangePwdActivity.class);
			// pwd_type 1 is passed for ChangePwdActivity to read.
			findPwdIntent.putExtra("pwd_type", 1);
			startActivity(findPwdIntent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 *
	 * @param view
	 */
	public void doLogin(View view) {
		// The dialog stays up across all later steps until a failure path or loginHXGroup closes
		// it.
		pDialog.showLoadingdlg(getString(R.string.Is_landing));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", userString);
			jsonObject.put("password", passwdString);

			HttpUtil.getInstance().PostRequest("https://api.example/web/login", jsonObject,
					new BaseRequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							LogUtils.e("doLogin", responseInfo.result);
							String userId = JsonUtil.getJsonString("id", result);
							String avatar = JsonUtil.getJsonString("avatar", result);
							String nickname = JsonUtil.getJsonString("nickname", result);
							String name = JsonUtil.getJsonString("username", result);

							// The token comes from the response header, not the JSON body, and is
							// kept in the field for the following requests.
							token = responseInfo.getFirstHeader("Authorization").getValue();
							prefs.setValue("userid", userId);
							prefs.setValue("nickname", nickname);
							prefs.setValue("avatar", avatar);
							prefs.setValue("name", name);
							prefs.setValue("password", passwdString);
							// Hands the chat credential request to the handler so it starts from
							// the main looper rather than inside this callback; the value 1 is not
							// read.
							handler.sendEmptyMessage(1);
							// 下载头像
							downAvatar(avatar, token);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							// Only this failure path of the login request closes the dialog;
							// nothing else in the chain is started.
							pDialog.dismissLoadingdlg();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when avatar is null or the literal text "null"; otherwise downloads the image
	 * to BaseConst.USERICON, and both callbacks are empty so the outcome is not acted on.
	 */
	private void downAvatar(String avatar, String token) {
		boolean netWorkState = HttpUtil.getInstance().checkNetworkState(this);
		if (!netWorkState) {
			ToastUtil.showToast("没有网络连接");
		} else {
			if (avatar == null || avatar.equals("null")) {
			} else {
				RequestParams params = new RequestParams();
				params.setHeader("Content-Type", "application/json;charset=utf-8");
				params.setHeader("Authorization", token);
				if (userType == 0) {
					params.setHeader("Client-Type", "SELLER");
				} else {
					params.setHeader("Client-Type", "BUYER");
				}
				String cid = PushManager.getInstance().getClientid(BaseApp.getAppContext());
				params.setHeader("Device", cid);
				params.setHeader("OS", "ANDROID");
				HttpUtils httpUtils = new HttpUtils();
				// 1000 * 10 sets a cache expiry of 10 000 ms, that is ten seconds.
				httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
				httpUtils.download(avatar, BaseConst.USERICON, new BaseRequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
			}
		}
	}

	/**
	 * 从服务器获取环信登录账号和密码
	 */
	public void PostHXMembers() {
		// When offline it only shows a toast, leaving the loading dialog open and not calling
		// loginHXGroup.
		boolean netWorkState = HttpUtil.getInstance().checkNetworkState(this);
		if (!netWorkState) {
			ToastUtil.showToast("没有网络连接");
		} else {
			RequestParams params = new RequestParams();
			params.setHeader("Content-Type", "application/json;charset=utf-8");
			// Uses the token saved by doLogin, so this must run after doLogin's success callback
			// has set it.
			params.setHeader("Authorization", token);
			if (userType == 0) {
				params.setHeader("Client-Type", "SELLER");
			} else {
				params.setHeader("Client-Type", "BUYER");
			}
			// Device carries the push client id for this app context.
			String cid = PushManager.getInstance().getClientid(BaseApp.getAppContext());
			params.setHeader("Device", cid);
			params.setHeader("OS", "ANDROID");
			try {
				// The StringEntity constructor declares UnsupportedEncodingException, which is why
				// this try is needed.
				params.setBodyEntity(new StringEntity("{}"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configCurrentHttpCacheExpiry(1000 * 10);

			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/web/members", params,
					new BaseRequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// 成功则获取用户登录HX 的 name和 passwd
							String username = JsonUtil.getJsonString("username", result);
							String password = JsonUtil.getJsonString("password", result);
							prefs.setValue("HXusername", username);
							prefs.setValue("HXpasswd", password);
							// The credentials are written to preferences first because
							// loginHXGroup reads them back from there.
							loginHXGroup();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							pDialog.dismissLoadingdlg();
							// runOnUiThread makes the toast show on the UI thread whichever thread
							// runs the callback.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "登录失败,请重试!", Toast.LENGTH_SHORT).show();
								}
							});

						}
					});
		}
	}

	/**
	 * Hold the chat credentials read in loginHXGroup so its anonymous callback can hand them to
	 * BaseApp.
	 */
	private String currentUsername = "", currentPassword = "";
	/**
	 * Obtained once when the activity is constructed and reused by NoticeState to apply the chat
	 * notification flag.
	 */
	private EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();

	/**
	 * Each guard below closes the dialog and returns before login: no network, then an empty chat
	 * username, then an empty chat password.
	 */
	public void loginHXGroup() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			pDialog.dismissLoadingdlg();
			return;
		}
		currentUsername = prefs.getValue("HXusername", "");
		currentPassword = prefs.getValue("HXpasswd", "");

		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			pDialog.dismissLoadingdlg();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			pDialog.dismissLoadingdlg();
			return;
		}

		System.currentTimeMillis();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Stored in BaseApp only after the chat server accepts them.
				BaseApp.getInstance().setUserName(currentUsername);
				BaseApp.getInstance().setPassword(currentPassword);

				// If loading groups or conversations throws, the dialog closes and the method
				// returns without saving the token or opening a home screen.
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					pDialog.dismissLoadingdlg();
					return;
				}

				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(BaseApp.currentUserNick.trim());
				// A failed nickname update is only logged and does not stop the login.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}

				pDialog.dismissLoadingdlg();
				// The token is persisted only at this point, after both server and chat logins
				// have succeeded.
				prefs.setValue("Authorization", token);

				// 判断是买家还是卖家
				if (userType == 1) {
					startActivity(new Intent(LoginActivity.this, BuyerActivity.class));
				} else {
					startActivity(new Intent(LoginActivity.this, SellerActivity.class));
				}
				// 获取用户设置内容
				NoticeState();
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				// The error code and message are not shown; the user only sees a generic retry
				// toast.
				pDialog.dismissLoadingdlg();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "登录失败,请重试!hx", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		// 取消事件注册
		super.onDestroy();
		// Balances the EventBus registration made in onCreate.
		EventBus.getDefault().unregister(this);
	}

	// 接收关闭页面事件
	public void onEventMainThread(FinsihEvent event) {
		// Closes the page only when the event text equals "关闭Activity" exactly; any other
		// FinsihEvent is ignored.
		if (event.getMsg().equals("关闭Activity")) {
			finish();
		}
	}

	/**
	 * Notification switches fetched by NoticeState and mirrored into preferences.
	 */
	private boolean notice_buyer, notice_seller, notice_chat;

	/**
	 * Stores the three notification flags under their JSON key names; only the private chat flag
	 * also goes to EMChatOptions and the chat SDK model.
	 */
	private void NoticeState() {
		HttpUtil.getInstance().GetRequest("https://api.example/web/setting/notice", new BaseRequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				notice_buyer = JsonUtil.getJsonBoolean("purchaseOverdueNotification", result);
				notice_seller = JsonUtil.getJsonBoolean("orderPlacedNotification", result);
				notice_chat = JsonUtil.getJsonBoolean("chatPrivatelyNotification", result);
				prefs.setValue("purchaseOverdueNotification", notice_buyer);
				prefs.setValue("orderPlacedNotification", notice_seller);
				prefs.setValue("chatPrivatelyNotification", notice_chat);
				chatOptions.setNotificationEnable(notice_chat);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgNotification(notice_chat);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// The dialog has usually been closed already by loginHXGroup, so this is a second
				// dismiss.
				pDialog.dismissLoadingdlg();

			}
		});
	}
}
