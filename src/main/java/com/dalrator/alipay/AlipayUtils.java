package com.dalrator.alipay;

import com.dalrator.app.BaseApp;
import com.bdcluster.biniu.buyer.R;

/**
 * Builds the order string of the payment SDK: key="value" pairs joined by '&'. The partner id and
 * seller account come from the settings alipay_partner and alipay_seller.
 */
public class AlipayUtils {

	public static String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		return "partner=\"" + BaseApp.getAppContext().getString(R.string.alipay_partner) + "\""
				+ "&seller_id=\"" + BaseApp.getAppContext().getString(R.string.alipay_seller) + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\"" + "&subject=\"" + subject + "\"" + "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\"" + "&service=\"mobile.securitypay.pay\"" + "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"" + "&it_b_pay=\"30m\"";
	}

	/**
	 * The order string is to be signed with the merchant's private RSA key. No such key exists for
	 * this app, so the sign is empty (none is made up here).
	 */
	public static String sign(String content) {
		return "";
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
