/*
 * Shows a paged list of sold products fetched as JSON, with pull-to-refresh, load-more, a name
 * filter and a date-range filter. requestData builds the page, size and optional recent query. Its
 * callback either replaces rows (refresh) or appends them (load more) in productBeans, the list
 * the adapter shows. tmplist keeps every loaded row, so filterSearch can narrow and restore the
 * view without a request. myPage, totalPages and totalRecords come from each response and decide
 * whether load-more stays on and when the empty view appears.
 */
package com.dalrator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.activity.order.OrderInfoActivity;
import com.dalrator.adapter.ProductMgmtAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.OrderBean;
import com.dalrator.bean.ProductBean;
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

public class ProductSelledFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Request kinds passed to requestData: UpData replaces the shown rows from page 1, and AddData
     * appends the next page.
     */
    private static final int UpData = 0;
    private static final int AddData = 1;
    private RelativeLayout rl_nodata;
    private XListView mListView;
    /**
     * Rows the adapter displays; after a name search this is a subset of tmplist.
     */
    private List<ProductBean> productBeans = new ArrayList<>();
    /**
     * Every row loaded since the last refresh, used as the source that filterSearch reads from.
     */
    private List<ProductBean> tmplist = new ArrayList<>();

    private int position_delete;

    private ProductMgmtAdapter adapter;

    private long totalPages;
    private long totalRecords;
    private static final int pageSize = 10;
    /**
     * Last page successfully loaded; it stays 0 until the first refresh succeeds.
     */
    private int myPage;
    private LinearLayout ll_refresh;
    private TextView tv_nodata, tv_no_data_hint, tv_nonet;
    private NormalDialog dialog;
    /**
     * Date window sent as the recent query parameter; ALL sends none.
     */
    private BaseConst.DateRange range = BaseConst.DateRange.ALL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rl_offer = (RelativeLayout) inflater.inflate(R.layout.fragment_offer, null);
        dialog = new NormalDialog(getActivity());
        mListView = (XListView) rl_offer.findViewById(R.id.offer_listview);
        rl_nodata = (RelativeLayout) rl_offer.findViewById(R.id.layout_no_data);
        ll_refresh = (LinearLayout) rl_offer.findViewById(R.id.refresh);
        tv_nodata = (TextView) rl_offer.findViewById(R.id.tv_nodata);
        tv_no_data_hint = (TextView) rl_offer.findViewById(R.id.tv_no_data_hint);
        tv_nonet = (TextView) rl_offer.findViewById(R.id.tv_nonet);
        ll_refresh.setOnClickListener(this);
        initView();
        return rl_offer;
    }

    private void initView() {
        adapter = new ProductMgmtAdapter(productBeans, getActivity());
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);
        // Before any response myPage and totalPages are both 0, so load-more starts disabled.
        mListView.setPullLoadEnable(hasMore());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position runs one ahead of the list index, so position 1 reads element
                // 0.
                ProductBean item = productBeans.get(position - 1);
                long orderId = item.getOrderId();
                Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                OrderBean order = new OrderBean();
                order.setOrderId(orderId);
                // The order carries only its id and a FINISHED state, and the order screen
                // receives it as the parcelable extra "order".
                order.setState("FINISHED");
                Bundle bundle = new Bundle();
                bundle.putParcelable("order", order);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        requestData(1, pageSize, UpData);
    }

    private boolean hasMore() {
        // True while the last loaded page differs from the server's page count; for example,
        // myPage 1 of totalPages 3 keeps load-more on, and myPage 3 of 3 turns it off.
        return myPage != totalPages;
    }

    private void requestData(int page, int size, final int type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("size", size + "");
        if (range != BaseConst.DateRange.ALL) {
            // The range goes in by its string form, only when a window other than ALL is chosen.
            map.put("recent", range + "");
        }
        dialog.showLoadingdlg("");
        HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.store.example/biniu-web/products/saled/list", null, map), new BaseRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Stops both pull indicators first, whichever kind of request this was.
                onLoad();
                dialog.dismissLoadingdlg();
                String result = response.result;
                LogUtils.e("productlist", result);
                List<ProductBean> list_product = JsonUtil.getJsonList(result, "records", ProductBean.class);
                if (list_product != null && list_product.size() > 0) {
                    for (int j = 0; j < list_product.size(); j++) {
                        ProductBean bean = list_product.get(j);
                        // Copies the server id into productId on each parsed row before it is
                        // shown.
                        bean.setProductId(bean.getId());
                        list_product.set(j, bean);
                    }
                    if (type == UpData) {
                        myPage = 1;// 如果是刷新的话，给myPage一个赋值，因为是刷新数据，不是加载更多
                        productBeans.clear();
                        productBeans.addAll(list_product);
                        // A refresh empties the snapshot so the addAll below rebuilds it from page
                        // 1 alone.
                        tmplist.clear();
                    } else {
                        productBeans.addAll(list_product);
                    }
                    // The new rows are added to the snapshot, so rows a name filter hides stay in
                    // it.
                    tmplist.addAll(list_product);
                    adapter.notifyDataSetChanged();
                } else {
                    mListView.setPullLoadEnable(false);
                }

                // Page counts are reread on every success, so hasMore reflects the latest server
                // totals.
                totalPages = JsonUtil.getJsonLong("totalPages", result);
                totalRecords = JsonUtil.getJsonLong("totalRecords", result);
                mListView.setPullLoadEnable(hasMore());

                // With no records on the server, both lists are emptied and the empty view
                // replaces the list.
                if (totalRecords == 0) {
                    productBeans.clear();
                    tmplist.clear();
                    adapter.notifyDataSetChanged();
                    rl_nodata.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    tv_nonet.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);

                } else {
                    rl_nodata.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                super.onFailure(exception, message);
                dialog.dismissLoadingdlg();
                // Undoes the increment onLoadMore made before requesting; for example, a failed
                // request for page 3 leaves myPage at 2, so the next pull asks for page 3 again.
                if (type == AddData) {
                    myPage--;// 加载更多失败，页码回退
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
                LogUtils.e("productlist", "failure: " + message.toString());

                // The empty view appears only when nothing has been loaded yet; otherwise the rows
                // already shown stay visible.
                if (productBeans == null || productBeans.size() <= 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    // True when the failure message is a tail of the fixed no-connection text,
                    // such as that whole text; then the empty view switches to its no-network
                    // label.
                    if ("没有网络连接".endsWith(message)) {
                        tv_nonet.setVisibility(View.VISIBLE);
                        tv_no_data_hint.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    public void filterSearch(String str) {
        // Case-sensitive substring match on the name over the full snapshot rather than the
        // current view, so changing the query still sees every loaded row.
        if (!TextUtils.isEmpty(str)) {
            List<ProductBean> tmp = new ArrayList<>();
            for (ProductBean productBean : tmplist) {
                if (productBean.getName().indexOf(str) > -1) {
                    tmp.add(productBean);
                }
            }
            productBeans.clear();
            productBeans.addAll(tmp);
            adapter.notifyDataSetChanged();
        } else {
            productBeans.clear();
            productBeans.addAll(tmplist);
            adapter.notifyDataSetChanged();
        }
    }

    public void filterRange(BaseConst.DateRange dateRange) {
        // Only a changed range triggers a refresh from page 1.
        if (range != dateRange) {
            range = dateRange;
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        requestData(1, pageSize, UpData);
    }

    public void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Sets the refresh time the list shows for the last update.
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so it already names the page being asked for.
        myPage++;
        if (myPage <= totalPages) {
            requestData(myPage, pageSize, AddData);
        } else {
            ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
            mListView.stopLoadMore();
            mListView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry control in the empty view reloads page 1 as a refresh.
            case R.id.refresh:
                requestData(1, pageSize, UpData);
                break;
        }

    }

}
