/*
 * Collects a new address and posts it to the server, choosing the receiving-address or the
 * source-address endpoint from the stored "user_type" (1 is buyer; anything else, including the
 * default 0 when nothing is stored, is seller). The form is validated field by field on save, and
 * the area comes from a wheel popup rather than free text. Subclasses change the behaviour through
 * four hooks: layout(), url(), defaults() and done(). On success the server's reply is parsed into
 * an AddressBeanNew and handed to done().
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.bean.AddressBeanNew;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.OnCompleteListener;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.AreaWheelPop;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址：买家(user_type 1)为收货地址，卖家(user_type 0)为货源地址。EditAddressActivity 复用本页。
 */
public class AddAddressActivity extends Activity {
	/**
	 * Protected so EditAddressActivity can prefill the form after this onCreate has bound the
	 * views.
	 */
	protected EditText et_name, et_tel, et_street;
	protected TextView tv_area;
	private CheckBox cb_default;
	/**
	 * Set only by the area popup callback or by a subclass prefill; validation checks mPro alone,
	 * since the popup sets all three together.
	 */
	protected String mPro, mCity, mArea;
	protected boolean buyer;
	private AreaWheelPop mPop;// 地区选择pop

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		// Read once per screen, so url() keeps the role that was current when the screen opened.
		buyer = SharePreferenceUtil.getInstance().getValue("user_type", 0) == 1;
		et_name = (EditText) findViewById(R.id.et_addr_name);
		et_tel = (EditText) findViewById(R.id.et_addr_tel);
		et_street = (EditText) findViewById(R.id.et_addr_street);
		tv_area = (TextView) findViewById(R.id.tv_addr_area);
		cb_default = (CheckBox) findViewById(R.id.cb_addr_default);
		tv_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and reused afterwards, so it keeps its wheel
				// positions between openings.
				if (mPop == null) {
					mPop = new AreaWheelPop(AddAddressActivity.this, tv_area, new OnCompleteListener() {

						@Override
						public void OnCompleteListener(String proStr, String cityStr, String areaStr) {
							// Shown as "province-city-county"; the separate parts are what get
							// sent.
							tv_area.setText(proStr + "-" + cityStr + "-" + areaStr);
							mPro = proStr;
							mCity = cityStr;
							mArea = areaStr;
						}
					});
				}
				mPop.showPop();
			}
		});
		findViewById(R.id.btn_addr_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in form order and stop at the first empty field, so only one toast
				// shows per tap. Text fields are trimmed, so whitespace-only input counts as
				// empty.
				if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
					ToastUtil.showToast(getApplicationContext(), "请输入联系人姓名");
				} else if (TextUtils.isEmpty(et_tel.getText().toString().trim())) {
					ToastUtil.showToast(getApplicationContext(), "请输入手机号");
				} else if (TextUtils.isEmpty(mPro)) {
					ToastUtil.showToast(getApplicationContext(), "请选择所在地区");
				} else if (TextUtils.isEmpty(et_street.getText().toString().trim())) {
					ToastUtil.showToast(getApplicationContext(), "请输入详细地址");
				} else {
					save();
				}
			}
		});
	}

	/**
	 * Hook: the edit screen swaps in its own layout, which must contain the same view ids.
	 */
	protected int layout() {
		return R.layout.activity_add_address;
	}

	protected String url() {
		return buyer ? "https://pay.shop.example/app-web/addresses/add" : "https://pay.shop.example/app-web/storeAddresses/add";
	}

	/**
	 * Hook: a new address takes the checkbox state; the edit screen overrides this.
	 */
	protected boolean defaults() {
		return cb_default.isChecked();
	}

	/** 保存成功，bean 为服务器返回的地址 */
	protected void done(AddressBeanNew bean) {
		// Hands the saved address back to the caller through the result intent, so a screen opened
		// for a result can fill in the address without reloading.
		Intent intent = new Intent();
		intent.putExtra("name", bean.getConsignee());
		intent.putExtra("tel", bean.getPhone());
		intent.putExtra("address", bean.getStreet());
		intent.putExtra("addressId", bean.getId());
		intent.putExtra("isdefault", bean.isDefaults());
		intent.putExtra("province", bean.getProvince());
		intent.putExtra("city", bean.getCity());
		intent.putExtra("county", bean.getCounty());
		setResult(RESULT_OK, intent);
		ToastUtil.showToast(getApplicationContext(), "添加地址成功!");
		finish();
	}

	private void save() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("consignee", et_name.getText().toString().trim());
			jsonObject.put("phone", et_tel.getText().toString().trim());
			jsonObject.put("province", mPro);
			jsonObject.put("city", mCity);
			jsonObject.put("county", mArea);
			jsonObject.put("street", et_street.getText().toString().trim());
			// A JSONException here leaves a partly filled body that is still posted.
			jsonObject.put("defaults", defaults());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.getInstance().PostRequest(url(), jsonObject, new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("save_address", responseInfo.result);
				// The reply body must be the saved address as JSON, because it is mapped straight
				// onto AddressBeanNew.
				done(new Gson().fromJson(responseInfo.result, AddressBeanNew.class));
			}
		});
	}
}
