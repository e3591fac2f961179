/*
 * Lists products with a thumbnail, name, price and trade time, loading thumbnails through the
 * BitmapUtils from BitmapHelp. The default product image is used while loading and on failure. A
 * null list counts as zero rows. updataList replaces the list while addList appends into the
 * current one; neither redraws, so the caller must call notifyDataSetChanged afterwards.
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

import com.dalrator.bean.ProductBean;
import com.dalrator.utils.BitmapHelp;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ProductMgmtAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<ProductBean> pMgmtBeans;
	private BitmapUtils bitmapUtils;

	public ProductMgmtAdapter(List<ProductBean> pMgmtBeans, Context context) {
		this.context = context;
		this.pMgmtBeans = pMgmtBeans;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_good_defult);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_good_defult);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks for no items.
		return pMgmtBeans == null ? 0 : pMgmtBeans.size();
	}
	/**
	 * 更新
	 * 
	 * @param pMgmtBeans
	 */
	public void updataList(List<ProductBean> pMgmtBeans) {
		this.pMgmtBeans = pMgmtBeans;

	}
	/**
	 * 刷新
	 * 
	 * @param pMgmtBeans
	 */
	public void addList(List<ProductBean> pMgmtBeans) {
		// Appends into the list object passed last, so the caller's own list grows too.
		this.pMgmtBeans.addAll(pMgmtBeans);

	}

	@Override
	public Object getItem(int position) {
		return pMgmtBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder mHolder;
		//实例化ViewHolder并设置标签 
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_mgmt, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);  //复用convertView时  复用mHolder
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		ProductBean item = pMgmtBeans.get(position);
		mHolder.title.setText(item.getName());
		
		String[] thumbnails = item.getThumbnails();
		// Only the first thumbnail is shown, and only when it exists and is non-empty. Otherwise
		// no load starts for this row, and it shows the default product image.
		if (thumbnails != null && thumbnails.length > 0 && !TextUtils.isEmpty(thumbnails[0])) {
			bitmapUtils.display(mHolder.Icon, thumbnails[0]);
		} else {
			mHolder.Icon.setImageResource(R.drawable.icon_good_defult);
		}

		// Appending an empty string passes the price as text, so a numeric price is not taken as a
		// resource id.
		mHolder.price.setText(item.getPrice()+"");
		mHolder.time.setText("交易时间："+item.getTradeTime()); //交易时间
		return convertView;
	}

	private class ViewHolder { //提取控件到ViewHolder
		public ImageView Icon;  //商品图片
		public TextView title;  //商品标题
		public TextView time;	//时间
		public TextView price;
		/**
		 * Each child view is found once per inflated row; recycled rows reuse these fields through
		 * the tag set in getView.
		 */
		ViewHolder(View view) {
			Icon = (ImageView) view
					.findViewById(R.id.item_productmgmt_iv_good);
			title = (TextView) view
					.findViewById(R.id.item_productmgmt_tv_name);
			price = (TextView) view
					.findViewById(R.id.item_productmgmt_tv_price);
			time = (TextView) view
					.findViewById(R.id.item_productmgmt_tv_time);
		}
	}
}
