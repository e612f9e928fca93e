/*
 * Decodes a notice that a member dropped out of a room and republishes it on the EventBus as a
 * member-lost LobbyRoomRequest. There is no request path: writeRequest writes nothing and returns
 * false.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.ProtocolLog;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.lobby.event.LobbyRoomRequest;

import org.greenrobot.eventbus.EventBus;

public class RoomMemberLostProtocol extends ProtocolHandler {

    public RoomMemberLostProtocol(SDKCore core) {
        super(2442, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        return false;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int roomId = reader.readInt();
        int memberId = reader.readInt();
        byte type = reader.readByte();

        ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomMemberLost", "opt", "response",
                "roomId", roomId, "memberId", memberId, "memberType", (int) type).toString());
        DebugLog.info("Protocol, lobbyMemberLost[0x98a], response, roomId: " + roomId
                + ", memberId: " + memberId + ", type: " + type);

        // Only type 1 means the member can reconnect. 0 and every other value give false.
        boolean canReconnect = type == (byte) 1;

        // Posted as a member-lost event that carries the reconnect flag.
        EventBus.getDefault().post(LobbyRoomRequest.ofMemberLost(roomId, memberId, canReconnect));
    }
}
