package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AchievementTest extends GameTest {
    /**
     * Progress on one achievement, an unknown one, then one unlocked: its popup shows, and a tap on
     * it opens the achievement page, whose data (read with the login token the page gets through
     * the game) lists both, the one unlocked.
     */
    @Test
    public void reportThenUnlock() throws Exception {
        zmLoginOwned("setAchievement coins_100 40;setAchievement no_such 5;wait 1500;setAchievement level_1 3");
        assertEquals("First steps", ((TextView) host.awaitShown("tx_achieve_name", 10000)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("keen").stream().anyMatch(log -> log.msg.equals("defaultSDK.setAchievement.onFail(2)")));

        host.play("tap rl_achieve;page zmg_w2cGetLoginTokenAndUserId 1");
        assertTrue(host.played());
        assertTrue(shadowOf((WebView) Host.findShown("webView")).getLastLoadedUrl().endsWith("/achievement"));
        assertTrue(host.await("[page] answer to zmg_w2cGetLoginTokenAndUserId", 10000));
        String answer = host.printed("[page] answer to zmg_w2cGetLoginTokenAndUserId");
        String token = new JSONObject(answer.substring(answer.indexOf('{'))).getString("token");
        JSONArray list = new JSONObject(new String(new URL("http://" + System.getProperty("zm.server.host")
                + ":18080/achievement/list?token=" + token).openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        assertEquals(2, list.length());
        assertEquals("level_1", list.getJSONObject(0).getString("achieve_name"));
        assertEquals(1, list.getJSONObject(0).getInt("achieved"));
        assertEquals(0, list.getJSONObject(1).getInt("achieved"));
    }
}
