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
 * F5: two messages a friend sent while the player was away show in the recent chats with their
 * unread count and in the chat; the player answers with text and an emoji, which the friend gets.
 * A message to the open chat counts as read; once the friend has dropped the player, the server
 * refuses the player's message and the chat marks it failed.
 */
public class ChatTest extends GameTest {
    @Test
    public void chatWithAFriend() throws Exception {
        int me = server.zmAccount(PHONE, PASSWORD);
        OtherPlayer bob = server.player("13800000002", "Bob");
        server.server.friends.befriend(me, bob.uid());
        assertEquals(0, bob.chat(me, "[\"Are you there?\"]").readByte());
        assertEquals(0, bob.chat(me, "[\"Let us play\"]").readByte());
        zmLoginOwned(me, "");
        host.play("tap iv_float_logo;tap iv_float_logo;tap rl_friend;tap rl_chat;wait 500");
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
        assertEquals(me, message.readInt());
        message.readInt();
        message.readInt();
        assertEquals("[\"Yes \",[2,3]]", message.readUtf8String());
        host.runFor(500);
        assertNull(Host.findShown("sending"));
        assertNull(Host.findShown("send_fail"));

        bob.chat(me, "[\"Bye\"]");
        bob.send(new NodeChannel.Frame(0x454).u8(0).i32(me));
        host.runFor(1000);
        assertNotNull(Host.findShown("Bye"));
        host.play("type edit_msg Wait;tap btn_send");
        assertTrue(host.await("toast: Player " + bob.uid() + " is not your friend.", 10000));
        assertNotNull(Host.findShown("send_fail"));
        host.play("tap left_btn;wait 500");
        assertTrue(host.played());
        assertNull(Host.findShown("tv_unread_num"));
    }
}
