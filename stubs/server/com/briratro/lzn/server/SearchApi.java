package com.briratro.lzn.server;

import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.server.BackendServer.Req;
import com.briratro.lzn.server.Store.Deal;
import com.briratro.lzn.server.Store.HotKey;
import com.briratro.lzn.server.Store.Pick;
import com.briratro.lzn.server.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.briratro.lzn.server.BackendServer.err;
import static com.briratro.lzn.server.BackendServer.obj;

/**
 * The backend stand-in's paths for search: hot keys, malls, sorts (SearchFilterFragment), the
 * result tabs of coupon deals, picks and news (SearchCouponFragment1, SearchIndexFragment,
 * SearchBrokeFragment, GoodsActivity, the old SearchCouponFragment), the subscription check
 * (SearchResultActivity) and the coupon search (sqt): results sorted four ways
 * (SqtResultListFragment), the records of clicked results and the remote history built from them
 * (SqtRemoteHistoryFragment).
 * <p>
 * A key matches an item when every word of it is in the item's texts, or when it names the item's
 * category (directly or through the search_category_alias names). mallid and sortid narrow the
 * results to a mall (search_malls; deals get theirs from search_deal_malls) or a sort
 * (search_sorts, named after the deal categories; picks get theirs from search_pick_sorts). News
 * items are the detail_news of the seed. Lists page by page number (1 first), settings.pageSize a page.
 */
class SearchApi {
	private static final String GET = "GET", POST = "POST";
	private static final int HOT_KEYS = 10;

	private final BackendServer server;
	private final Store store;

	private final List<Mall> malls;
	private final List<Sort> sorts;
	private final Map<String, Integer> dealMalls;
	private final Map<String, String> pickSorts;
	private final Map<String, String> aliases;
	/** What POST_TBRECORDS stored: the clicked coupon search results, per asker. */
	private final List<Record> records = new ArrayList<>();
	private int lastRecord;

	static class Mall {
		int mallid;
		String name, img;
	}

	static class Sort {
		String sortid, name, img;
	}

	static class News {
		int id, mallid;
		String user, category, title, title1, mall, pic;
		long offset;
	}

	static class MqCoupon {
		String value, ticket, imglink;
		int received;
		boolean priceRaised;
	}

	static class Record {
		int id;
		String who, numiid, keyword;
		long offset, at;
	}

	SearchApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
		malls = read("search_malls", new TypeToken<List<Mall>>() {
		});
		sorts = read("search_sorts", new TypeToken<List<Sort>>() {
		});
		dealMalls = read("search_deal_malls", new TypeToken<Map<String, Integer>>() {
		});
		pickSorts = read("search_pick_sorts", new TypeToken<Map<String, String>>() {
		});
		aliases = read("search_category_alias", new TypeToken<Map<String, String>>() {
		});
		List<Record> seeded = read("search_tbrecords", new TypeToken<List<Record>>() {
		});
		seeded.sort(Comparator.comparingLong(x -> x.offset));
		for (Record rec : seeded) {
			rec.id = ++lastRecord;
			rec.at = store.at(rec.offset);
			records.add(rec);
		}
	}

	void register() {
		server.register(UrlConfig.SUGGEST_URL, GET, this::suggest);
		server.register(UrlConfig.GET_SEARCH_HOTKEY, GET, this::hotKeys);
		server.register(UrlConfig.GET_SEARCH_HOTMALL, GET, this::hotMalls);
		server.register(UrlConfig.GET_SEARCH_HOTSORT, GET, this::hotSorts);
		server.register(UrlConfig.POST_SEARCHMQ_CONTENT, POST, this::searchDeals);
		server.register(UrlConfig.SEARCH_PICK, POST, this::searchPicks);
		server.register(UrlConfig.SEARCH_NEWS, POST, this::searchNews);
		server.register(UrlConfig.POST_SEARCH_MQ, POST, this::searchMiaoquan);
		server.register(UrlConfig.POST_IS_SUBSCRIBED, POST, this::isSubscribed);
		server.register(UrlConfig.POST_SQT_RESULT, POST, this::sqtResult);
		server.register(UrlConfig.POST_TBRECORDS, POST, this::tbRecord);
		server.register(UrlConfig.POST_GETUSERRECORDS, POST, this::userRecords);
	}

	private <T> T read(String key, TypeToken<T> type) {
		JsonElement e = store.raw == null ? null : store.raw.get(key);
		T t = e == null || e.isJsonNull() ? null : BackendServer.GSON.<T>fromJson(e, type.getType());
		if (t != null) {
			return t;
		}
		return type.getRawType() == Map.class ? BackendServer.GSON.<T>fromJson("{}", type.getType())
				: BackendServer.GSON.<T>fromJson("[]", type.getType());
	}

	// ---- matching ----

	/** A filter parameter: "" when absent (the app sends "null" or nothing for no filter). */
	private static String filter(Req r, String name) {
		String v = r.param(name, "").trim();
		return v.equals("null") || v.equals("0") ? "" : v;
	}

	/** The key words, lower case; none for an empty key. */
	/** Taobao's suggestion service, for the coupon search box: {"result":[[title, count], ...]}, the deal titles that match q. */
	private Object suggest(Req r) {
		String q = key(r, "q");
		List<List<String>> result = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if (!q.isEmpty() && result.size() < 10 && matches(q, null, d.title)) {
				result.add(Arrays.asList(d.title, String.valueOf(d.hot)));
			}
		}
		return obj("result", result);
	}

	private static String key(Req r, String name) {
		String v = r.param(name, "").trim();
		return v.equals("null") ? "" : v;
	}

	private String category(String name) {
		if (name == null) {
			return "";
		}
		String a = aliases.get(name);
		return a == null ? name : a;
	}

	private boolean matches(String key, String category, String... texts) {
		if (key.isEmpty()) {
			return true;
		}
		if (!category(category).isEmpty() && category(key).equals(category(category))) {
			return true;
		}
		StringBuilder all = new StringBuilder();
		for (String t : texts) {
			if (t != null) {
				all.append(t.toLowerCase(Locale.ROOT)).append(' ');
			}
		}
		for (String word : key.toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!word.isEmpty() && all.indexOf(word) < 0) {
				return false;
			}
		}
		return true;
	}

	private String sortName(String sortid) {
		for (Sort s : sorts) {
			if (s.sortid.equals(sortid)) {
				return s.name;
			}
		}
		return null;
	}

	private String mallName(int mallid) {
		for (Mall m : malls) {
			if (m.mallid == mallid) {
				return m.name;
			}
		}
		return "";
	}

	private int dealMall(Deal d) {
		Integer m = dealMalls.get(String.valueOf(d.id));
		return m == null ? 0 : m;
	}

	private String pickCategory(Pick p) {
		String s = sortName(pickSorts.get(p.id));
		return s == null ? "" : s;
	}

	/** True when the item is of the mall and sort asked for (an empty filter lets all through). */
	private boolean inFilter(String mallid, String sortid, int itemMall, String itemCategory) {
		if (!mallid.isEmpty() && !mallid.equals(String.valueOf(itemMall))) {
			return false;
		}
		return sortid.isEmpty() || category(itemCategory).equals(category(sortName(sortid)));
	}

	private boolean dealMatches(Deal d, String key, String mallid, String sortid) {
		return inFilter(mallid, sortid, dealMall(d), d.category)
				&& matches(key, d.category, d.title, d.title2, mallName(dealMall(d)));
	}

	private boolean pickMatches(Pick p, String key, String mallid, String sortid) {
		return inFilter(mallid, sortid, p.mallid, pickCategory(p))
				&& matches(key, pickCategory(p), p.title, p.title1, p.mall);
	}

	private List<News> news() {
		return read("detail_news", new TypeToken<List<News>>() {
		});
	}

	/** A search that found something counts for its key among the hot keys. */
	private void countKey(String key, int page, int found) {
		if (key.isEmpty() || page != 1 || found == 0) {
			return;
		}
		for (HotKey k : store.seed.hotkeys) {
			if (k.key.equalsIgnoreCase(key)) {
				k.count++;
				return;
			}
		}
		HotKey k = new HotKey();
		k.key = key;
		k.count = 1;
		store.seed.hotkeys.add(k);
	}

	private static <T> List<T> pageOf(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (Math.max(page, 1) - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private int pageSize() {
		return store.seed.settings.pageSize;
	}

	private int totalPages(int n) {
		return (n + pageSize() - 1) / pageSize();
	}

	/** BaseListModel for page-numbered lists. */
	private Map<String, Object> listAnswer(List<?> rows, int page, int total) {
		return obj("ret", 0, "mes", "", "page", Math.max(page, 1), "pagesize", pageSize(),
				"totalpage", totalPages(total), "total", total, "data", rows);
	}

	// ---- hot keys, malls, sorts ----

	/** The most searched keys (seed counts plus the searches that found something). */
	private Object hotKeys(Req r) {
		List<HotKey> keys = new ArrayList<>(store.seed.hotkeys);
		keys.sort((a, b) -> b.count - a.count);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (HotKey k : keys.subList(0, Math.min(HOT_KEYS, keys.size()))) {
			rows.add(obj("key", k.key, "color", rows.size() < 3 ? "#ff5a5f" : "#666666"));
		}
		return obj("ret", 0, "mes", "", "data", rows);
	}

	/** Malls with items (deals, picks, news), the one with most first. */
	private Object hotMalls(Req r) {
		Map<Integer, Integer> counts = new HashMap<>();
		for (Deal d : store.seed.deals) {
			counts.merge(dealMall(d), 1, Integer::sum);
		}
		for (Pick p : store.seed.picks) {
			counts.merge(p.mallid, 1, Integer::sum);
		}
		for (News n : news()) {
			counts.merge(n.mallid, 1, Integer::sum);
		}
		List<Mall> list = new ArrayList<>();
		for (Mall m : malls) {
			if (counts.containsKey(m.mallid)) {
				list.add(m);
			}
		}
		list.sort((a, b) -> counts.get(b.mallid) - counts.get(a.mallid));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Mall m : list) {
			rows.add(obj("mallid", m.mallid, "name", m.name, "img", server.abs(m.img)));
		}
		return obj("ret", 0, "mes", "", "data", rows);
	}

	/** The sorts that have items, in seed order. */
	private Object hotSorts(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Sort s : sorts) {
			boolean any = false;
			for (Deal d : store.seed.deals) {
				any |= category(d.category).equals(s.name);
			}
			for (Pick p : store.seed.picks) {
				any |= pickCategory(p).equals(s.name);
			}
			for (News n : news()) {
				any |= category(n.category).equals(s.name);
			}
			if (any) {
				rows.add(obj("name", s.name, "img", server.abs(s.img), "sortid", s.sortid));
			}
		}
		return obj("ret", 0, "mes", "", "data", rows);
	}

	// ---- result tabs ----

	private int dealClicks(Deal d) {
		String sid = String.valueOf(d.id);
		int n = store.stat("jingxuan", "click", sid) + store.stat("search", "click", sid);
		for (Record rec : records) {
			if (rec.numiid.equals(sid)) {
				n++;
			}
		}
		return n;
	}

	private Comparator<Deal> byHotness() {
		return (a, b) -> a.hot + dealClicks(a) != b.hot + dealClicks(b)
				? (b.hot + dealClicks(b)) - (a.hot + dealClicks(a)) : b.id - a.id;
	}

	/** 精选 tab: the matching deals as HomeModel rows, most popular first. */
	private Object searchDeals(Req r) {
		String key = key(r, "keyword"), mallid = filter(r, "mallid"), sortid = filter(r, "sortid");
		int page = Math.max(1, r.intParam("page", 1));
		List<Deal> found = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if (dealMatches(d, key, mallid, sortid)) {
				found.add(d);
			}
		}
		countKey(key, page, found.size());
		found.sort(byHotness());
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Deal d : pageOf(found, page, pageSize())) {
			rows.add(server.main.dealRow(d, r.who()));
		}
		boolean more = page * pageSize() < found.size();
		return obj("ret", 0, "mes", "", "tags", "search,v" + r.version(), "way", "page", "total", found.size(),
				"back", 0, "forward", more ? page + 1 : page, "data", rows);
	}

	/** 推荐 tab (and GoodsActivity's code search): the matching picks, newest first. */
	private Object searchPicks(Req r) {
		String key = key(r, "keyword"), mallid = filter(r, "mallid"), sortid = filter(r, "sortid");
		int page = Math.max(1, r.intParam("page", 1));
		List<Pick> found = new ArrayList<>();
		for (Pick p : store.seed.picks) {
			if (store.at(p.offset) <= store.now() && pickMatches(p, key, mallid, sortid)) {
				found.add(p);
			}
		}
		found.sort((a, b) -> Long.compare(b.offset, a.offset));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Pick k : pageOf(found, page, pageSize())) {
			rows.add(obj("id", k.id, "pic", server.abs(k.pic), "title", k.title, "title1", k.title1, "mall", k.mall,
					"time", store.age(store.at(k.offset)), "read", k.read + store.stat("detail", "click", k.id),
					"review", store.comments("pick:" + k.id).size(), "mallid", k.mallid, "expired", k.expired,
					"shenjia", k.shenjia, "baicai", k.baicai, "quanqiugou", k.quanqiugou, "miaosha", k.miaosha,
					"zhuanxiang", k.zhuanxiang, "shoumanwu", k.shoumanwu, "quantity", k.quantity,
					"comment", k.comment, "url", server.abs(k.url), "tag", k.tag, "type", k.type));
		}
		return listAnswer(rows, page, found.size());
	}

	/** 爆料 tab: the matching news (detail_news), newest first, with the poster's name and avatar. */
	private Object searchNews(Req r) {
		String key = key(r, "keyword"), mallid = filter(r, "mallid"), sortid = filter(r, "sortid");
		int page = Math.max(1, r.intParam("page", 1));
		List<News> found = new ArrayList<>();
		for (News n : news()) {
			if (store.at(n.offset) <= store.now() && inFilter(mallid, sortid, n.mallid, n.category)
					&& matches(key, n.category, n.title, n.title1, n.mall)) {
				found.add(n);
			}
		}
		found.sort((a, b) -> Long.compare(b.offset, a.offset));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (News n : pageOf(found, page, pageSize())) {
			User u = store.user(n.user);
			rows.add(obj("id", n.id, "userpic", u == null ? "" : server.abs(u.pic), "name", u == null ? "" : u.name,
					"pic", server.abs(n.pic), "title", n.title, "title1", n.title1,
					"mall", n.mall == null ? mallName(n.mallid) : n.mall, "time", store.age(store.at(n.offset))));
		}
		return listAnswer(rows, page, found.size());
	}

	/** The old coupon tab: the matching miaoquan deals running now as MCouponModel rows, most taken first. */
	private Object searchMiaoquan(Req r) {
		String key = key(r, "keyword"), mallid = filter(r, "mallid"), sortid = filter(r, "sortid");
		int page = Math.max(1, r.intParam("page", 1));
		Map<String, MqCoupon> mq = read("coupon_miaoquan", new TypeToken<Map<String, MqCoupon>>() {
		});
		List<Deal> found = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if (d.miaoquan && mq.containsKey(String.valueOf(d.id)) && store.active(d.startOffset, null)
					&& dealMatches(d, key, mallid, sortid)) {
				found.add(d);
			}
		}
		countKey(key, page, found.size());
		found.sort(Comparator.comparingInt((Deal d) -> -(mq.get(String.valueOf(d.id)).received + dealClicks(d)))
				.thenComparing(d -> -d.id));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Deal d : pageOf(found, page, pageSize())) {
			MqCoupon c = mq.get(String.valueOf(d.id));
			boolean over = d.stock == 0 || (d.endOffset != null && store.at(d.endOffset) <= store.now());
			rows.add(obj("id", d.id, "img", server.abs(d.img), "imglink", c.imglink == null ? "" : server.abs(c.imglink),
					"title", d.title, "price", d.price, "value", c.value,
					"receive", "已有" + (c.received + dealClicks(d)) + "人领", "status", over ? 1 : c.priceRaised ? 2 : 0,
					"ticket", server.abs(c.ticket), "url", server.abs(d.url),
					"tag", "hot".equals(d.tag) ? "今日热卖" : "new".equals(d.tag) ? "今日上新" : ""));
		}
		return listAnswer(rows, page, found.size());
	}

	/** Whether the user's want-buy list (subscriptions) holds the key. */
	private Object isSubscribed(Req r) {
		User u = r.user;
		if (u == null) {
			return MainApi.notLoggedIn();
		}
		String key = key(r, "key");
		boolean subscribed = false;
		for (Store.BuyItem b : store.seed.buylist) {
			subscribed |= u.auth.equals(b.user) && !key.isEmpty() && key.equalsIgnoreCase(b.title.trim());
		}
		return MainApi.ok(obj("subscribe", subscribed));
	}

	// ---- coupon search (sqt) ----

	private static final Pattern COUPON = Pattern.compile("(?:领|减)(\\d+)");
	private static final Pattern DIGITS = Pattern.compile("(\\d+)");

	/** The coupon's value: the miaoquan coupon's, else the one the deal's remark names; null for none. */
	private Integer quota(Deal d, Map<String, MqCoupon> mq) {
		MqCoupon c = mq.get(String.valueOf(d.id));
		if (c != null && c.value != null) {
			return Integer.valueOf(c.value);
		}
		Matcher m = COUPON.matcher(d.remark == null ? "" : d.remark);
		return m.find() ? Integer.valueOf(m.group(1)) : null;
	}

	private static int volume(Deal d) {
		Matcher m = DIGITS.matcher(d.remark2 == null ? "" : d.remark2);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static double price(String p) {
		try {
			return Double.parseDouble(p);
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}

	/** SqtResultModel of a deal; usertype 1 for a Tmall deal; data the day header of a record. */
	private Map<String, Object> sqtRow(Deal d, Map<String, MqCoupon> mq, String keyword, String data) {
		double discount = Math.round(price(d.price) / price(d.price2) * 100) / 10.0;
		return obj("numiid", String.valueOf(d.id), "title", d.title, "img", server.abs(d.img), "url", server.abs(d.url),
				"price", d.price, "quota", String.valueOf(quota(d, mq)), "volume", volume(d), "discount", discount,
				"usertype", dealMall(d) == 1 ? 1 : 0, "keyword", keyword, "data", data);
	}

	/**
	 * The deals with a coupon that are on sale now and match the key, sorted by sortid: 1 综合
	 * (hotness plus clicks), 2 销量 (sold), 3 券额 (coupon value), 4 价格 (price, lowest first).
	 */
	private Object sqtResult(Req r) {
		String key = key(r, "keyword");
		if (key.isEmpty()) {
			return err(1, "请输入关键词");
		}
		int page = Math.max(1, r.intParam("page", 1));
		Map<String, MqCoupon> mq = read("coupon_miaoquan", new TypeToken<Map<String, MqCoupon>>() {
		});
		List<Deal> found = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if (d.price != null && d.stock != 0 && quota(d, mq) != null && store.active(d.startOffset, d.endOffset)
					&& dealMatches(d, key, "", "")) {
				found.add(d);
			}
		}
		countKey(key, page, found.size());
		String sortid = r.param("sortid", "1");
		Comparator<Deal> order;
		if (sortid.equals("2")) {
			order = Comparator.comparingInt((Deal d) -> -volume(d));
		} else if (sortid.equals("3")) {
			order = Comparator.comparingInt((Deal d) -> -quota(d, mq)).thenComparingDouble(d -> price(d.price));
		} else if (sortid.equals("4")) {
			order = Comparator.comparingDouble((Deal d) -> price(d.price));
		} else {
			order = byHotness();
		}
		found.sort(order.thenComparing(d -> -d.id));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Deal d : pageOf(found, page, pageSize())) {
			rows.add(sqtRow(d, mq, key, ""));
		}
		return obj("ret", 0, "mes", "", "page", page, "total", found.size(), "data", rows);
	}

	/** Records a clicked result (d1 numiid, d2 usertype, d3 keyword) for the asker, newest on top. */
	private Object tbRecord(Req r) {
		String who = r.who();
		if (who == null) {
			return err(1, "缺少设备标识");
		}
		Deal d = store.deal(r.param("d1", ""));
		if (d == null) {
			return err(1, "商品不存在");
		}
		for (Iterator<Record> it = records.iterator(); it.hasNext(); ) {
			Record rec = it.next();
			if (rec.who.equals(who) && rec.numiid.equals(String.valueOf(d.id))) {
				it.remove();
			}
		}
		Record rec = new Record();
		rec.id = ++lastRecord;
		rec.who = who;
		rec.numiid = String.valueOf(d.id);
		rec.keyword = key(r, "d3");
		rec.at = store.now();
		records.add(rec);
		List<Map<String, Object>> rows = new ArrayList<>();
		rows.add(sqtRow(d, read("coupon_miaoquan", new TypeToken<Map<String, MqCoupon>>() {
		}), rec.keyword, day(rec.at)));
		return obj("ret", 0, "mes", "已记录", "data", rows);
	}

	/**
	 * The asker's records, newest first, paged by record id: way "back" with id 0 gives the newest
	 * page, "forward" the page below the cursor id; forward is the page's lowest id, back its highest.
	 */
	private Object userRecords(Req r) {
		String who = r.who();
		if (who == null) {
			return err(1, "缺少设备标识");
		}
		String way = r.param("way", "back");
		int cursor = r.intParam("id", 0);
		List<Record> mine = new ArrayList<>();
		for (Record rec : records) {
			if (rec.who.equals(who) && store.deal(rec.numiid) != null) {
				mine.add(rec);
			}
		}
		mine.sort((a, b) -> b.id - a.id);
		List<Record> pool = new ArrayList<>();
		for (Record rec : mine) {
			if (cursor == 0 || ("forward".equals(way) ? rec.id < cursor : rec.id > cursor)) {
				pool.add(rec);
			}
		}
		List<Record> items = pool.subList(0, Math.min(pageSize(), pool.size()));
		Map<String, MqCoupon> mq = read("coupon_miaoquan", new TypeToken<Map<String, MqCoupon>>() {
		});
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Record rec : items) {
			rows.add(sqtRow(store.deal(rec.numiid), mq, rec.keyword, day(rec.at)));
		}
		return obj("ret", 0, "mes", "", "way", way, "total", mine.size(),
				"forward", items.isEmpty() ? cursor : items.get(items.size() - 1).id,
				"back", items.isEmpty() ? cursor : items.get(0).id, "data", rows);
	}

	/** The day header of a record: 今天, 昨天 or the date. */
	private String day(long at) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String d = f.format(new Date(at * 1000));
		long now = store.now();
		if (d.equals(f.format(new Date(now * 1000)))) {
			return "今天";
		} else if (d.equals(f.format(new Date((now - 86400) * 1000)))) {
			return "昨天";
		}
		return new SimpleDateFormat("MM月dd日").format(new Date(at * 1000));
	}
}
