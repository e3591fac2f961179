/*
 * Shows a paged list of withdrawal or deposit records, chosen by the "type" intent extra.
 * "recharge" selects the deposit endpoint, and any other value, null included, selects withdrawals
 * and enables taps that open the detail screen. Pull-to-refresh requests page 1 and replaces the
 * adapter's contents. Load-more first increments myPage and then appends the requested page. Every
 * successful response reloads totalPages and totalRecords, and hasMore decides whether load-more
 * stays enabled; an empty response shows the no-data text instead of the list.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalrator.adapter.WithDrawHistoryAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.WithDrawHistoryBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.ToastUtil;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提现、充值历史记录界面
 *
 */
public class WithDrawHistoryActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener {

	private XListView lv_withdrawhistory;
	private List<WithDrawHistoryBean> Beans;
	private WithDrawHistoryAdapter adapter;
	/**
	 * Holds the intent extra; the parameter of the same name in requestWithDrawHistory shadows it
	 * and carries UpData or AddData instead.
	 */
	private String type;
	private static final String WITHDRAW="withdraw";
	private static final String RECHARGE="recharge";
	private String url;
	private TextView return_balance;
	private TextView walletDetail_title;
	private TextView tv_nodata;
	
	private long totalPages;	//总页数
	private long totalRecords;	//总条数
	/**
	 * Set to 1 by a successful refresh, raised by onLoadMore before its request, lowered again if
	 * that request fails, and reset to 0 on an empty response.
	 */
	private int myPage;			//已查询的页数
	
	private static final int UpData = 0x00;		//查询最新数据
	private static final int AddData = 0x01;	//查询更多数据
	private static final int PageSize = 10;		//网络请求时，每页显示的数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawhistory);
		Beans=new ArrayList<WithDrawHistoryBean>();
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView() {
		walletDetail_title = (TextView) findViewById(R.id.walletDetail_title);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		return_balance = (TextView) findViewById(R.id.return_balance);
		return_balance.setOnClickListener(this);
		lv_withdrawhistory=(XListView) findViewById(R.id.lv_withdrawhistory);
		tv_nodata.setVisibility(View.GONE);
		lv_withdrawhistory.setVisibility(View.VISIBLE);
		adapter=new WithDrawHistoryAdapter(this,Beans);
		lv_withdrawhistory.setAdapter(adapter);
		lv_withdrawhistory.setXListViewListener(this);
		lv_withdrawhistory.setPullLoadEnable(true);
		if (RECHARGE.equals(type)) {
			walletDetail_title.setText("充值记录");
			url = "https://pay.shop.example/biniu-web/wallet/deposit/history";
		}else {
			walletDetail_title.setText("提现记录");
			url = "https://pay.shop.example/biniu-web/wallet/withdraw/history";
			// Only the withdrawal list gets item clicks; deposit rows open nothing.
			lv_withdrawhistory.setOnItemClickListener(this);
		}
		// Initial load; myPage stays 0 until a non-empty success sets it to 1.
		requestWithDrawHistory(1, PageSize, UpData, "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_withdrawhistory:
			// The clicked position is shifted down by one before indexing the adapter, so position
			// 0 does not map to a record.
			WithDrawHistoryBean withDrawHistoryBean = (WithDrawHistoryBean) adapter.getItem(position-1);
			Intent intent = new Intent(this,WithDrawHistoryDetailActivity.class);
			intent.putExtra("historybean", withDrawHistoryBean);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * type selects replace (UpData) or append (AddData); state is non-null and added as a query
	 * parameter only when non-empty, and every caller here passes "".
	 */
	public void requestWithDrawHistory(final int page, int size,final int type, String state) {
		HashMap<String, String> map = new HashMap<>();
		map.put("page", page + "");	
		map.put("size", size + "");
		if (!state.equals("")) {
			map.put("state ", state);
		}
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL(url, null, map), new BaseRequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				super.onFailure(exception, message);
				String result = message.toString();
				LogUtils.e("requestWithDrawHistory","failure: " + result);
				// Undoes the increment made in onLoadMore, so the next pull asks for the same page.
				if (type == AddData) {
					myPage--;
				}
				onLoad();
				// The no-data view replaces the list only when nothing from an earlier response is
				// held; otherwise the list shown so far stays visible.
				if (Beans == null || Beans.size() <= 0) {
					tv_nodata.setVisibility(View.VISIBLE);
					lv_withdrawhistory.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result=response.result;
				LogUtils.e("requestWithDrawHistory","onSuccess: " + result);
				onLoad();
				// Beans is replaced by this response's records alone, not the accumulated rows, so
				// the failure branch's empty check reflects the last page received.
				Beans=JsonUtil.getJsonList(result, "records", WithDrawHistoryBean.class);
				if (Beans!=null&&Beans.size()>0){
					if(type == UpData){
						myPage = 1;		//如果执行的是刷新数据的操作,把页数定为1
						adapter.updatalist(Beans);
					}else{
						adapter.addlist(Beans);
					}
					adapter.notifyDataSetChanged();
					tv_nodata.setVisibility(View.GONE);
					lv_withdrawhistory.setVisibility(View.VISIBLE);
				}else{
					tv_nodata.setVisibility(View.VISIBLE);
					lv_withdrawhistory.setVisibility(View.GONE);
					// An empty response, whether from refresh or load-more, hides the list and
					// restarts the page count.
					myPage = 0;
				}
				totalPages = JsonUtil.getJsonLong("totalPages", result);
				totalRecords = JsonUtil.getJsonLong("totalRecords", result);
				lv_withdrawhistory.setPullLoadEnable(hasMore());//判断是否还有更多数据
			}

		});
	}
	
	/**
	 * Only exact equality ends paging: with totalPages 3 this is true after pages 1 and 2 and
	 * false after page 3; an empty result gives 0 == 0 and also false.
	 */
	private boolean hasMore(){
		return myPage == totalPages ? false : true;
	}

	/**
	 * 刷新结束时调用
	 */
	public void onLoad(){
		// Both indicators are stopped, whichever one started the request.
		lv_withdrawhistory.stopRefresh();
		lv_withdrawhistory.stopLoadMore();
		lv_withdrawhistory.setRefreshTime("刚刚");
	}
	

	@Override
	public void onRefresh() {
		requestWithDrawHistory(1, PageSize, UpData, "");
	}

	@Override
	public void onLoadMore() {
		// Incremented before the bound check: with myPage 2 and totalPages 2 it becomes 3, exceeds
		// 2, and takes the else branch, leaving myPage at 3 until a refresh resets it.
		myPage++;
		if(myPage<=totalPages){
			requestWithDrawHistory(myPage, PageSize, AddData, "");
		}else{
			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			lv_withdrawhistory.stopLoadMore();
			lv_withdrawhistory.setPullLoadEnable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_balance:
			finish();
			break;

		default:
			break;
		}
	}
	

}
