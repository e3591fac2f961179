/*
 * Drives the seller side of the app end to end under Robolectric. Each test first sets up data
 * through the HTTP API with the inherited call helper, signing in index 1 as the buyer and index 0
 * as the seller, with the seller signed in last. It then launches screens and walks through them
 * with click, next, type and await, and finally checks both the views and, where it matters, the
 * server's own records. Static helpers build JSON bodies for purchases, store addresses, products
 * and quotes, count ListView rows without headers or footers, fill AddGoodActivity through its
 * pickers, and pass a finished picker's result back to its caller. A ContentProvider registered
 * under the MediaStore authority answers gallery queries from a static list, so gallery must run
 * before any screen that opens the photo album.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.dalrator.activity.account.AddressActivity;
import com.dalrator.activity.account.CustomphotoAilumActivity;
import com.dalrator.activity.account.MyinfosActivity;
import com.dalrator.activity.buyer.BidderChatActivity;
import com.dalrator.activity.buyer.ReleaseDetailsActivity;
import com.dalrator.activity.buyer.ShowVideoActivity;
import com.dalrator.activity.seller.AddGoodActivity;
import com.dalrator.activity.seller.EditPriceActivity;
import com.dalrator.activity.seller.Goodstype_listActivity;
import com.dalrator.activity.seller.LabelsActivity;
import com.dalrator.activity.seller.MyALLEvaluateActivity;
import com.dalrator.activity.seller.MyOfferActivity;
import com.dalrator.activity.seller.PickedOrderActivity;
import com.dalrator.activity.seller.ProducMgmtActivity;
import com.dalrator.activity.seller.ProductDetailActivity;
import com.dalrator.activity.seller.ProductFilterActivity;
import com.dalrator.activity.seller.SelectQuoteActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.adapter.MyOfferAdapter;
import com.dalrator.adapter.ProductMgmtAdapter;
import com.dalrator.adapter.SellerRangeAdpter;
import com.dalrator.bean.MyOfferBean;
import com.dalrator.bean.ProductAddress;
import com.dalrator.bean.ProductBean;
import com.dalrator.bean.PurchasesBean;
import com.dalrator.fragment.ProductSelledFragment;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The seller's jobs: products, quotes on a buyer's purchase, my quotes. */
public class SellerTest extends AppTest {

	/** The phone's gallery, as the photo picker reads it through MediaStore. */
	public static class Gallery extends ContentProvider {
		/**
		 * Paths the provider reports, one cursor row each. The list is static so gallery can fill
		 * it no matter which provider instance Robolectric creates, and gallery clears it on every
		 * call.
		 */
		static final List<String> photos = new ArrayList<String>();

		@Override
		public boolean onCreate() { return true; }

		/**
		 * Ignores the uri, projection, selection, arguments and order. It answers a single DATA
		 * column holding every path in photos, in insertion order; an empty list gives an empty
		 * cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : photos)
				c.addRow(new Object[] { p });
			return c;
		}

		/**
		 * getType, insert, delete and update change nothing: they answer null for the type and the
		 * uri and zero for the row counts.
		 */
		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A buyer's purchase open for quotes, posted as EditReleaseActivity sends it; answers its id. */
	static long purchase(String buyer, String title) {
		// The body carries the fields the buyer's release screen posts, with twenty units in
		// category 6.
		JsonObject b = new JsonObject();
		b.add("thumbnails", new JsonArray());
		b.addProperty("title", title);
		b.addProperty("amount", 20);
		b.addProperty("category", 6);
		b.addProperty("unit", "把");
		b.addProperty("detail", "办公室用，带扶手");
		// The quote window opens a minute in the past and closes three days ahead (3 × 86,400,000
		// ms), so the purchase is already open when the seller looks at it. DateUtil formats both
		// ends.
		b.addProperty("begin", DateUtil.getString2FromDate(new Date(System.currentTimeMillis() - 60000)));
		b.addProperty("end", DateUtil.getString2FromDate(new Date(System.currentTimeMillis() + 3 * 86400000L)));
		b.addProperty("needInvoice", false);
		b.addProperty("needShipment", true);
		// area writes province, city and county into b and returns that same object, so the
		// longitude lands on b itself.
		area(b).addProperty("longitude", 121.437);
		b.addProperty("latitude", 31.188);
		// The buyer's token authorises the POST. If the response has no purchaseId, getAsLong is
		// called on null and the test stops with a NullPointerException.
		return call("POST", "/biniu-web/purchases", b.toString(), buyer).get("purchaseId").getAsLong();
	}

	/**
	 * Writes a fixed province, city and county into b and returns b for chaining. The product
	 * detail later shows these three followed by the street as one string, which the tests assert
	 * verbatim.
	 */
	static JsonObject area(JsonObject b) {
		b.addProperty("province", "上海");
		b.addProperty("city", "上海市");
		b.addProperty("county", "徐汇区");
		return b;
	}

	/** The seller's store address, as AddAddressActivity adds it; answers its id. */
	static long storeAddress(String seller) {
		JsonObject b = new JsonObject();
		b.addProperty("consignee", "王师傅");
		b.addProperty("phone", "13912345678");
		b.addProperty("street", "漕溪路8号");
		// Each test posts one address per seller, and address depends on that when it waits for
		// exactly one row in AddressActivity.
		return call("POST", "/app-web/storeAddresses/add", area(b).toString(), seller).get("id").getAsLong();
	}

	/** A product of the seller, as AddGoodActivity creates it; answers its id. */
	static long product(String seller, long address, String name) {
		// Delegates with an empty override object, so every default field stays.
		return product(seller, address, name, new JsonObject());
	}

