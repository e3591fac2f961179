/*
 * Second step of changing the payment password: reads the token passed by the previous screen,
 * collects the new six-digit password twice, and posts the password and token to the update
 * endpoint. ChangePayPwdOneActivity supplies the token as the "token_updatePayPwd" extra after the
 * old password is accepted. A loading dialog is shown before the request and dismissed in both
 * callbacks. On success a toast is shown and the screen closes; on failure it stays open.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePayPwdActivity extends Activity {
	private ActionbarDetail actionbar_changepaypwd;
	private EditText et_pwd;// 输入新密码
	private EditText et_pwdc;// 确认输入新密码
	private Button btn_paypwdC;// 确定按钮
	
	/**
	 * Overwritten in onCreate by the intent extra; if the extra is absent, getStringExtra returns
	 * null and that null replaces the empty default.
	 */
	private String token_updatePayPwd = "";
	
	private NormalDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepaypwd);
		
		dialog = new NormalDialog(this);
		
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwdc = (EditText) findViewById(R.id.et_pwdc);
		btn_paypwdC = (Button) findViewById(R.id.btn_paypwdC);
		
		token_updatePayPwd = getIntent().getStringExtra("token_updatePayPwd");
		
		actionbar_changepaypwd = (ActionbarDetail) findViewById(R.id.actionbar_changepaypwd);
		actionbar_changepaypwd.initforWithDraw(this);
		
		btn_paypwdC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paypwdUpdateNew();
			}
		});
	}

	/**
	 * Checks run in a fixed order: both fields non-empty, then equal, then length 6. Only the
	 * first failing check shows its toast and nothing is sent. For example "123456" and "12345"
	 * stop at the equality check and never reach the length check.
	 */
	private void paypwdUpdateNew() {
		String pwdString = et_pwd.getText().toString().trim();
		String pwdStringConfirm = et_pwdc.getText().toString().trim();
		
		if(pwdString.equals("") || pwdStringConfirm.equals("")) {
			ToastUtil.showToast("支付密码请输入完整");
		} else {
			if(!pwdString.equals(pwdStringConfirm)) {
				ToastUtil.showToast("支付密码两次输入不一致");
			} else {
				// Both strings are already known to be equal here, so the two length tests always
				// agree.
				if(pwdString.length() == 6 && pwdStringConfirm.length() == 6) {
					
					// Recreates the dialog if onDestroy has already set it to null.
					if (dialog != null) {
						dialog.showLoadingdlg("正在修改密码...");
					} else {
						dialog = new NormalDialog(this);
						dialog.showLoadingdlg("正在修改密码...");
					}
					
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("payPassword", pwdString);
						jsonObject.put("token", token_updatePayPwd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					HttpUtil.getInstance().PostRequest("https://pay.wallet.example/biniu-web/wallet/payPassword/update/new", jsonObject, new BaseRequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The response can arrive after the user left, so the dialog is
							// touched only while the activity is not finishing and the field is
							// still set.
							if (!isFinishing() && dialog != null) {
								dialog.dismissLoadingdlg();
							}
							ToastUtil.showToast("修改支付密码成功");
							finish();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							if (!isFinishing() && dialog != null) {
								dialog.dismissLoadingdlg();
							}
							ToastUtil.showToast("修改支付密码失败");
						}
					});
					
				} else {
					ToastUtil.showToast("请输入6位数支付密码");
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Nulling the dialog makes the null check in each callback skip dismissal for a response
		// that arrives after destruction.
		dialog = null;
		super.onDestroy();
	}
	
}
