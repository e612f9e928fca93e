package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PunishTest extends GameTest {
    /** The server punishes the logged-in account (0x402 code 4): the game shows its punishment notice, and its button logs out. */
    @Test
    public void punishedAccountIsLoggedOut() throws Exception {
        zmLoginOwned();
        server.server.punish(server.server.uidOf(PHONE), "Banned for cheating.");
        host.play("tap uploadSaveHintTv;tap confirmTv");
        assertTrue(host.await("ZMGameNative.onLogout()", 20000));
    }
}
