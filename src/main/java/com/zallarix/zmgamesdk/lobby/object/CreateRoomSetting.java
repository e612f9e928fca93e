/*
 * Builder for the parameters of a new room, with chained setters that return this. The name and
 * password pass through JsonBuilder.encode when read. Game data and member game data collect as
 * string pairs in two JSON objects.
 */
package com.zallarix.zmgamesdk.lobby.object;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;

import org.json.JSONObject;

/**
 * 创建房间通讯对象
 */
public class CreateRoomSetting {
    private String roomName = null; // 房间名
    /**
     * Stays 0, which is none of the LobbyData type constants, until one of the three type setters
     * is called.
     */
    private int roomType = 0; // 房间类型
    /**
     * Defaults to 4 unless setMaxNum changes it; no range is checked here.
     */
    private int maxNum = 4; // 最大人数
    private String password = null; // 密码
    private JSONObject gameData = new JSONObject(); // 游戏数据
    private JSONObject memberGameData = new JSONObject(); // 成员游戏数据

    public CreateRoomSetting setRoomName(String roomName) { this.roomName = roomName; return this; }
    public String getRoomName() { return JsonBuilder.encode(roomName); }
    /**
     * The type setters overwrite one another, so the last call wins.
     */
    public CreateRoomSetting setRoomTypeInvitedOnly() { this.roomType = LobbyData.TYPE_INVITED_ONLY; return this; }
    public CreateRoomSetting setRoomTypeFriendOnly() { this.roomType = LobbyData.TYPE_FRIEND_ONLY; return this; }
    public CreateRoomSetting setRoomTypePublic() { this.roomType = LobbyData.TYPE_PUBLIC; return this; }
    public int getRoomType() { return roomType; }
    public CreateRoomSetting setMaxNum(int maxNum) { this.maxNum = maxNum; return this; }
    public int getMaxNum() { return maxNum; }
    public CreateRoomSetting setPassword(String password) { this.password = password; return this; }
    public String getPassword() { return JsonBuilder.encode(password); }
    public CreateRoomSetting putGameData(String key, String value) {
        // A failing put is swallowed silently; the pair is simply missing and the chain continues.
        try {
            gameData.put(key, value);
        } catch (Exception e) {}
        return this;
    }
    public JSONObject getGameData() { return gameData; }
    public CreateRoomSetting putMemberGameData(String key, String value) {
        try {
            memberGameData.put(key, value);
        } catch (Exception e) {}
        return this;
    }
    public JSONObject getMemberGameData() { return memberGameData; }
}
