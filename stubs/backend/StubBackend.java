/* Stand-in for the ad backend that receives the library's event reports: a small HTTP server on this machine. */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Prints each event; answers an impression with a new tracking id, counted from 1, and a click with an empty body. */
public class StubBackend {
    /** The query of each event received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextTrackingId = new AtomicInteger(1);
    private final HttpServer server;

    public StubBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/event", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            received.add(query);
            String answer = query.startsWith("kind=impression") ? answer() : "";
            System.out.println("stand-in backend: " + query + " -> \"" + answer + "\"");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The tracking id that an impression gets. */
    protected String answer() {
        return String.valueOf(nextTrackingId.getAndIncrement());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
