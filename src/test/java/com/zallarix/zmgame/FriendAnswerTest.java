package com.zallarix.zmgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

/**
 * Requests that came while the player was away, and one that comes live, show in the recent
 * chats' requests row; the player accepts one and refuses the other.
 */
public class FriendAnswerTest extends GameTest {
    @Test
    public void acceptAndRefuse() throws Exception {
        server.zmAccount(PHONE, PASSWORD);
        OtherPlayer bob = server.player("13800000002", "Bob");
        OtherPlayer carl = server.player("13800000003", "Carl");
        bob.send(new NodeChannel.Frame(0x452).i32(1).i32(gameUid()).str("Hi, I am Bob"));
        bob.receive(0x452);
        zmLoginOwned();
        host.play(FRIEND_PANEL + "tap rl_chat;tap tv_name;tap tvAdd");
        assertTrue(host.await("is now your friend.", 15000));

        host.play("tap clearTv");
        assertTrue(host.played());
        assertTrue(host.awaitShown("tvReject", false, 5000));
        carl.send(new NodeChannel.Frame(0x452).i32(2).i32(gameUid()).str("Hi, I am Carl"));
        host.play("tap tvReject;wait 1000;tap rl_friend;wait 500");
        assertTrue(host.played());
        assertNotNull(Host.findShown("Bob"));
        assertTrue(server.server.friends.areFriends(gameUid(), bob.uid()));
        assertFalse(server.server.friends.areFriends(gameUid(), carl.uid()));
    }
}
