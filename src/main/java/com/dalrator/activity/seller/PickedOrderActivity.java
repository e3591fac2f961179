/*
 * Shows the outcome of one of the user's bids. It fills the views with placeholder text, then
 * fetches the bid whose id came in the launching intent and replaces that text with the server's
 * data. The HTTP success callback parses the JSON into a MyOfferBean and posts it through a
 * Handler, whose handleMessage fills the views and then closes the loading dialog that
 * getOrderInfo opened. initView has to run before the fetch so that the TextView fields are bound
 * when the data arrives.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.bean.AddressBean;
import com.dalrator.bean.MyOfferBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class PickedOrderActivity extends Activity{

	private TextView tv_name;
	private TextView tv_area;
	private TextView tv_num;
	private TextView tv_price;
	private TextView tv_attend;
	private TextView tv_time;
	private TextView tv_myprice;
	private TextView tv_mygood;
	private TextView tv_tip;
	private TextView tv_myprice_num;
	private View layout_top;
	private NormalDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picked_order);
		dialog = new NormalDialog(this);
		initView();
		// With no "bidId" extra this is 0, and the request is still sent with that id.
		long bidId = getIntent().getLongExtra("bidId",0);
		getOrderInfo(bidId);
	}
	/**
	 * Created while the activity is being constructed, so the Handler is bound to the main
	 * thread's looper and setData touches the views there, whatever thread the HTTP callback runs
	 * on.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			MyOfferBean bean = (MyOfferBean) msg.obj;
			setData(bean);
			// The dialog is closed only after the views have been filled.
			dialog.dismissLoadingdlg();
		};
		
		// Copies the bean into the views, replacing the placeholders that initView set.
		private void setData(MyOfferBean bean){
			LinearLayout ll_suc = (LinearLayout)findViewById(R.id.pickorder_ll_suc);
			// The success block is shown only when the state equals BID_SUCCESS; any other state,
			// null included, hides it.
			if(MyOfferBean.offerState.BID_SUCCESS.equals(bean.getState())){
				ll_suc.setVisibility(View.VISIBLE);
			}else{
				ll_suc.setVisibility(View.GONE);
			}
			// Appending "" turns the amount into the string argument that the format resource
			// expects.
			tv_num.setText(getResources().getString(R.string.purchase_num, bean.getAmount()+""));
			tv_price.setText("￥"+bean.getDealPrice());
			// The suffix is appended to the count, so 6 bidders gives "6家".
			tv_attend.setText(getResources().getString(R.string.attend_bargain, bean.getBidders()+"家"));
			// An empty or null deal time still overwrites the placeholder date, with an empty
			// argument.
			if(!TextUtils.isEmpty(bean.getDealTime())){
				tv_time.setText(getResources().getString(R.string.purchase_time, bean.getDealTime()));
			}else{
				tv_time.setText(getResources().getString(R.string.purchase_time, ""));
			}
			tv_myprice.setText("￥"+bean.getLatestPrice());
			tv_mygood.setText(getResources().getString(R.string.attend_good, bean.getBidProduct()));
			
			// Joins the non-empty parts of province, city and county, with "·" only between parts
			// that are present: a province and a county give "province·county". If all three are
			// empty, tv_area keeps the text it already had.
			if(bean.getAddress()!=null){
				StringBuilder mAddress = new StringBuilder();
				AddressBean abean = bean.getAddress();
				if(!TextUtils.isEmpty(abean.getProvince())){
					mAddress.append(abean.getProvince());
				}
				if(!TextUtils.isEmpty(abean.getCity())){
					mAddress.append((mAddress.length() > 0 ? "·" : "")+abean.getCity());
				}
				if(!TextUtils.isEmpty(abean.getCounty())){
					mAddress.append((mAddress.length() > 0 ? "·" : "")+abean.getCounty());
				}
				if(!TextUtils.isEmpty(mAddress.toString())){
					tv_area.setText(mAddress.toString());
				}
			}
			tv_name.setText(bean.getTitle());
			
			// The header background and the tip text follow the same success or failure split.
			if(bean.getState()==MyOfferBean.offerState.BID_SUCCESS){//成功
				layout_top.setBackgroundResource(R.drawable.order_success);
				tv_tip.setText(R.string.offer_success);
			}else{//失败
				layout_top.setBackgroundResource(R.drawable.order_failure);
				tv_tip.setText(R.string.offer_fail);
			}
		}
	};
	
	/**
	 * The loading dialog opened here is closed either by the Handler after the data is shown or in
	 * onFailure.
	 */
	private void getOrderInfo(long bidId){
		dialog.showLoadingdlg(getResources().getString(R.string.loading_data));
		// The bid id, as text, goes into the URL through HttpUtil.getURL.
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/biniu-web/bids/#/info", bidId+"", null), new BaseRequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.e("getOrderInfo", result);
				Gson gson = new Gson();
				// Gson maps the JSON fields onto MyOfferBean by field name.
				MyOfferBean bean = gson.fromJson(result, MyOfferBean.class);
				Message message = new Message();
				message.obj = bean;
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// On failure the placeholder values from initView stay on screen.
				dialog.dismissLoadingdlg();
				LogUtils.e("getOrderInfo", "failure: "+msg.toString());
			}
			
		});
	}
	
	/**
	 * Binds every view field and shows sample values until the response arrives; tv_myprice_num is
	 * set only here.
	 */
	private void initView(){
		layout_top = (View)findViewById(R.id.layout_top);
		tv_tip = (TextView)findViewById(R.id.tv_tip);
		tv_name = (TextView)findViewById(R.id.pickorder_tv_goodname);
		tv_num = (TextView)findViewById(R.id.pickorder_tv_goodnum);
		tv_area = (TextView)findViewById(R.id.pickorder_tv_goodarea);
		tv_price = (TextView)findViewById(R.id.pickorder_tv_price);
		tv_attend = (TextView)findViewById(R.id.pickorder_tv_in);
		tv_time = (TextView)findViewById(R.id.pickorder_tv_time);
		tv_myprice = (TextView)findViewById(R.id.pickorder_tv_myprice);
		tv_myprice_num = (TextView)findViewById(R.id.pickorder_tv_myprice_num);
		tv_mygood = (TextView)findViewById(R.id.pickorder_tv_mygood);
		
		tv_num.setText(getResources().getString(R.string.purchase_num, "10"));
		tv_price.setText("￥1000");
		tv_attend.setText(getResources().getString(R.string.attend_bargain, 6));
		tv_time.setText(getResources().getString(R.string.purchase_time, "2015-9-1"));
		tv_myprice.setText("￥1000");
		tv_myprice_num.setText(getResources().getString(R.string.myoffer_num, "2"));
		tv_mygood.setText(getResources().getString(R.string.attend_good, "心形挂坠"));
	}
}
