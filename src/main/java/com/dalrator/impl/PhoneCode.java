/*
 * Wraps two GET calls through HttpUtil, each URL built by HttpUtil.getURL from a template, the
 * phone number and an optional query map. Results arrive in BaseRequestCallBack.onSuccess, which
 * is the only method overridden here.
 */
package com.dalrator.impl;

import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.ToastUtil;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

/**
 * 手机验证码：发送验证码到手机，或用手机号和验证码换取 token
 */
public class PhoneCode {

	/** 发送验证码，成功后提示并执行 sent（可为 null） */
	public static void send(String tel, final Runnable sent) {
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/app-web/codes/#/send", tel, null),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ToastUtil.showToast("验证码已发送，请查收!");
						// May be null, as FindPayPwdActivity passes it; then only the toast shows.
						if (sent != null) {
							sent.run();
						}
					}
				});
	}

	/** 验证码换取 token，交给 got */
	public static void token(String tel, String code, final onCompletelis got) {
		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put("captcha", code);
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/app-web/codes/#/token", tel, mp),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// got must be non-null; the value under the answer's "token" key is handed
						// on as it is.
						got.onComplete(JsonUtil.getJsonString("token", responseInfo.result));
					}
				});
	}
}
