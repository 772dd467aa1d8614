package com.briratro.lzn.server;

import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.server.BackendServer.Req;
import com.briratro.lzn.server.Store.Pick;
import com.briratro.lzn.server.Store.Qingdan;
import com.briratro.lzn.server.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.briratro.lzn.server.BackendServer.err;
import static com.briratro.lzn.server.BackendServer.obj;
import static com.briratro.lzn.server.MainApi.notLoggedIn;
import static com.briratro.lzn.server.MainApi.ok;

/**
 * The backend stand-in's paths for inventory lists (qingdan), user posts (shaidan), their comments, likes and follows, publishing.
 * <p>
 * Lists are the seed "lists" (published once their offset has passed) with their category, kind (type 1 article,
 * else inventory), text and goods (seed picks) from "post_qingdan"; answered as InventoryNewModel, paged by id.
 * Posts ("post_posts", with the users who liked them), follows ("post_follows": record id, from, to) and the
 * comments of lists and posts ("post_comments", target "qingdan:ID" / "shaidan:ID", a reply quotes the comment it
 * answers) are read once and then live in memory. Users are the seed users; their public id is the number of
 * their auth name ("auth-1001" -> "1001"); an empty userid means the asker. The post type tree is "post_classes",
 * the upload secret "post_upload" (sent AES-encrypted with the sign salt), page sizes etc. "post_settings".
 */
class PostApi {
	private static final String GET = "GET", POST = "POST";

	private final BackendServer server;
	private final Store store;

	static class Item {
		String pick, title;
	}

	static class ListInfo {
		String category = "", img, remark, content = "";
		int type, read;
		List<String> paragraphs = new ArrayList<>();
		List<Item> items = new ArrayList<>();
	}

	static class Post {
		int id;
		String user, content, firstclass, secondclass, price, url;
		List<String> imgs = new ArrayList<>();
		long offset;
		/** Auth names of the users who liked it, oldest first. */
		List<String> likes = new ArrayList<>();
	}

	static class Follow {
		int id;
		String from, to;
	}

	static class Note {
		int id;
		String target, user, content;
		long offset;
		Integer reply;
	}

	static class Klass {
		int id;
		String name;
		List<String> seconds = new ArrayList<>();
	}

	static class Upload {
		String secret;
	}

	static class Settings {
		long newSeconds = 259200;
		int commentPageSize = 20, userPageSize = 20;
		String defaultAvatar = "img/avatar_default.png";
	}

	private final Map<String, ListInfo> lists;
	private final List<Post> posts;
	private final List<Follow> follows;
	private final List<Note> notes;
	private final List<Klass> classes;
	private final Upload upload;
	private final Settings settings;
	/** list id -> detail views here. */
	private final Map<String, Integer> listViews = new HashMap<>();

	PostApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
		lists = seed("post_qingdan", new TypeToken<Map<String, ListInfo>>() {
		}.getType(), new HashMap<String, ListInfo>());
		posts = seed("post_posts", new TypeToken<List<Post>>() {
		}.getType(), new ArrayList<Post>());
		follows = seed("post_follows", new TypeToken<List<Follow>>() {
		}.getType(), new ArrayList<Follow>());
		notes = seed("post_comments", new TypeToken<List<Note>>() {
		}.getType(), new ArrayList<Note>());
		classes = seed("post_classes", new TypeToken<List<Klass>>() {
		}.getType(), new ArrayList<Klass>());
		upload = seed("post_upload", Upload.class, new Upload());
		settings = seed("post_settings", Settings.class, new Settings());
	}

	private <T> T seed(String key, Type type, T def) {
		JsonElement e = store.raw == null ? null : store.raw.get(key);
		T t = e == null || e.isJsonNull() ? null : BackendServer.GSON.<T>fromJson(e, type);
		return t == null ? def : t;
	}

	void register() {
		server.register(UrlConfig.POST_SHAIDAN_GETQINGDAN_NEW, POST, this::lists);
		server.register(UrlConfig.GET_SHAIDAN_GETQINGDAN_DETAIL_NEW, GET, this::listDetail);
		server.register(UrlConfig.COMMENT_GET_QINGDAN, POST, this::listComments);
		server.register(UrlConfig.COMMENT_ADD_QINGDAN, POST, r -> addComment(r, "qingdan", "评论成功"));
		server.register(UrlConfig.POST_SHAIDAN_GETSHAIDAN, POST, this::posts);
		server.register(UrlConfig.GET_SHAIDAN_DETAIL, GET, this::postDetail);
		server.register(UrlConfig.POST_SHAIDAN_GETLIKE, POST, this::likers);
		server.register(UrlConfig.POST_SHAIDAN_GETREVIEW, POST, this::postComments);
		server.register(UrlConfig.POST_SHAIDAN_ADDREVIEW, POST, r -> addComment(r, "shaidan", ""));
		server.register(UrlConfig.POST_SHAIDAN_LIKE, POST, this::like);
		server.register(UrlConfig.POST_SHAIDAN_SETUSER_FOLLOW, POST, this::follow);
		server.register(UrlConfig.POST_SHAIDAN_GETUSER_SHAIDAN, POST, this::userPosts);
		server.register(UrlConfig.POST_SHAIDAN_GETUSER_SHAIDAN_DATA, POST, this::userHead);
		server.register(UrlConfig.POST_SHAIDAN_GETUSER_FOLLOW, POST, r -> relations(r, true));
		server.register(UrlConfig.POST_SHAIDAN_GETUSER_FANS, POST, r -> relations(r, false));
		server.register(UrlConfig.GET_SHAIDAN_CLASS, GET, this::classes);
		server.register(UrlConfig.GET_UY, GET, this::uploadSecret);
		server.register(UrlConfig.POST_SHAIDAN_ADDSHAIDAN, POST, this::addPost);
	}

	// ---- helpers ----

	/** The public id of a user: the number of the auth name. */
	private static String uid(User u) {
		return u.auth.substring(u.auth.lastIndexOf('-') + 1);
	}

	private User userById(String id) {
		for (User u : store.seed.users) {
			if (uid(u).equals(id)) {
				return u;
			}
		}
		return null;
	}

	private String name(String auth) {
		User u = store.user(auth);
		return u == null ? "" : u.name;
	}

	private String pic(String auth) {
		User u = store.user(auth);
		return server.abs(u == null || u.pic == null || u.pic.isEmpty() ? settings.defaultAvatar : u.pic);
	}

	private boolean follows(String from, String to) {
		for (Follow f : follows) {
			if (f.from.equals(from) && f.to.equals(to)) {
				return true;
			}
		}
		return false;
	}

	/** RelationLayout state of the asker towards a user: 2 oneself (hidden), 1 followed, 0 not (or logged out). */
	private int followState(Req r, String auth) {
		if (r.user == null) {
			return 0;
		}
		return r.user.auth.equals(auth) ? 2 : follows(r.user.auth, auth) ? 1 : 0;
	}

	private int count(String auth, boolean following) {
		int n = 0;
		for (Follow f : follows) {
			if ((following ? f.from : f.to).equals(auth)) {
				n++;
			}
		}
		return n;
	}

	private int postCount(String auth) {
		int n = 0;
		for (Post p : posts) {
			if (p.user.equals(auth)) {
				n++;
			}
		}
		return n;
	}


	interface IdOf<T> {
		int of(T t);
	}

	/**
	 * Id-cursor paging, newest (highest id) first: "forward" gives the page below the cursor, "back" the
	 * page just above it (the newest page for cursor 0). back/forward of the answer are the page's highest
	 * and lowest id, the cursor itself for an empty page.
	 */
	static class Page<T> {
		List<T> items;
		int back, forward;
	}

	private static <T> Page<T> page(List<T> all, IdOf<T> id, int cursor, String way, int size) {
		List<T> sorted = new ArrayList<>(all);
		sorted.sort((a, b) -> id.of(b) - id.of(a));
		List<T> pool = new ArrayList<>();
		boolean forward = "forward".equals(way) && cursor > 0;
		for (T t : sorted) {
			if (cursor <= 0 || (forward ? id.of(t) < cursor : id.of(t) > cursor)) {
				pool.add(t);
			}
		}
		Page<T> p = new Page<>();
		if (!forward && cursor > 0) {
			p.items = new ArrayList<>(pool.subList(Math.max(0, pool.size() - size), pool.size()));
		} else {
			p.items = new ArrayList<>(pool.subList(0, Math.min(size, pool.size())));
		}
		p.back = p.items.isEmpty() ? cursor : id.of(p.items.get(0));
		p.forward = p.items.isEmpty() ? cursor : id.of(p.items.get(p.items.size() - 1));
		return p;
	}

	private static Map<String, Object> listAnswer(int ret, String mes, int back, int forward, Object data) {
		return obj("ret", ret, "mes", mes, "back", back, "forward", forward, "data", data);
	}

	/** The user named by userid, or the asker for an empty one; null (answered by who) when missing. */
	private User target(Req r, Object[] answer) {
		String id = r.param("userid", "");
		if (id.isEmpty()) {
			if (r.user == null) {
				answer[0] = notLoggedIn();
			}
			return r.user;
		}
		User u = userById(id);
		if (u == null) {
			answer[0] = err(1, "用户不存在");
		}
		return u;
	}

	// ---- inventory lists (qingdan) ----

	private Qingdan list(String id) {
		for (Qingdan q : store.seed.lists) {
			if (String.valueOf(q.id).equals(id) && store.at(q.offset) <= store.now()) {
				return q;
			}
		}
		return null;
	}

	private ListInfo info(Qingdan q) {
		ListInfo i = lists.get(String.valueOf(q.id));
		return i == null ? new ListInfo() : i;
	}

	private Pick pick(String id) {
		for (Pick p : store.seed.picks) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The number of the pick's price (its title1 after the "¥"), which the app shows after its own "￥". */
	private static String price(Pick p) {
		String t = p.title1 == null ? "" : p.title1;
		return t.substring(t.indexOf('¥') + 1).trim();
	}

	/** A list as InventoryNewModel: goods from the seed picks, counts from the views and comments here. */
	private Map<String, Object> listRow(Qingdan q) {
		ListInfo i = info(q);
		List<Map<String, Object>> goods = new ArrayList<>();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"></head><body><p>" + Assets.esc(i.content) + "</p>");
		for (String para : i.paragraphs) {
			html.append("<p>").append(Assets.esc(para)).append("</p>");
		}
		for (Item it : i.items) {
			Pick p = pick(it.pick);
			if (p == null) {
				continue;
			}
			goods.add(obj("price", price(p), "title", it.title, "url", server.abs(p.url), "productimg", server.abs(p.pic),
					"producttitle", p.title));
			if (i.type == 1) {
				html.append("<p><a href=\"").append(Assets.esc(server.abs(p.url))).append("\">").append(Assets.esc(p.title))
						.append("</a> ¥").append(Assets.esc(price(p))).append(" · ").append(Assets.esc(it.title)).append("</p>");
			}
		}
		html.append("</body></html>");
		Integer views = listViews.get(String.valueOf(q.id));
		boolean fresh = store.now() - store.at(q.offset) < settings.newSeconds;
		String img = server.abs(i.img == null ? "img/qingdan_" + q.id + ".png" : i.img);
		return obj("type", i.type, "id", String.valueOf(q.id), "img", img, "title", q.title,
				"read", i.read + (views == null ? 0 : views), "comment", notesOf("qingdan:" + q.id).size(),
				"sharelink", server.abs("h5/qingdan/" + q.id), "shareimg", img, "sharetitle", q.title,
				"sharedesc", i.content, "content", i.content, "tag", fresh ? "new" : "",
				"remark", i.remark != null ? i.remark : i.type == 1 ? "文章" : "共" + goods.size() + "件好物",
				"shaidanImageWidth", 300, "shaidanImageHeight", 300, "shaidan", goods, "contenthtml", html.toString());
	}

	/** The published lists of the tab (tags; none or "精选": all), paged by id and way. */
	private Object lists(Req r) {
		String tags = r.param("tags", "精选");
		List<Qingdan> shown = new ArrayList<>();
		for (Qingdan q : store.seed.lists) {
			if (store.at(q.offset) <= store.now() && (tags.equals("精选") || tags.equals(info(q).category))) {
				shown.add(q);
			}
		}
		Page<Qingdan> p = page(shown, q -> q.id, r.intParam("id", 0), r.param("way", "back"), store.seed.settings.pageSize);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Qingdan q : p.items) {
			rows.add(listRow(q));
		}
		return listAnswer(0, "", p.back, p.forward, rows);
	}

	/** One published list (id); each call counts a view. */
	private Object listDetail(Req r) {
		Qingdan q = list(r.param("id", ""));
		if (q == null) {
			return err(1, "清单不存在");
		}
		Store.bump(listViews, String.valueOf(q.id), 1);
		return ok(listRow(q));
	}

	// ---- comments (lists and posts) ----

	private List<Note> notesOf(String target) {
		List<Note> out = new ArrayList<>();
		for (Note n : notes) {
			if (target.equals(n.target)) {
				out.add(n);
			}
		}
		return out;
	}

	private Note note(int id) {
		for (Note n : notes) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	/** CommentModel: floor = place among the target's comments, a reply quotes the comment it answers. */
	private Map<String, Object> noteRow(Note n) {
		int floor = 0;
		for (Note o : notes) {
			if (n.target.equals(o.target) && o.id <= n.id) {
				floor++;
			}
		}
		Map<String, Object> row = obj("id", n.id, "orderNum", floor, "userNick", name(n.user), "userPic", pic(n.user),
				"createTime", store.age(store.at(n.offset), "MM-dd HH:mm"), "text", n.content, "type", 0, "pointnum", 0, "ispoint", false);
		Note parent = n.reply == null ? null : note(n.reply);
		if (parent != null) {
			List<Map<String, Object>> quoted = new ArrayList<>();
			quoted.add(obj("id", parent.id, "userNick", name(parent.user), "text", parent.content));
			row.put("comment", quoted);
		}
		return row;
	}

	private Page<Note> notePage(Req r, String target) {
		String id = r.param("id", "0");
		int cursor = id.matches("\\d+") ? Integer.parseInt(id) : 0;
		return page(notesOf(target), n -> n.id, cursor, r.param("way", "back"), settings.commentPageSize);
	}

	private List<Map<String, Object>> noteRows(Page<Note> p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Note n : p.items) {
			rows.add(noteRow(n));
		}
		return rows;
	}

	/** Comments of a list (productid), newest first; id/way: the page below (forward) or above the comment id. */
	private Object listComments(Req r) {
		Qingdan q = list(r.param("productid", ""));
		if (q == null) {
			return err(1, "清单不存在");
		}
		Page<Note> p = notePage(r, "qingdan:" + q.id);
		Map<String, Object> out = listAnswer(0, "", p.back, p.forward, noteRows(p));
		out.put("review", notesOf("qingdan:" + q.id).size());
		return out;
	}

	/** Comments of a post (productid); an empty page is ret 1 (the app's end of list / no comments yet). */
	private Object postComments(Req r) {
		Post post = post(r.param("productid", ""));
		if (post == null) {
			return err(1, "晒单不存在");
		}
		Page<Note> p = notePage(r, "shaidan:" + post.id);
		if (p.items.isEmpty()) {
			return listAnswer(1, "暂无更多评论", 0, 0, new ArrayList<>());
		}
		Map<String, Object> out = listAnswer(0, "", p.back, p.forward, noteRows(p));
		out.put("review", notesOf("shaidan:" + post.id).size());
		return out;
	}

	/** Adds the user's comment (text) on a list or post (productid); reviewid other than 0 answers that comment. */
	private Object addComment(Req r, String kind, String doneMes) {
		if (r.user == null) {
			return notLoggedIn();
		}
		String id = r.param("productid", "");
		boolean exists = kind.equals("qingdan") ? list(id) != null : post(id) != null;
		if (!exists) {
			return err(1, kind.equals("qingdan") ? "清单不存在" : "晒单不存在");
		}
		String target = kind + ":" + id;
		String text = r.param("text", "").trim();
		if (text.length() < 5) {
			return err(1, "评论内容不少于5个字哦~");
		}
		Integer reply = null;
		String reviewId = r.param("reviewid", "0");
		if (!reviewId.equals("0")) {
			Note parent = reviewId.matches("\\d+") ? note(Integer.parseInt(reviewId)) : null;
			if (parent == null || !parent.target.equals(target)) {
				return err(1, "回复的评论不存在");
			}
			reply = parent.id;
		}
		Note n = new Note();
		for (Note o : notes) {
			n.id = Math.max(n.id, o.id);
		}
		n.id++;
		n.target = target;
		n.user = r.user.auth;
		n.content = text;
		n.offset = store.now() - store.t0;
		n.reply = reply;
		notes.add(n);
		return obj("ret", 0, "mes", doneMes, "data", noteRow(n));
	}

	// ---- posts (shaidan) ----

	private Post post(String id) {
		for (Post p : posts) {
			if (String.valueOf(p.id).equals(id)) {
				return p;
			}
		}
		return null;
	}

	private String firstImg(Post p) {
		return p.imgs.isEmpty() ? "" : server.abs(p.imgs.get(0));
	}

	/** SunListModel. */
	private Map<String, Object> postRow(Req r, Post p) {
		User u = store.user(p.user);
		return obj("id", String.valueOf(p.id), "user", u == null ? "" : uid(u), "username", name(p.user),
				"userpic", pic(p.user), "img", firstImg(p), "content", p.content, "likenum", p.likes.size(),
				"commentnum", notesOf("shaidan:" + p.id).size(),
				"islike", r.user != null && p.likes.contains(r.user.auth),
				"sharelink", server.abs("h5/shaidan/" + p.id), "sharetitle", name(p.user) + "的晒单");
	}

	/** All posts, newest first, paged by id; past the last one ret 1 (the app's end of list). */
	private Object posts(Req r) {
		String way = r.param("way", "back");
		Page<Post> p = page(posts, x -> x.id, r.intParam("id", 0), way, store.seed.settings.pageSize);
		if (p.items.isEmpty() && "forward".equals(way)) {
			return listAnswer(1, "没有更多了", 0, 0, new ArrayList<>());
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Post x : p.items) {
			rows.add(postRow(r, x));
		}
		return listAnswer(0, "", p.back, p.forward, rows);
	}

	/** SunListDetailModel of the post (id), with the asker's like and follow state. */
	private Object postDetail(Req r) {
		Post p = post(r.param("id", ""));
		if (p == null) {
			return err(1, "晒单不存在");
		}
		User u = store.user(p.user);
		List<String> imgs = new ArrayList<>();
		for (String img : p.imgs) {
			imgs.add(server.abs(img));
		}
		String title = p.firstclass + (p.secondclass == null || p.secondclass.isEmpty() ? "" : " · " + p.secondclass);
		return ok(obj("id", String.valueOf(p.id), "user", u == null ? "" : uid(u), "username", name(p.user),
				"userpic", pic(p.user), "createdate", store.age(store.at(p.offset), "MM-dd HH:mm"), "content", p.content, "imgs", imgs,
				"img", firstImg(p), "title", title, "price", "¥" + p.price,
				"url", p.url == null || p.url.isEmpty() ? null : server.abs(p.url),
				"likenum", p.likes.size(), "islike", r.user != null && p.likes.contains(r.user.auth),
				"commentnum", notesOf("shaidan:" + p.id).size(), "isfollow", followState(r, p.user),
				"sharelink", server.abs("h5/shaidan/" + p.id), "shareimg", firstImg(p),
				"sharetitle", name(p.user) + "的晒单", "sharedesc", p.content));
	}

	/** Avatars of who liked the post (productid), latest first; nobody yet is ret 1 (row hidden). */
	private Object likers(Req r) {
		Post p = post(r.param("productid", ""));
		if (p == null) {
			return err(1, "晒单不存在");
		}
		if (p.likes.isEmpty()) {
			return listAnswer(1, "还没有人喜欢", 0, 0, new ArrayList<>());
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		List<String> latest = new ArrayList<>(p.likes);
		Collections.reverse(latest);
		for (String auth : latest) {
			rows.add(obj("pic", pic(auth)));
		}
		return listAnswer(0, "", 0, 0, rows);
	}

	/** The user likes the post (id) once; data is the post id. */
	private Object like(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		Post p = post(r.param("id", ""));
		if (p == null) {
			return err(1, "晒单不存在");
		}
		if (p.likes.contains(r.user.auth)) {
			return err(1, "你已经喜欢过了");
		}
		p.likes.add(r.user.auth);
		return ok(String.valueOf(p.id));
	}

	/** flag 0 follows the user (userid), flag 1 unfollows; data is the user id. */
	private Object follow(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		User u = userById(r.param("userid", ""));
		if (u == null) {
			return err(1, "用户不存在");
		}
		if (u == r.user) {
			return err(1, "不能关注自己哦");
		}
		String flag = r.param("flag", "");
		if (flag.equals("0")) {
			if (!follows(r.user.auth, u.auth)) {
				Follow f = new Follow();
				for (Follow o : follows) {
					f.id = Math.max(f.id, o.id);
				}
				f.id++;
				f.from = r.user.auth;
				f.to = u.auth;
				follows.add(f);
			}
			return obj("ret", 0, "mes", "关注成功", "data", uid(u));
		} else if (flag.equals("1")) {
			follows.removeIf(f -> f.from.equals(r.user.auth) && f.to.equals(u.auth));
			return obj("ret", 0, "mes", "已取消关注", "data", uid(u));
		}
		return err(1, "参数错误");
	}

	/** The posts of a user (userid; empty: the asker) as BasePersonalSunListItemModel; past the last ret 1. */
	private Object userPosts(Req r) {
		Object[] answer = {null};
		User u = target(r, answer);
		if (u == null) {
			return answer[0];
		}
		List<Post> own = new ArrayList<>();
		for (Post p : posts) {
			if (p.user.equals(u.auth)) {
				own.add(p);
			}
		}
		String way = r.param("way", "back");
		Page<Post> p = page(own, x -> x.id, r.intParam("id", 0), way, settings.userPageSize);
		if (p.items.isEmpty()) {
			return "forward".equals(way) ? listAnswer(1, "没有更多了", 0, 0, new ArrayList<>())
					: listAnswer(0, "", 0, 0, new ArrayList<>());
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Post x : p.items) {
			rows.add(obj("id", String.valueOf(x.id), "img", firstImg(x)));
		}
		return listAnswer(0, "", p.back, p.forward, rows);
	}

	/** BasePersonalSunListHeadModel of a user (userid; empty: the asker). */
	private Object userHead(Req r) {
		Object[] answer = {null};
		User u = target(r, answer);
		if (u == null) {
			return answer[0];
		}
		return ok(obj("username", u.name, "userpic", pic(u.auth), "follow", String.valueOf(count(u.auth, true)),
				"fans", String.valueOf(count(u.auth, false)), "isfollow", followState(r, u.auth),
				"shaidancount", postCount(u.auth)));
	}

	/** Whom a user (userid; empty: the asker) follows, or the user's fans, latest first by follow record id. */
	private Object relations(Req r, boolean following) {
		Object[] answer = {null};
		User u = target(r, answer);
		if (u == null) {
			return answer[0];
		}
		List<Follow> rel = new ArrayList<>();
		for (Follow f : follows) {
			if ((following ? f.from : f.to).equals(u.auth)) {
				rel.add(f);
			}
		}
		Page<Follow> p = page(rel, f -> f.id, r.intParam("id", 0), r.param("way", "back"), settings.userPageSize);
		if (p.items.isEmpty()) {
			return listAnswer(1, following ? "暂时还没有关注哦" : "暂时还没有粉丝哦", 0, 0, new ArrayList<>());
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Follow f : p.items) {
			String other = following ? f.to : f.from;
			User o = store.user(other);
			rows.add(obj("id", String.valueOf(f.id), "user", o == null ? "" : uid(o), "username", name(other),
					"userpic", pic(other), "fans", String.valueOf(count(other, false)),
					"follow", String.valueOf(count(other, true)), "shaidancount", postCount(other),
					"isfollow", followState(r, other)));
		}
		return listAnswer(0, "", p.back, p.forward, rows);
	}

	// ---- publishing ----

	/** The post type tree (TyPeNetParentModel with its seconds). */
	private Object classes(Req r) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Klass k : classes) {
			List<Map<String, Object>> seconds = new ArrayList<>();
			for (String s : k.seconds) {
				seconds.add(obj("name", s));
			}
			out.add(obj("id", k.id, "name", k.name, "seconds", seconds));
		}
		return ok(out);
	}

	/** The image upload secret for a user, AES-encrypted (hex) with the sign salt. */
	private Object uploadSecret(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		if (upload.secret == null || upload.secret.isEmpty()) {
			return err(1, "上传服务暂不可用");
		}
		return ok(AesHelper.encrypt(upload.secret, SignSalt.getSalt(null)));
	}

	/**
	 * Publishes the user's post: content (5+ chars), imgs (",url,url", 1 to 5), firstclass (a type) with
	 * secondclass (",name,name" of its seconds), price, optional url. It heads the posts list and the user's.
	 */
	private Object addPost(Req r) {
		if (r.user == null) {
			return notLoggedIn();
		}
		String content = r.param("content", "").trim();
		if (content.length() < 5) {
			return err(1, "啊哦，别惜字如金嘛，再说几句~");
		}
		List<String> imgs = new ArrayList<>();
		for (String s : r.param("imgs", "").split(",")) {
			if (!s.trim().isEmpty()) {
				imgs.add(s.trim());
			}
		}
		if (imgs.isEmpty()) {
			return err(1, "图片无效");
		}
		if (imgs.size() > 5) {
			return err(1, "最多上传5张图片");
		}
		Klass klass = null;
		for (Klass k : classes) {
			if (k.name.equals(r.param("firstclass", ""))) {
				klass = k;
			}
		}
		if (klass == null) {
			return err(1, "请选择分类");
		}
		List<String> seconds = new ArrayList<>();
		for (String s : r.param("secondclass", "").split(",")) {
			if (s.isEmpty()) {
				continue;
			}
			if (!klass.seconds.contains(s)) {
				return err(1, "分类不存在：" + s);
			}
			seconds.add(s);
		}
		String price = r.param("price", "").trim();
		try {
			if (Double.parseDouble(price) < 0) {
				return err(1, "请输入参考价格");
			}
		} catch (NumberFormatException e) {
			return err(1, "请输入参考价格");
		}
		Post p = new Post();
		for (Post o : posts) {
			p.id = Math.max(p.id, o.id);
		}
		p.id++;
		p.user = r.user.auth;
		p.content = content;
		p.imgs = imgs;
		p.firstclass = klass.name;
		p.secondclass = String.join("/", seconds);
		p.price = price;
		p.url = r.param("url", "").trim();
		p.offset = store.now() - store.t0;
		posts.add(p);
		return obj("ret", 0, "mes", "发布成功", "data", String.valueOf(p.id));
	}
}
