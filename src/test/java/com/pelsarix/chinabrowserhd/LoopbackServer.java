package com.pelsarix.chinabrowserhd;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Test helper: an HTTP server on 127.0.0.1 (a free port) that answers every request with one
 * fixed body, 200 and its Content-Length, and remembers the last request's query.
 */
public class LoopbackServer implements HttpHandler {

	private final HttpServer mServer;
	private final byte[] mBody;
	/**
	 * Written on the server's thread and read by the test's, hence volatile.
	 */
	public volatile String lastQuery;

	public LoopbackServer(byte[] body) throws IOException {
		mBody = body;
		// Port 0 lets the system pick a free port; host() reports it.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** http://127.0.0.1:port */
	public String host() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		lastQuery = exchange.getRequestURI().getQuery();
		// The request body is drained before replying.
		exchange.getRequestBody().readAllBytes();
		// An empty body gives length 0, which this server sends chunked rather than with
		// Content-Length 0.
		exchange.sendResponseHeaders(200, mBody.length);
		OutputStream out = exchange.getResponseBody();
		out.write(mBody);
		out.close();
	}
}
