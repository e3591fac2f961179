/*
 * Lets a seller confirm delivery of one order, entering a carrier and tracking number when the
 * order needs shipping. onCreate takes the order from the Intent extras, builds the views, then
 * fetches the full order. setData fills the screen only after that fetch ends, using the server
 * copy on success or the passed-in order on failure. The confirm button checks the inputs and
 * calls requestSend, whose success marks the order as waiting for receipt, broadcasts it over
 * EventBus and closes with RESULT_OK. The bean field is shared state that requestInfo may replace
 * and that setData and requestSend both read.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.app.BaseApp;
import com.dalrator.bean.OrderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.OrderEvent;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EditLogisticActivity extends Activity {
	private Button btn_sure;
	private DisplayImageOptions options;
	private ImageView iv_good;
	private TextView tv_goodname;
	private TextView tv_consignee;
	private TextView tv_time;
	private TextView tv_name,tv_phone,tv_address,tv_style,tv_no;
	private EditText etlogistic_type,etlogistic_no;
	/**
	 * Starts as the parcelled order; requestInfo may swap it for the server copy, keeping the
	 * original order id.
	 */
	private OrderBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_logistic);
		Bundle args = getIntent().getExtras();
		if(args!=null){
			bean = args.getParcelable("order");
		}
		initView();
		requestInfo();
	}

	private void initView() {
		iv_good = (ImageView) findViewById(R.id.etlogistic_iv_good);
		tv_goodname = ((TextView) findViewById(R.id.etlogistic_tv_goodname));
		tv_consignee = ((TextView) findViewById(R.id.etlogistic_tv_consignee));
		tv_time = ((TextView) findViewById(R.id.etlogistic_tv_time));
		tv_name = ((TextView) findViewById(R.id.tv_name));
		tv_phone = ((TextView) findViewById(R.id.tv_phone));
		tv_address = ((TextView) findViewById(R.id.tv_address));
		tv_style = ((TextView) findViewById(R.id.tv_style));
		tv_no = ((TextView) findViewById(R.id.tv_no));
		etlogistic_type = ((EditText) findViewById(R.id.etlogistic_type));
		etlogistic_no = ((EditText) findViewById(R.id.etlogistic_no));
		btn_sure = ((Button) findViewById(R.id.etlogistic_btn_sure));
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only orders that need shipment must have both carrier and number non-blank after
				// trimming; other orders go straight to requestSend.
				if(bean.isNeedShipment() && (TextUtils.isEmpty(etlogistic_no.getText().toString().trim()) || TextUtils.isEmpty(etlogistic_type.getText().toString().trim()))){
					ToastUtil.showToast(BaseApp.getAppContext(),getString(R.string.logistic_hint));
					return;
				}else{
					requestSend();
				}
			}
		});
		
		// One drawable serves for empty URI, load failure and loading.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.orderinfo_good)
				.showImageOnFail(R.drawable.orderinfo_good).showImageOnLoading(R.drawable.orderinfo_good)
				.build();
	}
	
	private void setData(){
		// Orders needing no shipment hide the carrier and number labels and inputs.
		if(!bean.isNeedShipment()){
			tv_style.setVisibility(View.GONE);
			tv_no.setVisibility(View.GONE);
			etlogistic_type.setVisibility(View.GONE);
			etlogistic_no.setVisibility(View.GONE);
		}
		
		String thumb = bean.getBidThumbnail();
		// Only http thumbnails are loaded; anything else leaves the layout's own image.
		if(HttpUtil.isHttp(thumb)){
			ImageLoader.getInstance().displayImage(thumb, iv_good,options);
		}
		tv_goodname.setText(getString(R.string.order_id2,bean.getOrderId()));
		// A fixed default name is used when the order has no consignee, and the same value fills
		// both consignee views.
		String consignee = "张三";
		if(bean.getConsignee()!=null){
			consignee = bean.getConsignee();
		}
		tv_consignee.setText(getString(R.string.consignee,consignee));
		// The current date stands in when the order has no createTime.
		String str_date = DateUtil.getString2FromDate(new Date());
		if(bean.getCreateTime()!=null){
			str_date = bean.getCreateTime();
		}
		tv_time.setText(getString(R.string.time,str_date));
		tv_name.setText(consignee);
		// Missing phone and address fall back to empty strings, not null.
		String phone = "";
		if(bean.getContactMobile()!=null){
			phone = bean.getContactMobile();
		}
		tv_phone.setText(phone);
		String address = "";
		if(bean.getConsigneeAddress()!=null){
			address = bean.getConsigneeAddress();
		}
		tv_address.setText(address);
		
	}
	private void requestSend(){
		HashMap<String, String> map = new HashMap<String, String>();
		String corp = etlogistic_type.getText().toString().trim();
		String No = etlogistic_no.getText().toString().trim();
		// For orders needing no shipment, whatever was typed is replaced by a fixed label in both
		// fields.
		if(!bean.isNeedShipment()){
			corp = "自提";
			No = "自提";
		}
		// All spaces are removed, so "AB 123 456" is sent as "AB123456".
		corp = corp.replace(" ", "");
		No = No.replace(" ", "");
		map.put("corp", corp);
		map.put("No", No);
		// corp and No go to HttpUtil.getURL as parameters along with the order id.
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://server.example/biniu-web/orders/#/confirmDelivery", bean.getOrderId()+"", map), new BaseRequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				OrderEvent event = new OrderEvent();
				List<OrderBean> list = new ArrayList<OrderBean>();
				// The state is set on the local bean before posting, so subscribers receive the
				// updated order in a one-item list.
				bean.setState("WAITING_CONFIRM_RECEIPT");
				list.add(bean);
				event.list = list;
				// opt is 3 and state is ALL for every event sent from here.
				event.opt = 3;
				event.state = "ALL";
				EventBus.getDefault().post(event);
				ToastUtil.showToast(BaseApp.getAppContext(),getString(R.string.send_success));
				// setResult comes before finish so the caller receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
			@Override
			public void onFailure(HttpException error, String message) {
				// Only base handling runs on failure; the screen stays open for another try.
				super.onFailure(error, message);
			}
		});
		
	}
	private void requestInfo(){
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://server.example/biniu-web/orders/#/info", bean.getOrderId()+"", null), new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				// If Gson yields null, the passed-in bean is kept.
				OrderBean order=new Gson().fromJson(result, OrderBean.class);
				if(order!=null){
					OrderBean tmp = bean;
					bean = order;
					// The order id comes back from the passed bean because the server copy
					// replaces it.
					bean.setOrderId(tmp.getOrderId());
				}
				setData();
			}
			
			@Override
			public void onFailure(HttpException error, String message) {
				super.onFailure(error, message);
				// On failure the screen still shows the data that came with the Intent.
				setData();
			}
		});
	}
}
