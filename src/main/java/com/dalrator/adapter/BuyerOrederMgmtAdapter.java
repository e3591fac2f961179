/*
 * Binds a buyer's list of OrderBean to order rows and turns each order's state string into a
 * status label plus the action buttons allowed in that state. Pay and evaluate open other
 * activities with the order parcelled under "order"; cancel, remind-delivery and confirm-receipt
 * call the server through HttpUtil. Cancel takes two steps: the row's button stores the order in
 * order_cancel and shows dialog_cancel, whose confirm listener was fixed in the constructor and
 * reads that field. Confirm-receipt first asks the server whether a payment password is set, then
 * either collects it through passWordDlg and sends it with the request, or opens the password
 * setup screen. A successful cancel or receipt changes the order's state in place and calls
 * notifyDataSetChanged so getView redraws the row.
 */
package com.dalrator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.activity.buyer.BuyerEvaluationActivity;
import com.dalrator.activity.buyer.PayorderActivity;
import com.dalrator.activity.wallet.SetPayPwdActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.OrderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.onCompletelis;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.PassWordDlg;
import com.dalrator.views.dialog.ReminderWindow;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * desc:.买家中心订单管理适配器
 */
public class BuyerOrederMgmtAdapter extends BaseAdapter {

    private Context context;
    private List<OrderBean> list;
    private DisplayImageOptions options;
    /**
     * Shared confirm dialog for receipt; its button listeners are replaced on every receipt click,
     * so confirm acts on the row clicked last.
     */
    private ReminderWindow dialog; //提示框
    private ReminderWindow dialog_cancel;
    /**
     * Written by a row's cancel button just before dialog_cancel is shown, and read by that
     * dialog's confirm listener.
     */
    private OrderBean order_cancel; //待取消的订单
    private PassWordDlg passWordDlg;

