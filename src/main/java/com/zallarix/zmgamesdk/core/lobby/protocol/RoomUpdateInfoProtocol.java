/*
 * Sends edits to a room's settings and applies the server's echo to the cached room. The two
 * static entry points share one handler registered under 2425 and differ only in subCmd: 1 sends
 * base info (name, type, maximum members, password) and 2 sends game data. onResponse reads the
 * same sub-command byte back, updates the matching GameRoom fields taken from RoomCache, and fires
 * onUpdateLobbyData for the room. The setting and sub-command are instance state, so a second call
 * before sending overwrites the first.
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
import com.zallarix.zmgamesdk.lobby.object.GameRoom;
import com.zallarix.zmgamesdk.lobby.object.UpdateRoomSetting;

public class RoomUpdateInfoProtocol extends ProtocolHandler{

    /**
     * Selects which body writeRequest sends. Only the two static methods set it, so it is 1 or 2
     * whenever the send comes through them.
     */
    private int subCmd = 0;
    private UpdateRoomSetting roomSetting = null;

    public static void updateRoomInfo(UpdateRoomSetting setting) {
        RoomUpdateInfoProtocol protocol = (RoomUpdateInfoProtocol) SDKCore.getInstance().getDataStore().getProtocol(2425);
        protocol.subCmd = 1;
        protocol.roomSetting = setting;
        protocol.send();
    }

    public static void updateRoomGameInfo(UpdateRoomSetting setting) {
        RoomUpdateInfoProtocol protocol = (RoomUpdateInfoProtocol) SDKCore.getInstance().getDataStore().getProtocol(2425);
        protocol.subCmd = 2;
        protocol.roomSetting = setting;
        protocol.send();
    }

    public RoomUpdateInfoProtocol(SDKCore core) {
        super(2425, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        // roomSetting must be non-null. The room id and sub-command byte come before either body.
        writer.writeInt(this.roomSetting.getRoomId());
        writer.writeByte((byte) this.subCmd);

        // 1: base info, 2: game data
        if (this.subCmd == 1) {
            writer.writeUtf8String(this.roomSetting.getRoomName());
            // The type is narrowed to a byte, so a type of 300 is sent as 44.
            writer.writeByte((byte) this.roomSetting.getRoomType());
            writer.writeShort(this.roomSetting.getMaxNum());
            writer.writeUtf8String(this.roomSetting.getPassword());

        } else if (this.subCmd == 2) {
            writer.writeUtf8String(this.roomSetting.getGameData().toString());
        }

        ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomUpdateInfo", "opt", "send", "subCmd", this.subCmd, "roomData", this.roomSetting.toString()).toString());
        DebugLog.info("Protocol, updateLobbyInfo[0x979], send, roomId: " + this.roomSetting.getRoomId()
                + ", subCmd: " + this.subCmd);

        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int roomId = reader.readInt();
        // The room is fetched before the sub-command is read. An unknown sub-command still looks
        // up the room but changes nothing and fires no callback.
        GameRoom room = RoomCache.getOrCreateRoom(roomId);
        byte subCmd = reader.readByte();

        DebugLog.info("Protocol, updateLobbyInfo[0x979], response, subId: " + subCmd + ", roomId: " + roomId);

        switch (subCmd) {
            case (byte) 1:
                String roomName = reader.readUtf8String();
                byte type = reader.readByte();
                int maxNum = reader.readUnsignedShort();
                String password = reader.readUtf8String();

                // The protocol log masks a non-null password as six asterisks and records a null
                // password as null.
                ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomUpdateInfo", "opt", "responseBaseInfo",
                        "roomId", roomId, "roomName", roomName, "type", (int) type, "maxNum", maxNum,
                        "pwd", password == null ? null : "******").toString());

                // The cached room takes the server's values, not the ones that were sent.
                room.setRoomName(roomName);
                room.setRoomType(type);
                room.setMaxNum(maxNum);
                room.setPassword(password);
                DefaultCallback.onUpdateLobbyData(roomId);

                break;

            case (byte) 2:
                String gameData = reader.readUtf8String();
                ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomUpdateInfo", "opt", "responseGameInfo", "roomId", roomId, "gameData", gameData).toString());

                room.setGameData(gameData);
                DefaultCallback.onUpdateLobbyData(roomId);
                break;
        }

    }
}