	/** The same product, with the fields in {@code with} in place of its own. */
	static long product(String seller, long address, String name, JsonObject with) {
		JsonObject b = new JsonObject();
		b.addProperty("storeAddressId", address);
		JsonArray photos = new JsonArray();
		// The single thumbnail URL is built on the test server's port on loopback, so the image
		// request reaches that server.
		photos.add("http://127.0.0.1:" + server.port() + "/biniu-web/files/chair.jpg");
		b.add("thumbnails", photos);
		b.addProperty("name", name);
		b.addProperty("category", 6);
		b.addProperty("detail", "实木框架，九成新，可送货");
		JsonArray labels = new JsonArray();
		labels.add("实木");
		b.add("labels", labels);
		// Overrides are applied last and JsonObject.add replaces a key that already exists, so
		// each entry in with swaps a default wholesale. An empty thumbnails array, for example,
		// leaves the product with no pictures.
		for (Map.Entry<String, com.google.gson.JsonElement> e : with.entrySet())
			b.add(e.getKey(), e.getValue());
		return call("POST", "/shop-web/products/create", b.toString(), seller).get("productId").getAsLong();
	}

	/** Puts n photos in the gallery of a phone with its storage mounted. */
	static void gallery(int n) {
		// Storage is marked mounted and the provider registered under MediaStore's authority
		// before any file is written, so screens that query MediaStore read Gallery's cursor.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// Clearing first makes n the exact photo count even if an earlier test filled the static
		// list.
		Gallery.photos.clear();
		for (int i = 0; i < n; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
			Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			// Each 64×48 bitmap's colour is offset by i, so the files differ from one another.
			bm.eraseColor(0xff336699 + i);
			try (FileOutputStream out = new FileOutputStream(f)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				// A failed write is rethrown unchecked, so the test stops instead of listing a
				// path with no file behind it.
				throw new RuntimeException(e);
			}
			Gallery.photos.add(f.getPath());
		}
	}

	/** The list with the id once its screen or fragment has shown it. */
	static ListView list(Activity a, int id) {
		// await polls until the view exists, because a fragment may add its list after the
		// activity is set up. The cast fails if the id is not a ListView.
		await(() -> a.findViewById(id) != null);
		return (ListView) a.findViewById(id);
	}

