/*
 * Makes a second account that logs in on its own link, asks the server for the game player's
 * unlocked count, then waits for the push sent when the engine's delayed setAchievement runs.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class FriendAchievementTest extends GameTest {
    /** Another player asks for the game player's unlocked count (0xA86), then hears of his unlock (0xA83). */
    @Test
    public void friendHearsOfUnlock() throws Exception {
        server.zmAccount("13800000002", "other123");
        // The engine waits 3 s before setting level_1, so the count asked for next is still 0.
        zmLoginOwned("wait 3000;setAchievement level_1 3");
        int uid = server.server.uidOf(PHONE);
        try (OtherPlayer other = new OtherPlayer(System.getProperty("zm.server.host"))) {
            assertEquals(0, other.zmLogin("13800000002", "other123"));
            // Asks for one uid, given as a JSON array.
            other.send(new NodeChannel.Frame(0xA86).i32(1).str("312").str("[" + uid + "]"));
            PacketReader counts = other.receive(0xA86);
            assertEquals(1, counts.readInt());
            // A status byte of 0 comes before the JSON map of uid to count.
            assertEquals(0, counts.readByte());
            assertEquals(0, new JSONObject(counts.readUtf8String()).getInt(String.valueOf(uid)));

            // Runs the host past the engine's wait so the unlock happens and is pushed.
            host.runFor(5000);
            PacketReader push = other.receive(0xA83);
            assertEquals(uid, push.readInt());
            // An unsigned short before the JSON is skipped unread.
            push.readUnsignedShort();
            assertEquals("level_1", new JSONArray(push.readUtf8String()).getJSONObject(0).getString("achieve_name"));
        }
    }
}
