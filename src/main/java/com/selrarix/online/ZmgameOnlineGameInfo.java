/*
 * Snapshot of the current lobby filled by getGameInfo; playerIds and playerNames are parallel
 * arrays.
 */
package com.selrarix.online;

public class ZmgameOnlineGameInfo {
    public int lobbyId;
    public String gameData;
    public int creatorPlayerId;
    public int playerCount;
    public int slotCount;
    public int[] playerIds;
    public String[] playerNames;
}
