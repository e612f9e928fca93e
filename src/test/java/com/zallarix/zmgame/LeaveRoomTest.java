/*
 * Covers both ways out of a room: the game leaving on its own, as seen by that room's creator, and
 * the creator of a second room closing it with the game inside.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class LeaveRoomTest extends GameTest {
    /** The game leaves one room (its host hears it); in a second room the host leaves and the room closes. */
    @Test
    public void leavesAndIsLeft() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002"); OtherPlayer bob = otherPlayer("13800000003")) {
            int first = ann.createRoom("first", 3, 4, "", "x");
            int second = bob.createRoom("second", 3, 4, "", "y");
            // The second join starts only after the leave is awaited, so the game is in one room
            // at a time.
            zmLoginOwned("startJoinGame " + first + ";await onJoinGameResult(true);wait 1000;startLeaveGame;"
                    + "await onLeaveGameResult;startJoinGame " + second + ";await onJoinGameResult(true)");
            assertTrue(host.await("ZmgameOnlineNative.onLeaveGameResult()", 30000));
            PacketReader left = ann.receive(0x980);
            // The leave packet holds the room id, the leaving uid and an int expected to be 0.
            assertArrayEquals(new int[] {first, gameUid(), 0}, new int[] {left.readInt(), left.readInt(), left.readInt()});
            assertTrue(host.await("action: startJoinGame " + second, 10000));
            host.runFor(2000);
            // Consuming the game's join notice first makes the close go out only once the game is
            // a member.
            bob.receive(0x97E);
            // With byte 0 and uid 0, the game reports the room as closed, not as its own leave.
            bob.send(new NodeChannel.Frame(0x97F).i32(second).u8(0).i32(0));
            assertTrue(host.await("ZmgameOnlineNative.onGameClosedResult()", 10000));
        }
    }
}
