/*
 * Stand-in for the client's servers: the account, registration and version-check HTTP calls
 * (login.ext, rand.ext, verify.ext, register.ext, reset.ext, account.ext, support.ext, the APK
 * download and its description) as both generations' AccountUtils and version checks send and read
 * them, the registration page the new client opens in a browser, and the
 * outside HTTP services the code calls (see OutsideHttp), and the web apps' packages, on the JDK's
 * HTTP server.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonObject;
import com.syrenia.im.protocol.v2.ext.WebAppInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountHttp implements HttpHandler {

	/** the web apps' files, one folder per instance id and app id */
	static final String WEBAPPS = "stubs/server/webapps";

	private final Store store;
	/** each web app's package, zipped from its folder, under the path of its url + "/" + codebase */
	private final Map<String, byte[]> packages = new ConcurrentHashMap<String, byte[]>();

	public AccountHttp(Store store) throws Exception {
		this.store = store;
		for (WebAppInfo app : store.webApps) {
			File dir = new File(WEBAPPS, app.getInstanceId() + File.separator + app.getId());
			if (dir.isDirectory()) {
				pack(app, dir);
			}
		}
	}

	/**
	 * A company publishes a version of its web app from the files of dir: the package replaced, and
	 * those who have the app told (105) as Command 100 gives it from then on.
	 */
	public void publish(WebAppInfo app, int version, File dir) throws Exception {
		app.setVersion(version);
		pack(app, dir);
		store.interEnt.published(app);
	}

	private void pack(WebAppInfo app, File dir) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		zip(dir, "", out);
		out.close();
		packages.put(URI.create(app.getUrl()).getPath() + "/" + app.getCodebase(), zip.toByteArray());
		// Command 100 gives it as AppDownloadJobExecutor checks the download: the zip's MD5 in Base64
		app.setAppFileHash(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(zip.toByteArray())));
	}

	public void bind(HttpServer server) {
		server.createContext("/", this);
	}

	public void handle(HttpExchange ex) throws IOException {
		if ("close".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Connection"))) {
			// the JDK server closes such a connection after the answer: say so, or the client's
			// keep-alive cache hands the closed connection to its next call
			ex.getResponseHeaders().set("Connection", "close");
		}
		try {
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, "UTF-8"), p);
			}
			String path = ex.getRequestURI().getPath();
			String file = path.substring(path.lastIndexOf('/') + 1);
			String session = cookie(ex, "JSESSIONID");
			String cmd = p.get("cmd");
			if (path.contains("/syrenia/apk/")) {
				apk(ex, file);
			} else if (file.equals("login.ext")) {
				login(ex, cmd, p);
			} else if (file.equals("rand.ext")) {
				String newSession = store.sendSmsCode(p.get("mobile"));
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSession + "; Path=/");
				ok(ex, null);
			} else if (file.equals("verify.ext")) {
				verify(ex, cmd, p, session);
			} else if (file.equals("register.ext")) {
				register(ex, cmd, p, session);
			} else if (file.equals("reset.ext")) {
				// both clients read no body here, only the status
				Store.User u = store.findUser(p.get("mobile"));
				if (u == null) {
					fail(ex, 400, "用户不存在");
				} else if (!store.checkSmsCode(session, u.mobile, p.get("mobileCode"))) {
					fail(ex, 400, "验证码错误");
				} else if (!eq(p.get("password"), p.get("rePassword"))) {
					fail(ex, 400, "两次密码不一致");
				} else {
					u.password = p.get("password");
					u.mustResetPassword = false;
					ok(ex, null);
				}
			} else if (file.equals("account.ext")) {
				openAccount(ex, p, session);
			} else if (file.equals("mobile_entry.ext")) {
				// a web page opened with a view token of Command 152
				if (p.get("token") == null || !store.viewTokens.containsKey(p.get("token"))) {
					send(ex, 403, "text/plain", "invalid token");
				} else {
					ex.getResponseHeaders().add("Location", p.get("url"));
					ex.sendResponseHeaders(302, -1);
					ex.close();
				}
			} else if (file.equals("support.ext")) {
				support(ex);
			} else if (path.startsWith("/syrenia/mobile/") && new File(WEBAPPS, "mobile/" + file).isFile()) {
				// the pages of the old client's Cordova tiles (apps.xml urls), where mobile_entry.ext sends them
				send(ex, 200, "text/html", new String(readAll(new FileInputStream(new File(WEBAPPS, "mobile/" + file))), "UTF-8"));
			} else if (packages.containsKey(path)) {
				webAppPackage(ex, packages.get(path), "application/zip");
			} else if (!OutsideHttp.handle(store, ex, path, p, body)) {
				send(ex, 404, "text/plain", "not served: " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private void login(HttpExchange ex, String cmd, Map<String, String> p) throws IOException {
		Store.User u = store.findUser(p.get("id"));
		if ("newCheckLoginId".equals(cmd)) {
			JsonObject m = new JsonObject();
			m.addProperty("state", u == null ? "NOTFOUND" : u.state);
			if (u != null) {
				m.addProperty("userId", u.id);
				m.addProperty("mobile", u.mobile);
			}
			ok(ex, m.toString());
		} else if ("tryLogin".equals(cmd)) {
			if (u == null || !Store.passwordMatches(u, p.get("password"))) {
				fail(ex, "用户名或密码错误");
				return;
			}
			JsonObject m = new JsonObject();
			m.addProperty("validMobile", u.mobileVerified);
			m.addProperty("validPassword", !u.mustResetPassword);
			ok(ex, m.toString());
		} else {
			fail(ex, "unknown cmd " + cmd);
		}
	}

	private void verify(HttpExchange ex, String cmd, Map<String, String> p, String session) throws IOException {
		if ("doVerifyMobile".equals(cmd)) {
			// first verification of a waiting account: code, then the password it will use;
			// both clients read no body here, only the status
			Store.User u = store.findUser(p.get("userId"));
			if (u == null) {
				fail(ex, 400, "用户不存在");
			} else if (!store.checkSmsCode(session, null, p.get("mobileCode"))) {
				fail(ex, 400, "验证码错误");
			} else if (!eq(p.get("pwd"), p.get("rePwd"))) {
				fail(ex, 400, "两次密码不一致");
			} else {
				u.mobile = store.smsMobile(session);
				u.password = p.get("pwd");
				u.state = "NORMAL";
				u.mobileVerified = true;
				u.mustResetPassword = false;
				ok(ex, null);
			}
		} else if ("configMobileForMobile".equals(cmd)) {
			Store.User u = store.findUser(p.get("id"));
			if (u == null) {
				fail(ex, "用户不存在");
				return;
			}
			if (p.containsKey("mobileCode")) {
				if (!store.checkSmsCode(session, null, p.get("mobileCode"))) {
					fail(ex, "验证码错误");
					return;
				}
				u.mobile = store.smsMobile(session);
				u.mobileVerified = true;
			}
			if (p.containsKey("password")) {
				if (!eq(p.get("password"), p.get("rePassword"))) {
					fail(ex, "两次密码不一致");
					return;
				}
				u.password = p.get("password");
				u.mustResetPassword = false;
			}
			ok(ex, u.id);
		} else {
			fail(ex, "unknown cmd " + cmd);
		}
	}

	private void register(HttpExchange ex, String cmd, Map<String, String> p, String session) throws IOException {
		if ("checkMobile1".equals(cmd)) {
			// the body is the bare state, as both RegisterActivity classes compare it
			Store.User u = store.findUser(p.get("mobile"));
			send(ex, 200, "text/plain", u == null ? "NONE" : u.state);
			return;
		}
		if (cmd == null) {
			registrationPage(ex, p, session);
			return;
		}
		// register (old) and registerAccount (new)
		String refused = refused(p, session);
		if (refused != null) {
			fail(ex, refused);
		} else {
			ok(ex, newUser(p).id);
		}
	}

	/** Why a registration is refused, or null. */
	private String refused(Map<String, String> p, String session) {
		String mobile = p.get("mobile");
		if (store.findUser(mobile) != null) {
			return "该手机号已注册";
		} else if (!store.checkSmsCode(session, mobile, p.get("mobileCode"))) {
			return "验证码错误";
		} else if (!eq(p.get("password"), p.get("rePassword"))) {
			return "两次密码不一致";
		}
		return null;
	}

	private Store.User newUser(Map<String, String> p) {
		String mobile = p.get("mobile");
		Store.User u = new Store.User();
		u.id = store.newId();
		u.loginId = mobile;
		u.mobile = mobile;
		u.password = p.get("password");
		u.nickName = p.get("nickName");
		u.name = p.get("nickName");
		store.users.put(u.id, u);
		String company = p.get("companyName");
		if (company != null && company.length() > 0) {
			createCompany(u, company);
		}
		System.out.println("[stub-server] registered " + u.id + " mobile " + mobile);
		return u;
	}

	/**
	 * The registration page the new client's RegisterBrowserActivity opens (REGISTER_URL, no cmd): a
	 * plain form that asks for the SMS code (action "code") and then registers (action "register")
	 * by the same rules as the register calls.
	 */
	private void registrationPage(HttpExchange ex, Map<String, String> p, String session) throws IOException {
		String note = "";
		if ("code".equals(p.get("action"))) {
			if (p.get("mobile") == null || !p.get("mobile").matches("1\\d{10}")) {
				note = "请输入正确的手机号";
			} else {
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + store.sendSmsCode(p.get("mobile")) + "; Path=/");
				note = "验证码已发送到 " + p.get("mobile");
			}
		} else if ("register".equals(p.get("action"))) {
			note = refused(p, session);
			if (note == null) {
				Store.User u = newUser(p);
				send(ex, 200, "text/html", "<html><body><p id=\"result\">注册成功，管信号 " + u.id + "，请用手机号 "
						+ html(u.mobile) + " 登录</p></body></html>");
				return;
			}
		}
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>注册账号</title></head><body>");
		b.append("<p id=\"note\">").append(html(note)).append("</p>");
		b.append("<form method=\"post\" action=\"register.ext?sid=android\">");
		String[][] fields = {{"mobile", "手机号", "text"}, {"mobileCode", "验证码", "text"}, {"nickName", "姓名", "text"},
				{"password", "密码", "password"}, {"rePassword", "确认密码", "password"}};
		for (String[] f : fields) {
			b.append("<p><label>").append(f[1]).append(" <input type=\"").append(f[2]).append("\" name=\"").append(f[0])
					.append("\" value=\"").append(f[2].equals("text") ? html(p.get(f[0])) : "").append("\"></label></p>");
		}
		b.append("<p><button type=\"submit\" name=\"action\" value=\"code\">获取验证码</button> ");
		b.append("<button type=\"submit\" name=\"action\" value=\"register\">注册</button></p></form></body></html>");
		send(ex, 200, "text/html", b.toString());
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void openAccount(HttpExchange ex, Map<String, String> p, String session) throws IOException {
		Store.User u = store.findUser(p.get("userId"));
		if (u == null) {
			fail(ex, "用户不存在");
		} else if (u.company != null) {
			fail(ex, "已开通企业账号");
		} else {
			if (p.get("name") != null && p.get("name").length() > 0) {
				u.name = p.get("name");
			}
			createCompany(u, p.get("companyName"));
			People.companyChanged(store, u, 100);
			ok(ex, u.company);
		}
	}

	private void createCompany(Store.User u, String name) {
		Store.Company c = new Store.Company();
		c.id = store.newId();
		c.domain = "c" + c.id + ".company";
		c.name = name;
		c.shortName = name;
		store.companies.put(c.id, c);
		u.company = c.id;
		// the founder gets every company function of the seed
		for (Store.Function f : store.functions.values()) {
			if (f.company && !u.functions.contains(f.id)) {
				u.functions.add(f.id);
			}
		}
	}

	private void support(HttpExchange ex) throws IOException {
		Store.Apk apk = store.apk;
		if (apk == null || apk.file == null) {
			fail(ex, "no apk published");
			return;
		}
		File f = new File(apk.file);
		// both version checks read these from "messages" (JsonUtil / JsonAnalysis.GetVersionName)
		JsonObject m = new JsonObject();
		m.addProperty("versionName", apk.versionName);
		m.addProperty("versionCode", String.valueOf(apk.versionCode));
		m.addProperty("fileSize", String.valueOf(f.length()));
		m.addProperty("fileName", f.getName());
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.add("messages", m);
		send(ex, 200, "application/json", o.toString());
	}

	/** The published APK (from the Range header's first byte on, as the background checks resume it), or its "<versionName>.txt" description. */
	private void apk(HttpExchange ex, String name) throws IOException {
		Store.Apk apk = store.apk;
		if (apk != null && name.equals(apk.versionName + ".txt")) {
			send(ex, 200, "text/plain", apk.description == null ? "" : apk.description);
			return;
		}
		File f = apk == null || apk.file == null ? null : new File(apk.file);
		if (f == null || !f.getName().equals(name) || !f.isFile()) {
			send(ex, 404, "text/plain", "no such file");
			return;
		}
		InputStream in = new FileInputStream(f);
		try {
			webAppPackage(ex, readAll(in), "application/vnd.android.package-archive");
		} finally {
			in.close();
		}
	}

	private static void zip(File dir, String prefix, ZipOutputStream out) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				zip(f, prefix + f.getName() + "/", out);
			} else {
				ZipEntry e = new ZipEntry(prefix + f.getName());
				e.setTime(f.lastModified());
				out.putNextEntry(e);
				InputStream in = new FileInputStream(f);
				try {
					out.write(readAll(in));
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}

	/** The package, or from the Range header's first byte on (206), as AppDownloadJobExecutor and the background version checks resume it. */
	private static void webAppPackage(HttpExchange ex, byte[] zip, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = zip.length - 1;
		boolean partial = range != null && range.startsWith("bytes=");
		if (partial) {
			String[] r = range.substring(6).split("-", -1);
			from = Integer.parseInt(r[0].trim());
			if (r.length > 1 && r[1].trim().length() > 0) {
				to = Math.min(to, Integer.parseInt(r[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().add("Content-Range", "bytes */" + zip.length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + zip.length);
		}
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
		OutputStream out = ex.getResponseBody();
		out.write(zip, from, to - from + 1);
		out.close();
	}

	private static boolean eq(String a, String b) {
		return a != null && a.length() > 0 && a.equals(b);
	}

	private static void ok(HttpExchange ex, String messages) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.addProperty("errors", "");
		if (messages != null) {
			o.addProperty("messages", messages);
		}
		send(ex, 200, "application/json", o.toString());
	}

	private static void fail(HttpExchange ex, String errors) throws IOException {
		fail(ex, 200, errors);
	}

	private static void fail(HttpExchange ex, int status, String errors) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("errors", errors);
		send(ex, status, "application/json", o.toString());
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static void parse(String form, Map<String, String> into) {
		if (form == null || form.length() == 0 || form.indexOf('=') < 0) {
			return;
		}
		try {
			for (String pair : form.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String cookie(HttpExchange ex, String name) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.startsWith(name + "=")) {
				return part.substring(name.length() + 1);
			}
		}
		return null;
	}
}
