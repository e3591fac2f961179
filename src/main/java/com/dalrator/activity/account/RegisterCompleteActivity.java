/*
 * Finishes a new account's sign-up by logging in with the mobile number and password passed in the
 * Intent, then optionally uploading an avatar before opening the buyer or seller home screen.
 * onCreate starts a chain: doLogin posts the credentials and keeps the returned Authorization
 * header in token; a Handler message then runs PostHXMembers, which fetches chat credentials;
 * loginHXGroup then signs in to the chat server. Only after that chat login succeeds is the token
 * written to preferences, where uploadImage reads it back. The avatar is picked through
 * onActivityResult and cached on disk until the "next" button uploads it.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.FileUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatui.utils.CommonUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen shows the new account's ID and a tappable logo, styled by the stored user_type: 1
 * gets the buyer look, any other value gets the default look.
 */
public class RegisterCompleteActivity extends Activity implements
		View.OnClickListener {
	private Button complete_next;
	private ImageView register_img;
	private TextView complete_id;
	private ProgressDialog progressDialog;
	
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread and runs
	 * PostHXMembers there; the message's what value is ignored, so any message starts the members
	 * request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			PostHXMembers();
		};
	};
	private SharePreferenceUtil sp;
	private PreferencesCookieStore preferencesCookieStore;
	/**
	 * Filled only by a successful doLogin; onClick treats an empty token as "not logged in yet"
	 * and ignores the next button.
	 */
	private String token;
	/**
	 * Defaults to 0 when the Intent has no "ID" extra, and the screen then shows "0".
	 */
	private int ID;
	private String name;
	private TextView tv_wait;
	private String userString;
	private String passwdString;
	private LinearLayout logo_back;
	/**
	 * Read once in onCreate; it picks the Client-Type header (0 is SELLER, anything else BUYER)
	 * and, separately, the home screen (1 is BuyerActivity, anything else SellerActivity).
	 */
	private int userType;

	/**
	 * The login request is only queued here and answers later; the progress dialog stays up until
	 * a login failure or the end of loginHXGroup. If there is no network, doLogin just shows a
	 * toast, the dialog stays open and token stays null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registercomplete);
		ID = getIntent().getIntExtra("ID", 0);
		userString=getIntent().getStringExtra("mobile");
		passwdString=getIntent().getStringExtra("password");
		sp = SharePreferenceUtil.getInstance();
		userType = sp.getValue("user_type", 0);
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登陆...");
		progressDialog.show();
		doLogin();
		initView();
	}

	private void initView() {
		complete_next = (Button) findViewById(R.id.complete_next);
		register_img = (ImageView) findViewById(R.id.register_img);
		logo_back=(LinearLayout) findViewById(R.id.logo_back);
		// userType 1 selects the buyer logo and background; 0 or any other value falls to the
		// default pair.
		if (userType == 1) {
			register_img.setImageResource(R.drawable.logo_y);
			logo_back.setBackgroundResource(R.drawable.login_backg_y);
		} else {
			register_img.setImageResource(R.drawable.logo);
			logo_back.setBackgroundResource(R.drawable.login_backg);
		}
		complete_id = (TextView) findViewById(R.id.complete_id);
		complete_id.setText(ID + "");
		complete_next.setOnClickListener(this);
		register_img.setOnClickListener(this);
	}

	/**
	 * Handles the photo picker started in onClick with request code 4; it only reacts when the
	 * picker returns result code 49 with a bitmap in the "data" extra.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册选取头像后返回
		if (requestCode == 4 && resultCode == 49) {
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				// The rounded bitmap is first saved as tmp.jpg in the image cache, then compressed
				// into USERICON_CACHE, which is the file uploadImage later looks for.
				bitmap = BitmapHelp.toRoundBitmap(bitmap);
				BitmapHelp.saveBitmapToFile(this, BaseConst.IMAGE_CACHE,
						"tmp.jpg", bitmap);
				BitmapHelp.compressPicture(BaseConst.IMAGE_CACHE + "tmp.jpg",
						BaseConst.USERICON_CACHE);
				register_img.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Writes the bitmap as PNG to USERICON, creating the cache directory first; PNG is lossless,
	 * so the quality value 100 has no effect. If the file cannot be opened it returns without
	 * writing.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		if (!new File(BaseConst.CachePATH).exists()) {
			new File(BaseConst.CachePATH).mkdirs();
		}
		File f = new File(BaseConst.USERICON);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/*
	 * 执行上传头像功能
	 */
	private void uploadImage() {
		// Uploads the cached avatar if one was picked, otherwise goes straight to the home screen;
		// without a network connection it only shows a toast and the user stays here.
		if (!HttpUtil.getInstance().checkNetworkState(this)) {
			ToastUtil.showToast("没有网络连接");
		} else {
			preferencesCookieStore = new PreferencesCookieStore(this);
			RequestParams params = new RequestParams();
			File myFile = new File(BaseConst.USERICON_CACHE);
			if(myFile.exists()){
				params.addBodyParameter("avatar", myFile, "image/jpg");
				// This token is the copy loginHXGroup stores in preferences, not the token field;
				// when it is empty or the text "null", the request goes out without an
				// Authorization header.
				String token = SharePreferenceUtil.getInstance().getValue(
						"Authorization", null);
				if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
					params.setHeader("Authorization", token);
				}
				if(userType==0){
					params.setHeader("Client-Type", "SELLER");
				}else{
					params.setHeader("Client-Type", "BUYER");
				}
				// The push client ID is sent as the Device header; doLogin and PostHXMembers send
				// the same header set.
				String cid = PushManager.getInstance().getClientid(
						BaseApp.getAppContext());
				params.setHeader("Device", cid);
				params.setHeader("OS", "ANDROID");
				HttpUtils http = new HttpUtils();
				http.configCookieStore(preferencesCookieStore);
				http.send(HttpRequest.HttpMethod.POST,
						"https://pay.example/biniu-web/avatar/upload", params,
						new BaseRequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								LogUtils.e("uploadImage", "onStart");
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								// Logs progress as a fraction of the total, e.g. current 512 of
								// total 2048 logs 0.25.
								LogUtils.e(
										"uploadImage",
										"onLoading"
												+ (double) current
												/ total);

							}

							public void onSuccess(ResponseInfo<String> info) {
								String result = info.result;
								LogUtils.e("uploadImage", result);
								String reasonPhrase = info.reasonPhrase;
								int statusCode = info.statusCode;
								Header[] mHeaders = info.getAllHeaders();
								StringBuilder builder = new StringBuilder();
								for (int i = 0; i < mHeaders.length; i++) {
									builder.append(mHeaders[i].getName())
											.append(":")
											.append(mHeaders[i].getValue());
								}
								// The uploaded cache file is copied to USERICON before being
								// deleted, so the local avatar matches what the server received.
								FileUtil.copyFile(BaseConst.USERICON_CACHE,
										BaseConst.USERICON);
								LogUtils.e("uploadImageAddHeaders",
										builder.toString());
								myFile.delete();
								if(userType==1){
									startActivity(new Intent(RegisterCompleteActivity.this,BuyerActivity.class));
								}else{
									startActivity(new Intent(RegisterCompleteActivity.this,SellerActivity.class));
								}
								finish();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A failed upload deletes the cached avatar and only logs; the
								// user stays on this screen and must pick a photo again before
								// retrying.
								super.onFailure(error, msg);
								int code = error.getExceptionCode();
								myFile.delete();
								LogUtils.e(
										"uploadImage",
										"failure: " + msg.toString() + " code; "
												+ code + " detial:"
												+ error.getExceptionMessage());
							}
						});
			}else{
				// With no avatar chosen, the next button skips the upload and opens the home
				// screen for the user type.
				if(userType==1){
					startActivity(new Intent(this,BuyerActivity.class));
				}else{
					startActivity(new Intent(this,SellerActivity.class));
				}
				finish();
			}
			
		}
	}

	/**
	 * Posts the username and password as a UTF-8 JSON body; on success the Authorization response
	 * header becomes token and the profile fields go into preferences.
	 */
	public void doLogin() {
		if (!HttpUtil.getInstance().checkNetworkState(this)) {
			ToastUtil.showToast("没有网络连接");
		} else {
			/**
			 * 封装json数据
			 */
			JSONObject jsonObject = new JSONObject();
			try {
				// If put throws, the exception is only printed and the request is still sent with
				// whatever fields were added.
				jsonObject.put("username", userString);
				jsonObject.put("password", passwdString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams params = new RequestParams();
			try {
				params.setHeader("Content-Type", "application/json;charset=utf-8");
				if(userType==0){
					params.setHeader("Client-Type", "SELLER");
				}else{
					params.setHeader("Client-Type", "BUYER");
				}
				String cid = PushManager.getInstance().getClientid(BaseApp.getAppContext());
				params.setHeader("Device", cid);
				params.setHeader("OS", "ANDROID");
				// The entity is built with an explicit UTF-8 charset so non-ASCII passwords are
				// encoded to match the Content-Type header.
				StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
				params.setBodyEntity(entity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(10*1000);
			http.send(HttpRequest.HttpMethod.POST, "https://pay.example/biniu-web/login", params,
					new BaseRequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Header[] mHeaders = responseInfo.getAllHeaders();
							StringBuilder builder=new StringBuilder();
							for (int i = 0; i < mHeaders.length; i++) {
								builder.append(mHeaders[i].getName()).append(":").append(mHeaders[i].getValue());
							}
							LogUtils.e("logHeaders", builder.toString());
							LogUtils.e("logresult", responseInfo.result);
							String result = responseInfo.result;
							// id, avatar and nickname are pulled from the JSON body by key and
							// stored as strings under userid, avatar and nickname.
							String userId = JsonUtil.getJsonString(
									"id", result);
							String avatar = JsonUtil.getJsonString(
									"avatar", result);
							String nickname = JsonUtil.getJsonString(
									"nickname", result);
							// If the response has no Authorization header, getFirstHeader returns
							// null and this line throws before anything is saved.
							token=responseInfo.getFirstHeader("Authorization").getValue();
							sp.setValue("userid", userId);
							sp.setValue("nickname", nickname);
							sp.setValue("avatar", avatar);
							sp.setValue("name",
									userString);
							sp.setValue("password",
									passwdString);
							// Hands off to the Handler instead of calling PostHXMembers directly,
							// so the next request starts from the main thread.
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "登录失败,请重试!", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * Asks the server for this account's chat credentials using the login token, stores them in
	 * preferences and then calls loginHXGroup.
	 */
	public void PostHXMembers() {
		if (!HttpUtil.getInstance().checkNetworkState(this)) {
			ToastUtil.showToast("没有网络连接");
		} else {
			RequestParams params = new RequestParams();
			params.setHeader("Content-Type", "application/json;charset=utf-8");
			params.setHeader("Authorization", token);
			if(userType==0){
				params.setHeader("Client-Type", "SELLER");
			}else{
				params.setHeader("Client-Type", "BUYER");
			}
			String cid = PushManager.getInstance().getClientid(BaseApp.getAppContext());
			params.setHeader("Device", cid);
			params.setHeader("OS", "ANDROID");
			try {
				// The GET request is given an empty JSON object as its body entity.
				params.setBodyEntity(new StringEntity("{}"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(10 * 1000);
			http.send(HttpRequest.HttpMethod.GET,
					"https://pay.example/biniu-web/members", params,
					new BaseRequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							String username = JsonUtil.getJsonString("username",
									result);
							String password = JsonUtil.getJsonString("password",
									result);
							// Saved under HXusername and HXpasswd because loginHXGroup reads them
							// back from preferences rather than taking parameters.
							sp.setValue("HXusername", username);
							sp.setValue("HXpasswd", password);
							loginHXGroup();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							progressDialog.cancel();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"登录失败,请重试!", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
		}
	}
	private String currentUsername="";
	private String currentPassword="";
	/**
	 * Signs in to the chat server with the credentials that PostHXMembers saved; a missing
	 * network, username or password shows a toast and returns, leaving the progress dialog open.
	 */
	public void loginHXGroup(){
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		currentUsername=sp.getValue("HXusername", "");
		currentPassword=sp.getValue("HXpasswd", "");
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 调用sdk登陆方法登陆聊天服务器
		final long start = System.currentTimeMillis();
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				
				// Sets the app-wide user name and password before the local groups and
				// conversations are loaded.
				BaseApp.getInstance().setUserName(currentUsername);
				BaseApp.getInstance().setPassword(currentPassword);
				
				// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
				// ** manually load all local groups and
				// conversations in case we are auto login
				try {
					// 加载本地所有的群
					EMGroupManager.getInstance().loadAllGroups();
					// 加载本地所有会话
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e1) {
					// If loading local groups or conversations throws, the method returns here, so
					// the nickname update, dialog dismissal and token save are all skipped.
					e1.printStackTrace();
					return;
				}
				
				
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(BaseApp.currentUserNick.trim());
				// A failed nickname update is only logged and does not stop the login.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				
				if (progressDialog != null)
					progressDialog.dismiss();
				// Stores the token only now, which is the point where uploadImage can start
				// sending the Authorization header.
				sp.setValue("Authorization", token);
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
				if (progressDialog != null)
					progressDialog.dismiss();
				// The chat SDK's error callback does not run the toast directly, so it is posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "登录失败,请重试!hx", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	/**
	 * The logo opens the photo album in single-select mode with request code 4; the next button
	 * works only once doLogin has set token and a network is present.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_img:
			Intent intent = new Intent();
			intent.setClass(this, CustomphotoAilumActivity.class);
			intent.putExtra("isSimpleSelect", true);
			intent.putExtra("photo_type", 1);
			startActivityForResult(intent, 4);
			break;
		case R.id.complete_next:
			if (HttpUtil.getInstance().checkNetworkState(getApplicationContext()) && !TextUtils.isEmpty(token)) {
				uploadImage();
			}
			break;
		default:
			break;
		}
	}
	 /**
	  * Back always opens the home screen for the user type and finishes this activity, whether or
	  * not login or the avatar upload has finished; super.onKeyDown still runs afterwards.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	                if (keyCode == KeyEvent.KEYCODE_BACK) {
	                	if(userType==1){
	    					startActivity(new Intent(this,BuyerActivity.class));
	    					finish();
	    				}else{
	    					startActivity(new Intent(this,SellerActivity.class));
	    					finish();
	    				}
	                } else {
	                    Toast.makeText(getApplicationContext(), "登录失败,请重试!hx", Toast.LENGTH_SHORT).show();
	                }
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
