/*
 * First registration step: the user enters a phone number, requests a code, and exchanges number
 * and code for a token. The token and number then go to RegisterMyinfoActivity. This screen stays
 * on the back stack and closes itself when a FinsihEvent with the close message is posted.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrator.impl.PhoneCode;
import com.dalrator.impl.onCompletelis;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;


/**
 * 用户账号注册页面：手机号和验证码
 */
public class RegisterPhoneActivity extends Activity implements View.OnClickListener {
	private EditText et_phone, et_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		// Registered for the screen's lifetime and unregistered in onDestroy, so the close event
		// can reach it while later steps are in front.
		EventBus.getDefault().register(this);
		et_phone = (EditText) findViewById(R.id.et_reg_phone);
		et_code = (EditText) findViewById(R.id.et_reg_code);
		findViewById(R.id.btn_reg_code).setOnClickListener(this);
		findViewById(R.id.btn_reg_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String tel = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		// An empty number blocks both buttons; the code field is only checked for "next".
		if (TextUtils.isEmpty(tel)) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号");
		} else if (v.getId() == R.id.btn_reg_code) {
			PhoneCode.send(tel, null);
		} else if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast(getApplicationContext(), "请输入验证码");
		} else {
			// On a valid code the next screen gets the token, and this one is not finished here.
			PhoneCode.token(tel, code, new onCompletelis() {
				@Override
				public boolean onComplete(String token) {
					Intent intent = new Intent(RegisterPhoneActivity.this, RegisterMyinfoActivity.class);
					intent.putExtra("reg_token", token);
					intent.putExtra("reg_tel", tel);
					startActivity(intent);
					return true;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 注册完成后关闭
	public void onEventMainThread(FinsihEvent event) {
		// Only this exact message closes the screen; other FinsihEvent messages are ignored.
		if (event.getMsg().equals("关闭Activity")) {
			finish();
		}
	}
}
