/*
 * Shows the logged-in user's received evaluations in a paged pull-to-refresh list, together with
 * their reputation score. onCreate loads page 1 and the score. A refresh reloads page 1, and
 * load-more asks for the next page until myPage passes totalPages. Both go through requestData,
 * whose callback replaces or appends the adapter's data according to the type flag. myPage and
 * totalPages are shared by the callback, onLoadMore and hasMore, which use them to decide whether
 * pull-up loading stays enabled. A no-network failure swaps in a layout whose reload button
 * repeats the first-page and score requests.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.adapter.EvaluateAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.EvaluateBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.xlist.XListView;
import com.dalrator.xlist.XListView.IXListViewListener;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyALLEvaluateActivity extends Activity implements IXListViewListener{

	private XListView mListView;
	private RatingBar mBar;
	private TextView tv_num , tv_grade , tv_nodata;
	private LinearLayout ll_myEvaluate , ll_refresh;
	private List<EvaluateBean> mDatas = new ArrayList<EvaluateBean>();
	private EvaluateAdapter adapter;
	/**
	 * Last page requested; it is 0 until the first refresh succeeds, which sets it to 1, and
	 * onLoadMore advances it from there.
	 */
	private int myPage;
	/**
	 * Values for requestData's type: AddData appends a page and UpData replaces the list.
	 */
	private static final int AddData = 1;
	private static final int UpData = 0;
	private static final int pageSize = 5;
	private long totalPages;
	private RelativeLayout rl_no_net;
	private long totalRecords;
	private static final String REQUEST_ADDRESS = "https://api.example/biniu-web/comments/list";
	private static final String SCORE_REQUEST = "https://api.example/biniu-web/bidder/#/reputation";
	
	private NormalDialog dialog;
	
	private SharePreferenceUtil sp;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_all_evaluate);
		sp = SharePreferenceUtil.getInstance();
		userID  = sp.getValue("userid",null);
		initView();
		// The dialog must exist before requestData runs, because requestData shows it at once.
		dialog = new NormalDialog(this);
		requestData(1, pageSize, UpData);
		requestScore();
	}
	
	private void requestScore() {
		// Skipped when no user id is stored, which leaves the rating bar and grade unset.
		if (!TextUtils.isEmpty(userID)) {
				HttpUtil.getInstance().GetRequest(HttpUtil.getURL(SCORE_REQUEST ,userID , null),
						new BaseRequestCallBack<String>(){

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								super.onSuccess(responseInfo);
								String result = responseInfo.result;
								double jsonDouble = JsonUtil.getJsonDouble("reputation", result);
								// The rating bar takes a float; the grade text shows one decimal,
								// so 4.26 becomes "4.3" and 0.5 stays "0.5".
								float rat = Float.parseFloat(jsonDouble + "");
								mBar.setRating(rat);
								DecimalFormat fnum = new DecimalFormat("##0.0");
								String mScore = fnum.format(jsonDouble);
								tv_grade.setText(mScore+"");
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								super.onFailure(error, msg);
							}
				});
		}
	}

	private void initView() {
		mBar = (RatingBar) findViewById(R.id.evaluate_ratingbar_num);
		// Disabled so the bar only displays the score and cannot be changed by touch.
		mBar.setEnabled(false);
		mListView = (XListView) findViewById(R.id.evaluate_listview);
		adapter = new EvaluateAdapter(this,mDatas);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		// myPage and totalPages are both 0 here, so hasMore is false and pull-up loading stays off
		// until a response sets totalPages.
		mListView.setPullLoadEnable(hasMore());
		tv_num = (TextView) findViewById(R.id.evaluate_tv_num);
		tv_grade = (TextView) findViewById(R.id.evaluate_tv_grade);
		tv_nodata = (TextView) findViewById(R.id.evaluate_tv_no);
		ll_myEvaluate = (LinearLayout) findViewById(R.id.evaluate_ll_myevaluate);
		rl_no_net = (RelativeLayout) findViewById(R.id.layout_no_net);
		/** 重新加载  */
		ll_refresh = (LinearLayout) findViewById(R.id.refresh);
		ll_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestData(1, pageSize, UpData);
				requestScore();
			}
		});
	}
	
	private void requestData(int page , int size ,final int type){
		HashMap<String , String > map = new HashMap<String, String>();
		map.put("page", page +"");
		map.put("size", size+"");
		dialog.showLoadingdlg("正在获取评价信息");
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL(REQUEST_ADDRESS, null, map),
				new BaseRequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						// Ends both the refresh and the load-more animation, whichever of them
						// started this request.
						onLoad();
						dialog.dismissLoadingdlg();
						rl_no_net.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						ll_myEvaluate.setVisibility(View.VISIBLE);
						String result = responseInfo.result;
						// mDatas is replaced by the page just received, and that page is what the
						// adapter replaces or appends below.
						mDatas = JsonUtil.getJsonList(result, "records", EvaluateBean.class);
						for (int i = 0; i < mDatas.size(); i++) {
							EvaluateBean bean = mDatas.get(i);
							bean.setTime(bean.getTime());
							bean.setServiceScore(bean.getServiceScore());
							bean.setDescriptionScore(bean.getDescriptionScore());
							bean.setShipmentScore(bean.getShipmentScore());
							mDatas.set(i, bean);
						}
						if (type == UpData) {
							// A refresh always restarts paging from page 1.
							myPage = 1;
							adapter.updataList(mDatas);
						}else{
							adapter.addList(mDatas);
						}
						adapter.notifyDataSetChanged();
						totalPages = JsonUtil.getJsonLong("totalPages", result);
						totalRecords = JsonUtil.getJsonLong("totalRecords", result);
						// When there are no records at all, the list and summary are hidden and
						// the empty-state text is shown.
						if (totalRecords == 0) {
							ll_myEvaluate.setVisibility(View.INVISIBLE);
							mListView.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
						tv_num.setText(getResources().getString(R.string.evaluate_num, totalRecords));
						// Example: with totalPages 3, loading stays on after a refresh (myPage 1)
						// and is switched off once page 3 has loaded (myPage 3).
						mListView.setPullLoadEnable(hasMore());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						// Undoes the increment made in onLoadMore, so the next load-more asks for
						// the same page again; refreshes never changed myPage.
						if (type == AddData) {
							myPage--;
						}
						onLoad();
						dialog.dismissLoadingdlg();
						// Only this exact message switches to the no-network layout; any other
						// failure leaves the current list as it is.
						if ("没有网络连接".equals(msg)) {
							rl_no_net.setVisibility(View.VISIBLE);
							ll_myEvaluate.setVisibility(View.INVISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
		});
	}

	@Override
	public void onRefresh() {
		requestData(1, pageSize,UpData);
	}

	/**
	 * Also sets the refresh-time label to show the list as just refreshed.
	 */
	public void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, and a failed request undoes it in onFailure. Once it
		// passes totalPages it stays there until a refresh resets it to 1.
		myPage++;
		if (myPage <= totalPages) {
			requestData(myPage, pageSize,AddData);
		}else{
			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			mListView.stopLoadMore();
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Tests for inequality: a refresh with no records gives myPage 1 and totalPages 0, so loading
	 * is enabled, and the first pull-up then shows the toast and turns it off.
	 */
	private boolean hasMore(){
		return (myPage != totalPages) ? true : false;
	}
}
