// Part of the game-server stand-in (see ZmServer): friends. It keeps what players show of themselves
// (nick, signature, head), the friend links both ways (Account.friends), the requests waiting for an answer, the
// players each one met lately, reports and mutes. After a login (and AccountArea's profile push, 0x205) it pushes the
// player's friend list (0x271), presence (0x272) and details (0x280), the game icons (0x937),
// requests that came meanwhile (0x453 sub 2), a mute (0x556) and the recent players (0x26); the
// player's friends hear of the login (0x272) and of the link closing (0x404). Requests: search
// (0x451), ask (0x452), answer (0x453), delete (0x454, pushing 0x455 to the other), details (0x4A0),
// a rename that AccountArea took (pushing 0x4A2), report (0x4A8). Head images and game icons are a plain placeholder
// image over HTTP.
package zmserver;

import static zmserver.HttpChannel.obj;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendArea {
    /** The game every player here logs in to; a player online is in it (presence state 2). */
    static final int GAME_ID = 312;
    static final int RECENT_PLAYERS = 20;

    /** A friend request waiting for its answer. */
    record Request(String message, int time) {
    }

    private final ZmServer server;
    private final Accounts accounts;
    /** By the player asked, then by who asked, oldest first. */
    private final Map<Integer, Map<Integer, Request>> requests = new HashMap<>();
    /** Each report as the server's console shows it. */
    public final List<String> reports = new ArrayList<>();
    /** Muted players and why. */
    private final Map<Integer, String> mutes = new HashMap<>();
    /** The players each one played with lately, the latest first. */
    private final Map<Integer, LinkedList<Integer>> recent = new HashMap<>();
    private final byte[] placeholder = placeholderImage();

    FriendArea(ZmServer server) {
        this.server = server;
        this.accounts = server.accounts;
        server.loginListeners.add(this::loggedIn);
        server.closeListeners.add(link -> {
            if (link.account != null && !server.online.containsKey(link.account.uid)) {
                tellFriends(link.account.uid, new NodeChannel.Frame(0x404).i32(link.account.uid).u8(0));
            }
        });
        server.http.route("/head/", request -> HttpChannel.send(request.exchange, 200, "image/png", placeholder));
        server.http.route("/game_icon/", request -> HttpChannel.send(request.exchange, 200, "image/png", placeholder));
        server.http.route("/forum/", request -> HttpChannel.send(request.exchange, 200, "text/html; charset=utf-8",
                ("<html><body><h1>Forum</h1><p>" + request.exchange.getRequestURI().getPath() + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));

        server.on(0x451, (link, body) -> {
            String keyword = body.readUtf8String();
            body.readUnsignedShort();
            int count = body.readByte();
            int seq = body.readInt();
            JSONArray found = new JSONArray();
            for (Accounts.Account user : accounts.all()) {
                boolean matches = String.valueOf(user.uid).equals(keyword) || !keyword.isEmpty() && user.nick.contains(keyword);
                if (matches && found.length() < count) {
                    found.put(new JSONArray().put(user.uid).put(user.name).put(user.nick).put(0).put(head(user))
                            .put(user.sign).put(state(user.uid)).put(0).put(""));
                }
            }
            if (found.length() > 0) {
                link.send(new NodeChannel.Frame(0x451).str(found.toString()).u16(found.length()).i32(seq));
            }
            link.send(new NodeChannel.Frame(0x451).str("[]").u16(found.length()).i32(seq));
        });
        server.on(0x452, (link, body) -> {
            int seq = body.readInt();
            int uid = body.readInt();
            String message = body.readUtf8String();
            String refused = null;
            if (accounts.byUid(uid) == null) {
                refused = "There is no player " + uid + ".";
            } else if (uid == link.account.uid) {
                refused = "You cannot add yourself.";
            } else if (friendsOf(link.account.uid).contains(uid)) {
                refused = "You are friends already.";
            }
            if (refused != null) {
                link.send(new NodeChannel.Frame(0x452).i32(seq).u16(1).str(refused));
                return;
            }
            int time = LoginArea.now();
            requests.computeIfAbsent(uid, asked -> new LinkedHashMap<>()).put(link.account.uid, new Request(message, time));
            link.send(new NodeChannel.Frame(0x452).i32(seq).u16(0).str(""));
            NodeChannel.Link asked = server.online.get(uid);
            if (asked != null) {
                asked.send(new NodeChannel.Frame(0x453).u8(2).i32(link.account.uid).i32(time).str(message));
                sendFriendList(asked);
            }
        });
        server.on(0x453, (link, body) -> {
            int seq = body.readInt();
            int uid = body.readInt();
            int op = body.readByte();
            Map<Integer, Request> mine = requests.getOrDefault(link.account.uid, new HashMap<>());
            if (mine.remove(uid) == null) {
                link.send(new NodeChannel.Frame(0x453).u8(1).i32(seq).i32(uid).u8(op).u16(1)
                        .str("There is no request from " + uid + "."));
                return;
            }
            link.send(new NodeChannel.Frame(0x453).u8(1).i32(seq).i32(uid).u8(op).u16(0).str(""));
            if (op == 0) {
                friendsOf(link.account.uid).add(uid);
                friendsOf(uid).add(link.account.uid);
                friendsChanged(uid);
            }
            friendsChanged(link.account.uid);
        });
        server.on(0x454, (link, body) -> {
            if (body.readByte() != 0) {
                return;
            }
            int uid = body.readInt();
            boolean were = friendsOf(link.account.uid).remove(uid);
            if (were) {
                friendsOf(uid).remove(link.account.uid);
            }
            link.send(new NodeChannel.Frame(0x454).u8(0).i32(uid).u8(were ? 0 : 4));
            NodeChannel.Link other = server.online.get(uid);
            if (were && other != null) {
                other.send(new NodeChannel.Frame(0x455).i32(link.account.uid));
            }
        });
        server.on(0x4A0, (link, body) -> {
            Accounts.Account user = accounts.byUid(body.readInt());
            if (user != null) {
                link.send(new NodeChannel.Frame(0x4A0).i32(user.uid).str("").str("").str(user.nick).str("").str("")
                        .u16(0).gbk(user.sign).u8(0).i32(0).u8(0).u8(0).u8(0).u8(0).i32(0).u8(0).i32(0)
                        .u8(state(user.uid)).u16(0).str("").str("").i32(0).i32(0));
            }
        });
        server.on(0x4A8, (link, body) -> {
            int reported = body.readInt();
            int objType = body.readByte();
            int reason = body.readByte();
            String evidence = body.readUtf8String();
            body.readUtf8String();
            if (accounts.byUid(reported) == null) {
                link.send(new NodeChannel.Frame(0x4A8).u8(1).i32(reported).u8(objType).str("There is no player " + reported + "."));
                return;
            }
            String report = link.account.uid + " reported " + reported + " (reason " + reason + "): " + evidence;
            reports.add(report);
            ZmServer.say("report: " + report);
            link.send(new NodeChannel.Frame(0x4A8).u8(0).i32(reported).u8(objType).str(""));
        });
    }

    /** A moderator's call: the player may not chat, for this reason (told at once and at each login). */
    public void mute(int uid, String reason) {
        synchronized (server) {
            mutes.put(uid, reason);
            NodeChannel.Link link = server.online.get(uid);
            if (link != null) {
                link.send(muteFrame(uid));
            }
        }
    }

    /** Why the player may not chat, or null. */
    String muted(int uid) {
        return mutes.get(uid);
    }

    /** The rooms' call: the two players played together; each one's recent players (0x26) follow. */
    public void playedTogether(int uid, int other) {
        synchronized (server) {
            for (int[] pair : new int[][] {{uid, other}, {other, uid}}) {
                LinkedList<Integer> players = recent.computeIfAbsent(pair[0], u -> new LinkedList<>());
                players.remove((Integer) pair[1]);
                players.addFirst(pair[1]);
                if (players.size() > RECENT_PLAYERS) {
                    players.removeLast();
                }
                NodeChannel.Link link = server.online.get(pair[0]);
                if (link != null) {
                    link.send(recentPlayers(pair[0]));
                }
            }
        }
    }

    private NodeChannel.Frame recentPlayers(int uid) {
        JSONArray players = new JSONArray();
        recent.getOrDefault(uid, new LinkedList<>()).forEach(player -> players.put(obj("uid", player)));
        return new NodeChannel.Frame(0x26).str(players.toString());
    }

    /** A test's own setting up: the two players are friends, as after an accepted request. */
    public void befriend(int uid, int other) {
        synchronized (server) {
            friendsOf(uid).add(other);
            friendsOf(other).add(uid);
        }
    }

    public boolean areFriends(int uid, int other) {
        return friendsOf(uid).contains(other);
    }

    private Set<Integer> friendsOf(int uid) {
        return accounts.byUid(uid).friends;
    }

    private void loggedIn(NodeChannel.Link link) {
        Accounts.Account self = link.account;
        sendFriendList(link);
        link.send(new NodeChannel.Frame(0x937).str(obj(String.valueOf(GAME_ID),
                obj("iconUrl", server.httpBase() + "/game_icon/" + GAME_ID + ".png")).toString()));
        requests.getOrDefault(self.uid, new HashMap<>()).forEach((from, request) ->
                link.send(new NodeChannel.Frame(0x453).u8(2).i32(from).i32(request.time()).str(request.message())));
        if (mutes.containsKey(self.uid)) {
            link.send(muteFrame(self.uid));
        }
        link.send(recentPlayers(self.uid));
        tellFriends(self.uid, presence(List.of(self.uid)));
    }

    /** Both players' lists after a change. */
    private void friendsChanged(int uid) {
        NodeChannel.Link link = server.online.get(uid);
        if (link != null) {
            sendFriendList(link);
        }
    }

    /** The friend list (0x271: clear, friends, requests, commit), then the friends' presence and details. */
    private void sendFriendList(NodeChannel.Link link) {
        int uid = link.account.uid;
        List<Integer> mine = new ArrayList<>(friendsOf(uid));
        link.send(new NodeChannel.Frame(0x271).u8(1).u8(1));
        NodeChannel.Frame list = new NodeChannel.Frame(0x271).u8(2).u16(mine.size());
        mine.forEach(list::i32);
        link.send(list);
        Map<Integer, Request> asked = requests.getOrDefault(uid, new HashMap<>());
        NodeChannel.Frame waiting = new NodeChannel.Frame(0x271).u8(0x0a).u16(asked.size());
        asked.forEach((from, request) -> waiting.i32(from).u16(1).str(String.valueOf(request.time())));
        link.send(waiting);
        link.send(new NodeChannel.Frame(0x271).u8(0x64).i32(0));
        link.send(presence(mine));
        NodeChannel.Frame details = new NodeChannel.Frame(0x280).u8(2).u16(mine.size());
        for (int friend : mine) {
            Accounts.Account user = accounts.byUid(friend);
            details.str(new JSONArray().put(friend).put(user.nick).put(0).put(head(user)).put("").put("").toString());
        }
        link.send(details);
    }

    private NodeChannel.Frame presence(List<Integer> uids) {
        JSONArray states = new JSONArray();
        for (int uid : uids) {
            int state = state(uid);
            states.put(new JSONArray().put(uid).put(state).put(state == 0 ? 0 : GAME_ID).put(0));
        }
        return new NodeChannel.Frame(0x272).u16(uids.size()).str(states.toString());
    }

    /** 2 (in this game) while the player's link is open, else 0. */
    private int state(int uid) {
        return server.online.containsKey(uid) ? 2 : 0;
    }

    private void tellFriends(int uid, NodeChannel.Frame frame) {
        for (int friend : friendsOf(uid)) {
            NodeChannel.Link link = server.online.get(friend);
            if (link != null) {
                link.send(frame);
            }
        }
    }

    private NodeChannel.Frame muteFrame(int uid) {
        return new NodeChannel.Frame(0x556).u8(1).u8(1).u16(GAME_ID).i32(uid).u8(1).i32(0).str(mutes.get(uid));
    }

    /** Tells the player and their friends the player's new nick (0x4A2). */
    void renamed(NodeChannel.Link link) {
        NodeChannel.Frame change = new NodeChannel.Frame(0x4A2).i32(link.account.uid).str(obj("nick", link.account.nick,
                "iconid", 0, "iconfile", head(link.account), "sig", link.account.sign).toString());
        link.send(change);
        tellFriends(link.account.uid, change);
    }

    /** The head file of a player, at the user_head base that /check_login names. */
    static String head(Accounts.Account user) {
        return user.uid + ".png";
    }

    private static byte[] placeholderImage() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, new Color(0x5B8DB8).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
