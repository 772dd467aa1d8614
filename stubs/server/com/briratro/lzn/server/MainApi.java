package com.briratro.lzn.server;

import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.server.BackendServer.Answer;
import com.briratro.lzn.server.BackendServer.Req;
import com.briratro.lzn.server.Store.Banner;
import com.briratro.lzn.server.Store.Deal;
import com.briratro.lzn.server.Store.Pick;
import com.briratro.lzn.server.Store.Shop99;
import com.briratro.lzn.server.Store.User;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.briratro.lzn.server.BackendServer.err;
import static com.briratro.lzn.server.BackendServer.obj;

/**
 * The paths the start screen and the main screen call (StartActivity, MainActivity, HomeFragment,
 * IndexFragment, HomePagerFragment, RecommendFragment, JkjPagerFragment, PopularCouponFragmentNew),
 * the login (LoginActivity, a POST to GET_PROFILE), the phone binding (BindTelActivity,
 * ModifyTelActivity) and the statistics/drop paths. Answers carry the field names of the models the callers parse:
 * BaseModel {ret, mes, data}, BaseListModel {ret, mes, data[]}, BaseModel2 {ret, mes, data,
 * dataver}, BaseModelWithData2 {ret, data, data2}, HomeModel, JkjModel, RecommendModel.
 */
class MainApi {
	private static final String GET = "GET", POST = "POST";

	private final BackendServer server;
	private final Store store;
	private final Random random = new Random();

	MainApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	void register() {
		server.register(UrlConfig.GET_START_PAGE, POST, this::startPage);
		server.register(UrlConfig.GET_PROFILE, GET + "," + POST, this::profile); // POST: the login
		server.register(UrlConfig.GET_HOME_CAMPAIGN, GET, this::homeCampaign);
		server.register(UrlConfig.GET_QINGDAN_REDDOT, POST, this::listRedDot);
		server.register(UrlConfig.POST_RESOURCES, POST, this::barResources);
		server.register(UrlConfig.PUSH_CLIENT_ID, POST, this::pushClientId);
		server.register(UrlConfig.CAMPAIGN, POST, this::campaigns);
		server.register(UrlConfig.GET_MESSAGE_COUNT, GET, this::messageCount);
		server.register(UrlConfig.SEND_OLDTEL_CODE, POST, r -> sendTelCode(r, "old"));
		server.register(UrlConfig.CHECK_OLDTEL_CODE, POST, this::checkOldTel);
		server.register(UrlConfig.SEND_NEW_TEL_CODE, POST, r -> sendTelCode(r, "new"));
		server.register(UrlConfig.CHECK_NEW_TEL_CODE, POST, this::checkNewTel);
		server.register(UrlConfig.GET_TOUTIAO, GET, this::headlines);
		server.register(UrlConfig.POST_HOME_HTML, POST, r -> html(r, "home"));
		server.register(UrlConfig.POST_RECOMMEND_HTML, POST, r -> html(r, "recommend"));
		server.register(UrlConfig.POST_99_HTML, POST, r -> html(r, "99"));
		server.register(UrlConfig.POST_ZHUANTI_BANNER, POST, this::banners);
		server.register(UrlConfig.POST_GETCONTENT, POST, this::content);
		server.register(UrlConfig.GET_POPULAR_MIAOQUAN_NEW, POST, this::popularCoupons);
		server.register(UrlConfig.POST_SET_USER_REMIND, POST, this::setRemind);
		server.register(UrlConfig.GET_PICK, POST, this::picks);
		server.register(UrlConfig.POST_GETMIAOXIAOWU, POST, this::shops99);
		server.register(UrlConfig.Statistics.POST_ACTION, POST, this::itemStat);
		server.register(UrlConfig.Statistics.POST_STAT, POST, this::itemStat);
		server.register(UrlConfig.DropUrls.STAT, POST, this::itemStat);
		server.register(UrlConfig.DropUrls.ITEM_STAT, POST, this::itemStat);
		server.register(UrlConfig.DropUrls.url, POST, this::sessionEvent);
		server.register(UrlConfig.DropUrls.ACTION, POST, this::sessionEvent);
	}

