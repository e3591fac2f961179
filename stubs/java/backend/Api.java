// Stand-in for the app's backend, which is not available: in-memory state and every endpoint the app
// calls (accounts, phone codes, purchases, bids, products, orders, wallet, addresses, uploads, push).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Keeps the whole backend in memory: JSON rows per table numbered from one shared seq counter
 * (also used for stored file names), token sessions, phone codes, one-time tickets, per-account
 * push inboxes and stored files. handle resolves the Authorization token to r.uid, records the
 * Device header, runs the order deadline sweep, then tries the account, phone-code, catalogue,
 * file, push and upload paths in turn and hands every other path to Trade, answering 404 when that
 * gives null. Errors leave as Fail with their HTTP status. A sent code becomes, via code(), a
 * one-time phone ticket that register, password reset or mobile change consumes.
 */
final class Api {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final long HOUR = 3600000L;
	/** Balance every new account starts with, so that paying an order by balance can work without a payment service. */
	static final double SEED_BALANCE = 10000;

	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	final Map<String, Map<Long, JsonObject>> db = new HashMap<String, Map<Long, JsonObject>>();
	final Map<String, Long> sessions = new HashMap<String, Long>();
	/** phone -> code not yet used; sent keeps the last code written to the log for each phone. */
	final Map<String, String> codes = new HashMap<String, String>(), sent = new HashMap<String, String>();
	/** one-time tokens: "phone:<mobile>" (a code was checked) or "pay:<account id>" (the old pay password was checked) */
	final Map<String, String> tickets = new HashMap<String, String>();
	final Map<Long, List<JsonObject>> inbox = new HashMap<Long, List<JsonObject>>();
	final Map<String, Object[]> files = new HashMap<String, Object[]>();
	final JsonArray categories = BackendServer.data("categories.json").getAsJsonArray();
	final JsonObject districts = BackendServer.data("districts.json").getAsJsonObject();
	final JsonObject version = BackendServer.data("version.json").getAsJsonObject();
	final Random rnd = new Random();
	final Trade trade = new Trade(this);
	long seq = 10000;
	/** How long an order may stay WAITING_PAYMENT or WAITING_DELIVERY before its buyer is told it is overdue. */
	long overdueMillis = 24 * HOUR;

	Api() {
		String v = s(version, "version");
		files.put("app-" + v + ".apk", new Object[] { "application/vnd.android.package-archive",
				("stand-in package of the app, version " + v).getBytes(StandardCharsets.UTF_8) });
	}

