package com.zallarix.zmgamesdk.account.strategy;

import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.List;

/**
 * Walks a list of strategies one at a time. Each strategy either delivers a result or calls
 * tryNext to hand over to the next one, and running past the end delivers failure.
 */
class QueryChain {

    private int index = 0;
    private List<Strategy> strategies = null;
    private QueryCallback callback = null;

    QueryChain(List<Strategy> strategies) {
        this.strategies = strategies;
    }

    void start(QueryCallback callback) {
        // Starts at -1 because tryNext increments before use, so the first strategy run is index
        // 0.
        this.index = -1;
        this.callback = callback;
        tryNext();
    }

    void deliverSuccess(String result, String url) {
        if (null != callback) {
            callback.onSuccess(result, url);
            // Clearing the callback makes delivery one-shot, so any later success or failure is
            // dropped.
            callback = null;
        }
    }

    void deliverFailure() {
        if (null != callback) {
            callback.onFailure();
            callback = null;
        }
    }

    void tryNext() {
        String msg = null;
        this.index += 1;
        final int size = strategies == null ? 0 : strategies.size();
        if (this.index >= size) {
            msg = "QueryChain, no strategy";
            DebugLog.Logger.info(msg);
            deliverFailure();
        } else {
            Strategy s = strategies.get(index);
            msg = "QueryChain, use strategy(" + s.getClass().getSimpleName() + ")";
            DebugLog.Logger.info(msg);
            s.execute(QueryChain.this);
        }
    }

}
