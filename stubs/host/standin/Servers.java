package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside servers the code contacts (IGG account, config, push, collect, pay and
 * login servers): one small HTTP server on this machine, on ports 80 and 9000 of 127.0.0.1. The
 * JVM's hosts file (stubs/hosts, given with -Djdk.net.hosts.file) points the code's host names
 * here. Each path is answered by the handler registered for it; the handlers keep their state in
 * memory.
 */
public final class Servers {

	/** One request as a handler sees it. */
	public static final class Request {
		public String host;
		public String path;
		public String method;
		public final Map<String, String> params = new HashMap<String, String>();
		public int status = 200;
		public final Map<String, String> headers = new HashMap<String, String>();
	}

	public interface Handler {
		/** Returns the body; may set status and headers on the request. */
		String answer(Request request) throws Exception;
	}

	private static final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private static boolean started = false;

	private Servers() {
	}

	/** A path ending in "/" answers every path under it, e.g. "/appconf/". */
	public static void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Starts the servers once per process; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		AccountServer.register();
		ConfigServer.register();
		PayServer.register();
		AuthServer.register();
		for (int port : new int[] { 80, 9000 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", Servers::serve);
			server.start();
		}
		started = true;
	}

	/** The CGI envelope the SDK expects: the JSON, then 32 characters that it cuts off. */
	public static String cgi(String json) {
		return json + "00000000000000000000000000000000";
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
		// From the request line as sent: a path such as "//auth" would otherwise parse as a host.
		String[] target = exchange.getRequestURI().toString().split("\\?", 2);
		request.path = target[0].replaceAll("/+", "/");
		request.method = exchange.getRequestMethod();
		parse(target.length > 1 ? target[1] : null, request.params);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
		Handler handler = routes.get(request.path);
		for (Map.Entry<String, Handler> route : routes.entrySet()) {
			if (handler == null && route.getKey().endsWith("/") && request.path.startsWith(route.getKey())) {
				handler = route.getValue();
			}
		}
		String body;
		if (handler == null) {
			request.status = 404;
			body = "";
		} else {
			try {
				body = handler.answer(request);
			} catch (Exception e) {
				request.status = 500;
				body = String.valueOf(e);
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		for (Map.Entry<String, String> header : request.headers.entrySet()) {
			exchange.getResponseHeaders().add(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(request.status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
