/*
 * Runs a loopback HTTP server that answers the reader app's requests from objects held in its own
 * fields, and start() reads the seed before any context is registered. Every request goes through
 * serve: the path is cut at '?', repeated slashes and the leading slash are dropped and it is
 * lowercased, then query pairs and, for non-multipart bodies, body pairs fill one parameter map
 * with lowercased keys where the first value wins. dispatch and each handler run while holding the
 * server's monitor, as do the synchronized test accessors, so a test never sees half an update. A
 * handler returns JSON carrying ret_result, a String sent as XML when it starts with '<' and as
 * plain text otherwise, or bytes sent as PNG or GBK text; null becomes a 404 and a thrown
 * exception a ret_code 0 reply. The acting user is the UN account when UN is given, else the
 * account the ClientId header's session maps to.
 */
package com.telsario.chatreader.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's own server (HttpComm.HOST and the other hosts the code wrote) and for the
 * RDO phone-bill payment server (VerificationCode.aspx, ConfirmPayment.aspx). In-memory state, seeded
 * from chatreader-data.json. Billing: notify paths and ConfirmPayment never mark an order paid.
 */
public class ChatReaderServer {

	public static final String UN_KEY = "YOUR_USERNAME_XOR_KEY";
	public static final String PWD_KEY = "YOUR_PASSWORD_XOR_KEY";
	private static final String[] LEVELS = {"书童", "书生", "秀才", "举人", "解元", "贡士", "进士", "探花", "榜眼", "状元"};

	public static class Account {
		public int id, fee;
		public String username = "", password = "", nickname = "", icon = "", phone = "", sex = "", city = "", introduce = "";
		public String usertype = "user", addtime = "", recentlogintime = "", pushid = "";
	}

	public static class Book {
		public String id, title, authorid, classname, tags, shortdesc, longdesc, updatestatus;
		public int hits, rewardfee;
		public List<Chapter> chapters;
	}

	public static class Chapter {
		public String title, text, addtime;
	}

	public static class Comment {
		public String id, novelid, message, addtime, propsname = "";
		public int userid, propscount;
		public Set<Integer> likes = new LinkedHashSet<Integer>();
		public List<String> pics = new ArrayList<String>();
	}

	public static class Reply {
		public String id, commentid, toreplyid, message, addtime;
		public int userid, touserid;
	}

	public static class Remind {
		public int touserid, fromuserid;
		public String commentid, type, message, addtime;
		public boolean read;
	}

	public static class Spend {
		public int userid, propscount, fee;
		public String novelid, authorid, propsname, addtime;
	}

	public static class Order {
		public String orderid, paytype, name, status = "no", addtime, clientid, rdoid = "", rdocode = "";
		public int userid, fee, rfee;
	}

	public static class RedPacket {
		public String id, novelid, name, description;
		public int authorid, total, shares, beginMinutes;
		public long begin;
		public List<Open> opens = new ArrayList<Open>();
	}

	public static class Open {
		public int userid, fee;
		public String time;
	}

	public static class Mark {
		public String novelid, chapterid, chaptercode, position, time;
	}

	static class Identity {
		String platform, openid, token, state = "new", shortua = "";
		int userid;
	}

	static class Prop {
		String id, name, brief;
		int count, fee;
	}

	static class RecClass {
		String id, name, parentid, cornermark = "";
		List<String> novels;
	}

	static class Seed {
		JsonObject version, cover, fees;
		List<Account> accounts;
		List<Book> books;
		List<RecClass> classes;
		List<Prop> props;
		List<Integer> shortcuts;
		List<String> hotwords;
		List<RedPacket> redpackets;
		List<Comment> comments;
	}

	static class Req {
		String path, clientId, body = "";
		Map<String, String> p = new HashMap<String, String>();

