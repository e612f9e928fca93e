/*
 * Launches the login page once and plays a chain of steps on the same host. Each step ends in a
 * tap that the page must refuse with its own toast. The steps run in order, so each one starts
 * from the page and fields the step before left.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputChecksTest extends GameTest {
    /** The login, register and mail register pages refuse what is missing or malformed, each with its own message. */
    @Test
    public void pagesRefuseBadInput() {
        host = Host.launch("zmLogin");
        expect("tap loginTv", "Please enter your phone number, mail or ZM account.");
        expect("type accountInputLayout abc;tap loginTv", "Please enter a valid account.");
        expect("type accountInputLayout " + PHONE + ";tap loginTv", "Please enter your password.");
        expect("tap registerLayout;tap getVerifyCodeTv", "Please enter your phone number.");
        expect("type accountInputLayout 1380000;tap registerTv", "Please enter a valid phone number.");
        expect("type accountInputLayout " + PHONE + ";tap registerTv", "Please enter the code.");
        expect("type verifyCodeInputLayout 123456;type passwordInputLayout abc;tap registerTv", "The password must be 6 to 16 letters or digits.");
        expect("tap mailRegisterTv;tap registerTv", "Please enter your mail address.");
        // Typing county_inputEt with no text leaves the country code empty, and this is the
        // refusal expected.
        expect("type accountInputLayout player@example.com;type county_inputEt;tap registerTv", "Please enter the country code.");
    }

    /**
     * Plays the script, then waits up to 20000 ms for the host to print the toast. The expected
     * text also serves as the assertion's failure message.
     */
    private void expect(String play, String toast) {
        host.play(play);
        assertTrue(toast, host.await("toast: " + toast, 20000));
    }
}
