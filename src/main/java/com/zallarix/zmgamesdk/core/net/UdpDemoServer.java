/*
 * Runs a UDP test responder on port 3000 from a background thread. serve blocks on receive, skips
 * datagrams under four bytes, parses the two-byte length and cmd with PacketReader, logs the rest,
 * and answers by cmd with a reply built by PacketWriter. Replies go to the sender's address at
 * port 9000. log writes to DebugLog and also shows a toast through MainThread2, so each event
 * appears on screen.
 */
package com.zallarix.zmgamesdk.core.net;

import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarixCC2.jni.CCJNI;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class UdpDemoServer {
    /**
     * Counts cmd 2 requests; the value only appears in the log.
     */
    private static int heartbeatCount = 0;

    public static void start2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // serve loops forever, so the thread ends only when an error escapes it, and
                    // that error goes to log.
                    UdpDemoServer.serve();
                } catch (Throwable e) {
                    log("got error, " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void log(final String message) {
        DebugLog.Logger.info("[udpDemo]: " + message);
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("[udpDemo]: " + message);
            }
        });
    }

    private static void serve() {
        // Datagrams longer than 8196 bytes are cut to the buffer length by DatagramSocket.receive.
        byte[] b = new byte[8196];

        int serverPort = 3000;// 需要与客户端设置下端口一样
        DatagramSocket socket = null;
        DatagramPacket packet = null;
        PacketReader reader = null;
        PacketWriter result = null;
        try {
            socket = new DatagramSocket(serverPort);
            packet = new DatagramPacket(b, b.length);
            log("server is on");
            while (true) {
                // 接收来自客户端的数据
                try {
                    socket.receive(packet);
                } catch (InterruptedIOException e) {
                    log("receive timeout");
                    continue;
                }

                int length = packet.getLength();
                if (length <= 0) {
                    log("got no data");
                    // receive shrinks the packet length to the last datagram's size; resetting it
                    // to the full buffer keeps the next datagram from being cut.
                    packet.setLength(b.length);
                    continue;
                }

                // 包头至少包含两字节长度和两字节协议号
                if (length < 4) {
                    log("got a short packet, length: " + length);
                    packet.setLength(b.length);
                    continue;
                }

                // Copies exactly the received bytes so the reader's remaining() covers only this
                // datagram, and b can be reused by the next receive.
                byte[] data = Arrays.copyOfRange(packet.getData(), 0, length);

                reader = new PacketReader(new CCJNI());
                reader.setData(data);

                // Both fields are big-endian shorts; the declared length is only logged and never
                // checked against the datagram size.
                int packetLength = reader.readUnsignedShort();
                int cmd = reader.readUnsignedShort();

                // Consumes the body after the 4-byte header, e.g. a 10-byte datagram dumps 6
                // bytes.
                log("got a packet, cmd: " + cmd + ", packetLength: " + packetLength + ", data: " + Arrays.toString(reader.readBytes(reader.remaining())));

                switch (cmd) {
                    case 1:
                        // Reply: cmd 1, a zero byte, and a length-prefixed UTF-8 string, 23 bytes
                        // in total.
                        result = new PacketWriter(new CCJNI());
                        result.writeShort(0); // 0 是长度占位, 实际没有, 会 finish 补全的
                        result.writeShort(1);
                        result.writeByte((byte) 0);
                        result.writeUtf8String("192.168.0.1:1111");
                        result.finish();

                        // getBuffer is the whole 512-byte array, so only getLength() bytes are
                        // copied and sent.
                        data = Arrays.copyOfRange(result.getBuffer(), 0, result.getLength());
                        log("服务端发送报文, data: " + Arrays.toString(data));
                        // The reply goes to the sender's IP but at the fixed port 9000, not the
                        // source port.
                        socket.send(new DatagramPacket(data, data.length, packet.getAddress(), 9000));
                        break;

                    case 2:
                        heartbeatCount++;
                        // Heartbeat reply: cmd 2 and one zero byte, 5 bytes in total.
                        result = new PacketWriter(new CCJNI());
                        result.writeShort(0); // 0 是长度占位, 实际没有, 会 finish 补全的
                        result.writeShort(2);
                        result.writeByte((byte) 0);
                        result.finish();

                        data = Arrays.copyOfRange(result.getBuffer(), 0, result.getLength());
                        log("服务端发送报文, 心跳包[" + heartbeatCount + "], data: " + Arrays.toString(data));
                        socket.send(new DatagramPacket(data, data.length, packet.getAddress(), 9000));
                        break;
                    case 3:
                        // Reply: cmd 3, two ints, two TimeUtil.now() stamps, a two-byte count 4
                        // with four bytes, then an int; 30 bytes in total.
                        result = new PacketWriter(new CCJNI());
                        result.writeShort(0); // 0 是长度占位, 实际没有, 会 finish 补全的
                        result.writeShort(3);
                        result.writeInt(1234);
                        result.writeInt(4321);
                        result.writeInt(TimeUtil.now()); // 客户端time
                        result.writeInt(TimeUtil.now()); // 服务端time
                        result.writeShort(4);
                        result.writeBytes(new byte[]{1, 2, 3, 4});
                        result.writeInt(1111); // 发起的iuid
                        result.finish();

                        data = Arrays.copyOfRange(result.getBuffer(), 0, result.getLength());
                        log("服务端发送报文, data: " + Arrays.toString(data));
                        socket.send(new DatagramPacket(data, data.length, packet.getAddress(), 9000));
                        break;
                    default:
                        // Any other cmd gets the fixed bytes 0,1,0,1, which read back as length 1
                        // and cmd 1.
                        socket.send(new DatagramPacket(new byte[]{0, 1, 0, 1}, 4, packet.getAddress(), 9000));
                }

                // Restored after every handled datagram for the same reason as on the
                // early-continue paths.
                packet.setLength(b.length);
            }
        } catch (Throwable e) {
            // Rethrows unchanged to start2's catch; finally closes the socket so port 3000 is
            // released.
            throw rethrow(e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Lets serve propagate checked exceptions such as IOException without declaring them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
