package stubs.tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the tracker's upload server (POST /api/event_batches), which cannot be had here.
 * Plain JDK HTTP on 127.0.0.1, in memory: it takes gzip-compressed JSON batches sent with a
 * "Bearer" Authorization header (201), answers 401 without one and 400 to a body that is not
 * gzip, and keeps the decompressed batches.
 */
public final class TrackerUploadServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> batches = Collections.synchronizedList(new ArrayList<>());

    private TrackerUploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/event_batches", this::handle);
        server.start();
    }

    public static TrackerUploadServer start() throws IOException {
        return new TrackerUploadServer();
    }

    /** The address to give the tracker (its Config reads it from "solvaren.tracker.url"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The batches taken so far, as decompressed JSON. */
    public List<String> batches() {
        return new ArrayList<>(batches);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (authorization == null || !authorization.startsWith("Bearer ")) {
            status = 401;
        } else {
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                batches.add(out.toString(StandardCharsets.UTF_8));
                status = 201;
            } catch (IOException notGzip) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
