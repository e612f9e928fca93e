/*
 * Lazily created singleton whose construction builds a LobbyStateCache and registers it for
 * LobbyDispatcher responses. The cache therefore receives responses only after getInstance has
 * run.
 */
package com.zallarix.zmgamesdk.lobby;

public class LobbyStateRegistry {

    private static LobbyStateRegistry instance = null;
    private LobbyStateCache cache = null;

    public static synchronized LobbyStateRegistry getInstance() {
        if (instance == null) {
            instance = new LobbyStateRegistry();
        }
        return instance;
    }

    private LobbyStateRegistry() {
        cache = new LobbyStateCache();
        LobbyDispatcher.getInstance().addResponseCallback(cache);
    }

}
