package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PayTimeoutTest extends GameTest {
    /**
     * Checks the server leaves unanswered end after 15 s: the game's check in onPayError, a buy in
     * the net-down dialog, whose retry, once the server answers again, opens the pay page.
     */
    @Test
    public void unansweredCheckTimesOut() throws Exception {
        zmLoginOwned("wait 1000;startCheckPayment 1;startShowPayment 1");
        server.server.pay.answerChecks(false);
        assertTrue(host.await("ZMGameNative.onPayError(1)", 20000));
        server.server.pay.answerChecks(true);
        host.play("tap Retry;page zmg_w2cCloseWebview 0");
        assertTrue(host.played());
        assertTrue(host.await("ZMGameNative.onPayFail(1)", 10000));
    }
}
