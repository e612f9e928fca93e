package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import org.junit.Test;
import zmserver.OtherPlayer;

public class VoiceCallTest extends GameTest {
    /** In the other player's room, the game's player taps the voice window's mic: the call starts, both players in the room's voice group. */
    @Test
    public void startsTheCallFromTheVoiceWindow() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            int room = ann.createRoom("talk", 3, 4, "", "x");
            zmLoginOwned("startJoinGame " + room);
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            assertEquals(0, ann.enterVoiceGroup(room));
            assertTrue(host.play("tap rl_mic").played());
            assertTrue(host.await("[voice engine] in the call on channel", 15000));
            assertEquals(Set.of(ann.uid(), gameUid()), server.server.voice.groupOf(room).members.keySet());
        }
    }
}
