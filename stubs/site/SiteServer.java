/*
 * Stand-in for the app's web site and push service, which can't be had here.
 * Listens on localhost:18080 (the strings SiteRoot, ServiceRoot, verjsonAddr, downloadAddr):
 *   GET  /service1.asmx/PushMessage?userid=ID  the push stream: each line queued for ID, and a
 *                                              9999 keep-alive line every second
 *   POST /push?userid=ID                       queues the body's lines (CCCCFPmsg[\tnotifyText]) for ID
 *   POST multipart/form-data to any address    saves the file part and answers
 *                                              <file address>,<userID>,<Y|N>,<PIC|AUDIO>
 *                                              (Y when the query has frame=Y, PIC for a Photos address)
 *   GET  /uploads/NAME                         a saved upload
 *   GET  other paths                           the files under stubs/site/files
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each request on a daemon thread from a cached pool, so an open push stream neither holds
 * up other requests nor keeps the JVM running. The push and stream handlers share a per-user line
 * queue, made on first use, and a per-user counter: each new stream raises the counter, and an
 * older stream stops once the counter no longer matches its own, putting back any line it had
 * taken so the newer stream gets it. Uploads go to a fresh temporary directory, and start returns
 * without a server when the port is taken, so a later call tries again.
 */
public class SiteServer {
	public static final int PORT = 18080;
	private static final long KEEP_ALIVE_MS = 1000;
	private static HttpServer server;

	private final File root = new File("stubs/site/files");
	private final File uploads;
	private final Map<String, BlockingDeque<String>> queues = new ConcurrentHashMap<>();
	private final Map<String, Integer> streams = new ConcurrentHashMap<>();

	private SiteServer() throws IOException {
		uploads = Files.createTempDirectory("site-uploads").toFile();
	}

	/** Starts the server once; a server already listening on the port is left as it is. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		SiteServer site = new SiteServer();
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		} catch (BindException e) {
			return;
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", exchange -> {
			try {
				site.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (path.endsWith("/service1.asmx/PushMessage")) {
			stream(ex, param(query, "userid"));
		} else if (path.equals("/push") && ex.getRequestMethod().equals("POST")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int count = 0;
			for (String line : body.split("\r?\n")) {
				if (!line.isEmpty()) {
					queue(param(query, "userid")).add(line);
					count++;
				}
			}
			answer(ex, 200, "queued " + count + "\n");
		} else if (ex.getRequestMethod().equals("POST") && contentType != null
				&& contentType.startsWith("multipart/form-data")) {
			upload(ex, contentType, query);
		} else {
			File file = path.startsWith("/uploads/") ? new File(uploads, path.substring(9))
					: new File(root, path);
			if (!file.isFile()) {
				answer(ex, 404, "not found\n");
				return;
			}
			ex.sendResponseHeaders(200, file.length());
			Files.copy(file.toPath(), ex.getResponseBody());
		}
	}

	private BlockingDeque<String> queue(String user) {
		return queues.computeIfAbsent(user, u -> new LinkedBlockingDeque<>());
	}

	// Writes the user's lines as they come; a newer stream of the same user ends this one.
	private void stream(HttpExchange ex, String user) throws IOException {
		int id = streams.merge(user, 1, Integer::sum);
		BlockingDeque<String> queue = queue(user);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		try {
			while (streams.get(user) == id) {
				String line = queue.poll(KEEP_ALIVE_MS, TimeUnit.MILLISECONDS);
				if (line != null && streams.get(user) != id) {
					queue.addFirst(line);
					break;
				}
				out.write(((line == null ? "999900" : line) + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (InterruptedException | IOException e) {
			// the app closed the stream
		}
	}

	private void upload(HttpExchange ex, String contentType, String query) throws IOException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String fileName = null;
		String userId = "";
		File saved = null;
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				fileName = System.currentTimeMillis() + "_" + new File(file.group(1)).getName();
				saved = new File(uploads, fileName);
				Files.write(saved.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
			} else if (headers.contains("name=\"userID\"")) {
				userId = content.trim();
			}
		}
		if (saved == null) {
			answer(ex, 400, "no file\n");
			return;
		}
		String address = "http://" + ex.getRequestHeaders().getFirst("Host") + "/uploads/" + fileName;
		String frame = "Y".equals(param(query, "frame")) ? "Y" : "N";
		String kind = ex.getRequestURI().toString().contains("Photos") ? "PIC" : "AUDIO";
		answer(ex, 200, address + "," + userId + "," + frame + "," + kind + "\n");
	}

	private static String param(String query, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "";
	}

	private static void answer(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
