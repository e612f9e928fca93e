// Part of the game-server stand-in (see ZmServer): a TCP node server (the main node, or the voice
// node with commands of its own). Frames as the client's PacketWriter and PacketReader write and
// read them (u16 length with the 4-byte header, u16 cmd, body). After the key exchange (0x10, on the
// voice node 0x100) both directions go through the link cipher, the same CCJNI class the client uses.
package zmserver;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarixCC2.jni.CCJNI;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

public class NodeChannel {

    /** Answers one command; the body is read with the client's own PacketReader. */
    public interface Command {
        void handle(Link link, PacketReader body) throws IOException;
    }

    /** One frame to send, written with the client's own PacketWriter. */
    public static final class Frame {
        private final PacketWriter writer = new PacketWriter(null);

        public Frame(int cmd) {
            writer.writeHeader(cmd, 0);
        }

        public Frame i32(int value) {
            writer.writeInt(value);
            return this;
        }

        public Frame u16(int value) {
            writer.writeShort(value);
            return this;
        }

        public Frame u8(int value) {
            writer.writeByte((byte) value);
            return this;
        }

        public Frame str(String value) {
            writer.writeUtf8String(value);
            return this;
        }

        /** Bytes as they are, with no length before them. */
        public Frame raw(byte[] value) {
            writer.writeBytes(value);
            return this;
        }

        public Frame gbk(String value) {
            writer.writeGbkString(value);
            return this;
        }

        byte[] bytes() {
            writer.finish();
            return Arrays.copyOf(writer.getBuffer(), writer.getLength());
        }
    }

    /** One client's link: its cipher and, once logged in, its account. */
    public static final class Link implements Runnable {
        private final NodeChannel channel;
        private final ZmServer server;
        private final Socket socket;
        private final CCJNI cipher = new CCJNI();
        private OutputStream out;
        public Accounts.Account account;

        Link(NodeChannel channel, Socket socket) {
            this.channel = channel;
            this.server = channel.server;
            this.socket = socket;
        }

        /** Hands the link a new key (hex) and the time; everything after goes through the cipher with that key, both ways. */
        void sendKey(int cmd) {
            byte[] key = Accounts.random(16);
            send(new Frame(cmd).str(Accounts.hex(key)).i32(LoginArea.now()));
            cipher.sendBytes(key);
        }

        public synchronized void send(Frame frame) {
            byte[] bytes = frame.bytes();
            cipher.a(bytes, 0, bytes.length);
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        public boolean isOpen() {
            return !socket.isClosed();
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                out = s.getOutputStream();
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[4];
                while (true) {
                    in.readFully(head);
                    cipher.b(head, 0, 4);
                    int length = (head[0] & 0xFF) << 8 | head[1] & 0xFF;
                    int cmd = (head[2] & 0xFF) << 8 | head[3] & 0xFF;
                    byte[] body = new byte[Math.max(0, length - 4)];
                    in.readFully(body);
                    cipher.b(body, 0, body.length);
                    Command command = channel.commands.get(cmd);
                    if (command == null) {
                        ZmServer.say("node: no answer for cmd 0x" + Integer.toHexString(cmd));
                        continue;
                    }
                    PacketReader reader = new PacketReader(null);
                    reader.setData(body);
                    synchronized (server) {
                        command.handle(this, reader);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // The client closed the link, or sent what its own reader can't take.
            } finally {
                synchronized (server) {
                    channel.onClose.accept(this);
                }
            }
        }
    }

    private final ZmServer server;
    private final int port;
    /** The commands this port answers, and who hears that one of its links closed. */
    private final Map<Integer, Command> commands;
    private final Consumer<Link> onClose;
    private ServerSocket listener;

    NodeChannel(ZmServer server, int port) {
        this(server, port, server.commands, server::closed);
    }

    NodeChannel(ZmServer server, int port, Map<Integer, Command> commands, Consumer<Link> onClose) {
        this.server = server;
        this.port = port;
        this.commands = commands;
        this.onClose = onClose;
    }

    void start() throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(server.host, port));
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Thread link = new Thread(new Link(this, listener.accept()), "node link " + port);
                    link.setDaemon(true);
                    link.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "node " + port);
        accept.setDaemon(true);
        accept.start();
    }

    /** Stops taking links; the links already open stay. */
    public void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
    }
}
