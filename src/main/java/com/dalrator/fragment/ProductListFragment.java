/*
 * Lists the user's products in a swipe list with paging, pull-to-refresh, a swipe-to-delete action
 * and filtering by keyword. requestData fetches pages into productBeans, the adapter's backing
 * list, and copies every loaded page into tmplist, the unfiltered copy. filterSearch rebuilds
 * productBeans from tmplist. EventBus product events and deletions update both lists, so the
 * filter and the shown rows agree. myPage, totalPages and totalRecords come from the responses and
 * drive onLoadMore and hasMore.
 */
package com.dalrator.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.activity.seller.ProductDetailActivity;
import com.dalrator.adapter.SelectQuoteAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.ProductBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.CommonUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.SwipeXListView;
import com.dalrator.views.deletelistview.SwipeMenu;
import com.dalrator.views.deletelistview.SwipeMenuCreator;
import com.dalrator.views.deletelistview.SwipeMenuItem;
import com.dalrator.views.deletelistview.SwipeMenuListView;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.EventProduct;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ProductListFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener {

	private SwipeXListView mListView;
	private SelectQuoteAdapter adapter;
	private static final int UpData = 0;
	private static final int AddData = 1;
	private RelativeLayout rl_nodata;
	private LinearLayout ll_refresh;
	private TextView tv_nodata;
	private TextView tv_no_data_hint;
	private TextView tv_nonet;
	/**
	 * Taken from each successful response; totalRecords is also raised when an event adds a
	 * product.
	 */
	private long  totalPages, totalRecords;
	/**
	 * Starts at 0, is set to 1 by a refresh that returns rows, is advanced by onLoadMore and is
	 * stepped back when a load-more fails.
	 */
	private int myPage;
	private static final int pageSize = 10;
	private NormalDialog dialog;
	private List<ProductBean> productBeans = new ArrayList<ProductBean>();
	/**
	 * All loaded products, kept apart from productBeans so a filter can be cleared without
	 * reloading.
	 */
	private List<ProductBean> tmplist = new ArrayList<ProductBean>();

	/**
	 * Adapter index of the row whose delete was tapped; the success callback in delete removes the
	 * row at this index.
	 */
	private int position_delete;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_offer, null);
		// The layout holds two lists; this one is hidden and the swipe list below is used instead.
		XListView xl = (XListView) view.findViewById(R.id.offer_listview);
		xl.setVisibility(View.GONE);
		mListView = (SwipeXListView) view.findViewById(R.id.product_listview);
		mListView.setVisibility(View.VISIBLE);
		rl_nodata = (RelativeLayout) view.findViewById(R.id.layout_no_data);
		ll_refresh = (LinearLayout) view.findViewById(R.id.refresh);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		tv_no_data_hint = (TextView) view.findViewById(R.id.tv_no_data_hint);
		tv_nonet = (TextView) view.findViewById(R.id.tv_nonet);
		ll_refresh.setOnClickListener(this);
		adapter = new SelectQuoteAdapter(getActivity(), productBeans, 1);
		mListView.setAdapter(adapter);
		dialog = new NormalDialog(getActivity());
		createMenuCreator();
		setListviewclik();
		mListView.setXListViewListener(this);
		// Load-more stays off until the first response, where hasMore decides.
		mListView.setPullLoadEnable(false);
		createDeleteDialog();
		// Loads page 1 as a refresh as soon as the view exists.
		requestData(1, pageSize, UpData);
		return view;
	}

	private void createDeleteDialog() {
	}
	
	/**
	 * 接收产品删除、修改、新增事件
	 * @param event
	 */
	public void onEventMainThread(EventProduct event){
	    ProductBean p = event.product;
	    // opt 1 removes the product with the same id, opt 2 replaces it and opt 3 inserts it at
	    // the top; each change goes to both lists, so a later filterSearch agrees with what is
	    // shown.
	    switch (event.opt) {
        case 1:
            for ( int i = 0; i < productBeans.size(); i++){
                ProductBean bean = productBeans.get(i);
                if ( bean.getId() == p.getId()){
                    productBeans.remove(i);
                    // Stops at the first match, so only one entry per id is removed.
                    break;
                }
            }
            for ( int i = 0; i < tmplist.size(); i++){
                if ( tmplist.get(i).getId() == p.getId()){
                    tmplist.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            break;
        case 2:
            for ( int i = 0; i < productBeans.size(); i++){
                ProductBean bean = productBeans.get(i);
                if ( bean.getId() == p.getId()){
                    productBeans.set(i, p);
                    break;
                }
            }
            for ( int i = 0; i < tmplist.size(); i++){
                if ( tmplist.get(i).getId() == p.getId()){
                    tmplist.set(i, p);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            break;
        case 3:
            productBeans.add(0, p);
            tmplist.add(0, p);
            // Keeps the count in step so getTotalRecords includes the added product without a
            // reload, and hides the no-data layout that a zero total may have shown.
            totalRecords++;
            rl_nodata.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        default:
            break;
        }
	    
	}
	
	/**
	 * Count from the last response, plus one for each product added through an event.
	 */
	public long getTotalRecords() {
		return totalRecords;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register in onCreateView, so a rebuilt view registers afresh.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 是否有更多数据
	 * @return
	 */
	private boolean hasMore(){
		// True while the last loaded page is not the final one, e.g. myPage 2 of totalPages 3
		// gives true, 3 of 3 gives false.
		if ( myPage == totalPages ){
			return false;
		}else{
			return true;
		}
	}
	
	private void createMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row gets a single red delete item 90 dp wide, so index 0 in the click
				// handler below is that item.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
				// set item width
				deleteItem.setWidth(CommonUtil.dip2px(getActivity(), 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					position_delete = position;
					// Unlike the item click, the swipe position is used directly as the adapter
					// index.
					ProductBean bean = (ProductBean) adapter.getItem(position_delete);
					delete(bean);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	protected void delete(ProductBean bean) {
		HttpUtil httpUtil = HttpUtil.getInstance();
		// Sends productId, which requestData copied from id, as the second argument to getURL.
		httpUtil.GetRequest(HttpUtil.getURL("https://pay.shop.example/market-web/products/#/delete", bean.getProductId() + "", null),
				new BaseRequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						LogUtils.e("productDelete", result);
						StringBuilder tmp = new StringBuilder();
						// 获取所有的头信息
						Header[] mHeaders = response.getAllHeaders();
						for (int i = 0; i < mHeaders.length; i++) {
							tmp.append(mHeaders[i].getName()).append(":").append(mHeaders[i].getValue());
						}

						LogUtils.e("productDeleteHeaders", tmp.toString());
						ToastUtil.showToast("删除成功！");
						List<ProductBean> tempList = adapter.getmList();
						// Removes from the adapter's list at the index saved when the menu was
						// tapped, and from the unfiltered copy.
						tmplist.remove(tempList.get(position_delete));
						// Removed by index after tmplist has removed the same object, since
						// tmplist needs the item rather than the index.
						tempList.remove(position_delete);
						adapter.updatalist(tempList);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						super.onFailure(exception, msg);
						LogUtils.e("productDelete", "failure: " + msg.toString());
					}
				});
	}

	private void setListviewclik() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of productBeans, so position 1 opens the first
				// product.
				ProductBean bean = productBeans.get(position - 1);
				Intent i = new Intent(getActivity(), ProductDetailActivity.class);
				i.putExtra("title", bean.getName());
				i.putExtra("id", bean.getId());
				startActivity(i);
			}
		});

	}

	private void requestData(int page, int pageSize, final int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("size", pageSize + "");
		// The loading dialog opens on every request, including pull-to-refresh and load-more.
		dialog.showLoadingdlg("正在获取数据");
		HttpUtil httpUtil = HttpUtil.getInstance();
		httpUtil.GetRequest(HttpUtil.getURL("https://pay.shop.example/market-web/products/list", null, map), new BaseRequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				dialog.dismissLoadingdlg();
				onLoad();
				LogUtils.e("productlist", result);
				List<ProductBean> data = JsonUtil.getJsonList(result, "records", ProductBean.class);
				if (data != null && data.size() > 0) {
				    for(int i = 0; i < data.size(); i++){
				        ProductBean b = data.get(i);
				        // Copies id into productId, which delete later sends to the server.
				        b.setProductId(b.getId());
				        data.set(i, b);
				    }
				    if ( type == UpData){
                        myPage = 1;
                        productBeans.clear();
                        productBeans.addAll(data);
                        // A refresh empties tmplist before this page is added below, so the
                        // unfiltered copy restarts from page 1.
                        tmplist.clear();
                    }else {
                        productBeans.addAll(data);
                    }
                    // tmplist is the unfiltered copy that filterSearch searches and restores from.
                    // Every non-empty page is added to it, whatever filter is shown.
                    tmplist.addAll(data);
                    adapter.notifyDataSetChanged();
				}
					totalPages = JsonUtil.getJsonLong("totalPages", result);
					totalRecords = JsonUtil.getJsonLong("totalRecords", result);
					// A zero total clears both lists, then shows the no-data text and hides the
					// no-network text.
					if ( totalRecords == 0 ){
						productBeans.clear();
						tmplist.clear();
						adapter.notifyDataSetChanged();
						rl_nodata.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						tv_nonet.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}else{
						rl_nodata.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
     				// Evaluated after myPage is set, so the footer reflects the page just loaded.
     				mListView.setPullLoadEnable(hasMore());		
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
				if ( type == AddData ){
					// Steps back the page that onLoadMore advanced, so the next load-more asks for
					// the same page again.
					myPage--;
				}
                dialog.dismissLoadingdlg();
                mListView.stopRefresh();
                mListView.stopLoadMore();
				LogUtils.e("productlist", "failure: " + msg.toString());
				// Rows already shown stay on failure; only an empty list switches to the no-data
				// layout.
				if (productBeans == null || productBeans.size() <= 0) {
					rl_nodata.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					// The no-network text is shown only when msg is a suffix of this message; any
					// other failure keeps the current texts.
					if ( "没有网络连接".endsWith(msg) ){
						tv_nonet.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.INVISIBLE);
					}
				} 
			}
		});
	}

	/**
	 * 根据关键字过滤产品
	 */
	public void filterSearch(String keyword){
		// A null or empty keyword restores all loaded products; otherwise only products whose name
		// contains the keyword as a case-sensitive substring are kept, in tmplist order, e.g.
		// keyword "ab" keeps "xabc" but not "AB1".
		if (!TextUtils.isEmpty(keyword)) {
			List<ProductBean> result = new ArrayList<ProductBean>();
			for (ProductBean bean : tmplist) {
				if (bean.getName().indexOf(keyword) > -1) {
					result.add(bean);
				}
			}
			productBeans.clear();
			productBeans.addAll(result);
			adapter.notifyDataSetChanged();
		} else {
			productBeans.clear();
			productBeans.addAll(tmplist);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh() {
		requestData(1, pageSize, UpData);
	}
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	@Override
	public void onLoadMore() {
		myPage++;
		// With totalPages 2 and myPage 2, the increment gives 3, which skips the request and turns
		// load-more off; a failed request steps myPage back in requestData.
		if (myPage <= totalPages) {
			// 还有更多，加载更多
			requestData(myPage, pageSize, AddData);
		} else {
			// 没有更多消息了
			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			mListView.stopLoadMore();
			mListView.setPullLoadEnable(false);

		}
	}

	@Override
	public void onClick(View v) {
	}
}
