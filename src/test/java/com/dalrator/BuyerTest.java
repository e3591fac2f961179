/*
 * Drives the buyer's screens end to end against the stub backend. Purchases, quotes and deals are
 * first seeded through direct HTTP calls (purchase, quote, deal). The tests then launch screens,
 * tap their views, and check both what is shown and the backend's record, read back through info.
 * A screen that a tap starts is followed with next, and its result is handed back with back,
 * because the started activity does not run on its own. Each quote makes a fresh seller, and the
 * last seller's token stays in sellerToken for steps that act as that seller. HOUR and DAY offsets
 * place each purchase before, inside or after its bidding window relative to now.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.activity.account.CustomphotoAilumActivity;
import com.dalrator.activity.account.MyspalshActivity;
import com.dalrator.activity.buyer.BidderChatActivity;
import com.dalrator.activity.buyer.BidderProductDetailsActivity;
import com.dalrator.activity.buyer.BiddingInfoActivity;
import com.dalrator.activity.buyer.BigImgActivity;
import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.buyer.EditReleaseActivity;
import com.dalrator.activity.buyer.EditSecondHandConditioningActivity;
import com.dalrator.activity.buyer.GradCalendarActivity;
import com.dalrator.activity.buyer.HotBidderActivity;
import com.dalrator.activity.buyer.InvoiceActivity;
import com.dalrator.activity.buyer.MyreleaseActivity;
import com.dalrator.activity.buyer.ReleaseDetailsActivity;
import com.dalrator.activity.buyer.ReleaseNotesActivity;
import com.dalrator.activity.buyer.ShowVideoActivity;
import com.dalrator.activity.seller.GoodstypeActivity;
import com.dalrator.activity.seller.Goodstype_listActivity;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.BidderBean;
import com.dalrator.bean.BuyerBean;
import com.dalrator.bean.PurchasesDetailBean;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.wheel.WheelView;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.easemob.chatui.activity.ChatActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

/** The buyer's jobs: publish a purchase request, follow it in my purchases, see its quotes and its outcome. */
public class BuyerTest extends AppTest {
	/**
	 * Offsets in milliseconds that at() adds to the current time, so negative values put a begin
	 * or end time in the past.
	 */
	static final long HOUR = 3600000L, DAY = 24 * HOUR;
	/**
	 * Sent as the thumbnails of every seeded purchase and of the default quoted product.
	 */
	static final String[] PICS = { "http://img.example/a.jpg", "http://img.example/b.jpg" };

	@Test
	public void publishWalksFromHomeThroughCategoryFormAndPeriodAndUploadsThePhotosFirst() throws Exception {
		// Every test here signs in with user type 1.
		String token = signIn(1);
		// The area wheel reads the city list file, so the file must be on disk before the form
		// opens the wheel.
		cityList();
		BuyerActivity home = launch(BuyerActivity.class);
		click(home, R.id.buyer_publish);
		GoodstypeActivity types = next(home, GoodstypeActivity.class);
		GridView grid = (GridView) types.findViewById(R.id.gv_goodstype);
		// Waiting for all six categories avoids tapping a grid that has not loaded yet.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		grid.performItemClick(null, 0, 0);
		EditReleaseActivity form = next(types, EditReleaseActivity.class);
		// Picking the first category fills the unit field with that category's default unit.
		await(() -> "个".equals(text(form, R.id.editrelease_et_unit)));
		// The title bar's right text opens the release notes; the test only checks that this
		// screen starts.
		right(form, R.id.titlebar_edit_release).performClick();
		next(form, ReleaseNotesActivity.class);
		// another category, then a unit of its own
		click(form, R.id.editrelease_tv_goodstype);
		Goodstype_listActivity list = next(form, Goodstype_listActivity.class);
		ListView cats = (ListView) list.findViewById(R.id.gv_goodstype_list);
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 6);
		// Picks the second row. back hands the list's result to the form, and settle lets any
		// follow-up request finish before the unit wheel opens.
		cats.performItemClick(null, 1, 1);
		back(form, list);
		settle();
		click(form, R.id.unit_select);
		((WheelView) popup(R.id.wheel)).setCurrentItem(1);
		popup(R.id.area_wheel_ok).performClick();
		// The area wheel is confirmed without moving it. Its label joins the parts with '-', so
		// the dashes are swapped for spaces to compare it with the backend's province, city and
		// county.
		click(form, R.id.ll_releaseEdit_area);
		popup(R.id.area_wheel_ok).performClick();
		String area = text(form, R.id.editrelease_tv_area).replace('-', ' ');
		click(form, R.id.ll_GradCalendar);
		GradCalendarActivity cal = next(form, GradCalendarActivity.class);
		// The end day is three days ahead. tapDay finds that day's cell in the month list.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 3);
		tapDay(cal, end);
		back(form, cal);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// These two choices are expected to show up as needShipment true and needInvoice false.
		click(form, R.id.editrelease_rb_delivery2);
		click(form, R.id.editrelease_rb_bill_n);
		click(form, R.id.editrelease_img);
		// The photo picker is not run. Its start is checked instead, and its result is fed back
		// with two real JPEG paths made by photo().
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(CustomphotoAilumActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(2, pick.getIntExtra("photo_type", 0));
		shadowOf(form).receiveResult(pick, 42, new Intent().putExtra("pic_select", new String[] { photo(form, "p1.jpg"), photo(form, "p2.jpg") }));
		type(form, R.id.editrelease_et_title, "求购USB数据线");
		type(form, R.id.editrelease_et_num, "200");
		type(form, R.id.editrelease_et_describe, "两米长的USB数据线，支持快充");
		click(form, R.id.editrelease_btn_sure);
		// Submitting opens a confirm dialog, and only its main button sends the purchase.
		await(() -> dialogView(R.id.btn_release_main) != null);
		dialogView(R.id.btn_release_main).performClick();
		ReleaseDetailsActivity details = next(form, ReleaseDetailsActivity.class);
		await(() -> "求购USB数据线".equals(text(details, R.id.good_name)));
		// The new purchase's id comes from the details screen's intent and is used to read the
		// backend's record.
		JsonObject p = info(details.getIntent().getLongExtra("purchaseId", 0), token);
		// The period covers whole days: begin is today at 00:00:00 and end is the tapped day at
		// 23:59:59.
		assertEquals("200 办公用品 箱 两米长的USB数据线，支持快充 " + f.format(new Date()) + " 00:00:00 " + f.format(end.getTime()) + " 23:59:59 true false",
				fields(p, "amount", "category", "unit", "detail", "begin", "end", "needShipment", "needInvoice"));
		assertEquals(area, fields(p.getAsJsonObject("address"), "province", "city", "county"));
		assertEquals(2, p.getAsJsonArray("thumbnails").size());
		// The stored thumbnails point at the stub backend's host and port, so the photos were
		// uploaded there rather than sent as local paths.
		assertTrue(p.get("thumbnails").toString().contains("127.0.0.1:" + server.port()));
	}

