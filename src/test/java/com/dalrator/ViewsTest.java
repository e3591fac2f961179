/*
 * Exercises the app's custom widgets by sending synthetic MotionEvents or clicks and advancing the
 * Robolectric main looper. The widgets covered are the swipe product and address lists, the unit
 * wheel, the calendar picker, the pay-password keyboard dialog, the countdown view, the register
 * dialog and the emoji check. List tests first build server state through call(), then launch the
 * screen and wait with await until rows arrive. The private helpers at the end turn a drag, tap or
 * text lookup into view searches and touch streams. frame() advances 200 ms of looper time after
 * each gesture so scrolling, animations and posted callbacks settle before the assertions.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrator.activity.account.AddressActivity;
import com.dalrator.activity.buyer.GradCalendarActivity;
import com.dalrator.activity.seller.ProducMgmtActivity;
import com.dalrator.activity.seller.ProductDetailActivity;
import com.dalrator.bean.ProductBean;
import com.dalrator.fragment.ProductListFragment;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.CountDownTimer;
import com.dalrator.views.EmojiFilter;
import com.dalrator.views.dialog.PassWordDlg;
import com.dalrator.views.dialog.RegistDialog;
import com.dalrator.views.dialog.UnitWheelPop;
import com.dalrator.views.timesquare.CalendarPickerView;
import com.dalrator.views.wheel.AbstractWheelAdapter;
import com.dalrator.views.wheel.WheelView;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.EventProduct;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The lists, pickers and dialogs the screens are built from, driven through touches and taps. */
public class ViewsTest extends AppTest {

	// ---- product list (SwipeXListView over XListView) ----

