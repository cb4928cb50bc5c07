// Stand-in for Wikipedia's MediaWiki API (/w/api.php), used by the tests and the start because no
// machine here reaches Wikipedia. It serves the article files in stubs/articles on 127.0.0.1 for
// every wiki host (stubs/hosts points them here): opensearch suggestions and action=parse pages.
// Run alone from the project root: java stubs/wikipedia/WikipediaServer.java [port] [article dir]
package wikipedia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class WikipediaServer {

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : "stubs/articles");
	}

	public static HttpServer start(int port, String articleDir) throws IOException {
		File dir = new File(articleDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/w/api.php", exchange -> answer(exchange, dir));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File dir) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String action = query.getOrDefault("action", "");
		String body;
		if (action.equals("opensearch")) {
			// [search, [titles starting with it, ignoring case, at most limit], [], []]
			String search = query.getOrDefault("search", "");
			int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
			StringBuilder titles = new StringBuilder();
			for (String title : titles(dir))
				if (limit > 0 && title.toLowerCase().startsWith(search.toLowerCase())) {
					titles.append(titles.length() > 0 ? "," : "").append(json(title));
					limit--;
				}
			// Descriptions and URLs come back as empty arrays in this stub, whereas MediaWiki's
			// opensearch fills the fourth array with a URL for each title.
			body = "[" + json(search) + ",[" + titles + "],[],[]]";
		} else if (action.equals("parse")) {
			File page = new File(dir, query.getOrDefault("page", "").replace(' ', '_') + ".html");
			if (page.isFile())
				body = "<?xml version=\"1.0\"?><api><parse title=\"" + xml(page.getName().replace(".html", "").replace('_', ' '))
						+ "\"><text xml:space=\"preserve\">" + xml(Files.readString(page.toPath())) + "</text></parse></api>";
			else
				body = "<?xml version=\"1.0\"?><api><error code=\"missingtitle\" info=\"The page you specified doesn't exist.\"/></api>";
		} else {
			body = "<?xml version=\"1.0\"?><api><error code=\"unknown_action\" info=\"Unrecognized value for parameter 'action'.\"/></api>";
		}
		// The format parameter is ignored here, so parse pages and errors are always XML and
		// suggestions always JSON, whereas the MediaWiki API answers in the format the request
		// names.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", action.equals("opensearch") ? "application/json; charset=utf-8"
				: "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static TreeSet<String> titles(File dir) {
		TreeSet<String> titles = new TreeSet<>();
		for (String name : dir.list())
			if (name.endsWith(".html"))
				titles.add(name.replace(".html", "").replace('_', ' '));
		return titles;
	}

	private static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
