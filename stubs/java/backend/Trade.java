// Stand-in for the app's backend, which is not available: purchases, bids, products, orders, wallet and
// addresses, kept in the in-memory tables of Api.
package backend;

import static backend.Api.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Trade {
	private static final String[] PURCHASE = { "title", "amount", "category", "unit", "detail", "begin", "end", "needInvoice",
			"needShipment", "province", "city", "county", "longitude", "latitude", "thumbnails" };
	private static final String[] PRODUCT = { "name", "category", "detail", "labels", "thumbnails", "video", "videoThumbnail", "storeAddressId" };
	private static final String[] ADDRESS = { "consignee", "phone", "street", "province", "city", "county" };
	private final Api a;

	Trade(Api a) {
		this.a = a;
	}

	static List<JsonObject> map(List<JsonObject> l, Function<JsonObject, JsonObject> f) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : l)
			r.add(f.apply(o));
		return r;
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray r = new JsonArray();
		for (JsonObject o : l)
			r.add(o);
		return r;
	}

	static double money(double x) {
		return Math.round(x * 100) / 100.0;
	}

	static double price(JsonObject b, String k) {
		double p = d(b, k);
		if (p <= 0)
			throw bad("金额必须大于0");
		return money(p);
	}

	// ---- purchases ----

	String state(JsonObject p) {
		if (l(p, "successBid") > 0)
			return "PURCHASE_SUCCESS";
		if (b(p, "cancelled"))
			return "CLOSED";
		long now = System.currentTimeMillis();
		return now < time(s(p, "begin")) ? "WAITTING_PURCHASE" : now <= time(s(p, "end")) ? "PURCHASE_ING" : "PURCHASE_FAILURE";
	}

	JsonObject fill(JsonObject p, JsonObject b) {
		for (String k : PURCHASE)
			if (b.has(k) && !b.get(k).isJsonNull())
				p.add(k, b.get(k));
		if (str(p, "title").trim().isEmpty())
			throw bad("标题不能为空");
		if (l(p, "amount") <= 0)
			throw bad("数量必须大于0");
		a.catName(l(p, "category"));
		long begin = time(s(p, "begin")), end = time(s(p, "end"));
		if (end <= begin)
			throw bad("结束时间必须晚于开始时间");
		p.addProperty("begin", fmt(begin));
		p.addProperty("end", fmt(end));
		return p;
	}

	/** Bids on a purchase, cheapest first. */
	List<JsonObject> bids(JsonObject p) {
		long id = l(p, "id");
		List<JsonObject> r = a.find("bid", x -> l(x, "purchaseId") == id);
		r.sort(by("price"));
		return r;
	}

	static JsonObject area(JsonObject p) {
		return o("province", s(p, "province"), "city", s(p, "city"), "county", s(p, "county"), "street", str(p, "street"));
	}

	/** The accepted bid, else the one placed or changed last. */
	JsonObject latest(JsonObject p) {
		List<JsonObject> bs = bids(p);
		JsonObject best = l(p, "successBid") > 0 ? a.get("bid", l(p, "successBid")) : null;
		for (JsonObject x : bs)
			if (best == null || l(x, "updated") > l(best, "updated") && l(p, "successBid") == 0)
				best = x;
		JsonObject v = o("latestPrice", best == null ? 0 : d(best, "price"), "bidAmount", bs.size());
		if (best != null) {
			v.addProperty("latestBidder", s(a.acc(l(best, "bidderId")), "nickname"));
			v.addProperty("supplierId", l(best, "bidderId"));
		}
		return v;
	}

	/** A purchase as the list and detail screens read it; me (may be null) adds the caller's own bid. */
	JsonObject pv(JsonObject p, Long me) {
		long id = l(p, "id");
		JsonObject buyer = a.acc(l(p, "purchaserId"));
		List<JsonObject> bs = bids(p);
		JsonObject v = o("id", id, "purchaseId", id, "purchaserId", l(p, "purchaserId"), "avatar", s(buyer, "avatar"),
				"title", s(p, "title"), "amount", l(p, "amount"), "unit", s(p, "unit"), "detail", s(p, "detail"),
				"categoryId", l(p, "category"), "begin", s(p, "begin"), "end", s(p, "end"), "endTime", s(p, "end"),
				"period", o("begin", s(p, "begin"), "end", s(p, "end")), "address", area(p), "needInvoice", b(p, "needInvoice"),
				"needShipment", b(p, "needShipment"), "thumbnails", arr(p, "thumbnails"), "state", state(p), "bidders", bs.size(),
				"principalHasBided", false, "bidId", 0);
		for (Map.Entry<String, JsonElement> e : latest(p).entrySet())
			v.add(e.getKey(), e.getValue());
		for (JsonObject x : bs)
			if (me != null && l(x, "bidderId") == me) {
				v.addProperty("principalHasBided", true);
				v.addProperty("bidId", l(x, "id"));
			}
		return v;
	}

	/** pv with the category's name, as PurchasesDetailBean and BiddingInfoBean read it. */
	JsonObject named(JsonObject p, Long me) {
		JsonObject v = pv(p, me);
		v.addProperty("category", a.catName(l(p, "category")));
		return v;
	}

	// ---- bids ----

	String bidState(JsonObject x) {
		JsonObject p = a.get("purchase", l(x, "purchaseId"));
		switch (state(p)) {
		case "PURCHASE_ING":
		case "WAITTING_PURCHASE":
			return "BID_ING";
		case "PURCHASE_SUCCESS":
			return l(p, "successBid") == l(x, "id") ? "BID_SUCCESS" : "BID_FAILURE";
		case "CLOSED":
			return "CLOSED";
		default:
			return "BID_FAILURE";
		}
	}

	/** A bid as MyOfferBean reads it (the seller's own quotes). */
	JsonObject offer(JsonObject x) {
		JsonObject p = a.get("purchase", l(x, "purchaseId")), prod = a.get("product", l(x, "productId"));
		JsonObject ord = l(x, "orderId") > 0 ? a.get("order", l(x, "orderId")) : null;
		return o("id", l(x, "id"), "bidId", l(x, "id"), "purchaseId", l(p, "id"), "productId", l(prod, "id"),
				"avatar", s(a.acc(l(p, "purchaserId")), "avatar"), "period", o("begin", s(p, "begin"), "end", s(p, "end")),
				"title", s(p, "title"), "latestPrice", d(x, "price"), "price", d(x, "price"), "state", bidState(x),
				"amount", l(p, "amount"), "bidders", bids(p).size(), "bidProduct", s(prod, "name"), "unit", s(p, "unit"),
				"address", area(p), "categoryId", l(p, "category"), "dealPrice", ord == null ? 0 : d(ord, "price"),
				"dealTime", ord == null ? null : s(ord, "createTime"));
	}

	/** A bid as BidderBean reads it (the quotes on one purchase). */
	JsonObject bidder(JsonObject x) {
		JsonObject u = a.acc(l(x, "bidderId"));
		return o("id", l(x, "id"), "bidId", l(x, "id"), "bidder", l(u, "id"), "title", s(u, "nickname"), "nickname", s(u, "nickname"),
				"username", String.valueOf(l(u, "id")), "avatar", s(u, "avatar"), "price", d(x, "price"), "productId", l(x, "productId"),
				"productName", s(a.get("product", l(x, "productId")), "name"), "createTime", s(x, "createTime"));
	}

	/** A bid with its product, as BidderDetailBean reads it. */
	JsonObject bidInfo(JsonObject x) {
		JsonObject prod = a.get("product", l(x, "productId")), ad = storeAddress(prod);
		return o("id", l(x, "id"), "bidId", l(x, "id"), "purchaseId", l(x, "purchaseId"), "bidder", l(x, "bidderId"),
				"price", d(x, "price"), "productId", l(prod, "id"), "productName", s(prod, "name"), "screenshorts", arr(prod, "thumbnails"),
				"thumbnails", arr(prod, "thumbnails"), "video", s(prod, "video"), "videoThumbnail", s(prod, "videoThumbnail"),
				"labels", arr(prod, "labels"), "detail", s(prod, "detail"), "category", a.catName(l(prod, "category")),
				"address", ad == null ? null : area(ad));
	}

	void history(JsonObject x, double price) {
		x.addProperty("price", price);
		x.addProperty("updated", ++a.seq);
		x.getAsJsonArray("history").add(o("id", a.seq, "price", price, "time", now()));
	}

	// ---- products ----

	JsonObject storeAddress(JsonObject prod) {
		JsonObject ad = a.t("address").get(l(prod, "storeAddressId"));
		if (ad != null)
			return ad;
		for (JsonObject x : addresses(l(prod, "ownerId"), true))
			if (b(x, "defaults"))
				return x;
		return null;
	}

	JsonObject prod(JsonObject p) {
		long id = l(p, "id");
		JsonObject ad = storeAddress(p);
		JsonObject v = o("id", id, "productId", id, "name", s(p, "name"), "category", a.catName(l(p, "category")), "cateId", l(p, "category"),
				"detail", s(p, "detail"), "labels", arr(p, "labels"), "thumbnails", arr(p, "thumbnails"), "createTime", s(p, "createTime"),
				"address", ad == null ? null : addr(ad));
		if (s(p, "video") != null)
			v.add("video", o("video", s(p, "video"), "thumbnail", s(p, "videoThumbnail")));
		return v;
	}

	JsonObject fillProduct(JsonObject p, JsonObject b, long me) {
		for (String k : PRODUCT)
			if (b.has(k) && !b.get(k).isJsonNull())
				p.add(k, b.get(k));
		if (str(p, "name").trim().isEmpty())
			throw bad("商品名称不能为空");
		a.catName(l(p, "category"));
		if (l(p, "storeAddressId") > 0)
			own(a.get("address", l(p, "storeAddressId")), "accountId", me);
		return p;
	}

	JsonObject myProduct(Req r, long id) {
		JsonObject p = own(a.get("product", id), "ownerId", a.me(r));
		if (b(p, "deleted"))
			throw bad("商品已删除");
		return p;
	}

	// ---- orders ----

	JsonObject ov(JsonObject o) {
		JsonObject v = o.deepCopy();
		v.remove("deletedBy");
		v.remove("overdue");
		v.addProperty("orderId", l(o, "id"));
		v.addProperty("bidderNickname", s(a.acc(l(o, "bidderId")), "nickname"));
		v.addProperty("purchaserNickname", s(a.acc(l(o, "purchaserId")), "nickname"));
		v.add("address", area(a.get("purchase", l(o, "purchaseId"))));
		return v;
	}

	/** The order in the path, which the caller must be party to (as who, when given) and which must be in state from. */
	JsonObject order(Req r, String who, String from) {
		long me = a.me(r);
		JsonObject o = a.get("order", r.id());
		if (who != null)
			own(o, who, me);
		else if (l(o, "purchaserId") != me && l(o, "bidderId") != me)
			throw new Fail(403, "无权操作");
		if (from != null && !s(o, "state").startsWith(from))
			throw bad("订单当前状态不能进行此操作");
		return o;
	}

	static JsonObject to(JsonObject o, String state, String stamp) {
		o.addProperty("state", state);
		if (stamp != null)
			o.addProperty(stamp, now());
		return o("orderId", l(o, "id"), "state", state);
	}

	static boolean region(String st, String rg) {
		return rg == null || rg.isEmpty() || "ALL".equals(rg) || "ONGOING".equals(rg) && st.startsWith("WAITING")
				|| "FINISHED".equals(rg) && st.equals("FINISHED") || "CLOSED".equals(rg) && st.startsWith("CLOSED");
	}

	// ---- addresses ----

	List<JsonObject> addresses(long uid, boolean store) {
		return a.find("address", x -> l(x, "accountId") == uid && b(x, "store") == store);
	}

	static JsonObject addr(JsonObject x) {
		return o("id", l(x, "id"), "consignee", s(x, "consignee"), "phone", s(x, "phone"), "street", s(x, "street"),
				"province", s(x, "province"), "city", s(x, "city"), "county", s(x, "county"), "defaults", b(x, "defaults"));
	}

	JsonObject fillAddress(JsonObject x, JsonObject b) {
		for (String k : ADDRESS)
			if (b.has(k) && !b.get(k).isJsonNull())
				x.add(k, b.get(k));
		if (str(x, "consignee").trim().isEmpty() || str(x, "phone").trim().isEmpty() || str(x, "street").trim().isEmpty())
			throw bad("联系人、电话和详细地址不能为空");
		if (b(b, "defaults") || addresses(l(x, "accountId"), b(x, "store")).isEmpty())
			makeDefault(x);
		return x;
	}

	JsonObject makeDefault(JsonObject x) {
		for (JsonObject y : addresses(l(x, "accountId"), b(x, "store")))
			y.addProperty("defaults", false);
		x.addProperty("defaults", true);
		return addr(x);
	}

	// ---- routes ----

	Object route(Req r, JsonObject b) {
		if (r.m("purchases")) {
			if (r.q.containsKey("purchaseId"))
				return named(a.get("purchase", Long.parseLong(r.q.get("purchaseId"))), r.uid);
			JsonObject p = fill(o("purchaserId", a.me(r), "createTime", now()), b);
			return o("purchaseId", l(a.add("purchase", p), "id"));
		}
		if (r.m("purchases/modify")) {
			JsonObject p = own(a.get("purchase", l(b, "id")), "purchaserId", a.me(r));
			String st = state(p);
			if (!bids(p).isEmpty() || !st.equals("WAITTING_PURCHASE") && !st.equals("PURCHASE_ING"))
				throw bad("已有报价或已结束的求购不能修改");
			a.t("purchase").put(l(p, "id"), fill(p.deepCopy(), b));
			return o("purchaseId", l(p, "id"));
		}
		if (r.m("purchases/#/cancel")) {
			JsonObject p = own(a.get("purchase", r.id()), "purchaserId", a.me(r));
			String st = state(p);
			if (!st.equals("WAITTING_PURCHASE") && !st.equals("PURCHASE_ING"))
				throw bad("该求购已结束，不能取消");
			p.addProperty("cancelled", true);
			return o("purchaseId", r.id(), "state", state(p));
		}
		if (r.m("purchases/mine")) {
			long me = a.me(r);
			String st = r.q.get("state");
			return page(r, map(a.find("purchase", p -> l(p, "purchaserId") == me && (st == null || st.isEmpty() || st.equals(state(p)))),
					p -> pv(p, me)));
		}
		if (r.m("purchases/list")) {
			// purchases open for quotes, for the seller's home list (works without a login too)
			Long me = r.uid;
			return page(r, map(a.find("purchase", p -> "PURCHASE_ING".equals(state(p)) && (me == null || l(p, "purchaserId") != me)), p -> {
				JsonObject v = pv(p, me);
				v.addProperty("category", l(p, "category"));
				return v;
			}));
		}
		if (r.m("purchases/#/info"))
			return named(a.get("purchase", r.id()), r.uid);
		if (r.m("purchases/#/latestInfo"))
			return latest(a.get("purchase", r.id()));
		if (r.m("purchases/#/latestPrice"))
			return o("latestPrice", d(latest(a.get("purchase", r.id())), "latestPrice"));
		if (r.m("purchases/#/bids"))
			return page(r, map(bids(a.get("purchase", r.id())), this::bidder));
		if (r.m("purchases/#/bidInfo"))
			return bidInfo(a.get("bid", r.id()));
		if (r.m("purchases/#/successBid")) {
			JsonObject p = a.get("purchase", r.id());
			if (l(p, "successBid") == 0)
				throw bad("该求购尚未成交");
			JsonObject x = a.get("bid", l(p, "successBid")), prod = a.get("product", l(x, "productId")), ord = a.get("order", l(x, "orderId"));
			return o("successBidId", l(x, "id"), "productId", l(prod, "id"), "productName", s(prod, "name"), "thumbnails", arr(prod, "thumbnails"),
					"dealPrice", d(ord, "price"), "dealTime", s(ord, "createTime"), "bidder", l(x, "bidderId"), "orderId", l(ord, "id"));
		}
		// bids
		if (r.m("bids/create")) {
			long me = a.me(r);
			JsonObject p = a.get("purchase", l(b, "purchaseId"));
			if (l(p, "purchaserId") == me)
				throw new Fail(403, "不能给自己的求购报价");
			if (!"PURCHASE_ING".equals(state(p)))
				throw bad("该求购不在报价期内");
			myProduct(r, l(b, "productId"));
			double price = price(b, "price");
			for (JsonObject x : bids(p))
				if (l(x, "bidderId") == me)
					throw bad("您已报价，请修改报价");
			JsonObject x = a.add("bid", o("purchaseId", l(p, "id"), "productId", l(b, "productId"), "bidderId", me, "createTime", now(),
					"history", new JsonArray()));
			history(x, price);
			a.push(l(p, "purchaserId"), "PURCHASE_BIDDED_COMMAND", "您的求购「" + s(p, "title") + "」收到了新的报价", l(p, "id"), 0);
			return o("bidId", l(x, "id"));
		}
		if (r.m("bids/#/modify")) {
			JsonObject x = own(a.get("bid", r.id()), "bidderId", a.me(r));
			if (!"PURCHASE_ING".equals(state(a.get("purchase", l(x, "purchaseId")))))
				throw bad("该求购不在报价期内");
			history(x, price(b, "price"));
			return o("bidId", l(x, "id"));
		}
		if (r.m("bids/mine")) {
			long me = a.me(r);
			boolean ongoing = !"FINISHED".equals(r.q.get("state"));
			return page(r, map(a.find("bid", x -> l(x, "bidderId") == me && "BID_ING".equals(bidState(x)) == ongoing), this::offer));
		}
		if (r.m("bids/#/info"))
			return offer(a.get("bid", r.id()));
		if (r.m("bids/#/history")) {
			JsonArray h = a.get("bid", r.id()).getAsJsonArray("history"), res = new JsonArray();
			for (JsonElement e : h)
				res.add(e);
			return res;
		}
		if (r.m("bids/#/product/address")) {
			JsonObject ad = storeAddress(a.get("product", l(a.get("bid", r.id()), "productId"))), v = new JsonObject();
			for (String k : ADDRESS)
				v.addProperty(k, str(ad, k));
			return v;
		}
		// products
		if (r.m("products/create")) {
			long me = a.me(r);
			JsonObject p = fillProduct(o("ownerId", me, "createTime", now()), b, me);
			return o("productId", l(a.add("product", p), "id"));
		}
		if (r.m("products/#/update")) {
			JsonObject p = myProduct(r, r.id());
			a.t("product").put(r.id(), fillProduct(p.deepCopy(), b, a.me(r)));
			return o("productId", r.id());
		}
		if (r.m("products/#/delete")) {
			myProduct(r, r.id()).addProperty("deleted", true);
			return o("productId", r.id());
		}
		if (r.m("products/list")) {
			long me = a.me(r);
			return page(r, map(a.find("product", p -> l(p, "ownerId") == me && !b(p, "deleted")), this::prod));
		}
		if (r.m("products/#/info"))
			return prod(a.get("product", r.id()));
		if (r.m("products/saled/list")) {
			long me = a.me(r), now = System.currentTimeMillis();
			String rec = r.q.get("recent");
			long span = "RECENT_SEVENDAYS".equals(rec) ? 7 : "RECENT_AMONTH".equals(rec) ? 30 : "RECENT_THREEMONTH".equals(rec) ? 90 : 0;
			return page(r, map(a.find("order", o -> l(o, "bidderId") == me && "FINISHED".equals(s(o, "state"))
					&& (span == 0 || now - time(s(o, "finishTime")) <= span * 24 * HOUR)), o -> {
						JsonObject v = prod(a.get("product", l(o, "productId")));
						v.addProperty("price", d(o, "price"));
						v.addProperty("tradeTime", s(o, "finishTime"));
						v.addProperty("orderId", l(o, "id"));
						return v;
					}));
		}
		// orders
		if (r.m("orders/create")) {
			JsonObject x = a.get("bid", l(b, "bidId")), p = own(a.get("purchase", l(x, "purchaseId")), "purchaserId", a.me(r));
			if (!"PURCHASE_ING".equals(state(p)))
				throw bad("该求购不在报价期内，不能下单");
			JsonObject prod = a.get("product", l(x, "productId"));
			JsonArray th = arr(prod, "thumbnails");
			JsonObject o = a.add("order", o("bidId", l(x, "id"), "purchaseId", l(p, "id"), "productId", l(prod, "id"),
					"purchaserId", l(p, "purchaserId"), "bidderId", l(x, "bidderId"), "price", d(x, "price"), "amount", l(p, "amount"),
					"title", s(p, "title"), "detail", s(prod, "detail"), "labels", arr(prod, "labels"),
					"bidThumbnail", th.size() > 0 ? th.get(0).getAsString() : s(prod, "videoThumbnail"), "consigneeAddress", s(b, "address"),
					"consignee", s(b, "consignee"), "contactMobile", s(b, "contactMobile"), "needInvoice", b(p, "needInvoice"),
					"invoiceTitle", s(b, "invoiceTitle"), "needShipment", b(p, "needShipment"), "state", "WAITING_PAYMENT",
					"createTime", now(), "deletedBy", new JsonArray()));
			p.addProperty("successBid", l(x, "id"));
			x.addProperty("orderId", l(o, "id"));
			return o("orderId", l(o, "id"));
		}
		if (r.m("orders/#/info"))
			return ov(order(r, null, null));
		if (r.m("orders/purchaser/list") || r.m("orders/bidder/list")) {
			long me = a.me(r);
			String who = r.seg[1] + "Id", rg = r.q.get("stateRegion");
			return page(r, map(a.find("order", o -> l(o, who) == me && !o.getAsJsonArray("deletedBy").contains(el(me))
					&& region(s(o, "state"), rg)), this::ov));
		}
		if (r.m("orders/#/cancel"))
			return to(order(r, "purchaserId", "WAITING_PAYMENT"), "CLOSED_OWN", "closeTime");
		if (r.m("orders/#/remind/delivery")) {
			JsonObject o = order(r, "purchaserId", "WAITING_DELIVERY");
			o.addProperty("remindTime", now());
			return o("orderId", l(o, "id"), "state", s(o, "state"));
		}
		if (r.m("orders/#/confirmDelivery")) {
			JsonObject o = order(r, "bidderId", "WAITING_DELIVERY");
			String corp = r.q.get("corp"), no = r.q.get("No");
			if (b(o, "needShipment") && (corp == null || corp.isEmpty() || no == null || no.isEmpty()))
				throw bad("请填写物流公司和运单号");
			o.addProperty("shipmentCorp", corp);
			o.addProperty("shipmentNo", no);
			return to(o, "WAITING_CONFIRM_RECEIPT", "deliveryTime");
		}
		if (r.m("order/#/deliveryInfo") || r.m("orders/#/deliveryInfo")) {
			JsonObject o = order(r, null, null);
			JsonObject ad = b(o, "needShipment") ? null : storeAddress(a.get("product", l(o, "productId")));
			return o("needShipment", b(o, "needShipment"), "shipmentCorp", s(o, "shipmentCorp"), "shipmentNo", s(o, "shipmentNo"),
					"deliveryAddress", ad == null ? s(o, "consigneeAddress") : str(ad, "province") + str(ad, "city") + str(ad, "county") + str(ad, "street"),
					"deliveryConsignee", ad == null ? s(o, "consignee") : s(ad, "consignee"),
					"deliveryMobile", ad == null ? s(o, "contactMobile") : s(ad, "phone"), "state", s(o, "state"));
		}
		if (r.m("orders/#/confirmReceipt")) {
			JsonObject o = order(r, "purchaserId", "WAITING_CONFIRM_RECEIPT");
			a.checkPay(r, a.acc(l(o, "purchaserId")));
			JsonObject seller = a.acc(l(o, "bidderId"));
			seller.addProperty("balance", money(d(seller, "balance") + d(o, "price")));
			a.bill(l(seller, "id"), "BID", d(o, "price"), s(o, "title"));
			return to(o, "WAITING_EVALUTION", "receiptTime");
		}
		if (r.m("orders/finishpay/#/byBalance")) {
			JsonObject o = order(r, "purchaserId", "WAITING_PAYMENT"), buyer = a.acc(l(o, "purchaserId"));
			a.checkPay(r, buyer);
			if (d(buyer, "balance") < d(o, "price"))
				throw bad("余额不足");
			buyer.addProperty("balance", money(d(buyer, "balance") - d(o, "price")));
			a.bill(l(buyer, "id"), "BID", d(o, "price"), s(o, "title"));
			return to(o, "WAITING_DELIVERY", "payTime");
		}
		if (r.m("orders/#/finishComment")) {
			JsonObject o = order(r, "purchaserId", "WAITING_EVALUTION");
			long ds = l(b, "descriptionScore"), ss = l(b, "serviceScore"), sh = l(b, "shipmentScore");
			if (Math.min(ds, Math.min(ss, sh)) < 1 || Math.max(ds, Math.max(ss, sh)) > 5)
				throw bad("评分须为1到5分");
			a.add("comment", o("orderId", l(o, "id"), "bidderId", l(o, "bidderId"), "purchaserId", l(o, "purchaserId"),
					"productName", s(a.get("product", l(o, "productId")), "name"), "photos", arr(b, "photos"), "comment", str(b, "comment"),
					"descriptionScore", ds, "serviceScore", ss, "shipmentScore", sh, "score", Math.round((ds + ss + sh) / 3.0), "time", now()));
			return to(o, "FINISHED", "finishTime");
		}
		if (r.m("orders/#/delete")) {
			JsonObject o = order(r, null, null);
			if (!s(o, "state").equals("FINISHED") && !s(o, "state").startsWith("CLOSED"))
				throw bad("订单未结束，不能删除");
			o.getAsJsonArray("deletedBy").add(a.me(r));
			return o("orderId", l(o, "id"));
		}
		// wallet
		if (r.m("balance"))
			return o("balance", d(a.acc(a.me(r)), "balance"));
		if (r.m("wallet/bills/list") || r.m("wallet/deposit/history") || r.m("wallet/withdraw/history")) {
			long me = a.me(r);
			String t = r.seg[1].equals("bills") ? "bill" : r.seg[1];
			return page(r, a.find(t, x -> l(x, "accountId") == me));
		}
		if (r.m("wallet/createDeposit")) {
			// stays PENDING: no payment service reports it paid
			JsonObject x = a.add("deposit", o("accountId", a.me(r), "amount", price(b, "balance"), "depositState", "PENDING", "createTime", now()));
			return o("orderId", l(x, "id"));
		}
		if (r.m("wallet/createWithdraw")) {
			JsonObject u = a.acc(a.me(r));
			a.checkPay(r, u);
			double amount = price(b, "amount");
			if (amount > d(u, "balance"))
				throw bad("余额不足");
			u.addProperty("balance", money(d(u, "balance") - amount));
			JsonObject x = a.add("withdraw", o("accountId", l(u, "id"), "amount", amount, "accountType", s(b, "accountType"),
					"accountName", s(b, "accountName"), "withdrawState", "HANDLING", "failMessage", null, "createTime", now()));
			a.bill(l(u, "id"), "WITHDRAW", amount, "提现");
			return o("withdrawId", l(x, "id"));
		}
		if (r.m("wallet/#/finishWithdraw")) {
			JsonObject x = own(a.get("withdraw", r.id()), "accountId", a.me(r));
			if (!"HANDLING".equals(s(x, "withdrawState")))
				throw bad("该提现已处理");
			x.addProperty("withdrawState", "FINISHED");
			return o("withdrawId", r.id(), "withdrawState", "FINISHED");
		}
		if (r.m("wallet/payPassword/inited"))
			return o("inited", s(a.acc(a.me(r)), "payPassword") != null);
		if (r.m("wallet/payPassword/init")) {
			JsonObject u = a.acc(a.me(r));
			if (s(u, "payPassword") != null)
				throw bad("支付密码已设置");
			return payPassword(u, b);
		}
		if (r.m("wallet/payPassword/update/origin")) {
			JsonObject u = a.acc(a.me(r));
			a.checkPay(r, u);
			String token = java.util.UUID.randomUUID().toString();
			a.tickets.put(token, "pay:" + l(u, "id"));
			return o("token", token);
		}
		if (r.m("wallet/payPassword/update/new")) {
			JsonObject u = a.acc(a.me(r));
			a.ticket(s(b, "token"), "pay:" + l(u, "id"));
			return payPassword(u, b);
		}
		if (r.m("wallet/payPassword/findback")) {
			JsonObject u = a.acc(a.me(r));
			a.ticket(s(b, "token"), "phone:" + s(u, "mobile"));
			return payPassword(u, b);
		}
		// addresses: buyers' receiving addresses and sellers' store addresses
		boolean store = r.seg[0].equals("storeAddresses");
		if (r.m("addresses"))
			return array(map(addresses(a.me(r), false), Trade::addr));
		if (r.m("storeAddresses/#/list"))
			return array(map(addresses(r.id(), true), Trade::addr));
		if (r.m("addresses/add") || r.m("storeAddresses/add")) {
			JsonObject x = fillAddress(o("accountId", a.me(r), "store", store, "defaults", false), b);
			return addr(a.add("address", x));
		}
		if (r.m("addresses/#/modify") || r.m("storeAddresses/#/modify")) {
			JsonObject x = own(a.get("address", r.id()), "accountId", a.me(r));
			a.t("address").put(r.id(), x = fillAddress(x.deepCopy(), b));
			return addr(x);
		}
		if (r.m("addresses/#/remove") || r.m("storeAddresses/#/remove")) {
			own(a.get("address", r.id()), "accountId", a.me(r));
			a.t("address").remove(r.id());
			return o("id", r.id());
		}
		if (r.m("addresses/#/default") || r.m("storeAddresses/set/#/defaults"))
			return makeDefault(own(a.get("address", r.id()), "accountId", a.me(r)));
		return null;
	}

	static JsonObject payPassword(JsonObject u, JsonObject b) {
		String p = str(b, "payPassword");
		if (!p.matches("\\d{6}"))
			throw bad("支付密码须为6位数字");
		u.addProperty("payPassword", p);
		return o("inited", true);
	}
}
