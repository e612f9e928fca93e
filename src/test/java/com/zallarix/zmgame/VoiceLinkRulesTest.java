package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import org.junit.Test;
import zmserver.OtherPlayer;

public class VoiceLinkRulesTest extends GameTest {
    static final String HEARTBEAT_UNANSWERED = "voice: 0x102 left unanswered";

    /**
     * In the other player's room, the voice node leaves the key (0x100) unanswered: the client
     * waits, and when the heartbeats it queued meanwhile (held until the login) make three
     * unanswered, it marks the link down, which ends the wait some 30 s in; it logs in again, and
     * the call starts. In the call the node leaves heartbeats unanswered: after three the client
     * marks its voice link down and sends no more.
     */
    @Test
    public void keyTimesOutAndHeartbeatsMarkTheLinkDown() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            int room = ann.createRoom("talk", 3, 4, "", "x");
            zmLoginOwned("startJoinGame " + room);
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            server.server.voice.silence(0x100, true);
            assertTrue(host.play("tap rl_mic").played());
            assertTrue(host.await("voice: 0x100 left unanswered", 15000));
            long asked = Instant.now().toEpochMilli();
            server.server.voice.silence(0x100, false);
            assertTrue(host.await("[voice engine] in the call", 80000));
            assertTrue(Instant.now().toEpochMilli() - asked > 20000);

            server.server.voice.silence(0x102, true);
            assertTrue(host.await(HEARTBEAT_UNANSWERED, 3, 40000));
            host.runFor(15000);
            assertEquals(3, host.count(HEARTBEAT_UNANSWERED));
        }
    }
}