		String p(String k) {
			String v = p.get(k.toLowerCase());
			return v == null ? "" : v.trim();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(p(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private HttpServer server;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private Seed seed;
	private int nextId, seq = 1000;
	private final long started = System.currentTimeMillis();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Book> books = new LinkedHashMap<String, Book>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Reply> replies = new ArrayList<Reply>();
	public final List<Remind> reminds = new ArrayList<Remind>();
	public final List<Spend> spends = new ArrayList<Spend>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final Map<String, RedPacket> redpackets = new LinkedHashMap<String, RedPacket>();
	public final Map<Integer, Map<String, Mark>> shelves = new HashMap<Integer, Map<String, Mark>>();
	public final Map<Integer, Map<String, Mark>> records = new HashMap<Integer, Map<String, Mark>>();
	public final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	public final Map<String, String> codes = new HashMap<String, String>();
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	public final Map<Integer, String> online = new HashMap<Integer, String>();
	private final Map<String, Identity> identities = new HashMap<String, Identity>();
	/** A test's own switch: while set, every request is dropped unanswered, as when the network fails. */
	public volatile boolean down;

	public static ChatReaderServer start(int port) {
		try {
			final ChatReaderServer s = new ChatReaderServer();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.load();
			s.server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					s.serve(ex);
				}
			});
			ExecutorService pool = Executors.newCachedThreadPool();
			s.server.setExecutor(pool);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		ChatReaderServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("ChatReaderServer listening on " + s.baseUrl());
	}

	// ---- read access for tests ----

	public synchronized Account account(String username) {
		return accounts.get(username);
	}

	public synchronized int balance(String username) {
		Account a = accounts.get(username);
		return a == null ? 0 : a.fee;
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized List<Comment> comments(String novelid) {
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : comments)
			if (c.novelid.equals(novelid))
				l.add(c);
		return l;
	}

	/** A test's own call: marks an order paid and credits the balance. */
	public synchronized void payOrder(String orderid) {
		Order o = orders.get(orderid);
		if (o != null && "no".equals(o.status)) {
			o.status = "yes";
			byId(o.userid).fee += o.fee + o.rfee;
		}
	}

	/** A test's own call: the version VersionCheck answers (updatestatus 1 forced, 2 optional). */
	public synchronized void setVersion(String updatestatus, String comment, String download) {
		seed.version = o("current", "1.0.0", "latest", "1.0.1", "comment", comment, "updatestatus", updatestatus, "download", download);
	}

	// ---- seed ----

	private void load() throws IOException {
		InputStream in = ChatReaderServer.class.getResourceAsStream("/chatreader-data.json");
		seed = gson.fromJson(new InputStreamReader(in, "UTF-8"), Seed.class);
		in.close();
		for (Account a : seed.accounts) {
			accounts.put(a.username, a);
			a.icon = img("head/" + a.id);
			nextId = Math.max(nextId, a.id);
		}
		for (Book b : seed.books)
			books.put(b.id, b);
		for (Comment c : seed.comments) {
			c.id = String.valueOf(++seq);
			comments.add(c);
		}
		for (RedPacket r : seed.redpackets) {
			r.begin = started + r.beginMinutes * 60000L;
			redpackets.put(r.id, r);
		}
	}

	// ---- http ----

	private void serve(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		Object out;
		Req r = new Req();
		try {
			String raw = ex.getRequestURI().toString();
			int q = raw.indexOf('?');
			r.path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/").replaceAll("^/", "").toLowerCase();
			r.clientId = ex.getRequestHeaders().getFirst("ClientId");
			parse(q < 0 ? null : raw.substring(q + 1), r.p);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				body.write(buf, 0, n);
			r.body = body.toString("UTF-8");
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("multipart"))
				parse(r.body, r.p);
			synchronized (this) {
				out = dispatch(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = res(0, "服务器错误");
		}
		byte[] bytes;
		String type;
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			type = r.path.endsWith(".txt") ? "text/plain; charset=GBK" : "image/png";
		} else if (out instanceof String) {
			bytes = ((String) out).getBytes("UTF-8");
			type = ((String) out).startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8";
		} else {
			bytes = (out == null ? res(0, "接口不存在") : out).toString().getBytes("UTF-8");
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static void parse(String q, Map<String, String> m) throws IOException {
		if (q == null)
			return;
		for (String kv : q.split("&")) {
			if (kv.length() == 0)
				continue;
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8").toLowerCase();
			if (!m.containsKey(k))
				m.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	private Object dispatch(Req r) throws Exception {
		// Every image path is answered with a generated single-colour PNG whose colour follows the
		// path's hash, not a real picture.
		if (r.path.startsWith("img/"))
			return png(r.path);
		if (r.path.startsWith("text/"))
			return chapterText(r.path);
		switch (r.path) {
		case "user/versioncheck.aspx": return versionCheck(r);
		case "user/login.aspx": return login(r);
		case "user/validatecode.aspx": return validateCode(r);
		case "user/i/bindphone.aspx": return bindPhone(r);
		case "user/i/forgetpwd.aspx": return forgetPwd(r);
		case "user/auth/secondreg.aspx": return secondReg(r);
		case "user/auth/login.aspx": return authLogin(r);
		case "user/auth/list.aspx": return authList(r);
		case "user/auth/qr/scanning.aspx": return qrScanning(r);
		case "user/auth/qr/confirmwait.aspx": return qrWait(r);
		case "user/auth/qr/confirmlogin.aspx": return qrConfirm(r);
		case "user/i/detail.aspx": return myDetail(r);
		case "user/detail.aspx": return userDetail(r);
		case "user/i/updatenickname.aspx": return update(r, "nickname");
		case "user/i/updateintroduce.aspx": return update(r, "introduce");
		case "user/i/updatesex.aspx": return update(r, "sex");
		case "user/i/updatecity.aspx": return update(r, "city");
		case "user/i/updateicon.aspx": return update(r, "icon");
		case "user/getuisync.aspx": return geTuiSync(r);
		case "user/push/present/online.aspx": return presence(r, true);
		case "user/push/present/offline.aspx": return presence(r, false);
		case "user/follower/add.aspx": return follow(r, true);
		case "user/follower/cancel.aspx": return follow(r, false);
		case "user/follower/list.aspx": return friends(r, false);
		case "user/fans/list.aspx": return friends(r, true);
		case "user/remind/list.aspx": return remindList(r);
		case "user/remind/getunreadcount.aspx": return unread(r);
		case "user/bookmark/list.aspx": return bookmarkList(r);
		case "user/bookmark/add.aspx": return bookmarkAdd(r);
		case "user/bookmark/delete.aspx": return bookmarkDelete(r);
		case "product/detail.aspx": return productDetail(r);
		case "product/list.aspx": return productList(r);
		case "product/chapter/list.aspx": return chapterList(r);
		case "product/chapter/detail.aspx": return chapterDetail(r);
		case "product/chapter/readrecordlist.aspx": return readRecords(r);
		case "product/recommend/class/list.aspx": return recommendClasses(r);
		case "product/recommend/list.aspx": return recommendList(r);
		case "product/hotsearch/list.aspx": return hotSearch(r);
		case "product/checklist.aspx": return checkList(r);
		case "product/gettime.aspx": return res(1, "成功", "detail", o("systime", now()));
		case "product/comment/list.aspx": return commentList(r);
		case "product/comment/send.aspx": return commentSend(r);
		case "product/comment/detail.aspx": return commentDetail(r);
		case "product/comment/reply/list.aspx": return replyList(r);
		case "product/comment/reply/send.aspx": return replySend(r);
		case "product/comment/good/modifystatus.aspx": return like(r);
		case "product/comment/good/list.aspx": return likeList(r);
		case "product/props/list.aspx": return propsList(r);
		case "product/props/shortcutlist.aspx": return shortcutList(r);
		case "user/order/feelist.aspx": return feeList(r);
		case "user/order/generate.aspx": return orderGenerate(r);
		case "user/order/detail.aspx": return orderDetail(r);
		case "user/order/list.aspx": return orderList(r);
		case "user/order/consumelist.aspx": return consumeList(r);
		case "user/order/present.aspx": return present(r);
		case "user/order/alipay/notify_2_0.aspx": return "fail";
		case "user/order/wechat/notify.aspx": return "<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[未验证的通知]]></return_msg></xml>";
		case "rank/user/list.aspx": return rank(r, null, null);
		case "rank/novel/list.aspx": return rank(r, r.p("NovelId"), null);
		case "rank/author/list.aspx": return rank(r, null, r.p("AuthorId"));
		case "redpacket/list.aspx": return redPacketList(r);
		case "redpacket/detail.aspx": return redPacketDetail(r);
		case "redpacket/open/update.aspx": return redPacketOpen(r);
		case "redpacket/open/list.aspx": return redPacketOpenList(r);
		case "redpacket/user/list.aspx": return redPacketUserList(r);
		case "verificationcode.aspx": return rdoCode(r);
		case "confirmpayment.aspx": return rdoConfirm(r);
		default: return null;
		}
	}

	// ---- json helpers ----

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		if (v == null)
			return JsonNull.INSTANCE;
		if (v instanceof JsonElement)
			return (JsonElement) v;
		if (v instanceof Number)
			return new JsonPrimitive((Number) v);
		if (v instanceof Boolean)
			return new JsonPrimitive((Boolean) v);
		if (v instanceof List) {
			JsonArray a = new JsonArray();
			for (Object x : (List<?>) v)
				a.add(el(x));
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	static JsonObject res(int code, String msg, Object... kv) {
		JsonObject j = o(kv);
		j.add("ret_result", o("ret_code", code, "ret_message", msg));
		return j;
	}

	/** One page of items as list{item, pagecount, totalcount, count, pageindex}; counts are strings. */
	static JsonObject page(Req r, List<?> all, Object... extra) {
		int size = r.i("pagesize", 10), index = r.i("pageindex", r.i("page", 1));
		if (size < 1)
			size = 10;
		if (index < 1)
			index = 1;
		List<Object> items = new ArrayList<Object>();
		for (int i = (index - 1) * size; i < all.size() && i < index * size; i++)
			items.add(all.get(i));
		String total = String.valueOf(all.size());
		JsonObject l = o("item", items, "pagecount", String.valueOf((all.size() + size - 1) / size), "totalcount", total, "count", total,
				"pageindex", String.valueOf(index));
		for (int i = 0; i < extra.length; i += 2)
			l.add((String) extra[i], el(extra[i + 1]));
		return res(1, "成功", "list", l);
	}

	private String img(String name) {
		return (server == null ? "" : baseUrl()) + "img/" + name + ".png";
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static String xor(String hex, String key) {
		try {
			byte[] k = key.getBytes("UTF-8"), b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ k[i % k.length]);
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// ---- accounts ----

	private Account byId(int id) {
		for (Account a : accounts.values())
			if (a.id == id)
				return a;
		return null;
	}

	private Account byId(String id) {
		try {
			return byId(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Account byNameOrPhone(String s) {
		if (accounts.containsKey(s))
			return accounts.get(s);
		for (Account a : accounts.values())
			if (s.length() > 0 && s.equals(a.phone))
				return a;
		return null;
	}

	/** The acting user: UN (plain), else the device's session. */
	private Account me(Req r) {
		String un = r.p("UN");
		if (un.length() > 0)
			return accounts.get(un);
		Integer id = r.clientId == null ? null : sessions.get(r.clientId);
		return id == null ? null : byId(id);
	}

	/** A new account (also a test's own call, to arrange its data). */
	public synchronized Account newAccount() {
		Account a = new Account();
		a.id = ++nextId;
		a.username = "mt" + (100000 + a.id);
		a.addtime = now();
		accounts.put(a.username, a);
		return a;
	}

	private String session(Req r, Account a) {
		String cid = r.clientId;
		if (cid == null || cid.length() == 0 || "0".equals(cid) || !sessions.containsKey(cid))
			cid = String.valueOf(System.currentTimeMillis()) + (++seq);
		sessions.put(cid, a.id);
		a.recentlogintime = now();
		return cid;
	}

	static String name(Account a) {
		return a == null ? "" : a.nickname.length() > 0 ? a.nickname : a.username;
	}

	private int spent(Account a) {
		int n = 0;
		for (Spend s : spends)
			if (s.userid == a.id)
				n += s.fee;
		return n;
	}

	private JsonObject level(Account a) {
		int l = Math.min(LEVELS.length, 1 + spent(a) / 1000);
		return o("level", l, "levelicon", img("level/" + l), "levelname", LEVELS[l - 1]);
	}

	private Set<Integer> following(int id) {
		Set<Integer> s = follows.get(id);
		if (s == null)
			follows.put(id, s = new LinkedHashSet<Integer>());
		return s;
	}

	private List<Account> fans(Account a) {
		List<Account> l = new ArrayList<Account>();
		for (Account f : accounts.values())
			if (following(f.id).contains(a.id))
				l.add(f);
		return l;
	}

	/** How viewer v stands to a: none, single (v follows a) or both. */
	private String state(Account v, Account a) {
		if (v == null || !following(v.id).contains(a.id))
			return "none";
		return following(a.id).contains(v.id) ? "both" : "single";
	}

	private int commentCount(Account a) {
		int n = 0;
		for (Comment c : comments)
			if (c.userid == a.id)
				n++;
		return n;
	}

	private JsonObject user(Account a) {
		return o("id", a.id, "username", a.username, "icon", a.icon, "nickname", a.nickname, "phone", a.phone, "fee", a.fee,
				"city", a.city, "recentlogintime", a.recentlogintime, "addtime", a.addtime, "sex", a.sex, "introduce", a.introduce,
				"fans_count", String.valueOf(fans(a).size()), "follower_count", String.valueOf(following(a.id).size()),
				"comment_count", String.valueOf(commentCount(a)), "levelinfo", level(a));
	}

	private Object versionCheck(Req r) {
		Account a = null;
		String un = xor(r.p("UN"), UN_KEY), pwd = xor(r.p("PWD"), PWD_KEY);
		boolean given = r.p("OpenId").length() > 0 || un.length() > 0;
		Integer sid = r.clientId == null ? null : sessions.get(r.clientId);
		if (r.p("OpenId").length() > 0) {
			Identity id = identities.get(r.p("Platform") + "|" + r.p("OpenId"));
			if (id != null && id.token.equals(r.p("Token")))
				a = byId(id.userid);
		} else if (un.length() > 0) {
			Account u = accounts.get(un);
			if (u != null && (pwd.length() > 0 ? pwd.equals(u.password) : u.password.length() == 0 || sid != null && sid == u.id))
				a = u;
		} else if (sid != null) {
			a = byId(sid);
		}
		if (a == null && !given)
			a = newAccount();
		JsonObject j = res(1, "成功", "version", seed.version, "cover", o("id", seed.cover.get("id"), "smallcover", img("loading_small"),
				"largecover", img("loading"), "lastupdatetime", seed.cover.get("lastupdatetime")));
		if (a != null) {
			j.addProperty("clientid", session(r, a));
			j.add("userinfo", user(a));
		}
		return j;
	}

	private Object login(Req r) {
		String un = xor(r.p("un"), UN_KEY), pwd = xor(r.p("pwd"), PWD_KEY);
		Account a = byNameOrPhone(un);
		if (a == null || pwd.length() == 0 || !pwd.equals(a.password))
			return res(0, "用户名或密码错误");
		session(r, a);
		return res(1, "登录成功", "userinfo", user(a));
	}

	private Object validateCode(Req r) {
		String phone = r.p("Phone"), type = r.p("Type");
		if (phone.length() == 0)
			return res(0, "请输入手机号");
		Account bound = byNameOrPhone(phone);
		if ("forgetpassword".equals(type) && (bound == null || !phone.equals(bound.phone)))
			return res(0, "该手机号未注册");
		if (!"forgetpassword".equals(type) && bound != null && phone.equals(bound.phone))
			return res(0, "该手机号已被绑定");
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		// The code is only printed to the console; no text message is sent.
		System.out.println("验证码 " + phone + " (" + type + "): " + code);
		return res(1, "验证码已发送");
	}

	private Object bindPhone(Req r) {
		String phone = r.p("Phone"), pwd = xor(r.p("PWD"), PWD_KEY);
		Account a = accounts.get(xor(r.p("UN"), UN_KEY)), bound = byNameOrPhone(phone);
		if (phone.length() == 0 || !r.p("ValidateCode").equals(codes.get(phone)))
			return res(0, "验证码错误");
		if (a == null)
			return res(0, "用户不存在");
		if (bound != null && bound != a && phone.equals(bound.phone))
			return res(0, "该手机号已被绑定");
		if (pwd.length() == 0)
			return res(0, "请输入密码");
		codes.remove(phone);
		a.phone = phone;
		a.password = pwd;
		if (r.p("NickName").length() > 0)
			a.nickname = r.p("NickName");
		return res(1, "注册成功");
	}

	private Object forgetPwd(Req r) {
		String phone = r.p("Phone"), pwd = xor(r.p("PWD"), PWD_KEY);
		Account a = byNameOrPhone(phone);
		if (a == null || !phone.equals(a.phone))
			return res(0, "该手机号未注册");
		if (!r.p("ValidateCode").equals(codes.get(phone)))
			return res(0, "验证码错误");
		if (pwd.length() == 0)
			return res(0, "请输入密码");
		codes.remove(phone);
		a.password = pwd;
		return res(1, "密码重置成功");
	}

	private Object secondReg(Req r) {
		String platform = r.p("Platform"), openid = r.p("OpenId");
		if (platform.length() == 0 || openid.length() == 0)
			return res(0, "授权信息不完整");
		Identity id = identities.get(platform + "|" + openid);
		if (id == null) {
			Account a = accounts.get(r.p("LDUN"));
			if (a == null)
				a = newAccount();
			id = new Identity();
			id.platform = platform;
			id.openid = openid;
			id.userid = a.id;
			identities.put(platform + "|" + openid, id);
			if (a.nickname.length() == 0)
				a.nickname = r.p("NickName");
			if (a.icon.length() == 0)
				a.icon = r.p("Icon");
		}
		id.token = r.p("Token");
		id.state = "new";
		return res(1, "授权成功");
	}

	private Object authLogin(Req r) {
		Identity id = identities.get(r.p("Platform") + "|" + r.p("OpenId"));
		if (id == null || !id.token.equals(r.p("Token")) || "qrcode".equals(id.platform) && !"ok".equals(id.state))
			return res(0, "授权登录失败");
		if ("qrcode".equals(id.platform))
			id.state = "used";
		Account a = byId(id.userid);
		session(r, a);
		return res(1, "登录成功", "userinfo", user(a));
	}

	private Object authList(Req r) {
		Account a = me(r);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Identity id : identities.values())
			if (a != null && id.userid == a.id)
				l.add(o("platform", id.platform));
		return page(r, l);
	}

	private Identity qr(Req r) {
		Identity id = identities.get("qrcode|" + r.p("OpenId"));
		return id != null && id.token.equals(r.p("Token")) ? id : null;
	}

	private Object qrScanning(Req r) {
		Identity id = qr(r);
		if (id == null || !"new".equals(id.state))
			return res(0, "二维码已失效");
		id.state = "wait";
		id.shortua = r.p("ShortUA");
		return res(1, "扫描成功");
	}

	private Object qrWait(Req r) {
		Identity id = qr(r);
		return id == null ? res(0, "二维码已失效") : res(1, "成功", "detail", o("state", id.state, "shortua", id.shortua));
	}

	private Object qrConfirm(Req r) {
		Identity id = qr(r);
		if (id == null || !"wait".equals(id.state))
			return res(0, "二维码已失效");
		boolean ok = "ok".equals(r.p("Confirm"));
		id.state = ok ? "ok" : "cancel";
		return res(1, ok ? "已确认登录" : "已取消登录");
	}

	private Object myDetail(Req r) {
		Account a = r.p("UserId").length() > 0 ? byId(r.p("UserId")) : me(r);
		return a == null ? res(0, "用户不存在") : res(1, "成功", "userinfo", user(a));
	}

	private Object userDetail(Req r) {
		Account a = r.p("UserId").length() > 0 ? byId(r.p("UserId")) : me(r);
		if (a == null)
			return res(0, "用户不存在");
		JsonObject u = user(a);
		u.addProperty("id", String.valueOf(a.id));
		u.addProperty("fans_count", fans(a).size());
		u.addProperty("usertype", a.usertype);
		u.addProperty("follower_status", state(me(r), a));
		return res(1, "成功", "userinfo", u);
	}

	private Object update(Req r, String field) {
		Account a = me(r);
		if (a == null)
			return res(0, "请先登录");
		String v = r.p("nickname".equals(field) ? "NickName" : field);
		if ("nickname".equals(field)) {
			if (v.length() == 0)
				return res(0, "昵称不能为空");
			a.nickname = v;
		} else if ("introduce".equals(field)) {
			a.introduce = v;
		} else if ("sex".equals(field)) {
			a.sex = v;
		} else if ("city".equals(field)) {
			a.city = v;
		} else {
			a.icon = v;
		}
		return res(1, "修改成功", "info", o("icon", a.icon));
	}

	private Object geTuiSync(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		a.pushid = r.p("PushId");
		return res(1, "同步成功");
	}

	private Object presence(Req r, boolean on) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		if (on)
			online.put(a.id, r.p("NovelId"));
		else
			online.remove(a.id);
		return res(1, on ? "签到成功" : "签退成功");
	}

	private Object follow(Req r, boolean add) {
		Account a = me(r), t = byId(r.p("FollowerId"));
		if (a == null || t == null)
			return res(0, "用户不存在");
		if (a == t)
			return res(0, "不能关注自己");
		Set<Integer> s = following(a.id);
		if (add ? !s.add(t.id) : !s.remove(t.id))
			return res(0, add ? "已经关注过了" : "还没有关注");
		return res(1, add ? "关注成功" : "取消关注成功");
	}

	private Object friends(Req r, boolean fans) {
		Account a = byId(r.p("UserId")), v = accounts.get(r.p("LDUN"));
		if (a == null)
			return res(0, "用户不存在");
		List<Account> l = new ArrayList<Account>();
		if (fans)
			l = fans(a);
		else
			for (int id : following(a.id))
				l.add(byId(id));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Account f : l)
			items.add(o("userid", String.valueOf(f.id), "username", f.username, "nickname", name(f), "icon", f.icon,
					"introduce", f.introduce, "state", state(v, f)));
		return page(r, items);
	}

	// ---- reminders ----

	private void remind(int to, Account from, String commentid, String type, String message) {
		if (to == from.id)
			return;
		Remind m = new Remind();
		m.touserid = to;
		m.fromuserid = from.id;
		m.commentid = commentid;
		m.type = type;
		m.message = message;
		m.addtime = now();
		reminds.add(m);
	}

	private Object remindList(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		List<Remind> mine = new ArrayList<Remind>();
		for (Remind m : reminds)
			if (m.touserid == a.id)
				mine.add(0, m);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Remind m : mine) {
			Account f = byId(m.fromuserid);
			items.add(o("commentid", m.commentid, "icon", f.icon, "nickname", name(f), "addtime", m.addtime, "func_type", m.type,
					"message", m.message, "isread", m.read ? "yes" : "no"));
		}
		JsonObject j = page(r, items);
		int size = r.i("pagesize", 10) < 1 ? 10 : r.i("pagesize", 10), index = Math.max(1, r.i("pageindex", 1));
		for (int i = (index - 1) * size; i < mine.size() && i < index * size; i++)
			mine.get(i).read = true;
		return j;
	}

	private Object unread(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		int n = 0;
		for (Remind m : reminds)
			if (m.touserid == a.id && !m.read)
				n++;
		return res(1, "成功", "detail", o("unreadcount", String.valueOf(n)));
	}

	// ---- books ----

	private static Map<String, Mark> marks(Map<Integer, Map<String, Mark>> all, Account a) {
		Map<String, Mark> m = all.get(a.id);
		if (m == null)
			all.put(a.id, m = new LinkedHashMap<String, Mark>());
		return m;
	}

	private int favs(Book b) {
		int n = 0;
		for (Map<String, Mark> m : shelves.values())
			if (m.containsKey(b.id))
				n++;
		return n;
	}

	private int bookComments(Book b) {
		return comments(b.id).size();
	}

	private JsonObject bookJson(Book b, Account v) {
		int n = b.chapters.size(), words = 0;
		for (Chapter c : b.chapters)
			words += c.text.length();
		Chapter last = b.chapters.get(n - 1);
		String cover = img("cover/" + b.id);
		return o("id", b.id, "title", b.title, "large_cover", cover, "small_cover", cover, "thumb_cover", cover,
				"classid", "", "classname", b.classname, "author", name(byId(b.authorid)), "authorid", b.authorid, "tags", b.tags,
				"shortdesc", b.shortdesc, "longdesc", b.longdesc, "updatestatus", b.updatestatus, "hits", String.valueOf(b.hits),
				"comment_count", String.valueOf(bookComments(b)), "fav_count", String.valueOf(favs(b)), "download_count", "0",
				"fee", "0", "chapter_total", String.valueOf(n), "chapter_count", String.valueOf(n), "chapter_fee", "0",
				"feetype", "0", "free_chapter_count", String.valueOf(n), "lastchaptername", last.title,
				"lastchaptercode", String.valueOf(n - 1), "lastchapterupdatetime", last.addtime, "lastupdatetime", last.addtime,
				"wordsize", String.valueOf(words), "shortwordsize", words >= 10000 ? String.format("%.1f万", words / 10000f) : String.valueOf(words),
				"rewardfee", String.valueOf(b.rewardfee), "bookmark_status", v != null && marks(shelves, v).containsKey(b.id) ? "yes" : "no");
	}

	private Object productDetail(Req r) {
		Book b = books.get(r.p("novelid"));
		if (b == null)
			return res(0, "作品不存在");
		b.hits++;
		return res(1, "成功", "detail", bookJson(b, me(r)));
	}

	private Object productList(Req r) {
		String key = r.p("Keyword"), author = r.p("AuthorId");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Book b : books.values()) {
			String text = b.title + "|" + name(byId(b.authorid)) + "|" + b.tags + "|" + b.classname;
			if ((key.length() == 0 || text.contains(key)) && (author.length() == 0 || author.equals(b.authorid)))
				l.add(bookJson(b, me(r)));
		}
		return page(r, l);
	}

	private Object chapterList(Req r) {
		Book b = books.get(r.p("NovelId"));
		if (b == null)
			return res(0, "作品不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int i = 0; i < b.chapters.size(); i++) {
			Chapter c = b.chapters.get(i);
			l.add(o("id", String.valueOf(Integer.parseInt(b.id) * 1000 + i), "volume_name", "正文", "chapter_name", c.title, "chapter_code", String.valueOf(i), "addtime", c.addtime));
		}
		if ("desc".equalsIgnoreCase(r.p("Sort")))
			Collections.reverse(l);
		return page(r, l);
	}

	private Object chapterDetail(Req r) {
		Book b = books.get(r.p("NovelId"));
		int i = r.i("ChapterCode", -1);
		if (b == null || i < 0 || i >= b.chapters.size())
			return res(0, "章节不存在");
		return res(1, "成功", "detail", o("novelid", b.id, "id", String.valueOf(Integer.parseInt(b.id) * 1000 + i), "volume_name", "正文", "chapter_name", b.chapters.get(i).title,
				"chapter_code", String.valueOf(i), "content", baseUrl() + "text/" + b.id + "/" + i + ".txt", "fchapterid", String.valueOf(Integer.parseInt(b.id) * 1000), "paystatus", 1));
	}

	private Object chapterText(String path) throws IOException {
		String[] s = path.replace(".txt", "").split("/");
		Book b = s.length == 3 ? books.get(s[1]) : null;
		int i = b == null ? -1 : Integer.parseInt(s[2]);
		return i < 0 || i >= b.chapters.size() ? null : b.chapters.get(i).text.getBytes("GBK");
	}

	private Object readRecords(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		List<Mark> l = new ArrayList<Mark>(marks(records, a).values());
		Collections.reverse(l);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Mark m : l) {
			Book b = books.get(m.novelid);
			if (r.p("novelid").length() > 0 && !r.p("novelid").equals(m.novelid))
				continue;
			int code = Math.min(Integer.parseInt(m.chaptercode), b.chapters.size() - 1);
			JsonObject j = bookJson(b, a);
			items.add(o("id", b.id, "novelid", b.id, "position", m.position, "lastreadtime", m.time, "large_cover", j.get("large_cover"),
					"small_cover", j.get("small_cover"), "thumb_cover", j.get("thumb_cover"), "title", b.title, "author", j.get("author"),
					"chapter_total", j.get("chapter_total"), "chapter_count", j.get("chapter_count"), "chapter_code", String.valueOf(code),
					"chapter_name", b.chapters.get(code).title, "updatestatus", b.updatestatus));
		}
		return page(r, items);
	}

	private Object bookmarkList(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		List<Mark> l = new ArrayList<Mark>(marks(shelves, a).values());
		Collections.reverse(l);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Mark m : l) {
			JsonObject j = bookJson(books.get(m.novelid), a);
			items.add(o("authorid", j.get("authorid"), "novelid", m.novelid, "novelname", j.get("title"), "large_cover", j.get("large_cover"),
					"small_cover", j.get("small_cover"), "thumb_cover", j.get("thumb_cover"), "updatestatus", j.get("updatestatus"),
					"position", m.position, "chaptercode", m.chaptercode, "recentreadtime", m.time, "chapter_total", j.get("chapter_total"),
					"authorname", j.get("author"), "shortdesc", j.get("shortdesc"), "chapter_count", j.get("chapter_count")));
		}
		return page(r, items);
	}

	private Object bookmarkAdd(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		int n = 0;
		for (JsonElement e : gson.fromJson(r.p("JsonData"), JsonArray.class)) {
			JsonObject j = e.getAsJsonObject();
			Mark m = new Mark();
			m.novelid = j.get("novelid").getAsString();
			if (!books.containsKey(m.novelid))
				continue;
			m.chapterid = j.has("chapterid") ? j.get("chapterid").getAsString() : "0";
			m.chaptercode = j.has("chaptercode") ? j.get("chaptercode").getAsString() : "0";
			m.position = j.has("position") ? j.get("position").getAsString() : "0";
			m.time = j.has("recentreadtime") ? j.get("recentreadtime").getAsString() : now();
			marks(shelves, a).remove(m.novelid);
			marks(shelves, a).put(m.novelid, m);
			marks(records, a).remove(m.novelid);
			marks(records, a).put(m.novelid, m);
			n++;
		}
		return n == 0 ? res(0, "作品不存在") : res(1, "添加成功");
	}

	private Object bookmarkDelete(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		for (JsonElement e : gson.fromJson(r.p("JsonData"), JsonArray.class))
			marks(shelves, a).remove(e.getAsJsonObject().get("novelid").getAsString());
		return res(1, "删除成功");
	}

	private RecClass recClass(String id) {
		for (RecClass c : seed.classes)
			if (c.id.equals(id))
				return c;
		return null;
	}

	private Object recommendClasses(Req r) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (RecClass c : seed.classes)
			if (c.parentid.equals(r.p("ClassId")))
				l.add(o("id", c.id, "name", c.name));
		return page(r, l);
	}

	private Object recommendList(Req r) {
		RecClass c = recClass(r.p("classId"));
		if (c == null)
			return res(0, "推荐分类不存在");
		Account v = me(r);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (String id : c.novels) {
			Book b = books.get(id);
			JsonObject j = bookJson(b, v);
			l.add(o("id", c.id + "_" + id, "rec_title", b.title, "rec_tags", b.tags, "rec_cover", j.get("large_cover"), "rec_bg", j.get("large_cover"),
					"rec_cornermark", c.cornermark, "rec_description", b.shortdesc, "novelid", id, "title", b.title,
					"large_cover", j.get("large_cover"), "small_cover", j.get("small_cover"), "thumb_cover", j.get("thumb_cover"),
					"classname", b.classname, "author", j.get("author"), "tags", b.tags, "updatestatus", b.updatestatus, "hits", j.get("hits"),
					"comment_count", j.get("comment_count"), "fav_count", favs(b), "rewardfee", b.rewardfee, "authorid", b.authorid,
					"isFav", "yes".equals(j.get("bookmark_status").getAsString())));
		}
		return page(r, l, "recclassid", c.id);
	}

	private Object hotSearch(Req r) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (String w : seed.hotwords)
			l.add(o("name", w));
		return page(r, l);
	}

	private Object checkList(Req r) {
		Account a = accounts.get(xor(r.p("UN"), UN_KEY));
		String since = r.p("Date");
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (a != null && since.length() > 0)
			for (String id : marks(shelves, a).keySet()) {
				Book b = books.get(id);
				if (b.chapters.get(b.chapters.size() - 1).addtime.compareTo(since) > 0)
					l.add(o("novelid", id, "chaptercount", String.valueOf(b.chapters.size())));
			}
		return page(r, l);
	}

	// ---- comments ----

	private Comment comment(String id) {
		for (Comment c : comments)
			if (c.id.equals(id))
				return c;
		return null;
	}

	private JsonObject commentJson(Comment c, Account v) {
		Account u = byId(c.userid);
		Book b = books.get(c.novelid);
		int replyCount = 0;
		for (Reply x : replies)
			if (x.commentid.equals(c.id))
				replyCount++;
		Mark read = marks(records, u).get(b.id);
		List<JsonObject> files = new ArrayList<JsonObject>();
		for (String p : c.pics)
			files.add(o("fileurl", img("pic/" + p)));
		return o("id", c.id, "userid", String.valueOf(u.id), "nickname", name(u), "icon", u.icon,
				"usertype", b.authorid.equals(String.valueOf(u.id)) ? "owner" : u.usertype, "message", c.message, "addtime", c.addtime,
				"levelinfo", level(u), "good_count", c.likes.size(), "reply_count", replyCount,
				"good_status", v != null && c.likes.contains(v.id) ? "yes" : "no", "props_count", c.propscount, "props_name", c.propsname,
				"author", name(byId(b.authorid)), "fileinfo", files,
				"recentread", read == null ? "" : b.chapters.get(Math.min(Integer.parseInt(read.chaptercode), b.chapters.size() - 1)).title,
				"novelid", b.id, "novelname", b.title, "large_cover", img("cover/" + b.id));
	}

	private Object commentList(Req r) {
		String novel = r.p("NovelId"), author = r.p("authorId");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (novel.length() > 0 ? c.novelid.equals(novel) : author.equals(String.valueOf(c.userid)))
				l.add(commentJson(c, me(r)));
		}
		return page(r, l);
	}

	private Comment addComment(Account a, Book b, String message) {
		Comment c = new Comment();
		c.id = String.valueOf(++seq);
		c.novelid = b.id;
		c.userid = a.id;
		c.message = message;
		c.addtime = now();
		comments.add(c);
		return c;
	}

	private Object commentSend(Req r) {
		Account a = me(r);
		Book b = books.get(r.p("NovelId"));
		if (a == null)
			return res(0, "请先登录");
		if (b == null)
			return res(0, "作品不存在");
		if (r.p("Message").length() == 0)
			return res(0, "评论内容不能为空");
		addComment(a, b, r.p("Message"));
		return res(1, "评论成功");
	}

	private Object commentDetail(Req r) {
		Comment c = comment(r.p("CommentId"));
		return c == null ? res(0, "评论不存在") : res(1, "成功", "detail", commentJson(c, me(r)));
	}

	private Object replyList(Req r) {
		String cid = r.p("CommentId"), rid = r.p("ReplyId"), author = r.p("AuthorId"), to = r.p("toreplyid");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Reply x : replies) {
			boolean match = author.length() > 0 ? author.equals(String.valueOf(x.userid))
					: to.length() > 0 ? to.equals(x.id)
					: x.commentid.equals(cid) && (rid.length() > 0 ? rid.equals(thread(x)) : "0".equals(x.toreplyid));
			if (!match)
				continue;
			Account u = byId(x.userid), t = byId(x.touserid);
			l.add(o("id", x.id, "message", x.message, "touserid", String.valueOf(t.id), "tonickname", name(t), "userid", String.valueOf(u.id),
					"nickname", name(u), "icon", u.icon, "usertype", u.usertype, "addtime", x.addtime, "commentid", x.commentid,
					"toreplyid", x.toreplyid, "levelinfo", level(u)));
		}
		return page(r, l);
	}

