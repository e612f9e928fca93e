/*
 * Walks mail registration on the login page against the test server. A verification code is
 * fetched and an invalid address refused, then the mail is resent. Login is refused until the
 * mailed link is opened over HTTP. Codes and links are scraped from the host's printed lines.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;

public class MailRegisterTest extends GameTest {
    static final String MAIL = "player@example.com";

    /**
     * Registered by mail on the login page (a malformed address is refused first), the mail sent
     * again; the account logs in only after the link in the mail is opened.
     */
    @Test
    public void registerByMailThenVerify() throws Exception {
        // The number typed here fetches the verification code, which the server prints for
        // lastWord to pick up.
        host = Host.launch("zmLogin").play("tap registerLayout;tap mailRegisterTv;type mail_inputEt 13800000002;tap mail_getVerifyCodeTv");
        assertTrue(host.await("your verification code is", 20000));
        // A dotless address goes in first, so the address check has to refuse it before the valid
        // one is typed.
        host.play("type accountInputLayout player.example.com;type mail_verifyCodeInputLayout " + lastWord("your verification code is")
                + ";type passwordInputLayout " + PASSWORD + ";tap registerTv");
        assertTrue(host.await("toast: Please enter a valid mail address.", 20000));
        host.play("type accountInputLayout " + MAIL + ";tap registerTv");
        assertTrue(host.await("[server] mail to " + MAIL, 20000));
        host.play("tap otherPlaceHintTv");
        assertTrue(host.await("toast: The verification mail was sent again.", 20000));
        // The link is the last word of the printed mail line, read after the resend.
        String link = lastWord("[server] mail to");
        host.play("tap backBtn;type passwordInputLayout " + PASSWORD + ";tap loginTv");
        assertTrue(host.await("toast: The mail account is not verified.", 20000));

        assertEquals(200, open(link));
        // Ownership is set only after verification, so the login that follows can succeed.
        server.server.markOwned(server.server.uidOf(MAIL), 1);
        host.play("tap loginTv;tap agreeTv");
        assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 20000));
    }

    /**
     * lastIndexOf gives -1 when the line has no space, so the whole line comes back.
     */
    private String lastWord(String text) {
        String line = host.printed(text);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /** The player opens a link from a mail. */
    private static int open(String url) throws Exception {
        // Only the HTTP status is read; 200 is taken as the link being accepted.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
