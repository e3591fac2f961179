package com.dalrator.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrator.activity.account.LoginActivity;
import com.dalrator.receiver.PushReceiver;
import com.dalrator.utils.SharePreferenceUtil;
import com.easemob.EMCallBack;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the application context, keeps the chat credentials in the preferences and sends the user
 * back to the login screen when a request answers 401 (the "UnAuth" broadcast); push messages go to
 * PushReceiver.
 */
public class BaseApp extends Application {
	private static Context context;
	private static BaseApp instance;
	public static String currentUserNick = "";

	public static Context getAppContext() {
		return context;
	}

	public static BaseApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				Intent login = new Intent(ctx, LoginActivity.class);
				login.putExtra("Unauth", true);
				login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(login);
			}
		}, new IntentFilter("UnAuth"));
		registerReceiver(new PushReceiver(), new IntentFilter(PushManager.ACTION));
	}

	public void setUserName(String username) {
		SharePreferenceUtil.getInstance().setValue("HXusername", username);
	}

	public void setPassword(String password) {
		SharePreferenceUtil.getInstance().setValue("HXpasswd", password);
	}

	/** Forgets the chat credentials, then reports success to the callback if one is given. */
	public void logout(EMCallBack callback) {
		setUserName("");
		setPassword("");
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
