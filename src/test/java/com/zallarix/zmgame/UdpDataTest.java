/*
 * Checks game data relayed over UDP between the game and a second player in the game's room. The
 * script creates the room and waits for incoming data. Only then does it send two payloads to that
 * player and one to an unknown uid. The test drives the other player's side directly.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import zmserver.OtherPlayer;

public class UdpDataTest extends GameTest {
    /** Game data over the UDP relay, two packets each way; to a player not in the room it is refused. */
    @Test
    public void dataGoesBothWays() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            zmLoginOwned("startCreateGame fun 0 level1;await onDataReceived;sendData " + ann.uid() + " hello;"
                    + "sendData " + ann.uid() + " world;sendData 99999 lost");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            assertEquals(0, ann.enterRoom(1001, ""));
            assertEquals(0, ann.udpLogin(7));
            assertTrue(host.await("UDP relay: auth of " + gameUid() + ": 0", 15000));
            // The game's UDP login ends on its main thread a moment after the relay's answer.
            host.runFor(2000);
            ann.udpSend(gameUid(), "hi".getBytes(StandardCharsets.UTF_8));
            ann.udpSend(gameUid(), "there".getBytes(StandardCharsets.UTF_8));
            assertTrue(host.await("sendData returned false", 10000));
            // The script's await of onDataReceived held its sends until the 2-byte packet arrived,
            // so that line is already printed.
            assertNotNull(host.printed("ZmgameOnlineNative.onDataReceived(" + ann.uid() + ", 2 bytes)"));
            assertTrue(host.await("ZmgameOnlineNative.onDataReceived(" + ann.uid() + ", 5 bytes)", 5000));
            for (String sent : new String[] {"hello", "world"}) {
                PacketReader data = ann.udpReceive(3);
                assertEquals(gameUid(), data.readInt());
                // After the sender's uid come 12 bytes this test does not check, then the
                // length-prefixed payload.
                data.skip(12);
                assertEquals(sent, new String(data.readBytesWithLength(), StandardCharsets.UTF_8));
            }
        }
    }
}
