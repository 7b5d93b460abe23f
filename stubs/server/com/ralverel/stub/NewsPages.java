package com.ralverel.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

/**
 * Test-side part of the NewsServer stand-in: the non-API URLs (article pages with the app's JS bridge calls, info
 * pages, placeholder PNG images, uploaded avatars, download files) and the multipart parsing of user/avatar.
 * Called under NewsServer's lock.
 */
class NewsPages {
	private static final int[] COLORS = { 0x3F7FBF, 0xD9534F, 0x5CB85C, 0xF0AD4E, 0x5BC0DE, 0x9B59B6, 0x34495E, 0xE67E22 };
	private static final Map<String, byte[]> pngs = new HashMap<String, byte[]>();

	/** {content type, bytes[, content disposition]} for a path without leading slash, or null (404). */
	static Object[] page(String path, String rawQuery) throws IOException {
		if (path.startsWith("img/") && path.endsWith(".png")) {
			String key = path.substring(4, path.length() - 4);
			int w = size(NewsServer.param(rawQuery, "w"), 480), h = size(NewsServer.param(rawQuery, "h"), 270);
			return new Object[] { "image/png", png(w, h, COLORS[(key.hashCode() & 0x7fffffff) % COLORS.length]) };
		}
		if (path.startsWith("avatar/")) {
			return NewsServer.avatars.get(path.substring(7));
		}
		if (path.startsWith("download/")) {
			String name = path.substring(9);
			String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
			return new Object[] { type, ("stand-in file " + name).getBytes("utf-8"), "attachment; filename=\"" + name + "\"" };
		}
		if (path.equals("article/page") || path.equals("article/state")) {
			String id = NewsServer.param(rawQuery, "id");
			NewsServer.Article a = id != null && id.matches("\\d+") ? NewsServer.article(Integer.parseInt(id)) : null;
			if (a == null) return null;
			String uid = NewsServer.param(rawQuery, "uid");
			NewsServer.User u = uid == null ? null : NewsServer.byUid(uid);
			if (path.equals("article/state")) {
				return new Object[] { "application/json; charset=utf-8", NewsServer.state(a, u).toString().getBytes("utf-8") };
			}
			a.views++;
			return html(articleHtml(a, u));
		}
		if (path.startsWith("page/")) {
			String[] text = INFO.get(path.substring(5));
			if (text == null) return null;
			StringBuilder b = new StringBuilder(head(text[0])).append("<h2>").append(text[0]).append("</h2>");
			for (int i = 1; i < text.length; i++) {
				b.append("<p>").append(text[i]).append("</p>");
			}
			return html(b.append("</body></html>").toString());
		}
		return null;
	}

	private static final Map<String, String[]> INFO = new HashMap<String, String[]>();
	static {
		INFO.put("rule", new String[] { "积分规则", "1. 每成功分享一篇新闻到微信、QQ或微博，获得10积分。", "2. 每日登录可获得积分奖励。",
				"3. 积分可在个人中心查看。" });
		INFO.put("reg", new String[] { "用户协议", "欢迎使用新闻客户端。使用本应用即表示您同意遵守本协议。",
				"用户应对自己发表的评论负责，不得发布违法或侵权内容。" });
		INFO.put("infringement", new String[] { "侵权投诉", "如您认为本应用中的内容侵犯了您的权益，请通过文章页的举报功能提交投诉，我们将及时处理。" });
		INFO.put("app", new String[] { "新闻客户端", "每天都有新鲜事，快来和我一起看新闻吧！",
				"<a href=\"/download/news.apk\">下载新闻客户端</a>" });
	}

	private static int size(String s, int def) {
		return s != null && s.matches("\\d{1,4}") ? Math.max(1, Math.min(2000, Integer.parseInt(s))) : def;
	}

