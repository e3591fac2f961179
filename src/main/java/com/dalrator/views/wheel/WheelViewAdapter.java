package com.dalrator.views.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮view适配器接口
 */
public interface WheelViewAdapter {
    /**
     * 得到项目的view
     *
     * @param index the item index  需要获得view的项目的索引
     * @param convertView the root view of previously returned item （旧 view）
     * @param parent the parent view 父view
     * @return the item view 项目view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 得到项目的数量
     *
     * @return the count of wheel items，滚轮项目的数量
     */
    int getItemsCount();

    /**
     * 得到空项目view
     *
     * @param convertView the root view of previously returned item 旧的数据view
     * @param parent the parent view 父view
     * @return the empty item view 空项目view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册dataSetObserver
     *
     * @param observer 观察者
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 注销dataSetObserver
     *
     * @param observer 观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
