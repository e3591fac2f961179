/*
 * Walks the wallet screens. Each test signs in as a buyer and sets server state through call(),
 * such as a pay password or withdrawals. It then opens the wallet from the buyer's home or
 * launches a wallet activity directly. Tests drive screens by id and check toasts, the next
 * started activity and the server's balance. The balances the tests wait for follow from their
 * setup: tests read as starting at 10000, so eleven withdrawals of 1 leave 9989 and eleven of 5
 * leave 9945. The XListView helpers count and build rows straight from the adapter, with position
 * 0 the header and the last position the footer.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.wallet.ChangePayPwdActivity;
import com.dalrator.activity.wallet.ChangePayPwdOneActivity;
import com.dalrator.activity.wallet.FindPayPwdActivity;
import com.dalrator.activity.wallet.NewPayPwdSettingActivity;
import com.dalrator.activity.wallet.PayManageActivity;
import com.dalrator.activity.wallet.RecallBalanceActivity;
import com.dalrator.activity.wallet.RecallCountActivity;
import com.dalrator.activity.wallet.RechargeActivity;
import com.dalrator.activity.wallet.RechargeConfirmActivity;
import com.dalrator.activity.wallet.SetPayPwdActivity;
import com.dalrator.activity.wallet.WalletDetailActivity;
import com.dalrator.activity.wallet.WithDrawHistoryActivity;
import com.dalrator.activity.wallet.WithDrawHistoryDetailActivity;
import com.dalrator.activity.wallet.WithDrawToApay;
import com.dalrator.activity.wallet.WithDrawToBankC;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet, opened from the buyer's side menu: balance and bills, recharge, withdraw, history, pay password. */
public class WalletTest extends AppTest {
	/**
	 * Path prefix of the pay-password endpoints, used with init and update/origin.
	 */
	private static final String PWD = "/biniu-web/wallet/payPassword/";

	/** The buyer's home; once its side menu has the balance, a tap on the wallet row. */
	private static WalletDetailActivity wallet(int balance) {
		BuyerActivity buyer = launch(BuyerActivity.class);
		// Waiting until the side menu has stored the expected balance makes sure it has loaded
		// before the wallet row is tapped.
		await(() -> SharePreferenceUtil.getInstance().getValue("balance", 0) == balance);
		click(buyer, R.id.main_ll_wallet);
		return next(buyer, WalletDetailActivity.class);
	}

	private static String setPayPassword(String pwd) {
		String token = signIn(1);
		call("POST", PWD + "init", "{\"payPassword\":\"" + pwd + "\"}", token);
		return token;
	}

	private static void withdraw(String token, double amount) {
		// The fifth argument is 123456, the pay password that setPayPassword sets in these tests;
		// the amount is joined as a double, so 1 becomes 1.0.
		call("POST", "/biniu-web/wallet/createWithdraw", "{\"amount\":" + amount + ",\"accountName\":\"a\"}", token, "123456");
	}

	private static double balance(String token) {
		return call("GET", "/biniu-web/balance", null, token).get("balance").getAsDouble();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static TextView right(Activity a, int bar) {
		return ((ActionbarDetail) a.findViewById(bar)).getRightTextView();
	}

	/** Rows of an XListView's own data (without its header and footer). */
	private static int rows(XListView lv) {
		// Subtracts the header and the footer; with no adapter yet it is 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	private static View row(XListView lv, int position) {
		// Builds a fresh row view from the adapter rather than reading the screen, so it works for
		// rows not laid out; position 1 is the first data row.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String rowText(XListView lv, int position, int id) {
		return ((TextView) row(lv, position).findViewById(id)).getText().toString();
	}

	private static View footer(XListView lv) {
		ListAdapter a = lv.getAdapter();
		// The footer is the adapter's last position; its first child is the part whose visibility
		// changes.
		return ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0);
	}

	/** A tap on the footer whose page fails to arrive, as on a network error. */
	private static void failedLoadMore(XListView lv) {
		offline(true);
		// The finally block switches the network back even if the click or settle fails, so later
		// calls are not left offline.
		try {
			footer(lv).performClick();
			settle();
		} finally {
			offline(false);
		}
	}

