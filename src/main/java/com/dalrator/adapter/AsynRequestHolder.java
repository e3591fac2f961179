/*
 * Plain holder for the row position and view that an asynchronous score request checks again when
 * its response arrives.
 */
package com.dalrator.adapter;

import android.view.View;

/**
 * 因为在异步请求的时候view会发生复用，也可能发生顺序变化
 * new一个内部类，将请求队列对象作为key，该类作为value
 * 只需要在该类中放置当次请求需要回传的数据即可
 *
 */
public class AsynRequestHolder {
    public int position;
    public View v;
    public long rid;
    //如果需要做其他判断，可以继续添加对象
}
