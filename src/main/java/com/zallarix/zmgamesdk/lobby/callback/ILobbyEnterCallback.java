/*
 * Result of entering a room: its id on success, else an error number and text.
 */
package com.zallarix.zmgamesdk.lobby.callback;

public interface ILobbyEnterCallback {
    public void onSuccess(int roomId);
    public void onFail(int errorNo, String errorText);
}
