// Stands for the RSS feeds ArticleSyncScheduler reads (the seed's feed addresses): serves the files of stubs/server/feeds/ on 127.0.0.1:8089.
package com.sollelix.astro.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class FeedServer implements AutoCloseable {
    public static final int PORT = 8089;
    private static final File FEEDS = new File("stubs/server/feeds");

    private final HttpServer server;
    // feed name asked for -> file served in its place (a changed feed)
    private final Map<String, String> replaced = new ConcurrentHashMap<>();
    // feed name -> requests for it so far
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

    public FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        // GET /feeds/<name>: the file's bytes as RSS, or 404.
        server.createContext("/feeds/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/feeds/".length());
            requests.computeIfAbsent(name, n -> new AtomicInteger()).incrementAndGet();
            File file = new File(FEEDS, replaced.getOrDefault(name, name));
            if (name.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** From now on answers requests for the feed {@code name} with the file {@code file}. */
    public void replace(String name, String file) {
        replaced.put(name, file);
    }

    /** How often the feed {@code name} was asked for. */
    public int requests(String name) {
        AtomicInteger count = requests.get(name);
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
