/*
 * Drives the login page through registering PHONE, reading the verification code from the server's
 * console output. It then checks that a logged-in account with no purchase lands on the pay page
 * rather than getting a login success callback.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Test;

public class RegisterPhoneTest extends GameTest {
    /** Registered on the login page with the code the server's console shows; logged in unpaid, the pay page opens. */
    @Test
    public void registerThenZmLoginOpensPayPage() {
        host = Host.launch("zmLogin").play("tap registerLayout;type accountInputLayout " + PHONE + ";tap getVerifyCodeTv");
        assertTrue(host.await("your verification code is", 10000));
        // The code is taken as the last space-separated word of this printed line, so the line
        // must end with it.
        String line = host.printed("your verification code is");
        host.play("type verifyCodeInputLayout " + line.substring(line.lastIndexOf(' ') + 1)
                + ";type passwordInputLayout " + PASSWORD + ";tap registerTv;tap btn;tap agreeTv");
        assertTrue(host.played());
        host.runFor(2000);
        assertTrue(shadowOf((WebView) host.awaitShown("webView", 10000)).getLastLoadedUrl().endsWith("/m2csm_buy_embed/index.html"));
        assertNull(host.printed("ZMGameNative.onZMLoginSuccess"));
    }
}
