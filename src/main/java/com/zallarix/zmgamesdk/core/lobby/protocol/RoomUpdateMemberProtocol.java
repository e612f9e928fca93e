/*
 * Sends a setting's member data for a room and applies the server's per-member update.
 * updateMemberInfo stores the setting on the shared handler registered under 2427 and sends.
 * writeRequest writes the room id and then the member data's string form. onResponse reads a room
 * id, a uid and data, and passes them on in order to the cached room, onUpdateLobbyMemberData and
 * then the room monitor.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.ProtocolLog;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.lobby.RoomCache;
import com.zallarix.zmgamesdk.lobby.callback.DefaultCallback;
import com.zallarix.zmgamesdk.lobby.object.UpdateRoomSetting;

public class RoomUpdateMemberProtocol extends ProtocolHandler {

    private UpdateRoomSetting roomSetting = null;

    public static void updateMemberInfo(UpdateRoomSetting setting) {
        RoomUpdateMemberProtocol protocol = (RoomUpdateMemberProtocol) SDKCore.getInstance().getDataStore().getProtocol(2427);
        protocol.roomSetting = setting;
        protocol.send();
    }

    public RoomUpdateMemberProtocol(SDKCore core) {
        super(2427, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(this.roomSetting.getRoomId());
        // getMemberData() must be non-null. Its string form goes on the wire, while the log
        // records the object itself.
        writer.writeUtf8String(this.roomSetting.getMemberData().toString());

        ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomUpdateMemInfo", "opt", "send",
                "roomId", this.roomSetting.getRoomId(), "memberData", this.roomSetting.getMemberData()).toString());
        DebugLog.info("Protocol, updateLobbyMemberInfo[0x97b], send, roomId: " + this.roomSetting.getRoomId());
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int roomId = reader.readInt();
        int uid = reader.readInt();
        String data = reader.readUtf8String();

        ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomUpdateMemInfo", "opt", "response",
                "roomId", roomId, "uid", uid, "data", data).toString());
        DebugLog.info("Protocol, updateLobbyMemberInfo[0x97b], response, roomId: " + roomId + ", uid: " + uid);

        // The uid from the packet, not the request, picks which member is updated.
        RoomCache.getOrCreateRoom(roomId).addLobbyMember(uid, data);
        DefaultCallback.onUpdateLobbyMemberData(roomId);
        // The room monitor gets the same uid and data after listeners have been told.
        SDKCore.getInstance().getRoomMonitor().updateMemberData(uid, data);
    }
}
