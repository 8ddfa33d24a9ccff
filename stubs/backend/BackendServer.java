/*
 * Backend replacement for this project's tests and start command, written for this project.
 * It answers the app's own paths (/user/login ...) on 127.0.0.1; the app's HTTP stand-in sends them
 * here when the system property zxjy.server holds baseUrl().
 */
package backend;

import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.MD5;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP side of the backend replacement: parses form and multipart bodies, checks device code, sign,
 * token and login code the way the app builds them, calls the path's handler and answers the app's
 * envelope {"error", "info", "data"}. Uploaded and drawn files are served back at GET /files/NAME
 * (and the study covers at GET /cover/NAME).
 */
public class BackendServer {

	public static final String ERR_OK = "0";
	/** device_code cannot be decrypted or does not have the expected form. */
	public static final String ERR_DEVICE = "1001";
	/** sign does not match the parameters. */
	public static final String ERR_SIGN = "1002";
	/** Unknown or expired token (the app drops its token and asks for a new one). */
	public static final String ERR_TOKEN = "1004";
	/** A business rule refused the request; info says why. */
	public static final String ERR_REFUSED = "1005";
	/** The path needs a login code and the device code has none, or an unknown one. */
	public static final String ERR_LOGIN = "10003";

	/** What sits between token and login code in every device code but the token request's. */
	static final String DEVICE_FIXED = "1234567812345678";

	/** How a path is let in. */
	enum Access {
		/** /user/get_token: device code built from AppID and AppSecret. */
		TOKEN_REQUEST,
		/** token + fixed part; a login code may follow. */
		DEVICE,
		/** token + fixed part + a valid login code. */
		LOGIN
	}

	/** A path's work; returns the data of the answer (or a Reply to set info too). */
	interface Handler {
		Object handle(ApiRequest request) throws ApiException;
	}

	/** Data plus the info text of a successful answer. */
	static final class Reply {
		final Object data;
		final String info;

		Reply(Object data, String info) {
			this.data = data;
			this.info = info;
		}
	}

	private static final class Route {
		final Access access;
		final boolean signDeviceAndTimeOnly;
		final Handler handler;

		Route(Access access, boolean signDeviceAndTimeOnly, Handler handler) {
			this.access = access;
			this.signDeviceAndTimeOnly = signDeviceAndTimeOnly;
			this.handler = handler;
		}
	}

	private static final Pattern TOKEN_DEVICE = Pattern.compile("\\d{8}" + Pattern.quote(ConstantApiUrl.AppID)
			+ "\\d{8}" + Pattern.quote(ConstantApiUrl.AppSecret) + "\\d{8}");

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();

