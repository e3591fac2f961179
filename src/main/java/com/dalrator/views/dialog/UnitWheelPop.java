/*
 * A bottom popup holding a wheel picker over a list of strings. OK reads the wheel's current
 * index, looks up that string in the list, passes it to the listener and closes the popup; cancel
 * only closes it. The field list and the adapter's list are the same list, and setList replaces
 * both and moves the wheel back to the middle. The constructor builds everything once, and showPop
 * anchors the popup to the bottom of the parent view.
 */
package com.dalrator.views.dialog;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrator.utils.CommonUtil;
import com.dalrator.views.wheel.AbstractWheelAdapter;
import com.dalrator.views.wheel.OnWheelScrollListener;
import com.dalrator.views.wheel.WheelView;
import com.bdcluster.biniu.buyer.R;

import java.util.List;

public class UnitWheelPop {
    private Context context;
    private View mParent;
    private WheelView wheel;
    private TextView tv_ok,tv_cancel;
    private PopupWindow mPop;
    private List<String> mList;
    private UnitAdapter adapter;
    /**
     * Holds the last confirmed choice; it is null until OK is pressed.
     */
    String unit;

    public UnitWheelPop(Context context, View view,
                        final OnCompleteListener onCompleteListener, List<String> list) {
        this.context = context;
        this.mParent = view;
        this.mList = list;
        initView(onCompleteListener);
    }

    /**
     * 初始化pop
     */
    private void initView(final OnCompleteListener onCompleteListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.wheelview_unit, null);
        wheel = (WheelView) view.findViewById(R.id.wheel);
        tv_cancel = (TextView) view.findViewById(R.id.area_wheel_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        tv_ok = (TextView) view.findViewById(R.id.area_wheel_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel's current index must be a valid position in mList, because get would
                // throw on an empty list.
                unit = mList.get(wheel.getCurrentItem());
                if(onCompleteListener != null){
                    onCompleteListener.onComplete(unit);
                }
                mPop.dismiss();
            }
        });

        adapter = new UnitAdapter(mList);

        wheel.setViewAdapter(adapter,"unit");
        // The wheel starts at the middle item: 5 items gives index 2, and 4 items also gives index
        // 2.
        wheel.setCurrentItem(mList.size()/2);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
        // Full width, with the height converted from 250 dp to pixels.
        mPop = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context,250));
        mPop.setContentView(view);
        // A background drawable together with outside-touchable and focusable lets outside touches
        // and the back key close the popup.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        view.requestFocus();
    }

    /**
     * An inner class, so it can use the outer context to inflate row views.
     */
    class UnitAdapter extends AbstractWheelAdapter {
        private List<String> list;
        public UnitAdapter(List<String> list){
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        public void updatalist(List<String> list) {
            this.list = list;
        }
        public List<String> getUnitList(){
            return list;
        }

        /**
         * Rows are recycled: the TextView is stored as the view's tag so it is looked up only once
         * per inflated row.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv_detail;
            if(convertView == null ){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_province_detail, null);
                tv_detail = (TextView) convertView.findViewById(R.id.province_detail);
                convertView.setTag(tv_detail);
            }else{
                tv_detail = (TextView) convertView.getTag();
            }
            tv_detail.setText(list.get(index));
            return convertView;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // Returns null, so this adapter supplies no view for empty slots.
            return null;
        }

        /**
         * Observers are neither stored nor notified here.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }

    /**
     * The list is replaced before the change event is sent, and the wheel is then moved back to
     * the middle of the new list.
     */
    public void setList(List<String> mList){
        this.mList = mList;
        adapter.updatalist(mList);
        adapter.notifyDataChangedEvent();
        wheel.setCurrentItem(mList.size()/2);
    }

    /**
     * 显示pop
     */
    public void showPop(){
        mPop.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 隐藏pop
     */
    public void dismissPop(){
        mPop.dismiss();
    }

    public interface OnCompleteListener{
        void onComplete(String s);
    }
}
