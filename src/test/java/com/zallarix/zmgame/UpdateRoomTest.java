/*
 * Checks that a member hears the host's changes to a room's game data and visibility. The script
 * updates both, then reads the host's own info. The other player enters room 1001 and reads two
 * 0x979 packets, in the order sent.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.json.JSONObject;
import org.junit.Test;
import zmserver.OtherPlayer;

public class UpdateRoomTest extends GameTest {
    /** The host changes the game data, then the visibility: the member hears both, and the host's info follows. */
    @Test
    public void hostUpdatesTheRoom() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            zmLoginOwned("startCreateGame fun 0 level1;await onJoinGameResult;wait 3000;updateGameData level2;"
                    + "updateVisibility 1;wait 1000;getGameInfo");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            assertEquals(0, ann.enterRoom(1001, ""));
            assertTrue(host.await("getGameInfo returned", 10000));
            assertTrue(host.printed("getGameInfo returned").endsWith("data \"level2\""));
            // The first carries the room id, a byte of 2, then JSON whose data field is the new
            // game data.
            PacketReader data = ann.receive(0x979);
            assertEquals(1001, data.readInt());
            assertEquals(2, data.readByte());
            assertEquals("level2", new JSONObject(data.readUtf8String()).getString("data"));
            // The second carries the room id, a byte of 1, the room name, then a byte of 2.
            PacketReader base = ann.receive(0x979);
            assertEquals(1001, base.readInt());
            assertEquals(1, base.readByte());
            assertEquals("fun", base.readUtf8String());
            assertEquals(2, base.readByte());
        }
    }
}
