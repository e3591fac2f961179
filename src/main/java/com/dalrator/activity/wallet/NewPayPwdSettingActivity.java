/*
 * Sets a new payment password in the find-back flow. The intent carries the mobile number and
 * token. Two entries of the six-digit password are checked, and the token and password are posted
 * to the findback endpoint. The click handler shows the loading dialog before calling resetPwd,
 * and both callbacks dismiss it. Success shows a toast and closes the screen.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPayPwdSettingActivity extends Activity {
	private ActionbarDetail titlebar_new_paypwd;
	private EditText confirm_paypwd, confirm_paypwd_again;
	/**
	 * Set by the click handler just before resetPwd runs; resetPwd reads pwd from here, not from
	 * the field.
	 */
	private String pwd, pwd_again;
	private Button complete;
	private SharePreferenceUtil sp;

	private String pwdsetting_mobile;
	private String pwdsetting_token;
	
	private NormalDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpaypwdsetting);
		sp = SharePreferenceUtil.getInstance();
		
		dialog = new NormalDialog(this);
		
		Intent intent = getIntent();
		pwdsetting_mobile = intent.getStringExtra("mobile");
		pwdsetting_token = intent.getStringExtra("token");
		
		confirm_paypwd = (EditText) findViewById(R.id.confirm_paypwd);
		confirm_paypwd_again = (EditText) findViewById(R.id.confirm_paypwd_again);
		complete = (Button) findViewById(R.id.complete_paypwd);

		titlebar_new_paypwd = (ActionbarDetail) findViewById(R.id.titlebar_new_paypwd);
		titlebar_new_paypwd.initforWithDraw(this);

		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network connection the click does nothing: no toast and no request.
				if (HttpUtil.getInstance().checkNetworkState(getApplicationContext())) {
					pwd = confirm_paypwd.getText().toString().trim();
					pwd_again = confirm_paypwd_again.getText().toString().trim();

					if (TextUtils.isEmpty(pwd)) {
						ToastUtil.showToast(NewPayPwdSettingActivity.this,"密码为空，请重新输入");
					} else {
						if (TextUtils.isEmpty(pwd_again)) {
							ToastUtil.showToast(NewPayPwdSettingActivity.this,"密码为空，请重新输入");
						} else {
							// The checks run in this order: first field empty, second field empty,
							// first field not six characters, entries differ. For example "12345"
							// and "123456" report the length error before the mismatch.
							if (pwd.length() != 6) {
								ToastUtil.showToast(NewPayPwdSettingActivity.this,"密码为6位，请重新输入");
							} else {
								if (pwd.equals(pwd_again)) {
									if (pwd_again.length() == 6) {
										// The dialog is shown here, not in resetPwd, so resetPwd's
										// callbacks expect it to be on screen already.
										dialog.showLoadingdlg("正在设置新的支付密码...");
										resetPwd();
									} else {
										ToastUtil.showToast(NewPayPwdSettingActivity.this, "密码为6位，请重新输入");
									}
								} else {
									ToastUtil.showToast(NewPayPwdSettingActivity.this, "两次输入的密码不一致");
								}
							}
						}
					}
				}
			}
		});

	}

	private void resetPwd() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", pwdsetting_token);
			jsonObject.put("payPassword", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtil.getInstance().PostRequest("https://pay.wallet.example/biniu-web/wallet/payPassword/findback", jsonObject, new BaseRequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				LogUtils.e("reset_pwd", "failure: "+ msg.toString());
				if (!isFinishing() && dialog != null) {
					dialog.dismissLoadingdlg();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result_pwd = responseInfo.result;
				// The response body is only logged; the success toast and finish happen whatever
				// the body contains.
				LogUtils.e("reset_pwd", result_pwd);
				
				if (!isFinishing() && dialog != null) {
					dialog.dismissLoadingdlg();
				}
				
				ToastUtil.showToast("支付密码重置成功!");
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Nulling the dialog makes the callbacks skip dismissal for a response that arrives after
		// destruction.
		dialog = null;
		super.onDestroy();
	}
}
