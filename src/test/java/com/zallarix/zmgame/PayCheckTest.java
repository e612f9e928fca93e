package com.zallarix.zmgame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PayCheckTest extends GameTest {
    /** The owned game is owned, the DLC not until the server has it owned; a product type other than 0 and 1 gets no answer. */
    @Test
    public void checkOwnership() throws Exception {
        zmLoginOwned("startCheckPayment 0;startCheckPayment 5;startCheckPayment 1;await onPayFail(1);wait 2000;startCheckPayment 1");
        assertTrue(host.await("ZMGameNative.onPaySuccess(0)", 10000));
        assertTrue(host.await("ZMGameNative.onPayFail(1)", 10000));
        server.server.markOwned(server.server.uidOf(PHONE), 2);
        assertTrue(host.await("ZMGameNative.onPaySuccess(1)", 10000));
        assertNull(host.printed("(5)"));
    }
}
