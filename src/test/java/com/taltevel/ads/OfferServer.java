/*
 * Runs a loopback HTTP server for the game-screen banner test. The constructor binds the port and
 * starts serving at once. Each request to /affGetAd is unzipped and its text kept in lastRequest
 * for the test to read, then answered with the fixed one-offer list, gzip'd. stop has to run to
 * free the port.
 */
package com.taltevel.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the ad SDK's offer server, on 127.0.0.1 where the asset virgo_config.json points
 * "affGetAd". A POST takes the gzip'd JSON request and answers gzip'd JSON with one offer.
 */
public final class OfferServer {
    /**
     * The port is fixed, so the constructor throws if it is already held, for example by a server
     * still running from main.
     */
    public static final int PORT = 18090;
    private static final String OFFERS = "{\"offers\":[{\"pkgName\":\"com.example.puzzle\",\"title\":\"Puzzle Garden\","
            + "\"appShortDesc\":\"Grow a garden, one puzzle at a time.\",\"ctaBtn\":\"Install\","
            + "\"clickUrls\":[{\"clickUrl\":\"market://details?id=com.example.puzzle\",\"preClickable\":false}]}]}";

    private final HttpServer server;
    /**
     * volatile because the handler writes it on the server's thread while the test reads it from
     * its own.
     */
    public volatile String lastRequest;

    public OfferServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/affGetAd", this::handle);
        server.start();
    }

    /**
     * A delay of 0 stops at once without waiting for exchanges in progress, and frees the port.
     */
    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Kept as text so the test can search it for a field such as "adCount":1.
            lastRequest = body.toString("UTF-8");
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (OutputStream gzip = new GZIPOutputStream(answer)) {
            gzip.write(OFFERS.getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream; charset=utf-8");
        // The zipped answer is built in full first so its exact length can be sent here, since a
        // length of 0 would mean a chunked body instead.
        exchange.sendResponseHeaders(200, answer.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.toByteArray());
        }
    }

    /**
     * Runs the server on its own, outside the tests; nothing calls stop, so it serves until the
     * process ends.
     */
    public static void main(String[] args) throws IOException {
        new OfferServer();
        System.out.println("offer server on 127.0.0.1:" + PORT);
    }
}