	@Test
	public void publishRefusesAShortTitleOrDescriptionOrNoPeriodWithTheAppsHint() {
		String token = signIn(1);
		cityList();
		// Launched directly with a category name and id, which skips the category screens.
		EditReleaseActivity form = launch(EditReleaseActivity.class, new Intent().putExtra("goodstype", "电子产品").putExtra("id", 1));
		// The checks fail one at a time. First the 3-character title is rejected. Next, with a
		// 5-character title, the 3-character description is rejected. Finally, with a 10-character
		// description (两米长的 4 + USB 3 + 数据线 3), only the missing period is left to reject.
		type(form, R.id.editrelease_et_title, "USB");
		type(form, R.id.editrelease_et_num, "5");
		type(form, R.id.editrelease_et_describe, "两米长的USB数据线");
		click(form, R.id.editrelease_btn_sure);
		awaitToast("商品名称不能少于4个字，请重新输入!");
		type(form, R.id.editrelease_et_title, "USB线缆");
		type(form, R.id.editrelease_et_describe, "数据线");
		click(form, R.id.editrelease_btn_sure);
		awaitToast("商品描述小于10个字，请重新输入!");
		type(form, R.id.editrelease_et_describe, "两米长的USB数据线");
		click(form, R.id.editrelease_btn_sure);
		awaitToast("抢单周期为空，请选择抢单周期");
		// After the pending work settles, the backend must hold no purchase for this buyer.
		settle();
		assertEquals(0, call("GET", "/biniu-web/purchases/mine", null, token).get("totalRecords").getAsInt());
	}

	@Test
	public void myPurchasesFromTheSideMenuShowThreeTabsWithRefreshAndLoadMore() {
		String token = signIn(1);
		// 11 running purchases, plus one that begins a day from now and one that gets dealt, make
		// 13 in total.
		for (int i = 0; i < 11; i++)
			purchase(token, "求购螺丝" + i, -HOUR, 2 * DAY);
		purchase(token, "求购木板", DAY, 3 * DAY);
		deal(token, purchase(token, "求购USB数据线", -HOUR, DAY));
		BuyerActivity home = launch(BuyerActivity.class);
		click(home, R.id.main_ll_release);
		MyreleaseActivity mine = next(home, MyreleaseActivity.class);
		// Three tabs: running, dealt and all.
		assertEquals(3, ((ViewPager) mine.findViewById(R.id.myrelease_pager)).getAdapter().getCount());
		XListView bidding = list(mine, R.id.myrelease_listview), dealt = list(mine, R.id.myreleasesuc_listview),
				all = list(mine, R.id.myreleaseall_listview);
		// Pages hold 10 rows and the newest running purchase (螺丝10) comes first. The all tab also
		// stops at 10 of its 13.
		await(() -> rows(bidding).getCount() == 10 && "求购螺丝10".equals(bean(bidding, 0).getTitle()) && rows(all).getCount() == 10
				&& rows(dealt).getCount() == 1);
		assertEquals("求购USB数据线", bean(dealt, 0).getTitle());
		// The title's count, 13, covers every purchase of the buyer.
		await(() -> text(mine.findViewById(R.id.titlebar_myrelease)).contains("(13)"));
		// Bringing each list's end into view loads the next page: the running tab reaches 11 and
		// the all tab reaches 13.
		scrollToEnd(bidding);
		scrollToEnd(all);
		await(() -> rows(bidding).getCount() == 11 && rows(all).getCount() == 13);
		purchase(token, "求购垫圈", -HOUR, DAY);
		// A pull reloads from the first page, so the running tab drops back to 10 rows with the
		// newly added purchase on top.
		pull(bidding);
		await(() -> rows(bidding).getCount() == 10 && "求购垫圈".equals(bean(bidding, 0).getTitle()));
	}

