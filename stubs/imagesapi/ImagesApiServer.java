// Stand-in for the images API (Utils.apiUrl), which can't be reached from here: a small HTTP
// server on this machine that serves a folder of pictures as the feed DownloadContentTask reads.
// The app reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort).
package imagesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * GET .../imagenes lists every picture in ROOT/Smileys, Memes, Faces and Animals (categoria 2 to
 * 5); .../imagenes?fecha=y-m-d only those changed on that day or later. GET .../files/CAT/NAME
 * sends the picture itself.
 */
public class ImagesApiServer implements HttpHandler {

	private static final String[] CATEGORIES = { "Smileys", "Memes", "Faces", "Animals" };

	private final File root;

	public ImagesApiServer(File root) {
		this.root = root;
	}

	/** Starts serving root on the loopback address; port 0 picks a free one. */
	public static HttpServer start(File root, int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new ImagesApiServer(root));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : ".");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = start(root, port);
		System.out.println("Serving " + root.getAbsolutePath() + " on 127.0.0.1:"
				+ server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		try {
			int feed = path.indexOf("/imagenes");
			int files = path.indexOf("/files/");
			if (feed >= 0) {
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host")
						+ path.substring(0, feed);
				send(exchange, 200, "text/xml", feed(base, since(query)).getBytes("UTF-8"));
			} else if (files >= 0) {
				File picture = new File(root, path.substring(files + "/files/".length()));
				String rootPath = root.getCanonicalPath() + File.separator;
				if (picture.isFile() && picture.getCanonicalPath().startsWith(rootPath)) {
					send(exchange, 200, "image/*", Files.readAllBytes(picture.toPath()));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (ParseException e) {
			send(exchange, 400, "text/plain", new byte[0]);
		}
	}

	/** The first moment of the day ?fecha= names, or 0 without it. */
	private static long since(String query) throws ParseException {
		if (query == null || !query.startsWith("fecha=")) {
			return 0;
		}
		return new SimpleDateFormat("y-M-d").parse(query.substring("fecha=".length())).getTime();
	}

	private String feed(String base, long since) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<respuesta>\n<imagenes>\n");
		for (int c = 0; c < CATEGORIES.length; c++) {
			File[] pictures = new File(root, CATEGORIES[c]).listFiles();
			if (pictures == null) {
				continue;
			}
			for (File picture : pictures) {
				if (!picture.isFile() || picture.lastModified() < since) {
					continue;
				}
				String relative = CATEGORIES[c] + "/" + picture.getName();
				String url = base + "/files/" + CATEGORIES[c] + "/"
						+ URLEncoder.encode(picture.getName(), "UTF-8").replace("+", "%20");
				xml.append("<item><id>").append(relative.hashCode() & 0x7fffffff)
						.append("</id><name>").append(escape(picture.getName()))
						.append("</name><categoria>").append(c + 2)
						.append("</categoria><path>").append(escape(url))
						.append("</path></item>\n");
			}
		}
		return xml.append("</imagenes>\n</respuesta>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
