package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import java.util.Map;
import org.junit.Test;

public class ShareTest extends GameTest {
    /**
     * The menu's Share fetches the share text, link and pictures from the server and shows the
     * dock with them, each picture fetched; sharing to QQ hands that app the text and link.
     */
    @Test
    public void shareDockShowsServersShare() throws Exception {
        zmLoginOwned().play("tap iv_float_logo;tap iv_float_logo;tap rl_share");
        assertTrue(host.played());
        TextView text = (TextView) host.awaitShown("zm_sdk_share_ad_qr", 10000);
        assertEquals("Come and play with me!http://" + System.getProperty("zm.server.host") + ":18080/download", text.getText().toString());
        host.runFor(2000);
        synchronized (server.server) {
            assertEquals(Map.of("1.png", 1, "2.png", 1), server.server.web.pictureFetches);
        }

        host.play("tap QQ;tap button1");
        assertTrue(host.played());
        assertTrue(host.await("opened outside the game: Intent { act=android.intent.action.SEND typ=text/plain pkg=com.tencent.mobileqq", 5000));
        assertTrue(host.printed("pkg=com.tencent.mobileqq").endsWith(" Bundle[{android.intent.extra.TEXT=" + text.getText() + "}]"));
    }
}
