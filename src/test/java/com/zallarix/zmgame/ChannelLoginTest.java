package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = StoreBuild.class)
public class ChannelLoginTest extends GameTest {
    /**
     * In the store build the auto login signs in through the store's SDK (the YSDK stand-in, by
     * QQ) and logs in with its open_id; unpaid, the player gets the pay page.
     */
    @Test
    public void storeBuildLogsInThroughYsdk() {
        host = Host.launch("autoLogin").play("tap sdk_qq_ll;tap agreeTv");
        assertTrue(host.await("ZMGameNative.onLogin()", 20000));
        assertTrue(host.printed("logged in").matches("\\[server] [0-9A-F]{32} logged in .*"));
        host.runFor(2000);
        assertTrue(shadowOf((WebView) host.awaitShown("webView", 10000)).getLastLoadedUrl().endsWith("/m2csm_buy_embed/index.html"));
    }
}
