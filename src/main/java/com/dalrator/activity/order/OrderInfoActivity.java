/*
 * Shows one order's details and moves it to its next step, choosing what to show and do from the
 * order's state string and the stored user type. onCreate takes the order from the intent, draws
 * it at once with setdata, and then calls requestInfo, which fetches the server copy, replaces the
 * bean and redraws. setdata maps state and user type to the header background, tip text, and
 * button labels and visibility. Taps in onClick and the shared ReminderWindow lead to payment,
 * shipping, evaluation, receipt, cancel or delete. After a successful change, the code sets the
 * new state on the bean, posts an OrderEvent on EventBus where the handler does so, and calls
 * setdata again.
 */
package com.dalrator.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.activity.buyer.BuyerEvaluationActivity;
import com.dalrator.activity.buyer.PayorderActivity;
import com.dalrator.activity.seller.EditLogisticActivity;
import com.dalrator.activity.wallet.SetPayPwdActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.AddressBean;
import com.dalrator.bean.LogisticsBean;
import com.dalrator.bean.OrderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.onCompletelis;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.views.dialog.PassWordDlg;
import com.dalrator.views.dialog.ReminderWindow;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.OrderEvent;
import com.easemob.chatui.activity.ChatActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale", "HandlerLeak" })
public class OrderInfoActivity extends Activity implements OnClickListener {

	private Button orderinfo_btn_pay;
	private ImageView orderinfo_iv_good;
	private TextView orderinfo_tv_goodname, orderinfo_tv_goodnum, orderinfo_tv_goodarea, orderinfo_tv_goodprice, orderinfo_tv_bill, orderinfo_tv_name,
			orderinfo_tv_mobile, orderinfo_tv_address, orderinfo_tv_nickname, orderinfo_tv_time, orderinfo_tv_order_id;
	private Button btn_closeorder;
	// Request codes for the screens started with startActivityForResult; onActivityResult matches
	// them to move the local order state forward.
	private static final int REQUEST_PAY = 1, REQUEST_EVA = 2, REQUEST_DELIVER = 3;
	private DisplayImageOptions options;
	// The order on screen; requestInfo replaces it whole, and the state-changing calls mutate it
	// in place, so each handler reads the latest copy.
	private OrderBean bean;
	private LinearLayout layout_pay;
	private NormalDialog loading;
	private ActionbarDetail aBar_orderinfo;
	private TextView tv_tip, tv_tip2, tv_logistics, tv_addr_title;

