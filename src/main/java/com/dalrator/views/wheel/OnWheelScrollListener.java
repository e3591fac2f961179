package com.dalrator.views.wheel;

/**
 * 滚轮滚动监听器接口。
 */
public interface OnWheelScrollListener {
    /**
     * 在滚轮开始滚动。
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 在滚轮结束滚动
     */
    void onScrollingFinished(WheelView wheel);
}
