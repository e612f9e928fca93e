package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * Zone notice pushed by the server (0x425, beside ZoneJoinProtocol's 0x426). It sends nothing, and
 * nothing in the SDK reads zone data, so the push is only logged.
 */
public class ZoneInfoProtocol extends ProtocolHandler {

    public ZoneInfoProtocol(SDKCore client) {
        super(0x425, client);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        return false;
    }

    @Override
    public void onResponse(PacketReader reader) {
        Logger.info("CCProtocol, [zoneInfo]0x425, response, length: " + reader.getLength());
    }
}
