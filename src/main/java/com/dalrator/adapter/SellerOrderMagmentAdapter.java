/*
 * Binds a list of OrderBean records to the seller's order-management rows. Recycled row views are
 * reused through a ViewHolder kept in each row's tag. Each row shows a thumbnail from the shared
 * ImageLoader, the order id, the buyer's nickname, the creation time and a status label chosen
 * from the order's state string. Only WAITING_DELIVERY rows show the deliver button, which opens
 * EditLogisticActivity with the tapped order. The constructor keeps a reference to the caller's
 * list, so changes the caller makes to that list show up after the list view refreshes.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.activity.seller.EditLogisticActivity;
import com.dalrator.bean.OrderBean;
import com.dalrator.utils.HttpUtil;
import com.bdcluster.biniu.buyer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SellerOrderMagmentAdapter extends BaseAdapter
{
	
	private Context context;
	private List<OrderBean> list;
	/**
	 * One placeholder drawable is used while loading, on failure and for an empty URI; loaded
	 * images are also cached on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.orderinfo_good)
			.showImageOnFail(R.drawable.orderinfo_good).showImageOnLoading(R.drawable.orderinfo_good).build();
	
	public SellerOrderMagmentAdapter(Context context, List<OrderBean> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount()
	{
		// The list must be non-null, because its size is read directly.
		return list.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id is only the row position, so ids shift when the list changes.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (convertView == null)
		{
			// The row is inflated without a parent. The ViewHolder is then filled once and kept in
			// the row's tag for later reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ordermgmt_seller, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.item_ordermgmt_s_iv_good);
			holder.tv_orderid = (TextView) convertView.findViewById(R.id.item_ordermgmt_s_tv_orderid);
			holder.tv_consignee = (TextView) convertView.findViewById(R.id.item_ordermgmt_s_tv_consignee);
			holder.tv_time = (TextView) convertView.findViewById(R.id.item_ordermgmt_s_tv_time);
			holder.tv_state = (TextView) convertView.findViewById(R.id.item_ordermgmt_s_tv_state);
			holder.btn_deliver = (Button) convertView.findViewById(R.id.item_ordermgmt_s_btn_deliver);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The button is reused along with its row, so the position is stored on the button. The
		// new listener reads it back at click time, so a tap opens the order now bound to that
		// row.
		holder.btn_deliver.setTag(position);
		holder.btn_deliver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				int position = (Integer) v.getTag();
				Intent intent = new Intent(context, EditLogisticActivity.class);
				Bundle bd = new Bundle();
				list.get(position).setState(list.get(position).getState());
				// The order travels as a Parcelable under the key "order", so OrderBean must stay
				// Parcelable.
				bd.putParcelable("order", list.get(position));
				intent.putExtras(bd);
				context.startActivity(intent);
			}
		});
		OrderBean bean = list.get(position);
		
		// The image is loaded only when HttpUtil.isHttp accepts the thumbnail; otherwise
		// displayImage is not called for this row.
		if (HttpUtil.isHttp(bean.getBidThumbnail()))
		{
			ImageLoader.getInstance().displayImage(bean.getBidThumbnail(), holder.iv_icon, options);
		}
		holder.tv_orderid.setText(context.getResources().getString(R.string.order_id2, bean.getOrderId()));
		// A null or empty creation time skips setText for the time view.
		if (!TextUtils.isEmpty(bean.getCreateTime()))
		{
			holder.tv_time.setText(context.getResources().getString(R.string.time, bean.getCreateTime()));
		}
		holder.tv_consignee.setText(context.getResources().getString(R.string.consignee, bean.getPurchaserNickname()));
		
		// Both views are hidden first so a reused row does not keep the status or button of its
		// previous order. A state that matches no branch therefore shows neither.
		holder.tv_state.setVisibility(View.GONE);
		holder.btn_deliver.setVisibility(View.GONE);
		String state = bean.getState();
		if ("WAITING_PAYMENT".equals(state))
		{
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("待买家付款");
		}
		else if ("WAITING_DELIVERY".equals(state))
		{
			// This is the only state that shows the deliver button; the status text stays hidden.
			holder.btn_deliver.setVisibility(View.VISIBLE);
			holder.tv_state.setVisibility(View.GONE);
			
		}
		else if ("WAITING_CONFIRM_RECEIPT".equals(state))
		{
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("待确认收货");
		}
		else if ("WAITING_EVALUTION".equals(state))
		{
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("待买家评价");
		}
		else if ("FINISHED".equals(state))
		{
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("交易完成");
		}
		else if ("CLOSED_OWN".equals(state))
		{
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("交易取消");
		}
		else if ("CLOSED_UNPAID".equals(state))
		{
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("交易取消");
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder
	{
		ImageView iv_icon;
		TextView tv_orderid;
		TextView tv_consignee;
		TextView tv_time;
		TextView tv_state;
		Button btn_deliver;
	}
	
}
