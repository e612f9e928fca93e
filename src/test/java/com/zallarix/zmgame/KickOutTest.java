package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import zmserver.OtherPlayer;

public class KickOutTest extends GameTest {
    /** The same account logs in from another device: the game hears 0x402 and shows the kick-out dialog. */
    @Test
    public void secondLoginKicksOutTheFirst() throws Exception {
        zmLoginOwned();
        try (OtherPlayer other = new OtherPlayer(System.getProperty("zm.server.host", "127.0.0.1"))) {
            assertEquals(0, other.zmLogin(PHONE, PASSWORD));
            host.runFor(2000);
            assertNotNull(host.awaitShown("uploadSaveHintTv", 10000));
        }
    }
}
