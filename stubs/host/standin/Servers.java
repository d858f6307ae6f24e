package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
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
			final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						final Socket socket = server.accept();
						new Thread(() -> serve(socket)).start();
					} catch (IOException e) {
						return;
					}
				}
			}, "server stand-in " + port);
			accept.setDaemon(true);
			accept.start();
		}
		started = true;
	}

	/** The CGI envelope the SDK expects: the JSON, then 32 characters that it cuts off. */
	public static String cgi(String json) {
		return json + "00000000000000000000000000000000";
	}

	/**
	 * Answers one request and closes the connection. Plain sockets keep header names as written
	 * (the SDK compares "X-IGG" case-sensitively).
	 */
	private static void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String[] line = readLine(in).split(" ");
			Request request = new Request();
			request.method = line[0];
			int length = 0;
			for (String header; !(header = readLine(in)).isEmpty();) {
				String name = header.substring(0, header.indexOf(':')).trim();
				String value = header.substring(header.indexOf(':') + 1).trim();
				if (name.equalsIgnoreCase("Host")) {
					request.host = value.replaceAll(":.*", "");
				} else if (name.equalsIgnoreCase("Content-Length")) {
					length = Integer.parseInt(value);
				}
			}
			byte[] body = new byte[length];
			for (int n = 0; n < length;) {
				n += Math.max(0, in.read(body, n, length - n));
			}
			String[] target = line[1].split("\\?", 2);
			request.path = target[0].replaceAll("/+", "/");
			parse(target.length > 1 ? target[1] : null, request.params);
			parse(new String(body, StandardCharsets.UTF_8), request.params);
			System.out.println("server <- " + request.path + " " + new TreeMap<String, String>(request.params));
			Handler handler = routes.get(request.path);
			for (Map.Entry<String, Handler> route : routes.entrySet()) {
				if (handler == null && route.getKey().endsWith("/") && request.path.startsWith(route.getKey())) {
					handler = route.getValue();
				}
			}
			String answer;
			if (handler == null) {
				request.status = 404;
				answer = "";
			} else {
				try {
					answer = handler.answer(request);
				} catch (Exception e) {
					request.status = 500;
					answer = String.valueOf(e);
				}
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + request.status + " Stand-in\r\n");
			for (Map.Entry<String, String> header : request.headers.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
			head.append("Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(bytes);
			out.flush();
			socket.close();
		} catch (IOException e) {
			System.out.println("server stand-in: " + e);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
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
}
