/*
 * Registers a second account, logs the owned one in, then switches to the second from the float
 * menu's account page; the game must report a logout.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SwitchAccountTest extends GameTest {
    @Test
    public void switchAccountLogsOut() throws Exception {
        server.zmAccount("13800000002", "other123");
        zmLoginOwned();
        host.play("tap iv_float_logo;tap iv_float_logo;tap rl_account;tap changeAccountTv;type accountInputLayout 13800000002;type passwordInputLayout other123;tap confirmTv;tap confirmTv");
        assertTrue(host.await("ZMGameNative.onLogout()", 20000));
    }
}
