package com.priletia.easyvideodownload;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Serves the given pages on 127.0.0.1 (HOST in a page stands for this server's host and port), and
 * answers any .mp4 address with a Content-Length of 1,572,864 bytes.
 */
final class LocalPages implements AutoCloseable {
    private final HttpServer server;

    LocalPages(Map<String, String> pages) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".mp4")) {
                exchange.getResponseHeaders().set("Content-Length", "1572864");
                exchange.sendResponseHeaders(200, -1);
            } else {
                byte[] body = pages.getOrDefault(path, "<html></html>").replace("HOST", host())
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    String url(String pathAndQuery) {
        return "http://" + host() + pathAndQuery;
    }

    /** Runs the main looper until done holds, as the scrape's worker thread posts back to it. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
