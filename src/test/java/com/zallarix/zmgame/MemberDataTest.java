/*
 * Sends two member-data updates from a room member and checks that the creating game shows only
 * the last one.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class MemberDataTest extends GameTest {
    /** A member changes his member data twice: the host's info shows the last name. */
    @Test
    public void memberDataReachesTheHost() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            // The member then enters room 1001, so the test relies on the game's new room getting
            // that id.
            zmLoginOwned("startCreateGame fun 0 level1;await onJoinGameResult;wait 4000;getGameInfo");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            assertEquals(0, ann.enterRoom(1001, ""));
            // Both updates go out back to back; the 4 s wait in the script lets both arrive before
            // getGameInfo prints.
            ann.send(new NodeChannel.Frame(0x97B).i32(1001).str("{\"name\":\"Ann\"}"));
            ann.send(new NodeChannel.Frame(0x97B).i32(1001).str("{\"name\":\"Anna\"}"));
            assertTrue(host.await("getGameInfo returned", 10000));
            assertTrue(host.printed("getGameInfo returned").contains(ann.uid() + " \"Anna\""));
        }
    }
}
