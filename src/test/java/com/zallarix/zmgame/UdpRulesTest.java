package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.i.state.UdpService;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import zmserver.OtherPlayer;

public class UdpRulesTest extends GameTest {
    /**
     * The game is a guest. Its UDP client id is another player's, so its first auth answers 3 and
     * it logs in again with another id; then it takes game data from the host only, and only with
     * a right CRC.
     */
    @Test
    public void authRetryStarAndCrc() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002"); OtherPlayer bob = otherPlayer("13800000003")) {
            int room = ann.createRoom("fun", 3, 4, "", "x");
            assertEquals(0, bob.enterRoom(room, ""));
            zmLoginOwned("wait 2000;startJoinGame " + room);
            assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 30000));
            assertEquals(0, ann.udpLogin(UdpService.getInstance().getSession().getSessionId(false)));
            assertEquals(0, bob.udpLogin(8));
            assertTrue(host.await("UDP relay: auth of " + gameUid() + ": 3", 20000));
            assertTrue(host.await("UDP relay: auth of " + gameUid() + ": 0", 20000));
            bob.udpSend(gameUid(), "from bob".getBytes(StandardCharsets.UTF_8));
            ann.udpSend(gameUid(), "bad".getBytes(StandardCharsets.UTF_8), 1);
            ann.udpSend(gameUid(), "from ann".getBytes(StandardCharsets.UTF_8));
            assertTrue(host.await("ZmgameOnlineNative.onDataReceived(" + ann.uid() + ", 8 bytes)", 10000));
            assertNull(host.printed("ZmgameOnlineNative.onDataReceived(" + bob.uid()));
            assertNull(host.printed("ZmgameOnlineNative.onDataReceived(" + ann.uid() + ", 3 bytes)"));
        }
    }
}
