/*
 * Sends heartbeat requests as protocol 2 and counts how many are still unanswered. writeRequest
 * refuses to send once three requests are pending or after a response carried a nonzero result;
 * otherwise it counts the request and advances seq. onResponse clears the pending count and
 * records whether the result byte was nonzero. reset clears both so sending can resume.
 */
package com.zallarix.zmgamesdk.core.protocol2;

import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.i.state.UdpService;

public class HeartBeatProtocol extends TimedProtocol
{
    private int seq = 0;
    private int pendingCount = 0;
    private boolean hasError = false;

    public HeartBeatProtocol(UdpService context)
    {
        super(2, context);
    }

    public boolean isMaxPending()
    {
        // Compares with exactly 3. pendingCount only rises by one per accepted writeRequest, and
        // writeRequest stops accepting at 3, so the count never passes it.
        return (pendingCount == 3);
    }

    public boolean hasError()
    {
        return hasError;
    }

    public void reset()
    {
        pendingCount = 0;
        hasError = false;
    }

    @Override
    public boolean writeRequest(PacketWriter packetWriter)
    {
        boolean canSend = true;
        if (isMaxPending())
        {
            Logger.error("heartBeat list max, network down!");
            canSend = false;
        }
        else if (hasError())
        {
            Logger.error("heartBeat got error, network down!");
            canSend = false;
        }
        else
        {
            pendingCount ++;
            seq ++;
            // Wraps back to 0 at Integer.MAX_VALUE, so seq stays non-negative.
            if (seq == (Integer.MAX_VALUE))
            {
                seq = 0;
            }
        }
        return canSend;
    }

    @Override
    public void onResponse(PacketReader packetReader)
    {
        int seq = this.seq;
        byte result = packetReader.readByte();
        // Any response clears the pending count, whatever its result.
        pendingCount = 0;
        hasError = (result != 0);
        Logger.info("Protocol, heartBeat[0x2], response, seq: " + seq + ", seqNum: " + pendingCount + ", result: " + result);
    }

}
