// Part of the game-server stand-in (see ZmServer): the rooms' voice. Over HTTP, /audio_login names
// the voice node, port 18093 of the server's host. On its links, in the client's frames: 0x100 hands
// the link a key (hex) and the time in clear text, and everything after goes through the link
// cipher keyed by it; 0x101 logs in with the account and password (ticket or token) that the main
// login knows; 0x102 answers heartbeats; 0x110 enters the voice group of the player's room and
// answers with the group's channel, the player's sign id and the voice server's [ip,port]. A closed
// voice link leaves the group (the client's leave, 0x111, goes out after its link is closed).
package zmserver;

import static zmserver.HttpChannel.obj;

import zmserver.NodeChannel.Frame;

import org.json.JSONArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceArea {
    public static final int PORT = 18093;

    /** One room's voice group: its channel and each member's voice link. */
    public static final class Group {
        final int channel;
        public final Map<Integer, NodeChannel.Link> members = new LinkedHashMap<>();

        Group(int channel) {
            this.channel = channel;
        }
    }

    /** How many voice groups the node carries at once; a group past it is refused. */
    public int maxGroups = 100;

    private final ZmServer server;
    private final NodeChannel node;
    private final Map<Integer, NodeChannel.Command> commands = new ConcurrentHashMap<>();
    /** Room id to its voice group. */
    private final Map<Integer, Group> groups = new HashMap<>();
    /** The requests the node leaves unanswered, by a test's own call. */
    private final Set<Integer> silent = new HashSet<>();
    private int nextChannel = 1;

    VoiceArea(ZmServer server) {
        this.server = server;
        node = new NodeChannel(server, PORT, commands, this::leave);
        server.http.route("/audio_login", request -> {
            Accounts.Account account = server.accounts.find(request.get("account"));
            HttpChannel.json(request.exchange, account == null
                    ? obj("ret", 1, "desc", "The account " + request.get("account") + " does not exist.")
                    : obj("ret", 0, "NS_ser", new JSONArray().put(new JSONArray().put(1).put(server.host + ":" + PORT))));
        });

        on(0x100, (link, body) -> link.sendKey(0x100));
        on(0x101, (link, body) -> {
            String name = body.readUtf8String();
            String password = body.readUtf8String();
            body.readByte();
            body.readUtf8String();
            int seq = body.readInt();
            Accounts.Account account = server.accounts.find(name);
            Frame reply = new Frame(0x101).i32(seq);
            if (account == null || !server.accounts.isLogin(account, password)) {
                ZmServer.say("voice: login of " + name + " refused");
                link.send(reply.u16(1).str("The login of " + name + " is no longer valid."));
                return;
            }
            link.account = account;
            link.send(reply.u16(0).str("").i32(account.uid));
        });
        on(0x102, (link, body) -> link.send(new Frame(0x102).i32(body.readInt()).i32(LoginArea.now())));
        on(0x110, (link, body) -> {
            int type = body.readByte();
            int gameId = body.readInt();
            body.readInt();
            int roomId = body.readInt();
            Frame reply = new Frame(0x110).u8(type).i32(gameId).i32(0).i32(roomId).i32(roomId);
            RoomArea.Room room = link.account == null ? null : server.rooms.roomOf(link.account.uid);
            Group group = groups.get(roomId);
            int ret = room == null || room.id != roomId ? 1 : group == null && groups.size() >= maxGroups ? 2 : 0;
            if (ret != 0) {
                ZmServer.say("voice: group of room " + roomId + " refused to " + (link.account == null ? "a link not logged in"
                        : link.account.uid) + (ret == 1 ? ", not in the room" : ", no free voice channel"));
                link.send(reply.u8(ret));
                return;
            }
            if (group == null) {
                group = new Group(nextChannel++);
                groups.put(roomId, group);
            }
            group.members.put(link.account.uid, link);
            ZmServer.say("voice: " + link.account.uid + " in the group of room " + roomId);
            link.send(reply.u8(0).i32(group.channel).str(server.host).i32(0).str(Accounts.hex(8)).i32(1).i32(1)
                    .str(new JSONArray().put(new JSONArray().put(server.host).put(PORT)).toString()).u16(0).str(""));
        });
    }

    private void on(int cmd, NodeChannel.Command command) {
        commands.put(cmd, (link, body) -> {
            if (!silent.contains(cmd)) {
                command.handle(link, body);
            } else {
                ZmServer.say("voice: 0x" + Integer.toHexString(cmd) + " left unanswered");
            }
        });
    }

    void start() throws IOException {
        node.start();
    }

    void stop() {
        node.stop();
    }

    /** The voice group of a room, or null. */
    public Group groupOf(int roomId) {
        synchronized (server) {
            return groups.get(roomId);
        }
    }

    /** A test's own call: the node leaves this request unanswered (true) or answers it again (false). */
    public void silence(int cmd, boolean on) {
        synchronized (server) {
            if (on) {
                silent.add(cmd);
            } else {
                silent.remove(cmd);
            }
        }
    }

    /** A closed voice link leaves its group; a group with nobody left ends. */
    private void leave(NodeChannel.Link link) {
        if (link.account == null) {
            return;
        }
        int uid = link.account.uid;
        groups.values().removeIf(group -> group.members.remove(uid, link) && group.members.isEmpty());
        ZmServer.say("voice: link of " + uid + " closed");
    }
}