	@Test
	public void detailsOfAWaitingPurchaseOpenItsPhotosEditItBackIntoTheRunningListAndCancelIt() {
		String token = signIn(1);
		cityList();
		// The purchase begins a day from now and has no quotes, so the edit control must show.
		long id = purchase(token, "求购木板", DAY, 3 * DAY);
		MyreleaseActivity mine = launch(MyreleaseActivity.class);
		XListView all = list(mine, R.id.myreleaseall_listview), bidding = list(mine, R.id.myrelease_listview);
		await(() -> rows(all).getCount() == 1);
		// In the all tab, a purchase that has not started opens ReleaseDetailsActivity.
		open(all, id);
		ReleaseDetailsActivity details = next(mine, ReleaseDetailsActivity.class);
		await(() -> "求购木板".equals(text(details, R.id.good_name)));
		// Category 3 shows as 建材, the address parts are joined with '-', and needInvoice true
		// shows as 需要.
		assertEquals("建材 江苏省-南京市-玄武区 需要", texts(details, R.id.good_type, R.id.good_address, R.id.good_invoice));
		assertEquals(View.VISIBLE, details.findViewById(R.id.good_edit).getVisibility());
		click(details, R.id.good_img2);
		// The second picture opens the viewer, whose list carries the purchase's thumbnails.
		assertEquals(PICS[1], next(details, BigImgActivity.class).getIntent().getStringArrayListExtra("img_list").get(1));
		click(details, R.id.good_edit);
		EditReleaseActivity edit = next(details, EditReleaseActivity.class);
		// The edit form is filled in from the purchase, and its button reads 保存 instead of the
		// publish label.
		assertEquals("求购木板 保存", texts(edit, R.id.editrelease_et_title, R.id.editrelease_btn_sure));
		type(edit, R.id.editrelease_et_title, "求购松木板");
		click(edit, R.id.ll_GradCalendar);
		GradCalendarActivity cal = next(edit, GradCalendarActivity.class);
		// Today is tapped as the new end day. After the save, the backend reports the purchase as
		// PURCHASE_ING, so it moves into the running tab.
		tapDay(cal, Calendar.getInstance());
		back(edit, cal);
		click(edit, R.id.editrelease_btn_sure);
		await(() -> dialogView(R.id.btn_release_main) != null);
		dialogView(R.id.btn_release_main).performClick();
		ReleaseDetailsActivity saved = next(edit, ReleaseDetailsActivity.class);
		// the running tab of the list it came from is told to reload
		await(() -> rows(bidding).getCount() == 1 && bean(bidding, 0).getId() == id);
		assertEquals("求购松木板 PURCHASE_ING", fields(info(id, token), "title", "state"));
		assertEquals("江苏省 南京市 玄武区", fields(info(id, token).getAsJsonObject("address"), "province", "city", "county"));
		// The first details screen is still open and closes through its own back control.
		click(details, R.id.hand_back);
		assertTrue(details.isFinishing());
		await(() -> "求购松木板".equals(text(saved, R.id.good_name)));
		assertEquals(View.VISIBLE, saved.findViewById(R.id.good_edit).getVisibility());
		// Cancelling asks for confirmation in a dialog. After confirming, the test expects a
		// toast, a return to BuyerActivity, the dialog gone, and the backend state CLOSED.
		click(saved, R.id.good_cancle);
		dialogView(R.id.delete_confirm).performClick();
		awaitToast("已取消!");
		next(saved, BuyerActivity.class);
		assertTrue(saved.isFinishing());
		assertNull(dialogView(R.id.delete_confirm));
		assertEquals("CLOSED", fields(info(id, token), "state"));
	}

	@Test
	public void quotesOnARunningPurchaseListCheapestFirstWithACountdownAndOpenTheirDetails() {
		String token = signIn(1);
		// Ends two hours from now, so by the time the chat screen counts down just under two hours
		// remain, and the whole hours shown are "01".
		long id = purchase(token, "求购USB数据线", -HOUR, 2 * HOUR);
		// The 95.5 quote is posted first and the 80 quote second, so the cheapest-first order
		// cannot come from posting order.
		long[] dear = quote(id, 95.5), cheap = quote(id, 80);
		MyreleaseActivity mine = launch(MyreleaseActivity.class);
		XListView bidding = list(mine, R.id.myrelease_listview);
		await(() -> rows(bidding).getCount() == 1 && bean(bidding, 0).getId() == id);
		clickRow(bidding, 0);
		BidderChatActivity chat = next(mine, BidderChatActivity.class);
		// bidders_num is the number of quotes, and num is the amount 50 that purchase() always
		// sends.
		assertEquals(2, chat.getIntent().getIntExtra("bidders_num", -1));
		assertEquals(50, chat.getIntent().getIntExtra("num", -1));
		assertEquals("01", text(chat, R.id.timer_tv_counthour));
		assertTrue(right(chat, R.id.bidderchat_actionbar).getVisibility() != View.VISIBLE);
		XListView quotes = list(chat, R.id.bidderchat_list);
		await(() -> rows(quotes).getCount() == 2);
		assertEquals(cheap[0], ((BidderBean) rows(quotes).getItem(0)).getBidId());
		assertEquals(dear[0], ((BidderBean) rows(quotes).getItem(1)).getBidId());
		clickRow(quotes, 0);
		Intent open = next(chat, BidderProductDetailsActivity.class).getIntent();
		assertEquals(cheap[0], open.getLongExtra("BidId", 0));
		// The bidder extra carries the seller's account id, and username carries the title shown
		// on that quote's row.
		assertEquals(id + " 求购USB数据线 " + cheap[1] + " " + ((BidderBean) rows(quotes).getItem(0)).getTitle(), open.getLongExtra("purchaseId", 0)
				+ " " + open.getStringExtra("title") + " " + open.getLongExtra("bidder", 0) + " " + open.getStringExtra("username"));
	}

