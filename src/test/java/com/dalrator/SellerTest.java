package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.activity.account.AddressActivity;
import com.dalrator.activity.account.CustomphotoAilumActivity;
import com.dalrator.activity.account.MyinfosActivity;
import com.dalrator.activity.buyer.ReleaseDetailsActivity;
import com.dalrator.activity.buyer.ShowVideoActivity;
import com.dalrator.activity.seller.AddGoodActivity;
import com.dalrator.activity.seller.EditPriceActivity;
import com.dalrator.activity.seller.Goodstype_listActivity;
import com.dalrator.activity.seller.LabelsActivity;
import com.dalrator.activity.seller.MyOfferActivity;
import com.dalrator.activity.seller.PickedOrderActivity;
import com.dalrator.activity.seller.ProducMgmtActivity;
import com.dalrator.activity.seller.ProductDetailActivity;
import com.dalrator.activity.seller.ProductFilterActivity;
import com.dalrator.activity.seller.SelectQuoteActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The seller's jobs: products, quotes on a buyer's purchase, my quotes. */
public class SellerTest extends AppTest {

	/** The phone's gallery, as the photo picker reads it through MediaStore. */
	public static class Gallery extends ContentProvider {
		static final List<String> photos = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : photos)
				c.addRow(new Object[] { p });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A buyer's purchase open for quotes, posted as EditReleaseActivity sends it; answers its id. */
	static long purchase(String buyer, String title) {
		JsonObject b = new JsonObject();
		b.add("thumbnails", new JsonArray());
		b.addProperty("title", title);
		b.addProperty("amount", 20);
		b.addProperty("category", 6);
		b.addProperty("unit", "把");
		b.addProperty("detail", "办公室用，带扶手");
		b.addProperty("begin", DateUtil.getString2FromDate(new Date(System.currentTimeMillis() - 60000)));
		b.addProperty("end", DateUtil.getString2FromDate(new Date(System.currentTimeMillis() + 3 * 86400000L)));
		b.addProperty("needInvoice", false);
		b.addProperty("needShipment", true);
		b.addProperty("province", "上海");
		b.addProperty("city", "上海市");
		b.addProperty("county", "徐汇区");
		b.addProperty("longitude", 121.437);
		b.addProperty("latitude", 31.188);
		return call("POST", "/biniu-web/purchases", b.toString(), buyer).get("purchaseId").getAsLong();
	}

	/** The seller's store address, as AddAddressActivity adds it; answers its id. */
	static long storeAddress(String seller) {
		JsonObject b = new JsonObject();
		b.addProperty("consignee", "王师傅");
		b.addProperty("phone", "13912345678");
		b.addProperty("street", "漕溪路8号");
		b.addProperty("province", "上海");
		b.addProperty("city", "上海市");
		b.addProperty("county", "徐汇区");
		return call("POST", "/app-web/storeAddresses/add", b.toString(), seller).get("id").getAsLong();
	}

	/** A product of the seller, as AddGoodActivity creates it; answers its id. */
	static long product(String seller, long address, String name) {
		JsonObject b = new JsonObject();
		b.addProperty("storeAddressId", address);
		b.add("thumbnails", new JsonArray());
		b.addProperty("name", name);
		b.addProperty("category", 6);
		b.addProperty("detail", "实木框架，九成新，可送货");
		JsonArray labels = new JsonArray();
		labels.add("实木");
		b.add("labels", labels);
		return call("POST", "/shop-web/products/create", b.toString(), seller).get("productId").getAsLong();
	}

	/** Puts n photos in the gallery of a phone with its storage mounted. */
	static void gallery(int n) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Gallery.photos.clear();
		for (int i = 0; i < n; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
			Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bm.eraseColor(0xff336699 + i);
			try (FileOutputStream out = new FileOutputStream(f)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			Gallery.photos.add(f.getPath());
		}
	}

	/** The list with the id once its screen or fragment has shown it. */
	static ListView list(Activity a, int id) {
		await(() -> a.findViewById(id) != null);
		return (ListView) a.findViewById(id);
	}

