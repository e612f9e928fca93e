// Part of the game-server stand-in (see ZmServer): statistics. The client's report key
// (/v1/secret/client: a DES key, its expiry and the token that names it); the reports (POST /: a
// JSON array of {"headers":{"_enc":1,"_token":..},"body":<hex of the DES-encrypted report>}), which
// it decrypts with the key their token names and keeps, one line of tab-separated columns each;
// and the voice engine's data-stat files (/data_stat/upload), which it asks a player for (0x61B).
package zmserver;

import static zmserver.HttpChannel.obj;

import com.zallarix.zmgamesdk.core.misc.checksum.DesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsArea {
    static final long KEY_LIFETIME_MS = 60 * 60_000;

    /** Each token's key. */
    private final Map<String, String> keys = new HashMap<>();
    /** The reports, decrypted: one line of tab-separated columns each. */
    public final List<String> reports = new ArrayList<>();
    /** The data-stat files sent: name and content. */
    public final Map<String, String> dataStats = new HashMap<>();
    private final ZmServer server;

    StatsArea(ZmServer server) {
        this.server = server;
        HttpChannel http = server.http;
        http.route("/v1/secret/client", request -> {
            String token = Accounts.hex(16);
            keys.put(token, Accounts.hex(8));
            HttpChannel.json(request.exchange, obj("code", 1, "data", obj("key", keys.get(token),
                    "expires", System.currentTimeMillis() + KEY_LIFETIME_MS, "token", token)));
        });
        http.route("/", request -> {
            try {
                JSONArray packets = new JSONArray(new String(request.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < packets.length(); i++) {
                    JSONObject packet = packets.getJSONObject(i);
                    String key = keys.get(packet.getJSONObject("headers").optString("_token"));
                    if (key == null) {
                        HttpChannel.send(request.exchange, 403, "text/plain", "Unknown token.".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    reports.add(DesUtils.desDecrypt(packet.getString("body"), key));
                }
                HttpChannel.json(request.exchange, obj("code", 1));
            } catch (JSONException e) {
                HttpChannel.send(request.exchange, 400, "text/plain", ("Not reports: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.route("/data_stat/upload", request -> {
            request.files.forEach((name, content) -> dataStats.put(name, new String(content, StandardCharsets.UTF_8)));
            HttpChannel.json(request.exchange, obj("code", 1));
        });
    }

    /** A test's own call: asks the player for his data-stat files of the day of time (0x61B). */
    public void askDataStat(int uid, int time) {
        synchronized (server) {
            server.online.get(uid).send(new NodeChannel.Frame(0x61B).i32(time).i32(0));
        }
    }

    /** The reports that hold this text, for a test. */
    public List<String> reports(String text) {
        List<String> found = new ArrayList<>();
        synchronized (server) {
            for (String report : reports) {
                if (report.contains(text)) {
                    found.add(report);
                }
            }
        }
        return found;
    }
}
