/*
 * Drives the buyer app end to end under Robolectric against the backend held in server: each test
 * builds a purchase and seller quotes through direct HTTP calls, polls the push service until the
 * app has stored the matching notices, then clicks through the message center, notice list, quote,
 * order and chat screens and checks the intents each one starts. quote and bid create the backend
 * state, awaitPushes carries backend events into the local notice cache, and texts with collect
 * read what the screens show. The push poll, the cache and the server's overdue limit are reset
 * around every test.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.activity.account.SetActivity;
import com.dalrator.activity.account.UpdateActivity;
import com.dalrator.activity.buyer.BidderChatActivity;
import com.dalrator.activity.buyer.BidderProductDetailsActivity;
import com.dalrator.activity.buyer.BiddingInfoActivity;
import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.buyer.MyreleaseActivity;
import com.dalrator.activity.message.MessagecenterActivity;
import com.dalrator.activity.message.SystemNotificationActivity;
import com.dalrator.activity.order.OrderInfoActivity;
import com.dalrator.activity.service.UpdataAppService;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.OrderBean;
import com.dalrator.manager.CacheManager;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;
import com.easemob.chatui.activity.ChatActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The message center and its notifications, the chat buttons and the app update. */
public class MessagesTest extends AppTest {
	/**
	 * Action keys under which the cache stores notices; queryListByAction counts rows per key, so
	 * every wait and read check below is keyed by these exact strings.
	 */
	private static final String BIDDED = "PURCHASE/_BIDDED/_COMMAND", OVERDUE = "ORDER/_OVERDUE/_COMMAND";

	/** The push poll, the open databases and the overdue limit outlive a test: each test starts with none of them. */
	@Before
	@After
	public void stopPushAndCloseStorage() {
		// Runs both before and after each test, so a test that fails midway does not leave a push
		// poll running into the next one.
		PushManager.getInstance().stopService(BaseApp.getAppContext());
		CacheManager.destroy();
		// Restores a one-day limit, 24 × 3,600,000 ms = 86,400,000 ms; the overdue test lowers it
		// to 0 so its order is late at once.
		server.setOverdueMillis(24 * 3600000L);
	}

	@Test
	public void aQuoteOnTheBuyersPurchaseShowsInTheMessageCenterAndOpensItsQuotes() {
		BuyerActivity home = startAsBuyer();
		// quote returns {purchaseId, bidId, sellerId}; only deal[0] is checked here, against the
		// purchaseId extra of the quotes screen.
		long[] deal = quote(token(), "螺丝", "五金张");
		// Waits until exactly one quote notice is stored before the message center is opened and
		// read.
		awaitPushes(BIDDED, 1);
		click(home, R.id.main_ll_message);
		MessagecenterActivity center = next(home, MessagecenterActivity.class);
		ListView kinds = (ListView) center.findViewById(R.id.messagecenter_list);
		await(() -> texts(kinds.getChildAt(0)).contains("您的求购「螺丝」收到了新的报价"));
		// Row 0 is the quote notice kind; its badge shows 1 for the single stored notice.
		assertEquals("1", text(kinds.getChildAt(0), R.id.item_msgcenter_count));
		shadowOf(kinds).performItemClick(0);
		SystemNotificationActivity notices = next(center, SystemNotificationActivity.class);
		ListView rows = (ListView) notices.findViewById(R.id.lv_sysnotifcation);
		await(() -> rows.getChildCount() == 1);
		shadowOf(rows).performItemClick(0);
		BidderChatActivity quotes = next(notices, BidderChatActivity.class);
		// getLongExtra falls back to 0, so a missing extra fails this check as well as a wrong id.
		assertEquals(deal[0], quotes.getIntent().getLongExtra("purchaseId", 0));
		await(() -> texts(quotes.findViewById(R.id.bidderchat_list)).contains("五金张"));
	}