	static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static View row(ListView l, int i) {
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static void tap(AdapterView<?> l, int position) {
		l.performItemClick(null, position, 0);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Hands the result a picker set as it finished to the screen that opened it for result. */
	static void back(Activity caller, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Fills AddGoodActivity through its pickers: photos, category, labels, store address, and a video. */
	static void fill(AddGoodActivity add, int photos, String name, String detail) {
		click(add, R.id.add1_layout);
		CustomphotoAilumActivity album = next(add, CustomphotoAilumActivity.class);
		AbsListView grid = (AbsListView) album.findViewById(R.id.id_gridView);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == Gallery.photos.size() + 1);
		for (int i = 1; i <= photos; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_item_select).performClick();
		((ActionbarDetail) album.findViewById(R.id.actionbar)).getRightTextView().performClick();
		back(add, album);

		click(add, R.id.addgood_ll_type);
		Goodstype_listActivity types = next(add, Goodstype_listActivity.class);
		ListView tl = (ListView) types.findViewById(R.id.gv_goodstype_list);
		await(() -> rows(tl) == 6);
		tap(tl, 5);
		back(add, types);

		click(add, R.id.addgood_tv_lable1);
		LabelsActivity labels = next(add, LabelsActivity.class);
		AbsListView lg = (AbsListView) labels.findViewById(R.id.gridview_label);
		lg.getAdapter().getView(1, null, lg).findViewById(R.id.label).performClick();
		lg.getAdapter().getView(16, null, lg).findViewById(R.id.label).performClick();
		click(labels, R.id.btn_sure);
		back(add, labels);

		click(add, R.id.addgood_ll_area);
		AddressActivity addresses = next(add, AddressActivity.class);
		ListView al = (ListView) addresses.findViewById(R.id.lv_adressinfo);
		await(() -> rows(al) == 1);
		tap(al, 0);
		back(add, addresses);

		click(add, R.id.addvideo_layout);
		ViewGroup recorder = (ViewGroup) add.findViewById(R.id.recordview);
		recorder.getChildAt(0).performClick();
		recorder.getChildAt(0).performClick();
		await(() -> add.findViewById(R.id.addvideo_iv_close).getVisibility() == View.VISIBLE);

		type(add, R.id.addgood_et_name, name);
		type(add, R.id.addgood_tv_describe, detail);
	}

	@Test
	public void addAProductWithPhotosAndVideoThenSeeItOnSaleWithItsDetails() {
		signIn(0);
		String seller = SharePreferenceUtil.getInstance().getValue("Authorization", "");
		storeAddress(seller);
		gallery(3);
		SellerActivity home = launch(SellerActivity.class);
		click(home, R.id.main_ll_good);
		ProducMgmtActivity mgmt = next(home, ProducMgmtActivity.class);
		ListView onSale = list(mgmt, R.id.product_listview);
		click(mgmt, R.id.promgmt_btn_add);
		AddGoodActivity add = next(mgmt, AddGoodActivity.class);
		fill(add, 2, "人体工学办公椅", "网布靠背，可调节扶手，九成新");
		click(add, R.id.addgood_btn_sure);
		awaitToast("添加成功！");
		assertTrue(add.isFinishing());
		await(() -> rows(onSale) == 1);
		assertEquals("人体工学办公椅", text(row(onSale, 0), R.id.item_selectquate_tv_name));

		tap(onSale, 1);
		ProductDetailActivity detail = next(mgmt, ProductDetailActivity.class);
		await(() -> "家具".equals(text(detail, R.id.detail_category)));
		assertEquals("九成新", text(detail, R.id.tv_label1_detail));
		assertEquals("实木", text(detail, R.id.tv_label2_detail));
		assertEquals("上海上海市徐汇区漕溪路8号", text(detail, R.id.detail_address));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.indicator_group)).getChildCount());
		JsonObject p = call("GET", "/shop-web/products/list", null, seller).getAsJsonArray("records").get(0).getAsJsonObject();
		assertEquals(2, p.getAsJsonArray("thumbnails").size());
		assertTrue(p.getAsJsonObject("video").get("video").getAsString().endsWith(".mp4"));
	}
}