	@Test
	public void aQuotesDetailsShowItsProductAndHistoryAndOpenTheVideoPicturesAndChat() {
		String token = signIn(1);
		long id = purchase(token, "求购USB数据线", -HOUR, 2 * HOUR);
		long[] q = quote(id, 95.5);
		// Posted as the seller of this quote, whose token sellerToken still holds. The price
		// change gives the history a second entry.
		call("POST", "/biniu-web/bids/" + q[0] + "/modify", json("price", 88.5), sellerToken);
		// Launched directly with the end time read from the backend, as the list would pass it.
		BidderChatActivity chat = launch(BidderChatActivity.class, new Intent().putExtra("purchaseId", id)
				.putExtra("endTime", info(id, token).get("end").getAsString()).putExtra("title", "求购USB数据线"));
		XListView quotes = list(chat, R.id.bidderchat_list);
		await(() -> rows(quotes).getCount() == 1);
		clickRow(quotes, 0);
		BidderProductDetailsActivity d = next(chat, BidderProductDetailsActivity.class);
		await(() -> "88.5元".equals(text(d, R.id.latest_price)));
		// The two labels, the address parts joined without separators, and category 1 shown as
		// 电子产品.
		assertEquals("快充 两米 江苏省南京市玄武区 电子产品", texts(d, R.id.tv_label1_detail, R.id.tv_label2_detail, R.id.detail_address, R.id.detail_category));
		// For a product with a video and two pictures, both the indicator and the viewer's list
		// count three items.
		assertEquals(3, ((ViewGroup) d.findViewById(R.id.indicator_group)).getChildCount());
		ListView history = (ListView) d.findViewById(R.id.lv_bidhistory);
		await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
		View row = history.getAdapter().getView(1, null, history);
		// A history row's time is expected to start with the current year.
		assertTrue(text(row.findViewById(R.id.item_bidhistory_tv_time)).startsWith(new java.text.SimpleDateFormat("yyyy-").format(new java.util.Date())));
		View pager = d.findViewById(R.id.detail_pager);
		await(() -> pager.findViewWithTag(0) != null && pager.findViewWithTag(1) != null);
		pager.findViewWithTag(0).performClick();
		Intent video = next(d, ShowVideoActivity.class).getIntent();
		assertEquals("http://img.example/v.mp4", video.getStringExtra("remotepath"));
		// The local video path is the video directory constant followed by the bid id and ".mp4".
		assertEquals(BaseConst.LOCAL_VIDEO_PATH + q[0] + ".mp4", video.getStringExtra("localpath"));
		pager.findViewWithTag(1).performClick();
		assertEquals(3, next(d, BigImgActivity.class).getIntent().getStringArrayListExtra("img_list").size());
		// The title bar's right text opens the chat with the seller's id and the bid, and the
		// details screen finishes.
		right(d, R.id.bidder_products_actionbarDetail).performClick();
		Intent talk = next(d, ChatActivity.class).getIntent();
		assertEquals(q[1] + "", talk.getStringExtra("userId"));
		assertEquals(q[0], talk.getLongExtra("BidId", 0));
		assertTrue(d.isFinishing());
	}

