/*
 * Shows the withdrawal amount chosen on the previous screen and lets the user pick a payout route.
 * One row opens WithDrawToApay with the amount, and the other opens WithDrawToBankC. The amount
 * arrives as the double extra "balance_recall" and is kept in a field so the click listener can
 * forward it. dofinishWithdraw posts a withdrawal request as JSON and reports the outcome with a
 * toast on success or a standard-error log on failure.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.app.BaseApp;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RecallCountActivity extends Activity{
	
	
	private RelativeLayout rl_apay_rec,rl_bpay;
	private double balance_recall;
	private TextView return_recall_balance,tv_balance_recall;
	private SharePreferenceUtil sharePrefs;
	private int userType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recallcount);
		
		sharePrefs = SharePreferenceUtil.getInstance();
		userType = sharePrefs.getValue("user_type", 0);

		// A missing extra falls back to 0, so the screen then shows and forwards 0.0.
		balance_recall = getIntent().getDoubleExtra("balance_recall", 0);
		rl_apay_rec = (RelativeLayout)findViewById(R.id.rl_apay_rec);
		rl_apay_rec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecallCountActivity.this, WithDrawToApay.class);
				// This route forwards the amount as a double under the key "amount". The bank
				// route below starts its activity with no extras.
				intent.putExtra("amount", balance_recall);
				startActivity(intent);
			}
		});
		rl_bpay = (RelativeLayout)findViewById(R.id.rl_bpay);
		rl_bpay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RecallCountActivity.this, WithDrawToBankC.class));
			}
		});
		return_recall_balance = (TextView)findViewById(R.id.return_recall_balance);
		tv_balance_recall     = (TextView)findViewById(R.id.tv_balance_recall);
		// Concatenating a double with an empty string gives Java's default text form, so 50 shows
		// as "50.0" and 12.5 stays "12.5".
		tv_balance_recall.setText(balance_recall+"");
		return_recall_balance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The back control only finishes this screen and sends no request.
				finish();
			}
		});
	}
 
	//提现
	private void dofinishWithdraw(double amount,long accountId,String accountType ,String accountName) {
		final JSONObject jsonObject = new JSONObject();

		try {
			// The four arguments become the body keys amount, accountId, accountType and
			// accountName, in that order.
			jsonObject.put("amount", amount);
			jsonObject.put("accountId", accountId);
			jsonObject.put("accountType", accountType);
			jsonObject.put("accountName", accountName);
			HttpUtil http = HttpUtil.getInstance();
			http.PostRequest(
					"https://pay.wallet.example/shop-web/wallet/#/finishWithdraw".replace("#", "123456"),
					jsonObject, new BaseRequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// Success is reported without reading the response body.
							ToastUtil.showToast(BaseApp.getAppContext(), "提现成功");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The base callback's handling runs first. Then the message and
							// exception text go to standard error, and the user sees no toast.
							super.onFailure(error, msg);
							System.err.println("失败,msg：" + msg + ",error:"
									+ error.getExceptionMessage());
						}

					});		
		} catch (JSONException e) {
		
			// A JSONException from building the body is only printed. The post comes after the
			// puts in the same try block, so no request is sent in that case.
			e.printStackTrace();
		}	
	}
}
