/*
 * Receives a list of GameRoom objects through onMatch.
 */
package com.zallarix.zmgamesdk.lobby.callback;

import com.zallarix.zmgamesdk.lobby.object.GameRoom;

import java.util.List;

public interface ILobbyListCallback {
    public void onMatch(List<GameRoom> lobbyList);
}
