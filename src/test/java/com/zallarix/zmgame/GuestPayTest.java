package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;

public class GuestPayTest extends GameTest {
    /**
     * A guest is unpaid without a check going to the server (which here would leave it unanswered):
     * the check fails at once, and the float logo and raffle button stay hidden; the pay page opens at once, its buy asks to bind an account first,
     * and closed even as paid it fails.
     */
    @Test
    public void guestIsUnpaidWithoutAsking() {
        server.server.pay.answerChecks(false);
        host = Host.launch("guestLogin;await onGuestLoginSuccess;startCheckPayment 0;await onPayFail(0);startShowPayment 0");
        host.play("tap agreeTv");
        assertTrue(host.await("ZMGameNative.onPayFail(0)", 20000));
        assertNull(Host.findShown("iv_float_logo"));
        assertNull(Host.findShown("sdk_btn_raffle"));
        host.play("page zmg_w2cClickBuy");
        assertTrue(host.played());
        assertEquals("Please bind your account before paying, to keep your purchases safe.",
                ((TextView) host.awaitShown("voiceVerifyHintTv", 5000)).getText().toString());
        host.play("tap cancelTv");
        assertTrue(host.await("[page] heard zmg_c2wShouldLogin 0", 5000));
        host.play("page zmg_w2cCloseWebview 1");
        assertTrue(host.awaitNew("ZMGameNative.onPayFail(0)", 5000));
    }
}
