/*
 * Decodes a packet that carries all member data for one room as a JSON array of [uid, data] pairs.
 * It stores the resulting map on the cached room and then notifies listeners. There is no request
 * path: writeRequest writes nothing and returns false.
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

import java.util.Hashtable;

import org.json.JSONArray;

public class RoomMemberInfoProtocol extends ProtocolHandler {

    public RoomMemberInfoProtocol(SDKCore core) {
        super(2426, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        return false;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int roomId = reader.readInt();
        String data = reader.readUtf8String();

        ProtocolLog.write(JsonBuilder.build("cmd", "NsGameRoomMemInfo", "opt", "response", "roomId", roomId, "info", data).toString());
        DebugLog.info("Protocol, lobbyMemberInfo[0x97a], response, roomId: " + roomId);

        // Built fresh for each packet and passed whole to setMemberData.
        Hashtable<Integer, String> memberData = new Hashtable<>();

        // Any parse error, such as a non-array entry or a non-integer uid, skips setMemberData
        // entirely. onUpdateLobbyMemberData below still fires.
        try {
            // each entry is [uid, data]
            JSONArray array = new JSONArray(data);
            JSONArray member;
            for (int i = 0; i < array.length(); i++) {
                member = array.getJSONArray(i);
                memberData.put(member.getInt(0), member.getString(1));
            }

            RoomCache.getOrCreateRoom(roomId).setMemberData(memberData);
        } catch (Exception ignored) {
        }

        DefaultCallback.onUpdateLobbyMemberData(roomId);
    }
}
