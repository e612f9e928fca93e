/*
 * Result of creating a room: the new room id, or an error number and text.
 */
package com.zallarix.zmgamesdk.lobby.callback;

public interface ILobbyCreateCallback {
    public void onSuccess(int roomId);
    public void onFail(int errorNo, String errorText);
}
