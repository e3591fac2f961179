/*
 * Seller home: records the user type as seller, attaches the side menu in seller mode, and shows
 * open purchase requests in a paged pull-to-refresh list. The list field is the adapter's backing
 * list, so request() mutates it in place and then notifies the adapter. Every resume reloads page
 * 1, and load-more appends the page after the last one loaded. Tapping a request opens
 * ReleaseDetailsActivity with its purchase id, bid id and bidder count.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.activity.buyer.ReleaseDetailsActivity;
import com.dalrator.adapter.SellerAdapter;
import com.dalrator.bean.PurchasesBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.SlideMenu;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 卖家主页面（商机）：正在求购的列表，点击进入求购详情报价
 */
public class SellerActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Requests per page; with 45 open requests the server reports 3 pages.
	 */
	private static final int PageSize = 20;
	private SlideMenu slideMenu;
	private XListView listView;
	private SellerAdapter adapter;
	/**
	 * Shared with the adapter, so it must be changed in place and never reassigned.
	 */
	private List<PurchasesBean> list = new ArrayList<PurchasesBean>();
	/**
	 * Last page loaded successfully; set only in onSuccess.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller);
		// Written on every create, so screens opened from here treat the user as a seller.
		SharePreferenceUtil.getInstance().setValue("user_type", 0);
		slideMenu = new SlideMenu(this, SlideMenu.SLIDING_CONTENT);
		slideMenu.setUserType(SlideMenu.USER_SELLER);
		findViewById(R.id.seller_menu).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.seller_listview);
		adapter = new SellerAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the refresh header and size + 1 the load-more footer; both are
				// ignored.
				if (position < 1 || position > list.size()) {
					return;
				}
				PurchasesBean bean = list.get(position - 1);
				Intent intent = new Intent(SellerActivity.this, ReleaseDetailsActivity.class);
				intent.putExtra("purchaseId", bean.getId());
				intent.putExtra("bidId", bean.getBidId());
				intent.putExtra("bidders_num", bean.getBidders());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.setUserInfo();
		// Reloads from page 1 on every return, so changes made in the detail screen show here.
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.seller_menu) {
			slideMenu.toggle();
		}
	}

	@Override
	public void onRefresh() {
		request(1);
	}

	@Override
	public void onLoadMore() {
		// A failed load leaves page unchanged, so the next load-more retries the same page.
		request(page + 1);
	}

	/**
	 * pageToLoad is final because the callback uses it to decide between clearing and appending.
	 */
	private void request(final int pageToLoad) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", pageToLoad + "");
		map.put("size", PageSize + "");
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/market-web/purchases/list", null, map),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						List<PurchasesBean> data = JsonUtil.getJsonList(response.result, "records", PurchasesBean.class);
						// Page 1 clears the list before adding, so a refresh doesn't duplicate
						// rows.
						if (pageToLoad == 1) {
							list.clear();
						}
						list.addAll(data);
						// Set only after the data is in, so page always matches what is displayed.
						page = pageToLoad;
						adapter.notifyDataSetChanged();
						// After page 2 of 3 the footer stays on; after page 3 it turns off.
						listView.setPullLoadEnable(pageToLoad < JsonUtil.getJsonLong("totalPages", response.result));
						listView.stopRefresh();
						listView.stopLoadMore();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// The spinners are stopped on failure too, so a dropped request doesn't
						// leave the list stuck mid-refresh.
						super.onFailure(e, msg);
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}
}