	// ---- JSON helpers ----

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		if (v == null)
			return JsonNull.INSTANCE;
		if (v instanceof JsonElement)
			return (JsonElement) v;
		if (v instanceof Number)
			return new JsonPrimitive((Number) v);
		if (v instanceof Boolean)
			return new JsonPrimitive((Boolean) v);
		return new JsonPrimitive(v.toString());
	}

	static String s(JsonObject j, String k) {
		JsonElement e = j == null ? null : j.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static String str(JsonObject j, String k) {
		String v = s(j, k);
		return v == null ? "" : v;
	}

	static long l(JsonObject j, String k) {
		JsonElement e = j == null ? null : j.get(k);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (long) e.getAsDouble();
	}

	static double d(JsonObject j, String k) {
		JsonElement e = j == null ? null : j.get(k);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
	}

	static boolean b(JsonObject j, String k) {
		JsonElement e = j == null ? null : j.get(k);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	static JsonArray arr(JsonObject j, String k) {
		JsonElement e = j.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static String now() {
		return fmt(System.currentTimeMillis());
	}

	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static long time(String s) {
		if (s != null)
			for (String p : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" })
				try {
					return new SimpleDateFormat(p).parse(s.trim()).getTime();
				} catch (ParseException e) {
				}
		throw new Fail(400, "时间格式有误: " + s);
	}

	static Fail bad(String m) {
		return new Fail(400, m);
	}

	// ---- tables ----

	Map<Long, JsonObject> t(String name) {
		Map<Long, JsonObject> m = db.get(name);
		if (m == null)
			db.put(name, m = new LinkedHashMap<Long, JsonObject>());
		return m;
	}

	JsonObject add(String table, JsonObject o) {
		o.addProperty("id", ++seq);
		t(table).put(seq, o);
		return o;
	}

	JsonObject get(String table, long id) {
		JsonObject o = t(table).get(id);
		if (o == null)
			throw bad("记录不存在: " + id);
		return o;
	}

	/** Rows matching p, newest first. */
	List<JsonObject> find(String table, Predicate<JsonObject> p) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : t(table).values())
			if (p.test(o))
				r.add(0, o);
		return r;
	}

	static JsonObject own(JsonObject o, String field, long uid) {
		if (l(o, field) != uid)
			throw new Fail(403, "无权操作");
		return o;
	}

	static JsonObject page(Req r, List<JsonObject> all) {
		int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("size", 10));
		JsonArray rec = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			rec.add(all.get(i));
		return o("records", rec, "totalPages", (all.size() + size - 1) / size, "totalRecords", all.size(), "page", page, "size", size);
	}

	long me(Req r) {
		if (r.uid == null)
			throw new Fail(401, "请先登录");
		return r.uid;
	}

	JsonObject acc(long id) {
		return get("account", id);
	}

	JsonObject byMobile(String mobile) {
		for (JsonObject a : t("account").values())
			if (a.get("mobile").getAsString().equals(mobile))
				return a;
		return null;
	}

	String catName(long id) {
		for (JsonElement c : categories)
			if (l(c.getAsJsonObject(), "id") == id)
				return s(c.getAsJsonObject(), "name");
		throw bad("类别不存在: " + id);
	}

	/** Takes a one-time token of the given kind ("phone:<mobile>" or "pay:<id>"). */
	void ticket(String token, String expect) {
		if (token == null || !expect.equals(tickets.get(token)))
			throw bad("验证已失效，请重新获取验证码");
		tickets.remove(token);
	}

	void checkPay(Req r, JsonObject a) {
		if (s(a, "payPassword") == null)
			throw bad("请先设置支付密码");
		if (!s(a, "payPassword").equals(r.h("Payment-Credentials")))
			throw new Fail(403, "支付密码错误");
	}

	void bill(long uid, String type, double amount, String title) {
		add("bill", o("accountId", uid, "type", type, "amount", amount, "title", title, "createTime", now()));
	}

	void push(long uid, String command, String description, long purchaseId, long orderId) {
		List<JsonObject> l = inbox.get(uid);
		if (l == null)
			inbox.put(uid, l = new ArrayList<JsonObject>());
		// action is kept the way NotificationBean stores it and SystemNotificationActivity matches it ('_' as "/_").
		l.add(o("action", command.replace("_", "/_"), "command", command, "description", description, "date", now(),
				"purchaseId", purchaseId, "orderId", orderId, "isRead", false));
	}

	// ---- dispatch ----

	Object handle(Req r) {
		String tok = r.h("Authorization");
		r.uid = tok == null ? null : sessions.get(tok);
		device(r);
		sweep();
		JsonObject b = isMultipart(r) ? new JsonObject() : r.json();
		// accounts and phone codes
		if (r.m("login"))
			return login(r, b);
		if (r.m("register"))
			return register(b);
		if (r.m("codes/#/send")) {
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(r.arg, code);
			sent.put(r.arg, code);
			System.out.println("SMS code for " + r.arg + ": " + code);
			return o("mobile", r.arg);
		}
		if (r.m("codes/#/token"))
			return code(r);
		if (r.m("passwords/#/token")) {
			if (byMobile(r.arg) == null)
				throw bad("该手机号未注册");
			return code(r);
		}
		if (r.m("passwords/#/reset")) {
			ticket(s(b, "token"), "phone:" + r.arg);
			JsonObject a = byMobile(r.arg);
			if (a == null)
				throw bad("该手机号未注册");
			a.addProperty("password", password(b, "password"));
			return o();
		}
		if (r.m("logout")) {
			if (tok != null && sessions.containsKey(tok))
				acc(sessions.remove(tok)).remove("device");
			return o();
		}
		if (r.m("members")) {
			JsonObject a = acc(me(r));
			return o("username", String.valueOf(l(a, "id")), "password", s(a, "hxPassword"));
		}
		if (r.m("nickname/modify")) {
			String n = str(b, "nickname").trim();
			if (n.isEmpty())
				throw bad("昵称不能为空");
			acc(me(r)).addProperty("nickname", n);
			return o("nickname", n);
		}
		if (r.m("mobile/modify")) {
			JsonObject a = acc(me(r));
			String mobile = str(b, "mobile");
			if (byMobile(mobile) != null)
				throw bad("该手机号已注册");
			ticket(s(b, "token"), "phone:" + mobile);
			a.addProperty("mobile", mobile);
			return o("mobile", mobile);
		}
		if (r.m("avatar/upload")) {
			JsonObject a = acc(me(r));
			JsonArray u = upload(r);
			if (u.size() == 0)
				throw bad("没有上传头像");
			a.add("avatar", u.get(0));
			return o("avatar", u.get(0));
		}
		if (r.m("account/#/briefInfo")) {
			JsonObject a = acc(r.id());
			return o("id", l(a, "id"), "username", s(a, "mobile"), "nickname", s(a, "nickname"), "avatar", s(a, "avatar"));
		}
		if (r.m("account/#/buyerInfo")) {
			long id = acc(r.id()).get("id").getAsLong();
			return o("countPurchase", find("purchase", p -> l(p, "purchaserId") == id).size(),
					"countSuccessPurchase", find("purchase", p -> l(p, "purchaserId") == id && l(p, "successBid") > 0).size());
		}
		if (r.m("account/#/sellerInfo")) {
			long id = acc(r.id()).get("id").getAsLong();
			return o("score", reputation(id), "countBid", find("bid", x -> l(x, "bidderId") == id).size(),
					"countSuccessBid", find("bid", x -> l(x, "bidderId") == id && l(get("purchase", l(x, "purchaseId")), "successBid") == l(x, "id")).size());
		}
		if (r.m("setting/notice")) {
			JsonObject a = acc(me(r));
			String[] keys = { "purchaseOverdueNotification", "orderPlacedNotification", "chatPrivatelyNotification" };
			JsonObject res = new JsonObject();
			for (String k : keys) {
				if (b.has(k))
					a.addProperty(k, b(b, k));
				res.addProperty(k, b(a, k));
			}
			return res;
		}
		if (r.m("advices")) {
			add("advice", o("accountId", r.uid, "content", str(b, "content"), "createTime", now()));
			return o();
		}
		if (r.m("bidder/#/reputation"))
			return o("reputation", reputation(r.id()));
		if (r.m("comments/list")) {
			long me = me(r);
			return page(r, find("comment", c -> l(c, "bidderId") == me));
		}
		// catalogue data
		if (r.m("categories")) {
			JsonArray a = new JsonArray();
			for (JsonElement c : categories)
				a.add(cat(c.getAsJsonObject()));
			return a;
		}
		if (r.m("hot/categories")) {
			JsonArray a = new JsonArray();
			for (JsonElement c : categories)
				if (b(c.getAsJsonObject(), "hot"))
					a.add(cat(c.getAsJsonObject()));
			return o("hotCategories", a);
		}
		if (r.m("categories/#/units")) {
			catName(r.id());
			for (JsonElement c : categories)
				if (l(c.getAsJsonObject(), "id") == r.id())
					return c.getAsJsonObject().get("units");
		}
		if (r.m("districts/list"))
			return districts;
		if (r.m("version/latest"))
			return o("version", s(version, "version"), "versionCode", l(version, "versionCode"), "description", s(version, "description"),
					"url", url(r, "app-" + s(version, "version") + ".apk"));
		if (r.m("files/#")) {
			Object[] f = files.get(r.arg);
			if (f == null)
				throw new Fail(404, "文件不存在");
			return f;
		}
		if (r.m("push/#")) {
			JsonArray a = new JsonArray();
			for (JsonObject acc : t("account").values())
				if (r.arg.equals(s(acc, "device"))) {
					List<JsonObject> l = inbox.remove(l(acc, "id"));
					if (l != null)
						for (JsonObject m : l)
							a.add(m);
				}
			return a;
		}
		// uploads
		if (r.m("purchaseThumbnails/upload") || r.m("thumbnails/upload") || r.m("commentPhotos/upload")) {
			me(r);
			return upload(r);
		}
		if (r.m("productVideos/upload")) {
			me(r);
			JsonObject res = o("thumbnailPath", null, "videoPath", null);
			for (Object[] f : r.files())
				res.addProperty("video".equals(f[0]) ? "videoPath" : "thumbnailPath", store(r, f));
			return res;
		}
		Object res = trade.route(r, b);
		if (res == null)
			throw new Fail(404, "未知接口: /" + String.join("/", r.seg));
		return res;
	}

	/** Keeps the push client id (Device header) of each account's latest request; one device serves one account. */
	void device(Req r) {
		String dev = r.h("Device");
		if (r.uid != null && dev != null && !dev.equals(s(acc(r.uid), "device"))) {
			for (JsonObject a : t("account").values())
				if (dev.equals(s(a, "device")))
					a.remove("device");
			acc(r.uid).addProperty("device", dev);
		}
	}

	static boolean isMultipart(Req r) {
		String ct = r.in.getFirst("Content-Type");
		return ct != null && ct.startsWith("multipart/");
	}

	JsonObject login(Req r, JsonObject b) {
		JsonObject a = byMobile(str(b, "username"));
		if (a == null || !s(a, "password").equals(s(b, "password")))
			throw bad("用户名或密码错误");
		String token = UUID.randomUUID().toString();
		sessions.put(token, r.uid = l(a, "id"));
		device(r);
		r.out.add("Authorization", token);
		return o("id", l(a, "id"), "avatar", s(a, "avatar"), "nickname", s(a, "nickname"), "username", s(a, "mobile"));
	}

	JsonObject register(JsonObject b) {
		String mobile = str(b, "mobile");
		if (byMobile(mobile) != null)
			throw bad("该手机号已注册");
		String nickname = str(b, "nickname").trim(), pwd = password(b, "password");
		if (nickname.isEmpty())
			throw bad("昵称不能为空");
		ticket(s(b, "token"), "phone:" + mobile);
		JsonObject a = add("account", o("mobile", mobile, "password", pwd, "nickname", nickname, "avatar", null,
				"province", s(b, "province"), "city", s(b, "city"), "county", s(b, "county"), "latitude", d(b, "latitude"),
				"longitude", d(b, "longitude"), "hxPassword", UUID.randomUUID().toString().substring(0, 8), "payPassword", null,
				"balance", SEED_BALANCE, "purchaseOverdueNotification", true, "orderPlacedNotification", true,
				"chatPrivatelyNotification", true, "createTime", now()));
		return o("id", l(a, "id"), "ID", l(a, "id"), "username", mobile, "nickname", nickname);
	}

	static String password(JsonObject b, String k) {
		String p = str(b, k);
		if (p.length() < 6)
			throw bad("密码至少6位");
		return p;
	}

	/** Checks the phone code given as captcha and answers a one-time token for that phone. */
	JsonObject code(Req r) {
		String c = r.q.get("captcha");
		if (c == null || !c.equals(codes.get(r.arg)))
			throw bad("验证码错误");
		codes.remove(r.arg);
		String token = UUID.randomUUID().toString();
		tickets.put(token, "phone:" + r.arg);
		return o("token", token);
	}

	static JsonObject cat(JsonObject c) {
		return o("id", l(c, "id"), "name", s(c, "name"));
	}

	/** Average comment score of a bidder; null while nobody has rated them. */
	Double reputation(long bidder) {
		List<JsonObject> cs = find("comment", c -> l(c, "bidderId") == bidder);
		double sum = 0;
		for (JsonObject c : cs)
			sum += (d(c, "descriptionScore") + d(c, "serviceScore") + d(c, "shipmentScore")) / 3;
		return cs.isEmpty() ? null : Math.round(sum / cs.size() * 10) / 10.0;
	}

	String url(Req r, String name) {
		return "http://" + r.host + "/biniu-web/files/" + name;
	}

	String store(Req r, Object[] f) {
		String fn = (String) f[1];
		int dot = fn.lastIndexOf('.');
		String name = "f" + (++seq) + (dot >= 0 ? fn.substring(dot) : "");
		files.put(name, new Object[] { f[2], f[3] });
		return url(r, name);
	}

	JsonArray upload(Req r) {
		JsonArray a = new JsonArray();
		for (Object[] f : r.files())
			a.add(store(r, f));
		return a;
	}

	/** Order deadlines: unpaid orders close after 48 h; late ones tell their buyer once per state. */
	void sweep() {
		long now = System.currentTimeMillis();
		for (JsonObject o : t("order").values()) {
			String st = s(o, "state");
			long since = "WAITING_PAYMENT".equals(st) ? time(s(o, "createTime")) : "WAITING_DELIVERY".equals(st) ? time(s(o, "payTime")) : -1;
			if (since < 0)
				continue;
			if ("WAITING_PAYMENT".equals(st) && now - since > 48 * HOUR) {
				o.addProperty("state", "CLOSED_UNPAID");
				continue;
			}
			if (now - since > overdueMillis && !st.equals(s(o, "overdue"))) {
				o.addProperty("overdue", st);
				if (b(acc(l(o, "purchaserId")), "purchaseOverdueNotification"))
					push(l(o, "purchaserId"), "ORDER_OVERDUE_COMMAND", "WAITING_PAYMENT".equals(st) ? "订单「" + s(o, "title") + "」尚未付款"
							: "订单「" + s(o, "title") + "」卖家尚未发货", l(o, "purchaseId"), l(o, "id"));
			}
		}
	}

	static Comparator<JsonObject> by(String k) {
		return Comparator.comparingDouble(o -> d(o, k));
	}
}
