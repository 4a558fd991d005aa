/*
 * Stand-in for the servers this project talks to (VAST tracking servers, the gengine offer
 * server): prints each request it gets, and answers it with the file of the data folder at the
 * request's path, or with an empty 200 when there is none.
 * Usage: java -cp target/classes stubserver.StubServer <port> <data folder>
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class StubServer {
	public static HttpServer start(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
					+ (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8")));
			System.out.flush();

			File file = new File(dataDir, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())
					? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		start(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("stub server: listening on 127.0.0.1:" + port);
	}
}
