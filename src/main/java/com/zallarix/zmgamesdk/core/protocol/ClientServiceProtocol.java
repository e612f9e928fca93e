/*
 * Requests per-game service information (id 32) and turns the reply into ArchiveRequest events on
 * the default EventBus. sendClientService stores the game id and the option byte on the registered
 * handler and sends them as a short and a byte. onResponse reads both back and branches on the
 * option: option 0 carries two URLs, option 1 a status byte, and option 2 nothing.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.event.client.ArchiveRequest;
import org.greenrobot.eventbus.EventBus;

public class ClientServiceProtocol extends ProtocolHandler {
    private int gameId;

    private byte opt;
    public ClientServiceProtocol(SDKCore client) {
        super(32,client);
    }

    // (short)gameId,(byte)opt
    public static void sendClientService(SDKCore client, int gameId, byte opt) {
        DebugStackLogger.info("0x20 sendNsClentService gameId ="+gameId+",opt ="+opt);
        ClientServiceProtocol protocol = (ClientServiceProtocol)client.getDataStore().getProtocol(32);
        protocol.gameId = gameId;
        protocol.opt = opt;
        protocol.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        // gameId is written as a short, so only its low 16 bits reach the server; the reply's id
        // is read back as unsigned.
        writer.writeShort(gameId);
        writer.writeByte(opt);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int gameId=reader.readUnsignedShort();
        byte opt=reader.readByte();
        DebugStackLogger.info("0x20 onRespond gameId ="+gameId+",opt ="+opt);
        // Options other than 0, 1 or 2 post no event, and any remaining bytes are left unread.
        switch(opt){
            case 0:
                String gameServiceUrl=reader.readUtf8String();
                String archiveUrl=reader.readUtf8String();
                EventBus.getDefault().post(ArchiveRequest.withInfo(gameServiceUrl, archiveUrl, 0));
                break;
            case 1:
                byte status=reader.readByte();
                DebugStackLogger.info("faq 0x20 status ="+status);
                EventBus.getDefault().post(ArchiveRequest.withRedDot(status));
                break;
            case 2:
                EventBus.getDefault().post(ArchiveRequest.createEmpty());
                break;
        }
    }
}
