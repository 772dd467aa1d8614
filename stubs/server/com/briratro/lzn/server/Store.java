package com.briratro.lzn.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's state: the records of seed.json plus what the requests store (reminders,
 * stat counters, session events, shown campaigns, seen lists, push client ids, phone codes). Times
 * in the seed are offsets in seconds (days for sign-ins) from the moment the store is loaded, so
 * countdowns and time windows stay live. Callers synchronize on the store.
 */
public class Store {
	/** Epoch seconds and day at load time; seed offsets count from here. */
	public final long t0 = System.currentTimeMillis() / 1000;
	public final LocalDate day0 = LocalDate.now();
	public final Seed seed;

	/** "who|dealId": the deals whose start the asker wants to be reminded of. */
	public final Set<String> reminders = new HashSet<>();
	/** "position|action|itemid" -> count, from the stat paths. */
	public final Map<String, Integer> stats = new HashMap<>();
	/** "action|device" -> count, from the drop/session paths. */
	public final Map<String, Integer> events = new HashMap<>();
	/** "device|campaignId" -> times the home campaign was handed out. */
	public final Map<String, Integer> campaignShown = new HashMap<>();
	/** who -> highest list (qingdan) id seen. */
	public final Map<String, Integer> listsSeen = new HashMap<>();
	/** "old|auth|phone" or "new|auth|phone" -> the 6-digit code sent (stand-in SMS) for a phone check. */
	public final Map<String, String> telCodes = new HashMap<>();
	/** auth -> the codes ticket handed out when the user's old phone checked out (ModifyTelActivity). */
	public final Map<String, String> telTickets = new HashMap<>();

	public Store(Seed seed) {
		this.seed = seed;
	}

	/** The whole seed file, for the parts of the API that keep their own seed sections. */
	public JsonObject raw;

