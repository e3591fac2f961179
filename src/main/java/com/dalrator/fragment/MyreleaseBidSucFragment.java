/*
 * Shows the buyer's own purchases in the PURCHASE_SUCCESS state as a paged, pull-to-refresh list.
 * onCreateView loads the category list from preferences or the network, builds the views, and
 * calls initView, which sets up the row adapter and requests page 1. purchaseslist fetches one
 * page. Each purchase it returns then goes to requestPrice, whose reply fills in the supplier id
 * and redraws the list. buyerBeans_success is the shared backing list: a refresh replaces it,
 * load-more appends to it, and hasMore and onLoadMore decide whether another page may be pulled.
 */
package com.dalrator.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.activity.buyer.BiddingInfoActivity;
import com.dalrator.adapter.AsynRequestHolder;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.BuyerBean;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.bean.LatestInfoBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.utils.baseadapterhelper.CommonAdapter;
import com.dalrator.utils.baseadapterhelper.ViewHolder;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc :买家端已发布竞标成功的页面
 */
public class MyreleaseBidSucFragment extends Fragment implements XListView.IXListViewListener{
	private XListView myreleasesuc_listview;
	private CommonAdapter<BuyerBean> mAdapter;
	private List<BuyerBean> mDatas=new ArrayList<BuyerBean>();
	private RelativeLayout layout_no_data;
	private LinearLayout refresh,ll_no_net;
	/**
	 * Passed as the type argument to purchaseslist: UpData replaces the list, while AddData
	 * appends to it and stops the load-more indicator.
	 */
	private final static int UpData = 0;
	private final static int AddData = 1;
	/**
	 * Last page requested through load-more, and reset to 1 after every successful replacing load
	 * so that the next load-more asks for page 2.
	 */
	private int myPage=1;
	private static final int PageSize = 10;
	/**
	 * Both totals are re-read from every successful page response. totalPages limits onLoadMore,
	 * and a totalRecords of 0 shows the empty layout.
	 */
	private long totalRecords;
	private long totalPages;
	private String records;
	/**
	 * Backing list handed to the adapter through updataList. requestPrice finds beans in it with
	 * indexOf.
	 */
	private List<BuyerBean> buyerBeans_success=new ArrayList<BuyerBean>();
	/**
	 * Categories matched by id against each row's categoryId to find that row's banner URL.
	 */
	private List<GoodsTypeBean> goodsTypeBeans=new ArrayList<GoodsTypeBean>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SharePreferenceUtil sp;
	private HashMap<BaseRequestCallBack<String>, SoftReference<AsynRequestHolder>> map;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取图片缓存
		 imageLoader = ImageLoader.getInstance();
	 // Caches images on disk and shows the placeholder drawable when a banner URL is empty.
	 options = new DisplayImageOptions.Builder()
	.cacheOnDisk(true).showImageForEmptyUri(R.drawable.grab_order_background).build();
		sp = SharePreferenceUtil.getInstance();
		/*
		 * sp_Categories 分类需要从网络上去获得
		 */
		String SP_Categories = sp.getValue("Categories", "");
		// An empty cached value means categories were never stored, so they are fetched
		// asynchronously. Until the reply arrives, goodsTypeBeans is empty and rows get no banner.
		if (SP_Categories.equals("")) {
			requestCategories();
		} else {
			Gson gson = new Gson();
			goodsTypeBeans = gson.fromJson(SP_Categories,
					new TypeToken<ArrayList<GoodsTypeBean>>() {
					}.getType());
		}

		map=new HashMap<BaseRequestCallBack<String>, SoftReference<AsynRequestHolder>>();
		View view = inflater.inflate(R.layout.fragment_myrelease_biddsuc, container, false);		
		layout_no_data = (RelativeLayout)view.findViewById(R.id.layout_no_data);
		ll_no_net = (LinearLayout)view.findViewById(R.id.ll_no_net);

