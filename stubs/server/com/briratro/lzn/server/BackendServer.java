package com.briratro.lzn.server;

import com.briratro.lzn.config.UrlConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: a JDK HTTP server on 127.0.0.1 that serves
 * the paths of config.UrlConfig in the JSON shapes of the app's models. Its state is a Store seeded
 * from stubs/server/seed.json (read relative to the working directory, the project root); every
 * answer is computed from the request and that state. The paths are taken from UrlConfig itself
 * (switched to this server's base URL), so the two can't drift.
 * <p>
 * Also serves GET /h5/* (a small page naming the path), /img/NAME.png (a generated PNG),
 * /apk/NAME-VERSION.apk (the update package) and /res/NAME.zip (the main bar icon package).
 * Anything else is 404.
 * <p>
 * Alone: {@code java -cp ... com.briratro.lzn.server.BackendServer [port]} (default 8080).
 */
public class BackendServer {
	public static final String SEED = "stubs/server/seed.json";

	/** One path's handler; returns the JSON body (a Map, List, ...) or an {@link Answer}. */
	public interface Handler {
		Object handle(Req req);
	}

	/** A body with a non-200 status. */
	public static class Answer {
		final int status;
		final Object body;

		public Answer(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	private static class Route {
		final String method;
		final Handler handler;

		Route(String method, Handler handler) {
			this.method = method;
			this.handler = handler;
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService executor;
	private final String baseUrl;
	public final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	/** The start and main-screen paths, whose deal rows the search lists show too. */
	final MainApi main;

	private BackendServer(HttpServer server, Store store) {
		this.server = server;
		this.store = store;
		this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty(UrlConfig.LOCAL_URL_PROPERTY, baseUrl);
		UrlConfig.changeBaseUrl(false, false);
		main = new MainApi(this);
		main.register();
		new DetailApi(this).register();
		new SearchApi(this).register();
		new CouponApi(this).register();
		new PostApi(this).register();
		new AccountApi(this).register();
		server.createContext("/", this::serve);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
	}

	public static BackendServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			BackendServer s = new BackendServer(http, Store.load(Paths.get(SEED)));
			http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in could not start: " + e, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer s = start(port);
		System.out.println(s.baseUrl());
	}

	/** Registers a handler for a UrlConfig address (base URL and any query part stripped); method may list several, comma-separated. */
	void register(String url, String method, Handler handler) {
		routes.put(pathOf(url), new Route(method, handler));
	}

	static String pathOf(String url) {
		String p = url.substring(UrlConfig.BASE_URL.length());
		int q = p.indexOf('?');
		if (q >= 0) {
			p = p.substring(0, q);
		}
		return "/" + p;
	}

	/** The update offered to an app of that version (dataver): the latest package (served under /apk/), or empty fields when current. */
	Map<String, Object> updateOffer(int version) {
		Store.Settings s = store.seed.settings;
		return version < s.latestVersion
				? obj("url", abs(s.updateUrl + s.latestVersion + ".apk"), "title", s.updateTitle, "con", s.updateCon)
				: obj("url", "", "title", "", "con", "");
	}

	/** Resolves a seed address: absolute ones (with a scheme) stay, others are relative to this server. */
	String abs(String url) {
		if (url == null || url.isEmpty() || url.contains("://")) {
			return url;
		}
		return baseUrl + url;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Route route = routes.get(path);
			if (route == null) {
				// an address that ends in a value (want_buy/2) is routed by its folder
				route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
			}
			if (route != null) {
				if (!Arrays.asList(route.method.split(",")).contains(method)) {
					send(ex, 405, "application/json; charset=utf-8", json(err(405, "method " + method + " not allowed")));
					return;
				}
				Req req = new Req(ex, method, path, readParams(ex));
				req.user = store.user(req.header("Custom-Auth-Name"));
				Object out;
				synchronized (store) {
					out = route.handler.handle(req);
				}
				int status = 200;
				if (out instanceof Answer) {
					status = ((Answer) out).status;
					out = ((Answer) out).body;
				}
				send(ex, status, "application/json; charset=utf-8", json(out));
			} else if (path.startsWith("/h5/") && "GET".equals(method)) {
				send(ex, 200, "text/html; charset=utf-8", Assets.h5Page(path, ex.getRequestURI().getRawQuery()));
			} else if (path.startsWith("/img/") && path.endsWith(".png") && "GET".equals(method)) {
				send(ex, 200, "image/png", Assets.png(path.substring(5, path.length() - 4), 96, 96));
			} else if (path.startsWith("/apk/") && path.endsWith(".apk") && "GET".equals(method)) {
				send(ex, 200, "application/vnd.android.package-archive", Assets.apk(path.substring(5, path.length() - 4)));
			} else if (path.startsWith("/res/") && path.endsWith(".zip") && "GET".equals(method)) {
				send(ex, 200, "application/zip", Assets.mainBarZip(path.substring(5, path.length() - 4)));
			} else {
				send(ex, 404, "application/json; charset=utf-8", json(err(404, "no such path: " + path)));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "application/json; charset=utf-8", json(err(500, String.valueOf(e))));
		} finally {
			ex.close();
		}
	}

	private static byte[] json(Object o) {
		return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** Query parameters and, for a form body, its fields (the body wins). */
	private static Map<String, String> readParams(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		decodeForm(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			decodeForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decodeForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** {"ret":ret,"mes":mes} */
	static Map<String, Object> err(int ret, String mes) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret", ret);
		m.put("mes", mes);
		return m;
	}

	/** An ordered JSON object from key, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** One request: method, path, parameters, headers, and the user named by Custom-Auth-Name. */
	public static class Req {
		public final String method, path;
		public final Map<String, String> params;
		private final HttpExchange ex;
		public Store.User user;

		Req(HttpExchange ex, String method, String path, Map<String, String> params) {
			this.ex = ex;
			this.method = method;
			this.path = path;
			this.params = params;
		}

		public String header(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v;
		}

		public String param(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(param(name, "").trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The app version from the "version" header, 0 when absent. */
		public int version() {
			try {
				return Integer.parseInt(header("version").trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** Who asks, for per-asker state: the user, else the device (imei header), else null. */
		public String who() {
			if (user != null) {
				return "u:" + user.auth;
			}
			String imei = header("imei");
			return imei.isEmpty() ? null : "d:" + imei;
		}
	}
}
