/*
 * Sends a forum address in a friend's chat message, opens it from the chat and checks the web
 * view's loaded address.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Test;
import zmserver.OtherPlayer;

/** A link in a friend's message opens the forum view, which loads the server's forum page. */
public class ForumLinkTest extends GameTest {
    @Test
    public void linkOpensTheForumPage() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        zmLoginOwned();
        // Built on the same zm.server.host property the other player connects to, at the forum
        // path on port 18080.
        String page = "http://" + System.getProperty("zm.server.host") + ":18080/forum/7";
        bob.chat(gameUid(), "[\"" + page + "\"]");
        host.play(FRIEND_PANEL + "tap Bob;tap chat_rec;tap webbroswer;wait 1000");
        assertTrue(host.played());
        assertEquals(page, shadowOf((WebView) Host.findShown("webbroswer")).getLastLoadedUrl());
        // No load failure may have been printed.
        assertNull(host.printed("page not loaded"));
    }
}
