// Stand-in for the servers the app talks to (the cloud SDK's backend and the app's own web API):
// one plain HTTP server on 127.0.0.1:8765, the address the app's settings name. Each part of it
// registers its routes here and keeps its own state from what it is sent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Server {
    public static final int PORT = 8765;
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpServer http;

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method, path, query;
        public final byte[] body;
        public final HttpExchange exchange;

        Request(HttpExchange e, byte[] body) {
            exchange = e;
            method = e.getRequestMethod();
            path = e.getRequestURI().getPath();
            query = e.getRequestURI().getRawQuery();
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serves every path that starts with the prefix; the longest matching prefix wins. */
    public static void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    public static synchronized void start() throws Exception {
        if (http != null && http == System.getProperties().get(Server.class.getName())) return;
        stop(); // a test of another Robolectric sandbox (another copy of this class) may hold the port
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", Server::serve);
        http.start();
        System.getProperties().put(Server.class.getName(), http);
    }

    /** Takes the server off the network, as when the phone has no connection to it. */
    public static synchronized void stop() {
        Object running = System.getProperties().remove(Server.class.getName());
        if (running != null) ((HttpServer) running).stop(0);
        http = null;
    }

    private static void serve(HttpExchange e) {
        try (InputStream in = e.getRequestBody(); OutputStream out = e.getResponseBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Request request = new Request(e, body.toByteArray());
            String best = null;
            for (String prefix : routes.keySet())
                if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            Response r = best == null ? Response.json(404, "{}") : routes.get(best).handle(request);
            e.getResponseHeaders().set("Content-Type", r.type);
            e.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            out.write(r.body);
        } catch (Exception ex) {
            try {
                e.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            e.close();
        }
    }
}
