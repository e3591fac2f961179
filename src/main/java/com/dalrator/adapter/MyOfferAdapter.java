/*
 * Renders a user's offers as rows whose layout depends on the mode passed in: finished offers show
 * an end date, and active ones show days left, a live countdown under a day, or an expired label.
 * Each row also shows a category banner, looked up by the offer's category id in a list cached as
 * JSON in SharedPreferences under Categories. When the cache is empty, the constructor requests
 * the list over HTTP, and the callback stores it, parses it and redraws. Until then the category
 * list stays empty and rows get no banner.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.bean.AddressBean;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.bean.MyOfferBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.CountDownTimer;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOfferAdapter extends BaseAdapter {
	
	/**已经报价的状态	 */
	public static final int OFFER_WORKED = 0;
	/**经营报价中的状态 */
	public static final int OFFER_WORKING = 1;
	private Context context;
	private List<MyOfferBean> list_offer;
	/**
	 * Either OFFER_WORKED or OFFER_WORKING; any value other than OFFER_WORKED takes the
	 * active-offer branch in getView.
	 */
	private int offerState;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private SharePreferenceUtil sp;
	/**
	 * Starts empty so getView's banner loop can run before the categories arrive.
	 */
	private List<GoodsTypeBean> goodsTypeBeans = new ArrayList<GoodsTypeBean>();
	public MyOfferAdapter(Context context, int offerState,
			List<MyOfferBean> list_offer) {
		this.context = context;
		this.offerState = offerState;
		this.list_offer = list_offer;
		// Images are cached on disk, and an empty URL shows the user icon.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.icon_user)
		.build();
		imageLoader=ImageLoader.getInstance();
		sp = SharePreferenceUtil.getInstance();
		String SP_Categories = sp.getValue("Categories", "");
		// An empty cached string means no category list has been saved yet.
		if(SP_Categories.equals("")){
			requestCategories();
		}else{
			Gson gson = new Gson();
			goodsTypeBeans = gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>() {}.getType()); 
			
		}
		
	}
	private void requestCategories() {
		HttpUtil.getInstance().GetRequest("https://pay.market.example/app-web/categories",new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//  成功信息
				System.out.println("result:" + responseInfo.result);
				// Only a body that reads as a category list is saved; any other is dropped.
				if (JsonUtil.getCategories(responseInfo.result) != null) {
					sp.setValue("Categories", responseInfo.result);
				}
				// Reads the list back through preferences rather than from the body, so a rejected
				// body leaves the cached value as it was, and nothing is parsed or redrawn while
				// that value is empty.
				String SP_Categories = sp.getValue("Categories", "");
					if(!SP_Categories.equals("")){
						Gson gson = new Gson();
						goodsTypeBeans = gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>() {}.getType()); 
						notifyDataSetChanged();
					}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// 失败
				System.out.println("失败,msg："+msg+",error:"+error.getExceptionMessage());
			}
		});
	
	}
	@Override
	public int getCount() {
		return list_offer.size();
	}
	@Override
	public Object getItem(int position) {
		return list_offer.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新
	 * 
	 * @param list_offer
	 */
	public void updata(List<MyOfferBean> list_offer) {
		this.list_offer = list_offer;

	}

	/**
	 * 刷新
	 * 
	 * @param list_offer
	 */
	public void addList(List<MyOfferBean> list_offer) {
		// Appends into the list given last and, like updata, does not redraw; the caller must call
		// notifyDataSetChanged.
		this.list_offer.addAll(list_offer);

	}

	private class ViewHolder {
		LinearLayout ll_worked;
		LinearLayout ll_working;
		TextView tv_end;
		TextView tv_num;
		TextView tv_attends; //人头数

		public TextView tv_detail; //title
		CountDownTimer counttime; //倒计时
		ImageView iv_usericon; 
		ImageView iv_icon;
		TextView tv_offerstate;
		TextView tv_offerid;
		TextView tv_price;
		TextView tv_area;
		TextView tv_id;
		/**
		 * Looks up each child view once when the row is inflated; recycled rows reuse these
		 * references.
		 */
		ViewHolder(View convertView) { //提取控件到ViewHolder
			ll_worked = (LinearLayout) convertView
					.findViewById(R.id.item_offer_ll_worked);
			ll_working = (LinearLayout) convertView
					.findViewById(R.id.item_offer_ll_working);
			tv_end = (TextView) convertView // 报价结束时间
					.findViewById(R.id.item_offer_tv_end);
			tv_num = (TextView) convertView //报价数量
					.findViewById(R.id.item_offer_tv_num); 
			tv_attends = (TextView) convertView
					.findViewById(R.id.item_offer_tv_attends);
			tv_detail = (TextView) convertView
					.findViewById(R.id.item_offer_tv_detail);
			counttime = (CountDownTimer) convertView
					.findViewById(R.id.item_offer_counttime);
			iv_usericon = (ImageView) convertView
					.findViewById(R.id.item_offer_iv_usericon);
			tv_offerstate = (TextView) convertView.findViewById(R.id.item_offer_tv_offerstate);
			tv_offerid = (TextView) convertView.findViewById(R.id.item_offer_tv_offerid);
			tv_price = (TextView) convertView.findViewById(R.id.item_offer_tv_price);
			tv_area = (TextView) convertView.findViewById(R.id.item_offer_tv_area);
			tv_id = (TextView) convertView.findViewById(R.id.item_offer_tv_id);
			iv_icon = (ImageView) convertView.findViewById(R.id.item_offer_iv_icon);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_offer, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MyOfferBean item = list_offer.get(position);
		mHolder.tv_num.setText(item.getAmount() + item.getUnit()); //报价数量
		mHolder.tv_detail.setText(item.getTitle());  //详情
		// Appending an empty string passes text to setText, so a numeric count is not read as a
		// resource id.
		mHolder.tv_attends.setText(item.getBidders()+""); //报价的人数
		
		mHolder.tv_id.setText("ID："+item.getOfferid());
		mHolder.tv_offerid.setText("供货："+item.getOfferid()); 
		// This value is only a placeholder: both mode branches below overwrite tv_end, except when
		// parsing the dates throws, in which case this raw end value stays.
		mHolder.tv_end.setText(item.getPeriod().getEnd().toString());
		mHolder.tv_price.setText(item.getLatestPrice()+""); //显示当前价格
		imageLoader.displayImage(item.getAvatar(), mHolder.iv_usericon, options);
		
	
		/************************更新地址*******************************/
		
				StringBuilder mAddress = new StringBuilder();
				// The area reads city and county joined by a middle dot, so city A and county B
				// give A·B. A missing city leaves a leading dot, and missing both leaves the field
				// empty.
				AddressBean aBean = item.getAddress();
				// Cleared first, so a reused row without an area keeps none of the previous one.
				mHolder.tv_area.setText("");
				if (aBean != null) {
					if (!TextUtils.isEmpty(aBean.getCity())) {
						mAddress.append(aBean.getCity());
					}
					if (!TextUtils.isEmpty(aBean.getCounty())) {
						mAddress.append("·" + aBean.getCounty());
					}
					if (!TextUtils.isEmpty(mAddress.toString())) {
						mHolder.tv_area.setText(mAddress.toString());
					}
				}
		
		/*************************竞标状态*************************/
		switch (item.getState()) {
		case BID_SUCCESS:
			mHolder.tv_offerstate.setText("抢单成功");
			break;
		case BID_FAILURE:
			mHolder.tv_offerstate.setText("抢单失败");
			break;

		case CLOSED:
			mHolder.tv_offerstate.setText("抢单关闭");
			break;

		default:
			// Any other state has no label; a reused row keeps none of the previous offer's.
			mHolder.tv_offerstate.setText("");
			break;
		}
		
		
		/***********************已报价和经营中 状态***************************/
		
		if (offerState == OFFER_WORKED) {
			mHolder.ll_worked.setVisibility(View.VISIBLE);
			mHolder.ll_working.setVisibility(View.GONE);
			mHolder.counttime.setVisibility(View.GONE);
			String endTime = DateUtil.getDateFormat(
					"yyyy-MM-dd", item.getPeriod().getEnd());
			mHolder.tv_end.setText("结束日期："+endTime);
			
		} else {
			mHolder.ll_worked.setVisibility(View.GONE);
			mHolder.ll_working.setVisibility(View.VISIBLE);
			/********************** 倒计时******************************/
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try { //报价结束时间减当前时间，不足一天时显示倒计时
				long timeEnd = sdf.parse(item.getPeriod().getEnd()).getTime(); //报价结束时间
				sdf.parse(item.getPeriod().getBegin()).getTime();
				long timeCurrent = System.currentTimeMillis();
				// Milliseconds until the offer ends; zero or less means it has already ended.
				long time = timeEnd-timeCurrent;  //时间片   要多久结束
				if(time<=0){  //报价已经过期
					mHolder.tv_end.setText("已过期");
					mHolder.counttime.setVisibility(View.GONE);
					mHolder.counttime.setClockListener(null);
				}else{    
					// 24*60*60*1000 is one day in milliseconds, 86,400,000; below that, the clock
					// counts down to the parsed end time.
					if(time<24*60*60* 1000&&time>0){ //  时间小于一天就开始进行倒计时
						mHolder.tv_end.setText("倒计时");
						mHolder.counttime.setVisibility(View.VISIBLE);
						mHolder.counttime.setEndTime(timeEnd);
						// When time runs out, the listener replaces the label with the finished text
						// and hides the clock.
						mHolder.counttime.setClockListener(new CountDownTimer.ClockListener() {
							
							@Override
							public void timeEnd() {
								System.out.println("The clock time is ended, " + position);
								mHolder.tv_end.setText("已结束");
								mHolder.counttime.setVisibility(View.GONE);
							}
							
							@Override
							public void remainFiveMinutes() {
								System.out.println("The clock time is remain five minutes., " + position);
							}

							@Override
							public void waitForCount() {
								
							}
							
						});
					}else{
						// Integer division drops the partial day: 2.5 days, which is 216,000,000
						// ms, shows 2 days left.
						long days = time / (24*60*60* 1000);
						mHolder.tv_end.setText("抢单剩余" + days + "天");
						mHolder.counttime.setVisibility(View.GONE);
						// Removes the listener that a recycled row may still hold from an earlier
						// offer.
						mHolder.counttime.setClockListener(null);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		/***********************************************************/
		for (int i = 0; i < goodsTypeBeans.size(); i++) {
			if (goodsTypeBeans.get(i).getId() == list_offer.get(position)
					.getCategoryId())
			{	
				String banner = goodsTypeBeans.get(i).getBanner();
				imageLoader.displayImage(banner, mHolder.iv_icon, options);
			}
		
		}
		
		return convertView;
	}

}
