/*
 * Strategy that makes one asynchronous GET to the url joined with data; success goes to the chain,
 * and failure moves the chain to its next strategy.
 */
package com.zallarix.zmgamesdk.account.strategy;

import com.zallarix.zmgamesdk.core.http.OkHttpUtil;

public class SingleUrlStrategy implements Strategy {

    private String url = null;
    private String data = null;

    public SingleUrlStrategy(String url, String data) {
        this.url = url;
        this.data = data;
    }

    @Override
    public void execute(final QueryChain callback) {

        final String theUrl = OkHttpUtil.joinUrl(url, data);
        OkHttpUtil.getAsync(theUrl, new OkHttpUtil.ResponseListener() {

            @Override
            public void onSuccess(String content, String url) {
                // Reports the configured base url, not the joined one or the url passed to the
                // listener.
                callback.deliverSuccess(content, SingleUrlStrategy.this.url);
            }

            @Override
            public void onFailure() {
                callback.tryNext();
            }
        });
    }

}
