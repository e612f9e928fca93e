/*
 * Sets up Bob as an offline friend and Carl as an online one, shows the friend panel, has Carl
 * drop the player, then deletes Bob from his card.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

/** A friend deletes the player, who drops from the list; the player deletes an offline friend through the card. */
public class FriendDeleteTest extends GameTest {
    @Test
    public void deleteAndBeDeleted() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        bob.close();
        // Waits until the server sees Bob gone, so he lists as offline.
        server.awaitOffline(bob.uid());
        OtherPlayer carl = friend("13800000003", "Carl");
        zmLoginOwned();
        host.play(FRIEND_PANEL + "wait 500");
        assertTrue(host.played());
        assertNotNull(Host.findShown("Carl"));

        // Carl's frame 0x454 with a 0 byte and the player's uid drops the player.
        carl.send(new NodeChannel.Frame(0x454).u8(0).i32(gameUid()));
        assertTrue(host.awaitShown("Carl", false, 5000));

        // With Carl gone only Bob's row is left, so hl_head opens his card.
        host.play("tap hl_head;tap deleteTv;wait 300;tap deleteTv");
        assertTrue(host.played());
        assertTrue(host.awaitShown("Bob", false, 5000));
        assertFalse(server.server.friends.areFriends(gameUid(), bob.uid()));
    }
}
