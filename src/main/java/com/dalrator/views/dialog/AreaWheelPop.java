/*
 * Shows a bottom popup with three linked wheels for picking a province, a city and a district, and
 * reports the picked names when OK is tapped. Construction loads the region tree from a JSON file
 * through getCityList, fills the province wheel, and starts each level on its middle entry. Scroll
 * listeners keep the wheels linked: a finished province scroll rebuilds the city and district
 * wheels, and a finished city scroll rebuilds the district wheel. The names in pro, city and area
 * are state shared by every listener, and the OK button hands them to OnCompleteListener.
 */
package com.dalrator.views.dialog;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrator.base.BaseConst;
import com.dalrator.bean.AddressListBean;
import com.dalrator.bean.CityAddressBean;
import com.dalrator.impl.OnCompleteListener;
import com.dalrator.utils.CommonUtil;
import com.dalrator.utils.FileSUtil;
import com.dalrator.views.wheel.AbstractWheelAdapter;
import com.dalrator.views.wheel.OnWheelScrollListener;
import com.dalrator.views.wheel.WheelView;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择Pop
 */
public class AreaWheelPop {

    private Context context;
    private View mParent;
    private PopupWindow mPop;
    private WheelView wheelPro, wheelCity, wheelArea;
    private TextView tv_cancel, tv_ok;
    private AddressListBean addressBean;
    /**
     * proList holds the whole tree, while cityList and areaList hold the downstream lists of the
     * current province and city. The scroll handlers index into them by wheel position.
     */
    private List<CityAddressBean> proList;
    private List<CityAddressBean> cityList;
    private List<CityAddressBean> areaList;
    private AreaAdapter cityAdapter;
    private AreaAdapter areaAdapter;
    /**
     * The names now selected on each wheel. pro stays null until a province has been set, and the
     * OK handler checks for that.
     */
    String pro, city, area;

    public AreaWheelPop(Context context, View mParent, final OnCompleteListener onCompleteListener) {
        this.context = context;
        this.mParent = mParent;
        initView(onCompleteListener);
    }

