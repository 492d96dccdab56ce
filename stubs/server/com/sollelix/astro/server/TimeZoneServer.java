// Stand-in for the time-zone web service behind R.string.timezone_api_url: answers ?location=LAT,LON&timestamp=S on 127.0.0.1 with the zone that timeshape finds.
package com.sollelix.astro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.Optional;

public final class TimeZoneServer {
    /** The port and path of R.string.timezone_api_url. */
    public static final int PORT = 8091;

    private static HttpServer server;
    private static TimeZoneEngine engine;

    private TimeZoneServer() {
    }

    /**
     * Starts the service once per JVM, with the zone map loaded, so that no answer outlasts the
     * app's read timeout. Robolectric loads test classes anew in each sandbox, so the service runs
     * from the system class loader.
     */
    public static synchronized void start() throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (TimeZoneServer.class.getClassLoader() != system) {
            system.loadClass(TimeZoneServer.class.getName()).getMethod("start").invoke(null);
            return;
        }
        if (server != null) return;
        // takes seconds and some hundred MB: loaded once, on the first start
        engine = TimeZoneEngine.initialize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/timezone", TimeZoneServer::answer);
        server.start();
    }

    /**
     * {"status":"OK","timeZoneId":...} for a place on land; ZERO_RESULTS where no zone is found and
     * for the nautical Etc/GMT zones timeshape fills the open sea with, as the real service does.
     */
    private static void answer(HttpExchange exchange) throws IOException {
        String body;
        try {
            String[] latLon = location(exchange.getRequestURI().getRawQuery()).split(",");
            Optional<ZoneId> zone = engine.query(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
            body = zone.isPresent() && !zone.get().getId().startsWith("Etc/")
                    ? "{\"status\":\"OK\",\"timeZoneId\":\"" + zone.get().getId() + "\"}"
                    : "{\"status\":\"ZERO_RESULTS\"}";
        } catch (RuntimeException e) {
            body = "{\"status\":\"INVALID_REQUEST\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String location(String query) {
        for (String pair : query.split("&")) {
            if (pair.startsWith("location=")) return URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
        }
        throw new IllegalArgumentException("no location");
    }
}
