/*
 * Listener for the local user's room lifecycle: enter, exit, network loss and reconnect.
 */
package com.zallarix.zmgamesdk.lobby.callback;

public interface ILobbyCallback {
    // 进入房间
    void onLobbyEnter(int roomId);

    // 退出房间
    void onLobbyExit();

    // 网络异常掉线
    void onLobbyLost();

    // 重新连上房间
    void onLobbyReconnect();

    void onOfflineLobbyEnter(int roomId);
}
