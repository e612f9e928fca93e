/*
 * Creates two rooms through other players, then runs three searches from the game and checks the
 * printed callback lists.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import zmserver.OtherPlayer;

public class SearchRoomsTest extends GameTest {
    /** Two players' rooms, one with a password: the game's searches get them by name and by the no-password filter. */
    @Test
    public void searchFindsTheServersRoomsFiltered() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002"); OtherPlayer bob = otherPlayer("13800000003")) {
            int open = ann.createRoom("room alpha", 3, 4, "", "level1");
            int locked = bob.createRoom("room beta", 3, 4, "secret", "level2");
            // The searches run in order, each waiting for the previous result. The second passes
            // true as its last flag, which leaves only the room without a password, and "gamma"
            // matches neither name.
            zmLoginOwned("startSearch room false false;await onSearchResult;startSearch room false true;await onSearchResult;"
                    + "startSearch gamma false false");
            // The empty result comes from the last search, so the first two have printed by the
            // time it appears.
            assertTrue(host.await("ZmgameOnlineNative.onSearchResult(0 games)", 30000));
            assertNotNull(host.printed("ZmgameOnlineNative.onSearchResult(2 games: " + open + " \"room alpha\", " + locked + " \"room beta\")"));
            assertNotNull(host.printed("ZmgameOnlineNative.onSearchResult(1 games: " + open + " \"room alpha\")"));
        }
    }
}