	public static Store load(Path file) throws IOException {
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonObject raw = new JsonParser().parse(r).getAsJsonObject();
			Store store = new Store(new Gson().fromJson(raw, Seed.class));
			store.raw = raw;
			return store;
		}
	}

	/** How long ago epoch second at was, as the lists show it: 刚刚, N分钟前, N小时前 or the date. */
	public String age(long at) {
		return age(at, "MM-dd");
	}

	/** As age(at), with an older time shown in the given date pattern. */
	public String age(long at, String datePattern) {
		long s = now() - at;
		if (s < 60) {
			return "刚刚";
		} else if (s < 3600) {
			return s / 60 + "分钟前";
		} else if (s < 86400) {
			return s / 3600 + "小时前";
		}
		return new SimpleDateFormat(datePattern).format(new Date(at * 1000));
	}

	public long now() {
		return System.currentTimeMillis() / 1000;
	}

	public long at(long offset) {
		return t0 + offset;
	}

	/** True when now lies in [start, end); a missing bound is open. */
	public boolean active(Long startOffset, Long endOffset) {
		long n = now();
		return (startOffset == null || at(startOffset) <= n) && (endOffset == null || n < at(endOffset));
	}

	public User user(String auth) {
		if (auth == null || auth.isEmpty()) {
			return null;
		}
		for (User u : seed.users) {
			if (auth.equals(u.auth)) {
				return u;
			}
		}
		return null;
	}

	public User userByPhone(String phone) {
		if (phone == null || phone.isEmpty()) {
			return null;
		}
		for (User u : seed.users) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	public Deal deal(String sid) {
		for (Deal d : seed.deals) {
			if (String.valueOf(d.id).equals(sid)) {
				return d;
			}
		}
		return null;
	}

	/** Times the item was reported under position and action. */
	public int stat(String position, String action, String itemId) {
		Integer n = stats.get(position + "|" + action + "|" + itemId);
		return n == null ? 0 : n;
	}

	public static int bump(Map<String, Integer> map, String key, int by) {
		Integer n = map.get(key);
		int v = (n == null ? 0 : n) + by;
		map.put(key, v);
		return v;
	}

	/** Days signed in a row, ending today, or yesterday when today is not signed yet. */
	public int signStreak(User u) {
		Set<Integer> days = signedDays(u);
		int d = days.contains(today()) ? today() : today() - 1;
		int n = 0;
		while (days.contains(d - n)) {
			n++;
		}
		return n;
	}

	/** Days of the last seven (before today) without a sign-in: the make-up sign-ins available. */
	public int missedDays(User u) {
		Set<Integer> days = signedDays(u);
		int n = 0;
		for (int i = 1; i <= 7; i++) {
			if (!days.contains(today() - i)) {
				n++;
			}
		}
		return n;
	}

	/** Day offset of today from the load day. */
	public int today() {
		return (int) (LocalDate.now().toEpochDay() - day0.toEpochDay());
	}

	private Set<Integer> signedDays(User u) {
		return u.signDays == null ? new HashSet<Integer>() : new HashSet<>(u.signDays);
	}

	public int grade(User u) {
		int g = 0;
		for (int p : seed.settings.gradePoints) {
			if (u.jifen >= p) {
				g++;
			}
		}
		return g;
	}

	public List<Comment> comments(String target) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : seed.comments) {
			if (target.equals(c.target)) {
				out.add(c);
			}
		}
		return out;
	}

	// ---- seed records (Gson fills them from seed.json) ----

	public static class Seed {
		public Settings settings;
		public List<StartPage> startPages = new ArrayList<>();
		public List<Patch> patches = new ArrayList<>();
		public HomeCampaign homeCampaign;
		public BarRes barRes;
		public List<Banner> banners = new ArrayList<>();
		public List<Banner> campaigns = new ArrayList<>();
		public List<Headline> headlines = new ArrayList<>();
		public Map<String, HtmlBlock> html = new HashMap<>();
		public List<User> users = new ArrayList<>();
		public List<Message> messages = new ArrayList<>();
		public List<Message> pushes = new ArrayList<>();
		public List<BuyItem> buylist = new ArrayList<>();
		public List<HotKey> hotkeys = new ArrayList<>();
		public List<Deal> deals = new ArrayList<>();
		public List<Shop99> shops99 = new ArrayList<>();
		public List<Pick> picks = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
		public List<Qingdan> lists = new ArrayList<>();
	}

	public static class Settings {
		public int pageSize = 10;
		public int latestVersion;
		/** updateUrl: the package path before the version, as in apk/lzn-42.apk. */
		public String updateTitle, updateCon, updateUrl;
		public List<Integer> gradePoints = new ArrayList<>();
	}

	public static class StartPage {
		/** "s", "i", "l" or "*"; machine "0" phone, "1" tablet, "*" any. */
		public String spe, machine, img;
		public int version;
	}

	public static class Patch {
		public int forVersion, version, cleared;
		public String url;
	}

	public static class HomeCampaign {
		public int id, timesPerDevice;
		public String url, img;
		public Long startOffset, endOffset;
	}

	public static class BarRes {
		public int version;
		public boolean isshow;
		public String target, file;
	}

	/** A banner or a home campaign entry; img may hold %s for the screen bucket. */
	public static class Banner {
		public int id;
		public String img, url;
		public Long startOffset, endOffset;
	}

	public static class Headline {
		public int id;
		public String label, title, url;
		public Long startOffset, endOffset;
	}

	public static class HtmlBlock {
		public String title;
		public Map<String, Integer> heights = new HashMap<>();
	}

	public static class User {
		public String auth, phone, password, token, name, pic, city, address, adurl, adimg;
		public int jifen, lzb;
		/** Day offsets of sign-ins (0 = load day, -1 = the day before). */
		public List<Integer> signDays = new ArrayList<>();
		/** Day offsets of shares. */
		public List<Integer> shareDays = new ArrayList<>();
		public boolean remindsign, god, ispack, quiet, platform;
		public transient String clientId, machine;
	}

	public static class Message {
		public int id;
		public String to, title, content;
		public boolean read;
		public long offset;
	}

	public static class BuyItem {
		public int id;
		public String user, title;
	}

	public static class HotKey {
		public String key;
		public int count;
	}

	/** kind: coupon (type 1), flash (2), discount (3), good (4, with shops); not started yet: type 5. */
	public static class Deal {
		public int id, hot;
		public int stock = -1;
		public String category, kind, title, title2, img, url, price, price2, remark, remark2, tag;
		public boolean miaoquan;
		public Long startOffset, endOffset;
		public List<Shop> shops;
	}

	public static class Shop {
		public String title1, title2, img;
	}

	public static class Shop99 {
		public int id, sales;
		public boolean featured;
		public String category, title, url, shoptype, tag, price, p1, p2, img;
	}

	public static class Pick {
		public String id, pic, title, title1, mall, url, tag, quantity, comment;
		public int type, read, mallid;
		public long offset;
		public boolean expired, baicai, shenjia, quanqiugou, shoumanwu, zhuanxiang, miaosha;
	}

	public static class Comment {
		public int id;
		public String target, user, content;
		public long offset;
	}

	public static class Qingdan {
		public int id;
		public String title;
		public long offset;
	}
}
