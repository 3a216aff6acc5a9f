// Stand-in for www.autoportal.example, the web site the app reads, which can't be had here.
// It does the five android/*.php pages' work on stubs/data.json and answers every picture
// under manufacturers/ and news-image/ with a placeholder PNG: one solid oval on light grey, its
// colour taken from the picture's path, so that pictures tell apart. The app reaches it
// through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=its port).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Site {

	// page => table of data.json it reads
	static final Map<String, String> PAGES = Map.of(
			"/android/get_manufacturers_list.php", "manufacturers",
			"/android/get_models_list.php", "models",
			"/android/get_model_info.php", "models",
			"/android/get_news_list.php", "news",
			"/android/get_news_info.php", "news");

	public static HttpServer start(int port) throws Exception {
		JSONObject data = new JSONObject(Files.readString(Path.of("stubs/data.json")));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				if (PAGES.containsKey(path)) {
					answer(exchange, "application/json", rows(data.getJSONArray(PAGES.get(path)),
							exchange.getRequestURI().getQuery()).toString().getBytes("UTF-8"));
				} else if (path.startsWith("/manufacturers/") || path.startsWith("/news-image/")) {
					BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = image.createGraphics();
					g.setColor(Color.LIGHT_GRAY);
					g.fillRect(0, 0, 64, 48);
					g.setColor(Color.getHSBColor((path.hashCode() * 0x9E3779B9 >>> 24) / 256f, 0.7f, 0.8f));
					g.fillOval(8, 4, 48, 40);
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(image, "png", png);
					answer(exchange, "image/png", png.toByteArray());
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	// the rows whose field matches the query's "name=value", all rows when there is no query
	static JSONArray rows(JSONArray table, String query) throws Exception {
		String[] filter = query == null ? null : query.split("=", 2);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.getJSONObject(i);
			if (filter == null || filter[1].equals(row.optString(filter[0])))
				rows.put(row);
		}
		return rows;
	}

	static void answer(HttpExchange exchange, String type, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}
}
