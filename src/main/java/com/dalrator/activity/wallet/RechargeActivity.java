/*
 * Starts a top-up: the user enters an amount, the screen posts it to the deposit endpoint, and on
 * success passes the amount and the returned order id to RechargeConfirmActivity for payment.
 * onCreate reads the user's name and id from SharePreferenceUtil and the balance from the
 * "balance" extra. It then builds the views in initviews and only afterwards fills the labels,
 * because the TextView fields stay null until initviews has run. onClick validates the input and
 * calls doRecharge, which shows a loading dialog that each callback dismisses.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.app.BaseApp;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.DoubleTextWatcher;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity implements View.OnClickListener{

	private EditText recharge_amount;
	private TextView recharge_available;
	private TextView tv_recharge_userID,tv_recharge_user;
	private Button recharge_next;

	private String balance;
	private SharePreferenceUtil sharePrefs;
    private int userType;
    private String username;
    private String userId;
    private NormalDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		
		sharePrefs = SharePreferenceUtil.getInstance();
		userType = sharePrefs.getValue("user_type", 0);
		username = sharePrefs.getValue("name", null);
		// A missing "userid" preference leaves this null. The label then shows empty text, and
		// onClick refuses the recharge.
		userId = sharePrefs.getValue("userid", null);
		balance = getIntent().getStringExtra("balance");
		
		initviews();
		
		// These setText calls must follow initviews, which assigns all three TextView fields.
		tv_recharge_user.setText(username);
		tv_recharge_userID.setText(userId);
		recharge_available.setText(balance);
		
		// The dialog is created here, before any click can reach doRecharge, which uses it as the
		// loading indicator.
		dialog = new NormalDialog(this);
	}
	
	private void initviews() {
		ActionbarDetail recharge_actionbar = (ActionbarDetail) findViewById(R.id.recharge_actionbar);
		recharge_actionbar.initforWithDraw(this);
		recharge_actionbar.setOnRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeActivity.this, WithDrawHistoryActivity.class);
				// Unlike the withdraw screen, this opens WithDrawHistoryActivity with the extra
				// "type" set to "recharge".
				intent.putExtra("type", "recharge");
				startActivity(intent);
			};
		});
		
		recharge_next = (Button) findViewById(R.id.recharge_next);
		recharge_next.setOnClickListener(this);
		
		// The clear icon is kept as a local because it is only needed for its click listener and
		// the text watcher.
		ImageView iv_clear = (ImageView) findViewById(R.id.recharge_cancle);
		iv_clear.setOnClickListener(this);
		recharge_amount = (EditText) findViewById(R.id.recharge_amount);
		DoubleTextWatcher watcher = new DoubleTextWatcher(recharge_amount, iv_clear);
		recharge_amount.addTextChangedListener(watcher);
		
		tv_recharge_userID = (TextView) findViewById(R.id.tv_recharge_userID);
		tv_recharge_user   = (TextView) findViewById(R.id.tv_recharge_user);
		recharge_available = (TextView)findViewById(R.id.recharge_available);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_cancle:
			recharge_amount.setText("");
			break;
		case R.id.recharge_next:
			String amount = recharge_amount.getText().toString().trim();
			// The account id is read back from the label, so it is the "userid" preference value
			// shown in onCreate.
			String id = tv_recharge_userID.getText().toString().trim();
			// TextUtils.isEmpty runs first, so Double.valueOf never sees an empty string. Zero and
			// negative values such as "0" or "0.00" are rejected as well.
			if (TextUtils.isEmpty(amount) || Double.valueOf(amount) <= 0) {
				ToastUtil.showToast(BaseApp.getAppContext(), "请输入合法的充值金额");
			} else {
				if (TextUtils.isEmpty(id)) {
					ToastUtil.showToast(BaseApp.getAppContext(), "账号ID获取异常");
				} else {
					doRecharge(Double.valueOf(amount));
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The parameter balance shadows the field of the same name, so inside this method balance is
	 * the requested top-up amount.
	 */
	private void doRecharge(final double balance) {
		final JSONObject jsonObject = new JSONObject();
		try {
            // The loading dialog is shown before the request is built, so both callbacks dismiss
            // it.
            dialog.showLoadingdlg("正在提交充值订单");
			// The request body carries only the amount, under the key "balance".
			jsonObject.put("balance", balance);
			HttpUtil http = HttpUtil.getInstance();
			http.PostRequest("https://pay.wallet.example/shop-web/wallet/createDeposit",
					jsonObject, new BaseRequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							dialog.dismissLoadingdlg();
							// The order id is read from the response JSON under "orderId" and
							// passed on as a Long extra. RechargeConfirmActivity reads it back
							// with getLongExtra, defaulting to 0.
							Long orderId = JsonUtil.getJsonLong("orderId", result);
							Intent intent = new Intent(RechargeActivity.this, RechargeConfirmActivity.class);
							// The amount is passed on as a string, so 20 becomes "20.0". The next
							// screen shows that text and puts it into the Alipay order.
							intent.putExtra("recharge", balance+"");
							intent.putExtra("orderId", orderId);
							startActivity(intent);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the user gets a toast first, then the base handling runs,
							// the dialog is dismissed and the details are logged to standard
							// error.
							ToastUtil.showToast(BaseApp.getAppContext(), "提交数据失败");
							super.onFailure(error, msg);
							dialog.dismissLoadingdlg();
							System.err.println("失败,msg：" + msg + ",error:"
									+ error.getExceptionMessage());
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
