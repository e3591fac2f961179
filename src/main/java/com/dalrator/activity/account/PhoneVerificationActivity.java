/*
 * Second step of password recovery: it sends a verification code to the phone number passed in,
 * runs a 60-second resend countdown, and exchanges the typed code for a token. With the token, it
 * opens NewPwdSettingActivity and passes on the phone, the token and the pwd_type it was given.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.PhoneCode;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

public class PhoneVerificationActivity extends Activity {
	private EditText edit_cap;
	private TextView get_vertification_cap;
	private Button phone_next;
	private String findpwd_token;
	private String phone_tel;
	private String print_cap;
	private String phone_cap;
	private String result_token;
	/**
	 * Seconds left before the code can be requested again; set to 60 by getCap and counted down by
	 * runnable.
	 */
	private int recLen;
	Handler handler = new Handler();
	//倒计时实现
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	 // Trace: after getCap, each tick lowers recLen and shows it (59, 58 … 0), then
        	 // reposts itself; the tick after 0 re-enables the link, about 61 seconds after the
        	 // tap.
        	 if(recLen<=0){
        		 get_vertification_cap.setEnabled(true);
        	 }else{
        		 recLen--;
                 get_vertification_cap.setText(recLen+"s"+"后重试");
                 handler.postDelayed(this, 1000);
        	 } 
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phoneverification);
		phone_tel = this.getIntent().getStringExtra("findpwd_tel");
		edit_cap = (EditText) findViewById(R.id.edit_cap);
		get_vertification_cap = (TextView) findViewById(R.id.get_vertification_cap);
		phone_next = (Button) findViewById(R.id.phone_next);
		phone_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing when checkNetworkState reports no network; a code that is empty
				// after trimming shows a toast instead of a request.
				if (HttpUtil.getInstance().checkNetworkState(
						getApplicationContext())) {
					print_cap = edit_cap.getText().toString().trim();
					if(TextUtils.isEmpty(print_cap)){
						ToastUtil.showToast(getApplicationContext(), "输入的验证码为空！");
					}else{
						getPwdToken();
					}
				}
			}
		});

		get_vertification_cap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCap();
			}
		});
	}

	private void getCap() {

		// Passes no callback, so the countdown starts whatever the send result is.
		PhoneCode.send(phone_tel, null);
		recLen = 60;
		handler.postDelayed(runnable, 1000);
		// Disabling blocks repeat taps until the countdown ends; the first tick is posted to the
		// main handler and cannot run before this line.
		get_vertification_cap.setEnabled(false);
	}

	private void getPwdToken() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("captcha", print_cap);
		// The GET URL comes from HttpUtil.getURL, given a template, the phone number and the
		// captcha as a query parameter.
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://pay.example/app-web/passwords/#/token", phone_tel, params),
				new BaseRequestCallBack<String>() {
					private String result;

					@Override
					public void onFailure(HttpException e, String s) {
						super.onFailure(e, s);
						LogUtils.e("pwd_token", "failure: " + s.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						result = responseInfo.result;
						// Reads the token field from the JSON body, and it is forwarded as is to
						// the next screen.
						result_token = JsonUtil.getJsonString("token",
								result);
						Intent intent = new Intent();
						intent.setClass(PhoneVerificationActivity.this,
								NewPwdSettingActivity.class);
						intent.putExtra("mobile", phone_tel);
						intent.putExtra("token", result_token);
						// Forwards the caller's pwd_type, or -1 if none was given.
						intent.putExtra("pwd_type", getIntent().getIntExtra("pwd_type", -1));
						startActivity(intent);
						// Finishing removes this screen, so Back from the new-password screen
						// skips the code step.
						finish();
					}
				});
	}

}
