package via.rider.activities;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import via.rider.infra.frontend.APIManager;

/**
 * A backend on the loopback for a screen's test: it answers the queued answers in turn (the last
 * one again when the queue runs out) and keeps each request's path and body; the app's API points
 * at it while it runs.
 */
final class LoopbackBackend implements AutoCloseable {

    private final HttpServer server;
    /**
     * Each entry is {Integer status, String json}. It is guarded by its own monitor because the
     * handler reads it on the server's thread while the test adds to it.
     */
    private final Deque<Object[]> answers = new ArrayDeque<>();
    /**
     * Entries read "<path> <body>" in arrival order, e.g. "/ops/rider/heartbeat " followed by the
     * request body.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    LoopbackBackend() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back when the base URL is
        // set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                requests.add(exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8.name()));
            }
            Object[] answer;
            synchronized (answers) {
                // With answers A and B queued, the first request takes A (two are left, so poll)
                // and every later request gets B (one is left, so peek). At least one answer must
                // be queued before the first request arrives, because answer[1] is read from what
                // this returns.
                answer = answers.size() > 1 ? answers.poll() : answers.peek();
            }
            byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        APIManager.changeBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    LoopbackBackend answer(int status, String json) {
        synchronized (answers) {
            answers.add(new Object[]{status, json});
        }
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
