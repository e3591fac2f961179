/*
 * Stand-in for the chat SDK's EMChatManager; there is no chat service behind it. login succeeds
 * (on the caller's thread) when user and password are non-empty and equal the chat credentials
 * that the backend's /members handed out, as the app stored them in its preferences (keys
 * HXusername and HXpasswd of its preferences file "dalrator_prefs", see SharePreferenceUtil);
 * otherwise it calls onError.
 */
package com.easemob.chat;

import android.app.ActivityThread;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.EMCallBack;

public class EMChatManager {
	/** The chat SDK's code for a wrong user name or password. */
	private static final int INVALID_PASSWORD_USERNAME = -1005;
	private static final EMChatManager INSTANCE = new EMChatManager();
	private EMChatOptions options = new EMChatOptions();
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(String user, String password, EMCallBack callBack) {
		SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("dalrator_prefs", 0);
		if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password) && user.equals(prefs.getString("HXusername", null))
				&& password.equals(prefs.getString("HXpasswd", null))) {
			currentUser = user;
			callBack.onSuccess();
		} else {
			callBack.onError(INVALID_PASSWORD_USERNAME, "invalid user name or password");
		}
	}

	public void loadAllConversations() {
	}

	/** True when a user is logged in. */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}
}
