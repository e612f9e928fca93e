// Part of the game-server stand-in (see ZmServer): a TCP node server. Frames as the client's
// PacketWriter and PacketReader write and read them (u16 length with the 4-byte header, u16 cmd,
// body). After the 0x10 key exchange both directions go through the link cipher, the same CCJNI
// class the client uses.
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
        private final ZmServer server;
        private final Socket socket;
        private final CCJNI cipher = new CCJNI();
        private OutputStream out;
        public Accounts.Account account;

        Link(ZmServer server, Socket socket) {
            this.server = server;
            this.socket = socket;
        }

        /** Everything after this goes through the cipher with this key, both ways. */
        void startCipher(byte[] key) {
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
                    Command command = server.commands.get(cmd);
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
                    server.closed(this);
                }
            }
        }
    }

    private final ZmServer server;
    private final int port;
    private ServerSocket listener;

    NodeChannel(ZmServer server, int port) {
        this.server = server;
        this.port = port;
    }

    void start() throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(server.host, port));
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Thread link = new Thread(new Link(server, listener.accept()), "node link " + port);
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
