package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.widget.CommonInputLayout;
import org.junit.Test;

public class RegisterAndBindTest extends GameTest {
    /**
     * A guest binding to a mail nobody has registers it and binds in one step (0x15, after a short
     * password); the server's account update (0x16) logs the guest in again as bound, and the
     * account page shows the mail.
     */
    @Test
    public void guestRegistersMailAndBinds() {
        host = Host.launch("guestLogin;await onGuestLoginSuccess;startShowPayment 1");
        host.play("tap agreeTv;page zmg_w2cClickBuy;tap confirmTv;type accountInputLayout newplayer@example.com;tap nextStepTv"
                + ";type mail_inputEt 13800000003;tap mail_getVerifyCodeTv");
        assertTrue(host.await("your verification code is", 20000));
        String line = host.printed("your verification code is");
        host.play("type mail_verifyCodeInputLayout " + line.substring(line.lastIndexOf(' ') + 1) + ";type passwordInputLayout abc;tap registerTv");
        assertTrue(host.await("toast: The password must be 6 to 16 letters or digits.", 20000));
        host.play("type passwordInputLayout " + PASSWORD + ";tap registerTv");
        assertTrue(host.awaitNew("[server] visitor_", 20000));
        assertTrue(host.await("toast: Your account is bound.", 20000));
        host.play("tap backBtn");
        assertTrue(host.played());
        host.runFor(500);
        assertEquals("n*yer@example.com", ((CommonInputLayout) Host.findShown("accountInputLayout")).getText());
    }
}
