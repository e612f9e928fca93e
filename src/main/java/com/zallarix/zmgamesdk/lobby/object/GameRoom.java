/*
 * Holds one room's state: identity, owner, type, capacity, game data and a table mapping member
 * uid to member JSON. copy() builds a detached duplicate, so a snapshot can be handed out while
 * the original keeps changing. The member count and the member table are stored separately, and
 * nothing here keeps them in step.
 */
package com.zallarix.zmgamesdk.lobby.object;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;

import java.util.Hashtable;

/**
 * 房间信息
 */
public class GameRoom {
    /**
     * These have the same values as LobbyData.TYPE_*, so either set of constants can be stored in
     * roomType.
     */
    public static final int ROOM_TYPE_INVITED_ONLY = 1; // 仅被邀请
    public static final int ROOM_TYPE_FRIEND_ONLY  = 2; // 仅好友
    public static final int ROOM_TYPE_PUBLIC       = 3; // 公开

    private int roomId = 0; // 房间号

    private String roomName = ""; // 房间名
    private int createUid = 0; // 房主
    private int createTime = 0; // 创建时间
    private int roomType = ROOM_TYPE_PUBLIC; // 房间类型
    private int maxNum = 0; // 最大人数
    /**
     * Set directly from outside and independent of memberData.size(); toString prints both.
     */
    private int memberNum = 0; // 当前人数

    private String gameData = ""; // 游戏数据，JSON
    private String password = ""; // 房间密码
    /**
     * This is a Hashtable, so neither uid nor JSON may be null, and access to it is synchronized.
     */
    private Hashtable<Integer, String> memberData = new Hashtable<Integer, String>(); // 房间成员[uid=JSON]

    public GameRoom(int roomId) {
        this.roomId = roomId;
    }

    public String toString() {
        return "room{" + roomId + ", " + roomName + ": uid: " + createUid + ", type: " + roomType + ", (" + memberNum + "/" + maxNum + "), gameData: " + gameData + ", memberSize: " + memberData.size() + "}";
    }

    public GameRoom copy() {
        // The copy gets its own member table filled from this one; the values are immutable
        // strings, so later member edits on either room do not reach the other.
        GameRoom room = new GameRoom(this.getRoomId());
        room.setRoomName(this.getRoomName());
        room.setCreateUid(this.getCreateUid());
        room.setCreateTime(this.getCreateTime());
        room.setRoomType(this.getRoomType());
        room.setMaxNum(this.getMaxNum());
        room.setMemberNum(this.getMemberNum());
        room.setGameData(this.getGameData());
        room.setMemberData(this.getMemberData());
        room.setPassword(this.getPassword());

        return room;
    }

    public int getRoomId() { return roomId; }

    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }

    public int getCreateUid() { return createUid; }
    public void setCreateUid(int createUid) { this.createUid = createUid; }

    public int getCreateTime() { return createTime; }
    public void setCreateTime(int createTime) { this.createTime = createTime; }

    public int getRoomType() { return roomType; }
    public void setRoomType(int roomType) { this.roomType = roomType; }

    public int getMaxNum() { return maxNum; }
    public void setMaxNum(int maxNum) { this.maxNum = maxNum; }

    public int getMemberNum() { return memberNum; }
    public void setMemberNum(int memberNum) { this.memberNum = memberNum; }

    public String getGameData() { return gameData; }
    public void setGameData(String gameData) { this.gameData = gameData; }

    /**
     * Clears and refills the existing table instead of keeping the caller's, so references already
     * taken from getMemberData stay attached to this room.
     */
    public void setMemberData(Hashtable<Integer, String> memberData) {
        this.memberData.clear();
        this.memberData.putAll(memberData);
    }
    /**
     * Returns the live table, not a copy; changes made by callers affect this room.
     */
    public Hashtable<Integer, String> getMemberData() { return memberData; }
    public void addLobbyMember(int uid, String json) {
        // The JSON passes through JsonBuilder.encode before it is stored, and an existing entry
        // for the uid is replaced.
        memberData.put(uid, JsonBuilder.encode(json));
    }
    public void removeLobbyMember(int uid) { this.memberData.remove(uid); }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
