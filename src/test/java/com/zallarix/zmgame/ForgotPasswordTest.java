package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;

public class ForgotPasswordTest extends GameTest {
    /**
     * The account page's change-password link opens the server's page; the password changed on it
     * ends the game's login (0x402 code 2), and the game asks for the new password.
     */
    @Test
    public void passwordResetOnThePageAsksForTheNewOne() throws Exception {
        zmLoginOwned().play("tap iv_float_logo;tap iv_float_logo;tap rl_account;tap modifyPasswordLayout");
        assertTrue(host.played());
        host.runFor(1000);
        String page = shadowOf((WebView) Host.findShown("webView")).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/forget_password"));
        assertNull(host.printed("page not loaded"));

        // The player fills the page's form: the account, then the code sent to its phone and a new password.
        assertEquals(200, fill(page + "?account=" + PHONE));
        assertTrue(host.await("your verification code is", 20000));
        String line = host.printed("your verification code is");
        assertEquals(200, fill(page + "?account=" + PHONE + "&code=" + line.substring(line.lastIndexOf(' ') + 1) + "&password=newpass9"));

        host.play("type passwordInputLayout abc;tap nextStepTv");
        assertTrue(host.await("toast: The password must be 6 to 16 valid characters.", 20000));
        host.play("type passwordInputLayout newpass9;tap nextStepTv");
        assertTrue(host.awaitNew("ZMGameNative.onLogin()", 20000));
    }

    private static int fill(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
