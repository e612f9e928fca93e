// Part of the game-server stand-in (see ZmServer): its HTTP services on port 18080, and on other
// ports of its own services. Each area registers the paths it answers; a path ending in '/' answers
// everything below it.
package zmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class HttpChannel {

    /** One request: its exchange and its query parameters, and those of a form it posts, decoded. */
    public static final class Request {
        public final HttpExchange exchange;
        public final Map<String, String> query = new HashMap<>();
        /** The files a multipart form posts: each part's file name and content. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            read(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                read(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                readParts(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
            }
        }

        /** A multipart form: its fields join the query, its files go to files. */
        private void readParts(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (end < 0 || !name.find() || name.start() > end) {
                    continue;
                }
                byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (name.group(3) == null) {
                    query.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                } else {
                    files.put(name.group(3), content);
                }
            }
        }

        private void read(String raw) {
            for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        public String get(String name) {
            return query.getOrDefault(name, "");
        }
    }

    public interface Route {
        void answer(Request request) throws IOException;
    }

    private final ZmServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final int port;
    /** The HTTPS context, or null for plain HTTP. */
    private final SSLContext ssl;
    private HttpServer http;

    HttpChannel(ZmServer server) {
        this(server, ZmServer.HTTP_PORT, null);
    }

    /** Another port of the server's host, for a service of its own; HTTPS when ssl is given. */
    HttpChannel(ZmServer server, int port, SSLContext ssl) {
        this.server = server;
        this.port = port;
        this.ssl = ssl;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    void start() throws IOException {
        InetSocketAddress address = new InetSocketAddress(server.host, port);
        if (ssl == null) {
            http = HttpServer.create(address, 50);
        } else {
            HttpsServer https = HttpsServer.create(address, 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http = https;
        }
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            try {
                Route route = find(exchange.getRequestURI().getPath());
                if (route == null) {
                    ZmServer.say("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": no such path");
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    synchronized (server) {
                        route.answer(new Request(exchange));
                    }
                }
            } catch (Exception e) {
                ZmServer.say("HTTP " + exchange.getRequestURI() + " failed: " + e);
                send(exchange, 500, "text/plain", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private Route find(String path) {
        Route route = routes.get(path);
        for (int cut = path.lastIndexOf('/'); route == null && cut > 0; cut = path.lastIndexOf('/', cut - 1)) {
            route = routes.get(path.substring(0, cut + 1));
        }
        return route;
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void html(HttpExchange exchange, String page) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static void json(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The account centre's answer: {"code":..,"msg":..,"data":{..}}; an empty msg lets the client use its own text. */
    public static void acct(HttpExchange exchange, int code, String msg, JSONObject data) throws IOException {
        json(exchange, obj("code", code, "msg", msg, "data", data == null ? new JSONObject() : data));
    }

    /** A JSON object of names and values, in pairs. */
    public static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
