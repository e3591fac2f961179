/*
 * Robolectric tests that drive the app's order screens against a backend reached through the
 * inherited call helper. They cover an accepted quote being ordered, paid from the balance,
 * shipped, received and evaluated, and failed payments by wrong pay password or by the cb_a
 * option. They also check the order-manager tabs, the buttons each order state shows in list rows
 * and details, cancelling an unpaid order, and an OrderBean parcel round trip. deal, purchase and
 * bid fill the shared token, id, purchaseId and bidId fields in that order, and order() reads
 * bidId, so they must run in sequence. as() switches the signed-in identity by rewriting
 * SharePreferenceUtil values before a screen is launched.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.activity.account.AddressActivity;
import com.dalrator.activity.buyer.BidderProductDetailsActivity;
import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.buyer.BuyerEvaluationActivity;
import com.dalrator.activity.buyer.InvoiceActivity;
import com.dalrator.activity.buyer.InvoiceInfoActivity;
import com.dalrator.activity.buyer.PaySuccessActivity;
import com.dalrator.activity.buyer.PayorderActivity;
import com.dalrator.activity.order.OrderInfoActivity;
import com.dalrator.activity.order.OrderManagerActivity;
import com.dalrator.activity.seller.EditLogisticActivity;
import com.dalrator.activity.seller.MyALLEvaluateActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.activity.wallet.SetPayPwdActivity;
import com.dalrator.adapter.BuyerOrederMgmtAdapter;
import com.dalrator.adapter.SellerOrderMagmentAdapter;
import com.dalrator.bean.OrderBean;
import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** Orders: an accepted quote is ordered, paid, shipped, received and evaluated. */
public class OrderTest extends AppTest {
	/**
	 * Set by deal(); as() uses user type 1 for the buyer and 0 for the seller.
	 */
	private String sellerToken, sellerId, buyerToken, buyerId;
	/**
	 * purchaseId is replaced by each purchase() and read by bid(); bidId is replaced by each bid()
	 * and read by order(), so every order uses the latest quote.
	 */
	private long purchaseId, bidId;

