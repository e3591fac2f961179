/*
 * Submits a withdrawal with account type "支付宝". The amount comes from the "amount" intent extra,
 * the account name from the text field, and the payment password from PassWordDlg.
 * docreateWithdraw builds a JSON body, sends the password in the Payment-Credentials header, and
 * keeps a loading dialog up until either callback dismisses it. On success it opens
 * WalletDetailActivity, posts a FinsihEvent and finishes.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrator.app.BaseApp;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.onCompletelis;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.views.dialog.PassWordDlg;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawToApay extends Activity {

	private EditText editText;
	private ActionbarDetail actionbar_withdrawtpapay;

	private NormalDialog normalDialog;
	private PassWordDlg passWordDlg;
	/**
	 * Falls back to 0.0 when the extra is missing and is sent as is, with no check here.
	 */
	private double amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawtoapy);
		passWordDlg = new PassWordDlg(this);
		normalDialog = new NormalDialog(this);
		amount=getIntent().getDoubleExtra("amount", 0.0);
		editText = (EditText) this.findViewById(R.id.et_withdrawtpapay);
		actionbar_withdrawtpapay = (ActionbarDetail) findViewById(R.id.actionbar_withdrawtpapay);
		actionbar_withdrawtpapay.initforWithDraw(this);
		Button btn_pay = (Button) findViewById(R.id.btn_withdrawtpapay);
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The account text is captured at the moment of the click, so edits made while the
				// password dialog is open are not sent.
				final String acount = editText.getText().toString();
				passWordDlg.showPassWordDlg(new onCompletelis() {
					@Override
					public boolean onComplete(String input) {
						docreateWithdraw(input, amount, "支付宝", acount);
						return false;
					}
				});
			}
		});
	}

	/**
	 * input is the password from the dialog and travels only in the request header, never in the
	 * JSON body.
	 */
	private void docreateWithdraw(String input, double amount, String accountType, String accountName) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("amount", amount);
			jsonObject.put("accountType", accountType);
			jsonObject.put("accountName", accountName);

			HttpUtil http = HttpUtil.getInstance();
			RequestParams mParams = http.getParams();
			mParams.setHeader("Payment-Credentials", input);
			// Encoding the body as UTF-8 keeps non-ASCII values such as the account type intact;
			// the constructor's UnsupportedEncodingException is caught below.
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			mParams.setBodyEntity(entity);
			// The dialog is shown only after the body is built, so an exception above leaves no
			// dialog to dismiss.
			normalDialog.showLoadingdlg("正在提交...");
			http.PostRequestJson("https://pay.shop.example/biniu-web/wallet/createWithdraw", mParams, new BaseRequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ToastUtil.showToast(BaseApp.getAppContext(), "提现订单提交成功");
					normalDialog.dismissLoadingdlg();
					startActivity(new Intent(WithDrawToApay.this, WalletDetailActivity.class));
					// The message matches the "充值" string that
					// WalletDetailActivity.onEventMainThread compares against.
					EventBus.getDefault().post(new FinsihEvent("充值"));
					finish();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtil.showToast(BaseApp.getAppContext(), "提现订单提交失败！");
					super.onFailure(error, msg);
					normalDialog.dismissLoadingdlg();
					System.err.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
				}
			});

		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
