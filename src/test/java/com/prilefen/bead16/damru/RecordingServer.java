package com.prilefen.bead16.damru;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A 127.0.0.1 server that records "METHOD uri body" per request and serves the files put in it (else 404). */
public final class RecordingServer implements AutoCloseable {
    /**
     * The raw lines in requests are removed by take(). The decoded copies in seen are never
     * drained, so await still finds requests that were already taken.
     */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final List<String> seen = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public RecordingServer(int port) throws IOException {
        // A backlog of 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            byte[] out = files.get(ex.getRequestURI().getPath());
            // Length -1 sends a 404 with no body. A 200 declares the exact file length.
            ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) {
                ex.getResponseBody().write(out);
            }
            ex.close();
            // Recorded once answered, so a test may stop the server as soon as it has taken the request.
            String request = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                    + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
            // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
            // '%' escape, which fails this exchange.
            seen.add(URLDecoder.decode(request, "UTF-8"));
            requests.add(request);
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String take() throws InterruptedException {
        // Returns null if nothing arrives within 10 s.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    /** Waits up to 10 s for a request (URL-decoded) holding part, whether or not taken; that one, or null. */
    public String await(String part) throws InterruptedException {
        // 200 polls × 50 ms gives the 10 s wait.
        for (int i = 0; i < 200; i++) {
            for (String request : seen) {
                if (request.contains(part)) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once without waiting for exchanges in progress.
        server.stop(0);
    }
}
