/*
 * Lists the quotes on one purchase, paged, under a countdown to the purchase's end time.
 * Pull-to-refresh reloads page 1 and replaces the list, while load-more asks for myPage + 1 and
 * appends. The footer is enabled only while pages remain. Tapping a quote opens its detail with
 * the purchase's id, title and amount.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalrator.adapter.BidderChatAdapter;
import com.dalrator.bean.BidderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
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

/**
 * The quotes on a running purchase, with a countdown to its end. Extras: purchaseId (long), endTime
 * ("yyyy-MM-dd HH:mm:ss"), title and num (the amount, int).
 */
public class BidderChatActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Quotes per request; with 23 quotes the server reports 3 pages.
	 */
	private static final int PageSize = 10;
	private XListView bidderchat_list;
	private TextView tv_nodata;
	private BidderChatAdapter adapter;
	/**
	 * totalPages comes from the latest response and gates load-more.
	 */
	private long purchaseId, totalPages;
	private String endTime, title;
	/**
	 * myPage is the last page that loaded successfully; it is not advanced on failure, so a retry
	 * asks for the same page again.
	 */
	private int num, myPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bidderchat);
		purchaseId = getIntent().getLongExtra("purchaseId", 0);
		endTime = getIntent().getStringExtra("endTime");
		title = getIntent().getStringExtra("title");
		// Missing "num" defaults to 1 and is only forwarded to the detail screen.
		num = getIntent().getIntExtra("num", 1);
		initView();
		// The first load replaces the list, the same as a pull-to-refresh.
		requestData(1, false);
	}

	private void initView() {
		ActionbarDetail actionbar = (ActionbarDetail) findViewById(R.id.bidderchat_actionbar);
		if (title != null) {
			actionbar.setTitleText(title);
		}
		final TextView tv_time = (TextView) findViewById(R.id.bidderchat_tv_time);
		final CountDownTimer countDownTimer = (CountDownTimer) findViewById(R.id.bidderchat_countdown);
		try {
			// Parses endTime in local time; a null or unparseable value throws, and the catch
			// below handles it.
			countDownTimer.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime());
			countDownTimer.setClockListener(new CountDownTimer.ClockListener() {
				@Override
				public void timeEnd() {
					countDownTimer.setVisibility(View.GONE);
					tv_time.setText("已结束：" + DateUtil.getDateFormat("yyyy-MM-dd", endTime));
				}

				@Override
				public void remainFiveMinutes() {
				}

				@Override
				public void waitForCount() {
					countDownTimer.setVisibility(View.GONE);
					tv_time.setText("截止日期：" + DateUtil.getDateFormat("yyyy-MM-dd", endTime));
				}
			});
		} catch (Exception e) {
			// A missing or malformed endTime leaves the countdown unset; the quotes still load.
			LogUtils.e("countDownTimer", e + "");
		}
		tv_nodata = (TextView) findViewById(R.id.bidderchat_nodata);
		bidderchat_list = (XListView) findViewById(R.id.bidderchat_list);
		bidderchat_list.setXListViewListener(this);
		// Off until a response shows more pages exist.
		bidderchat_list.setPullLoadEnable(false);
		// The adapter gets the stored user type, which defaults to 1 (buyer) when unset.
		adapter = new BidderChatAdapter(new ArrayList<BidderBean>(), this,
				SharePreferenceUtil.getInstance().getValue("user_type", 1));
		bidderchat_list.setAdapter(adapter);
		// The tapped row's bidId, bidder and title go to the detail screen along with this
		// purchase's data.
		bidderchat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the list's pull-refresh header.
				BidderBean bean = (BidderBean) adapter.getItem(position - 1);
				Intent intent = new Intent(BidderChatActivity.this, BidderProductDetailsActivity.class);
				intent.putExtra("BidId", bean.getBidId());
				intent.putExtra("purchaseId", purchaseId);
				intent.putExtra("title", title);
				intent.putExtra("num", num);
				intent.putExtra("bidder", bean.getBidder());
				intent.putExtra("username", bean.getTitle());
				startActivity(intent);
			}
		});
	}

	/** Loads one page of quotes (GET purchases/{id}/bids → records, totalPages); more appends. */
	private void requestData(final int page, final boolean more) {
		// Query: page and size; the purchase id is passed separately to HttpUtil.getURL with the
		// "#" template.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("size", PageSize + "");
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/app-web/purchases/#/bids", purchaseId + "", map),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						List<BidderBean> list = JsonUtil.getJsonList(result, "records", BidderBean.class);
						// A missing "records" array is treated as an empty page, so the empty view
						// can still show.
						if (list == null) {
							list = new ArrayList<BidderBean>();
						}
						// Copies each quote's id into bidId, the field the detail screen receives
						// as "BidId".
						for (BidderBean bean : list) {
							bean.setBidId(bean.getId());
						}
						// myPage is set only on success, so onLoadMore after a failure retries the
						// same page.
						totalPages = JsonUtil.getJsonLong("totalPages", result);
						myPage = page;
						// Load-more appends to what is shown; a refresh replaces it.
						if (more) {
							adapter.addList(list);
						} else {
							adapter.updataList(list);
						}
						adapter.notifyDataSetChanged();
						// Emptiness is judged on the whole adapter, not this page, so an empty
						// extra page keeps the list visible.
						boolean empty = adapter.getCount() == 0;
						tv_nodata.setVisibility(empty ? View.VISIBLE : View.GONE);
						bidderchat_list.setVisibility(empty ? View.GONE : View.VISIBLE);
						// After page 1 of 3 the footer stays on; after page 3 it turns off.
						bidderchat_list.setPullLoadEnable(myPage < totalPages);
						onLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The refresh and load-more spinners are stopped on failure too, otherwise
						// they keep spinning.
						super.onFailure(error, msg);
						onLoad();
					}
				});
	}

	/**
	 * Ends whichever gesture was running and stamps the header's refresh time.
	 */
	private void onLoad() {
		bidderchat_list.stopRefresh();
		bidderchat_list.stopLoadMore();
		bidderchat_list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		requestData(1, false);
	}

	@Override
	public void onLoadMore() {
		// Next page after the last one that loaded.
		requestData(myPage + 1, true);
	}
}