	@Test
	public void eachStateInTheAllTabOpensItsScreenAndFinishedOnesShowTheOutcome() {
		String token = signIn(1);
		// Five states: waiting (begins tomorrow), running, dealt through deal, failed (the window
		// ended yesterday with no quotes), and closed (quoted at 60, then cancelled).
		long waiting = purchase(token, "求购木板", DAY, 3 * DAY), running = purchase(token, "求购螺丝", -HOUR, 2 * DAY);
		long dealt = purchase(token, "求购USB数据线", -HOUR, DAY), failed = purchase(token, "求购铁钉", -3 * DAY, -DAY);
		long closed = purchase(token, "求购垫圈", -HOUR, DAY);
		long bid = deal(token, dealt);
		quote(closed, 60);
		call("GET", "/biniu-web/purchases/" + closed + "/cancel", null, token);
		MyreleaseActivity mine = launch(MyreleaseActivity.class);
		XListView all = list(mine, R.id.myreleaseall_listview);
		await(() -> rows(all).getCount() == 5);
		open(all, waiting);
		// A purchase that has not started opens ReleaseDetailsActivity with zero quotes.
		assertEquals(0, next(mine, ReleaseDetailsActivity.class).getIntent().getIntExtra("bidders_num", -1));
		open(all, running);
		Intent chat = next(mine, BidderChatActivity.class).getIntent();
		// A running purchase opens the quotes screen with its id and amount.
		assertEquals(running + " 50", chat.getLongExtra("purchaseId", 0) + " " + chat.getIntExtra("num", -1));
		open(all, dealt);
		BiddingInfoActivity ok = next(mine, BiddingInfoActivity.class);
		await(() -> ok.findViewById(R.id.bid_success_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ok.findViewById(R.id.bid_failed_layout).getVisibility());
		// The outcome of a dealt purchase shows the product name, the 88.5 price from deal() and
		// one bidder.
		assertEquals("USB 数据线 ￥88.5 1家", texts(ok, R.id.info_bid_success_title, R.id.info_bid_success_price, R.id.info_bid_success_bidders));
		click(ok, R.id.bid_success_layout_detail);
		Intent product = next(ok, BidderProductDetailsActivity.class).getIntent();
		assertEquals(bid, product.getLongExtra("BidId", 0));
		assertTrue(product.getBooleanExtra("isBIddingInfo", false));
		open(all, failed);
		BiddingInfoActivity no = next(mine, BiddingInfoActivity.class);
		await(() -> no.findViewById(R.id.bid_failed_layout).getVisibility() == View.VISIBLE);
		// A purchase that ended with no quotes shows the failed layout with a zero count.
		assertEquals("0人报价，购买失败", text(no, R.id.info_text_state));
		open(all, closed);
		BiddingInfoActivity off = next(mine, BiddingInfoActivity.class);
		// A closed purchase shows its state together with the last quote of 60.0 and one bidder.
		await(() -> "比价关闭 ￥60.0 1家".equals(texts(off, R.id.info_text_state, R.id.info_bid_failed_price, R.id.info_bid_failed_bidders)));
	}

	@Test
	public void myPurchasesOutliveALeftScreenARebuiltTabAndARowThatClosed() {
		String token = signIn(1);
		long id = purchase(token, "求购螺丝", -HOUR, 2 * DAY);
		quote(id, 60);
		// pulled to refresh, then left before the reply arrives
		ActivityController<MyreleaseActivity> left = Robolectric.buildActivity(MyreleaseActivity.class).setup();
		settle();
		pull(list(left.get(), R.id.myreleaseall_listview));
		left.pause().stop().destroy();
		settle();

		MyreleaseActivity mine = launch(MyreleaseActivity.class);
		XListView all = list(mine, R.id.myreleaseall_listview), bidding = list(mine, R.id.myrelease_listview);
		// Waits until the first data row is laid out and its quotes line is visible, as it is for
		// a running purchase with one quote.
		await(() -> rows(all).getCount() == 1 && all.getChildCount() > all.getHeaderViewsCount()
				&& all.getChildAt(all.getHeaderViewsCount()).findViewById(R.id.rl_bidding).getVisibility() == View.VISIBLE);
		// the running purchase is cancelled: its row, drawn again, drops the quotes' line
		call("GET", "/biniu-web/purchases/" + id + "/cancel", null, token);
		pull(all);
		// Once the pull brings in the CLOSED state, settle lets the row be drawn again before its
		// quotes line is checked.
		await(() -> "CLOSED".equals(bean(all, 0).getState()));
		settle();
		assertEquals(View.GONE, all.getChildAt(all.getHeaderViewsCount()).findViewById(R.id.rl_bidding).getVisibility());

		// the running tab's view built again still hears the reload event
		FragmentManager fm = mine.getSupportFragmentManager();
		// Pager fragments are tagged "android:switcher:<pager id>:<position>", so position 0 is
		// the running tab. Detaching and attaching the tab destroys its view and builds a new one
		// with a new list.
		Fragment tab = fm.findFragmentByTag("android:switcher:" + R.id.myrelease_pager + ":0");
		fm.beginTransaction().detach(tab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		settle();
		purchase(token, "求购垫圈", -HOUR, DAY);
		EventBus.getDefault().post(new FinsihEvent("刷新地址"));
		XListView rebuilt = list(mine, R.id.myrelease_listview);
		// The rebuilt list must be a different object from the old one and must show the new
		// purchase, so it is the new view that reacted to the event.
		await(() -> rebuilt != bidding && rows(rebuilt).getCount() == 1 && "求购垫圈".equals(bean(rebuilt, 0).getTitle()));
	}

	@Test
	public void editIsOfferedOnlyWhileThePurchaseHasNoQuotesAndHasNotEnded() {
		String token = signIn(1);
		long waiting = purchase(token, "求购木板", DAY, 3 * DAY), ended = purchase(token, "求购铁钉", -3 * DAY, -DAY);
		// The first purchase has not started, but two quotes are passed, so the edit area shows
		// while its edit button is hidden. The ended purchase with no quotes hides the whole area.
		ReleaseDetailsActivity quoted = launch(ReleaseDetailsActivity.class, new Intent().putExtra("purchaseId", waiting).putExtra("bidders_num", 2));
		ReleaseDetailsActivity over = launch(ReleaseDetailsActivity.class, new Intent().putExtra("purchaseId", ended).putExtra("bidders_num", 0));
		await(() -> !text(quoted, R.id.good_name).isEmpty() && !text(over, R.id.good_name).isEmpty());
		assertEquals(View.VISIBLE, quoted.findViewById(R.id.good_edit_layout).getVisibility());
		assertEquals(View.GONE, quoted.findViewById(R.id.good_edit).getVisibility());
		assertEquals(View.GONE, over.findViewById(R.id.good_edit_layout).getVisibility());
	}

	@Test
	public void theViewerStartsAndAdvancesFromTheTappedPictureAndShowsBothNeighboursOfTwoPictures() {
		ArrayList<String> three = new ArrayList<String>(Arrays.asList("http://img.example/a.jpg", "http://img.example/b.jpg", "http://img.example/c.jpg"));
		// Opens on item 2 of three pictures. After 2.1 s of main-looper time the pager has moved
		// on to item 3, so it holds more pages than the list has pictures.
		BigImgActivity big = launch(BigImgActivity.class, new Intent().putExtra("good_img_posion", 2).putStringArrayListExtra("img_list", three));
		ViewPager pager = (ViewPager) big.findViewById(R.id.big_pager);
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(3, pager.getCurrentItem());
		BigImgActivity two = launch(BigImgActivity.class, new Intent().putStringArrayListExtra("img_list", new ArrayList<String>(Arrays.asList(PICS))));
		ViewPager pair = (ViewPager) two.findViewById(R.id.big_pager);
		// Item 1 of two pictures is selected without animation, and the looper runs so that the
		// neighbouring pages are built.
		pair.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// pages 0, 1 and 2 each hold a picture
		assertEquals(3, pair.getChildCount());
	}

	@Test
	public void aQuoteWhoseProductHasNoPicturesOrDidNotLoadStillShowsAndOpensTheChatAndTheOrder() {
		String token = signIn(1);
		long id = purchase(token, "求购USB数据线", -HOUR, 2 * HOUR);
		// A product with one label and no thumbnails or video.
		long[] q = quote(id, 60, json("name", "USB 数据线", "category", 1, "detail", "两米快充线", "labels", new String[] { "快充" }));
		Intent open = new Intent().putExtra("BidId", q[0]).putExtra("purchaseId", id).putExtra("bidder", q[1]).putExtra("title", "求购USB数据线");
		BidderProductDetailsActivity d = launch(BidderProductDetailsActivity.class, open);
		await(() -> "60.0元".equals(text(d, R.id.latest_price)));
		// With no pictures, no indicator dots are added.
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.indicator_group)).getChildCount());
		click(d, R.id.confirm_deal);
		next(d, InvoiceActivity.class);
		right(d, R.id.bidder_products_actionbarDetail).performClick();
		assertEquals(q[1] + "", next(d, ChatActivity.class).getIntent().getStringExtra("userId"));
		// The property is switched offline only while the second screen loads, so its product
		// request fails. The finally block restores it, because the property is shared by every
		// later test.
		offline(true);
		BidderProductDetailsActivity failed;
		try {
			failed = launch(BidderProductDetailsActivity.class, open);
			settle();
		} finally {
			offline(false);
		}
		// Even with the failed load, the chat control still starts ChatActivity.
		right(failed, R.id.bidder_products_actionbarDetail).performClick();
		next(failed, ChatActivity.class);
		// ordered, the purchase's outcome shows the product without a picture
		call("POST", "/biniu-web/orders/create", json("bidId", q[0], "address", "南京市中山路2号", "consignee", "张三", "contactMobile", "13900000000"), token);
		// biddertype 3 with the order placed: the outcome screen still shows the product name.
		BiddingInfoActivity ok = launch(BiddingInfoActivity.class, new Intent().putExtra("biddertype", 3).putExtra("purchaseId", id).putExtra("bidders", 1));
		await(() -> "USB 数据线".equals(text(ok, R.id.info_bid_success_title)));
	}

	@Test
	public void theOutcomeScreenClosesItsSpinnerAndSaysSoWhenARequestFails() throws Exception {
		// the backend serves one request at a time under this lock: held, it keeps its answer back
		Field api = server.getClass().getDeclaredField("api");
		// The backend's private field is read by reflection so the test can hold its lock.
		api.setAccessible(true);
		String token = signIn(1);
		long dealt = purchase(token, "求购USB数据线", -HOUR, DAY), closed = purchase(token, "求购垫圈", -HOUR, DAY);
		deal(token, dealt);
		quote(closed, 60);
		call("GET", "/biniu-web/purchases/" + closed + "/cancel", null, token);
		try {
			// the purchase itself, then the deal (3) or the latest quote (5) after it
			for (long[] t : new long[][] { { 3, dealt, 0 }, { 3, dealt, 1 }, { 5, closed, 1 } }) {
				// When t[2] is 0 the client is offline from the start, so even the purchase
				// request fails. When t[2] is 1 the first request reaches the backend and waits on
				// the held lock; meanwhile the 300 ms pass and the client goes offline, so only
				// the follow-up request fails.
				offline(t[2] == 0);
				// Cleared on each round so that the toast checked belongs to this screen.
				ShadowToast.reset();
				BiddingInfoActivity a;
				synchronized (api.get(server)) {
					a = launch(BiddingInfoActivity.class, new Intent().putExtra("biddertype", (int) t[0]).putExtra("purchaseId", t[1]));
					sleep(300);
					offline(true);
				}
				// The latest dialog after launch is the loading spinner, which must be dismissed
				// together with the failure toast.
				Dialog spinner = ShadowDialog.getLatestDialog();
				await(() -> !spinner.isShowing() && "获取数据失败!".equals(ShadowToast.getTextOfLatestToast()));
				// The title stays empty when the purchase itself failed, and otherwise shows the
				// purchase's title.
				assertEquals(t[2] == 0 ? "" : "求购" + (t[0] == 3 ? "USB数据线" : "垫圈"), text(a, R.id.info_bid_title));
			}
		} finally {
			offline(false);
		}
	}

	@Test
	public void aFailedLoadMoreOfTheQuotesIsAskedForAgainByTheNextPull() {
		String token = signIn(1);
		long id = purchase(token, "求购螺丝", -HOUR, DAY);
		// Eleven quotes: ten fill the first page and one remains for the next page.
		for (int i = 0; i < 11; i++)
			quote(id, 50 + i);
		HotBidderActivity hot = launch(HotBidderActivity.class, new Intent().putExtra("purchaseId", id));
		XListView quotes = list(hot, R.id.bidder_list);
		await(() -> rows(quotes).getCount() == 10);
		// The load-more request fails while offline. Back online, the next scroll must still fetch
		// the eleventh row.
		offline(true);
		try {
			scrollToEnd(quotes);
			settle();
		} finally {
			offline(false);
		}
		scrollToEnd(quotes);
		await(() -> rows(quotes).getCount() == 11);
	}

	@Test
	public void theSecondHandFormKeepsShipmentAndCategoryPicksAnotherCategoryAndAsksForAQuantity() {
		String token = signIn(1);
		cityList();
		// The categories list is saved in preferences, and the form needs it before it opens.
		await(() -> !SharePreferenceUtil.getInstance().getValue("Categories", "").isEmpty());
		long id = purchase(token, "求购木板", DAY, 3 * DAY);
		// needShipment is set to true so the form has to carry it through its own save.
		call("POST", "/biniu-web/purchases/modify", json("id", id, "needShipment", true), token);
		Intent edit = new Intent().putExtra("purchaseId", id).putExtra("bean", new Gson().fromJson(info(id, token), PurchasesDetailBean.class));
		EditSecondHandConditioningActivity form = launch(EditSecondHandConditioningActivity.class, edit);
		// An empty quantity is refused with a toast. 80 is then saved and the screen finishes,
		// with the category and the shipment flag unchanged.
		type(form, R.id.hand_edit_num, "");
		click(form, R.id.hand_edit_save);
		awaitToast("商品数量为空，请重新输入!");
		type(form, R.id.hand_edit_num, "80");
		click(form, R.id.hand_edit_save);
		await(form::isFinishing);
		assertEquals("80 建材 true", fields(info(id, token), "amount", "category", "needShipment"));
		EditSecondHandConditioningActivity again = launch(EditSecondHandConditioningActivity.class, edit);
		click(again, R.id.hand_type);
		GoodstypeActivity types = next(again, GoodstypeActivity.class);
		GridView grid = (GridView) types.findViewById(R.id.gv_goodstype);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		// The fourth category, expected to be 食品, replaces the current one and is saved on its
		// own.
		grid.performItemClick(null, 3, 3);
		back(again, types);
		assertEquals("食品", text(again, R.id.hand_type));
		click(again, R.id.hand_edit_save);
		await(again::isFinishing);
		assertEquals("食品", fields(info(id, token), "category"));
	}

	/**
	 * Token of the seller made by the latest quote call; each quote replaces it.
	 */
	static String sellerToken;

	/**
	 * Takes key and value pairs. Gson turns each value into a JSON tree, so arrays, numbers and
	 * booleans keep their types: json("price", 88.5) gives {"price":88.5}. An odd number of
	 * arguments throws on the missing value.
	 */
	static String json(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
		return o.toString();
	}

	static JsonObject info(long id, String token) {
		return call("GET", "/biniu-web/purchases/" + id + "/info", null, token);
	}

	/**
	 * For example, at(-HOUR) is one hour before now in the server's "yyyy-MM-dd HH:mm:ss" format.
	 */
	static String at(long offset) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
	}

	/** A purchase the buyer publishes (as EditReleaseActivity sends it) open from now+begin to now+end. */
	static long purchase(String token, String title, long begin, long end) {
		// Apart from the title and the period, every field is fixed: amount 50, category 3, unit
		// 张, an invoice, no shipment, the same address, and PICS. The tests assert against these
		// values.
		return call("POST", "/biniu-web/purchases", json("title", title, "amount", 50, "category", 3, "unit", "张", "detail", "需要十张两米长的木板",
				"begin", at(begin), "end", at(end), "needInvoice", true, "needShipment", false, "province", "江苏省", "city", "南京市",
				"county", "玄武区", "thumbnails", PICS), token).get("purchaseId").getAsLong();
	}

	/** A new seller with a store address and a product quotes on the purchase; answers {bid, seller}. */
	static long[] quote(long purchaseId, double price) {
		return quote(purchaseId, price, json("name", "USB 数据线", "category", 1, "detail", "两米快充线", "labels", new String[] { "快充", "两米" },
				"thumbnails", PICS, "video", "http://img.example/v.mp4", "videoThumbnail", "http://img.example/v.jpg"));
	}

	/** The same with the given product. */
	static long[] quote(long purchaseId, double price, String product) {
		// Each quote registers a new seller under a fresh phone number, so several quotes on one
		// purchase come from different sellers.
		String phone = newPhone();
		long seller = Long.parseLong(registerAccount(phone, "secret1", "卖家" + phone.substring(7)));
		sellerToken = call("POST", "/app-web/login", json("username", phone, "password", "secret1"), null).get("Authorization").getAsString();
		call("POST", "/app-web/storeAddresses/add", json("consignee", "李四", "phone", phone, "street", "中山路1号", "province", "江苏省",
				"city", "南京市", "county", "玄武区"), sellerToken);
		long productId = call("POST", "/shop-web/products/create", product, sellerToken).get("productId").getAsLong();
		// Answers the bid id first and then the seller's account id, which the tests read as q[0]
		// and q[1].
		return new long[] { call("POST", "/biniu-web/bids/create", json("productId", productId, "purchaseId", purchaseId, "price", price,
				"accountId", seller), sellerToken).get("bidId").getAsLong(), seller };
	}

	/** A quote of 88.5 that the buyer takes with an order, which deals the purchase; answers the bid. */
	static long deal(String token, long purchaseId) {
		// The order is placed with the buyer's token against a new 88.5 quote.
		long bid = quote(purchaseId, 88.5)[0];
		call("POST", "/biniu-web/orders/create", json("bidId", bid, "address", "南京市中山路2号", "consignee", "张三", "contactMobile", "13900000000"), token);
		return bid;
	}

	/** The city list AreaWheelPop reads, fetched by the splash screen on a first start. */
	static void cityList() {
		launch(MyspalshActivity.class);
		// Polls until the splash screen's fetch has written the file.
		await(() -> new File(BaseConst.BeeNiuCITY_PATH + "citylist.json").exists());
	}

	static String photo(Activity a, String name) throws Exception {
		// A real 64×48 JPEG in the cache dir, so the form has image bytes to upload.
		File f = new File(a.getCacheDir(), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f.getPath();
	}

	/** Gives caller the result callee finished with. */
	static void back(Activity caller, Activity callee) {
		// The callee must already be finishing. Its result code and intent are delivered to the
		// caller, with the callee's own intent as the request.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Taps a day cell in GradCalendarActivity's month list. */
	static void tapDay(GradCalendarActivity cal, Calendar day) {
		ListView months = (ListView) cal.findViewById(R.id.calendar_view);
		Calendar now = Calendar.getInstance();
		// Month index counted from the current month. For example, with now in November and the
		// day in January of next year: 1 × 12 + 0 − 10 = 2.
		int m = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
		String d = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
		// The cell is the first clickable view, in depth-first order, whose text is the day
		// number.
		find(months.getAdapter().getView(m, null, months), v -> v.hasOnClickListeners() && d.equals(text(v))).performClick();
	}

	/**
	 * Depth-first search of the view tree; answers null when no view matches.
	 */
	static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * Only a dialog that is still showing counts, so once it is dismissed this answers null.
	 */
	static View dialogView(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d.findViewById(id);
		return null;
	}

	/**
	 * A TextView gives its text, and a group gives each child's text followed by a newline. Any
	 * other view, and an empty group, give "".
	 */
	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
		return b.toString();
	}

	/**
	 * Values are joined by single spaces. A missing key fails on the null that o.get returns.
	 */
	static String fields(JsonObject o, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys)
			b.append(b.length() > 0 ? " " : "").append(o.get(k).getAsString());
		return b.toString();
	}

	static View popup(int id) {
		// The latest popup window, read from the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static TextView right(Activity a, int actionbar) {
		// The right-hand text of the custom title bar.
		return ((ActionbarDetail) a.findViewById(actionbar)).getRightTextView();
	}

	static String texts(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(text(a, id));
		return b.toString();
	}

	static BuyerBean bean(ListView l, int row) {
		return (BuyerBean) rows(l).getItem(row);
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static XListView list(Activity a, int id) {
		// A tab's list may not exist until its fragment builds its view, so this waits for it.
		await(() -> a.findViewById(id) != null);
		return (XListView) a.findViewById(id);
	}

	static ListAdapter rows(ListView l) {
		// XListView wraps its data in a header adapter, so the wrapped adapter counts only data
		// rows.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	static void clickRow(ListView l, int row) {
		// Item positions include the header rows, so their count is added to the data row index.
		l.performItemClick(null, row + l.getHeaderViewsCount(), 0);
	}

	/** Clicks the row of the purchase in a list of BuyerBean. */
	static void open(ListView l, long purchaseId) {
		// Fails the test when no row holds the purchase.
		for (int i = 0; i < rows(l).getCount(); i++)
			if (bean(l, i).getId() == purchaseId) {
				clickRow(l, i);
				return;
			}
		fail("no row for " + purchaseId);
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pull(XListView l) {
		// All three events share one timestamp: down at the top, a move 400 px down, then release
		// there.
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 400, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	/** A fling that brings the list's end into view. */
	static void scrollToEnd(XListView l) {
		// The fling state comes first, then onScroll reports rows 0 to 4 visible out of 5. The
		// last row is therefore in view and the next page is requested.
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		l.onScroll(l, 0, 5, 5);
	}
}
