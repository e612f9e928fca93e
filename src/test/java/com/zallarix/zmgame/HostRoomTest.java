/*
 * Has the game create a room, then plays a second player on its own channel. That player sends a
 * 0x984 frame, reads the listing and checks the room's name and owner. After entering the room, it
 * checks that the game's own getGameInfo lists both players.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class HostRoomTest extends GameTest {
    /** The game hosts a room: the other player's search shows it, he enters it, and the game's info lists both. */
    @Test
    public void hostsARoomTheOtherFindsAndEnters() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            // The script waits 3000 ms after the join result before getGameInfo, which gives the
            // other player time to enter before the info is read.
            zmLoginOwned("startCreateGame fun 0 level1;await onJoinGameResult;wait 3000;getGameInfo");
            assertTrue(host.await("ZmgameOnlineNative.onCreateGameResult(true)", 30000));
            ann.send(new NodeChannel.Frame(0x984).u16(128).str("{}"));
            // The first 0x984 reply is read and dropped; the second carries the listing.
            ann.receive(0x984);
            PacketReader rooms = ann.receive(0x984);
            // Each read moves the reader on, so these checks must stay in this order: a byte 2, a
            // count of 1, the room id, its name, then its owner's uid.
            assertEquals(2, rooms.readByte());
            assertEquals(1, rooms.readUnsignedShort());
            int room = rooms.readInt();
            assertEquals("fun", rooms.readUtf8String());
            assertEquals(gameUid(), rooms.readInt());
            assertEquals(0, ann.enterRoom(room, ""));
            assertTrue(host.await("getGameInfo returned game " + room + " of " + gameUid() + ", 2/4 players:", 10000));
            assertTrue(host.printed("getGameInfo returned").contains(ann.uid() + " \"13800000002\""));
        }
    }
}
