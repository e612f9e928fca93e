package com.zallarix.zmgamesdk.core.ad;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The raffle's server calls. The raffle page hands over the token of a finished draw; the server
 * answers {code:1, data:{name, count}} with the prize, which goes to the game through AdManager.
 */
public class AdApi {

    public static void sendRaffleToken(final HashMap<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = OkHttpUtil.postForm(UrlConfig.getRaffleTokenUrl(), params);
                DebugLog.info("AdApi, sendRaffleToken response: " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") != 1) {
                        return;
                    }
                    JSONObject prize = json.getJSONObject("data");
                    AdManager.reward(prize.getString("name"), prize.getInt("count"));
                } catch (JSONException e) {
                    DebugLog.error("AdApi, bad raffle reply: " + e.getMessage());
                }
            }
        }).start();
    }
}
