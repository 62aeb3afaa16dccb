/*
 * Stand-in for the app's own server, which can't be had here: the gallery page at app_site and the
 * push paths under _SERVER_URL (see src/main/res/values/strings.xml). It listens on 127.0.0.1,
 * answers a GET with a plain page, keeps registered devices and reports in memory and prints a line
 * for each request. JDK only; `main` runs it alone, the constructor starts it in-process.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
	public static final int PORT = 18123;

	/** Registered devices by registration id, each with the fields it was registered with. */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
	/** The reports posted to each report path, oldest first. */
	public final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();

	public AppServer(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new AppServer(port);
		System.out.println("app server on http://127.0.0.1:" + port);
	}

	public List<Map<String, String>> reports(String path) {
		return reports.getOrDefault(path, Collections.emptyList());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		System.out.println("app server: " + method + " " + exchange.getRequestURI() + " " + form);
		int status = 200;
		String body = "OK";
		if (method.equals("GET")) {
			body = "<html><head><title>Gallery</title></head><body><h1>Gallery</h1></body></html>";
		} else if (path.equals("/gcm/register") && form.containsKey("regId")) {
			devices.put(form.get("regId"), form);
		} else if (path.equals("/gcm/unregister") && form.containsKey("regId")) {
			devices.remove(form.get("regId"));
		} else if (path.equals("/gcm/feedback") || path.equals("/gcm/health")) {
			reports.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(form);
		} else {
			status = 404;
			body = "Not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", method.equals("GET") ? "text/html; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
