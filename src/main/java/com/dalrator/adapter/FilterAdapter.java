/*
 * Feeds a list of plain text rows, showing product names when the product list has entries and
 * falling back to history strings otherwise. getCount and getView apply the same precedence, so
 * every position indexes the list that was counted. updataList swaps both lists but does not
 * redraw, so the caller must then call notifyDataSetChanged.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.bean.ProductBean;
import com.dalrator.utils.CommonUtil;

import java.util.List;

public class FilterAdapter extends BaseAdapter{
	private Context context;
	private List<ProductBean> order_filter_list;
	private List<String>  list_history;
	public FilterAdapter(Context context,List<ProductBean> order_filter_list,List<String> list_history){
		this.context=context;
		this.order_filter_list=order_filter_list;
		this.list_history=list_history;
	}
	@Override
	public int getCount() {
		// Products win whenever they are non-empty: with 0 products and 4 history entries the
		// count is 4, and with 2 products it is 2 whatever the history holds.
		if(order_filter_list!=null&&order_filter_list.size()>0){
			return order_filter_list.size();
		}else if(list_history!=null&&list_history.size()>0){
			return list_history.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 更新
	 * @param order_filter_list
	 * @param list_history
	 */
	public void updataList(List<ProductBean> order_filter_list,
			List<String> list_history) {
		this.order_filter_list=order_filter_list;
		this.list_history=list_history;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView=null;
		// The row is a bare TextView stored as its own tag, so a recycled row is reused without
		// building a new view.
		if(convertView==null){
			textView=new TextView(context);
			int padding=CommonUtil.dip2px(context, 10);
			textView.setPadding(padding, padding, padding, padding);
			convertView=textView;
			convertView.setTag(textView);
		}else{
			textView=(TextView) convertView.getTag();
		}
		if(order_filter_list!=null&&order_filter_list.size()>0){
			ProductBean productBean=order_filter_list.get(position);
			textView.setText(productBean.getName());
		}else if(list_history!=null&&list_history.size()>0){
			textView.setText(list_history.get(position));
		}
		return convertView;
	}
	
	
	
	
}
