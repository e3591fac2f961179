package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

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
		mobile = SharePreferenceUtil.getInstance().getValue("name", "");
		((TextView) findViewById(R.id.findpaypwd_phone)).setText(mobile);
		et_code = (EditText) findViewById(R.id.findpaypwd_code);
		findViewById(R.id.findpaypwd_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/app-web/codes/#/send", mobile, null),
						new BaseRequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								ToastUtil.showToast("验证码已发送，请查收!");
							}
						});
			}
		});
		findViewById(R.id.findpaypwd_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.showToast("输入的验证码为空！");
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("captcha", code);
				HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/app-web/codes/#/token", mobile, map),
						new BaseRequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Intent intent = new Intent(FindPayPwdActivity.this, NewPayPwdSettingActivity.class);
								intent.putExtra("mobile", mobile);
								intent.putExtra("token", JsonUtil.getJsonString("token", responseInfo.result));
								startActivity(intent);
								finish();
							}
						});
			}
		});
	}
}
