package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.misc.SchemeParser;
import com.zallarix.zmgamesdk.widget.webview.MultiWebView;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import org.junit.Test;

public class ArchiveAAutoTest extends SavesTest {
    /**
     * System A checks the cloud after a login that bought the game: it finds a newer save there,
     * and the player lets it cover the one on the device.
     */
    @Test
    public void newerCloudSaveCoversTheLocalOneAfterPurchase() throws Exception {
        systemA();
        long now = System.currentTimeMillis();
        localSave("from this device", now - HOUR);
        server.cloudSave(key(""), zipped("from another device"), new Date(now - now % 1000));
        host = Host.launch("zmLogin");
        // The player reads the terms a while, so the node's login has finished when he agrees.
        assertTrue(host.play("type accountInputLayout " + PHONE + ";type passwordInputLayout " + PASSWORD
                + ";tap loginTv;wait 1500;tap agreeTv").played());
        // Unpaid, the login opens the pay page; the player buys the game there and the page closes paid.
        for (long end = Instant.now().toEpochMilli() + 20000; Host.findShown("webView") == null && Instant.now().toEpochMilli() < end; ) {
            host.runFor(100);
        }
        server.server.markOwned(server.zmAccount(PHONE, PASSWORD), 1);
        ((MultiWebView) Host.findShown("webView")).dispatchReturn(SchemeParser.parse("yy://return/_fetchQueue/" + URLEncoder.encode(
                "[{\"handlerName\":\"zmg_w2cCloseWebview\",\"data\":\"1\",\"callbackId\":\"1\"}]", StandardCharsets.UTF_8)));
        assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 20000));
        assertTrue(host.play("tap rl_right;wait 500;tap rl_right").played());
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("from another device", localSave());
    }
}
