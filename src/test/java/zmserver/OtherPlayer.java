package zmserver;

import com.zallarix.zmgamesdk.core.misc.StringBytes;
import com.zallarix.zmgamesdk.core.misc.checksum.Crc32Utils;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarixCC2.jni.CCJNI;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.json.JSONArray;

/**
 * The other player of a two-player test: a link of its own to the node server, speaking the
 * client's protocol (frames, 0x10 key, cipher) as the game's client does, and in a room its own
 * socket to the UDP relay and its own link to the voice node.
 */
public class OtherPlayer implements Closeable {
    private final String host;
    private final Socket socket;
    private final DataInputStream in;
    private final CCJNI cipher = new CCJNI();
    private int seq;
    private String name;
    private int uid;
    private DatagramSocket udp;
    private String mobileAccount;
    private String ticket;
    private Socket voice;

    public OtherPlayer(String host) throws IOException {
        this.host = host;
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
        name = account;
        mobileAccount = reply.readUtf8String();
        ticket = reply.readUtf8String();
        send(new NodeChannel.Frame(0x11).i32(++seq).str("312").str(mobileAccount).str(ticket).str("").u8(6)
                .str("0").str("").str("{}"));
        reply = receive(0x11);
        reply.readInt();
        result = reply.readUnsignedShort();
        if (result == 0) {
            reply.readInt();
            uid = reply.readInt();
        }
        return result;
    }

    public int uid() {
        return uid;
    }

    /** Creates a room (0x977) with the game data and member name the game gives; returns its id, or -1. */
    public int createRoom(String roomName, int type, int max, String password, String gameData) throws IOException {
        send(new NodeChannel.Frame(0x977).str(roomName).u8(type).u16(max).str(password)
                .str(HttpChannel.obj("data", gameData, "name", name).toString()).str(HttpChannel.obj("name", name).toString()));
        PacketReader reply = receive(0x977);
        return reply.readByte() == 0 ? reply.readInt() : -1;
    }

    /** Enters a room (0x97D); returns the result, 0 when in. */
    public int enterRoom(int roomId, String password) throws IOException {
        send(new NodeChannel.Frame(0x97D).i32(roomId).str(password).str(HttpChannel.obj("name", name).toString()));
        PacketReader reply = receive(0x97D);
        reply.readInt();
        return reply.readByte();
    }

    /** Logs in to the UDP relay with this client id (0xA01, then UDP cmd 1); returns the auth result. */
    public int udpLogin(int clientId) throws Exception {
        send(new NodeChannel.Frame(0xA01).i32(clientId));
        PacketReader info = receive(0xA01);
        String secret = info.readUtf8String();
        String[] relay = new JSONArray(info.readUtf8String()).getString(0).split(":");
        udp = new DatagramSocket();
        udp.setSoTimeout(10_000);
        udp.connect(new InetSocketAddress(relay[0], Integer.parseInt(relay[1])));
        udpSend(new NodeChannel.Frame(1).i32(clientId).str(secret).i32(uid).str("").i32(0));
        return udpReceive(1).readByte();
    }

    /** Game data to a player over the relay (UDP cmd 3), with this CRC. */
    public void udpSend(int toUid, byte[] data, long crc) throws IOException {
        byte[] crcBytes = new byte[4];
        Crc32Utils.writeBigEndianInt(crc, crcBytes);
        udpSend(new NodeChannel.Frame(3).i32(toUid).i32(0).i32(++seq).u16(data.length).raw(data).raw(crcBytes));
    }

    /** Game data to a player over the relay, with its right CRC. */
    public void udpSend(int toUid, byte[] data) throws IOException {
        udpSend(toUid, data, Crc32Utils.crc32(data));
    }

    private void udpSend(NodeChannel.Frame frame) throws IOException {
        byte[] bytes = frame.bytes();
        udp.send(new DatagramPacket(bytes, bytes.length));
    }

