/*
 * Shows the current user's purchases that are still in the bidding state as a paged
 * pull-to-refresh list. The list is filled first from the local cache and then from the server.
 * onCreateView builds the views, and queryCache reads cached rows on a worker thread and passes
 * them to the handler, which appends them and then asks purchaseslist for page 1. purchaseslist
 * replaces the list and rewrites the cache on a refresh, or appends on a load-more. For each
 * returned record it starts one requestPrice call to fill in that record's latest price.
 */
package com.dalrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.activity.buyer.BidderChatActivity;
import com.dalrator.adapter.BuyerAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.BuyerBean;
import com.dalrator.bean.LatestInfoBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.manager.CacheManager;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyreleaseBiddingFragment extends Fragment implements XListView.IXListViewListener {
	View view;
	/**
	 * Backing list given to the adapter in initView; it is changed in place and never replaced, so
	 * the adapter keeps seeing the current rows.
	 */
	private List<BuyerBean> buyerBeans_bidding = new ArrayList<BuyerBean>();

	/**
	 * Request types for purchaseslist: UpData replaces the list with page 1, AddData appends a
	 * further page.
	 */
	private static final int UpData = 0;
	private static final int AddData = 1;
	private static final int PageSize = 10;
	/**
	 * Last page loaded; reset to 1 by each refresh that returns rows and advanced in onLoadMore
	 * before the next page is requested.
	 */
	private int myPage = 1;
	private Context context;
	private XListView myrelease_listview;
	private BuyerAdapter mAdapter;
	/**
	 * Both are read from each successful response; totalPages bounds onLoadMore, and a
	 * totalRecords of zero switches to the no-data layout.
	 */
	private long totalPages, totalRecords;
	private NormalDialog mDialog;
    private Handler handler;
	private RelativeLayout layout_no_data;
    private LinearLayout ll_no_net,refresh;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with the unregister in onDestroyView, so a view built again registers again.
		EventBus.getDefault().register(this);
		context = getActivity();
		view = inflater.inflate(R.layout.fragment_myrelease_bidding, container, false);

		mDialog = new NormalDialog(getActivity());
		/**************** 初始化无数据静态界面 ****************/
		layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);
		ll_no_net = (LinearLayout) view.findViewById(R.id.ll_no_net);
		refresh=(LinearLayout) view.findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Retry from the no-network layout reloads page 1 and replaces whatever is shown.
				purchaseslist(1, PageSize, UpData);			
			}
		});
		myrelease_listview = (XListView) view.findViewById(R.id.myrelease_listview);
		// Load-more stays off until a response shows a full page, see hasMore.
		myrelease_listview.setPullLoadEnable(false);
		
		// Created on the main thread before queryCache starts its worker, because that worker
		// posts to this handler and the adapter must only be touched here.
		handler = new Handler(){
		    public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    // A null cache result still falls through, so the network request below is
                    // made either way.
                    buyerBeans_bidding.addAll((List<BuyerBean>) msg.obj);
                }
                mAdapter.notifyDataSetChanged();
                // Cached rows are shown first; this page 1 request then replaces them and, on
                // success, rewrites the cache.
                purchaseslist(1, PageSize, UpData);
            }
        };
      
		// Must run before queryCache, since handleMessage uses mAdapter, which initView creates.
		initView();
		//查询数据库
		queryCache();
		return view;
	}

	/**
	 * 收到刷新地址事件时重新加载列表
	 * @param event
	 */
	public void onEventMainThread(FinsihEvent event){
	    // Only an event whose message equals this exact text reloads page 1; any other message is
	    // ignored.
	    if(event.getMsg().equals("刷新地址")){
	        purchaseslist(1, PageSize, UpData);
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 查询数据库
	 */
	private void queryCache(){
	    // Reads the cache off the main thread. The rows go to the handler, which appends them to
	    // the list on the UI thread, where the adapter is told at once.
	    new Thread(){
	        public void run() {
	           List<BuyerBean> cached = CacheManager.getInstance().queryList(BuyerBean.class);
	           handler.obtainMessage(0, cached).sendToTarget();
	        }
	    }.start();
	}
	private void initView() {
		mAdapter = new BuyerAdapter(buyerBeans_bidding, context);
		myrelease_listview.setAdapter(mAdapter);
		myrelease_listview.setXListViewListener(this);
		myrelease_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of the adapter's items, so position 1 opens the
				// first bean.
				BuyerBean bean = (BuyerBean) mAdapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), BidderChatActivity.class);
				intent.putExtra("purchaseId", bean.getId());
				intent.putExtra("endTime", bean.getPeriod().getEnd());
				intent.putExtra("title", bean.getTitle());
				intent.putExtra("bidders_num", bean.getBidders());
				intent.putExtra("num", bean.getAmount());
				startActivityForResult(intent, 0);
			}
		});
	}

	private boolean hasMore() {
		// Guesses from the row count alone: more pages are assumed only when the list holds a
		// whole number of full pages, e.g. 20 rows gives true, while 15 or 0 rows give false.
		if (buyerBeans_bidding.size() % PageSize == 0 && buyerBeans_bidding.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	private void purchaseslist(int page, final int size, final int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		HttpUtil httpUtil = HttpUtil.getInstance();
		map.put("page", page + "");
		map.put("size", size + "");
		// Restricts the query to purchases in the bidding state.
		map.put("state", BaseConst.PurchaseState.PURCHASE_ING + "");
		httpUtil.GetRequest(HttpUtil.getURL("https://pay.shop.example/market-web/purchases/mine", null, map), new BaseRequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Skips the loading dialog once onDestroyView has nulled it or the activity is
				// finishing.
				if (mDialog != null && !getActivity().isFinishing()) {
					mDialog.showLoadingdlg("正在获取数据...");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				// Closes the pull header and footer before parsing, so they close even when the
				// page comes back empty.
				onLoad();
				LogUtils.e("purchaseslist_ING", result);
				List<BuyerBean> data = JsonUtil.getJsonList(result, "records", BuyerBean.class);
				if (mDialog != null) {
					mDialog.dismissLoadingdlg();
				}
				if (data != null && data.size() > 0) {
				      for (int i = 0; i < data.size(); i++) {
				          BuyerBean b = data.get(i);  
				          // Each price reply is matched back to its bean through indexOf inside
				          // requestPrice.
				          requestPrice(b);
				      }
				      if ( type == UpData){
				          // Refresh: replaces the shown rows, resets paging and replaces the whole
				          // cache with this first page.
				          buyerBeans_bidding.clear();
				          buyerBeans_bidding.addAll(data);
				          myPage = 1;
				          mAdapter.notifyDataSetChanged();
				          CacheManager.getInstance().deleteAll(BuyerBean.class);
				          CacheManager.getInstance().saveList(buyerBeans_bidding);
				      }else{
				          // Load-more: appends the page after the rows already shown.
				          buyerBeans_bidding.addAll(data);
	                      mAdapter.notifyDataSetChanged();
	                      myrelease_listview.stopLoadMore();
				      }
                }
				totalPages = JsonUtil.getJsonLong("totalPages", result);
				totalRecords = JsonUtil.getJsonLong("totalRecords", result);
				// Decided from the row count, not from totalPages.
				myrelease_listview.setPullLoadEnable(hasMore());
	            // A total of zero shows the no-data layout; any other total shows the list, even
	            // if this page itself was empty.
	            if (totalRecords == 0) {
					layout_no_data.setVisibility(View.VISIBLE);
					ll_no_net.setVisibility(View.GONE);
					myrelease_listview.setVisibility(View.GONE);
				} else {
					layout_no_data.setVisibility(View.GONE);
					ll_no_net.setVisibility(View.GONE);
					myrelease_listview.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
				if (mDialog != null) {
					mDialog.dismissLoadingdlg();
				}
				onLoad();
				LogUtils.e("purchaseslist_ING","failure: " + msg.toString());
				// With rows already shown they stay and only load-more is turned off; with none,
				// the no-network layout replaces the list.
				if (buyerBeans_bidding != null && buyerBeans_bidding.size() > 0) {
					myrelease_listview.setPullLoadEnable(false);
				} else {
					ll_no_net.setVisibility(View.VISIBLE);
					myrelease_listview.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 请求最新报价
	 */
	private void requestPrice(final BuyerBean buyerbean){
	    // Parses the reply as a LatestInfoBean and copies its latest price into the bean only
	    // while the bean is still found in the list; otherwise the reply changes nothing.
	    BaseRequestCallBack<String> callback = new BaseRequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                super.onSuccess(response);
                String result = response.result;
                Gson gson = new Gson();
                LatestInfoBean latestInfo = gson.fromJson(result, LatestInfoBean.class);
               
                int pos = buyerBeans_bidding.indexOf(buyerbean);
                if ( pos > -1){
                    buyerbean.setLatestPrice(latestInfo.getLatestPrice());
                    buyerBeans_bidding.set(pos,buyerbean);
                    // Hands the same list back to the adapter before telling it the row changed.
                    mAdapter.updatalist(buyerBeans_bidding);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                super.onFailure(exception, message);
            }
	    };
	    // The bean's id goes as the second argument to getURL, with no query map.
	    HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/market-web/purchases/#/latestInfo",buyerbean.getId() + "", null), callback);
	}
	
	public void onLoad() {
		myrelease_listview.stopRefresh();
		myrelease_listview.stopLoadMore();
		myrelease_listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {

		purchaseslist(1, PageSize, UpData);

	}

	@Override
	public void onLoadMore() {
		myPage++;
		// myPage is advanced first, so with totalPages 3 and myPage 3 the next page is 4, which is
		// past the end and turns load-more off instead of requesting.
		if (myPage <= totalPages) {
			// 还有更多，加载更多
			purchaseslist(myPage, PageSize, AddData);
		} else {
			// 没有更多消息了
			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			myrelease_listview.stopLoadMore();
			myrelease_listview.setPullLoadEnable(false);

		}
	}

	@Override
	public void onDestroyView() {
		// Nulled so a request that finishes after the view is gone skips the dialog calls, which
		// all check for null.
		mDialog = null;
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

}
