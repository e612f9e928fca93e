package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackupNodeTest extends GameTest {
    /** The node that /check_login names is down: the client pings the backup list and logs in there. */
    @Test
    public void loginFailsOverToBackupNode() {
        server.server.node().stop();
        host = Host.launch("guestLogin").play("tap agreeTv");
        assertTrue(host.await("ZMGameNative.onGuestLoginSuccess()", 30000));
    }
}