	private BackendServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
	}

	/** Starts a server with a fresh store seeded from backend/seed.json; port 0 takes a free port. */
	public static BackendServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		Store store = Store.seeded();
		BackendServer server = new BackendServer(http, store);
		store.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort());
		new AccountHandlers(store).register(server);
		new ProfileHandlers(store).register(server);
		new StudyHandlers(store).register(server);
		new GoodsHandlers(store).register(server);
		new OrderHandlers(store).register(server);
		new LmsHandlers(store).register(server);
		new AnliHandlers(store).register(server);
		new NeedHandlers(store).register(server);
		new MyHandlers(store).register(server);
		http.createContext("/", server::exchange);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** The data behind the answers (tests may read it, mark an account VIP, move the clock). */
	public Store store() {
		return store;
	}

	/** Every SMS code and mail handed to the stand-in so far, newest last. */
	public List<String> outbox() {
		return store.outbox();
	}

	/** Starts the server on the port given as first argument (default 8123) and keeps it running. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
		BackendServer server = start(port);
		System.out.println("Backend replacement listening on " + server.baseUrl());
	}

	void post(String path, Access access, Handler handler) {
		routes.put(path, new Route(access, false, handler));
	}

	/** A path whose sign covers only device_code and timestamp whatever else is sent. */
	void postSignedByDeviceAndTime(String path, Access access, Handler handler) {
		routes.put(path, new Route(access, true, handler));
	}

	// ------------------------------------------------------------------ HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") || path.startsWith("/upload/") || path.startsWith("/cover/")) {
				serveFile(ex, path);
				return;
			}
			Route route = routes.get(path);
			if (route == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			ApiRequest request = parse(ex, path);
			JsonObject answer = new JsonObject();
			try {
				Object result;
				synchronized (store) {
					check(route, request);
					result = route.handler.handle(request);
				}
				String info = "操作成功";
				if (result instanceof Reply) {
					info = ((Reply) result).info;
					result = ((Reply) result).data;
				}
				answer.addProperty("error", ERR_OK);
				answer.addProperty("info", info);
				if (result != null) {
					answer.add("data", GSON.toJsonTree(result));
				}
			} catch (ApiException e) {
				answer.addProperty("error", e.error);
				answer.addProperty("info", e.info);
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] bytes = store.file(name);
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ------------------------------------------------------------------ parsing

	private static ApiRequest parse(HttpExchange ex, String path) throws IOException {
		ApiRequest request = new ApiRequest(path);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, boundary(type), request);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), request);
		}
		return request;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String body, ApiRequest request) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			request.params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1) : "";
	}

	private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, ApiRequest request) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start < body.length && body[start] == '\r') {
				start++;
			}
			if (start < body.length && body[start] == '\n') {
				start++;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end - 1 >= start && body[end - 1] == '\n') {
				end -= 1;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd >= 0 && headersEnd < end) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
				String disposition = "";
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-disposition:")) {
						disposition = line.substring(line.indexOf(':') + 1);
					}
				}
				Matcher name = PART_NAME.matcher(disposition);
				if (name.find()) {
					Matcher filename = PART_FILENAME.matcher(disposition);
					if (filename.find()) {
						request.files.put(name.group(1), new ApiRequest.Upload(filename.group(1), content));
					} else {
						request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ checks

	/**
	 * Device code, sign, token and login code, in that order; fills request.loginCode and
	 * request.account.
	 */
	private void check(Route route, ApiRequest request) throws ApiException {
		String deviceCode = request.param("device_code");
		String plain = deviceCode.isEmpty() ? null : DES.decodeValue(ConstantApiUrl.DES_Key, deviceCode);
		if (plain == null) {
			throw new ApiException(ERR_DEVICE, "设备码错误");
		}
		if (!signMatches(request, route.signDeviceAndTimeOnly)) {
			throw new ApiException(ERR_SIGN, "签名错误");
		}
		if (route.access == Access.TOKEN_REQUEST) {
			if (!TOKEN_DEVICE.matcher(plain).matches()) {
				throw new ApiException(ERR_DEVICE, "设备码错误");
			}
			return;
		}
		int fixed = plain.indexOf(DEVICE_FIXED);
		if (fixed < 0) {
			throw new ApiException(ERR_DEVICE, "设备码错误");
		}
		if (!store.tokenValid(plain.substring(0, fixed))) {
			throw new ApiException(ERR_TOKEN, "token已失效，请重新获取");
		}
		request.loginCode = plain.substring(fixed + DEVICE_FIXED.length());
		request.account = request.loginCode.isEmpty() ? null : store.sessionAccount(request.loginCode);
		if (route.access == Access.LOGIN && request.account == null) {
			throw new ApiException(ERR_LOGIN, "请先登录");
		}
	}

	/**
	 * MD5 of the values of all fields but sign (file parts are not fields), in ascending order of
	 * the field names, then Sign_Key; or of device_code and timestamp alone for the paths whose
	 * caller signs only those. The app hashes String.getBytes() of the platform charset, so both
	 * UTF-8 and that charset are accepted.
	 */
	private static boolean signMatches(ApiRequest request, boolean deviceAndTimeOnly) {
		StringBuilder plain = new StringBuilder();
		if (deviceAndTimeOnly) {
			plain.append(request.param("device_code")).append(request.param("timestamp"));
		} else {
			for (Map.Entry<String, String> e : new TreeMap<String, String>(request.params).entrySet()) {
				if (!e.getKey().equals("sign")) {
					plain.append(e.getValue());
				}
			}
		}
		plain.append(ConstantApiUrl.Sign_Key);
		String sign = request.param("sign");
		if (sign.equals(MD5.getMessageDigest(plain.toString().getBytes(StandardCharsets.UTF_8)))) {
			return true;
		}
		Charset platform = Charset.defaultCharset();
		return !platform.equals(StandardCharsets.UTF_8)
				&& sign.equals(MD5.getMessageDigest(plain.toString().getBytes(platform)));
	}

	// ------------------------------------------------------------------ helpers for handlers

	/** The rows of page p (from 1) of pagesize rows. */
	static <T> List<T> page(List<T> all, int p, int pagesize) {
		int from = (p - 1) * pagesize;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pagesize)));
	}

	/** A copy of row as the app's bean class: fields the bean lacks are left out. */
	static <T> T asBean(Object row, Class<T> beanClass) {
		return GSON.fromJson(GSON.toJsonTree(row), beanClass);
	}
}
