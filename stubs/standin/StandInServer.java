// Stand-in for the app's order server (/order: a new order ID, out_trade_no, with the request's
// parameters) and the decoder zips' server (/decoder/<cpu type>.zip: placeholder libraries
// naming the type), which can't be had here. Run: java stubs/standin/StandInServer.java [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/order", exchange -> answer(exchange, ("out_trade_no="
				+ UUID.randomUUID().toString().replace("-", "") + "&"
				+ exchange.getRequestURI().getRawQuery()).getBytes("UTF-8")));
		server.createContext("/decoder/", exchange -> {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(zip);
			for (String lib : new String[] { "libcyberplayer.so", "libcyberplayer-core.so" }) {
				zos.putNextEntry(new ZipEntry(lib));
				zos.write((lib + " for " + exchange.getRequestURI().getPath()).getBytes("UTF-8"));
			}
			zos.close();
			answer(exchange, zip.toByteArray());
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}
}
