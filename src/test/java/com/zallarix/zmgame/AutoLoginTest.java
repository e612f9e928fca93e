package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoLoginTest extends GameTest {
    /** The account the ZM login stored logs in again by itself (its ticket), and owns the game. */
    @Test
    public void storedAccountLogsIn() throws Exception {
        server.server.markOwned(server.zmAccount(PHONE, PASSWORD), 1);
        host = Host.launch("zmLogin;await onZMLoginSuccess;autoLogin");
        host.play("type accountInputLayout " + PHONE + ";type passwordInputLayout " + PASSWORD + ";tap loginTv;tap agreeTv");
        assertTrue(host.await("ZMGameNative.onAutoLoginSuccess()", 30000));
    }
}
