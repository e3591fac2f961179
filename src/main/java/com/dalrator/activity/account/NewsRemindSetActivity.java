/*
 * Shows notification switches for either the seller or the buyer role and pushes any changes to
 * the server when the screen closes. onCreate loads the role and three stored flags from
 * SharePreferenceUtil, initView wires the checkboxes, and setData chooses the panel and ticks the
 * boxes. Ticking only changes fields, and onDestroy compares them with the stored values and, if
 * any differ, posts the role's settings. Only a successful response stores the new flags and
 * applies the chat flag to the chat SDK.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dalrator.app.BaseApp;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知设置
 * 
 */
public class NewsRemindSetActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private SharePreferenceUtil sp;
	private EMChatOptions chatOptions;
	/**
	 * Role read from preferences with default 0: 0 shows the seller panel and any other value the
	 * buyer panel, while onDestroy sends changes only for 0 or 1.
	 */
	private int userType;
	/**
	 * Working copies of the stored flags, changed only by the checkboxes and kept until the server
	 * accepts them.
	 */
	private boolean notice_buyer;
	private boolean notice_seller;
	/**
	 * Shared by both roles: the seller and buyer chat checkboxes both write this one flag.
	 */
	private boolean notice_chat;

	private LinearLayout seller_notice;
	private LinearLayout buyer_notice;

	private CheckBox seller_check_remind;
	private CheckBox seller_check_notice;

	private CheckBox buyer_check_remind;
	private CheckBox buyer_check_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_remind_set);
		chatOptions = EMChatManager.getInstance().getChatOptions();
		sp = SharePreferenceUtil.getInstance();
		userType = sp.getValue("user_type", 0);
		notice_buyer = sp.getValue("purchaseOverdueNotification", true);// 默认为true
		notice_seller = sp.getValue("orderPlacedNotification", true);// 默认为true
		notice_chat = sp.getValue("chatPrivatelyNotification", true);// 默认为true

		// initView must run before setData, which uses the views; since listeners are attached
		// first, the setChecked calls in setData pass through onCheckedChanged and only write back
		// the values just loaded.
		initView();
		setData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		seller_notice = (LinearLayout) findViewById(R.id.seller_notice);
		buyer_notice = (LinearLayout) findViewById(R.id.buyer_notice);

		seller_check_remind = (CheckBox) findViewById(R.id.seller_check_remind);
		seller_check_notice = (CheckBox) findViewById(R.id.seller_check_notice);

		buyer_check_remind = (CheckBox) findViewById(R.id.buyer_check_remind);
		buyer_check_notice = (CheckBox) findViewById(R.id.buyer_check_notice);

		seller_check_remind.setOnCheckedChangeListener(this);
		seller_check_notice.setOnCheckedChangeListener(this);

		buyer_check_remind.setOnCheckedChangeListener(this);
		buyer_check_notice.setOnCheckedChangeListener(this);
	}

	/**
	 * 设置相应数据
	 */
	private void setData() {
		// Applies the stored chat flag to the chat SDK options and helper model each time the
		// screen opens, before any edits.
		chatOptions.setNotificationEnable(notice_chat);
		EMChatManager.getInstance().setChatOptions(chatOptions);
		HXSDKHelper.getInstance().getModel().setSettingMsgNotification(notice_chat);
		if (userType == 0) {// 卖家
			seller_notice.setVisibility(View.VISIBLE);
			buyer_notice.setVisibility(View.GONE);
			
			seller_check_remind.setChecked(notice_seller);
			seller_check_notice.setChecked(notice_chat);
		} else {// 买家
			seller_notice.setVisibility(View.GONE);
			buyer_notice.setVisibility(View.VISIBLE);
			
			buyer_check_remind.setChecked(notice_buyer);
			buyer_check_notice.setChecked(notice_chat);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only updates in-memory flags; nothing is stored or sent until onDestroy.
		switch (buttonView.getId()) {
		case R.id.seller_check_remind://卖家提醒
			if(isChecked) {
				notice_seller = true;
			} else {
				notice_seller = false;
			}
			break;
		case R.id.seller_check_notice://卖家消息
			if(isChecked) {
				notice_chat = true;
			} else {
				notice_chat = false;
			}
			break;
		case R.id.buyer_check_remind://买家提醒
			if(isChecked) {
				notice_buyer = true;
			} else {
				notice_buyer = false;
			}
			break;
		case R.id.buyer_check_notice://买家消息
			if(isChecked) {
				notice_chat = true;
			} else {
				notice_chat = false;
			}
			break;
		}
	}
	
	/**
	 * 买家提醒设置
	 */
	private void BuyerNoticeSetting() {
		// Example body for a buyer who turned chat off:
		// {"purchaseOverdueNotification":true,"chatPrivatelyNotification":false}.
		JSONObject jsonObject = new JSONObject(); 
		try {
			jsonObject.put("purchaseOverdueNotification", notice_buyer);
			jsonObject.put("chatPrivatelyNotification", notice_chat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request starts from onDestroy, so the callbacks touch only fields, preferences and
		// the app context, never views.
		HttpUtil.getInstance().PostRequest("https://pay.example/app-web/setting/notice", jsonObject, new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Preferences change only here; after a failure the stored values stay as they
				// were, and reopening the screen shows the old settings.
				sp.setValue("purchaseOverdueNotification", notice_buyer);
				sp.setValue("chatPrivatelyNotification", notice_chat);
				
				chatOptions.setNotificationEnable(notice_chat);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgNotification(notice_chat);
				ToastUtil.showToast(BaseApp.getAppContext(), "买家提醒设置成功!");
			}

			@Override
			public void onFailure(HttpException e, String s) {
				super.onFailure(e, s);
				// A connection failure shows the library's message s; any other failure shows a
				// generic buyer failure toast.
				if (e.getMessage().equals("Can't connection")) {
					ToastUtil.showToast(s);
				} else {
					ToastUtil.showToast(BaseApp.getAppContext(), "买家提醒设置失败!");
				}
				
			}
		});
	}
	
	/**
	 * 卖家提醒设置
	 */
	private void SellerNoticeSetting() {
		JSONObject jsonObject = new JSONObject(); 
		try {
			// Sends the seller's order flag plus the shared chat flag, in the same shape as the
			// buyer request.
			jsonObject.put("orderPlacedNotification", notice_seller);
			jsonObject.put("chatPrivatelyNotification", notice_chat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.getInstance().PostRequest("https://pay.example/app-web/setting/notice", jsonObject, new BaseRequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				sp.setValue("orderPlacedNotification", notice_seller);
				sp.setValue("chatPrivatelyNotification", notice_chat);
				
				chatOptions.setNotificationEnable(notice_chat);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgNotification(notice_chat);
				ToastUtil.showToast("卖家提醒设置成功!");
			}

			@Override
			public void onFailure(HttpException e, String s) {
				super.onFailure(e, s);
				if (e.getMessage().equals("Can't connection")) {
					ToastUtil.showToast(s);
				} else {
					ToastUtil.showToast(BaseApp.getAppContext(), "卖家提醒设置失败!");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Example: a buyer stored with both flags true who unticks chat gets notice_chat false,
		// which differs from the stored true, so BuyerNoticeSetting runs; ticking it back before
		// leaving sends nothing.
		if (userType == 1) {
			if (notice_buyer != sp.getValue("purchaseOverdueNotification", true)||
					notice_chat != sp.getValue("chatPrivatelyNotification", true)) {
				BuyerNoticeSetting();
			}
		} else if (userType == 0){
			if (notice_seller != sp.getValue("orderPlacedNotification", true) ||
					notice_chat != sp.getValue("chatPrivatelyNotification", true)) {
				SellerNoticeSetting();
			}
		}
	}
	
}
