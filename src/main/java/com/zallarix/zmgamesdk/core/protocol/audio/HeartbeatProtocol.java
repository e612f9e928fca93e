/*
 * Sends numbered heartbeats on the voice link and counts how many are still unanswered. After
 * three unanswered sends it refuses to build more until a reply or resetPending clears the count.
 */
package com.zallarix.zmgamesdk.core.protocol.audio;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 心跳协议（NsHeartbeat）
 *
 */
public class HeartbeatProtocol extends AudioProtocol {

    int seq = 0;
    int pendingCount = 0;

    public boolean isNetworkDown() {
        return pendingCount == 3;
    }

    public void resetPending() {
        pendingCount = 0;
    }

    public HeartbeatProtocol(SDKCore app) {
        super(0x102, app);
    }

    @Override
    public boolean buildRequest(PacketWriter pkg) {
        // Returning false makes sendRequest skip sending, so after three unanswered beats the
        // fourth attempt sends nothing and isNetworkDown reports true.
        if (pendingCount == 3) {
            Logger.error("heartbits list max,network down!");
            return false;
        }

        pkg.writeInt(seq);
        pendingCount++;
        seq++;
        // seq wraps to 0 on reaching Integer.MAX_VALUE, so that value is never sent.
        if (seq == Integer.MAX_VALUE) {
            seq = 0;
        }

        return true;
    }

    @Override
    public void parseResponse(PacketReader pack) {
        int _seq = pack.readInt();
        pack.readInt();
        // Any reply clears the pending count; its seq is logged but not matched against what was
        // sent.
        pendingCount = 0;

        Logger.debug("处理 cmd 0x102 heart ID: " + _seq);
    }
}
