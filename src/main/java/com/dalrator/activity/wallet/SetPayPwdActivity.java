/*
 * Sets the user's payment password. Both fields must hold the same six-character entry, which is
 * posted as JSON to the password-init endpoint. A loading dialog covers the request, and each
 * callback dismisses it unless the activity is finishing or onDestroy has cleared the field. On
 * success the screen returns result code 2 to its caller and closes.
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

public class SetPayPwdActivity extends Activity{
   
	private ActionbarDetail actionbar_setpaypwd;
	private EditText et_patpwd,et_patpwdConfirm;
	private Button btn_ok;
	private NormalDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpaypwd);
		dialog = new NormalDialog(this);
		actionbar_setpaypwd = (ActionbarDetail)findViewById(R.id.actionbar_setpaypwd);
		actionbar_setpaypwd.initforWithDraw(this);
		et_patpwd = (EditText)findViewById(R.id.et_patpwd);
        et_patpwdConfirm = (EditText)findViewById(R.id.et_patpwdConfirm);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				paypwd_init();
			}
		});
        
	}
	private void paypwd_init(){
		String pwdString =et_patpwd.getText().toString().trim();
		String pwdStringConfirm = et_patpwdConfirm.getText().toString().trim();
		// The checks run in order: empty, then mismatch, then length. So "12345" against "1234"
		// reports a mismatch rather than a wrong length.
		if(pwdString.equals("")||pwdStringConfirm.equals("")){
			ToastUtil.showToast("支付密码请输入完整");
		}else if(!pwdString.equals(pwdStringConfirm)) {
			ToastUtil.showToast("支付密码两次输入不一致");
		}else if(pwdString.length() != 6 || pwdStringConfirm.length() != 6 ) {
			ToastUtil.showToast("请输入6位数支付密码");
		}else{
			// onDestroy sets dialog to null, so a new dialog is created here when needed.
			if (dialog != null) {
				dialog.showLoadingdlg("正在设置密码...");
			}else{
				dialog = new NormalDialog(this);
				dialog.showLoadingdlg("正在设置密码...");
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("payPassword", pwdString);
			} catch (JSONException e) {
				// A JSONException is only printed, and the request still goes out with whatever
				// the body holds.
				e.printStackTrace();
			}
			HttpUtil.getInstance().PostRequest("https://pay.wallet.example/shop-web/wallet/payPassword/init", jsonObject, new BaseRequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Dismissal is skipped once the screen is finishing or onDestroy has cleared
                    // the dialog.
                    if (!isFinishing()&&dialog!=null) {
						dialog.dismissLoadingdlg();
					}
					ToastUtil.showToast("设置支付密码成功");
					// A caller that used startActivityForResult receives 2 on success. The failure
					// path sets no result, so backing out leaves Android's default
					// RESULT_CANCELED.
					setResult(2);
					finish();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					if (!isFinishing()&&dialog!=null) {
						dialog.dismissLoadingdlg();
					}
					ToastUtil.showToast("设置支付密码失败");

				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		// Clearing the reference makes callbacks that arrive after destruction skip the dismissal.
		dialog = null;
		super.onDestroy();
	}
}