	private static Object[] html(String s) {
		return new Object[] { "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8) };
	}

	private static String head(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
				+ "initial-scale=1\"><title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;"
				+ "color:#333;line-height:1.6}img{width:100%;margin:6px 0}.meta{color:#999;font-size:13px}"
				+ ".c{border-top:1px solid #eee;padding:6px 0}</style></head><body>";
	}

	private static String articleHtml(NewsServer.Article a, NewsServer.User u) {
		StringBuilder b = new StringBuilder(head(a.title));
		b.append("<h2>").append(esc(a.title)).append("</h2><p class=\"meta\">新闻快讯 · 阅读 ").append(a.views)
				.append(" · 赞 ").append(a.likeNum).append("</p><p>").append(esc(a.desc())).append("</p>");
		for (String src : NewsServer.images(a)) {
			b.append("<img src=\"").append(esc(src)).append("\" onclick=\"JSBridge.openImage(this.src)\">");
		}
		b.append("<p>相关部门表示，将持续关注后续进展，及时向公众发布最新消息。</p>")
				.append("<p><a href=\"/download/news.apk\">下载新闻客户端</a></p>")
				.append("<h3 id=\"comments\">评论（").append(a.comments.size()).append("）</h3>");
		if (a.comments.isEmpty()) b.append("<p class=\"meta\">暂无评论，快来抢沙发</p>");
		for (int i = a.comments.size() - 1; i >= 0; i--) {
			JSONObject c = a.comments.get(i);
			b.append("<div class=\"c\"><b>").append(esc(c.optString("name"))).append("</b>：")
					.append(esc(c.optString("content"))).append("</div>");
		}
		// jsBridge_share reads the current state (it may have changed since the page was loaded) and hands it to the app
		String stateUrl = "/article/state?id=" + a.id + (u == null ? "" : "&uid=" + u.uid);
		b.append("<script>\nvar state = ").append(NewsServer.state(a, u).toString()).append(";\n")
				.append("function jsBridge_share() {\n  try {\n    var x = new XMLHttpRequest();\n")
				.append("    x.open('GET', '").append(stateUrl).append("', false);\n    x.send(null);\n")
				.append("    if (x.status == 200) state = JSON.parse(x.responseText);\n  } catch (e) {}\n")
				.append("  window.JSBridge.artcleInit(JSON.stringify(state));\n}\n")
				.append("function toComment() {\n  document.getElementById('comments').scrollIntoView();\n")
				.append("  location.hash = 'comments';\n}\n</script></body></html>");
		return b.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A w x h PNG of one solid colour (RGB, 8 bit). */
	static byte[] png(int w, int h, int rgb) throws IOException {
		String key = w + "x" + h + ":" + rgb;
		byte[] cached = pngs.get(key);
		if (cached != null) return cached;
		byte[] row = new byte[1 + w * 3]; // filter byte 0, then the pixels
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
		for (int y = 0; y < h; y++) {
			deflater.write(row);
		}
		deflater.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		pngs.put(key, out.toByteArray());
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ascii"));
		crc.update(data);
		d.writeInt(data.length);
		d.write(type.getBytes("ascii"));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** {content type, bytes} of the multipart/form-data file field, or null. */
	static Object[] filePart(byte[] body, String contentType, String field) {
		if (contentType == null || !contentType.contains("boundary=")) return null;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		for (int i = s.indexOf(boundary); i >= 0 && !s.startsWith("--", i + boundary.length());) {
			int headEnd = s.indexOf("\r\n\r\n", i);
			int end = headEnd < 0 ? -1 : s.indexOf("\r\n" + boundary, headEnd + 4);
			if (end < 0) return null;
			String headers = s.substring(i, headEnd);
			if (headers.contains("name=\"" + field + "\"")) {
				String type = "";
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
				}
				byte[] bytes = Arrays.copyOfRange(body, headEnd + 4, end);
				if (!type.startsWith("image/")) {
					type = bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png" : "image/jpeg";
				}
				return new Object[] { type, bytes };
			}
			i = end + 2;
		}
		return null;
	}
}
