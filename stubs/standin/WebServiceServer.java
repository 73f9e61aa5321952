/* Stand-in for the app's web service and site server: SOAP 1.2 methods on in-memory data seeded from stubs/data/seed.txt, uploads, images, the update package and plain site pages. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceServer {

	static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
	static final String NS = "http://api.example/";
	static final String USER_COLS = "irecno artistID sld shorturl logo name byname nickname type level expire";
	static final String CARD_COLS = "irecno name position phone fax mobilephone qq weixin weibo email unitname address";
	/** a code sent by SMS stays valid this long */
	static final long CODE_LIFE = 10 * 60 * 1000;
	static final Path DATA = Paths.get(System.getProperty("standin.data", "stubs/data"));

	private static WebServiceServer instance;
	/** the seed's tables, by name: rows of column -> value */
	private static Map<String, List<Map<String, String>>> db;
	/** mobile -> {code, time sent, times asked} */
	private static Map<String, String[]> codes;
	/** uploaded files by path */
	private static Map<String, byte[]> files;
	/** the Host header of the request being answered */
	private static String host;
	private static final Random random = new Random();

	/** Starts the server once per JVM on 127.0.0.1:18080. */
	public static synchronized WebServiceServer start() {
		if (instance == null) {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
				http.createContext("/", WebServiceServer::handle);
				http.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin");
					t.setDaemon(true);
					return t;
				}));
				reset();
				http.start();
				instance = new WebServiceServer();
				System.out.println("web service stand-in on http://127.0.0.1:18080, data " + DATA.toAbsolutePath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	/** Reloads the seed data and forgets codes and uploads. */
	public static synchronized void reset() {
		db = new HashMap<>();
		codes = new HashMap<>();
		files = new HashMap<>();
		List<Map<String, String>> table = null;
		String[] cols = null;
		try {
			for (String line : Files.readAllLines(DATA.resolve("seed.txt"), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[")) {
					table = t(line.substring(1, line.length() - 1));
					cols = null;
				} else if (cols == null) {
					cols = line.split("\\|");
				} else {
					String[] v = line.split("\\|", -1);
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < cols.length; i++) {
						row.put(cols[i], i < v.length ? v[i] : "");
					}
					table.add(row);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ProductMethods.reset();
	}

	/** The version GetAppVersion answers (the seed's is the app's own, so no update is offered). */
	public static synchronized void setAppVersion(String version) {
		t("version").get(0).put("appversion", version);
	}

	/** The SMS code last sent to a mobile number, or null. */
	public static synchronized String smsCode(String mobile) {
		String[] c = codes.get(mobile);
		return c == null ? null : c[0];
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] in = ex.getRequestBody().readAllBytes();
		synchronized (WebServiceServer.class) {
			host = ex.getRequestHeaders().getFirst("Host");
			try {
				if (path.equals("/webservice/service.asmx")) {
					soap(ex, in);
				} else if (path.equals("/upload/upload.ashx")) {
					send(ex, 200, "text/plain; charset=utf-8", upload(ex.getRequestHeaders().getFirst("Content-Type"), in).getBytes(StandardCharsets.UTF_8));
				} else if (path.matches("/(upload|images|download)/.+") && !path.contains("..")) {
					byte[] b = files.containsKey(path) ? files.get(path)
							: Files.isRegularFile(DATA.resolve(path.substring(1))) ? Files.readAllBytes(DATA.resolve(path.substring(1))) : null;
					String type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
							: path.endsWith(".gif") ? "image/gif" : "image/jpeg";
					System.out.println("GET " + path + (b == null ? " not found" : ""));
					send(ex, b == null ? 404 : 200, b == null ? "text/plain" : type, b == null ? "not found".getBytes() : b);
				} else {
					String title = path;
					String sld = host == null ? "" : host.split("\\.")[0];
					for (Map<String, String> u : t("users")) {
						if (!u.get("sld").isEmpty() && (u.get("sld").equals(sld) || path.equals("/" + u.get("sld")))) {
							title = u.get("byname");
						}
					}
					send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
							+ "</title></head><body><h1>" + escape(title) + "</h1><p>http://" + escape(host + ex.getRequestURI()) + "</p></body></html>")
							.getBytes(StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static void soap(HttpExchange ex, byte[] in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element call = first(f.newDocumentBuilder().parse(new ByteArrayInputStream(in)).getElementsByTagNameNS(ENV, "Body").item(0));
		String m = call.getLocalName();
		Map<String, String> p = new LinkedHashMap<>();
		for (Element e = first(call); e != null; e = next(e)) {
			p.put(e.getLocalName(), e.getTextContent());
		}
		System.out.println("SOAP " + m + " " + p);
		String r = answer(m, p);
		if (r == null) {
			r = ProductMethods.answer(m, p);
		}
		String body = r == null
				? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">Unknown method: "
						+ escape(m) + "</soap:Text></soap:Reason></soap:Fault>"
				: "<" + m + "Response xmlns=\"" + NS + "\"><" + m + "Result>" + escape(r) + "</" + m + "Result></" + m + "Response>";
		send(ex, r == null ? 500 : 200, "application/soap+xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	/** The answer of one of the app's methods, or null when the method is not one of these. */
	static String answer(String m, Map<String, String> p) {
		Map<String, String> u;
		List<Map<String, String>> list = new ArrayList<>();
		switch (m) {
		case "GetUserInfo":
			u = one("users", "logid", p.get("logid"), "pwd", p.get("pwd"));
			return u == null ? "" : rows(List.of(user(u)), USER_COLS);
		case "getTelValidateCode": {
			String tel = p.get("tel");
			String[] c = codes.get(tel);
			int times = c == null ? 1 : Integer.parseInt(c[2]) + 1;
			if (one("users", "logid", tel) != null) {
				return json("result", "2");
			}
			if (times > 3) {
				return json("result", "3");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(tel, new String[] { code, "" + System.currentTimeMillis(), "" + times });
			System.out.println("SMS code for " + tel + ": " + code);
			return json("result", "1");
		}
		case "registForAPP": {
			String tel = p.get("tel");
			String[] c = codes.get(tel);
			String r = one("users", "logid", tel) != null ? "2" : c == null ? "3"
					: System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE ? "4" : !c[0].equals(p.get("code")) ? "3" : "1";
			if (!"1".equals(r)) {
				return "<datatable><datarow><result>" + r + "</result></datarow></datatable>";
			}
			codes.remove(tel);
			u = new LinkedHashMap<>();
			for (String col : (USER_COLS + " logid pwd").split(" ")) {
				u.put(col, "");
			}
			u.putAll(Map.of("irecno", nextId("users", "irecno"), "artistID", nextId("users", "artistID"), "logid", tel, "pwd", p.get("pwd"),
					"type", p.get("usertype"), "level", "1"));
			t("users").add(u);
			Map<String, String> row = user(u);
			row.put("result", "1");
			return rows(List.of(row), "result " + USER_COLS);
		}
		case "findPwd":
			u = one("users", "logid", p.get("tel"));
			if (u != null) {
				System.out.println("SMS password for " + p.get("tel") + ": " + u.get("pwd"));
			}
			return json("result", u == null ? "3" : "1");
		case "changeByName":
			u = one("users", "irecno", p.get("userid"), "artistID", p.get("artistid"));
			if (u == null || p.get("byname").isEmpty()) {
				return json("result", "0");
			}
			u.put("byname", p.get("byname"));
			u.put("name", p.get("byname"));
			if (u.get("sld").isEmpty()) {
				u.put("sld", "a" + u.get("artistID"));
			}
			return json("result", u.get("sld"));
		case "isArtistCanUse":
			u = one("users", "irecno", p.get("userid"));
			return json("state", u != null && !u.get("sld").isEmpty() ? "1" : "0");
		case "GetAppVersion":
			return json("appversion", t("version").get(0).get("appversion"));
		case "SetUseAppState":
			u = one("users", "irecno", p.get("userid"));
			if (u != null) {
				u.put("appstate", "1");
			}
			return json("result", u == null ? "0" : "1");
		case "isHaveNewMsg": {
			int[] n = new int[4];
			List<String> kinds = List.of("", "hudong", "tongzhi", "dingyue");
			for (Map<String, String> msg : all("messages", "userid", p.get("userid"), "isread", "0")) {
				n[0]++;
				if (kinds.indexOf(msg.get("kind")) > 0) {
					n[kinds.indexOf(msg.get("kind"))]++;
				}
			}
			return json("newmsg", "" + n[0], "hudong", "" + n[1], "tongzhi", "" + n[2], "dingyue", "" + n[3]);
		}
		case "getWebsiteIntro":
			u = one("intro", "artistid", p.get("artistid"));
			return json("result", u == null ? "" : u.get("intro"));
		case "setWebsiteIntro":
			if (one("users", "artistID", p.get("artistid")) == null) {
				return json("result", "0");
			}
			u = one("intro", "artistid", p.get("artistid"));
			if (u == null) {
				t("intro").add(u = new LinkedHashMap<>(Map.of("artistid", p.get("artistid"))));
			}
			u.put("intro", p.get("intro"));
			return json("result", "1");
		case "GetCardCount":
			return json("count", "" + all("cards", "userid", p.get("userid")).size());
		case "GetCardIdByUserid":
			u = one("cards", "userid", p.get("userid"));
			return json("cardid", u == null ? "" : u.get("irecno"));
		case "GetBusinessCards":
			return rows(all("cards", "userid", p.get("userid")), CARD_COLS);
		case "GetCardInfo":
			u = one("cards", "irecno", p.get("cardid"));
			return u == null ? "" : rows(List.of(u), CARD_COLS);
		case "delBusinessCardByID":
			return json("result", t("cards").removeAll(all("cards", "irecno", p.get("cardid"), "userid", p.get("userid"))) ? "1" : "0");
		case "getProxyArtistID":
			u = one("users", "irecno", p.get("userid"));
			u = u == null ? null : one("proxies", "aid", u.get("artistID"), "state", "1");
			return json("artistid_proxy", u == null ? "0" : u.get("aid_proxyer"));
		case "getProxyApply":
			for (Map<String, String> pr : all("proxies", "aid", p.get("ArtistID"), "state", "0")) {
				list.add(artist(pr.get("aid_proxyer")));
			}
			return rows(list, "irecno byname sld");
		case "updateProxyState":
			u = one("proxies", "aid", p.get("aid"), "aid_proxyer", p.get("aid_proxyer"));
			if (u != null) {
				u.put("state", p.get("state"));
			}
			return json("state", u == null ? "0" : "1");
		case "delProxy":
			return json("state", t("proxies").removeAll(all("proxies", "aid", p.get("aid"), "aid_proxyer", p.get("aid_proxyer"))) ? "1" : "0");
		case "isHaveProxyArtist":
			return json("result", all("proxies", "aid_proxyer", p.get("artistidproxyer"), "state", "1").isEmpty() ? "0" : "1");
		case "getProxyArtists":
			for (Map<String, String> pr : all("proxies", "aid_proxyer", p.get("artistidproxyer"), "state", "1")) {
				list.add(artist(pr.get("aid")));
			}
			return rows(list, "irecno byname sld pic logid pwd");
		case "getArtistInfo":
			u = one("users", "artistID", p.get("artistid"));
			return rows(u == null ? list : List.of(u), "byname sld");
		case "GetArtistArthome":
			for (Map<String, String> a : t("arthome")) {
				if (a.get("name").contains(p.get("name"))) {
					list.add(a);
				}
			}
			return rows(list, "irecno name");
		case "getSignArtist":
		case "getPriceUnit":
		case "getShapeAndStructure":
		case "getBaseProductType":
		case "getProductState":
		case "getProductType1":
			for (Map<String, String> d : all("dict", "method", m)) {
				if ((d.get("owner").isEmpty() || d.get("owner").equals(p.get("artistid")))
						&& (d.get("type1").isEmpty() || d.get("type1").equals(p.get("type1")))) {
					list.add(d);
				}
			}
			return rows(list, m.equals("getSignArtist") ? "irecno name artistid" : "irecno name");
		case "getNewNotice":
			for (Map<String, String> n : t("notices")) {
				if (list.isEmpty() || n.get("date").compareTo(list.get(0).get("date")) > 0) {
					list = List.of(n);
				}
			}
			return rows(list, "irecno title date");
		case "fenxiang_artistcount":
			u = one("shares", "artistid", p.get("artistid"), "productid", p.get("productid"));
			if (u == null) {
				t("shares").add(u = new LinkedHashMap<>(Map.of("artistid", p.get("artistid"), "productid", p.get("productid"), "count", "0")));
			}
			u.put("count", "" + (Integer.parseInt(u.get("count")) + 1));
			return json("result", "1", "count", u.get("count"));
		default:
			return null;
		}
	}

	/** Stores the multipart field "file"; answers "1|<its url>" or "0|<reason>". */
	private static String upload(String type, byte[] in) {
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return "0|不是文件上传";
		}
		String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "");
		String s = new String(in, StandardCharsets.ISO_8859_1);
		for (int i = s.indexOf(boundary); i >= 0;) {
			int head = s.indexOf("\r\n\r\n", i);
			int end = head < 0 ? -1 : s.indexOf("\r\n" + boundary, head);
			if (end < 0) {
				break;
			}
			if (s.substring(i, head).contains("name=\"file\"")) {
				Matcher name = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]+)?\"").matcher(s.substring(i, head));
				String ext = name.find() && name.group(1) != null ? name.group(1) : "";
				String path = "/upload/editor/" + (files.size() + 1) + ext.toLowerCase();
				files.put(path, Arrays.copyOfRange(in, head + 4, end));
				System.out.println("upload " + path + " (" + (end - head - 4) + " bytes)");
				return "1|http://" + host + path;
			}
			i = end + 2;
		}
		return "0|没有文件";
	}

	/** A user's row as the app reads it, with the short URL of the site. */
	private static Map<String, String> user(Map<String, String> u) {
		Map<String, String> r = new LinkedHashMap<>(u);
		r.put("shorturl", u.get("sld").isEmpty() ? "" : "http://" + host + "/" + u.get("sld"));
		return r;
	}

	/** An artist's row for the proxy lists: irecno is the artist id, pic the logo. */
	private static Map<String, String> artist(String artistid) {
		Map<String, String> r = new LinkedHashMap<>(one("users", "artistID", artistid));
		r.put("irecno", artistid);
		r.put("pic", r.get("logo"));
		return r;
	}

	private static List<Map<String, String>> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** The rows of a table whose columns hold the given values (pairs of column, value). */
	private static List<Map<String, String>> all(String table, String... kv) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> row : t(table)) {
			boolean match = true;
			for (int i = 0; i < kv.length; i += 2) {
				match &= Objects.equals(row.get(kv[i]), kv[i + 1]);
			}
			if (match) {
				r.add(row);
			}
		}
		return r;
	}

	private static Map<String, String> one(String table, String... kv) {
		List<Map<String, String>> r = all(table, kv);
		return r.isEmpty() ? null : r.get(0);
	}

	private static String nextId(String table, String col) {
		int max = 0;
		for (Map<String, String> row : t(table)) {
			max = Math.max(max, Integer.parseInt(row.get(col)));
		}
		return "" + (max + 1);
	}

	/** Datarow XML as WebService.convertXMLToList reads it (a document even with no rows). */
	private static String rows(List<Map<String, String>> list, String cols) {
		StringBuilder b = new StringBuilder("<datatable>");
		for (Map<String, String> row : list) {
			b.append("<datarow>");
			for (String c : cols.split(" ")) {
				b.append('<').append(c).append('>').append(escape(row.getOrDefault(c, ""))).append("</").append(c).append('>');
			}
			b.append("</datarow>");
		}
		return b.append("</datatable>").toString();
	}

	/** A JSON object of string values from pairs of key, value. */
	private static String json(String... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":\"");
			for (char c : kv[i + 1].toCharArray()) {
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
			}
			b.append('"');
		}
		return b.append('}').toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element first(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element next(Element e) {
		Node n = e.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
