/*
 * Rebinds the account to a new phone number in two steps: request a verification code for the new
 * number, then exchange number and code for a token and post number plus token to the modify
 * endpoint. Both buttons share one click handler, which checks the phone field first. After the
 * server accepts the change, the stored login name is overwritten with the new number.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.PhoneCode;
import com.dalrator.impl.onCompletelis;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.http.ResponseInfo;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换绑定手机号
 */
public class ChangePhoneActivity extends Activity implements View.OnClickListener {
	private EditText et_phone, et_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephone);
		et_phone = (EditText) findViewById(R.id.et_new_phone);
		et_code = (EditText) findViewById(R.id.et_phone_code);
		findViewById(R.id.btn_phone_code).setOnClickListener(this);
		findViewById(R.id.btn_phone_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read for either button; the code only matters for the confirm button.
		final String tel = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		// An empty number stops both buttons, so a code can't be requested without a target.
		if (TextUtils.isEmpty(tel)) {
			ToastUtil.showToast(getApplicationContext(), "请输入新手机号");
		} else if (v.getId() == R.id.btn_phone_code) {
			// A null callback means no follow-up after sending, unlike the password screen.
			PhoneCode.send(tel, null);
		} else if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast(getApplicationContext(), "请输入验证码");
		} else {
			// The token callback runs only when the code checks out; modify() is never reached
			// with an unverified number.
			PhoneCode.token(tel, code, new onCompletelis() {
				@Override
				public boolean onComplete(String token) {
					modify(tel, token);
					return true;
				}
			});
		}
	}

	/**
	 * tel is final because the success callback stores it.
	 */
	private void modify(final String tel, String token) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", tel);
			jsonObject.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.getInstance().PostRequest("https://pay.market.example/app-web/mobile/modify", jsonObject,
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 登录名即手机号
						SharePreferenceUtil.getInstance().setValue("name", tel);
						ToastUtil.showToast(getApplicationContext(), "手机号修改成功!");
						finish();
					}
				});
	}
}
