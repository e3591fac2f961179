package com.dalrator.views.wheel;

/**
 * 滚轮更改监听器
 */
public interface OnWheelChangedListener {
	/**
     * 在滚轮改变的事件
     *
	 * @param wheel the wheel view whose state has changed
     * @param oldValue 上一个状态 
     * @param newValue 新的状态
	 */
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