	static int rows(ListView l) {
		// Counts only data rows: the adapter count minus headers and footers, or 0 while no
		// adapter is set. For example, one header, three items and one footer give 5 - 1 - 1 = 3.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The position in the seller's home list of the purchase, once it shows; -1 before. */
	static int rowOf(ListView l, long purchase) {
		// Scans from the first data row, so a match is an adapter position that already includes
		// the headers and can go straight to tap. Every item in range must be a PurchasesBean.
		// Callers pass rowOf - 1 to row, which adds the header count back; that pair hits the same
		// row when the list has one header.
		for (int i = l.getHeaderViewsCount(); i < l.getHeaderViewsCount() + rows(l); i++)
			if (((PurchasesBean) l.getAdapter().getItem(i)).getId() == purchase)
				return i;
		return -1;
	}

	static View row(ListView l, int i) {
		// i is a data index. The header count is added before asking the adapter, and a fresh view
		// is built with no convert view, so its texts show the adapter's current binding.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static void tap(AdapterView<?> l, int position) {
		// Passes a null view and id 0. position is an adapter position that counts headers, unlike
		// row's index, which is why tests tap 1 where they read row 0 on a list with one header.
		l.performItemClick(null, position, 0);
	}

	static String text(View v, int id) {
		// Fails with a ClassCastException or NullPointerException if id is not a TextView under v.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searches from the decor view, so ids inside fragments and the action bar are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Hands the result a picker set as it finished to the screen that opened it for result. */
	static void back(Activity caller, Activity picker) {
		// The picker must already be finishing, meaning it has set its result. receiveResult then
		// delivers the picker's launch intent, result code and data to the caller's
		// onActivityResult.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Fills AddGoodActivity through its pickers: photos, category, two labels and a recorded video. */
	static void pick(AddGoodActivity add, int photos) {
		// Order matters. The album, the category list and the label screen each start from add and
		// hand their result back through back before the next one opens. The video step runs last,
		// on add's own recorder view.
		click(add, R.id.add1_layout);
		CustomphotoAilumActivity album = next(add, CustomphotoAilumActivity.class);
		AbsListView grid = (AbsListView) album.findViewById(R.id.id_gridView);
		// The grid holds one cell more than the gallery has photos, so with 3 photos the wait is
		// for 4 cells. Selection starts at cell 1, leaving cell 0 untouched.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == Gallery.photos.size() + 1);
		for (int i = 1; i <= photos; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_item_select).performClick();
		((ActionbarDetail) album.findViewById(R.id.actionbar)).getRightTextView().performClick();
		back(add, album);

		click(add, R.id.addgood_ll_type);
		Goodstype_listActivity types = next(add, Goodstype_listActivity.class);
		ListView tl = (ListView) types.findViewById(R.id.gv_goodstype_list);
		// The wait is for six category rows, and the tap picks adapter position 5. The detail
		// screen later shows that category's name.
		await(() -> rows(tl) == 6);
		tap(tl, 5);
		back(add, types);

		click(add, R.id.addgood_tv_lable1);
		LabelsActivity labels = next(add, LabelsActivity.class);
		// Label cells 1 and 16 are clicked before confirming.
		label(labels, 1);
		label(labels, 16);
		click(labels, R.id.btn_sure);
		back(add, labels);

		click(add, R.id.addvideo_layout);
		ViewGroup recorder = (ViewGroup) add.findViewById(R.id.recordview);
		// The recorder's first child is clicked twice. The wait ends only once add shows its video
		// close icon.
		recorder.getChildAt(0).performClick();
		recorder.getChildAt(0).performClick();
		await(() -> add.findViewById(R.id.addvideo_iv_close).getVisibility() == View.VISIBLE);
	}

	/** Picks the store address in AddressActivity. */
	static void address(AddGoodActivity add) {
		click(add, R.id.addgood_ll_area);
		AddressActivity addresses = next(add, AddressActivity.class);
		ListView al = (ListView) addresses.findViewById(R.id.lv_adressinfo);
		// Exactly one row is expected, the address storeAddress posted, and position 0 picks it.
		await(() -> rows(al) == 1);
		tap(al, 0);
		back(add, addresses);
	}

	static void label(LabelsActivity labels, int i) {
		// i is a grid position. A fresh cell is built and its label view clicked, which runs the
		// same listener a tap on the screen would.
		AbsListView g = (AbsListView) labels.findViewById(R.id.gridview_label);
		g.getAdapter().getView(i, null, g).findViewById(R.id.label).performClick();
	}

	static JsonObject call(String path, String token) {
		// A GET with no body, for reading server state.
		return call("GET", path, null, token);
	}

	static JsonObject bid(long purchase) {
		// Reads the bids without a token and asserts there is exactly one. Because of that, the
		// price-change test proves the second price edits the existing bid rather than adding
		// another.
		JsonArray bids = call("/biniu-web/purchases/" + purchase + "/bids", null).getAsJsonArray("records");
		assertEquals(1, bids.size());
		return bids.get(0).getAsJsonObject();
	}

	/** A quote, as EditPriceActivity creates it; answers its id. */
	static long quote(String seller, long purchase, long product, double price) {
		JsonObject b = new JsonObject();
		b.addProperty("productId", product);
		b.addProperty("purchaseId", purchase);
		b.addProperty("price", price);
		return call("POST", "/biniu-web/bids/create", b.toString(), seller).get("bidId").getAsLong();
	}

	/**
	 * Three gallery photos exist but only two are picked. The server ends with two thumbnails,
	 * while the detail screen shows three indicator dots: the two photos plus the video page at
	 * tag 0.
	 */
	@Test
	public void addAProductWithPhotosAndVideoThenSeeItOnSaleWithItsDetails() {
		String seller = signIn(0);
		storeAddress(seller);
		gallery(3);
		SellerActivity home = launch(SellerActivity.class);
		click(home, R.id.main_ll_good);
		ProducMgmtActivity mgmt = next(home, ProducMgmtActivity.class);
		ListView onSale = list(mgmt, R.id.product_listview);
		click(mgmt, R.id.promgmt_btn_add);
		AddGoodActivity add = next(mgmt, AddGoodActivity.class);
		pick(add, 2);
		address(add);
		type(add, R.id.addgood_et_name, "人体工学办公椅");
		type(add, R.id.addgood_tv_describe, "网布靠背，可调节扶手，九成新");
		click(add, R.id.addgood_btn_sure);
		awaitToast("添加成功！");
		assertTrue(add.isFinishing());
		// The on-sale list must show the new product once add has finished.
		await(() -> rows(onSale) == 1);
		assertEquals("人体工学办公椅", text(row(onSale, 0), R.id.item_selectquate_tv_name));
		assertEquals(View.VISIBLE, onSale.getVisibility());
		click(mgmt, R.id.promgmt_et_search);
		ProductFilterActivity filter = next(mgmt, ProductFilterActivity.class);
		// settle runs pending work before typing, so the search has loaded products to match
		// against.
		settle();
		type(filter, R.id.product_f_et_search, "办公椅");
		assertEquals(1, rows((ListView) filter.findViewById(R.id.product_f_list)));

		// Adapter position 1 is the first data row, one past the header.
		tap(onSale, 1);
		ProductDetailActivity detail = next(mgmt, ProductDetailActivity.class);
		await(() -> "家具".equals(text(detail, R.id.detail_category)));
		assertEquals("九成新", text(detail, R.id.tv_label1_detail));
		assertEquals("实木", text(detail, R.id.tv_label2_detail));
		assertEquals("上海上海市徐汇区漕溪路8号", text(detail, R.id.detail_address));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.indicator_group)).getChildCount());
		detail.findViewById(R.id.detail_pager).findViewWithTag(0).performClick();
		assertTrue(next(detail, ShowVideoActivity.class).getIntent().getStringExtra("remotepath").endsWith(".mp4"));
		// Server check: two thumbnails from the two picked photos, image URLs ending in .jpg, and
		// the video URL nested under video.video.
		JsonObject p = call("/shop-web/products/list", seller).getAsJsonArray("records").get(0).getAsJsonObject();
		assertEquals(2, p.getAsJsonArray("thumbnails").size());
		assertTrue(p.getAsJsonArray("thumbnails").get(1).getAsString().endsWith(".jpg"));
		assertTrue(p.getAsJsonObject("video").get("video").getAsString().endsWith(".mp4"));
	}

