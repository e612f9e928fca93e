/*
 * Drops the creating game's link while a member is in its room, then checks that the member hears
 * of the loss and the return and that the game reconnects.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.OtherPlayer;

public class ReconnectTest extends GameTest {
    /** The host's link drops: its guest hears it lost, the game logs in again and is back in its room. */
    @Test
    public void hostComesBackAfterALinkLoss() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            zmLoginOwned("startCreateGame fun 0 level1");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            // Room 1001 is the id the game's new room is expected to have.
            assertEquals(0, ann.enterRoom(1001, ""));
            // The pause lets the member's entry settle before the link goes down.
            host.runFor(1000);
            server.dropLink(gameUid());
            PacketReader lost = ann.receive(0x98A);
            // Both packets start with the room id and the game's uid; the loss packet ends with a
            // byte 1, the return packet with 1 and then 0.
            assertArrayEquals(new int[] {1001, gameUid(), 1}, new int[] {lost.readInt(), lost.readInt(), lost.readByte()});
            assertTrue(host.await("toast: Reconnected to the room.", 30000));
            PacketReader back = ann.receive(0x98B);
            assertArrayEquals(new int[] {1001, gameUid(), 1, 0},
                    new int[] {back.readInt(), back.readInt(), back.readByte(), back.readByte()});
        }
    }
}
