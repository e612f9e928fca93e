// Part of the game-server stand-in (see ZmServer): online rooms. It keeps the rooms (name, type,
// max, password, game data, creator, members with their member data, invitations, lost members)
// and answers the room list (0x984), create (0x977), enter (0x97D), leave and kick (0x97F), updates
// (0x979), member data (0x97B), invitations (0x97C), reconnects (0x98B) and the host's pause
// (0x98C); it pushes to the members what they see of each other (0x978, 0x97A, 0x97E, 0x980,
// 0x981, 0x98A), and after a login the UDP upload limit (0x941). Game data goes over UdpRelay.
package zmserver;

import zmserver.NodeChannel.Frame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomArea {
    /** Room types: who may find and enter a room. */
    static final int INVITED_ONLY = 1, FRIENDS_ONLY = 2, PUBLIC = 3;
    /** How long a member whose link dropped keeps its place (the client waits 120 s at most). */
    static final long LOST_MEMBER_MS = 120_000;
    /** What a player may send over the UDP relay, bytes a second (0x941). */
    static final int UDP_UPLOAD_LIMIT = 64 * 1024;

    /** One room. */
    public static final class Room {
        public final int id;
        String name;
        public final int creator;
        final int createTime;
        int type;
        int max;
        String password;
        String gameData;
        /** Member uid to its member data (JSON), in the order they came. */
        public final Map<Integer, String> members = new LinkedHashMap<>();
        final Set<Integer> invited = new HashSet<>();
        /** Members whose link dropped, to the time it did. */
        final Map<Integer, Long> lost = new HashMap<>();

        Room(int id, int creator) {
            this.id = id;
            this.creator = creator;
            this.createTime = LoginArea.now();
        }
    }

    private final ZmServer server;
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextRoomId = 1001;

    RoomArea(ZmServer server) {
        this.server = server;
        server.loginListeners.add(link -> link.send(new Frame(0x941)
                .str(HttpChannel.obj("UdpUploadLimit", UDP_UPLOAD_LIMIT, "GameRoomChat", 1).toString())));
        server.closeListeners.add(this::linkLost);

        server.on(0x984, (link, body) -> {
            int count = body.readUnsignedShort();
            String config = body.readUtf8String();
            JSONObject filter = parse(config);
            int uid = link.account.uid;
            List<Room> found = new ArrayList<>();
            for (Room room : rooms.values()) {
                if (canSee(uid, room) && room.name.contains(filter.optString("room_name"))
                        && (filter.optInt("only_friend") == 0 || areFriends(uid, room.creator))
                        && (!filter.has("pwd") || room.password.isEmpty() == (filter.optInt("pwd") == 0))) {
                    found.add(room);
                }
            }
            List<Room> sent = found.subList(0, Math.min(count, found.size()));
            link.send(new Frame(0x984).u8(1).u16(sent.size()).str(config).u16(found.size()));
            Frame list = new Frame(0x984).u8(2).u16(sent.size());
            for (Room room : sent) {
                list.i32(room.id).str(room.name).i32(room.creator).i32(room.createTime).u8(room.type).u16(room.max)
                        .u16(room.members.size()).str(room.gameData).str(room.members.get(room.creator));
            }
            link.send(list);
            link.send(new Frame(0x984).u8(100));
        });

        server.on(0x977, (link, body) -> {
            String name = body.readUtf8String();
            int type = body.readByte();
            int max = body.readUnsignedShort();
            String password = body.readUtf8String();
            String gameData = body.readUtf8String();
            String memberData = body.readUtf8String();
            int uid = link.account.uid;
            Room in = roomOf(uid);
            String refused = in != null ? "You are in room " + in.id + " already; leave it first."
                    : type < INVITED_ONLY || type > PUBLIC ? "Choose who may join the room."
                    : max < 1 ? "A room holds one player at least." : null;
            if (refused != null) {
                link.send(new Frame(0x977).u8(1).str(refused));
                return;
            }
            Room room = new Room(nextRoomId++, uid);
            room.name = name;
            room.type = type;
            room.max = max;
            room.password = password;
            room.gameData = gameData;
            room.members.put(uid, memberData);
            rooms.put(room.id, room);
            link.send(new Frame(0x977).u8(0).i32(room.id));
        });

        server.on(0x97D, (link, body) -> {
            int id = body.readInt();
            String password = body.readUtf8String();
            String memberData = body.readUtf8String();
            int uid = link.account.uid;
            Room room = rooms.get(id);
            Room in = roomOf(uid);
            int result = room == null ? 1 : in != null ? 2 : room.members.size() >= room.max ? 3
                    : !room.password.equals(password) ? 4 : !mayEnter(uid, room) ? 5 : 0;
            if (result != 0) {
                link.send(new Frame(0x97D).i32(id).u8(result).str(result == 1 ? "There is no room " + id + "."
                        : result == 2 ? "You are in room " + in.id + " already; leave it first."
                        : result == 3 ? "The room is full." : result == 4 ? "Wrong password."
                        : room.type == INVITED_ONLY ? "Only invited players may join." : "Only the host's friends may join."));
                return;
            }
            for (int member : room.members.keySet()) {
                server.friends.playedTogether(uid, member);
            }
            room.members.put(uid, memberData);
            link.send(new Frame(0x97D).i32(id).u8(0));
            link.send(new Frame(0x978).i32(id).str(room.name).i32(room.creator).i32(room.createTime).u8(room.type)
                    .u16(room.max).str(room.password).str(room.gameData));
            JSONArray members = new JSONArray();
            room.members.forEach((member, data) -> members.put(new JSONArray().put(member).put(data)));
            link.send(new Frame(0x97A).i32(id).str(members.toString()));
            push(room, new Frame(0x97E).i32(id).str(new JSONArray().put(uid).put(memberData).toString()), uid);
        });

        server.on(0x97F, (link, body) -> {
            int id = body.readInt();
            int sub = body.readByte();
            int kicked = body.readInt();
            int uid = link.account.uid;
            Room room = rooms.get(id);
            if (sub == 0) {
                if (room == null || !room.members.containsKey(uid)) {
                    // 10: not in the room, which the client takes as having left.
                    link.send(new Frame(0x97F).i32(id).u8(0).u8(10).str("You are not in room " + id + "."));
                    return;
                }
                link.send(new Frame(0x97F).i32(id).u8(0).u8(0));
                leave(room, uid, 0);
            } else if (room == null || room.creator != uid) {
                link.send(new Frame(0x97F).i32(id).u8(1).i32(kicked).u8(1).str("Only the room's host may remove a player."));
            } else if (kicked == uid || !room.members.containsKey(kicked)) {
                link.send(new Frame(0x97F).i32(id).u8(1).i32(kicked).u8(2).str("Player " + kicked + " is not a guest of the room."));
            } else {
                link.send(new Frame(0x97F).i32(id).u8(1).i32(kicked).u8(0));
                leave(room, kicked, uid);
            }
        });

        // The host changes the room (1: name, type, max, password; 2: game data); every member,
        // the host too, gets the change.
        server.on(0x979, (link, body) -> {
            int id = body.readInt();
            int sub = body.readByte();
            Room room = rooms.get(id);
            if (room == null || room.creator != link.account.uid) {
                return;
            }
            Frame change = new Frame(0x979).i32(id).u8(sub);
            if (sub == 1) {
                room.name = body.readUtf8String();
                room.type = body.readByte();
                room.max = body.readUnsignedShort();
                room.password = body.readUtf8String();
                change.str(room.name).u8(room.type).u16(room.max).str(room.password);
            } else if (sub == 2) {
                room.gameData = body.readUtf8String();
                change.str(room.gameData);
            }
            push(room, change, 0);
        });

        server.on(0x97B, (link, body) -> {
            int id = body.readInt();
            String data = body.readUtf8String();
            Room room = rooms.get(id);
            int uid = link.account.uid;
            if (room != null && room.members.containsKey(uid)) {
                room.members.put(uid, data);
                push(room, new Frame(0x97B).i32(id).i32(uid).str(data), 0);
            }
        });

        // An invitation goes to each invitee who is online; the inviter hears nothing back.
        server.on(0x97C, (link, body) -> {
            int id = body.readInt();
            int mode = body.readByte();
            List<Integer> invitees = new ArrayList<>();
            for (int n = mode == 1 ? body.readUnsignedShort() : 0; n > 0; n--) {
                invitees.add(body.readInt());
            }
            Room room = rooms.get(id);
            int uid = link.account.uid;
            if (room == null || !room.members.containsKey(uid)) {
                return;
            }
            for (int invitee : invitees) {
                room.invited.add(invitee);
                NodeChannel.Link to = server.online.get(invitee);
                if (to != null) {
                    to.send(new Frame(0x97C).i32(uid).str(room.members.get(uid)).i32(id).str(room.name).u16(room.max)
                            .u16(room.members.size()).str(room.gameData));
                }
            }
        });

        // A member back after its link dropped: 0 back in the room (the others hear it), 3 the
        // host is not back yet, 1 the room or the place in it is gone.
        server.on(0x98B, (link, body) -> {
            int id = body.readInt();
            int uid = link.account.uid;
            Room room = rooms.get(id);
            int type = room != null && room.creator == uid ? 1 : 0;
            Frame reply = new Frame(0x98B).i32(id).i32(uid).u8(type);
            if (room == null || !room.members.containsKey(uid)) {
                link.send(reply.u8(1).str("You are no longer in room " + id + "."));
                return;
            }
            room.lost.remove(uid);
            if (room.lost.containsKey(room.creator)) {
                link.send(reply.u8(3).str("The host has not come back yet."));
                return;
            }
            link.send(reply.u8(0));
            push(room, new Frame(0x98B).i32(id).i32(uid).u8(type).u8(0), uid);
        });

        // The host's game goes to the background (1) or comes back (2): the others hear it.
        server.on(0x98C, (link, body) -> {
            int id = body.readInt();
            int opt = body.readByte();
            Room room = rooms.get(id);
            int uid = link.account.uid;
            if (room != null && room.members.containsKey(uid)) {
                push(room, new Frame(0x98C).i32(id).i32(uid).u8(opt), uid);
            }
        });
    }

    /** The room list's filter; an unreadable one filters nothing. */
    private static JSONObject parse(String filter) {
        try {
            return new JSONObject(filter);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The members of the room with this id (none if there is no such room). */
    Collection<Integer> members(int id) {
        Room room = rooms.get(id);
        return room == null ? List.of() : room.members.keySet();
    }

    /** The room this player is in, or null. */
    public Room roomOf(int uid) {
        for (Room room : rooms.values()) {
            if (room.members.containsKey(uid)) {
                return room;
            }
        }
        return null;
    }

    private boolean areFriends(int uid, int other) {
        return server.accounts.byUid(uid).friends.contains(other);
    }

    /** Whether a room shows in this player's room list. */
    private boolean canSee(int uid, Room room) {
        return room.members.containsKey(uid) || mayEnter(uid, room);
    }

    private boolean mayEnter(int uid, Room room) {
        return room.type == PUBLIC || room.type == FRIENDS_ONLY && areFriends(uid, room.creator)
                || room.invited.contains(uid);
    }

    /** Sends the frame to every member who is online but one (0: to all). */
    private void push(Room room, Frame frame, int except) {
        for (int member : room.members.keySet()) {
            NodeChannel.Link link = server.online.get(member);
            if (member != except && link != null) {
                link.send(frame);
            }
        }
    }

    /**
     * A member leaves (kicker 0) or is removed by the host. The others hear it (0x980, the removed
     * member too); the host leaving closes the room (0x981).
     */
    private void leave(Room room, int uid, int kicker) {
        if (uid == room.creator) {
            room.members.remove(uid);
            rooms.remove(room.id);
            push(room, new Frame(0x981).i32(room.id), 0);
            return;
        }
        Frame left = new Frame(0x980).i32(room.id).i32(uid).i32(kicker);
        push(room, left, kicker);
        room.members.remove(uid);
        room.lost.remove(uid);
    }

    /** A member's link dropped: the others hear it (0x98A), and its place waits LOST_MEMBER_MS for it. */
    private void linkLost(NodeChannel.Link link) {
        if (link.account == null || server.online.containsKey(link.account.uid)) {
            return;
        }
        int uid = link.account.uid;
        Room room = roomOf(uid);
        if (room == null) {
            return;
        }
        long since = System.nanoTime();
        room.lost.put(uid, since);
        push(room, new Frame(0x98A).i32(room.id).i32(uid).u8(uid == room.creator ? 1 : 0), uid);
        server.later(LOST_MEMBER_MS, () -> {
            Long still = room.lost.get(uid);
            if (rooms.get(room.id) == room && still != null && still == since) {
                leave(room, uid, 0);
            }
        });
    }
}
