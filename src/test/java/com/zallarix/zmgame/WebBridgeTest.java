package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class WebBridgeTest extends GameTest {
    /**
     * The pay page's calls the shop tests leave: the account, the store channel's code and pay
     * state, and the help on a topic, which opens the help page on it (the server reads the topic
     * from the game info). On the help page, a question sent sends the recent logs, and closing it
     * leaves the pay page.
     */
    @Test
    public void payAndHelpPagesCallTheGame() throws Exception {
        zmLoginOwned("startShowPayment 1").play("page zmg_w2cGetAccout;page zmg_w2cGetChannelCode;page zmg_w2cGetChannelpayState;"
                + "page zmg_w2cOpenFAQ {\"category\":\"pay\"};page zmg_w2cOpenFAQ {\"category\":\"pay\",\"question\":\"refund\"}");
        assertTrue(host.played());
        WebView pay = Host.shownPage();
        host.runFor(1000);
        assertEquals("[page] answer to zmg_w2cGetAccout: {\"account\":\"" + PHONE + "\"}", host.printed("answer to zmg_w2cGetAccout"));
        assertEquals("[page] answer to zmg_w2cGetChannelCode: 312008301", host.printed("answer to zmg_w2cGetChannelCode"));
        assertEquals("[page] answer to zmg_w2cGetChannelpayState: 0", host.printed("answer to zmg_w2cGetChannelpayState"));
        WebView help = Host.shownPage();
        String url = shadowOf(help).getLastLoadedUrl();
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Help for " + gameUid() + "</h1><p>Topic pay: refund"));

        host.play("page submitquestionsucceedweb2c;page closeallweb2c");
        assertTrue(host.played());
        host.runFor(3000);
        synchronized (server.server) {
            assertTrue(server.server.logs.uploads.stream().anyMatch(upload -> "Crash".equals(upload.fields.get("tag"))));
        }
        assertEquals(pay, Host.shownPage());
    }
}
