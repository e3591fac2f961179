/*
 * Base xUtils request callback that reacts to HTTP error status codes in onFailure. For 400 and
 * 403 it parses the error body as JSON and toasts its "message" field. For 401 it broadcasts an
 * "UnAuth" intent, but only if an Authorization token is stored. onSuccess does nothing here, so
 * subclasses override it to handle the body.
 */
package com.dalrator.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalrator.app.BaseApp;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequestCallBack<T> extends RequestCallBack<T> {

	@Override
	public void onFailure(HttpException exception, String message) {
		String msg = exception.getExceptionMessage();
		int error_code = exception.getExceptionCode();
		switch (error_code) {
		case 400:
			if (msg != null) {
				JSONObject jsonObject;
				try {
					// The error body must be a JSON object with a "message" key. Otherwise
					// JSONException is caught and nothing is shown.
					jsonObject = new JSONObject(msg);
					String error_msg = jsonObject.getString("message");
					ToastUtil.showToast(BaseApp.getAppContext(), error_msg);
					Log.e("HttpException", error_msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 401:
			String token = SharePreferenceUtil.getInstance().getValue("Authorization", null);
			// Skips the broadcast when no token is stored or it is the literal string "null", so a
			// logged-out user triggers no UnAuth.
			if (!TextUtils.isEmpty(token) && !"null".equals(token)){

				Intent intent = new Intent("UnAuth");
				BaseApp.getAppContext().sendBroadcast(intent);
			}
			break;
		case 403:
			if (msg != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg);
					String error_msg = jsonObject.getString("message");
					ToastUtil.showToast(BaseApp.getAppContext(), error_msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// Any other code, including network failures without an HTTP status, is left to the
		// subclass.
		default:
			break;
		}
	}

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {

	}
}
