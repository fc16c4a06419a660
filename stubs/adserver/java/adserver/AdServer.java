// Stand-in for the maker's ad server: serves files from folders laid out as <host>/<path> (the first
// folder that holds the file wins), 404 for what is not there, and records every request.
// It listens on 127.0.0.1 port 80; stubs/adserver/hosts maps the ad server's hosts to it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	public static final File SAMPLE_DATA = new File("stubs/adserver/data");

	public static class Request {
		public final String host;
		public final String path;
		public final String body;

		Request(String host, String path, String body) {
			this.host = host;
			this.path = path;
			this.body = body;
		}

		@Override
		public String toString() {
			return host + path + (body.isEmpty() ? "" : " " + body);
		}
	}

	public final List<Request> requests = new CopyOnWriteArrayList<>();
	private final File[] roots;
	private final HttpServer server;

	public AdServer(File... roots) throws IOException {
		this.roots = roots;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(new Request(host, path, body));
		for (File root : roots) {
			File file = new File(root, host + path);
			if (file.isFile()) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}

	// the first request to path whose body holds text, null while none came
	public Request find(String path, String text) {
		for (Request request : requests) {
			if (request.path.endsWith(path) && request.body.contains(text)) {
				return request;
			}
		}
		return null;
	}

	public void stop() {
		server.stop(0);
	}
}