	@Test
	public void quoteOnABuyersPurchaseWithOneOfMyProductsThenChangeThePrice() {
		// The buyer posts the purchase first, and the seller signs in after that, before any
		// screen is launched.
		long purchase = purchase(signIn(1), "办公椅20把");
		String seller = signIn(0);
		long chair = product(seller, storeAddress(seller), "实木办公椅");
		SellerActivity home = launch(SellerActivity.class);
		ListView l = list(home, R.id.seller_listview);
		// rowOf above 0 means the purchase row is present. The row's offer button reads 报价 now;
		// after the quote it must read 继续报价, and the detail screen's button 再次报价.
		await(() -> rowOf(l, purchase) > 0);
		assertEquals("报价", text(row(l, rowOf(l, purchase) - 1), R.id.item_seller_btn_offer));
		tap(l, rowOf(l, purchase));
		ReleaseDetailsActivity detail = next(home, ReleaseDetailsActivity.class);
		await(() -> "办公椅20把".equals(text(detail, R.id.good_name)));
		click(detail, R.id.good_offerprice_again);
		SelectQuoteActivity select = next(detail, SelectQuoteActivity.class);
		ListView mine = list(select, R.id.selectquote_listview);
		await(() -> rows(mine) == 1);
		// Confirming with nothing selected must only toast, leaving the screen open so the radio
		// button can be clicked next.
		click(select, R.id.selectquote_btn);
		awaitToast("请选择报价商品");
		row(mine, 0).findViewById(R.id.item_selectquate_rb_select).performClick();
		click(select, R.id.selectquote_btn);
		EditPriceActivity price = next(select, EditPriceActivity.class);
		type(price, R.id.etprice_et_price, "260");
		click(price, R.id.etprice_et_sure);
		awaitToast("报价成功！");
		// bid asserts a single bid on every call, so the later price change must edit this bid
		// rather than add a second one.
		assertEquals(chair, bid(purchase).get("productId").getAsLong());
		assertEquals(260, bid(purchase).get("price").getAsDouble(), 0);

		// A fresh SellerActivity loads the list again, with the quote now in place.
		SellerActivity again = launch(SellerActivity.class);
		ListView l2 = list(again, R.id.seller_listview);
		await(() -> rowOf(l2, purchase) > 0);
		assertEquals("继续报价", text(row(l2, rowOf(l2, purchase) - 1), R.id.item_seller_btn_offer));
		tap(l2, rowOf(l2, purchase));
		ReleaseDetailsActivity detail2 = next(again, ReleaseDetailsActivity.class);
		assertEquals("再次报价", text(detail2, R.id.good_offerprice_again));
		// With a bid already made, the detail button opens EditPriceActivity directly, with no
		// SelectQuoteActivity in between.
		click(detail2, R.id.good_offerprice_again);
		EditPriceActivity change = next(detail2, EditPriceActivity.class);
		type(change, R.id.etprice_et_price, "238.5");
		click(change, R.id.etprice_et_sure);
		awaitToast("修改报价成功！");
		// Delta 0 is used because 238.5 is exact in binary (477 / 2), so the round trip must give
		// exactly that value.
		assertEquals(238.5, bid(purchase).get("price").getAsDouble(), 0);
	}

	@Test
	public void myQuotesListRunningAndFinishedOnesAndAFinishedOneOpensItsDeal() {
		String buyer = signIn(1);
		// Both purchases belong to one buyer. One is only quoted; the other gets an order on its
		// bid, so each MyOfferActivity tab should hold one row.
		long running = purchase(buyer, "打印纸50箱"), won = purchase(buyer, "办公椅20把");
		String seller = signIn(0);
		long chair = product(seller, storeAddress(seller), "实木办公椅");
		quote(seller, running, chair, 88);
		JsonObject order = new JsonObject();
		// The id quote returns goes straight into the order body as bidId.
		order.addProperty("bidId", quote(seller, won, chair, 240));
		call("POST", "/biniu-web/orders/create", order.toString(), buyer);

		SellerActivity home = launch(SellerActivity.class);
		click(home, R.id.main_rl_account);
		MyinfosActivity me = next(home, MyinfosActivity.class);
		click(me, R.id.seller_bid);
		MyOfferActivity offers = next(me, MyOfferActivity.class);
		// page waits for each tab's fragment itself, so both lists can be fetched before waiting
		// for their rows.
		ListView working = page(offers, 0), worked = page(offers, 1);
		await(() -> rows(working) == 1 && rows(worked) == 1);
		View w = row(working, 0);
		assertEquals("打印纸50箱", text(w, R.id.item_offer_tv_detail));
		assertEquals("88.0", text(w, R.id.item_offer_tv_price));
		// Position 1 is the first data row. The chat screen must receive the running purchase's id
		// as a long extra, read here with default 0.
		tap(working, 1);
		assertEquals(running, next(offers, BidderChatActivity.class).getIntent().getLongExtra("purchaseId", 0));

		((TabHost) offers.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Switching the TabHost to tab 1 must move the ViewPager to page 1 too.
		assertEquals(1, ((ViewPager) offers.findViewById(R.id.pager)).getCurrentItem());
		tap(worked, 1);
		PickedOrderActivity deal = next(offers, PickedOrderActivity.class);
		await(() -> "办公椅20把".equals(text(deal, R.id.pickorder_tv_goodname)));
		assertEquals("恭喜，报价已被选中", text(deal, R.id.tv_tip));
		assertEquals("￥240.0", text(deal, R.id.pickorder_tv_price));
		assertEquals(View.VISIBLE, deal.findViewById(R.id.pickorder_ll_suc).getVisibility());
	}

	@Test
	public void theSoldTabShowsAFinishedSaleAndKeepsItInARecentRange() {
		String buyer = signIn(1);
		long purchase = purchase(buyer, "办公椅20把");
		String seller = signIn(0);
		long bid = quote(seller, purchase, product(seller, storeAddress(seller), "实木办公椅"), 240);
		// The order then goes through its full life in this order, with the pay password set just
		// before paying: pay from balance, ship, confirm receipt and evaluate. After that the sale
		// shows in the sold tab.
		long id = call("POST", "/biniu-web/orders/create", "{\"bidId\":" + bid + "}", buyer).get("orderId").getAsLong();
		String order = "/biniu-web/orders/" + id;
		call("POST", "/biniu-web/wallet/payPassword/init", "{\"payPassword\":\"135790\"}", buyer);
		call("POST", "/biniu-web/orders/finishpay/" + id + "/byBalance", null, buyer, "135790");
		call("POST", order + "/confirmDelivery?corp=SF&No=SF100", null, seller);
		call("POST", order + "/confirmReceipt", null, buyer, "135790");
		call("POST", order + "/finishComment", "{\"descriptionScore\":5,\"serviceScore\":4,\"shipmentScore\":5}", buyer);

		SellerActivity home = launch(SellerActivity.class);
		click(home, R.id.main_ll_good);
		ProducMgmtActivity mgmt = next(home, ProducMgmtActivity.class);
		click(mgmt, R.id.promgmt_rb_selled);
		ListView sold = list(mgmt, R.id.offer_listview);
		await(() -> rows(sold) == 1);
		assertEquals("实木办公椅", text(row(sold, 0), R.id.item_productmgmt_tv_name));
		assertEquals("240.0", text(row(sold, 0), R.id.item_productmgmt_tv_price));
		// The range choice lives in the latest popup window. Picking 近七天 must keep this sale, made
		// moments ago, in the list.
		click(mgmt, R.id.promgmt_tv_range);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sevenday).performClick();
		assertEquals("近七天", text(mgmt, R.id.promgmt_tv_range));
		// settle lets the reload that follows the range change finish before the rows are counted
		// again.
		settle();
		assertEquals(1, rows(sold));
	}

