/*
 * Shows the purchase requests returned by the purchases/mine endpoint in a pull-to-refresh
 * XListView, ten records per page. onCreateView loads the category list from shared preferences or
 * the network, inflates the views, then calls initView, which builds the row adapter and requests
 * page one. Each page response either replaces or extends newbuyerBeans, broadcasts the total
 * record count and chooses between the list, the no-data view and the no-network view. For most
 * records a follow-up latestInfo request fills in the latest price and supplier id, then redraws
 * the list. Rows are drawn and clicks are routed according to the record's state string.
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

import com.dalrator.activity.buyer.BidderChatActivity;
import com.dalrator.activity.buyer.BiddingInfoActivity;
import com.dalrator.activity.buyer.ReleaseDetailsActivity;
import com.dalrator.adapter.AsynRequestHolder;
import com.dalrator.app.BaseApp;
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
import com.dalrator.views.CountDownTimer;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the XListView listener so that a pull-down calls onRefresh and a pull-up calls
 * onLoadMore.
 */
public class MyreleaseBidAllFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Flags passed as the type argument to purchaseslist: UpData replaces the current rows, and
	 * any other value appends the page to them.
	 */
	private static final int UpData = 0;
	private static final int AddData = 1;
	/**
	 * Serves as both the page size sent to the server and the divisor in hasMore.
	 */
	private static final int PageSize = 10;

	/**
	 * Both values are read from the latest page response; onLoadMore compares myPage against
	 * totalPages, which stays 0 until a response arrives.
	 */
	private long totalPages, totalRecords;

	private XListView myreleaseall_listview;

	/**
	 * Backing list handed to the adapter; it is changed in place and then notifyDataSetChanged is
	 * called, so the adapter and the callbacks work on the same rows.
	 */
	private List<BuyerBean> newbuyerBeans = new ArrayList<BuyerBean>();

	private CommonAdapter<BuyerBean> mAdapter;

	/**
	 * State values matched against BuyerBean.getState() when drawing rows, routing clicks and
	 * deciding which records need a latestInfo request.
	 */
	public static final String WAITTING_PURCHASE = "WAITTING_PURCHASE";//等待竞拍
	public static final String PURCHASE_ING = "PURCHASE_ING";//竞拍中
	public static final String PURCHASE_SUCCESS = "PURCHASE_SUCCESS";//成功
	public static final String PURCHASE_FAILURE = "PURCHASE_FAILURE";//失败
	public static final String CLOSED = "CLOSED";//关闭

	/**
	 * Number of the last page requested; a replacing load resets it to 1, and onLoadMore
	 * increments it before checking it.
	 */
	private int myPage = 1;
	private LinearLayout ll_no_net;
	private RelativeLayout layout_no_data;
	private LinearLayout refresh;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String records;
	/**
	 * Category list used only to find each row's banner image by categoryId.
	 */
	private List<GoodsTypeBean> goodsTypeBeans = new ArrayList<GoodsTypeBean>();
	private HashMap<BaseRequestCallBack<String>,SoftReference<AsynRequestHolder>> map;
	private SharePreferenceUtil sp;

	/**
	 * True only when the row count is a nonzero multiple of PageSize, so that a short last page
	 * ends paging; for example 20 rows gives true, 23 gives false and 0 gives false. An exact
	 * final page of 10 still enables load-more, and onLoadMore then stops at totalPages.
	 */
	private boolean hasMore() {
		return (newbuyerBeans.size() % PageSize == 0) && (newbuyerBeans.size() != 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Banners are cached on disk, and a fixed drawable is shown when a category has an empty
		// banner URI.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.grab_order_background).build();

		sp = SharePreferenceUtil.getInstance();
		// An empty stored value means the categories were never saved, so they are fetched
		// asynchronously; otherwise the cached JSON is parsed right away.
		String SP_Categories = sp.getValue("Categories", "");
		if (SP_Categories.equals("")) {
			requestCategories();
		}else {
			Gson gson = new Gson();
			goodsTypeBeans = gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>() {
			}.getType());
		}
		map= new HashMap<BaseRequestCallBack<String>,SoftReference<AsynRequestHolder>>();

		View view = inflater.inflate(R.layout.fragment_myrelease_biddall, container, false);
		myreleaseall_listview = (XListView) view.findViewById(R.id.myreleaseall_listview);
		layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);
		ll_no_net = (LinearLayout) view.findViewById(R.id.ll_no_net);
		refresh = (LinearLayout) view.findViewById(R.id.refresh);
		// The refresh control in the no-network view reloads page one in replace mode.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchaseslist(1, PageSize, UpData);
			}
		});
		// Load-more stays off until the first response shows a full page.
		myreleaseall_listview.setPullLoadEnable(false);
		// Must run after the view lookups above, because initView attaches the adapter to the list
		// and starts the first request, whose callback uses these views.
		initView();
		return view;
	}

	/**
	 * Saves the raw response body under the Categories key and then parses it from preferences; a
	 * failure is only logged, so the key stays empty and the next onCreateView tries again.
	 */
	private void requestCategories() {
		final BaseRequestCallBack<String> callback =new BaseRequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("result:"+responseInfo.result);
				
				sp.setValue("Categories", responseInfo.result);
				String SP_Categories = sp.getValue("Categories", "");
				if (!SP_Categories.equals("")) {
					Gson gson = new Gson();
					goodsTypeBeans = gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>() {
					}.getType());
					// Rows drawn before the categories arrived have no banner, so the adapter is
					// asked to redraw if it already exists.
					if (null != mAdapter) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("失败,msg："+msg+",error:"+error.getExceptionMessage());
			}
		};
		HttpUtil.getInstance().GetRequest("https://api.shop.example/market-web/categories", callback);
	}

	private void initView() {
		// Recycled row views are reused, so each state branch sets the visibility of the timer and
		// the panels and sets or clears the clock listener, which stops one record's state from
		// showing on another record.
		mAdapter = new CommonAdapter<BuyerBean>(getActivity(), newbuyerBeans, R.layout.item_myreleasebiddsuc_all) {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void convert(final ViewHolder helper, BuyerBean item, int position) {
				// Stores the row position and record id as view tags on the price and bidder
				// views.
				helper.getView(R.id.tv_bidder).setTag(position);
				helper.getView(R.id.bidall_ids3).setTag(R.id.tag_first, position);
				helper.getView(R.id.bidall_ids3).setTag(R.id.tag_second, item.getId());
				helper.setText(R.id.tv_buyeritem_title, item.getTitle() + "");
				String unit = item.getUnit();

				helper.setText(R.id.tv_buyerI_nums, item.getAmount() + unit);
				String stateString = item.getState();
				if (stateString.equals(WAITTING_PURCHASE)) {
					// 等待竞拍
					helper.getView(R.id.tv_bidder).setVisibility(View.INVISIBLE);
					helper.setText(R.id.tv_buyerI_status, "等待开始");
					helper.setEndtime(R.id.item_buyer_CountDownTimer, 0);
					helper.setText(R.id.tv_time, "开始时间：" + item.getPeriod().getBegin());
					helper.getView(R.id.item_buyer_CountDownTimer).setVisibility(View.GONE);
					helper.getView(R.id.rl_bidderID).setVisibility(View.GONE);
					helper.getView(R.id.rl_bidding).setVisibility(View.GONE);
					helper.getView(R.id.linearLayout1).setVisibility(View.VISIBLE);
					((CountDownTimer) helper.getView(R.id.item_buyer_CountDownTimer)).setClockListener(null);

				} else if (stateString.equals(PURCHASE_ING)) {
					// 竞拍中
					helper.getView(R.id.linearLayout1).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_bidder).setVisibility(View.INVISIBLE);
					helper.setText(R.id.tv_buyerI_status, "比价中");

					// End and begin times are parsed as yyyy-MM-dd HH:mm:ss in the device's
					// default time zone; if parsing fails, only the time display is skipped and
					// the rest of the branch still runs.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					long timeEnd;
					try {
						timeEnd = sdf.parse(item.getPeriod().getEnd()).getTime();
						long timeBegin = sdf.parse(item.getPeriod().getBegin()).getTime();
						long currentTime = System.currentTimeMillis();
						// Milliseconds until the end time pick one of three displays: expired, a
						// live countdown when less than one day remains, or whole days left.
						long remaining = timeEnd - currentTime;

						if (remaining <= 0) {
							helper.setText(R.id.tv_time, "已过期");
							helper.getView(R.id.item_buyer_CountDownTimer).setVisibility(View.GONE);
							((CountDownTimer) helper.getView(R.id.item_buyer_CountDownTimer)).setClockListener(null);
						} else if (remaining < 24 * 3600 * 1000 && remaining > 0) {
							helper.setText(R.id.tv_time, "倒计时");
							helper.getView(R.id.item_buyer_CountDownTimer).setVisibility(View.VISIBLE);
							helper.setEndtime(R.id.item_buyer_CountDownTimer, timeEnd);

							((CountDownTimer) helper.getView(R.id.item_buyer_CountDownTimer))
									.setClockListener(new CountDownTimer.ClockListener() {

										@Override
										public void timeEnd() {
											helper.setText(R.id.tv_time, "已结束");
											helper.getView(R.id.item_buyer_CountDownTimer).setVisibility(View.GONE);
										}

										@Override
										public void waitForCount() {

										}
										@Override
										public void remainFiveMinutes() {
											
										}
									});

						} else if (remaining >= 24 * 3600 * 1000) {
							// Integer division floors to whole days; for example 129,600,000 ms
							// (1.5 days) divided by 86,400,000 gives 1.
							long days = remaining / (24 * 3600 * 1000);
							helper.setText(R.id.tv_time, "抢单剩余" + days + "天");
							helper.getView(R.id.item_buyer_CountDownTimer).setVisibility(View.GONE);
							((CountDownTimer) helper.getView(R.id.item_buyer_CountDownTimer)).setClockListener(null);
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
					helper.getView(R.id.rl_bidderID).setVisibility(View.GONE);
					helper.getView(R.id.rl_bidding).setVisibility(View.VISIBLE);
					helper.setText(R.id.bidall_num, item.getBidders() + "");
					// The price views appear only when someone has bid; latestPrice is filled in
					// later by requestPrice, so the price stays blank until that response arrives.
					if (item.getBidders() > 0) {
						helper.getView(R.id.bidall_ids1).setVisibility(View.GONE);
						helper.getView(R.id.bidall_ids2).setVisibility(View.VISIBLE);
						helper.getView(R.id.bidall_ids4).setVisibility(View.VISIBLE);
						if (item.getLatestPrice() > 0) {
							helper.setText(R.id.bidall_ids3, item.getLatestPrice() + "");
						}else {
							helper.setText(R.id.bidall_ids3, "");
						}
					} else {
						helper.getView(R.id.bidall_ids1).setVisibility(View.GONE);
						helper.getView(R.id.bidall_ids2).setVisibility(View.GONE);
						helper.getView(R.id.bidall_ids4).setVisibility(View.GONE);
						helper.setText(R.id.bidall_ids3, "暂无报价");
					}

				} else if (stateString.equals(PURCHASE_SUCCESS)) {
					// 成功
					((CountDownTimer) helper.getView(R.id.item_buyer_CountDownTimer)).setClockListener(null);
					helper.getView(R.id.linearLayout1).setVisibility(View.GONE);
					helper.getView(R.id.rl_bidderID).setVisibility(View.VISIBLE);
					helper.getView(R.id.rl_bidding).setVisibility(View.GONE);
					helper.getView(R.id.tv_bidder).setVisibility(View.VISIBLE);
					helper.setText(R.id.tv_buyerI_status, "比价成功");
					helper.setEndtime(R.id.item_buyer_CountDownTimer, 0);
					helper.getView(R.id.item_buyer_CountDownTimer).setVisibility(View.GONE);
					helper.getView(R.id.tv_bidder).setTag(R.id.tag_first, position);
					helper.getView(R.id.tv_bidder).setTag(R.id.tag_second, item.getId());
					// The supplier id also comes from requestPrice, so it shows as empty until the
					// latestInfo response has been stored in the bean.
					if (TextUtils.isEmpty(item.getSupplierId())) {
						helper.setText(R.id.tv_bidder, "");
					} else {
						helper.setText(R.id.tv_bidder, "ID:" + item.getSupplierId());
					}
				} else if (stateString.equals(PURCHASE_FAILURE)) {
					// 失败
					helper.getView(R.id.linearLayout1).setVisibility(View.VISIBLE);
					helper.setText(R.id.tv_buyerI_status, "比价失败");
					helper.setEndtime(R.id.item_buyer_CountDownTimer, 0);
					helper.getView(R.id.item_buyer_CountDownTimer).setVisibility(View.GONE);
					helper.getView(R.id.tv_bidder).setVisibility(View.INVISIBLE);
					helper.getView(R.id.rl_bidderID).setVisibility(View.GONE);
					helper.getView(R.id.rl_bidding).setVisibility(View.GONE);
					((CountDownTimer) helper.getView(R.id.item_buyer_CountDownTimer)).setClockListener(null);
				} else if (stateString.equals(CLOSED)) {
					// 关闭
					helper.getView(R.id.linearLayout1).setVisibility(View.GONE);
					helper.getView(R.id.rl_bidderID).setVisibility(View.GONE);
					helper.getView(R.id.rl_bidding).setVisibility(View.GONE);
					helper.setText(R.id.tv_buyerI_status, "已关闭");
					helper.setEndtime(R.id.item_buyer_CountDownTimer, 0);
					helper.getView(R.id.item_buyer_CountDownTimer).setVisibility(View.GONE);
					helper.getView(R.id.tv_bidder).setVisibility(View.INVISIBLE);
					((CountDownTimer) helper.getView(R.id.item_buyer_CountDownTimer)).setClockListener(null);
				}

				// Scans every category and loads the banner of each one whose id matches this
				// record's categoryId into iv_top.
				for (int i = 0; i < goodsTypeBeans.size(); i++) {
					if (goodsTypeBeans.get(i).getId() == mDatas.get(position).getCategoryId()) {
						String banner = goodsTypeBeans.get(i).getBanner();
						imageLoader.displayImage(banner, ((ImageView)helper.getView(R.id.iv_top)), options);
					}
				}
			}
		};

		myreleaseall_listview.setAdapter(mAdapter);
		myreleaseall_listview.setXListViewListener(this);
		myreleaseall_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is reduced by one before the adapter lookup, matching the
				// header row that the list places above the items.
				String stateString = mAdapter.getItem(position - 1).getState();
				BuyerBean bean = mAdapter.getItem(position - 1);// 获取当前项
				// Routing by state: waiting opens the release details, in-progress opens the
				// bidder chat for a result, and success, failure and closed open the bidding info
				// screen with codes 3, 4 and 5.
				if (stateString.equals(WAITTING_PURCHASE)) {
					// 等待竞拍
					Intent intent = new Intent();
					intent.setClass(getActivity(), ReleaseDetailsActivity.class);
					intent.putExtra("purchaseId", bean.getId());
					intent.putExtra("bidders_num", bean.getBidders());
					startActivity(intent);
				} else if (stateString.equals(PURCHASE_ING)) {
					// 竞拍中 点击查看数据
					Intent intent = new Intent(getActivity(), BidderChatActivity.class);
					intent.putExtra("purchaseId", bean.getId());
					intent.putExtra("endTime", bean.getPeriod().getEnd());
					intent.putExtra("title", bean.getTitle());
					intent.putExtra("bidders_num", bean.getBidders());
					intent.putExtra("num", bean.getAmount());
					startActivityForResult(intent, 0);
				} else if (stateString.equals(PURCHASE_SUCCESS)) {
					// 成功
					Intent intent = new Intent(getActivity(), BiddingInfoActivity.class);
					intent.putExtra("biddertype", 3);// 详情页状态码
					intent.putExtra("purchaseId", bean.getId());
					intent.putExtra("bidders", bean.getBidders());// 报价数量
					startActivity(intent);
				} else if (stateString.equals(PURCHASE_FAILURE)) {
					// 失败
					Intent intent = new Intent(getActivity(), BiddingInfoActivity.class);
					intent.putExtra("biddertype", 4);
					intent.putExtra("purchaseId", bean.getId());
					intent.putExtra("bidders", bean.getBidders());// 报价数量
					startActivity(intent);
				} else if (stateString.equals(CLOSED)) {
					// 关闭
					Intent intent = new Intent(getActivity(), BiddingInfoActivity.class);
					intent.putExtra("biddertype", 5);
					intent.putExtra("purchaseId", bean.getId());
					intent.putExtra("bidders", bean.getBidders());// 报价数量
					startActivity(intent);
				}
			}
		});
		// The first load uses replace mode, so it also resets myPage to 1.
		purchaseslist(1, PageSize, UpData);
	}

	/**
	 * Requests one page of records with page and size query parameters; type decides whether the
	 * results replace or extend newbuyerBeans.
	 */
	private void purchaseslist(int page, int size, final int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		HttpUtil httpUtil = HttpUtil.getInstance();
		map.put("page", page + "");
		map.put("size", size + "");
		BaseRequestCallBack<String> callback = new BaseRequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Stops the refresh and load-more indicators before any other work, whatever the
				// page contains.
				onLoad();
				LogUtils.e("purchaseslist_ALL", result);
				// Every record on the page gets a latestInfo request except in-progress records
				// with no bidders, because those have no price to show.
				List<BuyerBean> list = JsonUtil.getJsonList(result, "records", BuyerBean.class);
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						BuyerBean bean = list.get(i);
						if (bean.getState().equals(PURCHASE_ING)) {
							// 竞拍中
							if (bean.getBidders() > 0) {
								requestPrice(bean);
							}
						} else {
							requestPrice(bean);
						}
					}

					// A replacing load clears the old rows and resets the page counter; an
					// appending load adds after the existing rows and ends the load-more spinner.
					if (type == UpData) {
						newbuyerBeans.clear();
						newbuyerBeans.addAll(list);
						myPage = 1;
						mAdapter.notifyDataSetChanged();
					} else {
						newbuyerBeans.addAll(list);
						mAdapter.notifyDataSetChanged();
						myreleaseall_listview.stopLoadMore();
					}

					myreleaseall_listview.setPullLoadEnable(hasMore());
				} else {
					// An empty page turns off load-more but leaves the rows already shown.
					myreleaseall_listview.setPullLoadEnable(false);
				}

				// The totals are read again from each response body, so totalPages always matches
				// the most recent reply.
				totalPages = JsonUtil.getJsonLong("totalPages", result);
				totalRecords = JsonUtil.getJsonLong("totalRecords", result);

				// Broadcasts the total under action com.beeniu.setCount with extra BEENIUCOUNT, so
				// other components can display the count.
				Intent intent = new Intent();
				intent.setAction("com.beeniu.setCount");
				intent.putExtra("BEENIUCOUNT", totalRecords);
				BaseApp.getAppContext().sendBroadcast(intent);
				// The no-data layout depends on the server's totalRecords and not on how many rows
				// are held locally.
				if (totalRecords == 0) {
					layout_no_data.setVisibility(View.VISIBLE);
					ll_no_net.setVisibility(View.GONE);
					myreleaseall_listview.setVisibility(View.GONE);
				} else {
					layout_no_data.setVisibility(View.GONE);
					ll_no_net.setVisibility(View.GONE);
					myreleaseall_listview.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				onLoad();
				LogUtils.e("purchaseslist_ALL", "failure: " + msg.toString());
				// When rows are already showing, a failed request keeps them and only turns off
				// load-more; the no-network view appears only when nothing is loaded.
				if (newbuyerBeans != null && newbuyerBeans.size() > 0) {

					myreleaseall_listview.setPullLoadEnable(false);
				} else {
					ll_no_net.setVisibility(View.VISIBLE);
					myreleaseall_listview.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.GONE);
				}

			}
		};
		httpUtil.GetRequest(httpUtil.getURL("https://api.shop.example/market-web/purchases/mine", null, map), callback);
	}

	/**
	 * Fetches the latest price and supplier id for a single record, using a URL built by
	 * HttpUtil.getURL from the template and the record id.
	 */
	private void requestPrice(final BuyerBean bean) {
		BaseRequestCallBack<String> callback = new BaseRequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				Gson gson = new Gson();
				LatestInfoBean latestInfo = gson.fromJson(result, LatestInfoBean.class);
				// The list may have been replaced by a refresh while this request was running, so
				// a record that indexOf cannot find is ignored and no row is written.
				int pos = newbuyerBeans.indexOf(bean);
				if (pos > -1) {
					bean.setLatestPrice(latestInfo.getLatestPrice());
					bean.setSupplierId(latestInfo.getSupplierId() + "");
					newbuyerBeans.set(pos, bean);
					// The changed list is passed to the adapter and then redrawn, so the price and
					// supplier id show on the matching row.
					mAdapter.updataList(newbuyerBeans);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		};
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://api.shop.example/market-web/purchases/#/latestInfo", bean.getId() + "", null),
				callback);
	}

	/**
	 * 停止刷新状态
	 */

	public void onLoad() {
		// Shared by both page callbacks, so the same call ends whichever gesture started the load.
		myreleaseall_listview.stopRefresh();
		myreleaseall_listview.stopLoadMore();
		myreleaseall_listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads from page one in replace mode.
		purchaseslist(1, PageSize, UpData);
	}

	@Override
	public void onLoadMore() {
		// The counter is incremented before the check; for example, with totalPages 3 and myPage 3
		// it becomes 4, fails the check, shows the no-more toast and turns off load-more.
		myPage++;
		if (myPage <= totalPages) {
			purchaseslist(myPage, PageSize, AddData);
		} else {

			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			myreleaseall_listview.stopLoadMore();
			myreleaseall_listview.setPullLoadEnable(false);
		}
	}
	

}
