/*
 * Static, synchronized map from room id to GameRoom. getOrCreateRoom adds a room on first use,
 * getRoom returns null for unknown ids, and clearRooms empties the map, as LobbyDispatcher does on
 * an account switch.
 */
package com.zallarix.zmgamesdk.lobby;

import com.zallarix.zmgamesdk.lobby.object.GameRoom;

import java.util.Hashtable;

/**
 * @module 联盟缓存管理
 */
public class RoomCache {

    private static Hashtable<Integer, GameRoom> rooms = new Hashtable<Integer, GameRoom>();

    public static synchronized GameRoom getOrCreateRoom(int roomId) {
        GameRoom room = rooms.get(roomId);
        if (room == null) {
            room = new GameRoom(roomId);
            rooms.put(roomId, room);
        }
        return room;
    }

    public static synchronized GameRoom getRoom(int roomId) {
        return rooms.get(roomId);
    }

    public static synchronized void clearRooms() {
        rooms.clear();
    }

}