	@Test
	public void myQuotesAskAgainForAPageThatFailedToLoad() {
		String buyer = signIn(1), seller = signIn(0);
		long chair = product(seller, storeAddress(seller), "实木办公椅");
		// Each round adds a quote that stays running and a quote turned into an order, 11 of each.
		// Both lists show 10 at first, leaving one record for the next load.
		for (int i = 0; i < 11; i++) {
			quote(seller, purchase(buyer, "打印纸" + i), chair, 88);
			call("POST", "/biniu-web/orders/create", "{\"bidId\":" + quote(seller, purchase(buyer, "办公椅" + i), chair, 240) + "}", buyer);
		}
		MyOfferActivity offers = launch(MyOfferActivity.class);
		XListView working = (XListView) page(offers, 0), worked = (XListView) page(offers, 1);
		await(() -> rows(working) == 10 && rows(worked) == 10);
		// For each list, a load-more tried offline must leave 10 rows, and the same scroll once
		// back online must fetch the 11th. A failed page is therefore requested again, not
		// skipped.
		for (XListView l : new XListView[] { working, worked }) {
			offline(true);
			try {
				BuyerTest.scrollToEnd(l);
				settle();
			} finally {
				offline(false);
			}
			assertEquals(10, rows(l));
			BuyerTest.scrollToEnd(l);
			await(() -> rows(l) == 11);
		}
	}

	@Test
	public void theSoldTabsNameFilterKeepsTheRowsItHidesWhenMoreLoad() {
		String buyer = signIn(1), seller = signIn(0);
		call("POST", "/biniu-web/wallet/payPassword/init", "{\"payPassword\":\"135790\"}", buyer);
		long address = storeAddress(seller);
		// Eleven products, each sold through a complete order, fill the sold tab beyond its first
		// 10 rows.
		for (int i = 1; i <= 11; i++) {
			long bid = quote(seller, purchase(buyer, "办公椅20把"), product(seller, address, "椅子" + i), 240);
			long id = call("POST", "/biniu-web/orders/create", "{\"bidId\":" + bid + "}", buyer).get("orderId").getAsLong();
			call("POST", "/biniu-web/orders/finishpay/" + id + "/byBalance", null, buyer, "135790");
			call("POST", "/biniu-web/orders/" + id + "/confirmDelivery?corp=SF&No=SF100", null, seller);
			call("POST", "/biniu-web/orders/" + id + "/confirmReceipt", null, buyer, "135790");
			call("POST", "/biniu-web/orders/" + id + "/finishComment", "{\"descriptionScore\":5,\"serviceScore\":4,\"shipmentScore\":5}", buyer);
		}
		SellerActivity home = launch(SellerActivity.class);
		click(home, R.id.main_ll_good);
		ProducMgmtActivity mgmt = next(home, ProducMgmtActivity.class);
		click(mgmt, R.id.promgmt_rb_selled);
		XListView sold = (XListView) list(mgmt, R.id.offer_listview);
		await(() -> rows(sold) == 10);
		settle();
		ProductSelledFragment f = (ProductSelledFragment) mgmt.getSupportFragmentManager().findFragmentById(R.id.promgmt_fragment);
		// Filtering by 椅子1 must hide some of the 10 loaded rows.
		f.filterSearch("椅子1");
		int shown = rows(sold);
		assertTrue(shown < 10);
		// A load while filtered must add exactly one visible row, and clearing the filter must
		// then show all 11, including the rows it had hidden.
		BuyerTest.scrollToEnd(sold);
		await(() -> rows(sold) == shown + 1);
		f.filterSearch("");
		assertEquals(11, rows(sold));
	}

	/** The list of a MyOfferActivity tab's fragment. */
	static ListView page(MyOfferActivity offers, int tab) {
		// The tag follows FragmentPagerAdapter's naming, android:switcher:<pager id>:<position>,
		// so the tab index serves as the page position. The wait covers fragments that are
		// attached after setup.
		String tag = "android:switcher:" + R.id.pager + ":" + tab;
		await(() -> offers.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (ListView) offers.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.offer_listview);
	}

	@Test
	public void findAProductByItsPinyinThenEditAndDeleteIt() {
		// Categories are stored as JSON before any screen reads them, naming id 6, the category
		// product posts.
		SharePreferenceUtil.getInstance().setValue("Categories", "[{\"id\":6,\"name\":\"家具\"}]");
		String seller = signIn(0);
		long address = storeAddress(seller);
		long chair = product(seller, address, "实木办公椅");
		product(seller, address, "打印纸");
		SellerActivity home = launch(SellerActivity.class);
		click(home, R.id.main_ll_good);
		ProducMgmtActivity mgmt = next(home, ProducMgmtActivity.class);
		ListView onSale = list(mgmt, R.id.product_listview);
		await(() -> rows(onSale) == 2);
		click(mgmt, R.id.promgmt_et_search);
		ProductFilterActivity filter = next(mgmt, ProductFilterActivity.class);
		ListView found = (ListView) filter.findViewById(R.id.product_f_list);
		settle();
		// bgy must match only 实木办公椅, by the initials of 办公椅, and not 打印纸.
		type(filter, R.id.product_f_et_search, "bgy");
		assertEquals(1, rows(found));
		// Filter rows are bare TextViews, hence the direct cast.
		assertEquals("实木办公椅", ((TextView) row(found, 0)).getText().toString());
		tap(found, 0);
		ProductDetailActivity detail = next(filter, ProductDetailActivity.class);
		await(() -> "实木".equals(text(detail, R.id.tv_label1_detail)));

		click(detail, R.id.tv_modify);
		AddGoodActivity edit = next(detail, AddGoodActivity.class);
		assertEquals("实木办公椅", text(edit, R.id.addgood_et_name));
		type(edit, R.id.addgood_tv_describe, "实木框架，八成新，自提优先");
		click(edit, R.id.addgood_btn_sure);
		awaitToast("修改成功!");
		// The detail screen that opened the editor must show the new description on return, and
		// the server's info endpoint must hold it too.
		assertEquals("实木框架，八成新，自提优先", text(detail, R.id.details));
		assertEquals("上海上海市徐汇区漕溪路8号", text(detail, R.id.detail_address));
		assertEquals("实木框架，八成新，自提优先", call("/store-web/products/" + chair + "/info", seller).get("detail").getAsString());

		click(detail, R.id.tv_del);
		// Deleting goes through the confirm button of the latest dialog. Afterwards detail
		// finishes and the on-sale list drops to one row, matching the server's totalRecords.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		awaitToast("删除成功！");
		assertTrue(detail.isFinishing());
		assertEquals(1, rows(onSale));
		assertEquals(1, call("/shop-web/products/list", seller).get("totalRecords").getAsInt());
	}

