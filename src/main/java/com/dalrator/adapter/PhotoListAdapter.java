/*
 * Backs a photo-picker grid in which position 0 is a camera button and every later position loads
 * the image path at that index. Tapping a photo's select area toggles it in the base class's
 * mSelectedImage set and updates the check icon and tint. It also posts an
 * EventCustomphotoAilumActivity on the default EventBus, so the album screen can follow each add
 * or remove. The limit on selections is checked only when adding.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.utils.ToastUtil;
import com.dalrator.utils.baseadapterhelper.CommonAdapter;
import com.dalrator.utils.baseadapterhelper.ViewHolder;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.EventCustomphotoAilumActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends CommonAdapter<String>

{
	private ArrayList<String> selectImgList;
	private int can_select_count;
	private int select_size;
	private boolean isSimpleSelect;
	private int pic_select_count;

	public PhotoListAdapter(Context context, List<String> mDatas,
			int itemLayoutId, int can_select_count, int select_size,
			ArrayList<String> selectImgList, boolean isSimpleSelect,
			int pic_select_count) {

		super(context, mDatas, itemLayoutId ,selectImgList);
		// Photos already chosen raise the limit by their count: with 3 already chosen and 5
		// allowed, the limit is 8.
		if (selectImgList != null && selectImgList.size() > 0) {
			this.can_select_count = selectImgList.size() + can_select_count;
		} else {
			this.can_select_count = can_select_count;
		}
		this.selectImgList = selectImgList;
		this.select_size = select_size;
		this.isSimpleSelect = isSimpleSelect;
		this.pic_select_count = pic_select_count;
	}

	@Override
	public void convert(final ViewHolder helper, String item, final int position) {
		// 设置图片
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);
		LinearLayout ll_item_select = helper.getView(R.id.ll_item_select);
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.bitmap_default);
		if (position == 0) {
			helper.setImageResource(R.id.id_item_image,
					R.drawable.btn_camare_selector);
			// The camera cell never shows the select icon, in either mode.
			setImageCanVisable(isSimpleSelect, false, helper);
		} else {
			// 设置选择框
			helper.setImageResource(R.id.id_item_select,
					R.drawable.picture_unselected);
			setImageCanVisable(isSimpleSelect, true, helper);
			// 加载图片
			helper.setImageByUrl(R.id.id_item_image, mDatas.get(position));

			// 设置的时候判断以下是否存在，不然导出后两个不一样
			if (mSelectedImage != null && mSelectedImage.size() != 0) {
				if (mSelectedImage.contains(mDatas
							.get(position))) {
					mSelect.setImageResource(R.drawable.picture_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				} else {
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				}
			}

		}

		ll_item_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已经选择过该图片
				if (mSelectedImage.contains(mDatas
						.get(position))) {
					mSelectedImage
							.remove(mDatas.get(position));
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
					// 通知ShowCustomPhotoAilumActivity界面
					EventCustomphotoAilumActivity event = new EventCustomphotoAilumActivity();
					event.setAddPic(false);
					event.setPicPath(mDatas.get(position));
					EventBus.getDefault().post(event);
					pic_select_count--;
				}
				// 未选择该图片
				else {
					// Adding is refused once the set holds the limit: with a limit of 8, a ninth
					// pick shows the toast and changes nothing.
					if (mSelectedImage.size() > (can_select_count - 1)) {
						ToastUtil.showToast("当前已选择" + select_size
								+ "张照片,已达到最大上限!");
						return;
					}
					// pic_select_count rises and falls with each add and remove made in this grid.
					pic_select_count++;
					mSelectedImage.add(mDatas.get(position));
					mSelect.setImageResource(R.drawable.picture_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
					// 通知ShowCustomPhotoAilumActivity界面
					EventCustomphotoAilumActivity event = new EventCustomphotoAilumActivity();
					event.setAddPic(true);
					event.setPicPath(mDatas.get(position));
					EventBus.getDefault().post(event);
				}

			}
		});

	}

	public ArrayList<String> getselectImgList() {
		return selectImgList;
	}

	/**
	 * In single-select mode the select icon is always hidden; otherwise isDisplay decides whether
	 * it shows.
	 */
	private void setImageCanVisable(boolean isSimpleSelect, boolean isDisplay,
			ViewHolder helper) {
		if (!isSimpleSelect) {
			helper.setImageVisible(R.id.id_item_select, isDisplay);
		} else {
			helper.setImageVisible(R.id.id_item_select, false);
		}
	}
}
