package com.zallarix.zmgamesdk.account.strategy;

/**
 * One query attempt; implementations end by calling the chain's deliverSuccess or tryNext, or the
 * query never finishes.
 */
public interface Strategy {
	public void execute(final QueryChain callback);
}
