/*
 * Feeds a list view one row per BidHistoryBean, filling an item_bidhistory layout with that
 * entry's price and time. The list is held by reference, so changes to it show the next time the
 * view asks.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.bean.BidHistoryBean;
import com.bdcluster.biniu.buyer.R;

import java.util.List;

/**
 * The earlier prices of a bid: price and time, one row each.
 */
public class BidHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<BidHistoryBean> beans;

	public BidHistoryAdapter(Context context, List<BidHistoryBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a null convertView inflates a new layout; both text
		// views are set every time, so old values are overwritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bidhistory, null);
		}
		BidHistoryBean bean = beans.get(position);
		((TextView) convertView.findViewById(R.id.item_bidhistory_tv_price)).setText(String.valueOf(bean.getPrice()));
		((TextView) convertView.findViewById(R.id.item_bidhistory_tv_time)).setText(bean.getTime());
		return convertView;
	}
}