	/** The top-level reply a nested reply hangs under ("0" for a top-level reply). */
	private String thread(Reply x) {
		for (Reply p = x; ; ) {
			String up = p.toreplyid;
			p = null;
			for (Reply y : replies)
				if (y.id.equals(up))
					p = y;
			if (p == null || "0".equals(p.toreplyid))
				return up;
		}
	}

	private Object replySend(Req r) {
		Account a = me(r);
		Comment c = comment(r.p("CommentId"));
		String rid = r.p("ReplyId").length() == 0 ? "0" : r.p("ReplyId");
		Reply to = null;
		for (Reply x : replies)
			if (x.id.equals(rid))
				to = x;
		if (a == null)
			return res(0, "请先登录");
		if (c == null || !"0".equals(rid) && to == null)
			return res(0, "评论不存在");
		if (r.p("Message").length() == 0)
			return res(0, "回复内容不能为空");
		Reply x = new Reply();
		x.id = String.valueOf(++seq);
		x.commentid = c.id;
		x.toreplyid = rid;
		x.userid = a.id;
		x.touserid = to == null ? c.userid : to.userid;
		x.message = r.p("Message");
		x.addtime = now();
		replies.add(x);
		remind(x.touserid, a, c.id, "reply", x.message);
		return res(1, "回复成功");
	}

