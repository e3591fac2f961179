/*
 * Checks the shared helpers and the base request handling that every screen relies on: JSON and
 * date parsing with their fallbacks, typed preferences, the per-user cache before any user exists,
 * URL building with encoded query values, and how the base request callback reacts to error
 * answers from the stub backend. The request tests leave onSuccess empty, so anything they observe
 * (a toast or a started activity) must come from the base callback's own handling of the failure.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrator.activity.account.LoginActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.BuyerBean;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.bean.NotificationBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.manager.CacheManager;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/** The rules the base classes hold for every screen. */
public class BaseRulesTest extends AppTest {

	@Test
	public void jsonUtilTakesTheKeyFirstAndNeverThrows() {
		// The one document mixes a string, an integer, a boolean, a double and an array of
		// objects, so each typed getter is tried against the same input.
		String json = "{\"id\":\"7\",\"totalPages\":3,\"inited\":true,\"reputation\":4.5,\"records\":[{\"id\":2,\"name\":\"五金\"}]}";
		assertEquals("7", JsonUtil.getJsonString("id", json));
		assertEquals(3L, JsonUtil.getJsonLong("totalPages", json));
		assertTrue(JsonUtil.getJsonBoolean("inited", json));
		assertEquals(4.5, JsonUtil.getJsonDouble("reputation", json), 0);
		List<GoodsTypeBean> list = JsonUtil.getJsonList(json, "records", GoodsTypeBean.class);
		assertEquals("五金", list.get(0).getName());
		// The fallbacks: unparsable text gives null, a missing key gives 0, null input gives
		// false, and an absent or broken array gives an empty list, with no exception in any of
		// these cases.
		assertNull(JsonUtil.getJsonString("id", "not json"));
		assertEquals(0L, JsonUtil.getJsonLong("missing", json));
		assertFalse(JsonUtil.getJsonBoolean("inited", null));
		assertTrue(JsonUtil.getJsonList("{}", "records", GoodsTypeBean.class).isEmpty());
		assertTrue(JsonUtil.getJsonList("[broken", "records", GoodsTypeBean.class).isEmpty());
	}

	@Test
	public void dateUtilRewritesServerDatesAndLeavesOthers() {
		// A server date carries a time. Formatting it with a date-only pattern drops the time, and
		// a date-only input gains midnight when a time pattern is asked for.
		assertEquals("2016-03-05", DateUtil.getDateFormat("yyyy-MM-dd", "2016-03-05 14:20:00"));
		assertEquals("2016-03-05 00:00:00", DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", "2016-03-05"));
		// Text that is not a date comes back unchanged, and a null string parses to the epoch
		// (time 0) rather than failing.
		assertEquals("soon", DateUtil.getDateFormat("yyyy-MM-dd", "soon"));
		assertEquals(0L, DateUtil.getDateFromString(null).getTime());
		assertEquals("2016-03-05 14:20:00", DateUtil.getString2FromDate(DateUtil.getDateFromString("2016-03-05 14:20:00")));
		// The short form from getStringFromDate is expected to hold no space, colon or slash,
		// unlike the full form checked just above.
		assertFalse(DateUtil.getStringFromDate(DateUtil.getDateFromString("2016-03-05 14:20:00")).matches(".*[ :/].*"));
	}

	@Test
	public void preferencesKeepEachTypeAndNullDefault() {
		SharePreferenceUtil sp = SharePreferenceUtil.getInstance();
		// Nothing is stored under this key yet, so the given default (null) is returned.
		assertNull(sp.getValue("Authorization", null));
		sp.setValue("user_type", 0);
		sp.setValue("isFirstIn", false);
		// 12345678901 is above the int range (2147483647), so reading it back intact shows that
		// longs are kept as longs.
		sp.setValue("SP_RECEIVE_ID", 12345678901L);
		sp.setValue("nickname", "张三");
		// Each default differs from the stored value, so a passing assertion proves the stored
		// value was read and not the default.
		assertEquals(0, sp.getValue("user_type", 1));
		assertFalse(sp.getValue("isFirstIn", true));
		assertEquals(12345678901L, sp.getValue("SP_RECEIVE_ID", 0L));
		assertEquals("张三", sp.getValue("nickname", null));
		sp.remove("nickname");
		assertEquals("", sp.getValue("nickname", ""));
	}

	@Test
	public void cacheWithNoUserYetAnswersEmptyLists() {
		// destroy drops the cached instance, so getInstance builds a new one with no user set.
		// Both the database query and the SD-card query must still answer empty lists.
		CacheManager.destroy();
		assertTrue(CacheManager.getInstance().queryList(BuyerBean.class).isEmpty());
		assertTrue(CacheManager.getInstance().queryInSdList(NotificationBean.class).isEmpty());
	}

	@Test
	public void urlParametersKeepACommaSpaceOrAmpersandInTheirValue() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("corp", "申通&韵达");
		map.put("No", "SF1001, SF1002");
		// The '#' in the template is replaced by the id "7", and the parameters follow after '?'.
		String url = HttpUtil.getURL("https://server.example/biniu-web/orders/#/confirmDelivery", "7", map);
		assertTrue(url.startsWith("https://server.example/biniu-web/orders/7/confirmDelivery?"));
		HashMap<String, String> sent = new HashMap<String, String>();
		// The values contain '&', ',' and a space. Splitting the query on '&' and decoding each
		// side of '=' rebuilds the map only if the builder percent-encoded those characters.
		for (String kv : url.substring(url.indexOf('?') + 1).split("&"))
			sent.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		assertEquals(map, sent);
	}

	@Test
	public void badRequestToastsTheServersMessage() {
		// The number has no account on the backend. Because onSuccess is empty, the expected toast
		// can only come from the base callback showing the server's error message.
		HttpUtil.getInstance().GetRequest("https://pay.example/biniu-web/passwords/19900000000/token?captcha=1",
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}
				});
		awaitToast("该手机号未注册");
	}

	@Test
	public void unauthorizedWithAStoredTokenOpensLogin() {
		// With a token stored, an unauthorized answer must start LoginActivity with Unauth=true.
		// The start is recorded on the application, because no activity made the request.
		SharePreferenceUtil.getInstance().setValue("Authorization", "expired-token");
		HttpUtil.getInstance().GetRequest("https://pay.example/biniu-web/balance", new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
		});
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(BaseApp.getInstance()).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue(started[0].getBooleanExtra("Unauth", false));
	}

	@Test
	public void unauthorizedWithoutATokenStaysPut() {
		// No token is set in this test. settle lets the reply arrive, and after that neither a
		// screen start nor a toast may follow.
		HttpUtil.getInstance().GetRequest("https://pay.example/biniu-web/balance", new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
		});
		settle();
		assertNull(shadowOf(BaseApp.getInstance()).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
	}
}
