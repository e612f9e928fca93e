/*
 * Asks the server to restore a member's place in a room and reports the outcome as a
 * member-reconnect LobbyRoomRequest on the EventBus. requestReconnect stores the room id on the
 * shared handler registered under 2443 and sends. The reply names the room, the member, a type
 * byte and a result byte.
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

public class RoomMemberReconnectProtocol extends ProtocolHandler {

    private int roomId = 0;

    /**
     * roomId is the only request field, so a second call before sending replaces the first id.
     */
    public static void requestReconnect(int roomId) {
        RoomMemberReconnectProtocol protocol = (RoomMemberReconnectProtocol) SDKCore.getInstance().getDataStore().getProtocol(2443);
        protocol.roomId = roomId;
        protocol.send();
    }

    public RoomMemberReconnectProtocol(SDKCore core) {
        super(2443, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(this.roomId);
        ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomMemberReconnect", "opt", "send", "roomId", this.roomId).toString());
        DebugLog.info("Protocol, lobbyMemberReconnect[0x98b], send, roomId: " + this.roomId);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int roomId = reader.readInt();
        int memberId = reader.readInt();
        byte type = reader.readByte();
        byte result = reader.readByte();
        // a description follows only on failure
        String desc = result == 0 ? null : reader.readUtf8String();

        ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomMemberReconnect", "opt", "response",
                "roomId", roomId, "memberId", memberId, "result", (int) result, "desc", desc).toString());
        DebugLog.info("Protocol, lobbyMemberReconnect[0x98b], response, roomId: " + roomId
                + ", memberId: " + memberId + ", type: " + type + ", result: " + result + ", desc: " + desc);

        // Type 1 sets create; any other type gives false.
        boolean create = type == (byte) 1;
        // Any non-zero result maps to the single error code 1000015, and the raw result is still
        // passed along. Result 0 gives error 0 and a null desc.
        int error = result == 0 ? 0 : 1000015;

        EventBus.getDefault().post(LobbyRoomRequest.ofMemberReconnect(result, error, desc, roomId, memberId, create));
    }
}
