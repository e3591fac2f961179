package com.dalrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bdcluster.biniu.buyer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an array of strings, with the text at the selected position in red.
 */
public class SellerRangeAdpter extends BaseAdapter{
	private String[] list;
	/**
	 * Every TextView bound by getView is appended here, so entries follow bind order and a
	 * recycled view can appear more than once.
	 */
	private List<TextView> mViews=new ArrayList<TextView>();
	private  Context context;
	private int selected;
	public SellerRangeAdpter(Context context,String[] list,int select) {
		this.list=list;
		this.context=context;
		selected=select;
	}
    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


	/**
	 * This only swaps the array. The caller must call notifyDataSetChanged to redraw.
	 */
	public void updatalist(String[] list) {
		this.list=list;
	}
	
	/**
	 * Makes the row at adapter position select the red one: it is kept in selected, and the rows
	 * are bound again, so getView colours it now and on every later rebind.
	 */
	public void updataSelect(int select,int type){
		
		 for (int i=0;i<mViews.size();i++) {
		 	mViews.get(i).setTextColor(context.getResources()
					.getColor(R.color.textview_color_black));	
		}
		selected = select;
		notifyDataSetChanged();
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.item_province_detail,null);
            viewHolder = new ViewHolder(); 
            viewHolder.province_detail=(TextView)convertView.findViewById(R.id.province_detail);
            convertView.setTag(viewHolder);
        } else {    
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Reset to black before the selected check because rows are recycled.
        viewHolder.province_detail.setTextColor(context.getResources()
				.getColor(R.color.textview_color_black));
        if(selected==position){
        	viewHolder.province_detail.setTextColor(context.getResources()
    				.getColor(R.color.textview_redtext));
        }
        
        viewHolder.province_detail.setText(list[position]);
        mViews.add(viewHolder.province_detail);
        return convertView;
    }
    class ViewHolder{
        TextView province_detail;
    }


}
