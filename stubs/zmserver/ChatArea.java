// Part of the game-server stand-in (see ZmServer): chat between friends and in rooms. It keeps every
// friend's message with its seqNo (the server time in seconds, unique for each pair of players: it
// is both the message's time and part of its id on the client) and whether it reached its reader.
// A message (0x410) is answered with its ack (0x428, refused for an empty message, a player who is
// no friend or a muted sender) and goes to the reader (0x410) at once or, in order, at the reader's
// next login; the client counts each one unread itself (an unread count, 0x42E, on top would count
// them twice). Chat resources (0x41C: where a voice message's audio is) follow the same way. A room
// message (0x985, acked by 0x983) and a room's resource (0x982) go to the room's other members
// online. Voice-message files are uploaded to /gv/ulGV.jsp, on the voice_ser host /check_login
// names, and served back at the URL its reply gives.
package zmserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;

public class ChatArea {

    /** One message from one player to another. */
    static final class Message {
        final int from;
        final int to;
        final String content;
        /** The sender's own number for it, which its ack carries back. */
        final int seq;
        final int seqNo;
        boolean delivered;

        Message(int from, int to, String content, int seq, int seqNo) {
            this.from = from;
            this.to = to;
            this.content = content;
            this.seq = seq;
            this.seqNo = seqNo;
        }
    }

    /** A voice-message file being uploaded in parts. */
    private static final class Upload {
        final byte[] bytes;
        int received;

        Upload(int total) {
            bytes = new byte[total];
        }
    }

    private final ZmServer server;
    /** Every message, in the order the server took them. */
    public final List<Message> messages = new ArrayList<>();
    /** The last seqNo of each chat. */
    private final Map<String, Integer> lastSeqNo = new HashMap<>();
    /** Resources for players who were away, by reader. */
    private final Map<Integer, List<NodeChannel.Frame>> resources = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<byte[]> files = new ArrayList<>();

    ChatArea(ZmServer server) {
        this.server = server;
        server.loginListeners.add(this::loggedIn);

        server.on(0x410, (link, body) -> {
            if (body.readByte() != 1) {
                return;
            }
            body.readInt();
            int to = body.readInt();
            String content = body.readUtf8String();
            int seq = body.readInt();
            int self = link.account.uid;
            String refused = refusal(self, content, server.friends.areFriends(self, to), "Player " + to + " is not your friend.");
            NodeChannel.Frame ack = new NodeChannel.Frame(0x428).u8(0).i32(to).i32(seq).i32(0);
            if (refused != null) {
                link.send(ack.u8(1).str(refused));
                return;
            }
            Message message = new Message(self, to, content, seq, nextSeqNo(Math.min(self, to) + ":" + Math.max(self, to)));
            messages.add(message);
            link.send(ack.u8(0).i32(messages.size()).i32(message.seqNo));
            NodeChannel.Link reader = server.online.get(to);
            if (reader != null) {
                deliver(reader, message);
            }
        });
        server.on(0x985, (link, body) -> {
            int roomId = body.readInt();
            String content = body.readUtf8String();
            int seq = body.readInt();
            int self = link.account.uid;
            String refused = refusal(self, content, server.rooms.members(roomId).contains(self), "You are not in room " + roomId + ".");
            NodeChannel.Frame ack = new NodeChannel.Frame(0x983).i32(roomId).i32(self).i32(seq);
            if (refused != null) {
                link.send(ack.u8(1).str(refused));
                return;
            }
            int seqNo = nextSeqNo("room " + roomId);
            link.send(ack.u8(0).i32(0));
            toRoom(roomId, self, new NodeChannel.Frame(0x985).i32(roomId).i32(self).str(content).i32(seqNo));
        });
        server.on(0x982, (link, body) -> {
            int roomId = body.readInt();
            if (server.rooms.members(roomId).contains(link.account.uid)) {
                toRoom(roomId, link.account.uid, new NodeChannel.Frame(0x982).i32(roomId).str(body.readUtf8String()));
            }
        });
        server.on(0x41C, (link, body) -> {
            body.readByte();
            int to = body.readInt();
            NodeChannel.Frame resource = new NodeChannel.Frame(0x41C).u8(0).i32(link.account.uid).str(body.readUtf8String());
            NodeChannel.Link reader = server.online.get(to);
            if (!server.friends.areFriends(link.account.uid, to)) {
                return;
            }
            if (reader != null) {
                reader.send(resource);
            } else {
                resources.computeIfAbsent(to, uid -> new ArrayList<>()).add(resource);
            }
        });

        server.http.route("/gv/ulGV.jsp", request -> {
            String[] range = request.get("range").split("-");
            int from = Integer.parseInt(range[0]);
            int total = Integer.parseInt(request.get("total"));
            byte[] part = request.files.values().iterator().next();
            String key = request.get("type") + "/" + request.get("uid") + "/" + request.get("key");
            Upload upload = uploads.computeIfAbsent(key, k -> new Upload(total));
            System.arraycopy(part, 0, upload.bytes, from, part.length);
            upload.received += part.length;
            String reply = "result:0,";
            if (upload.received >= total) {
                uploads.remove(key);
                files.add(upload.bytes);
                reply += URLEncoder.encode(server.httpBase() + "/gv/file/" + files.size(), StandardCharsets.UTF_8);
            }
            HttpChannel.send(request.exchange, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
        });
        server.http.route("/gv/file/", request -> {
            String path = request.exchange.getRequestURI().getPath();
            int index = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) - 1;
            if (index < 0 || index >= files.size()) {
                HttpChannel.send(request.exchange, 404, "text/plain", new byte[0]);
            } else {
                HttpChannel.send(request.exchange, 200, "application/octet-stream", files.get(index));
            }
        });
    }

    /** Now in seconds, or one past the chat's last message: unique for the chat (a pair of players, or a room). */
    private int nextSeqNo(String chat) {
        int seqNo = Math.max(LoginArea.now(), lastSeqNo.getOrDefault(chat, 0) + 1);
        lastSeqNo.put(chat, seqNo);
        return seqNo;
    }

    /** To the room's other members who are online. */
    private void toRoom(int roomId, int sender, NodeChannel.Frame frame) {
        for (int member : server.rooms.members(roomId)) {
            NodeChannel.Link link = server.online.get(member);
            if (member != sender && link != null) {
                link.send(frame);
            }
        }
    }

    private void deliver(NodeChannel.Link reader, Message message) {
        reader.send(new NodeChannel.Frame(0x410).u8(1).i32(message.from).i32(message.seq).i32(message.seqNo)
                .str(message.content).u8(0).i32(message.seqNo).u16(0).u8(0).u8(0));
        message.delivered = true;
    }

    /** What came while the player was away: resources, then the messages in order. */
    private void loggedIn(NodeChannel.Link link) {
        int uid = link.account.uid;
        resources.getOrDefault(uid, new ArrayList<>()).forEach(link::send);
        resources.remove(uid);
        for (Message message : messages) {
            if (message.to == uid && !message.delivered) {
                deliver(link, message);
            }
        }
    }

    /** Why a message may not go out (empty, to no one the sender reaches, or from a muted sender), or null. */
    private String refusal(int sender, String content, boolean reached, String unreached) {
        if (isEmpty(content)) {
            return "The message is empty.";
        }
        return reached ? server.friends.muted(sender) : unreached;
    }

    private static boolean isEmpty(String content) {
        try {
            return new JSONArray(content).length() == 0;
        } catch (JSONException e) {
            return true;
        }
    }
}