	private Object like(Req r) {
		Account a = me(r);
		Comment c = comment(r.p("CommentId"));
		if (a == null || c == null)
			return res(0, a == null ? "请先登录" : "评论不存在");
		if (!c.likes.add(a.id))
			return res(0, "您已经赞过了");
		remind(c.userid, a, c.id, "good", c.message);
		return res(1, "点赞成功");
	}

	private Object likeList(Req r) {
		Comment c = comment(r.p("CommentId"));
		if (c == null)
			return res(0, "评论不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int id : c.likes) {
			Account u = byId(id);
			l.add(o("id", u.id, "username", u.username, "nickname", u.nickname, "icon", u.icon));
		}
		return page(r, l);
	}

	// ---- money ----

	private Prop prop(String id) {
		for (Prop p : seed.props)
			if (p.id.equals(id))
				return p;
		return null;
	}

	private Object propsList(Req r) {
		return page(r, new ArrayList<Object>(gson.toJsonTree(seed.props).getAsJsonArray().asList()));
	}

	private Object shortcutList(Req r) {
		Prop p = prop(r.p("PropsId").length() == 0 ? "1" : r.p("PropsId"));
		if (p == null)
			return res(0, "道具不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int n : seed.shortcuts)
			l.add(o("id", p.id, "name", p.name, "count", n, "fee", p.fee, "brief", n * p.count * p.fee + "米粒"));
		return page(r, l);
	}

	private Object feeList(Req r) {
		JsonElement l = seed.fees.get(r.p("paytype"));
		if (l == null)
			return res(0, "不支持的支付方式");
		return page(r, new ArrayList<Object>(l.getAsJsonArray().asList()));
	}

	private JsonObject fee(String paytype, String id) {
		JsonElement l = seed.fees.get(paytype);
		if (l != null)
			for (JsonElement e : l.getAsJsonArray())
				if (e.getAsJsonObject().get("id").getAsString().equals(id))
					return e.getAsJsonObject();
		return null;
	}

	private JsonObject orderJson(Order o) {
		return o("username", byId(o.userid).username, "clientid", o.clientid, "orderid", o.orderid, "addtime", o.addtime, "fee", o.fee, "status", o.status);
	}

	private Object orderGenerate(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		JsonObject f = fee(r.p("paytype"), r.p("RFCID"));
		Order o = new Order();
		o.fee = f != null ? f.get("money").getAsInt() : r.i("Money", 0);
		o.rfee = f != null ? f.get("rfee").getAsInt() : 0;
		if (o.fee <= 0)
			return res(0, "充值金额有误");
		o.orderid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
		o.paytype = r.p("paytype");
		o.name = r.p("Name");
		o.userid = a.id;
		o.clientid = r.clientId == null ? "" : r.clientId;
		o.addtime = now();
		orders.put(o.orderid, o);
		return res(1, "订单生成成功", "detail", orderJson(o));
	}

	private Object orderDetail(Req r) {
		Order o = orders.get(r.p("orderid").length() > 0 ? r.p("orderid") : r.p("OrderId"));
		if (o == null)
			return res(0, "订单不存在");
		return res(1, "成功", "orderinfo", orderJson(o), "userinfo", o("totalfee", byId(o.userid).fee));
	}

	private Object orderList(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Order o : orders.values())
			if (o.userid == a.id && (r.p("Status").length() == 0 || r.p("Status").equals(o.status)))
				l.add(0, o("orderid", o.orderid, "money", String.valueOf(o.fee + o.rfee), "addtime", o.addtime,
						"paytypename", "alipay".equals(o.paytype) ? "支付宝" : "wechat".equals(o.paytype) ? "微信" : "话费", "status", o.status));
		return page(r, l);
	}

