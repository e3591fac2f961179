/*
 * Stand-in for the payment SDK's PayTask: there is no payment service, so every payment ends
 * unpaid, as when the user cancels: status 6001, in the SDK's raw result form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
