package com.zallarix.zmgamesdk.core.net;

import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.audio.HeartbeatProtocol;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioProtocol;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uses the same framing and trimming as ProtocolHandler. Outgoing packets are gated by cmd and the
 * loggedIn flag instead of login stage.
 */
public class AudioProtocolHandler {

    private static int headerSize = 4;
    /**
     * Static. While true, ticks skip dispatch and nothing re-arms, so queued commands wait for a
     * later trigger or a direct dispatchOne call.
     */
    private static boolean inLoginThread = false;
    private boolean decryptIncoming = false;
    private boolean pendingDecrypt = false;
    private Map<Integer, AudioProtocol> protocols = null;
    private List<UdpPacket> pendingCommands = null;
    private List<PacketWriter> outgoing = null;
    private MessageHandler dispatcher = null;
    private PacketReader readBuf = null;
    private PacketReader heartbeatBuf = null;
    private boolean loggedIn = false;
    private int lastCmd = 0;
    private PacketHeader header;

    public AudioProtocolHandler() {
        this.header = new PacketHeader();

        this.protocols = Collections.synchronizedMap(new Hashtable<Integer, AudioProtocol>());
        this.pendingCommands = Collections.synchronizedList(new LinkedList<UdpPacket>());
        this.outgoing = Collections.synchronizedList(new LinkedList<PacketWriter>());

        this.dispatcher = new MessageHandler();
        this.readBuf = new PacketReader(null);
        this.heartbeatBuf = new PacketReader(null);
        this.dispatcher.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int msg, int periodCount, Object userData) {
                if (!inLoginThread) {
                    dispatchOne();
                }
            }
        });
    }

    /**
     * Locks the class, not an instance.
     */
    public synchronized static void setLoginThread(boolean value) {
        Logger.debug("Audio _isHandleInLoginThread =" + value + ",android.os.Process.myPid() =" + android.os.Process.myPid()
                + ",Thread.currentThread().getId() =" + Thread.currentThread().getId());
        inLoginThread = value;

    }

    public boolean dispatchOne() {
        if (pendingCommands.size() > 0) {
            UdpPacket item;
            try {
                item = pendingCommands.get(0);
                pendingCommands.remove(0);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return false;
            }
            if (lastCmd != item.cmd) {
                Logger.debug(String.format(Locale.getDefault(), "处理 cmd: 0x%s ,in thread(%d)", Integer.toHexString(item.cmd), Thread
                        .currentThread().getId()));
                lastCmd = item.cmd;
            }
            // parse data here
            PacketReader reader = new PacketReader(null);
            reader.setData(item.data);
            int cmd = item.cmd;
            AudioProtocol protocol = protocols.get(Integer.valueOf(cmd));
            if (protocol != null) {
                protocol.handleResponse(reader);
                return true;
            }
        }
        return false;
    }

    public void registerProtocol(AudioProtocol protocol) {
        protocols.put(protocol.getProtocolId(), protocol);
        protocol.setChannel(this);
    }

    public AudioProtocol getProtocol(int id) {
        return protocols.get(id);
    }

    public void reset() {
        outgoing.clear();
        loggedIn = false;
    }

    public boolean isDecryptIncoming() {
        return decryptIncoming;
    }

    public void setDecryptIncoming(boolean value) {
        decryptIncoming = value;
        // Also arms one decrypt on the next parse.
        pendingDecrypt = value;
    }

    public void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public synchronized void enqueue(PacketWriter packet) {
        outgoing.add(packet);
    }

    public synchronized PacketWriter dequeue() {
        if (outgoing.size() == 0) {
            return null;
        }

        PacketWriter packet = outgoing.get(0);
        int cmd = packet.getCmd();
        // 0x100 always goes out. Any other cmd goes out only while logged in or when it is 0x101;
        // otherwise it moves to the back and null is returned. Example: with queue [0x105, 0x100]
        // and not logged in, the first call returns null and leaves [0x100, 0x105], and the second
        // returns 0x100.
        if (cmd != 0x100) {
            if (loggedIn || cmd == 0x101) {
                packet.encrypt();
            } else {
                outgoing.remove(0);
                outgoing.add(packet);
                return null;
            }
        }

        outgoing.remove(0);

        return packet;
    }

    public boolean parse(PacketReader buffer) {

        boolean flag = true;

        int read = buffer.getPosition();
        if (read > 0) {
            buffer.seek(0);
        }

        if (decryptIncoming) {
            pendingDecrypt = true;
        }

        int size = buffer.getLength();
        boolean didAppend = false;
        do {
            if (buffer.getPosition() >= size) {
                flag = false;
                break;
            }

            if (pendingDecrypt) {
                buffer.decrypt(read);
                pendingDecrypt = false;
            }

            read = buffer.getPosition();
            if (read + headerSize > size) {
                break;
            }

            header.position = read;

            // Get header
            header.length = buffer.readUnsignedShort();
            header.cmd = buffer.readUnsignedShort();
            // A length below the header size cannot delimit a frame, so drop the buffered data.
            if (header.length < headerSize) {
                flag = false;
                break;
            }


            read = header.length + read;
            // Logged before the completeness check, so a partial frame is logged again on each
            // call until it completes.
            Logger.debug("Audio CCProtocol : cmd = " + Integer.toHexString(header.cmd) + ". cmd list size= " + pendingCommands.size());
            if (read > size) {
                break;
            }

            // The first complete 0x100 frame turns decryptIncoming on, and it stays on until
            // setDecryptIncoming(false). The decrypt it arms runs on the next pass of this loop
            // if more bytes follow, with read at this frame's end.
            if (!isDecryptIncoming() && header.cmd == 0x100) {
                this.setDecryptIncoming(true);
            }

            // Parse packet body if cmd is registered
            if (protocols.containsKey(header.cmd)) {
                int bodyLength = header.length - headerSize;
                UdpPacket packet = new UdpPacket();
                packet.cmd = header.cmd;
                packet.data = buffer.readBytes(bodyLength);
                // Heartbeats (0x102) are handled at once on the parsing thread, and the registered
                // protocol must be a HeartbeatProtocol.
                if (packet.cmd == 0x102) {
                    HeartbeatProtocol protocol = (HeartbeatProtocol) protocols.get(packet.cmd);
                    heartbeatBuf.setData(packet.data);
                    protocol.handleResponse(heartbeatBuf);
                } else {
                    pendingCommands.add(packet);
                }
                // Triggers after every registered frame, heartbeats included.
                dispatcher.send();

                didAppend = true;
            }

            // Next packet
            buffer.seek(header.position + header.length);
            header.position = header.position + header.length;
        } while (flag);

        // Trim read data from buffer
        if (flag) {
            buffer.discard(header.position);
        } else {
            buffer.reset();
        }
        header.position = 0;

        return didAppend;
    }
}
