/*
 * Makes Bob a friend, has the game create a room and invite him from the friend panel, then reads
 * the invitation on Bob's channel.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.OtherPlayer;

/** In a room the player created, an online friend's row offers the invitation, which reaches the friend. */
public class InviteFriendTest extends GameTest {
    @Test
    public void inviteAFriend() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        zmLoginOwned("startCreateGame party 0 x");
        assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 20000));
        host.play(FRIEND_PANEL + "tap tv_invite");
        assertTrue(host.played());
        // The 0x97C frame is read in order: the inviter's uid, a string that is skipped, the
        // server's room id for the game, and the room name.
        PacketReader invite = bob.receive(0x97C);
        assertEquals(gameUid(), invite.readInt());
        invite.readUtf8String();
        assertEquals(server.server.rooms.roomOf(gameUid()).id, invite.readInt());
        assertEquals("party", invite.readUtf8String());
        assertTrue(host.awaitShown("Invited", true, 5000));
    }
}