	private Object consumeList(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Spend s : spends)
			if (s.userid == a.id)
				l.add(0, o("novel_name", books.get(s.novelid).title, "props_name", s.propsname, "props_count", String.valueOf(s.propscount),
						"addtime", s.addtime, "fee", String.valueOf(s.fee)));
		return page(r, l);
	}

	private Object present(Req r) {
		Account a = me(r);
		Prop p = prop(r.p("PropsId"));
		Book b = books.get(r.p("NovelId"));
		int count = r.i("PropsCount", 0);
		if (a == null)
			return res(0, "请先登录");
		if (p == null || b == null || count < 1)
			return res(0, p == null ? "道具不存在" : b == null ? "作品不存在" : "打赏数量有误");
		int cost = count * p.count * p.fee;
		if (a.fee < cost)
			return res(0, "余额不足，请先充值");
		a.fee -= cost;
		b.rewardfee += cost;
		Spend s = new Spend();
		s.userid = a.id;
		s.novelid = b.id;
		s.authorid = b.authorid;
		s.propsname = p.name;
		s.propscount = count * p.count;
		s.fee = cost;
		s.addtime = now();
		spends.add(s);
		Comment c = addComment(a, b, "打赏了" + s.propscount + "个" + p.name);
		c.propscount = s.propscount;
		c.propsname = p.name;
		return res(1, "打赏成功");
	}

