package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WrongPasswordTest extends GameTest {
    /** The login page toasts a refused login: its own text for a wrong password, the server's for an unknown account. */
    @Test
    public void refusedLoginsAreToasted() throws Exception {
        server.zmAccount(PHONE, PASSWORD);
        zmLogin(PHONE, "wrong123");
        assertTrue(host.await("toast: Wrong account or password. Please enter them again.", 20000));
        host.play("type accountInputLayout 13900000009;tap loginTv");
        assertTrue(host.await("toast: The account 13900000009 does not exist.", 20000));
    }
}