	private static void pull(XListView lv) {
		// Down at y = 10, moves to 160 and 310, up at 460: 150 px steps sent straight to
		// onTouchEvent make the pull that refreshes.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++)
			lv.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, 10 + i * 150, 0));
	}

	/** Six digits into the pay password dialog (its field takes input only from the dialog's keyboard). */
	private static void enterPayPassword(String pwd) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pwd_et)).setText(pwd);
	}

	private static void clickForToast(Activity a, int id, String toast) {
		// Reset first so that awaitToast waits for the toast from this click, not an earlier one
		// with the same text.
		ShadowToast.reset();
		click(a, id);
		awaitToast(toast);
	}

	@Test
	public void walletShowsTheBalanceAndBillsThatRefreshAndLoadMore() {
		String token = setPayPassword("123456");
		for (int i = 0; i < 11; i++)
			withdraw(token, 1);
		WalletDetailActivity w = wallet(9989);
		XListView lv = (XListView) w.findViewById(R.id.integral_mall_list);
		// Eleven withdrawals fill the first page with ten rows, and the footer offers more.
		await(() -> rows(lv) == 10 && "9989.0".equals(text(w, R.id.tv_balance_f)));
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
		withdraw(token, 2);
		// A new withdrawal of 2 then a pull: the refreshed first row shows it as " - 2.0元".
		pull(lv);
		await(() -> " - 2.0元".equals(rowText(lv, 1, R.id.item_wallet_tv_rate)));
		assertEquals("提现", rowText(lv, 1, R.id.item_wallet_tv_name));
		// a page that fails to load is asked for again
		failedLoadMore(lv);
		// The second tap on the footer loads the page that failed; the twelve withdrawals are then
		// all shown and the footer is hidden.
		footer(lv).performClick();
		await(() -> rows(lv) == 12);
		assertEquals(View.GONE, footer(lv).getVisibility());
		TextView manage = right(w, R.id.walletDetail_actionbar);
		// The title's right text turns into pay management once the pay password is known to be
		// set; tapping it opens PayManageActivity.
		await(() -> "支付管理".equals(manage.getText().toString()));
		manage.performClick();
		next(w, PayManageActivity.class);
	}

	@Test
	public void rechargeCreatesADepositThatStaysPendingWhenAlipayIsNotPaid() {
		String token = signIn(1);
		WalletDetailActivity w = wallet(10000);
		click(w, R.id.recharge);
		RechargeActivity r = next(w, RechargeActivity.class);
		assertEquals("10000.0", text(r, R.id.recharge_available));
		type(r, R.id.recharge_amount, "12.5");
		click(r, R.id.recharge_next);
		RechargeConfirmActivity c = next(r, RechargeConfirmActivity.class);
		assertEquals("12.5", text(c, R.id.tv_recharge_c));
		// the bank card chosen, no Alipay payment starts
		click(c, R.id.cb_b_rec);
		ShadowToast.reset();
		click(c, R.id.btn_recharge_next);
		// With the bank card chosen, the next button shows no toast, so no payment is attempted.
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		click(c, R.id.cb_a_rec);
		click(c, R.id.btn_recharge_next);
		// The Alipay payment fails under the test, the confirm screen stays open and the balance
		// is unchanged.
		awaitToast("支付失败");
		assertFalse(c.isFinishing());
		assertEquals(10000, balance(token), 0);
		// The recharge screen's right title opens the history screen titled for recharges.
		right(r, R.id.recharge_actionbar).performClick();
		WithDrawHistoryActivity h = next(r, WithDrawHistoryActivity.class);
		assertEquals("充值记录", text(h, R.id.walletDetail_title));
		XListView lv = (XListView) h.findViewById(R.id.lv_withdrawhistory);
		await(() -> rows(lv) == 1);
		assertEquals("充值金额   12.5元", rowText(lv, 1, R.id.item_withdraw_tv_name));
		// The failed payment still left a deposit of 12.5 on record, marked as waiting for
		// payment.
		assertEquals("待支付", rowText(lv, 1, R.id.item_withdraw_tv_state));
	}

	@Test
	public void withdrawToAlipayLowersTheBalanceAndTheReopenedWalletWithdrawsAgain() {
		String token = setPayPassword("123456");
		WalletDetailActivity w = wallet(10000);
		click(w, R.id.withdraw);
		RecallBalanceActivity rb = next(w, RecallBalanceActivity.class);
		assertEquals("10000.0", text(rb, R.id.recharge_available));
		type(rb, R.id.recall_amount, "100.5");
		click(rb, R.id.racall_next);
		RecallCountActivity rc = next(rb, RecallCountActivity.class);
		assertEquals("100.5", text(rc, R.id.tv_balance_recall));
		click(rc, R.id.rl_bpay);
		// The bank card row opens its screen without finishing the choice screen, so the Alipay
		// row can be clicked next.
		next(rc, WithDrawToBankC.class);
		click(rc, R.id.rl_apay_rec);
		WithDrawToApay ap = next(rc, WithDrawToApay.class);
		type(ap, R.id.et_withdrawtpapay, "buyer@example.com");
		click(ap, R.id.btn_withdrawtpapay);
		// The withdraw button opens the pay password dialog; typing six digits into it submits the
		// order.
		enterPayPassword("123456");
		awaitToast("提现订单提交成功");
		WalletDetailActivity again = next(ap, WalletDetailActivity.class);
		// 10000 - 100.5 = 9899.5, and the record holds the Alipay account typed in.
		assertEquals(9899.5, balance(token), 0);
		JsonObject wd = call("GET", "/biniu-web/wallet/withdraw/history", null, token).getAsJsonArray("records").get(0).getAsJsonObject();
		assertEquals("buyer@example.com", wd.get("accountName").getAsString());
		assertEquals("支付宝", wd.get("accountType").getAsString());
		// The reopened wallet shows the lower balance and hands it on to the next withdraw screen.
		await(() -> "9899.5".equals(text(again, R.id.tv_balance_f)));
		click(again, R.id.withdraw);
		RecallBalanceActivity rb2 = next(again, RecallBalanceActivity.class);
		assertEquals("9899.5", text(rb2, R.id.recharge_available));
		type(rb2, R.id.recall_amount, "10");
		click(rb2, R.id.racall_next);
		next(rb2, RecallCountActivity.class);
	}

	@Test
	public void withdrawalHistoryListsWithdrawalsAndOpensTheirDetail() {
		String token = setPayPassword("123456");
		for (int i = 0; i < 11; i++)
			withdraw(token, 5);
		// 10000 - 11 * 5 = 9945.
		WalletDetailActivity w = wallet(9945);
		click(w, R.id.withdraw);
		RecallBalanceActivity rb = next(w, RecallBalanceActivity.class);
		right(rb, R.id.recharge_actionbar).performClick();
		WithDrawHistoryActivity h = next(rb, WithDrawHistoryActivity.class);
		assertEquals("提现记录", text(h, R.id.walletDetail_title));
		XListView lv = (XListView) h.findViewById(R.id.lv_withdrawhistory);
		await(() -> rows(lv) == 10);
		// a second page that fails to load comes on the next pull
		failedLoadMore(lv);
		footer(lv).performClick();
		await(() -> rows(lv) == 11);
		assertEquals("处理中", rowText(lv, 1, R.id.item_withdraw_tv_state));
		// Clicks position 1, the first data row, which opens that withdrawal's detail.
		lv.performItemClick(row(lv, 1), 1, 0);
		WithDrawHistoryDetailActivity d = next(h, WithDrawHistoryDetailActivity.class);
		assertEquals("提现金额：5.0元", text(d, R.id.tv_withdrawprice));
		assertEquals("处理中", text(d, R.id.tv_withdrawstate));
		assertTrue(text(d, R.id.tv_withdrawtime).startsWith("申请时间："));
	}

	@Test
	public void payPasswordIsSetFromTheWalletTitleAndChangedThroughPayManagement() {
		String token = signIn(1);
		WalletDetailActivity w = wallet(10000);
		TextView title = right(w, R.id.walletDetail_actionbar);
		await(() -> "设置支付密码".equals(title.getText().toString()));
		title.performClick();
		// The request is peeked first so that its intent can be handed back through receiveResult
		// once SetPayPwdActivity finishes.
		ShadowActivity.IntentForResult asked = shadowOf(w).peekNextStartedActivityForResult();
		SetPayPwdActivity s = next(w, SetPayPwdActivity.class);
		type(s, R.id.et_patpwd, "246810");
		type(s, R.id.et_patpwdConfirm, "246810");
		click(s, R.id.btn_ok);
		awaitToast("设置支付密码成功");
		assertTrue(s.isFinishing());
		// Delivering the result to the wallet switches its title from setting to pay management.
		shadowOf(w).receiveResult(asked.intent, shadowOf(s).getResultCode(), null);
		assertEquals("支付管理", title.getText().toString());
		title.performClick();
		PayManageActivity pm = next(w, PayManageActivity.class);
		click(pm, R.id.rl_changepaypwd);
		ChangePayPwdOneActivity one = next(pm, ChangePayPwdOneActivity.class);
		type(one, R.id.et_pwd, "246810");
		click(one, R.id.btn_paypwdC);
		ChangePayPwdActivity two = next(one, ChangePayPwdActivity.class);
		type(two, R.id.et_pwd, "135790");
		type(two, R.id.et_pwdc, "135790");
		click(two, R.id.btn_paypwdC);
		awaitToast("修改支付密码成功");
		// The new password is accepted by the server; the old one is refused with an
		// IllegalStateException whose message starts with 403.
		call("POST", PWD + "update/origin", "{}", token, "135790");
		assertTrue(assertThrows(IllegalStateException.class, () -> call("POST", PWD + "update/origin", "{}", token, "246810"))
				.getMessage().startsWith("403"));
	}

	@Test
	public void forgottenPayPasswordIsFoundBackWithACodeSentToThePhone() {
		String token = setPayPassword("123456");
		WalletDetailActivity w = wallet(10000);
		TextView title = right(w, R.id.walletDetail_actionbar);
		await(() -> "支付管理".equals(title.getText().toString()));
		title.performClick();
		PayManageActivity pm = next(w, PayManageActivity.class);
		click(pm, R.id.rl_findpaypwd);
		FindPayPwdActivity f = next(pm, FindPayPwdActivity.class);
		String phone = text(f, R.id.findpaypwd_phone);
		click(f, R.id.findpaypwd_send);
		awaitToast("验证码已发送，请查收!");
		// server.lastCode gives the verification code sent to the phone shown on the screen.
		type(f, R.id.findpaypwd_code, server.lastCode(phone));
		click(f, R.id.findpaypwd_next);
		NewPayPwdSettingActivity n = next(f, NewPayPwdSettingActivity.class);
		// The phone is passed on to the new password screen as the mobile extra.
		assertEquals(phone, n.getIntent().getStringExtra("mobile"));
		type(n, R.id.confirm_paypwd, "654321");
		type(n, R.id.confirm_paypwd_again, "654321");
		click(n, R.id.complete_paypwd);
		awaitToast("支付密码重置成功!");
		// The server accepts the reset password.
		call("POST", PWD + "update/origin", "{}", token, "654321");
	}

	@Test
	public void rechargeMustBeAboveZeroWithTwoDecimalsAndAWithdrawalNotAboveTheBalance() {
		signIn(1);
		RechargeActivity r = launch(RechargeActivity.class, new Intent().putExtra("balance", "50.0"));
		// An empty amount and 0 are both rejected.
		clickForToast(r, R.id.recharge_next, "请输入合法的充值金额");
		type(r, R.id.recharge_amount, "0");
		clickForToast(r, R.id.recharge_next, "请输入合法的充值金额");
		// The field keeps two decimals at most: 12.345 becomes 12.34, a second dot is dropped, and
		// ".5." leaves the field empty.
		type(r, R.id.recharge_amount, "12.345");
		assertEquals("12.34", text(r, R.id.recharge_amount));
		type(r, R.id.recharge_amount, "12.34.");
		assertEquals("12.34", text(r, R.id.recharge_amount));
		type(r, R.id.recharge_amount, ".5.");
		assertEquals("", text(r, R.id.recharge_amount));
		RecallBalanceActivity rb = launch(RecallBalanceActivity.class, new Intent().putExtra("balance", "50.0"));
		clickForToast(rb, R.id.racall_next, "请编辑提现金额");
		// 50.01 is above the 50.0 balance passed in, so nothing starts; exactly 50 is allowed and
		// passed on as balance_recall.
		type(rb, R.id.recall_amount, "50.01");
		clickForToast(rb, R.id.racall_next, "请编辑合适的提现金额");
		assertNull(shadowOf(rb).getNextStartedActivity());
		type(rb, R.id.recall_amount, "50");
		click(rb, R.id.racall_next);
		assertEquals(50.0, next(rb, RecallCountActivity.class).getIntent().getDoubleExtra("balance_recall", 0), 0);
	}

	@Test
	public void payPasswordsMustBeTwoEqualSixDigitEntries() {
		signIn(1);
		SetPayPwdActivity s = launch(SetPayPwdActivity.class);
		// The checks come in order: a missing confirmation, then a mismatch, then a length other
		// than six.
		type(s, R.id.et_patpwd, "123456");
		clickForToast(s, R.id.btn_ok, "支付密码请输入完整");
		type(s, R.id.et_patpwdConfirm, "123457");
		clickForToast(s, R.id.btn_ok, "支付密码两次输入不一致");
		type(s, R.id.et_patpwd, "12345");
		type(s, R.id.et_patpwdConfirm, "12345");
		clickForToast(s, R.id.btn_ok, "请输入6位数支付密码");
		assertFalse(s.isFinishing());
		ChangePayPwdOneActivity one = launch(ChangePayPwdOneActivity.class);
		type(one, R.id.et_pwd, "12345");
		clickForToast(one, R.id.btn_paypwdC, "请输入6位数支付密码");
		// The screen is opened with a token extra alone; it checks length before equality.
		NewPayPwdSettingActivity n = launch(NewPayPwdSettingActivity.class, new Intent().putExtra("token", "t"));
		type(n, R.id.confirm_paypwd, "12345");
		type(n, R.id.confirm_paypwd_again, "12345");
		clickForToast(n, R.id.complete_paypwd, "密码为6位，请重新输入");
		type(n, R.id.confirm_paypwd, "123456");
		clickForToast(n, R.id.complete_paypwd, "两次输入的密码不一致");
		assertFalse(n.isFinishing());
	}

	@Test
	public void aWrongPayPasswordNeitherWithdrawsNorOpensTheChange() {
		String token = setPayPassword("123456");
		WithDrawToApay ap = launch(WithDrawToApay.class, new Intent().putExtra("amount", 30.0));
		type(ap, R.id.et_withdrawtpapay, "buyer@example.com");
		click(ap, R.id.btn_withdrawtpapay);
		enterPayPassword("654321");
		// A wrong pay password shows both the error and the failed-order toast, leaves the screen
		// open and the balance at 10000.
		awaitToast("支付密码错误");
		assertTrue(ShadowToast.showedToast("提现订单提交失败！"));
		assertFalse(ap.isFinishing());
		assertEquals(10000, balance(token), 0);
		ChangePayPwdOneActivity one = launch(ChangePayPwdOneActivity.class);
		type(one, R.id.et_pwd, "654321");
		// The change flow's first step rejects a wrong current password and starts nothing.
		clickForToast(one, R.id.btn_paypwdC, "支付密码错误");
		assertNull(shadowOf(one).getNextStartedActivity());
	}
}
