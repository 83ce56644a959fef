/*
 * Stand-in for the client's servers: the accounts, company, contacts, groups, SMS codes and
 * waiting messages they keep, held in memory and filled from a seed file.
 */
package com.bradatro.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syrenia.im.protocol.v2.ext.WebAppInfo;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

	public static class User {
		public String id;
		public String loginId;
		public String mobile;
		public String password;
		public String name;
		public String nickName;
		public String email;
		public String department;
		public String sex;
		/** NORMAL, or WAITING until the first verification. */
		public String state = "NORMAL";
		public boolean mobileVerified = true;
		public boolean mustResetPassword;
		public boolean locked;
		/** a service desk account: customers' messages to "cus-svc" reach it (Chats) */
		public boolean serviceDesk;
		/** company id, or null for a personal account */
		public String company;
		public List<String> contacts = new ArrayList<String>();
		public List<String> functions = new ArrayList<String>();
		/** "v1" or "v4": where the user last logged in */
		public String lastProtocol = "v4";
		/** who asked to become this user's contact */
		public List<String> requests = new ArrayList<String>();
		/** the companies that invited this personal account (People), until it answers */
		public List<String> invites = new ArrayList<String>();
		/** the remark names this user gave others */
		public Map<String, String> remarks = new ConcurrentHashMap<String, String>();
		/** the profile picture (Command 102) and its hash */
		public byte[] icon;
		public String iconHash;
		/** whether this user's card is shown (216), and to whom besides (217) */
		public boolean cardVisible;
		public Map<String, Boolean> cardVisibleTo = new ConcurrentHashMap<String, Boolean>();
	}

	public static class Department {
		public String id;
		public String name;
		public String parentId;
		/** the user who leads this department and those under it */
		public String leader;
	}

	public static class Company {
		public String id;
		public String domain;
		public String name;
		public String shortName;
		/** the company's web site (getAccountInfo) */
		public String webSite;
		public List<Department> departments = new ArrayList<Department>();
		/** the accounts other companies opened to this one (Command 100, calls bound by extension 7) */
		public List<InterEntAccount> interEntAccounts = new ArrayList<InterEntAccount>();
	}

	/** Another company's account opened to a company: the web app functions it offers there. */
	public static class InterEntAccount {
		/** the other company's id */
		public String company;
		public List<InterEntFunction> functions = new ArrayList<InterEntFunction>();
	}

	/** One web app function of the other company, with the users allowed to use it. */
	public static class InterEntFunction {
		public String appId;
		public String functionId;
		public List<String> users = new ArrayList<String>();
	}

	public static class Function {
		public String id;
		public String name;
		public boolean company;
	}

	public static class Group {
		public String id;
		public String name;
		public String remark;
		public String admin;
		/** D department, E enterprise, P personal */
		public String type = "P";
		public long created = System.currentTimeMillis();
		public List<String> members = new ArrayList<String>();
		public Map<String, String> memberRemarks = new ConcurrentHashMap<String, String>();
		/** who asked to join (221), until the admin agrees (222) */
		public List<String> joinRequests = new ArrayList<String>();
	}

	public static class Apk {
		public String versionName;
		public int versionCode;
		public String file;
		/** what is new in it, served as <versionName>.txt */
		public String description;
	}

	/** What the seed file holds. */
	public static class Seed {
		public List<User> users = new ArrayList<User>();
		public List<Company> companies = new ArrayList<Company>();
		public List<Function> functions = new ArrayList<Function>();
		public List<Group> groups = new ArrayList<Group>();
		/** what the enterprise-credit stand-in knows, in the fields its callers read */
		public List<JsonObject> enterprises = new ArrayList<JsonObject>();
		/** the companies' web apps (instance id = domain), for their users and those they opened an account to */
		public List<WebAppInfo> webApps = new ArrayList<WebAppInfo>();
		/** the public accounts users search and follow, each with its info and the messages it sends its followers */
		public List<JsonObject> publicAccounts = new ArrayList<JsonObject>();
		/** the approval (BPM) and workflow (CT) definitions the company's users may start (Flows) */
		public List<JsonObject> bpmDefs = new ArrayList<JsonObject>();
		public List<JsonObject> ctDefs = new ArrayList<JsonObject>();
		public Apk apk;
	}

	/** An SMS code sent to a mobile within one HTTP session. */
	public static class SmsCode {
		public String mobile;
		public String code;
	}

	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	public final Map<String, Company> companies = new ConcurrentHashMap<String, Company>();
	public final Map<String, Function> functions = new ConcurrentHashMap<String, Function>();
	public final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();
	public final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<String, SmsCode>();
	/** view token (Command 152) -> user id, for the web pages of mobile_entry.ext */
	public final Map<String, String> viewTokens = new ConcurrentHashMap<String, String>();
	public final Records records = new Records(this);
	/** the new client's IM server, which also reaches the old one's users: pushes what the server itself sends */
	public ImV4Server im;
	public final InterEnt interEnt = new InterEnt(this);
	/** message id -> {sender, addressee}, so client receipts find their way back */
	public final Map<java.util.UUID, String[]> routes = new ConcurrentHashMap<java.util.UUID, String[]>();
	public final List<JsonObject> enterprises = new ArrayList<JsonObject>();
	public final List<WebAppInfo> webApps = new ArrayList<WebAppInfo>();
	public final List<JsonObject> publicAccounts = new ArrayList<JsonObject>();
	public final List<JsonObject> bpmDefs = new ArrayList<JsonObject>();
	public final List<JsonObject> ctDefs = new ArrayList<JsonObject>();
	public Apk apk;
	private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() % 100000 * 10 + 20000);
	private final Random random = new Random();

	public static Store load(String seedFile) throws Exception {
		Store store = new Store();
		Reader reader = new InputStreamReader(new FileInputStream(seedFile), "UTF-8");
		try {
			Seed seed = new Gson().fromJson(reader, Seed.class);
			for (Company c : seed.companies) {
				store.companies.put(c.id, c);
			}
			for (Function f : seed.functions) {
				store.functions.put(f.id, f);
			}
			for (User u : seed.users) {
				store.users.put(u.id, u);
			}
			// contacts are mutual
			for (User u : seed.users) {
				for (String c : u.contacts) {
					User other = store.users.get(c);
					if (other != null && !other.contacts.contains(u.id)) {
						other.contacts.add(u.id);
					}
				}
			}
			for (Group g : seed.groups) {
				store.groups.put(g.id, g);
			}
			store.enterprises.addAll(seed.enterprises);
			store.webApps.addAll(seed.webApps);
			store.publicAccounts.addAll(seed.publicAccounts);
			store.bpmDefs.addAll(seed.bpmDefs);
			store.ctDefs.addAll(seed.ctDefs);
			store.apk = seed.apk;
		} finally {
			reader.close();
		}
		return store;
	}

	public String newId() {
		return String.valueOf(nextId.incrementAndGet());
	}

	/** Finds a user by im number, login id or mobile. */
	public User findUser(String key) {
		if (key == null) {
			return null;
		}
		User u = users.get(key);
		if (u != null) {
			return u;
		}
		for (User user : users.values()) {
			if (key.equals(user.loginId) || key.equals(user.mobile)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The clients send the password as typed or as its MD5 digest in hex, depending on the call.
	 */
	public static boolean passwordMatches(User user, String sent) {
		if (user.password == null || sent == null) {
			return false;
		}
		return sent.equals(user.password) || sent.equalsIgnoreCase(md5(user.password));
	}

	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes a code for the mobile, keeps it under a new session id and logs it. */
	public String sendSmsCode(String mobile) {
		SmsCode sms = new SmsCode();
		sms.mobile = mobile;
		sms.code = String.format("%06d", random.nextInt(1000000));
		String session = Long.toHexString(random.nextLong()).toUpperCase();
		smsCodes.put(session, sms);
		System.out.println("[stub-server] SMS code for " + mobile + ": " + sms.code + " (JSESSIONID " + session + ")");
		return session;
	}

	/** True when the session holds this code; the mobile is checked when one is given. */
	public boolean checkSmsCode(String session, String mobile, String code) {
		SmsCode sms = session == null ? null : smsCodes.get(session);
		if (sms == null || code == null || !code.equals(sms.code)) {
			return false;
		}
		return mobile == null || mobile.equals(sms.mobile);
	}

	public String smsMobile(String session) {
		SmsCode sms = session == null ? null : smsCodes.get(session);
		return sms == null ? null : sms.mobile;
	}

	public Company companyOf(User user) {
		return user.company == null ? null : companies.get(user.company);
	}

	public Company companyByDomain(String domain) {
		for (Company c : companies.values()) {
			if (c.domain.equals(domain)) {
				return c;
			}
		}
		return null;
	}

	public String departmentName(User user) {
		Company c = companyOf(user);
		if (c != null && user.department != null) {
			for (Department d : c.departments) {
				if (d.id.equals(user.department)) {
					return d.name;
				}
			}
		}
		return "";
	}

	/**
	 * The people a user sees: himself (both clients keep their own card, visibility and company
	 * name on their own contact row), own contacts and everyone in the same company.
	 */
	public List<User> contactsOf(User user) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u == user || user.contacts.contains(u.id) || (user.company != null && user.company.equals(u.company))) {
				list.add(u);
			}
		}
		return list;
	}

	/** The users of the departments a user leads, and of the departments under them; the leader left out. */
	public List<User> subordinatesOf(User leader) {
		Company c = companyOf(leader);
		List<String> led = new ArrayList<String>();
		if (c != null) {
			for (Department d : c.departments) {
				if (leader.id.equals(d.leader)) {
					led.add(d.id);
				}
			}
			for (int i = 0; i < led.size(); i++) {
				for (Department d : c.departments) {
					if (led.get(i).equals(d.parentId) && !led.contains(d.id)) {
						led.add(d.id);
					}
				}
			}
		}
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u != leader && c != null && c.id.equals(u.company) && led.contains(u.department)) {
				list.add(u);
			}
		}
		return list;
	}

	public List<Group> groupsOf(String userId) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.members.contains(userId)) {
				list.add(g);
			}
		}
		return list;
	}

	public JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("userId", u.id);
		o.addProperty("globalId", u.id);
		o.addProperty("imNumber", u.id);
		o.addProperty("loginId", u.loginId);
		o.addProperty("name", u.name);
		o.addProperty("nickName", u.nickName);
		o.addProperty("mobile", u.mobile);
		o.addProperty("email", u.email);
		o.addProperty("departmentId", u.department);
		o.addProperty("departmentName", departmentName(u));
		o.addProperty("state", u.state);
		return o;
	}
}
