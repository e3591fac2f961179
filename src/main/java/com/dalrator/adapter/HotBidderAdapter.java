/*
 * Shows bidders as rows with an avatar and a title, loading avatars through the BitmapUtils
 * obtained from BitmapHelp. updataList replaces the list reference while addList appends into the
 * current list, so appends go into whichever list was passed last. Neither method triggers a
 * redraw.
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

public class HotBidderAdapter extends BaseAdapter {

	private List<BidderBean> list;
	private Context context;
	private BitmapUtils mBitmapUtils;

	public HotBidderAdapter(List<BidderBean> list, Context context) {
		this.list = list;
		this.context = context;
		// The loading image and the failure image are both the user icon, so a row shows it until
		// the avatar arrives, or in its place if the load fails.
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_user);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_user);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 更新
	 * @param list_bidder
	 */
	public void updataList(List<BidderBean> list_bidder) {
		this.list = list_bidder;

	}
	
	/**
	 * 刷新
	 * @param list_chat
	 */
	public void addList(List<BidderBean> list_chat) {
		// Appends into the list object passed last, which the caller also holds, so the caller's
		// own list grows too.
		this.list.addAll(list_chat);
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hotbidder, null);
			viewHolder = new ViewHolder();
			viewHolder.bidder_img = (ImageView) convertView
					.findViewById(R.id.bidder_img);
			viewHolder.bidder_name = (TextView) convertView
					.findViewById(R.id.bidder_name);
			// The holder is stored as the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.bidder_name.setText(list.get(position).getTitle());
	
		mBitmapUtils.display(viewHolder.bidder_img, list.get(position)
				.getAvatar());

		return convertView;
	}

	private class ViewHolder {
		ImageView bidder_img;
		TextView bidder_name;
	}
}
