/*
 * Requests lobby rooms that match a search setting and builds the streamed reply into one list.
 * requestRoomList stores the count, setting and callback on the shared handler registered under
 * 2436, then sends. writeRequest serialises those fields. The reply arrives as several packets,
 * each tagged by a leading byte: 1 clears the list, 2 appends a batch of rooms filled into
 * RoomCache entries, and 100 hands the collected list to the stored callback. The rooms list and
 * the callback are instance state that persist across those packets, so a start packet has to come
 * before the batches for the list to hold only this reply's rooms.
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
import com.zallarix.zmgamesdk.lobby.callback.ILobbyListCallback;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;
import com.zallarix.zmgamesdk.lobby.object.SearchRoomSetting;

import java.util.ArrayList;
import java.util.List;

public class RoomListProtocol extends ProtocolHandler {

    /**
     * Number of rooms asked for. requestRoomList sets it and writeRequest sends it first.
     */
    private int roomCount = 0;
    private SearchRoomSetting searchSetting = null;
    private ILobbyListCallback listCallback = null;

    /**
     * Collects rooms across batch packets and is cleared only by a start packet. The callback
     * receives this same list object, which the next start packet clears.
     */
    private List<GameRoom> rooms = new ArrayList<>();

    public static void requestRoomList(int count, SearchRoomSetting setting, ILobbyListCallback callback) {
        // Reuses the one handler instance registered under 2436 instead of creating a new one. A
        // second call before sending therefore overwrites the count, setting and callback of the
        // first.
        RoomListProtocol protocol = (RoomListProtocol) SDKCore.getInstance().getDataStore().getProtocol(2436);
        protocol.roomCount = count;
        protocol.searchSetting = setting;
        protocol.listCallback = callback;
        protocol.send();
    }

    public RoomListProtocol(SDKCore core) {
        super(2436, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeShort(this.roomCount);
        // searchSetting must be non-null here, because its toData() result is sent as a UTF-8
        // string after the count.
        writer.writeUtf8String(this.searchSetting.toData().toString());
        ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomList", "opt", "send", "num", this.roomCount, "config", this.searchSetting.toData()).toString());
        DebugLog.info("Protocol, lobbyList[0x984], send, num: " + this.roomCount);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        // The first byte selects the packet's role in the streamed reply. Any other value matches
        // no case, so nothing more is read and nothing changes.
        switch (reader.readByte()) {
            // start of the list
            case 1:
                int roomNum = reader.readUnsignedShort();
                String config = reader.readUtf8String();
                int total = reader.readUnsignedShort();
                // Clearing here, and not at send time, drops rooms left over from the previous
                // reply.
                this.rooms.clear();
                ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomList", "opt", "responseStart",
                        "num", roomNum, "config", config, "total",  total).toString());
                DebugLog.info("Protocol, lobbyList[0x984], response, start, num: " + roomNum + ", total: " + total);

                break;

            // a batch of rooms
            case 2:
                GameRoom room;
                int num = reader.readUnsignedShort();
                StringBuilder roomData = new StringBuilder();

                for (int i = 0; i < num; i++) {
                    // The reads below must follow the wire order exactly: id, name, creator uid,
                    // creation time, type, maximum and current member counts, game data, then the
                    // creator's member data.
                    room = RoomCache.getOrCreateRoom(reader.readInt());

                    room.setRoomName(reader.readUtf8String());
                    room.setCreateUid(reader.readInt());
                    room.setCreateTime(reader.readInt());

                    room.setRoomType(reader.readByte());
                    room.setMaxNum(reader.readUnsignedShort());
                    room.setMemberNum(reader.readUnsignedShort());

                    room.setGameData(reader.readUtf8String());
                    // The last string is stored as member data under the creator uid read above.
                    room.addLobbyMember(room.getCreateUid(), reader.readUtf8String());

                    roomData.append("\n").append(room);
                    this.rooms.add(room);
                }

                ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomList", "opt", "responseData",
                        "num", num, "roomData", roomData.toString()).toString());
                DebugLog.info("Protocol, lobbyList[0x984], response, ongoing, num: " + num);
                break;

            // end of the list
            case 100:
                ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomList",
                        "opt", "responseEnd", "callback", this.listCallback).toString());
                DebugLog.info("Protocol, lobbyList[0x984], response, end.");

                // With a null callback the list is still collected; only delivery is skipped.
                if (this.listCallback != null) {
                    this.listCallback.onMatch(this.rooms);
                }
                break;
        }
    }
}