	@Test
	public void quotingWithNoProductYetAddsOneFirstAndEachStepRefusesWhatIsMissing() {
		// Only a store address exists and no product, so the quote path leads from
		// SelectQuoteActivity straight into AddGoodActivity.
		long purchase = purchase(signIn(1), "文件柜3个");
		storeAddress(signIn(0));
		gallery(1);
		SellerActivity home = launch(SellerActivity.class);
		ListView l = list(home, R.id.seller_listview);
		await(() -> rowOf(l, purchase) > 0);
		tap(l, rowOf(l, purchase));
		ReleaseDetailsActivity detail = next(home, ReleaseDetailsActivity.class);
		click(detail, R.id.good_offerprice_again);
		AddGoodActivity add = next(next(detail, SelectQuoteActivity.class), AddGoodActivity.class);
		// Each submit must be refused in turn: first for missing product info, then for the
		// missing address once photos, name and description are set, then for a too short
		// description. Only after that does EditPriceActivity open.
		click(add, R.id.addgood_btn_sure);
		awaitToast("请完善商品信息");
		pick(add, 1);
		type(add, R.id.addgood_et_name, "铁皮文件柜");
		type(add, R.id.addgood_tv_describe, "四门，带锁，几乎全新");
		click(add, R.id.addgood_btn_sure);
		awaitToast("请选择货源地址");
		address(add);
		type(add, R.id.addgood_tv_describe, "四门带锁");
		click(add, R.id.addgood_btn_sure);
		// 四门带锁 is refused as too short, while the longer text that follows is accepted.
		awaitToast("商品描述太短");
		type(add, R.id.addgood_tv_describe, "四门，带锁，几乎全新");
		click(add, R.id.addgood_btn_sure);
		EditPriceActivity price = next(add, EditPriceActivity.class);
		click(price, R.id.etprice_et_sure);
		// The price screen refuses an empty price, then 0, and accepts 150.
		awaitToast("请输入价格！");
		type(price, R.id.etprice_et_price, "0");
		click(price, R.id.etprice_et_sure);
		awaitToast("输入价格必须大于0元！");
		type(price, R.id.etprice_et_price, "150");
		click(price, R.id.etprice_et_sure);
		awaitToast("报价成功！");
		// The bid must carry the new product's name.
		assertEquals("铁皮文件柜", bid(purchase).get("productName").getAsString());
	}

	@Test
	public void labelsAllowFourAtMostAndANewOneIsAddedOnceAndKept() {
		// The screen starts with one label already chosen, passed under the extra name lables. The
		// result is read back under labels.
		ActivityController<LabelsActivity> c = Robolectric.buildActivity(LabelsActivity.class,
				new Intent().putStringArrayListExtra("lables", new ArrayList<String>(Arrays.asList("全新")))).setup();
		LabelsActivity labels = c.get();
		// A two-space entry is refused as empty and 防水 is added. 正品, already on the grid, is
		// refused as a duplicate.
		newLabel(labels, "  ");
		awaitToast("标签不能为空,请重新输入!");
		newLabel(labels, "防水");
		newLabel(labels, "正品");
		awaitToast("标签已存在，请勿重复添加");
		AbsListView grid = (AbsListView) labels.findViewById(R.id.gridview_label);
		// 33 cells after the addition, and 防水 sits at position 32, the last.
		assertEquals(33, grid.getAdapter().getCount());
		// With 全新 already chosen, picking positions 32, 4 and 5 makes four labels; position 6
		// would be a fifth and only toasts.
		label(labels, 32);
		label(labels, 4);
		label(labels, 5);
		label(labels, 6);
		awaitToast("最多添加4条标签");
		click(labels, R.id.btn_sure);
		// The whole result list, order included, is compared exactly.
		assertEquals(Arrays.asList("全新", "正品", "专柜", "防水"), shadowOf(labels).getResultIntent().getStringArrayListExtra("labels"));
		// Destroying this screen and launching a new one must still show 防水 at position 32, so the
		// added label outlives the activity.
		c.pause().stop().destroy();
		LabelsActivity again = launch(LabelsActivity.class);
		AbsListView g2 = (AbsListView) again.findViewById(R.id.gridview_label);
		assertEquals("防水", text(g2.getAdapter().getView(32, null, g2), R.id.label));
	}

