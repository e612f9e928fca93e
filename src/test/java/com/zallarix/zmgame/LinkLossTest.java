package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkLossTest extends GameTest {
    /** The server goes down and comes back: the game notices the lost link and logs in again by itself. */
    @Test
    public void lostLinkLogsInAgain() throws Exception {
        zmLoginOwned();
        server.server.stop();
        host.runFor(2000);
        server.server.start();
        assertTrue(host.await("[server] " + PHONE + " logged in", 2, 30000));
    }
}