	@Test
	public void anAcceptedQuoteIsOrderedPaidShippedReceivedAndEvaluated() throws Exception {
		// true sets needShipment on the purchase; the buyer is the signed-in app user from here
		// on.
		deal(true);
		call("POST", "/app-web/addresses/add", "{\"consignee\":\"王五\",\"phone\":\"13900001111\",\"street\":\"漕溪北路1号\","
				+ "\"province\":\"上海\",\"city\":\"上海市\",\"county\":\"徐汇区\"}", buyerToken);
		// the buyer accepts the quote
		BidderProductDetailsActivity details = launch(BidderProductDetailsActivity.class, new Intent().putExtra("BidId", bidId)
				.putExtra("purchaseId", purchaseId).putExtra("title", "办公椅").putExtra("num", 20).putExtra("bidder", Long.parseLong(sellerId))
				.putExtra("username", "老张"));
		// The quote was made at 350 by bid(), so the details screen shows that price once it has
		// loaded.
		await(() -> "350.0元".equals(text(details, R.id.latest_price)));
		click(details, R.id.confirm_deal);
		InvoiceActivity invoice = next(details, InvoiceActivity.class);
		await(() -> "收货信息".equals(text(invoice, R.id.tv_type)));
		// Paying before an address is chosen must be refused with a toast and no new screen.
		click(invoice, R.id.btn_pay_invoice);
		awaitToast("请填写收货人、电话和地址");
		click(invoice, R.id.ll_seller_addr);
		AddressActivity addresses = next(invoice, AddressActivity.class);
		ListView lv = (ListView) addresses.findViewById(R.id.lv_adressinfo);
		await(() -> lv.getAdapter().getCount() == 1);
		// The list has no header here, so position 0 is the single address added above.
		lv.performItemClick(null, 0, 0);
		back(invoice, addresses);
		// The chosen address comes back as province, city, county and street joined with no
		// separators.
		assertEquals("上海上海市徐汇区漕溪北路1号", text(invoice, R.id.tv_receive_address));
		click(invoice, R.id.invoice_need);
		InvoiceInfoActivity info = next(invoice, InvoiceInfoActivity.class);
		click(info, R.id.voice_info_needno);
		type(info, R.id.voice_info, "上海某某有限公司");
		click(info, R.id.voice_info_confirm);
		back(invoice, info);
		assertEquals("公司发票", text(invoice, R.id.tv_invoice));
		// With address and invoice title set, paying now creates the order and opens the pay
		// screen.
		click(invoice, R.id.btn_pay_invoice);
		PayorderActivity pay = next(invoice, PayorderActivity.class);
		// This buyer has one order, so the first record of page 1 is it.
		JsonObject order = onlyOrder(buyerToken);
		long orderId = order.get("orderId").getAsLong();
		assertEquals("WAITING_PAYMENT", order.get("state").getAsString());
		assertEquals("王五", order.get("consignee").getAsString());
		assertEquals("13900001111", order.get("contactMobile").getAsString());
		assertEquals("上海某某有限公司", order.get("invoiceTitle").getAsString());
		assertEquals(350.0, order.get("price").getAsDouble(), 0);
		// pay by balance; no pay password yet, so it is set first
		await(() -> "10000.0".equals(text(pay, R.id.tv_balance)));
		((CheckBox) pay.findViewById(R.id.cb_rest)).setChecked(true);
		// The buyer has no pay password yet, so paying opens SetPayPwdActivity instead of the
		// keyboard dialog.
		click(pay, R.id.btn_pay);
		SetPayPwdActivity setPwd = next(pay, SetPayPwdActivity.class);
		type(setPwd, R.id.et_patpwd, "135790");
		type(setPwd, R.id.et_patpwdConfirm, "135790");
		click(setPwd, R.id.btn_ok);
		awaitToast("设置支付密码成功");
		// Now that a password exists, the same button opens the password keyboard.
		click(pay, R.id.btn_pay);
		keyIn("135790");
		PaySuccessActivity paid = next(pay, PaySuccessActivity.class);
		assertTrue(pay.isFinishing());
		assertEquals(RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("WAITING_DELIVERY", onlyOrder(buyerToken).get("state").getAsString());
		// 10000 minus the 350 order price leaves 9650.
		assertEquals(9650.0, call("GET", "/biniu-web/balance", null, buyerToken).get("balance").getAsDouble(), 0);
		assertEquals("王五", text(paid, R.id.paysuc_tv_consignee));
		click(paid, R.id.paysuc_btn_view);
		// Tab 0 is the ALL tab; its one data row sits at list position 1.
		OrderInfoActivity buyerInfo = openOrder(next(paid, OrderManagerActivity.class), 0);
		await(() -> "提醒发货".equals(text(buyerInfo, R.id.orderinfo_btn_pay)));
		click(buyerInfo, R.id.orderinfo_btn_pay);
		awaitToast("提醒发货成功");

		// the seller ships: refused without carrier and number
		as(sellerToken, sellerId, 0);
		OrderInfoActivity sellerInfo = openOrder(fromMenu(launch(SellerActivity.class)), 0);
		await(() -> "发货".equals(text(sellerInfo, R.id.orderinfo_btn_pay)));
		click(sellerInfo, R.id.orderinfo_btn_pay);
		EditLogisticActivity ship = next(sellerInfo, EditLogisticActivity.class);
		await(() -> "王五".equals(text(ship, R.id.tv_name)));
		// With carrier and number empty the screen must stay open after the toast.
		click(ship, R.id.etlogistic_btn_sure);
		awaitToast("请填写物流公司和运单号");
		assertFalse(ship.isFinishing());
		type(ship, R.id.etlogistic_type, "顺丰 速运");
		type(ship, R.id.etlogistic_no, "SF 1234 5678");
		click(ship, R.id.etlogistic_btn_sure);
		awaitToast("发货成功");
		assertTrue(ship.isFinishing());
		back(sellerInfo, ship);
		// The carrier and number were typed with inner spaces and are expected back with those
		// spaces removed.
		await(() -> "物流：顺丰速运 SF12345678".equals(text(sellerInfo, R.id.tv_logistics)));
		assertEquals(View.INVISIBLE, sellerInfo.findViewById(R.id.layout_pay).getVisibility());

		// the buyer confirms receipt with the pay password, then evaluates
		as(buyerToken, buyerId, 1);
		OrderInfoActivity received = openOrder(fromMenu(launch(BuyerActivity.class)), 0);
		await(() -> "确认收货".equals(text(received, R.id.orderinfo_btn_pay)));
		click(received, R.id.orderinfo_btn_pay);
		// The confirm dialog comes first, then the pay-password keyboard, as on payment.
		dialogClick(R.id.tv_confirm);
		keyIn("135790");
		awaitToast("确认收货成功");
		assertEquals("评价", text(received, R.id.orderinfo_btn_pay));
		// After receipt the seller's balance is expected at 10350, that is 10000 plus the 350
		// price.
		assertEquals(10350.0, call("GET", "/biniu-web/balance", null, sellerToken).get("balance").getAsDouble(), 0);
		click(received, R.id.orderinfo_btn_pay);
		BuyerEvaluationActivity eval = next(received, BuyerEvaluationActivity.class);
		((RatingBar) eval.findViewById(R.id.rb_star1)).setRating(5);
		((RatingBar) eval.findViewById(R.id.rb_star2)).setRating(4);
		((RatingBar) eval.findViewById(R.id.rb_star3)).setRating(3);
		// Ratings alone are not enough; without a comment the screen refuses with a toast.
		click(eval, R.id.btn_ok);
		awaitToast("请完成评价");
		type(eval, R.id.et_comment, "质量不错，发货很快");
		click(eval, R.id.evaluate_layout01);
		// The photo picker intent is taken so the result below can be matched to the request that
		// started it.
		Intent pick = shadowOf(eval).getNextStartedActivity();
		// Two temporary JPEG paths stand for the picked photos; receiving them makes the photo row
		// visible.
		shadowOf(eval).receiveResult(pick, RESULT_OK, new Intent().putExtra("pic_select", new String[] { photo("one"), photo("two") }));
		assertEquals(View.VISIBLE, eval.findViewById(R.id.evaluate_layout03).getVisibility());
		click(eval, R.id.btn_ok);
		dialogClick(R.id.dlg_evaluationsuc_sure);
		// The success dialog's button ends the screen with RESULT_OK, which back() then hands to
		// the details screen.
		assertEquals(RESULT_OK, shadowOf(eval).getResultCode());
		back(received, eval);
		assertEquals("订单已完成", text(received, R.id.tv_tip));
		assertEquals(View.INVISIBLE, received.findViewById(R.id.layout_pay).getVisibility());
		order = onlyOrder(buyerToken);
		assertEquals("FINISHED", order.get("state").getAsString());

		// the seller's reviews and reputation, from the side menu's evaluate row
		as(sellerToken, sellerId, 0);
		SellerActivity home = launch(SellerActivity.class);
		click(home, R.id.main_ll_evaluate);
		MyALLEvaluateActivity reviews = next(home, MyALLEvaluateActivity.class);
		// The grade is the mean of the three ratings: (5 + 4 + 3) / 3 = 4.0.
		await(() -> "4.0".equals(text(reviews, R.id.evaluate_tv_grade)));
		assertEquals(4.0f, ((RatingBar) reviews.findViewById(R.id.evaluate_ratingbar_num)).getRating(), 0);
		await(() -> "共1条评价".equals(text(reviews, R.id.evaluate_tv_num)));
		// The newest comment on page 1 is the only one, and it must carry the two photos and this
		// order's id.
		JsonObject comment = call("GET", "/biniu-web/comments/list?page=1&size=5", null, sellerToken).getAsJsonArray("records").get(0)
				.getAsJsonObject();
		assertEquals("质量不错，发货很快", comment.get("comment").getAsString());
		assertEquals(2, comment.getAsJsonArray("photos").size());
		assertEquals(orderId, comment.get("orderId").getAsLong());
	}

	/**
	 * unpaidOrder() sets the password 135790 on the backend, so 000000 is wrong and the order must
	 * stay unpaid.
	 */
	@Test
	public void aWrongPayPasswordShowsTheBackendsMessageAndLeavesTheOrderUnpaid() {
		PayorderActivity pay = unpaidOrder();
		((CheckBox) pay.findViewById(R.id.cb_rest)).setChecked(true);
		click(pay, R.id.btn_pay);
		keyIn("000000");
		awaitToast("支付密码错误");
		assertFalse(pay.isFinishing());
		// No PaySuccessActivity or other screen may be started after the failed payment.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("WAITING_PAYMENT", onlyOrder(buyerToken).get("state").getAsString());
	}

	@Test
	public void alipayAnsweringUnpaidSaysThePaymentFailedAndStays() {
		PayorderActivity pay = unpaidOrder();
		((CheckBox) pay.findViewById(R.id.cb_a)).setChecked(true);
		// Checking cb_a must clear cb_rest, so the two pay options never stay checked together.
		assertFalse(((CheckBox) pay.findViewById(R.id.cb_rest)).isChecked());
		click(pay, R.id.btn_pay);
		awaitToast("支付失败");
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("WAITING_PAYMENT", onlyOrder(buyerToken).get("state").getAsString());
	}

	@Test
	public void orderTabsFilterByStateForBuyerAndSellerRefreshAndLoadMore() {
		// One purchase and quote, then eleven more, give twelve orders, each from its own quote.
		deal(false);
		List<Long> orders = new ArrayList<Long>();
		orders.add(order());
		for (int i = 0; i < 11; i++) {
			purchase(false);
			bid();
			orders.add(order());
		}
		// Cancelling the first order leaves one closed order and eleven unpaid ones.
		call("GET", "/biniu-web/orders/" + orders.get(0) + "/cancel", null, buyerToken);
		// Side 1 runs first as the buyer signed in by deal(); side 0 switches to the seller.
		for (int side = 1; side >= 0; side--) {
			if (side == 0)
				as(sellerToken, sellerId, 0);
			// Copied into a local so the wait lambda below can read it; on the seller's pass it
			// already counts the order added during the buyer's pass.
			int n = orders.size();
			OrderManagerActivity m = launch(OrderManagerActivity.class);
			// Pages hold 10 rows: 12 orders on the first pass show 10 until the footer loads the
			// rest.
			await(() -> rows(m, 0) == 10);
			ListView all = list(m, 0);
			loadMore(all);
			await(() -> rows(m, 0) == n);
			click(m, R.id.orderm_rb_going);
			// Tab 1 also shows just its first page of 10 unpaid orders.
			await(() -> rows(m, 1) == 10);
			click(m, R.id.orderm_rb_close);
			// Tab 3 holds the single cancelled order.
			await(() -> rows(m, 3) == 1);
			// Position 1, because the pull header takes position 0.
			assertEquals(orders.get(0).longValue(), ((OrderBean) list(m, 3).getItemAtPosition(1)).getOrderId());
			click(m, R.id.orderm_rb_finish);
			// A tab that has not loaded yet also has zero rows, so waiting for zero could pass too
			// early; settle lets the load finish first.
			settle();
			assertEquals(0, rows(m, 2));
			assertEquals("暂无已完成订单", ((TextView) tab(m, 2).findViewById(R.id.tv_no_data_hint)).getText().toString());
			// a pull on the ALL tab brings page 1 again with an order placed meanwhile
			click(m, R.id.orderm_rb_all);
			settle();
			purchase(false);
			bid();
			orders.add(order());
			// Before the pull, the top row is still the newest order from before, which assumes
			// the list is newest first.
			assertEquals(orders.get(orders.size() - 2).longValue(), ((OrderBean) all.getItemAtPosition(1)).getOrderId());
			pull(all);
			// After the pull, page 1 is fetched again and its top row is the order just placed.
			await(() -> ((OrderBean) all.getItemAtPosition(1)).getOrderId() == orders.get(orders.size() - 1));
		}
	}

	@Test
	public void eachOrderStateOffersItsOwnActionToBuyerAndSeller() {
		// Seven states; each one is checked in both list adapters and in the details screen as
		// buyer and as seller.
		String[] states = { "WAITING_PAYMENT", "WAITING_DELIVERY", "WAITING_CONFIRM_RECEIPT", "WAITING_EVALUTION", "FINISHED", "CLOSED_OWN",
				"CLOSED_UNPAID" };
		// list rows: buyer's buttons and seller's deliver button or label
		String[] buyerRow = { "pay cancel 未付款", "remind 待发货", "receive 已发货", "evaluation 待评价", "交易完成", "交易取消", "交易取消" };
		// "deliver" means the seller's deliver button is visible; otherwise the visible label
		// text, or empty when neither shows.
		String[] sellerRow = { "待买家付款", "deliver", "待确认收货", "待买家评价", "交易完成", "交易取消", "交易取消" };
		// details: the action button's text (or hidden), buyer then seller
		String[] buyerInfo = { "付款 +cancel", "提醒发货", "确认收货", "评价", "-", "-", "-" };
		// "-" means the details action button is not shown; " +cancel" is added when the
		// close-order button is shown.
		String[] sellerInfo = { "-", "发货", "-", "-", "-", "-", "-" };
		// A bare activity hosts the adapters' row views; the rows are built straight from beans,
		// with no backend.
		Activity host = launch(Activity.class);
		FrameLayout parent = new FrameLayout(host);
		for (int i = 0; i < states.length; i++) {
			List<OrderBean> l = Arrays.asList(bean(states[i]));
			View b = new BuyerOrederMgmtAdapter(host, l).getView(0, null, parent);
			String shown = "";
			// Each visible buyer button adds its resource name without the common prefix, with
			// buyer_recive written as receive, followed by a space and then the state text, e.g.
			// "remind 待发货".
			for (int id : new int[] { R.id.item_ordermgmt_btn_pay, R.id.item_ordermgmt_btn_cancel, R.id.item_ordermgmt_btn_remind,
					R.id.item_ordermgmt_btn_buyer_recive, R.id.item_ordermgmt_btn_evaluation })
				if (b.findViewById(id).getVisibility() == View.VISIBLE)
					shown += host.getResources().getResourceEntryName(id).replace("item_ordermgmt_btn_", "").replace("buyer_recive", "receive") + " ";
			// The state name is the failure message, so a mismatch says which state broke.
			assertEquals(states[i], buyerRow[i], shown + ((TextView) b.findViewById(R.id.item_ordermgmt_tv_state)).getText());
			View s = new SellerOrderMagmentAdapter(host, l).getView(0, null, parent);
			TextView label = (TextView) s.findViewById(R.id.item_ordermgmt_s_tv_state);
			assertEquals(states[i], sellerRow[i], s.findViewById(R.id.item_ordermgmt_s_btn_deliver).getVisibility() == View.VISIBLE
					? "deliver" : label.getVisibility() == View.VISIBLE ? label.getText().toString() : "");
			// user_type is set before each details screen is launched: 1 for the buyer row of
			// expectations, 0 for the seller row.
			for (int side = 1; side >= 0; side--) {
				SharePreferenceUtil.getInstance().setValue("user_type", side);
				OrderInfoActivity a = info(bean(states[i]));
				// isShown also needs every parent visible, so a button inside a hidden layout
				// counts as hidden.
				String action = (a.findViewById(R.id.orderinfo_btn_pay).isShown() ? text(a, R.id.orderinfo_btn_pay) : "-")
						+ (a.findViewById(R.id.orderinfo_btn_closeorder).isShown() ? " +cancel" : "");
				assertEquals(states[i] + " side " + side, (side == 1 ? buyerInfo : sellerInfo)[i], action);
			}
		}
	}

	@Test
	public void buyerCancelsAnUnpaidOrderFromItsDetails() {
		deal(false);
		order();
		// Built through a controller so the same screen can be recreated at the end.
		ActivityController<OrderManagerActivity> c = Robolectric.buildActivity(OrderManagerActivity.class).setup();
		OrderManagerActivity m = c.get();
		click(m, R.id.orderm_rb_going);
		// The unpaid order is opened from tab 1, where it sits at position 1 under the header.
		OrderInfoActivity a = openOrder(m, 1);
		await(() -> "等待付款".equals(text(a, R.id.tv_tip)));
		// the unpaid order shows the time left of its 48 hours
		assertTrue(text(a, R.id.tv_tip2), text(a, R.id.tv_tip2).matches("请在4[67]小时\\d+分钟内付款"));
		click(a, R.id.orderinfo_btn_closeorder);
		// The confirm dialog must be answered before the cancel reaches the backend.
		dialogClick(R.id.tv_confirm);
		awaitToast("取消成功");
		assertEquals("订单已关闭", text(a, R.id.tv_tip));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_pay).getVisibility());
		assertEquals("CLOSED_OWN", onlyOrder(buyerToken).get("state").getAsString());
		// the tab it left is empty and says so; turned, the screen holds its four tabs once
		await(() -> rows(m, 1) == 0);
		assertEquals(View.VISIBLE, tab(m, 1).findViewById(R.id.layout_no_data).getVisibility());
		c.recreate();
		// After recreation the container must hold exactly the four tab pages, not a second set.
		assertEquals(4, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
	}

