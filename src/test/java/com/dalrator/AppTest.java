package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalrator.activity.account.LoginActivity;
import com.dalrator.activity.account.MyspalshActivity;
import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the app's tests: the stub backend on a free loopback port, and helpers that drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;
	private static final AtomicLong phones = new AtomicLong(13800000000L);

	static {
		try {
			server = BackendServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		offline(false);
	}

	/** Points the app's client at a dead port, as on a network error, or back at the backend. */
	static void offline(boolean off) {
		System.setProperty("biniu.server", off ? "http://127.0.0.1:1" : "http://127.0.0.1:" + server.port());
	}

	/** Runs the main looper until the condition holds; HTTP answers arrive from worker threads. */
	protected static void await(BooleanSupplier condition) {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			sleep(10);
		}
		fail("condition not met in time");
	}

	/** Lets the app's requests in flight finish. */
	protected static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	/** Waits for the screen that {@code from} starts, checks its class and starts it with the same intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(started[0].getComponent());
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return launch(expected, started[0]);
	}

	/** Taps the view as a user would: only when it shows, with a size, on the screen (scrolled to if need be). */
	protected static void click(Activity a, int id) {
		reachable(a, id).performClick();
	}

	/** Types into the field as a user would: only an EditText that the user can reach. */
	protected static void type(Activity a, int id, String text) {
		View v = reachable(a, id);
		assertTrue(a.getResources().getResourceEntryName(id) + " is no EditText", v instanceof EditText);
		((EditText) v).setText(text);
	}

	private static View reachable(Activity a, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.findViewById(id);
		assertNotNull(v);
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getResources().getResourceEntryName(id) + " can't be reached",
				v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new Rect()));
		return v;
	}

	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String newPhone() {
		return String.valueOf(phones.incrementAndGet());
	}

	/** Creates an account on the backend the way the register screens do: a phone code, its token, then /register. */
	protected static String registerAccount(String phone, String password, String nickname) {
		call("GET", "/app-web/codes/" + phone + "/send", null, null);
		String token = call("GET", "/app-web/codes/" + phone + "/token?captcha=" + server.lastCode(phone), null, null)
				.get("token").getAsString();
		JsonObject b = new JsonObject();
		b.addProperty("mobile", phone);
		b.addProperty("password", password);
		b.addProperty("nickname", nickname);
		b.addProperty("token", token);
		return call("POST", "/app-web/register", b.toString(), null).get("id").getAsString();
	}

	/**
	 * A fresh account, logged in the way LoginActivity leaves it (token, id, names, chat account and
	 * side saved); answers the token.
	 */
	protected static String signIn(int userType) {
		String phone = newPhone();
		String id = registerAccount(phone, "secret1", "用户" + phone.substring(7));
		JsonObject b = new JsonObject();
		b.addProperty("username", phone);
		b.addProperty("password", "secret1");
		String token = call("POST", "/app-web/login", b.toString(), null).get("Authorization").getAsString();
		JsonObject members = call("GET", "/app-web/members", null, token);
		com.dalrator.utils.SharePreferenceUtil sp = com.dalrator.utils.SharePreferenceUtil.getInstance();
		sp.setValue("Authorization", token);
		sp.setValue("userid", id);
		sp.setValue("name", phone);
		sp.setValue("nickname", "用户" + phone.substring(7));
		sp.setValue("password", "secret1");
		sp.setValue("HXusername", members.get("username").getAsString());
		sp.setValue("HXpasswd", members.get("password").getAsString());
		sp.setValue("user_type", userType);
		return token;
	}

	/** Starts the app as on a later start without a session and logs a new buyer in (its login request tells the backend the push client id). */
	protected static BuyerActivity startAsBuyer() {
		String phone = newPhone();
		registerAccount(phone, "secret1", "买家" + phone.substring(7));
		SharePreferenceUtil.getInstance().setValue("isFirstIn", false);
		MyspalshActivity splash = launch(MyspalshActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		LoginActivity login = next(splash, LoginActivity.class);
		type(login, R.id.et_user, phone);
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn1);
		return next(login, BuyerActivity.class);
	}

	/** One request to the backend from the test, as another user of the service would send it. */
	protected static JsonObject call(String method, String path, String body, String token) {
		return call(method, path, body, token, null);
	}

	/** The same, with the pay password in Payment-Credentials as the pay, withdraw and receipt screens send it. */
	protected static JsonObject call(String method, String path, String body, String token, String payPassword) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			if (token != null)
				c.setRequestProperty("Authorization", token);
			if (payPassword != null)
				c.setRequestProperty("Payment-Credentials", payPassword);
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream o = c.getOutputStream()) {
					o.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			if (c.getResponseCode() >= 400)
				throw new IllegalStateException(c.getResponseCode() + " " + text);
			JsonObject o = JsonParser.parseString(text).getAsJsonObject();
			if (c.getHeaderField("Authorization") != null)
				o.addProperty("Authorization", c.getHeaderField("Authorization"));
			return o;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
