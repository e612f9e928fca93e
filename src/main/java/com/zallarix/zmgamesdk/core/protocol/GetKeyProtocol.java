/*
 * Fetches a key (id 16) from the server and syncs the local clock with the server's. fetchKey
 * sends a fixed two-byte request and blocks on waitForResponse with a 60000 timeout. onResponse
 * stores the key in the config store and passes the server time to
 * TimeSyncProtocol.syncServerTime.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class GetKeyProtocol extends ProtocolHandler{
    public GetKeyProtocol(SDKCore client) {
        super(16, client);
    }
    public static boolean fetchKey(){
        GetKeyProtocol getKey = (GetKeyProtocol)SDKCore.getInstance().getDataStore().getProtocol(16);
        getKey.send();
        // The caller learns only whether the wait succeeded; the key itself must be read from the
        // config store afterwards.
        return getKey.waitForResponse(60000L);
    }
    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeByte((byte) 1);
        writer.writeByte((byte) 38);
        return true;
    }
    @Override
    public void onResponse(PacketReader reader) {
        // The queue's wait-abort flag is cleared before the key and time are read.
        client.getDataStore().setWaitAborted(false);
        String key =reader.readUtf8String();
        int time   =reader.readInt();
        client.getConfigStore().key = key;
        Logger.info("Protocol, getKey[0x10], response, time: "+time);
        TimeSyncProtocol.syncServerTime(client, time);
    }
}
