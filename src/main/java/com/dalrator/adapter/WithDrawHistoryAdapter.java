/*
 * Shows withdrawal and deposit records (WithDrawHistoryBean) in one list. A record is a withdrawal
 * when its withdraw state is non-empty; otherwise it is a deposit, and its deposit state picks the
 * label. Each known state maps to a fixed Chinese label and a text colour. Only withdrawal rows
 * show the arrow image. Rows are reused through a ViewHolder kept in each row's tag. updatalist
 * and addlist change the data without calling notifyDataSetChanged.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.bean.WithDrawHistoryBean;
import com.bdcluster.biniu.buyer.R;

import java.util.List;

public class WithDrawHistoryAdapter extends BaseAdapter
{
	
	private Context context;
	private List<WithDrawHistoryBean> beans;
	
	public WithDrawHistoryAdapter(Context context, List<WithDrawHistoryBean> beans)
	{
		super();
		this.context = context;
		this.beans = beans;
	}
	
	public void updatalist(List<WithDrawHistoryBean> beans)
	{
		// Replaces the list reference, so the adapter uses the caller's list from now on.
		this.beans = beans;
	}
	
	public void addlist(List<WithDrawHistoryBean> beans)
	{
		// Appends in place; the current list must be non-null.
		this.beans.addAll(beans);
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_withdraw_history, null);
			holder = new ViewHolder();
			holder.item_withdraw_tv_name = (TextView) convertView.findViewById(R.id.item_withdraw_tv_name);
			holder.item_withdraw_tv_state = (TextView) convertView.findViewById(R.id.item_withdraw_tv_state);
			holder.item_withdraw_tv_time = (TextView) convertView.findViewById(R.id.item_withdraw_tv_time);
			holder.item_withdraw_iv_next = (ImageView) convertView.findViewById(R.id.item_withdraw_iv_next);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		WithDrawHistoryBean bean = beans.get(position);
		// A non-empty withdraw state marks a withdrawal. A deposit must have a null or empty
		// withdraw state.
		if (!TextUtils.isEmpty(bean.getWithdrawState()))
		{
			holder.item_withdraw_iv_next.setVisibility(View.VISIBLE);
			holder.item_withdraw_tv_name.setText("提现金额   " + bean.getAmount() + "元");
			// It is safe to call equals on the state here, because it was just checked to be
			// non-empty. A state that matches none of the three branches leaves the state text as
			// it was.
			if (bean.getWithdrawState().equals("HANDLING"))
			{
				holder.item_withdraw_tv_state.setText("处理中");
				holder.item_withdraw_tv_state.setTextColor(context.getResources().getColor(R.color.red));
			}
			else if (bean.getWithdrawState().equals("FINISHED"))
			{
				holder.item_withdraw_tv_state.setText("提现成功");
				holder.item_withdraw_tv_state.setTextColor(context.getResources()
						.getColor(R.color.dialog_sellercredit_tv3));
			}
			else if (bean.getWithdrawState().equals("FAILURE"))
			{
				holder.item_withdraw_tv_state.setText("提现失败");
				holder.item_withdraw_tv_state.setTextColor(context.getResources().getColor(R.color.button_red));
			}

		}
		else
		{
			// INVISIBLE hides the arrow but keeps its space, so deposit rows keep the same layout
			// as withdrawal rows.
			holder.item_withdraw_iv_next.setVisibility(View.INVISIBLE);
			holder.item_withdraw_tv_name.setText("充值金额   " + bean.getAmount() + "元");

			
			// The deposit state is dereferenced directly, so a deposit record needs a non-null
			// deposit state or this line throws. A value other than PENDING, FINISHED or CLOSED
			// leaves the state text unchanged.
			if (bean.getDepositState().equals("PENDING"))
			{
				holder.item_withdraw_tv_state.setText("待支付");
				holder.item_withdraw_tv_state.setTextColor(context.getResources().getColor(R.color.red));
			}
			else if (bean.getDepositState().equals("FINISHED"))
			{
				holder.item_withdraw_tv_state.setText("已完成");
				holder.item_withdraw_tv_state.setTextColor(context.getResources()
						.getColor(R.color.dialog_sellercredit_tv3));
			}
			else if (bean.getDepositState().equals("CLOSED"))
			{
				holder.item_withdraw_tv_state.setText("已关闭");
				holder.item_withdraw_tv_state.setTextColor(context.getResources().getColor(R.color.button_red));
			}

		}

		// The time is set on every bind, whichever branch ran.
		holder.item_withdraw_tv_time.setText(bean.getCreateTime());
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views so they are looked up only when a row is inflated.
	 */
	private class ViewHolder
	{
		TextView item_withdraw_tv_name;
		TextView item_withdraw_tv_time;
		TextView item_withdraw_tv_state;
		ImageView item_withdraw_iv_next;
	}
	
}
