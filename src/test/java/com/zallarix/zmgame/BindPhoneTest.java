/*
 * Logs in a mail account that owns the game and opens the bind-phone page from the float menu. A
 * malformed number is refused before the phone is bound with the code the test server prints. The
 * hint text is then checked right after binding and again when the page is reopened.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;

public class BindPhoneTest extends GameTest {
    /**
     * A mail account binds a phone from its account page (0x29: state, code, bind; a malformed
     * number refused first); asked again, the page says which phone is bound.
     */
    @Test
    public void mailAccountBindsPhone() throws Exception {
        server.server.markOwned(server.zmAccount("player@example.com", PASSWORD), 1);
        zmLogin("player@example.com", PASSWORD).play("tap agreeTv");
        assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 20000));
        host.play("tap iv_float_logo;tap iv_float_logo;tap rl_account;tap zm_sdk_bind_phone_tv;type input_phone 12345;tap getVerifyCodeTv");
        assertTrue(host.await("toast: Please enter a valid phone number.", 20000));
        host.play("type input_phone 13800000004;tap getVerifyCodeTv");
        assertTrue(host.await("your verification code is", 20000));
        String line = host.printed("your verification code is");
        // The code is taken as the last space-separated word of the server's printed line.
        host.play("type verifyCodeInputLayout " + line.substring(line.lastIndexOf(' ') + 1) + ";tap confirmTv");
        assertEquals("Your phone 13800000004 is bound.", hint());
        host.play("tap backBtn;tap zm_sdk_bind_phone_tv");
        assertEquals("Your phone 13800000004 is bound. You can use it to recover your password.", hint());
    }

    /**
     * Fails unless every queued step ran, then runs the host for 1.5 s so the page can update
     * before hintTv is read; if hintTv is not shown, the test fails on reading it.
     */
    private String hint() {
        assertTrue(host.played());
        host.runFor(1500);
        return ((TextView) Host.findShown("hintTv")).getText().toString();
    }
}
