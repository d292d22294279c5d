package lex.islamicmusic.biz;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * An HTTP server on this machine's loopback address that answers a path with fixed headers and body.
 */
class LocalServer implements AutoCloseable {
	private final HttpServer server;

	LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	/**
	 * Serves the headers, then the body after delayMillis; headers come as name, value pairs.
	 */
	LocalServer serve(String path, byte[] body, long delayMillis, String... headers) {
		server.createContext(path, exchange -> {
			try {
				for (int i = 0; i < headers.length; i += 2) {
					exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
				}

				exchange.sendResponseHeaders(200, body.length);
				Thread.sleep(delayMillis);

				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} catch (InterruptedException | IOException e) {
				exchange.close();
			}
		});

		return this;
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override public void close() {
		server.stop(0);
	}
}
