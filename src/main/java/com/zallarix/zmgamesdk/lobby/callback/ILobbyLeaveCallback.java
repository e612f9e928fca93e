/*
 * Reports leave outcomes, split into voluntary exit and kick, each with a success flag.
 */
package com.zallarix.zmgamesdk.lobby.callback;

public interface ILobbyLeaveCallback {
    // 退出房间回调
    public void onExit(int roomId, boolean exitOk, String errorText);

    // 被踢回调
    public void onKicked(int kickedUid, int roomId, boolean kickOk, String errorText);
}
