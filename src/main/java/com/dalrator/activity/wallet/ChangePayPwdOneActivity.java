/*
 * First step of changing the payment password: reuses the change-password layout with the
 * confirmation field hidden, and sends the six-digit old password to the server for checking. If
 * the reply holds a non-empty "token", it opens ChangePayPwdActivity with that token and closes
 * itself. The request is built here with its own HttpUtils instance, not the HttpUtil helper. Its
 * headers come from stored preferences and the push client id, and the old password travels in a
 * Payment-Credentials header with an empty JSON body.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.app.BaseApp;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class ChangePayPwdOneActivity extends Activity {
	private ActionbarDetail actionbar_changepaypwd;
	private TextView tv_text;
	private EditText et_pwd;// 输入旧密码
	/**
	 * Hidden in onCreate, since this step asks for the password only once.
	 */
	private EditText et_pwdc;
	private Button btn_paypwdC;// 下一步按钮

	private NormalDialog dialog;
	
	/**
	 * Hidden together with et_pwdc in onCreate.
	 */
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepaypwd);

		dialog = new NormalDialog(this);

		actionbar_changepaypwd = (ActionbarDetail) findViewById(R.id.actionbar_changepaypwd);
		actionbar_changepaypwd.initforWithDraw(this);

		tv_text = (TextView) findViewById(R.id.tv_text);
		// The label and the field hint both show the old-password prompt.
		tv_text.setText(getResources().getString(R.string.oldpaypwdtext));
		
		view = findViewById(R.id.view);
		
		et_pwdc = (EditText) findViewById(R.id.et_pwdc);
		view.setVisibility(View.GONE);
		et_pwdc.setVisibility(View.GONE);
		
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd.setHint(getResources().getString(R.string.oldpaypwdtext));
		
		btn_paypwdC = (Button) findViewById(R.id.btn_paypwdC);
		btn_paypwdC.setText("下一步");
		btn_paypwdC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paypwdUpdateOrigin();
			}
		});
	}

	/**
	 * Validation order is: non-empty, exactly six characters, then network available. Each failure
	 * shows a toast and sends no request.
	 */
	private void paypwdUpdateOrigin() {
		String pwdString = et_pwd.getText().toString().trim();
		if (pwdString.equals("")) {
			ToastUtil.showToast("支付密码请输入完整");
		} else {
			if (pwdString.length() == 6) {

				if (!HttpUtil.getInstance().checkNetworkState(BaseApp.getAppContext())) {
					ToastUtil.showToast("当前网络开小差，请检查一下网络设置");
				} else {
					if (dialog != null) {
						dialog.showLoadingdlg("正在验证原密码...");
					} else {
						dialog = new NormalDialog(this);
						dialog.showLoadingdlg("正在验证原密码...");
					}

					HttpUtils utils = new HttpUtils();
					// The cache expiry is 5000 milliseconds, and the next line lets the client
					// retry a failed request up to 3 times.
					utils.configCurrentHttpCacheExpiry(5000);
					utils.configRequestRetryCount(3);

					RequestParams params = new RequestParams();
					SharePreferenceUtil sp = SharePreferenceUtil.getInstance();
					// Defaults to 0 when never stored, so a missing value is sent as SELLER.
					int userType = sp.getValue("user_type", 0);

					params.setHeader("Content-Type", "application/json;charset=utf-8");

					String token = sp.getValue("Authorization", null);
					// The header is added only for a stored token that is non-empty and is not the
					// literal text "null". Either case sends the request without Authorization.
					if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
						params.setHeader("Authorization", token);
					}
					if (userType == 0) {// 代表商家
						params.setHeader("Client-Type", "SELLER");
					} else {// 代表买家
						params.setHeader("Client-Type", "BUYER");
					}

					String cid = PushManager.getInstance().getClientid(BaseApp.getAppContext());
					// The push client id identifies the device to the server.
					params.setHeader("Device", cid);
					params.setHeader("OS", "ANDROID");

					params.setHeader("Payment-Credentials", pwdString);

					try {
						// The StringEntity constructor declares UnsupportedEncodingException,
						// which is why the try block is needed; the body itself is just an empty
						// object.
						params.setBodyEntity(new StringEntity("{}"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					utils.send(HttpRequest.HttpMethod.POST, "https://pay.wallet.example/biniu-web/wallet/payPassword/update/origin", params, new BaseRequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isFinishing() && dialog != null) {
								dialog.dismissLoadingdlg();
							}

							String result = responseInfo.result;
							String token_updatePayPwd = JsonUtil.getJsonString("token", result);
							
							// If the reply has no token or an empty one, the dialog closes but no
							// message is shown and the user stays on this screen.
							if (token_updatePayPwd != null && !token_updatePayPwd.equals("")) {
								Intent intent = new Intent(ChangePayPwdOneActivity.this, ChangePayPwdActivity.class);
								intent.putExtra("token_updatePayPwd", token_updatePayPwd);
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							if (!isFinishing() && dialog != null) {
								dialog.dismissLoadingdlg();
							}
						}
					});

				}
			} else {
				ToastUtil.showToast("请输入6位数支付密码");
			}
		}

	}

	@Override
	protected void onDestroy() {
		dialog = null;
		super.onDestroy();
	}

}
