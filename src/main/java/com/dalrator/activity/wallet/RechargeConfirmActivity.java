/*
 * Confirms a top-up and pays it through the Alipay SDK. The amount string and order id come from
 * RechargeActivity's extras, and two checkboxes act as exclusive payment options. The next button
 * starts a payment only when the first box is checked. pay builds and signs the order string on
 * the calling thread, runs PayTask.pay on a new thread and posts the raw result to mHandler.
 * mHandler verifies the signature and status code, and on success opens WalletDetailActivity,
 * posts a FinsihEvent and finishes.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalrator.alipay.AlipayUtils;
import com.dalrator.alipay.PayResult;
import com.dalrator.alipay.ResultChecker;
import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RechargeConfirmActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private TextView iv_return_rec,tv_recharge_c;
	private CheckBox cb_a_rec,cb_b_rec;
	private Button btn_recharge_next;
	private String recharge, title;
	private Long orderId;
	private  int userType;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private	SharePreferenceUtil sharePrefs;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargeconfirm);
		
		sharePrefs = SharePreferenceUtil.getInstance();
		userType = sharePrefs.getValue("user_type", 0);
		recharge = getIntent().getStringExtra("recharge");
		// getLongExtra returns 0 for a missing extra, which is boxed into the Long field and later
		// sent as order id "0".
		orderId  = getIntent().getLongExtra("orderId", 0);
		initviews();
	}

	private void initviews() {
		// This one resource string is used as both the subject and the body of the Alipay order.
		title = getResources().getString(R.string.recharge_title);
		cb_a_rec = (CheckBox)findViewById(R.id.cb_a_rec);
		cb_b_rec = (CheckBox)findViewById(R.id.cb_b_rec);			
		iv_return_rec=(TextView)findViewById(R.id.iv_return_rec);
		iv_return_rec.setOnClickListener(this);
		cb_a_rec.setOnCheckedChangeListener(this);
		cb_b_rec.setOnCheckedChangeListener(this);
		btn_recharge_next =(Button)findViewById(R.id.btn_recharge_next);
		btn_recharge_next.setOnClickListener(this);
		
		tv_recharge_c = (TextView)findViewById(R.id.tv_recharge_c);
		tv_recharge_c.setText(recharge);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_rec:
			 finish();
			break;

		case R.id.btn_recharge_next:
			// start the pay when Alipay is the chosen option.
			if (cb_a_rec.isChecked()) {
				// orderId+"" turns the Long into its decimal text, so 1024 becomes "1024". That
				// text is passed as the parameter named userId.
				pay(title,title,recharge,orderId+"");
			}
			break;		
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// the two payment options exclude each other
		switch (buttonView.getId()) {
		case R.id.cb_a_rec:
			if (isChecked) {
				if (cb_b_rec.isChecked()) {
					// Unchecking the other box fires this listener again with isChecked false,
					// which changes nothing, so the two boxes cannot loop.
					cb_b_rec.setChecked(false);
				}
			}
			break;
		case R.id.cb_b_rec:
			if (isChecked) {
				if (cb_a_rec.isChecked()) {
					cb_a_rec.setChecked(false);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 支付宝的功能
	 *
	 * @param subject order subject
	 * @param body    order description
	 * @param balance amount to pay
	 * @param userId  order id
	 */
	private void pay(String subject, String body, String balance, String userId) {

		final String orderInfo = AlipayUtils.getOrderInfo(subject, body, balance, userId);
		// The signature covers this exact orderInfo string, so payInfo must append to it without
		// changing it.
		String sign = AlipayUtils.sign(orderInfo);
		try {
			// Every Java platform must support UTF-8, so the catch below is not expected to run.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtils.getSignType();

		// PayTask.pay returns its result string directly, so the call runs on a new thread rather
		// than on the thread that tapped the button.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RechargeConfirmActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// mHandler is built by the activity's field initializer with the no-argument
				// Handler constructor, so handleMessage runs on the main thread, where toasts and
				// startActivity are issued.
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				String strRet = (String) msg.obj;

				// Worked example: for a result containing "resultStatus={9000};memo=", imemoStart
				// points just past "resultStatus={" and imemoEnd points at "};memo=", so
				// tradeStatus becomes "9000".
				String tradeStatus = "resultStatus={";
				int imemoStart = strRet.indexOf("resultStatus=");
				imemoStart += tradeStatus.length();
				int imemoEnd = strRet.indexOf("};memo=");
				tradeStatus = strRet.substring(imemoStart, imemoEnd);

				// 验证签名
				ResultChecker resultChecker = new ResultChecker(strRet);
				// A checkSign value of 1 is treated as tampered order data and takes precedence
				// over any status code.
				int retVal = resultChecker.checkSign();
				if (retVal == 1) {
					Toast.makeText(RechargeConfirmActivity.this,"您的订单信息已被非法篡改。", Toast.LENGTH_LONG).show();
				} else if (TextUtils.equals(resultStatus, "9000")) {
				
					Toast.makeText(RechargeConfirmActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
					// On success the screen opens WalletDetailActivity, posts a FinsihEvent
					// labelled "充值" on the default EventBus for its subscribers, and then finishes
					// itself.
					startActivity(new Intent(RechargeConfirmActivity.this, WalletDetailActivity.class));
                    EventBus.getDefault().post(new FinsihEvent("充值"));
					finish();

				} else if (TextUtils.equals(resultStatus, "8000")) {
				
					// Status "8000" is treated as pending, so it only shows a toast and the screen
					// stays open.
					Toast.makeText(RechargeConfirmActivity.this,"支付结果确认中",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RechargeConfirmActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(RechargeConfirmActivity.this,"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:{
				
				break;
			}
			}
		};
	};
	/** 获取SDK版本号 */
	public void getSDKVersion() {
		// PayTask is built on the caller's thread, and the SDK version string is shown as a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	
}
