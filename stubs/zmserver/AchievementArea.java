// Part of the game-server stand-in (see ZmServer): achievements. It keeps the game's achievements
// (name, text, icon, goal) and, in each account, the best value reported for each; a value that
// reaches the goal unlocks it. On the node: the list (0xA31), a report (0xA30), players' unlocked
// counts (0xA86), and an unlock pushed (0xA83) to the players who asked for that player's count.
// Over HTTP: the achievement page, its data for a web login token (/achievement/list?token=, the
// page's own call) and the icons, one plain placeholder.
package zmserver;

import static zmserver.HttpChannel.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AchievementArea {
    static final int GAME_ID = 312;
    /** The game's achievements: id, name, text and goal. */
    private static final String[][] GAME = {
            {"level_1", "First steps", "Clear the first level three times.", "3"},
            {"coins_100", "Saver", "Collect 100 coins.", "100"},
    };
    /** A 32x32 square of one colour. */
    static final byte[] ICON = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAKklEQVR42u3NQQ"
            + "kAAAgEsItidKMZxRQ+hMH+y3SdikAgEAgEAoFAIPgSLFuDgFsiqN6XAAAAAElFTkSuQmCC");

    private final ZmServer server;
    /** The uids that asked (0xA86) for each uid's count. */
    private final Map<Integer, Set<Integer>> watchers = new HashMap<>();

    AchievementArea(ZmServer server) {
        this.server = server;
        HttpChannel http = server.http;
        http.route("/achievement", request -> HttpChannel.html(request.exchange,
                "<html><body><h1>Achievements</h1><p>Your achievements in this game.</p></body></html>"));
        http.route("/achievement/list", request -> {
            Integer uid = server.accounts.webTokens.get(request.get("token"));
            HttpChannel.json(request.exchange, uid == null ? obj("code", 0, "msg", "Log in first.")
                    : obj("code", 1, "data", list(server.accounts.byUid(uid), false)));
        });
        http.route("/achievement/icon/", request -> HttpChannel.send(request.exchange, 200, "image/png", ICON));

        server.on(0xA31, (link, body) -> {
            int gameId = body.readInt();
            NodeChannel.Frame reply = new NodeChannel.Frame(0xA31).i32(gameId);
            link.send(gameId == GAME_ID ? reply.str(list(link.account, false).toString()) : reply);
        });
        server.on(0xA30, (link, body) -> {
            int requestId = body.readInt();
            int gameId = body.readInt();
            String report = body.readUtf8String();
            NodeChannel.Frame reply = new NodeChannel.Frame(0xA30).i32(requestId);
            try {
                if (gameId != GAME_ID) {
                    link.send(reply.u8(1).str("Game " + gameId + " has no achievements."));
                    return;
                }
                if (report(link.account, new JSONObject(report))) {
                    unlocked(link.account);
                }
                link.send(reply.u8(0).str(list(link.account, false).toString()));
            } catch (JSONException e) {
                link.send(reply.u8(1).str("Not a report: " + report));
            }
        });
        server.on(0xA86, (link, body) -> {
            int seq = body.readInt();
            body.readUtf8String();
            String asked = body.readUtf8String();
            NodeChannel.Frame reply = new NodeChannel.Frame(0xA86).i32(seq);
            try {
                JSONArray uids = new JSONArray(asked);
                JSONObject counts = new JSONObject();
                for (int i = 0; i < uids.length(); i++) {
                    Accounts.Account account = server.accounts.byUid(uids.getInt(i));
                    if (account != null) {
                        counts.put(String.valueOf(account.uid), list(account, true).length());
                        watchers.computeIfAbsent(account.uid, uid -> new HashSet<>()).add(link.account.uid);
                    }
                }
                link.send(reply.u8(0).str(counts.toString()));
            } catch (JSONException e) {
                link.send(reply.u8(1));
            }
        });
    }

    /** Keeps the reported values of the game's achievements; true if one of them was unlocked by it. */
    private static boolean report(Accounts.Account account, JSONObject report) throws JSONException {
        boolean unlocked = false;
        for (Iterator<String> ids = report.keys(); ids.hasNext(); ) {
            String id = ids.next();
            String[] achievement = find(id);
            if (achievement != null) {
                int goal = Integer.parseInt(achievement[3]);
                int before = account.achievements.getOrDefault(id, 0);
                account.achievements.put(id, Math.max(before, report.getInt(id)));
                unlocked |= before < goal && account.achievements.get(id) >= goal;
            }
        }
        return unlocked;
    }

    /** Tells the players who asked for this player's count of his unlocked achievements. */
    private void unlocked(Accounts.Account account) {
        String list = list(account, true).toString();
        for (int uid : watchers.getOrDefault(account.uid, Set.of())) {
            NodeChannel.Link watcher = server.online.get(uid);
            if (watcher != null) {
                watcher.send(new NodeChannel.Frame(0xA83).i32(account.uid).u16(0).str(list));
            }
        }
    }

    /** The game's achievements as this player has them (or only those unlocked), as the client reads them. */
    private JSONArray list(Accounts.Account account, boolean unlockedOnly) {
        JSONArray list = new JSONArray();
        for (String[] achievement : GAME) {
            boolean achieved = account.achievements.getOrDefault(achievement[0], 0) >= Integer.parseInt(achievement[3]);
            if (achieved || !unlockedOnly) {
                list.put(obj("achieve_name", achievement[0], "display_name", achievement[1], "desc", achievement[2],
                        "icon", "http://" + server.host + ":" + ZmServer.HTTP_PORT + "/achievement/icon/" + achievement[0] + ".png",
                        "achieved", achieved ? 1 : 0));
            }
        }
        return list;
    }

    private static String[] find(String id) {
        for (String[] achievement : GAME) {
            if (achievement[0].equals(id)) {
                return achievement;
            }
        }
        return null;
    }
}
