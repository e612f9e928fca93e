/*
 * Has a room's creator remove the joined game, then checks the creator's reply packet and the
 * game's leave callback.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class KickTest extends GameTest {
    /** The host removes the game from his room: the game hears it as its leave. */
    @Test
    public void hostKicksTheGame() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            int room = ann.createRoom("fun", 3, 4, "", "x");
            zmLoginOwned("startJoinGame " + room + ";await onJoinGameResult(true)");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            // The frame is the room id, a byte 1 and the uid to remove.
            ann.send(new NodeChannel.Frame(0x97F).i32(room).u8(1).i32(gameUid()));
            PacketReader reply = ann.receive(0x97F);
            // The reply's room id and first byte are read only to reach the removed uid and the
            // byte after it, which must be 0.
            reply.readInt();
            reply.readByte();
            assertEquals(gameUid(), reply.readInt());
            assertEquals(0, reply.readByte());
            assertTrue(host.await("ZmgameOnlineNative.onLeaveGameResult()", 10000));
        }
    }
}
