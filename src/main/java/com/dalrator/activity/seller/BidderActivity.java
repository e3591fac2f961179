/*
 * Shows the bids placed on one purchase: a countdown to its end time, a login button for users
 * with no stored token, and a list of bidders filled from the server. onCreate reads the purchase
 * id, end time and other values from the launching Intent before initView runs, because initView
 * parses endTime and requestData needs purchaseId. initView sets up the countdown, the login
 * button and an adapter over an empty list, then requests the first page of bids. The response
 * callback hands the parsed records to that same adapter, so the list stays empty until data
 * arrives.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.activity.account.LoginActivity;
import com.dalrator.adapter.BidderAdapter;
import com.dalrator.bean.BidderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.CountDownTimer;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BidderActivity extends Activity {
	private BidderAdapter adapter;
	private ListView bidder_list;
	private SharePreferenceUtil sp;
	private int imgs[] = {R.drawable.bidder01,R.drawable.bidder02,R.drawable.bidder03,R.drawable.bidder01,R.drawable.bidder02,R.drawable.bidder03};
	private List<BidderBean> list;
	private ActionbarDetail bidder_actionbarDetail;
	/**
	 * Boxed from getLongExtra, so it is 0 when the Intent carries no purchaseId.
	 */
	private Long purchaseId;
	private String endTime;
	private String title;
	private int num;
	private int bidders_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bidder_layout);
		sp = SharePreferenceUtil.getInstance();
		// num defaults to 1 and bidders_num to 0 when the Intent lacks these extras.
		num = getIntent().getIntExtra("num", 1);
		purchaseId = getIntent().getLongExtra("purchaseId", 0);
		endTime = getIntent().getStringExtra("endTime");
		title = getIntent().getStringExtra("title");
		bidders_num = getIntent().getIntExtra("bidders_num",0);
		initView();
	}
	private void initView() {
		final TextView tv_time = ((TextView) findViewById(R.id.bidder_tv_time));
		final CountDownTimer countDownTimer =  (CountDownTimer) findViewById(R.id.bidder_countdown);
		// endTime must match this pattern; any other form makes parse throw, and the catch then
		// leaves the timer with no end time or listener.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long timeEnd = sdf.parse(endTime).getTime();
			countDownTimer.setEndTime(timeEnd);
			countDownTimer.setClockListener(new CountDownTimer.ClockListener() {
				@Override
				public void timeEnd() {
					countDownTimer.setVisibility(View.GONE);
					String endDate = DateUtil.getDateFormat("yyyy-MM-dd", endTime);
					tv_time.setText("已结束："+endDate);
				}
				
				@Override
				public void remainFiveMinutes() {
				}
				
				@Override
				public void waitForCount() {
					countDownTimer.setVisibility(View.GONE);
					String endDate = DateUtil.getDateFormat("yyyy-MM-dd", endTime);
					tv_time.setText("截止日期："+endDate);
				}
			});
		} catch (Exception e) {
			LogUtils.e("countDownTimer",e.getMessage());
			e.printStackTrace();
		}
		bidder_actionbarDetail = (ActionbarDetail) findViewById(R.id.bidder_actionbarDetail);
		bidder_list = (ListView) findViewById(R.id.bidder_list);
		final Button btn_login = (Button) findViewById(R.id.bidder_btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing before starting login keeps this screen off the back stack.
				BidderActivity.this.finish();
				startActivity(new Intent(BidderActivity.this,LoginActivity.class));
			}
		});
		String token  = sp.getValue("Authorization",null);
		// Both an empty value and the literal text "null" count as logged out.
		if(TextUtils.isEmpty(token) || "null".equals(token)){
			btn_login.setVisibility(View.VISIBLE);
		}else{
			btn_login.setVisibility(View.GONE);
		}
		// The adapter is attached before the request so the ListView has one at once; updataList
		// later replaces its contents.
		list= new ArrayList<BidderBean>();
		adapter = new BidderAdapter(list, this);
		bidder_list.setAdapter(adapter);
		// Only page 1 with 10 records per page is ever requested here.
		requestData(1, 10);
	}

	private void requestData(int page,int size) {
		JSONObject jsonObject=new JSONObject();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("size", size + "");
		// HttpUtil.getURL builds the address from the template, the purchase id and the page and
		// size map; the JSON body is empty.
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://server.example/biniu-web/purchases/#/bids", purchaseId + "", map), jsonObject, new BaseRequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				LogUtils.e("purchaseList", result);
				// This local list hides the field and holds the parsed records array.
				List<BidderBean> list = JsonUtil.getJsonList(result,"records",BidderBean.class);
				// An empty result leaves the adapter and the current rows untouched.
				if(list.size()>0){
					for (int i = 0; i < list.size(); i++) {
						BidderBean bean = list.get(i);
						// Each bean's id is copied into its bidId field before display.
						bean.setBidId(bean.getId());
						list.set(i, bean);
					}
					adapter.updataList(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				// Base failure handling runs first, then the message is logged.
				super.onFailure(error, message);
				LogUtils.e("purchaseList", "failure: " + message.toString());
			}
		});
	}
}
