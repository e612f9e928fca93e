/*
 * Ann and Bob each create a room. The game then plays one script that tries Bob's room and waits.
 * Ann's 0x97C frame then reaches the game, and it must accept and enter her room.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class InviteTest extends GameTest {
    /** Invite-only rooms: the game can't enter one uninvited; invited to another, it accepts and enters. */
    @Test
    public void invitationLetsTheGameIn() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002"); OtherPlayer bob = otherPlayer("13800000003")) {
            int closed = bob.createRoom("closed", 1, 4, "", "y");
            int room = ann.createRoom("party", 1, 4, "", "x");
            // The order matters: the first join must fail before the invitation is awaited, and
            // the second join waits for a true result. The asserts below follow that sequence.
            zmLoginOwned("startJoinGame " + closed + ";await onJoinGameResult;await onInviteReceived;startJoinGame "
                    + room + ";await onJoinGameResult(true)");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(false)", 30000));
            // The frame carries Ann's room id and the game's uid; its fields are written in this
            // fixed order.
            ann.send(new NodeChannel.Frame(0x97C).i32(room).u8(1).u16(1).i32(gameUid()).str("{}"));
            host.play("tap acceptTv");
            assertTrue(host.await("ZmgameOnlineNative.onInviteReceived(" + room + ", " + ann.uid() + ")", 10000));
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 10000));
        }
    }
}
