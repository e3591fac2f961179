/*
 * Binds BuyerBean purchase requests to item_buyer rows: title, amount with unit, bidder count,
 * avatar, a category banner, the latest bid, and a time label. That label reads expired, runs a
 * live CountDownTimer when under 24 hours remain, or otherwise shows whole days left. Category
 * data is read from the "Categories" preference string. If that string is empty, the constructor
 * fetches categories over HTTP, caches the raw JSON, parses it and calls notifyDataSetChanged so
 * rows are rebound with banners. setmDatas, updatalist, addList and addOne change the data without
 * notifying, so callers trigger the redraw themselves.
 */
package com.dalrator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.bean.BuyerBean;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.CountDownTimer;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BuyerAdapter extends BaseAdapter {
	private List<BuyerBean> mDatas;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Starts empty, so getView's banner loop runs zero times until categories are parsed.
	 */
	private List<GoodsTypeBean> goodsTypeBeans = new ArrayList<>();
	private SharePreferenceUtil sp;
	private Context context;

	public BuyerAdapter(List<BuyerBean> datas, Context context) {
		this.context = context;
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Images are cached on disk, and a null or empty avatar or banner URI shows the user icon.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.icon_user).build();
		map = new HashMap<>();
		sp = SharePreferenceUtil.getInstance();
		String SP_Categories = sp.getValue("Categories", "");
		// An empty string means nothing has been cached yet, so categories are fetched
		// asynchronously and this constructor returns with an empty category list.
		if (SP_Categories.equals("")) {
			requestCategories();
		} else {
			Gson gson = new Gson();
			goodsTypeBeans = gson.fromJson(SP_Categories,
					new TypeToken<ArrayList<GoodsTypeBean>>() {
					}.getType());
		}
	}

	private HashMap<BaseRequestCallBack<String>, SoftReference<AsynRequestHolder>> map;

	private void requestCategories() {
		HttpUtil.getInstance().GetRequest("https://pay.shop.example/biniu-web/categories",
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("result:" + responseInfo.result);
						// Stored unparsed, and only when it reads as a category list; any other body
						// is dropped. The constructor parses this same string when the adapter is
						// created later.
						if (JsonUtil.getCategories(responseInfo.result) != null) {
							sp.setValue("Categories", responseInfo.result);
						}
						// If the response was rejected, the stored value is still empty here,
						// because the constructor only requests when it is. The category list then
						// stays empty and nothing is redrawn.
						String SP_Categories = sp.getValue("Categories", "");
						if (!SP_Categories.equals("")) {
							Gson gson = new Gson();
							goodsTypeBeans = gson
									.fromJson(
											SP_Categories,
											new TypeToken<ArrayList<GoodsTypeBean>>() {
											}.getType());
							// Rows already on screen are rebound so their category banners appear.
							notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure is only logged; goodsTypeBeans stays empty and rows show no
						// banner.
						System.out.println("失败,msg：" + msg + ",error:"
								+ error.getExceptionMessage());
					}
				});
	}

	public List<BuyerBean> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<BuyerBean> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final because the clock listener created below captures it.
		final ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_buyer, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BuyerBean buyerBean = mDatas.get(position);
		holder.tv_ids1.setText(buyerBean.getLatestBidder());
		holder.tv_buyeritem_title.setText(buyerBean.getTitle());
		String unit = buyerBean.getUnit();
		holder.tv_buyerI_nums.setText(new StringBuilder()
				.append(buyerBean.getAmount()).append(unit).toString());
		holder.tv_b_num.setText(buyerBean.getBidders() + "");

		imageLoader.displayImage(buyerBean.getAvatar(), holder.iv_buyer_icon,
				options);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// A parse failure in either date jumps to the catch below. The time label and timer
			// then keep whatever state the view already had.
			Date endDate = sdf.parse(buyerBean.getPeriod().getEnd());
			long timeEnd = endDate.getTime();
			// 开始时间只做格式校验，解析失败时跳过倒计时设置
			sdf.parse(buyerBean.getPeriod().getBegin()).getTime();
			long currentTime = System.currentTimeMillis();
			// Milliseconds until the end date; zero or negative means expired.
			long timeLeft = timeEnd - currentTime;

			// Clearing the listener keeps a recycled view from running a callback written for
			// another row.
			if (timeLeft <= 0) {
				holder.tv_time.setText("已过期");
				holder.item_buyer_CountDownTimer.setVisibility(View.GONE);
				holder.item_buyer_CountDownTimer.setClockListener(null);
			} else if ( timeLeft < 1000*60*60*24 && timeLeft > 0){
				holder.tv_time.setText("倒计时");
				holder.item_buyer_CountDownTimer.setVisibility(View.VISIBLE);
				holder.item_buyer_CountDownTimer.setEndTime(timeEnd);
				holder.item_buyer_CountDownTimer
				.setClockListener(new CountDownTimer.ClockListener() {
					@Override
					public void timeEnd() {
						// The listener holds this bind's holder and position; rebinding the view
						// replaces it through setClockListener.
						System.out.println("The clock time is ended, "
								+ position);
						holder.tv_time.setText("已结束");
						holder.item_buyer_CountDownTimer
						.setVisibility(View.GONE);
					}

					@Override
					public void remainFiveMinutes() {
						System.out
						.println("The clock time is remain five minutes., "
								+ position);
					}

					@Override
					public void waitForCount() {}
				});
			} else {
				// Integer division truncates, so 36 hours left (129,600,000 ms) shows as 1 day.
				long day = timeLeft / (1000 * 60 * 60 * 24);
				holder.tv_time.setText("抢单剩余" + day + "天");
				holder.item_buyer_CountDownTimer.setVisibility(View.GONE);
				holder.item_buyer_CountDownTimer.setClockListener(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Linear scan by category id; if several categories share the id, the last match's banner
		// is displayed.
		for (int i = 0; i < goodsTypeBeans.size(); i++) {
			if (goodsTypeBeans.get(i).getId() == mDatas.get(position)
					.getCategoryId()) {
				String banner = goodsTypeBeans.get(i).getBanner();
				imageLoader.displayImage(banner, holder.iv_buyer_category,
						options);
			}
		}
		// Separate tag keys let the position and the BuyerBean id sit on the same view. Both are
		// reset on every bind, so a recycled view always carries the current row's values.
		holder.tv_ids3.setTag(R.id.tag_first, position);
		holder.tv_ids3.setTag(R.id.tag_second, buyerBean.getId());
		// With at least one bidder, the latest-bidder fields are shown, and a latest price of zero
		// or less leaves the price text blank.
		if (buyerBean.getBidders() > 0) {
			holder.tv_ids1.setVisibility(View.VISIBLE);
			holder.tv_ids2.setVisibility(View.VISIBLE);
			holder.tv_ids4.setVisibility(View.VISIBLE);
			if (buyerBean.getLatestPrice() > 0) {
				holder.tv_ids3.setText(buyerBean.getLatestPrice() + "");
			} else {
				holder.tv_ids3.setText("");
			}
		} else {
			holder.tv_ids1.setVisibility(View.GONE);
			holder.tv_ids2.setVisibility(View.GONE);
			holder.tv_ids4.setVisibility(View.GONE);

			// With no bidders, the bidder fields are hidden and the "no quote yet" text replaces
			// the price.
			holder.tv_ids3.setText("暂无报价");
		}

		return convertView;
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged.
	 */
	public void updatalist(List<BuyerBean> datas) {
		this.mDatas = datas;
	}

	/**
	 * Appends into the list held by the adapter, which is the same list object the caller passed
	 * in earlier.
	 */
	public void addList(List<BuyerBean> mDatas) {
		this.mDatas.addAll(mDatas);
	}
	
	/**
	 * Adds to the held list; the row appears only after the caller triggers a redraw.
	 */
	public void addOne(BuyerBean buyerbean){
		mDatas.add(buyerbean);
	}


	/**
	 * Built once per inflated row and stored in its tag, so each child view is looked up only
	 * once.
	 */
	private class ViewHolder {
		public TextView tv_buyeritem_title;
		public TextView tv_buyerI_nums;
		public TextView tv_b_num;
		public TextView tv_ids1;
		public TextView tv_ids2;
		public TextView tv_ids3;
		public TextView tv_ids4;
		public TextView tv_time;
		public ImageView iv_buyer_category;
		public ImageView iv_buyer_icon;
		public CountDownTimer item_buyer_CountDownTimer;

		ViewHolder(View view) {
			tv_buyeritem_title = (TextView) view
					.findViewById(R.id.tv_buyeritem_title);
			tv_buyerI_nums = (TextView) view.findViewById(R.id.tv_buyerI_nums);
			tv_b_num = (TextView) view.findViewById(R.id.tv_b_num);
			tv_ids3 = (TextView) view.findViewById(R.id.tv_ids3);
			tv_ids2 = (TextView) view.findViewById(R.id.tv_ids2);
			tv_ids1 = (TextView) view.findViewById(R.id.tv_ids1);
			tv_ids4 = (TextView) view.findViewById(R.id.tv_ids4);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			item_buyer_CountDownTimer = (CountDownTimer) view
					.findViewById(R.id.item_buyer_CountDownTimer);

			iv_buyer_icon = (ImageView) view.findViewById(R.id.iv_buyer_icon);
			iv_buyer_category = (ImageView) view
					.findViewById(R.id.iv_buyer_category);
		}
	}

}
