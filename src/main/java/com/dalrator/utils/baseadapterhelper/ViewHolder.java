package com.dalrator.utils.baseadapterhelper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.views.CountDownTimer;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The views of one row, found once by id and kept with the row view (as its tag).
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** The holder of convertView, or a new row of layoutId when there is none to reuse. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/** Sets the end time (milliseconds) of a CountDownTimer. */
	public ViewHolder setEndtime(int viewId, long endTime) {
		CountDownTimer view = getView(viewId);
		view.setEndTime(endTime);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/** Loads an image from a URL or, when pathOrUrl has no scheme, from a local file. */
	public ViewHolder setImageByUrl(int viewId, String pathOrUrl) {
		ImageView view = getView(viewId);
		String uri = pathOrUrl != null && pathOrUrl.startsWith("/") ? "file://" + pathOrUrl : pathOrUrl;
		ImageLoader.getInstance().displayImage(uri, view);
		return this;
	}

	public ViewHolder setImageVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
