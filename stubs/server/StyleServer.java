// Stand-in for the app's server, which is not in this project. It answers StyleTaskManager.buyStyle's
// GET /buy?id=..&price=..&minCharisma=.. with a code: 1 when the style costs nothing, otherwise the
// unpaid code 40001, unless a test's own call to setPaid(true) says the user has paid.
// Run: java stubs/server/StyleServer.java [port]   (default 8090)
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StyleServer {

    private final HttpServer server;
    private volatile boolean paid;

    public StyleServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/buy", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            boolean free = "0".equals(query.get("price")) && "0".equals(query.get("minCharisma"));
            byte[] body = (free || paid ? "1" : "40001").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The port it listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** For a test's own call only. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StyleServer s = new StyleServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("StyleServer on http://localhost:" + s.port() + "/");
    }
}
