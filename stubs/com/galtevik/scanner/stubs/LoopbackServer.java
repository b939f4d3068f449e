/*
 * Stand-in for the app's servers (outside code that cannot be had): one small HTTP server on
 * loopback, JDK com.sun.net.httpserver, that does their work on what it holds and is sent.
 * - report server: stores every report POSTed to /report/<type>;
 * - config server: GET /config/<name> serves the config file of that name (?encoded=1 wraps it in
 *   the config protocol's encoding); POST /api/strategy/config answers the rule configs of the ids
 *   asked for, from the file "strategy"; POST /api/strategy/ad/priority answers the file "priority";
 *   strategy answers are encoded with ResponseTransform, as the client expects;
 * - object storage: PUT /<bucket>/<key> stores the bytes and answers 200 with an ETag.
 * Config files come from put() or from the folder given to main.
 * Run it alone with: java ... com.galtevik.scanner.stubs.LoopbackServer [port [config folder]]
 */
package com.galtevik.scanner.stubs;

import com.online.config.ResponseTransform;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class LoopbackServer {
    /** The port the manifest's report_host and oss_endpoint name. */
    public static final int PORT = 8087;

    private final HttpServer server;
    /** Each report received, as "<type> <json body>", in the order received. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** Config files by name. */
    public final Map<String, String> files = new ConcurrentHashMap<>();
    /** Stored objects by "<bucket>/<key>". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Each strategy request's decoded parameters, in the order received. */
    public final List<JSONObject> strategyRequests = Collections.synchronizedList(new ArrayList<>());

    public LoopbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public LoopbackServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public LoopbackServer put(String name, String text) {
        files.put(name, text);
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/report/") && method.equals("POST")) {
                reports.add(path.substring("/report/".length()) + " " + new String(body, StandardCharsets.UTF_8));
                answer(exchange, 200, "{\"code\":0}");
            } else if (path.startsWith("/config/") && method.equals("GET")) {
                String text = files.get(path.substring("/config/".length()));
                String query = exchange.getRequestURI().getQuery();
                if (text == null) answer(exchange, 404, "");
                else answer(exchange, 200, "encoded=1".equals(query) ? "<<" + ResponseTransform.encode(text) + ">>" : text);
            } else if (path.equals("/api/strategy/config") && method.equals("POST")) {
                JSONObject params = new JSONObject(ResponseTransform.transform(new String(body, StandardCharsets.UTF_8)));
                strategyRequests.add(params);
                JSONObject all = new JSONObject(files.getOrDefault("strategy", "{}"));
                JSONObject result = new JSONObject();
                for (String id : params.optString("ids").split(",")) {
                    if (all.has(id.trim())) result.put(id.trim(), all.get(id.trim()));
                }
                answer(exchange, 200, ResponseTransform.encode(result.toString()));
            } else if (path.equals("/api/strategy/ad/priority") && method.equals("POST")) {
                strategyRequests.add(new JSONObject(ResponseTransform.transform(new String(body, StandardCharsets.UTF_8))));
                String text = files.get("priority");
                if (text == null) answer(exchange, 404, "");
                else answer(exchange, 200, ResponseTransform.encode(text));
            } else if (method.equals("PUT") && path.length() > 1) {
                objects.put(URLDecoder.decode(path.substring(1), "UTF-8"), body);
                exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                answer(exchange, 200, "");
            } else {
                answer(exchange, 404, "");
            }
        } catch (JSONException | IllegalArgumentException e) {
            answer(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
        LoopbackServer server = new LoopbackServer(port);
        File[] configs = args.length > 1 ? new File(args[1]).listFiles() : null;
        if (configs != null) {
            for (File file : configs) {
                server.put(file.getName().replaceFirst("\\.json$", ""), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        server.start();
        System.out.println("loopback servers on 127.0.0.1:" + port);
    }
}
