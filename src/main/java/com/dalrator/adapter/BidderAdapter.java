/*
 * Binds a list of BidderBean rows to the item_bidder layout, reusing recycled row views through a
 * ViewHolder stored in the view's tag. Avatars are loaded through the BitmapUtils from BitmapHelp,
 * configured to show the user icon both while loading and on failure. updataList only swaps the
 * backing list, so the caller has to call notifyDataSetChanged for the list to redraw.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.bean.BidderBean;
import com.dalrator.utils.BitmapHelp;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class BidderAdapter extends BaseAdapter {
	private Context context;
	private List<BidderBean> list;
	private BitmapUtils mBitmapUtils;
	
	public BidderAdapter(List<BidderBean> list,Context context) {
		this.list = list;
		this.context = context;
		// The loading and failure images configured below apply to every display call this adapter
		// makes.
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
		//加载中显示的图片
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_user);
		//加载失败显示的图片
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_user);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Stores the caller's list reference as is; getCount and getView read it on the next redraw.
	 */
	public void updataList(List<BidderBean> list){
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh view gets its children looked up once and cached in the holder; a recycled view
		// reuses that holder, so findViewById runs only once per inflated row.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bidder, null);
			holder = new ViewHolder();
			holder.bidder_img = (ImageView)convertView.findViewById(R.id.bidder_img);
			holder.bidder_name = (TextView)convertView.findViewById(R.id.bidder_name);
			holder.bidder_num = (TextView)convertView.findViewById(R.id.bidder_num);
			holder.bidder_evaluate = (TextView)convertView.findViewById(R.id.bidder_evaluate);
			holder.bidder_price = (TextView)convertView.findViewById(R.id.bidder_price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.bidder_name.setText(list.get(position).getTitle());
		// The ID label shows the bidder number, and the price label appends the yuan suffix.
		holder.bidder_num.setText("ID："+list.get(position).getBidder());
		holder.bidder_price.setText(list.get(position).getPrice()+"元");
		mBitmapUtils.display(holder.bidder_img, list.get(position).getAvatar());
		return convertView;
	}
	private class ViewHolder{
		ImageView bidder_img;
		TextView bidder_name;
		TextView bidder_num;
		TextView bidder_evaluate;
		TextView bidder_price;
	}
}