	View view;
	private SharePreferenceUtil sp;
	// One ReminderWindow is shared by the receipt, cancel and delete prompts; each set...Dialog
	// call overwrites its title and both listeners, so it must run just before show().
	private ReminderWindow dialog;
	private PassWordDlg passWordDlg;
	// 0 selects the branches that use the seller_* strings and chat with the purchaser; any other
	// value takes the opposite branches. It reads as 0 when no preference is stored.
	private int userType;
	private View layout_top;
	private View layout_logg;
	// Two days in milliseconds, 1000*60*60*24*2 = 172,800,000, which still fits in int arithmetic;
	// setdata counts down from it for unpaid orders.
	private static final long EXPIRE = 1000 * 60 * 60 * 24 * 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);

		Intent data = this.getIntent();
		view = getLayoutInflater().inflate(R.layout.activity_order_info, null);
		// The order must arrive as a Parcelable extra named "order"; the methods below dereference
		// bean without a null check.
		bean = data.getExtras().getParcelable("order");
		sp = SharePreferenceUtil.getInstance();
		userType = sp.getValue("user_type", 0);
		// Order matters: views must be bound before setdata writes to them, and setdata runs
		// before requestInfo so the passed-in data is visible while the request is in flight.
		initviews();
		setdata();
		requestInfo();

	}

	private void initviews() {
		loading = new NormalDialog(this);
		dialog = new ReminderWindow(this);
		passWordDlg = new PassWordDlg(this);
		aBar_orderinfo = (ActionbarDetail) findViewById(R.id.aBar_orderinfo);
		aBar_orderinfo.setOnRightClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chat partner depends on user type: type 0 chats with the purchaser, any
				// other type with the bidder; the rest of the extras are the same in both
				// branches.
				if (userType == 0) {
					startActivity(new Intent(OrderInfoActivity.this, ChatActivity.class).putExtra("userId", bean.getPurchaserId() + "")
							.putExtra("username", bean.getPurchaserNickname() + "").putExtra("pic_url", bean.getBidThumbnail())
							.putExtra("title", bean.getTitle()).putExtra("price", bean.getPrice()).putExtra("isshow_details", false)
							.putExtra("amount", bean.getAmount()));
				} else {
					startActivity(new Intent(OrderInfoActivity.this, ChatActivity.class).putExtra("userId", bean.getBidderId() + "")
							.putExtra("username", bean.getBidderNickname() + "").putExtra("pic_url", bean.getBidThumbnail())
							.putExtra("title", bean.getTitle()).putExtra("price", bean.getPrice()).putExtra("isshow_details", false)
							.putExtra("amount", bean.getAmount()));
				}
			}
		});

		layout_pay = (LinearLayout) findViewById(R.id.layout_pay);
		orderinfo_iv_good = (ImageView) findViewById(R.id.orderinfo_iv_good);

		if (userType == 0) {
			aBar_orderinfo.setRightText("联系买家");
		} else
			aBar_orderinfo.setRightText("联系卖家");
		orderinfo_tv_bill = (TextView) findViewById(R.id.orderinfo_tv_bill);
		tv_addr_title = (TextView) findViewById(R.id.tv_addr_title);
		orderinfo_tv_goodname = (TextView) findViewById(R.id.orderinfo_tv_goodname);
		orderinfo_tv_goodnum = (TextView) findViewById(R.id.orderinfo_tv_goodnum);
		orderinfo_tv_goodarea = (TextView) findViewById(R.id.orderinfo_tv_goodarea);
		orderinfo_tv_goodprice = (TextView) findViewById(R.id.orderinfo_tv_goodprice);
		orderinfo_tv_name = (TextView) findViewById(R.id.orderinfo_tv_name);
		orderinfo_tv_mobile = (TextView) findViewById(R.id.orderinfo_tv_mobile);
		orderinfo_tv_address = (TextView) findViewById(R.id.orderinfo_tv_address);
		orderinfo_tv_nickname = (TextView) findViewById(R.id.orderinfo_tv_nickname);
		orderinfo_tv_order_id = (TextView) findViewById(R.id.orderinfo_tv_order_id);
		orderinfo_btn_pay = (Button) findViewById(R.id.orderinfo_btn_pay);

		orderinfo_btn_pay.setOnClickListener(this);
		orderinfo_tv_time = (TextView) findViewById(R.id.orderinfo_tv_time);
		btn_closeorder = (Button) findViewById(R.id.orderinfo_btn_closeorder);

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
		tv_logistics = (TextView) findViewById(R.id.tv_logistics);
		// The same drawable stands in while loading, for an empty URI and on failure, so the image
		// slot is never blank.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.orderinfo_good).showImageOnFail(R.drawable.orderinfo_good)
				.showImageOnLoading(R.drawable.orderinfo_good).build();
		layout_top = findViewById(R.id.layout_top);
		layout_logg = findViewById(R.id.layout_logg);
	}

	// Confirming receipt does not call the server directly; it first checks whether a payment
	// password exists, via paypwd_inited.
	private void setReceiveDialog() {
		this.dialog.setReminderTitle(getString(R.string.reminder_hint));

		dialog.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				paypwd_inited();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	// The confirm button sends the cancel request before dismissing; the negative button only
	// dismisses.
	private void setCancelDialog() {
		this.dialog.setReminderTitle(getString(R.string.cancel_hint));
		dialog.setListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCancelOrder(bean.getOrderId());
				dialog.dismiss();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void setDeleteDialog() {
		this.dialog.setReminderTitle(getString(R.string.delete_hint));
		dialog.setListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDeleteOrder();
				dialog.dismiss();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// Fetches the full order and swaps it in; the loading dialog is dismissed in both callbacks.
	private void requestInfo() {
		loading.showLoadingdlg("");
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://pay.shop.example/biniu-web/orders/#/info", bean.getOrderId() + "", null),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loading.dismissLoadingdlg();
						String result = responseInfo.result;
						Log.e("BaseConst.URL_ORDERS_INFO", result);
						// Gson builds a fresh OrderBean; the id and orderId of the bean passed in
						// are copied onto it before it replaces the field, so later requests keep
						// using the same order id.
						OrderBean order = new Gson().fromJson(result, OrderBean.class);
						if (order != null) {
							order.setId(bean.getId());
							order.setOrderId(bean.getOrderId());
							bean = order;
							// Logistics are fetched only once the state is past payment and
							// delivery and is not CLOSED*; setdata hides the logistics row under
							// the same condition.
							if (bean.getState() != null && !bean.getState().equals("WAITING_PAYMENT") && !bean.getState().equals("WAITING_DELIVERY")
									&& !bean.getState().startsWith("CLOSED")) {
								requestLogistics();
							}
							tv_addr_title.setVisibility(View.VISIBLE);
							setdata();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						// On failure the address title stays hidden, and the screen keeps the data
						// drawn from the intent.
						tv_addr_title.setVisibility(View.INVISIBLE);
						loading.dismissLoadingdlg();
					}
				});
	}

	// If the wallet reports "inited" as true, the password dialog collects the password and passes
	// it to requestConfirmReceive; otherwise the user is sent to set a payment password first.
	private void paypwd_inited() {
		HttpUtil.getInstance().GetRequest("https://pay.shop.example/biniu-web/wallet/payPassword/inited", new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				boolean isPaypwd = JsonUtil.getJsonBoolean("inited", result);
				if (isPaypwd)
					passWordDlg.showPassWordDlg(new onCompletelis() {

						@Override
						public boolean onComplete(String pwd) {
							requestConfirmReceive(bean.getOrderId(), pwd);
							return false;
						}
					});
				else {
					startActivity(new Intent(OrderInfoActivity.this, SetPayPwdActivity.class));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});

	}

	private void requestConfirmReceive(long orderId, String pwd) {
		HttpUtil http = HttpUtil.getInstance();
		RequestParams mParams = http.getParams();
		// The payment password travels in the Payment-Credentials header, not in the URL.
		mParams.setHeader("Payment-Credentials", pwd);
		http.GetRequestJson(HttpUtil.getURL("https://pay.shop.example/biniu-web/orders/#/confirmReceipt", orderId + "", null), mParams,
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						OrderEvent event = new OrderEvent();
						List<OrderBean> list = new ArrayList<OrderBean>();
						// On success the state moves locally to WAITING_EVALUTION, spelled as
						// setdata and onClick compare it, so the button switches to the evaluation
						// step without refetching.
						bean.setState("WAITING_EVALUTION");
						list.add(bean);
						event.list = list;
						event.opt = 3;
						event.state = "ALL";
						EventBus.getDefault().post(event);
						ToastUtil.showToast(BaseApp.getAppContext(), getString(R.string.receive_success));
						setdata();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(BaseApp.getAppContext(), getString(R.string.receive_failure));
						super.onFailure(error, msg);
					}
				});
	}

	// On success the order becomes CLOSED_OWN locally, and the event carries both ONGOING and
	// CLOSED so both lists can be updated; on failure only a toast is shown.
	private void requestCancelOrder(long orderId) {
		loading.showLoadingdlg("");
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/biniu-web/orders/#/cancel", orderId + "", null), new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading.dismissLoadingdlg();
				String result = responseInfo.result;
				ToastUtil.showToast(BaseApp.getAppContext(), getString(R.string.cancel_success));
				OrderEvent event = new OrderEvent();
				event.opt = 4;
				List<OrderBean> list = new ArrayList<OrderBean>();
				bean.setState("CLOSED_OWN");
				list.add(bean);
				event.list = list;
				event.state = "ONGOING";
				event.state2 = "CLOSED";
				EventBus.getDefault().post(event);
				setdata();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loading.dismissLoadingdlg();
				ToastUtil.showToast(BaseApp.getAppContext(), getString(R.string.cancel_failure));
			}
		});
	}

	private void requestLogistics() {
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/biniu-web/order/#/deliveryInfo", bean.getOrderId() + "", null),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// This local LogisticsBean shadows the order field inside the callback, so
						// bean here is the shipment data.
						LogisticsBean bean = new Gson().fromJson(result, LogisticsBean.class);
						// The logistics line is written only when both carrier and number are
						// present; otherwise tv_logistics keeps whatever text it had.
						if (bean != null && bean.getShipmentCorp() != null && bean.getShipmentNo() != null) {
							tv_logistics.setText(getString(R.string.logistics, bean.getShipmentCorp(), bean.getShipmentNo()));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
					}
				});
	}

	// Redraws the whole screen from bean and is safe to call again after any state change. First
	// it sets pay-bar visibility, then state-specific header and buttons, then the order fields.
	private void setdata() {

		// The pay bar is hidden for terminal states and for a null state; the per-state block
		// below may hide it again for user type 0.
		if (bean.getState() != null
				&& (bean.getState().equals("FINISHED") || bean.getState().equals("CLOSED_OWN") || bean.getState().equals("CLOSED_UNPAID"))) {
			layout_pay.setVisibility(View.INVISIBLE);
		} else if (bean.getState() == null)
			layout_pay.setVisibility(View.INVISIBLE);
		else
			layout_pay.setVisibility(View.VISIBLE);
		if (bean.getState() != null) {
			// tv_tip2 is reset to GONE on each call so a stale countdown or hint does not survive
			// a state change; the branches below turn it back on where needed.
			tv_tip2.setVisibility(View.GONE);
			String state = bean.getState();
			// getIndex turns the state string into a case number; an index outside 1..7 leaves the
			// background and tip text as they were.
			switch (OrderBean.OrderState.getIndex(state)) {
			case 1:
				layout_top.setBackgroundResource(R.drawable.order_pay);
				if (userType == 0) {
					tv_tip.setText(R.string.seller_pay);
				} else {
					tv_tip.setText(R.string.buyer_pay);
					// remaining time before an unpaid order expires
					long starttime = DateUtil.getDateFromString(bean.getCreateTime()).getTime();
					long currenttime = System.currentTimeMillis();
					long period = currenttime - starttime;
					if (period > 0 && period < EXPIRE) {
						// Example: created 10 h 30 min ago, so period is 37,800,000 and EXPIRE -
						// period is 135,000,000; hours = 135,000,000 / 3,600,000 = 37, and the
						// remainder 1,800,000 / 60,000 gives 30 minutes. Outside 0..EXPIRE the
						// countdown stays hidden.
						int hour = (int) ((EXPIRE - period) / (60 * 60 * 1000));
						int minute = (int) (((EXPIRE - period) % (60 * 60 * 1000)) / (60 * 1000));
						tv_tip2.setText(getString(R.string.unpay_expire, hour, minute));
						tv_tip2.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				layout_top.setBackgroundResource(R.drawable.order_delivery);
				if (userType == 0) {
					tv_tip.setText(R.string.seller_delivery);
					tv_tip2.setVisibility(View.VISIBLE);
					tv_tip2.setText(R.string.seller_delivery_hint);
				} else {
					tv_tip.setText(R.string.buyer_delivery);
				}
				break;
			case 3:
				layout_top.setBackgroundResource(R.drawable.order_receive);
				if (userType == 0) {
					tv_tip.setText(R.string.seller_receive);
				} else {
					tv_tip.setText(R.string.buyer_receive);
				}
				break;
			case 4:
				layout_top.setBackgroundResource(R.drawable.order_comment);
				if (userType == 0) {
					tv_tip.setText(R.string.seller_comment);
				} else {
					tv_tip.setText(R.string.buyer_comment);
				}
				break;
			case 5:
				layout_top.setBackgroundResource(R.drawable.order_success);
				tv_tip.setText(R.string.order_finish);
				break;
			case 6:
				layout_top.setBackgroundResource(R.drawable.order_failure);
				tv_tip.setText(R.string.order_close);
				break;
			case 7:
				layout_top.setBackgroundResource(R.drawable.order_failure);
				tv_tip.setText(R.string.order_close);
				break;

			}
			// This chain sets the action buttons per state. Only WAITING_PAYMENT for a user type
			// other than 0 shows the close-order button and wires it to the cancel prompt; the
			// other listed states set it GONE, except WAITING_CONFIRM_RECEIPT and
			// WAITING_EVALUTION for type 0, which hide the pay bar instead.
			if (state.equals("WAITING_PAYMENT")) {
				if (userType == 0) {
					layout_pay.setVisibility(View.INVISIBLE);
				} else {
					btn_closeorder.setVisibility(View.VISIBLE);
					btn_closeorder.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setCancelDialog();
							dialog.show();

						}
					});
				}
			} else if (state.equals("WAITING_DELIVERY")) {
				// Hidden here even though it gets a label; in this state the only action is the
				// pay button, which means shipping for type 0 and a reminder for other types.
				btn_closeorder.setText("取消订单");
				btn_closeorder.setVisibility(View.GONE);
				if (userType == 0) {
					orderinfo_btn_pay.setText(R.string.deliver);
					orderinfo_btn_pay.setBackgroundResource(R.drawable.btn_blue1_selector);
				} else {
					orderinfo_btn_pay.setText("提醒发货");
					orderinfo_btn_pay.setBackgroundResource(R.drawable.btn_blue1_selector);
				}

			} else if (state.equals("WAITING_CONFIRM_RECEIPT")) {
				if (userType == 0) {
					layout_pay.setVisibility(View.INVISIBLE);
				} else {
					btn_closeorder.setText("退款");
					btn_closeorder.setVisibility(View.GONE);
					orderinfo_btn_pay.setText("确认收货");
					orderinfo_btn_pay.setBackgroundResource(R.drawable.btn_blue1_selector);
				}

			} else if (state.equals("WAITING_EVALUTION")) {
				if (userType == 0) {
					layout_pay.setVisibility(View.INVISIBLE);
				} else {
					orderinfo_btn_pay.setText("评价");
					btn_closeorder.setText("退款");
					btn_closeorder.setVisibility(View.GONE);
					orderinfo_btn_pay.setBackgroundResource(R.drawable.btn_blue1_selector);
				}

			} else if (state.equals("FINISHED")) {
				orderinfo_btn_pay.setText("删除订单");
				btn_closeorder.setText("退款");
				btn_closeorder.setVisibility(View.GONE);
				orderinfo_btn_pay.setVisibility(View.GONE);
				orderinfo_btn_pay.setBackgroundResource(R.color.button_red);
			} else if (state.equals("CLOSED_OWN")) {
				orderinfo_btn_pay.setText("删除订单");
				orderinfo_btn_pay.setVisibility(View.GONE);
				btn_closeorder.setVisibility(View.GONE);
			} else if (state.equals("CLOSED_UNPAID")) {
				orderinfo_btn_pay.setText("删除订单");
				orderinfo_btn_pay.setVisibility(View.GONE);
				btn_closeorder.setVisibility(View.GONE);
			}
		}

		// The image is loaded only when HttpUtil.isHttp accepts the thumbnail; otherwise the view
		// keeps whatever it showed before.
		String thumb = bean.getBidThumbnail();
		if (HttpUtil.isHttp(thumb))
			ImageLoader.getInstance().displayImage(thumb, orderinfo_iv_good, options);

		if (bean.getTitle() != null)
			orderinfo_tv_goodname.setText(bean.getTitle());
		// The amount is concatenated with "" so it is passed into the format string as text.
		orderinfo_tv_goodnum.setText(getString(R.string.purchase_num, bean.getAmount() + ""));
		if (bean.getConsigneeAddress() != null)
			orderinfo_tv_address.setText(bean.getConsigneeAddress());

		AddressBean addr = bean.getAddress();
		if (addr != null)
			orderinfo_tv_goodarea.setText(addr.getProvince() + " " + addr.getCity() + " " + addr.getCounty());
		orderinfo_tv_goodprice.setText(getString(R.string.rmb, bean.getPrice()));
		if (bean.getBidderNickname() != null)
			orderinfo_tv_nickname.setText(bean.getBidderNickname());
		if (bean.getContactMobile() != null)
			orderinfo_tv_mobile.setText(bean.getContactMobile());
		if (bean.getConsignee() != null)
			orderinfo_tv_name.setText(bean.getConsignee());
		// The logistics row and the address heading both follow needShipment.
		if (bean.isNeedShipment()) {
			layout_logg.setVisibility(View.VISIBLE);
			tv_addr_title.setText(R.string.type_seller);
		} else {
			layout_logg.setVisibility(View.GONE);
			tv_addr_title.setText(R.string.type_buyer);
		}

		// Overrides the needShipment choice above: before shipping, and for closed orders, there
		// is no logistics row to show.
		if (bean.getState() != null && (bean.getState().equals("WAITING_PAYMENT") || bean.getState().equals("WAITING_DELIVERY") || bean.getState().startsWith("CLOSED"))) {
			layout_logg.setVisibility(View.GONE);
		}
		// With an invoice requested, an empty title falls back to the personal-invoice label.
		if (bean.isNeedInvoice()) {
			if (!TextUtils.isEmpty(bean.getInvoiceTitle())) {
				orderinfo_tv_bill.setText(bean.getInvoiceTitle());
			} else {
				orderinfo_tv_bill.setText(getResources().getString(R.string.personnal_invoice));
			}
		} else {
			orderinfo_tv_bill.setText(getResources().getString(R.string.dont_need_invoice));
		}
		orderinfo_tv_order_id.setText(bean.getOrderId() + "");
		if (bean.getCreateTime() != null)
			orderinfo_tv_time.setText(bean.getCreateTime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each returning screen reports success with RESULT_OK; the state then advances locally by
		// one step and the screen redraws, without asking the server.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {

			bean.setState("WAITING_DELIVERY");
			setdata();

		} else if (requestCode == REQUEST_EVA && resultCode == RESULT_OK) {
			bean.setState("FINISHED");
			setdata();
		} else if (requestCode == REQUEST_DELIVER && resultCode == RESULT_OK) {
			bean.setState("WAITING_CONFIRM_RECEIPT");
			setdata();
			// Right after shipping, the logistics info is fetched so the new carrier and number
			// appear.
			requestLogistics();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.orderinfo_btn_pay:
			// The pay button's meaning depends on the current state string; a state not listed
			// here makes the tap do nothing.
			String state = bean.getState();
			if (state.equals("WAITING_PAYMENT")) {
				Intent intent = new Intent(this, PayorderActivity.class);
				Bundle args = new Bundle();
				args.putParcelable("order", bean);
				intent.putExtras(args);
				startActivityForResult(intent, REQUEST_PAY);

			} else if (state.equals("WAITING_DELIVERY")) {
				if (userType == 0) {
					Intent intent = new Intent(this, EditLogisticActivity.class);
					Bundle args = new Bundle();
					bean.setState(bean.getState());
					args.putParcelable("order", bean);
					intent.putExtras(args);
					startActivityForResult(intent, REQUEST_DELIVER);
				} else {
					// The button stays disabled until requestRemindDeliver's callback re-enables
					// it, so repeated taps cannot send several reminders while one is pending.
					loading.showLoadingdlg("");
					orderinfo_btn_pay.setEnabled(false);
					requestRemindDeliver();
				}
			} else if (state.equals("WAITING_CONFIRM_RECEIPT")) {
				setReceiveDialog();
				dialog.show();
			} else if (state.equals("WAITING_EVALUTION")) {
				Intent intent = new Intent(this, BuyerEvaluationActivity.class);
				Bundle args = new Bundle();
				args.putParcelable("order", bean);
				intent.putExtras(args);
				startActivityForResult(intent, REQUEST_EVA);
			} else if (state.equals("FINISHED") || state.equals("CLOSED_OWN") || state.equals("CLOSED_UNPAID")) {
				setDeleteDialog();
				dialog.show();
			}
		default:
			break;
		}
	}

	// The event's state names the list the order leaves: FINISHED for finished orders, CLOSED for
	// any CLOSED* state; for other states the event's state is left unset.
	private void requestDeleteOrder() {
		loading.showLoadingdlg("");
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/biniu-web/orders/#/delete", bean.getOrderId() + "", null),
				new BaseRequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						loading.dismissLoadingdlg();
						ToastUtil.showToast(BaseApp.getAppContext(), "删除订单成功");
						OrderEvent event = new OrderEvent();
						event.opt = 2;
						List<OrderBean> list = new ArrayList<OrderBean>();
						list.add(bean);
						event.list = list;
						if (bean.getState().equals("FINISHED")) {
							event.state = "FINISHED";
						} else if (bean.getState().startsWith("CLOSED")) {
							event.state = "CLOSED";
						}
						EventBus.getDefault().post(event);
						// The local state is unchanged here, so this redraw shows the same order;
						// removing it from lists is left to the EventBus subscribers.
						setdata();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loading.dismissLoadingdlg();
						super.onFailure(error, msg);
					}
				});
	}

	// The reminder changes no order state; both callbacks dismiss the loading dialog and re-enable
	// the pay button that onClick disabled.
	private void requestRemindDeliver() {
		loading.showLoadingdlg("");
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/biniu-web/orders/#/remind/delivery", bean.getOrderId() + "", null),
				new BaseRequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loading.dismissLoadingdlg();
						super.onSuccess(responseInfo);
						loading.dismissLoadingdlg();
						orderinfo_btn_pay.setEnabled(true);
						ToastUtil.showToast(BaseApp.getAppContext(), "提醒发货成功");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						loading.dismissLoadingdlg();
						loading.dismissLoadingdlg();
						orderinfo_btn_pay.setEnabled(true);

					}
				});
	}

}
