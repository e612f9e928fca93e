package com.zallarix.zmgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.OtherPlayer;

public class BackgroundTest extends GameTest {
    /** The host's game goes to the background and comes back: its guest hears both. */
    @Test
    public void guestHearsTheHostPause() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            zmLoginOwned("startCreateGame fun 0 level1");
            assertTrue(host.await("onJoinGameResult(true)", 30000));
            assertEquals(0, ann.enterRoom(1001, ""));
            assertTrue(host.play("wait 1000;home;wait 1000;return").played());
            for (int opt : new int[] {1, 2}) {
                PacketReader pause = ann.receive(0x98C);
                assertArrayEquals(new int[] {1001, gameUid(), opt}, new int[] {pause.readInt(), pause.readInt(), pause.readByte()});
            }
        }
    }
}
