/*
 * Splits a byte buffer into length-prefixed frames and hands each frame to the Protocol registered
 * for its cmd; it also holds outgoing packets until the login stage allows them. Each frame starts
 * with a 2-byte length that counts the 4-byte header, followed by a 2-byte cmd. In parse,
 * heartbeat frames (0x12) are handled at once on the calling thread. Other frames go to
 * pendingCommands, and the dispatcher, bound to the app's main looper, pops them one at a time
 * through dispatchOne. dequeue drops any packet isAllowed refuses and encrypts the rest while
 * encrypted is set. setEncrypted also arms a one-time decrypt of incoming data, and every parse
 * re-arms it while encrypted stays set.
 */
package com.zallarix.zmgamesdk.core.net;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.HeartbeatProtocol;
import com.zallarix.zmgamesdk.core.protocol.Protocol;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProtocolHandler {

    private static int headerSize = 4;
    /**
     * Static, so one setSkipPump call pauses this class's dispatcher callback for every instance
     * at once, while parsing and queueing go on.
     */
    private static boolean skipPump = false;
    private SDKCore app = null;
    private volatile boolean waitAborted = false;
    private boolean encrypted = false;
    /**
     * When set, the next parse pass decrypts the buffer before reading a header, then clears this
     * flag.
     */
    private boolean pendingDecrypt = false;
    private Map<Integer, Protocol> protocols = null;
    private List<UdpPacket> pendingCommands = null;
    private List<PacketWriter> outgoing = null;
    private MessageHandler dispatcher = null;
    private PacketReader readBuf = null;
    private PacketReader heartbeatBuf = null;
    /**
     * Returns to 0 on reset; isAllowed and isReady compare it with 2 and 3.
     */
    private int loginStage = 0;
    private int lastCmd = 0;
    /**
     * Reused across calls: header.position marks the start of the last frame parse looked at,
     * which is where parse trims from, and parse sets it back to 0 before returning.
     */
    private PacketHeader header;

    public ProtocolHandler(SDKCore app) {
        this.app = app;
        this.header = new PacketHeader();

        this.protocols = Collections.synchronizedMap(new Hashtable<Integer, Protocol>());
        this.pendingCommands = Collections.synchronizedList(new LinkedList<UdpPacket>());
        this.outgoing = Collections.synchronizedList(new LinkedList<PacketWriter>());

        this.dispatcher = new MessageHandler(app.getContext().getMainLooper());
        this.readBuf = new PacketReader(null);
        this.heartbeatBuf = new PacketReader(null);
        this.dispatcher.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int msg, int periodCount, Object userData) {
                // While paused, no packet is taken, but a 500 ms retry stays scheduled while
                // packets wait, so dispatching resumes by itself once skipPump is cleared.
                if (skipPump) {
                    if ((pendingCommands.size() > 0 && !dispatcher.isPending())) {
                        dispatcher.triggerDelayed(500);
                    }
                } else {
                    // Runs one packet per callback; the 500 ms retry below picks up the rest if no
                    // trigger is already pending.
                    dispatchOne();

                    if ((pendingCommands.size() > 0 && !dispatcher.isPending())) {
                        dispatcher.triggerDelayed(500);
                    }
                }
            }
        });
    }

    public boolean dispatchOne() {
        int cmd;
        if (pendingCommands.size() > 0) {
            UdpPacket item;
            // The size check, get and remove are separate calls on the synchronized list, so
            // another thread can empty it in between; the catch turns that case into a false
            // return.
            try {
                item = pendingCommands.get(0);
                pendingCommands.remove(0);
            } catch (IndexOutOfBoundsException e) {
                Logger.errorWithTrace(e, "CCProtocolHandler, IndexOutOfBoundsException");
                return false;
            }
            if (lastCmd != item.cmd) {
                Logger.debug("处理 cmd: 0x" + Integer.toHexString(item.cmd));
                lastCmd = item.cmd;
            }
            // parse data here
            readBuf.setData(item.data);
            cmd = item.cmd;
            // A packet whose cmd has no protocol is dropped here and the call returns false.
            Protocol protocol = protocols.get(Integer.valueOf(cmd));
            if (protocol != null) {
                protocol.processResponse(readBuf);
                return true;
            }
            Logger.debug("CCProtocolHandler, Protocol is NULL");
        }
        return false;
    }

    public void registerProtocol(Protocol protocol) {
        protocols.put(protocol.getCmdId(), protocol);
        protocol.setConnection(this);
    }

    public Protocol getProtocol(int id) {
        return protocols.get(id);
    }

    public void setEncrypted(boolean value) {
        encrypted = value;
        // Also arms one decrypt on the next parse.
        pendingDecrypt = value;
    }

    public void setLoginStage(int stage) {
        loginStage = stage;
    }

    public void reset() {
        outgoing.clear();
        loginStage = 0;
        pendingCommands.clear();
        dispatcher.removeCallbacks();
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setSkipPump(boolean skip) {
        skipPump = skip;
    }

    /**
     * At stage 0 or 1, only the seven listed cmds go out. Stage 2 adds 0x12, and also 0x52a, 0x18,
     * 0x852 and 0x20 if registerType is above 0 or the channel supports login. Stage 3 or higher
     * lets everything out. Example: 0x18 at stage 2 with registerType 0 and no channel login is
     * refused.
     */
    private boolean isAllowed(int cmd) {
        if (cmd == 0x11 || cmd == 0x14 || cmd == 0x13 || cmd == 0x10 || cmd == 0x15 || cmd == 0x27 || cmd == 0x28) {
            return true;
        }
        if (loginStage >= 2 && cmd == 0x12) {
            return true;
        }
        if (loginStage >= 3) {
            return true;
        }
        return loginStage >= 2
                && (SDKCore.getInstance().getConfigStore().registerType > 0 || ChannelMgr.isChannleSupportLogin())
                && (cmd == 0x52a || cmd == 0x18 || cmd == 0x852 || cmd == 0x20);
    }

    public boolean isReady() {
        return loginStage >= 2;
    }

    public void setWaitAborted(boolean value) {
        waitAborted = value;
    }

    public boolean isWaitAborted() {
        return waitAborted;
    }

    public synchronized void enqueue(PacketWriter packet) {
        outgoing.add(packet);
    }

    public synchronized PacketWriter dequeue() {
        if (outgoing.isEmpty()) {
            return null;
        }
        PacketWriter packet = outgoing.get(0);
        // A refused packet is removed and discarded rather than kept for later, and the caller
        // gets null just as for an empty queue.
        if (!isAllowed(packet.getCmd())) {
            outgoing.remove(0);
            return null;
        }
        // Encryption happens on the way out, so packets wait in the queue unencrypted.
        if (isEncrypted()) {
            packet.encrypt();
        }
        outgoing.remove(0);

        return packet;
    }

    public boolean parse(PacketReader buffer) {

        boolean flag = true;

        // Parsing always restarts at offset 0, and the entry position is only passed to the first
        // decrypt.
        int read = buffer.getPosition();
        if (read > 0) {
            buffer.seek(0);
        }

        // While encrypted, every parse call decrypts once, on its first pass.
        if (encrypted) {
            pendingDecrypt = true;
        }

        int size = buffer.getLength();
        boolean didAppend = false;
        do {
            // Reaching the end means every byte belonged to a whole frame, so flag false makes the
            // trim clear the whole buffer.
            if (buffer.getPosition() >= size) {
                flag = false;
                break;
            }

            if (pendingDecrypt) {
                buffer.decrypt(read);
                pendingDecrypt = false;
            }

            read = buffer.getPosition();
            // With fewer than 4 bytes left, the loop stops and keeps those bytes for the next
            // read.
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
            // For an incomplete frame, header.position still points at its start, so the trim
            // keeps it. Example: 10 bytes holding a 6-byte frame, then a header saying 8, stop
            // here with read 14, and discard(6) leaves the last 4 bytes.
            if (read > size) {
                break;
            }

            Logger.debug("CCProtocol : cmd = " + Integer.toHexString(header.cmd));

            // Parse packet body if cmd is registered
            if (protocols.containsKey(header.cmd)) {
                int bodyLength = header.length - ProtocolHandler.headerSize;
                UdpPacket packet = new UdpPacket();
                packet.cmd = header.cmd;
                packet.data = buffer.readBytes(bodyLength);
                // Heartbeats skip the queue and run on the parsing thread, so the protocol
                // registered for 0x12 must be a HeartbeatProtocol or the cast fails.
                if (packet.cmd == 0x12) {
                    HeartbeatProtocol protocol = (HeartbeatProtocol) protocols.get(packet.cmd);
                    heartbeatBuf.setData(packet.data);
                    protocol.processResponse(heartbeatBuf);
                } else {
                    pendingCommands.add(packet);
                    dispatcher.send();
                }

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