		refresh = (LinearLayout)view.findViewById(R.id.refresh);		
		// The refresh view sits in the no-network layout. Tapping it reloads page 1 and replaces
		// the list.
		refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				purchaseslist(1,PageSize, UpData);
			}			
		});
		myreleasesuc_listview = (XListView)view.findViewById(R.id.myreleasesuc_listview);
		// Load-more stays off until the first response lets hasMore decide.
		myreleasesuc_listview.setPullLoadEnable(false);
		// initView needs myreleasesuc_listview already found, because it sets the adapter and
		// listener on it.
		initView();
		return view;
	}
	/*获取分类的方法
	*/
	// 分类数据,更新缓存
	private void requestCategories() {
		HttpUtil.getInstance().GetRequest("https://pay.service.example/app-web/categories", new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {	
				System.out.println("result:"+responseInfo.result);
				// The raw response is stored under "Categories" and read back before parsing, so
				// later fragment creations skip this request.
				sp.setValue("Categories", responseInfo.result);	
				String SP_Categories = sp.getValue("Categories", "");			
						if (!SP_Categories.equals("")) {
							Gson gson = new Gson();
							goodsTypeBeans = gson.fromJson(SP_Categories,
									new TypeToken<ArrayList<GoodsTypeBean>>() {
									}.getType());
							
							// Rebinds rows that are already drawn so their banners appear once
							// categories are known.
							if (mAdapter!=null) {
								mAdapter.notifyDataSetChanged();
							}
						}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("失败,msg："+msg+",error:"+error.getExceptionMessage());
			}
		});
	}
	
	private void initView() {
		mAdapter=new CommonAdapter<BuyerBean>(getActivity(), mDatas, R.layout.item_myreleasebiddsuc_all) {
			private HashMap<Long, Integer> mMap=new HashMap<Long, Integer>();
			@SuppressLint("SimpleDateFormat")
			@Override
			public void convert(ViewHolder helper, BuyerBean item, final int position) {
				// tv_bidder also gets keyed tags below for position and purchase id.
				helper.getView(R.id.tv_bidder).setTag(position);
				helper.getView(R.id.linearLayout1).setVisibility(View.GONE);
				helper.setText(R.id.tv_buyeritem_title, item.getTitle()+"");
				String unit = item.getUnit();
				helper.setText(R.id.tv_buyerI_nums, item.getAmount()+unit);

			
				String state = item.getState();
				// Only this state sets the status label and a zero countdown end time. Other
				// states leave those two views untouched.
				if (state.equals("PURCHASE_SUCCESS")) {
					helper.setText(R.id.tv_buyerI_status, "比价成功");
					helper.setEndtime(R.id.item_buyer_CountDownTimer, 0L);
				}
				
					// Linear scan per row. Every category whose id equals the row's categoryId
					// loads its banner into iv_top.
					for (int i = 0; i < goodsTypeBeans.size(); i++) {
						if (goodsTypeBeans.get(i).getId()==mDatas.get(position).getCategoryId()) {
							String banner = goodsTypeBeans.get(i).getBanner();
							imageLoader.displayImage(banner, (ImageView) helper.getView(R.id.iv_top), options);
						}
					}
				
				helper.getView(R.id.tv_bidder).setTag(R.id.tag_first, position);
				helper.getView(R.id.tv_bidder).setTag(R.id.tag_second, item.getId());
				// The supplier id arrives later from requestPrice. Until then it is empty and the
				// label is blank.
				if (TextUtils.isEmpty(item.getSupplierId())) {
					helper.setText(R.id.tv_bidder, "");
				} else {
					helper.setText(R.id.tv_bidder, "ID:"+item.getSupplierId());
				}
			}
			
		};
		myreleasesuc_listview.setAdapter(mAdapter);
		// 设置可以刷新
		myreleasesuc_listview.setXListViewListener(this);
		// 条目点击监听事件
		myreleasesuc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked list position is shifted down by one to get the adapter index, so
				// position 1 maps to the first purchase. Only PURCHASE_SUCCESS rows open the
				// detail screen.
				String stateString = mAdapter.getItem(position	- 1).getState();
				BuyerBean bean = mAdapter.getItem(position-1);
				if(stateString.equals("PURCHASE_SUCCESS")){	
					Intent intent = new Intent(getActivity(),BiddingInfoActivity.class);
					intent.putExtra("biddertype", 3);
					intent.putExtra("purchaseId", bean.getId());
					intent.putExtra("bidders", bean.getBidders());
					startActivity(intent);
				}
				
			}		
		});	
		// First load happens here, after the adapter is attached, so the response has a list to
		// fill.
		purchaseslist(1,PageSize, UpData);//网络请求已发布数据
	}
	
	/**
	 * Fetches the latest info for one purchase and copies its supplierId into that bean. A reply
	 * is dropped when indexOf finds no matching bean in buyerBeans_success, for example after a
	 * refresh cleared the list.
	 */
	private void requestPrice(final BuyerBean buyerbean) {
		BaseRequestCallBack<String> callback = new BaseRequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				Gson gson = new Gson();
				LatestInfoBean latestInfo = gson.fromJson(result, LatestInfoBean.class);
				int pos= buyerBeans_success.indexOf(buyerbean);
				// Every single reply refreshes the whole adapter, so a page of 10 causes up to 10
				// redraws.
				if (pos>-1) {buyerbean.setSupplierId(latestInfo.getSupplierId()+"");buyerBeans_success.set(pos, buyerbean);mAdapter.updataList(buyerBeans_success);mAdapter.notifyDataSetChanged();}


			}
			

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		};
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.service.example/app-web/purchases/#/latestInfo",buyerbean.getId()+"", null), callback);
	}
	
	@SuppressWarnings("rawtypes")
	private void purchaseslist(int page, int size, final int type) {
		// Query parameters are page, size and the success state, so the server returns only
		// successful purchases.
		HashMap<String,String>  map = new HashMap<String,String>();
		HttpUtil httpUtil = HttpUtil.getInstance();
		map.put("page", page+"");
		map.put("size", size+"");	
		map.put("state", BaseConst.PurchaseState.PURCHASE_SUCCESS+"");
		
		httpUtil.GetRequest(HttpUtil.getURL("https://pay.service.example/app-web/purchases/mine",null, map), new BaseRequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Stops the refresh and load-more indicators before parsing, whatever the result.
				onLoad();
				LogUtils.e("purchaseslist_SUCCESS", result);
				List<BuyerBean> buyerBeans = JsonUtil.getJsonList(result, "records", BuyerBean.class);

				// A null or empty page leaves the shown list unchanged, but the totals and
				// visibility below are still updated.
				if(buyerBeans !=null&& buyerBeans.size()>0){
					for (int i = 0; i < buyerBeans.size(); i++) {
						BuyerBean bean = buyerBeans.get(i);
						bean.setId(bean.getId());
						buyerBeans.set(i, bean);
						// Issues one extra request per returned purchase. A full page of 10 starts
						// 10 latestInfo calls.
						requestPrice(bean);
					}
					if (type==AddData) {
						buyerBeans_success.addAll(buyerBeans);	
						mAdapter.updataList(buyerBeans_success);//供给器改变内容
						mAdapter.notifyDataSetChanged();
						myreleasesuc_listview.stopLoadMore();
						
					}else {	
						// A replacing load clears before adding, so a refresh never duplicates
						// rows.
						buyerBeans_success.clear();
						buyerBeans_success.addAll(buyerBeans);			
						mAdapter.updataList(buyerBeans_success);

						myPage = 1;
						mAdapter.notifyDataSetChanged();
					}		
				 }

				totalPages = JsonUtil.getJsonLong("totalPages",result);
				totalRecords = JsonUtil.getJsonLong("totalRecords",result);		
				
			// Uses the list size rather than totalPages. See hasMore.
			myreleasesuc_listview.setPullLoadEnable(hasMore());		
				// Zero records shows the empty layout and hides both the list and the no-network
				// layout.
				if(totalRecords == 0){
					layout_no_data.setVisibility(View.VISIBLE);
					ll_no_net.setVisibility(View.GONE);
					myreleasesuc_listview.setVisibility(View.GONE);
				}else{
					layout_no_data.setVisibility(View.GONE);
					ll_no_net.setVisibility(View.GONE);
					myreleasesuc_listview.setVisibility(View.VISIBLE);
					}	
			}
							
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				onLoad();
				LogUtils.e("purchaseslist_SUCCESS", "failure: "+msg.toString());
				// If rows are already shown, a failure keeps them and only disables load-more.
				// With nothing shown, the no-network layout with its refresh view is displayed.
				if (buyerBeans_success!=null&&buyerBeans_success.size()>0) {
					myreleasesuc_listview.setPullLoadEnable(false);
				}else {
					ll_no_net.setVisibility(View.VISIBLE);
					myreleasesuc_listview.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.GONE);
				}	
			}
		});
	}
	
		/**
		 * Called from both request callbacks to end whichever indicator is running.
		 */
		public void onLoad() {
		    myreleasesuc_listview.stopRefresh();
		    myreleasesuc_listview.stopLoadMore();
		    myreleasesuc_listview.setRefreshTime("刚刚");
		}

		@Override
		public void onRefresh() {
			// Pull-to-refresh always restarts at page 1 with UpData.
			purchaseslist(1, PageSize, UpData);
		}

		@Override
		public void onLoadMore() {
			// myPage is advanced before the check. With totalPages 2 and myPage 1, page 2 is
			// requested. The next pull makes myPage 3, which is more than 2, so a toast shows and
			// load-more is turned off.
			myPage += 1;
			if (myPage <=totalPages) {		
				purchaseslist(myPage, PageSize, AddData);
			} else {	
				ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");	
			    myreleasesuc_listview.stopLoadMore();
			     myreleasesuc_listview.setPullLoadEnable(false);
			}
		}
		/**
		 * True only for a nonzero multiple of PageSize: 20 items gives true, while 15 or 0 give
		 * false, because a short last page means no more pages.
		 */
		private boolean hasMore() {
			if ((buyerBeans_success.size()%PageSize == 0)&& (buyerBeans_success.size()!= 0)) {
				return true;
			}
			return false;
		}		
}
