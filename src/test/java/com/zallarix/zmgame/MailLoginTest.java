package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MailLoginTest extends GameTest {
    /** The login page takes a mail account whose top-level domain has more than three letters. */
    @Test
    public void longMailDomainLogsIn() throws Exception {
        server.server.markOwned(server.zmAccount("player@example.online", PASSWORD), 1);
        zmLogin("player@example.online", PASSWORD).play("tap agreeTv");
        assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 20000));
    }
}
