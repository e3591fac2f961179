/*
 * Shows the wallet balance and a paged list of bill records, with buttons that lead to recharge,
 * withdrawal and MyWalletWithDrawActivity. Creating the view registers with EventBus, wires the
 * views and fires the first-page bills request and the balance request; onDestroy unregisters.
 * XListView refresh and load-more go through onRefresh and onLoadMore into requestData, whose
 * callbacks update myPage, totalPages and the adapter, and hasMore compares those two to keep or
 * turn off load-more.
 */
package com.dalrator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.activity.wallet.MyWalletWithDrawActivity;
import com.dalrator.activity.wallet.RecallBalanceActivity;
import com.dalrator.activity.wallet.RechargeActivity;
import com.dalrator.activity.wallet.SetPayPwdActivity;
import com.dalrator.adapter.WalletAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.BillsBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceWalletFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener{
	private TextView recharge,tv_balance_f,withdraw;
	private XListView listView;
	private List<BillsBean> billsBeans;
	private WalletAdapter adapter;
	/**
	 * UpData replaces the adapter's list and resets paging; AddData appends a further page.
	 */
	private static final int UpData = 0;
	private static final int AddData = 1;
	private LinearLayout  lv_nodata;
	/**
	 * Current page: 1 after a successful refresh, 0 when the last response had no records;
	 * onLoadMore advances it before requesting.
	 */
	private int myPage;
	private static final int PageSize = 10 ;
	private TextView tv_balance_tx;
	private String balance;
	private long totalPages;
	private long totalRecords;
	private SharePreferenceUtil sp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_blance,container,false);
		sp = SharePreferenceUtil.getInstance();
		EventBus.getDefault().register(this);
		initView(view);
		billsBeans = new ArrayList<BillsBean>();
	    // The balance passed in by the hosting activity is shown at once, until requestBalance
	    // replaces it with the server value.
	    balance = getActivity().getIntent().getStringExtra("balance");
		tv_balance_f.setText(balance);
		return view;
	}
	
	private void initView(View view) {
		recharge = (TextView) view.findViewById(R.id.recharge);
		tv_balance_f = (TextView) view.findViewById(R.id.tv_balance_f);
		withdraw = (TextView) view.findViewById(R.id.withdraw);
		listView = (XListView) view.findViewById(R.id.integral_mall_list);
		lv_nodata = (LinearLayout) view.findViewById(R.id.lv_nodata);
		adapter = new WalletAdapter(getActivity(), billsBeans);
		listView.setAdapter(adapter);
		recharge.setOnClickListener(this);
		withdraw.setOnClickListener(this);
		tv_balance_tx = (TextView) view.findViewById(R.id.tv_balance_tx);
		tv_balance_tx.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		requestData(1, PageSize, UpData);
		requestBalance();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_balance_tx:
			Intent intent_WithDraw = new Intent(getActivity(), MyWalletWithDrawActivity.class);
			startActivity(intent_WithDraw);
			break;
		case R.id.recharge:
			Intent intent = new Intent(getActivity(),RechargeActivity.class);
			intent.putExtra("balance", balance);
			startActivity(intent);
			
			break;
		case R.id.withdraw:
			paypwd_inited();
			break;
		default:
			break;
		}
	}
	/**
	 * Asks the server whether a payment password exists: if the inited flag is true,
	 * RecallBalanceActivity opens with the current balance; otherwise SetPayPwdActivity opens
	 * instead.
	 */
	private void paypwd_inited() {
		String url = "https://pay.example/shop-web/wallet/payPassword/inited";
		HttpUtil.getInstance().GetRequest(url, new BaseRequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				boolean isPaypwd = JsonUtil.getJsonBoolean("inited", result);
				if(isPaypwd){
					Intent intent = new Intent(getActivity(),RecallBalanceActivity.class);
					intent.putExtra("balance", balance);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),SetPayPwdActivity.class);
					startActivity(intent);
				}
				
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
			}
		});
		
	}
	
	/**
	 * EventBus delivers to onEventMainThread methods on the main thread, so views can be touched
	 * here; only an event whose message equals the fixed text reloads the balance.
	 */
	public void onEventMainThread(FinsihEvent event) {
        if(event.getMsg().equals("充值")){
    		requestBalance();
        }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Builds the bills URL with page and size as query parameters; a successful response replaces
	 * billsBeans, even with an empty or null list.
	 */
	public void requestData(int page,int size,final int type){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("size", size+"");
		String url = "https://pay.example/shop-web/wallet/bills/list";
		String newUrl = HttpUtil.getURL(url, null, map);
		HttpUtil.getInstance().GetRequest(newUrl, new BaseRequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				super.onSuccess(response);
				String result = response.result;
				onLoad();
				billsBeans = JsonUtil.getJsonList(result, "records",
						BillsBean.class);
				Log.e("billBriefs", result);
				 if (billsBeans != null&&billsBeans.size()>0) {
					 // Example with totalPages 3: refresh sets myPage to 1 and hasMore is true;
					 // two load-mores bring myPage to 3, hasMore turns false and load-more is
					 // disabled.
					 if(type == UpData){
							 myPage=1;
							adapter.updatalist(billsBeans);
					 }else{
						 adapter.addlist(billsBeans);
					 }
					adapter.notifyDataSetChanged();
					lv_nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					} else {
						lv_nodata.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						// With no records myPage becomes 0, and if totalPages is also 0 hasMore is
						// false.
						myPage = 0;
				}
				 totalPages = JsonUtil.getJsonLong("totalPages", result);
				 totalRecords = JsonUtil.getJsonLong("totalRecords", result);
				 listView.setPullLoadEnable(hasMore());
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
				// onLoadMore already advanced myPage, so a failed load-more steps it back.
				if (type == AddData) {
					myPage--;
				}
				onLoad();
				 // The empty view appears only when no records are held, so a failed refresh
				 // leaves an earlier list showing.
				 if (billsBeans == null || billsBeans.size() <= 0) {
					 lv_nodata.setVisibility(View.VISIBLE);
					 listView.setVisibility(View.GONE);
				 }
			}
			
		});
		
	}
	/**
	 * Stores the balance in preferences as an int, dropping the fraction (12.75 is stored as 12),
	 * but shows the full value; a JSON error is only printed and leaves the display unchanged.
	 */
	public void requestBalance(){
		String url = "https://pay.example/shop-web/balance";
		HttpUtil.getInstance().GetRequest(url, new BaseRequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				super.onSuccess(response);
				String result = response.result;
				
				try {
					JSONObject obj = new JSONObject(result);
					double balance = obj.getDouble("balance");
					sp.setValue("balance", (int)balance);
					tv_balance_f.setText(balance+"");
					// The local variable hides the field, so the field is reached through the
					// outer instance.
					BalanceWalletFragment.this.balance = balance+"";
					android.util.Log.e("balance", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
			}
		});
	}
	@Override
	public void onRefresh() {
		requestData(1, PageSize, UpData);
	}
	
	@Override
	public void onLoadMore() {
		// The page is advanced before the check: with myPage 3 and totalPages 3 it becomes 4, so
		// the toast is shown and load-more is turned off instead of sending a request.
		myPage++;
		if (myPage <= totalPages) {
			requestData(myPage, PageSize, AddData);
		} else {
			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Called from both callbacks to stop whichever indicator is running and set the refresh time
	 * label.
	 */
	public void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	/**
	 * 是否还能获取更多
	 */
	private boolean hasMore() {
		// True whenever the current page differs from the reported count, for example myPage 1
		// with totalPages 3.
		return myPage != totalPages;

	}

}
