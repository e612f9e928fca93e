package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.widget.CommonInputLayout;
import org.junit.Test;

public class BindGuestTest extends GameTest {
    /**
     * A guest buying the game is asked to bind first; bound to a ZM account (0x13, after a wrong
     * password) and logged in again, the account page shows that account.
     */
    @Test
    public void guestBindsToZmAccount() throws Exception {
        server.zmAccount("13800000002", "other123");
        host = Host.launch("guestLogin;await onGuestLoginSuccess;startShowPayment 1");
        assertTrue(host.await("[server] visitor_", 20000));
        String login = host.printed("[server] visitor_");
        server.server.markOwned(Integer.parseInt(login.replaceAll(".*uid (\\d+).*", "$1")), 1);
        host.play("tap agreeTv;page zmg_w2cClickBuy;tap confirmTv;type accountInputLayout 13800000002;tap nextStepTv"
                + ";type passwordInputLayout wrong123;tap loginTv");
        assertTrue(host.await("toast: Wrong password for 13800000002.", 20000));
        host.play("type passwordInputLayout other123;tap loginTv");
        assertTrue(host.awaitNew("[server] visitor_", 20000));
        host.play("wait 1000;tap backBtn");
        assertTrue(host.played());
        assertEquals("138*****002", account());

        // Bound, the guest owns the game: the float menu's account page shows the bound account too.
        host.play("tap closeBtn;tap iv_float_logo;tap iv_float_logo;tap rl_account");
        assertTrue(host.played());
        assertEquals("138*****002", account());
    }

    private String account() {
        host.runFor(500);
        return ((CommonInputLayout) Host.findShown("accountInputLayout")).getText();
    }
}
