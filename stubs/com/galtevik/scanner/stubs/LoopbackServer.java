/*
 * Stand-in for the app's report server (outside code that cannot be had): a small HTTP server on
 * loopback, JDK com.sun.net.httpserver, that stores every report POSTed to /report/<type>.
 * Run it alone with: java ... com.galtevik.scanner.stubs.LoopbackServer [port]
 */
package com.galtevik.scanner.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoopbackServer {
    /** The port the manifest's report_host names. */
    public static final int PORT = 8087;

    private final HttpServer server;
    /** Each report received, as "<type> <json body>", in the order received. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public LoopbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/report/", this::report);
    }

    public LoopbackServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void report(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring("/report/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        reports.add(type + " " + body);
        answer(exchange, 200, "{\"code\":0}");
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new LoopbackServer(port).start();
        System.out.println("report server on 127.0.0.1:" + port);
    }
}
