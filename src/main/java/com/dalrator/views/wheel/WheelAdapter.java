package com.dalrator.views.wheel;

/**
 * 滚轮适配器 Interface
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 获得项目
     * @param index the item index ，项目索引
     * @return the wheel item text ，滚轮项目文本
     */
    public String getItem(int index);

    /**
     * Returns maximum length of runes in item.返回项目的长度的最大值
     * For alphabet languages (English) it is just sting length.
     * For ideographic languages (Japanese, Chinese) it is char sequense length.
     *
     * @return the maximum length of item 项目的最大长度
     */
    public int getMaximumLength();
}