	@Test
	public void productListCountsItsHeaderRefreshesOnPullAndLoadsMoreAtTheEnd() {
		// Twelve products exist, but the first page holds ten rows; rows() leaves out the list's
		// header and footer.
		String token = sellerWithProducts(12);
		ListView list = productList();
		assertEquals(10, rows(list));
		// Tapping the 货品11 row starts ProductDetailActivity with that product's name as the title
		// extra.
		tap(list, row(list, "货品11"));
		Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("货品11", detail.getStringExtra("title"));

		// The list shows the latest first; a product deleted elsewhere leaves on a pull.
		call("GET", "/market-web/products/" + productId(token, "货品12") + "/delete", null, token);
		// A 300 px downward drag from the middle is the pull that refreshes; 货品12, deleted on the
		// server, is gone and ten rows remain (货品11 down to 货品2).
		drag(list, 0, 300);
		await(() -> row(list, "货品12") == null && row(list, "货品11") != null);
		assertEquals(10, rows(list));

		// Each upward drag scrolls toward the footer. The loop stops once the loading text shows
		// or an eleventh row is there, and eight drags cap it so it ends even if nothing loads.
		for (int i = 0; i < 8 && !shown(list, "正在加载...") && rows(list) < 11; i++)
			drag(list, 0, -250);
		// Eleven rows are the twelve created minus the one deleted.
		await(() -> rows(list) == 11);
		assertNotNull(row(list, "货品1"));
		// With every product loaded, the footer no longer offers its "查看更多" prompt.
		assertFalse(shown(list, "查看更多"));
		// With nothing more to load, reaching the end again asks for nothing.
		drag(list, 0, -250);
		assertNotEquals("没有更多消息了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productRowSwipedLeftDeletesThatProduct() {
		String token = sellerWithProducts(3);
		ListView list = productList();
		// The latest first: 货品3, then 货品2.
		View row = row(list, "货品2");
		// A 150 px leftward drag on the row opens its swipe menu rather than counting as a tap, so
		// no detail screen starts.
		drag(list, row, -150, 0);
		assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		tapMenu(list, row);
		await(() -> rows(list) == 2);
		assertNull(row(list, "货品2"));
		assertNotNull(row(list, "货品3"));
		// productId returns 0 when the name is missing from the server's list, so 0 shows the
		// product was deleted there.
		assertEquals(0, productId(token, "货品2"));
		assertEquals(2, call("GET", "/market-web/products/list", null, token).get("totalRecords").getAsInt());
	}

	@Test
	public void productListFilterKeepsEveryLoadedRowThroughLoadMoreDeletesEventsAndARebuiltView() {
		String token = sellerWithProducts(12);
		ListView list = productList();
		ProducMgmtActivity a = (ProducMgmtActivity) list.getContext();
		ProductListFragment f = (ProductListFragment) a.getSupportFragmentManager().findFragmentById(R.id.promgmt_fragment);
		// Of the first page (货品12 down to 货品3) the filter keeps 货品12, 货品11 and 货品10; 货品1 is on the
		// second page.
		f.filterSearch("货品1");
		frame();
		assertEquals(Arrays.asList("货品12", "货品11", "货品10"), names(list));
		// the next page is loaded while filtered, and a shown row is swiped away
		for (int i = 0; i < 8 && !shown(list, "正在加载...") && rows(list) < 5; i++)
			drag(list, 0, -250);
		// Five rows are the three matches plus both rows of the second page, 货品2 and 货品1.
		await(() -> rows(list) == 5);
		View row = row(list, "货品11");
		drag(list, row, -150, 0);
		tapMenu(list, row);
		await(() -> rows(list) == 4);
		f.filterSearch("");
		frame();
		// Clearing the filter brings back all eleven remaining products, latest first, without the
		// swiped-away 货品11.
		assertEquals(Arrays.asList("货品12", "货品10", "货品9", "货品8", "货品7", "货品6", "货品5", "货品4", "货品3", "货品2", "货品1"), names(list));

		// products added, edited and deleted elsewhere, then a filter, then its end
		post(3, 0, "货品13");
		post(2, productId(token, "货品10"), "货品10号");
		post(1, productId(token, "货品2"), "货品2");
		// A filter and its clearing in between show that products changed by events survive the
		// filter's round trip.
		f.filterSearch("货品1");
		f.filterSearch("");
		frame();
		assertEquals(Arrays.asList("货品13", "货品12", "货品10号", "货品9"), names(list).subList(0, 4));
		assertFalse(names(list).contains("货品2"));

		// the view built again still hears of a new product
		FragmentManager fm = a.getSupportFragmentManager();
		// Detaching and attaching the fragment builds its view again. executePendingTransactions
		// makes each step run at once, so getView() below returns the new view.
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		ListView rebuilt = (ListView) f.getView().findViewById(R.id.product_listview);
		await(() -> rows(rebuilt) == 10);
		post(3, 0, "货品14");
		// The name is read right after posting with no frame, so the rebuilt list must take the
		// event within post itself.
		assertEquals("货品14", names(rebuilt).get(0));
	}

	/**
	 * Builds a product event with a ProductBean carrying only id and name, and posts it on the
	 * default EventBus where the product list receives it.
	 */
	private static void post(int opt, long id, String name) {
		EventProduct e = new EventProduct();
		e.opt = opt;
		e.product = new ProductBean();
		e.product.setId(id);
		e.product.setName(name);
		EventBus.getDefault().post(e);
	}

	/**
	 * Reads names between the header and footer positions, casting each adapter item to
	 * ProductBean.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			names.add(((ProductBean) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/**
	 * signIn(0) is the seller's side. Products are created as 货品1 to 货品n in order, so the
	 * latest-first list starts at 货品n.
	 */
	private static String sellerWithProducts(int n) {
		String token = signIn(0);
		for (int i = 1; i <= n; i++)
			call("POST", "/market-web/products/create", "{\"name\":\"货品" + i + "\",\"category\":1}", token);
		return token;
	}

	private static long productId(String token, String name) {
		// Asking for 50 per page puts all of these tests' products on one page, so a name not
		// found means it does not exist.
		for (JsonElement p : call("GET", "/market-web/products/list?size=50", null, token).getAsJsonArray("records"))
			if (name.equals(p.getAsJsonObject().get("name").getAsString()))
				return p.getAsJsonObject().get("id").getAsLong();
		return 0;
	}

	private static ListView productList() {
		// The isSelled extra is false for this list.
		ProducMgmtActivity a = launch(ProducMgmtActivity.class, new Intent().putExtra("isSelled", false));
		// Waits until the list view exists and has at least one row, then one frame so rows have
		// positions that touches can hit.
		await(() -> a.findViewById(R.id.product_listview) != null && rows((ListView) a.findViewById(R.id.product_listview)) > 0);
		frame();
		return (ListView) a.findViewById(R.id.product_listview);
	}

	// ---- address list (SwipeMenuListView, ReceiptAddressAdapter) ----

	@Test
	public void addressListSavesTheChosenDefaultsAreaAndDeletesTheSwipedRow() {
		// signIn(1) is the buyer's side; after the loop id holds 甲's id, the second address added.
		String token = signIn(1);
		// The first address added is the default; the list shows the latest first: 甲, then 乙.
		long id = 0;
		for (String n : new String[] { "乙", "甲" })
			id = call("POST", "/app-web/addresses/add", "{\"consignee\":\"" + n + "\",\"phone\":\"13900000000\",\"street\":\"" + n
					+ "路1号\",\"province\":\"" + n + "省\",\"city\":\"" + n + "市\",\"county\":\"" + n + "县\"}", token)
					.get("id").getAsLong();
		ListView list = addressList(2);
		// 乙 was added first, so its radio button is checked.
		assertTrue(((RadioButton) row(list, "乙").findViewById(R.id.rb_addresss)).isChecked());

		// Clicking 甲's radio button makes it the default, and its id and address parts are stored
		// under the SP_RECEIVE_ keys.
		row(list, "甲").findViewById(R.id.rb_addresss).performClick();
		awaitToast("设置默认地址成功！");
		SharePreferenceUtil sp = SharePreferenceUtil.getInstance();
		assertEquals(id, sp.getValue("SP_RECEIVE_ID", 0L));
		assertEquals("甲路1号", sp.getValue("SP_RECEIVE_ADDRESS", ""));
		assertEquals("甲省", sp.getValue("SP_RECEIVE_PROVINCE", ""));
		assertEquals("甲市", sp.getValue("SP_RECEIVE_CITY", ""));
		assertEquals("甲县", sp.getValue("SP_RECEIVE_COUNTY", ""));
		// A frame redraws the rows so the checked state and the default label move to 甲.
		frame();
		assertTrue(((RadioButton) row(list, "甲").findViewById(R.id.rb_addresss)).isChecked());
		assertEquals(View.VISIBLE, row(list, "甲").findViewById(R.id.tv_address_state).getVisibility());
		assertFalse(((RadioButton) row(list, "乙").findViewById(R.id.rb_addresss)).isChecked());

		// the default just made is swiped away: nothing of it stays saved
		View row = row(list, "甲");
		drag(list, row, -150, 0);
		tapMenu(list, row);
		frame();
		// Deleting the default row leaves one adapter item; this list has no header or footer
		// counted.
		assertEquals(1, list.getAdapter().getCount());
		assertNull(row(list, "甲"));
		awaitToast("删除地址成功！");
		assertEquals(0L, sp.getValue("SP_RECEIVE_ID", 0L));
		assertEquals("", sp.getValue("SP_RECEIVE_NAME", "") + sp.getValue("SP_RECEIVE_ADDRESS", "") + sp.getValue("SP_RECEIVE_PROVINCE", "")
				+ sp.getValue("SP_RECEIVE_CITY", "") + sp.getValue("SP_RECEIVE_COUNTY", ""));
		// Reopening the screen loads from the server again, so finding only 乙 shows the delete
		// reached the server.
		list = addressList(1);
		assertNotNull(row(list, "乙"));
	}

	private static ListView addressList(int count) {
		AddressActivity a = launch(AddressActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lv_adressinfo);
		// Waits for exactly count items, then a frame so the rows are laid out for touches.
		await(() -> list.getAdapter().getCount() == count);
		frame();
		return list;
	}

	// ---- wheel ----

	@Test
	public void unitWheelFollowsNewDataAndDragsByWholeRows() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> picked = new ArrayList<String>();
		// The popup starts with one unit; setList then replaces it with five, and picked collects
		// what OK hands back.
		UnitWheelPop pop = new UnitWheelPop(host, host.getWindow().getDecorView(), picked::add, new ArrayList<String>(Arrays.asList("个")));
		pop.setList(new ArrayList<String>(Arrays.asList("个", "台", "件", "箱", "包")));
		pop.showPop();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView wheel = (WheelView) content.findViewById(R.id.wheel);
		frame();
		// The wheel starts on index 2, 件.
		assertEquals(2, wheel.getCurrentItem());
		// Drags are measured as fifths of the wheel's height, one row each; a 250 px wheel gives
		// 50 px rows.
		int rowHeight = wheel.getHeight() / 5;
		drag(wheel, 0, rowHeight);
		assertEquals(1, wheel.getCurrentItem());
		// From index 1, three rows up reaches 4, the last unit; two more rows up cannot pass the
		// end, so OK returns 包.
		drag(wheel, 0, -3 * rowHeight);
		assertEquals(4, wheel.getCurrentItem());
		drag(wheel, 0, -2 * rowHeight);
		content.findViewById(R.id.area_wheel_ok).performClick();
		assertEquals(Arrays.asList("包"), picked);

		// A wheel whose adapter keeps observers is kept within fewer items when told of the change.
		List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		// A bare adapter over a list the test can shrink; it has no empty item.
		AbstractWheelAdapter adapter = new AbstractWheelAdapter() {
			public View getItem(int index, View convertView, ViewGroup parent) {
				TextView tv = new TextView(host);
				tv.setText(items.get(index));
				return tv;
			}

			public int getItemsCount() {
				return items.size();
			}

			public View getEmptyItem(View convertView, ViewGroup parent) {
				return null;
			}
		};
		wheel.setViewAdapter(adapter, null);
		wheel.setCurrentItem(2);
		// Removing the last of three items while index 2 is current, then notifying, brings the
		// wheel back to index 1, the new last item.
		items.remove(2);
		adapter.notifyDataChangedEvent();
		assertEquals(1, wheel.getCurrentItem());
	}

