/*
 * Shows the user's addresses in a swipe list that is loaded over HTTP. A local list, and a
 * parallel list of default flags, are kept in step with the adapter. The stored user type picks
 * the request URL and the title, and decides whether the swipe-to-delete menu is installed (only
 * for type 1). New addresses come back from AddAddressActivity through onActivityResult and are
 * appended locally. Edits arrive as EventAddress events and replace the row with the same id. When
 * started with the "for_result" extra, tapping a row returns that address to the caller and closes
 * the screen.
 */
package com.dalrator.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrator.adapter.ReceiptAddressAdapter;
import com.dalrator.bean.AddressBeanNew;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.deletelistview.SwipeMenu;
import com.dalrator.views.deletelistview.SwipeMenuCreator;
import com.dalrator.views.deletelistview.SwipeMenuItem;
import com.dalrator.views.deletelistview.SwipeMenuListView;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.EventAddress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code used by both add entry points, the add button and the title-bar right button,
	 * and matched in onActivityResult.
	 */
	private static final int ADADDRESS_REQUEST = 0X01;

	private LinearLayout address_empty;

	private Button btn_address_add;

	private ActionbarDetail titlebar_address;

	private SwipeMenuListView lv_adressinfo;

	/**
	 * The adapter holds this same list object, so it is only ever changed in place and followed by
	 * notifyDataSetChanged; reassigning it would leave the adapter showing a stale list.
	 */
	private List<AddressBeanNew> address_list = new ArrayList<AddressBeanNew>();

	private ReceiptAddressAdapter mAdapter;

	private String request_url;

	/**
	 * One flag per row, passed to the adapter; rows and flags are appended and removed together so
	 * the indices match.
	 */
	@SuppressLint("UseSparseArrays")
	private List<Boolean> isSelected = new ArrayList<Boolean>();

	private SharePreferenceUtil sp;

	private NormalDialog mDialog;

	private int user_type;// 1代表买家（收货地址），0代表卖家（货源地址）
	
	/**
	 * Id of the address most recently removed through the swipe menu.
	 */
	private long addressId;
	
	private boolean for_result;// 是否需要返回结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);

		Intent it = getIntent();
		// With no intent, for_result keeps its false default and rows are not clickable for
		// selection.
		if(it!=null)
			for_result = it.getBooleanExtra("for_result", false);
		
		mDialog = new NormalDialog(this);
		EventBus.getDefault().register(this);

		sp = SharePreferenceUtil.getInstance();
		user_type = sp.getValue("user_type", 0);
		// For type 0 the URL is built by HttpUtil.getURL from a template and the stored "userid";
		// any other type uses a fixed endpoint.
		if (user_type == 0) {
			request_url = HttpUtil.getURL("https://pay.market.example/app-web/storeAddresses/#/list",
					sp.getValue("userid", ""), null);
		} else {
			request_url = "https://pay.market.example/app-web/addresses";
		}

		// initView must run first, because the request callbacks and the swipe menu use the
		// adapter, list view, empty view and title bar it looks up.
		initView();
		requestAddressList();

		if (user_type == 1) {
			createMenuCreator();
		}
	}

	private void initView() {
		titlebar_address = (ActionbarDetail) findViewById(R.id.titlebar_address);
		address_empty = (LinearLayout) findViewById(R.id.address_empty);
		btn_address_add = (Button) findViewById(R.id.btn_address_add);
		lv_adressinfo = (SwipeMenuListView) findViewById(R.id.lv_adressinfo);

		btn_address_add.setOnClickListener(this);

		// The title-bar right button opens the same add screen as btn_address_add.
		titlebar_address.setOnRightClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddressActivity.this,
						AddAddressActivity.class), ADADDRESS_REQUEST);

			}
		});

		if (user_type == 1) {
			titlebar_address.setTitleText("收货地址管理");
		} else {
			titlebar_address.setTitleText("货源地址管理");
		}
		mAdapter = new ReceiptAddressAdapter(address_list, AddressActivity.this, isSelected);
		lv_adressinfo.setAdapter(mAdapter);
		
		// Only in selection mode do taps return a result; otherwise rows have no click listener.
		if(for_result){
			lv_adressinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					AddressBeanNew bean = address_list.get(position);
					Intent intent = new Intent();
					intent.putExtra("name", bean.getConsignee());
					intent.putExtra("street", bean.getStreet());
					intent.putExtra("phone", bean.getPhone());
					intent.putExtra("province", bean.getProvince());// 省级地区
					intent.putExtra("county", bean.getCounty());// 县级地区
					intent.putExtra("city", bean.getCity());// 地级地区
					
					intent.putExtra("id", bean.getId());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}
	
	/**
	 * Copies the elements into the existing list instead of swapping the reference, so the adapter
	 * keeps seeing them.
	 */
	private void setDatas(List<AddressBeanNew> list){
		address_list.clear();
		for(int i=0;i<list.size();i++)
			address_list.add(list.get(i));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The loading dialog shown in onStart is dismissed in both onSuccess and onFailure.
	 */
	private void requestAddressList() {
		HttpUtil.getInstance().GetRequest(request_url,
				new BaseRequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						mDialog.showLoadingdlg("正在获取地址...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.e("requestAddressList", result);
						// Parses the body as a JSON array; this local list shadows the field,
						// which changes only through setDatas.
						Gson gson = new Gson();
						List<AddressBeanNew> address_list = gson.fromJson(
								result,
								new TypeToken<ArrayList<AddressBeanNew>>() {
								}.getType());
						mDialog.dismissLoadingdlg();
						// An empty array shows the empty view and hides the add button in the
						// title bar, leaving the list as it was.
						if (address_list.size() != 0) {
							for (int i = 0; i < address_list.size(); i++) {
								// Records each parsed address's default flag in response order.
								isSelected.add(address_list.get(i).isDefaults());
							}
							setDatas(address_list);
						} else {
							address_empty.setVisibility(View.VISIBLE);
							titlebar_address.setRightVisibility(false);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						mDialog.dismissLoadingdlg();
						// Failure only logs; the list and the empty view are left unchanged.
						LogUtils.e("requestAddressList", "failure: "+msg.toString());
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the add screen is handled; a missing "addressId" extra
		// gives id 0.
		if (requestCode == ADADDRESS_REQUEST && resultCode == RESULT_OK) {
			boolean isdefault = data.getBooleanExtra("isdefault", false);
			AddressBeanNew bean_add = new AddressBeanNew();
			bean_add.setConsignee(data.getStringExtra("name"));
			bean_add.setPhone(data.getStringExtra("tel"));
			bean_add.setStreet(data.getStringExtra("address"));
			bean_add.setId(data.getLongExtra("addressId", 0));
			
			bean_add.setDefaults(isdefault);
			
			bean_add.setProvince(data.getStringExtra("province"));//省级地区
			bean_add.setCity(data.getStringExtra("city"));//地级地区
			bean_add.setCounty(data.getStringExtra("county"));//县级地区
			address_list.add(bean_add);
			isSelected.add(isdefault);
			// Index size()-1 is the new item, so the loop clears the flag on every earlier row;
			// for example, with three rows it clears rows 0 and 1.
			if (isdefault) {
				// the new default replaces the previous ones; the new item is the last one
				for (int i = 0; i < address_list.size() - 1; i++) {
					address_list.get(i).setDefaults(false);
					isSelected.set(i, false);
				}
				// and is the receiving address the order screens fill in
				ReceiptAddressAdapter.saveReceiving(bean_add);
			}
			// The list now has at least one row, so this hides the empty view and shows the
			// title-bar add button.
			emptyShow();
			if (mAdapter == null) {
				mAdapter = new ReceiptAddressAdapter(address_list, AddressActivity.this,
						isSelected);
				lv_adressinfo.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gives each row one red delete button, 90dp wide with an icon; being the only item, it
	 * arrives as index 0 in the click listener.
	 */
	private void createMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f,
						0x25)));

				deleteItem.setWidth(dp2px(90));

				deleteItem.setIcon(R.drawable.ic_delete);

				menu.addMenuItem(deleteItem);
			}
		};
		lv_adressinfo.setMenuCreator(creator);

		lv_adressinfo.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// The server delete is sent, then the row and its flag are removed at once
					// without waiting for the response; the default flag is captured first so the
					// callback knows whether to clear the receiving address.
					addressId = address_list.get(position).getId();
					deleteAddress(addressId, address_list.get(position).isDefaults());
					address_list.remove(position);
					isSelected.remove(position);
					emptyShow();
					mAdapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_address_add:
			startActivityForResult(new Intent(AddressActivity.this,
					AddAddressActivity.class), ADADDRESS_REQUEST);
			
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus calls methods with this name on the main thread. Only opt 0 is handled: the first
	 * row whose id matches is replaced by the event's bean, and no match changes nothing.
	 */
	public void onEventMainThread(EventAddress event) {
		int opt = event.opt;
		
		if (opt == 0) {
			AddressBeanNew bean = event.bean;
			for (int i=0;i<address_list.size();i++) {
				AddressBeanNew item = address_list.get(i);
				if (bean.getId() == item.getId()) {
					address_list.set(i, bean);
					mAdapter.notifyDataSetChanged();
					break;
				}

			}
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate so the bus stops delivering to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Converts using the screen density; for example, 90dp at density 2.0 gives 180 px, truncated
	 * to int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// 删除地址请求
	private void deleteAddress(long addressId, final boolean is_default) {
		// The address id is placed into the remove URL by getURL. Success shows a toast and, for a
		// default address, clears the stored receiving address; failure logs and shows a toast but
		// does not put the row back.
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://pay.market.example/app-web/addresses/#/remove",String.valueOf(addressId), null),
				new BaseRequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.e("requestAddressList", result);
						ToastUtil.showToast(getApplicationContext(), "删除地址成功！");
						if (is_default) {
							ReceiptAddressAdapter.clearReceiving();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						LogUtils.e("requestAddressList", "failure: "+msg.toString());
						ToastUtil.showToast(getApplicationContext(), "删除地址失败！");
					}

				});
	}
	
	//当列表中无数据时，显示，反之，隐藏
	private void emptyShow(){
		if(address_list.size()==0){
			address_empty.setVisibility(View.VISIBLE);
			// The title-bar add button is shown and hidden opposite to the empty view.
			titlebar_address.setRightVisibility(false);
		} else{
			address_empty.setVisibility(View.GONE);
			titlebar_address.setRightVisibility(true);
		}
	}
}
