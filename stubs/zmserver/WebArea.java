// Part of the game-server stand-in (see ZmServer): help (FAQ), forum, sharing and the piracy warning.
// The help page's address and its DES key (0x20 opt 0): a logged-in player's page address carries
// his game info encrypted with that key, which the page reads to show him the replies to his
// questions. A reply (a test's own call, as the support staff would) lights his red dot (0x20 opt
// 1) until he opens the page (opt 2). The forum (0x24) opens for a bound player with a web login
// token. /share_info names the share text, link and pictures. A player marked as playing a pirated
// copy (a test's own call) is warned (0x25) when his login finishes.
package zmserver;

import static zmserver.HttpChannel.obj;

import com.zallarix.zmgamesdk.core.misc.checksum.DesUtils;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebArea {
    /** The DES key of the help page's game info (16 hex digits; DES takes its first 8 bytes). */
    private final String key = Accounts.hex(8);
    /** Each uid's replies to his questions, and those he has not read yet. */
    private final Map<Integer, List<String>> replies = new HashMap<>();
    private final Set<Integer> unread = new HashSet<>();
    /** The uids playing a pirated copy. */
    private final Set<Integer> pirated = new HashSet<>();
    /** Each share picture's name and how often it was fetched. */
    public final Map<String, Integer> pictureFetches = new HashMap<>();
    private final ZmServer server;

    WebArea(ZmServer server) {
        this.server = server;
        HttpChannel http = server.http;
        String root = "http://" + server.host + ":" + ZmServer.HTTP_PORT;
        // Logged out, the game opens the help page with a game info of its own: the general help.
        http.route("/faq", request -> HttpChannel.html(request.exchange,
                "<html><body><h1>Help</h1><p>Questions most players ask.</p></body></html>"));
        http.route("/faq/player", request -> {
            Map<String, String> info = gameInfo(request.get("gameinfo"));
            if (info == null || !key.equals(info.get("key"))) {
                HttpChannel.send(request.exchange, 403, "text/plain", "Not this game's info.".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int uid = Integer.parseInt(info.get("userid"));
            if (unread.remove(uid) && server.online.containsKey(uid)) {
                server.online.get(uid).send(new NodeChannel.Frame(0x20).u16(AchievementArea.GAME_ID).u8(2));
            }
            HttpChannel.html(request.exchange, "<html><body><h1>Help for " + uid + "</h1><p>"
                    + (info.containsKey("category") ? "Topic " + info.get("category") + ": " + info.get("question") : "Your questions")
                    + "</p><p>" + String.join("</p><p>", replies.getOrDefault(uid, List.of())) + "</p></body></html>");
        });
        http.route("/forum", request -> {
            Integer uid = server.accounts.webTokens.get(request.get("token"));
            HttpChannel.html(request.exchange, "<html><body><h1>Forum</h1><p>"
                    + (uid == null ? "Log in to post." : "Posting as " + server.accounts.byUid(uid).boundAccount + ".") + "</p></body></html>");
        });
        http.route("/share_info", request -> HttpChannel.json(request.exchange, obj("code", 1, "data",
                obj("message", "Come and play with me!", "url", root + "/download",
                        "picture", root + "/share/1.png," + root + "/share/2.png"))));
        http.route("/share/", request -> {
            pictureFetches.merge(request.exchange.getRequestURI().getPath().substring(7), 1, Integer::sum);
            HttpChannel.send(request.exchange, 200, "image/png", AchievementArea.ICON);
        });
        http.route("/download", request -> HttpChannel.html(request.exchange,
                "<html><body><h1>Download</h1><p>Get the game from its store.</p></body></html>"));

        // 0x20: opt 0 asks for the help page's address and key, opt 1 for the red dot.
        server.on(0x20, (link, body) -> {
            int gameId = body.readUnsignedShort();
            int opt = body.readByte();
            NodeChannel.Frame reply = new NodeChannel.Frame(0x20).u16(gameId).u8(opt);
            if (opt == 0) {
                link.send(reply.str(new JSONArray().put(root + "/faq/player").toString()).str(key));
            } else if (opt == 1) {
                link.send(reply.u8(unread.contains(link.account.uid) ? 1 : 0));
            }
        });
        // 0x24: a web login; type 2 is the forum's, for a bound player.
        server.on(0x24, (link, body) -> {
            int seq = body.readInt();
            int type = body.readByte();
            NodeChannel.Frame reply = new NodeChannel.Frame(0x24).i32(seq).u8(type);
            if (type != 2) {
                link.send(reply);
            } else if (link.account.boundAccount.isEmpty()) {
                link.send(reply.u8(1).str("Bind an account to use the forum."));
            } else {
                String token = Accounts.hex(16);
                server.accounts.webTokens.put(token, link.account.uid);
                link.send(reply.u8(0).str(root + "/forum?token=" + token));
            }
        });
        server.loginListeners.add(link -> {
            if (pirated.contains(link.account.uid)) {
                link.send(new NodeChannel.Frame(0x25).u8(1).str("This copy of the game is not genuine. Get it from its store.")
                        .str(obj("url", root + "/download").toString()));
            }
        });
    }

    /** The help page's game info, decrypted with the key; null when it is not. */
    private Map<String, String> gameInfo(String hex) {
        String text;
        try {
            text = DesUtils.desDecrypt(hex, key);
        } catch (Exception e) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                info.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return info;
    }

    /** A test's own call, as the support staff: a reply to the player's question; his red dot shows. */
    public void reply(int uid, String text) {
        synchronized (server) {
            replies.computeIfAbsent(uid, u -> new ArrayList<>()).add(text);
            unread.add(uid);
            if (server.online.containsKey(uid)) {
                server.online.get(uid).send(new NodeChannel.Frame(0x20).u16(AchievementArea.GAME_ID).u8(1).u8(1));
            }
        }
    }

    /** A test's own call: the account plays a pirated copy. */
    public void markPirated(int uid) {
        synchronized (server) {
            pirated.add(uid);
        }
    }
}