    /** The body of the next datagram with this cmd from the relay; others are passed over. */
    public PacketReader udpReceive(int cmd) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
        do {
            udp.receive(packet);
        } while (((packet.getData()[2] & 0xFF) << 8 | packet.getData()[3] & 0xFF) != cmd);
        PacketReader reader = new PacketReader(null);
        reader.setData(Arrays.copyOfRange(packet.getData(), 4, packet.getLength()));
        return reader;
    }

    /**
     * On a voice link of its own, as the game's client does: the key in clear text (0x100), the
     * login with its ticket (0x101), then the voice group of a room (0x110); returns the group's result.
     */
    public int enterVoiceGroup(int roomId) throws IOException {
        voice = new Socket(host, VoiceArea.PORT);
        voice.setSoTimeout(10_000);
        DataInputStream voiceIn = new DataInputStream(voice.getInputStream());
        CCJNI voiceCipher = new CCJNI();
        send(new NodeChannel.Frame(0x100).i32(1).u8(0), voice, voiceCipher);
        voiceCipher.setLoginBytes(StringBytes.toBytes(receive(0x100, voiceIn, voiceCipher).readUtf8String()));
        send(new NodeChannel.Frame(0x101).str(mobileAccount).str(ticket).u8(6).str("1.0").i32(++seq)
                .str("{}").str(""), voice, voiceCipher);
        PacketReader login = receive(0x101, voiceIn, voiceCipher);
        login.readInt();
        if (login.readUnsignedShort() != 0) {
            return -1;
        }
        send(new NodeChannel.Frame(0x110).u8(100).i32(312).i32(0).i32(roomId).i32(0).u8(0), voice, voiceCipher);
        PacketReader group = receive(0x110, voiceIn, voiceCipher);
        group.readBytes(17);
        return group.readByte();
    }

    /** Sends a chat message (0x410) of these spans (a JSON array) to a friend; returns its ack (0x428) from the result on. */
    public PacketReader chat(int to, String spans) throws IOException {
        int sent = ++seq;
        send(new NodeChannel.Frame(0x410).u8(1).i32(0).i32(to).str(spans).i32(sent));
        while (true) {
            PacketReader ack = receive(0x428);
            ack.readByte();
            ack.readInt();
            if (ack.readInt() == sent) {
                ack.readInt();
                return ack;
            }
        }
    }

    /**
     * Sends a voice message of ms as the client does: uploads the audio to the voice host, tells the
     * friend where it is (0x41C), then sends the message (0x410); returns the message's ack.
     */
    public PacketReader sendVoice(int to, byte[] audio, int ms) throws Exception {
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(audio)));
        HttpURLConnection upload = (HttpURLConnection) new URL("http://" + host + ":" + ZmServer.HTTP_PORT + "/gv/ulGV.jsp?type=pp&uid="
                + to + "&key=" + hash + "&range=0-" + audio.length + "&total=" + audio.length).openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=-7da32cc300f0");
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("---7da32cc300f0\r\nContent-Disposition: form-data; name=\"tempFile\"; filename=\"" + hash + "\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(audio);
            out.write("\r\n---7da32cc300f0--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(upload.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String url = URLDecoder.decode(reply.substring(reply.indexOf(',') + 1), StandardCharsets.UTF_8);
        send(new NodeChannel.Frame(0x41C).u8(0).i32(to).str("{\"type\":2,\"hash\":\"" + hash + "\",\"size\":" + audio.length
                + ",\"url\":\"" + url + "\"}"));
        return chat(to, "[[5,{\"file\":\"" + hash + "\",\"hash\":\"" + hash + "\",\"time\":" + ms + "}]]");
    }

    /** Takes this nick (0x4A1); returns the result. */
    public int rename(String nick) throws IOException {
        send(new NodeChannel.Frame(0x4A1).i32(++seq).str("{\"nick\":\"" + nick + "\"}"));
        PacketReader reply = receive(0x4A1);
        reply.readInt();
        return reply.readByte();
    }

    public void send(NodeChannel.Frame frame) throws IOException {
        send(frame, socket, cipher);
    }

    private static void send(NodeChannel.Frame frame, Socket to, CCJNI cipher) throws IOException {
        byte[] bytes = frame.bytes();
        cipher.a(bytes, 0, bytes.length);
        to.getOutputStream().write(bytes);
    }

    /** The body of the next frame with this cmd; frames of other cmds are passed over. */
    public PacketReader receive(int cmd) throws IOException {
        return receive(cmd, in, cipher);
    }

    private static PacketReader receive(int cmd, DataInputStream in, CCJNI cipher) throws IOException {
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
        if (udp != null) {
            udp.close();
        }
        if (voice != null) {
            voice.close();
        }
        socket.close();
    }
}
