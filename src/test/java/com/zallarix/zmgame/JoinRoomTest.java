/*
 * Checks that a refused room join does not stop a later one, judged by the game's printed output
 * and by the packet the open room's creator receives.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.json.JSONArray;
import org.junit.Test;
import zmserver.OtherPlayer;

public class JoinRoomTest extends GameTest {
    /** The game enters a full room (refused), then another: both sides see both members. */
    @Test
    public void joinsARoom() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002"); OtherPlayer bob = otherPlayer("13800000003")) {
            int full = ann.createRoom("full", 3, 1, "", "x");
            // The 4 here is the capacity shown in the "2/4 players" the info reports once the game
            // has joined.
            int open = bob.createRoom("open", 3, 4, "", "level1");
            // Each join is awaited before the script moves on, and the 2 s wait lets the member
            // list settle before getGameInfo prints it.
            zmLoginOwned("startJoinGame " + full + ";await onJoinGameResult;startJoinGame " + open
                    + ";await onJoinGameResult;wait 2000;getGameInfo");
            assertTrue(host.await("getGameInfo returned", 40000));
            assertNotNull(host.printed("ZmgameOnlineNative.onJoinGameResult(false)"));
            assertNotNull(host.printed("ZmgameOnlineNative.onJoinGameResult(true)"));
            assertTrue(host.printed("getGameInfo returned").contains("game " + open + " of " + bob.uid()
                    + ", 2/4 players:"));
            assertTrue(host.printed("getGameInfo returned").contains(bob.uid() + " \"13800000003\""));
            assertTrue(host.printed("getGameInfo returned").endsWith("data \"level1\""));
            // The creator's packet holds the room id, then a JSON array whose first element is the
            // joining game's uid.
            PacketReader joined = bob.receive(0x97E);
            assertEquals(open, joined.readInt());
            assertEquals(gameUid(), new JSONArray(joined.readUtf8String()).getInt(0));
        }
    }
}
