/*
 * Shows an order form for a chosen bid and submits it. onCreate reads the bid, title, quantity,
 * ids and image URL from the launching intent, fills the fixed rows, then asks the purchase
 * endpoint whether shipment and an invoice are needed. That answer decides which rows are
 * clickable and where the receiver name, phone and address come from: stored preferences, or the
 * bid's address lookup plus the bidder's account lookup. The address picker and
 * InvoiceInfoActivity report back through onActivityResult and overwrite those views. The pay
 * button posts the views' current text as a new order and then opens PayorderActivity, whose
 * return closes this screen.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.activity.account.AddressActivity;
import com.dalrator.bean.AddressBean;
import com.dalrator.bean.BidderDetailBean;
import com.dalrator.bean.CreatOrderBean;
import com.dalrator.bean.OrderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.BidderEvent;
import com.cq.event.entity.FinsihEvent;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 填写订单页面
 */
public class InvoiceActivity extends Activity implements View.OnClickListener
{
	private ImageView invoice_img;
	private TextView tv_type,tv_title,tv_num,tv_address,tv_price,tv_pay_price,tv_invoice,tv_delivery;
	/**
	 * Loading dialog shown while the purchase loads and while the order is created, and dismissed
	 * in both the success and failure callbacks.
	 */
	private NormalDialog dialog;
	
	/**
	 * 是否需要配送货，false：自取  true：卖家配送
	 */
	private boolean needShipment;
	/**
	 * 是否需要发票,false：不需要，true：需要
	 */
	private boolean needInvoice;

	private Button btn_pay_invoice;

	/**
	 * Bid passed under the extra "bid"; setData and CreatOrder use it without a null check, so the
	 * launching intent must supply it.
	 */
	private BidderDetailBean bean;

	private ActionbarDetail invoice_actionbar;

	private String title;

	/**
	 * Quantity from the extra "num", 1 when absent; it is shown in tv_num and copied into the
	 * order bean's amount.
	 */
	private int num;

	private LinearLayout ll_seller_addr,invoice_need;

	/**
	 * Invoice title last returned by InvoiceInfoActivity; when it is empty or null, CreatOrder
	 * leaves the title off the request.
	 */
	private String invoice_title;

