/*
 * A local HTTP server for tests, plus helpers that let Robolectric's paused main looper and real
 * background threads make progress together. serve registers a body for a path. The handler counts
 * every request, served or not, so tests can wait on hit counts. Port 0 picks a free port, which
 * url reads back.
 */
package com.tornerel.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * An HTTP server on 127.0.0.1 for the tests: serves the bodies it is given, 404 for other paths,
 * and counts each path's requests.
 */
public class TestServer {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Concurrent maps, because the server's handler threads write to them while the test thread
     * reads them.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The hit is counted before the body lookup, so requests to paths without a body
                // still count.
                hits.put(path, hits(path) + 1);
                byte[] body = bodies.get(path);
                // A length of -1 sends no body, as the 404 case needs; a 200 declares the exact
                // byte count.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                // close ends the exchange so the client receives the complete response.
                exchange.close();
            }
        });
        server.start();
    }

    public String serve(String path, byte[] body) {
        bodies.put(path, body);
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Runs the main looper until the path has had that many requests, for 5 s at most.
     */
    public int await(String path, int count) throws InterruptedException {
        // Returns the final count, which stays below count if the 5 s run out; tests compare the
        // result with the number they expect.
        idleUntil(() -> hits(path) >= count);
        return hits(path);
    }

    /**
     * Lets background threads and the main looper run until done is true, for 5 s at most.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms each make the 5 s cap.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idleFor(20);
        }
    }

    /**
     * Lets background threads and the main looper run for that long.
     */
    public static void idleFor(int millis) throws InterruptedException {
        // The real sleep lets the server and loader threads run; the looper then moves its clock
        // forward by the same amount, so delayed main-thread work such as the impression polls
        // comes due.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public int hits(String path) {
        Integer count = hits.get(path);
        return count == null ? 0 : count;
    }

    public void stop() {
        server.stop(0);
    }
}
