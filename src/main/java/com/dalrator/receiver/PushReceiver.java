package com.dalrator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrator.bean.NotificationBean;
import com.dalrator.manager.CacheManager;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

/**
 * Receives the push messages (action PushManager.ACTION, JSON in the "payload" extra: action in its
 * stored "/_" form, description, date, purchaseId, orderId, isRead), keeps each as a
 * NotificationBean and posts it for SystemNotificationActivity.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String payload = intent.getStringExtra(PushManager.EXTRA_PAYLOAD);
		if (payload == null) {
			return;
		}
		NotificationBean bean = new Gson().fromJson(payload, NotificationBean.class);
		CacheManager.getInstance().saveEntityInSd(bean);
		EventBus.getDefault().post(bean);
	}
}
