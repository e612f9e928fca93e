/*
 * Puts the game's player in a party room created at login and lets a second, scripted player enter
 * it over the server protocol. It then checks room chat in both directions, at the packet level
 * and on screen.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

/** Room chat: the room page is the room's chat; the player's message reaches the other member, and the member's comes back. */
public class RoomChatTest extends GameTest {
    @Test
    public void roomChat() throws Exception {
        OtherPlayer bob = server.player("13800000002", "Bob");
        zmLoginOwned("startCreateGame party 0 x");
        assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 20000));
        int room = server.server.rooms.roomOf(gameUid()).id;
        assertEquals(0, bob.enterRoom(room, ""));
        host.play(FRIEND_PANEL + "tap rl_room;type edit_msg Hi room;tap btn_send");
        assertTrue(host.played());
        // A received 0x985 reads, in order, the room id, the sender's uid, then the text as a JSON
        // array.
        PacketReader message = bob.receive(0x985);
        assertEquals(room, message.readInt());
        assertEquals(gameUid(), message.readInt());
        assertEquals("[\"Hi room\"]", message.readUtf8String());
        // The sent 0x985 carries the room, the text and a trailing 9. The 0x983 reply's first two
        // ints go unchecked; its third must echo that 9, followed by a zero byte.
        bob.send(new NodeChannel.Frame(0x985).i32(room).str("[\"Hello host\"]").i32(9));
        PacketReader ack = bob.receive(0x983);
        ack.readInt();
        ack.readInt();
        assertEquals(9, ack.readInt());
        assertEquals(0, ack.readByte());
        assertTrue(host.awaitShown("Hello host", true, 5000));
        assertTrue(host.awaitShown("sending", false, 5000));
    }
}
