/*
 * Builder for entering a room. It holds the target room id, an optional password read through
 * JsonBuilder.encode, and the joining member's game data as JSON string pairs.
 */
package com.zallarix.zmgamesdk.lobby.object;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;

import org.json.JSONObject;

/**
 * 进入房间通讯对象
 */
public class EnterRoomSetting {
    /**
     * Stays 0 until setRoomId is called.
     */
    private int roomId = 0; // 房间号
    private String password = null; // 房间密码
    private JSONObject memberGameData = new JSONObject(); // 成员游戏数据

    public EnterRoomSetting setRoomId(int roomId) { this.roomId = roomId; return this; }
    public int getRoomId() { return roomId; }
    public EnterRoomSetting setPassword(String password) { this.password = password; return this; }
    public String getPassword() { return JsonBuilder.encode(password); }
    public EnterRoomSetting putMemberGameData(String key, String value) {
        // Errors from put are swallowed; the pair is dropped and the chain continues.
        try {
            memberGameData.put(key, value);
        } catch (Exception e) {}
        return this;
    }
    public JSONObject getMemberGameData() { return memberGameData; }
}
