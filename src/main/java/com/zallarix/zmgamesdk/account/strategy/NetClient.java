package com.zallarix.zmgamesdk.account.strategy;

import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects strategies and runs them in the order added, through a fresh QueryChain for each query.
 */
public class NetClient {
	
	private QueryCallback callback = null;
	private List<Strategy> strategies = null;

	public NetClient addStrategy(Strategy strategy){
		if (null == strategy) {
			DebugLog.Logger.info("NetClient, addStrategy, strategy should not be null");
		} else {
			if (null == strategies) {
				strategies = new ArrayList<Strategy>();
			}
			strategies.add(strategy);
		}
		return NetClient.this;
	}
	
	public void query(QueryCallback callback){
		// If no strategy was ever added, the list is still null and the chain reports failure
		// straight away.
		QueryChain chain = new QueryChain(strategies);
		chain.start(callback);
	}
	
}