	@Test
	public void aNewerVersionIsDownloadedUnderTheAppsFolder() throws Exception {
		signIn(1);
		BuyerActivity home = launch(BuyerActivity.class);
		click(home, R.id.main_tv_setting);
		SetActivity settings = next(home, SetActivity.class);
		click(settings, R.id.update);
		UpdateActivity update = next(settings, UpdateActivity.class);
		// The update button becomes visible only once the version check has answered, so the test
		// waits for it instead of asserting at once.
		await(() -> update.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
		assertTrue(text(update.getWindow().getDecorView(), R.id.tv_update).startsWith("发现新版本 1.1"));
		click(update, R.id.btn_update);
		// The click only records a started service intent; the service is then built from that
		// same intent and run by hand.
		Intent start = shadowOf(update).getNextStartedService();
		assertEquals(UpdataAppService.class.getName(), start.getComponent().getClassName());
		File apk = new File(BaseConst.BeeNiuROOT + "bdc_1.1.apk");
		// create() then startCommand(flags 0, startId 1) runs the download as a system start
		// would.
		UpdataAppService service = Robolectric.buildService(UpdataAppService.class, start).create().startCommand(0, 1).get();
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the install intent it found; await retries
		// until the service has started an activity.
		await(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// The install intent must point at the file saved under the app's folder, named from the
		// version: bdc_1.1.apk.
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertEquals("stand-in package of the app, version 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void theQuotesChatButtonOpensTheChatWithItsSeller() {
		String token = signIn(1);
		long[] deal = quote(token, "水泥", "老周");
		BuyerActivity home = launch(BuyerActivity.class);
		click(home, R.id.main_ll_release);
		MyreleaseActivity mine = next(home, MyreleaseActivity.class);
		ListView purchases = (ListView) mine.findViewById(R.id.myrelease_listview);
		await(() -> texts(purchases).contains("水泥"));
		// Position 1 is clicked in both this list and the quote list below.
		shadowOf(purchases).performItemClick(1);
		BidderChatActivity quotes = next(mine, BidderChatActivity.class);
		ListView bids = (ListView) quotes.findViewById(R.id.bidderchat_list);
		await(() -> texts(bids).contains("老周"));
		shadowOf(bids).performItemClick(1);
		BidderProductDetailsActivity details = next(quotes, BidderProductDetailsActivity.class);
		// Every product that bid creates carries this detail text, so its presence shows the
		// seller's product page has loaded.
		await(() -> texts(details.findViewById(R.id.details)).contains("纯硅酸盐"));
		((ActionbarDetail) details.findViewById(R.id.bidder_products_actionbarDetail)).getRightTextView().performClick();
		ChatActivity chat = next(details, ChatActivity.class);
		// The chat intent carries the seller id as a String, hence deal[2] + "" for the
		// comparison.
		assertEquals(deal[2] + "", chat.getIntent().getStringExtra("userId"));
		assertEquals("老周", chat.getIntent().getStringExtra("username"));
		assertEquals(deal[1], chat.getIntent().getLongExtra("BidId", 0));
		// The product page finishes itself when it opens the chat.
		assertTrue(details.isFinishing());
	}

	@Test
	public void noticesOfASoldPurchaseAndALateOrderOpenTheOutcomeAndTheOrderWithItsChat() {
		BuyerActivity home = startAsBuyer();
		long[] deal = quote(token(), "钢管", "钢材李");
		JsonObject b = new JsonObject();
		b.addProperty("bidId", deal[1]);
		b.addProperty("address", "上海市徐汇区1号");
		b.addProperty("consignee", "王");
		b.addProperty("contactMobile", "13900000000");
		// The order is placed on the quote's bidId; its orderId is kept to compare with the
		// OrderBean the order screen receives.
		long order = call("POST", "/app-web/orders/create", b.toString(), token()).get("orderId").getAsLong();
		// With a limit of 0 the new order is overdue immediately, so the backend issues the
		// overdue push.
		server.setOverdueMillis(0);
		awaitPushes(OVERDUE, 1);
		awaitPushes(BIDDED, 1);
		click(home, R.id.main_ll_message);
		MessagecenterActivity center = next(home, MessagecenterActivity.class);
		ListView kinds = (ListView) center.findViewById(R.id.messagecenter_list);
		// Two kinds now show: the quote notices at row 0 and the overdue order notices at row 1.
		await(() -> kinds.getChildCount() == 2);
		shadowOf(kinds).performItemClick(0);
		ListView rows = (ListView) next(center, SystemNotificationActivity.class).findViewById(R.id.lv_sysnotifcation);
		await(() -> rows.getChildCount() == 1);
		shadowOf(rows).performItemClick(0);
		// The notice list's context is its activity, which next needs as the starter of the
		// outcome screen.
		BiddingInfoActivity outcome = next((Activity) rows.getContext(), BiddingInfoActivity.class);
		awaitToast("本次求购已结束！");
		// biddertype 3 is the value the notice passes for a purchase that has ended.
		assertEquals(3, outcome.getIntent().getIntExtra("biddertype", 0));
		// 12.5 is the price quote gives its seller's bid.
		await(() -> texts(outcome.findViewById(R.id.bid_success_layout)).contains("￥12.5"));
		assertEquals("钢管", text(outcome.getWindow().getDecorView(), R.id.info_bid_title));

		shadowOf(kinds).performItemClick(1);
		ListView late = (ListView) next(center, SystemNotificationActivity.class).findViewById(R.id.lv_sysnotifcation);
		await(() -> texts(late).contains("订单「钢管」尚未付款"));
		shadowOf(late).performItemClick(0);
		OrderInfoActivity info = next((Activity) late.getContext(), OrderInfoActivity.class);
		await(() -> texts(info.getWindow().getDecorView()).contains("钢材李"));
		ActionbarDetail bar = (ActionbarDetail) info.findViewById(R.id.aBar_orderinfo);
		assertEquals("联系卖家", bar.getRightTextView().getText().toString());
		bar.getRightTextView().performClick();
		ChatActivity chat = next(info, ChatActivity.class);
		assertEquals(deal[2] + "", chat.getIntent().getStringExtra("userId"));
		assertEquals("钢材李", chat.getIntent().getStringExtra("username"));
		// The order screen receives the whole order as a Parcelable; its id must match the order
		// created above.
		assertEquals(order, ((OrderBean) info.getIntent().getParcelableExtra("order")).getOrderId());
	}

	@Test
	public void theNoticeListTakesLivePushesDeletesBySwipeAndMarksWhatItShowedRead() {
		BuyerActivity home = startAsBuyer();
		long[] deal = quote(token(), "木板", "木材赵");
		awaitPushes(BIDDED, 1);
		click(home, R.id.main_ll_message);
		MessagecenterActivity center = next(home, MessagecenterActivity.class);
		ListView kinds = (ListView) center.findViewById(R.id.messagecenter_list);
		await(() -> kinds.getChildCount() == 2);
		shadowOf(kinds).performItemClick(0);
		// The intent is taken and the screen built with a controller instead of next(), so the
		// test can later drive its pause, stop and destroy itself.
		Intent open = shadowOf(center).getNextStartedActivity();
		ActivityController<SystemNotificationActivity> screen = Robolectric.buildActivity(SystemNotificationActivity.class, open).setup();
		ListView rows = (ListView) screen.get().findViewById(R.id.lv_sysnotifcation);
		await(() -> rows.getChildCount() == 1);

		// A second seller quotes on the same purchase, at 9.5, to bring a live push into the open
		// list.
		bid(deal[0], "木材钱", 9.5);
		awaitPushes(BIDDED, 2);
		await(() -> rows.getChildCount() == 2);
		((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		// Clicking the first child inside row 0's second child removes that row, leaving one.
		await(() -> rows.getChildCount() == 1);
		assertEquals(1, CacheManager.getInstance().queryListByAction(BIDDED).size());
		// The two-argument query with false still finds the remaining notice while the screen is
		// open.
		assertEquals(1, CacheManager.getInstance().queryListByAction(BIDDED, false).size());

		screen.pause().stop().destroy();
		// Once the screen is destroyed that query finds none, so the notices it showed are no
		// longer counted by it.
		assertEquals(0, CacheManager.getInstance().queryListByAction(BIDDED, false).size());
		ListView again = (ListView) Robolectric.buildActivity(MessagecenterActivity.class).setup().get().findViewById(R.id.messagecenter_list);
		await(() -> again.getChildCount() == 2);
		// With nothing left for that query, the quote kind's count badge is hidden.
		assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.item_msgcenter_count).getVisibility());
	}

	@Test
	public void aFailedDownloadSaysSoInItsNotificationAndStops() {
		signIn(1);
		// The service is started directly with a URL and version whose download fails.
		Intent start = new Intent(BaseApp.getAppContext(), UpdataAppService.class)
				.putExtra("appurl", "http://127.0.0.1:" + server.port() + "/biniu-web/files/app-9.9.apk").putExtra("appversion", "9.9");
		UpdataAppService service = Robolectric.buildService(UpdataAppService.class, start).create().startCommand(0, 1).get();
		await(() -> shadowOf(service).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 2 holds the download progress; applying its RemoteViews inflates it so
		// its text can be read.
		View shown = shadowOf(nm).getNotification(2).contentView.apply(service, null);
		assertEquals("下载失败", text(shown, R.id.updataapp_progress));
		// A failed download must leave no bdc_9.9.apk behind.
		assertFalse(new File(BaseConst.BeeNiuROOT + "bdc_9.9.apk").exists());
	}

	// ---- the buyer, the seller and their deal ----

	private static String token() {
		// The signed-in account's token, stored under Authorization; null when no one is signed
		// in.
		return SharePreferenceUtil.getInstance().getValue("Authorization", null);
	}

	/** The buyer's running purchase and a seller's quote on it: {purchaseId, bidId, sellerId}. */
	private static long[] quote(String buyer, String title, String seller) {
		// Begin is one hour ago and end is 24 hours ahead, so the purchase is running when quoted.
		long now = System.currentTimeMillis();
		JsonObject p = new JsonObject();
		p.addProperty("title", title);
		p.addProperty("amount", 10);
		p.addProperty("category", 3);
		p.addProperty("unit", "吨");
		p.addProperty("detail", "要现货");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		p.addProperty("begin", f.format(now - 3600000L));
		p.addProperty("end", f.format(now + 24 * 3600000L));
		p.addProperty("province", "上海");
		p.addProperty("city", "上海市");
		p.addProperty("county", "徐汇区");
		long purchase = call("POST", "/app-web/purchases", p.toString(), buyer).get("purchaseId").getAsLong();
		long[] bid = bid(purchase, seller, 12.5);
		return new long[] { purchase, bid[0], bid[1] };
	}

	/** A new seller quotes on the purchase with a product of their own: {bidId, sellerId}. */
	private static long[] bid(long purchase, String seller, double price) {
		String phone = newPhone();
		// registerAccount returns the new account's id as text, parsed here to return as the
		// sellerId.
		long id = Long.parseLong(registerAccount(phone, "secret1", seller));
		JsonObject b = new JsonObject();
		b.addProperty("username", phone);
		b.addProperty("password", "secret1");
		// Logs in as the new seller so the product and the bid are made in their name.
		String token = call("POST", "/app-web/login", b.toString(), null).get("Authorization").getAsString();
		JsonObject prod = new JsonObject();
		// Names the product with the phone's digits from index 7 on, so sellers in one test get
		// different product names.
		prod.addProperty("name", "货品" + phone.substring(7));
		prod.addProperty("category", 3);
		prod.addProperty("detail", "纯硅酸盐");
		JsonArray pictures = new JsonArray();
		pictures.add("http://127.0.0.1:" + server.port() + "/biniu-web/files/none.png");
		prod.add("thumbnails", pictures);
		long product = call("POST", "/app-web/products/create", prod.toString(), token).get("productId").getAsLong();
		JsonObject q = new JsonObject();
		q.addProperty("purchaseId", purchase);
		q.addProperty("productId", product);
		q.addProperty("price", price);
		return new long[] { call("POST", "/app-web/bids/create", q.toString(), token).get("bidId").getAsLong(), id };
	}

	/** Polls the push service (as its background poll does) until the app has stored n notices of the kind. */
	private static void awaitPushes(String action, int n) {
		await(() -> {
			try {
				// poll throws a checked IOException, which the await lambda cannot throw, so it is
				// wrapped.
				PushManager.poll(BaseApp.getAppContext());
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			// Idling the main looper lets the app's handlers store the polled notices before the
			// cache is counted.
			shadowOf(Looper.getMainLooper()).idle();
			// At least n, not exactly n, so notices stored earlier do not stall the wait.
			return CacheManager.getInstance().queryListByAction(action).size() >= n;
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text shown in the view and its children (laid out first). */
	private static List<String> texts(View v) {
		// Runs 20 ms of pending main-thread work, such as adapter updates and layout, before the
		// views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		List<String> all = new ArrayList<String>();
		collect(v, all);
		return all;
	}

	private static void collect(View v, List<String> all) {
		// getChildAt returns null before a list has rows, so null is skipped like a hidden view.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			all.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), all);
	}
}
