/*
 * Lets the logged-in user recover the pay password in two steps. The send button asks PhoneCode
 * for an SMS code. The next button trades the typed code for a token and passes it on. The phone
 * number is read once in onCreate and used by both click handlers, and the screen closes itself
 * when the token arrives.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.impl.PhoneCode;
import com.dalrator.impl.onCompletelis;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;


/**
 * Finding back the pay password: a code is sent to the account's phone (the login name kept in
 * pref "name"); the checked code yields a token for NewPayPwdSettingActivity (extras "mobile",
 * "token").
 */
public class FindPayPwdActivity extends Activity {
	private String mobile;
	private EditText et_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpaypwd);
		((ActionbarDetail) findViewById(R.id.findpaypwd_actionbar)).setTitleText("找回支付密码");
		// Read once here and reused by both listeners below; if the pref is absent, an empty
		// string is shown and sent.
		mobile = SharePreferenceUtil.getInstance().getValue("name", "");
		((TextView) findViewById(R.id.findpaypwd_phone)).setText(mobile);
		et_code = (EditText) findViewById(R.id.findpaypwd_code);
		findViewById(R.id.findpaypwd_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneCode.send(mobile, null);
			}
		});
		findViewById(R.id.findpaypwd_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString().trim();
				// If the trimmed input is empty, a toast is shown and no token request is made.
				if (TextUtils.isEmpty(code)) {
					ToastUtil.showToast("输入的验证码为空！");
					return;
				}
				PhoneCode.token(mobile, code, new onCompletelis() {
					@Override
					public boolean onComplete(String token) {
						Intent intent = new Intent(FindPayPwdActivity.this, NewPayPwdSettingActivity.class);
						intent.putExtra("mobile", mobile);
						intent.putExtra("token", token);
						startActivity(intent);
						// Finishing after starting the next screen drops this one from the back
						// stack, so back does not return to code entry.
						finish();
						return true;
					}
				});
			}
		});
	}
}
