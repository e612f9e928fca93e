package com.zallarix.zmgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginFinishTest extends GameTest {
    /** Until the server's 0x230 comes, the ownership check is held; then it goes out and the login ends. */
    @Test
    public void ownershipCheckWaitsForLoginFinish() throws Exception {
        server.server.login.holdLoginFinish(true);
        server.server.markOwned(server.zmAccount(PHONE, PASSWORD), 1);
        zmLogin(PHONE, PASSWORD).play("tap agreeTv");
        assertTrue(host.played());
        assertFalse(host.await("ZMGameNative.onZMLoginSuccess()", 3000));
        server.server.login.holdLoginFinish(false);
        assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 10000));
    }
}
