/*
 * Lists wallet bill records (BillsBean), one row each, with a name, a signed amount followed by
 * "元", and the creation time. The bill type picks the name and the sign. For BID bills the sign
 * also depends on a "user_type" value, read once from SharePreferenceUtil when the adapter is
 * built. Neither updatalist nor addlist calls notifyDataSetChanged, so the list view shows new
 * data only after the caller asks it to refresh.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.bean.BillsBean;
import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;

import java.util.List;

public class WalletAdapter extends BaseAdapter
{
	
	private Context context;
	private List<BillsBean> beans;
	
	public WalletAdapter(Context context, List<BillsBean> beans)
	{
		super();
		this.context = context;
		this.beans = beans;
		sp = SharePreferenceUtil.getInstance();
		// A missing value defaults to 0. Because it is read only here, a later change to the
		// stored value is not seen by this adapter.
		userType = sp.getValue("user_type", 0);
	}
	
	public void updatalist(List<BillsBean> beans)
	{
		this.beans = beans;
	}
	
	public void addlist(List<BillsBean> beans)
	{
		// Appends to the current list in place, so a null current list makes addAll throw.
		this.beans.addAll(beans);
	}
	
	@SuppressWarnings("static-access")
	private SharePreferenceUtil sp;
	private int userType;
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, but getItem and getView still need a non-null list.
		return beans == null ? 0 : beans.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return beans.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wallet_history, null);
			holder = new ViewHolder();
			holder.item_wallet_tv_name = (TextView) convertView.findViewById(R.id.item_wallet_tv_name);
			holder.item_wallet_tv_rate = (TextView) convertView.findViewById(R.id.item_wallet_tv_rate);
			holder.item_wallet_tv_time = (TextView) convertView.findViewById(R.id.item_wallet_tv_time);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		BillsBean bean = beans.get(position);
		// A type that matches no branch leaves the name empty and does not set the amount text.
		String tv_name = "";
		if (BillsBean.BillType.WITHDRAW.equals(bean.getType()))
		{
			tv_name = "提现";
			holder.item_wallet_tv_rate.setText(" - " + bean.getAmount() + "元");
		}
		else if (BillsBean.BillType.BID.equals(bean.getType()))
		{
			tv_name = bean.getTitle();
			// A userType of 0 shows a bid as income and any other value as an expense. For
			// example, an amount of 50 shows " + 50元" when userType is 0 and " - 50元" otherwise.
			if (userType == 0)
			{
				holder.item_wallet_tv_rate.setText(" + " + bean.getAmount() + "元");
			}
			else
			{
				holder.item_wallet_tv_rate.setText(" - " + bean.getAmount() + "元");
			}
		}
		else if (BillsBean.BillType.DEPOSIT.equals(bean.getType()))
		{
			tv_name = "充值";
			holder.item_wallet_tv_rate.setText(" + " + bean.getAmount() + "元");
		}
		holder.item_wallet_tv_name.setText(tv_name);
		
		holder.item_wallet_tv_time.setText(bean.getCreateTime());
		
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView item_wallet_tv_name;
		TextView item_wallet_tv_time;
		TextView item_wallet_tv_rate;
	}
	
}
