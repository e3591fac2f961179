/*
 * Shows the current user's ongoing bids as a paged, pull-to-refresh list. onCreateView binds the
 * views and calls initView, which installs the adapter and requests page one. bidHistory sends a
 * GET with page, size and an ONGOING state filter. On success it either replaces the adapter rows
 * (UpData) or appends to them (AddData), then updates totalPages so that hasMore and onLoadMore
 * know whether another page exists. When there are no records, or a request fails before anything
 * has loaded, the list is swapped for a no-data or no-network panel. Tapping a row opens the
 * bidder chat for that purchase.
 */
package com.dalrator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.activity.buyer.BidderChatActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.adapter.MyOfferAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.MyOfferBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the XListView's refresh and load-more listener, and as the click handler for the retry
 * link and the offer button.
 */
public class WorkingOfferFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

	private XListView mListView;
	/**
	 * Starts as the adapter's backing list. After each successful response it holds only the page
	 * just parsed, and onFailure reads it to decide whether to show the empty panel.
	 */
	private List<MyOfferBean> list_offer = new ArrayList<MyOfferBean>();
	private NormalDialog dialog;
	private MyOfferAdapter adapter;
	private RelativeLayout rl_nodata;
	private LinearLayout ll_refresh;
	private TextView tv_no_data_hint;
	private Button btn_offer;

	/**
	 * UpData replaces the rows and resets myPage to 1. AddData appends rows, and a failed AddData
	 * request steps myPage back.
	 */
	private static final int UpData = 0;
	private static final int AddData = 1;
	private static final int pageSize = 10;
	/**
	 * Page most recently requested. It stays 0 until the first successful replace load sets it to
	 * 1, and onLoadMore advances it before it sends a request.
	 */
	private int myPage;
	private long totalRecords;
	/**
	 * Taken from each successful response. Both hasMore and the bound check in onLoadMore depend
	 * on it.
	 */
	private long totalPages;
	private TextView tv_nodata;
	private TextView tv_nonet;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		RelativeLayout rl_offer = (RelativeLayout) inflater.inflate(R.layout.fragment_offer, null);
		// Created before initView runs, because the first request's onStart already calls
		// showLoadingdlg on it.
		dialog = new NormalDialog(getActivity());
		mListView = (XListView) rl_offer.findViewById(R.id.offer_listview);
		rl_nodata = (RelativeLayout) rl_offer.findViewById(R.id.layout_no_data);
		ll_refresh = (LinearLayout) rl_offer.findViewById(R.id.refresh);
		tv_no_data_hint = (TextView) rl_offer.findViewById(R.id.tv_no_data_hint);
		btn_offer = (Button) rl_offer.findViewById(R.id.btn_offer);
		 tv_nodata = (TextView) rl_offer.findViewById(R.id.tv_nodata);
		 tv_nonet = (TextView) rl_offer.findViewById(R.id.tv_nonet);
		ll_refresh.setOnClickListener(this);
		btn_offer.setOnClickListener(this);
		initView();
		return rl_offer;
	}
	/**
	 * Compares with != rather than <. Before any load both values are 0, so this is false. After
	 * page 1 of 3 it is true, and after page 3 of 3 it is false.
	 */
	private boolean hasMore() {
		return myPage != totalPages;
	}
	private void initView() {
		adapter = new MyOfferAdapter(getActivity(),1, list_offer);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		// Evaluated while myPage and totalPages are still 0, so pull-to-load starts disabled until
		// a response sets totalPages.
		mListView.setPullLoadEnable(hasMore());
		bidHistory(1, pageSize, UpData);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indexes, so list position 1 maps to the
				// first offer.
				MyOfferBean bean = (MyOfferBean) adapter.getItem(position-1);
				Intent intent = new Intent(getActivity(),BidderChatActivity.class);
				intent.putExtra("purchaseId", bean.getPurchaseId());
				intent.putExtra("endTime", bean.getPeriod().getEnd());
				intent.putExtra("title", bean.getTitle());
				startActivity(intent);
			}
		});
	}
	/**
	 * page and size go into the query string. type is captured by the callback and decides whether
	 * to replace or append on success, and whether to roll back myPage on failure.
	 */
	public void bidHistory(int page, int size, final int type){
		 HashMap<String, String>  map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("size", size+"");
		map.put("state", MyOfferBean.offerState.ONGOING+"");
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.market.example/biniu-web/bids/mine", null, map), new BaseRequestCallBack<String>() {
			@Override
			public void onStart() {
                super.onStart();
				dialog.showLoadingdlg("正在加载数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Stops the header and footer animations before the response is processed,
				// whatever it contains.
				onLoad();
				dialog.dismissLoadingdlg();
				String result = response.result;
				LogUtils.e("WorkingOffer", result);
				// Parses the "records" array of the response body into beans. The null and size
				// check below covers a missing or empty array.
				list_offer = JsonUtil.getJsonList(result, "records", MyOfferBean.class);
				if(list_offer!=null&&list_offer.size()>0){
					for(int j=0;j<list_offer.size();j++){
						MyOfferBean bean = list_offer.get(j);
						// Copies each record's id into its offer id field. The set call writes the
						// same bean back in place.
						bean.setOfferid(bean.getId());
						list_offer.set(j, bean);
					}
					if(type==UpData){
						myPage = 1;
						adapter.updata(list_offer);
					}else{
						adapter.addList(list_offer);
					}
					adapter.notifyDataSetChanged();
				}
				// Totals are read even when the page had no records. For example, after page 1
				// with totalPages 3, hasMore is true and pull-to-load is enabled.
				totalPages = JsonUtil.getJsonLong("totalPages", result);
				totalRecords = JsonUtil.getJsonLong("totalRecords",result);
				mListView.setPullLoadEnable(hasMore());
				// With zero records the list is hidden. The panel shows the no-data text and the
				// offer button, and the retry link is hidden.
				if(totalRecords==0){
					adapter.updata(list_offer);
					adapter.notifyDataSetChanged();
					rl_nodata.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					tv_nonet.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					tv_no_data_hint.setVisibility(View.VISIBLE);
					ll_refresh.setVisibility(View.INVISIBLE);
					btn_offer.setVisibility(View.VISIBLE);
				}else{
					rl_nodata.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
                // Runs the shared status handling first: a toast for 400 or 403, or an UnAuth
                // broadcast for 401.
                super.onFailure(exception, message);
				// onLoadMore already advanced myPage, so a failed load-more steps it back.
				if (type == AddData) {
					myPage--;
				}
				onLoad();
				dialog.dismissLoadingdlg();
				ToastUtil.showToast("获取数据失败!");
				LogUtils.e("WorkingOffer","failure: " + message.toString()+" code; "+exception.getExceptionCode());
				// Switches to the panel only when nothing is loaded, so rows that are already
				// shown stay visible after a failed refresh or load-more.
				if (null == list_offer || list_offer.size() <= 0) {
					rl_nodata.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
						// Only when the message matches the no-connection text does the panel
						// switch to the no-network text with a retry link. Other failures leave
						// the panel's children as they were.
						if ("没有网络连接".endsWith(message)) {
							tv_nonet.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							tv_no_data_hint.setVisibility(View.INVISIBLE);
							ll_refresh.setVisibility(View.VISIBLE);
							btn_offer.setVisibility(View.GONE);
						}

				}
			}
		});
	}

	@Override
	public void onRefresh() {
		bidHistory(1,pageSize,UpData);
	}


	/**
	 * Resets both pull indicators and labels the last refresh as just now. Both callbacks call
	 * this on every completed request.
	 */
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the bound check. For example, with myPage 1 and totalPages 3 it
		// requests page 2. Once myPage passes totalPages it shows the no-more toast and disables
		// pull-to-load instead of sending a request.
		myPage++;
		if (myPage <= totalPages) {
			bidHistory(myPage,pageSize,AddData);
		} else {
			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			mListView.stopLoadMore();
			mListView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			bidHistory(1,pageSize,UpData);
			break;
		// Starts the seller screen before finishing the host activity, and posts a FinsihEvent on
		// the default EventBus in between so that its subscribers also close.
		case R.id.btn_offer:
			getActivity().startActivity(new Intent(getActivity(), SellerActivity.class));
			EventBus.getDefault().post(new FinsihEvent("退出到买家主页面"));
			getActivity().finish();
			break;

		default:
			break;
		}

	}
}
