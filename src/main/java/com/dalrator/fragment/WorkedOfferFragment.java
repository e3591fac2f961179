/*
 * Shows the user's finished bids as a paged list with pull-to-refresh and load-more, and opens the
 * picked-order screen for a tapped bid. bidHistory requests one page limited to the FINISHED
 * state. Its callback hands the parsed rows to the adapter, replacing them on refresh (UpData) or
 * appending them on load more (AddData). myPage, totalPages and totalRecords come from each
 * response and decide whether load-more stays on and when the empty view replaces the list. On
 * failure, myPage is restored and the no-network label is shown when needed.
 */
package com.dalrator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.activity.seller.PickedOrderActivity;
import com.dalrator.adapter.MyOfferAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.MyOfferBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkedOfferFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
    private XListView mListView;
    private RelativeLayout rl_nodata;
    private MyOfferAdapter adapter;
    /**
     * Holds the rows of the latest parsed response; the success callback reassigns it, and the
     * failure path checks it to decide whether to show the empty view.
     */
    private List<MyOfferBean> list_offer = new ArrayList<MyOfferBean>();

    private NormalDialog dialog;
    private long totalPages;
    private long totalRecords;
    private static final int UpData = 0;
    private static final int AddData = 1;
    private static final int pageSize = 10;
    /**
     * Last page loaded; it stays 0 until the first refresh succeeds.
     */
    private int myPage;

    private LinearLayout ll_refresh;
    private TextView tv_no_data_hint, tv_nodata, tv_nonet;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rl_offer = (RelativeLayout) inflater.inflate(R.layout.fragment_offer, null);
        mListView = (XListView) rl_offer.findViewById(R.id.offer_listview);
        rl_nodata = (RelativeLayout) rl_offer.findViewById(R.id.layout_no_data);
        ll_refresh = (LinearLayout) rl_offer.findViewById(R.id.refresh);
        tv_no_data_hint = (TextView) rl_offer.findViewById(R.id.tv_no_data_hint);
        tv_nodata = (TextView) rl_offer.findViewById(R.id.tv_nodata);
        tv_nonet = (TextView) rl_offer.findViewById(R.id.tv_nonet);
        ll_refresh.setOnClickListener(this);
        dialog = new NormalDialog(getActivity());
        initView();
        return rl_offer;
    }

    private void initView() {
        adapter = new MyOfferAdapter(getActivity(), 0, list_offer);
        mListView.setAdapter(adapter);
        // Load-more starts disabled because myPage and totalPages are both still 0 here.
        mListView.setPullLoadEnable(hasMore());
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new ListViewOnItemClick());
        bidHistory(1, pageSize, UpData);
    }

    private boolean hasMore() {
        // True while the last loaded page differs from the server's page count; for example, page
        // 2 of 4 keeps load-more on, and page 4 of 4 turns it off.
        return myPage != totalPages;
    }

    public void bidHistory(int page, int size, final int tag) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("size", size + "");
        // Only finished bids are requested, by the string form of the FINISHED state.
        map.put("state", MyOfferBean.offerState.FINISHED + "");
        HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.store.example/biniu-web/bids/mine", null, map), new BaseRequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog appears when the request starts rather than when the callback
                // is built.
                dialog.showLoadingdlg("正在加载数据");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                dialog.dismissLoadingdlg();
                onLoad();
                String result = response.result;
                LogUtils.e("WorkedOffer", result);
                list_offer = JsonUtil.getJsonList(result, "records", MyOfferBean.class);
                if (list_offer != null && list_offer.size() > 0) {
                    for (int j = 0; j < list_offer.size(); j++) {
                        MyOfferBean bean = list_offer.get(j);
                        // Copies the server id into the offer id, which a tap later sends as
                        // bidId.
                        bean.setOfferid(bean.getId());
                        list_offer.set(j, bean);
                    }
                    if (tag == UpData) {
                        myPage = 1;// 如果是刷新的话，给myPage一个赋值，因为是刷新数据，不是加载更多
                        // updata replaces the adapter rows for a refresh, and addList appends them
                        // for load more.
                        adapter.updata(list_offer);
                    } else {
                        adapter.addList(list_offer);
                    }

                    adapter.notifyDataSetChanged();
                }
                totalPages = JsonUtil.getJsonLong("totalPages", result);
                totalRecords = JsonUtil.getJsonLong("totalRecords", result);
                mListView.setPullLoadEnable(hasMore());
                // With no records, the empty view replaces the list with its no-data labels, and
                // the retry control is made invisible.
                if (totalRecords == 0) {
                    adapter.updata(list_offer);
                    adapter.notifyDataSetChanged();
                    rl_nodata.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    tv_nonet.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_no_data_hint.setVisibility(View.VISIBLE);
                    ll_refresh.setVisibility(View.INVISIBLE);
                } else {
                    rl_nodata.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                super.onFailure(exception, message);
                // onLoadMore already advanced myPage, so a failed load-more steps it back.
                if (tag == AddData) {
                    myPage--;
                }
                // Both pull indicators stop on failure too, so the list does not stay in a loading
                // state.
                onLoad();
                if (dialog != null) {
                    dialog.dismissLoadingdlg();
                }
                int code = exception.getExceptionCode();
                LogUtils.e("WorkedOffer", "failure: " + message.toString() + " code; " + code);
                if (list_offer == null || list_offer.size() <= 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    // True when the failure message is a tail of the fixed no-connection text;
                    // then the no-network label and the retry control show instead of the no-data
                    // labels.
                    if ("没有网络连接".endsWith(message)) {
                        tv_nonet.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                        tv_no_data_hint.setVisibility(View.INVISIBLE);
                        ll_refresh.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        bidHistory(1, pageSize, UpData);
    }

    public void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so the page asked for is myPage itself. A failure
        // steps it back.
        myPage++;
        // If the advanced page is still within totalPages it is fetched; otherwise a toast reports
        // there is no more and load-more is switched off.
        if (myPage <= totalPages) {
            bidHistory(myPage, pageSize, AddData);
        } else {
            ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
            mListView.stopLoadMore();
            mListView.setPullLoadEnable(false);
        }
    }

    class ListViewOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), PickedOrderActivity.class);
            // The click position runs one ahead of the adapter index, so position 1 reads item 0.
            MyOfferBean offer = (MyOfferBean) adapter.getItem(position - 1);
            intent.putExtra("bidId", offer.getOfferid());// 报价id
            startActivity(intent);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                // The retry control reloads page 1 as a refresh.
                bidHistory(1, pageSize, UpData);
                break;
        }

    }

}
