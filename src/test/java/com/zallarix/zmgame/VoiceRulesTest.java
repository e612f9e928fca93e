package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import org.junit.Test;
import zmserver.OtherPlayer;

public class VoiceRulesTest extends GameTest {
    /**
     * In the other player's room: the voice node has no free channel, so the group is refused and
     * no call starts; then the game's login ticket has expired, so each voice login is refused,
     * and after three more tries the player is told; then the host is lost, and outside an online
     * room a tap on the mic starts nothing (1002).
     */
    @Test
    public void refusedGroupRefusedLoginAndNoRoom() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            int room = ann.createRoom("talk", 3, 4, "", "x");
            zmLoginOwned("startJoinGame " + room);
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            server.server.voice.maxGroups = 0;
            assertTrue(host.play("tap rl_mic").played());
            assertTrue(host.await("voice: group of room " + room + " refused", 15000));
            host.runFor(6000);
            assertNull(host.printed("[voice engine] in the call"));
            assertNull(Host.findShown("zm_sdk_mic_loading"));
            assertFalse(((CheckBox) Host.findShown("tbtn_mic")).isChecked());

            server.server.voice.maxGroups = 1;
            server.expireTickets();
            String refused = "voice: login of 13800000001 refused";
            assertTrue(host.play("tap rl_mic").played());
            assertTrue(host.await("toast: Voice connection error.", 20000));
            assertEquals(4, host.count(refused));
            assertNull(host.printed("[voice engine] in the call"));

            ann.close();
            host.runFor(6000);
            assertTrue(host.play("tap rl_mic").played());
            host.runFor(3000);
            assertEquals(4, host.count(refused));
            assertNull(Host.findShown("zm_sdk_mic_loading"));
        }
    }
}
