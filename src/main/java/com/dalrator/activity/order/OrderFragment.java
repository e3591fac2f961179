/*
 * Lists the user's orders for one state filter, loading them a page at a time. The filter comes
 * from the STATE argument, and the endpoint and adapter come from the stored user type. Both are
 * fixed in onCreate, which also fires the first request. requestOrderList replaces the rows on a
 * refresh or appends them on a load-more, and reads the page count from each response to enable or
 * disable further loading. Becoming visible again or any OrderEvent on EventBus triggers a new
 * first-page request, and tapping a row opens that order's details.
 */
package com.dalrator.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.adapter.BuyerOrederMgmtAdapter;
import com.dalrator.adapter.SellerOrderMagmentAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.OrderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.OrderEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment {
	public static final String LIST = "list";
	public static final String STATE = "state";
	private XListView listview;
	private BuyerOrederMgmtAdapter adapter_buyer;
	private SellerOrderMagmentAdapter adapter_seller;
	private Context context;
	/**
	 * Backs whichever adapter is created; refresh(List) changes it in place rather than replacing
	 * it, so the adapter keeps seeing the same object.
	 */
	private List<OrderBean> list = new ArrayList<OrderBean>();
	private long totalPages;
	private long totalRecords;
	private String url;
	private int userType;
	/**
	 * The last page loaded: 1 after a refresh, raised before a load-more and lowered again if that
	 * request fails.
	 */
	private int myPage;
	private static final int pageSize = 10;
	private String state;
	private static final int UpData = 0;
	private static final int AddData = 1;
	private NormalDialog dialog;
	private static final int SIZE = 10;
	private View	layout_no_data;
	private LinearLayout refresh;
	private String[] array_state;
	private TextView tv_no_data_hint;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		Bundle bundle = getArguments();

		dialog = new NormalDialog(getActivity());
		// User type 0 selects the bidder list endpoint and the seller adapter; any other value
		// selects the purchaser endpoint and the buyer adapter.
		userType = SharePreferenceUtil.getInstance().getValue("user_type", 0);
		url = userType == 0 ? "https://pay.shop.example/biniu-web/orders/bidder/list"
				: "https://pay.shop.example/biniu-web/orders/purchaser/list";
		// The arguments must carry STATE; it is read without a null check here and in
		// showNoDataIfNeccessary.
		state = bundle.getString(STATE);
		array_state = getResources().getStringArray(R.array.order_state);
		EventBus.getDefault().register(this);
		// Sent before onCreateView; its callback uses the list view built there.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderlist, null);
		listview = (XListView) view.findViewById(R.id.listview);
		layout_no_data=view.findViewById(R.id.layout_no_data);
		refresh=(LinearLayout) view.findViewById(R.id.refresh);
		tv_no_data_hint=(TextView) view.findViewById(R.id.tv_no_data_hint);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestOrderList(1, pageSize, UpData);
			}
		});
		// The list is usually still empty at this point, so the no-data layout shows until the
		// first page arrives.
		showNoDataIfNeccessary();
		if (userType == 0) {
			adapter_seller = new SellerOrderMagmentAdapter(context, list);
			listview.setAdapter(adapter_seller);
		} else {
			adapter_buyer = new BuyerOrederMgmtAdapter(context, list);
			listview.setAdapter(adapter_buyer);
		}
		listview.setPullRefreshEnable(true);// 刷新
		// Load-more stays off until a response reports more pages through hasMore.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 请求下拉数据
				requestOrderList(1, pageSize, UpData);
			}

			@Override
			public void onLoadMore() {
				// 加载下一页数据
				myPage += 1;
				// Example: with totalPages 3 and myPage 3, the increment gives 4, so the toast
				// shows and loading is switched off without a request.
				if (myPage <= totalPages) {
					requestOrderList(myPage, pageSize, AddData);
				} else {
					ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
					listview.stopLoadMore();
					listview.setPullLoadEnable(false);
				}
			}

		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				Intent intent = new Intent(context, OrderInfoActivity.class);
				Bundle bundle = new Bundle();
				// the list has a header view, so item positions start at 1
				OrderBean order = list.get(position - 1 );
				order.setState(order.getState());
				bundle.putParcelable("order", order );
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// context is set in onCreate, so this skips calls before the fragment has been created;
		// each time the fragment is shown again it reloads page one.
		if (!hidden && context != null) {
			refresh();
		}
	}

	/**
	 * Copies _list into the field; a caller must not pass the field itself, since clear would
	 * empty it before the copy.
	 */
	public void refresh(List<OrderBean> _list) {
		list.clear();
		list.addAll(_list);
		showNoDataIfNeccessary();
		if (userType == 0) {
			adapter_seller.notifyDataSetChanged();
		} else {
			adapter_buyer.notifyDataSetChanged();
		}
	}
	private void showNoDataIfNeccessary(){
		if(list.size()==0){
			layout_no_data.setVisibility(View.VISIBLE);
			int index=0;
			// Maps the filter to an index into the order_state array used in the hint text; an
			// unknown state falls back to index 0.
			if(state.equals("ALL")){
				index=0;
			}
			else if(state.equals("ONGOING")){
				index=1;
			}
			else if(state.equals("FINISHED")){
				index=2;
			}
			else if(state.equals("CLOSED")){
				index=3;
			}
			tv_no_data_hint.setText(BaseApp.getAppContext().getString(R.string.no_order,array_state[index]));
			listview.setVisibility(View.GONE);
		}else{
			layout_no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}
	

	private boolean hasMore() {
		// True unless the current page equals the total, e.g. page 2 of 3 keeps load-more on.
		return myPage == totalPages ? false : true;
	}
	
	public void refresh() {
		// 请求下拉数据
		requestOrderList(1, SIZE, UpData);
	}
	public void onEventMainThread(OrderEvent event){
		refresh();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	private void requestOrderList(int page, int size, final int loadType) {
		dialog.showLoadingdlg(BaseApp.getAppContext().getString(R.string.getting_data));
		HashMap<String, String> params = new HashMap<String, String>();
		// "ALL" sends no stateRegion, so the request carries no state filter.
		if (!"ALL".equals(state)) {
			params.put("stateRegion", state);
		}
		params.put("page", page + "");
		params.put("size", pageSize + "");
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL(url, null, params),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismissLoadingdlg();
						listview.stopLoadMore();
						listview.stopRefresh();
						listview.setRefreshTime("af");
						String result = responseInfo.result;
						try {
							JSONObject jsonobject = new JSONObject(result);
							// getString throws JSONException if "records" is absent; the catch
							// only prints it, leaving the rows and the load-more setting as they
							// were.
							String list_json = jsonobject.getString("records");
							totalPages = JsonUtil.getJsonLong("totalPages",
									result);
							totalRecords = JsonUtil.getJsonLong("totalRecords",
									result);
							if (list_json != null) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<OrderBean>>() {
								}.getType();
								// This local list shadows the field, which is why the append
								// branch names OrderFragment.this.list.
								List<OrderBean> list = gson.fromJson(
										list_json, type);
								// An empty first page clears the rows; an empty further page leaves
								// them untouched.
								if (list != null && (list.size() > 0 || loadType == UpData)) {
									if (loadType == UpData) {
										myPage = 1;
										refresh(list);
									} else {
										// A fresh copy is needed because refresh clears the field
										// list before adding; passing the field itself would lose
										// the old rows.
										List<OrderBean> list_tmp = new ArrayList<OrderBean>();
										list_tmp.addAll(OrderFragment.this.list);
										list_tmp.addAll(list);
										refresh(list_tmp);
									}
								}
								listview.setPullLoadEnable(hasMore());
							} else {
								listview.setPullLoadEnable(false);
							}
							showNoDataIfNeccessary();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					@Override
					public void onFailure(HttpException error, String message) {
						super.onFailure(error, message);
						// Undoes the increment from onLoadMore so the same page is requested again
						// next time.
						if(loadType == AddData){
							myPage--;
						}
						dialog.dismissLoadingdlg();
						if (listview != null) {
							listview.stopLoadMore();
							listview.stopRefresh();
						}
					}
				});
	}
}
