/*
 * Shows the user's receiving addresses as list rows, each with a radio button that makes that
 * address the default and an edit button that opens EditAddressActivity with the address fields as
 * extras. The caller passes two index-aligned lists: the addresses and a matching list of selected
 * flags. Picking a row sends a request, built from the row's id, to one of two endpoints chosen by
 * the stored user type. On success, the chosen address is marked default in both lists and saved
 * through saveReceiving, and the list is redrawn. The static saveReceiving and clearReceiving
 * write and remove the same set of preference keys.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrator.activity.account.EditAddressActivity;
import com.dalrator.bean.AddressBeanNew;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.AutoFitTextView;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class ReceiptAddressAdapter extends BaseAdapter {
    private List<AddressBeanNew> list;
    private Context context;
    /**
     * Parallel to list: entry i is true when address i is the default, and onSuccess rebuilds it
     * so exactly one entry is true.
     */
    private List<Boolean> isSelected;
    /**
     * Chosen once in the constructor, so a later change of the stored user type is not seen by
     * this adapter.
     */
    private String url_set_default;

    public ReceiptAddressAdapter(List<AddressBeanNew> list, Context context, List<Boolean> isSelected) {
        this.list = list;
        this.context = context;
        this.isSelected = isSelected;
        // A missing user_type reads as 1, so a user with no stored type gets the addresses
        // endpoint.
        if (SharePreferenceUtil.getInstance().getValue("user_type", 1) == 1) {
            url_set_default = "https://pay.shop.example/app-web/addresses/#/default";
        } else {
            url_set_default = "https://pay.shop.example/app-web/storeAddresses/set/#/defaults";
        }
    }

    @Override
    public int getCount() {
        // The row count comes from the address list alone, so isSelected must hold at least as
        // many entries or getView throws IndexOutOfBoundsException.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates with a null parent, so the root layout's parameters from the XML are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, null);
            viewHolder = new ViewHolder();
            viewHolder.rb_addresss_select = (RadioButton) convertView.findViewById(R.id.rb_addresss);
            viewHolder.tv_name_address = (AutoFitTextView) convertView.findViewById(R.id.tv_name_address);
            viewHolder.tv_phone_address = (TextView) convertView.findViewById(R.id.tv_phone_address);
            viewHolder.tv_addresss = (TextView) convertView.findViewById(R.id.tv_addresss);
            viewHolder.layout_click = convertView.findViewById(R.id.layout_click);
            viewHolder.btn_edit = (TextView) convertView.findViewById(R.id.btn_edit);
            viewHolder.tv_address_state = (TextView) convertView.findViewById(R.id.tv_address_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The state label is visible only on the selected row, and it is reset on every bind
        // because rows are recycled.
        if (isSelected.get(position)) {
            viewHolder.tv_address_state.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_address_state.setVisibility(View.GONE);
        }
        // Captured as final so both click listeners created below can use the id of this bind's
        // address.
        final long addressId = list.get(position).getId();

        // Set again on each bind so a recycled view's listener holds the current position, not the
        // old row's.
        viewHolder.rb_addresss_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected sends no request.
                if (!isSelected.get(position)) {
                    setDefaultAddress(addressId, position);
                }
            }
        });

        viewHolder.rb_addresss_select.setChecked(isSelected.get(position));
        viewHolder.tv_name_address.setText(list.get(position).getConsignee());
        viewHolder.tv_phone_address.setText(list.get(position).getPhone());
        // The parts are joined with no separator, e.g. province "A", city "B", county "C", street
        // "D" show as "ABCD".
        viewHolder.tv_addresss.setText(list.get(position).getProvince() + list.get(position).getCity()
                + list.get(position).getCounty() + list.get(position).getStreet());

        viewHolder.btn_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, EditAddressActivity.class);
                // The id is put as a long extra, and "default" carries the address's isDefaults
                // flag as a boolean.
                intent.putExtra("addressId", addressId);
                intent.putExtra("name", list.get(position).getConsignee());
                intent.putExtra("tel", list.get(position).getPhone());
                intent.putExtra("address_street", list.get(position).getStreet());
                intent.putExtra("address_province", list.get(position).getProvince());
                intent.putExtra("address_city", list.get(position).getCity());
                intent.putExtra("address_county", list.get(position).getCounty());
                intent.putExtra("default", list.get(position).isDefaults());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * The callback looks the address up by position when the response arrives, not when the click
     * happens.
     */
    private void setDefaultAddress(long addressId, final int position) {
        BaseRequestCallBack<String> callBack = new BaseRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                AddressBeanNew bean = list.get(position);

                // Stored before the lists change, so the preferences hold the address that was
                // clicked.
                saveReceiving(bean);
                LogUtils.e("requestAddressList", result);
                ToastUtil.showToast(context.getApplicationContext(), "设置默认地址成功！");
                // For three addresses and position 1, the rebuilt flags are [false, true, false],
                // and only bean 1 gets setDefaults(true).
                isSelected.clear();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setDefaults(i == position);
                    if (i != position) {
                        isSelected.add(false);
                    } else {
                        isSelected.add(true);
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // super.onFailure runs before the log and the toast.
                super.onFailure(error, msg);
                LogUtils.e("requestAddressList", "failure: " + msg.toString());
                ToastUtil.showToast(context.getApplicationContext(), "设置默认地址失败！");
            }
        };

        // the buyer address endpoint is set by POST, the store address endpoint by GET
        if (url_set_default == "https://pay.shop.example/app-web/addresses/#/default") {
            // The id is turned into a string with + "" before it is passed to getURL.
            HttpUtil.getInstance().PostRequest(HttpUtil.getURL(url_set_default, addressId + "", null), callBack);
        } else {
            HttpUtil.getInstance().GetRequest(HttpUtil.getURL(url_set_default, addressId + "", null), callBack);
        }
    }

    /**
     * Holds the row's views in the convertView tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        RadioButton rb_addresss_select;
        AutoFitTextView tv_name_address;
        TextView tv_phone_address;
        TextView tv_addresss;
        View layout_click;
        TextView btn_edit;
        TextView tv_address_state;

    }

    /**
     * Stores a default address as the receiving address that the order screens fill in. Only the
     * street goes into SP_RECEIVE_ADDRESS; province, city and county have keys of their own.
     */
    public static void saveReceiving(AddressBeanNew bean) {
        SharePreferenceUtil.getInstance().setValue("SP_RECEIVE_ID", bean.getId());
        SharePreferenceUtil.getInstance().setValue("SP_RECEIVE_ADDRESS", bean.getStreet());
        SharePreferenceUtil.getInstance().setValue("SP_RECEIVE_NAME", bean.getConsignee());
        SharePreferenceUtil.getInstance().setValue("SP_RECEIVE_PHONE", bean.getPhone());
        SharePreferenceUtil.getInstance().setValue("SP_RECEIVE_PROVINCE", bean.getProvince());
        SharePreferenceUtil.getInstance().setValue("SP_RECEIVE_CITY", bean.getCity());
        SharePreferenceUtil.getInstance().setValue("SP_RECEIVE_COUNTY", bean.getCounty());
    }

    /** Forgets the receiving address, as when the default address is deleted or the user logs out. */
    public static void clearReceiving() {
        // The same seven keys that saveReceiving writes, so a key added there must be added here
        // too.
        for (String key : new String[] { "SP_RECEIVE_ID", "SP_RECEIVE_ADDRESS", "SP_RECEIVE_NAME", "SP_RECEIVE_PHONE",
                "SP_RECEIVE_PROVINCE", "SP_RECEIVE_CITY", "SP_RECEIVE_COUNTY" }) {
            SharePreferenceUtil.getInstance().remove(key);
        }
    }
}
