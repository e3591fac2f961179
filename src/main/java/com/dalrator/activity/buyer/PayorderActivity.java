/*
 * Pays for an order, using either an OrderBean extra ("order") or a bidder detail extra
 * ("bid_bean") together with "title", "num" and "orderId" extras. onCreate binds views, requests
 * the wallet balance, fills the screen and, for an OrderBean, fetches fuller order details. Three
 * mutually exclusive checkboxes choose the method. cb_rest checks whether a payment password
 * exists, asks for it, and posts a balance payment. cb_a builds a signed Alipay order string, runs
 * the SDK on a worker thread, and hands the raw result back to mHandler on the main thread. On
 * success, both paths open PaySuccessActivity with bean, set RESULT_OK and finish.
 */
package com.dalrator.activity.buyer;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalrator.activity.wallet.RechargeActivity;
import com.dalrator.activity.wallet.SetPayPwdActivity;
import com.dalrator.alipay.AlipayUtils;
import com.dalrator.alipay.PayResult;
import com.dalrator.alipay.ResultChecker;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.AddressBean;
import com.dalrator.bean.BidderDetailBean;
import com.dalrator.bean.OrderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.onCompletelis;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.views.dialog.PassWordDlg;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.OrderEvent;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayorderActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView tv_BE_title2;
	private TextView tv_nums_payo;
	private TextView tv_money;
	private TextView tv_address;
	private TextView tv_balance;
	private TextView tv_warn;
	private Button btn_pay;
	private ImageView iv_return_po, iv_evaluation;
	private CheckBox cb_a, cb_b, cb_rest;
	private PassWordDlg passWordDlg;
	private NormalDialog dialog;
	/**
	 * Kept as a string because pay() and the button label take strings. It is filled from
	 * whichever source setData uses.
	 */
	private String price;
	private DisplayImageOptions options;
	private OrderBean bean;
	private String title;
	private long orderId;
	private int num;

	/**
	 * Message codes for mHandler. The pay thread sends SDK_PAY_FLAG with the SDK's raw result
	 * string as msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private TextView tv_resharge;

	private BidderDetailBean bidder_bean;

	/**
	 * Built during field initialisation on the UI thread, so it runs on the main looper. That lets
	 * the pay thread's result safely drive toasts and activity changes.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				String tResult = (String) msg.obj;
				String resultstatus = "resultStatus={";
				int imemoStart = tResult.indexOf("resultStatus=");
				imemoStart += resultstatus.length();
				int imemoEnd = tResult.indexOf("};memo=");
				tResult.substring(imemoStart, imemoEnd);

				// A checkSign result of 1 stops here with a tamper warning, before the status is
				// read, so no success screen opens.
				ResultChecker rChecker = new ResultChecker(tResult);
				int rCode = rChecker.checkSign();
				if (rCode == 1) {
					Toast.makeText(PayorderActivity.this, "您的订单信息已被非法篡改。",
							Toast.LENGTH_LONG).show();
					break;
				} 
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayorderActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// In the bid_bean path bean is null. PaySuccessActivity then receives a null
					// order and leaves its fields blank.
					Intent intent = new Intent(PayorderActivity.this, PaySuccessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("order", bean);
					intent.putExtras(bundle);
					startActivity(intent);
					setResult(RESULT_OK);
					PayorderActivity.this.finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayorderActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					Toast.makeText(PayorderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

				}
				break;
			}

			case SDK_CHECK_FLAG: {
				// Displays whatever object the message carries, appended to the label.
				Toast.makeText(PayorderActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvitity_payorder);
		Bundle args = getIntent().getExtras();
		if (args != null) {
			bean = args.getParcelable("order");
		}
		// Cast without a type check, so any other Serializable under "bid_bean" would throw here.
		Serializable obj = getIntent().getSerializableExtra("bid_bean");
		if (obj != null) {
			bidder_bean = (BidderDetailBean) obj;
		}
		// orderId keeps its default 0 unless a non-zero id is passed. setData later replaces it
		// with the bean's id when bean is present.
		long id = getIntent().getLongExtra("orderId", 0);
		if (id != 0) {
			orderId = id;
		}
		title = getIntent().getStringExtra("title");
		num = getIntent().getIntExtra("num", 0);
		// The same drawable stands in while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.orderinfo_good)
				.showImageOnFail(R.drawable.orderinfo_good)
				.showImageOnLoading(R.drawable.orderinfo_good).build();
		initViews();
		// Both dialogs exist before setData and requestInfo, since requestInfo shows the loading
		// dialog immediately.
		dialog = new NormalDialog(this);
		passWordDlg = new PassWordDlg(this);
		setData();
		// Details are fetched only for an OrderBean, because the callback writes into bean.
		if (bean != null) {
			requestInfo();
		}
	}

	private void initViews() {
		iv_evaluation = (ImageView) findViewById(R.id.iv_evaluation);
		tv_BE_title2 = (TextView) findViewById(R.id.tv_BE_title2);
		tv_nums_payo = (TextView) findViewById(R.id.tv_nums_payo);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		cb_a = (CheckBox) findViewById(R.id.cb_a);
		cb_b = (CheckBox) findViewById(R.id.cb_b);
		cb_rest = (CheckBox) findViewById(R.id.cb_rest);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		iv_return_po = (ImageView) findViewById(R.id.iv_return_po);
		iv_return_po.setOnClickListener(this);
		cb_a.setOnCheckedChangeListener(this);
		cb_b.setOnCheckedChangeListener(this);
		cb_rest.setOnCheckedChangeListener(this);
		tv_warn = (TextView) findViewById(R.id.tv_recharge_warn);
		tv_resharge = (TextView) findViewById(R.id.tv_recharge);
		tv_resharge.setOnClickListener(this);
		// Fired as soon as the views are bound. Its callback compares the balance against bean or
		// bidder_bean, which onCreate has already read.
		requestBalance();
	}

	/**
	 * bean takes priority over bidder_bean. In the bean path, title, orderId and price are
	 * overwritten from the order. In the bid path, title and num come from the intent extras. Only
	 * the bean path relabels the pay button.
	 */
	private void setData() {
		if (bean != null) {
			ImageLoader.getInstance().displayImage(bean.getBidThumbnail(),
					iv_evaluation, options);
			title = bean.getTitle();
			orderId = bean.getOrderId();
			price = bean.getPrice() + "";
			tv_BE_title2.setText(bean.getTitle());
			tv_nums_payo.setText(bean.getAmount() + "");
			tv_money.setText("￥" + bean.getPrice());
			btn_pay.setText("￥" + bean.getPrice() + "确认支付");
			AddressBean addr = bean.getAddress();
			if (addr != null) {
				String province = addr.getProvince();
				if (province == null) {
					province = "";
				}
				String city = addr.getCity();
				if (city == null) {
					city = "";
				}
				String county = addr.getCounty();
				if (county == null) {
					county = "";
				}
				// Null parts become empty, so province "A", city null, county "C" gives "A  C"
				// with two spaces.
				String addrs = province + " " + city + " " + county;
				tv_address.setText(addrs);
			}
		} else if (bidder_bean != null) {
			// Only the first screenshot is shown, and only when the array is non-empty.
			String[] sc = bidder_bean.getScreenshorts();
			if (sc != null && sc.length > 0) {
				ImageLoader.getInstance().displayImage(sc[0], iv_evaluation,
						options);
			}
			price = bidder_bean.getPrice() + "";
			tv_BE_title2.setText(title == null ? "" : title);
			tv_nums_payo.setText(num + "");
			tv_money.setText("￥" + bidder_bean.getPrice());
			AddressBean addr = bidder_bean.getAddress();
			if (addr != null) {
				String province = addr.getProvince();
				if (province == null) {
					province = "";
				}
				String city = addr.getCity();
				if (city == null) {
					city = "";
				}
				String county = addr.getCounty();
				if (county == null) {
					county = "";
				}
				String addrs = province + " " + city + " " + county;
				tv_address.setText(addrs);
			}
		}
	}

	/**
	 * Fetches the order by id and copies only the address, consignee, consignee address and mobile
	 * into the existing bean, keeping its other fields. It then reruns setData to refresh the
	 * screen. A null parse result changes nothing.
	 */
	private void requestInfo() {
		dialog.showLoadingdlg("正在加载数据");
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://pay.backend.example/biniu-web/orders/#/info", bean.getOrderId()+"",null),
				new BaseRequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismissLoadingdlg();
						String result = responseInfo.result;
						OrderBean order = new Gson().fromJson(result,
								OrderBean.class);
						if (order != null) {
							bean.setAddress(order.getAddress());
							bean.setConsignee(order.getConsignee());
							bean.setConsigneeAddress(order.getConsigneeAddress());
							bean.setContactMobile(order.getContactMobile());
							setData();
						}
					};

					public void onFailure(HttpException exception, String msg) {
						dialog.dismissLoadingdlg();
						super.onFailure(exception, msg);
					};
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_po:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_recharge:
			startActivity(new Intent(this, RechargeActivity.class));
			break;
		// Both ifs are checked, but onCheckedChanged leaves at most one box ticked after any user
		// check. Only cb_rest and cb_a start a payment.
		case R.id.btn_pay:
			if (cb_rest.isChecked()) {
				paypwd_inited();
			}
			if (cb_a.isChecked()) {
				// Title serves as both subject and body, and orderId is the trade number. In the
				// bid path these come from the intent extras, so a missing "orderId" sends "0".
				pay(title, title,
						price+"",
						orderId + "");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_rest:
			if (isChecked) {
				cb_a.setChecked(false);
				cb_b.setChecked(false);
			}
			break;
		case R.id.cb_a:
			if (isChecked) {
				cb_b.setChecked(false);
				cb_rest.setChecked(false);
			}
			break;
		case R.id.cb_b:
			if (isChecked) {
				cb_a.setChecked(false);
				cb_rest.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads "balance" as a double and shows it. The warning and recharge link appear when the
	 * price exceeds the balance, e.g. price 120.0 against balance 80.5. They are never hidden
	 * again here. Malformed JSON only prints a stack trace.
	 */
	private void requestBalance() {
		HttpUtil
				.getInstance()
				.GetRequest(
						"https://pay.backend.example/biniu-web/balance",
						new BaseRequestCallBack<String>() {
							public void onStart() {
								super.onStart();
							}

							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								super.onSuccess(responseInfo);
								String result = responseInfo.result;
								try {
									double balance = new JSONObject(result).getDouble("balance");
									tv_balance.setText(balance+"");
									if(bean != null && bean.getPrice() > balance) {
										tv_warn.setVisibility(View.VISIBLE);
										tv_resharge.setVisibility(View.VISIBLE);
									}
									if(bidder_bean != null && bidder_bean.getPrice() > balance) {
										tv_warn.setVisibility(View.VISIBLE);
										tv_resharge.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							public void onFailure(HttpException exception,
									String msg) {
								super.onFailure(exception, msg);
							}
						});

	}

	/**
	 * Asks the server whether a payment password is set ("inited"). If it is, the password dialog
	 * feeds the entered value to requestPay. Otherwise the user is sent to set one, and no payment
	 * is made.
	 */
	private void paypwd_inited() {
		dialog.showLoadingdlg("正在提交...");
		HttpUtil
				.getInstance()
				.GetRequest(
						"https://pay.backend.example/biniu-web/wallet/payPassword/inited",
						new BaseRequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								dialog.dismissLoadingdlg();
								boolean isPaypwd = JsonUtil.getJsonBoolean(
										"inited", result);
								if (isPaypwd) {
									passWordDlg
											.showPassWordDlg(new onCompletelis() {
												@Override
												public boolean onComplete(
														String pwd) {
													requestPay(pwd);
													return false;
												}
											});
								} else {
									startActivity(new Intent(
											PayorderActivity.this,
											SetPayPwdActivity.class));
								}
							}

							@Override
							public void onFailure(HttpException exception,
									String msg) {
								dialog.dismissLoadingdlg();
								super.onFailure(exception, msg);
							}
						});
	}

	/**
	 * The password travels in the "Payment-Credentials" header of the params HttpUtil supplies.
	 * The order id comes from bean when present, otherwise from the orderId field.
	 */
	private void requestPay(String pwd) {
		HttpUtil http = HttpUtil.getInstance();
		RequestParams mParams = http.getParams();
		mParams.setHeader("Payment-Credentials", pwd);
		dialog.showLoadingdlg("正在支付...");
		http.PostRequestJson(
				HttpUtil.getURL("https://pay.backend.example/biniu-web/orders/finishpay/#/byBalance", bean == null ? orderId+"" : bean.getOrderId()+"", null),
				mParams, new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismissLoadingdlg();
						String result = responseInfo.result;
						// For an OrderBean, the bean is marked "WAITING_DELIVERY" and posted on
						// the default EventBus inside an OrderEvent. The event has opt 3, state
						// "ALL" and a one-item list, so subscribers see the updated order.
						if (bean != null) {
							OrderEvent event = new OrderEvent();
							bean.setState("WAITING_DELIVERY");
							List<OrderBean> list = new ArrayList<OrderBean>();
							list.add(bean);
							event.opt = 3;
							event.list = list;
							event.state = "ALL";
							EventBus.getDefault().post(event);
						}
						// The result is set before finish so the caller receives RESULT_OK. The
						// success screen then gets bean, which may be null in the bid path.
						setResult(RESULT_OK);
						ToastUtil.showToast(BaseApp.getAppContext(),
								getString(R.string.pay_success));
						Intent intent = new Intent(PayorderActivity.this, PaySuccessActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("order", bean);
						intent.putExtras(bundle);
						startActivity(intent);
						PayorderActivity.this.finish();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						super.onFailure(exception, msg);
						dialog.dismissLoadingdlg();
					}
				});
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Constructs a PayTask only to read its version string and shows it in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Assembles the full payment string as orderInfo, then &sign="<encoded sign>", then the
	 * sign-type parameter from AlipayUtils.
	 */
	private void pay(String subject, String body, String price, String outTradeNo) {
		String orderInfo = AlipayUtils.getOrderInfo(subject, body, price, outTradeNo);
		String sign = AlipayUtils.sign(orderInfo);
		
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run. If it did, the unencoded sign would be used.
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtils.getSignType();

		// PayTask.pay returns its result string directly, so it is called off the main thread. The
		// result is relayed through mHandler rather than touching the UI from this thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayorderActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// The raw result string travels as msg.obj. The SDK_PAY_FLAG branch parses it and
				// checks its signature.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在后台线程中执行支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
