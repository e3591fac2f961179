package com.dalrator.views.wheel;

/**
 * 滚轮点击监听器
 */
public interface OnWheelClickedListener {
	/**
	 * 在滚轮个项目点击器
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	public void onItemClicked(WheelView wheel, int itemIndex);
}
