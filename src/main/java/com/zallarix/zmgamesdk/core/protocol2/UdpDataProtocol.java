/*
 * Sends and receives relay data as protocol 3, with a big-endian CRC32 over each payload. The
 * static send methods choose the sequence: reliable sends get per-target numbers and are stored in
 * MessageStore, unreliable sends use -1 and control sends use -2. All three go through enqueue,
 * which loads target, sequence, payload and CRC into the single protocol-3 handler and sends it,
 * and writeRequest serializes those fields with the current time. onResponse checks the CRC of
 * incoming data and routes it by sequence: -1 to UdpPinger.sendPayload, -2 to UdpPinger.onReply,
 * anything else to MessageStore and DefaultCallback.
 */
package com.zallarix.zmgamesdk.core.protocol2;

import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.checksum.Crc32Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.i.state.MessageStore;
import com.zallarix.zmgamesdk.i.state.PacketLogger2;
import com.zallarix.zmgamesdk.i.state.UdpCompressor;
import com.zallarix.zmgamesdk.i.state.UdpPinger;
import com.zallarix.zmgamesdk.i.state.UdpService;
import com.zallarix.zmgamesdk.lobby.callback.DefaultCallback;

public class UdpDataProtocol extends TimedProtocol
{
    // u32	receiver_id;	接收端id
    // u32	time;			时间戳
    // u32	seq;			包序号
    // u16	dataLen;		包内容长度
    // u8[]	data;			包内容
    // u32	crc;			data的crc校验
    private int targetId = 0;
    /**
     * Positive for reliable sends, -1 for unreliable and -2 for control. The same values come back
     * in onResponse.
     */
    private int sequence = 0;
    private byte[] payload = null;
    /**
     * Filled by enqueue and written after the payload. computedCrc is scratch space that
     * onResponse overwrites on every response.
     */
    private byte[] payloadCrc = new byte[4];
    private byte[] computedCrc = new byte[4];

    /**
     * Last sequence used per target id, shared by all instances until clearSeqs.
     */
    static private SparseIntArray sendSeqs = new SparseIntArray();


    public UdpDataProtocol(UdpService context)
    {
        super(3, context);
    }

    /**
     * A target with no entry defaults to 1 and is then incremented, so its first reliable sequence
     * is 2, then 3, and so on. At Integer.MAX_VALUE it wraps to 1, so reliable sequences stay
     * positive and never equal -1 or -2.
     */
    static private int nextSeq(int targetId)
    {
        int seq = sendSeqs.get(targetId, 1);
        if (seq == Integer.MAX_VALUE)
        {
            seq = 1;
        }
        else
        {
            seq ++;
        }
        sendSeqs.put(targetId, seq);
        return seq;
    }

    static public void clearSeqs()
    {
        sendSeqs.clear();
    }

    static public void sendReliable(int targetId, byte[] payload)
    {
        int sequence = nextSeq(targetId);
        UdpCompressor.getInstance().compress(payload);
        // Only reliable sends are recorded, keyed by target and sequence.
        MessageStore.getInstance().store(targetId, sequence, payload);
        enqueue(targetId, sequence, payload);
    }

    static public void sendUnreliable(int targetId, byte[] payload)
    {
        enqueue(targetId, -1, payload);
    }

    static public void sendControl(int targetId, byte[] payload)
    {
        enqueue(targetId, -2, payload);
    }

    @Nullable
    static public byte[] getLastPayload()
    {
        // Returns the payload from the most recent enqueue, or null before the first one.
        UdpDataProtocol protocol = (UdpDataProtocol) UdpService.getInstance().getCmdQueue().getProtocol(3);
        return protocol.payload;
    }

    // 设置targetId,计算crc 校验和
    private static void enqueue(int targetId, int seq, byte[] payload)
    {
        UdpDataProtocol p = (UdpDataProtocol) UdpService.getInstance().getCmdQueue().getProtocol(3);
        p.targetId = targetId;
        p.sequence = seq;
        p.payload = payload;
        // The CRC covers the payload bytes exactly as writeRequest writes them.
        long crc32 = Crc32Utils.crc32(payload);
        Crc32Utils.writeBigEndianInt(crc32, p.payloadCrc);
        p.send();
    }

