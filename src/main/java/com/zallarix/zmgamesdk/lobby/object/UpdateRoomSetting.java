/*
 * Builder for changing a room, seeded from the room cached under the given id so callers only set
 * what changes. The name and password are read through JsonBuilder.encode. Member data holds only
 * the local user's entry.
 */
package com.zallarix.zmgamesdk.lobby.object;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.lobby.RoomCache;

import org.json.JSONObject;

/**
 * 更新房间通讯对象
 */
public class UpdateRoomSetting {
    private int roomId = 0; // 房间ID
    private String roomName = null; // 房间名
    /**
     * Left at 0 when no room is cached for the id.
     */
    private int roomType = 0; // 房间类型
    private int maxNum = 0; // 最大人数
    private String password = null; // 密码
    private JSONObject gameData = new JSONObject(); // 游戏数据
    private JSONObject memberData = new JSONObject(); // 当前用户的成员数据

    public UpdateRoomSetting(int roomId) {
        this.roomId = roomId;

        // 房间信息
        GameRoom room = RoomCache.getRoom(this.roomId);
        // With no cached room, every field keeps its default: null name and password, type 0, max
        // 0 and empty JSON.
        if(room != null) {
            roomName = room.getRoomName();
            roomType = room.getRoomType();
            maxNum = room.getMaxNum();
            password = room.getPassword();
            try {
                // Game data that fails to parse leaves the empty JSONObject from the field
                // initializer in place.
                gameData = new JSONObject(room.getGameData());
            } catch (Exception e) {
            }

            // 当前用户的成员数据
            try {
                LobbyUser lobbyUser = new LobbyUser();
                // Picks the local user's entry by uid; a missing or unparsable entry leaves
                // memberData as an empty object.
                memberData = new JSONObject(room.getMemberData().get(lobbyUser.getUid()));
            } catch (Exception e) {
            }
        }
    }

    public String toString() {
        return "UpdateRoomSetting{" + roomId + ": " + roomName + ", type: " + roomType + ", max: " + maxNum + ", pwd: " + password + ", gameData: " + gameData + ", memberData: " + getMemberData() + "}";
    }

    public int getRoomId() { return roomId; }
    public UpdateRoomSetting setRoomName(String roomName) { this.roomName = roomName; return this; }
    public String getRoomName() { return JsonBuilder.encode(roomName); }
    /**
     * The type setters overwrite each other and the type taken from the cache, so the last call
     * wins.
     */
    public UpdateRoomSetting setRoomTypeInvitedOnly() { this.roomType = LobbyData.TYPE_INVITED_ONLY; return this; }
    public UpdateRoomSetting setRoomTypeFriendOnly() { this.roomType = LobbyData.TYPE_FRIEND_ONLY; return this; }
    public UpdateRoomSetting setRoomTypePublic() { this.roomType = LobbyData.TYPE_PUBLIC; return this; }
    public int getRoomType() { return roomType; }
    public UpdateRoomSetting setMaxNum(int maxNum) { this.maxNum = maxNum; return this; }
    public int getMaxNum() { return maxNum; }
    public UpdateRoomSetting setPassword(String password) { this.password = password; return this; }
    public String getPassword() { return JsonBuilder.encode(password); }
    /**
     * Put errors are swallowed and the pair is dropped. A new key replaces any value taken from
     * the cached room.
     */
    public UpdateRoomSetting putGameData(String key, String value) {
        try {
            gameData.put(key, value);
        } catch (Exception e) {}
        return this;
    }
    public JSONObject getGameData() { return gameData; }
    public UpdateRoomSetting putMemberData(String key, String value) {
        try {
            memberData.put(key, value);
        } catch (Exception e) {}
        return this;
    }
    public JSONObject getMemberData() { return memberData; }
}
