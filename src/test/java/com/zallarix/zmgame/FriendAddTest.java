/*
 * Searches once for an id no account has, then for Carl's uid, sends him a request with a message
 * and reads the frame he receives.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.OtherPlayer;

/** The player looks a user up by id and asks them to be friends; the other player hears the request. */
public class FriendAddTest extends GameTest {
    @Test
    public void findAndAsk() throws Exception {
        OtherPlayer carl = server.player("13800000003", "Carl");
        zmLoginOwned();
        host.play(FRIEND_PANEL + "tap add_friend_layout;type et_content 99999999;tap ivSearch");
        // An id with no account gives the no-such-user toast.
        assertTrue(host.await("toast: No such user.", 10000));

        host.play("type et_content " + carl.uid() + ";tap ivSearch;tap addTv;type et Hi Carl, it is me;tap confirmTv");
        assertTrue(host.await("toast: Request sent.", 20000));
        // Carl's frame holds a byte 2, the sender's uid, an int left unchecked, then the message.
        PacketReader request = carl.receive(0x453);
        assertEquals(2, request.readByte());
        assertEquals(gameUid(), request.readInt());
        request.readInt();
        assertEquals("Hi Carl, it is me", request.readUtf8String());
    }
}
