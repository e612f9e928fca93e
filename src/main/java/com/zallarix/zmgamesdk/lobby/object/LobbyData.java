/*
 * Read-only view of one room, addressed by its id. It stores nothing else: every getter looks the
 * room up in RoomCache again, so each call sees the current cache entry. JSON fields are parsed on
 * each call to pull out single keys.
 */
package com.zallarix.zmgamesdk.lobby.object;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.lobby.RoomCache;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一个房间
 */
public class LobbyData {
    /**
     * These have the same values as GameRoom.ROOM_TYPE_*, and the setting builders use them for
     * the room type.
     */
    public static final int TYPE_INVITED_ONLY = 1; // 仅被邀请可加入
    public static final int TYPE_FRIEND_ONLY  = 2; // 仅好友可加入
    public static final int TYPE_PUBLIC       = 3; // 公开所有人可加入

    private int roomId = 0; // 房间ID

    public LobbyData(int roomId) {
        this.roomId = roomId;
    }
    public int getRoomId() { return roomId; }

    private GameRoom getRoom() { return RoomCache.getOrCreateRoom(roomId); }
    public String getRoomName() { return JsonBuilder.encode(getRoom().getRoomName()); }

    // 房主
    public int getCreatorUid() { return getRoom().getCreateUid(); }

    // 房间类型
    public int getRoomType() { return getRoom().getRoomType(); }

    // 人数
    public int getMaxNum() { return getRoom().getMaxNum(); }
    public int getMemberNum() { return getRoom().getMemberNum(); }

    // 游戏数据
    public String getGameData(String key) {
        String value = null;
        try {
            JSONObject jsonObj = new JSONObject(getRoom().getGameData());
            // getString throws when the key is absent or the data is not valid JSON, and both
            // cases return null. Example: with data {"mode":"x"}, key "level" gives null.
            value = jsonObj.getString(key);
        } catch (Exception e) {}
        return value;
    }

    // 成员数据
    public List<Integer> getMemberList() {
        Hashtable<Integer, String> memberData = getRoom().getMemberData();
        List<Integer> list = new ArrayList<>();
        // The order follows Hashtable iteration, which is not sorted by uid.
        for(Map.Entry<Integer, String> entry : memberData.entrySet()) {
            list.add(entry.getKey());
        }
        return list;
    }
    public String getMemberData(int uid, String key) {
        String value = null;
        String json = getRoom().getMemberData().get(uid);
        // A uid with no entry, or with empty JSON, returns null without parsing.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                value = jsonObj.getString(key);
            } catch (Exception e) {}
        }
        return value;
    }

    public String toString() {
        return getRoom().toString();
    }
}
