package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Test;
import zmserver.OtherPlayer;

/** F11: a link in a friend's message opens the forum view, which loads the server's forum page. */
public class ForumLinkTest extends GameTest {
    @Test
    public void linkOpensTheForumPage() throws Exception {
        int me = server.zmAccount(PHONE, PASSWORD);
        OtherPlayer bob = server.player("13800000002", "Bob");
        server.server.friends.befriend(me, bob.uid());
        zmLoginOwned(me, "");
        String page = "http://" + System.getProperty("zm.server.host") + ":18080/forum/7";
        bob.chat(me, "[\"" + page + "\"]");
        host.play("tap iv_float_logo;tap iv_float_logo;tap rl_friend;tap Bob;tap chat_rec;tap webbroswer;wait 1000");
        assertTrue(host.played());
        assertEquals(page, shadowOf((WebView) Host.findShown("webbroswer")).getLastLoadedUrl());
        assertNull(host.printed("page not loaded"));
    }
}
