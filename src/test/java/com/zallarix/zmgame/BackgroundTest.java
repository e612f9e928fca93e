/*
 * Plays the game as a room's host while another player watches the frames its trip to the
 * background and back sends. It then plays the game as a guest that shows, then hides, the pause
 * notice when its own host sends the same frame.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class BackgroundTest extends GameTest {
    /**
     * Text looked up among shown views to tell whether the pause notice is up.
     */
    static final String PAUSED = "The host has switched the game to the background, please wait.";

    /** The game hosts and goes to the background and back: its guest hears both. As a guest, it shows its host's pause. */
    @Test
    public void hostPauses() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002"); OtherPlayer bob = otherPlayer("13800000003")) {
            int bobs = bob.createRoom("bobs", 3, 4, "", "x");
            zmLoginOwned("startCreateGame fun 0 level1;await onJoinGameResult;wait 6000;startLeaveGame;"
                    + "await onLeaveGameResult;startJoinGame " + bobs);
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            // The test relies on the server numbering rooms in sequence, so the game's room is the
            // one after bob's; for example, bobs 5 gives room 6.
            int room = bobs + 1;
            assertEquals(0, ann.enterRoom(room, ""));
            assertTrue(host.play("wait 1000;home;wait 1000;return").played());
            // Two 0x98C frames must reach ann in order, option 1 then option 2, each carrying the
            // room id and the game's uid.
            for (int opt : new int[] {1, 2}) {
                PacketReader pause = ann.receive(0x98C);
                assertArrayEquals(new int[] {room, gameUid(), opt}, new int[] {pause.readInt(), pause.readInt(), pause.readByte()});
            }
            assertTrue(host.await("action: startJoinGame", 15000));
            host.runFor(3000);
            // Takes one 0x97E frame off bob's queue before he sends.
            bob.receive(0x97E);
            // Option 1 to bob's room must bring up the notice within 1.5 s; option 2 must clear it
            // within 1 s.
            bob.send(new NodeChannel.Frame(0x98C).i32(bobs).u8(1));
            host.runFor(1500);
            assertNotNull(Host.findShown(PAUSED));
            bob.send(new NodeChannel.Frame(0x98C).i32(bobs).u8(2));
            host.runFor(1000);
            assertNull(Host.findShown(PAUSED));
        }
    }
}
