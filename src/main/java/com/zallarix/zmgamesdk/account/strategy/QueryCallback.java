package com.zallarix.zmgamesdk.account.strategy;

/**
 * Receives the outcome of a query: either the result together with the URL reported for it, or a
 * failure.
 */
public interface QueryCallback {
    void onSuccess(String result, String url);
    void onFailure();
}
