package com.briratro.lzn.server;

import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.server.BackendServer.Answer;
import com.briratro.lzn.server.BackendServer.Req;
import com.briratro.lzn.server.Store.Deal;
import com.briratro.lzn.server.Store.Pick;
import com.briratro.lzn.server.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.briratro.lzn.server.BackendServer.err;
import static com.briratro.lzn.server.BackendServer.obj;
import static com.briratro.lzn.server.MainApi.notLoggedIn;
import static com.briratro.lzn.server.MainApi.ok;

/**
 * The backend stand-in's paths for coupons, miaoquan lists, rankings and flash sales: the coupon
 * centre (CouponGetActivity), coupon detail and claim (CouponDetailActivity), the user's coupons
 * (CouponActivity, MyCouponActivity with MyCouponBaseFragment), the miaoquan lists
 * (MCouponFragment, PopularCouponFragment), the 24-hour ranking (Rank24Fragment) and the flash
 * sales (MiaoBuyFragment). Seed sections: coupon_catalog (the coupons), coupon_claims (coupons the
 * users hold), coupon_miaoquan (coupon value, claim link and claim count of the miaoquan deals),
 * coupon_mqTypes (deal category -> miaoquan type tab), coupon_flash (flash sale quantity and tags).
 * Claims, the coupons' claimed counts and the points they cost change in memory.
 */
class CouponApi {
	private static final String POST = "POST";

	private final BackendServer server;
	private final Store store;
	private final Random random = new Random();

	private final List<Coupon> coupons;
	private final List<Claim> claims;
	private final Map<String, MqExtra> miaoquan;
	private final Map<String, String> mqTypes;
	private final Map<String, FlashExtra> flash;

	CouponApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
		coupons = read("coupon_catalog", new TypeToken<List<Coupon>>() {
		}.getType(), new ArrayList<Coupon>());
		claims = read("coupon_claims", new TypeToken<List<Claim>>() {
		}.getType(), new ArrayList<Claim>());
		miaoquan = read("coupon_miaoquan", new TypeToken<Map<String, MqExtra>>() {
		}.getType(), new HashMap<String, MqExtra>());
		mqTypes = read("coupon_mqTypes", new TypeToken<Map<String, String>>() {
		}.getType(), new HashMap<String, String>());
		flash = read("coupon_flash", new TypeToken<Map<String, FlashExtra>>() {
		}.getType(), new HashMap<String, FlashExtra>());
	}

	private <T> T read(String key, Type type, T def) {
		JsonElement e = store.raw == null ? null : store.raw.get(key);
		T v = e == null ? null : BackendServer.GSON.<T>fromJson(e, type);
		return v == null ? def : v;
	}

	void register() {
		server.register(UrlConfig.GET_COUPON, POST, r -> myCoupons(r, "all"));
		server.register(UrlConfig.GET_USABLE_COUPON, POST, r -> myCoupons(r, "usable"));
		server.register(UrlConfig.GET_EXPIRE_COUPON, POST, r -> myCoupons(r, "expired"));
		server.register(UrlConfig.GET_COUPON_DETAIL, POST, this::couponDetail);
		server.register(UrlConfig.GET_COUPON_NOW, POST, this::claim);
		server.register(UrlConfig.GET_COUPON_LIST, POST, this::couponCentre);
		server.register(UrlConfig.GET_MIAOQUAN, POST, this::miaoquanList);
		server.register(UrlConfig.GET_POPULAR_MIAOQUAN, POST, this::popularMiaoquan);
		server.register(UrlConfig.POST_RANK24, POST, this::rank24);
		server.register(UrlConfig.POST_MIAO_BUY, POST, this::miaoBuy);
	}

	// ---- coupons ----

	private Coupon coupon(int id) {
		for (Coupon k : coupons) {
			if (k.id == id) {
				return k;
			}
		}
		return null;
	}

	private Claim claimOf(User u, Coupon k) {
		for (Claim c : claims) {
			if (c.coupon == k.id && u.auth.equals(c.user)) {
				return c;
			}
		}
		return null;
	}

	private boolean started(Coupon k) {
		return k.startOffset == null || store.at(k.startOffset) <= store.now();
	}

	private boolean ended(Coupon k) {
		return k.endOffset != null && store.at(k.endOffset) <= store.now();
	}

	private int remaining(Coupon k) {
		return Math.max(0, k.stock - k.claimed);
	}

	private boolean available(Coupon k) {
		return started(k) && !ended(k) && remaining(k) > 0;
	}

	private String endText(Coupon k, String pattern) {
		return k.endOffset == null ? "长期有效" : new SimpleDateFormat(pattern).format(new Date(store.at(k.endOffset) * 1000));
	}

	private static String cost(Coupon k) {
		return k.points > 0 ? k.points + "积分兑换" : "免费领取";
	}

	/** Relative href="..." links of the seed html made absolute on this server. */
	private String links(String html) {
		if (html == null) {
			return "";
		}
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement("href=\"" + server.abs(m.group(1)) + "\""));
		}
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * The user's coupons as CouponModel rows, newest claim first, paged by claim id: cursor 0 the
	 * newest page, "forward" the claims older than id; an empty "forward" page is ret 1 (the lists
	 * take that for the end). which: all, usable (coupon not expired) or expired.
	 */
	private Object myCoupons(Req r, String which) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		List<Claim> mine = new ArrayList<>();
		for (Claim c : claims) {
			Coupon k = coupon(c.coupon);
			if (k != null && u.auth.equals(c.user)
					&& (which.equals("all") || which.equals("expired") == ended(k))) {
				mine.add(c);
			}
		}
		mine.sort((a, b) -> b.id - a.id);
		int cursor = r.intParam("id", 0);
		boolean forward = "forward".equals(r.param("way", "back"));
		List<Map<String, Object>> rows = new ArrayList<>();
		int back = 0, fwd = 0;
		for (Claim c : mine) {
			if (rows.size() < store.seed.settings.pageSize
					&& (cursor == 0 || (forward ? c.id < cursor : c.id > cursor))) {
				Coupon k = coupon(c.coupon);
				boolean expired = ended(k);
				rows.add(obj("url", server.abs(k.mallUrl), "title", k.name, "price", "¥" + k.value,
						"desc", k.cond + "  券号 " + c.code + "  密码 " + c.pwd,
						"time", expired ? "已于" + endText(k, "yyyy-MM-dd") + "过期" : "有效期至 " + endText(k, "yyyy-MM-dd HH:mm")));
				back = Math.max(back, c.id);
				fwd = fwd == 0 ? c.id : Math.min(fwd, c.id);
			}
		}
		if (rows.isEmpty() && forward) {
			return obj("ret", 1, "mes", "没有更多了", "back", cursor, "forward", cursor, "data", rows);
		}
		return obj("ret", 0, "mes", "", "back", back, "forward", fwd, "data", rows);
	}

	/** CouponDetailModel of the coupon id; isReceive when the asker holds it; url set for coupons claimed on a page. */
	private Object couponDetail(Req r) {
		Coupon k = coupon(r.intParam("id", 0));
		if (k == null) {
			return new Answer(404, err(404, "优惠券不存在"));
		}
		String desc1 = "<font color=\"#f54e54\">" + k.value + "元</font> " + k.cond + "<br/>" + cost(k) + " · 剩余"
				+ remaining(k) + "张<br/>有效期至 " + endText(k, "yyyy-MM-dd HH:mm");
		return ok(obj("mallName", k.mall, "couponName", k.name, "couponDesc1", desc1, "couponDesc2", links(k.desc2),
				"endDate", endText(k, "yyyy-MM-dd"), "couponId", k.id, "state", available(k) ? 0 : 1,
				"mallUrl", server.abs(k.mallUrl), "mallImg", server.abs(k.mallImg),
				"isReceive", r.user != null && claimOf(r.user, k) != null,
				"url", k.url == null ? "" : server.abs(k.url)));
	}

	private static Map<String, Object> dialog(int state, String msg) {
		return obj("ret", 0, "mes", msg, "data", obj("state", state, "msg", msg));
	}

	/**
	 * Claims coupon couponid for the asker (CouponDialogModel): state 1 no login, 2 no bound phone,
	 * 3 already held (or no such coupon), 4 not claimable here (sold out, over, not started, claimed
	 * on its page), 5 too few points; 0 claimed: the points are taken, the claim is stored (it then
	 * shows in the user's coupons) with its code and password.
	 */
	private Object claim(Req r) {
		User u = r.user;
		if (u == null) {
			return dialog(1, "请先登录");
		}
		if (u.phone == null || u.phone.isEmpty()) {
			return dialog(2, "为了账户安全,领券需先绑定手机");
		}
		Coupon k = coupon(r.intParam("couponid", 0));
		if (k == null) {
			return dialog(3, "优惠券不存在");
		}
		if (claimOf(u, k) != null) {
			return dialog(3, "您已经领过这张券了");
		}
		if (k.url != null && !k.url.isEmpty()) {
			return dialog(4, "该券请前往活动页领取");
		}
		if (!started(k)) {
			return dialog(4, "还未开始领取");
		}
		if (ended(k)) {
			return dialog(4, "该券已过期");
		}
		if (remaining(k) <= 0) {
			return dialog(4, "来晚了，券已领完");
		}
		if (u.jifen < k.points) {
			return dialog(5, "积分不足，需要" + k.points + "积分");
		}
		u.jifen -= k.points;
		k.claimed++;
		Claim c = new Claim();
		for (Claim o : claims) {
			c.id = Math.max(c.id, o.id);
		}
		c.id++;
		c.user = u.auth;
		c.coupon = k.id;
		c.code = "LZ" + k.id + String.format("%06d", random.nextInt(1000000));
		c.pwd = String.format("%06d", random.nextInt(1000000));
		c.offset = store.now() - store.t0;
		claims.add(c);
		return obj("ret", 0, "mes", "领取成功", "data",
				obj("state", 0, "code", c.code, "pwd", c.pwd, "mallUrl", server.abs(k.mallUrl), "msg", "领取成功"));
	}

	/**
	 * The coupon centre (CouponSimpleModel rows), coupons not over yet, claimable ones first; paged
	 * by page number from 0. state 0 claimable, 1 sold out or not started, 2 held by the asker.
	 */
	private Object couponCentre(Req r) {
		List<Coupon> list = new ArrayList<>();
		for (Coupon k : coupons) {
			if (!ended(k)) {
				list.add(k);
			}
		}
		list.sort(Comparator.comparingInt((Coupon k) -> available(k) ? 0 : 1).thenComparingInt(k -> k.id));
		int size = store.seed.settings.pageSize, page = Math.max(0, r.intParam("page", 0));
		int from = Math.min(list.size(), page * size), to = Math.min(list.size(), from + size);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Coupon k : list.subList(from, to)) {
			boolean held = r.user != null && claimOf(r.user, k) != null;
			int state = held ? 2 : available(k) ? 0 : 1;
			String note = held ? "已领取" : remaining(k) <= 0 ? "已领完" : !started(k) ? "即将开始" : cost(k);
			rows.add(obj("mallName", k.mall, "couponName", k.name, "couponDesc1", k.cond + " · " + note,
					"couponId", k.id, "state", state, "mallImg", server.abs(k.mallImg),
					"url", k.url == null ? "" : server.abs(k.url)));
		}
		int pages = (list.size() + size - 1) / size;
		return obj("ret", 0, "mes", "", "page", page, "pagesize", size, "totalpage", pages, "data", rows);
	}

	// ---- miaoquan ----

	/** Clicks on a deal from the lists that report deals (home channels and coupon search). */
	private int dealClicks(Deal d) {
		String sid = String.valueOf(d.id);
		return store.stat("jingxuan", "click", sid) + store.stat("search", "click", sid);
	}

	private int popularity(Deal d) {
		return d.hot + dealClicks(d);
	}

	private boolean dealStarted(Deal d) {
		return d.startOffset == null || store.at(d.startOffset) <= store.now();
	}

	private boolean dealEnded(Deal d) {
		return d.endOffset != null && store.at(d.endOffset) <= store.now();
	}

	/** Miaoquan deals on offer (started), of the type tab tags ("全部分类"/empty: all). */
	private List<Deal> miaoquanDeals(String tags) {
		List<Deal> out = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if (d.miaoquan && dealStarted(d) && ofType(d, tags)) {
				out.add(d);
			}
		}
		return out;
	}

	private boolean ofType(Deal d, String tags) {
		if (tags.isEmpty() || tags.equals("全部分类")) {
			return true;
		}
		if (tags.equals("9块9封顶")) {
			try {
				return Double.parseDouble(d.price) <= 9.9;
			} catch (RuntimeException e) {
				return false;
			}
		}
		String type = mqTypes.get(d.category);
		return tags.equals(type == null ? "其他" : type);
	}

	/** MCouponModel of a deal: status 0 valid, 1 sold out or over, 2 price raised; receive counts the clicks too. */
	private Map<String, Object> mqRow(Deal d) {
		MqExtra x = miaoquan.get(String.valueOf(d.id));
		if (x == null) {
			x = new MqExtra();
		}
		String value = x.value;
		if (value == null) {
			Matcher m = Pattern.compile("(\\d+)元券").matcher(d.remark == null ? "" : d.remark);
			value = m.find() ? m.group(1) : "";
		}
		int status = dealEnded(d) || d.stock == 0 ? 1 : x.priceRaised ? 2 : 0;
		String tag = "hot".equals(d.tag) ? "今日热卖" : "new".equals(d.tag) ? "今日上新" : "";
		return obj("id", d.id, "img", server.abs(d.img), "imglink", x.imglink == null ? "" : server.abs(x.imglink),
				"title", d.title, "price", d.price, "value", value, "receive", "已有" + (x.received + dealClicks(d)) + "人领",
				"status", status, "ticket", server.abs(x.ticket == null ? "h5/ticket/" + d.id : x.ticket),
				"url", server.abs(d.url), "tag", tag);
	}

	private List<Map<String, Object>> mqRows(List<Deal> deals) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Deal d : deals) {
			rows.add(mqRow(d));
		}
		return rows;
	}

	private List<Deal> byPopularity(List<Deal> deals) {
		deals.sort((a, b) -> popularity(a) != popularity(b) ? popularity(b) - popularity(a) : b.id - a.id);
		return deals;
	}

	/**
	 * Miaoquan list of the type tab (tags), newest (highest id) first, paged by id: cursor 0 the
	 * first page, "forward" the deals below id; forward is the page's lowest id (the cursor for an
	 * empty page). The first page carries data2, the three most popular miaoquan deals.
	 */
	private Object miaoquanList(Req r) {
		String tags = r.param("tags", "全部分类");
		List<Deal> deals = miaoquanDeals(tags);
		deals.sort((a, b) -> b.id - a.id);
		int cursor = r.intParam("id", 0);
		boolean forward = "forward".equals(r.param("way", "back"));
		List<Deal> page = new ArrayList<>();
		for (Deal d : deals) {
			if (page.size() < store.seed.settings.pageSize
					&& (cursor == 0 || (forward ? d.id < cursor : d.id > cursor))) {
				page.add(d);
			}
		}
		Map<String, Object> out = obj("ret", 0, "mes", "", "total", deals.size(),
				"back", page.isEmpty() ? cursor : page.get(0).id,
				"forward", page.isEmpty() ? cursor : page.get(page.size() - 1).id, "data", mqRows(page));
		if (cursor == 0) {
			List<Deal> hot = byPopularity(miaoquanDeals(""));
			out.put("data2", mqRows(hot.subList(0, Math.min(3, hot.size()))));
		}
		return out;
	}

	/** Miaoquan deals by popularity (seed hot plus reported clicks), paged by offset: forward is where the next page starts. */
	private Object popularMiaoquan(Req r) {
		List<Deal> deals = byPopularity(miaoquanDeals(r.param("tags", "")));
		boolean forward = "forward".equals(r.param("way", "back"));
		int from = forward ? Math.max(0, Math.min(r.intParam("id", 0), deals.size())) : 0;
		int to = Math.min(deals.size(), from + store.seed.settings.pageSize);
		return obj("ret", 0, "mes", "", "total", deals.size(), "back", 0, "forward", to,
				"data", mqRows(deals.subList(from, to)));
	}

	// ---- 24-hour ranking ----

	private int pickReads(Pick p) {
		return p.read + store.stat("detail", "click", p.id);
	}

	/**
	 * The picks published in the last 24 hours (Rank24Model rows, opened as select details) by
	 * popularity: seed reads plus the detail clicks reported. id is the page number from 0; a later
	 * page past the end is ret 1 (the ranking's end).
	 */
	private Object rank24(Req r) {
		long now = store.now();
		List<Pick> picks = new ArrayList<>();
		for (Pick p : store.seed.picks) {
			long at = store.at(p.offset);
			if (at <= now && at > now - 86400) {
				picks.add(p);
			}
		}
		picks.sort((a, b) -> pickReads(a) != pickReads(b) ? pickReads(b) - pickReads(a) : b.offset < a.offset ? -1 : 1);
		int size = store.seed.settings.pageSize, page = Math.max(0, r.intParam("id", 0));
		int from = Math.min(picks.size(), page * size), to = Math.min(picks.size(), from + size);
		if (from == to && page > 0) {
			return obj("ret", 1, "mes", "只显示24小时内最热的" + picks.size() + "条");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Pick k : picks.subList(from, to)) {
			rows.add(obj("id", Integer.parseInt(k.id), "pic", server.abs(k.pic), "title", k.title, "title1", k.title1,
					"mall", k.mall, "time", store.age(store.at(k.offset)), "read", pickReads(k),
					"review", store.comments("pick:" + k.id).size(), "mallid", k.mallid, "expired", k.expired,
					"shenjia", k.shenjia, "baicai", k.baicai, "quanqiugou", k.quanqiugou, "miaosha", k.miaosha,
					"zhuanxiang", k.zhuanxiang, "shoumanwu", k.shoumanwu, "quantity", k.quantity,
					"comment", k.comment, "tbid", ""));
		}
		return obj("ret", 0, "mes", "", "data", rows);
	}

	// ---- flash sales ----

	private static int soldOf(Deal d) {
		Matcher m = Pattern.compile("已抢(\\d+)件").matcher(d.remark2 == null ? "" : d.remark2);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private String startText(long at) {
		LocalDate day = Instant.ofEpochSecond(at).atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate today = LocalDate.now();
		String hm = new SimpleDateFormat("HH:mm").format(new Date(at * 1000));
		String prefix = day.equals(today) ? "今天 " : day.equals(today.plusDays(1)) ? "明天 "
				: new SimpleDateFormat("MM-dd ").format(new Date(at * 1000));
		return prefix + hm + " 开抢";
	}

	/** Product of a flash deal: running ones with what is sold and left, upcoming ones with the whole quantity. */
	private Map<String, Object> product(Deal d, boolean running) {
		FlashExtra x = flash.get(String.valueOf(d.id));
		int sold = running ? soldOf(d) : 0;
		int total = x != null && x.total > 0 ? x.total : sold + 100;
		int left = d.stock == 0 ? 0 : Math.max(0, total - sold);
		return obj("title", d.title, "subtitle", d.title2, "tag", x == null || x.tags == null ? "" : x.tags,
				"pic", server.abs(d.img), "priceori", d.price2, "price", d.price,
				"soldnum", running ? "已抢" + sold + "件" : "限量" + total + "件", "total", total,
				"url", server.abs(d.url), "number", left,
				"start", d.startOffset == null ? "已开抢" : startText(store.at(d.startOffset)),
				"endtime", d.endOffset == null ? store.now() + 86400 : store.at(d.endOffset));
	}

	/**
	 * Flash sales (MiaoBuyingModel): channel 0 those running now, 1 those starting later; tag sorts
	 * (price: cheapest first, hot: seed hot plus clicks, new: latest started / soonest to start);
	 * p is the page from 1. total0 and total1 count both channels. Times are the seed offsets from
	 * the server start, so the countdowns run.
	 */
	private Object miaoBuy(Req r) {
		List<Deal> running = new ArrayList<>(), coming = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if ("flash".equals(d.kind)) {
				if (!dealStarted(d)) {
					coming.add(d);
				} else if (!dealEnded(d)) {
					running.add(d);
				}
			}
		}
		String channel = r.param("channel", "0"), tag = r.param("tag", "new");
		if (!channel.equals("0") && !channel.equals("1")) {
			return err(1, "参数错误");
		}
		boolean live = channel.equals("0");
		List<Deal> list = live ? running : coming;
		if (tag.equals("price")) {
			list.sort(Comparator.comparingDouble(d -> price(d.price)));
		} else if (tag.equals("hot")) {
			list.sort((a, b) -> popularity(b) - popularity(a));
		} else if (live) {
			list.sort((a, b) -> Long.compare(start(b), start(a)));
		} else {
			list.sort(Comparator.comparingLong(this::start));
		}
		int size = store.seed.settings.pageSize, p = Math.max(1, r.intParam("p", 1));
		int from = Math.min(list.size(), (p - 1) * size), to = Math.min(list.size(), from + size);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Deal d : list.subList(from, to)) {
			rows.add(product(d, live));
		}
		return ok(obj("total0", running.size(), "total1", coming.size(), "miao", rows));
	}

	private long start(Deal d) {
		return d.startOffset == null ? Long.MIN_VALUE : d.startOffset;
	}

	private static double price(String p) {
		try {
			return Double.parseDouble(p);
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}

	// ---- seed records ----

	/** A coupon of the coupon centre; claimed counts the claims made (seed plus in memory). */
	static class Coupon {
		int id, points, stock, claimed;
		String mall, mallImg, name, value, cond, mallUrl, url, desc2;
		Long startOffset, endOffset;
	}

	/** A coupon a user holds; offset: claim time from the server start. */
	static class Claim {
		int id, coupon;
		String user, code, pwd;
		long offset;
	}

	static class MqExtra {
		String value, ticket, imglink;
		int received;
		boolean priceRaised;
	}

	static class FlashExtra {
		int total;
		String tags;
	}
}
