package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PayPageBackTest extends GameTest {
    /** Back on the pay page of an unpaid ZM login ends the purchase as the page's close does: the login fails, and the next one reaches the pay page again. */
    @Test
    public void backEndsThePurchase() throws Exception {
        server.zmAccount(PHONE, PASSWORD);
        host = Host.launch("zmLogin;await onZMLoginFail(1);zmLogin");
        String login = "type accountInputLayout " + PHONE + ";type passwordInputLayout " + PASSWORD + ";tap loginTv";
        host.play(login + ";tap agreeTv");
        assertNotNull(host.awaitShown("webView", 20000));
        host.play("back");
        assertTrue(host.await("ZMGameNative.onZMLoginFail(1)", 10000));
        assertTrue(host.play(login).played());
        assertNotNull(host.awaitShown("webView", 20000));
        assertEquals(1, host.count("ZMGameNative.onZMLoginFail"));
    }
}