    @Override
    public boolean writeRequest(PacketWriter packetWriter)
    {
        // Field order matches the header comment above: receiver, time, seq, u16 length, data,
        // crc.
        int timestamp = TimeUtil.now();
        packetWriter.writeInt(this.targetId);
        packetWriter.writeInt(timestamp);
        packetWriter.writeInt(this.sequence);
        packetWriter.writeShort(this.payload.length);
        packetWriter.writeBytes(this.payload);
        packetWriter.writeBytes(this.payloadCrc);

        // Rebuilds the four CRC bytes as an unsigned 32-bit value for logging only. The masks stop
        // the sign extension of negative bytes, so {0x12,0x34,0x56,0x78} gives 0x12345678.
        long crc = (((this.payloadCrc[0] << 24)&0xff000000L) | ((this.payloadCrc[1] << 16)&0xff0000L) | ((this.payloadCrc[2] << 8)&0xff00L) | (this.payloadCrc[3]&0xffL));
        Logger.debug("Protocol, udpData[0x3], send, receiver: " + targetId + " | " + sequence +  ", " + timestamp + ", crc=" + crc);
        if (SDKConfig.packetLogEnabled)
        {
            PacketLogger2.getInstance().logSent(this.sequence, timestamp, this.targetId, this.payload, this.payloadCrc);
        }

        // Always true, so send always enqueues.
        return true;
    }

    @Override
    public void onResponse(PacketReader packetReader)
    {
        // u32 id
        // u32 seq
        // u32 serverTime
        // u32 packetTime
        // str packetData
        // u32 crc

        int senderId = packetReader.readInt();
        // Read order: sender id, seq, server time, packet time, length-prefixed data, then 4 CRC
        // bytes.
        int seq = packetReader.readInt();
        int serverTime = packetReader.readInt();
        int packetTime = packetReader.readInt();

        byte[] packetData = packetReader.readBytesWithLength();
        byte[] receivedCrcAsBytes = packetReader.readBytes(4);
        // This long is used only for logging and for UdpPinger.onReply. The validity check
        // compares raw bytes.
        long receivedCrc = Crc32Utils.readBigEndianInt(receivedCrcAsBytes);

        long crc32 = Crc32Utils.crc32(packetData);
        Crc32Utils.writeBigEndianInt(crc32, computedCrc);

        if (SDKConfig.packetLogEnabled)
        {
            PacketLogger2.getInstance().logReceived(seq, serverTime, packetTime, senderId, packetData, receivedCrcAsBytes);
        }

        // All four bytes must match. On a mismatch the data is still recorded with false but never
        // delivered.
        if (computedCrc[0] == receivedCrcAsBytes[0] && computedCrc[1] == receivedCrcAsBytes[1]
                && computedCrc[2] == receivedCrcAsBytes[2] && computedCrc[3] == receivedCrcAsBytes[3])
        {
            if (seq == -1)
            {
                Logger.debug("rec id="+senderId+" ;seq="+seq + " ;crc="+receivedCrc);
                UdpPinger.getInstance().sendPayload(senderId, packetData);
            }
            else
            {
                // -2 marks a control packet, whose received CRC is passed to onReply.
                if (seq == -2)
                {
                    UdpPinger.getInstance().onReply(senderId, receivedCrc);
                }
                else
                {
                    // Any other sequence is stored as a valid receipt and then handed to the game
                    // callback with a trailing 0.
                    MessageStore.getInstance().storeReceived(senderId, seq, packetData, true);
                    DefaultCallback.onReceiveData(senderId, serverTime, packetTime, packetData, 0);
                }

            }
            Logger.debug("Protocol, udpData[0x3], response, sender: " + senderId + " | " + seq +  ", " + serverTime + ", " + packetTime + ", " + receivedCrc);
        }
        else
        {
            MessageStore.getInstance().storeReceived(senderId, seq, packetData, false);
            ToggleLogger.info("Protocol, udpData[0x3], response, discard data due to un-match crc value.");
        }
    }
}
