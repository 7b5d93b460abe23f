package com.ralverel.stub;

import com.ralverel.news.utils.AesUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test-side stand-in for the app's news API servers (news.example, api.example, news-api.example, k.news.example,
 * api.news.example, k.news-service.example, img.news.example), which cannot be reached here. An in-memory
 * com.sun.net.httpserver server on 127.0.0.1:${http.proxyPort} (default 18089); the app reaches it through the http
 * proxy settings of the test JVM (https goes through com.ralverel.stub.https.Handler), so it sees absolute URIs and
 * routes on the path only. The API decrypts the "info" parameter like utils.AesUtils and answers
 * URLEncoder.encode(AesUtils.Encrypt({code, msg, data})); it keeps users, articles, likes, collections, comments
 * and messages in memory, and serves article pages, info pages and generated PNG placeholder images.
 */
public class NewsServer {
	static final String WEB = "http://news.example";
	static final String IMG = "http://img.news.example";
	private static final String KEY = "com.ralverel.stub.NewsServer.server";
	private static final Set<String> API = new HashSet<String>(Arrays.asList("user/temporary", "user/info",
			"user/MessageSend", "user/PhoneLogin", "user/changePhone", "user/infoUpdate", "user/avatar", "article/index",
			"rank/index", "like/like", "collection/collect", "collection/index", "comment/index", "comment/add",
			"article/impeach", "myMessage/list", "forward/report"));
	/** APIs that need a known user (sign) */
	private static final Set<String> NEED_USER = new HashSet<String>(Arrays.asList("user/info", "user/changePhone",
			"user/infoUpdate", "user/avatar", "like/like", "collection/collect", "collection/index", "comment/add",
			"myMessage/list", "forward/report"));
	private static final String[] TITLES = { "春运首日全国铁路发送旅客超千万人次", "城市夜景灯光秀点亮江边新地标",
			"新能源汽车销量连续三个月同比增长", "高校毕业生就业服务月活动正式启动", "科学家发现深海新物种 体长不足一厘米",
			"周末天气：北方大风降温 南方阴雨持续", "国产大飞机完成新一轮高原试飞", "社区食堂开张 老人吃饭有了好去处",
			"博物馆推出夜间开放 市民排队参观", "足球联赛第十轮：主队主场两球取胜", "暑期档电影票房突破五十亿元",
			"农田里的无人机：一天能喷洒三百亩", "地铁新线路开通 沿线居民出行更方便", "全国多地迎来樱花季 赏花游客激增",
			"快递业务量创新高 日均处理超三亿件", "科普：为什么秋天的天空特别蓝", "古镇修缮完成 百年老街重新开放",
			"马拉松比赛吸引三万名跑者参加", "图书馆二十四小时自助借阅点上线", "动物园大熊猫宝宝满月 首次亮相",
			"手机支付普及 菜市场也能扫码买菜", "航天员完成出舱任务 安全返回空间站", "冬季供暖提前 住户室温全部达标",
			"乡村小学新建操场 孩子们有了跑道", "海边城市举办国际风筝节", "研究显示：每天步行半小时有益心脏",
			"高铁站启用刷脸进站 通行只需两秒", "老字号月饼推出新口味 受年轻人欢迎", "山区公路通车 村民出行时间缩短一半",
			"围棋少年夺得全国冠军 年仅十二岁" };
	private static final String[] NAMES = { "小明", "阿花", "路人甲", "新闻爱好者", "老王" };
	private static final String[] COMMENTS = { "说得好！", "支持一下", "这个消息不错", "希望越来越好", "已转发给朋友" };

	static class User {
		String sign, uid, name, avatar, phone = "";
		int sex = 1, point = 100, avatarVersion;
		boolean sina; // bound to a Weibo account
		Set<Integer> likes = new HashSet<Integer>();
		LinkedList<Integer> collects = new LinkedList<Integer>(); // newest first
		List<JSONObject> messages = new ArrayList<JSONObject>(); // ascending id
	}

	static class Article {
		int id, type;
		String title;
		long pubtime, likeNum, views;
		List<JSONObject> comments = new ArrayList<JSONObject>(); // ascending id

		String desc() {
			return "据新闻快讯报道，" + title + "。点击查看详情。";
		}
	}

