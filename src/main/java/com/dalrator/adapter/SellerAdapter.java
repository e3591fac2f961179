/*
 * Lists purchase requests, each row showing a title, amount and unit, a city·county area, the
 * requester's avatar, a bid button label and a deadline state. Rows also show a banner image for
 * their category. Categories come from a JSON list cached in preferences under "Categories", and
 * when nothing is cached they are fetched once at construction. When the fetch arrives, the list
 * is cached, parsed and the rows are redrawn. The deadline text is worked out on each bind from
 * the end time and the current clock.
 */
package com.dalrator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.bean.AddressBean;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.bean.PurchasesBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.CountDownTimer;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SellerAdapter extends BaseAdapter {

    private Context context;
    private List<PurchasesBean> mList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private SharePreferenceUtil sp;
    private String token;
    /**
     * Starts empty, so rows show no category banner until categories are parsed from the cache or
     * the fetch.
     */
    private List<GoodsTypeBean> goodsTypeBeans = new ArrayList<GoodsTypeBean>();

    public SellerAdapter(Context context, List<PurchasesBean> list) {
        super();
        this.context = context;
        // Images are cached on disk, and an empty URI shows the default user icon.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.icon_user)
                .build();
        imageLoader = ImageLoader.getInstance();
        this.mList = list;
        sp = SharePreferenceUtil.getInstance();
        token = sp.getValue("Authorization", null);
        String SP_Categories = sp.getValue("Categories", "");
        // An empty string means nothing is cached yet, which starts the asynchronous fetch.
        // Otherwise the cached JSON is parsed at once.
        if (SP_Categories.equals("")) {
            requestCategories();
        } else {
            Gson gson = new Gson();
            // 将json解析成分类列表
            goodsTypeBeans = gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>() {
            }.getType());
        }
    }

    /**
     * Runs asynchronously, so rows drawn before the response have no banners. On failure the list
     * stays empty and no retry is made.
     */
    private void requestCategories() {
        HttpUtil.getInstance().GetRequest("https://pay.shop.example/app-web/categories", new BaseRequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("result:" + responseInfo.result);
                // Parsing reads back from preferences, so the parsed list matches what is cached.
                // Only a body that reads as a category list is saved; any other is dropped.
                if (JsonUtil.getCategories(responseInfo.result) != null) {
                    sp.setValue("Categories", responseInfo.result);
                }
                // Read back even when the new body was not saved, so an older cached list, if any,
                // is parsed again.
                String SP_Categories = sp.getValue("Categories", "");
                if (!SP_Categories.equals("")) {
                    Gson gson = new Gson();
                    // 将json解析成分类列表
                    goodsTypeBeans = gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>() {
                    }.getType());
                    // Redraws so the rows pick up the banners now that the categories are known.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
            }
        });
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends into the current list and does not redraw, so the caller must call
     * notifyDataSetChanged.
     */
    public void addList(List<PurchasesBean> mList) {
        this.mList.addAll(mList);

    }

    /**
     * Swaps the list reference only. The new rows appear after the caller triggers a redraw.
     */
    public void updatalist(List<PurchasesBean> mList) {
        this.mList = mList;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_seller, null);
            viewholder.iv_icon = (ImageView) convertView.findViewById(R.id.item_seller_iv_icon);
            viewholder.iv_usericon = (ImageView) convertView.findViewById(R.id.item_seller_iv_usericon);
            viewholder.tv_area = (TextView) convertView.findViewById(R.id.item_seller_tv_area);
            viewholder.tv_detail = (TextView) convertView.findViewById(R.id.item_seller_tv_detail);
            viewholder.tv_num = (TextView) convertView.findViewById(R.id.item_seller_tv_num);
            viewholder.btn_offer = (Button) convertView.findViewById(R.id.item_seller_btn_offer);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every bind instead of being kept in the ViewHolder, and made final so the
        // clock listener can use them.
        final TextView tv_time = (TextView) convertView.findViewById(R.id.item_seller_tv_time);
        final CountDownTimer countDownTimer = (CountDownTimer) convertView.findViewById(R.id.item_seller_CountDownTimer);
        PurchasesBean mBean = mList.get(position);
        viewholder.tv_detail.setText(mBean.getTitle());
        viewholder.tv_num.setText(mBean.getAmount() + mBean.getUnit());
        // The button label depends only on whether the principal has already placed a bid.
        if (mBean.isPrincipalHasBided()) {
            viewholder.btn_offer.setText("继续报价");
        } else {
            viewholder.btn_offer.setText("报价");
        }
        StringBuilder mAddress = new StringBuilder();
        AddressBean bean = mBean.getAddress();
        // Cleared first, so a recycled row without an area keeps none of the previous one.
        viewholder.tv_area.setText("");
        // The area is the city, then "·" and the county, each only when non-empty. For example,
        // city "X" and county "Y" give "X·Y", and a county alone gives "·Y".
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getCity())) {
                mAddress.append(bean.getCity());
            }
            if (!TextUtils.isEmpty(bean.getCounty())) {
                mAddress.append("·" + bean.getCounty());
            }
            if (!TextUtils.isEmpty(mAddress.toString())) {
                viewholder.tv_area.setText(mAddress.toString());
            }
        }
        imageLoader.displayImage(mBean.getAvatar(), viewholder.iv_usericon, options);

        // An end time that does not match this pattern throws into the catch, so that row's
        // deadline text and timer are not updated.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long timeEnd = 0, currentTime = 0;
            // A null end leaves timeEnd at 0, so timeLeft is negative and the row shows the
            // expired state.
            if (mBean.getEnd() != null) {
                timeEnd = sdf.parse(mBean.getEnd()).getTime();
            }
            if (mBean.getBegin() != null) {
                sdf.parse(mBean.getBegin()).getTime();
            }
            currentTime = System.currentTimeMillis();

            long timeLeft = timeEnd - currentTime;
            // The listener is cleared so a recycled timer cannot run the old row's end callback.
            if (timeLeft <= 0) {
                tv_time.setText("已过期");
                countDownTimer.setVisibility(View.GONE);
                countDownTimer.setClockListener(null);
            } else if (timeLeft < (1 * 24 * 3600000) && timeLeft > 0) {
                tv_time.setText("倒计时");
                countDownTimer.setVisibility(View.VISIBLE);
                countDownTimer.setEndTime(timeEnd);
                // The listener captures this bind's text view and position. When the clock ends it
                // changes the label and hides the timer.
                countDownTimer.setClockListener(new CountDownTimer.ClockListener() {
                    @Override
                    public void timeEnd() {
                        System.out.println("The clock time is ended, " + position);
                        tv_time.setText("已结束");
                        countDownTimer.setVisibility(View.GONE);
                    }

                    @Override
                    public void remainFiveMinutes() {
                        System.out.println("The clock time is remain five minutes., " + position);
                    }

                    @Override
                    public void waitForCount() {
                    }
                });
            } else {
                // Integer division rounds down, e.g. 2.5 days left shows 2 days and 1.2 days shows
                // 1 day.
                long days = timeLeft / (24 * 3600000);
                tv_time.setText("抢单剩余" + days + "天");
                countDownTimer.setVisibility(View.GONE);
                countDownTimer.setClockListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Linear match of the row's category id against every loaded category, showing the banner
        // of each match through the same image view.
        for (int i = 0; i < goodsTypeBeans.size(); i++) {
            if (goodsTypeBeans.get(i).getId() == mList.get(position).getCategoryId()) {
                String banner = goodsTypeBeans.get(i).getBanner();
                imageLoader.displayImage(banner, viewholder.iv_icon, options);
            }
        }
        return convertView;
    }

    /**
     * Caches the row views that are looked up once per inflated view. The time text and the timer
     * are looked up separately on each bind.
     */
    private class ViewHolder {
        ImageView iv_icon;
        ImageView iv_usericon;
        TextView tv_detail;
        TextView tv_area;
        TextView tv_num;
        Button btn_offer;
    }

}
