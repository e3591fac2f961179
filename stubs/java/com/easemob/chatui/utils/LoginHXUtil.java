/*
 * Stand-in for the chat UI library's LoginHXUtil: logs in to the (stand-in) chat service with the
 * chat credentials the app stored (as EMChatManager reads them), when it has them; the result is
 * not reported.
 */
package com.easemob.chatui.utils;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class LoginHXUtil {
	public static void loginHX() {
		SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("dalrator_prefs", 0);
		String user = prefs.getString("HXusername", ""), password = prefs.getString("HXpasswd", "");
		if (user.length() > 0 && password.length() > 0) {
			EMChatManager.getInstance().login(user, password, new EMCallBack() {
				public void onSuccess() {
				}

				public void onError(int code, String message) {
				}

				public void onProgress(int progress, String status) {
				}
			});
		}
	}
}