	/** HTTP 401: what the app's error listeners take for an invalid login. */
	static Answer notLoggedIn() {
		return new Answer(401, err(401, "请先登录"));
	}

	static Map<String, Object> ok(Object data) {
		return obj("ret", 0, "mes", "", "data", data);
	}

	private static String spe(Req r) {
		String spe = r.param("spe", "i");
		return spe.equals("s") || spe.equals("l") ? spe : "i";
	}

	// ---- start screen ----

	/** Start image for the screen bucket (spe) and device kind (machine); data2 the patch for the app version. */
	private Object startPage(Req r) {
		String spe = spe(r), machine = r.param("machine", "0");
		Store.StartPage best = null;
		int bestScore = -1;
		for (Store.StartPage p : store.seed.startPages) {
			boolean m = p.machine.equals(machine), s = p.spe.equals(spe);
			if ((m || p.machine.equals("*")) && (s || p.spe.equals("*"))) {
				int score = (m ? 2 : 0) + (s ? 1 : 0);
				if (score > bestScore) {
					best = p;
					bestScore = score;
				}
			}
		}
		Object patch = null;
		for (Store.Patch p : store.seed.patches) {
			if (p.forVersion == r.version()) {
				patch = obj("cleared", p.cleared, "url", server.abs(p.url), "version", p.version);
			}
		}
		if (best == null) {
			return obj("ret", 1, "mes", "暂无启动图", "data2", patch);
		}
		return obj("ret", 0, "mes", "", "data", obj("img", server.abs(best.img), "version", best.version), "data2", patch);
	}

	// ---- main activity ----

	/** With phone and pwd (AES hex, keyed with the sign salt): the login; else the asker's profile. */
	private Object profile(Req r) {
		String phone = r.param("phone", ""), pwd = r.param("pwd", "");
		if (!phone.isEmpty() && !pwd.isEmpty()) {
			return login(phone, pwd);
		}
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		int unread = 0;
		for (Store.Message m : store.seed.messages) {
			if (u.auth.equals(m.to) && !m.read) {
				unread++;
			}
		}
		return ok(obj("adurl", server.abs(u.adurl), "adimg", server.abs(u.adimg), "name", u.name, "city", u.city,
				"address", u.address, "pic", server.abs(u.pic), "phone", u.phone,
				"sign", String.valueOf(store.signStreak(u)), "unreadNum", unread,
				"isshare", u.shareDays.contains(store.today()), "jifen", u.jifen, "grade", store.grade(u),
				"retroactive", store.missedDays(u), "lzb", u.lzb, "remindsign", u.remindsign, "god", u.god,
				"ispack", u.ispack, "quiet", u.quiet, "ispwd", u.password != null && !u.password.isEmpty(),
				"platform", u.platform));
	}

	/** LoginActivity.LoginModel; token in plain text (the app encrypts it for its prefs). */
	private Object login(String phone, String pwd) {
		User u = store.userByPhone(phone);
		if (u == null) {
			return err(1, "该手机号未注册");
		}
		String plain = AesHelper.decrypt(pwd, SignSalt.getSalt(null));
		if (u.password == null || u.password.isEmpty() || !u.password.equals(plain)) {
			return err(1, "手机号或密码错误");
		}
		return ok(obj("auth", u.auth, "token", u.token, "name", u.name, "pic", server.abs(u.pic), "phone", u.phone,
				"address", u.address, "ispwd", true));
	}

	// ---- phone binding (stand-in SMS: the code comes back in mes) ----

