package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ForcedUpdateTest extends GameTest {
    /** The server no longer takes this version: the login is refused (0x11 result 1000) and the game must update. */
    @Test
    public void oldVersionMustUpdate() {
        server.server.login.publish(2, 2);
        host = Host.launch("guestLogin");
        host.play("tap updateTv");
        assertTrue(host.played());
        host.runFor(500);
        assertTrue(host.printed("opened outside the game").contains("/download/m2csm-2.apk"));
    }
}
