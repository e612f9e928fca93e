package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import org.junit.Test;
import zmserver.OtherPlayer;

public class VoiceWindowTest extends GameTest {
    /**
     * The voice window shows in the game's room, with the other player in it too; the player drags
     * it by its mic (which starts no call), and it closes when the game leaves the room.
     */
    @Test
    public void showsMovesAndCloses() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            zmLoginOwned("startCreateGame talk 0 x;await onJoinGameResult;wait 8000;startLeaveGame");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            assertEquals(0, ann.enterRoom(server.server.rooms.roomOf(gameUid()).id, ""));
            host.runFor(500);
            assertNotNull(Host.findShown("rl_mic"));
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) Host.findShown("rl_mic").getRootView().getLayoutParams();
            int x = window.x;
            int y = window.y;
            assertTrue(host.play("drag rl_mic 100 60").played());
            assertEquals(x + 100, window.x);
            assertEquals(y + 60, window.y);
            assertNull(host.printed("voice:"));

            assertTrue(host.await("ZmgameOnlineNative.onLeaveGameResult()", 15000));
            host.runFor(500);
            assertNull(Host.findShown("rl_mic"));
        }
    }
}