	/**
	 * Sends a 6-digit code to phone: "old" must be the user's number, "new" one no user has, and
	 * for a user who has a number only with the codes ticket of the old number's check.
	 */
	private Object sendTelCode(Req r, String kind) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String phone = r.param("phone", "");
		if (!phone.matches("1\\d{10}")) {
			return err(1, "手机号格式不正确");
		}
		if (kind.equals("old") && !phone.equals(u.phone)) {
			return err(1, "与原手机号不一致");
		}
		if (kind.equals("new")) {
			Object bad = newTelError(r, u, phone);
			if (bad != null) {
				return bad;
			}
		}
		String code = String.format("%06d", random.nextInt(1000000));
		store.telCodes.put(kind + "|" + u.auth + "|" + phone, code);
		return obj("ret", 0, "mes", "验证码已发送：" + code);
	}

	private Object newTelError(Req r, User u, String phone) {
		if (u.phone != null && !u.phone.isEmpty() && !r.param("codes", "").equals(store.telTickets.get(u.auth))) {
			return err(1, "请先验证原手机号");
		}
		return store.userByPhone(phone) != null ? err(1, "该手机号已被绑定") : null;
	}

	/** True (and the code used up) when code is the last one sent to phone for the user. */
	private boolean takeCode(Req r, String kind) {
		String key = kind + "|" + r.user.auth + "|" + r.param("phone", "");
		String code = store.telCodes.get(key);
		if (code == null || !code.equals(r.param("code", ""))) {
			return false;
		}
		store.telCodes.remove(key);
		return true;
	}

	/** The old number checks out: data.codes is the ticket for the new number's requests. */
	private Object checkOldTel(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		if (!takeCode(r, "old")) {
			return err(1, "验证码错误");
		}
		String codes = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		store.telTickets.put(r.user.auth, codes);
		return ok(obj("codes", codes));
	}

	/** Binds the checked number to the user; with pwd (encrypted like the login's) sets the password too. */
	private Object checkNewTel(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String phone = r.param("phone", "");
		Object bad = newTelError(r, u, phone);
		if (bad != null) {
			return bad;
		}
		String pwd = null;
		if (!r.param("pwd", "").isEmpty()) {
			pwd = AesHelper.decrypt(r.param("pwd", ""), SignSalt.getSalt(null));
			if (pwd == null || pwd.length() < 6 || pwd.length() > 12) {
				return err(1, "密码格式不正确");
			}
		}
		if (!takeCode(r, "new")) {
			return err(1, "验证码错误");
		}
		u.phone = phone;
		if (pwd != null) {
			u.password = pwd;
		}
		store.telTickets.remove(u.auth);
		return obj("ret", 0, "mes", "绑定成功");
	}

	/**
	 * data: the running home campaign, handed to each device timesPerDevice times, and not while an
	 * update is offered (the app would not show it then); dataver: the update when the app's
	 * version header is below the latest version.
	 */
	private Object homeCampaign(Req r) {
		boolean update = r.version() < store.seed.settings.latestVersion;
		Map<String, Object> dataver = server.updateOffer(r.version());
		Map<String, Object> data = obj("url", "", "img", "");
		Store.HomeCampaign c = store.seed.homeCampaign;
		if (c != null && !update && store.active(c.startOffset, c.endOffset)) {
			String device = r.header("imei").isEmpty() ? String.valueOf(r.who()) : r.header("imei");
			String key = device + "|" + c.id;
			Integer shown = store.campaignShown.get(key);
			if (c.timesPerDevice <= 0 || shown == null || shown < c.timesPerDevice) {
				Store.bump(store.campaignShown, key, 1);
				data = obj("url", server.abs(c.url), "img", server.abs(c.img));
			}
		}
		return obj("ret", 0, "mes", "", "data", data, "dataver", dataver);
	}

	/**
	 * data: how many published lists (qingdan) the asker (user, else push client id, else device)
	 * has not seen, as text; cid (a list opened from a push) marks the lists up to it seen.
	 */
	private Object listRedDot(Req r) {
		String clientId = r.param("clientid", "");
		String who = r.user != null ? r.who() : !clientId.isEmpty() ? "c:" + clientId : r.who();
		if (who == null) {
			return err(1, "缺少设备标识");
		}
		Integer seen = store.listsSeen.get(who);
		int last = seen == null ? 0 : seen;
		int cid = r.intParam("cid", 0);
		for (Store.Qingdan q : store.seed.lists) {
			if (q.id == cid && cid > last) {
				last = cid;
			}
		}
		store.listsSeen.put(who, last);
		int unread = 0;
		for (Store.Qingdan q : store.seed.lists) {
			if (q.id > last && store.at(q.offset) <= store.now()) {
				unread++;
			}
		}
		return ok(String.valueOf(unread));
	}

	/** The main bar icon package for the screen bucket. */
	private Object barResources(Req r) {
		Store.BarRes b = store.seed.barRes;
		if (b == null) {
			return err(1, "暂无资源");
		}
		return ok(obj("target", b.target, "version", b.version,
				"url", server.abs(String.format(b.file, spe(r))), "isshow", b.isshow));
	}

	/** Stores the push client id (id) and device kind (machine) for the user. */
	private Object pushClientId(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		String id = r.param("id", "");
		if (id.isEmpty()) {
			return err(1, "缺少id");
		}
		r.user.clientId = id;
		r.user.machine = r.param("machine", "0");
		return ok(id);
	}

	// ---- home ----

	/** The three home entries running now, images for the screen bucket; missing ones are empty. */
	private Object campaigns(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Banner b : store.seed.campaigns) {
			if (list.size() < 3 && store.active(b.startOffset, b.endOffset)) {
				list.add(obj("imgUrl", server.abs(String.format(b.img, spe(r))), "zhuanTiUrl", server.abs(b.url)));
			}
		}
		while (list.size() < 3) {
			list.add(obj("imgUrl", "", "zhuanTiUrl", ""));
		}
		return ok(list);
	}

	/** Unread pushes and want-buy count of the user; keyword: the most searched hot key. */
	private Object messageCount(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		int pushs = 0, shoplists = 0;
		for (Store.Message m : store.seed.pushes) {
			if (u.auth.equals(m.to) && !m.read) {
				pushs++;
			}
		}
		for (Store.BuyItem b : store.seed.buylist) {
			if (u.auth.equals(b.user)) {
				shoplists++;
			}
		}
		Store.HotKey top = null;
		for (Store.HotKey k : store.seed.hotkeys) {
			if (top == null || k.count > top.count) {
				top = k;
			}
		}
		return ok(obj("shoplists", shoplists, "pushs", pushs, "keyword", top == null ? "" : top.key));
	}

	/** Headlines running now; none gives ret 1 (the app hides the headline bar). */
	private Object headlines(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Store.Headline h : store.seed.headlines) {
			if (store.active(h.startOffset, h.endOffset)) {
				list.add(obj("label", h.label, "title", h.title, "url", server.abs(h.url)));
			}
		}
		if (list.isEmpty()) {
			return err(1, "暂无头条");
		}
		return ok(list);
	}

	/** Banners running now, images for the screen bucket; none gives ret 1 (banner hidden). */
	private Object banners(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Banner b : store.seed.banners) {
			if (store.active(b.startOffset, b.endOffset)) {
				list.add(obj("imgUrl", server.abs(String.format(b.img, spe(r))), "url", server.abs(b.url)));
			}
		}
		if (list.isEmpty()) {
			return err(1, "暂无专题");
		}
		return ok(list);
	}

	/** The header html of a screen, built from the current deals / picks / 9.9 shops. */
	private Object html(Req r, String which) {
		Store.HtmlBlock block = store.seed.html.get(which);
		if (block == null) {
			return err(1, "暂无内容");
		}
		String spe = spe(r);
		Integer height = block.heights.get(spe);
		StringBuilder items = new StringBuilder();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		if (which.equals("home")) {
			List<Deal> coming = new ArrayList<>();
			for (Deal d : store.seed.deals) {
				if (d.startOffset != null && store.at(d.startOffset) > store.now()) {
					coming.add(d);
				}
			}
			coming.sort(Comparator.comparingLong(d -> d.startOffset));
			for (Deal d : coming.subList(0, Math.min(3, coming.size()))) {
				items.append("<li>").append(hm.format(new Date(store.at(d.startOffset) * 1000))).append(" 开抢 ")
						.append(Assets.esc(d.title)).append("</li>");
			}
			if (coming.isEmpty()) {
				items.append("<li>今日抢购已全部开始</li>");
			}
		} else if (which.equals("recommend")) {
			List<Pick> top = new ArrayList<>(store.seed.picks);
			top.sort((a, b) -> pickReads(b) - pickReads(a));
			for (Pick p : top.subList(0, Math.min(3, top.size()))) {
				items.append("<li>").append(Assets.esc(p.title)).append(" · ").append(pickReads(p)).append("人看过</li>");
			}
		} else {
			Shop99 cheapest = null;
			for (Shop99 s : store.seed.shops99) {
				if (cheapest == null || price(s.price) < price(cheapest.price)) {
					cheapest = s;
				}
			}
			items.append("<li>").append(store.seed.shops99.size()).append("件好物9块9包邮</li>");
			if (cheapest != null) {
				items.append("<li>最低 ¥").append(cheapest.price).append(" ").append(Assets.esc(cheapest.title)).append("</li>");
			}
		}
		String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
				+ "<body class=\"spe-" + spe + "\"><h3>" + Assets.esc(block.title) + "</h3><ul>" + items + "</ul></body></html>";
		return ok(obj("height", height == null ? 120 : height, "html", html));
	}

	private static double price(String p) {
		try {
			return Double.parseDouble(p);
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}

	// ---- deal lists ----

	/**
	 * A deal row as HomeModel.DataBean: not started yet is type 5 with the start time in remark2
	 * and flag 1/0 for the asker's reminder; a running flash sale is type 2 / status 2 with the
	 * end time in remark2, ended status -1; others type 1/3/4, status -1 when sold out or over.
	 */
	Map<String, Object> dealRow(Deal d, String who) {
		long now = store.now();
		boolean started = d.startOffset == null || store.at(d.startOffset) <= now;
		boolean ended = d.endOffset != null && store.at(d.endOffset) <= now;
		String type, remark2 = d.remark2, flag = "2";
		int status;
		if (!started) {
			type = "5";
			status = 0;
			remark2 = String.valueOf(store.at(d.startOffset));
			flag = who != null && store.reminders.contains(who + "|" + d.id) ? "1" : "0";
		} else if ("flash".equals(d.kind)) {
			type = "2";
			status = ended ? -1 : d.endOffset == null ? 0 : 2;
			if (d.endOffset != null) {
				remark2 = String.valueOf(store.at(d.endOffset));
			}
		} else {
			type = "good".equals(d.kind) ? "4" : "discount".equals(d.kind) ? "3" : "1";
			status = ended || d.stock == 0 ? -1 : 0;
		}
		Map<String, Object> row = obj("type", type, "status", status, "title", d.title, "img", server.abs(d.img),
				"title2", d.title2, "remark", d.remark, "remark2", remark2, "url", server.abs(d.url),
				"price", d.price, "price2", d.price2, "flag", flag, "sid", String.valueOf(d.id), "tag", d.tag);
		if (d.shops != null) {
			List<Map<String, Object>> shops = new ArrayList<>();
			for (Store.Shop s : d.shops) {
				shops.add(obj("title1", s.title1, "title2", s.title2, "img", server.abs(s.img)));
			}
			row.put("shops", shops);
		}
		return row;
	}

	/** Clicks on a deal from the lists that show deals (home channels and coupon search). */
	private int dealClicks(Deal d) {
		String sid = String.valueOf(d.id);
		return store.stat("jingxuan", "click", sid) + store.stat("search", "click", sid);
	}

	private int pickReads(Pick p) {
		return p.read + store.stat("detail", "click", p.id);
	}

	/**
	 * Id-cursor paging over items sorted newest (highest id) first: "forward" gives the page below
	 * the cursor id, "back" the newest page above it; cursor 0 starts from the newest. The answer's
	 * forward is the page's lowest id, back its highest (the cursor itself for an empty page).
	 */
	static <T> Paged<T> page(List<T> items, ToIntId<T> id, int cursor, String way, int size) {
		items = new ArrayList<>(items);
		items.sort((a, b) -> id.of(b) - id.of(a));
		List<T> pool = new ArrayList<>();
		for (T t : items) {
			if (cursor == 0 || ("back".equals(way) ? id.of(t) > cursor : id.of(t) < cursor)) {
				pool.add(t);
			}
		}
		Paged<T> p = new Paged<>();
		p.items = pool.subList(0, Math.min(size, pool.size()));
		p.forward = p.items.isEmpty() ? cursor : id.of(p.items.get(p.items.size() - 1));
		p.back = p.items.isEmpty() ? cursor : id.of(p.items.get(0));
		return p;
	}

	interface ToIntId<T> {
		int of(T t);
	}

	static class Paged<T> {
		List<T> items;
		int forward, back;
	}

	/** Deals of the channel named by tags ("全部" or none: all), paged by id and way. */
	private Object content(Req r) {
		String tags = r.param("tags", "全部");
		List<Deal> deals = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if (tags.equals("全部") || tags.equals(d.category)) {
				deals.add(d);
			}
		}
		String way = r.param("way", "back");
		Paged<Deal> p = page(deals, d -> d.id, r.intParam("id", 0), way, store.seed.settings.pageSize);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Deal d : p.items) {
			rows.add(dealRow(d, r.who()));
		}
		return obj("ret", 0, "mes", "", "tags", tags + ",v" + r.version(), "way", way, "total", deals.size(),
				"back", p.back, "forward", p.forward, "data", rows);
	}

	/**
	 * The coupon deals (miaoquan) by popularity: seed hotness plus the clicks reported through the
	 * stat paths. Paged by offset: id is where the page starts, forward where the next one starts.
	 */
	private Object popularCoupons(Req r) {
		List<Deal> deals = new ArrayList<>();
		for (Deal d : store.seed.deals) {
			if (d.miaoquan) {
				deals.add(d);
			}
		}
		deals.sort((a, b) -> a.hot + dealClicks(a) != b.hot + dealClicks(b)
				? (b.hot + dealClicks(b)) - (a.hot + dealClicks(a)) : b.id - a.id);
		String way = r.param("way", "back");
		int from = "forward".equals(way) ? Math.max(0, Math.min(r.intParam("id", 0), deals.size())) : 0;
		int to = Math.min(deals.size(), from + store.seed.settings.pageSize);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Deal d : deals.subList(from, to)) {
			rows.add(dealRow(d, r.who()));
		}
		return obj("ret", 0, "mes", "", "tags", "miaoquan,v" + r.version(), "way", way, "total", deals.size(),
				"back", 0, "forward", to, "data", rows);
	}

	/**
	 * Sets (flag 1) or cancels (flag 0) the asker's reminder for a deal that has not started; the
	 * asker is the user, else the device. The deal lists show it as the row's flag.
	 */
	private Object setRemind(Req r) {
		String who = r.who();
		if (who == null) {
			return err(1, "请先登录");
		}
		Deal d = store.deal(r.param("msid", ""));
		if (d == null) {
			return err(1, "商品不存在");
		}
		if (d.startOffset == null || store.at(d.startOffset) <= store.now()) {
			return err(1, "已经开抢啦，快去抢购吧");
		}
		String flag = r.param("flag", "");
		String key = who + "|" + d.id;
		if (flag.equals("1")) {
			store.reminders.add(key);
		} else if (flag.equals("0")) {
			store.reminders.remove(key);
		} else {
			return err(1, "参数错误");
		}
		if (r.user != null && !r.param("clientid", "").isEmpty()) {
			r.user.clientId = r.param("clientid", "");
		}
		return obj("ret", 0, "mes", flag.equals("1") ? "将在开抢5分钟前提醒" : "提醒已取消",
				"data", obj("msid", String.valueOf(d.id), "flag", flag));
	}

	// ---- recommend (picks) ----

	private Object picks(Req r) {
		String way = r.param("way", "back");
		Paged<Pick> p = page(new ArrayList<>(store.seed.picks), k -> Integer.parseInt(k.id), r.intParam("id", 0), way,
				store.seed.settings.pageSize);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Pick k : p.items) {
			rows.add(obj("id", k.id, "pic", server.abs(k.pic), "title", k.title, "title1", k.title1, "mall", k.mall,
					"time", store.age(store.at(k.offset)), "read", pickReads(k), "review", store.comments("pick:" + k.id).size(),
					"mallid", k.mallid, "expired", k.expired, "shenjia", k.shenjia, "baicai", k.baicai,
					"quanqiugou", k.quanqiugou, "miaosha", k.miaosha, "zhuanxiang", k.zhuanxiang,
					"shoumanwu", k.shoumanwu, "quantity", k.quantity, "comment", k.comment, "url", server.abs(k.url),
					"tag", k.tag, "type", k.type));
		}
		return obj("ret", 0, "mes", "", "total", store.seed.picks.size(), "way", way, "tags", "pick,v" + r.version(),
				"forward", p.forward, "back", p.back, "data", rows);
	}

	// ---- 9.9 (miaoxiaowu) ----

	/** 9.9 shops of the category tab (tags; "精选": the featured ones), paged by the string cursor "ID_jkj". */
	private Object shops99(Req r) {
		String label = r.param("tags", "精选");
		List<Shop99> shops = new ArrayList<>();
		for (Shop99 s : store.seed.shops99) {
			if (label.equals("精选") ? s.featured : label.equals(s.category)) {
				shops.add(s);
			}
		}
		String way = r.param("way", "back");
		String cursor = r.param("id", "0");
		int id = 0;
		for (int i = 0; i < cursor.length() && Character.isDigit(cursor.charAt(i)); i++) {
			id = id * 10 + (cursor.charAt(i) - '0');
		}
		Paged<Shop99> p = page(shops, s -> s.id, id, way, store.seed.settings.pageSize);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Shop99 s : p.items) {
			rows.add(obj("id", s.id, "title", s.title, "url", server.abs(s.url), "sales", "本店月销量:" + s.sales,
					"shoptype", s.shoptype, "tag", s.tag, "price", s.price, "p1", s.p1, "p2", s.p2, "img", server.abs(s.img)));
		}
		return obj("ret", 0, "mes", "", "tags", label, "way", way, "total", shops.size(), "back", p.back,
				"forward", p.forward, "forwardstr", p.forward + "_jkj", "backstr", p.back + "_jkj", "data", rows);
	}

	// ---- statistics ----

	/** Counts the reported items (items: JSON [{index, itemid}]) under position and action. */
	private Object itemStat(Req r) {
		String action = r.param("action", ""), position = r.param("position", "");
		if (action.isEmpty()) {
			return err(1, "缺少action");
		}
		List<Map<String, String>> items;
		try {
			items = BackendServer.GSON.fromJson(r.param("items", "[]"), new TypeToken<List<Map<String, String>>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			return err(1, "items格式错误");
		}
		int n = 0;
		if (items != null) {
			for (Map<String, String> item : items) {
				if (item != null && item.get("itemid") != null) {
					Store.bump(store.stats, position + "|" + action + "|" + item.get("itemid"), 1);
					n++;
				}
			}
		}
		return ok(obj("action", action, "position", position, "label", r.param("label", ""), "count", n));
	}

	/** Counts a session event (action: start, drop, backstage ...) for the device. */
	private Object sessionEvent(Req r) {
		String action = r.param("action", "");
		if (action.isEmpty()) {
			return err(1, "缺少action");
		}
		String device = r.header("imei").isEmpty() ? String.valueOf(r.who()) : r.header("imei");
		int times = Store.bump(store.events, action + "|" + device, 1);
		return ok(obj("action", action, "times", times));
	}
}