    private void initView(final OnCompleteListener onCompleteListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.wheelview_area, null);
        wheelPro = (WheelView) view.findViewById(R.id.area_wheel_pro);
        // The wheel ids do not follow the field names: area_wheel_area is the city wheel and
        // area_wheel_area2 is the district wheel.
        wheelCity = (WheelView) view.findViewById(R.id.area_wheel_area);
        wheelArea = (WheelView) view.findViewById(R.id.area_wheel_area2);
        tv_cancel = (TextView) view.findViewById(R.id.area_wheel_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        tv_ok = (TextView) view.findViewById(R.id.area_wheel_ok);
        tv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener, or with no province loaded, OK only closes the popup.
                if (onCompleteListener != null && pro != null) {
                    onCompleteListener.OnCompleteListener(pro, city, area);
                }
                mPop.dismiss();
            }
        });

        // Must run first: proList is filled from the JSON file here, and every step below indexes
        // into it. Without the file the wheels stay empty and OK picks nothing.
        getCityList();
        // 设置省
        wheelPro.setViewAdapter(new AreaAdapter(proList), "province");
        // Each level starts at index size / 2, so with 5 provinces the wheel opens on index 2, and
        // with 4 cities it also opens on index 2. The chosen province and city must each have a
        // non-empty downstream list, because their middle entry is read directly.
        if (proList.size() > 0) {
            // 设置默认省
            wheelPro.setCurrentItem(proList.size() / 2);
            pro = proList.get(proList.size() / 2).getName();
            // 设置城市
            cityList = proList.get(proList.size() / 2).getDownstream();
            cityAdapter = new AreaAdapter(cityList);
            wheelCity.setViewAdapter(cityAdapter, null);
            wheelCity.setCurrentItem(cityAdapter.getItemsCount() / 2);
            city = cityAdapter.getAreaList().get(cityAdapter.getItemsCount() / 2).getName();

            // 设置区域
            areaList = cityList.get(cityAdapter.getItemsCount() / 2).getDownstream();
            areaAdapter = new AreaAdapter(areaList);
            wheelArea.setViewAdapter(areaAdapter, "province");
            wheelArea.setCurrentItem(areaList.size() / 2);
            area = areaAdapter.getAreaList().get(areaAdapter.getItemsCount() / 2).getName();
        }

        // wheelPro设置滚动事件
        wheelPro.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // 设置城市
                cityList = proList.get(wheelPro.getCurrentItem()).getDownstream();
                cityAdapter = new AreaAdapter(cityList);
                wheelCity.setViewAdapter(cityAdapter, null);
                wheelCity.setCurrentItem(cityAdapter.getItemsCount() / 2);
                pro = proList.get(wheelPro.getCurrentItem()).getName();
                city = cityList.get(cityList.size() / 2).getName();
                // 设置区域
                areaList = cityList.get(cityList.size() / 2).getDownstream();
                areaAdapter = new AreaAdapter(areaList);
                wheelArea.setViewAdapter(areaAdapter, null);
                wheelArea.setCurrentItem(areaList.size() / 2);
                area = areaList.get(areaList.size() / 2).getName();
            }
        });

        // wheelCity设置滚动事件
        wheelCity.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only the district level is rebuilt here. pro is left as it is because the
                // province wheel did not move.
                areaList = cityList.get(wheelCity.getCurrentItem()).getDownstream();
                areaAdapter = new AreaAdapter(areaList);
                wheelArea.setViewAdapter(areaAdapter, null);
                wheelArea.setCurrentItem(areaList.size() / 2);
                area = areaList.get(areaList.size() / 2).getName();

                city = cityList.get(wheelCity.getCurrentItem()).getName();

            }
        });

        // wheelArea设置滚动事件
        wheelArea.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // This is the lowest level, so only the area name changes.
                area = areaList.get(wheelArea.getCurrentItem()).getName();
            }
        });

        // Full width. The height of 350dp is converted to pixels for this device.
        mPop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 350));
        mPop.setContentView(view);
        // The background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key close it.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        view.requestFocus();
    }

    /** 显示pop */
    public void showPop() {
        // Anchored to the bottom of mParent's window with no offset. The wheels and the pro, city
        // and area fields persist between shows, so reopening shows the last selection.
        mPop.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);

    }

    /** 隐藏pop */
    public void dismissPop() {
        mPop.dismiss();
    }

    /**
     * Reads citylist.json from BaseConst.BeeNiuCITY_PATH and parses it with Gson. On
     * FileNotFoundException it prints the stack trace and proList is empty.
     */
    public void getCityList() {
        // The file name is appended straight to the BaseConst path, so that constant must end with
        // a path separator.
        File file = new File(BaseConst.BeeNiuCITY_PATH + "citylist.json");
        try {
            String citylist = FileSUtil.getString(new FileInputStream(file));
            Gson gson = new Gson();
            addressBean = gson.fromJson(citylist, AddressListBean.class);
            // getDistrict gives the provinces. Each province's getDownstream gives its cities, and
            // each city's getDownstream gives its districts.
            proList = addressBean.getDistrict();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            proList = new ArrayList<CityAddressBean>();
        }
    }

    /**
     * Wheel adapter over one level of the region tree. It shows each entry's name in a recycled
     * row.
     */
    class AreaAdapter extends AbstractWheelAdapter {

        private List<CityAddressBean> areaList;

        public AreaAdapter(List<CityAddressBean> areaList) {
            this.areaList = areaList;
        }

        @Override
        public int getItemsCount() {
            return areaList.size();
        }

        /**
         * Swaps the list without notifying anyone; the scroll handlers build a new adapter instead
         * of calling this.
         */
        public void updatalist(List<CityAddressBean> areaList) {
            this.areaList = areaList;
        }

        public List<CityAddressBean> getAreaList() {
            return areaList;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView province_detail;
            // The row's TextView is stored as the view tag, so a recycled row skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_province_detail, null);
                province_detail = (TextView) convertView.findViewById(R.id.province_detail);
                convertView.setTag(province_detail);
            } else {
                province_detail = (TextView) convertView.getTag();
            }
            province_detail.setText(areaList.get(index).getName());
            if (index == 0) {
                Log.e("name", areaList.get(index).getName());
            }
            return convertView;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // No placeholder view is supplied for empty slots.
            return null;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

    }
}
