/*
 * Lists the bidders on one purchase as a paged pull-to-refresh list, with a countdown to the
 * purchase's end time. requestData fetches one page and either replaces or appends rows; its
 * callbacks, onLoadMore and hasMore share myPage and totalPages to decide whether loading more is
 * allowed. The actionbar's right button opens the purchase details, and tapping a row opens that
 * bid's details.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalrator.adapter.HotBidderAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.BidderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.CountDownTimer;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HotBidderActivity extends Activity implements XListView.IXListViewListener {

	private SharePreferenceUtil sp;
	private XListView bidder_list;
	private HotBidderAdapter adapter;
	private List<BidderBean> list, list_chat;
	/**
	 * UpData replaces the adapter's rows and resets the page to 1; AddData appends a page to the
	 * rows already shown.
	 */
	private static final int UpData = 0, AddData = 1;
	// 分页
	private int myPage;
	/**
	 * Both totals are overwritten from each successful response.
	 */
	private long totalPages, totalRecords;
	private static final int PageSize = 10;

	/**
	 * 商品id
	 */
	private Long purchaseId;
	private ActionbarDetail hotbidder_actionbarDetail;
	private String endTime, title;

	private boolean hasMore() {
		// Loading more stays allowed until the current page equals the server's page count. For
		// example, myPage 1 with totalPages 3 gives true, and myPage 3 gives false.
		return myPage == totalPages ? false : true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotbidder);
		sp = SharePreferenceUtil.getInstance();
		purchaseId = this.getIntent().getLongExtra("purchaseId", 0);
		endTime = getIntent().getStringExtra("endTime");
		title = getIntent().getStringExtra("title");
		initView();
	}

	private void initView() {
		final TextView tv_time = (TextView) findViewById(R.id.bidder_tv_time);
		final CountDownTimer countDownTimer = (CountDownTimer) findViewById(R.id.bidder_countdown);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// endTime must match yyyy-MM-dd HH:mm:ss; without it no countdown is set up.
		if (endTime != null) {
			System.err.println("endTime:" + endTime);
			try {

				long timeEnd = sdf.parse(endTime).getTime();
				// 设置截止时间
				countDownTimer.setEndTime(timeEnd);
				// 监听事件
				countDownTimer
						.setClockListener(new CountDownTimer.ClockListener() {
							@Override
							public void timeEnd() {
								// 倒计时到截止时间后调用该方法
								countDownTimer.setVisibility(View.GONE);
								// Once the end is reached, the timer is hidden and only the date
								// part of endTime is shown as ended.
								String endTime1 = DateUtil.getDateFormat(
										"yyyy-MM-dd", endTime);

								tv_time.setText("已结束：" + endTime1);
							}

							@Override
							public void remainFiveMinutes() {

							}

							@Override
							public void waitForCount() {
								// 等待倒计时
								countDownTimer.setVisibility(View.GONE);
								String endTime1 = DateUtil.getDateFormat(
										"yyyy-MM-dd", endTime);

								// While waiting, the timer is hidden and the date is shown as the
								// deadline instead of a running count.
								tv_time.setText("截止日期：" + endTime1);
							}

						});
			} catch (Exception e) {
				// A parse or timer error is only logged; the rest of the screen still loads.
				LogUtils.e("countDownTimer", e.getMessage());
				e.printStackTrace();
			}
		}

		hotbidder_actionbarDetail = (ActionbarDetail) findViewById(R.id.hotbidder_actionbarDetail);
		// 商品详情界面
		hotbidder_actionbarDetail.setOnRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotBidderActivity.this,
						ReleaseDetailsActivity.class);
				intent.putExtra("purchaseId", purchaseId);
				intent.putExtra("isHotBidderActivity", true);
				startActivity(intent);
			}
		});

		if (title != null) {
			hotbidder_actionbarDetail.setTitleText(title);
		}

		bidder_list = (XListView) this.findViewById(R.id.bidder_list);
		bidder_list.setXListViewListener(this);
		// Load-more stays off until the first response shows there are more pages.
		bidder_list.setPullLoadEnable(false);
		list = new ArrayList<BidderBean>();
		adapter = new HotBidderAdapter(list, this);
		bidder_list.setAdapter(adapter);
		bidder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(HotBidderActivity.this,
						HotBidderProductDetailsActivity.class);
				// The click position is reduced by one before the adapter lookup, so row positions
				// run one ahead of adapter indexes.
				BidderBean bean = (BidderBean) adapter
						.getItem(position - 1);
				intent.putExtra("BidId", bean.getBidId());
				intent.putExtra("title", bean.getTitle());
				startActivity(intent);
			}
		});

		// The first load asks for page 1 with PageSize 10 as a replacing load.
		requestData(1, PageSize, UpData);

	}

	// 获取参与人员接口
	private void requestData(int page, int size, final int type) {
		JSONObject jsonObject = new JSONObject();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("size", size + "");
		// The purchase id and the page/size map are passed to HttpUtil.getURL to build the request
		// address.
		String url = HttpUtil.getURL("https://api.market.example/biniu-web/purchases/#/bids", purchaseId+"", map);

		HttpUtil.getInstance().GetRequest(url, jsonObject,
				new BaseRequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.e("purchaseList", result);
						list_chat = JsonUtil.getJsonList(result, "records",
								BidderBean.class);
						totalPages = JsonUtil.getJsonLong("totalPages", result);
						totalRecords = JsonUtil.getJsonLong("totalRecords",
								result);
						// Each record's id is copied into bidId, which the row click later sends
						// as "BidId".
						if (list_chat != null && list_chat.size() > 0) {
							for (int i = 0; i < list_chat.size(); i++) {
								BidderBean bean = list_chat.get(i);
								bean.setBidId(bean.getId());
								bean.setBidder(bean.getBidder());
								list_chat.set(i, bean);
							}

							bidder_list.setVisibility(View.VISIBLE);
							// A refresh resets myPage to 1. A load-more keeps the page number that
							// onLoadMore already advanced.
							if (type == UpData) {
								myPage = 1;
								adapter.updataList(list_chat);
								adapter.notifyDataSetChanged();
							} else {
								adapter.addList(list_chat);
								adapter.notifyDataSetChanged();
							}

						}
						// With no records at all, the list is hidden and myPage becomes 0. If
						// totalPages is also 0, hasMore then returns false.
						if (totalRecords == 0) {
							bidder_list.setVisibility(View.INVISIBLE);
							myPage = 0;
						}
						// Recomputed after every success, so load-more turns off once the last
						// page has arrived.
						bidder_list.setPullLoadEnable(hasMore());
						onLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						LogUtils.e("purchaseList", "failure: " + msg.toString());
						// A failed load-more gives its page back, so the next pull asks for it again.
						if (type == AddData)
							myPage--;
						onLoad();
					}
				});

	}

	/**
	 * 数据加载完毕后，页面处理
	 */
	public void onLoad() {
		// Both indicators are stopped because onLoad serves refresh and load-more callbacks alike.
		bidder_list.stopRefresh();
		bidder_list.stopLoadMore();
		bidder_list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// A pull-down always reloads from page 1 and replaces the current rows.
		requestData(1, PageSize, UpData);

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the check. With myPage 3 and totalPages 3 it becomes 4,
		// which is past the end, so a toast is shown and load-more is disabled instead of making a
		// request.
		myPage++;
		if (myPage <= totalPages) {
			requestData(myPage, PageSize, AddData);
		} else {
			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			bidder_list.stopLoadMore();
			bidder_list.setPullLoadEnable(false);
		}

	}

}
