// Part of the game-server stand-in (see ZmServer): the UDP relay of the online rooms, on port 18092
// of the server's host. On the node, 0xA01 hands a player a secret key for the client id it names
// and the relay's address. The relay then takes plain datagrams, one frame each: it authenticates
// (cmd 1), answers heartbeats (cmd 2) and passes game data (cmd 3) from one member of a room to
// another, its CRC unchanged.
package zmserver;

import com.zallarix.zmgamesdk.core.net.PacketReader;

import zmserver.NodeChannel.Frame;

import org.json.JSONArray;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UdpRelay {
    public static final int PORT = 18092;

    /** What 0xA01 handed out for a client id, and once authenticated, the address it sends from. */
    static final class Session {
        final int uid;
        final String secret;
        SocketAddress address;

        Session(int uid, String secret) {
            this.uid = uid;
            this.secret = secret;
        }
    }

    private final ZmServer server;
    private final Map<Integer, Session> sessions = new HashMap<>();
    /** The authenticated session of each player. */
    private final Map<Integer, Session> players = new HashMap<>();
    private DatagramSocket socket;

    UdpRelay(ZmServer server) {
        this.server = server;
        // A client id another player holds stays his: this one's auth then answers 3.
        server.on(0xA01, (link, body) -> {
            int clientId = body.readInt();
            int uid = link.account.uid;
            String secret = Accounts.hex(8);
            Session held = sessions.get(clientId);
            if (held == null || held.uid == uid) {
                sessions.values().removeIf(session -> session.uid == uid);
                sessions.put(clientId, new Session(uid, secret));
            }
            link.send(new Frame(0xA01).str(secret).str(new JSONArray().put(server.host + ":" + PORT).toString()));
        });
    }

    void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(server.host, PORT));
        Thread relay = new Thread(() -> {
            DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
            while (!socket.isClosed()) {
                try {
                    packet.setLength(8192);
                    socket.receive(packet);
                    PacketReader body = new PacketReader(null);
                    body.setData(Arrays.copyOfRange(packet.getData(), 4, packet.getLength()));
                    int cmd = (packet.getData()[2] & 0xFF) << 8 | packet.getData()[3] & 0xFF;
                    synchronized (server) {
                        answer(cmd, body, packet.getSocketAddress());
                    }
                } catch (IOException | RuntimeException e) {
                    // closed, or a datagram the client's reader can't take
                }
            }
        }, "udp relay");
        relay.setDaemon(true);
        relay.start();
    }

    void stop() {
        if (socket != null) {
            socket.close();
        }
    }

    private void answer(int cmd, PacketReader body, SocketAddress from) throws IOException {
        Session sender = null;
        for (Session session : players.values()) {
            if (from.equals(session.address)) {
                sender = session;
            }
        }
        if (cmd == 1) {
            int clientId = body.readInt();
            String secret = body.readUtf8String();
            int uid = body.readInt();
            Session session = sessions.get(clientId);
            // 3: no such client id for this player, draw another.
            int result = session == null || session.uid != uid ? 3 : !session.secret.equals(secret) ? 1 : 0;
            Frame reply = new Frame(1).u8(result);
            InetSocketAddress address = (InetSocketAddress) from;
            String text = address.getAddress().getHostAddress() + ":" + address.getPort();
            if (result == 0) {
                session.address = from;
                players.put(uid, session);
                reply.str(text);
            }
            ZmServer.say("UDP relay: auth of " + uid + ": " + result + " (from " + text + ")");
            send(reply, from);
        } else if (cmd == 2) {
            send(new Frame(2).u8(sender == null ? 1 : 0), from);
        } else if (cmd == 3 && sender != null) {
            int to = body.readInt();
            int clientTime = body.readInt();
            int seq = body.readInt();
            byte[] data = body.readBytesWithLength();
            byte[] crc = body.readBytes(4);
            RoomArea.Room room = server.rooms.roomOf(sender.uid);
            Session receiver = players.get(to);
            if (room != null && room.members.containsKey(to) && receiver != null) {
                send(new Frame(3).i32(sender.uid).i32(seq).i32(LoginArea.now()).i32(clientTime).u16(data.length)
                        .raw(data).raw(crc), receiver.address);
            }
        }
    }

    private void send(Frame frame, SocketAddress to) throws IOException {
        byte[] bytes = frame.bytes();
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }
}
