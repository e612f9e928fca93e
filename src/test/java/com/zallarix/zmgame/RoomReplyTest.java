package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import zmserver.OtherPlayer;

public class RoomReplyTest extends GameTest {
    /**
     * In the game's room the voice window's Reply shows the room's chat bar and hides it again; the
     * player's line goes to the room's chat and shows on the floating room, which fades 30 s later.
     */
    @Test
    public void repliesToTheRoom() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            zmLoginOwned("startCreateGame party 0 x");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            int room = server.server.rooms.roomOf(gameUid()).id;
            assertEquals(0, ann.enterRoom(room, ""));
            assertTrue(host.play("tap btn_sdk_float_tool_reply").played());
            assertTrue(host.awaitShown("edit_msg", true, 10000));
            assertFalse(Host.findShown("btn_send").isEnabled());
            assertTrue(host.play("tap btn_sdk_float_tool_reply").played());
            assertTrue(host.awaitShown("edit_msg", false, 10000));

            assertTrue(host.play("tap btn_sdk_float_tool_reply;type edit_msg Hi room;tap btn_send").played());
            PacketReader message = ann.receive(0x985);
            assertEquals(room, message.readInt());
            assertEquals(gameUid(), message.readInt());
            assertEquals("[\"Hi room\"]", message.readUtf8String());
            assertTrue(host.awaitShown("edit_msg", false, 10000));
            // The floating room's line: the sender's name (the server's Player<uid> until one is chosen) and the text.
            TextView line = (TextView) host.awaitShown("tv_chat_content", 10000);
            assertEquals("[Player" + gameUid() + "]:Hi room", line.getText().toString());
            View floatingRoom = line.getRootView();
            assertEquals(1f, floatingRoom.getAlpha(), 0f);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
            host.runFor(3000);
            assertEquals(0f, floatingRoom.getAlpha(), 0f);
        }
    }
}
