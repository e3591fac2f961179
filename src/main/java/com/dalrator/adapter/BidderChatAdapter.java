/*
 * Binds BidderBean rows to the item_bidderchat layout and, on each bind, fires an HTTP request for
 * that bidder's reputation, writing the formatted score into the row's evaluate view when it
 * returns. Because a recycled view can be rebound to another row before its response arrives,
 * getView tags the evaluate view with the row position first. requestScore then records that
 * position in an AsynRequestHolder, keyed by the callback, and both callbacks write only if the
 * view's tag still equals the recorded position. isSelected starts with a false entry for each
 * position of the initial list.
 */
package com.dalrator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.bean.BidderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BidderChatAdapter extends BaseAdapter {
	private Context context;
	private List<BidderBean> list_chat;
	private BitmapUtils mBitmapUtils;
	private long bidder;
	/**
	 * Filled only in the constructor, for the initial list size; updataList and addList do not add
	 * entries for new positions.
	 */
	public Map<Integer, Boolean> isSelected;
	private int usertype;
	/**
	 * One entry per requestScore call, keyed by the callback object itself, so onSuccess finds its
	 * own holder with map.get(this). The soft reference lets the holder be reclaimed under memory
	 * pressure, in which case onSuccess writes nothing.
	 */
	private HashMap<BaseRequestCallBack<String>, SoftReference<AsynRequestHolder>> map;
	@SuppressLint("UseSparseArrays") 
	public BidderChatAdapter(List<BidderBean> list_chat,Context context,int usertype) {
		this.list_chat = list_chat;
		this.context = context;
		this.usertype = usertype;
		// 初始化数据
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list_chat.size(); i++) {
			isSelected.put(i, false);
		}
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
		//加载中显示的图片
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_user);
		//加载失败显示的图片
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_user);
		map = new HashMap<>();
	}

	@Override
	public int getCount() {
		return list_chat.size();
	}

	@Override
	public Object getItem(int position) {
		return list_chat.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void updataList(List<BidderBean> list_chat){
		this.list_chat = list_chat;
	}
	public void addList(List<BidderBean> list_chat){
		this.list_chat.addAll(list_chat);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bidderchat, null);
			holder = new ViewHolder();
			holder.bidder_chat_item = (LinearLayout)convertView.findViewById(R.id.bidder_chat_item);
			holder.bidder_chat_select = (ImageView)convertView.findViewById(R.id.bidder_chat_select);
			holder.bidder_chat_name = (TextView)convertView.findViewById(R.id.bidder_chat_name);
			holder.bidder_chat_num = (TextView)convertView.findViewById(R.id.bidder_chat_num);
			holder.bidder_chat_evaluate = (TextView)convertView.findViewById(R.id.bidder_chat_evaluate);
			holder.bidder_chat_price = (TextView)convertView.findViewById(R.id.bidder_chat_price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.bidder_chat_select.setVisibility(View.VISIBLE);
		BidderBean bean = list_chat.get(position);
		// Overwritten on every bind with the current row's bidder, then read for the ID label just
		// below.
		bidder = bean.getBidder();
		holder.bidder_chat_name.setText(bean.getTitle());
		holder.bidder_chat_num.setText("ID："+bidder);
		// Must be set before requestScore, which reads this tag as the position to remember for
		// the stale-response check.
		holder.bidder_chat_evaluate.setTag(position);
		// A new request is sent on every bind, including each time a row scrolls back into view.
		requestScore(bean.getBidder()+"", holder.bidder_chat_evaluate);
		holder.bidder_chat_price.setText(bean.getPrice()+"");

		// The avatar is loaded into the select image view, which is made visible above.
		mBitmapUtils.display(holder.bidder_chat_select, bean.getAvatar());
		return convertView;
	}
	private class ViewHolder{
		LinearLayout bidder_chat_item;
		ImageView bidder_chat_select;
		TextView bidder_chat_name;
		TextView bidder_chat_num;
		TextView bidder_chat_evaluate;
		TextView bidder_chat_price;
	}
	
	private void requestScore(String accountId, final TextView bidder_chat_evaluate){
		// Empty ids send no request, and the evaluate view keeps whatever text it had.
		if (!TextUtils.isEmpty(accountId)) {
			int position = (Integer) bidder_chat_evaluate.getTag();
			final AsynRequestHolder request = new AsynRequestHolder();
			request.v = bidder_chat_evaluate;
			request.position = position;
			BaseRequestCallBack<String> callback = new BaseRequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					String result = responseInfo.result;
					double reputation;
					// A null reputation is replaced by 9.9, which the display step below shows as
					// "无". A real score that formats to "9.9" is shown the same way.
					if (result.contains("\"reputation\":null")) {
						reputation = 9.9;
					} else {
						reputation = JsonUtil.getJsonDouble("reputation",result);
					}
					// The pattern keeps one decimal and at least one integer digit, e.g. 4.56
					// becomes "4.6" and 0 becomes "0.0".
					DecimalFormat fnum = new DecimalFormat("##0.0"); 
					String mScore = fnum.format(reputation);
					SoftReference<AsynRequestHolder> ref = map.get(this);
					if(ref!=null&&ref.get()!=null) {
						int position = ref.get().position;
						TextView textView =(TextView) ref.get().v;
						int current_position =  (Integer) textView.getTag();
						// The view may have been recycled for another row since the request was
						// sent; if its tag now holds a different position, the response is
						// dropped.
						if(current_position == position) {
							if (!mScore.equals("9.9")) {
								bidder_chat_evaluate.setText("评分："+mScore+"分");
							}else {
								bidder_chat_evaluate.setText("评分："+"无");
							}
						}
						}

				}
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					// Sets the empty label only if the view still carries this request's position,
					// as on success.
					if ((Integer) bidder_chat_evaluate.getTag() == request.position) {
						bidder_chat_evaluate.setText("评分：");
					}
				}
			};
			// Registered before the request is sent, so the entry exists by the time either
			// callback can run.
			SoftReference<AsynRequestHolder> ref = new SoftReference<>(request);
			map.put(callback, ref);
			HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/biniu-web/bidder/#/reputation", accountId, null), callback);
		}
	}
}