    public BuyerOrederMgmtAdapter(Context context, List<OrderBean> list) {
        super();
        this.context = context;
        this.list = list;
        // The same drawable is used for empty URI, failure and loading, so a row always shows a
        // picture while its thumbnail is missing or pending.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.orderinfo_good)
                .showImageOnFail(R.drawable.orderinfo_good)
                .showImageOnLoading(R.drawable.orderinfo_good)
                .build();
        // Gets no listeners here; they are attached in getView when a receipt button is clicked.
        dialog = new ReminderWindow(context);


        dialog_cancel = new ReminderWindow(context);
        dialog_cancel.setReminderTitle(context.getString(R.string.cancel_hint));
        dialog_cancel.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads order_cancel when clicked, not when the listener was built, so it cancels
                // whichever order last opened the dialog.
                requestCancelOrder(order_cancel);
                dialog_cancel.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_cancel.dismiss();
            }
        });

        passWordDlg = new PassWordDlg(context);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row inflates the layout and caches its views in a ViewHolder
        // stored as the tag, and a reused row gets that holder back.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_mgmt, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.item_ordermgmt_tv_title);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.item_ordermgmt_iv_icon);
            viewHolder.tv_orderid = (TextView) convertView.findViewById(R.id.item_ordermgmt_tv_orderid);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.item_ordermgmt_tv_time);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.item_ordermgmt_tv_state);
            viewHolder.btn_pay = (Button) convertView.findViewById(R.id.item_ordermgmt_btn_pay);
            viewHolder.btn_remind = (Button) convertView.findViewById(R.id.item_ordermgmt_btn_remind);
            viewHolder.btn_buyer_recive = (Button) convertView.findViewById(R.id.item_ordermgmt_btn_buyer_recive);
            viewHolder.btn_evaluation = (Button) convertView.findViewById(R.id.item_ordermgmt_btn_evaluation);
            viewHolder.btn_cancel = (Button) convertView.findViewById(R.id.item_ordermgmt_btn_cancel);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.item_ordermgmt_tv_num);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.item_ordermgmt_tv_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position goes into the button's tag and the click reads it back, so a recycled row
        // resolves to the order it currently shows.
        viewHolder.btn_pay.setTag(Integer.valueOf(position));
        viewHolder.btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();

                Intent intent = new Intent(context, PayorderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("order", list.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        viewHolder.btn_evaluation.setTag(Integer.valueOf(position));
        viewHolder.btn_evaluation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                Intent intent = new Intent(context, BuyerEvaluationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("order", list.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        OrderBean orderBean = list.get(position);
        viewHolder.tv_title.setText(orderBean.getTitle());
        // 显示图片
        if (HttpUtil.isHttp(orderBean.getBidThumbnail())) {
            ImageLoader.getInstance().displayImage(orderBean.getBidThumbnail(), viewHolder.iv_icon, options);
        }
        viewHolder.tv_orderid.setText(context.getResources().getString(R.string.order_id1,
                orderBean.getBidderNickname()));
        // The time view is written only for a non-empty create time.
        if (!TextUtils.isEmpty(orderBean.getCreateTime())) {
            viewHolder.tv_time.setText(orderBean.getCreateTime());
        }
        // Appending "" turns the numeric amount and price into the string format arguments.
        viewHolder.tv_num.setText(context.getResources().getString(R.string.num_text, orderBean.getAmount() + ""));
        viewHolder.tv_price.setText(context.getResources().getString(R.string.total_price, orderBean.getPrice() + ""));
        // Every action button is hidden first, because a recycled row may still show buttons from
        // another state; each state branch then reveals only its own.
        viewHolder.btn_pay.setVisibility(View.GONE);
        viewHolder.btn_evaluation.setVisibility(View.GONE);
        viewHolder.btn_remind.setVisibility(View.GONE);
        viewHolder.btn_buyer_recive.setVisibility(View.GONE);
        viewHolder.btn_cancel.setVisibility(View.GONE);
        // Maps state to label and buttons: for example "WAITING_PAYMENT" shows pay and cancel,
        // "WAITING_DELIVERY" shows remind, and "WAITING_CONFIRM_RECEIPT" shows receive. Any other
        // value leaves the label unset and all buttons hidden.
        String state = orderBean.getState();
        if ("WAITING_PAYMENT".equals(state)) {
            viewHolder.tv_state.setText("未付款");
            viewHolder.btn_pay.setVisibility(View.VISIBLE);
            viewHolder.btn_cancel.setVisibility(View.VISIBLE);
            viewHolder.btn_cancel.setTag(Integer.valueOf(position));
            viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    order_cancel = list.get(position);
                    dialog_cancel.show();
                }
            });
        } else if ("WAITING_DELIVERY".equals(state)) {
            viewHolder.tv_state.setText("待发货");
            viewHolder.btn_remind.setVisibility(View.VISIBLE);
            // The int is autoboxed to Integer, which the click handler casts back.
            viewHolder.btn_remind.setTag(position);
            viewHolder.btn_remind.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    OrderBean bean = list.get(position);
                    requestRemindDeliver(bean);
                }
            });
        } else if ("WAITING_CONFIRM_RECEIPT".equals(state)) {
            viewHolder.tv_state.setText("已发货");
            viewHolder.btn_buyer_recive.setVisibility(View.VISIBLE);
            viewHolder.btn_buyer_recive.setTag(Integer.valueOf(position));
            viewHolder.btn_buyer_recive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Position is final so the dialog's confirm listener, built inside this click,
                    // can still read it later.
                    final int position = (Integer) v.getTag();
                    dialog.show();
                    // Listeners are set after show, so the confirm button of the shared dialog
                    // uses this row's position.
                    dialog.setListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final OrderBean bean = list.get(position);
                            paypwd_inited(bean);
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else if ("WAITING_EVALUTION".equals(state)) {
            viewHolder.tv_state.setText("待评价");
            // The evaluation listener was attached for every row above; only this state makes the
            // button visible.
            viewHolder.btn_evaluation.setVisibility(View.VISIBLE);
        } else if ("FINISHED".equals(state)) {
            viewHolder.tv_state.setText("交易完成");
        } else if ("CLOSED_OWN".equals(state)) {
            viewHolder.tv_state.setText("交易取消");
        } else if ("CLOSED_UNPAID".equals(state)) {
            // Both closed states share the same cancelled label.
            viewHolder.tv_state.setText("交易取消");
        }
        return convertView;
    }

    /**
     * Confirm-receipt entry point: a GET asks whether a payment password exists. If the boolean
     * "inited" in the JSON is true, the password dialog collects the password and hands it to
     * requestConfirmReceive. Otherwise SetPayPwdActivity opens, the order is left unconfirmed, and
     * the user has to press receive again later.
     */
    private void paypwd_inited(final OrderBean bean) {
        String url = "https://pay.example/biniu-web/wallet/payPassword/inited";
        HttpUtil.getInstance().GetRequest(url, new BaseRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                boolean isPaypwd = JsonUtil.getJsonBoolean("inited", result);
                if (isPaypwd) {
                    passWordDlg.showPassWordDlg(new onCompletelis() {
                        @Override
                        public boolean onComplete(String pwd) {
                            requestConfirmReceive(bean, pwd);
                            return false;
                        }
                    });
                } else {
                    Intent intent = new Intent(context, SetPayPwdActivity.class);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure is left to BaseRequestCallBack's handling; the order state is untouched.
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * desc: 确认收货
     *
     * @param order 订单
     * @param pwd   支付密码
     */
    private void requestConfirmReceive(final OrderBean order, String pwd) {
        String confirmReceipt_order_url = "https://pay.example/biniu-web/orders/#/confirmReceipt";
        String url = HttpUtil.getURL(confirmReceipt_order_url, order.getOrderId() + "", null);
        HttpUtil httpUtil = HttpUtil.getInstance();
        RequestParams mParams = httpUtil.getParams();
        // The payment password travels as the "Payment-Credentials" header on the params taken
        // from the shared HttpUtil instance, not in the URL.
        mParams.setHeader("Payment-Credentials", pwd);
        httpUtil.GetRequestJson(url, mParams, new BaseRequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The order is found with List.indexOf (OrderBean equality) and replaced in place
                // after its state becomes "WAITING_EVALUTION", so the redraw shows the evaluate
                // button in place of receive.
                int index = list.indexOf(order);
                order.setState("WAITING_EVALUTION");
                list.set(index, order);
                notifyDataSetChanged();
                ToastUtil.showToast(context, context.getString(R.string.receive_success));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * Sends a remind-delivery GET for the order id. It changes no local state and only shows a
     * success toast through the application context.
     */
    private void requestRemindDeliver(final OrderBean bean) {
        String remindDelivery_url = "https://pay.example/biniu-web/orders/#/remind/delivery";
        String url = HttpUtil.getURL(remindDelivery_url, bean.getOrderId() + "", null);
        HttpUtil.getInstance().GetRequest(url, new BaseRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                ToastUtil.showToast(BaseApp.getAppContext(), "提醒发货成功");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * Cancels the order on the server. On success it shows a toast, sets the state to "CLOSED_OWN"
     * so the row redraws with the cancelled label and no buttons, and refreshes the list. On
     * failure it only shows the cancel-failure toast, without delegating to the base callback.
     */
    private void requestCancelOrder(final OrderBean order) {
        String cancel_order_url = "https://pay.example/biniu-web/orders/#/cancel";
        String url = HttpUtil.getURL(cancel_order_url, order.getOrderId() + "", null);
        HttpUtil.getInstance().GetRequest(url, new BaseRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                ToastUtil.showToast(context, context.getString(R.string.cancel_success));
                int index = list.indexOf(order);
                order.setState("CLOSED_OWN");
                list.set(index, order);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast(context, context.getString(R.string.cancel_failure));
            }
        });
    }

    /**
     * Holds one inflated row's views so getView finds them once per row rather than on every bind.
     */
    private class ViewHolder {
        TextView tv_title; //产品描述标题
        ImageView iv_icon; //产品图标
        TextView tv_orderid;
        TextView tv_time; //订单生成时间
        TextView tv_state; //订单状态
        Button btn_pay; //付款
        Button btn_remind; //提醒发货
        Button btn_buyer_recive; //买家收货
        Button btn_cancel; //取消
        Button btn_evaluation;  //评价
        TextView tv_num; //购买数量
        TextView tv_price; //总价

    }

}
