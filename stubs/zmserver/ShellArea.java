// Part of the game-server stand-in (see ZmServer): what the game's own HTTP client (the engine's
// com.selrarix.http_client) may fetch besides the SDK's paths. /echo answers with what it was
// sent: a POST's body (one that is not a form, which the channel reads as parameters), or a GET's
// query, as plain text.
package zmserver;

import java.nio.charset.StandardCharsets;

public class ShellArea {
    ShellArea(ZmServer server) {
        server.http.route("/echo", request -> {
            byte[] body = request.exchange.getRequestBody().readAllBytes();
            String query = request.exchange.getRequestURI().getRawQuery();
            HttpChannel.send(request.exchange, 200, "text/plain",
                    "POST".equals(request.exchange.getRequestMethod()) || query == null ? body : query.getBytes(StandardCharsets.UTF_8));
        });
    }
}