	// ---- the deal: a buyer's purchase and a seller's quote, made on the backend as the two apps send them ----

	/** A seller (logged in on the backend only) and a buyer signed in on the app; the buyer's purchase and the seller's quote. */
	private void deal(boolean shipment) {
		String phone = newPhone();
		// The seller exists only on the backend; its token comes from the login response's
		// Authorization field.
		sellerId = registerAccount(phone, "secret1", "老张");
		sellerToken = call("POST", "/app-web/login", "{\"username\":\"" + phone + "\",\"password\":\"secret1\"}", null).get("Authorization")
				.getAsString();
		buyerToken = signIn(1);
		// Read back from preferences right after signIn, so it is the buyer's id.
		buyerId = SharePreferenceUtil.getInstance().getValue("userid", null);
		purchase(shipment);
		bid();
	}

	private void purchase(boolean shipment) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// day is 86,400,000 ms; the purchase runs from yesterday at 00:00:00 to seven days ahead
		// at 23:59:59, so it is open now.
		long day = 24 * 3600000L, now = System.currentTimeMillis();
		JsonObject b = JsonParser.parseString("{\"thumbnails\":[],\"title\":\"办公椅\",\"amount\":20,\"category\":2,\"unit\":\"个\","
				+ "\"detail\":\"人体工学办公椅，带扶手\",\"needInvoice\":true,\"province\":\"上海\",\"city\":\"上海市\",\"county\":\"徐汇区\","
				+ "\"longitude\":121.4,\"latitude\":31.2}").getAsJsonObject();
		b.addProperty("begin", f.format(new Date(now - day)) + " 00:00:00");
		b.addProperty("end", f.format(new Date(now + 7 * day)) + " 23:59:59");
		b.addProperty("needShipment", shipment);
		// Replaces purchaseId, so a later bid() quotes on this purchase.
		purchaseId = call("POST", "/app-web/purchases", b.toString(), buyerToken).get("purchaseId").getAsLong();
	}

	private void bid() {
		// The thumbnail points at the test server's own port, and the product id is used only for
		// the quote below.
		long product = call("POST", "/shop-web/products/create", "{\"storeAddressId\":0,\"thumbnails\":[\"http://127.0.0.1:" + server.port()
				+ "/biniu-web/files/chair.jpg\"],\"name\":\"办公椅A\",\"category\":2,\"detail\":\"网布椅背\",\"labels\":[\"现货\"]}", sellerToken)
						.get("productId").getAsLong();
		// Every quote is at 350, the price the tests expect on orders and balances.
		bidId = call("POST", "/biniu-web/bids/create", "{\"productId\":" + product + ",\"purchaseId\":" + purchaseId + ",\"price\":350,"
				+ "\"accountId\":" + sellerId + "}", sellerToken).get("bidId").getAsLong();
	}

	private long order() {
		// Orders the current bidId with a fixed address, consignee and mobile, as the app's order
		// creation would send them.
		return call("POST", "/app-web/orders/create", "{\"bidId\":" + bidId + ",\"address\":\"上海上海市徐汇区漕溪北路1号\",\"consignee\":\"王五\","
				+ "\"contactMobile\":\"13900001111\"}", buyerToken).get("orderId").getAsLong();
	}

	/** The buyer's new order, opened on the pay screen as InvoiceActivity opens it; a pay password is set. */
	private PayorderActivity unpaidOrder() {
		// deal(true) gives a fresh seller, buyer, purchase and quote for each test that uses this.
		deal(true);
		// Only the id and the 350 price are set, which is what the pay screen is given here.
		OrderBean o = new OrderBean();
		o.setOrderId(order());
		o.setPrice(350);
		// With the password already set on the backend, the pay button goes straight to the
		// keyboard.
		call("POST", "/biniu-web/wallet/payPassword/init", "{\"payPassword\":\"135790\"}", buyerToken);
		PayorderActivity pay = launch(PayorderActivity.class, new Intent().putExtras(bundle(o)));
		// Waiting for the balance makes sure the screen has loaded before the caller presses pay.
		await(() -> "10000.0".equals(text(pay, R.id.tv_balance)));
		return pay;
	}

	@Test
	public void anOrderWithNoLabelsKeepsItsPriceAndStateThroughAParcel() {
		// The state is set by bean() and the price here; the labels array is empty, not null.
		OrderBean o = bean("WAITING_PAYMENT");
		o.setLabels(new String[0]);
		o.setPrice(350);
		Parcel p = Parcel.obtain();
		o.writeToParcel(p, 0);
		// Rewinds to the start so the CREATOR reads the fields from the beginning of what was
		// written.
		p.setDataPosition(0);
		OrderBean back = OrderBean.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals(350, back.getPrice(), 0);
		assertEquals("WAITING_PAYMENT", back.getState());
	}

	private static JsonObject onlyOrder(String token) {
		// Page 1, size 10, of the buyer's orders; callers rely on the first record being the order
		// they care about.
		return call("GET", "/biniu-web/orders/purchaser/list?page=1&size=10", null, token).getAsJsonArray("records").get(0).getAsJsonObject();
	}

	// ---- screens ----

	private static final int RESULT_OK = Activity.RESULT_OK;

	/**
	 * Rewrites the three preference values that decide which account and side the next launched
	 * screen uses.
	 */
	private static void as(String token, String id, int userType) {
		SharePreferenceUtil sp = SharePreferenceUtil.getInstance();
		sp.setValue("Authorization", token);
		sp.setValue("userid", id);
		sp.setValue("user_type", userType);
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void back(Activity parent, Activity child) {
		// Checks the child really finished before its result is delivered.
		assertTrue(child.isFinishing());
		// The child's own intent is passed as the request so the parent's pending result is
		// matched to it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The view of the showing dialog that has it, the latest first (loading dialogs come and go meanwhile). */
	private static View inDialog(int id) {
		// Scanned from the end so the newest showing dialog that has the view wins over older
		// ones.
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--)
			if (ds.get(i).isShowing() && ds.get(i).findViewById(id) != null)
				return ds.get(i).findViewById(id);
		// Null when no showing dialog has the view; the callers wait on that before acting.
		return null;
	}

	private static void dialogClick(int id) {
		// Looks up the view again after the wait, because the dialog may only appear during the
		// wait.
		await(() -> inDialog(id) != null);
		inDialog(id).performClick();
	}

	/** Types the password on the pay-password dialog's own keyboard. */
	private static void keyIn(String pwd) {
		// Waits for the pay-password dialog, which appears only after its loading steps.
		await(() -> inDialog(R.id.dlg_pwd_keyboardview) != null);
		KeyboardView kv = (KeyboardView) inDialog(R.id.dlg_pwd_keyboardview);
		try {
			// The listener getter is not public, so it is reached by reflection and made
			// accessible.
			Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
			m.setAccessible(true);
			KeyboardView.OnKeyboardActionListener l = (KeyboardView.OnKeyboardActionListener) m.invoke(kv);
			// For each character, every key whose label equals it gets onKey with its first code;
			// characters with no matching key send nothing.
			for (char c : pwd.toCharArray())
				for (Keyboard.Key k : kv.getKeyboard().getKeys())
					if (String.valueOf(c).equals(String.valueOf(k.label)))
						l.onKey(k.codes[0], k.codes);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** One tab's page: the four fragments' views sit in the container in the order of the tabs. */
	private static View tab(OrderManagerActivity m, int tab) {
		// Child 0 is ALL, 1 going, 2 finished and 3 closed, as the tab clicks in the tests use
		// them.
		return ((ViewGroup) m.findViewById(R.id.fragment_container)).getChildAt(tab);
	}

	private static ListView list(OrderManagerActivity m, int tab) {
		// Each tab page holds its own list under the same id.
		return (ListView) tab(m, tab).findViewById(R.id.listview);
	}

	private static int rows(OrderManagerActivity m, int tab) {
		// Unwraps the header adapter so the pull header and load-more footer are not counted.
		return ((HeaderViewListAdapter) list(m, tab).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The orders row of the home screen's side menu. */
	private static OrderManagerActivity fromMenu(Activity home) {
		// Opens the order manager from the home screen's menu row and returns the started screen.
		click(home, R.id.main_ll_order_management);
		return next(home, OrderManagerActivity.class);
	}

	/** Opens a row of the given tab's list (the list's pull header sits at position 0). */
	private static OrderInfoActivity openOrder(OrderManagerActivity m, int tab) {
		// Waits for at least one data row so position 1 exists.
		await(() -> rows(m, tab) > 0);
		// Position 1 is the first order, because the header takes position 0.
		list(m, tab).performItemClick(null, 1, 0);
		return next(m, OrderInfoActivity.class);
	}

	private static void loadMore(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// The last adapter position is the footer; its first child must be visible before it is
		// clicked.
		View footer = ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
	}

	/** Back at the top of the list, a finger drags the list down and lets go. */
	private static void pull(ListView lv) {
		// A scroll far larger than the list brings it back to its top.
		lv.scrollListBy(-100000);
		// Running the main looper applies the scroll before the first visible position is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to 400, up at 400, all at x 50: a 390-pixel drag downwards at a
		// single time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	private static Bundle bundle(OrderBean o) {
		Bundle b = new Bundle();
		// Stored under "order", the key the pay and details screens are given here.
		b.putParcelable("order", o);
		return b;
	}

	private static OrderBean bean(String state) {
		OrderBean o = new OrderBean();
		o.setState(state);
		// The creation time is now, so an unpaid order has nearly all of its payment time left.
		o.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return o;
	}

	/** The details of an order the backend does not know: the screen keeps the order it was given. */
	private static OrderInfoActivity info(OrderBean o) {
		// Launched with only the bean; settle lets the screen finish loading before the caller
		// reads its buttons.
		OrderInfoActivity a = launch(OrderInfoActivity.class, new Intent().putExtras(bundle(o)));
		settle();
		return a;
	}

	private static String photo(String name) throws Exception {
		// A new temporary file per call, so equal names never clash.
		File f = File.createTempFile(name, ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a blank 40 by 30 RGB image as JPEG so the path points at a real image file.
			ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		return f.getPath();
	}
}
