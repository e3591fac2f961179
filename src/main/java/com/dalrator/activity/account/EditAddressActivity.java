/*
 * Reuses the add-address form to edit an existing address: it prefills the fields from intent
 * extras, posts to the modify endpoint for that id, and keeps the default flag the address arrived
 * with. On success it broadcasts the saved bean as an EventAddress with opt 0. If the address is
 * the default, it also stores the bean as the receiving address.
 */
package com.dalrator.activity.account;

import android.content.Intent;
import android.os.Bundle;

import com.dalrator.adapter.ReceiptAddressAdapter;
import com.dalrator.bean.AddressBeanNew;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.EventAddress;

/**
 * 编辑地址(由 ReceiptAddressAdapter 打开)，保存后通过 EventAddress 通知 AddressActivity
 */
public class EditAddressActivity extends AddAddressActivity {
	private long addressId;
	private boolean isDefault;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		// Missing extra gives 0; the id is only used to build the modify URL.
		addressId = it.getLongExtra("addressId", 0);
		isDefault = it.getBooleanExtra("default", false);
		et_name.setText(it.getStringExtra("name"));
		et_tel.setText(it.getStringExtra("tel"));
		et_street.setText(it.getStringExtra("address_street"));
		mPro = it.getStringExtra("address_province");
		mCity = it.getStringExtra("address_city");
		mArea = it.getStringExtra("address_county");
		// Prefilling mPro/mCity/mArea lets save pass the area check without reopening the popup.
		tv_area.setText(mPro + "-" + mCity + "-" + mArea);
	}

	@Override
	protected int layout() {
		return R.layout.activity_edit_address;
	}

	@Override
	protected String url() {
		// Builds the modify URL from the template and addressId through HttpUtil.getURL, with no
		// query parameters.
		return HttpUtil.getURL(buyer ? "https://pay.shop.example/app-web/addresses/#/modify"
				: "https://pay.shop.example/app-web/storeAddresses/#/modify", addressId + "", null);
	}

	@Override
	protected boolean defaults() {
		// The default flag is sent back as it came in, so editing never changes which address is
		// default.
		return isDefault;
	}

	@Override
	protected void done(AddressBeanNew bean) {
		EventAddress event = new EventAddress();
		// opt 0 tells listeners to replace the address with the same id by this bean.
		event.opt = 0;
		event.bean = bean;
		EventBus.getDefault().post(event);
		// the default address is also the receiving address the order screens fill in
		if (isDefault) {
			ReceiptAddressAdapter.saveReceiving(bean);
		}
		ToastUtil.showToast(getApplicationContext(), "修改地址成功!");
		finish();
	}
}
