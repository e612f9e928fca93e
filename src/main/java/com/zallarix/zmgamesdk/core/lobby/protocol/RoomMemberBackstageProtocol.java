/*
 * Reports a member of a room moving into or out of backstage, and turns the server's notice into
 * LobbyMoveRequest events on the EventBus. The two helpers fix opt, 2 to set and 1 to clear, and
 * requestBackstageChange stores it with the room id on the shared handler registered under 2444
 * before sending. The response is decoded on its own terms and does not use the stored fields.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.lobby.event.LobbyMoveRequest;

import org.greenrobot.eventbus.EventBus;

public class RoomMemberBackstageProtocol extends ProtocolHandler {
    private int roomId;
    private int opt;

    public static void setMemberBackstage(int roomId){
        requestBackstageChange(roomId, 2);
    }

    public static void clearMemberBackstage(int roomId){
        requestBackstageChange(roomId, 1);
    }


    /**
     * Callers other than the two helpers may pass any opt. It is narrowed to a byte on write, so
     * opt 200 goes out as -56.
     */
    public static void requestBackstageChange(int roomId, int opt) {
        RoomMemberBackstageProtocol protocol = (RoomMemberBackstageProtocol) SDKCore.getInstance().getDataStore().getProtocol(2444);
        protocol.roomId = roomId;
        protocol.opt = opt;
        protocol.send();
    }

    public RoomMemberBackstageProtocol(SDKCore core) {
        super(2444, core);

    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        DebugLog.debug("NsGameRoomMemberBackstageChange send 98c roomId =" + roomId + "; opt =" + opt);
        writer.writeInt(roomId);
        writer.writeByte((byte) opt);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        // The member whose state changed is read from the packet and is not taken from the request
        // fields. These locals shadow the instance fields of the same name.
        int roomId = reader.readInt();
        int memberId = reader.readInt();
        byte opt = reader.readByte();
        DebugLog.debug("NsGameRoomMemberBackstageChange respond 98c roomId =" + roomId + "; opt =" + opt +"; memberId ="+ memberId);
         // Response opt 1 posts a host-background event and 2 a host-return event. Any other
         // value is only logged and nothing is posted.
         switch(opt) {
             case 1:
                 EventBus.getDefault().post(LobbyMoveRequest.hostBackground(roomId, memberId));
                 break;
             case 2:
                 EventBus.getDefault().post(LobbyMoveRequest.hostBackgroundReturn(roomId, memberId));
                 break;
                default:
                    DebugLog.error("NsGameRoomMemberBackstageChange respond 98c unknown opt");
         }

    }
}
