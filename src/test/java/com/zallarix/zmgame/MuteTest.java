package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.OtherPlayer;

/** A message to a friend goes out; once the server mutes the player, the player is told why and the chat sends no more. */
public class MuteTest extends GameTest {
    @Test
    public void mutedPlayerCannotSend() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        zmLoginOwned();
        host.play(FRIEND_PANEL + "tap Bob;type edit_msg Hello;tap btn_send");
        assertTrue(host.played());
        PacketReader message = bob.receive(0x410);
        assertNotNull(message);

        server.server.friends.mute(gameUid(), "Muted for spamming");
        assertTrue(host.await("toast: Muted for spamming", 10000));
        host.play("type edit_msg Hello again;tap btn_send;wait 500");
        assertTrue(host.played());
        assertEquals("Hello again", ((TextView) Host.findShown("edit_msg")).getText().toString());
    }
}
