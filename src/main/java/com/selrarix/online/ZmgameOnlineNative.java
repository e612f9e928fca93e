/*
 * Native entry points that ZmgameOnline calls from its SDK response handler to report lobby
 * results back to native code. Each one takes, as its first argument, the native instance handle
 * given to the ZmgameOnline constructor.
 */
package com.selrarix.online;

public class ZmgameOnlineNative {
    public static native void onSearchResult(long nativeInstance, ZmgameOnlineSearchResult[] results);
    public static native void onDataReceived(long nativeInstance, int fromPlayerId, byte[] data);
    public static native void onGameClosedResult(long nativeInstance);
    public static native void onInviteReceived(long nativeInstance, int GameId, int inviterPlayerId);
    public static native void onCreateGameResult(long nativeInstance, boolean success);
    public static native void onLeaveGameResult(long nativeInstance);
    public static native void onJoinGameResult(long nativeInstance, boolean success);
}
