/*
 * Strategy that first probes the URL list through OkHttpUtil.probeFirstReachable, then fetches
 * from the URL named by the first successful probe and hands the body to the chain. A flag in the
 * probe listener makes only the first probe callback count, so the probe stage moves the chain on
 * at most once. A failed fetch also moves the chain on.
 */
package com.zallarix.zmgamesdk.account.strategy;

import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.List;

public class HeadPingStrategy implements Strategy {

    List<String> urls = null;
    private String param = null;

    public HeadPingStrategy(List<String> probes, String param) {
        this.urls = probes;
        this.param = param;
    }

    @Override
    public void execute(final QueryChain chain) {

        OkHttpUtil.probeFirstReachable(urls, param, new OkHttpUtil.ResponseListener() {

            // only the first probe result is acted upon
            boolean headPinged = false;

            // Returns the first entry of urls, in list order, that the reported url starts with,
            // or null for a null or unmatched url; with entries p and pq, the url pq/x maps to p.
            final String findPrefix(String url) {
                if (null != url) {
                    for (String str : urls) {
                        if (url.startsWith(str)) {
                            return str;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(String result, String url) {
                if (headPinged) {
                    return;
                }
                headPinged = true;
                String desc = JsonBuilder.build("strategy", "headPing", "url", url).toString();
                DebugLog.ToggleLogger.info(desc);
                OkHttpUtil.getAsync(url, new OkHttpUtil.ResponseListener() {

                    @Override
                    public void onSuccess(String result, String url) {
                        // Reports the matching list entry rather than the full fetched url.
                        chain.deliverSuccess(result,  findPrefix(url));
                    }

                    @Override
                    public void onFailure() {
                        DebugLog.Logger.info("Strategy, headPing, get fail");
                        chain.tryNext();
                    }
                });

            }

            @Override
            public void onFailure() {
                if (!headPinged) {
                    DebugLog.Logger.info("Strategy, headPing, head fail");
                    headPinged = true;
                    chain.tryNext();
                }
            }
        });
    }

}
