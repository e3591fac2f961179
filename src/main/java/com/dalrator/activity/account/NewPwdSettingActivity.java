/*
 * A screen where the user enters a new password twice and submits it. For a reset from a phone
 * number (pwd_type 1), the new password is posted with the token, the local session is cleared,
 * and LoginActivity opens with the mobile number filled in. For any other pwd_type, after the same
 * post this screen calls the logout endpoint. Once it succeeds, the session is cleared,
 * FinsihEvent messages are posted for other screens to close, and LoginActivity opens. In both
 * paths the loading dialog shown on submit is dismissed in the network callbacks.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPwdSettingActivity extends Activity {
	private EditText confirm_pwd,confirm_pwd_again;
	private Button complete;
	private SharePreferenceUtil sp;
	private NormalDialog dialog;
	private String pwd, pwd_again;
	private int pwd_type;// 从哪里跳转过来,从手机号重置密码过来是1,修改密码跳转过来是2
	private String pwdsetting_mobile;
	private String pwdsetting_token;// 用来提交重置密码接口的
	private ActionbarDetail titlebar_new_pwd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_newpwdsetting);
		this.sp = SharePreferenceUtil.getInstance();
		dialog = new NormalDialog(this);
		Intent intent = getIntent();
		// With no extra, pwd_type becomes -1, which takes the logout path after the password is
		// saved.
		pwd_type = this.getIntent().getIntExtra("pwd_type", -1);
		pwdsetting_mobile = intent.getStringExtra("mobile");
		pwdsetting_token = intent.getStringExtra("token");
		confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
		confirm_pwd_again = (EditText) findViewById(R.id.confirm_pwd_again);
		complete = (Button) findViewById(R.id.complete);
		titlebar_new_pwd = (ActionbarDetail) findViewById(R.id.titlebar_new_pwd);
		complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a network connection, a tap does nothing in this method.
				if (HttpUtil.getInstance().checkNetworkState(
						getApplicationContext())) {
					// Both fields are trimmed before checking, so surrounding spaces are not part
					// of the password.
					pwd = confirm_pwd.getText().toString().trim();
					pwd_again = confirm_pwd_again.getText().toString().trim();
					// Checks run in order and only the first failure is toasted. For example,
					// "abc12" and "abc12" gives the 6-character message, and "abc123" and "abc124"
					// gives the mismatch message.
					if (TextUtils.isEmpty(pwd)) {
						ToastUtil.showToast(NewPwdSettingActivity.this, "密码为空");
					} else if (TextUtils.isEmpty(pwd_again)) {
						ToastUtil.showToast(NewPwdSettingActivity.this, "密码为空");
					} else if (pwd.length() < 6) {
						ToastUtil.showToast(NewPwdSettingActivity.this, "密码至少为6位");
					} else if (!pwd.equals(pwd_again)) {
						ToastUtil.showToast(NewPwdSettingActivity.this, "两次输入的密码不一致");
					}else if(pwd_again.length()<6){
						ToastUtil.showToast(NewPwdSettingActivity.this, "密码至少为6位");
					}else {
						// The dialog opened here is closed in resetPwd's failure callback or in
						// the success path that follows.
						dialog.showLoadingdlg("正在设置新密码...");
						resetPwd();
					}
				}
			}
		});
	}

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The token passed in the intent authorises the reset and is sent together with the
			// new password.
			jsonObject.put("token", pwdsetting_token);
			jsonObject.put("password", pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpUtil
				.getInstance()
				.PostRequest(
						HttpUtil
								.getURL(
										"https://pay.example/biniu-web/passwords/#/reset",
										pwdsetting_mobile, null),
						jsonObject, new BaseRequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								super.onFailure(error, msg);
								// A failure only closes the dialog and logs, so the user stays on
								// this screen and can submit again.
								if (dialog != null)
									dialog.dismissLoadingdlg();
								LogUtils.e(
										"reset_pwd",
										"failure: "
												+ msg.toString());
							}
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result_pwd = responseInfo.result;
								LogUtils.e("reset_pwd", result_pwd);
								// Only the phone-reset flow skips the server logout and clears the
								// session directly here.
								if (NewPwdSettingActivity.this.pwd_type == 1){
									if (dialog != null)
										dialog.dismissLoadingdlg();
									Intent intent = new Intent(
											NewPwdSettingActivity.this,
											LoginActivity.class);
									intent.putExtra("name",
											pwdsetting_mobile);
									// The session keys are blanked so that the splash screen's
									// token check sends the next launch to login.
									sp.setValue("Authorization", "");
									sp.setValue("userid","");
									sp.setValue("nickname","");
									sp.setValue("avatar","");
									sp.setValue("HXusername","");
									sp.setValue("HXpasswd","");
									// Chat logout is posted to the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											BaseApp.getInstance().logout(null);
										}
									});
									BaseApp.getInstance().setUserName("");
									BaseApp.getInstance().setPassword("");
									ToastUtil.showToast(
											getApplicationContext(),
											"密码重置成功,即将跳转到登陆页面!");
									startActivity(intent);
									// The cached avatar file is deleted so the next account does
									// not show the old image.
									File file = new File(
											BaseConst.USERICON);
									if (file.exists()) {
										file.delete();
									}
									finish();
								}else{
									// Any pwd_type other than 1 goes on to the logout request. Its
									// own callbacks close the loading dialog.
									requestLogout();
								}
							}
						});
	}
	/**
	 * 修改密码
	 */
	private void requestLogout() {
		HttpUtil.getInstance().GetRequest("https://pay.example/biniu-web/logout",
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						if (dialog != null)
							dialog.dismissLoadingdlg();
						Intent intent = new Intent(
								NewPwdSettingActivity.this,
								LoginActivity.class);
						// The saved login name is read before the session keys below are cleared,
						// and it is passed on to the login screen.
						intent.putExtra("name",sp.getValue("name", null));
						sp.setValue("Authorization", "");
						sp.setValue("userid","");
						sp.setValue("nickname","");
						sp.setValue("avatar","");
						sp.setValue("HXusername","");
						sp.setValue("HXpasswd","");
						runOnUiThread(new Runnable() {
							public void run() {
								BaseApp.getInstance().logout(null);
							}
						});
						BaseApp.getInstance().setUserName("");
						BaseApp.getInstance().setPassword("");
						ToastUtil.showToast(
								getApplicationContext(),
								"密码修改成功,即将跳转到登陆页面!");
						startActivity(intent);
						// Three close events are posted, for other screens listening on EventBus
						// to close themselves.
						EventBus.getDefault().post(
								new FinsihEvent("关闭个人信息页面"));
						EventBus.getDefault().post(
								new FinsihEvent("退出到登录界面"));
						EventBus.getDefault().post(
								new FinsihEvent("关闭Activity"));
						File file = new File(BaseConst.USERICON);
						if (file.exists()) {
							file.delete();
						}
						finish();
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						// If logout fails the password has already changed, but the session is
						// kept, and the user stays here with the dialog closed.
						if (dialog != null)
							dialog.dismissLoadingdlg();
						super.onFailure(error, msg);
					}
				});
	}
}
