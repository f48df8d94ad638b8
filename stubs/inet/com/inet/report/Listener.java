/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. The report server's HTTP listener: it takes
 * a request such as /?report=Invoice.rpt&cmd=get_pg&page=1&param_x=1 on its port, hands the
 * request properties (names in lower case) to checkProperties, has the cache's engine factory
 * build the engine, hands it to checkProperties again, runs it and answers the rendered document.
 */
package com.inet.report;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.inet.report.cache.Cache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Listener {

	private final HttpServer server;

	public Listener(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Called with the properties of each request before its engine is built. */
	public void checkProperties(Properties requestProperties, Object trustedObject) {
	}

	/** Called with the engine of each request before it runs. */
	public void checkProperties(Engine engine, Properties requestProperties, Object trustedObject) {
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Properties props = new Properties();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					props.setProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		int status = 200;
		byte[] body;
		try {
			checkProperties(props, null);
			if (Cache.getEngineFactory() == null) {
				throw new ReportException("No engine factory");
			}
			Engine engine = Cache.getEngineFactory().createEngine(props);
			checkProperties(engine, props, null);
			engine.execute();
			body = "get_pg_count".equalsIgnoreCase(props.getProperty("cmd"))
					? String.valueOf(engine.getDocumentPageCount()).getBytes(StandardCharsets.UTF_8)
					: engine.getPageData(1);
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
