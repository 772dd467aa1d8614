package com.briratro.lzn.server;

import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.server.BackendServer.Req;
import com.briratro.lzn.server.Store.BuyItem;
import com.briratro.lzn.server.Store.Deal;
import com.briratro.lzn.server.Store.Pick;
import com.briratro.lzn.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.briratro.lzn.server.BackendServer.err;
import static com.briratro.lzn.server.BackendServer.obj;
import static com.briratro.lzn.server.MainApi.notLoggedIn;
import static com.briratro.lzn.server.MainApi.ok;

/**
 * The backend stand-in's paths for account, settings, messages, collection, publish, buy list,
 * sign-in and the chat assistant (SettingActivity, NicknameActivity, PasswdModifyActivity,
 * FeedbackActivity, PushSetActivity, MessageCenterActivity, MyCollectionFragment, MyPublishFragment,
 * PublishActivity, PublishInfoActivity, BuyActivity, SiriActivity, TextSiriActivity,
 * SiriChatAdapter, SignFragment, IndirectHtmlActivity). Seed sections: account_sign,
 * account_product_types, account_publish, account_publish_settings, account_buylist_times,
 * account_dialog; the collection is the shared state_collections array (DetailApi adds to it).
 */
class AccountApi {
	private static final String GET = "GET", POST = "POST";

	private final BackendServer server;
	private final Store store;
	private final JsonObject sign;
	private final List<Publish> publishes;
	private final List<Row> dialog;
	/** Want-buy item id -> store time offset (seconds) of its adding. */
	private final Map<Integer, Long> buyTimes;
	/** Crash/SDK error reports (POST_RECORDING) and feedback texts, as received. */
	private final List<Map<String, Object>> recordings = new ArrayList<>(), feedbacks = new ArrayList<>();
	/** "auth|id" -> state of the assistant's goods question (BUY_FEED). */
	private final Map<String, String> buyFeeds = new HashMap<>();

	AccountApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
		JsonElement s = store.raw.get("account_sign");
		sign = s != null && s.isJsonObject() ? s.getAsJsonObject() : new JsonObject();
		publishes = list("account_publish", new TypeToken<List<Publish>>() {
		});
		dialog = list("account_dialog", new TypeToken<List<Row>>() {
		});
		for (int i = 0; i < dialog.size(); i++) {
			dialog.get(i).id = i + 1;
		}
		Map<Integer, Long> times = null;
		if (store.raw.get("account_buylist_times") != null) {
			times = BackendServer.GSON.fromJson(store.raw.get("account_buylist_times"), new TypeToken<Map<Integer, Long>>() {
			}.getType());
		}
		buyTimes = times == null ? new HashMap<Integer, Long>() : times;
	}

	private <T> List<T> list(String key, TypeToken<List<T>> type) {
		JsonElement e = store.raw.get(key);
		List<T> l = e == null ? null : BackendServer.GSON.<List<T>>fromJson(e, type.getType());
		return l == null ? new ArrayList<T>() : new ArrayList<>(l);
	}

	void register() {
		server.register(UrlConfig.LOGOUT, POST, this::logout);
		server.register(UrlConfig.POST_RECORDING, POST, this::recording);
		server.register(UrlConfig.PUSH_SET, POST, this::pushSign);
		server.register(UrlConfig.NAME_SET, POST, this::setName);
		server.register(UrlConfig.POST_MODIFY_PWD, POST, this::modifyPassword);
		server.register(UrlConfig.FEED_BACK, POST, this::feedback);
		server.register(UrlConfig.PUT_PUSH, POST, this::pushSettings);
		server.register(UrlConfig.MESSAGE_CENTER, GET, this::messages);
		server.register(UrlConfig.POST_COLLECTION_LIST, POST, this::collections);
		server.register(UrlConfig.GET_BROKE, POST, this::myPublishes);
		server.register(UrlConfig.GET_PRODUCT_TYPE, GET, r -> obj("ret", 0, "mes", "", "data", store.raw.get("account_product_types")));
		server.register(UrlConfig.POST_PRODUCT_DATA, POST, this::productData);
		server.register(UrlConfig.POST_PUT_PRODUCT, POST, this::putProduct);
		// WANT_BUY takes its page in the path (want_buy/2?t=0): the server routes it by its folder
		server.register(UrlConfig.WANT_BUY, GET, this::buyList);
		server.register(UrlConfig.DELETE_BUY_ITEM, POST, this::deleteBuyItems);
		server.register(UrlConfig.BUY_FEED, POST, this::buyFeed);
		server.register(UrlConfig.POST_WANTBUY_NEW, POST, this::wantBuy);
		server.register(UrlConfig.GET_DIALOG_NEW, GET, this::dialogHistory);
		server.register(UrlConfig.USER_SIGN_PAGE, POST, this::signPage);
		server.register(UrlConfig.USER_SIGN, POST, this::signIn);
		server.register(UrlConfig.POST_RETROACTIVE, POST, this::retroactive);
		server.register(UrlConfig.POST_RETROACTIVE_ACTION, POST, this::retroactiveAction);
	}

	// ---- settings ----

	/** Ends the session's push binding (client id, device kind); the app signs out whatever comes back. */
	private Object logout(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		r.user.clientId = null;
		r.user.machine = null;
		return obj("ret", 0, "mes", "已退出登录");
	}

	/** Stores an error report (con, con2) from the asker. */
	private Object recording(Req r) {
		String con = r.param("con", "");
		if (con.isEmpty()) {
			return err(1, "缺少con");
		}
		recordings.add(obj("who", r.who(), "con", con, "con2", r.param("con2", ""), "at", store.now()));
		return ok(obj("count", recordings.size()));
	}

	/** sign "1"/"0": the daily sign-in reminder on/off (the profile's remindsign). */
	private Object pushSign(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		String s = r.param("sign", "");
		if (!s.equals("1") && !s.equals("0")) {
			return err(1, "参数错误");
		}
		r.user.remindsign = s.equals("1");
		return obj("ret", 0, "mes", r.user.remindsign ? "签到提醒已开启" : "签到提醒已关闭");
	}

	/** pricegod / quiet: "0" switched on, "1" off (the profile's god and quiet); clientid the push target. */
	private Object pushSettings(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String god = r.param("pricegod", ""), quiet = r.param("quiet", "");
		if (!god.matches("[01]") || !quiet.matches("[01]")) {
			return err(1, "参数错误");
		}
		u.god = god.equals("0");
		u.quiet = quiet.equals("0");
		if (!r.param("clientid", "").isEmpty()) {
			u.clientId = r.param("clientid", "");
		}
		return obj("ret", 0, "mes", "设置成功", "data", obj("pricegod", u.god, "quiet", u.quiet));
	}

	/** The nickname rule of the app's InputValidator, and unique among the users. */
	private Object setName(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String name = r.param("name", "").trim();
		if (!name.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_-]{2,16}$")) {
			return err(1, "昵称为2-16位中文、字母、数字、_或-");
		}
		for (User o : store.seed.users) {
			if (o != u && name.equals(o.name)) {
				return err(1, "该昵称已被使用");
			}
		}
		u.name = name;
		return obj("ret", 0, "mes", "修改成功");
	}

	/** oldpwd / newpwd AES hex keyed with the sign salt (as the login's pwd); sets the login password. */
	private Object modifyPassword(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		if (u.password == null || u.password.isEmpty()) {
			return err(1, "你还没有设置密码，请先绑定手机号");
		}
		String old = decrypt(r.param("oldpwd", "")), neu = decrypt(r.param("newpwd", ""));
		if (old == null || neu == null) {
			return err(1, "密码格式不正确");
		}
		if (!u.password.equals(old)) {
			return err(1, "原密码错误");
		}
		if (neu.length() < 6 || neu.length() > 12) {
			return err(1, "密码长度为6-12位");
		}
		if (neu.equals(old)) {
			return err(1, "新密码不能与原密码相同");
		}
		u.password = neu;
		return obj("ret", 0, "mes", "密码修改成功");
	}

	private static String decrypt(String hex) {
		if (hex.isEmpty()) {
			return null;
		}
		try {
			String s = AesHelper.decrypt(hex, SignSalt.getSalt(null));
			return s == null ? null : s.trim();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Stores the feedback text con of the user (or device). */
	private Object feedback(Req r) {
		String con = r.param("con", "").trim();
		if (con.isEmpty()) {
			return err(1, "请输入反馈内容");
		}
		if (con.length() > 500) {
			return err(1, "反馈内容不能超过500字");
		}
		feedbacks.add(obj("who", r.who(), "con", con, "at", store.now()));
		return obj("ret", 0, "mes", "感谢你的反馈", "data", obj("count", feedbacks.size()));
	}

	// ---- message centre ----

	/** The user's messages newest first, page (1-based) of pageSize; the ones handed out turn read. */
	private Object messages(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		List<Store.Message> mine = new ArrayList<>();
		for (Store.Message m : store.seed.messages) {
			if (u.auth.equals(m.to) && store.at(m.offset) <= store.now()) {
				mine.add(m);
			}
		}
		mine.sort((a, b) -> a.offset != b.offset ? Long.compare(b.offset, a.offset) : b.id - a.id);
		int size = store.seed.settings.pageSize, page = Math.max(1, r.intParam("page", 1));
		int total = (mine.size() + size - 1) / size;
		if (page > 1 && page > total) {
			return obj("ret", 1, "mes", "没有更多消息了", "page", page, "pagesize", size, "totalpage", total);
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.Message m : mine.subList((page - 1) * size, Math.min(mine.size(), page * size))) {
			rows.add(obj("title", m.title, "content", m.content, "time", store.age(store.at(m.offset), "MM-dd HH:mm")));
			m.read = true;
		}
		return obj("ret", 0, "mes", "", "page", page, "pagesize", size, "totalpage", total, "data", rows);
	}

	// ---- collection ----

	/** The shared collection array ({auth, type, id, title, img, time}), created empty when missing. */
	private JsonArray collectionArray() {
		JsonElement e = store.raw.get("state_collections");
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			store.raw.add("state_collections", e);
		}
		return e.getAsJsonArray();
	}

	/**
	 * The user's collection as PickModel rows (channel: the entry's type, 0 opens the detail, 1 the
	 * news detail), oldest entry cursor 1, paged by cursor and way like the other lists.
	 */
	private Object collections(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : collectionArray()) {
			if (e.isJsonObject() && u.auth.equals(str(e.getAsJsonObject(), "auth"))) {
				mine.add(e.getAsJsonObject());
			}
		}
		// stable: entries without a time keep their array order
		List<JsonObject> byTime = new ArrayList<>(mine);
		byTime.sort((a, b) -> Long.compare(entryTime(a, 0), entryTime(b, 0)));
		List<Integer> ranks = new ArrayList<>();
		for (int i = 1; i <= byTime.size(); i++) {
			ranks.add(i);
		}
		String way = r.param("way", "back");
		MainApi.Paged<Integer> p = MainApi.page(ranks, i -> i, r.intParam("id", 0), way, store.seed.settings.pageSize);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int rank : p.items) {
			JsonObject c = byTime.get(rank - 1);
			String id = str(c, "id");
			int type = (int) num(c, "type", 0);
			long at = entryTime(c, -1);
			Map<String, Object> row = obj("id", id, "pic", server.abs(str(c, "img")), "title", str(c, "title"),
					"time", at < 0 ? "" : store.age(at, "MM-dd HH:mm"), "channel", type, "type", 0);
			Pick k = type == 0 ? pick(id) : null;
			if (k != null) {
				row.put("title1", k.title1);
				row.put("mall", k.mall);
				row.put("read", k.read + store.stat("detail", "click", k.id));
				row.put("review", store.comments("pick:" + k.id).size());
				row.put("expired", k.expired);
				row.put("url", server.abs(k.url));
				if (row.get("pic") == null || ((String) row.get("pic")).isEmpty()) {
					row.put("pic", server.abs(k.pic));
				}
			}
			rows.add(row);
		}
		return obj("ret", 0, "mes", "", "total", mine.size(), "way", way, "back", p.back, "forward", p.forward, "data", rows);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static long num(JsonObject o, String key, long def) {
		try {
			return Long.parseLong(str(o, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** An entry's time as epoch seconds: milliseconds, seconds or a store offset; def when none. */
	private long entryTime(JsonObject c, long def) {
		long t = num(c, "time", Long.MIN_VALUE);
		if (t == Long.MIN_VALUE) {
			return def;
		}
		return t > 100000000000L ? t / 1000 : t > 1000000000L ? t : store.at(t);
	}

	private Pick pick(String id) {
		for (Pick k : store.seed.picks) {
			if (k.id.equals(id)) {
				return k;
			}
		}
		return null;
	}

	// ---- publish (product links) ----

	/** The user's submitted links (PublishModel), newest first, paged by id and way. */
	private Object myPublishes(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		List<Publish> mine = new ArrayList<>();
		for (Publish p : publishes) {
			if (u.auth.equals(p.user)) {
				mine.add(p);
			}
		}
		String way = r.param("way", "back");
		MainApi.Paged<Publish> pg = MainApi.page(mine, p -> p.id, r.intParam("id", 0), way, store.seed.settings.pageSize);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Publish p : pg.items) {
			rows.add(obj("title", p.title.isEmpty() ? link(p.url) : p.title, "img", server.abs(p.img), "price",
					p.price, "time", store.age(store.at(p.offset), "MM-dd HH:mm"), "state", p.state));
		}
		return obj("ret", 0, "mes", "", "total", mine.size(), "way", way, "back", pg.back, "forward", pg.forward, "data", rows);
	}

	/** The text from its first "http" on (as PublishActivity strips a pasted link). */
	private static String stripLink(String s) {
		s = s.trim();
		int i = s.indexOf("http");
		return i > 0 ? s.substring(i) : s;
	}

	/** A seed-relative address as the absolute link a user would paste. */
	private String link(String url) {
		return server.abs(url);
	}

	/**
	 * Reads a pasted product link: a link someone else already published answers ret 100 with that
	 * publish (retitle, retitles, retime, renick, reimg) unless ischeaper; the user's own published
	 * link ret 300; else ret 0 with the product (a seed deal, pick or 9.9 item with that address
	 * fills title, price and img) and the link is stored as the user's draft (GET_BROKE shows it).
	 */
	private Object productData(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String url = stripLink(r.param("url", ""));
		if (!url.startsWith("http") || url.length() < 12) {
			return err(300, "没有获取相关信息，请检查链接~");
		}
		boolean cheaper = r.param("ischeaper", "false").equals("true");
		Publish draft = null;
		for (Publish p : publishes) {
			if (!link(p.url).equals(url) || p.state.equals("未通过")) {
				continue;
			}
			if (u.auth.equals(p.user)) {
				if (!p.state.equals("待完善")) {
					return err(300, "你已经爆料过这个商品啦");
				}
				draft = p;
			} else if (!cheaper && !p.state.equals("待完善")) {
				User by = store.user(p.user);
				Map<String, Object> data = product(url, null, null);
				data.putAll(obj("retitle", p.title, "retitles", "¥" + p.price, "retime", store.age(store.at(p.offset), "MM-dd HH:mm"),
						"renick", by == null ? "喵友" : by.name, "reimg", server.abs(p.img)));
				return obj("ret", 100, "mes", "这个商品已经有人爆料过了", "data", data);
			}
		}
		if (draft == null) {
			draft = new Publish();
			draft.id = nextPublishId();
			draft.user = u.auth;
			draft.url = url;
			draft.state = "待完善";
			publishes.add(draft);
		}
		draft.offset = store.now() - store.t0;
		draft.cheaper = cheaper;
		Map<String, Object> data = product(url, draft, u);
		draft.title = (String) data.get("title");
		draft.price = (String) data.get("price");
		draft.img = (String) data.get("img");
		return obj("ret", 0, "mes", "", "data", data);
	}

	/** ProductModel for a link: the seed item with that address, else empty title/price to fill in; showtrial while u has speed reviews left today. */
	private Map<String, Object> product(String url, Publish draft, User u) {
		String title = "", price = "", img = "img/product_" + Integer.toHexString(url.hashCode()) + ".png";
		for (Deal d : store.seed.deals) {
			if (link(d.url).equals(url)) {
				title = d.title;
				price = d.price == null ? "" : d.price;
				img = d.img;
			}
		}
		for (Store.Shop99 s : store.seed.shops99) {
			if (link(s.url).equals(url)) {
				title = s.title;
				price = s.price;
				img = s.img;
			}
		}
		for (Pick k : store.seed.picks) {
			if (link(k.url).equals(url)) {
				title = k.title;
				img = k.pic;
			}
		}
		return obj("id", draft == null ? "" : String.valueOf(draft.id), "cpsurl", url, "title", title,
				"price", price, "img", server.abs(img), "showtrial", u != null && trialsToday(u) < trialsPerDay());
	}

	private int nextPublishId() {
		int max = 0;
		for (Publish p : publishes) {
			max = Math.max(max, p.id);
		}
		return max + 1;
	}

	/** Speed reviews the user has used today. */
	private int trialsToday(User u) {
		int n = 0;
		for (Publish p : publishes) {
			if (u.auth.equals(p.user) && p.trial && dayOf(store.at(p.offset)) == store.today()) {
				n++;
			}
		}
		return n;
	}

	private int trialsPerDay() {
		JsonElement e = store.raw.get("account_publish_settings");
		return e != null && e.isJsonObject() ? (int) num(e.getAsJsonObject(), "trialsPerDay", 2) : 2;
	}

	private int dayOf(long epochSeconds) {
		return (int) (java.time.Instant.ofEpochSecond(epochSeconds).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
				.toEpochDay() - store.day0.toEpochDay());
	}

	/**
	 * Submits the draft of voteurl with the filled-in title, content (15+ chars), price, img and
	 * category (typeid); trial asks for a speed review (trialsPerDay a day). data: the publish id.
	 */
	private Object putProduct(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String url = stripLink(r.param("voteurl", ""));
		Publish draft = null;
		for (Publish p : publishes) {
			if (u.auth.equals(p.user) && p.state.equals("待完善") && link(p.url).equals(url)) {
				draft = p;
			}
		}
		if (draft == null) {
			return err(1, "请先提交商品链接");
		}
		String title = r.param("title", "").trim(), content = r.param("content", "").trim();
		if (title.isEmpty()) {
			return err(1, "给爆料取个标题吧~");
		}
		if (content.length() < 15) {
			return err(1, "写点理由让喵友更了解爆料商品");
		}
		int typeId = r.intParam("typeid", -1);
		boolean typeOk = false;
		JsonElement types = store.raw.get("account_product_types");
		if (types != null && types.isJsonArray()) {
			for (JsonElement t : types.getAsJsonArray()) {
				typeOk |= num(t.getAsJsonObject(), "typeid", -2) == typeId;
			}
		}
		if (!typeOk) {
			return err(1, "选个分类吧~");
		}
		boolean trial = r.param("trial", "false").equals("true");
		if (trial && trialsToday(u) >= trialsPerDay()) {
			return err(1, "今天的速审次数已用完");
		}
		draft.title = title;
		draft.content = content;
		draft.typeid = typeId;
		draft.price = r.param("price", draft.price).trim();
		draft.img = r.param("img", draft.img);
		draft.trial = trial;
		draft.state = trial ? "速审中" : "审核中";
		draft.offset = store.now() - store.t0;
		return obj("ret", 0, "mes", trial ? "提交成功，将优先为你审核" : "提交成功，审核通过后会通知你",
				"data", String.valueOf(draft.id));
	}

	// ---- buy list ----

	private List<BuyItem> buyItems(User u) {
		List<BuyItem> mine = new ArrayList<>();
		for (BuyItem b : store.seed.buylist) {
			if (u.auth.equals(b.user)) {
				mine.add(b);
			}
		}
		mine.sort((a, b) -> b.id - a.id);
		return mine;
	}

	/** The best current deal for a want-buy title (its title contains the keyword), else null. */
	private Deal dealFor(String key) {
		Deal best = null;
		for (Deal d : store.seed.deals) {
			if (matches(d.title, key) && d.price != null && store.active(d.startOffset, d.endOffset)
					&& (best == null || price(d.price) < price(best.price))) {
				best = d;
			}
		}
		return best;
	}

	private static boolean matches(String title, String key) {
		return title != null && !key.isEmpty() && (title.contains(key) || key.contains(title.split(" ")[0]));
	}

	private static double price(String p) {
		try {
			return Double.parseDouble(p);
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}

	/** The user's want-buy list, newest first; page (0-based) from the path want_buy/PAGE. */
	private Object buyList(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String tail = r.path.substring(r.path.lastIndexOf('/') + 1);
		int page = tail.matches("\\d+") ? Integer.parseInt(tail) : 0;
		List<BuyItem> mine = buyItems(u);
		int size = store.seed.settings.pageSize, total = (mine.size() + size - 1) / size;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (BuyItem b : mine.subList(Math.min(mine.size(), page * size), Math.min(mine.size(), (page + 1) * size))) {
			Deal d = dealFor(b.title);
			Pick k = null;
			for (Pick o : store.seed.picks) {
				k = k == null && matches(o.title, b.title) && !o.expired ? o : k;
			}
			Long at = buyTimes.get(b.id);
			String img = d != null ? d.img : k != null ? k.pic : "img/buy_" + b.id + ".png";
			rows.add(obj("id", b.id, "title", b.title, "img", server.abs(img),
					"price", d != null ? "¥" + d.price : "暂无好价", "time", at == null ? "" : store.age(store.at(at), "MM-dd HH:mm")));
		}
		return obj("ret", 0, "mes", "", "page", page, "pagesize", size, "totalpage", total, "data", rows);
	}

	/** Deletes the user's want-buy items of id ("5,9"). */
	private Object deleteBuyItems(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		Set<Integer> ids = new HashSet<>();
		for (String s : r.param("id", "").split(",")) {
			if (s.trim().matches("\\d+")) {
				ids.add(Integer.parseInt(s.trim()));
			}
		}
		if (ids.isEmpty()) {
			return err(1, "请选择要删除的订阅");
		}
		int n = 0;
		for (java.util.Iterator<BuyItem> i = store.seed.buylist.iterator(); i.hasNext(); ) {
			BuyItem b = i.next();
			if (u.auth.equals(b.user) && ids.contains(b.id)) {
				i.remove();
				buyTimes.remove(b.id);
				n++;
			}
		}
		if (n == 0) {
			return err(1, "订阅不存在");
		}
		return obj("ret", 0, "mes", "已删除" + n + "项", "data", obj("count", n));
	}

	/** The answer (state) to the assistant's question on goods id. */
	private Object buyFeed(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		int id = r.intParam("id", 0);
		String state = r.param("state", "");
		if (id <= 0 || state.isEmpty()) {
			return err(1, "参数错误");
		}
		buyFeeds.put(r.user.auth + "|" + id, state);
		return ok(obj("id", id, "state", state));
	}

	// ---- assistant (siri) ----

	/**
	 * "I want to buy key": adds key to the user's want-buy list (unless there) and answers the
	 * assistant rows (MySiriItem): a text, and a card (type 3, title2 the price) for each current
	 * deal or pick on key (up to 3). The user's line and the answers go to the dialog history.
	 */
	private Object wantBuy(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String key = r.param("key", "").trim();
		if (key.isEmpty()) {
			return err(1, "请输入有效字符");
		}
		if (key.length() > 30) {
			return err(1, "说得简短一点吧");
		}
		long now = store.now() - store.t0;
		addRow(u, 1, now, "我想买" + key);
		boolean had = false;
		for (BuyItem b : store.seed.buylist) {
			had |= u.auth.equals(b.user) && key.equals(b.title);
		}
		List<Row> cards = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if (cards.size() < 3 && matches(d.title, key) && store.active(d.startOffset, d.endOffset)) {
				cards.add(card(key, d.title, d.price == null ? "" : "¥" + d.price, d.img, "惠喵精选", d.url));
			}
		}
		for (Pick k : store.seed.picks) {
			if (cards.size() < 3 && matches(k.title, key) && !k.expired) {
				cards.add(card(key, k.title, k.mall, k.pic, k.mall, k.url));
			}
		}
		List<Row> answers = new ArrayList<>();
		if (had) {
			answers.add(addRow(u, 2, now, "「" + key + "」已经在你的订阅里啦，有好价会第一时间通知你"));
		} else {
			BuyItem b = new BuyItem();
			for (BuyItem o : store.seed.buylist) {
				b.id = Math.max(b.id, o.id);
			}
			b.id++;
			b.user = u.auth;
			b.title = key;
			store.seed.buylist.add(b);
			buyTimes.put(b.id, now);
			answers.add(addRow(u, 2, now, !cards.isEmpty() ? "已帮你订阅「" + key + "」，先看看这些好价："
					: "暂时没有「" + key + "」的好价，已帮你订阅，有好价第一时间通知你"));
		}
		List<Map<String, Object>> data = new ArrayList<>();
		for (Row c : cards) {
			Row row = addRow(u, 3, now, c.title);
			row.head = c.head;
			row.title2 = c.title2;
			row.img = c.img;
			row.mall = c.mall;
			row.url = c.url;
			answers.add(row);
		}
		for (Row a : answers) {
			data.add(rowJson(a));
		}
		return obj("ret", 0, "mes", "", "data", data);
	}

	/** A content card (type 3; title2 the price or mall) for key. */
	private static Row card(String key, String title, String title2, String img, String mall, String url) {
		Row c = new Row();
		c.type = 3;
		c.title = title;
		c.head = "为你找到「" + key + "」的好价";
		c.title2 = title2;
		c.img = img;
		c.mall = mall;
		c.url = url;
		return c;
	}

	private Row addRow(User u, int type, long offset, String title) {
		Row row = new Row();
		row.id = dialog.size() + 1;
		row.user = u.auth;
		row.type = type;
		row.offset = offset;
		row.title = title;
		dialog.add(row);
		return row;
	}

	/**
	 * The user's chat with the assistant, newest first, paged by id and way; an empty chat starts
	 * with the assistant's greeting. An empty later page is ret 400.
	 */
	private Object dialogHistory(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		List<Row> mine = new ArrayList<>();
		for (Row row : dialog) {
			if (u.auth.equals(row.user)) {
				mine.add(row);
			}
		}
		if (mine.isEmpty()) {
			mine.add(addRow(u, 2, store.now() - store.t0, "告诉我你想买什么，有好价我会第一时间通知你"));
		}
		String way = r.param("way", "back");
		int cursor = r.intParam("id", 0);
		MainApi.Paged<Row> p = MainApi.page(mine, row -> row.id, cursor, way, store.seed.settings.pageSize);
		if (p.items.isEmpty() && cursor != 0) {
			return obj("ret", 400, "mes", "没有更多了", "back", p.back, "forward", p.forward, "data", new ArrayList<>());
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Row row : p.items) {
			rows.add(rowJson(row));
		}
		return obj("ret", 0, "mes", "", "way", way, "back", p.back, "forward", p.forward, "data", rows);
	}

	/** MySiriItem: date in seconds. */
	private Map<String, Object> rowJson(Row row) {
		return obj("type", row.type, "date", store.at(row.offset), "title", row.title, "head", row.head,
				"img", server.abs(row.img), "title2", row.title2, "mall", row.mall, "url", server.abs(row.url));
	}

	// ---- sign-in ----

	private int cfg(String key, int def) {
		return (int) num(sign, key, def);
	}

	/** Points for a sign-in that makes a run of streak days. */
	private int signPoints(int streak) {
		return Math.min(cfg("maxPoints", 15), cfg("basePoints", 5) + cfg("stepPoints", 2) * (streak - 1));
	}

	/** Signs today in: points by the run, gold for every 7th day in a row. Null when already signed. */
	private int[] signToday(User u) {
		if (u.signDays.contains(store.today())) {
			return null;
		}
		u.signDays.add(store.today());
		int streak = store.signStreak(u), points = signPoints(streak), gold = streak % 7 == 0 ? cfg("weekGold", 10) : 0;
		u.jifen += points;
		u.lzb += gold;
		return new int[]{streak, points, gold};
	}

	/**
	 * The sign page (SignPageModel); opening it signs today in (signmess says so). signlog: the
	 * days of this month signed, libao: the day of this month the run reaches 7 (gift), if any.
	 */
	private Object signPage(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		int[] signed = signToday(u);
		LocalDate now = LocalDate.now();
		Set<Integer> days = new TreeSet<>();
		for (int d : u.signDays) {
			LocalDate date = store.day0.plusDays(d);
			if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth()) {
				days.add(date.getDayOfMonth());
			}
		}
		StringBuilder log = new StringBuilder();
		for (int d : days) {
			log.append(log.length() == 0 ? "" : ",").append(d);
		}
		int streak = store.signStreak(u);
		// today is signed here: the run reaches its next multiple of 7 this many days on
		LocalDate gift = now.plusDays(7 - streak % 7);
		String mess = "";
		if (signed != null) {
			mess = "签到成功，积分+" + signed[1] + (signed[2] > 0 ? "，金币+" + signed[2] : "");
		}
		String desc = "已连续签到" + streak + "天，明天签到可得" + signPoints(streak + 1) + "积分，连续7天额外得"
				+ cfg("weekGold", 10) + "金币";
		Map<String, Object> data = obj("jinbi", u.lzb, "jifen", u.jifen, "desc", desc,
				"libao", gift.getMonth() == now.getMonth() ? String.valueOf(gift.getDayOfMonth()) : "",
				"picurl", server.abs(str(sign, "picurl")), "pic", server.abs(str(sign, "pic")), "targeturl", "",
				"signmess", mess, "signdays", streak, "signlog", log.toString(), "retroactive", store.missedDays(u));
		return obj("ret", 0, "mes", "", "data", data);
	}

	/** Signs today in (SignModel: signnum the run, signday the days signed, gold the coins got; the points in mes). */
	private Object signIn(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		int[] signed = signToday(u);
		int streak = store.signStreak(u);
		if (signed == null) {
			return obj("ret", 1, "mes", "今天已经签到过了", "data", obj("signnum", streak, "signday", u.signDays.size(), "gold", 0));
		}
		return obj("ret", 0, "mes", "签到成功，积分+" + signed[1] + (signed[2] > 0 ? "，金币+" + signed[2] : ""), "data",
				obj("signnum", streak, "signday", u.signDays.size(), "gold", signed[2]));
	}

	/** The latest unsigned day of the last seven (offset), or null. */
	private Integer missedDay(User u) {
		for (int i = 1; i <= 7; i++) {
			if (!u.signDays.contains(store.today() - i)) {
				return store.today() - i;
			}
		}
		return null;
	}

	private String dateOf(int offset) {
		return store.day0.plusDays(offset).toString();
	}

	/** Offers the latest missed day of the last seven for retroCost points (RetroactiveModel; data always set). */
	private Object retroactive(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		Integer day = missedDay(u);
		int cost = cfg("retroCost", 20), left = store.missedDays(u);
		if (day == null) {
			return obj("ret", 1, "mes", "最近7天没有漏签，不需要补签哦", "data", retroData("", u, ""));
		}
		String date = dateOf(day), md = date.substring(5);
		if (u.jifen < cost) {
			return obj("ret", 1, "mes", "补签需要" + cost + "积分，你的积分不足", "data", retroData(date, u, ""));
		}
		String mes = "补签" + md + "需要消耗" + cost + "积分（当前" + u.jifen + "积分），还可补签" + left + "天，确定补签吗？";
		return obj("ret", 0, "mes", mes, "data", retroData(date, u, mes));
	}

	private Map<String, Object> retroData(String date, User u, String mes) {
		return obj("date", date, "days", String.valueOf(store.signStreak(u)), "mes", mes, "retroactive", store.missedDays(u));
	}

	/** Signs the missed day date (yyyy-MM-dd, one of the last seven) for retroCost points. */
	private Object retroactiveAction(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String date = r.param("date", "");
		int day;
		try {
			day = (int) (LocalDate.parse(date).toEpochDay() - store.day0.toEpochDay());
		} catch (DateTimeParseException e) {
			return obj("ret", 1, "mes", "日期格式不正确", "data", retroData(date, u, ""));
		}
		if (day < store.today() - 7 || day > store.today() - 1) {
			return obj("ret", 1, "mes", "只能补签最近7天", "data", retroData(date, u, ""));
		}
		if (u.signDays.contains(day)) {
			return obj("ret", 1, "mes", "这一天已经签到过了", "data", retroData(date, u, ""));
		}
		int cost = cfg("retroCost", 20);
		if (u.jifen < cost) {
			return obj("ret", 1, "mes", "补签需要" + cost + "积分，你的积分不足", "data", retroData(date, u, ""));
		}
		u.jifen -= cost;
		u.signDays.add(day);
		String mes = "补签成功，消耗" + cost + "积分，已连续签到" + store.signStreak(u) + "天";
		return obj("ret", 0, "mes", mes, "data", retroData(date, u, mes));
	}

	// ---- helpers ----


	/** A submitted product link (account_publish); state 待完善 until PublishInfoActivity submits it. */
	static class Publish {
		int id, typeid;
		String user, url, title = "", price = "", img = "", content = "", state = "";
		long offset;
		boolean trial, cheaper;
	}

	/** One line of the assistant chat (account_dialog): type 1 the user's, 2 an answer, 3 a card. */
	static class Row {
		transient int id;
		String user, title, head, img, title2, mall, url;
		int type;
		long offset;

	}
}
