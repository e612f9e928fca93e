package com.zallarix.zmgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;

public class RaffleTest extends GameTest {
    /**
     * The raffle page from the float menu: two draws the page makes with the login token it gets
     * through the game, each handed to the game, which gets its prize from the server; a draw handed
     * on twice gives nothing more.
     */
    @Test
    public void drawsGivePrizes() throws Exception {
        zmLoginOwned("setShowRaffle true").play("tap iv_float_logo;tap iv_float_logo;tap rl_more;tap Raffle;page zmg_w2cGetLoginTokenAndUserId 1");
        assertTrue(host.played());
        assertTrue(shadowOf((WebView) Host.findShown("webView")).getLastLoadedUrl().endsWith("/raffle?type=0"));
        assertTrue(host.await("[page] answer to zmg_w2cGetLoginTokenAndUserId", 10000));
        String answer = host.printed("[page] answer to zmg_w2cGetLoginTokenAndUserId");
        String loginToken = new JSONObject(answer.substring(answer.indexOf('{'))).getString("token");

        String first = draw(loginToken);
        host.play("page zmg_w2cSendRaffleToken " + first);
        assertTrue(host.await("ZMGameNative.onRewardItem(Gold, 100)", 10000));
        host.play("page zmg_w2cSendRaffleToken " + first);
        assertFalse(host.awaitNew("ZMGameNative.onRewardItem", 3000));
        host.play("page zmg_w2cSendRaffleToken " + draw(loginToken));
        assertTrue(host.await("ZMGameNative.onRewardItem(Gem, 5)", 10000));
    }

    /** The page's own draw at the server; the draw's token. */
    private static String draw(String loginToken) throws Exception {
        HttpURLConnection draw = (HttpURLConnection) new URL("http://" + System.getProperty("zm.server.host")
                + ":18080/raffle/draw?token=" + loginToken).openConnection();
        draw.setRequestMethod("POST");
        return new JSONObject(new String(draw.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("token");
    }
}
