/*
 * Collects room search filters into one JSON object under fixed keys. The chained setters return
 * this, and toData hands out that same object.
 */
package com.zallarix.zmgamesdk.lobby.object;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.json.JSONObject;

public class SearchRoomSetting {
    public static final int ROOM_TYPE_ONLINE = 0; // 线上房间
    public static final int ROOM_TYPE_LAN    = 1; // 局域网房间

    private JSONObject data = new JSONObject();

    /**
     * A failing put is logged as a warning and the chain continues. Calling a setter again
     * replaces its earlier value for that key.
     */
    private SearchRoomSetting storeData(String key, Object obj) {
        try {
            data.put(key, obj);
        } catch (Exception e) {
            Logger.warn("SearchRoomSetting, storeData, error: " + e.getMessage());
        }
        return this;
    }

    public SearchRoomSetting setRoomTypePublic() { return storeRoomType(GameRoom.ROOM_TYPE_PUBLIC); }
    public SearchRoomSetting setRoomTypeFriendOnly() { return storeRoomType(GameRoom.ROOM_TYPE_FRIEND_ONLY); }
    public SearchRoomSetting setRoomTypeInvitedOnly() { return storeRoomType(GameRoom.ROOM_TYPE_INVITED_ONLY); }
    /**
     * All three type setters write "room_type", so only the last one called is kept.
     */
    private SearchRoomSetting storeRoomType(int roomType) {
        return storeData("room_type", roomType);
    }
    public SearchRoomSetting setNoFull(boolean fullOrNo) {
        // Booleans are stored as 1 or 0; for example, setNoFull(true) stores no_full=1.
        return storeData("no_full", (fullOrNo ? 1 : 0));
    }
    public SearchRoomSetting setMaxNum(int maxNum) {
        return storeData("max_num", maxNum);
    }
    public SearchRoomSetting setNeedPassword(boolean pwdOrNo) {
        return storeData("pwd", (pwdOrNo ? 1 : 0));
    }
    public SearchRoomSetting setRoomName(String roomName) {
        // A null name removes room_name from the object, as JSONObject.put does for null values.
        return storeData("room_name", roomName);
    }
    public SearchRoomSetting setOnlyFriend(boolean friendOrNo) {
        return storeData("only_friend", (friendOrNo ? 1 : 0));
    }

    public JSONObject toData() {
        // The live object is returned, not a copy.
        return data;
    }
}
