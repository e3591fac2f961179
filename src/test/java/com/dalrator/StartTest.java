/*
 * Drives the app's start-up screens under Robolectric through helpers inherited from AppTest. Each
 * test prepares the stored preferences or an account, launches the splash or login activity and
 * acts on its views by id. It then advances the main looper so posted and delayed work runs, and
 * checks which activity was started next and what SharePreferenceUtil now holds. Setting isFirstIn
 * to false before launch steers the splash past its guide pages; login tests create their account
 * with registerAccount before typing into the form.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.dalrator.activity.account.LoginActivity;
import com.dalrator.activity.account.MyspalshActivity;
import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;
import com.igexin.sdk.PushManager;

import org.junit.Test;

import java.time.Duration;

/** The app's start: the splash, its guide pages and log in. */
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensLogin() {
		// A fresh start shows the three-page guide, and the launch has already stored isFirstIn as
		// false, so the default true passed here is not what comes back.
		MyspalshActivity splash = launch(MyspalshActivity.class);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.splash_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		assertFalse(SharePreferenceUtil.getInstance().getValue("isFirstIn", true));
		assertNotNull(PushManager.getInstance().getClientid(splash));
		// Moving to the last page (index 2) and idling lets the pager lay that page out before its
		// children are clicked.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager keeps pages beside the current one as children too, so the first child of each
		// page is clicked; this reaches the last page's button without knowing its child index.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof ViewGroup)
				((ViewGroup) pager.getChildAt(i)).getChildAt(0).performClick();
		next(splash, LoginActivity.class);
	}

	@Test
	public void laterStartWithASavedTokenOpensTheBuyersHome() {
		// A token saved by signIn(1) together with isFirstIn false makes the splash hide its guide
		// and, after a delay, open the buyer's home.
		signIn(1);
		SharePreferenceUtil.getInstance().setValue("isFirstIn", false);
		MyspalshActivity splash = launch(MyspalshActivity.class);
		assertEquals(View.GONE, splash.findViewById(R.id.splash_pager).getVisibility());
		// Idling three seconds of main-looper time runs whatever the splash posted with a delay up
		// to that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(splash, BuyerActivity.class);
	}

	@Test
	public void laterStartWithoutATokenOpensLogin() {
		SharePreferenceUtil.getInstance().setValue("isFirstIn", false);
		MyspalshActivity splash = launch(MyspalshActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(splash, LoginActivity.class);
	}

	@Test
	public void logInReachesTheBuyersHomeWithTokenNicknameAndChatAccount() {
		String phone = newPhone();
		String id = registerAccount(phone, "secret1", "老王");
		// user_type 1 is stored before launch; the toggle test below expects 0 once the app is on
		// the seller's side.
		SharePreferenceUtil.getInstance().setValue("user_type", 1);
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_user, phone);
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn1);
		next(login, BuyerActivity.class);
		SharePreferenceUtil sp = SharePreferenceUtil.getInstance();
		// After login the token, nickname and user id are stored, and the chat account name equals
		// the id that registerAccount returned.
		assertFalse(sp.getValue("Authorization", "").isEmpty());
		assertEquals("老王", sp.getValue("nickname", null));
		assertEquals(id, sp.getValue("userid", null));
		assertEquals(id, sp.getValue("HXusername", null));
		assertTrue(login.isFinishing());
	}

	@Test
	public void theMenusToggleSwitchesFromTheBuyersSideToTheSellersAndBack() {
		BuyerActivity buyer = startAsBuyer();
		click(buyer, R.id.buyer_menu);
		// The toggle's label reads the buyer's side before the switch.
		assertEquals("买家", ((ToggleButton) buyer.findViewById(R.id.main_toggle)).getText().toString());
		click(buyer, R.id.main_toggle);
		SellerActivity seller = next(buyer, SellerActivity.class);
		assertTrue(buyer.isFinishing());
		// Switching to the seller's side stores user_type 0 and finishes the buyer's screen.
		assertEquals(0, SharePreferenceUtil.getInstance().getValue("user_type", -1));
		click(seller, R.id.seller_menu);
		assertEquals("卖家", ((ToggleButton) seller.findViewById(R.id.main_toggle)).getText().toString());
		// The seller's menu shows the business, goods and evaluation rows and hides the release
		// row; back on the buyer's side the release row is shown and goods hidden.
		assertEquals("true true true false", shown(seller, R.id.main_ll_business, R.id.main_ll_good, R.id.main_ll_evaluate, R.id.main_ll_release));
		click(seller, R.id.main_toggle);
		BuyerActivity again = next(seller, BuyerActivity.class);
		assertTrue(seller.isFinishing());
		assertEquals("true false", shown(again, R.id.main_ll_release, R.id.main_ll_good));
	}

	/**
	 * Joins isShown() for each id with single spaces, so three shown views and one hidden give
	 * "true true true false" and one assertEquals reports them all. isShown is false if the view
	 * or any ancestor is not visible.
	 */
	private static String shown(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(a.findViewById(id).isShown());
		return b.toString();
	}

	@Test
	public void wrongPasswordStaysOnLoginWithTheServersMessage() {
		String phone = newPhone();
		registerAccount(phone, "secret1", "老李");
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_user, phone);
		type(login, R.id.et_pwd, "wrong-one");
		click(login, R.id.btn1);
		awaitToast("用户名或密码错误");
		// Neither a started activity nor a finishing login screen: the wrong password keeps the
		// user on login.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPasswordShowsTheAppsHint() {
		LoginActivity login = launch(LoginActivity.class);
		// With a user name typed and no password, the hint toast appears before any request is
		// needed.
		type(login, R.id.et_user, "13800000000");
		click(login, R.id.btn1);
		awaitToast("请输入密码");
	}
}
