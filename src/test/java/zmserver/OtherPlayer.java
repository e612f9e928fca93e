package zmserver;

import com.zallarix.zmgamesdk.core.misc.StringBytes;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarixCC2.jni.CCJNI;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The other player of a two-player test: a link of its own to the node server, speaking the
 * client's protocol (frames, 0x10 key, cipher) as the game's client does.
 */
public class OtherPlayer implements Closeable {
    private final Socket socket;
    private final DataInputStream in;
    private final CCJNI cipher = new CCJNI();
    private int seq;

    public OtherPlayer(String host) throws IOException {
        socket = new Socket(host, ZmServer.NODE_PORT);
        socket.setSoTimeout(10_000);
        in = new DataInputStream(socket.getInputStream());
        send(new NodeChannel.Frame(0x10).u8(1).u8(38));
        String key = receive(0x10).readUtf8String();
        cipher.sendBytes(StringBytes.toBytes(key));
    }

    /** Logs in with a ZM account (0x14, then 0x11 with the ticket); returns the login result. */
    public int zmLogin(String account, String password) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        send(new NodeChannel.Frame(0x14).i32(++seq).u16(312).str(account)
                .str(String.format("%032x", new BigInteger(1, md5))).u8(6));
        PacketReader reply = receive(0x14);
        reply.readInt();
        int result = reply.readUnsignedShort();
        if (result != 0) {
            return result;
        }
        String mobileAccount = reply.readUtf8String();
        String ticket = reply.readUtf8String();
        send(new NodeChannel.Frame(0x11).i32(++seq).str("312").str(mobileAccount).str(ticket).str("").u8(6)
                .str("0").str("").str("{}"));
        reply = receive(0x11);
        reply.readInt();
        return reply.readUnsignedShort();
    }

    public void send(NodeChannel.Frame frame) throws IOException {
        byte[] bytes = frame.bytes();
        cipher.a(bytes, 0, bytes.length);
        socket.getOutputStream().write(bytes);
    }

    /** The body of the next frame with this cmd; frames of other cmds are passed over. */
    public PacketReader receive(int cmd) throws IOException {
        while (true) {
            byte[] head = new byte[4];
            in.readFully(head);
            cipher.b(head, 0, 4);
            byte[] body = new byte[((head[0] & 0xFF) << 8 | head[1] & 0xFF) - 4];
            in.readFully(body);
            cipher.b(body, 0, body.length);
            if (((head[2] & 0xFF) << 8 | head[3] & 0xFF) == cmd) {
                PacketReader reader = new PacketReader(null);
                reader.setData(body);
                return reader;
            }
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
