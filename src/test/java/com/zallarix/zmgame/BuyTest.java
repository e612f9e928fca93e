package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.json.JSONObject;
import org.junit.Test;

public class BuyTest extends GameTest {
    /**
     * The DLC from its pay page, whose calls the player's hand plays: the first time the under-age
     * tip is confirmed and the page closes unpaid; the second time, once the server has the DLC
     * owned, it closes paid and the game hears so. The owned game itself succeeds at once.
     */
    @Test
    public void buyDlcOnPayPage() throws Exception {
        int uid = server.zmAccount(PHONE, PASSWORD);
        server.server.markOwned(uid, 1);
        host = Host.launch("zmLogin;await onZMLoginSuccess;startShowPayment 1;await onPayFail(1);"
                + "startShowPayment 1;await onPaySuccess(1);startShowPayment 0");
        host.play("type accountInputLayout " + PHONE + ";type passwordInputLayout " + PASSWORD + ";tap loginTv;tap agreeTv"
                + ";page zmg_w2cGetProductInfo;page zmg_w2cGetLoginTokenAndUserId 1;page zmg_w2cClickBuy;tap confirmTv");
        assertTrue(host.played());
        assertTrue(shadowOf((WebView) Host.findShown("webView")).getLastLoadedUrl().endsWith("/m2csm_buy_embed/index.html"));
        assertTrue(host.await("[page] heard zmg_c2wShouldLogin 1", 5000));
        assertEquals("[page] answer to zmg_w2cGetProductInfo: [{\"type\":2,\"id\":\"m2csm.android.dlc.err.activation.cny.12\"}]",
                host.printed("answer to zmg_w2cGetProductInfo"));
        // The token comes with the server's answer (0x852), which may come after the player's next calls.
        assertTrue(host.await("answer to zmg_w2cGetLoginTokenAndUserId", 10000));
        String token = host.printed("answer to zmg_w2cGetLoginTokenAndUserId");
        assertEquals(uid, new JSONObject(token.substring(token.indexOf('{'))).getInt("uid"));

        host.play("page zmg_w2cCloseWebview 0");
        assertTrue(host.await("ZMGameNative.onPayFail(1)", 5000));

        // The tip was confirmed before: the buy goes on without it.
        host.play("page zmg_w2cGetPayState 1");
        assertTrue(host.await("[page] answer to zmg_w2cGetPayState: 0", 10000));
        host.play("page zmg_w2cClickBuy");
        assertTrue(host.awaitNew("[page] heard zmg_c2wShouldLogin 1", 5000));
        server.server.markOwned(uid, 2);
        host.play("page zmg_w2cCloseWebview 1");
        assertTrue(host.await("ZMGameNative.onPaySuccess(1)", 10000));
        assertTrue(host.await("ZMGameNative.onPaySuccess(0)", 10000));
    }
}
