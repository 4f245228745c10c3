/*
 * Stand-in for the app.example server, on 127.0.0.1:80 (stubs/hosts points app.example here).
 * It serves the files of a folder, the system property app.root (by default stubs/www), and
 * takes a multipart upload at any address: the file is stored under the folder at that
 * address and the answer is JSON with its url and success.
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class AppServer {

	/** Starts the server once a process; the folder is read again at each request. */
	public static synchronized void start() throws IOException {
		if (System.getProperty("app.server") != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", AppServer::handle);
		server.start();
		System.setProperty("app.server", "started");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Path root = Paths.get(System.getProperty("app.root", "stubs/www")).toAbsolutePath();
		String path = exchange.getRequestURI().getPath();
		Path file = root.resolve(path.substring(1)).normalize();
		if ("POST".equals(exchange.getRequestMethod())) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readAllBytes();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int at = text.indexOf("filename=\"");
			if (type == null || !type.contains("boundary=") || at < 0) {
				reply(exchange, 400, "application/json", "{\"success\":false}".getBytes());
				return;
			}
			String boundary = type.substring(type.indexOf("boundary=") + 9);
			String name = text.substring(at + 10, text.indexOf('"', at + 10));
			name = Paths.get(new String(name.getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8)).getFileName().toString();
			int start = text.indexOf("\r\n\r\n", at) + 4;
			int end = text.indexOf("\r\n--" + boundary, start);
			Files.createDirectories(file);
			Files.write(file.resolve(name), Arrays.copyOfRange(body, start, end));
			String url = "http://app.example" + (path.endsWith("/") ? path : path + "/") + name;
			reply(exchange, 200, "application/json",
					("{\"url\":\"" + url + "\",\"success\":true}").getBytes(StandardCharsets.UTF_8));
		} else if (file.startsWith(root) && Files.isRegularFile(file)) {
			String type = file.toString().endsWith(".apk") ? "application/vnd.android.package-archive"
					: Files.probeContentType(file);
			reply(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
		} else {
			reply(exchange, 404, "text/plain", "not found".getBytes());
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
