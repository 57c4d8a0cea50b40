/*
 * Answers HTTP on the loopback address at port 8089 from two maps that serve() fills: the body
 * bytes and the content type of each path. A path with a type but no body is answered as an
 * endless stream of zero-filled chunks; a path with no type gets 404. The headers of each request
 * are recorded in lastHeaders before it is answered, so tests can check what a client asked for.
 */
package com.mivorio.dev800077.app987397;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A loopback HTTP server on port 8089, where the track arrays point for the remote tracks: serves
 * fixed bodies by path, with HEAD and single byte-range requests; a body of null streams without end
 * (a live stream) until the client goes away.
 */
final class TestServer implements AutoCloseable {
    /**
     * Matches only "bytes=N-" and "bytes=N-M"; suffix or multi-part ranges fail the match and get
     * the whole body with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    /**
     * Concurrent maps, because requests are handled on pool threads while tests call serve().
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /**
     * Maps each lowercased header name to its first value, merged across requests and never
     * cleared here, so a test clears it before the request it checks.
     */
    final Map<String, String> lastHeaders = new ConcurrentHashMap<>();

    private TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        // A cached pool gives each request its own thread, so an endless stream does not hold up
        // other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    static TestServer start() throws IOException {
        return new TestServer();
    }

    /** Serves body at path; a null body is an endless stream. */
    TestServer serve(String path, byte[] body, String contentType) {
        if (body == null) {
            // Removing the body while keeping the type turns the path into a stream.
            bodies.remove(path);
        } else {
            bodies.put(path, body);
        }
        types.put(path, contentType);
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Recorded before the 404 check, so requests for unserved paths still show up.
        exchange.getRequestHeaders().forEach((name, values) -> lastHeaders.put(name.toLowerCase(), values.get(0)));
        if (!types.containsKey(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(path));
        byte[] body = bodies.get(path);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        try (OutputStream out = exchange.getResponseBody()) {
            if (body == null) {
                // Length 0 sends the body chunked with no set end; for HEAD, -1 sends headers only
                // and the loop is skipped.
                exchange.sendResponseHeaders(200, head ? -1 : 0);
                byte[] chunk = new byte[1024];
                // Ends only when a write or the sleep throws, which the catch below absorbs.
                while (!head) {
                    out.write(chunk);
                    out.flush();
                    sleep();
                }
                return;
            }
            int from = 0;
            int to = body.length - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (matcher != null && matcher.matches()) {
                // Example: a 1000-byte body with "bytes=0-99" sends bytes 0 to 99, length 100,
                // status 206 and "bytes 0-99/1000"; with "bytes=990-", to stays at 999 and 10
                // bytes go out.
                from = Math.min(Integer.parseInt(matcher.group(1)), body.length);
                if (!matcher.group(2).isEmpty()) {
                    to = Math.min(Integer.parseInt(matcher.group(2)), body.length - 1);
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            // A start past the end, e.g. 2000 on 1000 bytes, clamps to 1000 and gives length 0.
            int length = Math.max(0, to - from + 1);
            exchange.sendResponseHeaders(status, head ? -1 : length);
            if (!head) {
                out.write(body, from, length);
            }
        } catch (IOException clientWentAway) {
            // The client stopped reading, as a player does with a live stream.
        }
    }

    private static void sleep() throws IOException {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt becomes an IOException, so the stream loop ends through the same catch.
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
