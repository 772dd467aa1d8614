package com.briratro.lzn.server;

import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.server.BackendServer.Req;
import com.briratro.lzn.server.Store.Comment;
import com.briratro.lzn.server.Store.Deal;
import com.briratro.lzn.server.Store.Pick;
import com.briratro.lzn.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.briratro.lzn.server.BackendServer.err;
import static com.briratro.lzn.server.BackendServer.obj;
import static com.briratro.lzn.server.MainApi.notLoggedIn;
import static com.briratro.lzn.server.MainApi.ok;

/**
 * The backend stand-in's paths for deal and news details, comments, collection, sharing, news list, filter, web-page helpers.
 * <p>
 * Detail of a pick (GET_SELECT_DETAIL, seed picks) or a news item (GET_NEWS_DETAIL, seed "detail_news")
 * as DetailModel; comments of "pick:ID" / "news:ID" (Store comments plus the seed "detail_comments",
 * replies quote the comment they answer) as CommentListModel of CommentModel, with likes
 * (base counts in "detail_comment_likes" plus the likes given here); the user's collections live in
 * store.raw "state_collections" ([{auth, type 0 pick / 1 news, id, title, img, time epoch seconds}]),
 * which AccountApi lists. Share texts come from "detail_share", page names from "detail_html".
 */
class DetailApi {
	private static final String GET = "GET", POST = "POST";
	static final String COLLECTIONS = "state_collections";

	private final BackendServer server;
	private final Store store;

	/** A seed news ("broke") item. */
	static class News {
		int id, mallid, read;
		String user, category, title, title1, mall, pic, url, text;
		boolean baicai, expired;
		long offset;
	}

	private final List<News> news;
	/** comment id -> the comment it answers. */
	private final Map<Integer, Integer> replyTo = new HashMap<>();
	/** comment id -> likes from the seed; and the users who liked here. */
	private final Map<Integer, Integer> baseLikes = new HashMap<>();
	private final Map<Integer, Set<String>> likers = new HashMap<>();
	/** news id -> detail views. */
	private final Map<Integer, Integer> newsViews = new HashMap<>();
	/** sharer uid -> visits of shared pick details. */
	private final Map<String, Integer> shareVisits = new HashMap<>();
	/** "type|data" -> completed shares. */
	private final Map<String, Integer> shares = new HashMap<>();
	/** order id -> "submitted" / "paid", and who reported it. */
	private final Map<String, String> orders = new LinkedHashMap<>(), orderWho = new HashMap<>();

	DetailApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
		List<News> n = null;
		if (store.raw.has("detail_news")) {
			n = BackendServer.GSON.fromJson(store.raw.get("detail_news"), new TypeToken<List<News>>() {
			}.getType());
		}
		news = n == null ? new ArrayList<News>() : n;
		if (store.raw.has("detail_comments")) {
			for (JsonElement e : store.raw.getAsJsonArray("detail_comments")) {
				JsonObject o = e.getAsJsonObject();
				Comment c = BackendServer.GSON.fromJson(o, Comment.class);
				store.seed.comments.add(c);
				if (o.has("replyTo")) {
					replyTo.put(c.id, o.get("replyTo").getAsInt());
				}
			}
		}
		if (store.raw.has("detail_comment_likes")) {
			for (Map.Entry<String, JsonElement> e : store.raw.getAsJsonObject("detail_comment_likes").entrySet()) {
				baseLikes.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
			}
		}
	}

	void register() {
		server.register(UrlConfig.GET_SELECT_DETAIL, GET, this::pickDetail);
		server.register(UrlConfig.GET_NEWS_DETAIL, GET, this::newsDetail);
		server.register(UrlConfig.GET_COLLECTION_ADD, GET, r -> collect(r, true));
		server.register(UrlConfig.GET_COLLECTION_CANCEL, GET, r -> collect(r, false));
		server.register(UrlConfig.COMMENT_SEL, POST, r -> comments(r, "pick"));
		server.register(UrlConfig.COMMENT_NEWS, POST, r -> comments(r, "news"));
		server.register(UrlConfig.COMMENT_SEL_REPLY, POST, r -> postComment(r, "pick"));
		server.register(UrlConfig.COMMENT_NEWS_REPLY, POST, r -> postComment(r, "news"));
		server.register(UrlConfig.POST_COMMENT_LIKE, POST, this::like);
		server.register(UrlConfig.POST_SHARE, POST, this::shareInfo);
		server.register(UrlConfig.SUCCESS_SHARE, POST, this::shareDone);
		server.register(UrlConfig.GET_NEWS, POST, this::newsList);
		server.register(UrlConfig.GET_FILTER, GET, this::filters);
		server.register(UrlConfig.GET_HTML, GET, this::htmlPage);
		server.register(UrlConfig.GET_DETECTION_VERSION, POST, this::version);
		server.register(UrlConfig.POST_TRACKING, POST, this::tracking);
	}

	// ---- lookups ----

	private Pick pick(String id) {
		for (Pick p : store.seed.picks) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private News news(String id) {
		for (News n : news) {
			if (String.valueOf(n.id).equals(id)) {
				return n;
			}
		}
		return null;
	}

	/** A "pick:ID" / "news:ID" target that exists. */
	private boolean exists(String kind, String id) {
		return kind.equals("pick") ? pick(id) != null : news(id) != null;
	}

	private String userName(String auth) {
		User u = store.user(auth);
		return u == null || u.name == null ? "喵友" : u.name;
	}

	private String userPic(String auth) {
		User u = store.user(auth);
		return u == null ? "" : server.abs(u.pic == null ? "" : u.pic);
	}

	private int pickReads(Pick p) {
		return p.read + store.stat("detail", "click", p.id);
	}

	// ---- details ----

	/** DetailModel of a pick; uid (the sharer of the link it was opened from) counts a visit. */
	private Object pickDetail(Req r) {
		Pick p = pick(r.param("id", ""));
		if (p == null) {
			return err(1, "好价不存在");
		}
		if (!r.param("uid", "").isEmpty()) {
			Store.bump(shareVisits, r.param("uid", ""), 1);
		}
		String html = "<p>" + Assets.esc(p.title) + " <b>" + Assets.esc(p.title1) + "</b></p><p>" + Assets.esc(p.mall)
				+ " · " + Assets.esc(p.quantity) + "</p><p>小编点评：" + Assets.esc(p.comment) + "</p>"
				+ (p.expired ? "<p>该优惠已过期</p>" : "") + "<p><a href=\"" + server.abs(p.url) + "\">去" + Assets.esc(p.mall)
				+ "购买</a></p>";
		Map<String, Object> m = detail(r, "pick", p.id, p.pic, p.title, p.title1, p.mall, p.mallid, p.url, null,
				store.at(p.offset), pickReads(p), html);
		m.put("expired", p.expired);
		m.put("shenjia", p.shenjia);
		m.put("baicai", p.baicai);
		m.put("quanqiugou", p.quanqiugou);
		m.put("shoumanwu", p.shoumanwu);
		m.put("comment", p.comment);
		return ok(m);
	}

	/** DetailModel of a news item; each fetch counts a view. */
	private Object newsDetail(Req r) {
		News n = news(r.param("id", ""));
		if (n == null) {
			return err(1, "爆料不存在");
		}
		int views = bumpView(n.id);
		String html = "<p>" + Assets.esc(n.text) + "</p><p>" + Assets.esc(n.title) + " <b>" + Assets.esc(n.title1)
				+ "</b></p>" + (n.expired ? "<p>该爆料已过期</p>" : "") + "<p>爆料人：" + Assets.esc(userName(n.user))
				+ "</p><p><a href=\"" + server.abs(n.url) + "\">去" + Assets.esc(n.mall) + "购买</a></p>";
		Map<String, Object> m = detail(r, "news", String.valueOf(n.id), n.pic, n.title, n.title1, n.mall, n.mallid, n.url,
				userName(n.user), store.at(n.offset), n.read + views, html);
		m.put("expired", n.expired);
		m.put("baicai", n.baicai);
		return ok(m);
	}

	private int bumpView(int id) {
		Integer v = newsViews.get(id);
		int n = (v == null ? 0 : v) + 1;
		newsViews.put(id, n);
		return n;
	}

	private Map<String, Object> detail(Req r, String kind, String id, String pic, String title, String title1,
			String mall, int mallid, String url, String name, long at, int read, String html) {
		String page = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "</head><body>" + html + "</body></html>";
		return obj("id", Integer.parseInt(id), "pic", server.abs(pic), "title", title, "title1", title1, "mall", mall,
				"mallid", mallid, "url", server.abs(url), "name", name, "time", store.age(at), "read", read,
				"review", store.comments(kind + ":" + id).size(), "tbid", null, "detail", page,
				"iscollect", r.user != null && findCollection(r.user.auth, kind.equals("pick") ? 0 : 1, id) >= 0,
				"shareurl", server.abs("h5/share/" + kind + "/" + id), "shareimg", server.abs(pic),
				"sharetitle", title, "sharedesc", title1 + " · " + mall);
	}

	// ---- collection ----

	private JsonArray collections() {
		if (!store.raw.has(COLLECTIONS) || !store.raw.get(COLLECTIONS).isJsonArray()) {
			store.raw.add(COLLECTIONS, new JsonArray());
		}
		return store.raw.getAsJsonArray(COLLECTIONS);
	}

	private int findCollection(String auth, int type, String id) {
		JsonArray all = collections();
		for (int i = 0; i < all.size(); i++) {
			JsonObject o = all.get(i).getAsJsonObject();
			if (auth.equals(o.get("auth").getAsString()) && o.get("type").getAsInt() == type
					&& id.equals(o.get("id").getAsString())) {
				return i;
			}
		}
		return -1;
	}

	/** id and t (0 pick, 1 news): adds to / removes from the user's collections. */
	private Object collect(Req r, boolean add) {
		if (r.user == null) {
			return notLoggedIn();
		}
		String id = r.param("id", "");
		int t = r.intParam("t", -1);
		if (t != 0 && t != 1) {
			return err(1, "参数错误");
		}
		String title, img;
		if (t == 0) {
			Pick p = pick(id);
			if (p == null) {
				return err(1, "好价不存在");
			}
			title = p.title;
			img = p.pic;
		} else {
			News n = news(id);
			if (n == null) {
				return err(1, "爆料不存在");
			}
			title = n.title;
			img = n.pic;
		}
		int at = findCollection(r.user.auth, t, id);
		if (add) {
			if (at >= 0) {
				return obj("ret", 0, "mes", "已经收藏过了");
			}
			JsonObject o = new JsonObject();
			o.addProperty("auth", r.user.auth);
			o.addProperty("type", t);
			o.addProperty("id", id);
			o.addProperty("title", title);
			o.addProperty("img", img);
			o.addProperty("time", store.now());
			collections().add(o);
			return obj("ret", 0, "mes", "收藏成功");
		}
		if (at >= 0) {
			collections().remove(at);
		}
		return obj("ret", 0, "mes", "已取消收藏");
	}

	// ---- comments ----

	private int likes(int id) {
		Integer b = baseLikes.get(id);
		Set<String> s = likers.get(id);
		return (b == null ? 0 : b) + (s == null ? 0 : s.size());
	}

	/** CommentModel: floor orderNum within the target, the quoted comments it answers (oldest first). */
	private Map<String, Object> commentRow(Comment c, List<Comment> all, int type, User asker) {
		int floor = 0;
		for (Comment o : all) {
			if (o.id <= c.id) {
				floor++;
			}
		}
		List<Map<String, Object>> quotes = new ArrayList<>();
		Integer q = replyTo.get(c.id);
		Set<Integer> seen = new HashSet<>();
		while (q != null && seen.add(q) && quotes.size() < 5) {
			Comment qc = null;
			for (Comment o : all) {
				if (o.id == q) {
					qc = o;
				}
			}
			if (qc == null) {
				break;
			}
			quotes.add(0, obj("id", qc.id, "userNick", userName(qc.user), "text", qc.content));
			q = replyTo.get(qc.id);
		}
		Set<String> liked = likers.get(c.id);
		return obj("id", c.id, "orderNum", floor, "userNick", userName(c.user), "userPic", userPic(c.user),
				"createTime", store.age(store.at(c.offset)), "text", c.content, "type", type, "pointnum", likes(c.id),
				"ispoint", asker != null && liked != null && liked.contains(asker.auth), "comment", quotes);
	}

	/**
	 * Comments of productid, newest first, paged by id: "forward" below the id cursor, "back" with an
	 * id above it, else the newest page (down to reviewid when given), which leads with the three
	 * most liked comments as type 1. review is the target's comment count, img/title/title1 its header.
	 */
	private Object comments(Req r, String kind) {
		String pid = r.param("productid", "");
		if (!exists(kind, pid)) {
			return obj("ret", 1, "mes", "内容不存在", "review", 0, "data", new ArrayList<>());
		}
		List<Comment> all = store.comments(kind + ":" + pid);
		List<Comment> sorted = new ArrayList<>(all);
		sorted.sort((a, b) -> b.id - a.id);
		int cursor = r.intParam("id", 0), size = store.seed.settings.pageSize;
		String way = r.param("way", "");
		List<Comment> page = new ArrayList<>();
		boolean first = cursor == 0 || !(way.equals("forward") || way.equals("back"));
		if (!first && way.equals("forward")) {
			for (Comment c : sorted) {
				if (c.id < cursor && page.size() < size) {
					page.add(c);
				}
			}
		} else if (!first) {
			for (Comment c : sorted) {
				if (c.id > cursor && page.size() < size) {
					page.add(c);
				}
			}
		} else {
			int review = r.intParam("reviewid", 0);
			for (Comment c : sorted) {
				if (page.size() < size || (review > 0 && c.id >= review)) {
					page.add(c);
				}
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		if (first) {
			List<Comment> hot = new ArrayList<>();
			for (Comment c : sorted) {
				if (likes(c.id) > 0) {
					hot.add(c);
				}
			}
			hot.sort((a, b) -> likes(b.id) != likes(a.id) ? likes(b.id) - likes(a.id) : b.id - a.id);
			for (Comment c : hot.subList(0, Math.min(3, hot.size()))) {
				rows.add(commentRow(c, all, 1, r.user));
			}
		}
		for (Comment c : page) {
			rows.add(commentRow(c, all, 0, r.user));
		}
		String img, title, title1;
		if (kind.equals("pick")) {
			Pick p = pick(pid);
			img = p.pic;
			title = p.title;
			title1 = p.title1;
		} else {
			News n = news(pid);
			img = n.pic;
			title = n.title;
			title1 = n.title1;
		}
		return obj("ret", 0, "mes", "", "review", all.size(), "img", server.abs(img), "title", title, "title1", title1,
				"back", page.isEmpty() ? cursor : page.get(0).id,
				"forward", page.isEmpty() ? cursor : page.get(page.size() - 1).id, "data", rows);
	}

	/** A comment (reviewid 0) or a reply to comment reviewid on productid; data the new CommentModel. */
	private Object postComment(Req r, String kind) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String pid = r.param("productid", "");
		if (!exists(kind, pid)) {
			return err(1, "内容不存在");
		}
		String text = r.param("text", "").trim();
		if (text.length() < 5) {
			return err(1, "评论内容不少于5个字哦~");
		}
		String target = kind + ":" + pid;
		int review = r.intParam("reviewid", 0);
		if (review != 0) {
			boolean found = false;
			for (Comment c : store.comments(target)) {
				found |= c.id == review;
			}
			if (!found) {
				return err(1, "回复的评论不存在");
			}
		}
		int max = 0;
		for (Comment c : store.seed.comments) {
			max = Math.max(max, c.id);
		}
		Comment c = new Comment();
		c.id = max + 1;
		c.target = target;
		c.user = u.auth;
		c.content = text;
		c.offset = store.now() - store.t0;
		store.seed.comments.add(c);
		if (review != 0) {
			replyTo.put(c.id, review);
		}
		return obj("ret", 0, "mes", review != 0 ? "回复成功" : "评论成功",
				"data", commentRow(c, store.comments(target), 0, u));
	}

	/** Likes comment id once per user; data echoes the id. */
	private Object like(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		int id = r.intParam("id", 0);
		Comment found = null;
		for (Comment c : store.seed.comments) {
			if (c.id == id) {
				found = c;
			}
		}
		if (found == null) {
			return err(1, "评论不存在");
		}
		Set<String> s = likers.get(id);
		if (s == null) {
			s = new HashSet<>();
			likers.put(id, s);
		}
		if (!s.add(r.user.auth)) {
			return err(1, "你已经赞过了");
		}
		return obj("ret", 0, "mes", "点赞成功", "data", String.valueOf(id));
	}

	// ---- sharing ----

	/** ShareModel of the page named by pf (a digit string: a Taobao item numiid), its text from the current deals/picks. */
	private Object shareInfo(Req r) {
		String pf = r.param("pf", "");
		if (pf.isEmpty()) {
			return err(1, "缺少pf");
		}
		JsonObject cfg = store.raw.has("detail_share") ? store.raw.getAsJsonObject("detail_share") : new JsonObject();
		JsonObject pages = cfg.has("pages") ? cfg.getAsJsonObject("pages") : new JsonObject();
		boolean item = pf.matches("\\d+");
		JsonObject page = item ? cfg.getAsJsonObject("item") : pages.getAsJsonObject(pf);
		if (page == null) {
			return err(1, "暂无分享内容");
		}
		String content;
		if (item) {
			content = "淘宝好物 " + pf + "，喵喵帮你找到了优惠";
		} else if (pf.equals("mq")) {
			int n = 0;
			for (Deal d : store.seed.deals) {
				if (d.miaoquan && store.active(d.startOffset, d.endOffset)) {
					n++;
				}
			}
			content = "今日" + n + "张好券限量领，先领券再下单更省钱";
		} else if (pf.equals("mqphb")) {
			Deal top = null;
			for (Deal d : store.seed.deals) {
				if (d.miaoquan && (top == null || d.hot + clicks(d) > top.hot + clicks(top))) {
					top = d;
				}
			}
			content = top == null ? "人气好券都在这里" : "人气第一：" + top.title + " 券后¥" + top.price;
		} else if (pf.equals("hotlist")) {
			Pick top = null;
			for (Pick p : store.seed.picks) {
				if (!p.expired && (top == null || pickReads(p) > pickReads(top))) {
					top = p;
				}
			}
			content = top == null ? "24小时最热好价" : "热榜第一：" + top.title + " " + top.title1;
		} else {
			int n = 0;
			for (Deal d : store.seed.deals) {
				if ("flash".equals(d.kind) && store.active(d.startOffset, d.endOffset)) {
					n++;
				}
			}
			content = n + "件好物限时秒杀中，手慢无";
		}
		String link = server.abs(page.get("link").getAsString() + (item ? "?numiid=" + pf : ""));
		String title = page.get("title").getAsString();
		return ok(obj("title", title, "content", content, "link", link, "img_link", server.abs(page.get("img").getAsString()),
				"name", pf, "copy_text", title + " " + content + " " + link));
	}

	private int clicks(Deal d) {
		String sid = String.valueOf(d.id);
		return store.stat("jingxuan", "click", sid) + store.stat("search", "click", sid);
	}

	/** A completed share (type, data): counted; the day's first share lights the profile's share mark and gives jifen. */
	private Object shareDone(Req r) {
		User u = r.user;
		if (u == null) {
			return notLoggedIn();
		}
		String type = r.param("type", "");
		if (type.isEmpty()) {
			return err(1, "缺少type");
		}
		int n = Store.bump(shares, type + "|" + r.param("data", ""), 1);
		String mes = "分享成功";
		if (!u.shareDays.contains(store.today())) {
			u.shareDays.add(store.today());
			JsonObject cfg = store.raw.has("detail_share") ? store.raw.getAsJsonObject("detail_share") : null;
			int bonus = cfg != null && cfg.has("dailyJifen") ? cfg.get("dailyJifen").getAsInt() : 0;
			if (bonus > 0) {
				u.jifen += bonus;
				mes = "分享成功，积分+" + bonus;
			}
		}
		return obj("ret", 0, "mes", mes, "data", obj("type", type, "shares", n, "jifen", u.jifen));
	}

	// ---- news list, filter, pages, version, orders ----

	/** News items of the tag ("全部爆料"/none: all, "精选白菜": the cheap ones, else the category), paged by id and way. */
	private Object newsList(Req r) {
		String tags = r.param("tags", "全部爆料");
		List<News> items = new ArrayList<>();
		for (News n : news) {
			if (store.at(n.offset) <= store.now() && (tags.equals("全部爆料") || (tags.equals("精选白菜") ? n.baicai
					: tags.equals(n.category)))) {
				items.add(n);
			}
		}
		items.sort((a, b) -> b.id - a.id);
		String way = r.param("way", "back");
		int cursor = r.intParam("id", 0);
		List<News> page = new ArrayList<>();
		for (News n : items) {
			if (page.size() < store.seed.settings.pageSize
					&& (cursor == 0 || ("back".equals(way) ? n.id > cursor : n.id < cursor))) {
				page.add(n);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (News n : page) {
			rows.add(obj("id", n.id, "userpic", userPic(n.user), "name", userName(n.user), "pic", server.abs(n.pic),
					"title", n.title, "title1", n.title1, "mall", n.mall, "time", store.age(store.at(n.offset))));
		}
		int back = page.isEmpty() ? cursor : page.get(0).id, forward = page.isEmpty() ? cursor : page.get(page.size() - 1).id;
		if (page.isEmpty()) {
			return obj("ret", 1, "mes", "forward".equals(way) ? "没有更多了" : "暂无新爆料", "back", back, "forward", forward,
					"data", rows);
		}
		return obj("ret", 0, "mes", "", "total", items.size(), "back", back, "forward", forward, "data", rows);
	}

	/** FilterModel per category of "detail_filters" that has deals; href opens its home tab. */
	private Object filters(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		JsonArray names = store.raw.has("detail_filters") ? store.raw.getAsJsonArray("detail_filters") : new JsonArray();
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i).getAsString();
			int n = 0;
			for (Deal d : store.seed.deals) {
				if (name.equals(d.category)) {
					n++;
				}
			}
			if (n > 0) {
				rows.add(obj("id", String.valueOf(i + 1), "name", name, "href", "huim://main?tab=0&top=" + (i + 1),
						"selected", true));
			}
		}
		return obj("ret", 0, "mes", "", "data", rows);
	}

	/** The address of the web page named target ("detail_html"). */
	private Object htmlPage(Req r) {
		String target = r.param("target", "");
		JsonObject pages = store.raw.has("detail_html") ? store.raw.getAsJsonObject("detail_html") : new JsonObject();
		if (target.isEmpty()) {
			return err(1, "缺少target");
		}
		if (!pages.has(target)) {
			return err(1, "页面不存在");
		}
		return ok(server.abs(pages.get(target).getAsString()));
	}

	/** BaseModel2: dataver the update when the version header is below the latest version, else empty fields. */
	private Object version(Req r) {
		return obj("ret", 0, "mes", "", "data", obj("url", "", "img", ""), "dataver", server.updateOffer(r.version()));
	}

	/** Records Taobao order ids (con, comma separated) as submitted, or paid with con2=1. */
	private Object tracking(Req r) {
		String con = r.param("con", "");
		if (con.trim().isEmpty()) {
			return err(1, "缺少订单号");
		}
		boolean paid = r.param("con2", "").equals("1");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String id : con.split(",")) {
			id = id.trim();
			if (id.isEmpty()) {
				continue;
			}
			if (paid || !"paid".equals(orders.get(id))) {
				orders.put(id, paid ? "paid" : "submitted");
			}
			if (r.who() != null) {
				orderWho.put(id, r.who());
			}
			rows.add(obj("order", id, "status", orders.get(id)));
		}
		return ok(rows);
	}
}
