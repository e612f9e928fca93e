package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

/**
 * Two messages a friend sent while the player was away show in the recent chats with their
 * unread count and in the chat; the player answers with text and an emoji, which the friend gets.
 * A message to the open chat counts as read; once the friend has dropped the player, the server
 * refuses the player's message and the chat marks it failed.
 */
public class ChatTest extends GameTest {
    @Test
    public void chatWithAFriend() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        assertEquals(0, bob.chat(gameUid(), "[\"Are you there?\"]").readByte());
        assertEquals(0, bob.chat(gameUid(), "[\"Let us play\"]").readByte());
        zmLoginOwned();
        host.play(FRIEND_PANEL + "tap rl_chat;wait 500");
        assertTrue(host.played());
        assertEquals("2", ((TextView) Host.findShown("tv_unread_num")).getText().toString());
        assertEquals("Let us play", ((TextView) Host.findShown("tv_last_content")).getText().toString());

        host.play("tap tv_name;wait 500");
        assertTrue(host.played());
        assertNotNull(Host.findShown("Are you there?"));
        assertNotNull(Host.findShown("Let us play"));
        host.play("type edit_msg Yes #3;tap btn_send");
        assertTrue(host.played());
        PacketReader message = bob.receive(0x410);
        message.readByte();
        assertEquals(gameUid(), message.readInt());
        message.readInt();
        message.readInt();
        assertEquals("[\"Yes \",[2,3]]", message.readUtf8String());
        assertTrue(host.awaitShown("sending", false, 5000));
        assertNull(Host.findShown("send_fail"));

        bob.chat(gameUid(), "[\"Bye\"]");
        bob.send(new NodeChannel.Frame(0x454).u8(0).i32(gameUid()));
        assertTrue(host.awaitShown("Bye", true, 5000));
        host.play("type edit_msg Wait;tap btn_send");
        assertTrue(host.await("toast: Player " + bob.uid() + " is not your friend.", 10000));
        assertTrue(host.awaitShown("send_fail", true, 5000));
        host.play("tap left_btn;wait 500");
        assertTrue(host.played());
        assertNull(Host.findShown("tv_unread_num"));
    }
}
