package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class FaqTest extends GameTest {
    /**
     * A reply to the player's question lights the help entry's red dot; the help page opens with
     * his game info, which the server reads (his uid, the reply), and the dot goes out. The forum
     * opens with a web login of its own.
     */
    @Test
    public void helpWithRedDotThenForum() throws Exception {
        zmLoginOwned().play("tap iv_float_logo;tap iv_float_logo;tap rl_more");
        assertTrue(host.played());
        assertNull(Host.findShown("dot_3"));
        server.server.web.reply(gameUid(), "Your save is back.");
        assertNotNull(host.awaitShown("dot_3", 5000));

        host.play("tap Help");
        assertTrue(host.played());
        // The page opens when the server has answered with its address and key (0x20).
        for (int i = 0; i < 100 && Host.shownPage() == null; i++) {
            host.runFor(100);
        }
        String help = shadowOf(Host.shownPage()).getLastLoadedUrl();
        assertTrue(help, help.contains("/faq/player?gameinfo="));
        host.runFor(1000);
        assertNull(Host.findShown("dot_3"));
        String page = new String(new URL(help).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Help for " + gameUid()) && page.contains("Your save is back."));

        host.play("page closeallweb2c;tap Forum");
        assertTrue(host.played());
        host.runFor(1000);
        WebView forum = Host.shownPage();
        String forumUrl = shadowOf(forum).getLastLoadedUrl();
        assertTrue(forumUrl, forumUrl.contains("/forum?token="));
        page = new String(new URL(forumUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Posting as " + PHONE));
    }
}
