package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class VoiceLeaveTest extends GameTest {
    /**
     * In a call in the other player's room, the game leaves the room: its call ends and it leaves
     * the voice group. Back in the room and the call, the other player (the host) leaves: the room
     * ends, and with it the game's call.
     */
    @Test
    public void leavesTheCallAndTheCallEndsWithTheRoom() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            int room = ann.createRoom("talk", 3, 4, "", "x");
            zmLoginOwned("startJoinGame " + room + ";await onJoinGameResult;wait 8000;startLeaveGame;await onLeaveGameResult;"
                    + "wait 3000;startJoinGame " + room);
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            String leaves = "voice: link of " + gameUid() + " closed";
            assertEquals(0, ann.enterVoiceGroup(room));
            assertTrue(host.play("tap rl_mic").played());
            assertTrue(host.await("[voice engine] in the call", 15000));

            assertTrue(host.await("ZmgameOnlineNative.onLeaveGameResult()", 15000));
            assertTrue(host.await("[voice engine] call ended", 5000));
            assertTrue(host.await(leaves, 5000));
            assertEquals(Set.of(ann.uid()), server.server.voice.groupOf(room).members.keySet());
            assertNull(Host.findShown("rl_mic"));

            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 2, 15000));
            assertTrue(host.play("tap rl_mic").played());
            assertTrue(host.await("[voice engine] in the call", 2, 15000));
            ann.send(new NodeChannel.Frame(0x97F).i32(room).u8(0).i32(0));
            assertTrue(host.await("ZmgameOnlineNative.onGameClosedResult()", 10000));
            assertTrue(host.await("[voice engine] call ended", 2, 5000));
            assertTrue(host.await(leaves, 2, 5000));
        }
    }
}