	// ---- calendar ----

	@Test
	public void gradCalendarReturnsTodayToTheTappedDay() {
		// The first tap is today and the second three days later; the activity then finishes and
		// returns both as yyyy-MM-dd strings.
		GradCalendarActivity a = launch(GradCalendarActivity.class);
		CalendarPickerView cal = (CalendarPickerView) a.findViewById(R.id.calendar_view);
		frame();
		tapDay(cal, day(0, 0), day(0, 3));
		assertTrue(a.isFinishing());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(df.format(new Date()), result.getStringExtra("begin"));
		assertEquals(df.format(day(0, 3).getTime()), result.getStringExtra("end"));
	}

	@Test
	public void calendarRangeStartsAnewBeforeItsStartAndSkipsDaysBeforeTheFirst() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The picker is built directly, with no attributes, in a bare activity.
		CalendarPickerView cal = new CalendarPickerView(host, null);
		host.setContentView(cal);
		// From the 6th of next month, the 11th selected.
		Calendar first = day(1, 6);
		cal.init(first.getTime(), day(3, 6).getTime()).inMode(CalendarPickerView.SelectionMode.RANGE)
				.withSelectedDate(day(1, 11).getTime());
		frame();
		// The 5th lies before the first selectable day, so the selection stays on the 11th.
		tapDay(cal, first, day(1, 5));
		assertEquals(Arrays.asList(day(1, 11).getTime()), cal.getSelectedDates());
		// The 8th comes before the selected 11th, so the range starts again with the 8th alone.
		tapDay(cal, first, day(1, 8));
		assertEquals(Arrays.asList(day(1, 8).getTime()), cal.getSelectedDates());
		// A later day closes the range: the selected dates are each midnight from the 8th through
		// the 2nd of the next month, both ends included.
		tapDay(cal, first, day(2, 2));
		List<Date> range = new ArrayList<Date>();
		for (Calendar c = day(1, 8); !c.after(day(2, 2)); c.add(Calendar.DATE, 1))
			range.add(c.getTime());
		assertEquals(range, cal.getSelectedDates());
	}

	/** Midnight of a day: months ahead of this one and the day of that month; months 0 counts days from today. */
	private static Calendar day(int months, int d) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (months == 0)
			c.add(Calendar.DATE, d);
		else {
			// Moving to the 1st before adding months keeps the month from spilling over; from 31
			// January, one month ahead stays in February before the day is set.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, months);
			c.set(Calendar.DAY_OF_MONTH, d);
		}
		return c;
	}

	/** Scrolls the calendar to the day's month (counted from the first date's month) and taps its cell. */
	private static void tapDay(CalendarPickerView cal, Calendar first, Calendar d) {
		// Month offset from the first date; first in November (MONTH 10) and d in January of the
		// next year (MONTH 0) give 1 * 12 + 0 - 10 = 2.
		int month = (d.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + d.get(Calendar.MONTH) - first.get(Calendar.MONTH);
		// setSelection scrolls that month into view; only visible months are children, so the
		// child index is the month minus the first visible position.
		cal.setSelection(month);
		frame();
		// The day's number is found as text inside that month's view and clicked.
		withText(cal.getChildAt(month - cal.getFirstVisiblePosition()), String.valueOf(d.get(Calendar.DAY_OF_MONTH))).performClick();
		frame();
	}

	// ---- pay password dialog ----

	@Test
	public void passwordDialogHandsTheSixDigitsToTheLatestListener() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PassWordDlg dlg = new PassWordDlg(host);
		List<String> first = new ArrayList<String>(), latest = new ArrayList<String>();
		// The dialog is shown twice with different listeners; only the latest one may receive the
		// password.
		dlg.showPassWordDlg(first::add);
		dlg.showPassWordDlg(latest::add);
		Dialog d = ShadowDialog.getLatestDialog();
		frame();
		KeyboardView kv = (KeyboardView) d.findViewById(R.id.dlg_pwd_keyboardview);
		// 9 is erased by the ⌫ key, leaving five digits, so nothing is handed on yet; the sixth
		// digit completes 123456 and closes the dialog.
		for (String k : new String[] { "1", "9", "⌫", "2", "3", "4", "5" })
			press(kv, k);
		assertTrue(latest.isEmpty());
		press(kv, "6");
		assertEquals(Arrays.asList("123456"), latest);
		assertTrue(first.isEmpty());
		assertFalse(d.isShowing());
	}

	private static void press(KeyboardView kv, String label) {
		for (Keyboard.Key k : kv.getKeyboard().getKeys())
			if (label.equals(String.valueOf(k.label))) {
				// Key coordinates are relative to the keyboard inside its padding, so the padding
				// is added to reach the key's centre.
				float x = kv.getPaddingLeft() + k.x + k.width / 2, y = kv.getPaddingTop() + k.y + k.height / 2;
				long t = SystemClock.uptimeMillis();
				kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				kv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				frame();
				return;
			}
		// A missing label fails the test instead of pressing nothing.
		throw new AssertionError("no key " + label);
	}

	// ---- countdown ----

	@Test
	public void countdownPastItsEndStopsOnceCountsAgainForALaterEndAndLetsGoOfItsScreen() {
		// The controller is kept to run pause, stop and destroy at the end.
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		CountDownTimer timer = new CountDownTimer(c.get());
		// An end one minute in the past must end the countdown; five idle seconds then show
		// timeEnd called exactly once.
		timer.setEndTime(System.currentTimeMillis() - 60000);
		int[] ends = new int[1];
		timer.setClockListener(new CountDownTimer.ClockListener() {
			public void timeEnd() {
				ends[0]++;
			}

			public void remainFiveMinutes() {
			}

			public void waitForCount() {
			}
		});
		c.get().setContentView(timer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, ends[0]);
		// a row's timer given a later end counts again
		timer.setEndTime(System.currentTimeMillis() + 2 * 3600000L + 30000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("02", ((TextView) timer.findViewById(R.id.timer_tv_counthour)).getText().toString());
		// After the host is destroyed, no content observer remains on Settings.System.CONTENT_URI.
		c.pause().stop().destroy();
		assertTrue(shadowOf(c.get().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
	}

	// ---- register dialog ----

	@Test
	public void registerDialogsFirstButtonClosesItBesideTheCallButton() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Shown with these arguments, the dialog has its call button visible; its first button
		// closes it.
		new RegistDialog(host).showRegDlg("该手机号已注册", false, 0, "4000000000");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.dlg_regist_call).getVisibility());
		d.findViewById(R.id.dlg_regist_know).performClick();
		assertFalse(d.isShowing());
	}

	// ---- emoji ----

	@Test
	public void emojiFilterFindsEmojiInTwoTypedCharsButNotChinese() {
		// "☀️" is U+2600 followed by the variation selector U+FE0F, and "1⃣" is a digit followed
		// by U+20E3; Chinese text, Chinese punctuation and ASCII must not match.
		assertTrue(EmojiFilter.containsEmoji("☀️"));
		assertTrue(EmojiFilter.containsEmoji("1⃣"));
		assertFalse(EmojiFilter.containsEmoji("老王"));
		assertFalse(EmojiFilter.containsEmoji("，。"));
		assertFalse(EmojiFilter.containsEmoji("a1"));
	}

	// ---- touch helpers ----

	private static void frame() {
		// 200 ms of looper time runs what the last gesture posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** A finger put down in the middle of the view (or of its row), moved by dx, dy in ten steps and lifted. */
	private static void drag(View v, View row, float dx, float dy) {
		// x is the view's horizontal middle; y is its vertical middle, or the middle of the row's
		// visible part when a row is given.
		float x = v.getWidth() / 2f, y = row == null ? v.getHeight() / 2f : mid(v, row);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 30 ms apart, each a tenth of the way; dx = -150 moves 15 px left per step, and
		// the up event comes at 330 ms.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		frame();
	}

	private static void drag(View v, float dx, float dy) {
		drag(v, null, dx, dy);
	}

	/** A tap at (x, y) in the view. */
	private static void tap(View v, float x, float y) {
		// Down and up 50 ms apart at one spot make a tap, far short of a long press.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	private static void tap(ListView list, View row) {
		tap(list, list.getWidth() / 2f, mid(list, row));
	}

	/** A tap on the swipe menu's first button, which an open row shows at the list's right edge. */
	private static void tapMenu(ListView list, View row) {
		// 20 px in from the list's right edge, at the row's visible middle.
		tap(list, list.getWidth() - 20, mid(list, row));
	}

	/** The middle of the part of the row that the list shows. */
	private static float mid(View list, View row) {
		// The row's top is clamped to 0 and its bottom to the list height; a row from -40 to 80
		// gives (0 + 80) / 2 = 40.
		return (Math.max(row.getTop(), 0) + Math.min(row.getBottom(), list.getHeight())) / 2f;
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list's row on screen that shows the text, or null. */
	private static View row(ListView list, String text) {
		// Only rows on screen are children, so an off-screen row gives null.
		for (int i = 0; i < list.getChildCount(); i++)
			if (withText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		return null;
	}

	private static boolean shown(View v, String text) {
		View t = withText(v, text);
		return t != null && t.isShown();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