	static void newLabel(LabelsActivity labels, String text) {
		// Opens the add dialog, sets the text straight into its edit field without key events, and
		// confirms.
		click(labels, R.id.add_new_label);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dialog_label_edit)).setText(text);
		d.findViewById(R.id.dialog_label_confirm).performClick();
	}

	@Test
	public void searchKeepsTheWordsThatOpenedAProductAsHistory() {
		String seller = signIn(0);
		product(seller, storeAddress(seller), "打印纸");
		// The same totalRecords long extra goes to both launches of the filter screen.
		Intent all = new Intent().putExtra("totalRecords", 1L);
		ActivityController<ProductFilterActivity> c = Robolectric.buildActivity(ProductFilterActivity.class, all).setup();
		ProductFilterActivity filter = c.get();
		ListView found = (ListView) filter.findViewById(R.id.product_f_list);
		settle();
		// 复印 matches nothing, while DYZ in upper case matches 打印纸.
		type(filter, R.id.product_f_et_search, "复印");
		assertEquals(0, rows(found));
		type(filter, R.id.product_f_et_search, "DYZ");
		assertEquals("打印纸", ((TextView) row(found, 0)).getText().toString());
		tap(found, 0);
		next(filter, ProductDetailActivity.class);
		// Once the screen is destroyed, the history preference holds the search word followed by a
		// semicolon.
		c.pause().stop().destroy();
		assertEquals("DYZ;", SharePreferenceUtil.getInstance().getValue("serch_history", ""));

		ProductFilterActivity again = launch(ProductFilterActivity.class, all);
		ListView history = (ListView) again.findViewById(R.id.product_f_list);
		settle();
		// With the box empty the list shows history. Tapping the entry must refill the search, so
		// the list shows the product instead.
		assertEquals("DYZ", ((TextView) row(history, 0)).getText().toString());
		tap(history, 0);
		assertEquals("打印纸", ((TextView) row(history, 0)).getText().toString());
		// Emptying the box and pressing clear must leave the history list with no rows.
		type(again, R.id.product_f_et_search, "");
		click(again, R.id.product_f_clear);
		assertEquals(0, rows(history));
	}

	@Test
	public void aCategoryAnswerThatIsNoListIsNotKeptAndTheNextPickerAsksAgain() throws IOException {
		// A one-element array lets the handler lambda read the body that the loop sets on each
		// pass.
		String[] body = new String[1];
		// Port 0 makes the system pick a free port on loopback, and backlog 0 takes the system
		// default.
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", x -> {
			byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
			// Every path gets status 200 with the current body, so only the content of the answer
			// is wrong.
			x.sendResponseHeaders(200, b.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(b);
			}
		});
		bad.start();
		Intent pick = new Intent().putExtra("type", 1);
		try {
			// Two bodies that are not a JSON list: an HTML page and the literal null.
			for (String page : new String[] { "<html><body>系统维护中</body></html>", "null" }) {
				body[0] = page;
				SharePreferenceUtil.getInstance().setValue("Categories", "");
				// The biniu.server property is set to this server's address before each launch.
				System.setProperty("biniu.server", "http://127.0.0.1:" + bad.getAddress().getPort());
				try {
					launch(Goodstype_listActivity.class, pick);
					settle();
				} finally {
					// offline(false) runs after each attempt, whether or not the launch throws.
					offline(false);
				}
				// After a bad answer the Categories preference must still be empty, and a second
				// launch must still end with six rows.
				assertEquals("", SharePreferenceUtil.getInstance().getValue("Categories", ""));
				ListView types = (ListView) launch(Goodstype_listActivity.class, pick).findViewById(R.id.gv_goodstype_list);
				await(() -> rows(types) == 6);
			}
		} finally {
			// The server stops in finally with no delay, even when an assertion fails.
			bad.stop(0);
		}
	}

	@Test
	public void reviewsLoadTheSamePageAgainAfterALoadMoreFailed() {
		String buyer = signIn(1);
		call("POST", "/biniu-web/wallet/payPassword/init", "{\"payPassword\":\"135790\"}", buyer);
		String seller = signIn(0);
		long chair = product(seller, storeAddress(seller), "实木办公椅");
		// Six finished orders with evaluations give six entries, one more than the five on the
		// first page.
		for (int i = 0; i < 6; i++) {
			long bid = quote(seller, purchase(buyer, "办公椅" + i), chair, 240);
			long id = call("POST", "/biniu-web/orders/create", "{\"bidId\":" + bid + "}", buyer).get("orderId").getAsLong();
			String order = "/biniu-web/orders/" + id;
			call("POST", "/biniu-web/orders/finishpay/" + id + "/byBalance", null, buyer, "135790");
			call("POST", order + "/confirmDelivery?corp=SF&No=SF10" + i, null, seller);
			call("POST", order + "/confirmReceipt", null, buyer, "135790");
			call("POST", order + "/finishComment", "{\"descriptionScore\":5,\"serviceScore\":4,\"shipmentScore\":5}", buyer);
		}
		MyALLEvaluateActivity reviews = launch(MyALLEvaluateActivity.class);
		ListView l = list(reviews, R.id.evaluate_listview);
		await(() -> rows(l) == 5);
		offline(true);
		try {
			// The footer click while offline must leave five rows, and the same click back online
			// must add the sixth, so the failed page is requested again.
			more(l);
			settle();
		} finally {
			offline(false);
		}
		assertEquals(5, rows(l));
		more(l);
		await(() -> rows(l) == 6);
	}

	/** Taps the list's "more" footer. */
	static void more(ListView l) {
		// The cast holds only when the list wraps its adapter for headers or footers. The footer
		// is the last position; its first child is the more view and must be visible before it is
		// clicked.
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		View footer = ((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
	}

	@Test
	public void editingAProductWithAVideoPlaysItsVideoAndADroppedLabelLeavesTheDetails() {
		SharePreferenceUtil.getInstance().setValue("Categories", "[{\"id\":6,\"name\":\"家具\"}]");
		String seller = signIn(0);
		String files = "http://127.0.0.1:" + server.port() + "/biniu-web/files/";
		JsonObject with = new JsonObject();
		JsonArray labels = new JsonArray();
		labels.add("实木");
		labels.add("九成新");
		// The overrides replace the default labels with 实木 then 九成新 and add a video URL and a
		// video thumbnail.
		with.add("labels", labels);
		with.addProperty("video", files + "chair.mp4");
		with.addProperty("videoThumbnail", files + "chair-video.jpg");
		long chair = product(seller, storeAddress(seller), "实木办公椅", with);
		ProductDetailActivity detail = launch(ProductDetailActivity.class, new Intent().putExtra("id", chair).putExtra("title", "实木办公椅"));
		await(() -> "九成新".equals(text(detail, R.id.tv_label2_detail)));
		click(detail, R.id.tv_modify);
		AddGoodActivity edit = next(detail, AddGoodActivity.class);
		click(edit, R.id.addvideo_layout);
		// With a video present, the video slot must start an ACTION_VIEW intent whose data is that
		// video URL.
		Intent play = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(files + "chair.mp4", play.getData().toString());
		// The long press on the second label comes before clicking the first label's close icon.
		// After saving, 九成新 must move to the first slot and the second slot must be GONE.
		edit.findViewById(R.id.addgood_tv_lable2).performLongClick();
		click(edit, R.id.addgood_iv_closelable1);
		click(edit, R.id.addgood_btn_sure);
		awaitToast("修改成功!");
		assertEquals("九成新", text(detail, R.id.tv_label1_detail));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_label2_detail).getVisibility());
	}

	@Test
	public void aProductWithNoPictureOrVideoShowsItsDetailsWithNoPages() {
		String seller = signIn(0);
		JsonObject with = new JsonObject();
		// An empty thumbnails array replaces the default picture and no video is given, so the
		// pager must get zero pages and no indicator dots.
		with.add("thumbnails", new JsonArray());
		long bare = product(seller, storeAddress(seller), "打印纸", with);
		ProductDetailActivity detail = launch(ProductDetailActivity.class, new Intent().putExtra("id", bare).putExtra("title", "打印纸"));
		await(() -> "实木框架，九成新，可送货".equals(text(detail, R.id.details)));
		settle();
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.indicator_group)).getChildCount());
		assertEquals(0, ((ViewPager) detail.findViewById(R.id.detail_pager)).getAdapter().getCount());
	}

	@Test
	public void recycledRowsShowTheirOwnPictureAndOfferState() {
		// gallery(1) writes one real JPEG, and its path becomes the first product's thumbnail.
		gallery(1);
		Context c = RuntimeEnvironment.getApplication();
		ProductBean shown = new ProductBean(), bare = new ProductBean();
		shown.setThumbnails(new String[] { Gallery.photos.get(0) });
		ProductMgmtAdapter products = new ProductMgmtAdapter(new ArrayList<ProductBean>(Arrays.asList(shown, bare)), c);
		View row = products.getView(0, null, null);
		ImageView icon = (ImageView) row.findViewById(R.id.item_productmgmt_iv_good);
		// Waits until the icon's drawable no longer comes from the default resource, meaning the
		// photo has loaded.
		await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_good_defult);
		// Binding the same view to a product with no pictures must put the default back rather
		// than keep the earlier photo.
		products.getView(1, row, null);
		assertEquals(R.drawable.icon_good_defult, shadowOf(icon.getDrawable()).getCreatedFromResId());

		List<MyOfferBean> offers = new ArrayList<MyOfferBean>();
		// The two offers, parsed from the same JSON, differ only in state. Binding the BID_ING one
		// into the view used for BID_SUCCESS must leave the state text empty.
		for (String state : new String[] { "BID_SUCCESS", "BID_ING" })
			offers.add(new Gson().fromJson("{\"title\":\"办公椅20把\",\"amount\":20,\"unit\":\"把\",\"state\":\"" + state
					+ "\",\"period\":{\"begin\":\"2026-01-01 08:00:00\",\"end\":\"2026-01-04 08:00:00\"}}", MyOfferBean.class));
		MyOfferAdapter mine = new MyOfferAdapter(c, MyOfferAdapter.OFFER_WORKED, offers);
		View offer = mine.getView(0, null, null);
		assertEquals("抢单成功", text(offer, R.id.item_offer_tv_offerstate));
		mine.getView(1, offer, null);
		assertEquals("", text(offer, R.id.item_offer_tv_offerstate));
	}

	@Test
	public void aRangePickedLaterStaysTheRedOneWhenTheRowsAreBoundAgain() {
		Context c = RuntimeEnvironment.getApplication();
		// Position 0 starts selected. updataSelect is called with 2 and 0, and after a second
		// layout only row 2 may be red.
		SellerRangeAdpter ranges = new SellerRangeAdpter(c, new String[] { "近七天", "近一月", "近三月", "全部" }, 0);
		ListView l = new ListView(c);
		l.setAdapter(ranges);
		// lay creates and binds the visible rows. The second lay rebinds them after the selection
		// change, which is where a stale colour would show.
		lay(l);
		ranges.updataSelect(2, 0);
		lay(l);
		for (int i = 0; i < 4; i++)
			assertEquals(c.getResources().getColor(i == 2 ? R.color.textview_redtext : R.color.textview_color_black),
					((TextView) l.getChildAt(i).findViewById(R.id.province_detail)).getCurrentTextColor());
	}

	static void lay(View v) {
		// Measures exactly 480×800 and lays out at that size, so a ListView with no window still
		// creates its child rows.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	@Test
	public void aProductTakesItsLatestAddressThroughAParcel() {
		ProductBean p = new ProductBean();
		ProductAddress first = new ProductAddress(), moved = new ProductAddress();
		first.setStreet("漕溪路8号");
		moved.setStreet("虹桥路1号");
		p.setAddress(first);
		// The second setAddress must replace the first.
		p.setAddress(moved);
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// The position is rewound to 0 before reading back, and the copy built by CREATOR must
		// carry the later street.
		parcel.setDataPosition(0);
		assertEquals("虹桥路1号", ProductBean.CREATOR.createFromParcel(parcel).getAddress().getStreet());
		parcel.recycle();
	}
}
