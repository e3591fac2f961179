/*
 * Sends the typed feedback as {"content": ...} in a POST and closes the screen once the server
 * accepts it.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SettingAdviceActivity extends Activity {
	private EditText et_advice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_advice);
		et_advice = (EditText) findViewById(R.id.et_advice);
		findViewById(R.id.btn_advice_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = et_advice.getText().toString().trim();
				// Trimmed, so whitespace-only input is rejected before any request.
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showToast(getApplicationContext(), "请输入您的意见");
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("content", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The screen closes only in onSuccess; on failure it stays open with the text
				// intact, so the user can resend.
				HttpUtil.getInstance().PostRequest("https://pay.example/app-web/advices", jsonObject,
						new BaseRequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								ToastUtil.showToast(getApplicationContext(), "感谢您的反馈!");
								finish();
							}
						});
			}
		});
	}
}
