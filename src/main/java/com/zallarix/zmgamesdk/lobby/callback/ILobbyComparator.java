/*
 * Custom ordering of two rooms, which LobbySort can hold for user-defined sorting.
 */
package com.zallarix.zmgamesdk.lobby.callback;

import com.zallarix.zmgamesdk.lobby.object.LobbyData;

public interface ILobbyComparator {
    public int compare(LobbyData lobby1, LobbyData lobby2);
}
