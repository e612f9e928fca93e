/*
 * Handles one datagram per parse call for a UdpClient instead of ProtocolHandler's stream framing.
 * It keeps its own map, queues, dispatcher and flags in the *2 fields, and its overridden methods
 * read only those. parse reads a 4-byte header and takes every remaining byte as the body. cmd 2
 * is answered at once as a heartbeat, while other cmds are queued and dispatchOne runs straight
 * away. enqueue adds to outgoing2 and asks the UdpClient to schedule a send, and dequeue never
 * holds a packet back, encrypting it while encrypted2 is set.
 */
package com.zallarix.zmgamesdk.core.net;

import android.os.Looper;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.Protocol;
import com.zallarix.zmgamesdk.core.protocol2.TimedProtocol;
import com.zallarix.zmgamesdk.core.protocol2.HeartBeatProtocol;
import com.zallarix.zmgamesdk.i.state.PacketLogger;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VoiceProtocolHandler extends ProtocolHandler {

    private static int headerSize = 4;
    private UdpClient udpClient = null;
    private boolean waitAborted2 = false;
    private boolean encrypted2 = false;
    private boolean flushOnSend = false;
    private Map<Integer, TimedProtocol> protocols2 = null;
    private List<PackProtocol> pendingCommands2 = null;
    private List<PacketWriter> outgoing2 = null;
    private MessageHandler dispatcher2 = null;
    private PacketReader readBuf2 = null;
    private PacketReader heartbeatBuf2 = null;
    private int loginStage2 = 0;
    private PacketHeader header2;
    private int lastCmd2 = 0;

    public VoiceProtocolHandler(UdpClient udpClient) {
        super(SDKCore.getInstance());

        this.udpClient = udpClient;
        this.header2 = new PacketHeader();

        this.protocols2 = Collections.synchronizedMap(new Hashtable<Integer, TimedProtocol>());
        this.pendingCommands2 = Collections.synchronizedList(new LinkedList<PackProtocol>());
        this.outgoing2 = Collections.synchronizedList(new LinkedList<PacketWriter>());

        // Posts to the main looper and is separate from the dispatcher that ProtocolHandler's
        // constructor still builds.
        this.dispatcher2 = new MessageHandler(Looper.getMainLooper());
        this.readBuf2 = new PacketReader(null);
        this.heartbeatBuf2 = new PacketReader(null);
        this.dispatcher2.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int msg, int periodCount, Object userData) {
                // Runs one queued packet and keeps a 500 ms retry pending while more wait; unlike
                // the base callback, it does not check skipPump.
                VoiceProtocolHandler.this.dispatchOne();

                if (VoiceProtocolHandler.this.pendingCommands2.size() > 0
                        && !VoiceProtocolHandler.this.dispatcher2.isPending()) {
                    VoiceProtocolHandler.this.dispatcher2.triggerDelayed(500);
                }
            }
        });
    }

    @Override
    public boolean dispatchOne() {
        if (pendingCommands2.size() > 0) {
            PackProtocol item;
            try {
                item = pendingCommands2.get(0);
                pendingCommands2.remove(0);
            } catch (IndexOutOfBoundsException e) {
                Logger.errorWithTrace(e, "CCProtocolHandler, IndexOutOfBoundsException");
                return false;
            }
            if (lastCmd2 != item.cmd) {
                Logger.debug("处理 cmd: 0x" + Integer.toHexString(item.cmd));
                lastCmd2 = item.cmd;
            }
            // cmd 3 counts toward received bytes with the 4 header bytes added, so a 6-byte body
            // adds 10.
            if(item.cmd == 3) {
                PacketLogger.getInstance().addReceivedBytes(4 + item.body.length);
            }

            // parse data here
            readBuf2.setData(item.body);
            // Unregistered cmds are dropped and false is returned.
            TimedProtocol protocol = protocols2.get(item.cmd);
            if (protocol != null) {
                protocol.processResponse(readBuf2);
                return true;
            }
            Logger.debug("CCProtocolHandler, Protocol is NULL");
        }
        return false;
    }

    /**
     * This is an overload, not an override: only protocols passed with static type TimedProtocol
     * land in protocols2, which dispatchOne, getProtocol and parse read, while the inherited
     * registerProtocol(Protocol) fills the base map instead.
     */
    public void registerProtocol(TimedProtocol protocol) {
        protocols2.put(protocol.getCmdId(), protocol);
        protocol.setConnection(this);
    }

    @Override
    public Protocol getProtocol(int id) {
        return protocols2.get(id);
    }

    /**
     * Only records the flag; unlike the base version, it arms no decrypt, and this class's parse
     * never decrypts.
     */
    @Override
    public void setEncrypted(boolean value) {
        encrypted2 = value;
        flushOnSend = encrypted2;
    }

    @Override
    public void setLoginStage(int stage) {
        loginStage2 = stage;
    }

    @Override
    public void reset() {
        // Clears only this class's queues, stage and dispatcher; the base state is left as it is.
        pendingCommands2.clear();
        loginStage2 = 0;
        outgoing2.clear();

        dispatcher2.removeCallbacks();
    }

    @Override
    public boolean isEncrypted() {
        return encrypted2;
    }

    /**
     * Always true, so dequeue never drops a packet.
     */
    private boolean isAllowed(int cmd) {
        return true;
    }

    @Override
    public boolean isReady() {
        return loginStage2 >= 2;
    }

    @Override
    public void setWaitAborted(boolean value) {
        waitAborted2 = value;
    }

    @Override
    public boolean isWaitAborted() {
        return waitAborted2;
    }

    @Override
    public synchronized void enqueue(PacketWriter packet) {
        outgoing2.add(packet);

        // Each enqueue asks the UdpClient to schedule a send.
        udpClient.scheduleSend();
    }

    @Override
    public synchronized PacketWriter dequeue() {
        if (outgoing2.isEmpty()) {
            return null;
        }

        PacketWriter packet = outgoing2.get(0);
        if (!isAllowed(packet.getCmd())) {
            outgoing2.remove(0);
            return null;
        }

        // Encryption happens on the way out, so packets wait in outgoing2 unencrypted.
        if (isEncrypted()) {
            packet.encrypt();
        }
        outgoing2.remove(0);

        return packet;
    }

    @Override
    public boolean parse(PacketReader buffer) {
        boolean bDidAppend = false;

        int nBufferLength = buffer.getLength();
        // The whole buffer is treated as one datagram: with fewer than 4 bytes it returns false,
        // and otherwise there is no loop and no trimming.
        if (headerSize <= nBufferLength) {

            /* Parse head */
            header2.position = 0;
            // The length field is read only to move past it and is never checked against the data.
            header2.length = buffer.readUnsignedShort();
            header2.cmd = buffer.readUnsignedShort();

            /* Parse body */
            PackProtocol item = new PackProtocol();
            item.cmd = header2.cmd;
            // The body is every remaining byte, whatever the length field says; for example, a
            // 10-byte buffer gives a 6-byte body.
            item.body = buffer.readBytes(buffer.remaining());

            // True for any datagram with a full header, even if its cmd has no protocol.
            bDidAppend = true;
            if (item.cmd == 2) {
                // cmd 2 is handled at once, and the registered protocol must be a
                // HeartBeatProtocol.
                HeartBeatProtocol protocol = (HeartBeatProtocol) protocols2.get(item.cmd);
                heartbeatBuf2.setData(item.body);
                protocol.processResponse(heartbeatBuf2);
            } else {
                pendingCommands2.add(item);
                // The queued packet is dispatched at once on the parsing thread instead of waiting
                // for dispatcher2; if the queue was empty beforehand, this runs the packet just
                // added.
                dispatchOne();
            }
        }

        return bDidAppend;
    }

}
