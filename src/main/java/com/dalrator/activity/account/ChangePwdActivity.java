/*
 * Starts password recovery or change by sending a verification code to a phone number, then moves
 * on to PhoneVerificationActivity. The number is prefilled from the stored login name.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrator.impl.PhoneCode;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;

/**
 * 找回密码(pwd_type 1)/修改密码(pwd_type 2)：发送验证码到手机
 */
public class ChangePwdActivity extends Activity {
	private EditText et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		// Missing extra gives -1, which is forwarded unchanged to the verification screen.
		final int pwd_type = getIntent().getIntExtra("pwd_type", -1);
		et_phone = (EditText) findViewById(R.id.et_pwd_phone);
		// The stored "name" is the login phone number, so a logged-in user usually just taps send.
		et_phone.setText(SharePreferenceUtil.getInstance().getValue("name", ""));
		findViewById(R.id.btn_pwd_code).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String tel = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(tel)) {
					ToastUtil.showToast(getApplicationContext(), "请输入手机号");
					return;
				}
				// The next screen opens only from the send callback, so a failed send keeps the
				// user here. This screen then finishes.
				PhoneCode.send(tel, new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ChangePwdActivity.this, PhoneVerificationActivity.class);
						intent.putExtra("findpwd_tel", tel);
						intent.putExtra("pwd_type", pwd_type);
						startActivity(intent);
						finish();
					}
				});
			}
		});
	}
}
