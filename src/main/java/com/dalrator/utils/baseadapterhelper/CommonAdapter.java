package com.dalrator.utils.baseadapterhelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over mDatas that inflates itemLayoutId once per row view and leaves the binding
 * to convert. mSelectedImage is the very list given to the constructor, so the caller sees every
 * change made through it.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected List<String> mSelectedImage;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this(context, mDatas, itemLayoutId, null);
	}

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId, List<String> selectedImage) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
		this.mSelectedImage = selectedImage;
	}

	/** Shows list from now on (the adapter keeps the list itself) and redraws. */
	public void updataList(List<T> list) {
		mDatas = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item, int position);
}
