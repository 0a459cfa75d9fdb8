package com.soltarix.android.irigrecorder.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's web services, served on the loopback address for runs and tests. It
 * calls no outside address. Point AppInfo.routerUrl at getRouterUrl() and AppInfo.globalMenuUrl at
 * getGlobalMenuUrl().
 * router.php answers R=PRODREG (sign-in: exit 0 for the one known user and password, exit 1
 * otherwise), R=IAPPMSG (the announcements added) and any other page code with a small HTML page.
 * The global menu answers the JSON with storeurl/storemd5/appurl/appmd5 and serves the two zips.
 */
public final class VendorServer {
	static final String ROUTER_PATH = "/remote_apps_interactions/router.php";
	static final String MENU_PATH = "/remote_apps_interactions/common/globalmenu/index.php";
	static final String APP_ZIP_PATH = "/remote_apps_interactions/common/globalmenu/menu_app.zip";
	static final String STORE_ZIP_PATH = "/remote_apps_interactions/common/globalmenu/menu_store.zip";

	private HttpServer server;
	private volatile String user;
	private volatile String password;
	private final StringBuffer announcements = new StringBuffer();
	private volatile byte[] appZip;
	private volatile byte[] storeZip;

	/**
	 * Port 0 takes a free port; getPort tells which.
	 */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getRouterUrl() {
		return "http://127.0.0.1:" + getPort() + ROUTER_PATH;
	}

	public String getGlobalMenuUrl() {
		return "http://127.0.0.1:" + getPort() + MENU_PATH;
	}

	/**
	 * The one user name and password PRODREG accepts. Until set, every sign-in is refused.
	 */
	public void setUser(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Adds one entry to the IAPPMSG reply. expdate is YYYYMMDD; the app shows the entries only
	 * when the first expdate is later than the one it saw last.
	 */
	public void addAnnouncement(String expdate, String title, String message, String url, String urlButton, String closeButton) {
		announcements.append("<announcement><expdate>" + expdate + "</expdate><title>" + title
				+ "</title><message>" + message + "</message><url>" + url + "</url><urlbutton>" + urlButton
				+ "</urlbutton><closebutton>" + closeButton + "</closebutton></announcement>");
	}

	/**
	 * The zips the global menu offers. A zip not set is answered 404 and its md5 is that of no
	 * bytes, so the app keeps its own copy.
	 */
	public void setMenuZips(byte[] appZip, byte[] storeZip) {
		this.appZip = appZip;
		this.storeZip = storeZip;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		// Zip URLs use the host the client asked, so an emulator reaching the host as 10.0.2.2
		// gets addresses it can reach.
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.equals(ROUTER_PATH)) {
			String page = query.get("R");
			if ("PRODREG".equals(page)) {
				// U is URL-encoded by the app, P is sent as typed.
				String u = query.get("U") == null ? null : URLDecoder.decode(query.get("U"), "UTF-8");
				boolean known = user != null && user.equals(u) && password.equals(query.get("P"));
				send(exchange, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><exit>"
						+ (known ? 0 : 1) + "</exit><return><message>"
						+ (known ? "Registration successful" : "Wrong user name or password")
						+ "</message></return></response>");
			} else if ("IAPPMSG".equals(page)) {
				send(exchange, 200, "text/xml; charset=UTF-8", "<announcements>" + announcements + "</announcements>");
			} else if ("PRREGGM".equals(page)) {
				send(exchange, 200, "text/html; charset=UTF-8", page("Register",
						"<p>Register to get the user manual and the registration bundle.</p><p><a href=\"appevent://userreg\">Sign in</a></p>"));
			} else if ("USERMAN".equals(page)) {
				send(exchange, 200, "text/html; charset=UTF-8", page("User manual",
						"<p>Record with the red button, play with the green one, edit in the Edit tab and share from the list.</p>"));
			} else {
				send(exchange, 200, "text/html; charset=UTF-8", page(String.valueOf(page), "<p>No content.</p>"));
			}
		} else if (path.equals(MENU_PATH)) {
			send(exchange, 200, "application/json", "{\"storeurl\":\"" + base + STORE_ZIP_PATH + "\",\"storemd5\":\""
					+ md5Hex(storeZip) + "\",\"appurl\":\"" + base + APP_ZIP_PATH + "\",\"appmd5\":\"" + md5Hex(appZip) + "\"}");
		} else if (path.equals(APP_ZIP_PATH) && appZip != null) {
			send(exchange, 200, "application/zip", appZip);
		} else if (path.equals(STORE_ZIP_PATH) && storeZip != null) {
			send(exchange, 200, "application/zip", storeZip);
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	private static String page(String title, String body) {
		return "<!doctype html><html><head><title>" + title + "</title><script>function init(){} function populate_page(){}</script></head><body><h2>"
				+ title + "</h2>" + body + "</body></html>";
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int ix = pair.indexOf('=');
				if (ix > 0)
					query.put(pair.substring(0, ix), pair.substring(ix + 1));
			}
		return query;
	}

	private static String md5Hex(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data))
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Runs the server until killed: PORT USER PASSWORD [APP_ZIP STORE_ZIP].
	 */
	public static void main(String[] args) throws IOException {
		VendorServer server = new VendorServer();
		server.setUser(args[1], args[2]);
		if (args.length > 4)
			server.setMenuZips(Files.readAllBytes(Paths.get(args[3])), Files.readAllBytes(Paths.get(args[4])));
		server.start(Integer.parseInt(args[0]));
		System.out.println("Router: " + server.getRouterUrl());
		System.out.println("Global menu: " + server.getGlobalMenuUrl());
	}
}
