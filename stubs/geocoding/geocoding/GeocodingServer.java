/*
 * Stand-in for the geocoding service of the map view (Google's geocoding XML service, which this machine
 * can't reach): a small working replacement on this machine. It answers GeocodingService's request with
 * the coordinates of the addresses given as its arguments, and with ZERO_RESULTS for any other address.
 */
package geocoding;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GeocodingServer {

	/** the path of the service; the client's setting GeocodingURL names http://localhost:PORT + PATH */
	public static final String PATH = "/maps/api/geocode/xml";

	private final Map<String, String[]> locations = new HashMap<String, String[]>();
	private final HttpServer server;

	/**
	 * @param port the port on this machine, 0 for a free one
	 * @param addresses address=lat,lng (for instance "Main Street 1, Springfield=52.1,4.3")
	 */
	public GeocodingServer(int port, String... addresses) throws IOException {
		for (String arg : addresses) {
			int eq = arg.lastIndexOf('=');
			locations.put(words(arg.substring(0, eq)), arg.substring(eq + 1).split(","));
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(PATH, this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: the port, then the known addresses as address=lat,lng. */
	public static void main(String[] args) throws IOException {
		GeocodingServer server = new GeocodingServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("Geocoding stand-in at http://localhost:" + server.getPort() + PATH);
	}

	/** The words of an address, in lower case and in order, so that the house number may stand before or after the street. */
	private static String words(String address) {
		String[] words = address.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
		Arrays.sort(words);
		return String.join(" ", words).trim();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String address = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String param : query != null ? query.split("&") : new String[0])
			if (param.startsWith("address="))
				address = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8);
		String[] location = locations.get(words(address));
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>"
				+ (location == null ? "<status>ZERO_RESULTS</status>"
						: "<status>OK</status><result><geometry><location><lat>" + location[0].trim() + "</lat><lng>" + location[1].trim()
								+ "</lng></location></geometry></result>")
				+ "</GeocodeResponse>";
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
