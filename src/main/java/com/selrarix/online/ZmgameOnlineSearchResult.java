/*
 * One lobby entry in a search result, built by getSearchResults from the SDK's lobby list.
 */
package com.selrarix.online;

public class ZmgameOnlineSearchResult {
    public String lobbyName;
    public int lobbyId;
    public String gameData;
    public int creatorPlayerId;
    public int playerCount;
    public int slotCount;
    public boolean isHostFriend;
    public String hostName;

}