	static final Map<String, User> users = new HashMap<String, User>();
	static final List<Article> articles = new ArrayList<Article>(); // ascending id, the last is the newest
	static final Map<String, String> codes = new HashMap<String, String>();
	static final Map<String, JSONObject> requests = new HashMap<String, JSONObject>();
	static final Map<String, Object[]> avatars = new HashMap<String, Object[]>(); // key -> {content type, bytes}
	static final List<JSONObject> reports = new ArrayList<JSONObject>();
	static final List<JSONObject> shares = new ArrayList<JSONObject>();
	private static final Random random = new Random();
	private static int nextUid, nextArticleId, nextCommentId;

	private static final HttpHandler HANDLER = new HttpHandler() {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			serve(ex);
		}
	};

	static {
		reset();
	}

	/**
	 * Starts the server once per JVM; later calls (also from another Robolectric sandbox, whose copy of this class
	 * has its own state) only make this copy's state the one served. If the port is held by another process, keeps
	 * going.
	 */
	public static synchronized void start() {
		synchronized (System.getProperties()) {
			Object old = System.getProperties().get(KEY);
			HttpServer server = old instanceof HttpServer ? (HttpServer) old : null;
			if (server == null) {
				int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
				try {
					server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				} catch (IOException e) {
					System.err.println("NewsServer: port " + port + " already bound (" + e + "), using that server");
					return;
				}
				server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "news-server");
						t.setDaemon(true);
						return t;
					}
				}));
				server.start();
				System.getProperties().put(KEY, server);
			}
			if (System.getProperties().get(KEY + ".handler") != HANDLER) {
				try {
					server.removeContext("/");
				} catch (IllegalArgumentException e) {
					// no context yet
				}
				server.createContext("/", HANDLER);
				System.getProperties().put(KEY + ".handler", HANDLER);
			}
		}
	}

	/** Drops all users, codes, requests and reports and seeds the 30 articles again. */
	public static synchronized void reset() {
		users.clear();
		articles.clear();
		codes.clear();
		requests.clear();
		avatars.clear();
		reports.clear();
		shares.clear();
		nextUid = 10000;
		nextArticleId = 0;
		nextCommentId = 0;
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < TITLES.length; i++) {
			Article a = newArticle(TITLES[i], now - (TITLES.length - i) * 3600L);
			a.likeNum = (a.id * 37) % 200;
			a.views = 500 + (a.id * 131) % 5000;
			for (int k = 0; k < a.id % 4; k++) {
				a.comments.add(comment(NAMES[(a.id + k) % NAMES.length], COMMENTS[(a.id + k) % COMMENTS.length],
						(now - (TITLES.length - i) * 3600L + 600L * (k + 1)) * 1000));
			}
		}
	}

	/** The verification code last sent to this phone by user/MessageSend, or null. */
	public static synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** The last decrypted request JSON received on this API path ("user/info" or "/user/info"), or null. */
	public static synchronized JSONObject lastRequest(String path) {
		return requests.get(path.startsWith("/") ? path.substring(1) : path);
	}

	/** Marks the account of this phone as bound to Weibo, as binding it elsewhere would. */
	public static synchronized void bindSina(String phone) {
		byPhone(phone).sina = true;
	}

	/** Adds an article newer than all others (type 1) and returns its id. */
	public static synchronized int addArticle(String title) {
		return newArticle(title, System.currentTimeMillis() / 1000).id;
	}

	private static Article newArticle(String title, long pubtime) {
		Article a = new Article();
		a.id = ++nextArticleId;
		a.type = (a.id - 1) % 4 + 1;
		a.title = title;
		a.pubtime = pubtime;
		articles.add(a);
		return a;
	}

	private static JSONObject comment(String name, String content, long time) {
		return obj("id", ++nextCommentId, "name", name, "content", content, "time", time);
	}

	private static User newUser() {
		User u = new User();
		u.uid = String.valueOf(++nextUid);
		u.sign = Long.toHexString(random.nextLong() | 1L << 62) + u.uid;
		u.name = "游客" + u.uid;
		u.avatar = img("avatar_" + u.uid, 96, 96);
		long now = System.currentTimeMillis();
		u.messages.add(obj("id", 1, "title", "欢迎使用新闻客户端", "content", "感谢您的使用，我们每天为您推送最新最热的新闻。", "time",
				now - 3 * 86400000L));
		u.messages.add(obj("id", 2, "title", "积分规则更新", "content", "分享新闻给好友即可获得积分，积分可在个人中心查看。", "time",
				now - 86400000L));
		u.messages.add(obj("id", 3, "title", "今日热点", "content", "今日热点新闻已更新，快去首页看看吧。", "time", now - 3600000L));
		users.put(u.sign, u);
		return u;
	}

	static User byUid(String uid) {
		for (User u : users.values()) {
			if (u.uid.equals(uid)) return u;
		}
		return null;
	}

	private static User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) return u;
		}
		return null;
	}

	static Article article(int id) {
		for (Article a : articles) {
			if (a.id == id) return a;
		}
		return null;
	}

	static String img(String key, int w, int h) {
		return IMG + "/img/" + key + ".png?w=" + w + "&h=" + h;
	}

	static List<String> images(Article a) {
		List<String> list = new ArrayList<String>();
		for (int k = 1; k <= 2 + a.id % 2; k++) {
			list.add(img("article_" + a.id + "_" + k, 640, 480));
		}
		return list;
	}

	static String pageUrl(Article a, User u) {
		return WEB + "/article/page?id=" + a.id + (u == null ? "" : "&uid=" + u.uid);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** NewsInfo JSON as the given user sees it (is_like, is_collect, src_link with the uid). */
	static JSONObject news(Article a, User u) {
		JSONObject content = obj("images", new JSONArray(images(a)), "width", 640, "height", 480, "source", "新闻快讯");
		if (a.type == 3) {
			content = obj("images", new JSONArray(images(a)), "width", 640, "height", 360, "source", "新闻快讯", "url",
					WEB + "/download/video_" + a.id + ".mp4", "source_id", "v" + a.id, "duration", 30 + a.id % 90);
		} else if (a.type == 4) {
			content = obj("images", new JSONArray(images(a)), "width", 640, "height", 480, "source", "新闻快讯", "url",
					pageUrl(a, null));
		}
		return obj("id", a.id, "cate_id", 1, "cate_title", "要闻", "title", a.title, "img_src",
				img("article_" + a.id, 480, 270), "src_name", "新闻快讯", "src_link", pageUrl(a, u), "share_link",
				pageUrl(a, null), "pubtime", a.pubtime, "like_num", a.likeNum, "view_num", a.views, "comment_num",
				a.comments.size(), "is_like", u != null && u.likes.contains(a.id) ? 1 : 0, "is_collect",
				u != null && u.collects.contains(a.id) ? 1 : 0, "type", a.type, "desc", a.desc(), "show_style",
				obj("type", 1001 + a.id % 3), "content", content);
	}

	/** What an article page hands to JSBridge.artcleInit for this user. */
	static JSONObject state(Article a, User u) {
		return obj("id", a.id, "shareIcon", img("article_" + a.id, 480, 270), "shareurl", pageUrl(a, null), "shareTitle",
				a.title, "shareDescribe", a.desc(), "is_collect", u != null && u.collects.contains(a.id) ? 1 : 0,
				"is_like", u != null && u.likes.contains(a.id) ? 1 : 0);
	}

	private static JSONObject info(User u) {
		return obj("name", u.name, "avatar", u.avatar, "sex", u.sex, "phone", u.phone, "uid", u.uid, "is_qq", 0,
				"is_wechat", 0, "is_sina", u.sina ? 1 : 0, "point", String.valueOf(u.point), "infringement", WEB + "/page/infringement",
				"reg", WEB + "/page/reg", "rule", WEB + "/page/rule", "shareDescribe", "每天都有新鲜事，快来和我一起看新闻吧！",
				"shareTitle", "新闻客户端：看新闻，赚积分", "shareIcon", img("share_icon", 96, 96), "shareurl",
				WEB + "/page/app?uid=" + u.uid);
	}

	private static JSONObject ok(JSONObject data) {
		return obj("code", 0, "msg", "成功", "data", data);
	}

	private static JSONObject err(int code, String msg) {
		return obj("code", code, "msg", msg, "data", new JSONObject());
	}

	/** Error answer for the first missing or empty parameter, or null. */
	private static JSONObject need(JSONObject q, String... keys) {
		for (String k : keys) {
			if (!q.has(k) || q.optString(k).trim().length() == 0) return err(1000, "缺少参数" + k);
		}
		return null;
	}

	private static JSONObject list(List<Article> all, int page, int size, User u) {
		JSONArray list = new JSONArray();
		int from = (page - 1) * size, to = Math.min(all.size(), from + size);
		for (int i = from; i < to; i++) {
			list.put(news(all.get(i), u));
		}
		return ok(obj("list", list, "has_more", to < all.size() ? 1 : 0));
	}

	/** Answers one API call; runs under the class lock. */
	static JSONObject api(String p, JSONObject q, String contentType, byte[] body) throws Exception {
		User u = users.get(q.optString("sign"));
		if (NEED_USER.contains(p) && u == null) {
			return q.optString("sign").length() == 0 ? err(1000, "缺少参数sign") : err(1001, "用户不存在或登录已失效，请重新登录");
		}
		int size = Math.max(1, Math.min(50, q.optInt("size", 10)));
		int page = Math.max(1, q.optInt("page", 1));
		JSONObject e = null;
		Article a = null;
		if (Arrays.asList("like/like", "collection/collect", "comment/index", "comment/add", "article/impeach",
				"forward/report").contains(p)) {
			if ((e = need(q, "id")) != null) return e;
			if ((a = article(q.optInt("id"))) == null) return err(1004, "文章不存在或已删除");
		}
		switch (p) {
		case "user/temporary":
			return ok(obj("sign", newUser().sign));
		case "user/info":
			return ok(info(u));
		case "user/MessageSend": {
			if ((e = need(q, "phone")) != null) return e;
			String phone = q.optString("phone").trim();
			if (!phone.matches("1[34578]\\d{9}")) return err(1003, "手机号码格式不正确");
			StringBuilder code = new StringBuilder();
			for (int i = 4 + random.nextInt(3); i > 0; i--) {
				code.append(random.nextInt(10));
			}
			codes.put(phone, code.toString());
			return ok(new JSONObject());
		}
		case "user/PhoneLogin": {
			if ((e = need(q, "phone", "ver_code")) != null) return e;
			String phone = q.optString("phone").trim();
			if ((e = checkCode(phone, q.optString("ver_code"))) != null) return e;
			User phoneUser = byPhone(phone);
			if (phoneUser == null) {
				// binds the phone to the asking temporary user, or makes a new phone user
				phoneUser = u != null && u.phone.length() == 0 ? u : newUser();
				phoneUser.phone = phone;
				if (phoneUser.name.startsWith("游客")) phoneUser.name = "用户" + phone.substring(7);
			}
			return ok(obj("sign", phoneUser.sign));
		}
		case "user/changePhone": {
			if ((e = need(q, "old_phone", "new_phone", "ver_code")) != null) return e;
			String oldPhone = q.optString("old_phone").trim(), newPhone = q.optString("new_phone").trim();
			if (!oldPhone.equals(u.phone)) return err(1005, "原手机号码不正确");
			if (!newPhone.matches("1[34578]\\d{9}")) return err(1003, "手机号码格式不正确");
			if (byPhone(newPhone) != null) return err(1006, "该手机号码已被绑定");
			if ((e = checkCode(newPhone, q.optString("ver_code"))) != null) return e;
			u.phone = newPhone;
			return ok(new JSONObject());
		}
		case "user/infoUpdate": {
			if ((e = need(q, "type", "content")) != null) return e;
			if (q.optInt("type") == 1) {
				String name = q.optString("content").trim();
				if (name.length() > 20) return err(1005, "昵称不能超过20个字");
				u.name = name;
			} else if (q.optInt("type") == 2) {
				int sex = q.optInt("content");
				if (sex != 1 && sex != 2) return err(1005, "性别参数错误");
				u.sex = sex;
			} else {
				return err(1005, "修改类型错误");
			}
			return ok(new JSONObject());
		}
		case "user/avatar": {
			Object[] file = NewsPages.filePart(body, contentType, "avatar");
			if (file == null || ((byte[]) file[1]).length == 0) return err(1000, "缺少头像文件avatar");
			String key = u.uid + "_" + (++u.avatarVersion);
			avatars.put(key, file);
			u.avatar = IMG + "/avatar/" + key;
			return ok(obj("avatar", u.avatar));
		}
		case "article/index": {
			if ((e = need(q, "flag")) != null) return e;
			int flag = q.optInt("flag"), start = q.optInt("start");
			if (flag != 1 && flag != 2) return err(1005, "参数flag错误");
			List<Article> found = new ArrayList<Article>();
			for (int i = articles.size() - 1; i >= 0; i--) {
				int id = articles.get(i).id;
				if (start <= 0 || (flag == 2 ? id > start : id < start)) found.add(articles.get(i));
			}
			return list(found, 1, size, u);
		}
		case "rank/index": {
			List<Article> ranked = new ArrayList<Article>(articles);
			Collections.sort(ranked, new Comparator<Article>() {
				@Override
				public int compare(Article x, Article y) {
					return x.likeNum != y.likeNum ? Long.compare(y.likeNum, x.likeNum) : y.id - x.id;
				}
			});
			return list(ranked, page, size, u);
		}
		case "like/like": {
			if ((e = need(q, "like")) != null) return e;
			boolean like = q.optInt("like") == 1;
			if (like ? u.likes.add(a.id) : u.likes.remove(a.id)) a.likeNum += like ? 1 : -1;
			return ok(obj("num", a.likeNum));
		}
		case "collection/collect": {
			if ((e = need(q, "collect")) != null) return e;
			u.collects.remove(Integer.valueOf(a.id));
			if (q.optInt("collect") == 1) u.collects.addFirst(a.id);
			return ok(obj("is_collect", q.optInt("collect") == 1 ? 1 : 0));
		}
		case "collection/index": {
			List<Article> found = new ArrayList<Article>();
			for (int id : u.collects) {
				found.add(article(id));
			}
			return list(found, page, q.has("size") ? size : 20, u);
		}
		case "comment/index": {
			JSONArray list = new JSONArray();
			for (int i = a.comments.size() - 1; i >= 0; i--) {
				list.put(a.comments.get(i));
			}
			return ok(obj("list", list, "num", a.comments.size()));
		}
		case "comment/add": {
			String content = q.optString("content").trim();
			if (content.length() == 0) return err(1000, "评论内容不能为空");
			a.comments.add(comment(u.name, content, System.currentTimeMillis()));
			return ok(obj("num", a.comments.size()));
		}
		case "article/impeach":
			if ((e = need(q, "type")) != null) return e;
			reports.add(obj("id", a.id, "type", q.optInt("type"), "describe", q.optString("describe"), "uid",
					u == null ? "" : u.uid));
			return ok(new JSONObject());
		case "myMessage/list": {
			JSONArray list = new JSONArray();
			for (int i = u.messages.size() - 1; i >= 0; i--) {
				if (u.messages.get(i).optInt("id") > q.optInt("id")) list.put(u.messages.get(i));
			}
			return ok(obj("list", list));
		}
		case "forward/report":
			shares.add(obj("id", a.id, "uid", u.uid, "time", System.currentTimeMillis()));
			u.point += 10;
			return ok(obj("point", u.point));
		default:
			return err(404, "接口不存在");
		}
	}

	private static JSONObject checkCode(String phone, String code) {
		String sent = codes.get(phone);
		if (sent == null) return err(1002, "请先获取验证码");
		if (!sent.equals(code.trim())) return err(1002, "验证码错误");
		codes.remove(phone);
		return null;
	}

	static String param(String rawQuery, String name) throws IOException {
		if (rawQuery == null) return null;
		for (String kv : rawQuery.split("&")) {
			if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), "utf-8");
		}
		return null;
	}

	private static void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] out;
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			synchronized (NewsServer.class) {
				if (API.contains(path)) {
					String info = param(uri.getRawQuery(), "info");
					JSONObject q = null, answer;
					try {
						q = new JSONObject(AesUtils.Decrypt(info));
					} catch (Exception e) {
						// missing or unreadable
					}
					if (q == null) {
						answer = err(1000, info == null ? "缺少参数info" : "请求参数无法解析");
					} else {
						requests.put(path, q);
						answer = api(path, q, ex.getRequestHeaders().getFirst("Content-Type"), body.toByteArray());
					}
					out = URLEncoder.encode(AesUtils.Encrypt(answer.toString()), "utf-8").getBytes("utf-8");
				} else {
					Object[] page = NewsPages.page(path, uri.getRawQuery());
					if (page == null) {
						status = 404;
						out = "404 Not Found".getBytes("utf-8");
					} else {
						type = (String) page[0];
						out = (byte[]) page[1];
						if (page.length > 2) ex.getResponseHeaders().set("Content-Disposition", (String) page[2]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("500 " + e).getBytes("utf-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