	private Object rank(Req r, String novel, String author) {
		final Map<Integer, Integer> sums = new LinkedHashMap<Integer, Integer>();
		for (Spend s : spends)
			if ((novel == null || novel.equals(s.novelid)) && (author == null || author.equals(s.authorid)))
				sums.put(s.userid, (sums.containsKey(s.userid) ? sums.get(s.userid) : 0) + s.fee);
		List<Map.Entry<Integer, Integer>> e = new ArrayList<Map.Entry<Integer, Integer>>(sums.entrySet());
		Collections.sort(e, new Comparator<Map.Entry<Integer, Integer>>() {
			@Override
			public int compare(Map.Entry<Integer, Integer> x, Map.Entry<Integer, Integer> y) {
				return y.getValue() - x.getValue();
			}
		});
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, Integer> x : e) {
			Account u = byId(x.getKey());
			l.add(o("userid", String.valueOf(u.id), "username", name(u), "nickname", u.nickname, "icon", u.icon, "introduce", u.introduce,
					"consumefee", String.valueOf(x.getValue()), "fee", String.valueOf(x.getValue()), "levelinfo", level(u)));
		}
		return page(r, l);
	}

	// ---- red packets ----

	private Open opened(RedPacket p, Account a) {
		for (Open o : p.opens)
			if (a != null && o.userid == a.id)
				return o;
		return null;
	}

	private int left(RedPacket p) {
		int n = p.total;
		for (Open o : p.opens)
			n -= o.fee;
		return n;
	}

	private JsonObject packetJson(RedPacket p, Account v) {
		Account au = byId(p.authorid);
		boolean done = opened(p, v) != null || p.opens.size() >= p.shares || left(p) <= 0;
		return o("id", p.id, "name", p.name, "description", p.description, "author", name(au), "icon", au.icon,
				"status", done ? "yes" : "no", "begintime", time(p.begin), "noticetime", time(p.begin - 600000L));
	}

	private Object redPacketList(Req r) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (RedPacket p : redpackets.values())
			if (p.novelid.equals(r.p("NovelId")) && System.currentTimeMillis() < p.begin + 86400000L)
				l.add(packetJson(p, me(r)));
		return page(r, l);
	}

	private Object redPacketDetail(Req r) {
		RedPacket p = redpackets.get(r.p("RedPacketId"));
		return p == null ? res(0, "红包不存在") : res(1, "成功", "detail", packetJson(p, me(r)));
	}

	private Object redPacketOpen(Req r) {
		Account a = me(r);
		RedPacket p = redpackets.get(r.p("RedPacketId"));
		long t = System.currentTimeMillis();
		if (a == null || p == null)
			return res(0, a == null ? "请先登录" : "红包不存在");
		if (t < p.begin)
			return res(0, "红包还没开始");
		if (opened(p, a) != null)
			return res(10920, "您已经抢到过这个红包了");
		if (t > p.begin + 86400000L)
			return res(10910, "红包已过期");
		if (p.opens.size() >= p.shares)
			return res(10930, "红包已被抢完");
		if (left(p) <= 0)
			return res(10900, "红包已被抢完");
		Open o = new Open();
		o.userid = a.id;
		o.fee = p.opens.size() == p.shares - 1 ? left(p) : left(p) / (p.shares - p.opens.size());
		o.time = now();
		p.opens.add(o);
		a.fee += o.fee;
		return res(1, "您抢到了" + o.fee + "米粒");
	}

	private Object redPacketOpenList(Req r) {
		RedPacket p = redpackets.get(r.p("RedPacketId"));
		if (p == null)
			return res(0, "红包不存在");
		Account v = r.p("UN").length() > 0 ? me(r) : null;
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Open o : p.opens) {
			Account u = byId(o.userid);
			if (r.p("UN").length() == 0 || u == v)
				l.add(o("id", p.id + "_" + u.id, "userid", String.valueOf(u.id), "icon", u.icon, "fee", String.valueOf(o.fee),
						"nickname", name(u), "receivetime", o.time));
		}
		return page(r, l, "opencount", String.valueOf(p.opens.size()), "totalcount", String.valueOf(p.shares), "totalfee", String.valueOf(p.total));
	}

	private Object redPacketUserList(Req r) {
		Account a = me(r);
		if (a == null)
			return res(0, "用户不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (RedPacket p : redpackets.values()) {
			Open o = opened(p, a);
			if (o != null)
				l.add(o("id", p.id, "name", p.name, "description", p.description, "receivetime", o.time, "openfee", String.valueOf(o.fee)));
		}
		return page(r, l);
	}

	// ---- RDO phone bill (billing stand-in: never paid) ----

	static String xml(String code, String msg, String orderId) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><RetCode>" + code + "</RetCode><RetMsg>" + msg + "</RetMsg>"
				+ (orderId == null ? "" : "<OrderId>" + orderId + "</OrderId>") + "</Response>";
	}

	private Object rdoCode(Req r) {
		Order o = orders.get(r.p("MyOrderId"));
		if (o == null)
			return xml("1001", "订单不存在", null);
		if (r.p("Mobile").length() == 0)
			return xml("1002", "手机号码有误", null);
		o.rdoid = "RDO" + (++seq);
		o.rdocode = String.valueOf(100000 + random.nextInt(900000));
		// Printed to the console only; no text message reaches the phone.
		System.out.println("话费支付验证码 " + r.p("Mobile") + ": " + o.rdocode);
		return xml("0", "验证码已下发", o.rdoid);
	}

	private Object rdoConfirm(Req r) {
		for (Order o : orders.values())
			if (o.rdoid.length() > 0 && o.rdoid.equals(r.p("OrderId")))
				return o.rdocode.equals(r.p("Paymentcodesms")) ? xml("1005", "话费支付未开通，扣费失败", null) : xml("1004", "验证码错误", null);
		return xml("1003", "订单不存在", null);
	}

	// ---- placeholder images ----

	static byte[] png(String name) throws IOException {
		boolean cover = name.startsWith("img/cover") || name.startsWith("img/loading");
		int w = cover ? 120 : 48, h = cover ? 160 : 48, rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw.toByteArray());
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
