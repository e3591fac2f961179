/*
 * Wallet home screen. It first shows the balance cached in preferences, then requests the current
 * balance and updates both the label and the cache. Tapping the integral row or the balance row
 * opens WalletDetailActivity. The "tab" extra names the row, and the "balance" extra carries the
 * label's current text.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends Activity {
	private LinearLayout integral;
	private LinearLayout balance;
	private TextView tv_biniu;
	private TextView tv_balance;
	private SharePreferenceUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		sp = SharePreferenceUtil.getInstance();
		
		tv_biniu = (TextView) findViewById(R.id.tv_biniu);
		
		integral = (LinearLayout) findViewById(R.id.integral);
		balance = (LinearLayout) findViewById(R.id.balance);
		
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		// Shows the value saved by the last successful request, or 0 if none was ever saved.
		tv_balance.setText(sp.getValue("balance", 0)+"");
		
		integral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletActivity.this, WalletDetailActivity.class);
				intent.putExtra("tab", "integral");
				// Passes whatever the label holds when tapped: the cached integer before the
				// request returns, or the fetched double after it.
				intent.putExtra("balance", tv_balance.getText().toString());
				startActivity(intent);
			}
		});
		
		balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletActivity.this, WalletDetailActivity.class);
				intent.putExtra("tab", "balance");
				intent.putExtra("balance", tv_balance.getText().toString());
				startActivity(intent);
			}
		});
		
		requestBalance();
	}
	// 获取钱包余额
	private void requestBalance() {
		HttpUtil.getInstance().GetRequest("https://pay.wallet.example/biniu-web/balance", new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				try {
					JSONObject data = new JSONObject(result);
					
					double balance = data.getDouble("balance");
					// Only the integer part is cached. A balance of 12.75 is stored as 12, so the
					// next launch first shows "12" until the request returns.
					sp.setValue("balance", (int) balance);
					
					// Concatenating a double prints whole values with a decimal point, for example
					// 12.0, so the fetched text can differ from the cached "12".
					tv_balance.setText(balance+"");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}
}
