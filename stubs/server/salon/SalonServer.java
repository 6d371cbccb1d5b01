package salon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the salon's server: it keeps the settings saved per email and answers beacon lookups
 * from beacons.tsv. Run from the project's root: java stubs/server/salon/SalonServer.java
 */
public class SalonServer {
	private static final Path DATA = Path.of("stubs", "server");
	/** The email_option and text_option saved for each email. */
	public static final Map<String, Map<String, String>> choices = new ConcurrentHashMap<>();
	/** Each beacon looked up, as "major_minor". */
	public static final List<String> lookups = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		start(8085);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/save_settings", exchange -> {
			Map<String, String> form = form(exchange);
			String email = form.remove("email").trim();
			if (!email.isEmpty())
				choices.put(email, form);
			reply(exchange, ("{\"status\":" + !email.isEmpty() + "}").getBytes(UTF_8));
		});
		server.createContext("/get_beacon_info", exchange -> {
			Map<String, String> form = form(exchange);
			lookups.add(form.get("major") + "_" + form.get("minor"));
			String json = "{\"status\":false}";
			for (String line : Files.readAllLines(DATA.resolve("beacons.tsv"), UTF_8)) {
				String[] beacon = line.split("\t", -1);
				if (beacon[0].equals(form.get("major")) && beacon[1].equals(form.get("minor")))
					json = "{\"status\":true,\"beacon_name\":\"" + beacon[2] + "\",\"special_title\":\"" + beacon[3]
							+ "\",\"special_image\":\"" + (beacon[4].isEmpty() ? "" : "http://"
							+ exchange.getRequestHeaders().getFirst("Host") + "/images/" + beacon[4]) + "\"}";
			}
			reply(exchange, json.getBytes(UTF_8));
		});
		server.createContext("/images/", exchange -> reply(exchange,
				Files.readAllBytes(DATA.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName()))));
		server.start();
		return server;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2)
				form.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
		}
		return form;
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
