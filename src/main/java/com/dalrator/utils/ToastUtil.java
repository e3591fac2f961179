/*
 * Shows a short toast with the given message, using the application context when the caller passes
 * none.
 */
package com.dalrator.utils;

import android.content.Context;
import android.widget.Toast;

import com.dalrator.app.BaseApp;

public class ToastUtil {

	public static void showToast(String msg) {
		showToast(BaseApp.getAppContext(), msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
