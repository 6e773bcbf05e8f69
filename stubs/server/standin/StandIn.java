/*
 * Stand-in for the libraries' web service (https://library.example:8443/WebService/...), which can't be reached here.
 * A plain-JDK HttpsServer that tests (and the start command) run inside the app's JVM; only JVM settings point the
 * host at it: -Djdk.net.hosts.file (it binds to the address library.example resolves to there, port 8443) and
 * -Djavax.net.ssl.trustStore (the self-signed key that the build makes; the server reads it from the system
 * properties standin.keystore and standin.storepass). The app's code keeps its URLs.
 *
 * It answers
 *   /WebService/mobile/service.jsp?serviceName=MB_.._SERVICE&k=v..  from the service table below, with the envelope
 *       {"Result":{"ResultCode":"Y"|"N","ResultMessage":..},"Contents":{..}} (see ok and refuse);
 *   /WebService/notice/html/versionInfo.jsp and notice.html          the launcher's notice, from the data;
 *   /WebService/images/<file>                                        the cover images in images/.
 * Its state is data.json (read with org.json), held in memory while it runs: services read and change data().
 * Records there carry the keys the web service answers with (LibraryCode, BookTitle, LibraryUserNo, ...); lists
 * that refer to other records hold their codes (a user's FavoritesLibList holds library codes, FamilyList user numbers).
 *
 * Adding an area's services: write a class here with a static register(Map<String, Service>) that puts one
 * Service per serviceName, add its call to SERVICES below (one line), and add the area's sections to data.json.
 * Tests call StandIn.ensureStarted() in @BeforeClass or @Before; set() and reset() change the data.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class StandIn {

	/** One web service: the whole reply (ok or refuse) to the request's parameters. */
	public interface Service {
		JSONObject answer(Map<String, String> q) throws JSONException;
	}

	static final String HOST = "library.example";
	static final int PORT = 8443;
	/** The service address the app calls, as the URLs in answers give it (serviceName=... follows). */
	static final String SERVICE_URL = "https://" + HOST + ":" + PORT + "/WebService/mobile/service.jsp?";
	static final Path DIR = Paths.get("stubs", "server", "standin");

	/** serviceName -> service; each area registers its own, one line each. */
	private static final Map<String, Service> SERVICES = new HashMap<>();
	static {
		CoreServices.register(SERVICES);
		LoanServices.register(SERVICES);
		MyLibraryServices.register(SERVICES);
		PlusServices.register(SERVICES);
		SettingServices.register(SERVICES);
		LibServices.register(SERVICES);
		BookServices.register(SERVICES);
	}

	private static HttpsServer server;
	private static JSONObject data;

	private StandIn() {
	}

	/** Starts the server once per JVM (Robolectric's sandboxes included). */
	public static void ensureStarted() throws Exception {
		if (handOff("ensureStarted")) {
			return;
		}
		synchronized (StandIn.class) {
			if (server != null) {
				return;
			}
			data = load();
			server = start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
		}
	}

	/** Replaces a top-level section of the data with a JSON value (text), e.g. set("version", "'2.0.0'"). */
	public static void set(String key, String json) throws Exception {
		if (handOff("set", key, json)) {
			return;
		}
		synchronized (StandIn.class) {
			data.put(key, new JSONTokener(json).nextValue());
		}
	}

	/** Reads data.json again, dropping what services and set() changed. */
	public static void reset() throws Exception {
		if (handOff("reset")) {
			return;
		}
		synchronized (StandIn.class) {
			data = load();
		}
	}

	/**
	 * Robolectric loads this class again in each sandbox's class loader: hand the call to the copy in the system
	 * class loader, which holds the one server and its data (only String arguments cross the loaders).
	 */
	private static boolean handOff(String method, String... args) throws Exception {
		if (StandIn.class.getClassLoader() == ClassLoader.getSystemClassLoader()) {
			return false;
		}
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Class.forName(StandIn.class.getName(), true, ClassLoader.getSystemClassLoader())
				.getMethod(method, types).invoke(null, (Object[]) args);
		return true;
	}

	private static JSONObject load() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), UTF_8));
	}

	private static HttpsServer start() throws Exception {
		char[] pass = System.getProperty("standin.storepass").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// warms the JDK's TLS classes before Robolectric puts Conscrypt first (else the first handshake fails)
		ssl.createSSLEngine();

		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		s.createContext("/WebService/mobile/service.jsp", guarded(StandIn::service));
		s.createContext("/WebService/notice/html/versionInfo.jsp", guarded(x -> send(x, 200, "application/json; charset=UTF-8",
				pick(data.getJSONObject("notice"), "Notice_Version", "Notice_Show_YN", "Notice_EndDate").toString())));
		s.createContext("/WebService/notice/html/notice.html", guarded(StandIn::noticePage));
		s.createContext("/WebService/images/", guarded(StandIn::image));
		// started from a daemon thread: its dispatcher thread inherits that and keeps no JVM alive
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		return s;
	}

	private interface Page {
		void handle(HttpExchange x) throws Exception;
	}

	/** One request at a time (services change the data); an exception answers 500. */
	private static HttpHandler guarded(Page page) {
		return x -> {
			try {
				synchronized (StandIn.class) {
					page.handle(x);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, "text/plain; charset=UTF-8", String.valueOf(e));
			} finally {
				x.close();
			}
		};
	}

	private static void service(HttpExchange x) throws Exception {
		Map<String, String> q = query(x);
		Service service = SERVICES.get(q.get("serviceName"));
		if (service == null) {
			send(x, 404, "text/plain; charset=UTF-8", "no service " + q.get("serviceName"));
			return;
		}
		send(x, 200, "application/json; charset=UTF-8", service.answer(q).toString());
	}

	private static void noticePage(HttpExchange x) throws Exception {
		JSONObject notice = data.getJSONObject("notice");
		send(x, 200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"><title>" + notice.getString("title")
				+ "</title></head><body><h3>" + notice.getString("title") + "</h3><p>" + notice.getString("text") + "</p></body></html>");
	}

	private static void image(HttpExchange x) throws IOException {
		Path file = DIR.resolve("images").resolve(Paths.get(x.getRequestURI().getPath()).getFileName().toString());
		if (!Files.isRegularFile(file)) {
			send(x, 404, "text/plain; charset=UTF-8", "no image");
			return;
		}
		send(x, 200, "image/png", Files.readAllBytes(file));
	}

	private static void send(HttpExchange x, int status, String type, String body) throws IOException {
		send(x, status, type, body.getBytes(UTF_8));
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- helpers for the services ----

	/** The request's parameters, decoded (UTF-8); "?&serviceName=" gives an empty pair, skipped. */
	private static Map<String, String> query(HttpExchange x) {
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() != 0) {
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return q;
	}

	/** The data held while the server runs (services read and change it). */
	public static JSONObject data() {
		return data;
	}

	/** Reply "Y" with the given Contents (none when null). */
	public static JSONObject ok(JSONObject contents) throws JSONException {
		JSONObject reply = new JSONObject().put("Result", new JSONObject().put("ResultCode", "Y").put("ResultMessage", ""));
		return contents == null ? reply : reply.put("Contents", contents);
	}

	/** Reply "N" with the message the app shows. */
	public static JSONObject refuse(String message) throws JSONException {
		return new JSONObject().put("Result", new JSONObject().put("ResultCode", "N").put("ResultMessage", message));
	}

	/** The record of a data section (an array) whose key holds value, or null. */
	public static JSONObject find(String section, String key, String value) throws JSONException {
		JSONArray records = data.getJSONArray(section);
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).optString(key).equals(value)) {
				return records.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user with this library user number, or null. */
	public static JSONObject user(String no) throws JSONException {
		return find("users", "LibraryUserNo", no);
	}

	/** The user's frequently used libraries (FavoritesLibList, in its order) as rows with their LibraryCode. */
	public static JSONArray favoriteLibraries(JSONObject user) throws JSONException {
		JSONArray libs = new JSONArray();
		JSONArray codes = user.getJSONArray("FavoritesLibList");
		for (int i = 0; i < codes.length(); i++) {
			libs.put(new JSONObject().put("LibraryCode", codes.getString(i)));
		}
		return libs;
	}

	/** A new object with those of the keys that the record has. */
	public static JSONObject pick(JSONObject record, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			if (record.has(key)) {
				o.put(key, record.get(key));
			}
		}
		return o;
	}

	/** Contents of a list service: TotalCount (all rows) and, under key, the page that currentCount (from 1) and pageCount pick. */
	public static JSONObject page(String key, JSONArray rows, Map<String, String> q) throws JSONException {
		int size = number(q.get("pageCount"), 10);
		int first = (number(q.get("currentCount"), 1) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(first, 0); i < rows.length() && i < first + size; i++) {
			page.put(rows.get(i));
		}
		return new JSONObject().put("TotalCount", String.valueOf(rows.length())).put(key, page);
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