	/**
	 * Last invoice choice returned by InvoiceInfoActivity, sent back to it as needType so the form
	 * reopens with the same button checked; true selects the company invoice label.
	 */
	private boolean need;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		dialog=new NormalDialog(this);
		bean=(BidderDetailBean) getIntent().getSerializableExtra("bid");
		title = getIntent().getStringExtra("title");
		num= getIntent().getIntExtra("num", 1);
		// Missing ids default to 0, and that 0 goes into the request URLs unchanged.
		purchaseId=getIntent().getLongExtra("purchaseId", 0);
		bidder=getIntent().getLongExtra("bidder", 0);
		bidderNickname=getIntent().getStringExtra("username");
		BidId=getIntent().getLongExtra("BidId", 0);
		bidderimg_url=getIntent().getStringExtra("pic_url");
		bitmapUtils=new BitmapUtils(this).configDiskCacheEnabled(true);
		// Views must be bound before setData and requestPurchase write to them.
		initviews();
		setData();
		requestPurchase();

	}

	private void initviews() {
		invoice_img=(ImageView) findViewById(R.id.invoice_img);
		ll_seller_addr=(LinearLayout) findViewById(R.id.ll_seller_addr);
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_num=(TextView) findViewById(R.id.tv_num);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_price=(TextView) findViewById(R.id.tv_price);
		tv_invoice=(TextView) findViewById(R.id.tv_invoice);
		tv_pay_price=(TextView) findViewById(R.id.tv_pay_price);
		btn_pay_invoice=(Button) findViewById(R.id.btn_pay_invoice);
		btn_pay_invoice.setOnClickListener(this);
		invoice_actionbar=(ActionbarDetail) findViewById(R.id.invoice_actionbar);
		tv_delivery=(TextView) findViewById(R.id.tv_delivery);
		invoice_need=(LinearLayout) findViewById(R.id.invoice_need);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_receive_address=(TextView) findViewById(R.id.tv_receive_address);
		iv_add=(ImageView) findViewById(R.id.invoice_iv_address);
		tv_invoice_right=(ImageView) findViewById(R.id.tv_invoice_right);
		
	}

	private void setData() {
		bitmapUtils.display(invoice_img, bidderimg_url);
		tv_title.setText(title);
		tv_num.setText(getString(R.string.pay_num, num));
		// Each null part of the bid address becomes empty, so province P, city null, county C and
		// street S display as PCS and never contain the text null.
		AddressBean addr = bean.getAddress();
		if(addr!=null){
			String province = addr.getProvince();
			String city = addr.getCity();
			String county = addr.getCounty();
			String street = addr.getStreet();
			province=province==null?"":province;
			city=city==null?"":city;
			county=county==null?"":county;
			street=street==null?"":street;
			String addrs = province + city +county + street;
			tv_address.setText(addrs);
		}
		// Both price rows show the bid price; num is not multiplied in.
		tv_price.setText("￥"+bean.getPrice());
		tv_pay_price.setText("￥"+bean.getPrice());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This row only gets this activity as its listener when requestPurchase reports
		// needShipment; the picked address comes back under REQUEST_ADDRESS.
		case R.id.ll_seller_addr:
			
			Intent intent = new Intent(this,AddressActivity.class);
			intent.putExtra("for_result", true);
			startActivityForResult(intent, REQUEST_ADDRESS);
			break;
		// This row is clickable only when the purchase needs an invoice; the current title and
		// choice are passed so the form opens prefilled.
		case R.id.invoice_need:
			
			Intent invoiceInfoIntent = new Intent(this,InvoiceInfoActivity.class);
			invoiceInfoIntent.putExtra("invoiceTitle", invoice_title);
			invoiceInfoIntent.putExtra("needType", need);
			startActivityForResult(invoiceInfoIntent, REQUEST_INVOICE);
			break;
		case R.id.btn_pay_invoice:
			// All three receiver fields must be non-empty, but only the address is trimmed, so a
			// name or phone made only of spaces passes.
			String receiveAddress = tv_receive_address.getText().toString().trim();
			if (!TextUtils.isEmpty(receiveAddress)&&
					!TextUtils.isEmpty(tv_name.getText().toString())&&
					!TextUtils.isEmpty(tv_phone.getText().toString())) {
				CreatOrder();
			}else {
				ToastUtil.showToast(getString(R.string.order_hint));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null result intent is checked, not resultCode; InvoiceInfoActivity sends need
		// true with the typed title, or false with an empty title.
		if (requestCode == REQUEST_INVOICE && data != null) {
			need = data.getBooleanExtra("need",false);
			invoice_title = data.getStringExtra("invoice_titel");
			tv_invoice.setText(need?R.string.company_invoice:R.string.personnal_invoice);
		}else if (requestCode == REQUEST_PAYSUCESS) {
			finish();
		}else if (requestCode == REQUEST_ADDRESS&&data!=null) {
			String name = data.getStringExtra("name");
			String street = data.getStringExtra("street");
			String phone = data.getStringExtra("phone");
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			String county = data.getStringExtra("county");
			String address = province+city+county+street;
			tv_name.setText(name);
			tv_receive_address.setText(address);
			tv_phone.setText(phone);
		}
	}
	private long purchaseId;
	private ImageView tv_invoice_right;
	/**
	 * Loads the purchase flags and sets up the invoice and receiver rows from them; in the pickup
	 * case it starts two more requests.
	 */
	public void   requestPurchase(){
		dialog.showLoadingdlg(getResources().getString(R.string.loading_data));
		HttpUtil.getInstance().GetRequest("https://pay.shop.example/app-web/purchases?purchaseId="+purchaseId, new BaseRequestCallBack<String>()  {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismissLoadingdlg();
						System.out.println("result:"+responseInfo.result);
						try {
			                JSONObject jsonObject=new JSONObject(responseInfo.result);
			                // getBoolean throws if either flag is missing, and that skips every
			                // view update below, leaving the layout's default texts.
			                needShipment=jsonObject.getBoolean("needShipment");
			                needInvoice=jsonObject.getBoolean("needInvoice");
			                // Until the user opens the invoice form, a needed invoice shows the
			                // personal label.
			                tv_invoice.setText(needInvoice?R.string.personnal_invoice:R.string.dont_need_invoice);
			                if (!needInvoice) {
								invoice_need.setOnClickListener(null);
								tv_invoice_right.setVisibility(View.GONE);
							}else {
								invoice_need.setOnClickListener(InvoiceActivity.this);
								tv_invoice_right.setVisibility(View.VISIBLE);
							}
			                if (needShipment) {
				               
				               tv_type.setText(R.string.type_seller);
				               tv_delivery.setText(R.string.deliverys);
				               
							   // In the shipment case the receiver defaults come from shared
							   // preferences, each falling back to an empty string; unset values
							   // keep the pay button blocked until an address is picked.
							   String receive_name = SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_NAME", "");
						       String street = SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_ADDRESS", ""); 
						       String receive_phone = SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_PHONE", "");
						       String receive_province = SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_PROVINCE", "");
						       String receive_city = SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_CITY", "");
						       String receive_county = SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_COUNTY", "");
						       String receive_address = receive_province+receive_city+receive_county+street;
				               tv_receive_address.setText(receive_address);
				               tv_name.setText(receive_name);
				               tv_phone.setText(receive_phone);
				               ll_seller_addr.setOnClickListener(InvoiceActivity.this);
				               iv_add.setVisibility(View.VISIBLE);
				               
			                }else {
			                	// In the pickup case both lookups run without waiting on each
			                	// other and fill different views; the add icon is hidden but keeps
			                	// its space.
			                	requestBidderAddress();
			                	requestAccount();
			                	ll_seller_addr.setOnClickListener(null);
			                	iv_add.setVisibility(View.INVISIBLE);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						System.out.println("失败,msg："+msg+",error:"+error.getExceptionMessage());
						dialog.dismissLoadingdlg();
					}
		});
	}
	private BitmapUtils bitmapUtils;
	private TextView tv_name,tv_phone,tv_receive_address;
	private ImageView iv_add;
	private String bidderimg_url;
	/*
	 * 获取投资人的默认送货地址
	 */
	private void requestBidderAddress() {
		// Fetches the address for this bid's id and shows it as the receiver address, with the
		// nickname from the launching intent as the name; any missing field throws and leaves all
		// four views unchanged.
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/app-web/bids/#/product/address",bean.getId()+"",null), new BaseRequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try
				{
					// Each getString parses the whole response again.
					String province = new JSONObject(result).getString("province");
					String city = new JSONObject(result).getString("city");
					String county = new JSONObject(result).getString("county");
					String street = new JSONObject(result).getString("street");
					
					tv_delivery.setText(R.string.delivery_pickup);
					tv_type.setText(R.string.type_buyer);
					tv_receive_address.setText(province+city+county+street);
					tv_name.setText(bidderNickname);
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg)
			{
				super.onFailure(error, msg);
			}
		});
	}
	/**
	 * Request codes that tell apart the three screens this activity starts for a result.
	 */
	private static final int REQUEST_INVOICE = 1;
	private static final int REQUEST_PAYSUCESS = 2;
	private static final int REQUEST_ADDRESS=3;
	private long BidId;
	/**
	 * Account id whose brief info requestAccount fetches.
	 */
	private long bidder;
	private String bidderNickname;
	/**
	 * 提交订单，成功后跳转到支付页面
	 */
	public void CreatOrder() {
		CreatOrderBean creatBean = new CreatOrderBean();
		creatBean.setBidId(bean.getId());
		creatBean.setAddress(tv_receive_address.getText().toString());
		creatBean.setConsignee(tv_name.getText().toString());
		creatBean.setContactMobile(tv_phone.getText().toString());
		// An empty title means no invoice, so the field stays unset in the JSON.
		if(!TextUtils.isEmpty(invoice_title)){
			creatBean.setInvoiceTitle(invoice_title);
		}
		HttpUtil http = HttpUtil.getInstance();
		Gson gson = new Gson();
		// The bean is serialized with Gson and sent as a UTF-8 body, so non-ASCII names and
		// addresses keep their encoding.
		String json = gson.toJson(creatBean,CreatOrderBean.class);
		RequestParams mParams = http.getParams();
		StringEntity entity;
		try {
			entity = new StringEntity(json,"UTF-8");
			mParams.setBodyEntity(entity);
			http.PostRequestJson("https://pay.shop.example/app-web/orders/create", mParams, new BaseRequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					dialog.showLoadingdlg("正在创建订单");
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.dismissLoadingdlg();
					long orderId = 0;
					try
					{
						// A response without orderId counts as failure: the error toast shows and
						// no events or navigation follow.
						orderId = new JSONObject(responseInfo.result).getLong("orderId");
					} catch (JSONException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "订单生成失败！", Toast.LENGTH_LONG).show();
						return;
					}
					System.out.println("result:"+responseInfo.result);
					Toast.makeText(getApplicationContext(), "订单生成成功！", Toast.LENGTH_LONG).show();
					// Both events are posted on the default EventBus, and only after an order id
					// was obtained.
					BidderEvent event=new BidderEvent();
					event.state = 2;
					EventBus.getDefault().post(event);
					EventBus.getDefault().post(new FinsihEvent("刷新地址_"));
					// Set before payment starts, so whoever started this screen receives RESULT_OK
					// when it finishes after the payment screen returns.
					setResult(RESULT_OK);
					Intent intent = new Intent();
					intent.setClass(InvoiceActivity.this, PayorderActivity.class);
					// The order given to PayorderActivity repeats the submitted view texts and
					// adds the bid price, thumbnail and quantity.
					OrderBean orbean = new OrderBean();
					orbean.setOrderId(orderId);
					orbean.setAddress(bean.getAddress());
					orbean.setBidThumbnail(bidderimg_url);
					orbean.setPrice(bean.getPrice());
					orbean.setTitle(title);
					orbean.setConsigneeAddress(tv_receive_address.getText().toString());
					orbean.setConsignee(tv_name.getText().toString());
					orbean.setContactMobile(tv_phone.getText().toString());
					orbean.setAmount(num);
					Bundle args = new Bundle();
					args.putParcelable("order", orbean);
					intent.putExtras(args);
					startActivityForResult(intent, REQUEST_PAYSUCESS);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					dialog.dismissLoadingdlg();
					System.out.println("失败,msg："+msg+",error:"+error.getExceptionMessage());
				}
			});
		} catch (UnsupportedEncodingException e) {
			// On this path no request is sent and the loading dialog never appears.
			e.printStackTrace();
		}
	}
	/**
	 * 查询投资人基本信息
	 */
	private void requestAccount() {
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/app-web/account/#/briefInfo",bidder+"",null), new BaseRequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				try
				{
					String username = new JSONObject(result).getString("username");
					tv_phone.setText(username);
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg)
			{
				super.onFailure(error, msg);
			}
		});
	}
}
