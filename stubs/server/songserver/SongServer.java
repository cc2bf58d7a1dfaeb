// Stand-in for the song server (the real one can't be had here): serves the protocol the app
// reads from a site folder, on 127.0.0.1 port 80 unless told otherwise.
//   java stubs/server/songserver/SongServer.java stubs/server/site [port]
// <lang>/V_2/info.php and User_MSG.txt are plain files of the site; list_dir.php and search.php
// answer from the folder tree under <lang>/V_2/data/; data/... sends the file, honouring Range.
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SongServer {
	private final Path root;

	private SongServer(File site) throws IOException {
		root = site.getCanonicalFile().toPath();
	}

	public static HttpServer start(File site, int port) throws IOException {
		SongServer songs = new SongServer(site);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				songs.handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, ("" + e).getBytes(StandardCharsets.UTF_8), "text/plain");
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(new File(args[0]), port);
		System.out.println("Song server on 127.0.0.1:" + port + " serving " + args[0]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		// "/<lang>/V_2/<name>"
		String[] parts = path.split("/", 4);
		if (parts.length < 4 || !parts[2].equals("V_2")) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		Path base = root.resolve(parts[1]).resolve("V_2").normalize();
		Path data = base.resolve("data");
		String name = parts[3];
		if (name.equals("list_dir.php")) {
			Path folder = inside(data, query.get("loc"));
			if (folder == null || !Files.isDirectory(folder)) {
				send(exchange, 404, new byte[0], "text/plain");
				return;
			}
			String[] names = folder.toFile().list();
			Arrays.sort(names);
			sendText(exchange, String.join("#", names));
		} else if (name.equals("search.php")) {
			String text = query.getOrDefault("name", "").toLowerCase(Locale.ROOT);
			List<String> found = new ArrayList<String>();
			search(data.toFile(), ".", text, found);
			sendText(exchange, String.join("**", found));
		} else {
			Path file = inside(root, path);
			if (file == null || !Files.isRegularFile(file) || !file.startsWith(base)) {
				send(exchange, 404, new byte[0], "text/plain");
				return;
			}
			sendFile(exchange, file.toFile());
		}
	}

	/** The path under base that rel names, or null when it climbs out of base. */
	private static Path inside(Path base, String rel) {
		if (rel == null)
			return null;
		Path p = base.resolve(rel.replaceFirst("^/+", "")).normalize();
		return p.startsWith(base) ? p : null;
	}

	/** Adds "link*name" for each entry under folder whose name holds text; link is the folder in the form loc takes. */
	private static void search(File folder, String link, String text, List<String> found) {
		String[] names = folder.list();
		if (names == null)
			return;
		Arrays.sort(names);
		for (String n : names) {
			if (n.toLowerCase(Locale.ROOT).contains(text))
				found.add(link + "*" + n);
			File f = new File(folder, n);
			if (f.isDirectory())
				search(f, link + "/" + n, text, found);
		}
	}

	private static Map<String, String> query(String q) {
		Map<String, String> map = new HashMap<String, String>();
		if (q != null)
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static void sendText(HttpExchange exchange, String text) throws IOException {
		send(exchange, 200, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
	}

	private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
	}

	/** Sends the file, from the offset of a "Range: bytes=N-" header with 206 when there is one. */
	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		long length = file.length();
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			if (from >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(exchange, 416, new byte[0], "text/plain");
				return;
			}
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".mp3") ? "audio/mpeg" : "text/plain; charset=UTF-8");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(code, length - from == 0 ? -1 : length - from);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		}
	}
}
